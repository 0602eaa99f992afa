/*
 * Binds shelf entries to grid cells that show name, author, a cover decoded from a local file and
 * download and select buttons. In normal mode a tap posts a message to mHandler with what 1, this
 * adapter as obj and the tapped ShelfInfo serialized in a Bundle. In edit mode a tap only flips
 * the entry's selected flag and its button image. Edit mode is switched through updateEditState,
 * which rebinds the cells, and getSelectedArrayList reads the flags back.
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

public class ShelfGridAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<ShelfInfo> mArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Same list object on every call of getSelectedArrayList, cleared and refilled each time.
	 */
	private ArrayList<ShelfInfo> mSelectedArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Starts false, so taps open entries until updateEditState(true) is called.
	 */
	private boolean bEditing = false;

	public ShelfGridAdapter(Context context, Handler handler) {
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
		// Without this notify, visible cells would keep the select button visibility of the old
		// mode.
		notifyDataSetChanged();
	}
	
	/**
	 * Scans the whole backing list in order; returns an empty list when nothing is flagged.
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
					R.layout.gridadapter_shelf, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.gridadapter_shelf_textview_name);
			viewHolder.author = (TextView) convertView
					.findViewById(R.id.gridadapter_shelf_textview_author);
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.gridadapter_shelf_imageview);
			viewHolder.selectedBtn = (ImageButton) convertView
					.findViewById(R.id.gridadapter_shelf_imagebtn_select);
			viewHolder.downloadBtn = (ImageButton) convertView
					.findViewById(R.id.gridadapter_shelf_imagebtn_download);

			convertView.setTag(viewHolder);
		}
		// Works for fresh and recycled views alike, since every view this adapter inflates carries
		// its holder as the tag.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bEditing) {
					// Toggles the entry currently at index, so the list should not change between
					// binding and tapping without a notify.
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
					// The handler can use obj to tell this adapter's messages from others that
					// also use what 1.
					message.obj = ShelfGridAdapter.this;
					message.what = 1;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", shelfInfo);
					message.setData(bundle);
					
					mHandler.sendMessage(message);
				}
			}
		});

		if (shelfInfo != null) {
			// Name and author are always set, because a recycled cell would otherwise show the
			// previous entry's text.
			viewHolder.name.setText(shelfInfo.getName());
			
			viewHolder.author.setText(shelfInfo.getAuthor());

			File file = new File(shelfInfo.getCoverPath());
			// Only existence is checked, so a directory path also reaches decodeFile.
			if (file.exists()) {
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, which
				// leaves the cover empty.
				viewHolder.cover.setImageBitmap(BitmapFactory.decodeFile(shelfInfo.getCoverPath()));
			} else {
				viewHolder.cover.setImageDrawable(null);
			}

			// In edit mode the button image follows the entry's current selected flag.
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
			
			// The download button is hidden once the PDF is present and shown otherwise.
			if (shelfInfo.isPdfExisted()) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
			} else {
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView author;
		ImageView cover;

		ImageButton selectedBtn;
		ImageButton downloadBtn;
	}
}
