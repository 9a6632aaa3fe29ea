/*
 * Creates, edits or deletes a notice text. onCreate reads "notice_id" and "dep_notice" from the
 * intent. A non-empty id turns on edit mode: the delete button is shown, and save posts to the
 * edit endpoint with that id. An empty id makes save post to the add endpoint with the text only.
 * Both save and delete close the screen on success. On failure they leave it open without a
 * message.
 */
package com.galvavex.assistant.activity.follow_up;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 科室通告
 */
@ContentView(R.layout.ac_dep_notice)
public class FollowUpNoticeActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    @ViewInject(R.id.et_input)
    private EditText inputText;
    @ViewInject(R.id.tv_del)
    private TextView deleteView;

    /**
     * Set once in onCreate. It is true only when a non-empty notice id came in the intent.
     */
    private boolean isEdit;
    private String noticeId;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnSave(View view) {
        saveNotice(isEdit);
    }

    @Event(value = R.id.tv_del, type = View.OnClickListener.class)
    private void onClick_btnDelete(View view) {
        // This is reachable only in edit mode, because the delete view is GONE otherwise, so
        // noticeId is non-empty here.
        deleteNotice(noticeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticeId = getIntent().getStringExtra("notice_id");
        String notice = getIntent().getStringExtra("dep_notice");

        isEdit = !TextUtils.isEmpty(noticeId);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleView.setText(getString(R.string.followup_dep_notice));
        // GONE rather than INVISIBLE, so the delete row takes no space when a new notice is being
        // added.
        deleteView.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(notice)) {
            inputText.setText(notice);
            inputText.setSelection(notice.length());
        }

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

    /**
     * 上传通告
     *
     * @param isEdit
     */
    private void saveNotice(final boolean isEdit) {
        // Whitespace is not trimmed. Text that is only a space passes this check and is sent,
        // while truly empty text shows a toast and stops here.
        final String content = inputText.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.ts_message3);
            return;
        }
        (isEdit ? HttpRequests.getInstance().postRequest("https://api.assistant-service.example/mgnotice/Notice_edit").addParams("notice_id", noticeId)
                .addParams("notice", content) :
                HttpRequests.getInstance().postRequest("https://api.assistant-service.example/mgnotice/Notice_add").addParams("notice", content))
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public Object parseJson(JSONObject jsonObject) throws Exception {
                        // Returns null because the callback only needs to know the post succeeded
                        // before closing the screen.
                        return null;
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        finish();
                    }
                });
    }

    private void deleteNotice(String id) {
        HttpRequests.getInstance()
                .postRequest("https://api.assistant-service.example/mgnotice/Notice_del")
                .addParams("notice_id", id)
                .build()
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
