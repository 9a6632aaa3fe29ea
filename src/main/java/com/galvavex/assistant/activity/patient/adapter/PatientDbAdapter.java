/*
 * Lists PatientDbData records by their disease word, one text row each, recycling rows through a
 * ViewHolder stored in the view's tag. setPatients replaces the list and notifies; until it is
 * called the count is 0.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientDbData;

import java.util.List;

public class PatientDbAdapter extends BaseAdapter {

  private Context context;

  private List<PatientDbData> patients;

  public PatientDbAdapter(Context context) {
    this.context = context;
  }

  public void setPatients(List<PatientDbData> patients) {
    this.patients = patients;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the widget can be attached before data arrives.
    return patients == null ? 0 : patients.size();
  }

  @Override
  public Object getItem(int position) {
    return getPatientAt(position);
  }

  /**
   * No bounds or null check here: callers must pass a position below getCount after setPatients
   * has set a list.
   */
  public PatientDbData getPatientAt(int position) {
    return patients.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_db_list, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final PatientDbData patient = getPatientAt(position);
    // Only the disease word is rendered; other fields of the record are not shown.
    holder.nameView.setText(patient.getDisease_word());
    return convertView;
  }

  class ViewHolder {
    private TextView nameView;

  }
}
