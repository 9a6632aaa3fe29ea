/*
 * Keeps FlowLayout's row wrapping and changes only the layout params it creates. Children added
 * without params, or inflated from XML, get this class's LayoutParams.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow layout of a case's label chips, with its own LayoutParams type for the chips.
 */
public class FilterFlowLayout extends FlowLayout {

    public FilterFlowLayout(Context context) {
        super(context);
    }

    public FilterFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Defaults to wrap_content in both directions with zero margins.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Extends MarginLayoutParams, so FlowLayout's casts and checkLayoutParams accept it. The XML
     * constructor reads the layout margin attributes.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
