package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.activity.follow_up.CreatePlanActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up plans and the schedules: the screens of the follow-up tools, a patient's profile and the chat. */
public class ScheduleTest extends StandInTest {

    @Test
    public void ownPlanOpensFromTheListIsTrimmedAndRenamed() throws Exception {
        ListView plans = planList(new Intent());
        assertEquals("共3次随访", text(row(plans, 1), R.id.tv_desc));
        plans.performItemClick(null, 1, 0);
        Activity editor = AppLauncher.settle();
        EditText name = editor.findViewById(R.id.et_name);
        assertEquals("肺癌术后随访", name.getText().toString());
        ListView items = editor.findViewById(R.id.swipeRefreshListView);
        assertEquals("调查表：生活质量量表", text(row(items, 1), R.id.tv_table));
        swipeMenu(items, 0).performClick();
        assertEquals("首次随访事项不可删除！", ShadowToast.getTextOfLatestToast());
        swipeMenu(items, 2).performClick();
        name.setText("肺癌术后随访（简）");
        editor.findViewById(R.id.btn_delete).performClick();
        AppLauncher.settle();

        JSONObject plan = server.find("followupplans", "fp_id", "2");
        assertEquals("肺癌术后随访（简）", plan.getString("fp_name"));
        assertEquals(2, plan.getJSONArray("fp_details").size());
        assertEquals("1", plan.getJSONArray("fp_details").getJSONObject(1).getJSONObject("table").getString("q_id"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void ownPlanIsDeletedByLongPress() throws Exception {
        ListView plans = planList(new Intent());
        plans.getOnItemLongClickListener().onItemLongClick(plans, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popu_view_item).performClick();
        AppLauncher.settle();

        assertNull(server.find("followupplans", "fp_id", "2"));
        assertEquals(0, plans.getAdapter().getCount() - plans.getHeaderViewsCount());
    }

    @Test
    public void newPlanFromTheBlankTemplateNeedsAName() throws Exception {
        login();
        Activity list = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FollowUpPlanActivity.class));
        list.findViewById(R.id.btn_createRelay).performClick();
        Activity editor = AppLauncher.settle();
        editor.findViewById(R.id.btn_delete).performClick();
        AppLauncher.settle();
        assertEquals("请输入方案名称", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("followupplans").size());

        ((EditText) editor.findViewById(R.id.et_name)).setText("乳腺癌化疗随访");
        editor.findViewById(R.id.btn_delete).performClick();
        AppLauncher.settle();
        JSONObject plan = server.find("followupplans", "fp_name", "乳腺癌化疗随访");
        assertEquals("100", plan.getString("userid"));
        assertEquals("复查胸部CT", plan.getJSONArray("fp_details").getJSONObject(2).getString("content"));
    }

    @Test
    public void planGivenToAPatientFromTheProfileWithNewDatesTableAndReminders() throws Exception {
        // as PatientInfoActivity opens the plans of a patient
        ListView plans = planList(new Intent().putExtra("wx_pid", "501").putExtra("is_followup_plan_selected", true)
                .putExtra("patient_info", true));
        plans.performItemClick(null, 1, 0);
        Activity editor = AppLauncher.settle();
        ListView items = editor.findViewById(R.id.swipeRefreshListView);
        assertEquals(DateUtils.today(), text(row(items, 0), R.id.tv_time));

        row(items, 0).findViewById(R.id.tv_time).performClick();
        List<LoopView> wheels = views(LoopView.class);
        wheels.get(0).setInitPosition(2027 - 1900);
        wheels.get(1).setInitPosition(0);
        wheels.get(2).setInitPosition(30);
        tap("确定");
        AppLauncher.settle();
        assertEquals("2027-03-14", text(row(items, 2), R.id.tv_time)); // 1 month (to the month's end), then 2 weeks

        row(items, 2).findViewById(R.id.tv_table).performClick();
        DepartTable table = new DepartTable();
        table.setQ_id("2");
        table.setQ_name("术后症状自评");
        answer(editor, Activity.RESULT_OK, new Intent().putExtra("extra_followup_table_id", table));
        assertEquals("调查表：术后症状自评", text(row(items, 3), R.id.tv_name));

        editor.findViewById(R.id.ll_remind_time).performClick();
        views(LoopView.class).get(0).setInitPosition(2);
        tap("确定");
        editor.findViewById(R.id.btn_delete).performClick();
        AppLauncher.settle();

        JSONObject given = server.find("patientplans", "wx_pid", "501");
        assertEquals("2", given.getString("remind_time"));
        assertEquals("1", given.getString("schdule_stauts"));
        JSONArray details = given.getJSONArray("fp_details");
        assertEquals(DateUtils.parseToSeconds("2027-01-31"), details.getJSONObject(0).getLongValue("time"));
        assertEquals("2", details.getJSONObject(2).getJSONObject("table").getString("q_id"));
        JSONObject schedule = server.find("schedules", "schedule_time", String.valueOf(DateUtils.parseToSeconds("2027-02-28")));
        assertEquals("2", schedule.getString("fp_id"));
        assertEquals(DateUtils.parseToSeconds("2027-02-26"), schedule.getLongValue("remind_time"));
    }

    private ListView planList(Intent extras) throws Exception {
        login();
        Activity list = AppLauncher.follow(extras.setClass(RuntimeEnvironment.getApplication(), FollowUpPlanActivity.class));
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        assertEquals("肺癌术后随访", text(row(plans, 1), R.id.tv_name));
        return plans;
    }

    /** The activity result the screen started for one would give. */
    private static void answer(Activity activity, int code, Intent data) throws Exception {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, code, data);
        AppLauncher.settle();
    }

    /** A row as the list shows it (header rows counted). */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The delete button of a row's swipe menu. */
    private static View swipeMenu(ListView list, int position) {
        return ((ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the text in the window shown last (popups and dialogs included). */
    private static void tap(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View found = find(windows.get(windows.size() - 1), text);
        found.performClick();
    }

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

    private static <T extends View> List<T> views(Class<T> type) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<T> found = new ArrayList<>();
        collect(windows.get(windows.size() - 1), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
