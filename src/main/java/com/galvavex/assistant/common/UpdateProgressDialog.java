/*
 * Dialog that shows a title, a message and a progress bar while an update downloads. Its OK button
 * just closes the dialog, and its cancel button also stops the download service. Callers drive it
 * through the setters after showing it, and back presses and outside touches do not close it.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loveplusplus.update.DownloadService;
import com.galvavex.assistant.R;

/**
 * Progress dialog for the update download. The setters act on this dialog's own views. Calling a
 * setter before the first show, when onCreate runs, finds them unset.
 */
public class UpdateProgressDialog extends Dialog {


	int versionCode;
	String versionName;
	String updateUrl;
	Context context;

	private ProgressBar progressBar;
	private TextView contentTextView;
	private TextView titleTextView;
	private TextView tipView;


	public UpdateProgressDialog(Context context, String downloadUrl, String title, String description) {
		super(context, R.style.CommonUpdateDialog);
		this.context = context;
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_progress_dialog);
		setCanceledOnTouchOutside(false);
		contentTextView = (TextView) findViewById(R.id.content_tip);
		titleTextView = (TextView) findViewById(R.id.progress_title);
		progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
		// Progress runs on a 0 to 100 scale, so setProgress expects a percentage.
		progressBar.setMax(100);
		progressBar.setProgress(0);


		Button okButton = (Button) findViewById(R.id.btn_ok);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only the dialog; the download service is not stopped here.
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the DownloadService through the application context before closing the
				// dialog.
				Intent intent = new Intent(getContext().getApplicationContext(), DownloadService.class);
				getContext().stopService(intent);
				dismiss();
			}
		});



	}

	@Override
	public void show() {
		super.show();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is set after super.show, once the window exists, to 80% of the screen width,
		// truncated to whole pixels. For example, a 1080px-wide display gives 864px.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
		getWindow().setAttributes(lp);
	}

	/**
	 * Together with setCanceledOnTouchOutside(false), this leaves the two buttons as the only way
	 * to close the dialog.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}



	public void setContentText(String text){
		contentTextView.setText(text);
	}
	public void setTitleText(String text){
		titleTextView.setText(text);
	}
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}

}
