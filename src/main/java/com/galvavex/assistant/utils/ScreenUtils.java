/*
 * Static helpers that read display size and OS version, check the top activity and the active
 * network, hide the soft keyboard, open the package installer for a file, and decide whether a
 * case database uses the new case page. The case checks read shared state from GalvaVexApp: the
 * logged-in user's word_form list and the current database name. Until a user is set they answer
 * false. Several methods only forward to another one under a second name.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.data.UserInfo;

import java.io.File;
import java.util.List;

/**
 * 屏幕、网络、软键盘和病历页选择的工具方法
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Size in pixels, not dp, taken from the display metrics of this context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** localClassName 是否为当前最上层的页面 */
    public static boolean isTopActivity(Context context, String localClassName) {
        Activity top = GalvaVexApp.getInstance().getTopActivity();
        // Compares getLocalClassName, which is the class name without the app package prefix, so
        // callers must pass the name in that form. With no top activity the result is false.
        return top != null && top.getLocalClassName().equals(localClassName);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the result is false rather than an exception.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an active network that is connected counts; with no active network the result is
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Hands InputHelper the activity's decor view, the root view of its window.
        InputHelper.hideKeyboard(activity.getWindow().getDecorView(), activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideSoftKeyboard(activity);
    }

    public static void closeSoftInput(Activity activity) {
        hideSoftKeyboard(activity);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Android package MIME type makes the system offer its installer. NEW_TASK lets this
        // start from a context that is not an activity.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 病历库在用户的 word_form 列表中时用新版病历页 ViewCaseActivityNew */
    public static boolean isNewCaseDatabase(String dbName) {
        UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();
        // With no logged-in user or no name, the old case page is used.
        if (userInfo == null || dbName == null) {
            return false;
        }
        List<String> words = userInfo.getWord_form();
        // The name must match a list entry exactly, including case; a null list also gives false.
        return words != null && words.contains(dbName);
    }

    public static boolean isNewCaseModeDb(String dbName) {
        return isNewCaseDatabase(dbName);
    }

    /** 当前病历库是否用新版病历页 */
    public static boolean useNewCaseView() {
        // Uses the database currently set in GalvaVexApp, so the answer changes when that name
        // changes.
        return isNewCaseDatabase(GalvaVexApp.getInstance().getDbName());
    }

    public static boolean isNewCaseViewEnabled() {
        return useNewCaseView();
    }

    public static boolean isNewCaseMode() {
        return useNewCaseView();
    }

    public static boolean isCurrentNewCaseDatabase() {
        return useNewCaseView();
    }
}
