package com.galvavex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.AddQuickReplyActivity;
import com.galvavex.assistant.activity.follow_up.DepartIntroActivity;
import com.galvavex.assistant.activity.follow_up.EducationDetailActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpRegistActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpReplyActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpTableActivity;
import com.galvavex.assistant.activity.fragment.FollowUpPagerFragment;
import com.galvavex.assistant.activity.fragment.FollowUpToolFragment;
import com.galvavex.assistant.activity.fragment.GroupMessageFragment;
import com.galvavex.assistant.activity.fragment.MessageLabelFragment;
import com.galvavex.assistant.activity.patient.PatientListActivity;
import com.galvavex.assistant.common.DoublePickerPopup;
import com.galvavex.assistant.data.DepartTable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The follow-up tools: inbox, report and tool pages, education, surveys, the department page, quick replies, mass message, QR code, invitations. */
public class ToolTest extends StandInTest {

    @Test
    public void inboxListsConversationsNewestFirstAndOpensTheChat() throws Exception {
        // The record changes before the inbox opens, so the list is built from the updated
        // message.
        server.find("messages", "id", "4").put("read", "Y");
        ListView list = inbox();
        // The adapter counts two rows ahead of the conversations, which is why the first
        // conversation is at position 2 and counts below subtract 2.
        View first = row(list, 2);

        assertEquals(2, list.getAdapter().getCount() - 2);
        assertEquals("赵丽华", text(first, R.id.tv_name));
        assertEquals("赵丽华已填写就诊信息，请关联病历", text(first, R.id.tv_desc));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_mark).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_heart).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_mark).getVisibility());
        // performItemClick calls the list's item-click listener directly, with no touch handling
        // in between.
        list.performItemClick(first, 2, 0);
        Intent chat = started();
        assertEquals(FollowUpChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("502", chat.getStringExtra("wx_pid"));
        assertEquals("赵丽华", chat.getStringExtra("param_nickname"));
    }

    @Test
    public void inboxDeleteRemovesTheConversation() throws Exception {
        ListView list = inbox();
        // getChildAt counts from the first visible row, so adapter position 2 is shifted by
        // getFirstVisiblePosition to find its child.
        View shown = list.getChildAt(2 - list.getFirstVisiblePosition());
        float y = shown.getTop() + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and an x position as a fraction of the list width; the finger
        // goes from 90% to 10% of the width along the row's middle, a leftward drag of the row.
        for (float[] at : new float[][]{{MotionEvent.ACTION_DOWN, 0.9f}, {MotionEvent.ACTION_MOVE, 0.6f}, {MotionEvent.ACTION_MOVE, 0.1f},
                {MotionEvent.ACTION_UP, 0.1f}}) {
            // All four events share one time, and MotionEvent.obtain takes the x, y and meta state
            // at the end.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) at[0], list.getWidth() * at[1], y, 0));
        }
        AppLauncher.settle();
        // A positive horizontal scroll of the row shows that the swipe moved it over to uncover
        // its menu.
        assertTrue(shown.getScrollX() > 0); // swiped open

        // The delete button is found by its label among the row's views, and the first match is
        // clicked.
        withText(shown, getString(R.string.btn_delete)).get(0).performClick();
        AppLauncher.settle();

        // Only one conversation is left after the delete, so the other one moves up to position 2.
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertEquals("王建国", text(row(list, 2), R.id.tv_name));
        assertTrue(server.list("messages").stream().noneMatch(m -> "502".equals(((JSONObject) m).getString("wx_pid"))));
    }

    @Test
    public void reportAndMedicalToolsOpenTheServerPages() throws Exception {
        Activity report = tool(0, 0);
        Activity tools = tool(1, 0);

        assertEquals(WebViewActivity.class, report.getClass());
        // The token is read from the app, because it belongs to the current login; startsWith
        // leaves room for parameters after it.
        assertTrue(loaded(report).startsWith("https://api.clinic-app.example/Chart/Follow_chart?dbname=db_lung&token="
                + GalvaVexApp.getInstance().getToken()));
        assertTrue(loaded(tools).startsWith("https://api.clinic-app.example/Medical/MedicalTools"));
    }

    @Test
    public void educationDetailSendsToPickedPatientsAndSharesThroughTheStandIn() throws Exception {
        ListView list = find(tool(0, 3), R.id.listView);
        // The education list also has two extra rows ahead of its items, so it holds three
        // educations here.
        assertEquals(3, list.getAdapter().getCount() - 2);

        // The listener is given a null view, so it has to work from the position alone; position 2
        // is the first education.
        list.performItemClick(null, 2, 0);
        Activity detail = AppLauncher.settle();
        assertEquals(EducationDetailActivity.class, detail.getClass());
        assertEquals("化疗期间饮食建议", text(detail.getWindow().getDecorView(), R.id.tv_title));
        detail.findViewById(R.id.tv_send_education).performClick();
        Intent pick = started();
        assertEquals(PatientListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("2", pick.getStringExtra("education_id"));
        assertTrue(pick.getBooleanExtra("jump_from_education_detail", false));
        AppLauncher.settle(); // the screens' click handlers skip a second tap within 300 ms
        detail.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();
        // showedToast matches any toast shown so far, not only the latest, and the text must match
        // exactly, leading space included.
        assertTrue(ShadowToast.showedToast(" 分享失败啦"));
    }

    @Test
    public void educationPickedInMultiSelectGoesOnTheDepartmentPage() throws Exception {
        // Multi-select education is reached from the department page, which is grid position 5 on
        // page 0.
        tool(0, 5).findViewById(R.id.ll_patient_education).performClick();
        Activity education = AppLauncher.settle();
        ListView list = find(education, R.id.listView);

        // row() asks the adapter for fresh row views, so these clicks reach whatever listener
        // getView set on each checkbox.
        row(list, 2).findViewById(R.id.cb_select).performClick();
        row(list, 3).findViewById(R.id.cb_select).performClick();
        education.findViewById(R.id.tv_confirm).performClick();
        AppLauncher.settle();

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // show_group "1" puts an education on the department page; removing it from the page sets
        // it back to "0", as a later test checks.
        assertEquals("1", server.find("educations", "id", "2").getString("show_group"));
        assertEquals("1", server.find("educations", "id", "3").getString("show_group"));
        assertTrue(education.isFinishing());
    }

    @Test
    public void surveyTableOpensItsPage() throws Exception {
        // The survey list sits inside a pull-to-refresh wrapper; the inner ListView adds header
        // rows and one row at the end, hence headers and 1 are subtracted.
        ListView list = ((PullToRefreshListView) find(tool(0, 4), R.id.listView)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - 1);

        // getHeaderViewsCount() is the position of the first survey.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        // The URL carries the database name and the current token after the survey id.
        assertEquals("https://survey.example/q?q_id=1&dbname=db_lung&token=" + GalvaVexApp.getInstance().getToken(),
                started().getStringExtra("url_webview"));
    }

    @Test
    public void surveyTableInSelectionModeIsHandedBack() throws Exception {
        login();
        // Started directly with the selection extra, so the table screen gives back the pick as
        // its result instead of opening a page.
        Activity tables = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FollowUpTableActivity.class)
                .putExtra("is_followup_plan_selected", true));
        ListView list = ((PullToRefreshListView) find(tables, R.id.listView)).getRefreshableView();

        // The select button of the second survey row; the DepartTable of that row is what is
        // handed back.
        row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.tv_select).performClick();

        // setResult is recorded on the activity's shadow, which is why the result code and intent
        // are read there.
        assertEquals(Activity.RESULT_OK, shadowOf(tables).getResultCode());
        assertEquals("疼痛评分表", ((DepartTable) shadowOf(tables).getResultIntent().getSerializableExtra("extra_followup_table_id")).getQ_name());
    }

    @Test
    public void departmentPageShowsTheDepartmentAndTheManagerEditsTheIntro() throws Exception {
        Activity page = tool(0, 5);
        assertEquals("青禾市第一人民医院", text(page.getWindow().getDecorView(), R.id.tv_hospital));
        assertEquals("肿瘤内科", text(page.getWindow().getDecorView(), R.id.tv_depart));
        assertEquals("周一上午、周二下午、周四上午、周四下午", text(row(find(page, R.id.lv_outTime), 0), R.id.tv_desc));
        // The default data has two notices and one education on the page, and the notice and
        // education tests start from these counts.
        assertEquals(2, ((ListView) find(page, R.id.lv_placard)).getAdapter().getCount());
        assertEquals(1, ((ListView) find(page, R.id.listView)).getAdapter().getCount());

        page.findViewById(R.id.tv_introduction).performClick();
        Activity intro = AppLauncher.settle();
        assertEquals("肿瘤内科门诊与住院随访。", text(intro.getWindow().getDecorView(), R.id.et_input));
        save(intro, "肿瘤内科：化疗、靶向与免疫治疗随访。");

        assertEquals("肿瘤内科：化疗、靶向与免疫治疗随访。", server.find("departments", "gid", "10").getString("intro"));
    }

    @Test
    public void departmentManagerAddsEditsAndDeletesNotices() throws Exception {
        Activity page = tool(0, 5);
        ListView notices = find(page, R.id.lv_placard);

        page.findViewById(R.id.ll_placard).performClick();
        // A new notice is stored as record 3, the next after records 1 and 2 in the default data.
        save(AppLauncher.settle(), "下周一起门诊移至三楼。");
        assertEquals("下周一起门诊移至三楼。", server.find("notices", "id", "3").getString("notice"));

        // Tapping a notice opens it for editing; position 0 is record 1.
        notices.performItemClick(null, 0, 0);
        save(AppLauncher.settle(), "本周四下午MDT改至周五。");
        assertEquals("本周四下午MDT改至周五。", server.find("notices", "id", "1").getString("notice"));

        // The long-click listener is called directly with a null view, and the dialog it opens
        // offers popu_view_item, which deletes position 1, record 2.
        notices.getOnItemLongClickListener().onItemLongClick(notices, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popu_view_item).performClick();
        AppLauncher.settle();
        assertNull(server.find("notices", "id", "2"));
        // Only one notice remains on the list, so position 0 below is record 1 again.
        assertEquals(1, notices.getAdapter().getCount());

        notices.performItemClick(null, 0, 0);
        Activity edit = AppLauncher.settle();
        // The edit screen can also delete its notice, through tv_del.
        edit.findViewById(R.id.tv_del).performClick();
        AppLauncher.settle();
        assertNull(server.find("notices", "id", "1"));
    }

    @Test
    public void departmentManagerChangesThePictureFromTheAlbumOrTheCamera() throws Exception {
        Activity page = tool(0, 5);
        // Three bytes are enough for the album pick, because only the upload of the file is
        // checked here, not a decoded picture.
        File picture = File.createTempFile("depart", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});

        page.findViewById(R.id.ll_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // started() supplies the album picker's own intent, so the result reaches the page as the
        // answer to that request, with the path under select_result.
        shadowOf(page).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("select_result", picture.getPath()));
        AppLauncher.settle();

        assertTrue(server.find("departments", "gid", "10").getString("pic").startsWith(server.baseUrl() + "/files/"));

        page.findViewById(R.id.ll_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // shoot answers the camera request the dialog started, and the same bytes must come back
        // from the address now stored on the department.
        byte[] shot = shoot(page);
        assertArrayEquals(shot, download(server.find("departments", "gid", "10").getString("pic")));
    }

    @Test
    public void departmentManagerRemovesAnEducationItem() throws Exception {
        ListView educations = find(tool(0, 5), R.id.listView);

        educations.getOnItemLongClickListener().onItemLongClick(educations, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popu_view_item).performClick();
        AppLauncher.settle();

        // Removing from the page clears show_group but keeps the education record.
        assertEquals("0", server.find("educations", "id", "1").getString("show_group"));
        assertEquals(0, educations.getAdapter().getCount());
    }

    @Test
    public void departmentPageIsReadOnlyForOthers() throws Exception {
        // With group set to "0" for user 100 the page refuses edits: a tap on the intro gives the
        // no-permission toast and a tap on a notice starts no editor.
        server.find("users", "userid", "100").put("group", "0");
        Activity page = tool(0, 5);

        page.findViewById(R.id.tv_introduction).performClick();
        assertEquals(getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        ((ListView) find(page, R.id.lv_placard)).performItemClick(null, 0, 0);

        assertNull(started());
    }
    @Test
    public void quickReplyAddedEditedAndDeleted() throws Exception {
        // Grid position 6 opens the quick replies.
        Activity replies = tool(0, 6);
        ListView list = ((PullToRefreshSwipeMenuListView) find(replies, R.id.listView)).getRefreshableView();
        // This swipe-menu list has header rows but no extra row at the end, unlike the survey
        // list.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        replies.findViewById(R.id.tv_replay).performClick();
        save(AppLauncher.settle(), "术后一个月复查胸部CT。");
        // The new reply is stored as record 3, after the two already in the data.
        assertEquals("术后一个月复查胸部CT。", server.find("quick_replies", "id", "3").getString("replay"));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity edit = AppLauncher.settle();
        assertEquals("您好，请按时服药，有不适随时联系。", text(edit.getWindow().getDecorView(), R.id.et_input));
        save(edit, "您好，请按时服药。");
        assertEquals("您好，请按时服药。", server.find("quick_replies", "id", "1").getString("replay"));

        // Position headers + 1 is the second reply, record 2, which the dialog item deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popu_view_item).performClick();
        AppLauncher.settle();
        assertNull(server.find("quick_replies", "id", "2"));
    }

    @Test
    public void emptyQuickReplyIsNotSent() throws Exception {
        login();
        Activity add = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AddQuickReplyActivity.class));

        save(add, "");

        assertEquals(getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("quick_replies").size());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void quickReplyInSelectionModeIsHandedBackToTheChat() throws Exception {
        login();
        Activity replies = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FollowUpReplyActivity.class)
                .putExtra("is_followup_selected", true));
        ListView list = ((PullToRefreshSwipeMenuListView) find(replies, R.id.listView)).getRefreshableView();

        // Selection mode hands the second reply's text back in param_content instead of opening an
        // editor.
        row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.tv_select).performClick();

        assertEquals("请下周来门诊复查血常规。", shadowOf(replies).getResultIntent().getStringExtra("param_content"));
    }

    @Test
    public void massMessageByLabelSearchesSelectsAllAndOpensTheGroupChat() throws Exception {
        Activity select = tool(0, 7);
        // The mass-message screen holds one fragment for each way of choosing patients; fragment()
        // finds each one by class.
        View labels = fragment(select, MessageLabelFragment.class).getView();
        ExpandableListView list = find(labels, R.id.listView);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // getChildView is given no view to reuse, so it builds the row fresh.
        assertEquals("王建国", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.tv_name)); // still follows

        ((EditText) find(labels, R.id.et_input)).setText("赵");
        // The list filters as the text changes; a search with no match shows the empty message in
        // tv_message.
        assertEquals("抱歉，未找到相关结果", text(labels, R.id.tv_message));
        ((EditText) find(labels, R.id.et_input)).setText("王");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        ((CheckBox) find(labels, R.id.cb_select_all)).setChecked(true);
        assertEquals("1", text(find(labels, R.id.rl_bootom), R.id.tv_num));
        find(labels, R.id.tv_confirm).performClick();

        Intent chat = started();
        assertEquals(FollowUpChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("501", chat.getStringExtra("wx_pid"));
        assertTrue(chat.getBooleanExtra("is_group", false));
        assertEquals("群发助手", chat.getStringExtra("from"));

        AppLauncher.settle();
        find(labels, R.id.rl_dbName).performClick();
        // The database picker is a popup window; setInitPosition(1) moves it to the second
        // database before confirming.
        DoublePickerPopup databases = (DoublePickerPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        databases.picker.setInitPosition(1);
        databases.confirmButton.performClick();
        AppLauncher.settle();
        assertEquals("乳腺癌", text(labels, R.id.tv_dbName));
        // The other database gives this label list no groups.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        View groups = fragment(select, GroupMessageFragment.class).getView();
        ExpandableListView byGroup = find(groups, R.id.listView);
        ((EditText) find(groups, R.id.et_input)).setText("赵"); // only 化疗中 is left
        // A child click takes the flat position, which counts group rows too; getFlatListPosition
        // turns the packed group 0, child 0 into it.
        byGroup.performItemClick(byGroup, byGroup.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals("502", started().getStringExtra("wx_pid"));
    }

    @Test
    public void departmentQrCodeShareOpensTheInvitation() throws Exception {
        Activity main = followTab();
        // The QR screen opens from the right button of the follow-up pager fragment, not from the
        // grid.
        fragment((FragmentActivity) main, FollowUpPagerFragment.class).getView().findViewById(R.id.btn_right).performClick();
        Activity qr = AppLauncher.settle();
        assertEquals(DepartIntroActivity.class, qr.getClass());
        // The app joins the hospital and the department with three spaces.
        assertEquals("青禾市第一人民医院   肿瘤内科", text(qr.getWindow().getDecorView(), R.id.tv_hospital));

        qr.findViewById(R.id.btn_right).performClick();
        // The dialog item with id camera opens the invitation form here.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();

        assertEquals(FollowUpRegistActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void invitationIsKeptWithThePreviewText() throws Exception {
        Activity regist = regist();
        // The preview text is taken from the screen, and the stored content must equal it with the
        // patient's name and a comma in front.
        String template = text(regist.getWindow().getDecorView(), R.id.tv_content);
        assertTrue(template.contains("林医生"));

        ((EditText) regist.findViewById(R.id.et_name)).setText("周华");
        ((EditText) regist.findViewById(R.id.et_phone)).setText("13900000601");
        regist.findViewById(R.id.btn_send).performClick();
        AppLauncher.settle();

        JSONObject invitation = server.find("invitations", "phone", "13900000601");
        assertEquals("周华", invitation.getString("name"));
        assertEquals("周华," + template, invitation.getString("content"));
        assertTrue(regist.isFinishing());
    }

    @Test
    public void invitationNeedsANameAndAGoodPhoneNumber() throws Exception {
        Activity regist = regist();
        ((EditText) regist.findViewById(R.id.et_phone)).setText("13900000601");
        regist.findViewById(R.id.btn_send).performClick();
        assertEquals(getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());
        // Settled before the next tap, so the screen's guard against quick second taps lets it
        // through.
        AppLauncher.settle();

        ((EditText) regist.findViewById(R.id.et_name)).setText("周华");
        ((EditText) regist.findViewById(R.id.et_phone)).setText("1390000");
        regist.findViewById(R.id.btn_send).performClick();
        AppLauncher.settle();

        assertTrue(ShadowToast.showedToast("手机号码格式不正确"));
        assertTrue(server.list("invitations").isEmpty());
        assertTrue(!regist.isFinishing());
    }

    private Activity regist() throws Exception {
        login();
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FollowUpRegistActivity.class));
    }

    /**
     * The editor screens share et_input for the text and btn_right for saving, so this one helper
     * serves notices, the intro and quick replies.
     */
    private static void save(Activity editor, String text) throws Exception {
        ((EditText) editor.findViewById(R.id.et_input)).setText(text);
        editor.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();
    }

    private ListView inbox() throws Exception {
        followTab();
        // FollowUpToolFragment is reached through its static getInstance, so the tab has to be
        // opened first for that fragment to have a view.
        return ((PullToRefreshSwipeMenuListView) find(FollowUpToolFragment.getInstance().getView(), R.id.listView)).getRefreshableView();
    }

    private static String loaded(Activity web) {
        // The web view sits inside a pull-to-refresh wrapper, and Robolectric's shadow records the
        // last URL it was asked to load.
        return shadowOf(((PullToRefreshWebView) web.findViewById(R.id.web)).getRefreshableView()).getLastLoadedUrl();
    }

    /**
     * Kept per test object; JUnit builds a new object for each test, so each test logs in once
     * however many tools it opens.
     */
    private Activity main;

    Activity followTab() throws Exception {
        if (main == null) {
            main = login();
            // The tab's radio button gets a touch like the login button, then settle lets the
            // tab's content load.
            touch(main, R.id.rb_follow);
            AppLauncher.settle();
        }
        return main;
    }

    /** Taps a tool of the follow-up tab's grid (page 0 has eight tools, page 1 one) and gives the screen it opens. */
    Activity tool(int page, int position) throws Exception {
        // Every grid in the window is checked and told apart by its item count, so only the grid
        // of the asked page gets the tap.
        for (View grid : withId(followTab().getWindow().getDecorView(), R.id.grid_view)) {
            if (((GridView) grid).getAdapter().getCount() == (page == 0 ? 8 : 1)) {
                ((GridView) grid).performItemClick(null, position, 0);
            }
        }
        // Whatever settle gives is returned, whether a new activity or null.
        return AppLauncher.settle();
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of the type among those the support fragment manager holds,
        // or null when none is attached.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The row a list shows at a position (headers counted), as its adapter makes it. */
    static View row(AdapterView<?> list, int position) {
        // getView is given no view to recycle, so the row it builds is not attached to the list;
        // it serves for reading texts and for clicks the adapter wired up.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        // The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
        // result is assigned.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    static List<View> withId(View root, int id) {
        return views(root, view -> view.getId() == id);
    }

    static List<View> withText(View root, String text) {
        return views(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /**
     * Depth first, each view before its children, so matches come in layout order, and the root
     * itself is tested too.
     */
    private static List<View> views(View root, java.util.function.Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        // The loop condition checks for a ViewGroup before each step, so a plain view ends the
        // walk at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), test));
        }
        return found;
    }
}
