/*
 * A RecyclerView decoration. getItemOffsets reserves lineSize pixels after every item, the last
 * one included, and onDraw fills that gap with the colour for each attached child. The colour is
 * resolved from the resource once, in the constructor.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given thickness (px) and colour resource after each item of a list laid
 * out in the given orientation: below items of a vertical list, right of items of a horizontal one.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int lineSize;
    private final Paint paint;

    public LineItemDecoration(Context context, int orientation, int lineSize, int colorRes) {
        this.orientation = orientation;
        this.lineSize = lineSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, lineSize);
        } else {
            outRect.set(0, 0, lineSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the children are drawn, so a child that overlaps the gap covers the
        // line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts past the child's bottom margin, at the gap getItemOffsets reserved. The
                // line spans the list's width inside its padding.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + lineSize, paint);
            } else {
                // The same for horizontal lists: the gap right of the child's margin, across the
                // list's height inside its padding.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, parent.getPaddingTop(),
                        left + lineSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
