package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Replacement for the divider library's horizontal divider, under the obfuscated names the app
 * calls (b, builder a, a(boolean), c()): a thin grey line below each row but the last, and below
 * the last too when a(true) is set.
 */
public class b extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean showLastDivider;

    private b(a builder) {
        paint.setColor(0xFFDDDDDD);
        size = Math.max(1, (int) builder.context.getResources().getDisplayMetrics().density);
        showLastDivider = builder.showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, view)) {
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
                int top = child.getBottom() + Math.round(child.getTranslationY());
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
        return showLastDivider || position < count - 1;
    }

    public static class a {
        private final Context context;
        private boolean showLastDivider;

        public a(Context context) {
            this.context = context;
        }

        public a a(boolean showLastDivider) {
            this.showLastDivider = showLastDivider;
            return this;
        }

        public b c() {
            return new b(this);
        }
    }
}
