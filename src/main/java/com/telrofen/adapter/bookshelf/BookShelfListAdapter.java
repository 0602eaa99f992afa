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
 * 书架列表的适配器：每行一个书架（SimpleListItem：id 为书架 classid，显示名为书架名）。点击一行发 what=1，
 * “重命名”发 2，“删除”发 3；obj 为本适配器，书架放在 bundle 的 "com.tutor.objecttran.ser" 下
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_bookshelf_list, null);
		}
		final SimpleListItem item = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.listadapter_bookshelf_list_textview_name)).setText(item.getDisplayName());
		convertView.setOnClickListener(new Sender(1, item));
		convertView.findViewById(R.id.listadapter_bookshelf_list_textview_rename).setOnClickListener(new Sender(2, item));
		convertView.findViewById(R.id.listadapter_bookshelf_list_textview_delete).setOnClickListener(new Sender(3, item));
		return convertView;
	}

	private class Sender implements View.OnClickListener {
		private final int mWhat;
		private final SimpleListItem mItem;

		Sender(int what, SimpleListItem item) {
			mWhat = what;
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = mWhat;
			message.obj = BookShelfListAdapter.this;
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.tutor.objecttran.ser", mItem);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

}
