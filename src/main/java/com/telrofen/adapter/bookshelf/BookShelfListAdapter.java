/*
 * Lists shelves and turns taps into Handler messages for the hosting screen. addItem appends items
 * and removeAll clears them; neither notifies the list, so the caller must refresh it. Each row
 * binds three click listeners built by sender, and each listener carries the shelf shown in that
 * row.
 */
package com.telrofen.adapter.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;

import java.util.ArrayList;

/**
 * 书架列表：每行一个书架（id 为 classid）。点击行发 what 1，"重命名" 发 what 2，"删除" 发 what 3；
 * obj 为本适配器，书架在 bundle 的 "com.tutor.objecttran.ser" 下。
 */
public class BookShelfListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<SimpleListItem> mArrayList = new ArrayList<SimpleListItem>();

	public BookShelfListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(SimpleListItem item) {
		mArrayList.add(item);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is cleared and reloaded.
		return position;
	}

	/**
	 * Each call builds a new listener that captures the item, so a recycled row always reports the
	 * shelf it currently shows.
	 */
	private View.OnClickListener sender(final int what, final SimpleListItem item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Message is built for each click, because a Message that has been sent
				// cannot be reused.
				Message msg = new Message();
				msg.obj = BookShelfListAdapter.this;
				msg.what = what;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", item);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; the text and listeners are
		// rebound on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_bookshelf_list, parent, false);
		}
		SimpleListItem item = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.listadapter_bookshelf_list_textview_name)).setText(item.getDisplayName());
		convertView.setOnClickListener(sender(1, item));
		convertView.findViewById(R.id.listadapter_bookshelf_list_button_modify).setOnClickListener(sender(2, item));
		convertView.findViewById(R.id.listadapter_bookshelf_list_button_delete).setOnClickListener(sender(3, item));
		return convertView;
	}
}
