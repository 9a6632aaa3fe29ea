/*
 * Maps a page's offset from the centre position to its scale and alpha. Pages more than one page
 * away are made fully transparent.
 */
package com.galvavex.assistant.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page switch animation: the pages beside the centre shrink and fade as they move away.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // E.g. position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67. From 0.15
        // outward, both stay at their minimums of 0.85 and 0.5.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
