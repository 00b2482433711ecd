// Stand-in for the SwipeMenuListView library, which is not served on Maven Central: the buttons
// of one row's swipe menu, filled by a SwipeMenuCreator. a(item) is the minified name of
// addMenuItem.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void a(SwipeMenuItem item) {
        addMenuItem(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
