/*
 * Builds a modal dialog from common_dialog_updatecase with an optional title, up to three message
 * lines and an optional confirm label. Constructors store values. onCreate applies them once, on
 * the first show, hiding the title with its divider and any message line whose text is null or
 * empty. show then sets the window to 70% of the screen width. setButtonsVisible reaches the
 * buttons through the inflated layout, so it must follow show.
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

public class UpdateCaseDialog extends Dialog {
	Context context;
	String title;
	String content;
	String content2;
	String content3;
	String confirmText;
    String extraText;
	String hint;
	Bitmap image;
	
	/**
	 * Only the first message line is set; the title, its divider and the other two lines are
	 * hidden, and the buttons keep their layout labels.
	 */
	public UpdateCaseDialog(Context context, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.content = msg;
	}

	public UpdateCaseDialog(Context context, String title, Bitmap image, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.image = image;
	}

	public UpdateCaseDialog(Context context, String title, String msg) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
	}

	/**
	 * msg1, msg2 and msg3 fill content, content2 and content3 in that order; the cancel argument
	 * is stored in extraText.
	 */
	public UpdateCaseDialog(Context context, String title, String msg1, String msg2, String msg3, String confirm, String cancel) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg1;
		this.content2 = msg2;
		this.content3 = msg3;
		this.confirmText = confirm;
		this.extraText = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog_updatecase);
		setCanceledOnTouchOutside(false);
		
		TextView titleView= (TextView) findViewById(R.id.title);
		View line = findViewById(R.id.line);
		// An empty or null title hides the title and its divider.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else {
			titleView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		TextView contentView= (TextView) findViewById(R.id.content_tip);
        TextView contentView2= (TextView) findViewById(R.id.content_tip2);
        TextView contentView3= (TextView) findViewById(R.id.content_tip3);

		// Only the confirm label is applied here; the cancel button keeps its layout text.
		if(!TextUtils.isEmpty(confirmText)) {
			Button okBtn= (Button) findViewById(R.id.btn_ok);
			okBtn.setText(confirmText);
		}

		// Each of the three lines is checked on its own. With msg1 and msg3 set and msg2 null, two
		// lines show, and the GONE middle line takes no space.
		if(!TextUtils.isEmpty(content)) {
			contentView.setText(content);
			contentView.setVisibility(View.VISIBLE);
		}else {
			contentView.setVisibility(View.GONE);
		}
        
        if(!TextUtils.isEmpty(content2)) {
            contentView2.setText(content2);
            contentView2.setVisibility(View.VISIBLE);
        }else {
            contentView2.setVisibility(View.GONE);
        }
        
        if(!TextUtils.isEmpty(content3)) {
            contentView3.setText(content3);
            contentView3.setVisibility(View.VISIBLE);
        }else {
            contentView3.setVisibility(View.GONE);
        }
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show, once the content exists. For a screen width of 1080, (int)(1080 *
		// 0.7) gives 756.
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.7);
		getWindow().setAttributes(lParams);
	}
	
	// true hides the cancel button and its divider
	public void setButtonsVisible(boolean visible) {
        // findViewById finds these only once onCreate has set the layout, so call this after show.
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
