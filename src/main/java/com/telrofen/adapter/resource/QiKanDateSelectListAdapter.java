/*
 * Shows a single-choice list of SimpleListItem entries, each row a display name with a check icon.
 * A tap marks the tapped item checked and all others unchecked and asks the list to redraw. It
 * then sends the handler a message with what 1, this adapter in obj and the tapped item in the
 * data bundle. The check state lives on the items themselves, so whatever state they arrive with
 * is drawn as is until the first tap.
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

public class QiKanDateSelectListAdapter extends BaseAdapter {
    private Context mContext=null;
    private Handler mHandler=null;
    private ArrayList<SimpleListItem> mArrayList=new ArrayList<SimpleListItem>();
    
    public QiKanDateSelectListAdapter(Context mContext) {
        super();
        updateContext(mContext);
    }
    
    public QiKanDateSelectListAdapter(Context mContext, Handler mHandler) {
		super();
		updateContext(mContext);
		updateHandler(mHandler);
	}
    
    public void updateContext(Context mContext){
    	this.mContext=mContext;
    }
    
    public void updateHandler(Handler mHandler){
    	this.mHandler=mHandler;
    }
    
    /**
     * Compares ids with equals, so every item sharing the tapped item's id ends up checked; each
     * item's getId must be non-null.
     */
    private void updateSelect(SimpleListItem simpleListItem){
    	for(int i=0;i<mArrayList.size();i++){
    		if(mArrayList.get(i).getId().equals(simpleListItem.getId()))
    			mArrayList.get(i).setCheckState(true);
    		else
    			mArrayList.get(i).setCheckState(false);
    	}
    	// The items are updated and the list told to redraw before the click handler sends its
    	// message.
    	super.notifyDataSetChanged();
    }

    public void removeAll(){
    	mArrayList.clear();
    }
    
    public void addItem(SimpleListItem object) {
        mArrayList.add(object);
    }
    
    public void addItemArrayList(ArrayList<SimpleListItem> arrayList){
    	for(int i=0;i<arrayList.size();i++){
    		mArrayList.add(arrayList.get(i));
    	}
    }
    
    public int getCount() {
        return mArrayList.size();
    }

    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
    	
    	// Fetched first and captured as final so the listener set on a recycled view refers to
    	// this position's item.
    	final SimpleListItem simpleListItem=mArrayList.get(index);
    	
    	ViewHolder viewHolder;
        if (convertView == null) {
        	viewHolder=new ViewHolder();              
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listadapter_resource_qikan, null);
            
            viewHolder.name=(TextView)convertView.findViewById(R.id.listadapter_resource_qikan_textview);
            viewHolder.icon=(ImageView)convertView.findViewById(R.id.listadapter_resource_qikan_imageview);
            
            convertView.setTag(viewHolder);
        }else {
        	viewHolder = (ViewHolder) convertView.getTag();  
		}
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSelect(simpleListItem);
				
				Message msg=new Message();
	        	msg.what=1;
	        	msg.obj=QiKanDateSelectListAdapter.this;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", simpleListItem);
	            msg.setData(bundle);
	            mHandler.sendMessage(msg);
			}
		});
        
        if(simpleListItem!=null){
        	// Both colors are read from resources on every bind.
        	final int normalTextColor=mContext.getResources().getColor(R.color.textcolor_737373);
        	final int selectTextColor=mContext.getResources().getColor(R.color.textcolor_3ea8fd);
        	viewHolder.name.setText(simpleListItem.getDisplayName());
        	
        	if(simpleListItem.getCheckState()){
        		viewHolder.icon.setVisibility(View.VISIBLE);
        		viewHolder.name.setTextColor(selectTextColor);
        	}else{
        		// INVISIBLE keeps the icon's space, so names stay aligned whether or not their row
        		// is checked.
        		viewHolder.icon.setVisibility(View.INVISIBLE);
        		viewHolder.name.setTextColor(normalTextColor);
        	}
        }
        
        return convertView;
    }
    
    private static class ViewHolder{
    	public TextView name;
    	public ImageView icon;
    }

}
