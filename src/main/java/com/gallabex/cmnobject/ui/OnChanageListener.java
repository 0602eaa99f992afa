package com.gallabex.cmnobject.ui;

/**
 * DragGridView reports a drop: the item at "from" was dragged onto position "to".
 */
public interface OnChanageListener {
    void onChange(int from, int to);
}
