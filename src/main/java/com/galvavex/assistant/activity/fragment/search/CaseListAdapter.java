/*
 * Flattens month groups of medical records into one list that mixes header rows and record rows,
 * and renders each kind with its own layout. setGroups writes each group's date value followed by
 * that group's records, so every month's records sit directly under their header. getItemViewType
 * tells the two kinds apart by whether the item is a MedicalRecord. Tapping a header opens
 * CaseListActivity for that month, and tapping a record opens one of two case viewers chosen by
 * ScreenUtils.useNewCaseView when the tap happens.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.data.MonthGroupCase;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.view.FilterFlowLayout;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends  BaseAdapter{
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, as ListView requires.
     */
    static final  int TYPE_TITLE = 0;
    static final int TYPE_CONTENT = 1;
    private Context context;
    /**
     * Holds the date value for each header and MedicalRecord objects for rows. It is created in
     * the constructor, so it is never null.
     */
    private List<Object> items;
    public CaseListAdapter( Context context){
        this.context = context;
        items = new ArrayList<Object>();
    }
    public void setGroups(List<MonthGroupCase> groups) {
        // Clearing first makes each call replace the contents rather than append; a null or empty
        // groups list leaves the adapter empty.
        items.clear();
        if (groups != null && groups.size() > 0) {
            for (MonthGroupCase item : groups) {
                // getView later casts header items to Long, so this value must be a Long at
                // runtime.
                items.add(item.getDate_time());
                items.addAll(item.getMonth_group_case());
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
    //this method returns the number of different view to display
    @Override

    public int getViewTypeCount() {

        // Matches the two values getItemViewType can return, so ListView keeps separate recycle
        // pools for header rows and record rows.
        return 2;

    }


    /**

     * This method returns an integer (0 or 1) used to select which view type will be used for the row. This is called "ViewType".

     */

    @Override

    public int getItemViewType(int position) {

        // Anything that is not a MedicalRecord is treated as a header, which includes the date
        // values added in setGroups.
        return getItem(position) instanceof MedicalRecord ? TYPE_CONTENT : TYPE_TITLE;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Since recycling is done per view type, any convertView reaching a branch was inflated by
        // that same branch.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:{
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item_title, null);
                }
                // A time of 0 marks the bucket labelled "更久以前" instead of a formatted date.
                final Long time = (Long) getItem(position);
                final String dateText = DateUtils.formatDate(time);
                LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                // The listener is recreated on every bind so it captures this row's time and
                // dateText, not those of a recycled row's earlier item.
                llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CaseListActivity.class);
                        // The time is passed as a decimal string, so 1500000000000 becomes
                        // "1500000000000". The "table_name" extra repeats whatever text the header
                        // shows.
                        intent.putExtra("case_datetime", ""+time+"");
                        if (time==0){
                            intent.putExtra("table_name", "更久以前");
                        }else {
                            intent.putExtra("table_name", dateText);
                        }
                        intent.putExtra("is_case_list",true);
                        context.startActivity(intent);
                    }
                });
                // Uses the same rule as the click handler: 0 shows the fixed text and any other
                // value shows the formatted date.
                if (time==0){
                    tvDate.setText("更久以前");
                }else {
                    tvDate.setText(dateText);
                }
            }
                break;
            case TYPE_CONTENT:{
                ViewHolder holder;
                // Only record rows keep a holder; header rows look up their two views on every
                // bind.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item_content, null);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.caseText = (TextView) convertView.findViewById(R.id.tv_case);
                    holder.flowLayout = (FilterFlowLayout) convertView.findViewById(R.id.flowlayout);
                    holder.sexText = (TextView) convertView.findViewById(R.id.tv_sex);
                    holder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
                    holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
                    holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder.picStateText = (TextView) convertView.findViewById(R.id.tv_pic_state);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                final MedicalRecord record = (MedicalRecord) getItem(position);
                //姓名
                holder.nameText.setText(record.getName());
                //最近更新或状态
                switch (record.getStatus()){
                    case 0:
                        holder.picStateText.setText("正在录入中...");
                        break;
                    case 1:
                    case 5:
                        holder.picStateText.setText("更新日期："+record.getUpdateTime());
                        break;
                    case 2:
                        holder.picStateText.setText("图片上传失败");
                        break;
                    default:
                        break;
                }
                //病理诊断
                if (TextUtils.isEmpty(record.getDiagnosis())){
                    holder.caseText.setText("暂无病理诊断");
                }else{
                    holder.caseText.setText(record.getDiagnosis());
                }
                //分期
                if (TextUtils.isEmpty(record.getStage())){
                    holder.numText.setText("暂无分期");
                }else{
                    holder.numText.setText(record.getStage());
                }

                // getSex holds a sex code ("1" or "2", with "0" when unknown) and
                // getAge holds an age, with "无" when unknown. When both are unknown,
                // both views are hidden. When only one is known, brackets wrap that single value.
                // When both are known, the text is split as "(男•" + "30岁)".
                if (TextUtils.equals(record.getSex(),"0")||TextUtils.equals("无",record.getAge())){
                    if (TextUtils.equals(record.getSex(),"0") && TextUtils.equals("无",record.getAge())){
                        holder.sexText.setVisibility(View.GONE);
                        holder.ageText.setVisibility(View.GONE);
                    }else{
                        holder.sexText.setVisibility(View.VISIBLE);
                        holder.ageText.setVisibility(View.VISIBLE);
                        // With sex "0" and a known age such as "45", only the age view shows,
                        // reading "(45岁)".
                        if (TextUtils.equals("0",record.getSex())){
                            if (!TextUtils.equals(record.getAge(),"")){
                                holder.sexText.setVisibility(View.GONE);
                                holder.ageText.setText("("+record.getAge()+"岁)");
                            }
                        }else if (TextUtils.equals("无",record.getAge())){
                            if (!TextUtils.equals(record.getSex(),"0")){
                                if (TextUtils.equals("1",record.getSex())){
                                    holder.sexText.setText("(男）");
                                }else if (TextUtils.equals("2",record.getSex())){
                                    holder.sexText.setText("(女）");
                                }
                                holder.ageText.setVisibility(View.GONE);
                            }
                        }
                    }
                }else{
                    // Both views are made visible again because a recycled row may have hidden
                    // them for an earlier record.
                    holder.sexText.setVisibility(View.VISIBLE);
                    holder.ageText.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("1",record.getSex())){
                        holder.sexText.setText("(男•");
                    }else if (TextUtils.equals("2",record.getSex())){
                        holder.sexText.setText("(女•");
                    }
                    holder.ageText.setText(record.getAge()+"岁)");
                }


                // The record number travels as the "patient_id" extra. Which viewer opens is
                // decided when the tap happens, not when the row is bound.
                holder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ScreenUtils.useNewCaseView()) {
                            Intent intent = new Intent(context, ViewCaseActivityNew.class);
                            intent.putExtra("patient_id", record.getRecordNo());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ViewCaseActivity.class);
                            intent.putExtra("patient_id", record.getRecordNo());
                            context.startActivity(intent);
                        }
                    }
                });
                // Label chips are rebuilt on each bind; without removeAllViews, a recycled row
                // would keep the previous record's chips and add new ones after them.
                holder.flowLayout.removeAllViews();
                // One LayoutParams instance is shared by every chip added to this row.
                FilterFlowLayout.LayoutParams lp = new FilterFlowLayout.LayoutParams(
                        FilterFlowLayout.LayoutParams.WRAP_CONTENT,
                        FilterFlowLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout ll;
                TextView label_item;
                LinearLayout label_ll;
                List<PatientLabel2> labels = record.getLabels();
                if (labels != null && !labels.isEmpty()) {
                    for (PatientLabel2 item : labels) {
                        ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.label_text, null);
                        label_item = (TextView) ll.findViewById(R.id.tv_label);
                        label_ll = (LinearLayout) ll.findViewById(R.id.ll_label);
                        // ll's children are removed before label_ll is added to flowLayout,
                        // because ViewGroup.addView throws when the view being added still has a
                        // parent.
                        ll.removeAllViews();
                        label_item.setText(item.getLabelName());
                        holder.flowLayout.addView(label_ll, lp);
                    }
                } else {
                    // A record with a null or empty label list gets a single chip showing the
                    // label_not_setting string.
                    ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.label_text, null);
                    label_item = (TextView) ll.findViewById(R.id.tv_label);
                    label_ll = (LinearLayout) ll.findViewById(R.id.ll_label);
                    ll.removeAllViews();
                    label_item.setText(context.getString(R.string.label_not_setting));
                    holder.flowLayout.addView(label_ll, lp);
                }



            }
                break;
            default:
                break;
        }
        return convertView;
    }
    class ViewHolder{
        private TextView nameText;
        private TextView caseText;
        private TextView numText;
        private TextView ageText;
        private TextView sexText;
        private TextView picStateText;
        private LinearLayout llItem;
        private FilterFlowLayout flowLayout; // 标签列表
    }
}
