/*
 * Lays out a three-column DragGridView of six tiles in a Robolectric activity and drives it with
 * synthetic touches at tile centres. Messages sent to the handler given to updateParentHandler are
 * recorded as what or what:obj. Moves reported to the change listener are recorded as from>to.
 * Long-press timing is controlled by advancing the paused main-looper clock.
 */
package com.gallabex.cmnobject.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {
    private final List<String> mMessages = new ArrayList<String>();
    private final List<String> mChanges = new ArrayList<String>();
    private DragGridView mGrid;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null attributes, as when the grid is built in code.
        mGrid = new DragGridView(activity, null);
        mGrid.setNumColumns(3);
        mGrid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"A", "B", "C", "D", "E", "F"}));
        mGrid.updateParentHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mMessages.add(msg.what + (msg.obj == null ? "" : ":" + msg.obj));
            }
        });
        mGrid.setOnChangeListener(new OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                mChanges.add(from + ">" + to);
            }
        });
        // Attaching and idling lays the grid out, so getChildAt returns tiles with real bounds for
        // touch().
        activity.setContentView(mGrid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * position is a child index; it equals the adapter position because the grid has not scrolled,
     * so the first child is item 0.
     */
    private void touch(int action, int position) {
        View tile = mGrid.getChildAt(position);
        // The event lands at the tile's centre, with down time 0 and meta state 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f, 0);
        mGrid.dispatchTouchEvent(event);
        event.recycle();
        // Runs anything the touch posted, so messages are recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressSends153AndTheDropReportsTheMove() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // A press alone sends nothing until the long-press timeout has passed.
        assertEquals("[]", mMessages.toString());
        // Advances the clock 50 ms past the long-press timeout so the delayed long-press check
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertEquals("[153]", mMessages.toString());

        // With three columns, child 4 is the middle tile of the second row.
        touch(MotionEvent.ACTION_MOVE, 4);
        touch(MotionEvent.ACTION_UP, 4);
        assertEquals("[0>4]", mChanges.toString());
        // The drop reports only through the change listener, not through the handler.
        assertEquals("[153]", mMessages.toString());
    }

    @Test
    public void aTapSends152WithItsPositionOnlyInEditMode() {
        touch(MotionEvent.ACTION_DOWN, 2);
        // Down and up arrive without the clock moving, so this is a tap, not a long press.
        touch(MotionEvent.ACTION_UP, 2);
        assertEquals("[]", mMessages.toString());

        mGrid.updateEditState(true);
        touch(MotionEvent.ACTION_DOWN, 2);
        touch(MotionEvent.ACTION_UP, 2);
        // obj carries the tapped position, 2.
        assertEquals("[152:2]", mMessages.toString());
        assertEquals("[]", mChanges.toString());
    }
}
