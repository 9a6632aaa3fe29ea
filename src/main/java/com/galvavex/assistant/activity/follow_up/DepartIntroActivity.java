/*
 * Shows a department's hospital name, picture and QR code, fetched once at creation with the
 * current user's group id. A loading dialog covers the request and closes on both success and
 * failure. The right button opens a share dialog whose first option opens the registration page.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.common.CommonPhotoDialog;
import com.galvavex.assistant.common.LoadingDialog;
import com.galvavex.assistant.data.DepartQrCode;
import com.galvavex.assistant.data.response.DepartQrCodeResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.DepartQrCodeParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 显示科室介绍Activity
 */
@ContentView(R.layout.ac_depart_intro)
public class DepartIntroActivity extends BaseActivity {

    @ViewInject(R.id.tv_hospital)
    private TextView hospitalView;
    @ViewInject(R.id.iv_depart)
    private ImageView departImage;
    @ViewInject(R.id.iv_code)
    private ImageView qrCodeImage;

    /**
     * Null until a fetch succeeds; showDepartInfo draws nothing while it is null.
     */
    private DepartQrCode qrCode;

    /**
     * Built lazily and set to null on dismiss, so each show after a dismiss creates a new dialog
     * with the new message.
     */
    private LoadingDialog loadingDialog2;
    CommonPhotoDialog shareDialog;

    //左边按钮事件
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    //右边按钮事件
    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        showShareDialog();//显示弹出对话框
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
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
        MobclickAgent.onPause(this);//统计时长
    }

    /**
     * 从服务器端获取科室的二维码图片
     */
    private void registerUpdateReceiver() {
        // The gid parameter comes from the app-wide user info, so that info must be set before
        // this screen opens.
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance()
                .getRequest("https://api.clinic-app.example/departments/depart_img")
                .addParams("gid", GalvaVexApp.getInstance().getUserInfo().getGroup_id())
                .build().execute(new DepartQrCodeParser() {
            @Override
            public void onSuccess(DepartQrCodeResponse response) {
                dismissLoading();
                qrCode = response.getDepartQrCode();
                showDepartInfo();
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }
        });
    }

    //显示科室信息
    private void showDepartInfo() {

        // The header text joins the hospital and the sid with three spaces, for example "A   B".
        // The department picture is circle-cropped and falls back to icon_depart while loading or
        // on error, and the QR code is center-cropped with no fallback.
        if (qrCode != null) {
            hospitalView.setText(qrCode.getHospital()
                    + "   "
                    + qrCode.getSid());
            //加载科室图片，圆形裁剪
            Glide.with(this)
                    .load(Uri.parse(qrCode.getPic()))
                    .transform(new CircleCropTransformation(this))
                    .error(R.mipmap.icon_depart)
                    .placeholder(R.mipmap.icon_depart)
                    .crossFade()
                    .into(departImage);
            //加载科室二维码
            Glide.with(this)
                    .load(Uri.parse(qrCode.getQrcode_src()))
                    .centerCrop()
                    .crossFade()
                    .into(qrCodeImage);
        }
    }

    /**
     * 重写BaseActivity中的加载提示框方法
     */
    @Override
    public void showLoading(String msg) {
        // The message is used only when the dialog is created; a second call before any dismiss
        // shows the existing dialog with its first message.
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog(this, msg);
        }
        loadingDialog2.show();
    }

    @Override
    public void dismissLoading() {
        // Nulling the field lets the next showLoading build a fresh dialog.
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    //show弹出分享的对话框
    private void showShareDialog() {
        // A new dialog is built on every click from the dep_share string array, and the clicked
        // view's tag holds the option's position.
        String[] contents = getResources().getStringArray(R.array.dep_share);

        shareDialog = new CommonPhotoDialog(DepartIntroActivity.this,
                contents, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对点击的位置做判断
                int position = (int) v.getTag();
                // Only position 0 has an action; the other options do nothing here.
                switch (position) {
                    case 0:
                        //去科室注册信息页
                        Intent intent = new Intent(getBaseContext(),FollowUpRegistActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        shareDialog.show();
    }
}
