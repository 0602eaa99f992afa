/*
 * Shows each borrowing rule as its own one-column table of label/value rows, built with
 * SimpleTableAdapter2 inside a GridView. Row taps are forwarded to a Handler with what = 1 and the
 * rule in a Bundle. Items are added with addItem or addItemArrayList and cleared with removeAll;
 * none of these notify the list, so the caller must call notifyDataSetChanged. Each bind builds a
 * fresh inner adapter from the current mContext and mHandler. As a result, a call to updateContext
 * or updateHandler takes effect from the next getView onward.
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

import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter2;
import com.gallabex.cmnobject.vo.SimpleTableItem2;
import com.telrofen.R;
import com.telrofen.vo.account.BorrowRulesSearchResult;

import java.util.ArrayList;

public class BorrowRulesListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Rules in display order; getView reads from this list by position.
	 */
	private ArrayList<BorrowRulesSearchResult> mArrayList =  new ArrayList<BorrowRulesSearchResult>();

	public BorrowRulesListAdapter(Context context){
		updateContext(context);
	}
	public BorrowRulesListAdapter(Context context, Handler handler){
		updateContext(context);
		updateHandler(handler);
	}
	public void updateContext(Context context){
		mContext = context;
	}
	public void updateHandler(Handler handler){
		mHandler = handler;
	}
	public void removeAll(){
		mArrayList.clear();
	}
	public void addItem(BorrowRulesSearchResult object){
		mArrayList.add(object);
	}
	public void addItemArrayList(ArrayList<BorrowRulesSearchResult> arrayList){
		for(int i = 0; i < arrayList.size(); i++){
			mArrayList.add(arrayList.get(i));
		}
	}
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return mArrayList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final BorrowRulesSearchResult borrowRulesSearchResult = mArrayList.get(i);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_simple_table, null);
			viewHolder.gridView = (GridView)convertView.findViewById(R.id.listadapter_simple_table_gridview);
			// The column count is set only when the row is inflated. It survives recycling because
			// the ViewHolder keeps that same GridView.
			viewHolder.gridView.setNumColumns(1);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call so a recycled row reports its current item
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", borrowRulesSearchResult);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		if(borrowRulesSearchResult != null){
			// Colours and text sizes are read from resources on every bind and must be passed to
			// updateDisplay before any rows are added.
			int row_bg_Color = mContext.getResources().getColor(R.color.color_white);
			int labelTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize_26px);
			int labelTextColor = mContext.getResources().getColor(R.color.textcolor_737373);
			int valueTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize_26px);
			int valueTextColor = mContext.getResources().getColor(R.color.textcolor_191919);

			// A new inner adapter per bind replaces the table a recycled GridView was showing, so
			// no rows from the previous rule carry over.
			SimpleTableAdapter2 mInfoSimpleTableAdapter = new SimpleTableAdapter2(mContext, mHandler);
			mInfoSimpleTableAdapter.updateDisplay(row_bg_Color, labelTextSize, labelTextColor, valueTextSize, valueTextColor);
			// Seven rows in fixed order, each with an empty first argument; field values are
			// passed as returned, with no null check here.
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "借阅规则", borrowRulesSearchResult.getGzmc()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "使用馆藏地", borrowRulesSearchResult.getSygcd()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "图书流通类型", borrowRulesSearchResult.getLtlx()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "最大借阅册数", String.valueOf(borrowRulesSearchResult.getZdcs())));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "借期", String.valueOf(borrowRulesSearchResult.getJq())));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "预约", (borrowRulesSearchResult.getYy())));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem2("", "续借", borrowRulesSearchResult.getXj()));
			viewHolder.gridView.setAdapter(mInfoSimpleTableAdapter);
		}
		return convertView;
	}
	/**
	 * Caches the single GridView so that a recycled row does not look it up again.
	 */
	private static class ViewHolder {
		GridView gridView;
	}
}
