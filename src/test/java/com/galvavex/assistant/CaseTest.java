/*
 * Tests the case database home tab, the case lists and the search screens under Robolectric. Each
 * test logs in and acts through clicks, simulated drags and picker wheels. It lets the app finish
 * through AppLauncher.settle, then compares what the list rows show and what the server stored.
 * The helpers read rows by asking the list adapter for fresh views rather than the laid-out ones,
 * so rows off screen count too. addCase and direct edits of server data must happen before
 * login(), because the app fetches the data when the home loads.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.analysis.AnalysisActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.fragment.DbFragment;
import com.galvavex.assistant.activity.fragment.SearchActivity;
import com.galvavex.assistant.activity.label.LabelManagerActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.standin.StandInServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The case database home (tab 0), its case lists and the search screens, against the stand-in's cases. */
public class CaseTest extends StandInTest {

    @Test
    public void homeShowsTheDatabaseCasesByMonthWithBannersCountAndStatisticsDot() throws Exception {
        View home = home(login());

        // tv_number shows the current database's case count in brackets.
        assertEquals("(2份)", text(home, R.id.tv_number));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_mark).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_banner).getVisibility());
        // Rows alternate month headers and cases, newest month first; rows() reads a header's date
        // and a case's name.
        assertEquals(Arrays.asList("2025-12-01", "王建国", "2025-11-01", "李秀英"), rows(home));
    }

    @Test
    public void homePullsUpTheNextPageAndPullsDownToTheFirst() throws Exception {
        // Eleven more cases give 13 in the first database. Each time is one second apart, so their
        // order is fixed.
        for (int i = 0; i < 11; i++) {
            addCase("db_lung", "病人" + i, 1700000000L - i);
        }
        View home = home(login());
        // A page holds 10 case rows; cases() ignores header rows so month headers do not skew the
        // count.
        assertEquals(10, cases(home)); // the first page of 13
        // A negative dy drags upward at the list's bottom to load the next page; a positive one
        // drags down at the top and reloads only the first page.
        pull(home, -400);
        assertEquals(13, cases(home));
        pull(home, 400);
        assertEquals(10, cases(home));
    }

    @Test
    public void switchingTheDatabaseReloadsTheHomeForIt() throws Exception {
        Activity main = login();
        View home = home(main);
        home.findViewById(R.id.btn_title).performClick();
        // The database chooser is a popup list; position 1 picks the second database.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView dbs = popup.getContentView().findViewById(R.id.listView);
        dbs.performItemClick(null, 1, 1);
        AppLauncher.settle();

        assertEquals("乳腺癌", text(home, R.id.tv_title));
        assertEquals("(1份)", text(home, R.id.tv_number));
        assertEquals(Arrays.asList("2025-11-01", "张敏"), rows(home));

        // Removing that database's only case and pulling down checks that an empty answer clears
        // the count and the rows instead of keeping the old ones.
        server.list("cases").remove(server.find("cases", "id", "3")); // its last case deleted
        pull(home, 400);
        assertEquals("(0份)", text(home, R.id.tv_number));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_banner).getVisibility());
        assertEquals(Arrays.asList(), rows(home));
    }

    @Test
    public void aCaseOfTheHomeOpensInTheCaseScreen() throws Exception {
        View home = home(login());
        // Row 0 is a month header, so row 1 is the first case; its id travels as patient_id.
        row(home, 1).findViewById(R.id.ll_item).performClick();
        Activity shown = AppLauncher.settle();

        assertEquals(ViewCaseActivity.class, shown.getClass());
        assertEquals("1", shown.getIntent().getStringExtra("patient_id"));
    }

    @Test
    public void aBannerOpensItsPageInTheWebScreen() throws Exception {
        View home = home(login());
        ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        Activity shown = AppLauncher.settle();

        assertEquals(WebViewActivity.class, shown.getClass());
        // The opened url must be one of the server's banner values. Matching it in quotes inside
        // the JSON stops a part of a longer value from matching.
        assertTrue(JSON.toJSONString(server.list("banners")).contains("\"" + shown.getIntent().getStringExtra("url_webview") + "\""));
    }

    @Test
    public void allCasesOpenFromTheHomeHeader() throws Exception {
        // The header's all-cases entry opens a list titled for all cases, holding the same two
        // cases.
        home(login()).findViewById(R.id.ll_all).performClick();
        Activity list = AppLauncher.settle();

        assertEquals("全部病历", text(list, R.id.tv_title));
        assertEquals(Arrays.asList("王建国", "李秀英"), rows(list));
    }

    @Test
    public void aMonthHeaderListsThatMonthAndOlderListsWhatIsBeforeTheThreeRecentMonths() throws Exception {
        addCase("db_lung", "八月", 1755216000L); // 2025-08-15
        addCase("db_lung", "五月", 1747267200L); // 2025-05-15
        View home = home(login());
        // The recent months each get a header; everything older is gathered under one final
        // header, 更久以前.
        assertEquals(Arrays.asList("2025-12-01", "王建国", "2025-11-01", "李秀英", "2025-08-01", "八月", "更久以前", "五月"), rows(home));

        // Row 2 is the second month header; its list holds only that month's case.
        row(home, 2).findViewById(R.id.ll_root).performClick();
        assertEquals(Arrays.asList("李秀英"), rows(AppLauncher.settle()));
        // Row 6 is the final header; its screen is titled with the header text and lists the older
        // case.
        row(home, 6).findViewById(R.id.ll_root).performClick();
        Activity older = AppLauncher.settle();
        assertEquals("更久以前", text(older, R.id.tv_title));
        assertEquals(Arrays.asList("五月"), rows(older));
    }

    @Test
    public void aLabelsCaseListHandsACaseToLabelPicking() throws Exception {
        // Label 3 with label_type "1" lists the one case carrying it.
        Activity list = labelCases("3", "科室MDT(科室)", "1");
        assertEquals(Arrays.asList("李秀英"), rows(list));

        // A long press on a case in a label list opens label picking for that case, flagged
        // jump_from_caselist and carrying the case id.
        row(list, 0).findViewById(R.id.ll_item).performLongClick();
        Activity picking = AppLauncher.settle();
        assertEquals(LabelManagerActivity.class, picking.getClass());
        assertTrue(picking.getIntent().getBooleanExtra("jump_from_caselist", false));
        assertEquals("2", picking.getIntent().getStringExtra("choose_case_id"));
    }

    @Test
    public void theLinkingListShowsTheWeChatPatientAndTheCasesOfTheChosenDatabase() throws Exception {
        login();
        Activity list = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), CaseListActivity.class)
                .putExtra("wx_pid", "502").putExtra("database", "db_breast").putExtra("dbname", "乳腺癌")
                .putExtra("table_name", "关联病历")); // as PatientInfoActivity opens it

        // The header line joins the patient's name, sex and phone, separated by spaces.
        assertEquals("赵丽华  女   13900000502", text(list, R.id.tv_desc));
        assertEquals(Arrays.asList("张敏"), rows(list));

        // Tapping a case stores its id as the patient's pid on the server, then closes the list.
        row(list, 0).findViewById(R.id.ll_item).performClick();
        AppLauncher.settle();
        assertEquals("3", server.find("wxpatients", "wx_pid", "502").getString("pid"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void theHomeHeaderAndTitleOpenNewCaseLabelsStatisticsAndSearch() throws Exception {
        View home = home(login());
        // Adding a case opens photo selection in mode 1, for the current database.
        home.findViewById(R.id.tv_add_case).performClick();
        Activity photos = AppLauncher.settle();
        assertEquals(ImageSelectedActivity.class, photos.getClass());
        assertEquals(1, photos.getIntent().getIntExtra("select_event_mode", 0));
        assertEquals("db_lung", photos.getIntent().getStringExtra("dbname"));
        home.findViewById(R.id.tv_lable_manager).performClick();
        assertEquals(LabelManagerActivity.class, AppLauncher.settle().getClass());
        home.findViewById(R.id.tv_statis_analysy).performClick();
        assertEquals(AnalysisActivity.class, AppLauncher.settle().getClass());
        // The mark goes as soon as statistics open, and must stay hidden after the home reloads
        // from the server.
        assertEquals(View.GONE, home.findViewById(R.id.tv_mark).getVisibility());
        pull(home, 400); // the home reloads: the statistics were seen
        assertEquals(View.GONE, home.findViewById(R.id.tv_mark).getVisibility());
        home.findViewById(R.id.btn_right).performClick();
        assertEquals(SearchActivity.class, AppLauncher.settle().getClass());
    }

    /** Needs the stand-in's /Labels/Label_list. */
    @Test
    public void aTagOfTheLabelCloudOpensItsCases() throws Exception {
        Activity search = search(login());
        ViewGroup cloud = search.findViewById(R.id.container);
        // Scans every tag in the cloud and clicks only those whose text matches.
        for (int i = 0; i < cloud.getChildCount(); i++) {
            if (text(cloud.getChildAt(i), R.id.tv_label).equals("重点随访")) {
                cloud.getChildAt(i).performClick();
            }
        }
        Activity list = AppLauncher.settle();
        assertEquals("重点随访", text(list, R.id.tv_title));
        assertEquals(Arrays.asList("王建国", "李秀英"), rows(list));
    }

    @Test
    public void theSearchShortcutsListFavouritesTheGroupsAndFollowedCases() throws Exception {
        // Links patient 501 to case 2 first, so the followed-cases shortcut has a case to list.
        server.find("wxpatients", "wx_pid", "501").put("pid", "2");
        Activity search = search(login());
        search.findViewById(R.id.btn_to_collection).performClick();
        assertEquals(Arrays.asList("王建国"), rows(AppLauncher.settle()));
        search.findViewById(R.id.btn_to_group).performClick();
        assertEquals(Arrays.asList("王建国", "李秀英"), rows(AppLauncher.settle()));
        search.findViewById(R.id.btn_follow).performClick();
        assertEquals(Arrays.asList("李秀英"), rows(AppLauncher.settle()));
    }

    @Test
    public void theSearchBoxFindsCasesByWordAndAsksForOneWhenEmpty() throws Exception {
        // The search button of the search screen opens a history screen whose own button runs the
        // search.
        search(login()).findViewById(R.id.btn_search).performClick();
        Activity history = AppLauncher.settle();
        history.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty query shows a toast and starts no activity.
        assertNull(AppLauncher.settle());

        ((EditText) history.findViewById(R.id.et_search)).setText("鳞癌");
        history.findViewById(R.id.btn_search).performClick();
        Activity list = AppLauncher.settle();
        assertEquals("鳞癌", text(list, R.id.tv_title));
        assertEquals(Arrays.asList("李秀英"), rows(list));
    }

    @Test
    public void anAdvancedSearchListsTheCasesMeetingItAndLabelsThemAll() throws Exception {
        Activity search = advancedSearch(search(login()));
        condition(search, 0, 1, 1); // 性别 = 女
        search.findViewById(R.id.tv_search).performClick();
        Activity list = AppLauncher.settle();
        assertEquals(Arrays.asList("李秀英"), rows(list));

        list.findViewById(R.id.btn_right).performClick(); // 批量打标签
        Intent picking = AppLauncher.settle().getIntent();
        assertTrue(picking.getBooleanExtra("labelall", false));
        // The label-all screen gets the same query code as the list, so it labels exactly the
        // cases listed.
        assertEquals(list.getIntent().getStringExtra("case_forms_code"), picking.getStringExtra("case_forms_code"));
    }

    @Test
    public void everyConditionOfASearchMustHold() throws Exception {
        // addCase returns the stored object, so this case meets both conditions.
        addCase("db_lung", "赵刚", 1700000000L).put("bl", "鳞癌");
        Activity search = advancedSearch(search(login()));
        condition(search, 0, 1, 0); // 性别 = 男
        conditionRow(search, 1).findViewById(R.id.tv_name).performClick();
        pick(R.id.picker_second, 2); // 病理诊断
        EditText value = conditionRow(search, 1).findViewById(R.id.tv_input);
        // Touched before typing, as a finger would before entering text.
        touch(value);
        value.setText("鳞癌");
        search.findViewById(R.id.tv_search).performClick();

        assertEquals(Arrays.asList("赵刚"), rows(AppLauncher.settle())); // not 王建国 (腺癌) nor 李秀英 (女)
    }

    @Test
    public void settingADynamicLabelsRulesMovesTheCasesMeetingThemIn() throws Exception {
        // Label 2, a label_type "2" list, starts with no cases.
        Activity list = labelCases("2", "晚期肺癌", "2");
        assertEquals(Arrays.asList(), rows(list));
        list.findViewById(R.id.btn_right).performClick(); // 设置规则
        Activity search = AppLauncher.settle();
        condition(search, 0, 1, 0); // 性别 = 男
        conditionRow(search, 1).findViewById(R.id.tv_name).performClick();
        pick(R.id.picker_second, 2); // 病理诊断 without a value: neither sent nor described
        search.findViewById(R.id.tv_search).performClick(); // 提交
        AppLauncher.settle();

        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog's message is split across two text views, compared here joined together.
        assertEquals("移入1个病历,  当前共1个病历。", text(done.getWindow().getDecorView(), R.id.content_tip)
                + text(done.getWindow().getDecorView(), R.id.content_tip2));
        // Only the sex condition is stored in the label's description; the valueless row adds
        // nothing.
        assertEquals("性别 等于 男[基本信息] ", server.find("labels", "id", "2").getString("rules_desc"));
        done.findViewById(R.id.btn_ok).performClick();
        AppLauncher.settle();
        assertTrue(search.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // the list shows again
        AppLauncher.settle();
        // After the rules are saved and the list resumes, it reloads and shows the case that now
        // meets them.
        assertEquals(Arrays.asList("王建国"), rows(list));
    }

    @Test
    public void conditionsAreCheckedBeforeTheyAreSent() throws Exception {
        StandInServer.find(server.list("search_forms").getJSONObject(0).getJSONArray("fields"), "field_id", "3")
                .put("type", "sig"); // a choice field without options
        login();
        Activity search = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("jump_from_caselist", true).putExtra("label_id", "2")); // as a dynamic label's list opens it
        // Touching the value before choosing a field is refused with a toast.
        touch(conditionRow(search, 0).findViewById(R.id.tv_input));
        assertEquals("请先选择条件", ShadowToast.getTextOfLatestToast());
        conditionRow(search, 0).findViewById(R.id.tv_name).performClick();
        pick(R.id.picker_second, 2); // 病理诊断
        touch(conditionRow(search, 0).findViewById(R.id.tv_input));
        pick(R.id.picker_unit, 0); // its empty wheel confirmed: no value
        search.findViewById(R.id.tv_search).performClick();
        AppLauncher.settle();

        // The empty value is caught before sending, so the label's rules stay an empty string.
        assertEquals("条件不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.find("labels", "id", "2").getString("rules"));
    }

    // ---- helpers

    /** Logs in and opens a label's case list as SearchFragment opens a tag. */
    private Activity labelCases(String id, String name, String type) throws Exception {
        login();
        // rules_desc is passed empty, as for a label without rules.
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), CaseListActivity.class)
                .putExtra("label_id", id).putExtra("label_name", name).putExtra("table_name", name)
                .putExtra("label_type", type).putExtra("rules_desc", ""));
    }

    private JSONObject addCase(String db, String name, long time) {
        // true makes fastjson keep the fields in insertion order.
        JSONObject c = new JSONObject(true);
        // Builds a case in the server's format with the next id. The time is stored as a string of
        // the given seconds. Label and collector arrays start empty, and userid 100 is the
        // signed-in account.
        server.list("cases").add(c.fluentPut("id", server.nextId("cases")).fluentPut("dbname", db)
                .fluentPut("name", name).fluentPut("sex", "1").fluentPut("age", "50").fluentPut("bl", "").fluentPut("lq", "")
                .fluentPut("update_time", String.valueOf(time)).fluentPut("add_time", String.valueOf(time)).fluentPut("userid", "100")
                .fluentPut("label_ids", new JSONArray()).fluentPut("collected_by", new JSONArray()));
        return c;
    }

    /** The view of the home tab (DbFragment) of MainActivity. */
    private static View home(Activity main) {
        // Searches the activity's fragments, because the tab is not reached through a view id.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DbFragment) {
                return fragment.getView();
            }
        }
        // Fails the test when MainActivity holds no DbFragment.
        throw new AssertionError("no home tab");
    }

    private static List<String> rows(Activity screen) {
        return rows(screen.getWindow().getDecorView());
    }

    private static View row(Activity screen, int position) {
        return row(screen.getWindow().getDecorView(), position);
    }

    private static ListAdapter adapter(View screen) {
        // PullToRefreshListView wraps the real ListView that carries the adapter.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // Header views make ListView wrap the adapter; unwrapping it gives positions that skip
        // those headers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A row of a case list as its adapter draws it. */
    private static View row(View screen, int position) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // A null convertView builds a fresh row each time, independent of scroll position and
        // layout.
        return adapter(screen).getView(position, null, list);
    }

    /** What the rows of a case list read: a month header's date, a case's name. */
    private static List<String> rows(View screen) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter(screen).getCount(); i++) {
            View row = row(screen, i);
            // A header row has tv_date and a case row only tv_name, so the date is tried first.
            rows.add(text(row, row.findViewById(R.id.tv_date) != null ? R.id.tv_date : R.id.tv_name));
        }
        return rows;
    }

    private static int cases(View screen) {
        int count = 0;
        for (int i = 0; i < adapter(screen).getCount(); i++) {
            // A row counts as a case when it has tv_name.
            count += row(screen, i).findViewById(R.id.tv_name) != null ? 1 : 0;
        }
        return count;
    }

    /** A finger drags the list by dy (down when positive) and lets go, after the list is scrolled to that end. */
    private static void pull(View screen, int dy) throws Exception {
        View refresh = screen.findViewById(R.id.listView);
        ListView list = ((PullToRefreshListView) refresh).getRefreshableView();
        // First scrolls to the end the drag starts from, in half-height steps, at most 20 times. A
        // downward pull needs the top, an upward pull the bottom.
        for (int turn = 0; turn < 20 && list.canScrollVertically(dy > 0 ? -1 : 1); turn++) {
            list.scrollListBy(dy > 0 ? -list.getHeight() / 2 : list.getHeight() / 2);
        }
        // All three events share one timestamp. The finger goes down at y 300 and moves and lifts
        // at 300 + dy, so dy -400 lifts at y -100.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, action == MotionEvent.ACTION_DOWN ? 300 : 300 + dy, 0));
        }
        AppLauncher.settle();
    }

    private static Activity search(Activity main) throws Exception {
        home(main).findViewById(R.id.btn_right).performClick();
        return AppLauncher.settle();
    }

    private static Activity advancedSearch(Activity search) throws Exception {
        // Switches the same SearchActivity to its advanced mode and returns that same activity.
        search.findViewById(R.id.rb_advance).performClick();
        AppLauncher.settle();
        return search;
    }

    /** A condition row of the advanced search. */
    private static View conditionRow(Activity search, int position) {
        // Uses the bound holder at that position, so the row must be laid out.
        return ((RecyclerView) search.findViewById(R.id.swipeRefreshListView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a field of the first form for the row, and one of the field's options as its value. */
    private static void condition(Activity search, int position, int field, int option) throws Exception {
        // The field is chosen before the value, because touching the value with no field chosen
        // only shows a toast.
        conditionRow(search, position).findViewById(R.id.tv_name).performClick();
        pick(R.id.picker_second, field);
        touch(conditionRow(search, position).findViewById(R.id.tv_input));
        pick(R.id.picker_unit, option);
    }

    /** Turns the wheel of the picker that shows to the entry and confirms. */
    private static void pick(int wheel, int entry) throws Exception {
        // The latest popup window is the picker just opened. setInitPosition turns its wheel to
        // the entry before confirm is clicked.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((LoopView) picker.findViewById(wheel)).setInitPosition(entry);
        picker.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
    }

}
