/*
 * Shows a list of year entries where one is marked selected, drawing that year's text in red and
 * the others in the normal text colour. addItem, addAll and removeAll change the list and refresh
 * it at once. Clicking a row first marks that year as the only selected one, then sends what = 1
 * to mHandler with the adapter as obj and the QiKanYearInfo in the message's Bundle.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.QiKanYearInfo;

import java.util.ArrayList;

public class QiKanYearAdapter extends BaseAdapter{
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<QiKanYearInfo> mArrayList = new ArrayList<QiKanYearInfo>();
	public QiKanYearAdapter(){
		
	}
	
	public QiKanYearAdapter(Context context , Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	public void addItem(QiKanYearInfo info){
		mArrayList.add(info);
		notifyDataSetChanged();
	}
	
	/**
	 * A null or empty list adds nothing, but the list is still refreshed.
	 */
	public void addAll(ArrayList<QiKanYearInfo> al){
		if(al != null && al.size() > 0){
			for (int i = 0; i < al.size(); i++) {
				mArrayList.add(al.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		mArrayList.clear();
		notifyDataSetChanged();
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
		// Read first and kept final so the click listener below uses this row's entry.
		final QiKanYearInfo info = mArrayList.get(position);
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_year, null) ;
				holder.displayTV = (TextView) convertView.findViewById(R.id.listadapter_year_display);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null entry leaves the row's text and colour as they were.
			if(info != null){
				holder.displayTV.setText(info.getYear());
				// Both branches set the colour because a recycled row may still carry the red of a
				// previously selected year.
				if(info.isSelected()){
					holder.displayTV.setTextColor(mContext.getResources().getColor(R.color.red));
				}else{
					holder.displayTV.setTextColor(mContext.getResources().getColor(R.color.textcolor_191919));
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Selection is updated before the message is sent, so the receiver already
					// sees the new selected flags.
					updateDisplay(info);
					Message message = new Message();
					message.what = 1;
					// Lets the receiver tell which adapter sent the message.
					message.obj = QiKanYearAdapter.this;
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", info);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			});
		return convertView;
	}

	class ViewHolder{
		TextView displayTV ;  
	}
	
	
	/**
	 * Matches by year string, not by object: every entry with an equal year is set selected and
	 * all others cleared. For example, with years A, B and C, tapping B leaves only B selected,
	 * and the list is then redrawn.
	 */
	private void updateDisplay(QiKanYearInfo info){
		for (int j = 0; j < mArrayList.size(); j++) {
			if(info.getYear().equals(mArrayList.get(j).getYear())){
				mArrayList.get(j).setSelected(true);
			}else{
				mArrayList.get(j).setSelected(false);
			}
		}
		notifyDataSetChanged();
	}
	
}
