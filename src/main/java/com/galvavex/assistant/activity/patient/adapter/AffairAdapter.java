/*
 * Shows patient affairs as a sectioned RecyclerView list and lets the user swipe a row open to
 * delete it. Each affair becomes a title row followed by its schedule rows. setAffairs turns the
 * input into section lists, and row positions are offsets into those lists laid end to end.
 * getItemViewType recomputes the title offsets and caches them in a field that getSectionIndex
 * reads during binding, so binding relies on RecyclerView asking for a position's view type first.
 * A confirmed delete sends a request, then edits the sections in place at once and redraws the
 * whole list.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.follow_up.OutDateAffairActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.DateUtils;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AffairAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<PatientAffair> affairs;
  /**
   * Each inner list holds one affair's key at index 0 followed by its data items, so a list of
   * size 1 is a title with no rows.
   */
  private List<ArrayList<Object>> sections = new ArrayList<>();
  private SwipeMenuRecyclerView swipeMenuView;
  /**
   * Reassigned on every delete tap; the confirm button's listener reads this field, so it refers
   * to the most recently shown dialog.
   */
  private InputDialog confirmDialog;

  public AffairAdapter(Context context, SwipeMenuRecyclerView swipeMenuView) {
    this.context = context;
    this.swipeMenuView = swipeMenuView;
  }

  public void setAffairs(List<PatientAffair> affairs) {
    this.affairs = affairs;
    // Sections are rebuilt before notifying because binding reads only sections; passing null
    // clears them and makes getItemCount return 0.
    buildSections(this.affairs);

    this.notifyDataSetChanged();
  }

  private void buildSections(List<PatientAffair> affairs) {
    // Clearing first keeps earlier affairs from piling up across repeated setAffairs calls.
    sections.clear();
    if (affairs != null) {
      for (int i = 0; i < affairs.size(); i++) {
        PatientAffair affair = affairs.get(i);
        ArrayList<Object> section = new ArrayList<>();
        // The key goes first so that offset 0 of each section is its title row.
        section.add(affair.getKey());
        section.addAll(affair.getData());
        sections.add(section);
      }
    }
  }

  static final int TYPE_TITLE = 0;
  static final int TYPE_ITEM = 1;

  /**
   * Start position of each section's title row, cached by getItemViewType for getSectionIndex; it
   * is null until the first view-type query.
   */
  private ArrayList<Integer> titleOffsets;

  @Override
  public int getItemViewType(int position) {
    // Recomputed on every call so it tracks local deletions, which change offsets without going
    // through setAffairs.
    titleOffsets = computeTitleOffsets();
    return titleOffsets.contains(position) ? TYPE_TITLE : TYPE_ITEM;
  }

  private ArrayList<Integer> computeTitleOffsets() {
    ArrayList<Integer> result = new ArrayList<>();
    // The first section's title always sits at position 0.
    result.add(0);
    int total = 0;
    // The loop stops one short because only starting offsets are needed; for section sizes 3, 2
    // and 4 it yields 0, 3 and 5, and with no sections the result is just 0.
    for (int i = 0; i < sections.size() - 1; i++) {
      total += sections.get(i).size();
      result.add(total);
    }
    return result;
  }

  public interface OnItemClickListener {
    void onItemClick(View v, int position);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  private OnItemClickListener listener;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    View view;
    if (viewType == TYPE_ITEM) {
      // Inflating with a null parent means the root layout params from the XML are not applied to
      // the row.
      view = LayoutInflater.from(context).inflate(R.layout.item_patient_affair_list, null);
      holder = new AffairViewHolder(view);
    } else {
      view = LayoutInflater.from(context).inflate(R.layout.item_patient_affair_title, null);
      holder = new TitleViewHolder(view);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // With offsets 0, 3 and 5, position 4 falls in section 1 at row 4 - 3 = 1, the first data item
    // after that title; position 7 falls in section 2 at row 7 - 3 - 2 = 2.
    final int section = getSectionIndex(position);
    final int row = getPositionInSection(section, position);

    // Title rows are recognised by holder class; their row is 0, so the section key is shown
    // through toString.
    if (holder instanceof TitleViewHolder) {
      TitleViewHolder viewHolder = (TitleViewHolder) holder;
      viewHolder.titleView.setText(sections.get(section).get(row).toString());
    } else {
      final AffairViewHolder viewHolder = (AffairViewHolder) holder;
      // Any non-title row is cast to PatientAffair.Data, so every entry after a section's key must
      // be of that type.
      final PatientAffair.Data data = (PatientAffair.Data) sections.get(section).get(row);
      String date = DateUtils.formatDate(data.getScheduleTime());
      viewHolder.dateView.setText(date);
      // The weekday is derived from the formatted date string, not from the raw schedule time.
      viewHolder.weekView.setText(DateUtils.getWeekOfDate(date));
      viewHolder.descView.setText(data.getScheduleName());

      //侧滑操作
      viewHolder.swipeLayout.setSwipeEnable(true);
      // Uses the list's interpolators so this row's swipe menu animates like the host
      // SwipeMenuRecyclerView.
      viewHolder.swipeLayout.setOpenInterpolator(swipeMenuView.getOpenInterpolator());
      viewHolder.swipeLayout.setCloseInterpolator(swipeMenuView.getCloseInterpolator());
      viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 删除
          confirmDialog = new InputDialog(context, "", "确认删除该日程提醒？");
          confirmDialog.show();
          Button btnModify = (Button) confirmDialog.findViewById(R.id.btn_ok);
          btnModify.setText(context.getString(R.string.btn_delete));
          View btnCancle = confirmDialog.findViewById(R.id.btn_cancel);
          btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              confirmDialog.dismiss();
              // The request's reply is not awaited; the local removal below runs right after
              // sending it.
              deleteSchedule(data.getWx_pid(), data.getId());
              //刷新
              sections.get(section).remove(row);
              // section and row are the values captured when this holder was bound; once removal
              // leaves only the title (size 1), the whole section is dropped.
              if (sections.get(section).size() == 1) {
                sections.remove(section);
              }
              notifyDataSetChanged();
              // When the list becomes empty the host is asked to register its update receiver,
              // which needs context to be an OutDateAffairActivity or the cast throws
              // ClassCastException.
              if (getItemCount() == 0) {
                ((OutDateAffairActivity) context).registerUpdateReceiver();
              }
              // Flags the chat list for refresh elsewhere in the app after the deletion.
              UserAppRefreshInfo.getInstance().setRefreshChatList(true);
            }
          });
          btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              confirmDialog.dismiss();
            }
          });
        }
      });

      // The click listener is attached only if one was set before binding; setting it later
      // affects only rows bound afterwards.
      if (listener != null) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Reads the position at click time rather than the bound one, so the callback gets the
            // row's current layout position.
            int pos = viewHolder.getLayoutPosition();
            listener.onItemClick(viewHolder.itemView, pos);
          }
        });
      }
    }
  }

  /**
   * Subtracts the sizes of all earlier sections, titles included, giving the index inside
   * sections.get(sectionIndex), where 0 is the title.
   */
  private int getPositionInSection(int sectionIndex, int position) {
    int result = position;
    for (int i = 0; i < sectionIndex; i++) {
      result -= sections.get(i).size();
    }
    return result;
  }

  /**
   * 根据position查询所在的section
   */
  private int getSectionIndex(int position) {
    // Scans offsets in order: an exact match is a title, the first larger offset means the
    // previous section, and -1 after the loop means the position lies in the last section.
    int sectionIndex = -1;
    int count = titleOffsets.size();
    for (int i = 0; i < count; i++) {
      int offset = titleOffsets.get(i);
      if (position == offset) {
        sectionIndex = i;
        break;
      } else if (position < offset) {
        sectionIndex = i - 1;
        break;
      }
    }
    if (sectionIndex == -1) {
      sectionIndex = count - 1;
    }

    return sectionIndex;
  }

  @Override
  public int getItemCount() {
    // Counts every entry of every section, so each title adds one row; section sizes 3 and 2 give
    // 5.
    return affairs == null ? 0 : countItems();
  }

  @Override
  public long getItemId(int position) {
    return affairs == null ? 0 : countItems();
  }

  class AffairViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView dateView;
    private TextView weekView;
    private TextView descView;

    private SwipeMenuLayout swipeLayout;
    private TextView deleteButton;

    public AffairViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.tv_name);
      weekView = (TextView) view.findViewById(R.id.tv_week);
      dateView = (TextView) view.findViewById(R.id.tv_date);
      descView = (TextView) view.findViewById(R.id.tv_desc);
      swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.sml);
      deleteButton = (TextView) view.findViewById(R.id.btDelete);
    }
  }

  class TitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public TitleViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.tv_title);
    }
  }

  private int countItems() {
    int total = 0;
    for (int i = 0; i < sections.size(); i++) {
      total += sections.get(i).size();
    }
    return total;
  }

  /**
   * Sends the delete through the HttpRequests getRequest builder with wx_pid and schedule_id
   * parameters; parseJson returns null and both outcome callbacks are empty.
   */
  public void deleteSchedule(String doctor_id, String id) {
    String url = "https://api.clinic-helper.example/schedule/ScheDel";
    HttpRequests.getInstance()
        .getRequest(url)
        .addParams("wx_pid", doctor_id)
        .addParams("schedule_id", id)
        .build()
        .execute(new BaseCallback() {
          @Override
          public Object parseJson(JSONObject json) throws Exception {
            return null;
          }

          @Override
          public void onSuccess(Object response) {

          }

          @Override
          public void onFailure() {

          }
        });
  }
}
