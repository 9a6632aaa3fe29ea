/*
 * Registration form. It collects name, hospital, department, title and phone, and sends them to
 * the register endpoint only when all five are non-empty. A successful response closes the screen
 * and returns to whatever started it; LoginActivity opens it from its register button. Views and
 * click handlers are bound through xUtils annotations and used right after super.onCreate.
 */
package com.galvavex.assistant.activity.login;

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

@ContentView(R.layout.ac_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.et_name)
    private EditText nameEditText;
    @ViewInject(R.id.et_hospital)
    private EditText hospitalEditText;
    @ViewInject(R.id.et_depart)
    private EditText departEditText;
    @ViewInject(R.id.et_title)
    private EditText titleEditText;
    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    /**
     * Bound by numeric resource id, the same value LoginActivity binds to open this screen.
     */
    @Event(value = 2131558725, type = View.OnClickListener.class)
    private void onClick_btnRegister(View v) {
        // The analytics event is counted before validation, so attempts with an empty form are
        // counted too.
        MobclickAgent.onEvent(getBaseContext(), "EVENT_COUNT_REGISTER_QUEST");
        registerUpdateReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.ac_register));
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
        String nameStr = nameEditText.getEditableText().toString();
        String hospitalStr = hospitalEditText.getEditableText().toString();
        String departStr = departEditText.getEditableText().toString();
        String titleStr = titleEditText.getEditableText().toString();
        String phoneStr = phoneEditText.getEditableText().toString();

        // If any one of the five fields is empty, the prompt toast shows and no request is sent.
        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(hospitalStr) || TextUtils.isEmpty(departStr)
                || TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show(getBaseContext(),getString(R.string.ts_message));
        } else {
            // The department field's text is sent under the parameter name "section".
            HttpRequests.getInstance()
                    .getRequestNoToken("https://api.clinic-assistant.example/user/Register")
                    .addParams("name", nameStr)
                    .addParams("phone", phoneStr)
                    .addParams("hospital", hospitalStr)
                    .addParams("section", departStr)
                    .addParams("title", titleStr)
                    .build()
                    .execute(new BaseResponseParser() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            // The screen closes only on success. The failure callback is empty, so
                            // the form stays open with its input intact.
                            finish();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }
}
