/*
 * Lists messages, each row showing a formatted time, a title and the message body. In the body,
 * every match of the message's url_message pattern becomes a colored link, and tapping one opens
 * WebViewActivity with the message URL, share status and text. setMessages swaps the list and
 * redraws; with no list set the view is empty.
 */
package com.galvavex.assistant.activity.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.data.MyMessage;
import com.galvavex.assistant.utils.DateUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MyMessage> messages;
	
	public MessageAdapter(Context context) {
		this.context = context;
	}
	
	public void setMessages(List<MyMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_message, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.messageText = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MyMessage message = messages.get(position);
		// add_time must be a numeric string; parseLong throws NumberFormatException for anything
		// else, including null.
		holder.dateText.setText(DateUtils.formatMessageTime(Long.parseLong(message.getAdd_time())));
		holder.titleText.setText(message.getMessage_title());
		// This text is replaced by the spannable text below, which keeps the literal "\n" to
		// newline conversion.
		holder.messageText.setText(message.getMessage().replace("\\n", "\n"));
		
		//根据正则表达式,设置点击文本跳转
		String kw = message.getUrl_message();
		// The literal two-character sequence backslash-n in the stored text becomes a real line
		// break before matching, so the match offsets refer to the displayed text.
		final String content = message.getMessage().replace("\\n", "\n");
		final SpannableString spannableString = new SpannableString(content);
		// url_message is compiled as a regular expression, so its metacharacters act as pattern
		// syntax, and each non-overlapping match gets its own link. Example: pattern "see details"
		// in "Tap see details" marks offsets 4 to 15.
		Matcher m = Pattern.compile(kw).matcher(content);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// Each span draws in a fixed color without underline; EXCLUSIVE_EXCLUSIVE keeps text
			// later inserted at its edges outside the link.
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#6F7DC8"));
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url_webview", message.getUrl());
					intent.putExtra("jump_status", message.getShare_status());
					// share_content gets the stored message as it was, before the newline
					// conversion.
					intent.putExtra("share_content", message.getMessage());
					context.startActivity(intent);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.messageText.setText(spannableString);
		// LinkMovementMethod routes taps on the TextView to the ClickableSpan onClick handlers;
		// without it the links do not respond.
		holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}
	
	class ViewHolder {
		TextView dateText;
		TextView titleText;
		TextView messageText;
	}

}
