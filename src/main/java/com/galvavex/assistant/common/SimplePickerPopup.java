/*
 * Full-screen popup with a bottom panel that holds a wheel of strings, a title, and cancel and
 * confirm buttons. A SimplePickerBuilder collects the texts, colors, sizes, items and pick
 * listener; build passes it to the constructor, which copies the values and builds the view at
 * once. The wheel's callback keeps selectedIndex current as the user scrolls. Confirm reads that
 * index, clamps it to the list and reports the string and the index to the listener. show slides
 * the panel up from the bottom, and hide slides it down and dismisses the window only when that
 * animation ends.
 */
package com.galvavex.assistant.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.R;

import java.util.ArrayList;
import java.util.List;

public class SimplePickerPopup extends PopupWindow implements View.OnClickListener {

    public View contentView;
    private Context context;

    private String cancelText;
    private String confirmText;
    private String titleText;

    private int cancelColor;
    private int confirmColor;
    private int titleColor;

    private int buttonTextSize;
    private int titleTextSize;

    private List<String> items = new ArrayList<>();

    /**
     * Updated by the wheel's select callback and used as the wheel's start position. It starts at
     * 0, the first item.
     */
    private int selectedIndex = 0;
    private OnSimplePickListener listener;

    public Button cancelButton;
    public Button confirmButton;
    /**
     * The panel the show and hide animations move. The animations move only this panel, not the
     * full-screen content view.
     */
    public View container;
    public LoopView pickerView;

    /**
     * Values are read from the builder once here, so builder changes after build have no effect on
     * this popup.
     */
    public SimplePickerPopup(SimplePickerBuilder builder) {
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.titleText = builder.titleText;
        this.context = builder.context;
        this.listener = builder.listener;
        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.titleColor = builder.titleColor;
        this.buttonTextSize = builder.buttonTextSize;
        this.titleTextSize = builder.titleTextSize;
        int itemTextSize = builder.itemTextSize;
        this.items = builder.items;

        initView();
    }

    private void initView(){

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_sigle_picker, null);

        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.tv_title);
        pickerView = (LoopView) contentView.findViewById(R.id.picker_unit);
        container = contentView.findViewById(R.id.container_picker);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        cancelButton.setTextColor(cancelColor);
        confirmButton.setTextColor(confirmColor);
        cancelButton.setTextSize(buttonTextSize);
        confirmButton.setTextSize(buttonTextSize);
        titleTextView.setText(titleText);
        titleTextView.setTextSize(titleTextSize);
        titleTextView.setTextColor(titleColor);

        pickerView.setNotLoop();
        // The wheel reports each newly selected index here. Without this callback, confirm would
        // always report the start position.
        pickerView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                selectedIndex = item;
            }
        });

        // Must run after pickerView is looked up, since it loads the items into the wheel.
        initItems();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        contentView.setOnClickListener(this);


        setTouchable(true);
        setFocusable(true);
        // On older Android versions a PopupWindow needs a non-null background so that back presses
        // and outside touches can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(contentView);
        // Width and height fill the screen, so the content view covers the whole window behind the
        // panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);



    }

    /**
     * A null list leaves the wheel empty. The list is copied into an ArrayList for the wheel.
     */
    private void initItems(){
        if(items != null){
            pickerView.setArrayList(new ArrayList<String>(items));
            pickerView.setInitPosition(selectedIndex);
        }
    }

    public void show(Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            // Moves the panel from one panel height below its place (y delta 1, relative to
            // itself) up to its place (0) over 400ms, easing in and out.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    public void hide() {
        // The reverse of show: the panel moves from its place down by its own height over 400ms,
        // speeding up as it goes.
        TranslateAnimation animation =
                new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1);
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
                // The window is dismissed only when the slide finishes, so the panel stays visible
                // while it moves out.
                dismiss();
            }
        });
        container.startAnimation(animation);
    }
    @Override
    public void onClick(View v) {
        // Cancel and a tap on the root content view both close the popup without calling the
        // listener.
        if (v == contentView || v == cancelButton) {
            hide();
        } else if (v == confirmButton) {

            // No pick is reported without a listener or with a null or empty list, but the popup
            // still hides.
            if (listener != null && items != null && !items.isEmpty()) {
                // An index past the end is clamped to the last item. For example, index 5 on a
                // three-item list reports item 2.
                if (selectedIndex>items.size()-1){
                    selectedIndex = items.size()-1;
                }
                String  firstItem = items.get(selectedIndex);

                listener.onPick(firstItem,selectedIndex);
            }

            hide();
        }
    }



    public interface OnSimplePickListener {
        void onPick(String item,int index);
    }




    /**
     * The defaults below apply to any value that is not set. items has no default; a null list
     * leaves the wheel empty and makes confirm skip the listener.
     */
    public static class SimplePickerBuilder {

        private Context context;

        private OnSimplePickListener listener;

        private String cancelText = "\u53d6\u6d88";
        private String confirmText = "\u786e\u5b9a";
        private String titleText = "\u7b5b\u9009\u6761\u4ef6\u9009\u62e9";

        private int cancelColor = Color.parseColor("#999999");
        private int confirmColor = Color.parseColor("#515151");
        private int titleColor = Color.parseColor("#7CCFA2");

        private int buttonTextSize = 15;
        private int titleTextSize = 16;
        private int itemTextSize = 16;

        List<String> items ;

        public SimplePickerBuilder(Context context, OnSimplePickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public SimplePickerBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public SimplePickerBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public SimplePickerBuilder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SimplePickerBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public SimplePickerBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public SimplePickerBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public SimplePickerBuilder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public SimplePickerBuilder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public SimplePickerBuilder setItemTextSize(int itemTextSize) {
            this.itemTextSize = itemTextSize;
            return this;
        }


        public SimplePickerBuilder setItems(List<String> items) {
            this.items = items;
            return this;
        }
        /**
         * Each call makes a new popup that reads the builder's values at that moment.
         */
        public SimplePickerPopup build() {
            return new SimplePickerPopup(this);
        }

    }
}
