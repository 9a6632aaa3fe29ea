package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Umeng share SDK's share action: the share targets can't be reached from here,
 * so open() reports an error to each listener on the main thread.
 */
public class ShareAction {
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final Set<UMShareListener> listeners = new LinkedHashSet<UMShareListener>();

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /**
     * Text, title, link and image are all dropped, while the library shares them.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        Collections.addAll(listeners, list);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        listeners.add(listener);
        return this;
    }

    public void open() {
        // No share board opens; the error names the first listed target, or null when the list is
        // empty.
        final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        final Throwable error = new IllegalStateException("share target unreachable: " + platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UMShareListener listener : listeners) {
                    listener.onError(platform, error);
                }
            }
        });
    }
}
