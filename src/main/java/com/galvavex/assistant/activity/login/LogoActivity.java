/*
 * Launch screen that chooses, each time it resumes, between automatic login and the login screen.
 * When the is_auto_login flag and the saved user name and password written by LoginActivity are
 * all present, it repeats the login request. A response with user info loads the app singleton
 * just as LoginActivity does and posts 102 to handler5, which starts MebBanksService and
 * MainActivity. Any notification extras, or a link that opened the app, are forwarded to
 * MainActivity. Without the flag or credentials it posts 101 after one second to open
 * LoginActivity; a failed request opens LoginActivity at once.
 */
package com.galvavex.assistant.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.MainActivity;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.UserInfoParser;
import com.galvavex.assistant.service.MebBanksService;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.ac_logo)
public class LogoActivity extends BaseActivity {
    private GalvaVexApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        app = GalvaVexApp.getInstance();
    }


    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

        // Read in onResume, not onCreate, so the choice is made each time the screen comes to the
        // foreground.
        boolean isAutoLogin = (boolean) PreferenceUtils.get(app.getPreferences(), "is_auto_login", false);
        if (isAutoLogin) {
            registerUpdateReceiver();
        } else {
            // The one-second delay keeps the launch screen visible before the login screen
            // replaces it.
            handler5.sendEmptyMessageDelayed(101, 1000);
        }

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    private void registerUpdateReceiver() {
        String userNameStr = (String) PreferenceUtils.get(app.getPreferences(), "user_name", "");
        String userPwdStr = (String) PreferenceUtils.get(app.getPreferences(), "user_password", "");
        // A missing name or password is treated like auto-login being off: the login screen opens
        // after one second.
        if (TextUtils.isEmpty(userNameStr) || TextUtils.isEmpty(userPwdStr)) {
            handler5.sendEmptyMessageDelayed(101, 1000);
        } else {
            HttpRequests.getInstance().getRequestNoToken("https://api.clinic-assistant.example/user/login")
                    .addParams("username", userNameStr)
                    .addParams("password", userPwdStr)
                    .build()
                    .execute(new UserInfoParser() {
                        @Override
                        public void onSuccess(UserInfoResponse response) {
                            UserInfo userInfo = response.getUserInfo();
                            // With no user info in the response, neither message is posted and
                            // this screen stays open.
                            if (userInfo != null) {
                                app.setUserInfo(userInfo);

                                //默认第一个数据库
                                List<UserInfo.DB> dbNameListStr = userInfo.getDbList();
                                if (!dbNameListStr.isEmpty()) {
                                    app.setDbName(dbNameListStr.get(0).getDbName());
                                    app.setDbNameWord(dbNameListStr.get(0).getDisease_word());
                                }

                                app.setOutTimeList(userInfo.getOutTimes());

                                app.fetchSearchFields();

                                // Message 102 moves the navigation to MainActivity onto handler5
                                // after this callback returns.
                                handler5.sendEmptyMessage(102);
                                MobclickAgent.onProfileSignIn(userInfo.getUserid());
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed request opens the login screen right away, without the
                            // one-second delay.
                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    Handler handler5 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 101 leads to LoginActivity and 102 to MainActivity. Both finish this screen.
            switch (msg.what) {
                case 101:
                    Intent intent2 = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                case 102:
                    Intent intent = new Intent(LogoActivity.this, MebBanksService.class);
                    intent.setAction("com.galvavex.action.JPUSH");
                    startService(intent);
                    Intent intent3 = new Intent(getBaseContext(), MainActivity.class);
                    // Both extras are copied from the intent that launched this screen and are
                    // null when it did not carry them.
                    intent3.putExtra("url_webview", getIntent().getStringExtra("url_webview"));
                    intent3.putExtra("Notification", getIntent().getStringExtra("Notification"));
                    // A link that opened the app overrides both extras and sets Notification to
                    // "webview".
                    String weChatStr = getSchemeUrl();
                    if (!TextUtils.isEmpty(weChatStr)) {
                        intent3.putExtra("url_webview", weChatStr);
                        intent3.putExtra("Notification", "webview");
                    }
                    startActivity(intent3);
                    finish();
                    break;

            }

            return true;
        }
    });

    //将外部链接打开时的地址转换为网页地址
    private String getSchemeUrl() {
        // Stays null unless the screen was launched with ACTION_VIEW and data.
        String schemeUrlStr = null;
        String schemeStr = null;
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            schemeStr = getIntent().getDataString();
        }
        if (!TextUtils.isEmpty(schemeStr)) {
            if (schemeStr.contains("http//")) {
                schemeUrlStr = schemeStr.replaceFirst("http//", "").replaceFirst("galvavex", "http");
            } else if (schemeStr.contains("http://")) {
                schemeUrlStr = schemeStr.replaceFirst("http://", "").replaceFirst("galvavex", "http");
            } else if (schemeStr.contains("https//")) {
                schemeUrlStr = schemeStr.replaceFirst("https//", "").replaceFirst("galvavex", "https");
            } else if (schemeStr.contains("https://")) {
                schemeUrlStr = schemeStr.replaceFirst("https://", "").replaceFirst("galvavex", "https");
            } else {
                // A link without any of the four markers is returned unchanged.
                schemeUrlStr = schemeStr;
            }
        }

        return schemeUrlStr;
    }
}
