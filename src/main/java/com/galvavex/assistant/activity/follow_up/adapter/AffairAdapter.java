/*
 * Flattens a list of DepartAffair groups into one RecyclerView list in which each group gives a
 * title row followed by its schedule rows, with a swipe-to-delete menu on each schedule row.
 * setAffairs rebuilds the shared sections list. getItemViewType recomputes headerPositions, and
 * onBindViewHolder reads that field through sectionForPosition, so binding depends on
 * getItemViewType having run at least once after the data changed. Tapping a row opens
 * AffairDetailActivity. Deleting asks for confirmation through InputDialog, then sends a request,
 * and only when it succeeds is the entry removed from sections and the list refreshed.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.DateUtils;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AffairAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DepartAffair> affairs;
    /**
     * One list per group in adapter order: index 0 holds the group's key (the title row) and the
     * remaining indexes hold DepartAffair.Data entries. Adapter positions run through these lists
     * back to back, so both row counts and header positions are derived from their sizes.
     */
    private List<ArrayList<Object>> sections = new ArrayList<>();
    /**
     * Stays null until getItemViewType first runs; it is replaced with a freshly computed list on
     * every call.
     */
    private ArrayList<Integer> headerPositions;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Sent unchanged as an intent extra whenever a row is tapped.
     */
    private boolean jumpFromDepartAffair = true;

    /**
     * View type for a group's title row; any position found in headerPositions gets this type and
     * every other position gets TYPE_ITEM.
     */
    static final int TYPE_TITLE = 0;
    static final int TYPE_ITEM = 1;

    public AffairAdapter(Context context, SwipeMenuRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the held groups, rebuilds sections from them and refreshes every row; a null list
     * leaves sections empty and the item count at zero.
     */
    public void setAffairs(List<DepartAffair> affairs, int selectedPosition, List<String>
            titleList) {
        this.affairs = affairs;
        buildSections(affairs);
        notifyDataSetChanged();
    }

    // Each section holds its title key first, followed by its entries.
    private void buildSections(List<DepartAffair> affairs) {
        sections.clear();
        if (affairs != null) {
            for (int i = 0; i < affairs.size(); i++) {
                DepartAffair dp = affairs.get(i);
                ArrayList<Object> list = new ArrayList<>();
                list.add(dp.getKey());
                list.addAll(dp.getData());
                sections.add(list);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_depart_affair_list,
                    null);
            holder = new AffairViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_depart_affair_title,
                    null);
            holder = new TitleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with section sizes [3, 2] the headers are at [0, 3]; position 4 maps to section
        // 1 and index 4 − 3 = 1, the first entry after that section's title.
        final int section = sectionForPosition(position);
        final int index = positionInSection(section, position);

        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(sections.get(section).get(index).toString
                    ());
        } else {
            final AffairViewHolder affairViewHolder = (AffairViewHolder) holder;
            // Title rows take index 0, so an item row's index is always at least 1 and the cast
            // hits a DepartAffair.Data.
            final DepartAffair.Data data = (DepartAffair.Data) sections.get(section).get(index);
            affairViewHolder.nameView.setText(data.getWxUsername());
            String date = DateUtils.toDayString(data.getScheduleTime());
            // Only the group whose key equals this literal gets relative day labels; every other
            // group shows the full date instead.
            if (sections.get(section).get(0).toString().equals("最近7天")) {
                // getScheduleTime is compared in seconds, so each reference day is built from the
                // current milliseconds plus whole days (86400000 ms is one day, 172800000 ms is
                // two) and then divided by 1000.
                String today = DateUtils.toDayString(System.currentTimeMillis() / 1000);
                String tomorrow = DateUtils.toDayString((System.currentTimeMillis() + 86400000) / 1000);
                String afterTomorrow = DateUtils.toDayString((System.currentTimeMillis() + 172800000) /
                        1000);
                String afterThreeDays = DateUtils.toDayString((System.currentTimeMillis() + 259200000) /
                        1000);
                String afterFourDays = DateUtils.toDayString((System.currentTimeMillis() + 345600000) /
                        1000);
                String afterFiveDays = DateUtils.toDayString((System.currentTimeMillis() + 432000000) /
                        1000);
                if (date.equals(today)) {
                    affairViewHolder.dateView.setText("今天");
                } else if (date.equals(tomorrow)) {
                    affairViewHolder.dateView.setText("明天");
                } else if (date.equals(afterTomorrow)) {
                    affairViewHolder.dateView.setText("2天后");
                } else if (date.equals(afterThreeDays)) {
                    affairViewHolder.dateView.setText("3天后");
                } else if (date.equals(afterFourDays)) {
                    affairViewHolder.dateView.setText("4天后");
                } else if (date.equals(afterFiveDays)) {
                    affairViewHolder.dateView.setText("5天后");
                } else {
                    affairViewHolder.dateView.setText("6天后");
                }
            } else {
                affairViewHolder.dateView.setText(DateUtils.toDateString(data.getScheduleTime()));
            }
            // The weekday label is derived from the formatted date string rather than from the raw
            // timestamp.
            String dateStr = DateUtils.toDateString(data.getScheduleTime());
            affairViewHolder.weekView.setText(DateUtils.toWeekString(dateStr));
            affairViewHolder.descView.setText(data.getScheduleName());
            // Loads the patient avatar cropped to a circle, showing the default user icon while it
            // loads and if loading fails.
            Glide.with(context)
                    .load(Uri.parse(data.getWxImg()))
                    .transform(new CircleCropTransformation(context))
                    .placeholder(R.mipmap.icon_user)
                    .error(R.mipmap.icon_user)
                    .into(affairViewHolder.avatarView);

            // Swiping is re-enabled and the open and close animations are taken from the owning
            // recycler view on every bind, because holders are reused between rows.
            affairViewHolder.swipeLayout.setSwipeEnable(true);
            affairViewHolder.swipeLayout.setOpenInterpolator(recyclerView.getOpenInterpolator());
            affairViewHolder.swipeLayout.setCloseInterpolator(recyclerView.getCloseInterpolator());
            affairViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry again when the click happens, using the section and index
                    // captured when this row was bound.
                    DepartAffair.Data data = (DepartAffair.Data) sections.get(section).get(index);
                    String pid = data.getWxPid();
                    String scheduleId = data.getId();
                    Intent intent = new Intent(context, AffairDetailActivity.class);
                    intent.putExtra("wx_pid", pid);
                    intent.putExtra("schedule_id", scheduleId);
                    intent.putExtra("jump_from_depart_affair", jumpFromDepartAffair);
                    context.startActivity(intent);
                }
            });
            affairViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is kept in a field so that the nested button listeners can
                    // dismiss it; opening another dialog overwrites the reference.
                    dialog = new InputDialog(context, "", "确认删除该日程提醒？");
                    dialog.show();
                    Button button = (Button) dialog.findViewById(R.id.btn_ok);
                    button.setText(context.getString(R.string.btn_delete));
                    View tvCancel = dialog.findViewById(R.id.btn_cancel);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog is dismissed first, and the request then runs
                            // asynchronously, so the row stays visible until the server reports
                            // success.
                            deleteSchedule(data.getWxPid(), data.getId(), section, index);
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    private InputDialog dialog;

    /**
     * Subtracts the sizes of all earlier sections, title rows included; for example, position 4 in
     * section 1 with sizes [3, 2] gives 4 − 3 = 1.
     */
    private int positionInSection(int section, int position) {
        int p = position;
        for (int i = 0; i < section; i++) {
            p -= sections.get(i).size();
        }
        return p;
    }

    /**
     * Scans the header starts in order: an exact match is that section's title, the first header
     * beyond the position means the previous section, and a position past every header belongs to
     * the last section. Example: headers [0, 3] and position 2 give section 0.
     */
    private int sectionForPosition(int position) {
        for (int i = 0; i < headerPositions.size(); i++) {
            if (position == headerPositions.get(i)) {
                return i;
            } else if (position < headerPositions.get(i)) {
                return i - 1;
            }
        }
        return headerPositions.size() - 1;
    }

    @Override
    public int getItemCount() {
        // Counts title rows together with entries; after deletions this reflects the trimmed
        // sections, not the list passed to setAffairs.
        return affairs == null ? 0 : countItems();
    }

    private int countItems() {
        int size = 0;
        for (int i = 0; i < sections.size(); i++) {
            size += sections.get(i).size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Rebuilt on every call, which keeps header positions current after deletions without any
        // separate invalidation step.
        headerPositions = computeHeaderPositions();
        return headerPositions.contains(position) ? TYPE_TITLE : TYPE_ITEM;
    }

    // Adapter positions at which each section's title row starts.
    private ArrayList<Integer> computeHeaderPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        // Position 0 is always listed, even when there are no sections, in which case getItemCount
        // is zero and it is never queried.
        positions.add(0);
        int pos = 0;
        // Stops before the last section because only the start of each section is needed; sizes
        // [3, 2, 4] give [0, 3, 5].
        for (int i = 0; i < sections.size() - 1; i++) {
            pos += sections.get(i).size();
            positions.add(pos);
        }
        return positions;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sends the delete as a GET with the patient and schedule ids; the section and index arguments
     * are not used to find the row.
     */
    public void deleteSchedule(String wxPid, final String scheduleId, final int section, final int
            index) {
        String url = "https://api.clinic-app.example/schedule/ScheDel";
        HttpRequests.getInstance().getRequest(url)
                .addParams("wx_pid", wxPid)
                .addParams("schedule_id", scheduleId)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public Object parseJson(JSONObject response) throws Exception {
                        return null;
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(Object object) {
                        // Looks the entry up by its id now, since earlier removals may have
                        // shifted rows; index 0 of each section is the title.
                        for (int s = 0; s < sections.size(); s++) {
                            ArrayList<Object> list = sections.get(s);
                            for (int i = 1; i < list.size(); i++) {
                                // A null scheduleId matches no entry, so nothing is removed.
                                if (scheduleId != null && scheduleId.equals(((DepartAffair.Data)
                                        list.get(i)).getId())) {
                                    list.remove(i);
                                    // Drop the section once only its title is left.
                                    if (list.size() == 1) {
                                        sections.remove(s);
                                    }
                                    // The full refresh also makes getItemViewType recompute header
                                    // positions for the shortened list.
                                    notifyDataSetChanged();
                                    // Stops after the first match, so at most one entry is removed
                                    // per successful delete.
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Holder for a title row; the title text is the group key stored at index 0 of its section.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for a schedule row; contentView takes taps to open details and deleteView is the
     * button revealed by swiping swipeLayout.
     */
    class AffairViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView weekView;
        private TextView dateView;
        private TextView descView;
        private SwipeMenuLayout swipeLayout;
        private TextView deleteView;
        private LinearLayout contentView;

        public AffairViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_patient_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            weekView = (TextView) itemView.findViewById(R.id.tv_week);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.sml);
            deleteView = (TextView) itemView.findViewById(R.id.btDelete);
            contentView = (LinearLayout) itemView.findViewById(R.id.smContentView);
        }
    }
}
