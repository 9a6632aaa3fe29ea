/*
 * Feeds a list widget with one row per title, showing the title and the icon at the same index,
 * and highlights the row at selectedPosition. titles sets the row count, so icons needs at least
 * as many entries; rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

public class GroupAdapter extends BaseAdapter {

  Context context;
  String[] titles;
  int[] icons;
  /**
   * Row 0 is highlighted until setSelectedPosition is called.
   */
  int selectedPosition = 0;

  public GroupAdapter(Context context, String[] titles, int[] icons) {
    this.context = context;
    this.icons = icons;
    this.titles = titles;
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  @Override
  public Object getItem(int position) {
    return titles[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GroupAdapter.ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new GroupAdapter.ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.group_item_layout, null);
      //找到控件
      viewHolder.titleView = (TextView) convertView.findViewById(R.id.group_textView);
      viewHolder.iconView = (ImageView) convertView.findViewById(R.id.group_imageView);
      //设置标记
      convertView.setTag(viewHolder);
    } else {
      // A recycled row carries the holder set in its tag, which skips the findViewById lookups.
      viewHolder = (GroupAdapter.ViewHolder) convertView.getTag();
    }

    viewHolder.titleView.setText(titles[position]);
    viewHolder.iconView.setBackgroundResource(icons[position]);
    // The selected row gets a white background; every other row gets black text and the
    // group_item_bg color.
    if (selectedPosition == position) {
      convertView.setBackgroundColor(0xFFFFFFFF);
    }else{
      viewHolder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
      convertView.setBackgroundColor(context.getResources().getColor(R.color.group_item_bg));
    }
    return convertView;
  }

  //用于优化listview加载效率
  static class ViewHolder {
    TextView titleView;
    ImageView iconView;
  }
}
