// Stand-in for the SwipeMenuListView library, which is not served on Maven Central: fills the
// swipe menu of each row. Callers implement it under the plain name create or the minified name
// a; each default calls the other, so a caller overrides the one it uses.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    default void create(SwipeMenu menu) {
        a(menu);
    }

    default void a(SwipeMenu menu) {
        create(menu);
    }
}
