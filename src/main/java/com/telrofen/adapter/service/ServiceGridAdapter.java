/*
 * Fills a grid of ServiceInfo cells, each showing a name and an icon, and colors the name of each
 * entry whose selected flag is set. A tap flags every entry with the tapped name and clears the
 * rest. It then posts a Message to mHandler with what 1, the adapter as obj and the tapped item
 * under a serialized bundle key. updateSelector(int) lets a caller select by position instead. The
 * two text colors are read from resources once in the constructor, so the context passed there
 * must be non-null.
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

public class ServiceGridAdapter extends BaseAdapter
{
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<ServiceInfo> mArrayList;
	/**
	 * Resolved once in the constructor; updateContext does not refresh them.
	 */
	private int mNormalTextColor;
	private int mSelectTextColor;
	
	public ServiceGridAdapter(Context context,Handler handler)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<ServiceInfo>();
    	
    	this.updateContext(context);
    	this.updateHandler(handler);
    	
    	mNormalTextColor = context.getResources().getColor(R.color.textcolor_696969);
    	mSelectTextColor = context.getResources().getColor(R.color.bg_title);
    }
	
	/**
	 * Entries are matched by name, so all entries sharing the tapped name end up flagged, and each
	 * name must be non-null.
	 */
	private void updateSelector(ServiceInfo serviceInfo)
	{
		for (int i = 0; i < mArrayList.size(); i++) 
		{
			if (mArrayList.get(i).getName().equals(serviceInfo.getName())) {
				mArrayList.get(i).setIsSelected(true);
			} else {
				mArrayList.get(i).setIsSelected(false);
			}
			notifyDataSetChanged();
		}
		
	}
    
    /**
     * Nothing checks the index against the list. An index outside it, such as -1, clears every
     * flag instead of throwing.
     */
    public void updateSelector(int selectIndex)
    {
    	for (int i = 0; i < mArrayList.size(); i++) 
		{
			if (selectIndex == i) {
				mArrayList.get(i).setIsSelected(true);
			} else {
				mArrayList.get(i).setIsSelected(false);
			}
			notifyDataSetChanged();
		}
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
	 * Adds without notifying the grid; the caller refreshes it.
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
    	
    	ViewHolder viewHolder;
    	// The cell is inflated once and its name and icon views are cached; recycled cells reuse
    	// the holder from their tag.
    	if(view == null)
    	{
    		viewHolder = new ViewHolder();
    		LayoutInflater mInflater = LayoutInflater.from(mContext);
		    view = mInflater.inflate(R.layout.gridadapter_service, null);
		    
		    viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_service_textview);
    		
    		viewHolder.icon = (ImageView)view.findViewById(R.id.gridadapter_service_imageview);
    		
    		view.setTag(viewHolder);
    	}
    	else
	    {
    		viewHolder = (ViewHolder)view.getTag();
	    }
    	// Visibility is decided on every bind, so a recycled cell matches its current entry.
    	// An icon of -1 means none.
    	if (serviceInfo.getName().equals("")) {
    		viewHolder.name.setVisibility(View.GONE);
    	} else {
    		viewHolder.name.setVisibility(View.VISIBLE);
    	}
    	if(serviceInfo.getIcon() == -1)
    	{
    		viewHolder.icon.setVisibility(View.GONE);
    	}
    	else
    	{
    		viewHolder.icon.setVisibility(View.VISIBLE);
    	}
    	
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flags change before the message is sent, so a handler that redraws already sees
				// the new selection.
				updateSelector(serviceInfo);
				
				Message msg=new Message();
				// Puts the adapter in the message, so the handler can reach it, for example to
				// call updateSelector(int).
				msg.obj = ServiceGridAdapter.this;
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
    		viewHolder.icon.setImageResource(serviceInfo.getIcon());
    		// Both branches set the color, so a recycled cell never keeps the color of the entry
    		// it showed before.
    		if(serviceInfo.isSelected())
    		{
    			viewHolder.name.setTextColor(mSelectTextColor);
    		}
    		else
		    {
    			viewHolder.name.setTextColor(mNormalTextColor);
		    }
	    }
	    return view;
    }
    
    private static class ViewHolder
    {
    	TextView name;
    	ImageView icon;
    }
}
