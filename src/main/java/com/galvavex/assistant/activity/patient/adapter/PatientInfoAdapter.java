/*
 * Fills a grid of summary tiles for one patient. Each tile shows a title and an icon from parallel
 * arrays, plus a count or a name taken from PatientInfo according to its position. Each tile's
 * height is set to half the grid's current height, so two rows of tiles fill the grid. Rows are
 * recycled through a ViewHolder held in the view's tag.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientInfo;

public class PatientInfoAdapter extends BaseAdapter {

  private Context context;
  private int[] icons;
  private String[] titles;
  private GridView gridView;

  /**
   * This constructor keeps the grid so getView can size tiles from its height.
   */
  public PatientInfoAdapter(Context context, GridView gridView, int[] icons, String[] titles,
      PatientInfo patientInfo) {
    this.patientInfo = patientInfo;
    this.icons = icons;
    this.titles = titles;
    this.context = context;
    this.gridView = gridView;
  }

  public PatientInfoAdapter(Context context, int[] icons, String[] titles, PatientInfo patientInfo) {
    this.patientInfo = patientInfo;
    this.icons = icons;
    this.titles = titles;
    this.context = context;
  }

  private PatientInfo patientInfo;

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

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_info, null);
      //找到控件
      viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
      viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
      viewHolder.unitView = (TextView) convertView.findViewById(R.id.tv_num);
      viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
      //设置标记
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The height is read at bind time: with a grid 600 px tall each tile is 300 px, while a grid
    // not yet laid out reports 0.
    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,gridView.getHeight()/2);
    convertView.setLayoutParams(param);
    viewHolder.titleView.setText(titles[position]);
    viewHolder.iconView.setBackgroundResource(icons[position]);
    // Positions 0 to 3 map to fixed PatientInfo fields; any other position shows only its title
    // and icon.
    switch (position) {
      case 0:
        // Appending an empty string turns the numeric count into text.
        viewHolder.countView.setText(patientInfo.getUpImg_num() + "");
        viewHolder.countView.setTextColor(context.getResources().getColor(R.color.patient_info_gridview));
        viewHolder.unitView.setText("次");
        break;
      case 1:
        // Exactly one schedule shows its name instead of a number; 0, or 2 and above, show the
        // count with the unit label 个.
        if (patientInfo.getShech_num() == 1) {
          viewHolder.countView.setText(patientInfo.getShech_name());
        } else {
          viewHolder.countView.setText(patientInfo.getShech_num() + "");
          viewHolder.unitView.setText("个");
        }
        break;
      case 2:
        viewHolder.countView.setText(patientInfo.getFp_name());
        break;
      case 3:
        viewHolder.countView.setText(patientInfo.getSurvey_num() + "");
        viewHolder.unitView.setText("个");
        break;
    }
    // Applied after the switch, so every tile, including positions with no case, gets the same
    // count color.
    viewHolder.countView.setTextColor(context.getResources().getColor(R.color.patient_info_gridview));
    return convertView;
  }

  //用于优化listview加载效率
  static class ViewHolder {
    TextView titleView;
    TextView countView;
    TextView unitView;
    ImageView iconView;
  }
}
