/*
 * Shows patients as one flat list split by month headings and routes a tap on a patient to a case
 * screen. setData flattens each month into its date string followed by that month's patients. The
 * view type comes from the runtime class of each entry: WxPatient entries use the patient layout,
 * and anything else is drawn as a heading. A patient tap opens the association screen when cases
 * match; otherwise the target screen depends on how many databases the app holds.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.patient.AssociateCaseActivity;
import com.galvavex.assistant.activity.patient.LinkedCaseActivity;
import com.galvavex.assistant.data.MonthWxPatient;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;

public class PatientReportAdapter extends BaseAdapter {
    /**
     * Type numbers must stay below getViewTypeCount, which is 2, because ListView uses them to
     * index its recycling pools.
     */
    final static int TYPE_TITLE = 0;
    final static int TYPE_ITEM = 1;

    private Context context;
    /**
     * A mixed list of String headings and WxPatient rows, created once and refilled in place by
     * setData.
     */
    private List<Object> items;

    public PatientReportAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Two months with 2 and 1 patients become five entries: heading, patient, patient, heading,
     * patient. A null list just empties the view.
     */
    public void setData(List<MonthWxPatient> list) {
        items.clear();
        if (list != null) {
            for (MonthWxPatient temp : list) {
                items.add(temp.getDate_time());
                items.addAll(temp.getWxPatients());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep ListView from handing a heading view to a patient row or the reverse, so
        // the casts of convertView and its tag below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof WxPatient ? TYPE_ITEM : TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_report_title, null);
                }
                TextView dateText = (TextView) convertView.findViewById(R.id.tv_date);
                // Heading rows have no holder, so the date view is looked up again on each bind.
                dateText.setText((String) getItem(position));
                break;
            case TYPE_ITEM:
                ReportHolder holder;
                if (convertView == null) {
                    holder = new ReportHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_report, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.moreText = (TextView) convertView.findViewById(R.id.tv_more);
                    convertView.setTag(holder);
                } else {
                    holder = (ReportHolder) convertView.getTag();
                }
                final WxPatient patient = (WxPatient) getItem(position);
                holder.nameText.setText(patient.getName());
                holder.moreText.setText(patient.getMatchNote());
                Glide.with(context).load(Uri.parse(patient.getAvatar())).transform(new CircleCropTransformation(context)).placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).into(holder.headImage);
                // The listener is replaced on every bind so that it targets the patient now shown
                // in this recycled row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String wxPid = patient.getPatientId();
                        // When hasMatchingCases is true the row goes to the association screen,
                        // and the database choice below is skipped.
                        if(patient.hasMatchingCases()){
                            Intent intent = new Intent(context, AssociateCaseActivity.class);
                            intent.putExtra("wx_pid", wxPid);
                            context.startActivity(intent);
                            return;
                        }
                        // More than one database sends the id to LinkedCaseActivity. Otherwise the
                        // first entry of getDbList is used, and its name and disease word are
                        // passed with the patient id to the case list.
                        if (GalvaVexApp.getInstance().getDbCount() > 1) {
                            Intent intent = new Intent(context, LinkedCaseActivity.class);
                            intent.putExtra("wx_pid", wxPid);
                            context.startActivity(intent);
                        } else {
                            UserInfo.DB info = GalvaVexApp.getInstance().getDbList().get(0);
                            // A null first entry means no screen opens.
                            if (info != null) {
                                Intent intent = new Intent(context, CaseListActivity.class);
                                intent.putExtra("wx_pid", wxPid);
                                intent.putExtra("database", info.getDbName());
                                intent.putExtra("dbname", info.getDisease_word());
                                intent.putExtra("table_name", context.getString(R.string.ac_associated_case));
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    private class ReportHolder {
        private ImageView headImage;
        private TextView nameText;
        private TextView moreText;
    }
}
