/*
 * A swipe-menu list that sizes itself to all its rows and claims every touch gesture, so scrolling
 * ancestors do not take over swipes that start on it.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

public class CustomSwipeMenuListView extends SwipeMenuListView {

    public CustomSwipeMenuListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSwipeMenuListView(Context context) {
        super(context);
    }

    public CustomSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with 536870911, the largest size a MeasureSpec can carry, makes the list measure
        // every row instead of one screen.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs on every touch event, asking all ancestors not to intercept the rest of the
        // gesture.
        this.requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(ev);
    }
}
