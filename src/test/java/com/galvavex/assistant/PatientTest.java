/*
 * Covers the follow-up tab's patient list fragment and the screens it leads to. These include
 * patient groups and their management, the patient profile and its grid, special attention,
 * linking patients to cases, uploaded records and filled surveys. Tests reach screens by logging
 * in and either clicking through or sending an intent with wx_pid. next() advances the looper and
 * hands back the next requested activity intent without starting it, so extras can be checked
 * without leaving the current screen. adapter() unwraps list adapters to the app's own class, and
 * tap() spaces out clicks on xUtils-bound views. Outcomes are read from the server's wxpatients,
 * subgroups, cases, patient_uploads and case_imgs records.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.WrapperListAdapter;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.activity.fragment.GroupMessageFragment;
import com.galvavex.assistant.activity.patient.AssociateCaseActivity;
import com.galvavex.assistant.activity.patient.LinkedCaseActivity;
import com.galvavex.assistant.activity.patient.PatientAffairRemindActivity;
import com.galvavex.assistant.activity.patient.PatientListActivity;
import com.galvavex.assistant.activity.patient.PatientTableActivity;
import com.galvavex.assistant.activity.patient.PatientUploadActivity;
import com.galvavex.assistant.activity.patient.adapter.GroupListTouchAdapter;
import com.galvavex.assistant.activity.patient.adapter.PatientCaseAdapter;
import com.galvavex.assistant.activity.patient.adapter.PatientTableAdapter;
import com.galvavex.assistant.activity.patient.adapter.PatientUploadAdapter;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.common.LabelPickerWindow;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.fragment.PatientListFragment;
import com.galvavex.assistant.activity.fragment.search.PatientExpandableAdapter;
import com.galvavex.assistant.activity.patient.PatientGMActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientMsgSettingActivity;
import com.galvavex.assistant.activity.patient.UpdateRemarkActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patients sub-tab of the follow-up tab (PatientListFragment) and the screens it leads to. */
public class PatientTest extends StandInTest {

    /** Logs in and gives the patient list fragment that the follow-up tab holds. */
    private PatientListFragment patients() throws Exception {
        // login() returns main, which is a FragmentActivity whose fragment managers hold the
        // patient list.
        FragmentActivity main = (FragmentActivity) login();
        return find(main.getSupportFragmentManager());
    }

    private static PatientListFragment find(FragmentManager manager) {
        // Searches depth first: each fragment is checked, then its child fragments. The first
        // PatientListFragment wins, and the result is null when none exists at any depth.
        for (Fragment fragment : manager.getFragments()) {
            PatientListFragment found = fragment instanceof PatientListFragment ? (PatientListFragment) fragment
                    : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in, then opens a screen with the extra wx_pid, as the app's callers do. */
    private Activity open(Class<? extends Activity> screen, String wxPid) throws Exception {
        login();
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("wx_pid", wxPid));
    }

    /** Lets the app run (answers of the stand-in included) and gives the next activity it asked for, not started. */
    private static Intent next() throws Exception {
        // The looper is advanced in three one-second steps, three seconds in all, before the queue
        // of started activities is read.
        for (int i = 0; i < 3; i++) {
            AppLauncher.idle(Duration.ofSeconds(1));
        }
        // Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
        // consumes one request and gives null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the first view under root that shows the text. */
    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // A text match always counts as found, whether or not a listener handled the click, so
            // the search stops at the first matching view.
            return root.performClick() || true;
        }
        // The loop condition checks the type, so a view that is not a ViewGroup skips the loop and
        // yields false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The app's own adapter of a list, under the header and swipe-menu wrappers. */
    @SuppressWarnings("unchecked")
    private static <T> T adapter(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // Header-view and swipe-menu wrappers can nest, so unwrapping repeats until the adapter is
        // no longer a wrapper. A caller asking for the wrong type gets a ClassCastException at its
        // own assignment.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (T) adapter;
    }

    /** A click on a view bound through xUtils, which drops a second click within 300 ms of the last. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // Sleeping 350 ms clears xUtils's 300 ms window, so this click counts even right after an
        // earlier one.
        Thread.sleep(350);
        activity.findViewById(id).performClick();
    }

    private static ListView list(Activity activity) {
        // The pull-to-refresh view wraps the real ListView, and getRefreshableView gives the one
        // that holds the adapter.
        return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
    }

    private JSONObject patient(String wxPid) {
        return server.find("wxpatients", "wx_pid", wxPid);
    }

    @Test
    public void patientsShowGroupedWithCountsTheNameSearchAndKeepExpandedGroups() throws Exception {
        PatientListFragment fragment = patients();
        View view = fragment.getView();
        ExpandableListView list = ((PullToRefreshExpandableListView) view.findViewById(R.id.listView)).getRefreshableView();
        PatientExpandableAdapter adapter = (PatientExpandableAdapter) list.getExpandableListAdapter();

        // The fixture yields three groups, with the ungrouped one first holding 2 patients, 4
        // followed patients in all, and 3 patients without a case.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("未分组", adapter.getGroupAt(0).getGroupName());
        assertEquals("2", adapter.getGroupAt(0).getPatientCount());
        assertEquals("术后随访", adapter.getGroupAt(1).getGroupName());
        assertEquals("已随访4位患者", ((TextView) view.findViewById(R.id.tv_patient_num)).getText().toString());
        assertEquals("3", ((TextView) view.findViewById(R.id.rl_nonRelateCase).findViewById(R.id.tv_num)).getText().toString());

        list.expandGroup(1);
        // the header's arrow follows the expanded state; the check icon keeps its own image
        View header = adapter.getGroupView(1, true, null, list);
        assertEquals(R.mipmap.group_manager_down, shadowOf(((ImageView) header.findViewById(R.id.iv_direct)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.group_check, shadowOf(((ImageView) header.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        server.find("subgroups", "sub_gid", "1").put("sub_gname", "术后");
        // After a server-side rename and a reload, the new name shows. Group 1 stays expanded and
        // group 2 stays collapsed, so the reload keeps each group's expanded state.
        fragment.loadPatientGroups();
        next();
        assertEquals("术后", adapter.getGroupAt(1).getGroupName());
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(2));

        ((EditText) view.findViewById(R.id.et_input)).setText("王");
        assertEquals(2, adapter.getGroupCount());
        assertEquals("王建国", adapter.getChildAt(0, 0).getName());
        // The child's packed position is converted to a flat list position, which is what
        // performItemClick expects.
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Activity info = AppLauncher.settle();
        assertEquals(PatientInfoActivity.class, info.getClass());
        assertEquals("504", info.getIntent().getStringExtra("wx_pid"));

        // the doctor has two databases: the label filter offers them in the two-wheel picker
        view.findViewById(R.id.rl_labelChoose).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LabelPickerWindow);
        // 重点随访 of the first database (after its "all patients"): only the patient whose case carries it
        ((LoopView) picker.findViewById(R.id.picker_second)).setInitPosition(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        next();
        assertEquals("重点随访", ((TextView) view.findViewById(R.id.tv_labelName)).getText().toString());
        assertEquals("已随访1位患者", ((TextView) view.findViewById(R.id.tv_patient_num)).getText().toString());
        // The label filter leaves one group, holding only patient 501, and shows it expanded.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("501", adapter.getChildAt(0, 0).getPatientId());
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndAPatientMoved() throws Exception {
        PatientListFragment fragment = patients();
        fragment.getView().findViewById(R.id.groupManager).performClick();
        Activity gm = AppLauncher.settle();
        assertEquals(PatientGMActivity.class, gm.getClass());
        AdapterView<?> groups = ((PullToRefreshSwipeMenuListView) gm.findViewById(R.id.listView)).getRefreshableView();
        // The wrapped adapter also counts one header row, so four rows would mean three groups:
        // here the count minus one gives the 2 groups.
        assertEquals(2, groups.getAdapter().getCount() - 1);

        gm.findViewById(R.id.btn_new_group).performClick();
        // the dialog's own check: no empty name
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name only toasts ts_message and leaves the dialog open, so the same dialog is
        // filled in next.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(gm.getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("复查");
        dialog.findViewById(R.id.btn_ok).performClick();
        next();
        GroupListTouchAdapter adapter = adapter(groups);
        assertEquals(3, adapter.getCount());

        // The new group is row 2 with sub_gid 3. Renaming it and pressing IME done saves the name
        // on the server.
        EditText name = adapter.getView(2, null, groups).findViewById(R.id.tv_name);
        name.setText("复查组");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        next();
        assertEquals("复查组", server.find("subgroups", "sub_gid", "3").getString("sub_gname"));

        // The first delete text in the list belongs to group 1. Deleting that group clears patient
        // 501's sub_gid to an empty string.
        assertTrue(click(groups, gm.getString(R.string.btn_delete)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        next();
        assertEquals(null, server.find("subgroups", "sub_gid", "1"));
        assertEquals("", patient("501").getString("sub_gid"));

        // from the profile: the patient's group is marked, another one chosen
        Activity info = AppLauncher.follow(new Intent(gm, PatientInfoActivity.class).putExtra("wx_pid", "503"));
        tap(info, R.id.btn_group);
        Activity move = AppLauncher.settle();
        AdapterView<?> choices = ((PullToRefreshSwipeMenuListView) move.findViewById(R.id.listView)).getRefreshableView();
        // Row 1 of the choice list is group 2. Selecting it and saving with btn_right moves
        // patient 503 to sub_gid 2.
        View chemo = ((Adapter) adapter(choices)).getView(1, null, choices);
        assertEquals("化疗中", ((TextView) chemo.findViewById(R.id.tv_name)).getText().toString());
        touch(chemo);
        tap(move, R.id.btn_right);
        next();
        assertEquals("2", patient("503").getString("sub_gid"));
    }

    @Test
    public void profileShowsThePatientAndSetsAttentionRemarkAndScreening() throws Exception {
        // The flag is preset to 1 so that the first switch tap below turns it off.
        patient("501").put("is_especially", "1");
        Activity info = open(PatientInfoActivity.class, "501");
        assertEquals("王建国", text(info, R.id.tv_name));
        assertEquals("术后随访", text(info, R.id.tv_group));
        assertEquals("王建国", text(info, R.id.tv_relate_case));
        assertEquals("查看病历", text(info, R.id.tv_more));

        for (String now : new String[]{"0", "1"}) { // one tap turns it off, the next back on
            info.findViewById(R.id.iv_special_attention_switch).performClick();
            next();
            assertEquals(now, patient("501").getString("is_especially"));
        }

        info.findViewById(R.id.ll_remarkts).performClick();
        Activity remark = AppLauncher.settle();
        assertEquals(UpdateRemarkActivity.class, remark.getClass());
        ((EditText) remark.findViewById(R.id.et_input)).setText("家属陪同复诊");
        // btn_right saves the remark typed on the remark screen to the patient's comment.
        remark.findViewById(R.id.btn_right).performClick();
        next();
        assertEquals("家属陪同复诊", patient("501").getString("comment"));

        info.findViewById(R.id.btn_right).performClick();
        Activity settings = AppLauncher.settle();
        assertEquals(PatientMsgSettingActivity.class, settings.getClass());
        // Tapping the screening switch stores Y in the patient's screen field.
        settings.findViewById(R.id.iv_screen).performClick();
        next();
        assertEquals("Y", patient("501").getString("screen"));
    }

    @Test
    public void profileOpensTheCaseTheGridScreensAndTheChat() throws Exception {
        server.list("schedules").clear(); // 501 without schedules: see the schedule cell below
        Activity info = open(PatientInfoActivity.class, "501");
        GridView grid = info.findViewById(R.id.grid_view);
        // The first grid cell counts 501's two uploaded records, the same two the upload screen
        // lists further down.
        assertEquals("2", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_count)).getText().toString());

        tap(info, R.id.btn_view_case);
        Intent viewCase = next();
        assertEquals(ViewCaseActivity.class.getName(), viewCase.getComponent().getClassName());
        // The case opens with 501's linked case id 1 and the current database.
        assertEquals("1", viewCase.getStringExtra("patient_id"));
        assertEquals("db_lung", viewCase.getStringExtra("database"));
        tap(info, R.id.btn_send);
        Intent chat = next();
        assertEquals(FollowUpChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王建国", chat.getStringExtra("param_nickname"));

        // The four clicks go to cells 0, 3, 1 and 1. They should open uploads, then tables, then
        // nothing on the schedule cell's first press, where a popup shows instead, then affair
        // reminders on the second press.
        int[] order = {0, 3, 1, 1};
        Class<?>[] screens = {PatientUploadActivity.class, PatientTableActivity.class, null, PatientAffairRemindActivity.class};
        for (int i = 0; i < order.length; i++) {
            grid.performItemClick(grid.getChildAt(order[i]), order[i], order[i]);
            Intent started = next();
            // the schedule cell of a patient without schedules offers a popup the first time only
            assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
            assertTrue(started == null || "501".equals(started.getStringExtra("wx_pid")));
        }

        // re-link: nothing entered from the patient's uploads and no case bears his name but his own
        tap(info, R.id.btn_relation);
        Intent relink = next();
        assertEquals(LinkedCaseActivity.class.getName(), relink.getComponent().getClassName());

        // Cell 2 requests the follow-up plan and also finishes the profile.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(FollowUpPlanActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void specialAttentionListsOpensAddsAndRemovesPatients() throws Exception {
        PatientListFragment fragment = patients();
        fragment.getView().findViewById(R.id.special_attention).performClick();
        Activity special = AppLauncher.settle();
        ListView list = ((PullToRefreshSwipeMenuListView) special.findViewById(R.id.listView)).getRefreshableView();
        // One patient is under special attention. Position 1 is clicked because position 0 is the
        // list's header, and it opens patient 502.
        assertEquals(1, ((Adapter) adapter(list)).getCount());
        list.performItemClick(list, 1, 1);
        assertEquals("502", next().getStringExtra("wx_pid"));

        tap(special, R.id.tv_add_attention);
        FragmentActivity picker = (FragmentActivity) AppLauncher.settle();
        assertEquals(PatientListActivity.class, picker.getClass());
        GroupMessageFragment groups = (GroupMessageFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_patient_group);
        // The child view is built straight from the fragment's groupAdapter field. Row (0,0) is
        // 503, shown with the cancelled-follow suffix.
        View sun = groups.groupAdapter.getChildView(0, 0, false, null, null);
        assertEquals("孙强(患者已取消关注)", ((TextView) sun.findViewById(R.id.tv_name)).getText().toString());
        sun.findViewById(R.id.cb_select).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        next();
        assertEquals("1", patient("503").getString("is_especially"));

        // btn_right shows each row's dismiss action. The first one found belongs to 502, whose
        // flag drops to 0.
        tap(special, R.id.btn_right);
        assertTrue(click(list, special.getString(R.string.attention_dismiss)));
        next();
        assertEquals("0", patient("502").getString("is_especially"));
    }

    @Test
    public void patientsWithoutACaseShowByMonthAndOpenTheLinkingScreens() throws Exception {
        PatientListFragment fragment = patients();
        fragment.getView().findViewById(R.id.rl_nonRelateCase).performClick();
        Activity report = AppLauncher.settle();
        ListView list = list(report);
        Adapter adapter = adapter(list);
        // The six rows mix month headers with patients. Row 0 is the month of a fixed time,
        // formatted with the same pattern the list uses.
        assertEquals(6, adapter.getCount());
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date(1762000000000L)), adapter.getItem(0));

        // 504 bears the name of a case: the suggestions; 502 none: a database first (the doctor has two)
        adapter.getView(5, null, list).performClick();
        Intent suggestions = next();
        assertEquals(AssociateCaseActivity.class.getName(), suggestions.getComponent().getClassName());
        assertEquals("504", suggestions.getStringExtra("wx_pid"));
        // Row 3 is patient 502, who has no suggested case.
        adapter.getView(3, null, list).performClick();
        Intent databases = next();
        assertEquals(LinkedCaseActivity.class.getName(), databases.getComponent().getClassName());
        assertEquals("502", databases.getStringExtra("wx_pid"));
    }

    @Test
    public void aPatientIsLinkedToTheSuggestedCaseAfterConfirmingTheMoveFromAnother() throws Exception {
        Activity associate = open(AssociateCaseActivity.class, "504");
        ListView list = list(associate);
        PatientCaseAdapter adapter = adapter(list);
        assertEquals(1, adapter.getCount());
        assertEquals("王建国", adapter.getCase(0).getName());
        adapter.getView(0, null, list).findViewById(R.id.cb_select).performClick();

        tap(associate, R.id.btn_right);
        // Case 1 already belongs to 501, so a popup names the current holder first, and 504's pid
        // stays empty until it is confirmed.
        next();
        // case 1 is 501's: the popup names him, nothing moves until confirmed
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("王建国", ((TextView) popup.getContentView().findViewById(R.id.tv_wx_name)).getText().toString());
        assertEquals("", patient("504").getString("pid"));
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        next();
        // Confirming gives case 1 to 504 and clears 501's pid, so a case belongs to one patient at
        // a time.
        assertEquals("1", patient("504").getString("pid"));
        assertEquals("", patient("501").getString("pid"));

        Activity info = AppLauncher.follow(new Intent(associate, PatientInfoActivity.class).putExtra("wx_pid", "504"));
        assertEquals("王建国", text(info, R.id.tv_relate_case));
    }

    @Test
    public void withoutSuggestionsADatabaseIsChosenForTheCaseList() throws Exception {
        Activity linked = open(LinkedCaseActivity.class, "502");
        ListView list = list(linked);
        // Skipping the header rows, position +1 picks the second database, and its code and name
        // travel on to the case list.
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 1);
        Intent cases = next();
        assertEquals(CaseListActivity.class.getName(), cases.getComponent().getClassName());
        assertEquals("db_breast", cases.getStringExtra("database"));
        assertEquals("乳腺癌", cases.getStringExtra("dbname"));
        assertEquals("502", cases.getStringExtra("wx_pid"));
    }

    @Test
    public void uploadedRecordsGoIntoTheLinkedCaseAndThenReLinkingAsksFirst() throws Exception {
        Activity upload = open(PatientUploadActivity.class, "501");
        ListView list = list(upload);
        PatientUploadAdapter adapter = adapter(list);
        assertEquals(2, adapter.getCount());
        assertEquals("血常规", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_checklistname)).getText().toString());

        // the first entry explains the structure first
        adapter.getView(0, null, list).findViewById(R.id.tv_recordCase).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        next();
        // Entering the first record sets its status to 3. It also stores a case_imgs batch signed
        // upload1 under pid 1, starting with the record's image.
        assertEquals("3", server.find("patient_uploads", "id", "1").getString("status"));
        JSONObject batch = server.find("case_imgs", "sign", "upload1");
        assertEquals("1", batch.getString("pid"));
        assertEquals("/files/blood-1.jpg", batch.getJSONArray("imgs").get(0));

        // Edit mode, select all, then confirm enters the remaining record 2.
        tap(upload, R.id.btn_right);
        tap(upload, R.id.cb_select_all);
        tap(upload, R.id.tv_confirm);
        next();
        assertEquals("3", server.find("patient_uploads", "id", "2").getString("status"));

        Activity info = AppLauncher.follow(new Intent(upload, PatientInfoActivity.class).putExtra("wx_pid", "501"));
        tap(info, R.id.btn_relation);
        // With records entered into the linked case, re-linking starts no screen. It first opens a
        // dialog naming the case's patient.
        assertEquals(null, next());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tip)).getText().toString().contains("王建国"));
    }

    @Test
    public void anUploadOfAPatientWithoutACaseAsksToLinkFirst() throws Exception {
        Activity upload = open(PatientUploadActivity.class, "502");
        ListView list = list(upload);
        ((PatientUploadAdapter) adapter(list)).getView(0, null, list).findViewById(R.id.tv_recordCase).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(LinkedCaseActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1", server.find("patient_uploads", "id", "3").getString("status"));
    }

    @Test
    public void surveysThePatientFilledOpenTheirPageAndPlan() throws Exception {
        Activity tables = open(PatientTableActivity.class, "501");
        ListView list = list(tables);
        PatientTableAdapter adapter = adapter(list);
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("生活质量评估表", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // Both web pages get the current database and the session token appended to their query.
        String query = "&dbname=db_lung&token=" + GalvaVexApp.getInstance().getToken();

        first.findViewById(R.id.tv_title).performClick();
        assertEquals(server.baseUrl() + "/survey/answer?id=1" + query, next().getStringExtra("url_webview"));
        first.findViewById(R.id.tv_source).performClick();
        assertEquals(server.baseUrl() + "/followupplan/preview?fp_id=1" + query, next().getStringExtra("url_webview"));
        // a survey sent outside a plan has no plan to open
        adapter.getView(1, null, list).findViewById(R.id.tv_source).performClick();
        // The second survey has no plan, so tapping its source requests nothing.
        assertEquals(null, next());
    }
}
