/*
 * Supplies grid cells for a shelf of ShelfInfo entries, and addItemArrayList appends an extra
 * entry with id "00" that is drawn as an add icon. The edit flag set by updateEditState decides
 * what a tap does. In edit mode a tap flips the tapped entry's selected flag and its check icon.
 * Otherwise it posts message what=1 to the Handler, with the adapter as obj and the entry in a
 * Bundle. getSelectedArrayList later gathers the flagged entries, and covers are decoded from a
 * local file path when that file exists.
 */
package com.telrofen.adapter.bookshelf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.bookshelf.ShelfInfo;

import java.io.File;
import java.util.ArrayList;

public class ShelfQiKanGridAdapter extends BaseAdapter {

	/**
	 * Used only to inflate cell layouts, and set through updateContext.
	 */
	private Context mContext = null;
	/**
	 * Receives tap messages outside edit mode; onClick calls sendMessage on it with no null check,
	 * so it must be set before any such tap.
	 */
	private Handler mHandler = null;

	/**
	 * Backs every cell, including each trailing "00" add entry that addItemArrayList appends.
	 */
	private ArrayList<ShelfInfo> mArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Reused result buffer: each getSelectedArrayList call clears and refills this same list, so a
	 * list returned earlier changes too.
	 */
	private ArrayList<ShelfInfo> mSelectedArrayList = new ArrayList<ShelfInfo>();
	
	/**
	 * True makes taps toggle selection and shows the select buttons; false sends taps to mHandler.
	 */
	private boolean bEditing = false;
	
	public ShelfQiKanGridAdapter(Context context, Handler handler) {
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
	 * notifyDataSetChanged rebinds every cell so the select buttons follow the new mode; the
	 * entries' selected flags are left as they are.
	 */
	public void updateEditState(boolean editing){
		bEditing = editing;
		notifyDataSetChanged();
	}
	
	/**
	 * Scans in list order; the "00" entry can only appear if its flag was set elsewhere, because
	 * onClick returns early for that id.
	 */
	public ArrayList<ShelfInfo> getSelectedArrayList(){
		mSelectedArrayList.clear();
		for(int index = 0; index < mArrayList.size(); ++index){
			if(mArrayList.get(index).isSelected()){
				mSelectedArrayList.add(mArrayList.get(index));
			}
		}
		return mSelectedArrayList;
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must notify after refilling.
	 */
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(ShelfInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * Each call adds one more "00" entry after the given items: A, B gives A, B, 00, and an empty
	 * list gives just 00. A second call without removeAll leaves an add cell between the batches.
	 */
	public void addItemArrayList(ArrayList<ShelfInfo> arrayList) {
		for(int index = 0; index < arrayList.size(); ++index){
			mArrayList.add(arrayList.get(index));
		}
		
		//添加【+】按钮
		mArrayList.add(new ShelfInfo("00"));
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
	public View getView(final int index, View view, ViewGroup parent) {
		final ShelfInfo shelfInfo = mArrayList.get(index);
		
		final ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.gridadapter_shelf_qikan, null);
			viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_shelf_qikan_textview);
			viewHolder.icoIV = (ImageView)view.findViewById(R.id.gridadapter_shelf_qikan_imageview);
			viewHolder.selectedBtn = (ImageButton)view.findViewById(R.id.gridadapter_shelf_qikan_imagebtn_select);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// A new listener is bound on every call so a recycled view acts on the entry now at index,
		// not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(bEditing){
					// Null entries and the add cell ignore taps in edit mode, so they never become
					// selected.
					if(shelfInfo == null || "00".equals(shelfInfo.getId())){
						return;
					}
					// Sets the icon directly on the holder so the tap shows at once without a full
					// rebind.
					if(mArrayList.get(index).isSelected()){
						mArrayList.get(index).setSelected(false);
						viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_unselected);
					}else{
						mArrayList.get(index).setSelected(true);
						viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_selected);
					}
				}else{
					// The add cell is sent like any other entry, so the receiver gets the "00" id
					// in the bundle.
					Message msg = new Message();
					msg.obj = ShelfQiKanGridAdapter.this;
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", shelfInfo);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		
		// Real entries show either the cover bitmap with a blank name or the name over an empty
		// image; null and "00" entries take the add-icon branch.
		if(shelfInfo != null && !"00".equals(shelfInfo.getId())){
			if(shelfInfo.getCoverPath() != null){
				File file = new File(shelfInfo.getCoverPath());  
				// Only an existing regular file is decoded; a missing path or a directory falls
				// back to showing the name.
				if(file.exists() && file.isFile()){
					viewHolder.name.setText("");
					viewHolder.icoIV.setImageBitmap(BitmapFactory.decodeFile(shelfInfo.getCoverPath()));
				}else{
					viewHolder.name.setText(shelfInfo.getName());
					viewHolder.icoIV.setImageDrawable(null);
				}
			}else{
				viewHolder.name.setText(shelfInfo.getName());
				viewHolder.icoIV.setImageDrawable(null);
			}
			
			// The check icon is recomputed from the entry on every bind so a recycled cell does
			// not keep another entry's mark.
			if(bEditing){
				viewHolder.selectedBtn.setVisibility(View.VISIBLE);
				if(shelfInfo.isSelected()){
					viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_selected);
				}else{
					viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_unselected);
				}
			}else{
				viewHolder.selectedBtn.setVisibility(View.GONE);
			}
		}else{
			// Clears the name and hides the select button because the recycled cell may last have
			// shown a real entry.
			viewHolder.name.setText("");
			viewHolder.icoIV.setImageResource(R.drawable.icon_qikan_add);
			viewHolder.selectedBtn.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private static class ViewHolder{
		TextView name;
		ImageView icoIV;
		ImageButton selectedBtn;
	}

}
