/*
 * A Scroller with a fixed duration and an ease-out curve, installed into a ViewPager by
 * reflection. Every startScroll the pager makes then runs for scrollDuration ms, whatever duration
 * it asked for.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller put into a ViewPager so that its page switches take a set duration.
 */
public class ViewPagerAutoScroller extends Scroller {
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // The curve is f(t) = (t - 1)^5 + 1: 0 at the start and 1 at the end, and already
            // 0.96875 at t = 0.5, so most of the movement happens early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private int scrollDuration = 250;

    public ViewPagerAutoScroller(Context context) {
        super(context, INTERPOLATOR);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    /**
     * Replaces the pager's own scroller (its private field mScroller) with this one.
     */
    public void initViewPager(ViewPager viewPager) {
        try {
            // If the field is not found or cannot be set, the stack trace is printed and the pager
            // keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
