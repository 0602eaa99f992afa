package com.telrofen.adapter.account;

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
import com.telrofen.vo.service.CollectionInfo;

import java.util.ArrayList;

/**
 * Lists the books of a shelf (CollectionInfo: id = marc_no, name = title, time = author). A row tap
 * sends what 1 and the delete area what 3, with the item under "com.tutor.objecttran.ser".
 */
public class ShelfBookListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;

	private ArrayList<CollectionInfo> mArrayList = new ArrayList<CollectionInfo>();

	public ShelfBookListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(CollectionInfo object) {
		mArrayList.add(object);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return mArrayList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final CollectionInfo collectionInfo = mArrayList.get(i);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_message_collection, null);
		}
		((TextView) convertView.findViewById(R.id.listadapter_message_collectionz_textview_name)).setText(collectionInfo.getName());
		((TextView) convertView.findViewById(R.id.listadapter_message_collectionz_textview_time)).setText(collectionInfo.getTime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(1, collectionInfo);
			}
		});
		convertView.findViewById(R.id.listadapter_message_collectionz_linearlayout_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(3, collectionInfo);
			}
		});
		return convertView;
	}

	private void sendMessage(int what, CollectionInfo collectionInfo) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.tutor.objecttran.ser", collectionInfo);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
