/*
 * Turns raw touch events into focus-point steps for an OnMoveGestureListener. onTouchEvent keeps
 * the last focus in mFocus. ACTION_DOWN starts a gesture, pointer changes only move mFocus to the
 * new mean, ACTION_MOVE writes the step into mFocusDelta and calls onMove, and ACTION_UP or
 * ACTION_CANCEL ends the gesture. Listeners read the step through getFocusDelta during the
 * callback.
 */
package com.sylevia.indoormap.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the mean of the fingers down) and reports how far it moved since the
 * last event. A finger going down or up restarts from the new focus, so the map does not jump.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    /**
     * Null outside a gesture, and moves and ups that arrive while it is null are ignored.
     */
    private PointF mFocus;
    /**
     * The same PointF is returned by getFocusDelta and overwritten on the next move, so a caller
     * that keeps it must copy it.
     */
    private PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFocus = focus(event, -1);
                mFocusDelta.set(0, 0);
                mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mFocus = focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still in this event, so it is left out by its index. With
                // fingers at x 0 and 100 and the second lifting, the focus becomes 0 instead of
                // staying at 50.
                mFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFocus != null) {
                    PointF f = focus(event, -1);
                    mFocusDelta.set(f.x - mFocus.x, f.y - mFocus.y);
                    mFocus = f;
                    mListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mFocus != null) {
                    mListener.onMoveEnd(this);
                }
                mFocus = null;
                break;
        }
        return true;
    }

    /**
     * The mean of the pointers, leaving out the one at index skip.
     */
    private static PointF focus(MotionEvent event, int skip) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        // With no pointer counted, it returns (0,0) instead of dividing by zero.
        return n == 0 ? new PointF() : new PointF(x / n, y / n);
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
