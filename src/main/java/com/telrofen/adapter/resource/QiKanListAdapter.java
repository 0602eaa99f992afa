/*
 * Backs the journal result list from an in-memory list that the caller replaces with removeAll and
 * addItemArrayList. getView inflates a row once, with a ViewHolder kept in its tag. On every call
 * it fills the title, English title, publisher and cover from the entry at that position, and
 * rebinds the tap listener whose message goes to the handler passed in.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * Journal search result rows (QiKanInfo), in the shape of QiKanRecommendListAdapter: a tap sends
 * what = 1 with the item under "com.tutor.objecttran.ser". The caller calls notifyDataSetChanged.
 */
public class QiKanListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<QiKanInfo> mArrayList = new ArrayList<QiKanInfo>();

	public QiKanListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll(){
		mArrayList.clear();
	}

	public void addItemArrayList(ArrayList<QiKanInfo> al){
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
		// A new row has its four views looked up once and cached in its tag; a recycled row takes
		// them back from the tag and skips the lookups.
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_qikanrecommend, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_imageview_cover);
			holder.titleTV = (TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_name);
			holder.englishTitleTV = (TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_english_title);
			holder.publisher = (TextView) convertView.findViewById(R.id.listadapter_resource_qikanrecommend_textview_publish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QiKanInfo qiKanInfo = mArrayList.get(position);
		// The listener is replaced on every call and captures this position's item, so a recycled
		// row reports the journal it now shows. Each tap builds a fresh Message.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", qiKanInfo);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		});
		holder.titleTV.setText(qiKanInfo.getTitle());
		holder.englishTitleTV.setText(qiKanInfo.getEname());
		holder.publisher.setText("出版社："+qiKanInfo.getPress());
		// The default cover is set first so a recycled row never keeps another journal's cover. It
		// stays when the path is empty or names no regular file; otherwise the file is decoded on
		// the calling thread.
		holder.icon.setImageResource(R.drawable.journal_cover_default);
		if(!TextUtils.isEmpty(qiKanInfo.getCoverPath()) && new File(qiKanInfo.getCoverPath()).isFile()) {
			holder.icon.setImageBitmap(BitmapFactory.decodeFile(qiKanInfo.getCoverPath()));
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView titleTV;
		TextView englishTitleTV;
		TextView publisher;
	}
}
