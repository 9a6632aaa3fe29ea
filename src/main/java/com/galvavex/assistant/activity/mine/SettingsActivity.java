/*
 * Settings screen that opens the lock and password screens, stores two switches in app
 * preferences, measures and clears cache folders, shows an about dialog behind a phone-state
 * permission check, and logs the user out. Cache work runs on AsyncTasks. CacheSizeTask measures
 * the cache, writes the figure to the screen and hides the loading dialog; ClearCacheTask deletes
 * files and then starts a CacheSizeTask to show the new size. Logging out goes through a confirm
 * dialog and a server request, and on success opens a fresh login task. Page and session timing is
 * reported between onResume and onPause.
 */
package com.galvavex.assistant.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.login.LoginActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.PermissionUtils;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置页面
 */
@ContentView(R.layout.ac_person_setting)
public class SettingsActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton backButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.tv_version)
    private TextView versionText;

    @ViewInject(R.id.tv_cache)
    private TextView cacheText;

    @ViewInject(R.id.tv_lock)
    private TextView lockText;

    @ViewInject(R.id.tb_push)
    private ToggleButton pushToggle;

    @ViewInject(R.id.tb_camera)
    private ToggleButton cameraToggle;

    /**
     * Application singleton, set in onCreate and used for its shared preferences in the toggle
     * handlers.
     */
    private GalvaVexApp app;
    private InputDialog logoutDialog;
    private InputDialog aboutDialog;

    @Event(type = View.OnClickListener.class,value = R.id.btn_left)
    private void onClick_btnLeft(View view){
        this.finish();
    }

    /**
     * 点击查看密码锁设置界面
     * @param view
     */
    @Event(type = View.OnClickListener.class,value = R.id.btn_lock)
    private void onClick_btnLock(View view){
        startActivity(new Intent(getBaseContext(), LocalLockSettingActivity.class));
    }

    /**
     * 点击跳转到修改密码界面
     * @param view
     */
    @Event(type = View.OnClickListener.class,value = R.id.btn_modify_pwd)
    private void onClick_btnModify_pwd(View view){
        startActivity(new Intent(getBaseContext(),ModifyPasswordActivity.class));
    }

    @Event(type = View.OnClickListener.class,value = R.id.btn_login_out)
    private void onClick_btnLoginOut(View view){
        showLogoutDialog();
    }

    /**
     * 清除缓存
     * @param view
     */
    @Event(type = View.OnClickListener.class,value = R.id.btn_cache)
    private void onClick_btnCache(View view){
        // Passing true makes getCacheSize delete each file it counts; the loading dialog shown by
        // this task is hidden by the CacheSizeTask it starts afterwards.
        new ClearCacheTask().execute(true);
    }

    @Event(type = View.OnClickListener.class,value = R.id.btn_about)
    private void onClick_btnAbout(View view){
        // When the check fails, the dialog is shown only from onRequestPermissionsResult, which
        // matches this same request code 111.
        if (PermissionUtils.checkPermission(SettingsActivity.this, Manifest.permission.READ_PHONE_STATE, 111)) {
            showAboutDialog();
        }
    }

    /**
     * 推送提醒开关
     * @param view
     */
    @Event(type = View.OnClickListener.class,value = R.id.btn_push)
    private void onClick_btnPush(View view){
        // A tap on the row flips the toggle, and its new state is stored.
        pushToggle.toggle();
        if(pushToggle.isChecked()){
            PreferenceUtils.put(app.getPreferences(), "preference_is_notification", true);
        }else{
            PreferenceUtils.put(app.getPreferences(), "preference_is_notification", false);
        }
    }

    /**
     * 照片保存到系统开关
     * @param view
     */
    @Event(type = View.OnClickListener.class,value = R.id.btn_camera)
    private void onClick_btnCamera(View view){
        // Same pattern as the push row: flip the toggle first, then store its new checked state.
        cameraToggle.toggle();
        if(cameraToggle.isChecked()){
            PreferenceUtils.put(app.getPreferences(), "preference_is_save_photo", true);
        }else{
            PreferenceUtils.put(app.getPreferences(), "preference_is_save_photo", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window's own background drawable, leaving the layout to draw the backdrop.
        this.getWindow().setBackgroundDrawable(null);
        app = GalvaVexApp.getInstance();

        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.mine_setting));

        versionText.setText("版本号：" + GalvaVexApp.getInstance().getVersionName());

        // The defaults differ: saving photos is off and notifications are on until the user
        // changes them.
        boolean isSavePhoto=(boolean) PreferenceUtils.get(app.getPreferences(), "preference_is_save_photo",false);
        boolean isPush=(boolean) PreferenceUtils.get(app.getPreferences(), "preference_is_notification",true);
        cameraToggle.setChecked(isSavePhoto);
        pushToggle.setChecked(isPush);

        // False only measures; nothing is deleted when the screen opens.
        new CacheSizeTask().execute(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);   //统计时长

        // Refreshed on every resume, so the label matches the lock state after returning from
        // another screen.
        lockText.setText( GalvaVexApp.getInstance().hasLockPassword() ? "关闭密码锁定" : "开启密码锁定");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);  //统计时长
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, is
        // treated as a denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //同意权限申请
            if (requestCode == 111){
                showAboutDialog();
            }
        } else {
            ToastUtils.show(activity,"请您同意权限的申请");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestLogout() {
        HttpRequests.getInstance().getRequest("https://api.health-helper.example/user/loginout").build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                MobclickAgent.onProfileSignOff();
                PreferenceUtils.put(GalvaVexApp.getInstance().getPreferences(),"is_auto_login", false);

                Intent intent = new Intent(activity,LoginActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes this screen and every other activity
                // of the task, so back cannot return to the signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 显示提示对话框
     */
    private void showLogoutDialog(){
        // Each call builds a new dialog and overwrites the field; the click listeners dismiss
        // whichever dialog that field holds at the time.
        logoutDialog = new InputDialog(this,"",getString(R.string.login_out));
        logoutDialog.show();
        View okBtn=logoutDialog.findViewById(R.id.btn_ok);
        View cancelBtn=logoutDialog.findViewById(R.id.btn_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
                requestLogout();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
            }
        });
    }

    /**
     * Adds up three folders: the Glide photo cache, the external cache and the internal cache,
     * each skipped when absent. With clear set, every file counted is also deleted, so the result
     * is the number of bytes found before deletion.
     */
    private long getCacheSize(boolean clear){
        long size = 0;

        //默认Glide缓存
        File photoCacheDir = Glide.getPhotoCacheDir(getBaseContext());
        if(photoCacheDir.exists()){
            size +=getDirSize(photoCacheDir,clear);
        }

        File external = this.getExternalCacheDir();
        if(external != null){
            size +=getDirSize(external,clear);
        }

        File internal = this.getCacheDir();
        if(internal != null){
            size +=getDirSize(internal,clear);
        }

        return size;
    }

    /**
     * Walks the tree depth-first, summing file lengths; only files are deleted, never the
     * directories themselves. A folder that cannot be listed yields a null array and counts as 0.
     */
    private long getDirSize(File dir,boolean clear){
        int size = 0;
        File[] files = dir.listFiles();
        if(files != null){
            for(File file : files){
                if(file.isDirectory()){
                    size += getDirSize(file,clear);
                }else if(file.isFile()){
                    if(file.exists()){
                        size += file.length();
                        if(clear)
                            file.delete();
                    }
                }
            }
        }
        return size;
    }

    class ClearCacheTask extends AsyncTask<Boolean,Void,Long>{
        @Override
        protected Long doInBackground(Boolean... booleen) {
            // The single Boolean argument chooses between measuring only and measuring while
            // deleting.
            boolean clear = booleen[0];
            return getCacheSize(clear);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the dialog is up while files
            // are deleted.
            showLoading(getString(R.string.clear_cache));
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            // The deleted total is not shown; a fresh measurement taken after deletion is shown
            // instead, and that task hides the dialog.
            new CacheSizeTask().execute(false);
        }
    }

    class CacheSizeTask extends AsyncTask<Boolean,Void,Long>{
        @Override
        protected Long doInBackground(Boolean... booleen) {
            boolean clear = booleen[0];
            return getCacheSize(clear);
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            // Hiding here also covers the dialog opened by ClearCacheTask; when no dialog is
            // shown, as at start-up, this is still called.
            dismissLoading();
            // Bytes become megabytes rounded to two places: 3,000,000 bytes is about 2.861 MB and
            // shows as 2.86MB.
            float cacheSize = size/1024.0f/1024.0f;
            BigDecimal b = new BigDecimal(cacheSize);
            float f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            cacheText.setText("当前缓存大小"+f1+"MB");
        }
    }

    private void showAboutDialog(){
        // Built anew on each call, like the logout dialog; OK dismisses it and opens the dialer
        // with the number filled in, without placing a call.
        aboutDialog = new InputDialog(this,"",getString(R.string.about_info));
        aboutDialog.show();
        Button okBtn=(Button) aboutDialog.findViewById(R.id.btn_ok);
        View cancelBtn=aboutDialog.findViewById(R.id.btn_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialIntent);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });
    }
}
