/*
 * Lets a user who forgot their password ask the server for a verification code for a phone number,
 * then submit that phone and the code; a successful response opens ResetPasswordActivity with the
 * phone number and closes this screen. Views and click handlers are bound through xUtils
 * annotations, and onCreate relies on them being usable right after super.onCreate. One
 * CodeCountDownTimer, built in onCreate, locks the code button and shows the seconds left for 60 s
 * after each request, then unlocks it.
 */
package com.galvavex.assistant.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

@ContentView(R.layout.ac_froget_pwd)
public class ForgetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;
    @ViewInject(R.id.et_codes)
    private EditText codeEditText;

    /**
     * Created once in onCreate and reused for every code request. While it runs, each onTick makes
     * the code button unclickable, so a new request cannot start until onFinish restores it.
     */
    private CodeCountDownTimer countDownTimer;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }
    @Event(value = R.id.btn_code, type = View.OnClickListener.class)
    private void onClick_btnCode(View v) {
        // The click goes through registerUpdateReceiver, which checks the phone field before the
        // timer starts or any request is sent.
        registerUpdateReceiver();
    }

    @Event(value = R.id.btn_next, type = View.OnClickListener.class)
    private void onClick_btnNext(View v) {
        submitReset();
    }

    @ViewInject(R.id.btn_code)
    private TextView codeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.ac_forget));

        // 60 000 ms in total with 1 000 ms ticks. The label shows millisUntilFinished / 1000 with
        // integer division, so a tick at 59 990 ms left shows 59 and one at 990 ms shows 0.
        countDownTimer = new CodeCountDownTimer(60000L, 1000L);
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

    private void registerUpdateReceiver() {
        String phoneStr = phoneEditText.getEditableText().toString();
        // With an empty phone field only the generic prompt toast appears: the timer does not
        // start and nothing is sent.
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show(ForgetPasswordActivity.this,getString(R.string.ts_message));
        } else {
            // The countdown starts before the request is sent, whatever the result. Both callbacks
            // are empty, so the button unlocks only when the timer ends.
            countDownTimer.start();
            HttpRequests.getInstance()
                    .getRequestNoToken("https://api.clinic-assistant.example/recaptcha/ReCaptcha")
                    .addParams("phone", phoneStr)
                    .build()
                    .execute(new BaseResponseParser() {
                        @Override
                        public void onSuccess(BaseResponse response) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    private void submitReset() {
        // Final so the success callback can still pass the phone number to the next screen.
        final String phoneStr = phoneEditText.getEditableText().toString();
        String codeStr = codeEditText.getEditableText().toString();
        // Both the phone and the code must be non-empty. Otherwise the same prompt toast shows and
        // no request is made.
        if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(codeStr)) {
            ToastUtils.show(ForgetPasswordActivity.this,getString(R.string.ts_message));
        } else {
            HttpRequests.getInstance()
                    .getRequestNoToken("https://api.clinic-assistant.example/recaptcha/ReUpdata")
                    .addParams("phone", phoneStr)
                    .addParams("rec", codeStr)
                    .build()
                    .execute(new BaseResponseParser() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            Intent intent = new Intent(getBaseContext(), ResetPasswordActivity.class);
                            // The phone number goes under the extra key "param_email", not under a
                            // key named after the phone.
                            intent.putExtra("param_email", phoneStr);
                            startActivity(intent);
                            // Finishing here keeps this screen off the back stack, so Back on the
                            // reset screen does not come back to it.
                            finish();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's codeButton field
     * directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs once the full 60 s have passed. It restores the resend label and makes the
            // button clickable again.
            codeButton.setText(R.string.repat_verification);
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished/1000 + "秒后重新发送");
        }
    }
}
