/*
 * Lets the user edit an introduction text passed in the "dep_intro" extra and post it to the
 * server together with the user's group id. onCreate prefills the input from that extra. The save
 * button checks the text is non-empty before saveIntro sends it. A successful post closes the
 * screen, and a failed one leaves it open. Analytics page timing is paired across onResume and
 * onPause.
 */
package com.galvavex.assistant.activity.follow_up;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 科室简介
 */
@ContentView(R.layout.ac_dep_notice)
public class FollowUpIntroActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    @ViewInject(R.id.et_input)
    private EditText inputText;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnSave(View view) {
        // getEditableText gives the text as typed. TextUtils.isEmpty does not trim, so text made
        // only of spaces still counts as content and is sent.
        String editStr = inputText.getEditableText().toString();
        if (!TextUtils.isEmpty(editStr)) {
            saveIntro(editStr);
        } else {
            ToastUtils.showToast(getBaseContext(), "请输入内容");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String intro = getIntent().getStringExtra("dep_intro");

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleView.setText("编辑科室简介");

        // A null or empty extra leaves the field blank. Otherwise the cursor is moved to the end
        // of the prefilled text so typing appends to it.
        if (!TextUtils.isEmpty(intro)) {
            inputText.setText(intro);
            inputText.setSelection(intro.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so each visit is timed under this
        // class's simple name.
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
     * 保存简介
     *
     * @param intro
     */
    private void saveIntro(String intro) {
        // The group id is read from the app-wide user info at send time, so that user info must
        // already be set when save is pressed.
        HttpRequests.getInstance()
                .postRequest("https://api.assistant-service.example/Departments/intro")
                .addParams("gid", GalvaVexApp.getInstance().getUserInfo().getGroup_id())
                .addParams("intro", intro)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public Object parseJson(JSONObject jsonObject) throws Exception {
                        // Returns null, so onSuccess receives null and nothing from the response
                        // body is used.
                        return null;
                    }

                    @Override
                    public void onFailure() {
                        // On failure the screen stays open with the text unchanged, so save can be
                        // pressed again.
                        rightButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        rightButton.setEnabled(true);
                        finish();
                    }
                });
    }
}
