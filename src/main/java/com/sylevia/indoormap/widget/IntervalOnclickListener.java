/*
 * Drops clicks that arrive within a set interval of an accepted one: an accepted click posts the
 * wrapped runnable to a Handler, and when the interval is positive, clicks are locked out until a
 * delayed runnable unlocks them.
 */
package com.sylevia.indoormap.widget;

import android.os.Handler;
import android.view.View;

public class IntervalOnclickListener implements View.OnClickListener {

    boolean mIsResponsed = true;
    long mIntervalResponsedTime = 500;

    Runnable mClickRunnable;
    // Re-enables clicks once the interval has passed
    Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Any click runnable still queued at this point is dropped before clicks are
            // re-enabled.
            mHandler.removeCallbacks(mClickRunnable);
            mHandler.removeCallbacks(mTimeRunnable);
            mIsResponsed = true;
        }
    };

    Handler mHandler = new Handler();

    public IntervalOnclickListener(Runnable clickRunnable, long intervalResponsedTime) {
        this.mClickRunnable = clickRunnable;
        this.mIntervalResponsedTime = intervalResponsedTime;
    }

    @Override
    public void onClick(View v) {
        if (mIsResponsed) {
            // With an interval of zero or less, no lock is set and every click runs.
            if (mIntervalResponsedTime > 0) {
                mIsResponsed = false;
                mHandler.postDelayed(mTimeRunnable, mIntervalResponsedTime);
            }
            mHandler.post(mClickRunnable);
        }
    }
}
