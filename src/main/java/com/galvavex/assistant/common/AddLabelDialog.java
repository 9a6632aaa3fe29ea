/*
 * Builds a modal dialog from common_dialog_addlabel whose title, button labels and text-input row
 * depend on which constructor filled which field. Constructors only store values. onCreate runs
 * once, on the first show, and reads those values to set texts and hide unused views, so changing
 * a field after that has no effect on the created dialog. setButtonsVisible works on the inflated
 * views, so it can only be used once the dialog has been shown.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.assistant.R;

public class AddLabelDialog extends Dialog {
	/**
	 * Fields a constructor leaves unset stay null, and TextUtils.isEmpty treats null like an empty
	 * string, so the matching view is hidden or keeps its layout default.
	 */
	Context context;
	String title;
	String content;
	String inputText;
	String confirmText;
	String cancelText;
	Bitmap image;
	
	public AddLabelDialog(Context context, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.content = msg;
	}

	public AddLabelDialog(Context context, String title, Bitmap image, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.image = image;
	}

	public AddLabelDialog(Context context, String title, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
	}
	
	public AddLabelDialog(Context context, String title, String msg, String inputText) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.inputText = inputText;
	}

	public AddLabelDialog(Context context, String title, String msg, String confirm, String cancel) {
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
		setContentView(R.layout.common_dialog_addlabel);
		setCanceledOnTouchOutside(false);
		
		TextView titleView= (TextView) findViewById(R.id.title);
		View line = findViewById(R.id.line);
		View line2 = findViewById(R.id.line2);
		// An empty or null title hides both the title view and the divider line under it.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else {
			titleView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		EditText editText= (EditText) findViewById(R.id.et_input);
		
		// Button labels are replaced only when given; otherwise the layout's own text stays.
		if(!TextUtils.isEmpty(confirmText)) {
			Button okBtn= (Button) findViewById(R.id.btn_ok);
			okBtn.setText(confirmText);
		}
		if(!TextUtils.isEmpty(cancelText)) {
			Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
			cancelBtn.setText(cancelText);
		}

		// content is never displayed here; it only decides the input row. With content set, the
		// row appears only for a non-empty inputText, prefilled with the cursor placed at its end
		// ("abc" puts it at 3). Without content the field is shown and inputText is not written
		// into it.
		if(!TextUtils.isEmpty(content)) {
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
			editText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}
	
	// true hides the cancel button and its divider
	public void setButtonsVisible(boolean visible) {
        // Both views come from the layout set in onCreate, so calling this before the first show
        // finds nothing to change.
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
