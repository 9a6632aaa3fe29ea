/*
 * Overlay whose panel holds an optional title and a list of tappable rows built at runtime from
 * string or styled-text arrays. Each set…Items method clears the row container and inflates one
 * row per entry. It tags each row with its index, routes the row's clicks to onClick, and makes
 * the dimmed root clickable. The show variants fade the root in and move the panel on translationY
 * with an ObjectAnimator, and the hide variants fade it out. hideWithAnimation reuses the
 * contentHeight left by showAt or showWithAnimation. onClick fires the hide listener for every tap
 * and passes row taps to the item listener.
 */
package com.galvavex.assistant.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.utils.DensityUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonPopuView extends RelativeLayout implements View.OnClickListener {

    public CommonPopuView(Context context) {
        this(context,null);
        this.context = context;
    }

    public CommonPopuView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }
    /**
     * Kept so setTitle and the set…Items methods can build title and row views and read colors.
     */
    private Context context;

    public CommonPopuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.common_popu_view, this);
        this.context = context;
    }
    @ViewInject(R.id.common_root)
    private View rootView;
    @ViewInject(R.id.popu_layout)
    private LinearLayout popupLayout;
    @ViewInject(R.id.popu_item_layout)
    private LinearLayout itemLayout;

    private View.OnClickListener itemClickListener = null;

    private final int animDuration = 300;
    /**
     * The panel height used for offsets. onMeasure, showAt and showWithAnimation overwrite it, and
     * hideWithAnimation reads it, so whichever wrote it last decides where the hide slide ends.
     */
    private int contentHeight;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        x.view().inject(this,this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reports the size from the previous layout pass, so during the first measure
        // this stores 0.
        contentHeight = popupLayout.getHeight();
    }

    public void show(){
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);

        // The cast requires the panel's layout params to be RelativeLayout params; wrap height and
        // full width are forced before the height is read.
        RelativeLayout.LayoutParams params = (LayoutParams) popupLayout.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.MATCH_PARENT;
        popupLayout.setLayoutParams(params);
        // The new params only take effect at the next layout, so this is the last laid-out height;
        // the panel starts that far down and slides up to 0.
        int itemContentHeight = popupLayout.getHeight();

        popupLayout.setTranslationY(itemContentHeight);

        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration).setStartDelay(10);

        oa.start();
    }

    public void showAt(int screenHeight) {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        // Example: if dpToPx(140) returns 420 and screenHeight is 1920, yOffset is -1500, so the
        // panel sits 1500 px above its layout position.
        contentHeight = DensityUtils.dpToPx(140);
        int yOffset = contentHeight - screenHeight;
        popupLayout.setTranslationY(yOffset);

        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,yOffset);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration).setStartDelay(10);

        oa.start();
    }

    public void showWithAnimation(float screenHeight, int offset) {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);

        // Row height is estimated only from the first row's text size, and every row is assumed to
        // be that tall; the casts require each row's root to be a LinearLayout whose first child
        // is a TextView.
        int itemCount = itemLayout.getChildCount();
        int itemHeight = 0;
        if (itemCount > 0) {
            View item = itemLayout.getChildAt(0);
            TextView tv = (TextView) ((LinearLayout)item).getChildAt(0);
            float textSize = tv.getTextSize();
            itemHeight = measureTextHeight(textSize);
        }
        // Example: 3 rows with a line height of 50 px give contentHeight 150, and with
        // screenHeight 1920 the panel goes to translationY -1770; with no rows itemHeight stays 0
        // and the offset is -screenHeight.
        contentHeight = itemHeight * itemCount;
        float yOffset = contentHeight - screenHeight;
        popupLayout.setTranslationY(yOffset);
        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, yOffset);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration).setStartDelay(10);

        oa.start();
    }

    /**
     * Measures one line of text from fm.top, which is negative and above the baseline, down to
     * fm.descent, rounds up and adds 2 px; for example, top -30.5 and descent 7.9 give ceil(38.4)
     * + 2 = 41.
     */
    public int measureTextHeight(float textSize) {
        Paint paint=new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }


    public void hide(Animator.AnimatorListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        // The panel slides down by its laid-out height; before the first layout that is 0 and only
        // the fade is seen.
        int height = popupLayout.getHeight();
        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, height);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration);

        oa.start();
        if (listener != null) {
            oa.addListener(listener);
        }
    }

    /**
     * The end value is contentHeight - screenHeight, so pass the same screenHeight that was used
     * when showing to return to the same spot.
     */
    public void hideWithAnimation(Animator.AnimatorListener listener, float screenHeight) {
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(animDuration);
        rootView.startAnimation(animation);
        float yOffset = contentHeight - screenHeight;
        PropertyValuesHolder pvh1=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, yOffset);

        ObjectAnimator oa=new ObjectAnimator();

        oa.setTarget(popupLayout);

        oa.setValues(pvh1);

        oa.setDuration(animDuration);

        oa.start();
        if (listener != null) {
            oa.addListener(listener);
        }
    }



    /*
     * 设置显示的内容
     * */
    public void setTitle(String title) {
        // Looks for the "title" tag on the first child so that repeated calls add no second title;
        // an existing title keeps its old text, and the cast requires that tag to be a String or
        // null.
        String object = (String) popupLayout.getChildAt(0).getTag();
        if (object == null || !object.equals("title")) {
            // A 1 px high view serves as a divider at index 0; the title is then inserted at index
            // 0 ahead of it, so the order is title, line, then the earlier content.
            TextView mLine = new TextView(context);
            mLine.setHeight(1);
            mLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            mLine.setBackgroundColor(context.getResources().getColor(R.color.color_line_bg));
            popupLayout.addView(mLine, 0);
            TextView popuTitle = new TextView(context);
            popuTitle.setBackgroundColor(context.getResources().getColor(R.color.white));
            popuTitle.setTextColor(context.getResources().getColor(R.color.font_color_item_title));
            popuTitle.setText(title);
            popuTitle.setTag("title");
            popuTitle.setPadding(30,20,30,20);
            popupLayout.addView(popuTitle,0);
        }
    }

    public void setItems(String[] status,OnClickListener listener) {
        itemClickListener = listener;
        // A null array leaves the list empty, but the root is still made clickable so a backdrop
        // tap can dismiss.
        LinearLayout itemList = (LinearLayout) findViewById(R.id.popu_item_layout);
        itemList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (status != null) {
            for(int i = 0; i < status.length; i++) {
                View itemView = inflater.inflate(R.layout.common_popu_view_item, null);
                TextView item = (TextView) itemView.findViewById(R.id.popu_view_item);
                item.setText(status[i]);
                // The position in the array, which the item listener reads to know which entry was
                // chosen.
                item.setTag(i);
                item.setOnClickListener(this);
                itemList.addView(itemView);
            }
        }

        findViewById(R.id.common_root).setOnClickListener(this);
    }

    public void setItemsWithSelection(String[] itemContent, OnClickListener listener, int index, int selectedColor) {
        itemClickListener = listener;
        LinearLayout itemList = (LinearLayout) findViewById(R.id.popu_item_layout);
        itemList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (itemContent != null) {
            for(int i = 0; i < itemContent.length; i++) {
                View itemView = inflater.inflate(R.layout.common_popu_view_item, null);
                TextView item = (TextView) itemView.findViewById(R.id.popu_view_item);
                item.setText(itemContent[i]);
                item.setTag(i);
                // Only the row whose position equals index gets selectedColor; an index out of
                // range highlights no row.
                if (index == i)
                    item.setBackgroundColor(selectedColor);
                item.setOnClickListener(this);
                itemList.addView(itemView);
            }
        }

        findViewById(R.id.common_root).setOnClickListener(this);
    }

    public void setBorderlessItems(String[] itemContent, OnClickListener listener, int index, int selectedColor) {
        itemClickListener = listener;
        LinearLayout itemList = (LinearLayout) findViewById(R.id.popu_item_layout);
        itemList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (itemContent != null) {
            for(int i = 0; i < itemContent.length; i++) {
                // Uses the row layout without a divider; the selected row also gets the case_green
                // text color.
                View itemView = inflater.inflate(R.layout.common_popu_view_item_withoutline, null);
                TextView item = (TextView) itemView.findViewById(R.id.popu_view_item);
                item.setText(itemContent[i]);
                item.setTag(i);
                if (index == i) {
                    item.setBackgroundColor(selectedColor);
                    item.setTextColor(getResources().getColor(R.color.case_green));
                }
                item.setOnClickListener(this);
                itemList.addView(itemView);
            }
        }

        findViewById(R.id.common_root).setOnClickListener(this);
    }

    public void setSpannedItems(Spanned[] items, OnClickListener listener) {
        itemClickListener = listener;
        LinearLayout itemList = (LinearLayout) findViewById(R.id.popu_item_layout);
        itemList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (items != null) {
            for(int i = 0; i < items.length; i++) {
                View itemView = inflater.inflate(R.layout.common_popu_view_item, null);
                TextView item = (TextView) itemView.findViewById(R.id.popu_view_item);
                item.setText(items[i]);
                item.setTag(i);
                item.setOnClickListener(this);
                itemList.addView(itemView);
            }
        }

        findViewById(R.id.common_root).setOnClickListener(this);
    }

    public void setBorderlessSpannedItems(Spanned[] items, OnClickListener listener) {
        itemClickListener = listener;
        // Uses the injected itemLayout, so this setter depends on the @ViewInject field being set,
        // while the others look the container up by id.
        itemLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (items != null) {
            for(int i = 0; i < items.length; i++) {
                View itemView = inflater.inflate(R.layout.common_popu_view_item_withoutline, null);
                TextView item = (TextView) itemView.findViewById(R.id.popu_view_item);
                item.setText(items[i]);
                item.setTag(i);
                item.setOnClickListener(this);
                itemLayout.addView(itemView);
            }
        }

        findViewById(R.id.common_root).setOnClickListener(this);
    }

    /**
     * Replaces only the listener and keeps the rows built by an earlier set…Items call.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Fires for every tap, backdrop or row; backdrop taps stop here and never reach the item
        // listener.
        if (hideListener != null) {
            hideListener.onHide();
        }
        switch (v.getId()) {
            case R.id.common_root:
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
