package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Replacement for the divider library's horizontal divider: a thin grey line under each row but the
 * last, drawn over the row's bottom edge when positionInsideItem(true) is set, else below the row.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean positionInsideItem;

    private HorizontalDividerItemDecoration(Builder builder) {
        // A fixed grey of 1dp (at least 1px), where the library by default draws the theme's list
        // divider drawable.
        paint.setColor(0xFFDDDDDD);
        size = Math.max(1, (int) builder.context.getResources().getDisplayMetrics().density);
        positionInsideItem = builder.positionInsideItem;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!positionInsideItem && hasDivider(parent, view)) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                int top = child.getBottom() + Math.round(child.getTranslationY()) - (positionInsideItem ? size : 0);
                canvas.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        return position < count - 1;
    }

    public static class Builder {
        private final Context context;
        private boolean positionInsideItem;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder positionInsideItem(boolean positionInsideItem) {
            this.positionInsideItem = positionInsideItem;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
