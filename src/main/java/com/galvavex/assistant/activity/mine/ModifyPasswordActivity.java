/*
 * Checks the user's current account password with the server before moving to the screen for a new
 * one. Tapping next calls registerUpdateReceiver, which rejects empty input with a toast.
 * Otherwise it posts the text as "oldpass" to the password-update endpoint. A successful response
 * opens ResetNewPwdActivity and finishes this screen, while a failure leaves the screen as it is.
 */
package com.galvavex.assistant.activity.mine;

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

@ContentView(R.layout.ac_modify_pwd)
public class ModifyPasswordActivity extends BaseActivity{

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.et_cur_pwd)
    private EditText currentPasswordInput;

    @ViewInject(R.id.tv_next)
    private TextView nextView;

    @Event(R.id.btn_left)
    private void onClick_btnLeft(View v) {
        this.finish();
    }

    /**
     * The next button starts the check; nothing is sent from onCreate.
     */
    @Event(value = {R.id.tv_next})
    private void onClick_btnNext(View v){
        registerUpdateReceiver();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //左按钮显示隐藏
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.setting_password));

    }
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    private void registerUpdateReceiver() {
        // The raw text is sent without trimming, so surrounding spaces are part of the password
        // sent.
        String pass = currentPasswordInput.getEditableText().toString();
        // Empty input shows the prompt message and returns before any request is made.
        if (TextUtils.isEmpty(pass)){
            ToastUtils.showToast(getBaseContext(),getString(R.string.ts_message));
            return;
        }
        // The request carries the current password as the "oldpass" parameter, and the parser
        // dispatches to onSuccess or onFailure.
        HttpRequests.getInstance()
                .postRequest("https://api.assistant-app.example/user/updatepass")
                .addParams("oldpass",pass)
                .build()
                .execute(new BaseResponseParser() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // The next screen is started before this one finishes, so the user cannot
                        // go back to this step.
                        Intent intent = new Intent(getBaseContext(),ResetNewPwdActivity.class);
                        startActivity(intent);
                        finish();

                    }

                    // Failure does nothing here, so the user stays on this screen with the entered
                    // text.
                    @Override
                    public void onFailure() {

                    }
                });
    }
}
