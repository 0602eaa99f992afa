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
 * 一期期刊的文章列表的适配器（题名、作者）。点击一行向 mHandler 发 what=1，obj 为本适配器，
 * BookChapterInfo 放在 bundle 的 "com.tutor.objecttran.ser" 下
 */
public class QikanListChapterAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<BookChapterInfo> mArrayList = new ArrayList<BookChapterInfo>();

	public QikanListChapterAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItemArrayList(ArrayList<BookChapterInfo> al) {
		mArrayList.addAll(al);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_qikanchapter, null);
		}
		final BookChapterInfo bookChapterInfo = mArrayList.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				message.obj = QikanListChapterAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", bookChapterInfo);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		});
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanchapter_textview_name)).setText(bookChapterInfo.getName());
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanchapter_textview_author)).setText(bookChapterInfo.getAuthor());
		return convertView;
	}

}
