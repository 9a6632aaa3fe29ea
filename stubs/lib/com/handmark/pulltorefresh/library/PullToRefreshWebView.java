// Small replacement for the Android-PullToRefresh library (written from this app's calls): a pull-to-refresh
// WebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        // Unlike the library, no reload on pull or refresh end once loaded.
        return new WebView(context);
    }
}
