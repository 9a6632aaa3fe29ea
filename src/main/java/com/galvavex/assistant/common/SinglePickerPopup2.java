/*
 * Full-screen popup whose bottom panel holds a wheel, a title, and cancel and confirm buttons,
 * built from a SinglePickerBuilder. Three lists come in: the first fills the wheel, the third is
 * read at the same index as the first, and only the head of the second is reported. On confirm the
 * listener gets the chosen first item, the first second item, the matching third item and the
 * index, and then the panel slides away. Cancel, or a tap on the root view, slides it away without
 * reporting. The public confirmed flag records which of the two closed it.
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

public class SinglePickerPopup2 extends PopupWindow implements View.OnClickListener {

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

    /**
     * Replaced by the builder's list in the constructor, then by a copy in initItems. This list is
     * what the wheel shows.
     */
    private List<String> firstItems = new ArrayList<>();
    /**
     * Must hold at least one element, because confirm always reads its element 0.
     */
    private List<String> secondItems = new ArrayList<>();
    /**
     * Must be non-null whenever the first list is, since initItems copies it. It also needs an
     * entry at every index of the first list for confirm to read.
     */
    private List<String> thirdItems = new ArrayList<>();

    /**
     * Starts as the builder's index and then follows the wheel. It counts the prepended entry, so
     * it is one more than the matching index in the caller's original lists.
     */
    private int selectedIndex;
    private OnSinglePickListener listener;


    public Button cancelButton;
    public Button confirmButton;
    public View container;
    public LoopView pickerView;

    /**
     * Set to false on cancel and true on confirm, before the dismissing animation ends, so code
     * that runs on dismissal can tell the two apart.
     */
    public boolean confirmed;


    /**
     * Settings are copied from the builder, so later builder changes don't reach this popup. The
     * item lists are assigned by reference here, and initItems copies them before inserting, so
     * the caller's lists are not changed.
     */
    public SinglePickerPopup2(SinglePickerBuilder builder) {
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
        this.firstItems = builder.items;
        this.secondItems = builder.secondItems;
        this.thirdItems = builder.thirdItems;
        this.selectedIndex = builder.selectedIndex;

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
        pickerView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                selectedIndex = item;
            }
        });

        initItems();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        contentView.setOnClickListener(this);


        setTouchable(true);
        setFocusable(true);
        // On older Android versions a PopupWindow needs a non-null background so that back presses
        // and outside touches can close it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);



    }

    /**
     * First and third lists must stay index-aligned. Each gets a new entry at position 0, so a
     * builder index of 0 now selects the inserted entry and every original item moves down by one.
     * The entries are inserted into copies, so building twice from the same lists inserts them
     * only once per popup.
     */
    private void initItems(){
        if(firstItems != null){
            firstItems = new ArrayList<>(firstItems);
            thirdItems = new ArrayList<>(thirdItems);
            // prepend the "all patients" entry, with an empty matching third item
            firstItems.add(0,"\u6240\u6709\u60a3\u8005");
            thirdItems.add(0,"");
            // The cast holds because firstItems was just replaced by an ArrayList copy.
            pickerView.setArrayList((ArrayList<String>) firstItems);
            // Example: with caller items A, B and a builder index of 1, the wheel holds the
            // prepended entry, A and B, and starts on A.
            pickerView.setInitPosition(selectedIndex);
        }
    }

    public void show(Activity activity) {
        // Nothing is shown for a null activity.
        if (activity != null) {
            // Slides the panel up from one of its own heights below (y 1, relative to itself) to
            // rest (0) over 400ms, easing in and out.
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
        // Slides the panel from rest down by its own height over 400ms, speeding up as it goes.
        // Dismissal waits until the animation ends.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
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
                dismiss();
            }
        });
        container.startAnimation(animation);
    }
    @Override
    public void onClick(View v) {
        // Cancel and taps on the root content view close the popup without calling the listener,
        // and confirmed ends up false.
        if (v == contentView || v == cancelButton) {
            hide();
            confirmed = false;
        } else if (v == confirmButton) {
            confirmed = true;
            // Without a listener nothing is reported, but confirmed is still set and the popup
            // still hides.
            if (listener != null) {
                // An index past the end is clamped to the last entry. For example, index 9 with
                // four wheel entries reports entry 3.
                if (selectedIndex>firstItems.size()-1){
                selectedIndex = firstItems.size()-1;
                }
                String  firstItem = firstItems.get(selectedIndex);

                // Only the first element of the second list is ever reported, whatever the
                // selection.
                String  secondItem = secondItems.get(0);

                // The third list is read at the wheel index. It lines up only because initItems
                // prepended an empty entry, so picking the prepended entry yields an empty third
                // item.
                String  thirdItem = thirdItems.get(selectedIndex);

                listener.onPick(firstItem,secondItem,thirdItem,selectedIndex);
            }

            hide();
        }
    }



    public interface OnSinglePickListener {
        void onPick(String firstItem,String secondItem,String thirdItem,int selectedIndex);
    }




    /**
     * Unset values fall back to the defaults below. The three lists and the index have no
     * defaults; the index stays 0 unless set, and 0 selects the prepended entry.
     */
    public static class SinglePickerBuilder {

        private Context context;

        private OnSinglePickListener listener;

        private String cancelText = "\u53d6\u6d88";
        private String confirmText = "\u786e\u5b9a";
        private String titleText = "\u7b5b\u9009\u6761\u4ef6\u9009\u62e9";

        private int cancelColor = Color.parseColor("#515151");
        private int confirmColor = Color.parseColor("#515151");
        private int titleColor = Color.parseColor("#7CCFA2");

        private int buttonTextSize = 15;
        private int titleTextSize = 16;
        private int itemTextSize = 16;

        List<String> items ;
        List<String> secondItems;
        List<String> thirdItems;
        private int selectedIndex;

        public SinglePickerBuilder(Context context, OnSinglePickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public SinglePickerBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public SinglePickerBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public SinglePickerBuilder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SinglePickerBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public SinglePickerBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public SinglePickerBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public SinglePickerBuilder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public SinglePickerBuilder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public SinglePickerBuilder setItemTextSize(int itemTextSize) {
            this.itemTextSize = itemTextSize;
            return this;
        }

        public SinglePickerBuilder setFirstItems(List<String> items) {
            this.items = items;
            return this;
        }
        public SinglePickerBuilder setSecondItems(List<String> items) {
            this.secondItems = items;
            return this;
        }
        public SinglePickerBuilder setThirdItems(List<String> items) {
            this.thirdItems = items;
            return this;
        }
        public SinglePickerBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Each call builds a new popup from the builder's values at that moment.
         */
        public SinglePickerPopup2 build() {
            return new SinglePickerPopup2(this);
        }

    }
}
