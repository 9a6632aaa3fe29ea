/*
 * Adds no behaviour to ScrollView: each constructor hands its arguments unchanged to the matching
 * ScrollView constructor, so the view can be created from code or inflated from layout XML, with
 * or without a style.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView of the login and schedule forms, scrolled by code when the keyboard opens or a
 * row is added.
 */
public class onTouchScroolView extends ScrollView {

    public onTouchScroolView(Context context) {
        super(context);
    }

    public onTouchScroolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public onTouchScroolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
