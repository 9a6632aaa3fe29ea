/*
 * Starts the push SDK when the service is created, and on every start command registers the
 * logged-in user's id as this device's alias. All SDK alias and tag calls go through one Handler
 * as messages, so the first attempt and any retry take the same path. The two result callbacks
 * post a delayed message back to that Handler when the SDK reports a timeout. The Handler, the
 * callbacks and the two private setters share only the message codes and the `msg.obj` payload
 * convention.
 */
package com.galvavex.assistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.utils.TagUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 初始化极光推送，并为当前登录用户设置别名
 */
public class MebBanksService extends Service {
    private static final String TAG = "JPush";
    public static final String ACTION_JPUSH = "com.galvavex.action.JPUSH";

    /**
     * Message codes for the handler; `msg.obj` carries a String alias for MSG_SET_ALIAS and a
     * Set<String> of tags for MSG_SET_TAGS.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // Initialisation happens once per service instance and always before any onStartCommand,
        // so the alias messages queued later find the SDK ready.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        // With no cached user, no alias is sent, but the resume check below still runs.
        UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();

        if (userInfo != null) {
            Log.d(TAG, "...onStartCommand..." + userInfo.getUserid());
            setAlias(userInfo.getUserid());
        }

        // 收到指定 action 时恢复推送
        if (intent != null && ACTION_JPUSH.equals(intent.getAction())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        // Keeps the default Service start behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        super.onDestroy();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the service (the main
     * thread), so SDK calls and retries run there one at a time.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");

                    // Null tags here, so only the alias from the message is passed to the SDK.
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            aliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");

                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null,
                            (Set<String>) msg.obj,
                            tagsCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // 0 means success and 6002 a timeout; every other code is logged once and never
            // retried.
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (TagUtils.isNetworkConnected(getApplicationContext())) {
                        // Re-posts the same alias after 1000 ms, once per timeout for as long as
                        // the network is up; there is no retry limit, and with no network the
                        // alias is dropped.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }
        }
    };

    private final TagAliasCallback tagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (TagUtils.isNetworkConnected(getApplicationContext())) {
                        // Tags are retried after 60 * 1000 = 60,000 ms.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 60 * 1000);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }
        }
    };

    // set tag 使用
    private void addTags(String strTags) {
        // Splits on commas into an insertion-ordered set, so "a,b,a" becomes {a, b}; one invalid
        // tag aborts the whole set with a toast and nothing is sent.
        if (!TextUtils.isEmpty(strTags)) {
            String[] tagArr = strTags.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String tag : tagArr) {
                if (!TagUtils.isValidTagAndAlias(tag)) {
                    Toast.makeText(getBaseContext(), R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                tagSet.add(tag);
            }

            handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
        } else {
            Toast.makeText(getBaseContext(), R.string.error_tag_empty, Toast.LENGTH_SHORT).show();
        }
    }

    // set alias
    private void setAlias(String alias) {
        // Toasts are shown from the service context; an empty or invalid alias ends here without
        // any SDK call.
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(getBaseContext(), R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TagUtils.isValidTagAndAlias(alias)) {
            Toast.makeText(getBaseContext(), R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Queued instead of calling the SDK directly, so it shares the handler path that the
        // timeout retry uses.
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
