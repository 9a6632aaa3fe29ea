/*
 * Shows patient cases as checkable rows for single selection. Each row has the name, update time,
 * pathology, stage, sex and age, a highlighted match count and a flow of label chips. setCases
 * swaps the list and refreshes. getView binds a row and wires its checkbox, and checkedIds keeps
 * at most one case id, mapped to its position. Callers read the choice through getCheckedPosition,
 * which returns -1 when nothing is checked.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientCase;
import com.galvavex.assistant.utils.LogUtils;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.view.FilterFlowLayout;
import com.galvavex.entity.PatientLabel2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatientCaseAdapter extends BaseAdapter{

    private List<PatientCase> cases;
    private Activity activity;
    /**
     * Maps the checked case id to its list position. It holds zero or one entry, because checking
     * a new case clears it first.
     */
    private Map<String,Integer> checkedIds;
    /**
     * One layout-params object shared by every chip added to the flow layouts.
     */
    private FilterFlowLayout.LayoutParams filterParams;

    @Override
    public Object getItem(int position) {
        return getCase(position);
    }

    public PatientCaseAdapter(Activity activity){
        this.activity = activity;

        checkedIds = new HashMap<>();
        filterParams = new FilterFlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the caller's list reference without resetting checkedIds, so a stored id stays checked
     * if that case shows up again.
     */
    public void setCases(List<PatientCase> cases){
        this.cases = cases;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cases==null?0:cases.size();
    }

    public PatientCase getCase(int position){
        return cases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PatientCaseViewHolder holder = null;

        if(convertView == null){
            holder = new PatientCaseViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_associat_case_list,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.updateView = (TextView) convertView.findViewById(R.id.tv_update);
            holder.caseView = (TextView) convertView.findViewById(R.id.tv_case);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.flowLayout = (FilterFlowLayout) convertView.findViewById(R.id.flowlayout);
            holder.sexView = (TextView) convertView.findViewById(R.id.tv_sex);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

            convertView.setTag(holder);
        }else{
            holder = (PatientCaseViewHolder) convertView.getTag();
        }
        final PatientCase patientCase = getCase(position);

        final PatientCaseViewHolder clickHolder = holder;

        LogUtils.logDefault("--" + ScreenUtils.getScreenWidth(activity));
        // Screen width in pixels sets the name limit. For example, a 1080-pixel screen gets 6 ems
        // and a 1440-pixel screen gets 9.
        if(ScreenUtils.getScreenWidth(activity) <= 1085){
            holder.nameView.setMaxEms(6);
        }else {
            holder.nameView.setMaxEms(9);
        }
        holder.nameView.setText(patientCase.getName());

        holder.updateView.setText(activity.getString(R.string.update_time) + patientCase.getUpdate_time_str());

        if(TextUtils.isEmpty(patientCase.getBl()))
            holder.caseView.setText("暂无病理诊断");
        else
            holder.caseView.setText(patientCase.getBl());

        if(TextUtils.isEmpty(patientCase.getLq()))
            holder.numView.setText("暂无分期");
        else
            holder.numView.setText(patientCase.getLq());

        holder.sexView.setText("(" + patientCase.getSex() + "•" + patientCase.getAge() + ")");
        // The tick comes from checkedIds, not from the recycled view, so reused rows never show an
        // old tick.
        holder.checkBox.setChecked(checkedIds.containsKey(patientCase.getId()));

        // The match count is shown in green through an HTML font tag, followed by the fixed
        // suffix.
        holder.descView.setText(Html.fromHtml(patientCase.getDisease_word() + "<font color='#7CCFA2'>" + patientCase.getSame() + "</font>一致"));

        //标签
        holder.flowLayout.removeAllViews();
        // The flow is emptied first because a recycled row still holds the previous case's chips.
        List<PatientLabel2> labels = patientCase.getLabel();
        if(labels == null || labels.isEmpty()){
            // With no labels, a single chip shows the "not set" string.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                    R.layout.label_text, null);
            TextView labelText = (TextView) layout.findViewById(R.id.tv_label);
            LinearLayout llLabel = (LinearLayout) layout.findViewById(R.id.ll_label);
            // Removing the inflated root's children detaches ll_label, so it can be added to the
            // flow. A view that still has a parent cannot be added to another.
            layout.removeAllViews();
            labelText.setText(activity.getString(R.string.label_not_setting));
            holder.flowLayout.addView(llLabel, filterParams);
        }
        else{
            //动态生成标签
            for (PatientLabel2 label : labels){
                LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                        R.layout.label_text, null);

                TextView labelText = (TextView) layout.findViewById(R.id.tv_label);
                LinearLayout llLabel = (LinearLayout) layout.findViewById(R.id.ll_label);

                layout.removeAllViews();
                labelText.setText(label.getLabelName());
                holder.flowLayout.addView(llLabel, filterParams);
            }
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking a new case clears any other entry, which gives single selection, and
                // unchecking removes the entry. The full refresh then unticks the row that was
                // checked before.
                if(clickHolder.checkBox.isChecked()){
                    if(!checkedIds.containsKey(patientCase.getId())){
                        checkedIds.clear();
                        checkedIds.put(patientCase.getId(),position);
                    }
                }else{
                    checkedIds.remove(patientCase.getId());
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    class PatientCaseViewHolder {
        private TextView nameView;
        private TextView updateView;
        private TextView caseView;
        private TextView sexView;
        private TextView numView;
        private TextView descView;
        private FilterFlowLayout flowLayout;
        private CheckBox checkBox;
    }

    /**
     * Returns the stored position of the single checked case, read from the map's only entry, or
     * -1 when nothing is checked. The position was recorded at click time, so it refers to the
     * list as it was then.
     */
    public int getCheckedPosition(){
        if(checkedIds==null || checkedIds.size() ==0){
            return -1;
        }
        Set<String> ids = checkedIds.keySet();
        for(String key : ids){
            return checkedIds.get(key);
        }

        return -1;
    }
}
