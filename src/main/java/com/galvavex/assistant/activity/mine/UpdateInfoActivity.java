/*
 * Edits one profile field, either the nickname or the email as chosen by the param_type extra, and
 * sends it to the server as a GET parameter. onCreate fills the input with the value passed in,
 * and submitInfo sends the edited text and finishes the screen on success.
 */
package com.galvavex.assistant.activity.mine;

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
import com.zhy.http.okhttp.builder.GetBuilder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更新个人信息
 */
@ContentView(R.layout.ac_update_info)
public class UpdateInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton backButton;

    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.et_input)
    private EditText inputText;

    /**
     * A value of 1 selects the email field; any other value, including the default 0 when the
     * extra is missing, selects the nickname.
     */
    private int paramType;

    @Event(type = View.OnClickListener.class,value = R.id.btn_left)
    private void onClick_btnLeft(View view){
        this.finish();
    }

    @Event(type = View.OnClickListener.class,value = R.id.btn_right)
    private void onClick_btnRight(View view){
        submitInfo();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title=getIntent().getStringExtra("title_id");
        String nickname=getIntent().getStringExtra("param_nickname");
        String email=getIntent().getStringExtra("param_email");
        paramType=getIntent().getIntExtra("param_type",0);

        backButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleText.setText(title);
        // For the email case the nickname variable is reused to hold the email, so the code below
        // fills the input and places the cursor for either field.
        if(paramType==1)
            nickname=email;
        inputText.setText(nickname);
        if (nickname != null && !TextUtils.isEmpty(nickname)) {
            // Puts the cursor after the last character, so typing continues the current value.
            inputText.setSelection(nickname.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);  //统计时长
    }

    private void submitInfo(){
        String text=inputText.getEditableText().toString();

        // Empty input only shows a toast; no request is sent.
        if(TextUtils.isEmpty(text)){
            ToastUtils.show(getBaseContext(),getString(R.string.ts_message));
        }else{GetBuilder builder=HttpRequests.getInstance().getRequest("https://api.health-helper.example/user/updateinfo");
            // The same paramType decides the parameter name, email or nickname, so the server
            // receives only the field being edited.
            if(paramType==1)
                builder.addParams("email", text);
            else
                builder.addParams("nickname", text);
            builder.build().execute(new BaseResponseParser() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    // Closing the screen is the only reaction to success; no result is set for the
                    // caller.
                    finish();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
