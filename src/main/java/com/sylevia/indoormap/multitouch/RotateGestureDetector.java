/*
 * Tracks in mAngle the angle of the line from pointer 0 to pointer 1. A second finger going down
 * starts a rotation if onRotateBegin agrees. Each move with two or more fingers stores the wrapped
 * change in mDelta and calls onRotate. Any finger lifting, or a cancel, ends the rotation through
 * onRotateEnd. Only the first two pointers count.
 */
package com.sylevia.indoormap.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger twist: reports the change of the angle of the line between the first two fingers, in
 * degrees, since the last event.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private boolean mInProgress = false;
    private float mAngle;
    private float mDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mAngle = angle(event);
                    mDelta = 0;
                    // The listener's answer decides whether later moves are reported. If it
                    // returns false, moves are ignored until a later pointer-down again leaves
                    // exactly two fingers.
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    float a = angle(event);
                    mDelta = a - mAngle;
                    // keep the step within -180..180 when the angle wraps round
                    if (mDelta > 180) mDelta -= 360;
                    // Example: when the angle goes from 170 to -170, the raw step is -340, and
                    // this turns it into 20.
                    if (mDelta < -180) mDelta += 360;
                    mAngle = a;
                    mListener.onRotate(this);
                }
                break;
            // Lifting any finger ends the rotation, even with three down. It only restarts when a
            // later pointer-down brings the count to exactly two.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onRotateEnd(this);
                }
                break;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180..180 degrees, and screen y grows downward, so a clockwise twist on
        // screen increases the angle.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
