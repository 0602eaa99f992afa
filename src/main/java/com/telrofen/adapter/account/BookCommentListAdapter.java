/*
 * Lists a user's book comments, one row per result, showing the title, comment text and time with
 * fixed label prefixes plus two counts. Callers fill the list with addItem or addItemArrayList and
 * clear it with removeAll, and must then call notifyDataSetChanged themselves. A row click sends a
 * what=1 message with that row's result to mHandler, which must be set through the two-argument
 * constructor or updateHandler before any click.
 */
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
import com.telrofen.vo.account.BookCommentSearchResult;

import java.util.ArrayList;

public class BookCommentListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<BookCommentSearchResult> mArrayList = new ArrayList<BookCommentSearchResult>();

	/**
	 * Leaves mHandler null, so a row click fails unless updateHandler is called first.
	 */
	public BookCommentListAdapter(Context context) {
		updateContext(context);
	}

	public BookCommentListAdapter(Context context, Handler handler) {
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
	 * Clears only the data; no notify happens here.
	 */
	public void removeAll(){
		mArrayList.clear();
	}
	
	public void addItem(BookCommentSearchResult object) {
		mArrayList.add(object);
	}

	/**
	 * Appends each element after the existing ones in order; a null list throws.
	 */
	public void addItemArrayList(ArrayList<BookCommentSearchResult> arrayList) {
		for(int i=0; i<arrayList.size(); i++) {
			mArrayList.add(arrayList.get(i));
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookCommentSearchResult bookCommentSearchResult = mArrayList.get(position);
		// 複用之前的view，并复用其各组件
		ViewHolder viewHolder;
		// The five text views are looked up only when a view is inflated; recycled rows reuse them
		// through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_account_bookcomment, null);
	
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.listadapter_account_bookcomment_textview_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.listadapter_account_bookcomment_textview_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.listadapter_account_bookcomment_textview_time);
			viewHolder.parise = (TextView) convertView
					.findViewById(R.id.listadapter_account_bookcomment_textview_parise);
			viewHolder.unparise = (TextView) convertView
					.findViewById(R.id.listadapter_account_bookcomment_textview_unparise);
		    convertView.setTag(viewHolder);
		} else {
			// 从已复用的view中获取其各控件
		    viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Re-registered on every bind so a recycled row reports its current result rather than the
		// one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putSerializable("com.tutor.objecttran.ser", bookCommentSearchResult);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		});

		// A null entry leaves a recycled row showing the texts of the item it showed before.
		if (bookCommentSearchResult != null) {				
			// String concatenation turns a null getter result into the text "null" after the
			// prefix.
			viewHolder.title.setText("书名：" + bookCommentSearchResult.getTitle());
			viewHolder.content.setText("评论：" + bookCommentSearchResult.getContent());
			viewHolder.time.setText("时间：" + bookCommentSearchResult.getTime());
			// String.valueOf writes "null" for a null object instead of throwing.
			viewHolder.parise.setText(String.valueOf(bookCommentSearchResult.getRk()));
			viewHolder.unparise.setText(String.valueOf(bookCommentSearchResult.getBRk()));
		}
		
		return convertView;
	}
	
    /**
     * Holds the row's text views so getView avoids calling findViewById on every bind.
     */
    private static class ViewHolder {
        TextView title = null;
        TextView content = null;
        TextView time = null;
        TextView parise = null;
        TextView unparise = null;
    }
}
