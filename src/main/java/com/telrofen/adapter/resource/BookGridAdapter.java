/*
 * Supplies grid cells for BookInfo entries, showing name, author and a cover bitmap read from a
 * local file path. Items are added with addItem or addItemArrayList and cleared with removeAll,
 * and none of these calls notifyDataSetChanged. A tap posts message what=1 to the Handler given to
 * the constructor, with the adapter as obj and the entry in a Bundle under a fixed key.
 */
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
import com.telrofen.vo.resource.BookInfo;

import java.io.File;
import java.util.ArrayList;

public class BookGridAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Receives tap messages; onClick calls sendMessage on it with no null check.
	 */
	private Handler mHandler = null;

	private ArrayList<BookInfo> mArrayList = new ArrayList<BookInfo>();
	
	public BookGridAdapter(Context context, Handler handler) {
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
	
	/**
	 * Clears without notifying; the caller must call notifyDataSetChanged after refilling.
	 */
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(BookInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * Appends in order after any existing items.
	 */
	public void addItemArrayList(ArrayList<BookInfo> arrayList) {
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
	public View getView(int index, View view, ViewGroup parent) {
		final BookInfo bookInfo = mArrayList.get(index);
		
		ViewHolder viewHolder = null;
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.gridadapter_book, null);
			viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_book_textview_name);
			viewHolder.author = (TextView)view.findViewById(R.id.gridadapter_book_textview_author);
			viewHolder.icon = (ImageView)view.findViewById(R.id.gridadapter_book_imageview);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Rebound on every call so a recycled view reports its current item
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				// The message carries this adapter as obj, together with what=1 and the bundled
				// entry.
				msg.obj = BookGridAdapter.this;
				msg.what = 1;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", bookInfo);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		});
		
		if(bookInfo != null){
			viewHolder.name.setText(bookInfo.getName());
			viewHolder.author.setText(bookInfo.getAuthor());
			
			// The cover is decoded only when the path names an existing regular file; otherwise
			// the image is cleared so a recycled cell drops its old cover.
			File file = new File(bookInfo.getCoverPath());  
			if(file.exists() && file.isFile()){
				viewHolder.icon.setImageBitmap(BitmapFactory.decodeFile(bookInfo.getCoverPath()));
			}else{
				viewHolder.icon.setImageDrawable(null);
			}
		}
		
		return view;
	}
	
	private static class ViewHolder{
		TextView name;
		TextView author;
		ImageView icon;
	}

}
