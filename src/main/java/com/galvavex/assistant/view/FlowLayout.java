/*
 * Measures children row by row, wrapping when a child would pass the available width. It sizes
 * itself to the widest row and the sum of the row heights, and onLayout repeats the same wrapping
 * walk to place each child. Both passes must break rows by the same rule, or children would be
 * placed in rows other than the ones measured. When maxRows is reached, measuring stops and sets
 * overflow, and layout gives the remaining children zero size.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {
    /** Rows past maxRows are not measured in and are laid out empty; overflow says whether there were any. */
    protected int maxRows = Integer.MAX_VALUE;
    /**
     * Set by every measure pass; subclasses read it after layout.
     */
    protected boolean overflow;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child fits in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int rows = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        overflow = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // widthUsed and heightUsed are 0, so each child may be as wide as the whole content
            // area.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child starts a new row if it is the first child, or if the current row already has
            // content and the child would not fit. A child wider than the row still gets a row to
            // itself. E.g. with width 300 and children 120, 120 and 100, the first two share row
            // one (240); the third would make 340, so it starts row two.
            if (rows == 0 || rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                // Stops before opening row maxRows + 1, so children after this point are not
                // measured.
                if (rows == maxRows) {
                    overflow = true;
                    break;
                }
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                rows++;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Adds the last row, which the loop never closes.
        usedWidth = Math.max(usedWidth, rowWidth);
        usedHeight += rowHeight;

        // EXACTLY keeps the given width; otherwise resolveSize fits the widest row plus padding
        // into the spec.
        int width = widthMode == MeasureSpec.EXACTLY
                ? widthSize : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rows = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x past the left padding means the row already has a child. The first row needs no
            // move down.
            if (rows == 0 || x > getPaddingLeft() && x + childWidth > maxRight) {
                if (rows > 0) {
                    x = getPaddingLeft();
                    y += rowHeight;
                    rowHeight = 0;
                }
                rows++;
            }
            if (rows > maxRows) {
                // Zero bounds hide children in rows past maxRows without changing their
                // visibility.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            // Copies the margins when p has them; other params keep only width and height, with
            // zero margins.
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
