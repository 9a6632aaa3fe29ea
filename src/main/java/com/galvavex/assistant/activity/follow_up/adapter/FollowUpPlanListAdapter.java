/*
 * Builds the editable list of a follow-up plan from one mixed list, in which DepartTable rows sit
 * among FollowUpPlanDetail items where the editor placed them. Each element's class chooses its
 * view type. The event type given to setData decides whether an item's time line shows an interval
 * or a date. Typed content is written straight into the shown FollowUpPlanDetail. Date picks,
 * table requests and deletions are reported to the two listeners by row position.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.follow_up.FollowUpTableActivity;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.FollowUpPlanDetail;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.handler.OnItemChangeListener;
import com.galvavex.assistant.utils.DateUtils;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rows of a follow-up plan: plan items (FollowUpPlanDetail) with editable content, and the survey
 * tables (DepartTable) the editor inserts after an item. Templates (event type 1) show each item's
 * interval; patient plans show its date, and the first date can be picked.
 */
public class FollowUpPlanListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TABLE = 1;

    private Activity activity;
    private OnInputListener inputListener;
    private OnItemChangeListener changeListener;
    /**
     * Holds both FollowUpPlanDetail and DepartTable elements, and the positions passed to the
     * listeners index this mixed list, not the list getItems returns.
     */
    private List<Object> items;
    private int eventType;

    public FollowUpPlanListAdapter(Activity activity, OnInputListener inputListener,
                                   OnItemChangeListener changeListener, SwipeMenuListView listView) {
        this.activity = activity;
        this.inputListener = inputListener;
        this.changeListener = changeListener;
    }

    public void setData(List<Object> items, int eventType) {
        this.items = items;
        this.eventType = eventType;
        notifyDataSetChanged();
    }

    /**
     * The plan items without the table rows, in list order; null before any data.
     */
    public List<Object> getItems() {
        if (items == null) {
            return null;
        }
        // A new list is built on each call with the table rows dropped, so [itemA, table, itemB]
        // gives [itemA, itemB].
        List<Object> details = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FollowUpPlanDetail) {
                details.add(item);
            }
        }
        return details;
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
        // There are two layouts, matching TYPE_ITEM and TYPE_TABLE, so a recycled view is only
        // handed to a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof DepartTable ? TYPE_TABLE : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Table rows show only their name, use item_select_row and keep no holder.
        if (getItemViewType(position) == TYPE_TABLE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_row, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText("调查表：" + ((DepartTable) getItem(position)).getQ_name());
            return convertView;
        }
        final ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_plan_detail, null);
            holder = new ItemHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentEdit = (EditText) convertView.findViewById(R.id.et_content);
            holder.tableText = (TextView) convertView.findViewById(R.id.tv_table);
            holder.deleteView = convertView.findViewById(R.id.iv_del);
            // One watcher per row writes into whichever item the row shows at the time.
            holder.contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The detail is null while the row is being rebound, so the setText below
                    // writes into no item.
                    if (holder.detail != null) {
                        holder.detail.setContent(s.toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final FollowUpPlanDetail detail = (FollowUpPlanDetail) getItem(position);
        // Clearing the detail first stops a recycled row's watcher from copying the new item's
        // content into the item the row showed before. It is set again once the text is in place.
        holder.detail = null;
        holder.contentEdit.setText(detail.getContent());
        holder.detail = detail;

        // In template editing the time line is plain text. The first item gets its own label and
        // every other item shows its number and unit, with only the number when there is no unit.
        if (eventType == Constant.TYPE_PLAN_EDIT) {
            holder.timeText.setText(detail.isFirst() ? "首次随访"
                    : "间隔" + detail.getNum() + (detail.getUnit() == null ? "" : detail.getUnit().getValue()));
            // The click listener is cleared here because a recycled row may still carry the date
            // picker from a patient-plan row.
            holder.timeText.setOnClickListener(null);
        } else {
            holder.timeText.setText(DateUtils.formatDate(detail.getTime()));
            // Only the first item of a patient plan opens the date picker. Other rows get a null
            // listener, which also drops one left over from recycling.
            holder.timeText.setOnClickListener(!detail.isFirst() ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
                        @Override
                        public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            // Calendar months start at zero, so the picked month is lowered by
                            // one. clear() leaves the time of day at midnight, so only the picked
                            // day counts.
                            calendar.set(year, month - 1, day);
                            // The listener gets the row position and the picked day in seconds
                            // since the epoch, not milliseconds.
                            changeListener.onItemUpdate(position, calendar.getTimeInMillis() / 1000);
                        }
                    }).build().showPopWin(activity);
                }
            });
        }

        // A table loaded with the plan has no row of its own, so the item shows it.
        boolean hasTableRow = position + 1 < getCount() && getItem(position + 1) instanceof DepartTable;
        DepartTable table = detail.getTable();
        // For example, in [itemA, tableT, itemB], itemA is followed by a table row and shows the
        // add label, while itemB, the last row, shows its own table's name if it has one.
        holder.tableText.setText(table != null && !hasTableRow ? "调查表：" + table.getQ_name() : "添加调查表");
        holder.tableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemRemove is called with this position before the table picker opens. The
                // picker's answer goes back to the activity under Constant.REQUEST_TABLE, not to
                // this adapter.
                changeListener.onItemRemove(position);
                Intent intent = new Intent(activity, FollowUpTableActivity.class);
                intent.putExtra("is_followup_plan_selected", true);
                activity.startActivityForResult(intent, Constant.REQUEST_TABLE);
            }
        });

        // Neither the first item nor the top row can be deleted. On any other row, a tap reports
        // the position through onSelect.
        holder.deleteView.setVisibility(detail.isFirst() || position == 0 ? View.GONE : View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputListener.onSelect(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the views of one plan-item row plus the item it currently shows. It is kept as the
     * row's tag, so recycling skips findViewById and the text watcher knows where to write.
     */
    class ItemHolder {
        private TextView timeText;
        private EditText contentEdit;
        private TextView tableText;
        private View deleteView;
        private FollowUpPlanDetail detail;
    }
}
