/*
 * Backs a list with one row per day label, each row holding a morning cell and an afternoon cell
 * whose selected state marks an out time. setData supplies the labels and the matching OutTime
 * entries, and getView binds row i from both. Tapping a cell toggles its selection and passes the
 * row position and the new state to the OutTimeListener given at construction.
 */
package com.galvavex.assistant.activity.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.UserInfo;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.ac_dep_outtime)
public class DepOutTimeAdapter extends BaseAdapter {
	private Context context;
	private String[] texts;
	/**
	 * Parallel to texts: entry i holds the morning and afternoon flags for row i, so this list
	 * needs at least as many entries as texts has.
	 */
	private List<UserInfo.OutTime> outTimes;
	private OutTimeListener listener;

	public DepOutTimeAdapter(Context context , OutTimeListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Replaces both sources by reference and redraws; null texts empties the list, because
	 * getCount reads only texts.
	 */
	public void setData(String[] texts , List<UserInfo.OutTime> outTimes) {
		this.texts = texts;
		this.outTimes = outTimes;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return texts == null ? 0: texts.length;
	}

	@Override
	public Object getItem(int position) {
		return getText(position);
	}
	
	public String getText(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse their holder from the view tag. Click listeners are set again on every
	 * bind, replacing the old ones, so a recycled row reports its current position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dep_outtime_edit, null);
			holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
			holder.amText = (TextView) convertView.findViewById(R.id.tv_am);
			holder.pmText = (TextView) convertView.findViewById(R.id.tv_pm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.dayText.setText(getText(position));
		UserInfo.OutTime out = outTimes.get(position);
		// Selection is read fresh from the OutTime on each bind, so a toggle made by a click lasts
		// across rebinds only if that OutTime changes too.
		holder.amText.setSelected(out.isAMOut());
		holder.pmText.setSelected(out.isPMOut());
		
		final ViewHolder viewHolder = holder;
		holder.amText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the selection, then reports the new state; e.g. a selected morning cell on
				// row 2 becomes unselected and onAmChanged(2, false) is called.
				if (viewHolder.amText.isSelected()) {
					viewHolder.amText.setSelected(false);
				} else {
					viewHolder.amText.setSelected(true);
				}
				if (listener != null) {
					listener.onAmChanged(position, viewHolder.amText.isSelected());
				}
			}
		});
		holder.pmText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (viewHolder.pmText.isSelected()) {
					viewHolder.pmText.setSelected(false);
				} else {
					viewHolder.pmText.setSelected(true);
				}
				if (listener != null) {
					listener.onPmChanged(position, viewHolder.pmText.isSelected());
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		private TextView dayText;
		private TextView amText;
		private TextView pmText;
	}

	
	public interface OutTimeListener {
		void onAmChanged(int position , boolean selected);
		void onPmChanged(int position , boolean selected);
	}
}
