/*
 * Edits the introduction text. The current value arrives in the "dep_intro" extra and prefills the
 * input, and the save button in the title bar checks the text before sending it to the intro
 * update endpoint. On success it asks the app to refresh the user, returns RESULT_OK so
 * DoctorHostActivity reloads, and closes.
 */
package com.galvavex.assistant.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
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
 * 功能：科室简介界面
 */
@ContentView(R.layout.ac_dep_notice)
public class DoctorNoticeActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    /**
     * The right slot is a text button in this layout, labelled save in onCreate.
     */
    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.et_input)
    private EditText inputEdit;

    @ViewInject(R.id.tv_del)
    private TextView delText;

    /**
     * Kept so that a save that changes nothing can be rejected. It is null when the screen opens
     * without the extra.
     */
    private String originalIntro;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnSave(View view) {
        String txt = inputEdit.getEditableText().toString();
        // The checks run in a fixed order: empty, unchanged, then too long. Only text that passes
        // all three is sent.
        if (TextUtils.isEmpty(txt)) {
            ToastUtils.showToast(getBaseContext(), getString(R.string.ts_message));
        } else if (TextUtils.equals(originalIntro, txt)) {
            ToastUtils.showToast(getBaseContext(), getString(R.string.ts_common_message));
        } else if (txt.length() >= 500) {
            ToastUtils.showToast(getBaseContext(), "简介内容最多500字");
        } else {
            saveIntro(txt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        originalIntro = getIntent().getStringExtra("dep_intro");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleText.setText(getString(R.string.mine_intro));
        if (!TextUtils.isEmpty(originalIntro)) {
            inputEdit.setText(originalIntro);
            // Puts the cursor after the prefilled text so typing continues at the end.
            inputEdit.setSelection(originalIntro.length());
        }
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
     * 保存简介
     *
     * @param txt 内容
     */
    private void saveIntro(String txt) {
        HttpRequests.getInstance().getRequest("https://api.clinic-service.example/user/updateintro").addParams("intro", txt).build().execute(new BaseResponseParser() {

            @Override
            public void onSuccess(BaseResponse response) {
                // Both callbacks set the button enabled, so it stays usable after a failure and
                // the user can retry.
                rightButton.setEnabled(true);
                GalvaVexApp.getInstance().fetchUserInfo();
                // With request 0x101 this result makes DoctorHostActivity reload the profile and
                // show the new introduction.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
                rightButton.setEnabled(true);
            }
        });
    }
}
