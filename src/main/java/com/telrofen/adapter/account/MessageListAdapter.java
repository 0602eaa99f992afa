/*
 * Lists collection entries by name and time and sends two kinds of tap to a Handler: what = 1 for
 * the row and what = 3 for the delete area. In both messages, msg.obj is set to this adapter and
 * the entry goes in a Bundle. Passing the adapter as obj gives the receiver a reference to it. The
 * removeItem, add and removeAll methods change the list without notifying it, so whoever calls
 * them must call notifyDataSetChanged afterwards.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.StringUtil;
import com.telrofen.R;
import com.telrofen.vo.service.CollectionInfo;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	
	private ArrayList<CollectionInfo> mArrayList =  new ArrayList<CollectionInfo>();

	public MessageListAdapter(Context context){
		updateContext(context);
	}
	public MessageListAdapter(Context context, Handler handler){
		updateContext(context);
		updateHandler(handler);
	}
	public void updateContext(Context context){
		mContext = context;
	}
	public void updateHandler(Handler handler){
		mHandler = handler;
	}
	public void removeAll(){
		mArrayList.clear();
	}
	/**
	 * Removes every entry whose id equals the argument's id. After each removal, i is decremented
	 * so the element that shifted into slot i is checked too. Example: ids [a, b, b, c] with b
	 * removes both b entries and leaves [a, c]. The argument and its id must be non-null, because
	 * equals is called on that id.
	 */
	public void removeItem(CollectionInfo object){
		for(int i=0;i<mArrayList.size();i++){
			if(object.getId().equals(mArrayList.get(i).getId())){
				mArrayList.remove(i--);
			}
		}
	}
	public void addItem(CollectionInfo object){
		mArrayList.add(object);
	}
	public void addItemArrayList(ArrayList<CollectionInfo> arrayList){
		for(int i = 0; i < arrayList.size(); i++){
			mArrayList.add(arrayList.get(i));
		}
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_message_collection, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.listadapter_message_collectionz_textview_name);
			viewHolder.time = (TextView)convertView.findViewById(R.id.listadapter_message_collectionz_textview_time);
			viewHolder.delImageView = (ImageView)convertView.findViewById(R.id.listadapter_message_collectionz_imageview);
			viewHolder.delLL = (LinearLayout)convertView.findViewById(R.id.listadapter_message_collectionz_linearlayout_del);
			convertView.setTag(viewHolder);
		}
		// The tag is read on both paths, so a freshly inflated row picks up the holder set just
		// above.
		viewHolder = (ViewHolder) convertView.getTag();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj=MessageListAdapter.this;
				msg.what = 1;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", collectionInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Like the row listener, this is rebound on every call so the delete message carries the
		// entry now shown in this row.
		viewHolder.delLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj=MessageListAdapter.this;
				msg.what = 3;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", collectionInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Only the name and time are bound; the delete listeners above are set whether or not the
		// entry is null.
		if(collectionInfo != null){
			viewHolder.name.setText(collectionInfo.getName());

			viewHolder.time.setText(StringUtil.getStrTime(collectionInfo.getTime()));
			
		}
		return convertView;
	}
	private static class ViewHolder {
		TextView name;
		TextView time;
		ImageView delImageView;
		LinearLayout delLL;
		
	}
}
