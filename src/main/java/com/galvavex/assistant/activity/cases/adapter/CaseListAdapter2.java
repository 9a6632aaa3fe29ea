/*
 * Backs an expandable list of a patient's case-record forms: each top-level CaseItem is a group,
 * and its getValue() list supplies that group's children. setData stores the groups and a table
 * name, rebuilds the flattened visibleItems list and refreshes the list, and the bind methods read
 * those fields each time a row is drawn. Groups without children, and all children, are tappable
 * rows. The item's add, app_form_single and data_id fields send a tap either to a web form page or
 * to PatientFormListActivity, which receives visibleItems. Until setData runs, getGroupCount
 * reports zero groups.
 */
package com.galvavex.assistant.activity.cases.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.patient.PatientFormListActivity;
import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter2 extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, show toasts and start activities.
     */
    private Context context;
    private ArrayList<CaseItem> items;

    /**
     * Sent as the pid and userid query values and as the patient_id extra for every form opened
     * from this list.
     */
    private String patientId;
    /**
     * Table name from setData. It is appended to form URLs as the database parameter only when
     * non-empty, and is always passed as the database extra.
     */
    private String database;

    /**
     * Flattened list filled by buildVisibleItems. It is passed whole as the select_result extra
     * when a new single form is added.
     */
    private ArrayList<CaseItem> visibleItems;


    public CaseListAdapter2(Context context, String patientId) {
        this.context = context;
        this.patientId = patientId;
    }

    /**
     * visibleItems is replaced with a fresh list before rebuilding, so entries from an earlier
     * call don't pile up. notifyDataSetChanged comes last so the list rebinds against the new
     * groups and table name.
     */
    public void setData(ArrayList<CaseItem> items, String tableName) {
        visibleItems = new ArrayList<>();
        this.items = items;
        this.database = tableName;
        buildVisibleItems();
        this.notifyDataSetChanged();
    }

    public ArrayList<CaseItem> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Replaces only the flattened list, leaving items alone. Later select_result extras carry this
     * list until the next setData.
     */
    public void setVisibleItems(ArrayList<CaseItem> visibleItems) {
        this.visibleItems = visibleItems;
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A null group, or one whose getValue() is null, counts as having zero children, which
        // also makes getGroupType treat it as an empty group.
        CaseItem item = items.get(i);
        List<CaseItem> items = item == null ? null : item.getValue();
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int i) {
        return getGroupItem(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getChildItem(i, i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are the sum of both positions, e.g. group 2, child 1 gives 3.
        return i + i1;
    }


    /**
     * Final fields with constant values, so they can serve as case labels in getGroupView.
     */
    private final int groupTypeItems = 0;
    private final int groupTypeEmpty = 1;

    @Override
    public int getGroupType(int groupPosition) {
        // A group with children is drawn as an expandable header. A group with none becomes a
        // tappable row of its own.
        int childrenCount = getChildrenCount(groupPosition);
        return childrenCount == 0 ? groupTypeEmpty : groupTypeItems;
    }

    @Override
    public int getGroupTypeCount() {
        // Reporting two types lets the list recycle group views only among groups of the same
        // type. A view carrying the empty-group click listener is therefore not handed back for an
        // expandable header.
        return 2; //两种分组类型
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public CaseItem getGroupItem(int groupPosition) {
        return items.get(groupPosition);
    }

    public CaseItem getChildItem(int groupPosition, int childPosition) {
        CaseItem item = items.get(groupPosition);
        List<CaseItem> items = item == null ? null : item.getValue();

        // A group without a child list yields null here instead of failing on the null list.
        return items == null ? null : items.get(childPosition);
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        switch (getGroupType(groupPosition)) {
            case groupTypeItems:
                GroupViewHolder vh;
                if (convertView == null) {
                    vh = new GroupViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_view_case_group, null);
                    vh.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                    vh.arrowView = (ImageView) convertView.findViewById(R.id.iv_direct);

                    convertView.setTag(vh);
                } else {
                    vh = (GroupViewHolder) convertView.getTag();
                }

                CaseItem item2 = getGroupItem(groupPosition);

                vh.labelView.setText(item2.getName());

                // The arrow's selected state follows expansion. The image switches to the down
                // arrow only for an expanded group that has at least one child.
                vh.arrowView.setSelected(isExpanded);
                if (isExpanded && getChildrenCount(groupPosition) > 0) {
                    vh.arrowView.setImageResource(R.mipmap.group_manager_down);
                } else {
                    vh.arrowView.setImageResource(R.mipmap.group_manager_right);
                }
                break;

            case groupTypeEmpty:
                GroupViewHolder vh2;
                if (convertView == null) {
                    vh2 = new GroupViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_view_case_group, null);
                    vh2.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                    vh2.arrowView = (ImageView) convertView.findViewById(R.id.iv_direct);

                    convertView.setTag(vh2);
                } else {
                    vh2 = (GroupViewHolder) convertView.getTag();
                }

                // Final so the click listener below can capture it.
                final CaseItem item3 = getGroupItem(groupPosition);

                vh2.labelView.setText(item3.getName());

                // Empty groups show the more icon instead of an arrow, because tapping them opens
                // a form instead of expanding.
                vh2.arrowView.setImageResource(R.mipmap.icon_more);

                // The listener is set again on every bind, so a recycled row always acts on the
                // group now at this position. Item-type headers get no listener, which leaves
                // their taps to the list's own expand handling.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden items only show a toast with their name and open nothing.
                        if (item3.is_hidden()) {
                            ToastUtils.showToast(context, item3.getName() + context.getString(R.string.case_item_hidden));
                            return;
                        }

                        // add == 1 leads to a web form page or the form list, and add == 3 always
                        // opens the web page in edit mode. Any other add value makes the tap do
                        // nothing.
                        if (item3.getAdd() == 1) {
                            if (TextUtils.equals(item3.getApp_form_single(), "1")) {//调转到新的表单编辑页面
                                // A data_id of "0" opens the page with action=add. Any other id,
                                // e.g. "42", opens that record with action=edit.
                                String isAdd = TextUtils.equals(item3.getData_id(), "0") ? "add" : "edit";
                                // Builds the form page URL from the app's db name and token and
                                // the item's key and data_id, with the patient id sent as both pid
                                // and userid.
                                String url_webview = "https://api.casenotes.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken()
                                        + "&form=" + item3.getKey() + "&is_read=0&action=" + isAdd + "&id=" + item3.getData_id() + "&pid=" + patientId + "&userid=" + patientId;
                                if (!TextUtils.isEmpty(database)) {
                                    url_webview += "&database=" + database;
                                }

                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url_webview", url_webview);
                                // NEW_TASK lets startActivity succeed when the context is not an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("title_id", "表单详情");
                                context.startActivity(intent);

                            } else {
                                // The form list opens only when no record exists yet. An add == 1
                                // item with a non-"0" data_id does nothing here.
                                if (TextUtils.equals(item3.getData_id(), "0")) {//添加单个表单

                                    Intent intent = new Intent(context, PatientFormListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("patient_id", patientId);//病历号
                                    intent.putExtra("database", database);
                                    intent.putExtra("table_name", item3.getKey());
                                    intent.putExtra("title_id", item3.getName());
                                    // The whole flattened list goes to the form list screen, not
                                    // just this group's entries.
                                    intent.putParcelableArrayListExtra("select_result", visibleItems);
                                    context.startActivity(intent);
                                }
                            }
                        } else if (item3.getAdd() == 3) {//编辑表单
                            // Always sends action=edit, whatever data_id holds.
                            String url_webview_edit = "https://api.casenotes.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken()
                                    + "&form=" + item3.getKey() + "&is_read=0&action=" + "edit" + "&id=" + item3.getData_id() + "&pid=" + patientId + "&userid=" + patientId;
                            if (!TextUtils.isEmpty(database)) {
                                url_webview_edit += "&database=" + database;
                            }

                            Intent intent1 = new Intent(context, WebViewActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("url_webview", url_webview_edit);
                            intent1.putExtra("title_id", "表单详情");
                            context.startActivity(intent1);

                        }
                    }
                });


                break;
        }

        return convertView;
    }

    /**
     * Children use the same tap routing as empty groups, with the child's own key, data_id and add
     * picking the form.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildViewHolder vh;
        if (convertView == null) {
            vh = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_case_child, null);
            vh.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            vh.arrowView = (ImageView) convertView.findViewById(R.id.iv_direct);

            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }

        // Final so the listener can capture it. Its name fills the row label.
        final CaseItem item = getChildItem(groupPosition, childPosition);

        vh.labelView.setText(item.getName());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.is_hidden()) {
                    ToastUtils.showToast(context, item.getName() + context.getString(R.string.case_item_hidden));
                    return;
                }

                if (item.getAdd() == 1) {
                    if (TextUtils.equals(item.getApp_form_single(), "1")) {//调转到新的表单编辑页面
                        String isAdd = TextUtils.equals(item.getData_id(), "0") ? "add" : "edit";
                        // As in the group handler, the database parameter is appended when a
                        // table name was given to setData.
                        String url_webview = "https://api.casenotes.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken()
                                + "&form=" + item.getKey() + "&is_read=0&action=" + isAdd + "&id=" + item.getData_id() + "&pid=" + patientId + "&userid=" + patientId;
                        if (!TextUtils.isEmpty(database)) {
                            url_webview += "&database=" + database;
                        }


                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url_webview", url_webview);
                        intent.putExtra("title_id", "表单详情");
                        context.startActivity(intent);

                    } else {
                        if (TextUtils.equals(item.getData_id(), "0")) {//添加单个表单

                            Intent intent = new Intent(context, PatientFormListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("patient_id", patientId);
                            intent.putExtra("table_name", item.getKey());
                            intent.putExtra("database", database);
                            intent.putExtra("title_id", item.getName());
                            intent.putParcelableArrayListExtra("select_result", visibleItems);
                            context.startActivity(intent);
                        }
                    }
                } else if (item.getAdd() == 3) {//编辑表单
                    String url_webview_edit = "https://api.casenotes.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken()
                            + "&form=" + item.getKey() + "&is_read=0&action=" + "edit" + "&id=" + item.getData_id() + "&pid=" + patientId + "&userid=" + patientId;
                    if (!TextUtils.isEmpty(database)) {
                        url_webview_edit += "&database=" + database;
                    }

                    Intent intent1 = new Intent(context, WebViewActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("url_webview", url_webview_edit);
                    intent1.putExtra("title_id", "表单详情");
                    context.startActivity(intent1);
                }

            }
        });


        return convertView;
    }

    /**
     * Returning false keeps the list from treating children as selectable. Taps are handled by the
     * listener set on each child view instead.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * Keeps the looked-up views in the row's tag, so a recycled row skips findViewById.
     */
    class GroupViewHolder {
        private TextView labelView;
        public ImageView arrowView;
    }

    class ChildViewHolder {
        private TextView labelView;
        private ImageView arrowView;
    }


    /**
     * Fills visibleItems in group order. A group with children adds one entry per non-hidden
     * child, while a group with no children is added as-is, hidden or not.
     */
    private void buildVisibleItems() {
        if (items != null) {
            for (CaseItem caseItem : items) {
                List<CaseItem> caseItemValue = caseItem.getValue();
                if (caseItemValue != null && caseItemValue.size() > 0) {
                    List<CaseItem> caseItems = caseItem.getValue();
                    for (CaseItem item : caseItems) {
                        if (!item.is_hidden()) {
                            // Copies carry only id, key, type and add, so other fields such as
                            // data_id are left as a new CaseItem has them.
                            CaseItem c = new CaseItem();
                            c.setId(item.getId());
                            c.setKey(item.getKey());
                            c.setType(item.getType());
                            c.setAdd(item.getAdd());
                            // Names get the group name as a prefix, e.g. group "Labs" and child
                            // "Blood" give "Labs-Blood".
                            c.setName(caseItem.getName() + "-" + item.getName());
                            visibleItems.add(c);
                        }
                    }
                } else {
                    // The group object itself is added, not a copy.
                    visibleItems.add(caseItem);
                }
            }
        }
    }


}
