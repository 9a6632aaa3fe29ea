/*
 * Provides an expandable list of patient groups where each group and each patient row can carry a
 * check box, for selecting many patients. The base class holds the groups, renders rows and works
 * out each group's checked state from selectedRows keyed by keyOf; subclasses supply the patients,
 * name and count of a group, and implement setRow to update the selection and reportCount to tell
 * the listener. Every selection change goes through onSelectionChanged, which reports first and
 * then redraws. Group and child ids are plain positions, so any change to the data needs setData
 * to redraw.
 */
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
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups of patients with a check box on each group and each patient. A checked row is kept in
 * selectedRows under keyOf(patient); the subclass says what a group shows and what it reports.
 */
public abstract class CheckablePatientGroupAdapter<G, V> extends BaseExpandableListAdapter {
    protected Activity activity;
    /**
     * Insertion order is kept; this class only reads keys from it and clears it, leaving additions
     * and removals to setRow.
     */
    protected Map<String, V> selectedRows = new LinkedHashMap<>();
    private List<G> groups;
    /**
     * When false both the group image and the row check boxes are hidden, but the selection state
     * is still kept.
     */
    private boolean showCheckbox;

    protected CheckablePatientGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<G> groups, boolean showCheckbox) {
        // A null list is allowed and counts as no groups; selectedRows is not cleared, so keys
        // from earlier data stay selected.
        this.groups = groups;
        this.showCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        // Clearing first means false empties the selection without calling setRow per row, while
        // true rebuilds it row by row through setRow.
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

    protected abstract List<WxPatient> patientsIn(G group);

    protected abstract String nameOf(G group);

    protected abstract String countOf(G group);

    protected abstract String keyOf(WxPatient patient);

    protected abstract void setRow(WxPatient patient, boolean selected);

    /**
     * Tells the listener the new counts.
     */
    protected abstract void reportCount();

    private List<WxPatient> patientsOf(int groupPosition) {
        List<WxPatient> patients = patientsIn(groups.get(groupPosition));
        // A group with no patient list is treated as empty, so counts and loops never meet null.
        return patients == null ? new ArrayList<WxPatient>() : patients;
    }

    private void setGroupRows(int groupPosition, boolean selected) {
        for (WxPatient patient : patientsOf(groupPosition)) {
            setRow(patient, selected);
        }
    }

    private boolean isGroupSelected(int groupPosition) {
        List<WxPatient> patients = patientsOf(groupPosition);
        for (WxPatient patient : patients) {
            if (!selectedRows.containsKey(keyOf(patient))) {
                return false;
            }
        }
        // A group counts as checked only if every patient's key is selected; an empty group is
        // never shown as checked.
        return !patients.isEmpty();
    }

    private void onSelectionChanged() {
        // reportCount runs before the redraw, so the listener sees the counts at the same moment
        // the rows change.
        reportCount();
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
    public G getGroup(int groupPosition) {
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
        G group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(nameOf(group));
        ((TextView) convertView.findViewById(R.id.tv_num)).setText("(" + countOf(group) + "人)");
        // The arrow and the divider follow the expanded state; the divider is hidden while the
        // group is open.
        convertView.findViewById(R.id.iv_direct).setSelected(isExpanded);
        convertView.findViewById(R.id.group_diver).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        final ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
        checkImage.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkImage.setSelected(isGroupSelected(groupPosition));
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sets all rows to the opposite of the image's state. For example, a
                // group with one unchecked patient shows unchecked, so a tap checks every patient
                // in it.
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
        String name = patient.getName();
        // Only an explicit TRUE adds the unfollowed note; null counts as still following.
        if (Boolean.TRUE.equals(patient.getUnfollowed())) {
            name += "(患者已取消关注)";
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_source)).setText(patient.getDisease());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText("报到日:" + patient.getReportDate());
        Integer gender = patient.getGender();
        // Gender 2 selects the sex icon; null or any other value leaves it unselected.
        convertView.findViewById(R.id.iv_sex).setSelected(gender != null && gender == 2);
        // Only the last patient of a group shows the divider below it.
        convertView.findViewById(R.id.child_diver).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        Glide.with(activity).load(patient.getAvatar()).into((ImageView) convertView.findViewById(R.id.iv_head));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // The check state is taken from selectedRows on every bind, since recycled rows may carry
        // an old state.
        checkBox.setChecked(selectedRows.containsKey(keyOf(patient)));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its new state is what
                // setRow receives.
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
}
