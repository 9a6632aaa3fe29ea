/*
 * Converts dp to pixels by multiplying by the display density and rounding; the overloads without
 * a Context use the system resources' metrics instead of the app's.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp 与像素换算；dp2px、dpToPx 与 dip2px 相同
 */
public class DensityUtils {

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 1.5dp at
        // density 3 gives 4.5 + 0.5, so 5px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
