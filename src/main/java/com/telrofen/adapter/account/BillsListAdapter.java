/*
 * Lists bill search results, drawing each result as a small label/value table inside a nested
 * GridView. Callers fill the backing list with addItem or addItemArrayList and clear it with
 * removeAll; none of these calls notifyDataSetChanged, so the caller must do that to redraw. A row
 * click posts a what=1 message with that row's result to mHandler, which is set only by the
 * two-argument constructor or by updateHandler.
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
import com.telrofen.vo.account.BillsSearchResult;

import java.util.ArrayList;

public class BillsListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<BillsSearchResult> mArrayList = new ArrayList<BillsSearchResult>();

	/**
	 * Leaves mHandler null; a row click would then fail unless updateHandler is called before any
	 * row is clicked.
	 */
	public BillsListAdapter(Context context) {
		updateContext(context);
	}

	public BillsListAdapter(Context context, Handler handler) {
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
	 * Clears only the data; the list view stays stale until the caller notifies.
	 */
	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(BillsSearchResult object) {
		mArrayList.add(object);
	}

	/**
	 * Appends in order after the existing items; a null list throws.
	 */
	public void addItemArrayList(ArrayList<BillsSearchResult> arrayList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final BillsSearchResult billsSearchResult = mArrayList.get(position);
		// 複用之前的view，并复用其各组件
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_simple_table, null);

			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.listadapter_simple_table_gridview);
			convertView.setTag(viewHolder);
		} else {
			// 从已复用的view中获取其各控件
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is set on every bind because row views are recycled, so each click reports
		// the result now shown in the row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putSerializable("com.tutor.objecttran.ser",
						billsSearchResult);
				msg.setData(b);
				mHandler.sendMessage(msg);					
			}
		});

		// A null entry skips the table, and a recycled row then keeps whatever grid adapter it had
		// before.
		if (billsSearchResult != null) {
			// Colours and text sizes are read from resources on every bind.
			int bgColor = mContext.getResources().getColor(
					R.color.color_white);
			int labelTextSize = mContext.getResources()
					.getDimensionPixelSize(R.dimen.textsize_26px);
			int labelTextColor = mContext.getResources().getColor(
					R.color.textcolor_737373);
			int valueTextSize = mContext.getResources()
					.getDimensionPixelSize(R.dimen.textsize_26px);
			int valueTextColor = mContext.getResources().getColor(
					R.color.textcolor_191919);
			// A new table adapter is built on every bind and given the same handler, so table
			// events go to the same handler as row clicks.
			SimpleTableAdapter mInfoSimpleTableAdapter = new SimpleTableAdapter(
					2, mContext, mHandler);
			mInfoSimpleTableAdapter.updateDisplay(bgColor, labelTextSize,
					labelTextColor, valueTextSize, valueTextColor);
			// Six rows in a fixed order, each pairing a fixed label with one getter of the result
			// and an empty first argument.
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "结算时间",
					billsSearchResult.getJssj()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "结算项目",
					billsSearchResult.getJsxm()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "退款",
					billsSearchResult.getTk()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "交款",
					billsSearchResult.getJk()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "结算方式",
					billsSearchResult.getJsfs()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "票据号",
					billsSearchResult.getPjh()));
			// This replaces the grid adapter that a recycled row had.
			viewHolder.gridView.setAdapter(mInfoSimpleTableAdapter);	
		}

		return convertView;
	}

	private static class ViewHolder {
		GridView gridView = null;
	}
}
