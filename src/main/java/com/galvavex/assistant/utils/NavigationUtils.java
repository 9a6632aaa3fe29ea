/*
 * Updates the launcher icon badge by broadcasting BADGE_COUNT_UPDATE with the count, package and
 * launcher activity class; checkAndNavigate and dpToPx only delegate.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public class NavigationUtils {

    /**
     * 发送角标广播：visible 为 false 或 count 为 "0" 时清除角标；showNumber 为 false 时只标 1
     */
    public static void setLauncherBadge(Context context, Class<?> launcherClass, boolean visible, String count, boolean showNumber) {
        int number = 0;
        if (visible) {
            try {
                // A count that is null or not a number is treated as 0, which clears the badge.
                number = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                number = 0;
            }
            if (!showNumber && number > 0) {
                // Without showNumber, any positive count is reduced to 1, so "12" shows 1.
                number = 1;
            }
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name, together with the package, tells the receiver which icon to badge.
        intent.putExtra("badge_count_class_name", launcherClass.getName());
        context.sendBroadcast(intent);
    }

    public static void checkAndNavigate(Context context, Class<?> launcherClass, boolean visible, String count, boolean showNumber) {
        setLauncherBadge(context, launcherClass, visible, count, showNumber);
    }

    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
