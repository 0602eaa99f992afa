/*
 * Backs the article list of a journal issue from an in-memory list that the caller clears and
 * refills. Each getView fills a row's title and author and binds a tap listener that reports the
 * article to the handler given at construction.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.BookChapterInfo;

import java.util.ArrayList;

/**
 * The articles of a journal issue: title and author per row. A tap sends what = 1 with this
 * adapter in obj and the BookChapterInfo under "com.tutor.objecttran.ser".
 */
public class QikanListChapterAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<BookChapterInfo> mArrayList = new ArrayList<BookChapterInfo>();

	public QikanListChapterAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Only empties the list; the view changes after the caller's notifyDataSetChanged.
	 */
	public void removeAll() {
		mArrayList.clear();
	}

	public void addItemArrayList(ArrayList<BookChapterInfo> al) {
		mArrayList.addAll(al);
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_qikanchapter, null);
		}
		final BookChapterInfo info = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanchapter_textview_name)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanchapter_textview_author)).setText(info.getAuthor());
		// Rebound on every call so a recycled row reports the article now at its position; the
		// listener captures that item rather than the index.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				// The adapter instance travels in obj, so the handler receives the adapter the tap
				// came from along with the serialized chapter.
				msg.obj = QikanListChapterAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
