/*
 * Renders each payment record as a table of label/value rows, built with SimpleTableAdapter inside
 * a GridView row. Rows have no click listener here; the Handler is only passed on to the inner
 * table adapter. Records are appended with addItem or addItemArrayList and cleared with removeAll.
 * None of these notify the list, so the caller must call notifyDataSetChanged after a change. Each
 * bind reads resources through mContext, so the Context must be set before the list first draws.
 */
package com.telrofen.adapter.account;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.telrofen.R;
import com.telrofen.vo.account.PayRecordInfo;

import java.util.ArrayList;

public class PayRecordListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Records in display order; getView indexes this list by position.
	 */
	private ArrayList<PayRecordInfo> mArrayList =  new ArrayList<PayRecordInfo>();

	public PayRecordListAdapter(Context context){
		updateContext(context);
	}
	public PayRecordListAdapter(Context context, Handler handler){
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
	public void addItem(PayRecordInfo object){
		mArrayList.add(object);
	}
	/**
	 * Appends without clearing; the argument must be non-null, and its elements are added by
	 * reference.
	 */
	public void addItemArrayList(ArrayList<PayRecordInfo> arrayList){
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
		PayRecordInfo payRecordInfo = mArrayList.get(i);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_payrecord, null);
			// Only the GridView is looked up; everything else in the row comes from the inner
			// table adapter.
			viewHolder.gridView = (GridView)convertView.findViewById(R.id.activity_account_payrecord_gridview_gridview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(payRecordInfo != null){
			// Colours and sizes are read on every bind and passed to updateDisplay before any rows
			// are added.
			int row_bg_Color = mContext.getResources().getColor(R.color.color_white);
			int labelTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize_26px);
			int labelTextColor = mContext.getResources().getColor(R.color.textcolor_737373);
			int valueTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize_26px);
			int valueTextColor = mContext.getResources().getColor(R.color.textcolor_191919);

			// A new inner adapter per bind replaces the table left in a recycled GridView, so a
			// reused row shows only the current record.
			SimpleTableAdapter mInfoSimpleTableAdapter = new SimpleTableAdapter(2, mContext, mHandler);
			mInfoSimpleTableAdapter.updateDisplay(row_bg_Color, labelTextSize, labelTextColor, valueTextSize, valueTextColor);
			// Ten rows in fixed order, each with an empty first argument; values are passed as
			// returned, with no null check here.
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "条码号", payRecordInfo.getTmh()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "ssh", payRecordInfo.getSsh()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "marc_no", payRecordInfo.getMarcNo()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "题名", payRecordInfo.getTitle()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "作者", payRecordInfo.getAuthor()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "结束时间", (payRecordInfo.getEndTime())));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "馆藏处", payRecordInfo.getGcd()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "应缴费", payRecordInfo.getYk()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "实缴费", payRecordInfo.getSj()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "处理状态", payRecordInfo.getZt()));
			viewHolder.gridView.setAdapter(mInfoSimpleTableAdapter);
		}
		return convertView;
	}
	/**
	 * Caches the GridView so that rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		GridView gridView;
	}
}
