/*
 * Binds TextHListItem names to recycled text cells and turns a tap into a Handler message. Items
 * are appended in bulk or cleared with no automatic redraw, so notifyDataSetChanged is the
 * caller's step. The text style from updateTextStyle is read at bind time and applies to every
 * cell.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.TextHListItem;

import java.util.ArrayList;

/**
 * One text cell per TextHListItem. A tap sends what 1 with this adapter as obj and the item as a
 * Parcelable in the bundle.
 */
public class TextHListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private int mTextSize = 0;
	private int mTextColor = 0;
	private ArrayList<TextHListItem> mArrayList = new ArrayList<TextHListItem>();

	public TextHListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * textSize is in pixels; 0 keeps the layout's text style.
	 */
	public void updateTextStyle(int textSize, int textColor) {
		mTextSize = textSize;
		mTextColor = textColor;
	}

	public void addItemArrayList(ArrayList<TextHListItem> itemList) {
		mArrayList.addAll(itemList);
	}

	public void removeAll() {
		mArrayList.clear();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_text_h, parent, false);
		}
		// final so the click listener below can capture it; the listener is replaced on each bind,
		// so a reused cell reports the item it now shows.
		final TextHListItem item = mArrayList.get(position);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.listadapter_text_h_textview_name);
		nameTextView.setText(item.getName());
		if (mTextSize > 0) {
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			nameTextView.setTextColor(mTextColor);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = TextHListAdapter.this;
				msg.what = 1;
				Bundle bundle = new Bundle();
				// Unlike the other adapters, the item goes in as a Parcelable under the same key,
				// so the receiver must read it with getParcelable.
				bundle.putParcelable("com.tutor.objecttran.ser", item);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
