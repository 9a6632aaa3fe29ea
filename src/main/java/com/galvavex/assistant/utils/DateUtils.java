/*
 * Formats and parses dates with SimpleDateFormat in Locale.CHINA and the device's default time
 * zone, and does calendar arithmetic on second-based timestamps. Most public formatters are
 * aliases that lead to one of three patterns: date, date-time and Chinese year-month-day. Parsing
 * and week-day lookup share parseDate, so a bad string yields null, 0 or an empty string depending
 * on the caller.
 */
package com.galvavex.assistant.utils;

import com.galvavex.assistant.data.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与换算。除注明为毫秒的方法外，时间都以秒计（服务端的时间戳）
 */
public class DateUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String DATE_CN = "yyyy年MM月dd日";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /** 聊天中两条消息相隔不到这么久（毫秒）时不再显示时间 */
    private static final long MESSAGE_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable state and cannot
     * be shared between threads.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date toDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    /** yyyy-MM-dd */
    public static String formatDate(long seconds) {
        return format(DATE, toDate(seconds));
    }

    /** 聊天消息时间：yyyy-MM-dd HH:mm */
    public static String formatDate(Date date) {
        return format(DATE_TIME, date);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(long seconds) {
        return format(DATE_TIME, toDate(seconds));
    }

    public static String formatTime(long seconds) {
        return formatDate(seconds);
    }

    public static String formatDay(long seconds) {
        return formatDate(seconds);
    }

    public static String toDayString(long seconds) {
        return formatDate(seconds);
    }

    public static String toDateString(long seconds) {
        return formatDate(seconds);
    }

    public static String formatHistoryTime(long seconds) {
        return formatDateTime(seconds);
    }

    public static String formatMessageTime(long seconds) {
        return formatDateTime(seconds);
    }

    /** yyyy年MM月dd日 */
    public static String formatYearMonthDay(long seconds) {
        return format(DATE_CN, toDate(seconds));
    }

    public static String formatRemindDate(long seconds) {
        return formatYearMonthDay(seconds);
    }

    /**
     * Today's date in the device's default time zone.
     */
    public static String today() {
        return format(DATE, new Date());
    }

    /** 解析 yyyy-MM-dd，不能解析时返回 null */
    public static Date parseDate(String date) {
        try {
            // The formatter is lenient by default, so an out-of-range day rolls over: 2024-02-30
            // parses as 2024-03-01.
            return new SimpleDateFormat(DATE, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd 当天零点的秒数 */
    public static int parseToSeconds(String date) {
        Date parsed = parseDate(date);
        // Midnight in the device's default time zone; an unparsable string gives 0 rather than
        // null.
        return parsed == null ? 0 : (int) (parsed.getTime() / 1000L);
    }

    public static String addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The result is formatted back to yyyy-MM-dd, dropping the time of day; negative days move
        // backwards.
        return format(DATE, calendar.getTime());
    }

    public static String addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps to the month's last day: 31 January plus one month gives the last day of
        // February.
        calendar.add(Calendar.MONTH, months);
        return format(DATE, calendar.getTime());
    }

    /** 在 seconds 上加 num 个 unit（天、周、月、年），返回秒 */
    public static long addDuration(long seconds, int num, Constant.DateUnit unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        // Any unit other than week, month or year adds days.
        switch (unit) {
            case week:
                calendar.add(Calendar.WEEK_OF_YEAR, num);
                break;
            case month:
                calendar.add(Calendar.MONTH, num);
                break;
            case year:
                calendar.add(Calendar.YEAR, num);
                break;
            default:
                calendar.add(Calendar.DAY_OF_MONTH, num);
                break;
        }
        return calendar.getTimeInMillis() / 1000L;
    }

    /** yyyy-MM-dd 是星期几，如“星期一” */
    public static String getWeekDay(String date) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes WEEK_DAYS,
        // which starts with Sunday.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekOfDate(String date) {
        return getWeekDay(date);
    }

    public static String toWeekString(String date) {
        return getWeekDay(date);
    }

    /** 两个毫秒时间是否相隔很近 */
    public static boolean isWithinInterval(long millis1, long millis2) {
        // The gap must be strictly under five minutes either way; messages exactly five minutes
        // apart do not count as close.
        return Math.abs(millis1 - millis2) < MESSAGE_TIME_INTERVAL;
    }
}
