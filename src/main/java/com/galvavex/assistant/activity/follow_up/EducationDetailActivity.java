/*
 * Shows one patient-education page in a WebView and lets the user send it or share it. Intent
 * extras fill the fields and decide whether the send and share buttons appear. When the page was
 * opened from a chat, the send button sends the education to that chat with a GET request. It then
 * opens FollowUpChatActivity and raises the global chat-list refresh flag. When it was not opened
 * from a chat, the send button hands the education id and title to PatientListActivity so
 * recipients can be picked. The share button opens the Umeng share panel for WeChat and WeChat
 * Moments, and onActivityResult passes results back to the share SDK.
 */
package com.galvavex.assistant.activity.follow_up;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.PatientListActivity;
import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.MessageBodyResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MessageBodyParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.builder.GetBuilder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：新的患者教育类容查看界面
 */

@ContentView(R.layout.activity_education_detail)
public class EducationDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.education_detail_webview)
    private WebView webView;

    @ViewInject(R.id.tv_send_education)
    private TextView sendEducationButton;

    /**
     * Read from the "jump_from_chat" extra. Together with jumpFromChatGroup it picks the send path
     * in onClick_btnSendEducation and the "type" parameter in sendEducationMessage.
     */
    private boolean jumpFromChat;

    private boolean jumpFromChatGroup;

    /**
     * True when FollowUpDepActivity opened this page (it always passes true), which hides both the
     * send and share buttons.
     */
    private boolean jumpFromFollowDepart;

    /**
     * Chat recipient id from "wx_pid"; it is only used when sending to a chat and is passed on to
     * FollowUpChatActivity.
     */
    private String wxPid;

    private String educationUrl;

    private String educationTitle;

    private String educationId;

    private String shareContent;

    @Event(type = View.OnClickListener.class,value = R.id.btn_left)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(type = View.OnClickListener.class,value = R.id.tv_send_education)
    private void onClick_btnSendEducation(View view) {
        // Either chat flag means the recipient is already known, so the message goes out at once.
        // Otherwise the patient list is opened in double-selected mode, carrying the id and title
        // so it can send after patients are picked.
        if (jumpFromChat || jumpFromChatGroup) {
            sendEducationMessage();
        } else {
            Intent intent = new Intent(getBaseContext(), PatientListActivity.class);
            intent.putExtra("is_double_selected_mode", true);
            intent.putExtra("jump_from_education_detail", true);
            intent.putExtra("education_id", educationId);
            intent.putExtra("education_title", educationTitle);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        jumpFromChat = getIntent().getBooleanExtra("jump_from_chat",false);
        jumpFromChatGroup = getIntent().getBooleanExtra("jump_from_chat_group",false);
        jumpFromFollowDepart = getIntent().getBooleanExtra("jump_from_followdepart", false);
        // Kept local because it is only needed to decide button visibility below.
        boolean jumpFromChatAdapter = getIntent().getBooleanExtra("jump_from_chatadapter", false);
        wxPid = getIntent().getStringExtra("wx_pid");

        educationUrl = getIntent().getStringExtra("education_url");

        educationTitle = getIntent().getStringExtra("education_title");

        shareContent = getIntent().getStringExtra("shareContent");


        educationId = getIntent().getStringExtra("education_id");

        rightButton.setImageResource(R.mipmap.icon_share);
        leftButton.setVisibility(View.VISIBLE);
        // The title extra is shown only until the page reports its own title through
        // onReceivedTitle.
        titleView.setText(educationTitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Either flag hides both send and share; with neither set, both are shown.
        if (jumpFromChatAdapter || jumpFromFollowDepart) {
            sendEducationButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            sendEducationButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                // Each page that reports a title replaces the header text, including pages reached
                // by following links.
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView; returning true tells the WebView
                // the app has handled the navigation itself.
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(educationUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng page timing starts here and is closed by the onPageEnd/onPause pair in onPause.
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
     * 发送患者教育到微信给相应的用户
     */
    private void sendEducationMessage() {
        String url = "https://api.followup.example/wxpatients/sendmessage";

        // Built as a GET with query parameters. The method is only called when a chat flag is set,
        // so one "type" value is always added, and "single" wins if both flags are true.
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest(url).addParams("m_type", "9");

        getBuilder.addParams("wx_pid", wxPid);
        getBuilder.addParams("id", educationId).addParams("title", educationTitle);
        if (jumpFromChat) {
            getBuilder.addParams("type", "single");
        } else if (jumpFromChatGroup) {
            getBuilder.addParams("type", "multi");
        }

        getBuilder.build().execute(new MessageBodyParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(MessageBodyResponse response) {
                // On success it toasts, opens the chat screen with wx_pid and the returned message
                // body as a parcelable extra, and sets the shared refresh flag so the chat list
                // reloads. A failure shows nothing.
                ToastUtils.showToast(getBaseContext(), "发送成功");
                MessageBody messageBody = response.getMessageBody();
                Bundle bundle = new Bundle();
                bundle.putParcelable("messageBody", messageBody);
                Intent intent = new Intent(getBaseContext(), FollowUpChatActivity.class);
                intent.putExtra("wx_pid", wxPid);
                intent.putExtra("messageBody",messageBody);
                startActivity(intent);
                UserAppRefreshInfo.getInstance().setRefreshChatList(true);
            }
        });

    }

    /**
     * One listener serves as both the listener list and the callback, and each share outcome
     * becomes a toast on the activity.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.showToast(activity, " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showToast(activity, " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showToast(activity, " 分享取消了");
        }
    };

    @Event(type = View.OnClickListener.class, value = R.id.btn_right)
    private void onClick_btnShare(View view){

        // These are static Umeng Config fields, so SDK logging, toast tips and this progress
        // dialog stay set for later share calls too.
        com.umeng.socialize.utils.Log.LOG = true;
        Config.IsToastTip = true;

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在分享...");
        Config.dialog = progressDialog;

        // The launcher icon becomes the share thumbnail. The panel offers only WeChat and Moments,
        // and the target URL is the education page itself.
        UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));//资源文件
        SHARE_MEDIA[] displayList = new SHARE_MEDIA[]  {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE };

        new ShareAction(this).setDisplayList(displayList)
                .withText(shareContent)
                .withTitle(educationTitle)
                .withTargetUrl(educationUrl)
                .withMedia(image)
                .setListenerList(shareListener)
                .setCallback(shareListener).open();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng's share SDK depends on receiving activity results here to finish the WeChat flow
        // and deliver shareListener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
