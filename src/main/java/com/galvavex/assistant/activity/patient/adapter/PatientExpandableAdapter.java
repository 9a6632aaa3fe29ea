/*
 * Shows patient groups as expandable rows with their patients beneath, and tracks which patients
 * are ticked. Group and child views read from the groups list given to setData. Every tick,
 * whether from a patient checkbox, a group check image or selectAll, edits selectedKeys and
 * updates the affected group's checked flag. It then reports the new map size to the
 * SelectionListener and calls notifyDataSetChanged so all visible rows rebind from that state.
 * Rows hold no selection of their own: each bind rereads it from selectedKeys or the group flag
 * and reinstalls click listeners for the current position.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.HashMap;
import java.util.List;

/**
 * Two-level list of patient groups with an optional checkbox per group and per patient. Selection
 * is kept in selectedKeys (patient id to getName value), so it survives view recycling and data
 * reloads; a group's checked flag marks it as fully selected.
 */
public class PatientExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * When false, both the group check images and the patient checkboxes are hidden on every bind;
     * it is changed only through setData.
     */
    private boolean showCheckbox;

    /**
     * Keyed by patient id, so a patient listed in two groups takes one entry and is counted once
     * in the total sent to the listener.
     */
    private HashMap<String, String> selectedKeys;
    /**
     * Replaced as a whole by setData and also changed in place, since group checked flags are
     * written back to these objects. Null until setData runs, which the count methods treat as
     * empty.
     */
    private List<PatientGroup> groups;

    private Context context;
    /**
     * May be null; every notification checks it first.
     */
    private SelectionListener listener;

    public PatientExpandableAdapter() {
        selectedKeys = new HashMap<>();
    }

    public PatientExpandableAdapter(Context context, SelectionListener listener) {
        selectedKeys = new HashMap<>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, so checked flags written later land on the
     * caller's PatientGroup objects. selectedKeys is not cleared here, so ids selected before a
     * reload stay selected if they reappear.
     */
    public void setData(List<PatientGroup> groups, boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group list and a group whose getPatients is null both give zero children.
        List<WxPatient> patients = groups == null ? null : groups.get(groupPosition).getPatients();
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public PatientGroup getGroupItem(int position) {
        return groups.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public WxPatient getChildItem(int groupPosition, int childPosition) {
        List<WxPatient> children = groups.get(groupPosition).getPatients();
        return children == null ? null : children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so identity does not carry
        // across a data change; selection relies on patient ids in selectedKeys instead.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_group_list, null);
            groupHolder.nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            groupHolder.countText = (TextView) convertView.findViewById(R.id.tv_num);
            groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_direct);
            groupHolder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            groupHolder.groupDivider = convertView.findViewById(R.id.group_diver);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        final PatientGroup group = getGroupItem(groupPosition);
        final int gPosition = groupPosition;
        // The arrow shows the open state only when the group is expanded and actually has
        // patients. An expanded empty group looks closed and keeps its own divider, since no child
        // row will draw one.
        if (isExpanded && getChildrenCount(groupPosition) > 0) {
            groupHolder.arrowImage.setSelected(true);
            groupHolder.groupDivider.setVisibility(View.GONE);
        } else {
            groupHolder.arrowImage.setSelected(false);
            groupHolder.groupDivider.setVisibility(View.VISIBLE);
        }
        groupHolder.nameText.setText(group.getGroupName());
        // The count comes from getPatientCount, not from the size of the patient list, so it can
        // differ from the number of child rows.
        groupHolder.countText.setText(Html.fromHtml("(<font color='#7CCFA2'>" + group.getPatientCount() + "</font>人)"));
        groupHolder.checkImage.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // A null checked flag becomes false and is written back to the group, so setSelected below
        // never unboxes a null.
        if (group.getChecked() == null)
            group.setChecked(false);
        groupHolder.checkImage.setSelected(group.getChecked());
        GroupHolder finalGroupHolder = groupHolder;
        // A new listener is set on every bind because recycled rows move between groups, and it
        // captures this bind's position. A tap flips the image's own selected state and passes
        // that new state to setGroupChecked, which then redraws every row.
        groupHolder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalGroupHolder.checkImage.isSelected()) {
                    finalGroupHolder.checkImage.setSelected(false);
                } else {
                    finalGroupHolder.checkImage.setSelected(true);
                }
                setGroupChecked(gPosition, finalGroupHolder.checkImage.isSelected());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_child_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.childDivider = convertView.findViewById(R.id.child_diver);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.iv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final WxPatient child = getChildItem(groupPosition, childPosition);
        // The row text gains a suffix whenever getUnfollowed is true.
        if(child.getUnfollowed()){
            holder.nameText.setText(child.getName()+"(患者已取消关注)");
        }else{
            holder.nameText.setText(child.getName());
        }
        holder.sourceText.setText(child.getDisease());
        holder.timeText.setText("报到日:" + child.getReportDate());
        // A gender value of 2 selects the icon's selected state; any other value shows the
        // unselected state.
        holder.sexImage.setSelected(child.getGender() == 2);
        // The avatar string is parsed as a URI and cropped to a circle, and the user icon shows
        // both while loading and when loading fails.
        Glide.with(context).load(Uri.parse(child.getAvatar())).transform(new CircleCropTransformation(context)).placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).into(holder.headImage);
        // Only the last child of a group shows its divider. With 3 patients, childPosition 2
        // equals 3 - 1, so rows 0 and 1 hide it.
        boolean showDivider = childPosition == (getChildrenCount(groupPosition) - 1);
        holder.childDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // The checked state is rebuilt from selectedKeys on each bind, so a recycled row never
        // keeps a tick that belonged to another patient.
        holder.checkBox.setChecked(selectedKeys.containsKey(child.getPatientId()));
        ChildHolder finalHolder = holder;
        // By the time onClick runs, the CheckBox has already toggled itself, so isChecked gives
        // the new state. After this patient's id is added or removed, refreshGroupState recomputes
        // the group flag, which ticks the group image once its last patient is ticked.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.checkBox.isChecked()) {
                    if (!selectedKeys.containsKey(child.getPatientId()))
                        selectedKeys.put(child.getPatientId(), child.getName());
                } else {
                    selectedKeys.remove(child.getPatientId());
                }
                refreshGroupState(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebuilds the selection from scratch. The map is cleared first, so passing false leaves it
     * empty and passing true leaves exactly the ids of all listed patients. Every group flag gets
     * the same value, including groups with no patients. With no data the map is untouched, but
     * the listener still gets its current size.
     */
    public void selectAll(boolean selected) {
        if (groups != null) {
            selectedKeys.clear();
            for (PatientGroup group : groups) {
                group.setChecked(selected);
                List<WxPatient> patients = group.getPatients();
                if (patients != null && !patients.isEmpty()) {
                    for (WxPatient patient : patients) {
                        if (selected) {
                            if (!selectedKeys.containsKey(patient.getPatientId())) {
                                selectedKeys.put(patient.getPatientId(), patient.getName());
                            }
                        } else {
                            selectedKeys.remove(patient.getPatientId());
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onSelectedCountChanged(selectedKeys.size());
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新某个分组的选中状态
     */
    public void refreshGroupState(int gPosition) {
        // Counts how many of this group's patients have their id among the keys, and each id
        // matches at most one key. For example, patients A, B and C with keys A and C give 2 of 3
        // and leave the group unchecked. TextUtils.equals lets a null id match only a null key.
        final PatientGroup group = getGroupItem(gPosition);
        List<WxPatient> patients = group.getPatients();
        if (patients != null && !patients.isEmpty()) {
            int checkedCount = 0;
            for (int i = 0; i < patients.size(); i++) {
                String id = patients.get(i).getPatientId();
                for (String key : selectedKeys.keySet()) {
                    if (TextUtils.equals(id, key)) {
                        checkedCount++;
                    }
                }
            }
            if (patients.size() == checkedCount) {
                group.setChecked(true);
            } else {
                group.setChecked(false);
            }
            // Puts the same object back at its own position; the flag was already set on it.
            groups.set(gPosition, group);
        } else {
            // A group with no patients is never shown as fully selected.
            group.setChecked(false);
        }
        if (listener != null) {
            listener.onSelectedCountChanged(selectedKeys.size());
        }
        notifyDataSetChanged();
    }

    /**
     * 设置某个组的选择状态
     *
     * @param gPosition 组position
     * @param checked   是否选中
     */
    public void setGroupChecked(int gPosition, boolean checked) {
        // Adds or removes every patient of this group and leaves other map entries as they are. It
        // then sets the group flag directly, without recounting.
        final PatientGroup group = getGroupItem(gPosition);
        List<WxPatient> patients = group.getPatients();
        if (patients != null && patients.size() > 0) {
            for (WxPatient patient : patients) {
                if (checked) {
                    if (!selectedKeys.containsKey(patient.getPatientId())) {
                        selectedKeys.put(patient.getPatientId(), patient.getName());
                    }
                } else {
                    selectedKeys.remove(patient.getPatientId());
                }
            }
        }
        group.setChecked(checked);
        groups.set(gPosition, group);
        if (listener != null) {
            listener.onSelectedCountChanged(selectedKeys.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy. Changes a caller makes alter what the rows show on the
     * next bind, but no listener call or flag update follows them.
     */
    public HashMap<String, String> getSelectedKeys() {
        return selectedKeys;
    }

    /**
     * Views of a patient row, looked up once at inflation and kept in the row's tag.
     */
    class ChildHolder {
        private TextView nameText;
        private TextView sourceText;
        private TextView timeText;
        private ImageView headImage;
        private ImageView sexImage;
        private View childDivider;
        private CheckBox checkBox;
    }

    /**
     * Views of a group row, cached in the row's tag in the same way.
     */
    class GroupHolder {
        private TextView nameText;
        private TextView countText;
        private ImageView arrowImage;
        private ImageView checkImage;
        private View groupDivider;
    }

    /**
     * Receives the number of entries in selectedKeys after each selection change made through the
     * adapter.
     */
    public interface SelectionListener {
        void onSelectedCountChanged(int total);
    }
}
