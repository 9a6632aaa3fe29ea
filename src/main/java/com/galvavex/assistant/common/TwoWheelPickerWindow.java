/*
 * Provides the shared popup for pickers whose second column depends on the first. The constructor
 * inflates the layout and wires the clicks. A subclass then calls setFirstNames once, which fills
 * both wheels and installs listeners that keep firstIndex and secondIndex in step with them. show
 * slides the sheet up from the bottom. Every click goes through onClick, which first reports the
 * outcome via onClose, then slides the sheet down and dismisses the window when that animation
 * ends.
 */
package com.galvavex.assistant.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.R;

import java.util.ArrayList;

/**
 * Full-screen popup on layout_double_picker: the second wheel lists what belongs to the entry of
 * the first. Cancel, confirm and a tap outside the sheet each slide it down and close it.
 */
public abstract class TwoWheelPickerWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Index into the first wheel's names. It starts at 0 and changes only through the first
     * wheel's listener.
     */
    protected int firstIndex;
    /**
     * Index into the second wheel's current names. It is reset each time the second wheel is
     * refilled, so it never points into an older list.
     */
    protected int secondIndex;

    private View container;
    private View confirmButton;
    private LoopView firstPicker;
    private LoopView secondPicker;

    protected TwoWheelPickerWindow(Context context, String title) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_double_picker, null);
        container = rootView.findViewById(R.id.container_picker);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        firstPicker = (LoopView) rootView.findViewById(R.id.picker_first);
        secondPicker = (LoopView) rootView.findViewById(R.id.picker_second);
        firstPicker.setNotLoop();
        secondPicker.setNotLoop();
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The root fills the whole screen, so a click on it counts as a tap outside the sheet and
        // closes without confirming.
        rootView.setOnClickListener(this);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The names of the second wheel for the entry firstIndex.
     */
    protected abstract ArrayList<String> secondNames();

    /**
     * Called on every close; confirmed is true for the confirm button.
     */
    protected abstract void onClose(boolean confirmed);

    /**
     * Fills both wheels, the first at firstIndex, and then follows what the user turns them to.
     */
    protected void setFirstNames(ArrayList<String> names, int secondPosition) {
        firstPicker.setArrayList(names);
        // The second wheel is filled first, from secondNames() for the current firstIndex. A
        // secondPosition beyond that list falls back to 0.
        showSecond(secondPosition);
        firstPicker.setInitPosition(firstIndex);
        firstPicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // Selecting the same entry again leaves the second wheel where it is. A real
                // change refills it and starts it at 0.
                if (item != firstIndex) {
                    firstIndex = item;
                    showSecond(0);
                }
            }
        });
        secondPicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                secondIndex = item;
            }
        });
    }

    private void showSecond(int position) {
        ArrayList<String> names = secondNames();
        // An out-of-range start is clamped: with 2 names and position 3, secondIndex becomes 0. An
        // empty list also gives 0, so subclasses must check the size before using it.
        secondIndex = position < names.size() ? position : 0;
        secondPicker.setArrayList(names);
        secondPicker.setInitPosition(secondIndex);
    }

    public void show(Activity activity) {
        if (activity != null) {
            // Y moves from 1 to 0 times the view's own height, so the sheet starts one full height
            // below its place and slides up into it.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            // The window is shown first, and the animation then runs on the container inside it
            // rather than on the window itself.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    private void hideWithAnimation() {
        // Mirrors the show animation: Y moves from 0 to 1 times its own height, accelerating as
        // the sheet drops out of view.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only after the slide ends keeps the window on screen while the sheet
                // leaves.
                dismiss();
            }
        });
        container.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The outcome is reported before the hide starts, so the subclass runs while the popup is
        // still showing. Only the confirm button passes true; cancel and outside taps pass false.
        onClose(v == confirmButton);
        hideWithAnimation();
    }
}
