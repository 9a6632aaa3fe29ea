/*
 * Overlay with a dimmed root and a bottom panel that offers up to two text choices. The ids of
 * those two rows are camera and album. show fades the root in and slides the panel up from one
 * display height below to its resting place. hide fades the root out and slides the panel down by
 * its own height, and the caller can pass an animator listener to act when the slide ends.
 * setOptions must run before clicks do anything, since it fills the rows, tags them with their
 * indexes and routes their clicks here. onClick calls the dismiss listener for any click, then
 * passes row clicks on to the caller.
 */
package com.galvavex.assistant.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.handler.OnDismissListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonPhotoPopuView extends RelativeLayout implements View.OnClickListener {

    public CommonPhotoPopuView(Context context) {
        this(context,null);

    }

    public CommonPhotoPopuView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public CommonPhotoPopuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.common_photo_popu_view, this);
    }
    @ViewInject(R.id.common_root)
    private View rootView;
    @ViewInject(R.id.popu_layout)
    private LinearLayout popupLayout;
    private View.OnClickListener clickListener = null;

    /**
     * Used by both the fade and the slide so they run for the same time, in milliseconds.
     */
    private final int animDuration = 300;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        x.view().inject(this,this);

    }

    public void show() {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        // The start offset is the full display height rather than the panel height, so the panel
        // starts off-screen whatever its size; on a 1920 px tall display it starts 1920 px down
        // and animates to 0.
        int screenHeight = popupLayout.getResources().getDisplayMetrics().heightPixels;

        popupLayout.setTranslationY(screenHeight);

        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration).setStartDelay(10);

        oa.start();
    }

    public void hide(Animator.AnimatorListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        // getHeight gives the last laid-out height, so the panel ends just below its resting
        // position; before any layout it is 0 and the panel does not move.
        int height = popupLayout.getHeight();
        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, height);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration);

        oa.start();
        // The listener is how a caller learns that the slide-out has finished.
        if (listener != null) {
            oa.addListener(listener);
        }
    }

    /*
     * 设置显示的内容
     * */
    public void setOptions(String[] items, OnClickListener listener) {
        clickListener = listener;
        TextView cameraTv = (TextView) findViewById(R.id.camera);
        TextView albumTv = (TextView) findViewById(R.id.album);
        //allow user to has chance only do one thing
        if (items.length < 2) {
            cameraTv.setText(items[0]);
            albumTv.setVisibility(GONE);

        } else {
            cameraTv.setText(items[0]);
            albumTv.setText(items[1]);
            albumTv.setVisibility(VISIBLE);
        }

        // The tags hold the item index, so the caller's listener can tell which choice was tapped
        // by reading v.getTag().
        cameraTv.setTag(0);
        albumTv.setTag(1);

        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        // Registering the root means a tap outside the panel also reaches onClick, where it only
        // triggers the dismiss callback.
        findViewById(R.id.common_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, on a row or on the backdrop, fires the dismiss callback before any
        // forwarding.
        if (hideListener != null) {
            hideListener.onDismiss();
        }
        switch (v.getId()) {
            case R.id.common_root:
                break;
            default:
                if (clickListener != null)
                    clickListener.onClick(v);
                break;
        }
    }

    private OnDismissListener hideListener;

    public void setOnHideListener(OnDismissListener listener) {
        hideListener = listener;
    }
}
