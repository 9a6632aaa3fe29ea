/*
 * Login screen. It fills in the last saved user name, checks that the name and password are not
 * empty, and sends both to the login endpoint. A response with user info saves the credentials and
 * the auto-login flag, loads the user, the first database and the out-time list into the
 * GalvaVexApp singleton, and then posts to handler4, which starts MebBanksService and MainActivity
 * and finishes. Login goes ahead only when READ_PHONE_STATE is granted; onRequestPermissionsResult
 * calls login again for request code 111. The focus flags nameFocused and pwdFocused are shared
 * between the focus and text listeners to decide when each clear icon shows.
 */
package com.galvavex.assistant.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.MainActivity;
import com.galvavex.assistant.common.LoadingDialog;
import com.galvavex.assistant.common.PasswordDialog;
import com.galvavex.assistant.common.TipDialog;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.UserInfoParser;
import com.galvavex.assistant.service.MebBanksService;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.PermissionUtils;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.onTouchScroolView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText nameEditText;
    @ViewInject(R.id.et_pwd)
    private EditText pwdEditText;

    @ViewInject(R.id.iv_delete_pwd)
    private ImageView deletePwdIcon;
    @ViewInject(R.id.iv_delete_name)
    private ImageView deleteNameIcon;

    @ViewInject(R.id.scroolView)
    private onTouchScroolView scrollView;


    /**
     * Each flag is set only by its field's focus listener and read by that field's text watcher.
     * This way typing shows a clear icon only in the field that has focus.
     */
    private boolean nameFocused;
    private boolean pwdFocused;

    /**
     * Bound by numeric resource id, the same value RegisterActivity binds for its register button.
     * It opens the registration screen.
     */
    @Event(value = 2131558725, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Event(value = R.id.btn_forget, type = View.OnClickListener.class)
    private void onClick_btnForget(View v) {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    @Event(value = R.id.iv_delete_pwd, type = View.OnClickListener.class)
    private void onClick_deletePwd(View v) {
        // Clearing the text fires the password watcher with length 0, which hides the clear icon
        // again.
        pwdEditText.setText(null);
    }

    @Event(value = R.id.iv_delete_name, type = View.OnClickListener.class)
    private void onClick_deleteName(View v) {
        // Setting null empties the name field. The name watcher then sees length 0 and hides the
        // name clear icon.
        nameEditText.setText(null);
    }


    private UserInfo userInfo;
    private GalvaVexApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the annotated views and event handlers so the fields below are usable.
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        app = GalvaVexApp.getInstance();
        // The "user_name" key is the one login() writes after a response. The cursor is moved to
        // the end so editing continues after the saved name.
        String userNameStr = (String) PreferenceUtils.get(app.getPreferences(), "user_name", "");
        if (!TextUtils.isEmpty(userNameStr)) {
            // This setText runs before the text watcher is added, so it does not change the clear
            // icon's visibility.
            nameEditText.setText(userNameStr);
            nameEditText.setSelection(userNameStr.length());
        }
        // The dashed divider gets a software layer; with hardware acceleration a dash path effect
        // can draw as a solid line.
        findViewById(R.id.line_dash).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Touching either field schedules the delayed scroll in registerUpdateReceiver.
        bindScrollOnTouch(pwdEditText);
        bindScrollOnTouch(nameEditText);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon shows only for non-empty text in the focused field. For example, a name
                // refilled from preferences shows no icon until the field gains focus.
                if (s.length() > 0 && nameFocused) {
                    deleteNameIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteNameIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the icon appears only if text is already present. Losing focus
                // always hides it and clears the flag.
                if (hasFocus) {
                    nameFocused = true;
                    if (nameEditText.length() > 0)
                        deleteNameIcon.setVisibility(View.VISIBLE);
                } else {
                    nameFocused = false;
                    deleteNameIcon.setVisibility(View.GONE);
                }
            }
        });
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && pwdFocused) {
                    deletePwdIcon.setVisibility(View.VISIBLE);
                    // Typing a password also hides the name field's clear icon, so at most the
                    // password icon is visible.
                    deleteNameIcon.setVisibility(View.GONE);
                } else {
                    deletePwdIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Same rule as the name field: the icon appears on focus only when the field
                    // already has text.
                    if (pwdEditText.length() > 0)
                        deletePwdIcon.setVisibility(View.VISIBLE);
                    pwdFocused = true;
                } else {
                    deletePwdIcon.setVisibility(View.GONE);
                    pwdFocused = false;
                }
            }
        });

        // Login fires on ACTION_DOWN rather than on a click. Returning false leaves the event to
        // the view's own touch handling.
        findViewById(R.id.tv_login).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    login();
                }
                return false;
            }
        });
    }

    /**
     * Returning false keeps the EditText's normal touch behaviour, such as focus, cursor and
     * keyboard, while also scheduling the scroll.
     */
    private void bindScrollOnTouch(EditText view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                registerUpdateReceiver();
                return false;
            }
        });
    }

    /**
     * Every touch event, whether down, move or up, posts its own Runnable. After 450 ms the
     * ScrollView scrolls to the DensityUtils.dp2px(80) offset. The Handler is bound to the looper
     * of the calling (touch) thread.
     */
    private void registerUpdateReceiver() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, DensityUtils.dp2px(80.0F));
            }
        }, 450);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * On this screen goBack2 exits the whole app through initSdk.
     */
    @Override
    protected void goBack2() {
        initSdk();
    }

    //退出
    private void initSdk() {
        GalvaVexApp.getInstance().exitApp(this);
    }

    /**
     * Created with the activity, so it runs on the thread that builds the activity. handleMessage
     * ignores msg.what, so any message starts MebBanksService with the JPUSH action, opens
     * MainActivity and finishes this screen.
     */
    Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = new Intent(LoginActivity.this, MebBanksService.class);
            intent.setAction("com.galvavex.action.JPUSH");   //接收用户JPush推送消息
            startService(intent);

            Intent intent2 = new Intent(getBaseContext(), MainActivity.class);
            startActivity(intent2);
            finish();
            return true;
        }
    });

    private void login() {
        // Request code 111 must match the case in onRequestPermissionsResult, which calls login
        // again once the permission is granted.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE, 111)) {
            final String userNameStr = nameEditText.getEditableText().toString();
            final String passWordStr = pwdEditText.getEditableText().toString();
            // Only emptiness is checked. An empty name shows the phone-number prompt, and an empty
            // password shows the length prompt.
            if (TextUtils.isEmpty(userNameStr)) {
                showPromptDialog("请输入正确的手机号");
            } else if (TextUtils.isEmpty(passWordStr)) {
                showPromptDialog("密码需要在6-20位之间");
            } else {
                // The loading dialog stays up until one of the callbacks calls dismissLoading.
                showLoading(getString(R.string.please_wait));
                HttpRequests.getInstance()
                        .getRequestNoToken("https://api.clinic-assistant.example/user/login")
                        .addParams("username", userNameStr)
                        .addParams("password", passWordStr)
                        .build()
                        .execute(new UserInfoParser() {
                            @Override
                            public void onSuccess(UserInfoResponse response) {
                                dismissLoading();
                                // A "user does not exist" message only adds a toast; the code
                                // below still runs.
                                if (response.getMessage().equals("用户不存在")) {
                                    ToastUtils.show(getBaseContext(), "用户不存在");
                                }
                                // CODE_NOTIFY_DATA comes from BaseActivity. A matching code shows
                                // the password error dialog, which offers a jump to
                                // ForgetPasswordActivity.
                                if (response.getCode() == CODE_NOTIFY_DATA) {
                                    showPasswordErrorDialog();
                                    dismissLoading();
                                }

                                // These keys are the ones LogoActivity reads for automatic login
                                // on the next launch. They are written on every onSuccess, before
                                // the user-info check.
                                PreferenceUtils.put(app.getPreferences(), "user_name", userNameStr);
                                PreferenceUtils.put(app.getPreferences(), "user_password", passWordStr);
                                PreferenceUtils.put(app.getPreferences(), "is_auto_login", true);
                                userInfo = response.getUserInfo();
                                if (userInfo != null) {
                                    app.setUserInfo(userInfo);
                                    //默认第一个数据库
                                    List<UserInfo.DB> dbNameListStr = userInfo.getDbList();
                                    // The first database in the list becomes the current one. An
                                    // empty list leaves the app's database name and disease word
                                    // unchanged.
                                    if (!dbNameListStr.isEmpty()) {
                                        app.setDbName(dbNameListStr.get(0).getDbName());
                                        app.setDbNameWord(dbNameListStr.get(0).getDisease_word());
                                    }

                                    app.setOutTimeList(userInfo.getOutTimes());

                                    app.fetchSearchFields();

                                    // Navigation is posted through handler4, so it runs after this
                                    // callback returns.
                                    handler4.sendEmptyMessage(101);
                                    MobclickAgent.onProfileSignIn(userInfo.getUserid());
                                }
                            }

                            @Override
                            public void onFailure() {
                                dismissLoading();
                            }
                        });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array counts as a denial. Only request code 111 is retried; any
        // other granted code does nothing here.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 111:
                    login();
                    break;
            }
        } else {
            ToastUtils.show(activity, "请您同意权限的申请");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPromptDialog(String message) {
        // The dialog shows the given message with OK relabelled and the divider line hidden. Only
        // the OK listener dismisses it.
        final TipDialog dialog = new TipDialog(this, "提示", message);
        dialog.show();

        TextView okButton = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);
        View lineView = dialog.findViewById(R.id.line);

        okButton.setText("确定");
        dialog.setButtonsVisible(true);
        lineView.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showPasswordErrorDialog() {
        // Offered when the login response carries CODE_NOTIFY_DATA.
        final PasswordDialog dialog = new PasswordDialog(this, "密码错误");
        dialog.show();

        TextView okButton = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);

        // OK opens ForgetPasswordActivity without finishing this screen, so Back returns to the
        // login form.
        okButton.setText("忘记密码");
        cancelButton.setText("取消");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                Intent intent = new Intent(getBaseContext(), ForgetPasswordActivity.class);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Created lazily in showLoading and set to null in dismissLoading.
     */
    private LoadingDialog loadingDialog3;

    @Override
    public void showLoading(String message) {
        // The message is used only when the dialog is created. A second showLoading call before
        // dismissLoading reuses the old dialog and its old message.
        if (loadingDialog3 == null) {
            loadingDialog3 = new LoadingDialog(this, message);
        }
        loadingDialog3.show();
    }

    @Override
    public void dismissLoading() {
        // The dialog is dismissed and dropped only while it is showing. A dialog that is not
        // showing is kept for the next showLoading.
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
            loadingDialog3 = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destroy keeps a still-open dialog from outliving its activity window.
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
        super.onDestroy();
    }


}
