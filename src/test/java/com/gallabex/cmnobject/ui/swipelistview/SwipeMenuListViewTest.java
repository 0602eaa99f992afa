/*
 * Builds a three-row SwipeMenuListView whose menu creator gives a row one 100-pixel item titled
 * 删除. It swipes the middle row left and then taps inside the revealed menu. Touches are dispatched
 * to the list itself, and the main looper is idled after each one so posted work finishes before
 * the next step. The test reads the row's scrollX as how far its menu is open: 100 after the swipe
 * and 0 after the click.
 */
package com.gallabex.cmnobject.ui.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private static void touch(SwipeMenuListView listView, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
        // Runs work posted by the touch before the next event or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingARowRevealsItsMenuAndATapOnAnItemCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SwipeMenuListView listView = new SwipeMenuListView(activity, null);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"A", "B", "C"}));
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                item.setBackground(android.R.color.holo_red_light);
                // This is the width the swipe must reveal; the open row's scrollX below equals it.
                item.setWidth(100);
                item.setTitle("删除");
                menu.addMenuItem(item);
            }
        });
        final List<String> clicks = new ArrayList<String>();
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Records position, index and title so one string comparison checks all three.
                clicks.add(position + ":" + index + ":" + menu.getMenuItems().get(index).getTitle());
                return false;
            }
        });
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();

        // The middle row; its vertical centre is used for every touch.
        View row = listView.getChildAt(1);
        float y = (row.getTop() + row.getBottom()) / 2f;
        float right = listView.getWidth();
        // Starts 10 px in from the right edge and moves 140 px left, more than the 100 px menu.
        // The row still stops at 100, fully open, and no menu item is clicked.
        touch(listView, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(listView, MotionEvent.ACTION_MOVE, right - 150, y);
        touch(listView, MotionEvent.ACTION_UP, right - 150, y);
        assertEquals(100, row.getScrollX());
        assertEquals("[]", clicks.toString());

        // A point 50 px from the right edge falls inside the 100 px menu shown at the right of row
        // 1.
        touch(listView, MotionEvent.ACTION_DOWN, right - 50, y);
        touch(listView, MotionEvent.ACTION_UP, right - 50, y);
        assertEquals("[1:0:删除]", clicks.toString());
        // After the click the row is scrolled back to 0, so the menu has closed.
        assertEquals(0, row.getScrollX());
    }
}
