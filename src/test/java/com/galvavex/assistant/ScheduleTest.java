/*
 * Robolectric tests that drive the follow-up plan and schedule screens through their views and
 * then check the records that `server` holds. Each test logs in first, either directly or through
 * planList, then opens a screen with start and walks it with clicks, taps and dialog
 * confirmations. AppLauncher.settle runs after each step that triggers work, and the tests use the
 * activity it returns as the next screen. Popups and dialogs are reached through the window views,
 * searched from the newest window back, so tap and views must run while the wanted window is still
 * showing. Results of screens started for a result are fed back with answer, right after the click
 * that started them.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.activity.follow_up.DepartAffairActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.activity.patient.AffairNameManagerActivity;
import com.galvavex.assistant.activity.patient.AffairRemindActivity;
import com.galvavex.assistant.activity.patient.PatientAffairRemindActivity;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up plans and the schedules: the screens of the follow-up tools, a patient's profile and the chat. */
public class ScheduleTest extends StandInTest {

    @Test
    public void ownPlanOpensFromTheListIsTrimmedAndRenamed() throws Exception {
        // The plan list has a header, so the own plan is at row 1 and the description counts its
        // three steps.
        ListView plans = planList(new Intent());
        assertEquals("共3次随访", text(row(plans, 1), R.id.tv_desc));
        // Opening the plan is what starts the editor; settle returns it as the current activity.
        plans.performItemClick(null, 1, 0);
        Activity editor = AppLauncher.settle();
        EditText name = editor.findViewById(R.id.et_name);
        assertEquals("肺癌术后随访", name.getText().toString());
        ListView items = editor.findViewById(R.id.swipeRefreshListView);
        assertEquals("调查表：生活质量问卷", text(row(items, 1), R.id.tv_table));
        // Row 0 is the first step, and its swipe delete is refused with a toast, so the step count
        // stays at three.
        swipeMenu(items, 0).performClick();
        assertEquals("首次随访事项不可删除！", ShadowToast.getTextOfLatestToast());
        // Deleting row 2 leaves two steps, which the stored fp_details size confirms below.
        swipeMenu(items, 2).performClick();
        name.setText("肺癌术后随访（简）");
        // Here the button with id btn_delete saves the edited plan, as the stored name and step
        // count show.
        click(editor, R.id.btn_delete);
        AppLauncher.settle();

        // The stored plan keeps step 1's table with q_id "1", the table row 1 showed as 生活质量问卷.
        JSONObject plan = server.find("followupplans", "fp_id", "2");
        assertEquals("肺癌术后随访（简）", plan.getString("fp_name"));
        assertEquals(2, plan.getJSONArray("fp_details").size());
        assertEquals("1", plan.getJSONArray("fp_details").getJSONObject(1).getJSONObject("table").getString("q_id"));
        // A successful save also closes the editor.
        assertTrue(editor.isFinishing());

        // a plan without steps (made elsewhere) still opens with its name
        plan.put("fp_details", new JSONArray());
        // The list view from the start of the test still opens the editor, now for the plan whose
        // fp_details was emptied on the server.
        plans.performItemClick(null, 1, 0);
        assertEquals("肺癌术后随访（简）", ((EditText) AppLauncher.settle().findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void ownPlanIsDeletedByLongPress() throws Exception {
        ListView plans = planList(new Intent());
        // The long-press listener is called directly, since row 1 is the plan and row 0 the
        // header; it opens a dialog whose single item deletes.
        plans.getOnItemLongClickListener().onItemLongClick(plans, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popu_view_item).performClick();
        AppLauncher.settle();

        assertNull(server.find("followupplans", "fp_id", "2"));
        // Subtracting the header rows leaves zero, so the deleted plan was the only own plan
        // listed.
        assertEquals(0, plans.getAdapter().getCount() - plans.getHeaderViewsCount());
    }

    @Test
    public void newPlanFromTheBlankTemplateNeedsAName() throws Exception {
        login();
        Activity list = start(FollowUpPlanActivity.class, new Intent());
        click(list, R.id.btn_createRelay);
        Activity editor = AppLauncher.settle();
        // Saving with an empty name is refused with a toast and the server still holds its two
        // plans.
        click(editor, R.id.btn_delete);
        AppLauncher.settle();
        assertEquals("请输入方案名称", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("followupplans").size());

        ((EditText) editor.findViewById(R.id.et_name)).setText("乳腺癌化疗随访");
        // With a name set, the same save goes through and stores the template's steps under the
        // logged-in user.
        click(editor, R.id.btn_delete);
        AppLauncher.settle();
        JSONObject plan = server.find("followupplans", "fp_name", "乳腺癌化疗随访");
        assertEquals("100", plan.getString("userid"));
        // Step 2 of the new plan carries the template's content, so the editor starts with the
        // template's steps, not with an empty list.
        assertEquals("复查胸部CT", plan.getJSONArray("fp_details").getJSONObject(2).getString("content"));
    }

    @Test
    public void planGivenToAPatientFromTheProfileWithNewDatesTableAndReminders() throws Exception {
        // as PatientInfoActivity opens the plans of a patient
        ListView plans = planList(new Intent().putExtra("wx_pid", "501").putExtra("is_followup_plan_selected", true)
                .putExtra("patient_info", true));
        // With these extras the list opens the editor for giving plan 2 to patient 501, and every
        // step starts from today's date.
        plans.performItemClick(null, 1, 0);
        Activity editor = AppLauncher.settle();
        ListView items = editor.findViewById(R.id.swipeRefreshListView);
        assertEquals(DateUtils.today(), text(row(items, 0), R.id.tv_time));

        // Tapping the first date opens wheels for year, month and day, in that order in the
        // window's view tree.
        row(items, 0).findViewById(R.id.tv_time).performClick();
        List<LoopView> wheels = views(LoopView.class);
        // Wheel positions are indexes: 2027 - 1900 picks 2027, 0 picks January and 30 picks the
        // 31st, so the first step becomes 2027-01-31.
        wheels.get(0).setInitPosition(2027 - 1900);
        wheels.get(1).setInitPosition(0);
        wheels.get(2).setInitPosition(30);
        tap("确定");
        AppLauncher.settle();
        // The later steps are recomputed from the first: one month from 2027-01-31 is clamped to
        // 2027-02-28, and two more weeks give 2027-03-14.
        assertEquals("2027-03-14", text(row(items, 2), R.id.tv_time)); // 1 month (to the month's end), then 2 weeks
        // The right button opens a web preview whose URL carries both the plan id and the patient
        // id.
        click(editor, R.id.btn_right);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url_webview")
                .contains("/followupplan/preview?fp_id=2&wx_pid=501"));

        // Tapping the table of row 2 starts the table picker for a result; answer feeds back a
        // DepartTable as if one had been picked.
        row(items, 2).findViewById(R.id.tv_table).performClick();
        DepartTable table = new DepartTable();
        table.setQ_id("2");
        table.setQ_name("术后症状自评");
        answer(editor, Activity.RESULT_OK, new Intent().putExtra("extra_followup_table_id", table));
        assertEquals("调查表：术后症状自评", text(row(items, 3), R.id.tv_name));

        // The remind wheel at position 2 sets remind_time "2", stored on the patient plan below.
        click(editor, R.id.ll_remind_time);
        views(LoopView.class).get(0).setInitPosition(2);
        tap("确定");
        // Saving for a patient returns to the patient's profile, which settle gives back as the
        // current activity.
        click(editor, R.id.btn_delete);
        Activity info = AppLauncher.settle();
        GridView grid = info.findViewById(R.id.grid_view);
        assertEquals("肺癌术后随访", text(grid.getAdapter().getView(2, null, grid), R.id.tv_count)); // the profile names the plan

        JSONObject given = server.find("patientplans", "wx_pid", "501");
        assertEquals("2", given.getString("remind_time"));
        assertEquals("1", given.getString("schdule_stauts"));
        JSONArray details = given.getJSONArray("fp_details");
        // Step 0 is stored in seconds for the date picked on the wheels, not for today.
        assertEquals(DateUtils.parseToSeconds("2027-01-31"), details.getJSONObject(0).getLongValue("time"));
        assertEquals("2", details.getJSONObject(2).getJSONObject("table").getString("q_id"));
        // The schedule made for the 2027-02-28 step is reminded two days earlier, on 2027-02-26,
        // because remind_time is 2.
        JSONObject schedule = server.find("schedules", "schedule_time", String.valueOf(DateUtils.parseToSeconds("2027-02-28")));
        assertEquals("2", schedule.getString("fp_id"));
        assertEquals(DateUtils.parseToSeconds("2027-02-26"), schedule.getLongValue("remind_time"));
    }

    @Test
    public void planChangedForAPatientIsSavedForThePatientWhenLeaving() throws Exception {
        ListView plans = planList(new Intent().putExtra("wx_pid", "501").putExtra("is_followup_plan_selected", true)
                .putExtra("patient_info", true));
        plans.performItemClick(null, 1, 0);
        Activity editor = AppLauncher.settle();
        ListView items = editor.findViewById(R.id.swipeRefreshListView);
        ((EditText) row(items, 0).findViewById(R.id.et_content)).setText("术后首次复查血常规");
        click(editor, R.id.btn_left);
        confirm(null);

        JSONObject given = server.find("patientplans", "wx_pid", "501");
        assertEquals("术后首次复查血常规", given.getJSONArray("fp_details").getJSONObject(0).getString("content"));
        // Plan 2 itself keeps its original content, so the patient plan is stored apart from the
        // plan it came from.
        assertEquals("术后首次复查", server.find("followupplans", "fp_id", "2").getJSONArray("fp_details").getJSONObject(0).getString("content"));
    }

    @Test
    public void departmentScheduleGroupsTheComingWeekByDayAndLaterByMonth() throws Exception {
        login();
        // At 12 hours past the start of today this schedule falls today, and at 36 hours the next
        // one falls tomorrow.
        addSchedule("3", "501", 12, "门诊");
        addSchedule("4", "503", 36, "复查");
        DepartAffairActivity affairs = (DepartAffairActivity) start(DepartAffairActivity.class, new Intent());
        RecyclerView list = affairs.formFragment.recyclerView;
        // Item 0 is the header of the coming week; its days are labelled 今天 and 明天 rather than by
        // date.
        assertEquals("最近7天", text(item(list, 0), R.id.tv_title));
        assertEquals("今天", text(item(list, 1), R.id.tv_date));
        assertEquals("明天", text(item(list, 2), R.id.tv_date));
        assertEquals("孙强", text(item(list, 2), R.id.tv_name));
        // Schedules past the week are grouped under a month title: the first eight characters of
        // the formatted date of a schedule already on the server.
        assertEquals(DateUtils.formatYearMonthDay(1898557200).substring(0, 8), text(item(list, 3), R.id.tv_title));
        assertEquals("化疗", text(item(list, 4), R.id.tv_desc));

        // Deleting today's schedule asks first; confirming removes it on the server and leaves
        // four items in the list.
        item(list, 1).findViewById(R.id.btDelete).performClick();
        confirm(null);
        assertNull(server.find("schedules", "id", "3"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void departmentScheduleShowsAgainWhenTheScreenIsRecreated() throws Exception {
        login();
        addSchedule("3", "501", 12, "门诊");
        // setup runs the whole create, start and resume sequence; recreate then destroys the
        // activity and builds a new one.
        ActivityController<DepartAffairActivity> screen = Robolectric.buildActivity(DepartAffairActivity.class).setup();
        AppLauncher.settle();
        screen.recreate();
        AppLauncher.settle();
        // The rebuilt screen reloads its fragment, so the schedule added before is listed again
        // for patient 501.
        assertEquals("王建国", text(item(screen.get().formFragment.recyclerView, 1), R.id.tv_name));
    }

    @Test
    public void departmentScheduleOfOneTypeAndItsCalendar() throws Exception {
        login();
        addSchedule("3", "501", 12, "门诊");
        addSchedule("4", "503", 12, "复查");
        DepartAffairActivity affairs = (DepartAffairActivity) start(DepartAffairActivity.class, new Intent());
        // The title opens a list of schedule types in a popup; its row 1 picks 门诊.
        click(affairs, R.id.ll_title);
        views(ListView.class).get(0).performItemClick(null, 1, 0);
        AppLauncher.settle();
        assertEquals("门诊", text(affairs, R.id.tv_title));
        // Only the 门诊 schedule is left among the added ones, so the list holds two items.
        assertEquals(2, affairs.formFragment.recyclerView.getAdapter().getItemCount());

        ((RadioGroup) affairs.findViewById(R.id.tab_bar)).check(R.id.rb_canlandar);
        // Switching the tab bar to the calendar shows the schedules of a day in a pull-to-refresh
        // list.
        AppLauncher.settle();
        ListView day = affairs.calendarFragment.listView.getRefreshableView();
        // Both added schedules fall today, but the day shows one row, so the type picked still
        // applies in the calendar.
        assertEquals(1, day.getAdapter().getCount() - day.getHeaderViewsCount());
        assertEquals("王建国", text(row(day, 1), R.id.tv_name));
        // Row 1 follows the header; its swipe delete asks first, and confirming removes schedule
        // 3.
        swipeMenu(day, 1).performClick();
        confirm(null);
        assertNull(server.find("schedules", "id", "3"));
    }

    @Test
    public void reminderForPickedPatientsFromTheDepartmentSchedule() throws Exception {
        login();
        Activity remind = start(AffairRemindActivity.class, new Intent().putExtra("jump_from_depart_affair", true));
        ((GridView) remind.findViewById(R.id.grid_view)).performItemClick(null, 1, 0);
        click(remind, R.id.ll_affair_time);
        // Picking a time fills the date into the message preview, which uses the type picked from
        // grid item 1.
        views(GridView.class).get(0).performItemClick(null, 0, 0); // a week later
        tap("确定");
        // The expected date is today plus seven days, in the same format the screen writes into
        // the message.
        String date = DateUtils.addDays(DateUtils.parseDate(DateUtils.today()), 7);
        assertEquals("患者姓名，您好！" + date + "，请记得：复查。", text(remind, R.id.tv_wx_content));
        click(remind, R.id.ll_remind_time);
        // Remind wheel position 1 puts the reminder one day before, checked below as 24 * 3600
        // seconds earlier.
        views(LoopView.class).get(0).setInitPosition(1);
        tap("确定");
        // The doctor toggle is stored as remind_user "1" on each schedule.
        click(remind, R.id.iv_remind_doctor);
        ((EditText) remind.findViewById(R.id.et_remark)).setText("带上病历");
        click(remind, R.id.btn_right);
        // Saving without patients is refused with a toast.
        assertEquals("请选择患者", ShadowToast.getTextOfLatestToast());

        // The patient picker is answered with request code 100 and two parallel lists of names and
        // ids.
        click(remind, R.id.ll_add_patient);
        answer(remind, 100, new Intent().putStringArrayListExtra("choose_patient", list("王建国", "孙强"))
                .putStringArrayListExtra("choose_patient_id", list("501", "503")));
        click(remind, R.id.btn_right);
        AppLauncher.settle();

        // The remark marks the schedules made here; each patient gets one of their own, in the
        // order they were picked.
        List<String> patients = new ArrayList<>();
        for (Object item : server.list("schedules")) {
            JSONObject schedule = (JSONObject) item;
            if ("带上病历".equals(schedule.getString("comment"))) {
                patients.add(schedule.getString("wx_pid"));
                assertEquals("复查", schedule.getString("schedule_name"));
                assertEquals(DateUtils.parseToSeconds(date) - 24 * 3600, schedule.getLongValue("remind_time"));
                assertEquals("1", schedule.getString("remind_user"));
            }
        }
        assertEquals(list("501", "503"), patients);
        assertTrue(remind.isFinishing());
    }

    @Test
    public void reminderRulesRemarkOfThirtyCharactersNameNeededNewTypes() throws Exception {
        login();
        Activity remind = start(AffairRemindActivity.class, new Intent().putExtra("patient_info", "王建国").putExtra("wx_pid", "501"));
        // Saving before a type is picked is refused with a toast.
        click(remind, R.id.btn_right);
        assertEquals("日程名称不可为空", ShadowToast.getTextOfLatestToast());
        EditText remark = remind.findViewById(R.id.et_remark);
        // Thirty characters are accepted; putting the cursor at the end and appending one more is
        // undone with a toast, so the length stays 30.
        remark.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        remark.setSelection(30);
        remark.getText().append("多");
        assertEquals("最多输入30个字！", ShadowToast.getTextOfLatestToast());
        assertEquals(30, remark.length());

        GridView types = remind.findViewById(R.id.grid_view);
        // The last grid item adds a new type; a name that already exists is refused.
        types.performItemClick(null, types.getAdapter().getCount() - 1, 0);
        confirm("化疗");
        assertEquals("日程名称已存在", ShadowToast.getTextOfLatestToast());
        types.performItemClick(null, types.getAdapter().getCount() - 1, 0);
        confirm("放疗");
        // A new type name is added to the grid and shows at position 5.
        assertEquals("放疗", types.getAdapter().getItem(5));
    }

    @Test
    public void scheduleTypesAddedRenamedAndDeletedBuiltInsRefused() throws Exception {
        login();
        Activity manager = start(AffairNameManagerActivity.class, new Intent());
        RecyclerView list = manager.findViewById(R.id.listView);
        // Item 6 of the manager is the type 化疗 that is already stored; confirming the right
        // button's dialog with an existing name is refused.
        assertEquals("化疗", text(item(list, 6), R.id.tv_name));
        click(manager, R.id.btn_right);
        confirm("门诊");
        assertEquals("日程名称已存在", ShadowToast.getTextOfLatestToast());
        click(manager, R.id.btn_right);
        // 放疗 is added as item 7; then 化疗 is renamed and 放疗 deleted, so the stored names end with
        // 靶向治疗 alone.
        confirm("放疗");
        item(list, 6).findViewById(R.id.iv_edit).performClick();
        confirm("靶向治疗");
        item(list, 7).findViewById(R.id.btDelete).performClick();
        confirm(null);

        List<String> names = new ArrayList<>();
        for (Object type : server.list("schedule_types")) {
            names.add(((JSONObject) type).getString("schedule_name"));
        }
        assertEquals(list("门诊", "复查", "住院", "随访", "靶向治疗"), names);
        assertEquals("靶向治疗", text(item(list, 6), R.id.tv_name));
    }

    @Test
    public void scheduleDetailShowsItsPlanIsEditedAndDeleted() throws Exception {
        login();
        // Schedule 2 is tied to plan 2 so that the detail screen shows the plan's name.
        server.find("schedules", "id", "2").put("fp_id", "2"); // on 1 March, reminded on the day before
        // closed before its detail arrives: the answers then find the screen gone
        Robolectric.buildActivity(AffairDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AffairDetailActivity.class)
                .putExtra("wx_pid", "502").putExtra("schedule_id", "2")).create().start().resume().pause().stop().destroy();
        // This second launch is the one the test checks: it shows the remind text, "无" for the
        // empty remark and the plan name.
        AppLauncher.settle();
        Activity detail = start(AffairDetailActivity.class, new Intent().putExtra("wx_pid", "502").putExtra("schedule_id", "2")
                .putExtra("jump_from_depart_affair", true));
        assertEquals("提前1天提醒患者、医生", text(detail, R.id.tv_remind_name));
        assertEquals("无", text(detail, R.id.tv_remark));
        assertEquals("肺癌术后随访", text(detail, R.id.tv_plan_name));
        // Tapping the plan opens the web preview for plan 2 and patient 502.
        click(detail, R.id.rl_followup_plan);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url_webview")
                .contains("/followupplan/preview?fp_id=2&wx_pid=502"));

        click(detail, R.id.btn_edit);
        Activity edit = AppLauncher.settle();
        // The edit screen starts from the schedule's reminder of one day ahead.
        assertEquals("提前1天", text(edit, R.id.tv_remind_time));
        ((EditText) edit.findViewById(R.id.et_remark)).setText("空腹抽血");
        click(edit, R.id.btn_right);
        AppLauncher.settle();
        JSONObject schedule = server.find("schedules", "id", "2");
        assertEquals("空腹抽血", schedule.getString("comment"));
        // Changing only the remark keeps remind_time on the day before 2030-03-01.
        assertEquals(DateUtils.parseToSeconds("2030-02-28"), schedule.getLongValue("remind_time"));

        // Deleting from the detail asks first, then removes the schedule and closes the screen.
        click(detail, R.id.btn_delete);
        confirm(null);
        assertNull(server.find("schedules", "id", "2"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reminderFromTheChatOpensThePatientsRemindersWhereItIsDeleted() throws Exception {
        login();
        // as the chat's "日程" opens the editor for a patient with no reminders
        Activity remind = start(AffairRemindActivity.class, new Intent().putExtra("patient_info", "王建国").putExtra("name", "王建国，")
                .putExtra("wx_pid", "501").putStringArrayListExtra("nameList", list("王建国")).putExtra("jump_from_chat", true));
        ((GridView) remind.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        click(remind, R.id.ll_affair_time);
        views(GridView.class).get(0).performItemClick(null, 1, 0); // two weeks later
        tap("确定");
        click(remind, R.id.ll_remind_time);
        // Confirming the remind wheel without moving it stores remind_time equal to the schedule
        // time.
        tap("确定");
        click(remind, R.id.btn_right);
        // Saving from the chat goes on to the patient's reminders, which settle returns.
        Activity reminders = AppLauncher.settle();

        long time = DateUtils.parseToSeconds(DateUtils.addDays(DateUtils.parseDate(DateUtils.today()), 14));
        JSONObject schedule = server.find("schedules", "schedule_time", String.valueOf(time));
        assertEquals(time, schedule.getLongValue("remind_time"));
        RecyclerView list = reminders.findViewById(R.id.listView);
        assertEquals("门诊", text(item(list, 1), R.id.tv_desc));
        // Item 1 is the new schedule under its header; deleting it removes the record found by its
        // time.
        item(list, 1).findViewById(R.id.btDelete).performClick();
        confirm(null);
        assertNull(server.find("schedules", "schedule_time", String.valueOf(time)));
    }

    @Test
    public void pastRemindersOfAPatientByMonthAndDeleted() throws Exception {
        login();
        Activity reminders = start(PatientAffairRemindActivity.class, new Intent().putExtra("wx_pid", "501").putExtra("patient_info", "王建国"));
        // The past reminders link opens a screen that lists old schedules under month titles.
        click(reminders, R.id.tv_out_date_affair);
        Activity past = AppLauncher.settle();
        RecyclerView list = past.findViewById(R.id.listView);
        // Item 0 is the month title taken from the first eight characters of the formatted date;
        // item 1 is schedule 1 of type 复查.
        assertEquals(DateUtils.formatYearMonthDay(1763600400).substring(0, 8), text(item(list, 0), R.id.tv_title));
        assertEquals("复查", text(item(list, 1), R.id.tv_desc));
        item(list, 1).findViewById(R.id.btDelete).performClick();
        confirm(null);
        assertNull(server.find("schedules", "id", "1"));
        // Deleting the only past schedule empties the whole list, its month title included.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A schedule of the department the given hours after the start of today. */
    private void addSchedule(String id, String wxPid, int hours, String name) {
        // hours * 3600 is int arithmetic; the times used here, at most 36 hours, stay far inside
        // the int range.
        server.list("schedules").add(new JSONObject().fluentPut("id", id).fluentPut("group_id", "10").fluentPut("wx_pid", wxPid)
                .fluentPut("schedule_time", DateUtils.parseToSeconds(DateUtils.today()) + hours * 3600).fluentPut("schedule_name", name));
    }

    /**
     * The result is a mutable ArrayList because the string-list intent extras take that type, and
     * it compares equal to the patient lists built in the tests.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** Fills the input of the dialog shown last, when there is one, and confirms. */
    private static void confirm(String input) throws Exception {
        // A null input leaves the dialog's field as it is, for dialogs that only ask yes or no.
        if (input != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(input);
        }
        // The OK button is looked up again on the latest dialog; settle then runs the work the
        // confirmation started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppLauncher.settle();
    }

    /** A row of a recycler list as it is bound for the position. */
    private static View item(RecyclerView list, int position) {
        // Each call builds a new holder and binds it, so the row is a fresh copy with the
        // listeners bound for the position, not the view on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private ListView planList(Intent extras) throws Exception {
        // Logs in before opening the list, so callers that use planList must not log in again.
        login();
        Activity list = start(FollowUpPlanActivity.class, extras);
        // The plan list is wrapped in a pull-to-refresh view; the inner ListView keeps header
        // rows, so plans start at row 1.
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        assertEquals("肺癌术后随访", text(row(plans, 1), R.id.tv_name));
        return plans;
    }

    private static Activity start(Class<? extends Activity> screen, Intent extras) throws Exception {
        // setClass changes the given intent itself, which then carries the screen to open.
        return AppLauncher.follow(extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /** The activity result the screen started for one would give. */
    private static void answer(Activity activity, int code, Intent data) throws Exception {
        // getNextStartedActivity takes the oldest intent still queued, so answer must follow the
        // click that started the screen, before any other start.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, code, data);
        AppLauncher.settle();
    }

    /** Taps a view of the screen; xUtils drops a click that comes within 300 ms of the one before. */
    private static void click(Activity activity, int id) throws InterruptedException {
        // Every click waits this long, so clicks made through performClick or tap are not delayed.
        Thread.sleep(300);
        activity.findViewById(id).performClick();
    }

    /** A row as the list shows it (header rows counted). */
    private static View row(ListView list, int position) {
        // Passing no view to reuse makes the adapter build a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    /** The delete button of a row's swipe menu. */
    private static View swipeMenu(ListView list, int position) {
        // Relies on the row's second child being the menu and on the menu's first child being
        // delete; a change of the row layout breaks this.
        return ((ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1)).getChildAt(0);
    }

    /** Taps the text in the latest window that shows it (popups and dialogs included). */
    private static void tap(String text) {
        // Windows are searched from the last one back, so an open popup or dialog is searched
        // before the screen below it.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), text);
            if (found != null) {
                found.performClick();
                return;
            }
        }
        // The error lists the windows searched, to show what was on screen when the text was
        // missing.
        throw new AssertionError("not shown: " + text + " in " + windows);
    }

    /**
     * Searches depth first, parent before children, and matches the whole text exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views of a type in the latest window that has any. */
    private static <T extends View> List<T> views(Class<T> type) {
        // The search stops at the newest window that has any views of the type, so views of older
        // windows are never mixed in.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<T> found = new ArrayList<>();
        for (int i = windows.size() - 1; found.isEmpty() && i >= 0; i--) {
            collect(windows.get(i), type, found);
        }
        return found;
    }

    /**
     * Collects in tree order, parent before children, which is the order the wheels of the date
     * picker are indexed in.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
