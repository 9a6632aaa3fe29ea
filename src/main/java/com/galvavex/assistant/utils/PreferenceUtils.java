/*
 * Reads and writes typed preference values through one Object-based pair, choosing the
 * SharedPreferences method from the value's runtime type. The typed wrappers ignore their Context
 * and always use the app's preferences.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvavex.assistant.GalvaVexApp;

/**
 * 读写应用的偏好设置；SpUtils 使用同一份存储
 */
public class PreferenceUtils {

    /** 按默认值的类型读取：String、Boolean、Integer、Long、Float */
    public static Object get(SharedPreferences sp, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including null, is read as a String.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored through toString; a null value goes through putString with
            // null, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the new value is visible to reads at once.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Unboxes the stored value; a key stored with a different type makes SharedPreferences
        // throw ClassCastException.
        return (Boolean) get(GalvaVexApp.getInstance().getPreferences(), key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(GalvaVexApp.getInstance().getPreferences(), key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return (Integer) get(GalvaVexApp.getInstance().getPreferences(), key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        put(GalvaVexApp.getInstance().getPreferences(), key, value);
    }
}
