/*
 * Supplies list rows for BookDetailInfo entries, showing name, author, publisher and the praise,
 * comment and collect counts. Entries arrive through addItem or addItemArrayList and only
 * accumulate, since there is no method that clears them. A row tap posts message what=1 to the
 * Handler with the entry in a Bundle under a fixed key, and leaves msg.obj unset.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.BookDetailInfo;

import java.util.ArrayList;

public class BookDetailListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;

	/**
	 * Backing list; entries are only ever added, never removed, by the methods here.
	 */
	private ArrayList<BookDetailInfo> mArrayList = new ArrayList<BookDetailInfo>();
	
	/**
	 * Leaves mHandler null; updateHandler must be called before any row is tapped, since onClick
	 * calls sendMessage on it directly.
	 */
	public BookDetailListAdapter(Context context) {
		super();
		updateContext(context);
	}
	
	public BookDetailListAdapter(Context context, Handler handler) {
		super();
		
		updateContext(context);
		updateHandler(handler);
	}
	
	public void updateContext(Context context) {
		mContext = context;
	}
	
	public void updateHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void addItem(BookDetailInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * Appends in order and does not call notifyDataSetChanged.
	 */
	public void addItemArrayList(ArrayList<BookDetailInfo> arrayList) {
		for(int index = 0; index < arrayList.size(); ++index){
			mArrayList.add(arrayList.get(index));
		}
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int index) {
		return mArrayList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		final BookDetailInfo bookDetailInfo = mArrayList.get(index);
		
		ViewHolder viewHolder = null;
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_bookdetail, null);
			viewHolder.icon = (ImageView)view.findViewById(R.id.listadapter_resource_bookdetail_imageview_cover);
			viewHolder.name = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_name);
			viewHolder.author = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_author);
			viewHolder.publisher = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_publish);
			viewHolder.praiseCount = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_praise);
			viewHolder.commentCount = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_comment);
			viewHolder.collectCount = (TextView)view.findViewById(R.id.listadapter_resource_bookdetail_textview_collect);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Rebound on every call so a recycled view reports its current item
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No msg.obj is set, so the message carries only what=1 and the bundled entry.
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", bookDetailInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		
		// A null entry skips binding, so a recycled row keeps the text it showed before.
		if(bookDetailInfo != null){
			viewHolder.name.setText(bookDetailInfo.getName());
			viewHolder.author.setText(bookDetailInfo.getAuthor());
			viewHolder.publisher.setText(bookDetailInfo.getPublisher());
			// String.valueOf turns each count into text; an int passed straight to setText would
			// be taken as a string resource id.
			viewHolder.praiseCount.setText(String.valueOf(bookDetailInfo.getPraiseCount()));
			viewHolder.commentCount.setText(String.valueOf(bookDetailInfo.getCommentCount()));
			viewHolder.collectCount.setText(String.valueOf(bookDetailInfo.getCollectCount()));
		}
		
		return view;
	}
	
	private static class ViewHolder{
		ImageView icon;
		TextView name;
		TextView author;
		TextView publisher;
		TextView praiseCount;
		TextView commentCount;
		TextView collectCount;
	}

}
