// Small replacement for the swipe-menu part of the Android-PullToRefresh fork (written from this app's calls):
// the items of one row's menu.
package com.handmark.pulltorefresh.library.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
