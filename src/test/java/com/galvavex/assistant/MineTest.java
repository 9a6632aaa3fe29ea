package com.galvavex.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.assistant.activity.fragment.MineFragment;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.mine.LocalLockSettingActivity;
import com.galvavex.assistant.activity.mine.ModifyPasswordActivity;
import com.galvavex.assistant.activity.mine.MyMessageActivity;
import com.galvavex.assistant.activity.mine.PswLockActivity;
import com.galvavex.assistant.activity.mine.SettingsActivity;
import com.galvavex.assistant.utils.SpUtils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and what it opens: profile, favourites, messages, settings, lock and the update check. */
public class MineTest extends StandInTest {

    /** Logs in and shows the mine tab; gives its view. */
    private View mineTab() throws Exception {
        Activity main = login();
        main.findViewById(R.id.rb_mine).performClick();
        AppLauncher.settle();
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static Activity open(View view, int id) throws Exception {
        view.findViewById(id).performClick();
        return AppLauncher.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a view and gives the activity it starts. */
    private static Activity open(Activity activity, int id) throws Exception {
        return open(activity.getWindow().getDecorView(), id);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) throws Exception {
        ((EditText) activity.findViewById(id)).setText(text);
        AppLauncher.settle();
    }

    private static GalvaVexApp app() {
        return GalvaVexApp.getInstance();
    }

    @Test
    public void mineTabShowsTheProfileAndTheMessageDotUntilMessagesOpen() throws Exception {
        SpUtils.put(app().getPreferences(), "red_pot", true);
        View main = mineTab();

        assertEquals("林医生", text(main, R.id.tv_name));
        assertEquals("主治医师", text(main, R.id.tv_position));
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

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaseListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("case_is_colletion", false));
        assertTrue(started.getBooleanExtra("is_case_list", false));
        assertEquals("我的收藏", started.getStringExtra("table_name"));
    }

    @Test
    public void aNewerReleaseOffersTheUpdateAndDownloadsItFromTheStandIn() throws Exception {
        server.state.getJSONObject("app_release").put("version", "1.1.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        AppLauncher.settle();

        File apk = new File(com.galvavex.assistant.data.Keys.APK_FILE_PATH).listFiles()[0];
        assertEquals(server.state.getJSONObject("app_release").getString("apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertTrue(SpUtils.get(app().getPreferences(), "IS_DOWNLOAD_SUCCESS", false));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即安装", ((TextView) install.findViewById(R.id.tv_confirm)).getText().toString());
    }

    @Test
    public void aForcedUpdateCannotBeDeclined() throws Exception {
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
        assertEquals(app().getString(R.string.latest_version), text(mine, R.id.tv_version_desc));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsClearTheCacheAndKeepTheToggles() throws Exception {
        Activity settings = open(mineTab(), R.id.btn_right);
        assertEquals(SettingsActivity.class, settings.getClass());
        File cached = new File(settings.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[1024 * 1024]);

        open(settings, R.id.btn_cache);
        assertFalse(cached.exists());
        assertEquals("当前缓存大小0.0MB", text(settings, R.id.tv_cache));

        open(settings, R.id.btn_push);
        open(settings, R.id.btn_camera);
        assertFalse(SpUtils.get(app().getPreferences(), "preference_is_notification", true));
        assertTrue(SpUtils.get(app().getPreferences(), "preference_is_save_photo", false));

        open(settings, R.id.btn_about);
        ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ModifyPasswordActivity.class, open(settings, R.id.btn_modify_pwd).getClass());
    }

    @Test
    public void aPinIsSetTwiceAndThenAskedAtStart() throws Exception {
        Activity settings = open(mineTab(), R.id.btn_right);
        Activity lock = open(settings, R.id.btn_lock);
        assertEquals(LocalLockSettingActivity.class, lock.getClass());
        type(lock, R.id.et_input, "1234");
        type(lock, R.id.et_input, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("1234", app().getLockPassword());

        Activity start = AppLauncher.launch();
        assertEquals(PswLockActivity.class, start.getClass());
        type(start, R.id.et_input, "9999");
        assertEquals("密码不正确,请重新输入", ShadowToast.getTextOfLatestToast());
        start.onBackPressed();
        assertFalse(start.isFinishing());
        type(start, R.id.et_input, "1234");
        assertTrue(start.isFinishing());
    }

    @Test
    public void pinEntriesThatDifferSetNothingAndTheRightPinClearsIt() throws Exception {
        Activity settings = open(mineTab(), R.id.btn_right);
        Activity lock = open(settings, R.id.btn_lock);
        type(lock, R.id.et_input, "1234");
        type(lock, R.id.et_input, "4321");
        assertEquals("两次密码不一致，请重新设置", ShadowToast.getTextOfLatestToast());
        assertFalse(app().hasLockPassword());

        app().setLockPassword("2468");
        Activity clear = open(settings, R.id.btn_lock);
        type(clear, R.id.et_input, "1357");
        assertEquals("2468", app().getLockPassword());
        type(clear, R.id.et_input, "2468");
        assertFalse(app().hasLockPassword());
    }

    private JSONObject doctor() {
        return server.find("users", "userid", "100");
    }

    @Test
    public void personalInformationSavesTitleGenderAvatarNameAndEmail() throws Exception {
        View mine = mineTab();
        Activity info = open(mine, R.id.ll_info);
        assertEquals("13800000001", text(info, R.id.tv_phone));

        open(info, R.id.btn_position);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        info.findViewById(R.id.female).performClick();
        open(info, R.id.btn_save);
        assertEquals("主任医师", doctor().getString("title"));
        assertEquals("2", doctor().getString("gender"));
        assertEquals("主任医师", app().getUserInfo().getTitle());

        info = open(mine, R.id.ll_info);
        open(info, R.id.btn_head);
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

        Activity name = open(info, R.id.btn_name);
        assertEquals("林医生", text(name, R.id.et_input));
        type(name, R.id.et_input, "林青");
        open(name, R.id.btn_right);
        assertEquals("林青", doctor().getString("nickname"));
        assertTrue(name.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedByTheAppAndAMalformedEmailByTheServer() throws Exception {
        Activity info = open(mineTab(), R.id.ll_info);
        Activity name = open(info, R.id.btn_name);
        type(name, R.id.et_input, "");
        open(name, R.id.btn_right);
        assertEquals(name.getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());

        Activity email = open(info, R.id.btn_email);
        assertEquals("lin@example.com", text(email, R.id.et_input));
        type(email, R.id.et_input, "lin.example.com");
        open(email, R.id.btn_right);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        type(email, R.id.et_input, "lin@hospital.example");
        open(email, R.id.btn_right);
        assertEquals("lin@hospital.example", doctor().getString("email"));
        assertEquals("林医生", doctor().getString("nickname"));
    }

    @Test
    public void theHomePageEditsTheIntroAndTheOutTimes() throws Exception {
        Activity host = open(mineTab(), R.id.ll_host);
        assertEquals("擅长肺癌、乳腺癌的综合治疗。", text(host, R.id.tv_intro_desc));

        Activity notice = open(host, R.id.rl_introduction);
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
        days.getChildAt(0).findViewById(R.id.tv_am).performClick();
        days.getChildAt(6).findViewById(R.id.tv_pm).performClick();
        open(outTime, R.id.btn_save);
        JSONArray saved = doctor().getJSONArray("out_time");
        assertEquals("N", saved.getJSONObject(0).getString("1"));
        assertEquals("Y", saved.getJSONObject(6).getString("2"));
        assertFalse(app().getOutTimeList().get(0).isAMOut());
        assertTrue(app().getOutTimeList().get(6).isPMOut());
    }

    private byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
