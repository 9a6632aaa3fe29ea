/*
 * Sends an invitation to a person by name and phone. onCreate prefills the name from
 * "param_nickname" and fetches an invitation template. parseNetworkResponse stores that template
 * in invitedContent before onResponse builds the preview text from the nickname and template. From
 * then on a text watcher rebuilds the preview as name plus template on every edit of the name.
 * sendInvite posts the name, the phone and that preview, and adds the "database" extra only when
 * "jump_to_viewcase" was set.
 */
package com.galvavex.assistant.activity.follow_up;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访用户注册
 */
@ContentView(R.layout.ac_followup_regist)
public class FollowUpRegistActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.tv_content)
    private TextView contentView;

    @ViewInject(R.id.et_name)
    private EditText nameEdit;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    /**
     * Template text from the server. It stays null until the fetch parses a response, and both
     * preview builders leave it out while it is empty.
     */
    private String invitedContent;
    private String nickname;
    /**
     * Boxed, but always set from getBooleanExtra with a false default, so it is never null when
     * unboxed in sendInvite.
     */
    private Boolean jumpToViewCase;
    private String database;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_send, type = View.OnClickListener.class)
    private void onClick_btnSend(View view) {
        sendInvite();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nickname = getIntent().getStringExtra("param_nickname");
        jumpToViewCase = getIntent().getBooleanExtra("jump_to_viewcase", false);
        database = getIntent().getStringExtra("database");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.followup_regist));

        // The name is prefilled before the watcher is attached, so this setText does not build a
        // preview. onResponse builds it once the template arrives.
        if (nickname != null && !TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
            nameEdit.setSelection(nickname.length());
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Joins with an ASCII comma. For example, name "Li" with template "T" gives
                // "Li,T". With no template yet, the preview is just the name, and clearing the
                // name leaves ",T".
                String content = TextUtils.isEmpty(invitedContent)
                        ? s.toString() : s.toString() + "," + invitedContent;
                contentView.setText(content);
            }
        });
        // Starts the template fetch behind a loading dialog. Despite its name, this method only
        // issues the GET below.
        registerUpdateReceiver();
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
        // The dialog is dismissed in both onResponse and onError, so it closes whether the request
        // succeeds or fails.
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance()
                .getRequest("https://api.assistant-service.example/invited/GetInvited")
                .build()
                .execute(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(final BaseResponse response) {
                        dismissLoading();
                        // Any non-empty server message is shown as a toast, whatever the code is.
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            ToastUtils.showToast(getBaseContext(), response.getMessage());
                        }
                        // With no template the preview is left as it was. With a nickname the
                        // preview becomes nickname, a full-width comma, then the template; without
                        // one it is the template alone.
                        if (!TextUtils.isEmpty(invitedContent)) {
                            if (nickname != null && !TextUtils.isEmpty(nickname)) {
                                String content = nickname + "，" + invitedContent;
                                contentView.setText(content);
                            } else {
                                contentView.setText(invitedContent);
                            }
                        }
                    }

                    @Override
                    public BaseResponse parseNetworkResponse(Response response) throws Exception {
                        String content = response.body().string();
                        // Surrounding whitespace is trimmed before parsing. A body that is not a
                        // JSON object throws here.
                        JSONObject jsonObject = new JSONObject(content.trim());
                        BaseResponse baseResponse = new BaseResponse();
                        // optInt and optString fall back to 0 and an empty string for missing
                        // keys. A missing "content" therefore leaves invitedContent empty and the
                        // preview unchanged.
                        baseResponse.setCode(jsonObject.optInt("code"));
                        baseResponse.setMessage(jsonObject.optString("message"));
                        // Stored in the activity field rather than in BaseResponse, which is why
                        // onResponse and the text watcher read it from there.
                        invitedContent = jsonObject.optString("content");
                        return baseResponse;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        // Only the stack trace is logged. The preview keeps whatever it held, and
                        // sending is still possible.
                        e.printStackTrace();
                    }
                });

    }

    private void sendInvite() {
        String name = nameEdit.getEditableText().toString();
        String phone = phoneEdit.getEditableText().toString();
        // The content sent is the on-screen preview, so it carries whichever name and template
        // were last combined.
        String content = contentView.getText().toString();
        // Name and phone must both be non-empty. The phone's format is not checked here.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getBaseContext(), getString(R.string.ts_message));
        } else {
            GetBuilder getBuilder = HttpRequests.getInstance()
                    .getRequest("https://api.assistant-service.example/invited/Invited")
                    .addParams("name", name)
                    .addParams("phone", phone)
                    .addParams("content", content);
            if (jumpToViewCase) {
                // Sent only when the screen was opened with jump_to_viewcase. database can still
                // be null if that extra was missing.
                getBuilder.addParams("database", database);
            }
            getBuilder.build()
                    .execute(new BaseResponseParser() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            finish();
                        }

                    });
        }
    }
}
