/*
 * Converts milliseconds to whole seconds, dropping the remainder (1999 ms gives 1), and formats
 * them with DateUtils.formatDate.
 */
package com.galvavex.assistant.utils;

/**
 * 毫秒时间的日期格式，即 DateUtils.formatDate
 */
public class TimeUtils {

    public static String formatDate(long millis) {
        return DateUtils.formatDate(millis / 1000L);
    }
}
