/*
 * Reuses CollectionListAdapter unchanged for the books of a shelf; the constructor only passes the
 * context and handler through.
 */
package com.telrofen.adapter.account;

import android.content.Context;
import android.os.Handler;

import com.telrofen.adapter.service.CollectionListAdapter;

/**
 * 书架中的图书列表：CollectionInfo 行（id 为 marc_no，name 为题名，time 为作者），点击行发 what 1。
 */
public class ShelfBookListAdapter extends CollectionListAdapter {
	public ShelfBookListAdapter(Context context, Handler handler) {
		super(context, handler);
	}
}
