/*
 * Full-screen dialog that hosts a CommonPopuView and gives it a title and a list of either plain
 * strings or styled Spanned items, each wired to the caller's click listener. The dialog's content
 * view exists only after super.show has run onCreate, so each show method looks up the popup view
 * after that call and configures it then. Closing is handed to the view: dismiss asks it to play a
 * hide animation, and the real Dialog dismissal happens in that animation's end callback.
 */
package com.galvavex.assistant.common;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.galvavex.assistant.R;

public class CommonPopupDialog extends Dialog{
	Context context;
	Spanned[] spannedItems;
	String[] stringItems;
	/**
	 * A value of -1 selects the plain hide on dismiss. Any other value is passed as the duration
	 * to the animated hide.
	 */
	float animDuration = -1;
	View.OnClickListener clickListener;
	CommonPopuView popupView;
	private String title = "";
	private int selectedColor;
	private int normalColor;

	public interface OnHideListener {
		void onHide();
	}
	/**
	 * The view calls this when it wants to close. The call goes through dismiss, so the hide
	 * animation still plays.
	 */
	OnHideListener hideListener = new OnHideListener() {

		@Override
		public void onHide() {
			dismiss();
		}
	};
	/**
	 * Only the two text colors are kept, and they reach the view only when string items are shown.
	 * Call this before showing, since both colors default to 0.
	 */
	public void setItemColors(int bgColor, int textNormalColor,int textSelectedColor){
		this.selectedColor = textSelectedColor;
		this.normalColor = textNormalColor;
	}
	public CommonPopupDialog(Context context, Spanned[] items,
							 View.OnClickListener clickListener) {
		super(context, R.style.popuDialog);
		this.context = context;
		this.clickListener = clickListener;
		spannedItems = items;
	}
	public CommonPopupDialog(Context context, String[] items,
							 View.OnClickListener clickListener) {
		super(context, R.style.popuDialog);
		this.context = context;
		this.clickListener = clickListener;
		stringItems = items;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_popu_dailog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	/**
	 * The title is stored and applied only at the next show. An empty title leaves the view's
	 * title as it is.
	 */
	public void setTitle(String title){
		this.title = title;
		
	}
	
	@Override
	public void show() {
		super.show();
		popupView = (CommonPopuView) findViewById(R.id.commonPopuView);
		if(!title.isEmpty()){
			popupView.setTitle(title);
		}
		// String items are used when the array is present and non-empty; otherwise the Spanned
		// items are used.
		if(stringItems==null||stringItems.length==0){
			popupView.setSpannedItems(spannedItems, clickListener);
		}else {
			popupView.setItemsWithSelection(stringItems, clickListener, normalColor, selectedColor);
		}
		popupView.setOnHideListener(hideListener);
		popupView.show();	
	}

	public void showAt(int peekIndex) {
		animDuration = peekIndex;
		super.show();
		popupView = (CommonPopuView) findViewById(R.id.commonPopuView);
		if(!title.isEmpty()){
			popupView.setTitle(title);
		}
		if(stringItems==null||stringItems.length==0){
			popupView.setBorderlessSpannedItems(spannedItems, clickListener);
		}else {
			popupView.setBorderlessItems(stringItems, clickListener, normalColor, selectedColor);
		}
		popupView.setOnHideListener(hideListener);
		popupView.showAt(peekIndex);
	}
	public void showWithAnimation(float duration,int peekIndex) {
		animDuration = duration;
		super.show();
		popupView = (CommonPopuView) findViewById(R.id.commonPopuView);
		if(!title.isEmpty()){
			popupView.setTitle(title);
		}
		if(stringItems==null||stringItems.length==0){
			popupView.setBorderlessSpannedItems(spannedItems, clickListener);
		}else {
			popupView.setBorderlessItems(stringItems, clickListener, normalColor, selectedColor);
		}
		popupView.setOnHideListener(hideListener);
		popupView.showWithAnimation(duration, peekIndex);
	}
	
	@Override
	public void dismiss() {
		if(-1 != animDuration){
			dismissAnimated(animDuration);
		}
		else {
			
			popupView = (CommonPopuView) findViewById(R.id.commonPopuView);
			// The Dialog is dismissed only in onAnimationEnd, so the window stays up until the
			// hide animation finishes.
			popupView.hide(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				CommonPopupDialog.super.dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});}
	}
	public void dismissAnimated(float duration) {
		popupView = (CommonPopuView) findViewById(R.id.commonPopuView);
		popupView.hideWithAnimation(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				CommonPopupDialog.super.dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		}, duration);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same animated dismiss instead of closing at once.
		dismiss();
	}
}
