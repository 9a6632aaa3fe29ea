/*
 * Lists a patient's survey tables, one row each, and opens their pages in the in-app web view.
 * Each bind fills date, title, time and an optional source line from a PatientTable and colors the
 * source by getSource. It also installs two click listeners: the title always opens the survey
 * URL, while the source opens the follow-up plan URL only when getSource is 1. Both URLs get the
 * app's current database name and token appended before launch.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.data.PatientTable;

import java.util.List;

public class PatientTableAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as given by setTables; until then it is null, which getCount treats as zero rows.
     */
    private List<PatientTable> tables;

    public PatientTableAdapter(Context context) {
        this.context = context;
    }

    public void setTables(List<PatientTable> tables) {
        this.tables = tables;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tables == null ? 0 : tables.size();
    }

    @Override
    public Object getItem(int position) {
        return getTableItem(position);
    }

    public PatientTable getTableItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableHolder holder;
        if (convertView == null) {
            holder = new TableHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_table_list, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (TableHolder) convertView.getTag();
        }
        final PatientTable table = getTableItem(position);
        holder.dateText.setText(table.getAddtime_str());
        holder.titleText.setText(table.getName());
        // The label comes from a string resource and the time string is appended unchanged, so an
        // empty time leaves just the label.
        holder.timeText.setText(context.getString(R.string.table_date) + table.getF_time_str());
        // The source text is set only when getFp_name is non-empty. Otherwise the source text is
        // cleared.
        if (!TextUtils.isEmpty(table.getFp_name())) {
            // The label part is colored grey through inline HTML, and the name is trimmed of
            // surrounding spaces.
            holder.sourceText.setText(Html.fromHtml("<font color='#838383'>" + context.getString(R.string.table_source) + "</font>" + table.getFp_name().trim()));
        } else {
            holder.sourceText.setText("");
        }
        // The color is set on every bind in both branches, so a recycled row never keeps the color
        // of a previous table.
        if (table.getSource() == 1) {
            holder.sourceText.setTextColor(context.getResources().getColor(R.color.font_color_item_green_light));
        } else {
            holder.sourceText.setTextColor(context.getResources().getColor(R.color.font_color_item_second));
        }
        // This listener is set on every row, but a click does nothing unless getSource is 1, the
        // same case that is drawn in green.
        holder.sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (table.getSource() == 1) {
                    // The parameters are joined with '&', not '?', so they extend a query string
                    // that the stored URL must already carry. The database name and token are read
                    // at click time, not at bind time.
                    String url = table.getFollowupplan_url() + "&dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken();
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url_webview", url);
                    intent.putExtra("title_id", "调查表");
                    context.startActivity(intent);
                }
            }
        });
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same launch as the source link but with the survey URL, and it works
                // for every source value.
                String url = table.getSurvey_url() + "&dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url_webview", url);
                intent.putExtra("title_id", "调查表");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Views of one table row, looked up once at inflation and kept in the row's tag.
     */
    class TableHolder {
        private TextView dateText;
        private TextView titleText;
        private TextView sourceText;
        private TextView timeText;
    }
}
