/*
 * Forwards each boolean and int read or write to PreferenceUtils unchanged, in either the
 * SharedPreferences or the Context form, so both classes see the same stored values.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferenceUtils 的另一个名字：同一份存储、同样的键
 */
public class SpUtils {

    public static boolean get(SharedPreferences sp, String key, boolean defaultValue) {
        // The result is cast to Boolean and unboxed. A value of another type under key throws
        // ClassCastException, and a null throws NullPointerException.
        return (Boolean) PreferenceUtils.get(sp, key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, key, defaultValue);
    }

    public static void put(SharedPreferences sp, String key, boolean value) {
        PreferenceUtils.put(sp, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, key, value);
    }
}
