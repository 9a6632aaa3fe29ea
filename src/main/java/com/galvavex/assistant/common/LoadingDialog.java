/*
 * Shows a spinning image with a line of text and turns off both back-key and outside-touch
 * cancellation, so only a dismiss call closes it. The animation starts in onCreate and again on
 * every show, because onCreate runs only for an instance's first show.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

/**
 * 加载框
 */
public class LoadingDialog extends Dialog {

    private Animation spinAnimation;

    private Context context = null;

    private ImageView spinnerView;
    private TextView tipView;

    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog);
        this.spinnerView = (ImageView) findViewById(R.id.img);
        this.tipView = (TextView) findViewById(R.id.tipTextView);
        this.tipView.setText(message);

        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        spinnerView.startAnimation(spinAnimation);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        if (spinnerView != null && spinAnimation != null) {
            spinnerView.startAnimation(spinAnimation);
        }
    }

    /**
     * tipView is assigned in onCreate, so both setters need the dialog to have been shown once.
     */
    public void setMessage(String msg) {
        tipView.setText(msg);
    }

    public void setProgressPercent(float progress) {
        // Float concatenation keeps the decimal part: 42.5f gives "42.5%" and 50f gives "50.0%".
        tipView.setText(progress + "%");
    }

}
