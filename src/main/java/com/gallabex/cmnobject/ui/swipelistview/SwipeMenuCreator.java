package com.gallabex.cmnobject.ui.swipelistview;

/**
 * Fills the menu of one row; SwipeMenuListView calls it once for each row view it builds.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
