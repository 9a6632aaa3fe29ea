/*
 * Provides the base setup that screens share. In onCreate it locks the screen to portrait, fills
 * xUtils-annotated views, tints the status bar, adds the activity to the application object and
 * registers an update broadcast receiver; onDestroy undoes each of these and closes any loading
 * dialog. Umeng page and session timing runs in onResume and onPause. One lazily created loading
 * dialog serves the show, dismiss and update methods. The receiver turns update broadcasts into
 * update or install dialogs, but only while this screen is on top.
 */
package com.galvavex.assistant.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.common.LoadingDialog;
import com.galvavex.assistant.data.response.UpdateConfigResponse;
import com.galvavex.assistant.utils.ApkDownloader;
import com.galvavex.assistant.utils.ApkUpdater;
import com.galvavex.assistant.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

import java.io.Serializable;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set to this in onCreate; showLoading builds its dialog with it.
	 */
	protected Activity activity;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which for an
	 * activity is the main thread; it is handed to the update dialog in UpdateReceiver.
	 */
	protected Handler handler = new Handler();
	/**
	 * Null until the first showLoading, and reset to null after dismissal, so the next showLoading
	 * builds a dialog with its new message.
	 */
	private LoadingDialog loadingDialog;
	private UpdateReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the rest of setup; the check skips a redundant request when portrait is
		// already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);

		// Must follow super.onCreate; a subclass's @ContentView and @ViewInject fields are filled
		// here, so they can be used right after the subclass calls super.onCreate.
		x.view().inject(this);
		activity = this;

		GalvaVexApp.applyStatusBarTint(this);
		GalvaVexApp.getInstance().addActivity(this);

		// Registered once per instance and unregistered in onDestroy.
		registerUpdateReceiver();
	}

	/**
	 * Builds the receiver once and listens for "galvavex.common.action". From Android 13
	 * (TIRAMISU) on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; older
	 * versions use the two-argument form.
	 */
	private void registerUpdateReceiver(){
		if (receiver == null){
			receiver = new UpdateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("galvavex.common.action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page name is the runtime subclass's simple name, such as "MainActivity"; onPause
		// sends the matching onPageEnd.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Matches the addActivity call in onCreate.
		GalvaVexApp.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere hides the soft keyboard before normal dispatch, so tapping outside
		// an input closes it.
		ScreenUtils.hideSoftKeyboard(this);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * An existing dialog is reused as it is, so the message only takes effect when the dialog is
	 * first created.
	 */
	public void showLoading(String message){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(activity, message);
		}
		loadingDialog.show();
	}

	/**
	 * Acts only while the dialog is showing; a created but hidden dialog is kept and shown again
	 * later with its old message.
	 */
	public void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Progress and text updates are dropped when no dialog is showing.
	 */
	public void updateLoadingProgress(int progress){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.setProgressPercent(progress);
		}
	}

	public void updateLoadingText(String text){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.setMessage(text);
		}
	}

	/**
	 * The layout must contain left_btn, title_tv and right_btn. An empty title is made INVISIBLE
	 * so it keeps its space, while an empty right text removes the button (GONE). The right button
	 * is returned so the caller can attach its own click handler.
	 */
	protected TextView setupTitleBar(boolean needLeftBtn, String title, String rightTxt){
		ImageView imgBack = (ImageView)findViewById(R.id.left_btn);
		int visibility = needLeftBtn ? View.VISIBLE : View.GONE;
		imgBack.setVisibility(visibility);
		// Routes the on-screen back button through goBack2, so subclass overrides apply to it as
		// well as to the hardware key.
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2();
			}
		});

		TextView tvTitile = (TextView)findViewById(R.id.title_tv);
		if (TextUtils.isEmpty(title)){
			tvTitile.setVisibility(View.INVISIBLE);
		}else {
			tvTitile.setVisibility(View.VISIBLE);
			tvTitile.setText(title);
		}

		TextView tvRightBtn = (TextView)findViewById(R.id.right_btn);
		if (TextUtils.isEmpty(rightTxt)){
			tvRightBtn.setVisibility(View.GONE);
		}else {
			tvRightBtn.setVisibility(View.VISIBLE);
			tvRightBtn.setText(rightTxt);
		}

		return tvRightBtn;
	}

	/**
	 * Works like setupTitleBar, but the right side is the image right_btn1; a resId of 0 removes
	 * it.
	 */
	protected ImageView setupTitleBarIcon(boolean needLeftBtn, String title, int resId){
		ImageView imgBack = (ImageView)findViewById(R.id.left_btn);
		int visibility = needLeftBtn ? View.VISIBLE : View.GONE;
		imgBack.setVisibility(visibility);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2();
			}
		});

		TextView tvTitile = (TextView)findViewById(R.id.title_tv);
		if (TextUtils.isEmpty(title)){
			tvTitile.setVisibility(View.INVISIBLE);
		}else {
			tvTitile.setVisibility(View.VISIBLE);
			tvTitile.setText(title);
		}

		ImageView ivRightBtn = (ImageView)findViewById(R.id.right_btn1);
		if (resId == 0){
			ivRightBtn.setVisibility(View.GONE);
		}else {
			ivRightBtn.setVisibility(View.VISIBLE);
			ivRightBtn.setImageResource(resId);
		}
		return ivRightBtn;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean xRet = true;
		// Back is acted on at key-up only, so goBack2 runs once per press. The up event is
		// consumed here, so the framework's own back handling never sees it; the down event and
		// all other keys pass to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			goBack2();
		} else {
			xRet = super.dispatchKeyEvent(event);
		}
		return xRet;
	}

	/** 自定义的返回键处理必须重写此方法！ */
	protected void goBack2(){
		finish();
	}

	/**
	 * An inner class, so it uses the outer activity's handler and getLocalClassName.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every live screen receives the broadcast; this check lets only the top one respond,
			// so one dialog appears.
			if (!ScreenUtils.isTopActivity(context, getLocalClassName())){
				return;
			}
			String type = intent.getStringExtra("BroadCast_Type_Key");
			// For APK_UPDATE, DataBody must hold an UpdateConfigResponse, and its fields feed the
			// dialog's texts, download URL and forced flag.
			if ("APK_UPDATE".equals(type)) {
				Serializable serializable = intent.getSerializableExtra("DataBody");
				UpdateConfigResponse configResponse = (UpdateConfigResponse)serializable;
				String apkUrl = configResponse.getApp_url();
				String title = configResponse.getApp_title();
				String cancelTxt = configResponse.getApp_cancel();
				String enterTxt = configResponse.getApp_enter();
				String message = configResponse.getApp_comment();
				boolean mustUpdate = configResponse.isForce_update();
				ApkUpdater apkUpdater = new ApkUpdater();
				apkUpdater.showUpdateDialog(context, message, title, cancelTxt, enterTxt, apkUrl, mustUpdate, handler);
			}else if ("APK_HAS_DOENLOAD".equals(type)) {	// download done
				// For this type, DataBody is a file path string, not a serialized object.
				String apkPath = intent.getStringExtra("DataBody");
				ApkDownloader.showInstallDialog(context, apkPath);
			}
		}
	}

}
