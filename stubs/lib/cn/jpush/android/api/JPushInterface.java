package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK: there is no push server here, so nothing is registered or sent;
 * setting an alias and tags answers success (code 0) with the values given.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        // Answers at once on the caller's thread; the SDK answers asynchronously.
        callback.gotResult(0, alias, tags);
    }
}
