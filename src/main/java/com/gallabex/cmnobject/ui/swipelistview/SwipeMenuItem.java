package com.gallabex.cmnobject.ui.swipelistview;

import android.content.Context;

/**
 * One button of a swipe menu: a background colour resource, a width in px and a title.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private int mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleColor;
    private int mTitleSize;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public int getBackground() {
        return mBackground;
    }

    /** @param resId a colour or drawable resource id */
    public void setBackground(int resId) {
        mBackground = resId;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    /** @param size in sp */
    public void setTitleSize(int size) {
        mTitleSize = size;
    }
}
