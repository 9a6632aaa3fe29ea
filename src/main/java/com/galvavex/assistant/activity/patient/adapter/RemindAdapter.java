/*
 * Shows a patient's reminders as a sectioned RecyclerView list and lets the user swipe a row open
 * to delete it. Each PatientAffair becomes a title row followed by its schedule rows. Positions
 * index the section lists laid end to end. getItemViewType recomputes title offsets into a field
 * that getSectionIndex later reads, so binding depends on RecyclerView querying the view type
 * first. In the section keyed as the 7-day group, dates are shown as labels relative to today. A
 * confirmed delete sends a request; only its success callback finds the row by id, edits the
 * sections, and notifies PatientAffairRemindActivity through flatten and, once the list is empty,
 * registerUpdateReceiver.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.patient.PatientAffairRemindActivity;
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

public class RemindAdapter extends RecyclerView.Adapter{

  private Context context;
  private List<PatientAffair> affairs;          //后台传过来用于展示的数据
  private List<ArrayList<Object>> sections = new ArrayList<>(); //处理过后用于展示的数据
  private SwipeMenuRecyclerView swipeMenuView; //侧滑的操作
  private InputDialog confirmDialog;           //删除的时候弹出的对话框

  public RemindAdapter(Context context, SwipeMenuRecyclerView swipeMenuView) {
    this.context = context;
    this.swipeMenuView = swipeMenuView;
  }

  public void setAffairs(List<PatientAffair> affairs) {
    this.affairs = affairs;
    // Sections are rebuilt before notifying because binding reads only sections; passing null
    // clears them so getItemCount returns 0.
    buildSections(this.affairs);
    this.notifyDataSetChanged();
  }

  private void buildSections(List<PatientAffair> affairs) {
    sections.clear();
    if (affairs != null) {
      for (int i = 0; i < affairs.size(); i++) {
        PatientAffair affair = affairs.get(i);
        ArrayList<Object> section = new ArrayList<>();
        // Index 0 of every section is its key, which both the title row and the 7-day check read.
        section.add(affair.getKey());
        section.addAll(affair.getData());
        sections.add(section);
      }
    }
  }

  static final int TYPE_TITLE = 0;            //标题在每一个section中的上面
  static final int TYPE_ITEM = 1;             //section中的数据项

  /**
   * Cached title start positions, null until the first getItemViewType call.
   */
  private ArrayList<Integer> titleOffsets;

  @Override
  public int getItemViewType(int position) {
    // Recomputed on every query because removeItem changes section sizes without going through
    // setAffairs.
    titleOffsets = computeTitleOffsets();
    return titleOffsets.contains(position) ? TYPE_TITLE : TYPE_ITEM;  //返回要显示的类型
  }

  private ArrayList<Integer> computeTitleOffsets() {
    ArrayList<Integer> result = new ArrayList<>();
    result.add(0);
    int total = 0;
    // For section sizes 4 and 2 this yields offsets 0 and 4; with no sections the result is just
    // 0.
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

    final int section = getSectionIndex(position);        //当前位置所在的section
    final int row = getPositionInSection(section, position); //当前位置在该section中的第row项

    if (holder instanceof TitleViewHolder) {
      TitleViewHolder viewHolder = (TitleViewHolder) holder;
      // A title row has row 0, so this prints the section key.
      viewHolder.titleView.setText(sections.get(section).get(row).toString());
    } else {
      final AffairViewHolder viewHolder = (AffairViewHolder) holder;
      final PatientAffair.Data data = (PatientAffair.Data) sections.get(section).get(row);
      String date = DateUtils.formatDate(data.getScheduleTime());
      //时间 今天 明天 后天
      if (sections.get(section).get(0).toString().equals("最近7天")) {
        // Today and the next five days are formatted from the current milliseconds divided by
        // 1000, matching how formatDate is called on the schedule time, and the schedule date is
        // compared against each in turn.
        String d = DateUtils.formatDate(System.currentTimeMillis() / 1000);
        // The int product 24 * 3600 * 1000 is 86,400,000, and even 5 times that is 432,000,000,
        // below the int limit, so nothing overflows before the addition to the long time.
        String d1 = DateUtils.formatDate((System.currentTimeMillis() + 1 * 24 * 3600 * 1000) / 1000);
        String d2 = DateUtils.formatDate((System.currentTimeMillis() + 2 * 24 * 3600 * 1000) / 1000);
        String d3 = DateUtils.formatDate((System.currentTimeMillis() + 3 * 24 * 3600 * 1000) / 1000);
        String d4 = DateUtils.formatDate((System.currentTimeMillis() + 4 * 24 * 3600 * 1000) / 1000);
        String d5 = DateUtils.formatDate((System.currentTimeMillis() + 5 * 24 * 3600 * 1000) / 1000);
        if (date.equals(d)) {
          viewHolder.dateView.setText("今天");
        } else if (date.equals(d1)) {
          viewHolder.dateView.setText("明天");
        } else if (date.equals(d2)) {
          viewHolder.dateView.setText("2天后");
        } else if (date.equals(d3)) {
          viewHolder.dateView.setText("3天后");
        } else if (date.equals(d4)) {
          viewHolder.dateView.setText("4天后");
        } else if (date.equals(d5)) {
          viewHolder.dateView.setText("5天后");
        } else {
          // Every date not matched above lands here, whatever its distance from today.
          viewHolder.dateView.setText("6天后");
        }
      } else {
        // Other sections show the plain formatted date.
        viewHolder.dateView.setText(date);
      }

      //显示星期的时候如果是今天就显示星期呗，显示的是具体的星期
      viewHolder.weekView.setText(DateUtils.getWeekOfDate(date));

      //显示日程内容
      viewHolder.descView.setText(data.getScheduleName());

      //侧滑操作
      viewHolder.swipeLayout.setSwipeEnable(true);
      //调用SwipeMenuLayout各种方法
      viewHolder.swipeLayout.setOpenInterpolator(swipeMenuView.getOpenInterpolator());
      viewHolder.swipeLayout.setCloseInterpolator(swipeMenuView.getCloseInterpolator());
      viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 删除日程提醒
          confirmDialog = new InputDialog(context, "", "确认删除该日程提醒？");
          // A new dialog is built on each tap and stored in confirmDialog, which both button
          // listeners below dismiss.
          confirmDialog.show();
          Button btnModify = (Button) confirmDialog.findViewById(R.id.btn_ok);
          btnModify.setText(context.getString(R.string.btn_delete));
          View btnCancle = confirmDialog.findViewById(R.id.btn_cancel);
          btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              confirmDialog.dismiss();
              // The row is looked up by id when the reply arrives, so removal happens only on a
              // successful reply.
              deleteSchedule(data.getWx_pid(), data.getId(), section, row);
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

      // Attached only if a listener was set before this row was bound.
      if (listener != null) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Uses the position at click time, which can differ from the bound position after
            // other rows are removed.
            int pos = viewHolder.getLayoutPosition();
            listener.onItemClick(viewHolder.itemView, pos);
          }
        });
      }
    }
  }

  /**
   * Removes one data row; if only the key is left (size 1), the whole section is dropped, and
   * flatten then passes the edited sections back to the activity.
   */
  private void removeItem(int section, int row) {
    sections.get(section).remove(row);
    if (sections.get(section).size() == 1) {
      sections.remove(section);
    }
    // Checked before notifying; context must be a PatientAffairRemindActivity, or this cast and
    // the flatten call throw ClassCastException.
    if (getItemCount() == 0){
      ((PatientAffairRemindActivity)context).registerUpdateReceiver();
    }
    notifyDataSetChanged();
    ((PatientAffairRemindActivity)context).flatten(sections);
  }

  /**
   * Subtracts the full size of each earlier section, title included; with section sizes 4 and 2,
   * position 5 in section 1 gives row 1, the first data item.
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
    // An exact offset match is a title row, the first larger offset means the previous section,
    // and no stop means the last section; with offsets 0 and 4, position 2 stops at offset 4 and
    // returns section 0.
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
    // Each section adds its key plus its data rows, so sizes 4 and 2 give 6 rows.
    return affairs == null ? 0 : countItems();
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an item's id changes when rows above it are removed.
    return position;
  }

  class AffairViewHolder extends RecyclerView.ViewHolder {      //数据项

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

  class TitleViewHolder extends RecyclerView.ViewHolder {       //标题项

    private TextView titleView;

    public TitleViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.tv_title);
    }
  }

  /**
   * Finds the reminder with the given id in the current sections and removes it.
   */
  private void removeScheduleById(String id) {
    // Matching by id instead of the section and row captured at bind time finds the right entry
    // even if rows shifted while the request was in flight.
    for (int s = 0; s < sections.size(); s++) {
      ArrayList<Object> list = sections.get(s);
      // r starts at 1 to skip the section key; only the first match is removed, and an id that is
      // not found changes nothing.
      for (int r = 1; r < list.size(); r++) {
        Object item = list.get(r);
        // TextUtils.equals treats two nulls as equal, so a null id matches a row whose id is null.
        if (item instanceof PatientAffair.Data
            && TextUtils.equals(id, ((PatientAffair.Data) item).getId())) {
          removeItem(s, r);
          return;
        }
      }
    }
  }

  private int countItems() {
    int total = 0;
    for (int i = 0; i < sections.size(); i++) {
      total += sections.get(i).size();
    }
    return total;
  }


  //日程删除请求
  public void deleteSchedule(String doctor_id, final String id, final int section, final int row) {
    // The request carries wx_pid and schedule_id through the HttpRequests getRequest builder;
    // parseJson returns null, so onSuccess receives null, and a failure leaves the list untouched.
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
            // Removal by id works on whatever the sections hold when the reply arrives.
            removeScheduleById(id);
            // Flags the chat list, affair detail and patient affair screens for refresh elsewhere
            // in the app.
            UserAppRefreshInfo.getInstance().setRefreshChatList(true);
            UserAppRefreshInfo.getInstance().setRefreshAffairDetail(true);
            UserAppRefreshInfo.getInstance().setRefreshPatientAffair(true);
          }

          @Override
          public void onFailure() {

          }
        });
  }
}
