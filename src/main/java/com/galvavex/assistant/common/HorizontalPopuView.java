/*
 * Overlay whose actions are fixed views in its layout (tv_photo, tv_followup, tv_delete,
 * btn_cancel) rather than rows built from data. The constructor wires each of these and the dimmed
 * root to onClick. onClick fires the hide listener for every tap and forwards only the action taps
 * to the item listener. show fades the root in and slides the panel up from one display height
 * below. hide fades the root out and runs a slide whose end value is translationY 0, with the
 * listener notified when it finishes.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HorizontalPopuView extends RelativeLayout implements View.OnClickListener {

    public HorizontalPopuView(Context context) {
        this(context,null);
        this.context = context;
    }

    public HorizontalPopuView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }
    private Context context;

    public HorizontalPopuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.horizontal_popu_view, this);
        this.context = context;
        // The listeners are set right after inflation, so taps work with no setup call; the caller
        // only supplies the item and hide listeners.
        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.tv_followup).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.common_root).setOnClickListener(this);
    }
    @ViewInject(R.id.common_root)
    private View rootView;
    @ViewInject(R.id.popu_layout)
    private LinearLayout popupLayout;
    @ViewInject(R.id.popu_item_layout)
    private LinearLayout itemLayout;
    @ViewInject(R.id.btn_cancel)
    private TextView cancelButton;
    private View.OnClickListener itemClickListener = null;
    /**
     * 100 ms, used by both the fade and the slide, so these transitions are shorter than the 300
     * ms of the other two popups.
     */
    private final int animDuration = 100;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        x.view().inject(this,this);
    }

    public void show() {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        // On a 1920 px tall display the panel starts 1920 px below its resting place and slides to
        // 0 after a 10 ms delay.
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
        int height = popupLayout.getResources().getDisplayMetrics().heightPixels;
        int popuHeight = popupLayout.getHeight();
        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration);

        oa.start();
        // The listener is how the caller learns that the 100 ms hide animation has ended.
        if (listener != null) {
            oa.addListener(listener);
        }
    }



    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (hideListener != null) {
            hideListener.onHide();
        }
        switch (v.getId()) {
            // Backdrop and cancel taps only trigger the hide listener; the item listener sees only
            // the three action views, which it can tell apart by v.getId().
            case R.id.common_root:
            case R.id.btn_cancel:
                break;
            default:
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
                break;
        }
    }

    private CommonPopupDialog.OnHideListener hideListener;

    public void setOnHideListener(CommonPopupDialog.OnHideListener listener) {
        hideListener = listener;
    }
}
