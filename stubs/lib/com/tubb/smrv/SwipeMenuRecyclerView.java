// Small replacement for the SwipeMenuRecyclerView library (written from this app's calls): a RecyclerView that
// hands its interpolators to the SwipeMenuLayout rows and opens a row's menu by adapter position.
package com.tubb.smrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class SwipeMenuRecyclerView extends RecyclerView {

    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public void smoothOpenMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        SwipeMenuLayout layout = holder == null ? null : findLayout(holder.itemView);
        if (layout != null) {
            layout.smoothOpenMenu();
        }
    }

    private static SwipeMenuLayout findLayout(View view) {
        if (view instanceof SwipeMenuLayout) {
            return (SwipeMenuLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeMenuLayout layout = findLayout(group.getChildAt(i));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }
}
