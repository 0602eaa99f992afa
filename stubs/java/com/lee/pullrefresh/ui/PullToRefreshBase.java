/*
 * Stand-in for the third-party pull-to-refresh widget (com.lee.pullrefresh, served by no
 * registry), written from its callers in this tree: a vertical layout of a header, the
 * refreshable view and a footer. Pulling down while the view shows its top calls
 * onPullDownToRefresh; pulling up at its end (pull loading on) or reaching the end by scrolling
 * (scroll loading on) calls onPullUpToRefresh while there is more data. The *Complete methods
 * end the refresh or load. Children given in XML stay plain children of the layout.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrofen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final View mHeaderView;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final View mFooterView;
    private final TextView mFooterHint;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private String mPage;
    private float mDownY;
    // 1 while the header is pulled down, -1 while the footer is pulled up, else 0
    private int mPull = 0;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_header_time);
        mHeaderHeight = mHeaderView.getLayoutParams().height;
        mFooterView = inflater.inflate(R.layout.pull_to_load_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.pull_to_load_footer_hint_textview);
        mFooterHeight = mFooterView.getLayoutParams().height;
        mRefreshableView = createRefreshableView(context);
        addView(mHeaderView);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterView);
        setHeight(mHeaderView, 0);
        updateFooter(0);
    }

    /** The view that scrolls inside this layout, made in code. */
    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its first line. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last line. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        updateFooter(0);
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        updateFooter(0);
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        updateFooter(0);
    }

    /** The page number that the next load fetches, shown in the footer. */
    public void setPage(String page) {
        mPage = page;
        updateFooter(0);
    }

    public void setLastUpdatedTime(long time) {
        String text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        mHeaderTime.setText(getContext().getString(R.string.pull_to_refresh_header_last_time, text));
    }

    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        setHeight(mHeaderView, 0);
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
        updateFooter(0);
    }

    private void startRefreshing() {
        if (!mRefreshing && mRefreshListener != null) {
            mRefreshing = true;
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
            setHeight(mHeaderView, mHeaderHeight);
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /** Scroll loading: called by the subclass when its view has scrolled to its end. */
    protected void onScrolledToEnd() {
        if (mScrollLoadEnabled && isReadyForPullUp()) {
            startLoading();
        }
    }

    private void startLoading() {
        if (mLoading || mRefreshing || !mHasMoreData || mRefreshListener == null) {
            updateFooter(0);
            return;
        }
        mLoading = true;
        updateFooter(0);
        mRefreshListener.onPullUpToRefresh(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0 && !mRefreshing && !mLoading) {
                    if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
                        mPull = 1;
                    } else if (dy < -mTouchSlop && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
                        mPull = -1;
                    }
                    if (mPull != 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                int distance = (int) Math.abs(dy) / 2;
                if (mPull == 1) {
                    mHeaderHint.setText(distance >= mHeaderHeight ? R.string.pull_to_refresh_header_hint_ready
                            : R.string.pull_to_refresh_header_hint_normal);
                    setHeight(mHeaderView, distance);
                    return true;
                } else if (mPull == -1) {
                    updateFooter(distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int pulled = (int) Math.abs(dy) / 2;
                if (mPull == 1) {
                    mPull = 0;
                    setHeight(mHeaderView, 0);
                    if (released && pulled >= mHeaderHeight) {
                        startRefreshing();
                    }
                    return true;
                } else if (mPull == -1) {
                    mPull = 0;
                    if (released && pulled >= mFooterHeight) {
                        startLoading();
                    } else {
                        updateFooter(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Sizes the footer: shown while pulled (by the pulled distance) or loading, or to say there is no more data. */
    private void updateFooter(int pulled) {
        int height = 0;
        if (mLoading) {
            mFooterHint.setText(R.string.pull_to_load_footer_hint_loading);
            height = mFooterHeight;
        } else if (!mHasMoreData && (mPullLoadEnabled || mScrollLoadEnabled)) {
            mFooterHint.setText(R.string.pull_to_load_footer_no_more_data);
            height = mFooterHeight;
        } else if (pulled > 0) {
            if (pulled >= mFooterHeight) {
                mFooterHint.setText(R.string.pull_to_load_footer_hint_ready);
            } else if (mPage != null) {
                mFooterHint.setText(getContext().getString(R.string.pull_to_load_footer_hint_page, mPage));
            } else {
                mFooterHint.setText(R.string.pull_to_load_footer_hint_normal);
            }
            height = pulled;
        }
        setHeight(mFooterView, height);
    }

    private static void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.setVisibility(height > 0 ? VISIBLE : GONE);
        view.requestLayout();
    }
}
