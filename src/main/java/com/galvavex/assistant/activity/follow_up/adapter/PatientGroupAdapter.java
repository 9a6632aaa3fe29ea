package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patient groups with check boxes. The selection is keyed by patient id, so a patient who sits in
 * several groups is checked in all of them; the listener hears the number of selected patients.
 */
public class PatientGroupAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private CountListener listener;
    private List<PatientGroup> groups;
    private boolean showCheckbox;
    private Map<String, List<WxPatient>> selectedPatients = new LinkedHashMap<>();

    public PatientGroupAdapter(Activity activity, CountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<PatientGroup> groups, boolean showCheckbox) {
        this.groups = groups;
        this.showCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        selectedPatients.clear();
        if (selected) {
            for (int i = 0; i < getGroupCount(); i++) {
                setGroupPatients(i, true);
            }
        }
        onSelectionChanged();
    }

    public void deselectAll() {
        selectAll(false);
    }

    /**
     * Patient id to the selected entries of that patient.
     */
    public Map<String, List<WxPatient>> getSelectedPatients() {
        return selectedPatients;
    }

    private List<WxPatient> patientsOf(int groupPosition) {
        List<WxPatient> patients = groups.get(groupPosition).getPatients();
        return patients == null ? new ArrayList<WxPatient>() : patients;
    }

    private void setPatient(WxPatient patient, boolean selected) {
        if (!selected) {
            selectedPatients.remove(patient.getPatientId());
            return;
        }
        List<WxPatient> entries = selectedPatients.get(patient.getPatientId());
        if (entries == null) {
            entries = new ArrayList<>();
            selectedPatients.put(patient.getPatientId(), entries);
        }
        if (!entries.contains(patient)) {
            entries.add(patient);
        }
    }

    private void setGroupPatients(int groupPosition, boolean selected) {
        for (WxPatient patient : patientsOf(groupPosition)) {
            setPatient(patient, selected);
        }
    }

    private boolean isGroupSelected(int groupPosition) {
        List<WxPatient> patients = patientsOf(groupPosition);
        for (WxPatient patient : patients) {
            if (!selectedPatients.containsKey(patient.getPatientId())) {
                return false;
            }
        }
        return !patients.isEmpty();
    }

    private void onSelectionChanged() {
        if (listener != null) {
            listener.onCountChanged(selectedPatients.size());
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
    public PatientGroup getGroup(int groupPosition) {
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
        PatientGroup group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getOwnerId());
        ((TextView) convertView.findViewById(R.id.tv_num)).setText("(" + group.getNote() + "人)");
        convertView.findViewById(R.id.iv_direct).setSelected(isExpanded);
        convertView.findViewById(R.id.group_diver).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        final ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
        checkImage.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkImage.setSelected(isGroupSelected(groupPosition));
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGroupPatients(groupPosition, !checkImage.isSelected());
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
        bindPatient(activity, convertView, patient, isLastChild);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedPatients.containsKey(patient.getPatientId()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPatient(patient, checkBox.isChecked());
                onSelectionChanged();
            }
        });
        return convertView;
    }

    /**
     * Fills a row of item_patient_child_list the way the patient lists show a patient.
     */
    static void bindPatient(Activity activity, View row, WxPatient patient, boolean isLastChild) {
        String name = patient.getCity();
        if (Boolean.TRUE.equals(patient.getSubscribed())) {
            name += "(患者已取消关注)";
        }
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_source)).setText(patient.getProvince());
        ((TextView) row.findViewById(R.id.tv_time)).setText("报到日:" + patient.getSignature());
        Integer gender = patient.getGender();
        row.findViewById(R.id.iv_sex).setSelected(gender != null && gender == 2);
        row.findViewById(R.id.child_diver).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        Glide.with(activity).load(patient.getCountry()).into((ImageView) row.findViewById(R.id.iv_head));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
