// Small replacement for the Android-PullToRefresh library (written from this app's calls): the base of the
// pull-to-refresh ListViews, whose pull indicator is the list's one header row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class PullToRefreshListBase<T extends ListView> extends PullToRefreshBase<T> {

    public PullToRefreshListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addHeaderIndicator(View indicator) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        getRefreshableView().addHeaderView(header, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
