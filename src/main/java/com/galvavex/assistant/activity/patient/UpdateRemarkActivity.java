/*
 * Lets the user edit the remark for one patient and saves it to the server. onCreate reads the
 * patient id and the current text from the launching intent and fills the input with them. The
 * save button checks the length, then posts both values. Only a successful response sets the
 * patient-info refresh flag and closes the screen. The back button closes without saving, and page
 * start and end are reported to Umeng analytics around resume and pause.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_remark)
public class UpdateRemarkActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.et_input)
    private EditText inputEdit;

    /**
     * Patient id from the "wx_pid" intent extra, sent unchanged with every save.
     */
    private String wxPid;

    @Event(type = View.OnClickListener.class, value = R.id.btn_left)
    private void onClick_btnLeft(View v)
    {
        this.finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_right)
    private void onClick_btnRight(View v){

        String content = inputEdit.getEditableText().toString();

        // Texts of 300 characters or more are refused with a toast, so 299 characters is the
        // longest remark that is sent.
        if(content.length() >= 300){
            ToastUtils.showText(getBaseContext(),"简介内容最多300字");
        }else{
            registerUpdateReceiver();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window background, so the activity layout paints the whole screen.
        getWindow().setBackgroundDrawable(null);

        wxPid = getIntent().getStringExtra("wx_pid");
        String content = getIntent().getStringExtra("param_content");

        inputEdit.setText(content);
        // Puts the cursor after the prefilled text. This is skipped when the extra is missing or
        // empty.
        if (content != null && !TextUtils.isEmpty(content)){
            inputEdit.setSelection(content.length());
        }

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleView.setText("备注");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, and both use the simple class name as
        // the page name.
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
     * Reads the input again when sending. On failure nothing happens and the screen stays open. On
     * success the shared patient-info refresh flag is set before the activity finishes.
     */
    private void registerUpdateReceiver(){
        String comment = inputEdit.getEditableText().toString();

        String url = "https://api.assistant-service.example/wxpatients/updatecomment";
        PostFormBuilder postFormBuilder = HttpRequests.getInstance().postRequest(url);
        postFormBuilder.addParams("wx_pid",wxPid);
        postFormBuilder.addParams("comment",comment);

        postFormBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                UserAppRefreshInfo.getInstance().setRefreshPatientInfo(true);
                finish();
            }
        });
    }
}
