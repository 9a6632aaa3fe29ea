/*
 * Logs a message under the ErrorReporter tag; null is logged as "null".
 */
package com.galvavex.assistant.utils;

/**
 * 记录网络请求的错误
 */
public class ErrorReporter {

    public static void report(String message) {
        LogUtils.logError("ErrorReporter", String.valueOf(message));
    }
}
