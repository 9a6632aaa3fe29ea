// Small replacement for the swipe-menu part of the Android-PullToRefresh fork (written from this app's calls).
package com.handmark.pulltorefresh.library.swipe;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
