package com.gallabex.cmnobject.ui.swipelistview;

/**
 * A tap on item "index" of the menu of row "position". Returning false closes the menu.
 */
public interface OnMenuItemClickListener {
    boolean onMenuItemClick(int position, SwipeMenu menu, int index);
}
