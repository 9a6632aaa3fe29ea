/*
 * Lists patient entries, each with an avatar, name, time, content text and three flag icons.
 * setBooks swaps in the list by reference and redraws, and each row's views are cached in a holder
 * for reuse. Avatars load through Glide with an AvatarTransformation, showing a default head image
 * while loading or on failure.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientBook;
import com.galvavex.assistant.utils.AvatarTransformation;

import java.util.List;

public class PatientBookAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setBooks is called; getCount reports zero then.
	 */
	private List<PatientBook> books;
	public PatientBookAdapter(Context context) {
		this.context = context;
	}
	public void setBooks(List<PatientBook> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return getBookAt(position);
	}

	/**
	 * Reads straight from the list, so position must be below getCount.
	 */
	public PatientBook getBookAt(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_followup_list, null);
			holder=new ViewHolder();
			holder.headImage=(ImageView)convertView.findViewById(R.id.iv_head);
			holder.screenImage=(ImageView)convertView.findViewById(R.id.iv_screen);
			holder.markImage=(ImageView)convertView.findViewById(R.id.tv_mark);
			holder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
			holder.timeText=(TextView)convertView.findViewById(R.id.tv_time);
			holder.descText=(TextView)convertView.findViewById(R.id.tv_desc);
			holder.heartImage= (ImageView) convertView.findViewById(R.id.iv_heart);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		PatientBook item=getBookAt(position);
		holder.nameText.setText(item.getName());
		holder.timeText.setText(item.getTime());
		holder.descText.setText(item.getContent());
		// Each flag sets visibility in both directions, so a recycled row never keeps the previous
		// entry's icons.
		holder.markImage.setVisibility( item.isUnread()?View.VISIBLE: View.GONE);
		holder.screenImage.setVisibility(item.isScreen()?View.VISIBLE:View.GONE);
		//是否核心患者
		holder.heartImage.setVisibility(TextUtils.equals(item.getIs_especially(),"1")?View.VISIBLE:View.GONE);
		//头像
		Glide.with(context).load(Uri.parse(item.getImg()))
				.transform(new AvatarTransformation(context))
				.centerCrop().placeholder(R.mipmap.icon_default_head).error(R.mipmap.icon_default_head).into(holder.headImage);
		// Glide's into cancels any earlier request on the same reused ImageView, so a late load
		// for an old row does not overwrite this avatar.
		return convertView;
	}

	private class ViewHolder{
		ImageView headImage;
		ImageView screenImage;
		TextView nameText;
		ImageView markImage;
		TextView timeText;
		TextView descText;
		ImageView heartImage;
	}
}
