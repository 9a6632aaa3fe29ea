/*
 * Shows department schedule entries on a month calendar and lists the selected day's entries
 * beneath it. The host feeds data through setData, which flattens the grouped affairs into
 * allAffairs and their formatted dates into scheduleTimes. updateMarkedDays then marks the days of
 * the shown month that have entries, and filterAffairsByDate picks the selected day's entries into
 * dayAffairs, which the adapter shows and the click handlers index into. Month navigation and day
 * taps rerun these two steps. Deleting an entry calls a remote endpoint and, on success, asks the
 * hosting DepartAffairActivity to reload.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.DepartAffairActivity;
import com.galvavex.assistant.activity.follow_up.adapter.AffairCalendarAdapter;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.view.MonthDateView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CalendarFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    @ViewInject(R.id.iv_left)
    public ImageView prevMonthButton;

    @ViewInject(R.id.iv_right)
    public ImageView nextMonthButton;

    @ViewInject(R.id.date_text)
    public TextView dateText;

    @ViewInject(R.id.line)
    public View divider;

    @ViewInject(R.id.monthDateView)
    public MonthDateView monthDateView;

    @ViewInject(R.id.listView)
    public PullToRefreshSwipeMenuListView listView;

    public AffairCalendarAdapter adapter;

    /**
     * Days of the month that hold at least one entry, each listed once; the same list object is
     * handed to monthDateView and refilled in place by updateMarkedDays.
     */
    private List<Integer> daysWithAffairs;

    private InputDialog confirmDialog;

    /**
     * Every entry from the last setData call across all groups; the source for per-day filtering.
     */
    private List<DepartAffair.Data> allAffairs = new ArrayList<>();

    /**
     * Entries of the selected day in the order they appear in allAffairs; list and menu positions
     * index into it.
     */
    private ArrayList<DepartAffair.Data> dayAffairs = new ArrayList<>();

    /**
     * Formatted dates of the entries, scanned by updateMarkedDays to find the days to mark.
     */
    private List<String> scheduleTimes = new ArrayList<>();

    /**
     * Sent to the detail screen as jump_from_depart_affair; nothing in this class changes it from
     * true.
     */
    private boolean fromDepartAffair = true;

    /**
     * Set by setData from its scheduleTimeList argument and read after a successful delete to
     * choose what the host reloads.
     */
    private List<String> scheduleIds = new ArrayList<>();

    /**
     * Holds the bizId given to setData; used as the index into scheduleIds after a delete.
     */
    private int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_calendar, null);
        x.view().inject(this, view);
        adapter = new AffairCalendarAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setMenuCreator(swipeMenuCreator);
        listView.setOnItemClickListener(this);
        // Swipe menus are switched off here, while the menu creator and the menu-click handler
        // below stay registered.
        listView.setMenuEnable(false);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {

            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index)
            {

                confirmDialog = new InputDialog(getActivity(), "", "确认删除该日程提醒？");
                confirmDialog.show();
                final Button btnOk = (Button) confirmDialog.findViewById(R.id.btn_ok);
                btnOk.setText(getActivity().getString(R.string.btn_delete));
                final View btnCancel = confirmDialog.findViewById(R.id.btn_cancel);

                btnOk.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        confirmDialog.dismiss();
                        // Reads dayAffairs by the menu's position, so the list must still match
                        // what the adapter shows when the dialog is confirmed.
                        DepartAffair.Data affair = dayAffairs.get(position);
                        deleteSchedule(affair.getWxPid(), affair.getId(), position);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        confirmDialog.dismiss();
                    }
                });
            }
        });

        // Replaces the listener set to the fragment itself above, so the list calls this handler
        // and not the fragment's empty onItemClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is offset by one because of the pull-to-refresh header
                DepartAffair.Data data = dayAffairs.get(position - 1);
                String patientPid = data.getWxPid();
                String scheduleId = data.getId();
                Intent intent = new Intent(getActivity(), AffairDetailActivity.class);
                intent.putExtra("wx_pid", patientPid);
                intent.putExtra("schedule_id", scheduleId);
                intent.putExtra("jump_from_depart_affair", fromDepartAffair);
                startActivity(intent);
            }
        });

        daysWithAffairs = new ArrayList<>();
        // The calendar writes its month title into dateText, and a day tap refilters the list for
        // the new selection.
        monthDateView.setTextView(dateText);
        monthDateView.setDaysHasThingList(daysWithAffairs);
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener()
        {

            @Override
            public void onDateClick()
            {
                filterAffairsByDate();
            }
        });
        bindNavButtons();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Recomputes the marked days from scheduleTimes every time the fragment resumes.
        updateMarkedDays();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    /**
     * Builds the selected date in the same text form that DateUtils.formatYearMonthDay returns,
     * zero-padding month and day, and keeps the entries whose schedule time formats to exactly
     * that text. Example: a month index of 2 becomes 3 and is written as 03月, and day 7 is written
     * as 07日.
     */
    private void filterAffairsByDate()
    {

        StringBuffer calendarDate = new StringBuffer();
        calendarDate.append(monthDateView.getmSelYear()).append("年");
        // The calendar's month is zero-based, hence the plus one; index 11 becomes 12 and needs no
        // padding.
        int date = monthDateView.getmSelMonth() + 1;
        if (date < 10)
        {
            calendarDate.append("0").append(date).append("月");
        } else
        {
            calendarDate.append(date).append("月");
        }

        date = MonthDateView.getmSelDay();
        if (date < 10)
        {
            calendarDate.append("0").append(date).append("日");
        } else
        {
            calendarDate.append(date).append("日");
        }

        // Rebuilt from scratch on each call, so a day without entries leaves it empty.
        dayAffairs.clear();

        for (int i = 0; i < allAffairs.size(); i++)
        {
            DepartAffair.Data affair = allAffairs.get(i);
            if (calendarDate.toString().equals(DateUtils.formatYearMonthDay(affair.getScheduleTime())))
            {
                dayAffairs.add(affair);
            }
        }

        // With no entries the list is hidden but keeps its space (INVISIBLE, not GONE), and the
        // adapter is not handed the emptied list.
        if (dayAffairs.size() == 0)
        {
            listView.setVisibility(View.INVISIBLE);
        } else
        {
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(dayAffairs);
        }
    }

    private void bindNavButtons()
    {
        prevMonthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthDateView.showPreviousMonth();
                // After the month moves, the marks are rebuilt for the new month and the list is
                // refiltered for the calendar's new selection.
                updateMarkedDays();
                filterAffairsByDate();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthDateView.showNextMonth();
                filterAffairsByDate();
                updateMarkedDays();
            }
        });
    }

    /**
     * Marks the shown month's days that have entries. It builds the year-and-month prefix, ending
     * in 月, for the calendar's month, then for each string in scheduleTimes that contains it,
     * reads the two day digits at character positions 8 and 9 and adds that day once. Example: a
     * string of the shown month ending in 05日 gives day 5, and one ending in 21日 gives 21.
     */
    public void updateMarkedDays()
    {
        StringBuffer calendarMonth = new StringBuffer();
        calendarMonth.append((this.monthDateView == null) ? 0 : this.monthDateView.getmSelYear()).append("年");
        int month = monthDateView.getmSelMonth() + 1;
        if (month < 10)
        {
            calendarMonth.append("0").append(month).append("月");
        } else
        {
            calendarMonth.append(month).append("月");
        }

        daysWithAffairs.clear();
        for (int i = 0; i < scheduleTimes.size(); i++)
        {

            String str = scheduleTimes.get(i);
            if (str.contains(calendarMonth))
            {
                int day = 0;
                // Both branches give the same number: for 05 the first branch parses it to 5 and
                // the second parses just 5. Positions 8 to 9 assume a four-digit year before 年.
                if (Integer.parseInt(str.substring(8, 10)) < 10)
                {
                    day = Integer.parseInt(str.substring(9, 10));
                } else
                {
                    day = Integer.parseInt(str.substring(8, 10));
                }
                // Skips repeats, since several entries, and repeated strings in scheduleTimes, can
                // fall on the same day.
                if (!daysWithAffairs.contains(day))
                {
                    daysWithAffairs.add(day);
                }
            }
        }
        // Hands the refilled list back so the calendar picks up the new marks.
        monthDateView.setDaysHasThingList(daysWithAffairs);
    }

    /**
     * 创建菜单
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
    {

        // Builds each row's single delete button: a red background, 90 dp converted to pixels for
        // the current density, and white 18-size text taken from the delete string.
        @Override
        public void create(SwipeMenu menu)
        {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(DensityUtils.dip2px(getContext(), 90));
            deleteItem.setTitle(R.string.btn_delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 删除日程
     */
    public void deleteSchedule(String wxPid, String scheduleId, final int position)
    {
        // Sends the delete as a GET request carrying the patient and schedule ids. The response
        // body is not parsed and a failure does nothing. The list is refreshed by the host
        // reloading, not by removing the row here.
        HttpRequests.getInstance().getRequest("https://api.clinic-app.example/schedule/ScheDel")
                .addParams("wx_pid", wxPid)
                .addParams("schedule_id", scheduleId)
                .build().execute(new BaseCallback()
        {
            @Override
            public Object parseJson(JSONObject result) throws Exception
            {
                return null;
            }

            @Override
            public void onFailure()
            {

            }

            @Override
            public void onSuccess(Object response)
            {
                // The cast requires this fragment to be hosted by DepartAffairActivity. A null
                // activity means the fragment was detached before the reply arrived, so nothing is
                // reloaded.
                DepartAffairActivity departAffairActivity = (DepartAffairActivity) getActivity();
                if (departAffairActivity == null) return;
                // The host reloads using the entry of scheduleIds at selectedPosition; both values
                // come from the last setData call.
                departAffairActivity.loadCalendarSchedule(scheduleIds.get(selectedPosition));
            }
        });
    }

    /**
     * 重新设置数据
     */
    public void setData(List<DepartAffair> affairs, List<String> scheduleTimeList, int bizId)
    {
        // Stores the values used later by a delete, then rebuilds allAffairs and scheduleTimes
        // from the grouped input. A null input is treated as no groups, which empties both lists.
        scheduleIds = scheduleTimeList;
        selectedPosition = bizId;
        if (affairs == null)
        {
            affairs = new ArrayList<>();
        }

        allAffairs.clear();
        scheduleTimes.clear();
        for (int i = 0; i < affairs.size(); i++)
        {
            List<DepartAffair.Data> datas = affairs.get(i).getData();
            for (int j = 0; j < datas.size(); j++)
            {
                DepartAffair.Data data = datas.get(j);
                allAffairs.add(data);
            }

            // Runs once per group over every entry gathered so far, so with groups of 2 and 3
            // entries scheduleTimes ends with 2 + 5 = 7 strings.
            for (int j = 0; j < allAffairs.size(); j++)
            {
                Long date = allAffairs.get(j).getScheduleTime();
                scheduleTimes.add(DateUtils.formatYearMonthDay(date));
            }
        }

        // Refreshes the marks first and then the list, both for the calendar's current month and
        // day. onCreateView must have run first, since both steps use the views and
        // daysWithAffairs set up there.
        updateMarkedDays();
        filterAffairsByDate();
    }
}
