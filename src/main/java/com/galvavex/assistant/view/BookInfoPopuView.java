/*
 * A two-option chooser that inflates its layout into itself and animates in and out: the root
 * fades while the option panel slides vertically. Fields are injected once inflation finishes.
 * setOptions wires every click to onClick, which reports a dismissal and then passes option taps
 * to the caller's listener.
 */
package com.galvavex.assistant.view;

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

public class BookInfoPopuView extends RelativeLayout implements View.OnClickListener {

    /**
     * In milliseconds; the fade and the slide both use it, so they run for the same time.
     */
    private final int animDuration = 300;

    @ViewInject(R.id.popu_layout)
    private LinearLayout popuLayout;

    @ViewInject(R.id.common_root)
    private View commonRoot;

    private OnClickListener choiceListener = null;

    private OnDismissListener onHideListener;

    public BookInfoPopuView(Context context) {
        this(context, null, 0);
    }

    public BookInfoPopuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookInfoPopuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.common_photo_popu_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills popuLayout and commonRoot from their @ViewInject ids; animateIn and animateOut
        // dereference both, so this must have run first.
        x.view().inject(this, this);
    }

    public void animateIn() {
        //设置透明动画
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(animDuration);  // 动画保持时间
        commonRoot.startAnimation(alpha);

        //设置位移动画
        int height = popuLayout.getResources().getDisplayMetrics().heightPixels;
        popuLayout.setTranslationY(height);

        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);

        ObjectAnimator translate = new ObjectAnimator();
        translate.setTarget(popuLayout);
        translate.setValues(pvhTranslationY);
        translate.setDuration(animDuration);
        translate.setStartDelay(10);
        translate.start();
    }

    public void animateOut(Animator.AnimatorListener listener) {

        //设置透明动画
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(animDuration);  // 动画保持时间
        commonRoot.startAnimation(alpha);

        // Leaving moves the panel down by its own measured height, e.g. from 0 to 400 for a 400 px
        // panel.
        int height = popuLayout.getHeight();
        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, height);

        ObjectAnimator translate = new ObjectAnimator();
        translate.setTarget(popuLayout);
        translate.setValues(pvhTranslationY);
        translate.setDuration(animDuration);
        translate.start();

        if (listener != null)
            translate.addListener(listener);
    }

    /**
     * options needs at least two entries: options[0] labels camera with tag 0 and options[1]
     * labels album with tag 1; further entries are ignored, and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setOptions(String[] options, OnClickListener listener) {
        choiceListener = listener;
        TextView camera = (TextView) findViewById(R.id.camera);
        TextView album = (TextView) findViewById(R.id.album);
        camera.setText(options[0]);
        album.setText(options[1]);

        camera.setTag(0);
        album.setTag(1);

        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);

        // A tap on the surrounding root also reaches onClick, where it only triggers the dismiss
        // callback.
        findViewById(R.id.common_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap dismisses first, so the hide listener always runs before the choice listener,
        // which gets the tapped TextView and can read its tag.
        if (onHideListener != null)
            onHideListener.onDismiss();

        switch (v.getId()) {
            case R.id.common_root:
                break;
            default:
                if (choiceListener != null) {
                    choiceListener.onClick(v);
                }
                break;
        }
    }

    public void setOnHideListener(OnDismissListener onHideListener) {
        this.onHideListener = onHideListener;
    }
}
