/*
 * Shows shelf entries as grid cells with a cover image or, lacking one, the entry's name, plus
 * download and select buttons. Outside edit mode a tap sends mHandler a message with what 1, obj
 * set to this adapter and the ShelfInfo in a Bundle. In edit mode a tap toggles the entry's
 * selected flag instead, and getSelectedArrayList collects the flagged entries. updateEditState
 * switches between the two modes and rebinds the visible cells.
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

public class ShelfDianZiShuGridAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<ShelfInfo> mArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Reused result list; each getSelectedArrayList call clears and refills it, so an earlier
	 * returned reference changes too.
	 */
	private ArrayList<ShelfInfo> mSelectedArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Chooses the tap behaviour and whether the select button is shown.
	 */
	private boolean bEditing = false;

	public ShelfDianZiShuGridAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}

	public void updateContext(Context context) {
		this.mContext = context;
	}

	public void updateHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void updateEditState(boolean bEditing) {
		this.bEditing = bEditing;
		// Rebinding is needed so every visible cell shows or hides its select button for the new
		// mode.
		notifyDataSetChanged();
	}
	
	/**
	 * Example: with entries A, B, C where only B and C are flagged, returns [B, C] in list order.
	 */
	public ArrayList<ShelfInfo> getSelectedArrayList() {
		mSelectedArrayList.clear();
		for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).isSelected()) {
				mSelectedArrayList.add(mArrayList.get(i));
			}
		}
		return mSelectedArrayList;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(ShelfInfo object) {
		mArrayList.add(object);
	}

	public void addItemArrayList(ArrayList<ShelfInfo> arrayList) {
		for (int i = 0; i < arrayList.size(); i++) {
			mArrayList.add(arrayList.get(i));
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ShelfInfo shelfInfo = mArrayList.get(index);
		
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridadapter_shelf_dianzishu, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.gridadapter_shelf_dianzishu_textview);
			viewHolder.icoIV = (ImageView) convertView
					.findViewById(R.id.gridadapter_shelf_dianzishu_imageview);
			viewHolder.selectedBtn = (ImageButton) convertView
					.findViewById(R.id.gridadapter_shelf_dianzishu_imagebtn_select);
			viewHolder.downloadBtn = (ImageButton) convertView
					.findViewById(R.id.gridadapter_shelf_dianzishu_imagebtn_download);

			convertView.setTag(viewHolder);
		}
		// Valid for both branches because the tag is set whenever this adapter inflates the view.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped cell's button image is updated, so no full notify is needed; the
				// item is read by index at tap time.
				if (bEditing) {
					if (mArrayList.get(index).isSelected()) {
						mArrayList.get(index).setSelected(false);
						viewHolder.selectedBtn
								.setImageResource(R.drawable.fragment_bookshelf_unselected);
					} else {
						mArrayList.get(index).setSelected(true);
						viewHolder.selectedBtn
								.setImageResource(R.drawable.fragment_bookshelf_selected);
					}
				} else {
					Message message = new Message();
					// Passing the adapter lets the handler tell which adapter sent a message whose
					// what value is 1.
					message.obj = ShelfDianZiShuGridAdapter.this;
					message.what = 1;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", shelfInfo);
					message.setData(bundle);
					
					mHandler.sendMessage(message);
				}
			}
		});

		if (shelfInfo != null) {
			// getCoverPath must not return null, since a File cannot be built from a null path.
			File file = new File(shelfInfo.getCoverPath());
			// With a usable cover the name text is cleared; otherwise the image is cleared and the
			// name is shown in its place.
			if (file.exists() && file.isFile()) {
				viewHolder.name.setText("");
				viewHolder.icoIV.setImageBitmap(BitmapFactory.decodeFile(shelfInfo.getCoverPath()));
			} else {
				viewHolder.icoIV.setImageDrawable(null);
				viewHolder.name.setText(shelfInfo.getName());
			}
			
			// The download button appears only while the PDF is not yet present.
			if (shelfInfo.isPdfExisted()) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
			} else {
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			}

			// Both branches set the select button's visibility, so a recycled cell never keeps the
			// previous mode's state.
			if (bEditing) {
				viewHolder.selectedBtn.setVisibility(View.VISIBLE);

				if (shelfInfo.isSelected()) {
					viewHolder.selectedBtn
							.setImageResource(R.drawable.fragment_bookshelf_selected);
				} else {
					viewHolder.selectedBtn
							.setImageResource(R.drawable.fragment_bookshelf_unselected);
				}

			} else {
				viewHolder.selectedBtn.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView icoIV;
		ImageButton selectedBtn;
		ImageButton downloadBtn;
	}
}
