// Small replacement for the Android-PullToRefresh fork (written from this app's calls): a pull-to-refresh
// SwipeMenuListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends PullToRefreshListBase<SwipeMenuListView> {

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context) {
        return new SwipeMenuListView(context);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        getRefreshableView().setMenuCreator(creator);
    }

    public void setMenuEnable(boolean enable) {
        getRefreshableView().setMenuEnable(enable);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getRefreshableView().setOnMenuItemClickListener(listener);
    }

    public void showSwipeMenu(int position) {
        getRefreshableView().smoothOpenMenu(position);
    }

    public void closeSwipeMenu(int position) {
        getRefreshableView().smoothCloseMenu(position);
    }
}
