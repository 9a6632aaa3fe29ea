/*
 * Makes a grid as tall as all its rows, so it never scrolls internally and its parent decides how
 * much shows.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExtraGridView extends GridView {

    public ExtraGridView(Context context) {
        super(context);
    }


    public ExtraGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ExtraGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2, 536870911, is the largest MeasureSpec size; with AT_MOST the
        // grid measures every row up to it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
