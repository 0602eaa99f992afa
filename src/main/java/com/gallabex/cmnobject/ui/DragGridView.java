package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView for the book shelf. A long press on a tile switches to edit mode and sends 153 to
 * the parent Handler; the finger may then drag the tile. In edit mode the grid takes every
 * touch: a tap sends 152 with the tapped position as obj, a drag dropped on another tile calls
 * OnChanageListener.onChange(from, to).
 */
public class DragGridView extends GridView {
    private Handler mParentHandler;
    private OnChanageListener mOnChanageListener;
    private boolean mEditing = false;
    private final int mTouchSlop;
    private int mDownX;
    private int mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mMoved;
    // The gesture's DOWN went to the tiles, which must get a CANCEL once the grid takes over.
    private boolean mChildTouched;
    // The gesture that turned edit mode on: its release is no tap.
    private boolean mLongPressed;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mEditing = true;
            mLongPressed = true;
            if (mParentHandler != null) {
                mParentHandler.sendEmptyMessage(153);
            }
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void updateParentHandler(Handler handler) {
        mParentHandler = handler;
    }

    public void setOnChangeListener(OnChanageListener listener) {
        mOnChanageListener = listener;
    }

    public void updateEditState(boolean editing) {
        mEditing = editing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        View dragView = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownPosition = pointToPosition(x, y);
                mMoved = false;
                mLongPressed = false;
                mChildTouched = !mEditing;
                if (!mEditing && mDownPosition != INVALID_POSITION) {
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    mMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
                if (mEditing && dragView != null) {
                    dragView.setTranslationX(x - mDownX);
                    dragView.setTranslationY(y - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                if (dragView != null) {
                    dragView.setTranslationX(0);
                    dragView.setTranslationY(0);
                }
                if (mEditing && ev.getActionMasked() == MotionEvent.ACTION_UP && mDownPosition != INVALID_POSITION) {
                    int to = pointToPosition(x, y);
                    if (mMoved) {
                        if (to != INVALID_POSITION && to != mDownPosition && mOnChanageListener != null) {
                            mOnChanageListener.onChange(mDownPosition, to);
                        }
                    } else if (!mLongPressed && mParentHandler != null) {
                        Message message = new Message();
                        message.what = 152;
                        message.obj = mDownPosition;
                        mParentHandler.sendMessage(message);
                    }
                }
                break;
        }
        if (!mEditing) {
            return super.dispatchTouchEvent(ev);
        }
        if (mChildTouched) {
            mChildTouched = false;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }
}
