package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.DepartTable;

import java.util.List;

/**
 * Survey tables of the department. In selection mode each row has a button that returns its table
 * to the calling screen under "extra_followup_table_id".
 */
public class DepartTableAdapter extends BaseAdapter {
    private Activity activity;
    private List<DepartTable> tables;
    private boolean selectMode;

    public DepartTableAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<DepartTable> tables, boolean selectMode) {
        this.tables = tables;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tables == null ? 0 : tables.size();
    }

    @Override
    public DepartTable getItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_row, null);
        }
        final DepartTable table = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(table.getQ_name());
        View selectButton = convertView.findViewById(R.id.tv_select);
        selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_followup_table_id", table);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}
