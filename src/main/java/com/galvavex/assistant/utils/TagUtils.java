/*
 * Checks push alias and tag strings against an allowed character set, and forwards a network check
 * to ScreenUtils.
 */
package com.galvavex.assistant.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 推送别名与标签的检查
 */
public class TagUtils {

    /** 别名和标签只能由字母、数字、汉字和 _!@#$&*+=.| 组成 */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String text) {
        // Null and the empty string both fail, since the pattern needs at least one character.
        return text != null && TAG_ALIAS.matcher(text).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        return ScreenUtils.isNetworkAvailable(context);
    }
}
