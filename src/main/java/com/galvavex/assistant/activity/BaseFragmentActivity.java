/*
 * Base activity that forces portrait orientation, injects views through xUtils and adds itself to
 * the application's activity list, removing itself again in onDestroy. It holds one loading
 * dialog, which subclasses drive through show, progress, text and dismiss calls. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. It listens for
 * "galvavex.common.action" and reacts only while this activity is on top, showing either an update
 * prompt or an install prompt.
 */
package com.galvavex.assistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.common.LoadingDialog;
import com.galvavex.assistant.data.response.UpdateConfigResponse;
import com.galvavex.assistant.utils.ApkDownloader;
import com.galvavex.assistant.utils.ApkUpdater;
import com.galvavex.assistant.utils.ScreenUtils;

import org.xutils.x;

import java.io.Serializable;

public class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	protected Handler handler = new Handler();
	private LoadingDialog loadingDialog;
	private UpdateReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Portrait is requested before super.onCreate and before view injection.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);

		x.view().inject(this);
		context = this;

		GalvaVexApp.applyStatusBarTint(this);
		GalvaVexApp.getInstance().addActivity(this);

		registerUpdateReceiver();
	}

	private void registerUpdateReceiver(){
		if (receiver == null){
			receiver = new UpdateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("galvavex.common.action");
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
		// broadcasts do not reach it; older versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		GalvaVexApp.getInstance().removeActivity(this);
	}

	public void showLoading(String message){
		// An existing dialog keeps its first message, so a new message takes effect only after
		// dismissLoading has cleared the field.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this, message);
		}
		loadingDialog.show();
	}

	public void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void updateLoadingProgress(int progress){
		// Progress and text updates are dropped when no dialog exists or it is hidden, so calls
		// after dismissLoading do nothing.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.setProgressPercent(progress);
		}
	}

	public void updateLoadingText(String text){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.setMessage(text);
		}
	}

	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each open BaseFragmentActivity registers its own receiver, and this check lets only
			// the top one respond, so a broadcast produces a single dialog.
			if (!ScreenUtils.isTopActivity(context, getLocalClassName())){
				return;
			}
			String type = intent.getStringExtra("BroadCast_Type_Key");
			if ("APK_UPDATE".equals(type)) {
				// For APK_UPDATE the DataBody extra is a serialized UpdateConfigResponse, while
				// for APK_HAS_DOENLOAD the same key carries the downloaded file's path as a
				// string.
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
				String apkPath = intent.getStringExtra("DataBody");
				ApkDownloader.showInstallDialog(context, apkPath);
			}
		}
	}
}
