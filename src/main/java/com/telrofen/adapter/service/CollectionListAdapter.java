/*
 * Backs a list of CollectionInfo rows, each showing a name, a time and a mark image. Outside
 * select mode the mark follows each item's own isSelected flag. updateSelectState(true) starts a
 * fresh pick in mSelectedArrayList, taps then toggle that pick, and getView reads it back to draw
 * the marks. Every tap, in either mode, posts a Message to mHandler with what 1, the adapter
 * itself as obj and the tapped item under a serialized bundle key, so the two-argument constructor
 * or updateHandler must supply a handler before rows are tapped.
 */
package com.telrofen.adapter.service;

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
import com.telrofen.vo.service.CollectionInfo;

import java.util.ArrayList;

public class CollectionListAdapter extends BaseAdapter 
{
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<CollectionInfo> mArrayList;
	
	/**
	 * Read both when a row is tapped and when it is bound; updateSelectState sets it and then
	 * redraws the list.
	 */
	private boolean bSelectState = false;
	/**
	 * Items picked in select mode, matched with equals by remove and contains; cleared each time
	 * select mode is entered and left as is when it is left.
	 */
	private ArrayList<CollectionInfo> mSelectedArrayList;
	
    public CollectionListAdapter(Context context)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<CollectionInfo>();
    	bSelectState = false;
    	mSelectedArrayList = new ArrayList<CollectionInfo>();
    	
    	updateContext(context);
    }
    
    public CollectionListAdapter(Context context,Handler handler)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<CollectionInfo>();
    	bSelectState = false;
    	mSelectedArrayList = new ArrayList<CollectionInfo>();
    	
    	updateContext(context);
    	updateHandler(handler);
    }
    
	public void updateContext(Context context)
	{
		mContext = context;
	}
	
	public void updateHandler(Handler handler)
	{
		mHandler = handler;
	}
	
	public void updateSelectState(boolean bState)
	{
		bSelectState = bState;
		// Entering select mode always starts from an empty pick, so three items picked earlier are
		// dropped. Leaving select mode keeps the list, but the marks then follow isSelected again.
		if (bSelectState)
		{
			mSelectedArrayList.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Neither this nor the add methods notify the list, so the caller calls notifyDataSetChanged
	 * after changing the items.
	 */
	public void removeAll()
	{
		mArrayList.clear();
	}
	
	public void addItem(CollectionInfo object)
	{
		this.mArrayList.add(object);
	}
	
	public void addItemArrayList(ArrayList<CollectionInfo> arrayList)
	{
		int i;
		for (i = 0; i < arrayList.size(); i++) 
		{
			this.mArrayList.add(arrayList.get(i));
		}
	}
	
    public int getCount() 
    {
	    return mArrayList.size();
    }

    public Object getItem(int i) 
    {
	    return mArrayList.get(i);
    }

    /**
     * The position doubles as the id, so ids follow list order rather than the items.
     */
    public long getItemId(int i) 
    {
	    return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
    	final CollectionInfo collectionInfo = mArrayList.get(i);
    	
    	// Row views are inflated once and then recycled; the ViewHolder in the tag caches the
    	// three child views so later binds skip findViewById.
    	if(view == null)
	    {
    		ViewHolder viewHolder = new ViewHolder();
    		
    		LayoutInflater mInflater = LayoutInflater.from(mContext);
    	    view = mInflater.inflate(R.layout.listadapter_service_collection, null);
    	    viewHolder.name = (TextView)view.findViewById(R.id.listadapter_service_collectionz_textview_name);
    	    viewHolder.time = (TextView)view.findViewById(R.id.listadapter_service_collectionz_textview_time);
    	    viewHolder.selectImageView = (ImageView)view.findViewById(R.id.listadapter_service_collectionz_imageview);
    	    view.setTag(viewHolder);
	    }
    	final ViewHolder viewHolder = (ViewHolder)view.getTag();
    	
    	// A new listener is set on each bind so a recycled row acts on the item it shows now, not
    	// the one it was inflated for.
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (bSelectState) {
					// The mark's visibility stands for membership in mSelectedArrayList, so a tap
					// flips both together. A GONE mark matches neither branch and changes nothing.
					if (viewHolder.selectImageView.getVisibility() == View.VISIBLE) {
						viewHolder.selectImageView.setVisibility(View.INVISIBLE);
						mSelectedArrayList.remove(collectionInfo);
					} else if (viewHolder.selectImageView.getVisibility() == View.INVISIBLE) {
						viewHolder.selectImageView.setVisibility(View.VISIBLE);
						mSelectedArrayList.add(collectionInfo);
					}
				}
				
				// The message is sent whether or not select mode is on, so the handler sees plain
				// taps too.
				Message msg=new Message();
				msg.obj = CollectionListAdapter.this;
				msg.what=1;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", collectionInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
    	
    	if(collectionInfo != null)
	    {
    		viewHolder.name.setText(collectionInfo.getName());
    		viewHolder.time.setText(collectionInfo.getTime());
    		// In select mode the mark shows membership in mSelectedArrayList; otherwise it shows
    		// the stored isSelected flag. For example, an item with isSelected true shows no mark
    		// right after select mode is entered, because the pick was just cleared.
    		if (bSelectState ? mSelectedArrayList.contains(collectionInfo) : collectionInfo.isSelected()) {
				viewHolder.selectImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectImageView.setVisibility(View.INVISIBLE);
			}
	    }
	    return view;
    }
    
    private static class ViewHolder
    {
    	TextView name;
    	TextView time;
    	ImageView selectImageView;
    }
}
