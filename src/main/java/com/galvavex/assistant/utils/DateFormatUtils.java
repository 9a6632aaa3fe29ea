/*
 * Millisecond helpers: formatDate turns milliseconds into seconds for DateUtils, dropping any
 * sub-second part.
 */
package com.galvavex.assistant.utils;

/**
 * 毫秒时间的格式化；formatDate 即 DateUtils.formatDate
 */
public class DateFormatUtils {

    public static String formatDate(long millis) {
        return DateUtils.formatDate(millis / 1000L);
    }

    /** 从 fromMillis 到 toMillis 是否已过 days 天 */
    public static boolean hasDaysElapsed(long fromMillis, long toMillis, int days) {
        // Long arithmetic keeps large day counts from overflowing int, and a span exactly equal to
        // the limit counts as elapsed.
        return toMillis - fromMillis >= days * 24L * 60 * 60 * 1000;
    }
}
