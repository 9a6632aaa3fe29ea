package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK's log switch: the app sets it, nothing reads it.
 */
public class Log {
    public static boolean LOG;
}
