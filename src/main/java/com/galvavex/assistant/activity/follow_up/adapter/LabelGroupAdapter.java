package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.response.LabelChoose;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patients grouped by label, with check boxes. A row is keyed by the remark its fragment gives
 * it, so the same patient under two labels is two rows; the listener hears the number of distinct
 * patients and of checked rows.
 */
public class LabelGroupAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private CountListener listener;
    private List<LabelChoose> groups;
    private boolean showCheckbox;
    private Map<String, WxPatient> selectedRows = new LinkedHashMap<>();

    public LabelGroupAdapter(Activity activity, CountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<LabelChoose> groups, boolean showCheckbox) {
        this.groups = groups;
        this.showCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        selectedRows.clear();
        if (selected) {
            for (int i = 0; i < getGroupCount(); i++) {
                setGroupRows(i, true);
            }
        }
        onSelectionChanged();
    }

    public void deselectAll() {
        selectAll(false);
    }

    /**
     * Forgets the selection without telling the listener.
     */
    public void clearSelected() {
        selectedRows.clear();
        notifyDataSetChanged();
    }

    /**
     * Patient id to patient name of every checked row.
     */
    public Map<String, String> getSelectedNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (WxPatient patient : selectedRows.values()) {
            names.put(patient.getPatientId(), patient.getCity());
        }
        return names;
    }

    private List<WxPatient> patientsOf(int groupPosition) {
        List<WxPatient> patients = groups.get(groupPosition).getPatientsList();
        return patients == null ? new ArrayList<WxPatient>() : patients;
    }

    private void setRow(WxPatient patient, boolean selected) {
        if (selected) {
            selectedRows.put(patient.getRemark(), patient);
        } else {
            selectedRows.remove(patient.getRemark());
        }
    }

    private void setGroupRows(int groupPosition, boolean selected) {
        for (WxPatient patient : patientsOf(groupPosition)) {
            setRow(patient, selected);
        }
    }

    private boolean isGroupSelected(int groupPosition) {
        List<WxPatient> patients = patientsOf(groupPosition);
        for (WxPatient patient : patients) {
            if (!selectedRows.containsKey(patient.getRemark())) {
                return false;
            }
        }
        return !patients.isEmpty();
    }

    private void onSelectionChanged() {
        if (listener != null) {
            listener.onCountChanged(getSelectedNames().size(), selectedRows.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return patientsOf(groupPosition).size();
    }

    @Override
    public LabelChoose getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public WxPatient getChild(int groupPosition, int childPosition) {
        return patientsOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_patient_group_list, null);
        }
        LabelChoose group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getLabel_name());
        ((TextView) convertView.findViewById(R.id.tv_num)).setText("(" + group.getNum() + "人)");
        convertView.findViewById(R.id.iv_direct).setSelected(isExpanded);
        convertView.findViewById(R.id.group_diver).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        final ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
        checkImage.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkImage.setSelected(isGroupSelected(groupPosition));
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGroupRows(groupPosition, !checkImage.isSelected());
                onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_patient_child_list, null);
        }
        final WxPatient patient = getChild(groupPosition, childPosition);
        PatientGroupAdapter.bindPatient(activity, convertView, patient, isLastChild);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedRows.containsKey(patient.getRemark()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRow(patient, checkBox.isChecked());
                onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface CountListener {
        void onCountChanged(int count, int num);
    }
}
