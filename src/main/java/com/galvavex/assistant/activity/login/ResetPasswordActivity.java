/*
 * Collects a new password twice, checks that both entries are filled and equal, and sends it to
 * the password update endpoint with a request that carries no token. The address received from the
 * previous screen is sent along with it. On a successful reply the screen opens the login screen
 * and closes itself. A failed reply leaves the form as it is and shows no message.
 */
package com.galvavex.assistant.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：重置密码
 */
@ContentView(R.layout.ac_reset_pwd)
public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.et_pwd)
    private EditText pwdInput;

    @ViewInject(R.id.et_pwd2)
    private EditText pwdConfirmInput;

    /**
     * Read from the "param_email" extra in onCreate. It stays null if the launching intent lacks
     * that extra, and it is sent unchanged.
     */
    private String email;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_finish, type = View.OnClickListener.class)
    private void onClick_btnFinish(View view) {
        // Runs the check-and-submit step. The finish button is the only trigger for it in this
        // screen.
        registerUpdateReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.ac_reset));
        // Read once per creation. The value is later sent under the "phone" request parameter.
        email = getIntent().getStringExtra("param_email");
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
     * 校验两次输入的密码并提交新密码
     */
    private void registerUpdateReceiver() {
        String pwd = pwdInput.getEditableText().toString();
        String pwdConfirm = pwdConfirmInput.getEditableText().toString();
        // The empty check runs first, so a half-filled pair such as "abc" and "" shows ts_message
        // rather than the mismatch message.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
            ToastUtils.showToast(this, getString(R.string.ts_message));
        } else if (!TextUtils.equals(pwd, pwdConfirm)) {
            ToastUtils.showToast(this, getString(R.string.login_msg_pwd));
        } else {
            // Both password parameters carry the same text, because this branch is only reached
            // when the two entries are equal.
            HttpRequests.getInstance().getRequestNoToken("https://api.clinic-service.example/updatapass/UpdataPass")
                    .addParams("pass", pwd)
                    .addParams("n_pass", pwdConfirm)
                    .addParams("phone", email).build().execute(new BaseResponseParser() {

                @Override
                public void onSuccess(BaseResponse response) {
                    // Opens the login screen and removes this one from the back stack, so pressing
                    // Back on the login screen does not return to the reset form.
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    finish();
                }

                // Nothing happens on failure. The user can press finish again to resend the same
                // values.
                @Override
                public void onFailure() {
                }
            });
        }
    }
}
