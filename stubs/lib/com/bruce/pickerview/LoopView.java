// Small replacement for the Android-PickerView library: a wheel of text items that scrolls by
// drag or fling, snaps to an item and reports the selected index.
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float textSize;
    private final float itemHeight;
    private final int touchSlop;
    private final Scroller scroller;

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private LoopListener listener;
    private int selected;
    private float offset;

    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
            }
            if (scroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is fixed here at 18sp, with no setter. The library's LoopView offers
        // setTextSize, which its DatePickerPopWin calls for viewTextSize.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD0D0D0);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setArrayList(ArrayList<String> list) {
        items = list == null ? new ArrayList<String>() : list;
        scroller.forceFinished(true);
        if (selected >= items.size()) {
            selected = Math.max(0, items.size() - 1);
        }
        offset = selected * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(position, items.size() - 1));
        offset = selected * itemHeight;
        invalidate();
        if (listener != null && !items.isEmpty()) {
            listener.onItemSelect(selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Rows are drawn flat here, shrinking and fading in a straight line with their distance from
     * the centre. The library's LoopView projects its rows onto a curved wheel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        int half = (int) (centerY / itemHeight) + 1;
        int first = (int) Math.floor(offset / itemHeight);
        for (int position = first - half; position <= first + half + 1; position++) {
            int index = position;
            if (loop) {
                index = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                continue;
            }
            float y = centerY + position * itemHeight - offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
            boolean centered = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(centered ? 0xFF333333 : 0xFF999999);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            textPaint.setTextSize(textSize * (1f - 0.25f * distance));
            float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = clamp(offset + lastY - event.getY());
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                    fling(-velocityTracker.getYVelocity());
                } else {
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    scrollToPosition(Math.round(offset / itemHeight) + steps);
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollToPosition(Math.round(offset / itemHeight));
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private float clamp(float value) {
        if (loop) {
            return value;
        }
        return Math.max(0, Math.min(value, (items.size() - 1) * itemHeight));
    }

    private void fling(float velocity) {
        int min = loop ? Integer.MIN_VALUE / 2 : 0;
        int max = loop ? Integer.MAX_VALUE / 2 : (int) ((items.size() - 1) * itemHeight);
        scroller.fling(0, (int) offset, 0, (int) velocity, 0, 0, min, max);
        int target = Math.round(scroller.getFinalY() / itemHeight);
        scroller.setFinalY((int) clamp(target * itemHeight));
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void scrollToPosition(int position) {
        int target = (int) clamp(position * itemHeight);
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 250);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void settle() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        int position = Math.round(offset / itemHeight);
        selected = loop ? ((position % count) + count) % count : Math.max(0, Math.min(position, count - 1));
        offset = selected * itemHeight;
        invalidate();
        if (listener != null) {
            listener.onItemSelect(selected);
        }
    }
}
