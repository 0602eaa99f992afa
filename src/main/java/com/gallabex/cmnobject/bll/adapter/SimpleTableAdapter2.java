/*
 * Binds SimpleTableItem2 label-value pairs to recycled rows, with no click handling. Each getView
 * fills both texts and the background every time, so a reused row never keeps another item's
 * values. The optional sizes and colors from updateDisplay apply to every row on the next redraw,
 * which the caller triggers with notifyDataSetChanged.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleTableItem2;

import java.util.ArrayList;

/**
 * Label and value text rows, for display only.
 */
public class SimpleTableAdapter2 extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private int mBgColor = 0;
	private int mLabelSize = 0;
	private int mLabelColor = 0;
	private int mValueSize = 0;
	private int mValueColor = 0;
	private ArrayList<SimpleTableItem2> mArrayList = new ArrayList<SimpleTableItem2>();

	public SimpleTableAdapter2(Context context, Handler handler) {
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

	public void addItem(SimpleTableItem2 item) {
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
		// Rows are reused because each holds only text, unlike SimpleTableAdapter, which may host
		// a caller's view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_simple_table2, parent, false);
		}
		SimpleTableItem2 item = mArrayList.get(position);
		TextView labelTextView = (TextView) convertView.findViewById(R.id.listadapter_simple_table2_textview_label);
		TextView valueTextView = (TextView) convertView.findViewById(R.id.listadapter_simple_table2_textview_value);
		// The default 0 is transparent and replaces any background the layout set.
		convertView.setBackgroundColor(mBgColor);
		labelTextView.setText(item.getName());
		valueTextView.setText(item.getValue());
		// The color is applied only together with a size above 0.
		if (mLabelSize > 0) {
			labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
			labelTextView.setTextColor(mLabelColor);
		}
		if (mValueSize > 0) {
			valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueSize);
			valueTextView.setTextColor(mValueColor);
		}
		return convertView;
	}
}
