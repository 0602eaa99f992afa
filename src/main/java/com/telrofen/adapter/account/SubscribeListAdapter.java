/*
 * Fills a list with reservation search results, showing each one's fields as label/value entries
 * through a SimpleTableAdapter attached to the row's GridView. Rows are built only from
 * mArrayList. addItem, addItemArrayList and removeAll change that list without calling
 * notifyDataSetChanged, so the owner must notify after editing it. Tapping a row sends mHandler a
 * message whose what is 1, with the row's result serialized in a Bundle under the key
 * "com.tutor.objecttran.ser".
 */
package com.telrofen.adapter.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.telrofen.R;
import com.telrofen.vo.account.SubscribeSearchResult;

import java.util.ArrayList;

/**
 * 预约查询列表
 * 
 */
public class SubscribeListAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Receives row taps; it stays null after the one-argument constructor until updateHandler is
	 * called, so it must be set before any row can be tapped.
	 */
	private Handler mHandler = null;
	/**
	 * Display order is insertion order; duplicates are kept as separate rows.
	 */
	private ArrayList<SubscribeSearchResult> mArrayList = new ArrayList<SubscribeSearchResult>();

	public SubscribeListAdapter(Context context) {
		updateContext(context);
	}

	public SubscribeListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}

	public void updateContext(Context context) {
		this.mContext = context;
	}

	public void updateHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(SubscribeSearchResult object) {
		mArrayList.add(object);
	}

	/**
	 * Appends in the given order after the existing entries; the argument must not be null.
	 */
	public void addItemArrayList(ArrayList<SubscribeSearchResult> arrayList) {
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
		// The id is just the position, so it does not follow an item once the list is cleared and
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubscribeSearchResult subscribeSearchResult = mArrayList
				.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating without a parent means the layout's root parameters are not applied; the
			// holder is kept as the tag so a recycled row skips the findViewById lookup.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_simple_table, null);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.listadapter_simple_table_gridview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 为convertView提供点击功能
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				// SubscribeSearchResult must be Serializable for this call to compile, and the
				// receiving handler has to read it back with the same key.
				bundle.putSerializable("com.tutor.objecttran.ser",
						subscribeSearchResult);
				message.setData(bundle);

				mHandler.sendMessage(message);
			}
		});

		if (subscribeSearchResult != null) {
			int bgcolor = mContext.getResources().getColor(R.color.color_white);
			
			int labelSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_26px);
			int labelColor = mContext.getResources().getColor(
					R.color.textcolor_737373);

			int valueSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_26px);
			int valueColor = mContext.getResources().getColor(
					R.color.textcolor_191919);

			// A fresh table adapter is built on every bind and gets eight rows in the order added
			// below, each pairing a fixed label with one getter's value.
			SimpleTableAdapter mInfoSimpleTableAdapter = new SimpleTableAdapter(
					2, mContext, mHandler);

			mInfoSimpleTableAdapter.updateDisplay(bgcolor, labelSize,
					labelColor, valueSize, valueColor);

			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "索书号",
					subscribeSearchResult.getSsh()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "题名",
					subscribeSearchResult.getTitle()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "责任者",
					subscribeSearchResult.getAuthor()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "馆藏地",
					subscribeSearchResult.getGcd()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "预约时间",
					subscribeSearchResult.getDsr()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "截止日期",
					subscribeSearchResult.getEndTime()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "取书地",
					subscribeSearchResult.getQsd()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "状态",
					subscribeSearchResult.getZt()));

			viewHolder.gridView.setAdapter(mInfoSimpleTableAdapter);
		}

		return convertView;
	}

	private static class ViewHolder {
		GridView gridView;
	}

}
