/*
 * Builds a modal dialog from common_dialog_password with an optional title and optional button
 * labels. Any entry field comes from the layout and is not touched here. Constructors store
 * values, onCreate applies them once on the first show, and show then widens the window to 70% of
 * the screen. setButtonsVisible needs the inflated layout, so it belongs after show.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.utils.DensityUtils;

public class PasswordDialog extends Dialog {
	Context context;
	String title;
	String content;
    String confirmText;
    String cancelText;
    Bitmap image;
	
	/**
	 * With only a context every text field stays null: the title and its divider are hidden and
	 * the buttons keep the layout's labels.
	 */
	public PasswordDialog(Context context) {
		super(context, R.style.customerDialog);
		this.context = context;
	}

	public PasswordDialog(Context context, String title, Bitmap image) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.image = image;
	}

	public PasswordDialog(Context context, String title) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
	}

	public PasswordDialog(Context context, String title, String confirm, String cancel) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.confirmText = confirm;
		this.cancelText = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog_password);
		setCanceledOnTouchOutside(false);
		
		TextView titleView= (TextView) findViewById(R.id.title);
		View line = findViewById(R.id.line);
		// An empty or null title hides both the title view and the line beneath it.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else {
			titleView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

        // Each label is replaced only when given, so a constructor without them leaves the layout
        // text.
        if(!TextUtils.isEmpty(confirmText)) {
            Button okBtn= (Button) findViewById(R.id.btn_ok);
            okBtn.setText(confirmText);
        }
        if(!TextUtils.isEmpty(cancelText)) {
            Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
            cancelBtn.setText(cancelText);
        }
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show, once onCreate has built the content. For a screen width of 720,
		// (int)(720 * 0.7) gives 504; the height is left as it is.
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.7);
		getWindow().setAttributes(lParams);
	}
	
	// true hides the cancel button and its divider
	public void setButtonsVisible(boolean visible) {
        // findViewById finds these only after onCreate has set the layout, so call this after
        // show.
        View vertical = findViewById(R.id.common_vertical);
        View cancel = findViewById(R.id.btn_cancel);
        if(visible) {
            vertical.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }else {
            vertical.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
    }
}
