// Small replacement for the Android-PullToRefresh library (written from this app's calls): a container
// with a pull indicator that reports pulls at the top or bottom of its refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes exist here; the library also has PULL_FROM_END and MANUAL_REFRESH_ONLY, so
     * a pull from the bottom alone cannot be chosen.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerIndicator;
    private final TextView footerIndicator;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downX;
    private float downY;
    private TextView pullingIndicator;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context);
        headerIndicator = createIndicator(context);
        footerIndicator = createIndicator(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderIndicator(headerIndicator);
    }

    /**
     * Gets no AttributeSet, unlike the library's createRefreshableView(Context, AttributeSet), so
     * XML attributes never reach the inner view.
     */
    protected abstract T createRefreshableView(Context context);

    protected void addHeaderIndicator(View indicator) {
        addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(0, padding, 0, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(GONE);
        return indicator;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Hides the indicator at once; the library instead animates its header back out of view.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerIndicator.setVisibility(GONE);
        footerIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pullingIndicator = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullingIndicator == null) {
            startPull(ev);
        }
        return pullingIndicator != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (pullingIndicator == null) {
                    startPull(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingIndicator != null) {
                    // A release counts after a fixed 60dp pull and the indicator stays still,
                    // whereas the library drags its header with the finger and measures against
                    // the header's height.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - downY) >= threshold) {
                        refresh(pullingIndicator);
                    } else {
                        pullingIndicator.setVisibility(GONE);
                    }
                    pullingIndicator = null;
                }
                break;
        }
        return true;
    }

    private void startPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (refreshing || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
            return;
        }
        if (dy > 0 && mode != Mode.DISABLED && !refreshableView.canScrollVertically(-1)) {
            pullingIndicator = headerIndicator;
            headerIndicator.setText("下拉刷新");
        } else if (dy < 0 && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            pullingIndicator = footerIndicator;
            footerIndicator.setText("上拉加载");
        } else {
            return;
        }
        pullingIndicator.setVisibility(VISIBLE);
    }

    private void refresh(TextView indicator) {
        refreshing = true;
        indicator.setText("正在刷新…");
        boolean fromStart = indicator == headerIndicator;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
