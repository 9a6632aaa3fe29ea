package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share SDK's settings: the app sets them, nothing reads them.
 */
public class Config {
    public static boolean IsToastTip;
    public static Dialog dialog;
}
