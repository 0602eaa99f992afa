/*
 * Reports entry to or exit from a scroll area, and scrolls left or right.
 */
package com.fenrelin;

public interface DragScroller {
    boolean onEnterScrollArea(int x, int y, int direction);
    boolean onExitScrollArea();
    void scrollRight();
    void scrollLeft();
}
