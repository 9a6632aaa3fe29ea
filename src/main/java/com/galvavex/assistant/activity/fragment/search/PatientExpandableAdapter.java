/*
 * Renders patient groups as expandable headers, with their patients as child rows, and tracks a
 * selection of patients. setAllChecked, setGroupChecked and refreshGroupState each update
 * checkedMap and the group flags, report the new selection size to the listener, and redraw.
 * Tapping a group's check icon toggles it and passes the new state to setGroupChecked.
 * getCheckedMap exposes the live map, and refreshGroupState recomputes one group's flag from that
 * map after a change.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galvavex.assistant.R;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.HashMap;
import java.util.List;

/**
 * Two-level list of patient groups and their patients with multi-select. checkedMap, keyed by
 * patient id, is the selection source of truth. A group's checked flag drives the check icon on
 * its header.
 */
public class PatientExpandableAdapter extends BaseExpandableListAdapter{
    /**
     * Null when the no-argument constructor is used; every selection method checks it before
     * calling.
     */
    private OnSelectionChangedListener listener;
    private PullToRefreshExpandableListView listView;
    public interface OnSelectionChangedListener{
        void onSelectionCountChanged(int count);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildAt(groupPosition,childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    /**
     * Keys are patient ids and values are names. A patient listed in two groups is counted only
     * once, because its id is the key.
     */
    private HashMap<String, String> checkedMap = new HashMap<String, String>(); //选中的数据
    private Context context;
    private List<PatientGroup> groups;

    public PatientExpandableAdapter() {
    }

    public PatientExpandableAdapter(Context context, OnSelectionChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the groups by reference without clearing checkedMap, so ids selected earlier stay
     * counted.
     */
    public void setData(List<PatientGroup> list,PullToRefreshExpandableListView listView) {
        groups = list;
        this.listView=listView;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports 0 both when there are no groups and when a group's patient list is null.
        List<WxPatient> parents = groups == null ? null : groups.get(groupPosition).getPatients();
        return parents == null ? 0 : parents.size();
    }

    public PatientGroup getGroupAt(int groupPosition) {
        return groups.get(groupPosition);
    }

    public WxPatient getChildAt(int groupPosition, int childPosition) {
        List<WxPatient> parents = groups.get(groupPosition).getPatients();
        // A null patient list gives null here, but getChildrenCount reports 0 for such a group, so
        // the list does not request its children.
        return parents == null ? null : parents.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within the group, so ids repeat across groups; hasStableIds
        // returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
/* Group View *********************************************************/
    class GroupViewHolder {
        private TextView nameText;
        private TextView numText;
        private ImageView checkIcon;
        private View divider;
        private ImageView indicator;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_group_list_follow, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.divider = convertView.findViewById(R.id.group_diver);
            holder.indicator = (ImageView) convertView.findViewById(R.id.iv_direct);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        PatientGroup item = getGroupAt(groupPosition);
        // The expanded look (divider hidden, down arrow) applies only when the group is open and
        // has at least one child; an open empty group keeps the collapsed look.
        if (isExpanded&&getChildrenCount(groupPosition)>0) {
            holder.divider.setVisibility(View.GONE);
            holder.indicator.setImageResource(R.mipmap.group_manager_down);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(R.mipmap.group_manager_right);
        }
        holder.nameText.setText(item.getGroupName());
        // The patient count is coloured green through HTML.
        holder.numText.setText(Html.fromHtml("<font color='#7CCFA2'>" +item.getPatientCount() + "</font>"+"个"));
        // A null checked flag is normalised to false because setSelected needs a primitive.
        if(item.getChecked() == null){
            item.setChecked(false);
        }
        holder.checkIcon.setSelected(item.getChecked());
        // The listener is rebuilt on each bind so it uses this row's groupPosition. The icon
        // toggles first and its new state is passed on; tapping an unselected icon calls
        // setGroupChecked(pos, true), which adds every patient of that group.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkIcon.isSelected()) {
                    holder.checkIcon.setSelected(false);
                } else {
                    holder.checkIcon.setSelected(true);
                }
                setGroupChecked(groupPosition, holder.checkIcon.isSelected());
            }
        });
        return convertView;
    }
 /* Child View *********************************************************/
    class ChildViewHolder {
        private TextView nameText; // 姓名
        private TextView sourceText; // 来源
        private TextView sexNotText; //性别未填
        private ImageView headImage; // 头像
        private TextView timeText; // 报到时间
        private ImageView sexImage; // 男女
        private ImageView heartImage; // 判断是否核心患者

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_child_list_follow, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
            holder.sexNotText = (TextView) convertView.findViewById(R.id.tv_sex_not);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.heartImage= (ImageView) convertView.findViewById(R.id.iv_heart);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        WxPatient item = getChildAt(groupPosition,childPosition);
        holder.nameText.setText(item.getName());
        // Only an exact "1" shows the heart; any other value, null included, hides it.
        holder.heartImage.setVisibility(TextUtils.equals(item.getSpecialAttention(),"1")? View.VISIBLE:View.GONE);
        holder.sourceText.setText(item.getDisease());
        holder.timeText.setText("报到日："+item.getReportDate());
        // Both sex views are reset on every bind. Gender 2 selects the sex icon and 1 deselects
        // it; any other value, such as 0, hides the icon and shows the not-filled text instead.
        holder.sexImage.setVisibility(View.VISIBLE);
        holder.sexNotText.setVisibility(View.GONE);
        if (item.getGender() == 2) {
            holder.sexImage.setSelected(true);
        } else if (item.getGender() == 1) {
            holder.sexImage.setSelected(false);
        } else {
            holder.sexImage.setVisibility(View.GONE);
            holder.sexNotText.setVisibility(View.VISIBLE);
        }
        // The avatar string is parsed as a Uri, with icon_user shown while loading and on failure.
        Glide.with(context).load(Uri.parse(item.getAvatar()))
                .placeholder(R.mipmap.icon_user)
                .centerCrop()
                .error(R.mipmap.icon_user).into(holder.headImage);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }
    /**
     * 更新全选/全不选的数据
     * @param checked
     */
    public void setAllChecked(boolean checked) {
        // When groups is null nothing changes, but the listener still gets the current count and
        // the list redraws.
        if (groups != null) {
            // Clearing first means that after checked=true the map holds exactly the distinct
            // patients of the current groups, and after false it is empty. Two groups with 3 and 2
            // distinct patients report 5.
            checkedMap.clear(); // 先清空
            for (PatientGroup parent : groups) {
                parent.setChecked(checked);
                List<WxPatient> children = parent.getPatients();
                if (children != null && !children.isEmpty()) {
                    for (WxPatient child : children) {
                        if(checked){
                            if(!checkedMap.containsKey(child.getPatientId())){
                                checkedMap.put(child.getPatientId(), child.getName());
                            }
                        }else{
                            checkedMap.remove(child.getPatientId());
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onSelectionCountChanged(checkedMap.size());
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新分组数据
     * @param groupPosition
     */
    public void refreshGroupState(int groupPosition) {
        // A group counts as checked when at least one of its patients is in checkedMap, not all of
        // them, so 1 of 4 selected checks it. A group with no patients is unchecked.
        PatientGroup parent = getGroupAt(groupPosition);
        List<WxPatient> children = parent.getPatients();
        if (children != null && !children.isEmpty()) {
            boolean checked = false;
            for (WxPatient child : children) {
                if (checkedMap.containsKey(child.getPatientId())) {
                    checked = true;
                    break;
                }
            }
            parent.setChecked(checked);
            groups.set(groupPosition, parent);
        }else {
            parent.setChecked(false);
        }
        if (listener != null) {
            listener.onSelectionCountChanged(checkedMap.size());
        }
        notifyDataSetChanged();
    }
    /**
     * Each patient of the group is added or removed by id. A removal also drops that id for any
     * other group listing the same patient, and that other group's flag is not recomputed here.
     */
    public void setGroupChecked(int groupPosition, boolean checked) {
        PatientGroup parent = getGroupAt(groupPosition);
        List<WxPatient> children = parent.getPatients();
        if (children != null && children.size() > 0) {
            for (WxPatient child : children) {
                if (checked) {
                    if (!checkedMap.containsKey(child.getPatientId())) {
                        checkedMap.put(child.getPatientId(), child.getName());
                    }
                } else {
                    checkedMap.remove(child.getPatientId());
                }
            }
        }
        // The flag is set even for a group with no patients, so such a group can show checked
        // while adding nothing to the count.
        parent.setChecked(checked);
        groups.set(groupPosition, parent);
        if (listener != null) {
            listener.onSelectionCountChanged(checkedMap.size());
        }
        notifyDataSetChanged();

    }

    /**
     * Returns the live map rather than a copy. Changes a caller makes reach the listener and the
     * group flags only after one of the selection methods runs.
     */
    public HashMap<String, String> getCheckedMap() {
        return checkedMap;
    }
}
