/*
 * Shows a bottom sheet with a non-looping wheel of strings and cancel and confirm buttons, inside
 * a full-screen PopupWindow, and reports the chosen string and its index. A Builder collects
 * texts, colors, sizes, the items and a start index, and the constructor copies them and builds
 * the views at once. The wheel's listener keeps selectedIndex current until confirm reads it.
 * Showing slides the picker container up from below; cancel, confirm and taps on the root view
 * slide it down and dismiss the window when the animation ends.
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

public class SinglePickerPopup extends PopupWindow implements View.OnClickListener{
    public View rootView;
    public Button cancelButton;
    public Button confirmButton;
    public LoopView picker;
    public View pickerContainer;
    /**
     * Set on each button click: true after confirm, false after cancel or a tap on the root view.
     * Callers can read it after the popup closes.
     */
    public boolean confirmed;

    /**
     * The constructor replaces this with the builder's list, so it is null when setItems was never
     * called.
     */
    private List<String> items = new ArrayList<>();
    private List<String> reserveItems = new ArrayList<>();
    private List<String> spareItems = new ArrayList<>();
    private Context context;
    private String cancelText;
    private String confirmText;
    private String titleText;
    private int cancelTextColor;
    private int confirmTextColor;
    private int titleColor;
    private int buttonTextSize;
    private int titleTextSize;
    /**
     * Starts at the builder's initPosition, and each wheel selection overwrites it; confirm reads
     * it.
     */
    private int selectedIndex;

    private OnSingleSelectListener listener;

    /**
     * Copies each builder value and then builds the views right away, so builder setters called
     * after build() have no effect. items is a shared reference to the builder's list.
     */
    public SinglePickerPopup(Builder builder) {
        cancelText = builder.cancelText;
        confirmText = builder.confirmText;
        titleText = builder.title;
        context = builder.context;
        listener = builder.listener;
        cancelTextColor = builder.cancelColor;
        confirmTextColor = builder.confirmColor;
        titleColor = builder.titleColor;
        buttonTextSize = builder.buttonTextSize;
        titleTextSize = builder.titleTextSize;
        int itemTextSize = builder.itemTextSize;
        items = builder.items;
        selectedIndex = builder.initPosition;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; setContentView below makes it the popup's content.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sigle_picker, null);
        //初始化控件
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        picker = (LoopView) rootView.findViewById(R.id.picker_unit);
        pickerContainer = rootView.findViewById(R.id.container_picker);

        //设置属性
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        cancelButton.setTextColor(cancelTextColor);
        confirmButton.setTextColor(confirmTextColor);
        cancelButton.setTextSize(buttonTextSize);
        confirmButton.setTextSize(buttonTextSize);
        tvTitle.setText(titleText);
        tvTitle.setTextSize(titleTextSize);
        tvTitle.setTextColor(titleColor);
        picker.setNotLoop();
        // Each wheel selection only stores its index; nothing reaches the listener until confirm.
        picker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                selectedIndex = item;
            }
        });
        loadItems();
        //设置点击事件
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // A click on the root view is handled like cancel.
        rootView.setOnClickListener(this);
        //设置属性
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        // MATCH_PARENT in both directions, so the root view covers the screen around the picker
        // and can take those clicks.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void loadItems() {
        if (items != null) {
            // The builder's list is copied into an ArrayList for the wheel. When items is null the
            // wheel stays empty, and confirm will then throw.
            picker.setArrayList(new ArrayList<>(items));
            // The wheel starts at the builder's position, matching the initial selectedIndex, so
            // confirming without scrolling returns that entry.
            picker.setInitPosition(selectedIndex);
        }
    }

    /**
     * 展示
     */
    public void show(Activity activity) {
        // A null activity shows nothing.
        if(activity!=null){
            // Y runs from 1.0 to 0.0 of the container's own height, so it starts one full height
            // below its place and slides up over 400 ms.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // Anchored at the bottom of the activity's decor view; because the window itself is
            // full size, the slide comes from the container's animation.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(animation);
        }
    }

    public void hideWithAnimation() {
        // Reverse of show: Y moves from 0.0 to 1.0 of the container's height with acceleration,
        // and the window is dismissed only in onAnimationEnd so the slide is seen.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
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
                dismiss();
            }
        });
        pickerContainer.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The slide-out starts first and confirmed is set right after; the window stays up until
        // the animation ends.
        if (v == rootView || v == cancelButton) {
            hideWithAnimation();
            confirmed = false;
        } else if (v == confirmButton) {
            confirmed = true;
            if (listener != null && !items.isEmpty()) {
                // The index is clamped to the last item. With an empty list nothing is reported.
                if (selectedIndex > items.size() - 1) {
                    // For example, 4 items with selectedIndex 7 gives 3.
                    selectedIndex = items.size() - 1;
                }
                String item = items.get(selectedIndex);
                // Runs before the slide-out starts, while the popup is still on screen.
                listener.onSelect(item, selectedIndex);
            }
            hideWithAnimation();
        }
    }

    /**
     * Receives the chosen item and its index in the list.
     */
    public interface OnSingleSelectListener {
        void onSelect(String item, int position);
    }

    /**
     * The constructor requires context and listener. The texts, colors and sizes have defaults,
     * items starts null, and initPosition starts at 0.
     */
    public static class Builder {
        private Context context;
        private OnSingleSelectListener listener;
        private String cancelText = "取消";
        private String confirmText = "确定";
        private String title = "筛选条件选择";
        private int cancelColor = Color.parseColor("#515151");
        private int confirmColor = Color.parseColor("#515151");
        private int titleColor = Color.parseColor("#7CCFA2");
        private int buttonTextSize = 15;
        private int titleTextSize = 16;
        private int itemTextSize = 16;
        private int initPosition;
        /**
         * Package-private; while it stays null, the wheel is left empty.
         */
        List<String> items;

        public Builder(Context context, OnSingleSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setConfirmText(String text) {
            confirmText = text;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            confirmColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setButtonTextSize(int size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setItemTextSize(int size) {
            itemTextSize = size;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        /**
         * Used as the wheel's start index and as selectedIndex until the user scrolls.
         */
        public Builder setInitPosition(int index) {
            initPosition = index;
            return this;
        }

        public SinglePickerPopup build() {
            return new SinglePickerPopup(this);
        }
    }
}
