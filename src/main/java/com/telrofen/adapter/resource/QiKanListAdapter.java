package com.telrofen.adapter.resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.QiKanInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 期刊检索结果列表的适配器（行同推荐期刊：封面、刊名、出版社、ISSN）。点击一行向 mHandler 发 what=1，
 * obj 为本适配器，QiKanInfo 放在 bundle 的 "com.tutor.objecttran.ser" 下
 */
public class QiKanListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<QiKanInfo> mArrayList = new ArrayList<QiKanInfo>();

	public QiKanListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItemArrayList(ArrayList<QiKanInfo> al) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_qikanrecommend, null);
		}
		final QiKanInfo qiKanInfo = mArrayList.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				message.obj = QiKanListAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", qiKanInfo);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		});
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_name)).setText(qiKanInfo.getTitle());
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_english_title)).setText(qiKanInfo.getPress());
		((TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_publish)).setText("ISSN：" + qiKanInfo.getISSN());
		ImageView icon = (ImageView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_imageview_cover);
		File file = new File(qiKanInfo.getCoverPath());
		if (file.exists() && file.isFile()) {
			icon.setImageBitmap(BitmapFactory.decodeFile(qiKanInfo.getCoverPath()));
		} else {
			icon.setImageBitmap(null);
		}
		return convertView;
	}

}
