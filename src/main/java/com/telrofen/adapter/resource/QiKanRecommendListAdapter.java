/*
 * Backs a list of BookInfo rows, each showing the book name, its publisher and a cover image read
 * from a local file, with a default drawable when no file is usable. Items are added with addItem
 * or addItemArrayList and cleared with removeAll; none of these call notifyDataSetChanged, so the
 * caller does that after changing items. Clicking a row sends a message with what = 1 to mHandler,
 * carrying the row's BookInfo as a Serializable in the message's Bundle.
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
import com.telrofen.vo.resource.BookInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 书籍列表的适配器
 * 
 */
public class QiKanRecommendListAdapter extends BaseAdapter {
	
	/**
	 * Used only to get the LayoutInflater for new rows, so it must be set before the list draws.
	 */
	private Context mContext = null;
	/**
	 * Receives the click messages; it is set by the two-argument constructor or by updateHandler.
	 */
	private Handler mHandler = null;
	/**
	 * Rows are shown in this list's order, and getView and getItem index it directly by position.
	 */
	private ArrayList<BookInfo> mArrayList = new ArrayList<BookInfo>();
	
	public QiKanRecommendListAdapter(Context context) {
		updateContext(context);
	}
	
	public QiKanRecommendListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	public void updateContext(Context context) {
		mContext = context;
		
	}
	
	public void updateHandler(Handler handler){
		mHandler = handler;
	}
	
	
	public void removeAll(){
		mArrayList.clear();
	}
	
	public void addItem(BookInfo object){
		mArrayList.add(object);
	}
	
	
	/**
	 * Appends in the given order and keeps duplicates; nothing already in the list is replaced.
	 */
	public void addItemArrayList(ArrayList<BookInfo> al){
		for (int i = 0; i < al.size(); i++) {
			mArrayList.add(al.get(i));	
		}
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
		// The position doubles as the id, so an item's id shifts when items before it are removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;

		// A new row is inflated only when there is no recycled view; its subviews are cached in a
		// ViewHolder stored as the tag, so reused rows skip findViewById.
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
		
		final BookInfo bookRecommendInfo = mArrayList.get(position);
		
		// The listener is set again on every bind so that a recycled row reports its current book
		// rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", bookRecommendInfo);
				message.setData(bundle);
				mHandler.sendMessage(message);
				
			}
		});
		if (bookRecommendInfo != null) {
			holder.titleTV.setText(bookRecommendInfo.getName());
			holder.publisher.setText("出版社："+bookRecommendInfo.getPublisher());
			// The default cover is set first so that a recycled row never keeps the previous
			// book's bitmap when this book has no usable file.
			holder.icon.setImageResource(R.drawable.journal_cover_default);
			if(!TextUtils.isEmpty(bookRecommendInfo.getCoverPath())){
			File fileLast = new File(bookRecommendInfo.getCoverPath());
			
			// The file is decoded only when the path names an existing regular file; otherwise the
			// default cover stays.
			if (fileLast.exists() && fileLast.isFile()) { 
				holder.icon.setImageBitmap(BitmapFactory.decodeFile(bookRecommendInfo.getCoverPath()));
			}
			}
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
