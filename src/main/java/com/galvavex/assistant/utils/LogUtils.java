/*
 * Thin wrappers over android.util.Log that write only when Keys.DEBUG is true; with the flag off,
 * every method does nothing.
 */
package com.galvavex.assistant.utils;

import android.util.Log;

import com.galvavex.assistant.data.Keys;

public class LogUtils {
    public static void logVerbose(String TAG, String message) {
        if (Keys.DEBUG) Log.v(TAG, message);
    }

    public static void logDebug(String TAG, String message) {
        if (Keys.DEBUG) Log.d(TAG, message);
    }

    public static void logError(String TAG, String message) {
        if (Keys.DEBUG) Log.e(TAG, message);
    }

    public static void logWarn(String TAG, String message) {
        if (Keys.DEBUG) Log.w(TAG, message);
    }

    public static void logInfo(String TAG, String message) {
        if (Keys.DEBUG) Log.i(TAG, message);
    }

    public static void logDefault(String message){
        // Always uses the fixed tag "aaaaa" at info level.
        if (Keys.DEBUG) Log.i("aaaaa",message);
    }
}
