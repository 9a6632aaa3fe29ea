/*
 * Checks a remote version service for an app update and, when one is due, broadcasts the response
 * so another component can react, then offers a dialog that installs an already-downloaded APK or
 * downloads a new one. The static check sends the current version name; every outcome that does
 * not broadcast ends by calling the optional listener. The instance methods share updateDialog,
 * and both showUpdateDialog and downloadApk call installDownloadedApk first, so a stored file with
 * the success flag set always wins over a new download.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.Keys;
import com.galvavex.assistant.data.response.UpdateConfigResponse;
import com.galvavex.assistant.handler.OnCompleteListener;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.UpdateConfigParser;

import java.io.File;

public class ApkUpdater{
	
	/**
	 * Kept as a field so the button listeners can cancel whichever dialog was most recently built.
	 */
	private AlertDialog updateDialog;
	
	public static void checkForUpdate(final Activity activity, final boolean force, final OnCompleteListener listener){
		final String versionName = GalvaVexApp.getInstance().getVersionName();
		HttpRequests.getInstance().getRequest("https://api.update-service.example/systems/version")
		.addParams("version", versionName)
		.build().execute(new UpdateConfigParser() {
			@Override
			public void onSuccess(UpdateConfigResponse response) {
				// A null response or a false status counts as no update and completes through the
				// listener.
				if(response != null && response.isStatus()){
					long oldTimestamp = (Long) PreferenceUtils.get(GalvaVexApp.getInstance().getPreferences(),
							"apk_update_time", 0L);
					// Broadcast the update on first check, after the 7-day interval, or when forced
					if(oldTimestamp == 0 || DateFormatUtils.hasDaysElapsed(oldTimestamp, System.currentTimeMillis(), 7) 
							|| force || response.isForce_update()){
						// The time is saved before broadcasting, so a later unforced check within
						// seven days only calls the listener.
						PreferenceUtils.put(GalvaVexApp.getInstance().getPreferences(),
								"apk_update_time", System.currentTimeMillis());
						Intent intent = new Intent("galvavex.common.action");
						intent.putExtra("DataBody", response);
						intent.putExtra("BroadCast_Type_Key", "APK_UPDATE");
						// On this branch the listener is not called, leaving the rest of the flow
						// to whatever receives the broadcast.
						activity.sendBroadcast(intent);
					}else if(listener != null){
						listener.onComplete();
					}
				}else{
					if(listener != null){
						listener.onComplete();
					}
				}
			}

			@Override
			public void onFailure() {
				if(listener != null){
					listener.onComplete();
				}
			}
		});
	}
	
	public void showUpdateDialog(final Context context, String contentTip, 
			String title, String btnCancel, String btnOK, 
			final String downloadUrl, boolean force, final Handler handler){
		
		// If the APK for this URL is already stored and flagged as downloaded, the install dialog
		// is shown instead and no update dialog appears.
		boolean installed = installDownloadedApk(context, downloadUrl);
		if(!installed){
			// The forced layout has no cancel button, so the only way out of the dialog is to
			// start the download.
			if(force){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = View.inflate(context, R.layout.apk_update_dialog_force, null);
				updateDialog = builder.setView(view).create();
				TextView tv_contentTip = (TextView) view.findViewById(R.id.content_tip);
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				tv_contentTip.setText(contentTip);
				btn_ok.setText(btnOK);
				tv_title.setText(title);
				btn_ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						updateDialog.cancel();
						downloadApk(context, downloadUrl, handler);
					}
					
				});
				updateDialog.setCancelable(false);
				updateDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = View.inflate(context, R.layout.apk_update_dialog, null);
				updateDialog = builder.setView(view).create();
				TextView tv_contentTip = (TextView) view.findViewById(R.id.content_tip);
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				tv_contentTip.setText(contentTip);
				btn_ok.setText(btnOK);
				btn_cancel.setText(btnCancel);
				tv_title.setText(title);
				
				btn_cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						updateDialog.cancel();
					}
					
				});
				
				btn_ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						updateDialog.cancel();
						downloadApk(context, downloadUrl, handler);
					}
					
				});
				// The dialog is also non-cancelable here, so only the two buttons can close it.
				updateDialog.setCancelable(false);
				updateDialog.show();
			}
		}
		
	}
	
	private void downloadApk(final Context context, String url, Handler handler) {
		// Checked again so a file that is already stored opens the install dialog instead of being
		// downloaded twice.
		boolean exist = installDownloadedApk(context, url);
		if(!exist){
			// File name is built from the last 9 characters of the download URL
			String fileName = "GalvaVex"+url.substring(url.length() - 9);
			final String filePath = Keys.APK_FILE_PATH + fileName;
			File file = new File(filePath);
			File[] files = file.getParentFile().listFiles();
			// Remove older APKs, keeping only the one for this URL
			for(File f : files){
				if(!f.getAbsolutePath().equals(filePath) && f.getAbsolutePath().endsWith(".apk")){
					f.delete();
				}
			}
			ApkDownloader.download(context, url, filePath, false, handler);	
		}
	}
	
	private boolean installDownloadedApk(final Context context, 
			final String url){
		
		// Creates the APK directory when missing, so the later listFiles calls on it list an
		// existing directory.
		File file = new File(Keys.APK_FILE_PATH);
		if(!file.exists()){
			new File(Keys.APK_FILE_PATH).mkdirs();
		}
		String fileName = "GalvaVex"+url.substring(url.length() - 9);
		String filePath = Keys.APK_FILE_PATH + fileName;
		boolean success = (Boolean) PreferenceUtils.get(GalvaVexApp.getInstance().getPreferences(),
				"IS_DOWNLOAD_SUCCESS", false);
		// The stored flag alone is not enough: the exact file for this URL must also be in the
		// directory.
		if(success){
			File[] files = new File(filePath).getParentFile().listFiles();
			for(File f : files){
				if(f.getAbsolutePath().equals(filePath)){
					ApkDownloader.showInstallDialog(context, filePath);
					return true;
				}
			}
		}	
		// Reached when the flag is unset or the matching file is absent.
		return false;
		
	}
	
}
