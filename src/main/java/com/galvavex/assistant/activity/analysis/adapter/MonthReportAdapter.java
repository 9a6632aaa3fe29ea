/*
 * Shows each month report as a single text row labelled with the report's key. setData swaps in a
 * new list and refreshes the view, and a null list counts as empty. Clicks are handled by the
 * owning activity through the list, not here.
 */
package com.galvavex.assistant.activity.analysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.MonthReport;

import java.util.List;

public class MonthReportAdapter extends BaseAdapter {
    private List<MonthReport> reports;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getReport(i);
    }

    public MonthReportAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MonthReport> monthReports) {
        this.reports = monthReports;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports == null ? 0 : reports.size();
    }

    public MonthReport getReport(int i) {
        // Has no bounds check; it is only called for positions below getCount.
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MonthReportViewHolder holder;
        if (convertView == null) {
            holder = new MonthReportViewHolder();
            // Only one text view is bound, so the holder keeps only a reference to that view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_month_report, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (MonthReportViewHolder) convertView.getTag();
        }
        MonthReport report = getReport(i);
        // The key, not a title field, is what the user sees as the report's name.
        holder.titleView.setText(report.getKey());
        return convertView;
    }

    class MonthReportViewHolder {
        TextView titleView;
    }
}
