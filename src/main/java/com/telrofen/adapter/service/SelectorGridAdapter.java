/*
 * Selection is held in two places. Each entry's selected flag drives its text color and size, and
 * mSelectedSelectorInfo is overwritten by updateSelectorIndex, by a tap and by binding any flagged
 * entry. The display values set by updateDisplay are read inside getView, so they must be in place
 * before the grid first binds its cells. Background color and text height reach a cell only when
 * it is inflated. The add and remove methods change the list without refreshing the grid.
 */
package com.telrofen.adapter.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.SelectorInfo;

import java.util.ArrayList;

/**
 * Grid of SelectorInfo with one selected entry. mType picks the cell layout; a tap selects the
 * entry by name and posts what Handler_SelectorItemClicked with the entry in the bundle.
 */
public class SelectorGridAdapter extends BaseAdapter
{
	public static final String Type_Simple = "Type_Simple";
	public static final String Type_TextImage = "Type_TextImage";
	/**
	 * Compared with equals in getView, so for a cell to be inflated it must be non-null and equal
	 * to one of the two constants.
	 */
	private String mType = Type_Simple;
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<SelectorInfo> mArrayList;
	/**
	 * The update methods keep this in step with the flags, and getView also reassigns it whenever
	 * it binds an entry whose flag is set.
	 */
	private SelectorInfo mSelectedSelectorInfo = null;
	
	/**
	 * Pixel sizes and colors set by updateDisplay; all of them stay 0 until it is called.
	 */
	private int mTextHeight;
	private int mBgColor;
	private int mNormalTextSize;
	private int mNormalTextColor;
	private int mSelectedTextSize;
	private int mSelectTextColor;
	
    public SelectorGridAdapter(String type,Context context,Handler handler)
    {
    	mContext = null;
    	mHandler = null;
    	mArrayList = new ArrayList<SelectorInfo>();
    	mSelectedSelectorInfo = null;
    	
    	this.mType = type;
    	this.mContext = context;
    	this.mHandler = handler;
    }
    
    public SelectorInfo getSelectedSelectorInfo()
    {
    	return mSelectedSelectorInfo;
    }
    
    /**
     * The entry is read first, so an index outside 0..size-1 throws before any flag changes. For
     * example, index 2 of four entries sets entry 2 and clears entries 0, 1 and 3.
     */
    public void updateSelectorIndex(int selectedIndex)
    {
    	mSelectedSelectorInfo = mArrayList.get(selectedIndex);
    	
    	for (int i = 0; i < mArrayList.size(); i++) 
		{
			if (i == selectedIndex) {
				mArrayList.get(i).setSelected(true);
			} else {
				mArrayList.get(i).setSelected(false);
			}
			notifyDataSetChanged();
		}
    }
    
    /**
     * Entries are matched by name rather than identity, so every entry sharing the tapped name
     * gets flagged, and each entry needs a non-null name.
     */
    private void updateSelector(SelectorInfo structosinfo)
	{
		mSelectedSelectorInfo = structosinfo;
    	
		for (int i = 0; i < mArrayList.size(); i++) 
		{
			if (mArrayList.get(i).getName().equals(structosinfo.getName())) {
				mArrayList.get(i).setSelected(true);
			} else {
				mArrayList.get(i).setSelected(false);
			}
			notifyDataSetChanged();
		}
		
	}
    
    /**
     * Text sizes and colors take effect on the next bind of any cell. Background color and the
     * Type_Simple text height are applied only when a cell is inflated, so this must run before
     * the grid is first shown.
     */
    public void updateDisplay(int textHeight,int bgColor,int normalTextSiz,int normalTextColor,int selectedTextSize,int selectTextColor)
    {
    	mTextHeight = textHeight;
    	mBgColor = bgColor;
    	mNormalTextSize = normalTextSiz;
    	mNormalTextColor = normalTextColor;
    	mSelectedTextSize = selectedTextSize;
    	mSelectTextColor = selectTextColor;
    }
	
	/**
	 * Does not notify the grid, and mSelectedSelectorInfo keeps the old entry until something
	 * selects again.
	 */
	public void removeAll()
	{
		mArrayList.clear();
	}
	
	public void addItem(SelectorInfo object)
	{
		this.mArrayList.add(object);
	}
	
	public void addItemArrayList(ArrayList<SelectorInfo> arrayList)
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
    	final SelectorInfo selectorInfo = mArrayList.get(i);
    	
    	ViewHolder viewHolder;
    	// Only the layout for mType is inflated, and only its views are cached, so icon stays null
    	// for Type_Simple.
    	if(view == null)
    	{
    		viewHolder = new ViewHolder();
    		LayoutInflater mInflater = LayoutInflater.from(mContext);
    		if (mType.equals(Type_Simple)) {
    			view = mInflater.inflate(R.layout.gridadapter_selector_simple, null);
    			view.setBackgroundColor(mBgColor);
    			viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_selector_simple_textview);
    			view.setTag(viewHolder);
    			viewHolder.name.setBackgroundColor(mBgColor);
    			viewHolder.name.setHeight(mTextHeight);
			} else if (mType.equals(Type_TextImage)) {
				view = mInflater.inflate(R.layout.gridadapter_selector_textimage, null);
				view.setBackgroundColor(mBgColor);
    			viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_selector_textimage_textview);
    			viewHolder.icon = (ImageView)view.findViewById(R.id.gridadapter_selector_textimage_imageview);
    			view.setTag(viewHolder);
    			viewHolder.name.setBackgroundColor(mBgColor);
    			viewHolder.icon.setBackgroundColor(mBgColor);
			}
    	}
    	else
	    {
    		viewHolder = (ViewHolder)view.getTag();
	    }
    	
    	// Rebound on every call so a recycled view reports its current item
    	view.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Flags and mSelectedSelectorInfo change before the message is posted, so a
    			// handler calling getSelectedSelectorInfo already gets the tapped entry.
    			updateSelector(selectorInfo);
    			
    			Message msg=new Message();
    			msg.what= TelroFenDefines.Handler_SelectorItemClicked;
    			Bundle bundle=new Bundle();
    			bundle.putSerializable("com.tutor.objecttran.ser", selectorInfo);
    			msg.setData(bundle);
    			mHandler.sendMessage(msg);
    		}
    	});
    	
    	if(selectorInfo != null)
    	{
    		viewHolder.name.setText(selectorInfo.getName());
    		if(selectorInfo.isSelected())
    		{
    			viewHolder.name.setTextColor(mSelectTextColor);
    			// Both sizes are applied as raw pixels, not scaled units.
    			viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSize);
    			
        		mSelectedSelectorInfo = selectorInfo;
        		
        		if (mType.equals(Type_TextImage)) {
        			// Only a selected entry has its icon set from getIcon; unselected
        			// Type_TextImage cells keep whatever image their layout or an earlier bind
        			// left.
        			viewHolder.icon.setImageResource(selectorInfo.getIcon());
        		}
    		}
    		else
		    {
    			// Both branches set the color and size, so a recycled cell never keeps the look of
    			// the entry it showed before.
    			viewHolder.name.setTextColor(mNormalTextColor);
    			viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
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
