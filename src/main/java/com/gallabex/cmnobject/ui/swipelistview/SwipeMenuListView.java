/*
 * Wraps the caller's adapter in MenuAdapter so that every row is a MenuRow holding the adapter's
 * view plus a LinearLayout of menu buttons laid out past its right edge. dispatchTouchEvent
 * follows one gesture at a time: its first moves decide between a horizontal swipe and a vertical
 * scroll, and while swiping it scrolls the touched MenuRow itself. mTouchRow and mOpenRow are
 * shared by the touch handling, the button click listeners and getView, which resets recycled
 * rows. setMenuCreator must be called before rows are built, because each MenuRow asks the creator
 * for its menu only in its constructor.
 */
package com.gallabex.cmnobject.ui.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide to the left under the finger to reveal the menu that the
 * SwipeMenuCreator gives each row; a tap on a menu item calls the OnMenuItemClickListener.
 * Releasing past half the menu width leaves the menu open; touching another row closes it.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Scroll of the touched row at ACTION_DOWN, so a drag on an already open row continues from
     * the menu width instead of from 0.
     */
    private int mStartScroll;
    /**
     * mSwiping and mScrolling exclude each other within a gesture: each is set only while the
     * other is false.
     */
    private boolean mSwiping;
    private boolean mScrolling;
    private MenuRow mTouchRow;
    /**
     * At most one row stays open; it closes when a touch starts anywhere else.
     */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes straight through so the list is cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN this uses the previous gesture's mDownX and is not read.
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mScrolling = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // getChildAt counts only the visible children, hence the offset by the first
                // visible position.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // Touching the open row itself keeps it open, so the drag can push it further or
                // close it.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.scrollTo(0, 0);
                    mOpenRow = null;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs menu buttons and a horizontal move past the slop that also exceeds
                // the vertical one; with slop 16, dx -20 and dy 5 start a swipe.
                if (!mSwiping && !mScrolling && mTouchRow != null && mTouchRow.mMenuView.getChildCount() > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // The cancel ends the ListView's press, click and long press on the row, so
                    // lifting the finger after a swipe does not click it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                } else if (!mSwiping && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                }
                if (mSwiping) {
                    int menuWidth = mTouchRow.mMenuView.getWidth();
                    // The row scrolls to mStartScroll - dx, clamped to 0..menu width: with a 300
                    // px menu, dx -120 from closed gives 120 and dx +50 gives 0. Returning true
                    // keeps the move from the ListView.
                    mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth, (int) (mStartScroll - dx))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Integer half of the width: for 300 px, a scroll of 151 snaps open and 150
                    // snaps closed.
                    boolean open = mTouchRow.getScrollX() > mTouchRow.mMenuView.getWidth() / 2;
                    mTouchRow.scrollTo(open ? mTouchRow.mMenuView.getWidth() : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the adapter's view at full width with the menu laid out to its right. */
    private class MenuRow extends ViewGroup {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Set on every getView, so the click listener always reports the position the row
         * currently shows.
         */
        private int mPosition;

        MenuRow(View contentView) {
            super(SwipeMenuListView.this.getContext());
            // Each row gets its own SwipeMenu, filled once, without knowing its position.
            mMenu = new SwipeMenu(getContext());
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                SwipeMenuItem item = mMenu.getMenuItems().get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                if (item.getBackground() != 0) {
                    itemView.setBackgroundResource(item.getBackground());
                }
                itemView.setText(item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                // A size of 0 keeps the TextView default; the value is in sp.
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(item.getTitleSize());
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or when it returns false, the menu closes; true leaves
                        // it open.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            scrollTo(0, 0);
                            mOpenRow = null;
                        }
                    }
                });
                // Width is in px; the menu's full width is the sum of its buttons.
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            setContentView(contentView);
            addView(mMenuView);
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // Index 0 keeps the content ahead of the menu among the children.
            addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            int height = mContentView.getMeasuredHeight();
            // Unspecified width lets the menu take its buttons' total width; the exact height
            // makes the buttons fill the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is only as wide as its content; the menu lies outside its bounds and shows
            // only through scrollX.
            setMeasuredDimension(mContentView.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = mContentView.getMeasuredWidth();
            mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
            // The menu starts at the content's right edge, so scrollTo(menuWidth, 0) brings it
            // fully into view.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }

    /** Wraps the caller's adapter so that each row view carries its menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // The old content goes back to the caller's adapter as its convertView for reuse.
                View content = mAdapter.getView(position, row.mContentView, parent);
                if (content != row.mContentView) {
                    row.setContentView(content);
                }
                // A recycled row may have been open for another position, so it closes and stops
                // being the open row.
                row.scrollTo(0, 0);
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            } else {
                // Only new rows call the creator; recycled ones keep their menu.
                row = new MenuRow(mAdapter.getView(position, null, parent));
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
