/*
 * Shows and toggles whether messages from one patient, identified by wx_pid from the intent, are
 * screened. onCreate only queries the current state; each tap on the switch sends the opposite of
 * the last confirmed state. The server's reply, not the requested value, becomes the new state and
 * switch image. The switch stays disabled until the first successful reply, so no tap can send a
 * toggle based on the default false.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.zhy.http.okhttp.builder.GetBuilder;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 患者消息设置：屏蔽该患者的消息（screen = Y）
 */
@ContentView(R.layout.ac_patient_msg_setting)
public class PatientMsgSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.iv_screen)
    private ImageView screenSwitch;

    private String wxPid;
    /**
     * Last state confirmed by the server; it changes only in onSuccess.
     */
    private boolean screened;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.iv_screen, type = View.OnClickListener.class)
    private void onClick_screenSwitch(View v) {
        updateScreenStatus(!screened);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxPid = getIntent().getStringExtra("wx_pid");
        titleView.setText("消息设置");
        // Enabled again only in onSuccess, so if the first query fails the switch stays disabled.
        screenSwitch.setEnabled(false);
        updateScreenStatus(null);
    }

    /**
     * 不带 screen 时只查询当前状态；带 screen 时修改，服务端返回修改后的状态
     */
    private void updateScreenStatus(Boolean screen) {
        showLoading("请稍候...");
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/screenstatus")
                .addParams("wx_pid", wxPid);
        if (screen != null) {
            // true becomes Y and false becomes N, e.g. a tap while screened sends screen=N.
            builder.addParams("screen", screen ? "Y" : "N");
        }
        builder.build().execute(new BaseResponseParser() {
            // A field of this callback object: parseResponse fills it before onSuccess reads it,
            // so overlapping requests never share a value.
            private boolean result;

            @Override
            public BaseResponse parseResponse(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.optJSONObject("data");
                // Anything other than exactly "Y", including a missing data object, counts as not
                // screened.
                result = data != null && TextUtils.equals("Y", data.optString("screen"));
                return super.parseResponse(jsonObject);
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                screened = result;
                screenSwitch.setEnabled(true);
                screenSwitch.setImageResource(screened ? R.mipmap.affair_remind_switch_on : R.mipmap.affair_remind_switch_off);
            }
        });
    }
}
