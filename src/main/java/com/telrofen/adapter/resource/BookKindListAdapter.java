/*
 * Supplies rows of SimpleListItem entries as a single-choice list, reusing a collection-row layout
 * with its time field hidden. The adapter remembers the checked item and the holder that shows it.
 * A tap on an unchecked row moves the check there, restyles the old holder, and posts message
 * what=1 with the adapter as obj and the item in a Bundle. getView rebuilds the mark and text
 * color from each item's check state and updates the remembered pair whenever it binds a checked
 * item.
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

import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;

import java.util.ArrayList;

public class BookKindListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;

	private ArrayList<SimpleListItem> mArrayList = new ArrayList<SimpleListItem>();

	/**
	 * Taps are handled only while this is true; it starts true and no method here changes it.
	 */
	private boolean bSelectState = true;
	/**
	 * The item checked by the last tap or last bound as checked; its flag is cleared when another
	 * row is tapped.
	 */
	private SimpleListItem mSelectedSimpleListItem = null;
	/**
	 * Holder that last showed the checked item; because holders are recycled, it may show a
	 * different item by the time it is restyled.
	 */
	private ViewHolder mSelectedSimpleListItemViewHolder = null;
	
	/**
	 * Both colors are resolved once in the constructor; -1 holds only until then.
	 */
	private int mSelectedTextColor = -1;
	private int mNormalTextColor = -1;
	
	public BookKindListAdapter(Context context, Handler handler) {
		super();
		
		updateContext(context);
		updateHandler(handler);
		
		// Depends on mContext set just above by updateContext, so a null context fails here.
		mSelectedTextColor = mContext.getResources().getColor(R.color.textcolor_filter);
		mNormalTextColor = mContext.getResources().getColor(R.color.textcolor_737373);
	}
	
	public void updateContext(Context context) {
		mContext = context;
	}
	
	public void updateHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(SimpleListItem object) {
		mArrayList.add(object);
	}
	
	public void addItemArrayList(ArrayList<SimpleListItem> arrayList) {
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
		final SimpleListItem simpleListItem = mArrayList.get(index);
		
		final ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listadapter_service_collection, null);
			viewHolder.name = (TextView)view.findViewById(R.id.listadapter_service_collectionz_textview_name);
			viewHolder.time = (TextView)view.findViewById(R.id.listadapter_service_collectionz_textview_time);
			// Hidden once at inflate time; nothing here shows it again, so recycled rows keep it
			// hidden.
			viewHolder.time.setVisibility(View.GONE);
			viewHolder.selectImageView = (ImageView)view.findViewById(R.id.listadapter_service_collectionz_imageview);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(bSelectState){
					// A visible mark means the row is already checked, so tapping it again changes
					// nothing and sends no message.
					if(viewHolder.selectImageView.getVisibility() == View.INVISIBLE){
						viewHolder.selectImageView.setVisibility(View.VISIBLE);
						viewHolder.name.setTextColor(mSelectedTextColor);
						
						// Clears the old item's flag first so that at most one item is checked
						// after the tap.
						if(mSelectedSimpleListItem != null){
							mSelectedSimpleListItem.setCheckState(false);
						}
						
						// Skips the restyle when the old holder is this one, so the mark just set
						// on this row is not hidden again.
						if(mSelectedSimpleListItemViewHolder != null && mSelectedSimpleListItemViewHolder != viewHolder){
							mSelectedSimpleListItemViewHolder.name.setTextColor(mNormalTextColor);
							mSelectedSimpleListItemViewHolder.selectImageView.setVisibility(View.INVISIBLE);
						}
						
						simpleListItem.setCheckState(true);
						mSelectedSimpleListItem = simpleListItem;
						mSelectedSimpleListItemViewHolder = viewHolder;
						
						Message msg = new Message();
						msg.obj = BookKindListAdapter.this;
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putSerializable("com.tutor.objecttran.ser", simpleListItem);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	
		if(simpleListItem != null){
			viewHolder.name.setText(simpleListItem.getDisplayName());
			
			// Binding a checked item also records it as the current selection. For example, if the
			// list loads with item 2 checked, binding its row stores item 2, and a later tap on
			// item 5 then clears item 2's flag.
			if(simpleListItem.getCheckState()){
				viewHolder.selectImageView.setVisibility(View.VISIBLE);
				viewHolder.name.setTextColor(mSelectedTextColor);
				
				mSelectedSimpleListItem = simpleListItem;
				mSelectedSimpleListItemViewHolder = viewHolder;
			}else{
				// The unchecked branch resets the mark and color because a recycled row may last
				// have shown the checked item.
				viewHolder.selectImageView.setVisibility(View.INVISIBLE);
				viewHolder.name.setTextColor(mNormalTextColor);
			}
		}
		
		return view;
	}
	
	private static class ViewHolder{
		TextView name;
		TextView time;
		ImageView selectImageView;
	}

}
