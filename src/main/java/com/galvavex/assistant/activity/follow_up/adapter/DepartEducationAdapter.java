/*
 * Shows department education items in a list, one title per row. The caller hands over the list
 * through setEducations, which redraws it. Before any data arrives the adapter reports zero rows.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.DepartInfo;

import java.util.List;

/**
 * Education items shown on the department home page, one title per row.
 */
public class DepartEducationAdapter extends BaseAdapter {
    private Activity activity;
    private List<DepartInfo.PatientEducation> educations;

    public DepartEducationAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setEducations(List<DepartInfo.PatientEducation> educations) {
        this.educations = educations;
        // The list is kept as given, not copied, so later changes made to it appear only after
        // another notify.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing list counts as empty, so the view can be attached before the data arrives.
        return educations == null ? 0 : educations.size();
    }

    @Override
    public DepartInfo.PatientEducation getItem(int position) {
        return educations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then reused, and only the title is rebound on each call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_education, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
