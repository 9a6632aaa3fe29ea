/*
 * Drives the account screens under Robolectric against the server that StandInTest provides. Each
 * test logs in or launches the app, types into fields by view id, clicks, and lets AppLauncher
 * settle so that queued work and server replies run. It then checks the activity that is showing,
 * the latest toast or dialog, and the records the server holds. Several tests change the user
 * record with userid 100 before acting, so the server's next answer reflects the change.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.MainActivity;
import com.galvavex.assistant.activity.login.ForgetPasswordActivity;
import com.galvavex.assistant.activity.login.LoginActivity;
import com.galvavex.assistant.activity.login.RegisterActivity;
import com.galvavex.assistant.activity.login.ResetPasswordActivity;
import com.galvavex.assistant.activity.mine.ModifyPasswordActivity;
import com.galvavex.assistant.activity.mine.ResetNewPwdActivity;
import com.galvavex.assistant.activity.mine.SettingsActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login and account jobs against the stand-in. */
public class AccountTest extends StandInTest {

    /**
     * Returns the server's live user record rather than a copy, so a put on it changes what the
     * server answers next. The tests use this to empty the database list or to change the
     * password.
     */
    private JSONObject doctor() {
        return server.find("users", "userid", "100");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then returns whatever AppLauncher.settle() gives. The tests expect null when the
     * click starts no new screen, as with a wrong code or a wrong current password.
     */
    private static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return AppLauncher.settle();
    }

    /**
     * Only the key-up half of a back press is dispatched. The exit checks below pass with that
     * event alone.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loginOpensMainWithTheUserAndItsFirstDatabase() throws Exception {
        Activity main = login();

        assertEquals(MainActivity.class, main.getClass());
        // The current database name comes from the first entry of the account's database list.
        assertEquals("db_lung", GalvaVexApp.getInstance().getDbName());
        assertEquals("林医生", GalvaVexApp.getInstance().getUserInfo().getNickname());
        assertNull(ShadowToast.getTextOfLatestToast()); // what MainActivity loads first is answered without an error
    }

    @Test
    public void anAccountWithoutDatabasesSignsInByHandAndAtLaunch() throws Exception {
        // An empty JSON array replaces the user's databases before any login. Main must still open
        // both through the form and through the saved login at a fresh launch.
        doctor().put("dbs", new JSONArray());
        assertEquals(MainActivity.class, login().getClass());
        assertEquals(MainActivity.class, AppLauncher.launch().getClass()); // the saved login
    }

    @Test
    public void wrongPasswordShowsThePasswordDialogAnUnknownUserIsToldAndEmptyFieldsAreNotSent() throws Exception {
        // A wrong password keeps the login screen and opens a dialog whose OK button offers the
        // forgotten-password route instead of a plain toast.
        Activity shown = login("13800000001", "wrong");
        assertEquals(LoginActivity.class, shown.getClass());
        TextView forget = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("忘记密码", forget.getText().toString());

        // An empty password is caught before any request is made, which is why no settle is needed
        // before reading the tip dialog with the 6–20 length rule.
        type(shown, R.id.et_pwd, "");
        touch(shown, R.id.tv_login);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.content_tip);
        assertEquals("密码需要在6-20位之间", prompt.getText().toString());

        // A well-formed but unknown phone number does reach the server. Its refusal only shows as
        // a toast after settling.
        type(shown, R.id.et_name, "13900000000");
        type(shown, R.id.et_pwd, "doctor123");
        touch(shown, R.id.tv_login);
        AppLauncher.settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedLoginSignsInAtLaunchUntilThePasswordChanges() throws Exception {
        // Writes the preference keys that the launch-time auto-login reads. commit() writes
        // synchronously, so the values are stored before the launch on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("galvavex", 0).edit().putString("user_name", "13800000001")
                .putString("user_password", "doctor123").putBoolean("is_auto_login", true).commit();
        assertEquals(MainActivity.class, AppLauncher.launch().getClass());

        // With the server's password changed, the saved credentials no longer match and the launch
        // ends on the login screen.
        doctor().put("password", "changed1");
        assertEquals(LoginActivity.class, AppLauncher.launch().getClass());
    }

    @Test
    public void registerSendsTheApplicationAndCloses() throws Exception {
        Activity register = click(AppLauncher.launch(), R.id.btn_register);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.et_name, "周医生");
        type(register, R.id.et_hospital, "青禾市第一人民医院");
        type(register, R.id.et_depart, "心内科");
        type(register, R.id.et_title, "住院医师");
        type(register, R.id.et_phone, "13800000009");
        // Submitting stores an application keyed by the phone number, shows the pending-review
        // toast and finishes the screen.
        click(register, R.id.btn_register);

        assertEquals("周医生", server.find("applications", "phone", "13800000009").getString("name"));
        assertEquals("申请已提交，审核通过后会通知您", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Activity forget = click(AppLauncher.launch(), R.id.btn_forget);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        type(forget, R.id.et_phone, "13800000001");
        // Requesting a code makes the server create a captcha record for the phone. The test reads
        // the real code from that record.
        click(forget, R.id.btn_code);
        String code = server.find("captchas", "phone", "13800000001").getString("code");

        // Picks a code that always differs from the real one: 654321 when the real code is 123456,
        // otherwise 123456. This guarantees the wrong-code branch runs.
        type(forget, R.id.et_codes, code.equals("123456") ? "654321" : "123456");
        assertNull(click(forget, R.id.btn_next));
        type(forget, R.id.et_codes, code);
        Activity reset = click(forget, R.id.btn_next);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.et_pwd, "newpass1");
        type(reset, R.id.et_pwd2, "newpass1");
        assertEquals(LoginActivity.class, click(reset, R.id.btn_finish).getClass());

        // Logging in with the new password proves the reset reached the server.
        assertEquals(MainActivity.class, login("13800000001", "newpass1").getClass());
    }

    @Test
    public void passwordChangeChecksTheCurrentOneFirst() throws Exception {
        login();
        List<String> addresses = new ArrayList<>();
        // Replaces the app's HTTP client with one whose interceptor records each request URL. Only
        // requests made after this point are captured, which excludes the login above.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            addresses.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        Activity modify = click(AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)),
                R.id.btn_modify_pwd);
        assertEquals(ModifyPasswordActivity.class, modify.getClass());
        type(modify, R.id.et_cur_pwd, "wrong");
        // A wrong current password is refused and no reset screen opens.
        assertNull(click(modify, R.id.tv_next));
        type(modify, R.id.et_cur_pwd, "doctor123");
        Activity reset = click(modify, R.id.tv_next);
        assertEquals(ResetNewPwdActivity.class, reset.getClass());
        type(reset, R.id.et_pwd, "another1");
        type(reset, R.id.et_pwd2, "another1");

        // Finishing the change returns to login, and the server holds the new password.
        assertEquals(LoginActivity.class, click(reset, R.id.btn_finish).getClass());
        assertEquals("another1", doctor().getString("password"));
        // passwords go in the request body, never in an address that logs keep
        assertFalse(addresses.toString(), addresses.toString().contains("doctor123"));
    }

    @Test
    public void logoutEndsTheTokenAndAutoLogin() throws Exception {
        login();
        Activity settings = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.btn_login_out).performClick();
        // Logging out goes through a confirm dialog. Its OK button is what ends the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
        // The default of true means a missing key would fail this check. Only an explicit false
        // passes.
        assertFalse(GalvaVexApp.getInstance().getPreferences().getBoolean("is_auto_login", true));
        GalvaVexApp.getInstance().fetchUserInfo(); // the old token is refused (10003): back to login
        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void backTwiceOnMainOrOnceOnLoginExits() throws Exception {
        Activity main = login();
        // The first back press only shows the press-again toast and keeps main alive.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        back(main);
        assertTrue(main.isFinishing());

        // Login is opened directly by intent. There, a single back press finishes it.
        Activity loginScreen = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        back(loginScreen);
        assertTrue(loginScreen.isFinishing());
    }
}
