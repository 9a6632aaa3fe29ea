/*
 * Lists a patient's forms and shows, for each row, either a time text or a "not set" label. The
 * label is used when the form's ctime is empty or "0", and otherwise the row shows the separate
 * ctime_str text.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientFormData;

import java.util.List;

public class PatientFormListAdapter extends BaseAdapter {

    private Context context;
    private List<PatientFormData> items;

    public PatientFormListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<PatientFormData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public PatientFormData getPatientFormData(int index) {
        return items.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getPatientFormData(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        class ViewHolder{
            TextView nameText;
        }

        ViewHolder viewHolder = null;
        // Rows are recycled, and the holder lives in the view's tag.
        if( convertView == null ) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_form_list, null);

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PatientFormData formData = getPatientFormData(position);

        // Both an empty ctime and "0" count as not set. For example, ctime "0" shows the label
        // even if ctime_str has text.
        if( TextUtils.isEmpty(formData.getCtime()) || TextUtils.equals("0", formData.getCtime()) ) {
            viewHolder.nameText.setText(R.string.label_not_setting);
        } else {
            viewHolder.nameText.setText(formData.getCtime_str());
        }

        return convertView;
    }
}
