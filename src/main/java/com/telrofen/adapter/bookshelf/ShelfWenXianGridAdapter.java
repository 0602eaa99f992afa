/*
 * Supplies grid cells for ShelfInfo entries shown as a title, an optional rotated corner label and
 * a download button. No add entry is appended, so in edit mode every cell can be selected.
 * updateEditState switches taps between toggling an entry's selected flag and posting message
 * what=1 to the Handler, with the adapter as obj and the entry in a Bundle. getSelectedArrayList
 * gathers the flagged entries afterwards.
 */
package com.telrofen.adapter.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.RotateTextView;
import com.telrofen.R;
import com.telrofen.vo.bookshelf.ShelfInfo;

import java.util.ArrayList;

public class ShelfWenXianGridAdapter extends BaseAdapter {

	/**
	 * Used only for inflating cell layouts.
	 */
	private Context mContext = null;
	/**
	 * Target of tap messages outside edit mode; onClick calls it without a null check.
	 */
	private Handler mHandler = null;

	private ArrayList<ShelfInfo> mArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Shared result buffer that each getSelectedArrayList call clears and refills.
	 */
	private ArrayList<ShelfInfo> mSelectedArrayList = new ArrayList<ShelfInfo>();
	
	/**
	 * True makes taps toggle selection and shows the select buttons.
	 */
	private boolean bEditing = false;
	
	public ShelfWenXianGridAdapter(Context context, Handler handler) {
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
	 * notifyDataSetChanged rebinds all cells so the select buttons follow the new mode; selected
	 * flags persist across the switch.
	 */
	public void updateEditState(boolean editing){
		bEditing = editing;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the same mSelectedArrayList instance each time, not a new list.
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
	 * Does not notify; the caller must call notifyDataSetChanged after refilling.
	 */
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(ShelfInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * Appends in order with no trailing add entry and no notify.
	 */
	public void addItemArrayList(ArrayList<ShelfInfo> arrayList) {
		for(int index = 0; index < arrayList.size(); ++index){
			mArrayList.add(arrayList.get(index));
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
	public View getView(final int index, View view, ViewGroup parent) {
		final ShelfInfo shelfInfo = mArrayList.get(index);
		
		final ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.gridadapter_shelf_wenxian, null);
			viewHolder.name = (TextView)view.findViewById(R.id.gridadapter_shelf_wenxian_textview);
			viewHolder.labelTextView = (RotateTextView)view.findViewById(R.id.gridadapter_shelf_wenxian_textview_label);
			viewHolder.labelImageView = (ImageView)view.findViewById(R.id.gridadapter_shelf_wenxian_imageview_label);
			viewHolder.selectedBtn = (ImageButton)view.findViewById(R.id.gridadapter_shelf_wenxian_imagebtn_select);
			viewHolder.downloadBtn = (ImageButton)view.findViewById(R.id.gridadapter_shelf_wenxian_imagebtn_download);
			// The rotation is set once at inflate time; it belongs to the view, not to any entry,
			// so recycled views keep it.
			viewHolder.labelTextView.setDegrees(-45);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// A new listener on each bind keeps the captured index and entry in step with what the
		// cell now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In edit mode every entry toggles, and the icon is changed in place so no rebind
				// is needed.
				if(bEditing){
					if(mArrayList.get(index).isSelected()){
						mArrayList.get(index).setSelected(false);
						viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_unselected);
					}else{
						mArrayList.get(index).setSelected(true);
						viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_selected);
					}
				}else{
					Message msg = new Message();
					msg.obj = ShelfWenXianGridAdapter.this;
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", shelfInfo);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		
		if(shelfInfo != null){
			viewHolder.name.setText(shelfInfo.getName());
			
			// Select button visibility and icon are recomputed per bind so recycled cells match
			// their current entry.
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
			
			// The download button shows only when the entry reports that no local PDF exists.
			if(shelfInfo.isPdfExisted()){
				viewHolder.downloadBtn.setVisibility(View.GONE);
			}else{
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			}
			
			// A null or empty parent name hides both the label text and its background image.
			if(TextUtils.isEmpty(shelfInfo.getParentName())){
				viewHolder.labelTextView.setVisibility(View.GONE);
				viewHolder.labelImageView.setVisibility(View.GONE);
			}else{
				viewHolder.labelTextView.setVisibility(View.VISIBLE);
				viewHolder.labelImageView.setVisibility(View.VISIBLE);
				
				// The label is capped at four characters: "ABCDEFG" shows "ABCD", while "ABC"
				// shows unchanged. The isEmpty test repeats the outer branch's check, so only the
				// length test decides here.
				if(!TextUtils.isEmpty(shelfInfo.getParentName()) && shelfInfo.getParentName().length() > 4){
					viewHolder.labelTextView.setText(shelfInfo.getParentName().substring(0, 4));
				}else{
					viewHolder.labelTextView.setText(shelfInfo.getParentName());
				}
			}
		}
		
		return view;
	}
	
	private static class ViewHolder{
		TextView name;
		RotateTextView labelTextView;
		ImageView labelImageView;
		ImageButton selectedBtn;
		ImageButton downloadBtn;
	}

}
