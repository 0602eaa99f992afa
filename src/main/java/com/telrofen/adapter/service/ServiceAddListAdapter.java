/*
 * Backs a list of ServiceInfo rows, each showing a name, a description and an add or added icon
 * chosen from the item's isAdded flag. A tap switches that row's icon to the added image at once
 * and posts a Message to mHandler with what 1 and the tapped item under a serialized bundle key.
 * The handler comes from the two-argument constructor or updateHandler. The tap leaves isAdded
 * unchanged, so the icon shown after the next bind depends on what the handler does with the item.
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
import com.telrofen.vo.service.ServiceInfo;

import java.util.ArrayList;

public class ServiceAddListAdapter extends BaseAdapter 
{
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<ServiceInfo> mArrayList;
	
    public ServiceAddListAdapter(Context context)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<ServiceInfo>();
    	
    	updateContext(context);
    }
    
    public ServiceAddListAdapter(Context context,Handler handler)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<ServiceInfo>();
    	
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
	
	/**
	 * Adds without notifying the list; the caller refreshes it.
	 */
	public void addItem(ServiceInfo object)
	{
		this.mArrayList.add(object);
	}
	
	public void addItemArrayList(ArrayList<ServiceInfo> arrayList)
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

    public long getItemId(int i) 
    {
	    // The position is used as the id.
	    return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
    	final ServiceInfo serviceInfo = mArrayList.get(i);
    	
    	// The three child views are inflated and cached once per row view; recycled views come
    	// back with the holder already in their tag.
    	if(view == null)
	    {
    		final ViewHolder viewHolder = new ViewHolder();
    		
    		LayoutInflater mInflater = LayoutInflater.from(mContext);
    	    view = mInflater.inflate(R.layout.listadapter_service_serviceadd, null);
    	    viewHolder.name = (TextView)view.findViewById(R.id.listadapter_service_serviceadd_textview_name);
    	    viewHolder.describe = (TextView)view.findViewById(R.id.listadapter_service_serviceadd_textview_describe);
    	    viewHolder.addImageView = (ImageView)view.findViewById(R.id.listadapter_service_serviceadd_imageview);
    	    view.setTag(viewHolder);
	    }

        // Read from the tag on every bind, so new and recycled views alike hand the listener below
        // the holder of the row it is set on.
        final ViewHolder viewHolder = (ViewHolder)view.getTag();

    	// Rebound on every call so a recycled view reports its current item
    	view.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			viewHolder.addImageView.setImageResource(R.drawable.activity_service_serviceadd_added);
    			
    			// msg.obj is left unset, so the handler learns which item was tapped only from the
    			// bundle.
    			Message msg=new Message();
    			msg.what= 1;
    			Bundle bundle=new Bundle();
    			bundle.putSerializable("com.tutor.objecttran.ser", serviceInfo);
    			msg.setData(bundle);
    			mHandler.sendMessage(msg);
    		}
    	});

    	if(serviceInfo != null)
	    {
    		viewHolder.name.setText(serviceInfo.getName());
    		viewHolder.describe.setText(serviceInfo.getDescribe());
    		// Rebinding resets the icon from isAdded, so a recycled row never keeps the added
    		// image of an earlier item.
    		if (serviceInfo.isAdded()) {
    			viewHolder.addImageView.setImageResource(R.drawable.activity_service_serviceadd_added);
			} else {
				viewHolder.addImageView.setImageResource(R.drawable.activity_service_serviceadd_add);
			}
	    }
	    return view;
    }
    
    private static class ViewHolder
    {
    	TextView name;
    	TextView describe;
    	ImageView addImageView;
    }
}
