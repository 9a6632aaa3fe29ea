/*
 * Shows a full-screen modal alert built from one generic layout, with an optional title, a message
 * or replaceable content area, and up to three buttons addressed by index 0, 1 and 2. The static
 * create and createWithConfirm factories build a dialog, set its message and fill the left and/or
 * right button. setButton stores each listener in the button's tag, and the shared onClick reads
 * it back, reports the index, then dismisses unless disableAutoDismiss was called. setContentView
 * puts views into the content area instead of replacing the window. show counts the visible
 * buttons after the dialog appears and adjusts backgrounds or margins to match.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvavex.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {

  public static final String TAG = "galvavex.CommonAlertDialog";

  /**
   * Index values into buttons, in the order button1, button2, button3 were added; the same value
   * reaches listeners as their which argument.
   */
  public static final int BUTTON_LEFT = 0;
  public static final int BUTTON_CENTER = 1;
  public static final int BUTTON_RIGHT = 2;

  /**
   * Filled once in initViews with exactly three buttons, so valid indexes are 0 to 2; any other
   * value makes List.get throw.
   */
  private List<Button> buttons;
  private View titleView;
  private ViewGroup contentLayout;
  private View buttonLayout;

  /**
   * Read by onClick; disableAutoDismiss clears it and nothing sets it back.
   */
  private boolean autoDismiss = true;
  /**
   * These two mirror the flags passed to Dialog so onTouchEvent can test them; initViews sets both
   * to true through the overrides, so the false default of canceledOnTouchOutside does not survive
   * construction.
   */
  private boolean cancelable = true;
  private boolean canceledOnTouchOutside = false;

  public CommonAlertDialog(Context context) {
    super(context, R.style.CommonUpdateDialog);
    // super is needed because this class's setContentView adds views to contentLayout, which is
    // still null at this point and would throw.
    super.setContentView(R.layout.common_dialog_generic);
    initViews();
  }

  private void initViews() {
    // Both dimensions are MATCH_PARENT, so the dialog window covers the whole screen and touches
    // anywhere reach this dialog.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);
    buttons = new ArrayList<Button>();

    // The order of the adds fixes the index mapping: button1 is 0, button2 is 1, button3 is 2.
    // Each button uses this dialog as its click listener.
    Button dialog_button = (Button) findViewById(R.id.dilaog_button1);
    dialog_button.setOnClickListener(this);
    buttons.add(dialog_button);

    dialog_button = (Button) findViewById(R.id.dilaog_button2);
    dialog_button.setOnClickListener(this);
    buttons.add(dialog_button);

    dialog_button = (Button) findViewById(R.id.dilaog_button3);
    dialog_button.setOnClickListener(this);
    buttons.add(dialog_button);

    titleView = findViewById(R.id.dialog_layout_title);

    contentLayout = (ViewGroup) findViewById(R.id.dialog_layout_content);
    buttonLayout = findViewById(R.id.dialog_layout_button);

    // Called through the overrides below so the mirror fields are updated too.
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    // Default title from resources; the title bar stays shown unless a later setTitle passes null
    // or empty text.
    setTitle(R.string.dialog_title_alert);
  }

  /**
   * Single-button variant: the label goes on the left button, index 0, via the CharSequence create
   * further down.
   */
  public static CommonAlertDialog create(Context context, int msgId, int confirmLabel,
      OnClickListener listener) {
    return create(context, context.getString(msgId), context.getString(confirmLabel), listener);
  }

  public static CommonAlertDialog create(Context context, int msgId, OnClickListener listener) {
    // The left button gets a null listener, so it only dismisses; listener is bound to the right
    // button.
    return create(context, msgId, R.string.dialog_btn_cancel, R.string.dialog_btn_confim, null,
        listener);
  }

  public static CommonAlertDialog create(Context context, int msgId, OnClickListener listener1,
      OnClickListener listener2) {
    return create(context, context.getString(msgId), context.getString(R.string.dialog_btn_cancel),
        context.getString(R.string.dialog_btn_confim), listener1, listener2);
  }

  public static CommonAlertDialog create(Context context, CharSequence message,
      OnClickListener listener) {
    return create(context, message, context.getString(R.string.dialog_btn_cancel),
        context.getString(R.string.dialog_btn_confim), null, listener);
  }

  public static CommonAlertDialog create(Context context, CharSequence message,
      OnClickListener listener1, OnClickListener listener2) {
    return create(context, message, context.getString(R.string.dialog_btn_cancel),
        context.getString(R.string.dialog_btn_confim), listener1, listener2);
  }

  public static CommonAlertDialog create(Context context, int msgId, int label0, int label1,
      OnClickListener listener0, OnClickListener listener1) {
    return create(context, context.getString(msgId), context.getString(label0),
        context.getString(label1), listener0, listener1);
  }

  /**
   * Core two-button factory: label0 and listener0 go to BUTTON_LEFT, label1 and listener1 to
   * BUTTON_RIGHT. The center button is not touched, so its visibility is whatever the layout gives
   * it.
   */
  public static CommonAlertDialog create(Context context, CharSequence message, CharSequence label0,
      CharSequence label1, OnClickListener listener0, OnClickListener listener1) {
    CommonAlertDialog dialog = new CommonAlertDialog(context);
    dialog.setMessage(message);
    dialog.setButton(BUTTON_LEFT, label0, listener0);
    dialog.setButton(BUTTON_RIGHT, label1, listener1);
    return dialog;
  }

  public static CommonAlertDialog create(Context context, CharSequence title, CharSequence message,
      CharSequence label0, CharSequence label1, OnClickListener listener0,
      OnClickListener listener1) {
    CommonAlertDialog dialog = new CommonAlertDialog(context);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setButton(BUTTON_LEFT, label0, listener0);
    dialog.setButton(BUTTON_RIGHT, label1, listener1);
    return dialog;
  }

  /**
   * Puts the only label on the left button, whereas createWithConfirm uses the right one.
   */
  public static CommonAlertDialog create(Context context, CharSequence message, CharSequence label,
      OnClickListener listener) {
    CommonAlertDialog dialog = new CommonAlertDialog(context);
    dialog.setMessage(message);
    dialog.setButton(BUTTON_LEFT, label, listener);
    return dialog;
  }

  public static CommonAlertDialog createWithConfirm(Context context, int msgId,
      OnClickListener listener) {
    return createWithConfirm(context, context.getString(msgId), listener);
  }

  /**
   * Uses the right button, so the listener receives which == 2.
   */
  public static CommonAlertDialog createWithConfirm(Context context, CharSequence message,
      OnClickListener listener) {
    CommonAlertDialog dialog = new CommonAlertDialog(context);
    dialog.setMessage(message);
    dialog.setButton(BUTTON_RIGHT, context.getString(R.string.dialog_btn_confim), listener);
    return dialog;
  }

  public final Button setButton(int idx, int labelId, OnClickListener listener) {
    return setButton(idx, getContext().getString(labelId), listener);
  }

  /**
   * Sets the text, shows the button and the whole button bar, and stores the listener; returns the
   * button for further styling.
   */
  public final Button setButton(int idx, CharSequence label, OnClickListener listener) {
    Button button = buttons.get(idx);
    button.setText(label);
    button.setVisibility(View.VISIBLE);
    setButtonListener(idx, listener);
    buttonLayout.setVisibility(View.VISIBLE);
    return button;
  }

  public final CommonAlertDialog setButtonListener(int idx, OnClickListener listener) {
    Button button = buttons.get(idx);
    // The listener lives in the view tag, where onClick reads it back; null leaves a button that
    // only dismisses, and only while auto-dismiss is on.
    button.setTag(listener);
    return this;
  }

  public final void setMessage(int msgId) {
    setMessage(getContext().getString(msgId));
  }

  public final void setMessage(CharSequence message) {
    TextView msg = (TextView) findViewById(R.id.dialog_tv_message);
    msg.setText(message);
  }

  public final void setTitleColor() {
    TextView title = (TextView) findViewById(R.id.dialog_tv_title);
    title.setTextColor(getContext().getResources().getColor(R.color.text_content));
  }

  public final void setTitleVisibility(int visibility) {
    titleView.setVisibility(visibility);
  }

  // A negative value keeps the current padding of that side.
  public final void setContentPadding(int left, int top, int right, int bottom) {
    // Example: setContentPadding(-1, 24, -1, -1) keeps left, right and bottom and changes only the
    // top to 24.
    if (left < 0)
      left = contentLayout.getPaddingLeft();
    if (top < 0)
      top = contentLayout.getPaddingTop();
    if (right < 0)
      right = contentLayout.getPaddingRight();
    if (bottom < 0)
      bottom = contentLayout.getPaddingBottom();

    // The current background is saved and set again after the padding change, so the same drawable
    // stays on the content area.
    Drawable backgroud = contentLayout.getBackground();
    contentLayout.setPadding(left, top, right, bottom);
    contentLayout.setBackgroundDrawable(backgroud);
  }

  public final View getContentLayout() {
    return contentLayout;
  }

  public void disableAutoDismiss() {
    autoDismiss = false;
  }

  /**
   * Compares by identity against the three buttons; any other view gives -1.
   */
  private int indexOfButton(View view) {
    for (int i = 0; i < buttons.size(); i++)
      if (buttons.get(i) == view)
        return i;
    return -1;
  }

  @Override
  public void onClick(View view) {
    // This is the tag set by setButtonListener; a button that never got a listener has a null tag.
    OnClickListener listener = (OnClickListener) view.getTag();
    if (listener != null) {
      // The listener runs before the dismiss below and receives the button index 0 to 2, not the
      // DialogInterface BUTTON_ constants.
      listener.onClick(this, indexOfButton(view));
    }
    // With auto-dismiss off the dialog stays open, and the listener must dismiss it itself.
    if (autoDismiss) {
      dismiss();
    }
  }

  @Override
  public void setCancelable(boolean flag) {
    super.setCancelable(flag);
    this.cancelable = flag;
  }

  @Override
  public void setCanceledOnTouchOutside(boolean cancel) {
    super.setCanceledOnTouchOutside(cancel);
    this.canceledOnTouchOutside = cancel;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;
    // Dialog calls this only for touches that no view in the window handled. With both flags on,
    // the first ACTION_DOWN there cancels the dialog and consumes the event; otherwise default
    // handling applies.
    if (cancelable && canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN) {
      cancel();
      ret = true;
    } else {
      ret = super.onTouchEvent(event);
    }
    return ret;
  }

  @Override
  public final void setContentView(int layoutResID) {
    // The layout is inflated with a null parent, so layout_ attributes on its root are ignored;
    // the view then goes through setContentView(View).
    setContentView(getLayoutInflater().inflate(layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    // Everything currently in contentLayout is removed first, so calling this twice leaves only
    // the last view.
    if (contentLayout.getChildCount() > 0)
      contentLayout.removeAllViews();
    contentLayout.addView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (contentLayout.getChildCount() > 0)
      contentLayout.removeAllViews();
    contentLayout.addView(view, params);
  }

  @Override
  public void setTitle(int titleId) {
    setTitle(getContext().getString(titleId));
  }

  @Override
  public void setTitle(CharSequence title) {
    // A null title and an empty one both hide the title bar; contentLayout is made visible in both
    // branches.
    if (title == null || TextUtils.isEmpty(title.toString())) {
      contentLayout.setVisibility(View.VISIBLE);
      setTitleVisibility(View.GONE);
    } else {
      TextView view = (TextView) findViewById(R.id.dialog_tv_title);
      view.setText(title);
      contentLayout.setVisibility(View.VISIBLE);
      setTitleVisibility(View.VISIBLE);
    }
  }

  @Override
  public void show() {
	// 自动改变按钮背景
    super.show();
    // The count runs after super.show, once setButton and the layout have fixed visibility. For
    // example, when only left and right are visible, count is 2. With no visible button, none of
    // the branches below changes anything.
    int count = 0;
    Button lastVisbleButton = null;
    for (Button button : buttons) {
    	//判断是否显示
      if (button.getVisibility() == View.VISIBLE) {
        count++;
        lastVisbleButton = button;
      }
    }
    
    // 当前显示几个按钮
    if (count == 1) {
    	//当前只有一个按钮
      lastVisbleButton.setBackgroundResource(R.drawable.btn_dialog_single);
    }

    // With two visible buttons, the margin change always goes to button 0, which gets a right
    // margin of 1 pixel.
    if (count == 2) {
      // 第一个往右
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttons.get(0).getLayoutParams();
      params.rightMargin = 1;
    }

    // With all three visible, the outer buttons each get a 1-pixel margin on the side facing the
    // middle one.
    if (count == 3) {
      // 第三个往左
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttons.get(2).getLayoutParams();
      params.leftMargin = 1;
      params = (ViewGroup.MarginLayoutParams) buttons.get(0).getLayoutParams();
      params.rightMargin = 1;
    }
  }
}
