/*
 * Binds SimpleTableItem rows from a fresh inflation each time, filling a label and either value
 * text or a caller-supplied view. updateDisplay sets one background and text style for every row,
 * read on each getView, so calling it and then notifyDataSetChanged restyles the whole table. Taps
 * go to the Handler as messages. The adapter never redraws by itself when items are added or
 * cleared.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleTableItem;

import java.util.ArrayList;

/**
 * Label and value rows; an item's value view, when it has one, is shown in place of the value
 * text. A row tap sends what 1 with this adapter as obj and the item in the bundle.
 */
public class SimpleTableAdapter extends BaseAdapter {
	private int mCols = 2;
	private Context mContext = null;
	private Handler mHandler = null;
	private int mBgColor = 0;
	private int mLabelSize = 0;
	private int mLabelColor = 0;
	private int mValueSize = 0;
	private int mValueColor = 0;
	private ArrayList<SimpleTableItem> mArrayList = new ArrayList<SimpleTableItem>();

	public SimpleTableAdapter(int cols, Context context, Handler handler) {
		mCols = cols;
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Text sizes are in pixels; 0 keeps the layout's text style.
	 */
	public void updateDisplay(int bgColor, int labelSize, int labelColor, int valueSize, int valueColor) {
		mBgColor = bgColor;
		mLabelSize = labelSize;
		mLabelColor = labelColor;
		mValueSize = valueSize;
		mValueColor = valueColor;
	}

	public void addItem(SimpleTableItem item) {
		mArrayList.add(item);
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
		// Not recycled: a row may hold the caller's own view.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_simple_table_row, parent, false);
		final SimpleTableItem item = mArrayList.get(position);
		TextView labelTextView = (TextView) convertView.findViewById(R.id.listadapter_simple_table_textview_label);
		TextView valueTextView = (TextView) convertView.findViewById(R.id.listadapter_simple_table_textview_value);
		FrameLayout valueLayout = (FrameLayout) convertView.findViewById(R.id.listadapter_simple_table_framelayout_value);

		// Applied unconditionally; the default 0 is transparent and replaces any background the
		// layout set.
		convertView.setBackgroundColor(mBgColor);
		labelTextView.setText(item.getName());
		if (mLabelSize > 0) {
			labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
			labelTextView.setTextColor(mLabelColor);
		}
		if (mValueSize > 0) {
			valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueSize);
			valueTextView.setTextColor(mValueColor);
		}
		View valueView = item.getValueView();
		if (valueView != null) {
			// A view can have only one parent and addView throws IllegalStateException otherwise,
			// so it is first detached from the row it was shown in before, as when a scroll
			// rebuilds that row.
			if (valueView.getParent() != null) {
				((ViewGroup) valueView.getParent()).removeView(valueView);
			}
			valueTextView.setVisibility(View.GONE);
			valueLayout.addView(valueView);
		} else {
			// getValue is shown only when there is no value view.
			valueTextView.setText(item.getValue());
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = SimpleTableAdapter.this;
				msg.what = 1;
				Bundle bundle = new Bundle();
				// Same key as the list adapter uses, so one Handler can read the item the same
				// way.
				bundle.putSerializable("com.tutor.objecttran.ser", item);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
