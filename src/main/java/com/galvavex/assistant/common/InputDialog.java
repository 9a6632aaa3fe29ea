/*
 * Builds a modal dialog from common_dialog with an optional title, an optional message, an
 * optional prefilled text field and configurable button labels. Constructors only store strings.
 * onCreate runs once, on the first show, and hides each view whose string is null or empty. show
 * then widens the window to 70% of the screen after the superclass has shown it. setButtonsVisible
 * reaches the buttons through the inflated layout, so it must follow show.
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
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.utils.DensityUtils;

public class InputDialog extends Dialog {
	/**
	 * Fields left unset by a constructor stay null, which the isEmpty checks in onCreate treat as
	 * empty.
	 */
	Context context;
	String title;
	String content;
	String inputText;
	String confirmText;
	String cancelText;
	Bitmap image;
	
	public InputDialog(Context context, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.content = msg;
	}

	public InputDialog(Context context, String title, Bitmap image, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.image = image;
	}

	public InputDialog(Context context, String title, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
	}
	
	public InputDialog(Context context, String title, String msg, String inputText) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.inputText = inputText;
	}

	public InputDialog(Context context, String title, String msg, String confirm, String cancel) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.confirmText = confirm;
		this.cancelText = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		setCanceledOnTouchOutside(false);
		
		TextView titleView= (TextView) findViewById(R.id.title);
		View line = findViewById(R.id.line);
		View line2 = findViewById(R.id.line2);
		// An empty or null title hides the title and its divider line.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else {
			titleView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		TextView contentView= (TextView) findViewById(R.id.content_tip);
		EditText editText= (EditText) findViewById(R.id.et_input);
		
		// Labels are replaced only when non-empty; otherwise the layout's text stays.
		if(!TextUtils.isEmpty(confirmText)) {
			Button okBtn= (Button) findViewById(R.id.btn_ok);
			okBtn.setText(confirmText);
		}
		if(!TextUtils.isEmpty(cancelText)) {
			Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
			cancelBtn.setText(cancelText);
		}

		// With a message, the input row (field plus line2 divider) appears only when inputText is
		// non-empty, prefilled with the cursor at its end ("12" puts it at 2). Without a message
		// the message view is hidden and the field is shown, but inputText is not written into it.
		if(!TextUtils.isEmpty(content)) {
			contentView.setText(content);
			contentView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(inputText)) {
				line2.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
			}else {
				editText.setText(inputText);
				editText.setSelection(inputText.length());
				line2.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
			}
		}else {
			contentView.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
		// super.show has already run onCreate when the width is set. If the screen width is 1080,
		// (int)(1080 * 0.7) gives 756, and the cast drops any fraction. The height keeps the
		// attributes' existing value.
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.7);
		getWindow().setAttributes(lParams);
	}
	
	// true hides the cancel button and its divider
	public void setButtonsVisible(boolean visible) {
        // These views exist only after onCreate has set the layout, so this must be called after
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
