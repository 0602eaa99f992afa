/*
 * Binds a list of BookInfo records to rows of a book layout, showing name, author, publisher,
 * type, three counts and a cover image loaded from a local file path. Callers fill the adapter
 * with addItem or addItemArrayList and clear it with removeAll. None of these notify the list, so
 * the caller must call notifyDataSetChanged afterwards. setHasNum decides, for every later bind,
 * whether the storeup and available count groups are shown. A tap on a row sends a message with
 * what 1 and that row's BookInfo in its data bundle to the handler given at construction or
 * through updateHandler.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class BookListAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById for these
	 * fields.
	 */
	private static class ViewHolder{
	    public ImageView icon;
	    public TextView name;
	    public TextView author;
	    public TextView authorLabelTV;
	    public TextView publisher;
	    public TextView type;
	    public TextView storeupCount ;
	    public TextView avalibleCount;
	    public TextView collectCount;
	}
	
    private Context mContext=null;
    private Handler mHandler=null;
    private ArrayList<BookInfo> mArrayList=new ArrayList<BookInfo>();
    
    /**
     * When true, getView shows the storeup and available count views with their side labels; when
     * false it sets them GONE. It is read on every bind, so a change appears only after the list
     * redraws.
     */
    private boolean hasNum=false;
    
    /**
     * mHandler stays null here, so a handler must be set through updateHandler before the first
     * row tap.
     */
    public BookListAdapter(Context context) {
        super();
        updateContext(context);
    }
    public BookListAdapter(Context mContext, Handler mHandler) {
		super();
		updateContext(mContext);
		updateHandler(mHandler);
	}
    
    public void setHasNum(boolean hasNum) {
		this.hasNum = hasNum;
	}
    
    public void updateContext(Context mContext){
    	this.mContext=mContext;
    }
    
    public void updateHandler(Handler mHandler) {
    	this.mHandler=mHandler;
    }

    public void removeAll(){
    	mArrayList.clear();
    }
    
    public void addItem(BookInfo object) {
        mArrayList.add(object);
    }
    
    /**
     * Appends the elements in order; the argument list itself is not kept, so later changes to it
     * do not reach this adapter.
     */
    public void addItemArrayList(ArrayList<BookInfo> arrayList){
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

    /**
     * The id is just the position, so it shifts when items are added before this one or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewHolder;
        // New rows are inflated without a parent and their views stored in a ViewHolder tag;
        // recycled rows reuse that tag.
        if (convertView == null) {
        	viewHolder=new ViewHolder();              
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listadapter_resource_bookrecommend, null);
            viewHolder.icon=(ImageView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_imageview_cover);
            viewHolder.name=(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_name);
            viewHolder.author=(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_author);
            viewHolder.authorLabelTV = (TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_authorlabel);
            viewHolder.publisher=(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_publish);
            viewHolder.type=(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_type);
            viewHolder.storeupCount =(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_count);
            viewHolder.avalibleCount=(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_count);
            viewHolder.collectCount =(TextView)convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_collect);
            
            convertView.setTag(viewHolder);    
        }else {
        	viewHolder = (ViewHolder) convertView.getTag();  
		}
        
        // These six views are looked up by id on every bind instead of through the holder. They
        // must be reset each time because a recycled row keeps whatever visibility its previous
        // bind gave it.
        if (hasNum) {
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_right).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_count).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_left).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_right).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_count).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_left).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_right).setVisibility(View.GONE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_count).setVisibility(View.GONE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_storeup_left).setVisibility(View.GONE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_right).setVisibility(View.GONE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_count).setVisibility(View.GONE);
        	convertView.findViewById(R.id.listadapter_resource_bookrecommend_textview_avalible_left).setVisibility(View.GONE);
		}
        
        // Captured as final so the click listener, rebuilt on each bind, sends the book at this
        // position rather than the one the recycled view showed before.
        final BookInfo bookRecommendInfo=mArrayList.get(index);
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=1;
				Bundle bundle=new Bundle();
				// The receiver reads the book back from the message bundle under this same key.
				bundle.putSerializable("com.tutor.objecttran.ser", bookRecommendInfo);
	            msg.setData(bundle);
	            mHandler.sendMessage(msg);
			}
		});
        
        if(bookRecommendInfo!=null){
        	viewHolder.name.setText(bookRecommendInfo.getName());
        	viewHolder.author.setText(bookRecommendInfo.getAuthor());
        	// TextUtils.isEmpty treats null as empty, so a missing author hides both the label and
        	// the value; the else branch shows them again on a recycled row.
        	if (TextUtils.isEmpty(bookRecommendInfo.getAuthor())) {
				viewHolder.authorLabelTV.setVisibility(View.GONE);
				viewHolder.author.setVisibility(View.GONE);
			}else{
				viewHolder.authorLabelTV.setVisibility(View.VISIBLE);
				viewHolder.author.setVisibility(View.VISIBLE);
			}
        	viewHolder.publisher.setText(bookRecommendInfo.getPublisher());
        	viewHolder.type.setText(bookRecommendInfo.getType());
        	// String.valueOf turns each count into text; if a count is an int, passing it straight
        	// to setText would make it be read as a string resource id.
        	viewHolder.storeupCount.setText(String.valueOf(bookRecommendInfo.getStoreUpCount()));
        	viewHolder.avalibleCount.setText(String.valueOf(bookRecommendInfo.getAvalibleCount()));
        	viewHolder.collectCount.setText(String.valueOf(bookRecommendInfo.getCollectCount()));
        	// Cleared first so a recycled row never keeps the previous book's cover when this book
        	// has no path or its file is missing.
        	viewHolder.icon.setImageDrawable(null);
        	if (!TextUtils.isEmpty(bookRecommendInfo.getCoverPath())) {
        		File f=new File(bookRecommendInfo.getCoverPath());
        		// Only an existing regular file is decoded; a directory or missing path leaves the
        		// image empty, and if decoding fails, decodeFile returns null and the image stays
        		// empty.
        		if (f.exists()&&f.isFile()) {
        			viewHolder.icon.setImageBitmap(BitmapFactory.decodeFile(bookRecommendInfo.getCoverPath()));
				}
			}
        }
        return convertView;
    }

}
