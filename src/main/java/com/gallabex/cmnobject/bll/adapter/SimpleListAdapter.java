/*
 * Binds a list of SimpleListItem to rows built from one layout and reports taps to the Handler
 * passed in. Items are added and cleared through the adapter's own methods, which do not redraw,
 * so the caller calls notifyDataSetChanged afterwards. getView recycles rows, so it resets every
 * icon's visibility and both click listeners on each call. The mType given at construction
 * decides, for all rows alike, which extra icon shows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleListItem;

import java.util.ArrayList;

/**
 * One line of text per SimpleListItem, with a check mark when the item is checked. Type "More"
 * adds an arrow, type "Collect" a star. A row tap sends what 1, a star tap flips the item's collect
 * state and sends what 2; obj is this adapter and the item is in the bundle.
 */
public class SimpleListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private String mType = "";
	private int mTextSize = 0;
	private int mTextColor = 0;
	/**
	 * Position order is row order; getItem and getItemId use the same index.
	 */
	private ArrayList<SimpleListItem> mArrayList = new ArrayList<SimpleListItem>();

	public SimpleListAdapter(Context context, Handler handler, String type) {
		mContext = context;
		mHandler = handler;
		mType = type;
	}

	/**
	 * textSize is in pixels; 0 keeps the layout's text style.
	 */
	public void updateTextStyle(int textSize, int textColor) {
		mTextSize = textSize;
		mTextColor = textColor;
	}

	public void addItem(SimpleListItem item) {
		mArrayList.add(item);
	}

	public void addItemArrayList(ArrayList<SimpleListItem> itemList) {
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

	private void sendMessage(int what, SimpleListItem item) {
		Message msg = new Message();
		// obj lets one Handler serving several adapters tell which one sent the message.
		msg.obj = SimpleListAdapter.this;
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.tutor.objecttran.ser", item);
		msg.setData(bundle);
		// mHandler must not be null; it is used only here, on taps.
		mHandler.sendMessage(msg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so everything below must be set again, or it would show
		// the previous item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_simple_list, parent, false);
		}
		final SimpleListItem listItem = mArrayList.get(position);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.listadapter_simple_list_textview_name);
		ImageView checkImageView = (ImageView) convertView.findViewById(R.id.listadapter_simple_list_imageview_check);
		ImageView moreImageView = (ImageView) convertView.findViewById(R.id.listadapter_simple_list_imageview_more);
		ImageView collectImageView = (ImageView) convertView.findViewById(R.id.listadapter_simple_list_imageview_collect);

		nameTextView.setText(listItem.getDisplayName());
		// With 0 the size and color are left untouched, which on a recycled row means whatever the
		// layout gave it.
		if (mTextSize > 0) {
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			nameTextView.setTextColor(mTextColor);
		}
		checkImageView.setVisibility(listItem.getCheckState() ? View.VISIBLE : View.GONE);
		moreImageView.setVisibility("More".equals(mType) ? View.VISIBLE : View.GONE);
		if ("Collect".equals(mType)) {
			collectImageView.setVisibility(View.VISIBLE);
			collectImageView.setImageResource(listItem.getCollectState() ? R.drawable.cmn_list_collect_on : R.drawable.cmn_list_collect_off);
			// Set anew on each bind so the listener acts on the item now in this row, not the one
			// first bound to it.
			collectImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listItem.setCollectState(!listItem.getCollectState());
					// Redraws the rows so the star shows the new state before the handler hears of
					// it.
					notifyDataSetChanged();
					sendMessage(2, listItem);
				}
			});
		} else {
			collectImageView.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(1, listItem);
			}
		});
		return convertView;
	}
}
