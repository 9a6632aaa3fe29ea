/*
 * Hosts a CommonPhotoPopuView in a full-screen dialog and hands it a list of option labels and one
 * click listener. The popup view is looked up only in show, after the dialog has inflated its
 * layout, and then gets the options and a hide listener. Back presses and the hide listener both
 * go through the overridden dismiss, which plays the view's hide animation and closes the dialog
 * when it ends.
 */
package com.galvavex.assistant.common;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galvavex.assistant.R;

public class CommonPhotoDialog extends Dialog {

	CommonPhotoPopuView photoPopupView;
	Context context;

	public CommonPhotoDialog(Context context,String[] items, View.OnClickListener clickListener) {
		super(context, R.style.popuDialog);
		this.context=context;
		this.items = items;
		this.clickListener = clickListener;
	}

	String[] items;
	View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_photo_popu_dailog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Given to the popup view so it can ask to close; it calls the animated dismiss below, not
	 * Dialog.dismiss directly.
	 */
	com.galvavex.assistant.handler.OnDismissListener hideListener = new com.galvavex.assistant.handler.OnDismissListener() {
		@Override
		public void onDismiss() {
			CommonPhotoDialog.this.dismiss();
		}
	};
	
	@Override
	public void show() {
		super.show();
		// Looked up after super.show, which creates the dialog on its first show, so onCreate has
		// already inflated the layout.
		photoPopupView = (CommonPhotoPopuView) findViewById(R.id.commonPopuView);
		photoPopupView.setOnHideListener(hideListener);
		photoPopupView.setOptions(items, clickListener);
		photoPopupView.show();
	};

	@Override
	public void dismiss() {
		photoPopupView = (CommonPhotoPopuView) findViewById(R.id.commonPopuView);
		photoPopupView.hide(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The real Dialog.dismiss is called only here, after the hide animation ends, so
				// the window stays up while the view animates out.
				CommonPhotoDialog.super.dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

}
