/*
 * Each test logs in, taps through the mine tab and the screens it opens, and calls
 * AppLauncher.settle so queued work finishes. It then checks views, toasts, preferences, the
 * GalvaVexApp singleton's cached user and the records held by server. The open and tap helpers
 * chain a click to the activity it starts. rows unwraps a pull-to-refresh list and lays out its
 * items so row can index past the headers. push sends the broadcast MainActivity listens for,
 * standing in for an incoming push. Tests that change server state do so before login, so the
 * first load after login already sees it.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.MainActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.fragment.MineFragment;
import com.galvavex.assistant.activity.login.LogoActivity;
import com.galvavex.assistant.activity.mine.DoctorHostActivity;
import com.galvavex.assistant.activity.mine.LocalLockSettingActivity;
import com.galvavex.assistant.activity.mine.ModifyPasswordActivity;
import com.galvavex.assistant.activity.mine.MyMessageActivity;
import com.galvavex.assistant.activity.mine.PswLockActivity;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.activity.patient.PatientReportActivity;
import com.galvavex.assistant.data.Keys;
import com.galvavex.assistant.service.MebBanksService;
import com.galvavex.assistant.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and what it opens: profile, favourites, messages, settings, lock and the update check. */
public class MineTest extends StandInTest {

    /** Logs in and shows the mine tab; gives its view. */
    private View mineTab() throws Exception {
        // rb_mine switches the main activity to the mine tab. MineFragment.getInstance gives the
        // fragment whose view the tests then search.
        open(login(), R.id.rb_mine);
        return MineFragment.getInstance().getView();
    }

    /** Taps a view and gives the activity it starts. */
    private static Activity tap(View view) throws Exception {
        view.performClick();
        // settle gives null when the click starts no activity, and one test asserts exactly that.
        return AppLauncher.settle();
    }

    private static Activity open(View view, int id) throws Exception {
        return tap(view.findViewById(id));
    }

    private static Activity open(Activity activity, int id) throws Exception {
        // Searching from the decor view reaches every view in the window, including title bar
        // buttons such as btn_right.
        return open(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) throws Exception {
        ((EditText) activity.findViewById(id)).setText(text);
        // settle runs after setText, so whatever the text change sets off, such as the lock screen
        // acting on each entry, is done before the next step.
        AppLauncher.settle();
    }

    private static GalvaVexApp app() {
        return GalvaVexApp.getInstance();
    }

    /** The list of a screen's pull-to-refresh view, its rows laid out. */
    @SuppressWarnings("unchecked")
    private static ListView rows(Activity activity) {
        // The listView id holds a PullToRefreshBase wrapper rather than the list itself.
        // populateItems turns adapter rows into child views, so getChildAt can reach them.
        ListView list = ((PullToRefreshBase<ListView>) activity.findViewById(R.id.listView)).getRefreshableView();
        shadowOf(list).populateItems();
        return list;
    }

    private static View row(ListView list, int position) {
        // Children are indexed past the header views. This only works for rows that populateItems
        // has already laid out.
        return list.getChildAt(list.getHeaderViewsCount() + position);
    }

    private static List<Fragment> tabs(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
    }

    @Test
    public void mineTabShowsTheProfileAndTheMessageDotUntilMessagesOpen() throws Exception {
        View main = mineTab();
        // A type 6 push shows the message dot. Opening messages hides it and saves red_pot as
        // false.
        push(6);

        assertEquals("林医生", text(main, R.id.tv_name));
        assertEquals("1.0.0", text(main, R.id.tv_version));
        View dot = main.findViewById(R.id.tv_mark);
        assertEquals(View.VISIBLE, dot.getVisibility());

        assertEquals(MyMessageActivity.class, open(main, R.id.tv_message).getClass());
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(SpUtils.get(app().getPreferences(), "red_pot", true));
    }

    @Test
    public void favouritesOpenTheCaseListOfCollectedCases() throws Exception {
        mineTab().findViewById(R.id.btn_to_collection).performClick();

        Intent list = started();
        assertEquals(CaseListActivity.class.getName(), list.getComponent().getClassName());
        // The extra key case_is_colletion is spelled as the app reads it.
        assertTrue(list.getBooleanExtra("case_is_colletion", false));
        assertTrue(list.getBooleanExtra("is_case_list", false));
        assertEquals("我的收藏", list.getStringExtra("table_name"));
    }

    @Test
    public void aNewerReleaseOffersTheUpdateAndDownloadsItFromTheStandIn() throws Exception {
        // The release is raised before login, so the update check that runs at login offers it.
        // External storage must be mounted for the download to start.
        server.state.getJSONObject("app_release").put("version", "1.1.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        AppLauncher.settle();

        // The downloaded file's content must equal the release record's "apk" field, which shows
        // the bytes came from server.
        File apk = new File(Keys.APK_FILE_PATH).listFiles()[0];
        assertEquals(server.state.getJSONObject("app_release").getString("apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即安装", ((TextView) install.findViewById(R.id.tv_confirm)).getText().toString());
    }

    @Test
    public void aDownloadThatKeepsFailingStopsAfterItsRetries() throws Exception {
        server.state.getJSONObject("app_release").fluentPut("version", "1.1.0").put("app_url", "http://127.0.0.1:1/galvavex-1.1.0.apk"); // nothing listens there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        // Ten one-second idles advance the clock far enough for every retry of the failed download
        // to run out before the toast is checked.
        for (int i = 0; i < 10; i++) {
            AppLauncher.idle(Duration.ofSeconds(1));
        }
        assertEquals("您的网络出现异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpdateCannotBeDeclined() throws Exception {
        // force_update "1" gives an offer dialog with no cancel button that cannot be dismissed.
        server.state.getJSONObject("app_release").fluentPut("version", "2.0").put("force_update", "1");
        login();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(null, offer.findViewById(R.id.btn_cancel));
        assertFalse(shadowOf(offer).isCancelable());
    }

    @Test
    public void checkingByHandWithNothingNewerSaysLatestVersion() throws Exception {
        View mine = mineTab();
        open(mine, R.id.ll_check_update);

        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_version_desc).getVisibility());
        // A manual check that finds nothing newer writes the latest_version string into
        // tv_version_desc and makes it visible.
        assertEquals(app().getString(R.string.latest_version), text(mine, R.id.tv_version_desc));
    }

    @Test
    public void settingsClearTheCacheAndKeepTheToggles() throws Exception {
        View mine = mineTab();
        File cached = new File(app().getCacheDir(), "page.tmp");
        // Exactly 1024 × 1024 bytes are written, so the cache size reads 1.0MB. This assumes the
        // cache directory is otherwise empty.
        Files.write(cached.toPath(), new byte[1024 * 1024]);
        Activity settings = open(mine, R.id.btn_right);
        assertEquals("当前缓存大小1.0MB", text(settings, R.id.tv_cache));

        open(settings, R.id.btn_cache);
        assertFalse(cached.exists());
        assertEquals("当前缓存大小0.0MB", text(settings, R.id.tv_cache));

        // One tap flips each toggle from its default: notifications go from true to false, and
        // saving photos from false to true.
        open(settings, R.id.btn_push);
        open(settings, R.id.btn_camera);
        assertFalse(SpUtils.get(app().getPreferences(), "preference_is_notification", true));
        assertTrue(SpUtils.get(app().getPreferences(), "preference_is_save_photo", false));

        open(settings, R.id.btn_about);
        // Confirming the about dialog starts a dial intent whose data is the tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("tel:400-0000-000", started().getDataString());
        assertEquals(ModifyPasswordActivity.class, open(settings, R.id.btn_modify_pwd).getClass());
        // Logout only shows its confirmation dialog here, which is left unanswered, so the session
        // is not ended.
        open(settings, R.id.btn_login_out);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPinIsSetWhenBothEntriesMatchAskedAtStartAndClearedWithIt() throws Exception {
        Activity settings = open(mineTab(), R.id.btn_right);
        Activity lock = open(settings, R.id.btn_lock);
        assertEquals(LocalLockSettingActivity.class, lock.getClass());
        // Each four-digit entry is acted on as soon as it is typed. A mismatched pair shows a
        // toast and stores nothing; a matching pair stores "1234".
        type(lock, R.id.et_input, "1234");
        type(lock, R.id.et_input, "4321");
        assertEquals("两次密码不一致，请重新设置", ShadowToast.getTextOfLatestToast());
        assertFalse(app().hasLockPassword());
        type(lock, R.id.et_input, "1234");
        type(lock, R.id.et_input, "1234");
        assertEquals("1234", app().getLockPassword());

        // With a PIN set, a cold launch stops at PswLockActivity. There a wrong PIN only shows a
        // toast, back does not finish the screen, and only the correct PIN finishes it.
        Activity start = AppLauncher.launch();
        assertEquals(PswLockActivity.class, start.getClass());
        type(start, R.id.et_input, "9999");
        assertEquals("密码不正确,请重新输入", ShadowToast.getTextOfLatestToast());
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(start.isFinishing());
        type(start, R.id.et_input, "1234");
        assertTrue(start.isFinishing());

        // Opening the lock setting again while a PIN exists and entering it clears the PIN.
        type(open(settings, R.id.btn_lock), R.id.et_input, "1234");
        assertFalse(app().hasLockPassword());
    }

    private JSONObject doctor() {
        // User "100" is the doctor that login() signs in as.
        return server.find("users", "userid", "100");
    }

    @Test
    public void personalInformationSavesTitleGenderAvatarNameAndEmail() throws Exception {
        View mine = mineTab();
        Activity info = open(mine, R.id.ll_info);
        assertEquals("13800000001", text(info, R.id.tv_phone));

        open(info, R.id.btn_position);
        // Confirming the position popup without moving it keeps its initial choice, which the test
        // expects to be saved as the title. female maps to gender "2".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        info.findViewById(R.id.female).performClick();
        open(info, R.id.btn_save);
        assertEquals("主任医师", doctor().getString("title"));
        assertEquals("2", doctor().getString("gender"));
        assertEquals("主任医师", app().getUserInfo().getTitle());

        info = open(mine, R.id.ll_info);
        open(info, R.id.btn_head);
        // On the album path, the picker's result is a file URI, and the app answers it by starting
        // a crop for result. The test writes "cropped" at the crop's EXTRA_OUTPUT path before
        // returning OK, so the uploaded avatar must be those bytes.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        File picture = new File(info.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), "picked".getBytes());
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "cropped".getBytes());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        AppLauncher.settle();
        assertEquals("cropped", new String(download(doctor().getString("avatar")), "UTF-8"));
        assertEquals(doctor().getString("avatar"), app().getUserInfo().getAvatar());

        open(info, R.id.btn_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // On the camera path, the photo comes from shoot. The crop result returns no data, and the
        // uploaded avatar must equal the shot's bytes.
        byte[] shot = shoot(info);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null); // cropped to the whole picture
        AppLauncher.settle();
        assertArrayEquals(shot, download(doctor().getString("avatar")));
    }

    @Test
    public void nameAndEmailAreEditedWhereAnEmptyNameAndAMalformedEmailAreRefused() throws Exception {
        Activity info = open(mineTab(), R.id.ll_info);
        Activity name = open(info, R.id.btn_name);
        assertEquals("林医生", text(name, R.id.et_input));
        type(name, R.id.et_input, "");
        open(name, R.id.btn_right);
        // An empty name is refused with the ts_message toast. Nothing is saved until a valid name
        // is confirmed, and then the screen finishes.
        assertEquals(name.getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_input, "林青");
        open(name, R.id.btn_right);
        assertTrue(name.isFinishing());

        Activity email = open(info, R.id.btn_email);
        assertEquals("lin@example.com", text(email, R.id.et_input));
        type(email, R.id.et_input, "lin.example.com");
        open(email, R.id.btn_right);
        // An address without "@" is refused and the screen stays open. Both the email and the
        // earlier name change reach user 100.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        type(email, R.id.et_input, "lin@hospital.example");
        open(email, R.id.btn_right);
        assertEquals("lin@hospital.example", doctor().getString("email"));
        assertEquals("林青", doctor().getString("nickname"));
    }

    @Test
    public void theHomePageEditsTheIntroAndTheOutTimes() throws Exception {
        Activity host = open(mineTab(), R.id.ll_host);
        assertEquals("擅长肺癌、乳腺癌的综合治疗。", text(host, R.id.tv_intro_desc));

        Activity notice = open(host, R.id.rl_introduction);
        // new char[500] is full of NUL characters, and replacing them builds a 500-character
        // intro, which is refused with the limit toast.
        type(notice, R.id.et_input, new String(new char[500]).replace('\0', '字'));
        open(notice, R.id.btn_right);
        assertEquals("简介内容最多500字", ShadowToast.getTextOfLatestToast());
        type(notice, R.id.et_input, "专注肺癌早筛。");
        open(notice, R.id.btn_right);
        assertEquals("专注肺癌早筛。", doctor().getString("intro"));
        assertEquals("专注肺癌早筛。", app().getUserInfo().getIntro());
        assertTrue(notice.isFinishing());

        Activity outTime = open(host, R.id.rl_stop);
        ListView days = outTime.findViewById(R.id.listView);
        shadowOf(days).populateItems();
        // Each tap flips that half-day. Row 0's morning ends up "N" and row 6's afternoon "Y",
        // under the keys "1" and "2".
        days.getChildAt(0).findViewById(R.id.tv_am).performClick();
        days.getChildAt(6).findViewById(R.id.tv_pm).performClick();
        // The pause and resume between the taps and the save check that the choices survive the
        // screen going away and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(outTime); // the screen goes and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(outTime);
        open(outTime, R.id.btn_save);
        JSONArray saved = doctor().getJSONArray("out_time");
        assertEquals("N", saved.getJSONObject(0).getString("1"));
        assertEquals("Y", saved.getJSONObject(6).getString("2"));
        assertFalse(app().getOutTimeList().get(0).isAMOut());
        assertTrue(app().getOutTimeList().get(6).isPMOut());
    }

    @Test
    public void anotherDoctorsPageIsLoadedFromTheServerAndCannotBeEdited() throws Exception {
        // A copy of the doctor's record is added as user 101 with its own name and intro. It is
        // added before login, so the host page for 101 has to fetch it.
        server.list("users").add(((JSONObject) doctor().clone()).fluentPut("userid", "101").fluentPut("nickname", "周医生")
                .fluentPut("intro", "心内科介入治疗。"));
        login();
        Activity host = AppLauncher.follow(new Intent(app(), DoctorHostActivity.class).putExtra("userid", "101"));
        assertEquals("周医生", text(host, R.id.tv_name));
        assertEquals("心内科介入治疗。", text(host, R.id.tv_intro_desc));
        // On another doctor's page, tapping the intro starts nothing, and the cached user is still
        // the logged-in doctor.
        assertEquals(null, open(host, R.id.rl_introduction));
        assertEquals("林医生", app().getUserInfo().getNickname());
    }

    @Test
    public void messagesListTheDoctorsOwnAndDepartmentsAndTheirLinkOpensASharablePage() throws Exception {
        Activity messages = open(mineTab(), R.id.tv_message);
        ListView list = rows(messages);
        // Two messages belong to this doctor in server's data, so two rows follow the header.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        TextView newest = row(list, 0).findViewById(R.id.tv_message);
        assertEquals("肿瘤内科本月病例讨论会安排已发布，阅读全文", newest.getText().toString());

        ((Spanned) newest.getText()).getSpans(0, newest.length(), ClickableSpan.class)[0].onClick(newest);
        Activity page = AppLauncher.follow(started());
        // The link's URL gets "?appid=android" appended before it loads.
        assertEquals("https://www.galvavex.example/notice/2?appid=android", shadowOf(webView(page)).getLastLoadedUrl());
        open(page, R.id.btn_right);
        // The expected toast text begins with a space, and the assertion includes it.
        assertEquals(" 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingUpShowsTheNextPageOfMessages() throws Exception {
        // Twenty-five extra messages are added for user 100, on top of the two already there, 27
        // in all.
        for (int i = 0; i < 25; i++) {
            server.list("system_messages").add(new JSONObject().fluentPut("userid", "100").fluentPut("message", "第" + i + "条")
                    .fluentPut("url_message", "条").fluentPut("add_time", String.valueOf(1700000000 + i)));
        }
        Activity messages = open(mineTab(), R.id.tv_message);
        ListView list = rows(messages);
        // The first page holds 20 rows. Pulling up loads the remaining seven, so the count reaches
        // 27.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());

        ((MyMessageActivity) messages).onPullUpToRefresh(null); // what the list calls when pulled up at its end
        AppLauncher.settle();
        assertEquals(27, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void helpListsTheQuestionsInOrderAndSendsFeedbackWithAContactAndImages() throws Exception {
        Activity help = open(mineTab(), R.id.ll_propose);
        // The help activity's first fragment holds the FAQ expandable list and its second the
        // feedback form.
        ExpandableListAdapter faq = ((ExpandableListView) tabs(help).get(0).getView().findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals("如何收藏病例？", faq.getGroup(0));
        assertEquals("在“我的-设置-修改密码”中输入原密码和新密码。", faq.getChild(1, 0));

        View feedback = tabs(help).get(1).getView();
        ((EditText) feedback.findViewById(R.id.et_propose)).setText("希望增加夜间模式");
        open(feedback, R.id.tv_commit);
        // Feedback without a contact is refused. "12345" is neither a phone number nor an email,
        // so it is refused too, and nothing reaches proposals.
        assertEquals("为了方便与您联系，请留下您的联系方式！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("12345");
        open(feedback, R.id.tv_commit);
        assertEquals("请正确输入您的邮箱或者手机号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.list("proposals").isEmpty());
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000001");
        ((RecyclerView) feedback.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent pick = shadowOf(help).getNextStartedActivityForResult().intent;
        ArrayList<String> images = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File image = new File(help.getCacheDir(), name);
            Files.write(image.toPath(), name.getBytes());
            images.add(image.getPath());
        }
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", images));
        open(feedback, R.id.tv_commit);

        JSONObject sent = server.list("proposals").getJSONObject(0);
        assertEquals("希望增加夜间模式", sent.getString("content"));
        // The images are uploaded in the order picked, so the second entry downloads as "b.jpg".
        assertEquals("b.jpg", new String(download(sent.getJSONArray("imgs").getString(1)), "UTF-8"));
        assertTrue(help.isFinishing());
    }

    @Test
    public void statisticsShowUnseenChartsAndReportsAndRenderAChart() throws Exception {
        ListView fields = rows(open(login(), R.id.tv_statis_analysy));
        String[] titles = {"科室月报告", "病理类型分布", "分期分布"};
        // The red dot shows on the first two rows, which are unseen, and is gone on the third.
        int[] dots = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(row(fields, i), R.id.tv_name));
            assertEquals(dots[i], row(fields, i).findViewById(R.id.iv_redPot).getVisibility());
        }

        Activity chart = tap(row(fields, 1));
        assertEquals("病理类型分布", text(chart, R.id.tv_title));
        // The chart is rendered through loadDataWithBaseURL as an HTML table with one row per
        // pathology type. Opening it records user 100 in the chart's seen_by.
        String html = shadowOf(webView(chart)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<tr><td>腺癌</td><td>1</td></tr><tr><td>鳞癌</td><td>1</td></tr>"));
        assertTrue(server.list("charts").getJSONObject(0).getJSONArray("seen_by").contains("100"));

        ListView reports = rows(tap(row(fields, 0)));
        assertEquals("2026年11月科室月报告", text(row(reports, 0), R.id.tv_name));
        // Opening the report list marks the second month_reports record as seen by user 100.
        assertTrue(server.list("month_reports").getJSONObject(1).getJSONArray("seen_by").contains("100"));
        // The click position is offset by the header count, so it hits the first report row.
        reports.performItemClick(null, reports.getHeaderViewsCount(), 0);
        Activity report = AppLauncher.settle();
        assertTrue(new String(download(shadowOf(webView(report)).getLastLoadedUrl()), "UTF-8").contains("新增病例15例"));
    }

    @Test
    public void webPagesGetTheAppInfoAndTheScriptBridge() throws Exception {
        login();
        Activity page = AppLauncher.follow(new Intent(app(), WebViewActivity.class).putExtra("url_webview", "https://www.galvavex.example/form?id=3"));
        ShadowWebView web = shadowOf(webView(page));
        // The page URL already has a query, so appid is added with "&", not "?".
        assertEquals("https://www.galvavex.example/form?id=3&appid=android", web.getLastLoadedUrl());
        org.json.JSONObject appinfo = new org.json.JSONObject(web.getLastAdditionalHttpHeaders().get("appinfo"));
        assertEquals(app().getToken(), appinfo.getString("token"));

        // The page reaches the bridge under the name "JsInterface". A form title sets the screen
        // title, and form event "1" finishes the page.
        WebViewActivity.CodeBoyJsInterface bridge = (WebViewActivity.CodeBoyJsInterface) web.getJavascriptInterface("JsInterface");
        bridge.form_title_function("随访表单");
        AppLauncher.settle();
        assertEquals("随访表单", text(page, R.id.tv_title));
        bridge.form_event_function("1");
        AppLauncher.settle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aDeepLinkOpensItsPageAfterTheAutomaticLogin() throws Exception {
        login();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galvavex://http://www.galvavex.example/plan?id=7"))
                .setClass(app(), LogoActivity.class);
        Activity page = AppLauncher.follow(link);

        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("http://www.galvavex.example/plan?id=7", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void theServiceSetsThePushAliasToTheUser() throws Exception {
        login();
        // login starts MebBanksService with ACTION_JPUSH. The log is cleared before the service is
        // built with that same intent, so the JPush entries are counted from this start.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MebBanksService.ACTION_JPUSH, start.getAction());
        ShadowLog.clear();
        Robolectric.buildService(MebBanksService.class, start).create().startCommand(0, 1);
        AppLauncher.settle();
        // Entry 2 ends with the user id "100" that the alias is set to, and entry 4 reports that
        // setting the alias worked.
        assertEquals("...onStartCommand...100", ShadowLog.getLogsForTag("JPush").get(2).msg);
        assertEquals("Set tag and alias success", ShadowLog.getLogsForTag("JPush").get(4).msg);
    }

    @Test
    public void eachPushTypeReachesItsScreen() throws Exception {
        Activity main = login();
        // Type 6 shows the message dot and type 2 the follow dot. Type 1 posts notification 110,
        // which opens PatientReportActivity. Type 5 shows a dialog whose first button opens
        // AffairDetailActivity with schedule_id "9" from the extras.
        push(6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mark).getVisibility());
        push(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.follow_tv_mark).getVisibility());

        push(1);
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent report = shadowOf(shadowOf(notices).getNotification(110).contentIntent).getSavedIntent();
        assertEquals(PatientReportActivity.class.getName(), report.getComponent().getClassName());

        push(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button1).performClick();
        Intent detail = started();
        assertEquals(AffairDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("schedule_id"));
    }

    /** What the push SDK's receiver hands on when a message arrives. */
    private static void push(int type) throws Exception {
        // The extras JSON always carries badge 1, wx_pid "501" and schedule_id "9", whatever the
        // type.
        app().sendBroadcast(new Intent(MainActivity.ACTION_MESSAGE_RECEIVED).putExtra(MainActivity.EXTRA_MESSAGE, "新消息")
                .putExtra(MainActivity.EXTRA_EXTRAS, "{\"type\":" + type + ",\"badge\":1,\"wx_pid\":\"501\",\"schedule_id\":\"9\"}"));
        AppLauncher.settle();
    }

    private static WebView webView(Activity page) {
        // The web id holds a PullToRefreshWebView. Its refreshable view is the WebView whose
        // shadow records what was loaded.
        return ((PullToRefreshWebView) page.findViewById(R.id.web)).getRefreshableView();
    }
}
