/*
 * Stand-in for the third-party pull-to-refresh widget (com.lee.pullrefresh, served by no
 * registry): the ListView variant. With scroll loading on, a scroll that comes to rest at the
 * end of the list starts loading the next page.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Scroll loading fires each time scrolling comes to rest, and onScrolledToEnd then checks
 * isReadyForPullUp; a list with no adapter or no children counts as being both at its top and at
 * its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    onScrolledToEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return adapter == null || last == null || (listView.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }
}
