/*
 * Shows the sort options for a popup as a single-choice list; the chosen option gets a highlight
 * text colour and a visible check icon. Clicking a row marks only the options whose name equals
 * the clicked one as chosen and redraws the list. It then sends what = 1 to mHandler, with the
 * adapter as obj and the clicked WenXianSortBean in the message's Bundle. A non-empty list passed
 * to the constructor is kept by reference, so the choose flags are changed on the caller's own
 * beans.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.WenXianSortBean;

import java.util.ArrayList;
import java.util.List;

public class WenXianSortAdapter extends BaseAdapter {
	
	private Context context = null;
	private List<WenXianSortBean> sortTypesList;
	private Handler mHandler = null;

	public WenXianSortAdapter(Context context, List<WenXianSortBean> sortTypeList , Handler handler) {
		this.context = context;
		mHandler = handler;
		// A null or empty list is swapped for a new empty list, so getCount returns 0 rather than
		// touching null.
		if (null != sortTypeList && sortTypeList.size() > 0) {
			this.sortTypesList = sortTypeList;
		} else {
			this.sortTypesList = new ArrayList<>() ;
		}
		
	}

	@Override
	public int getCount() {
		return sortTypesList.size();
	}

	@Override
	public Object getItem(int position) {
		return sortTypesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WenXianSortBean wenXianSortBean = sortTypesList.get(position) ;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_wenxian_sort, null);
			holder.sortTypeTV = (TextView) convertView.findViewById(R.id.ipws_tv_sotyName);
			holder.isCheckIV = (ImageView) convertView.findViewById(R.id.ipws_iv_isChoose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sortTypeTV.setText(wenXianSortBean.getSortName());
		
		// Both branches set the colour and icon because a recycled row may still show another
		// option's chosen state.
		if (wenXianSortBean.isChoose()) {
			holder.sortTypeTV.setTextColor(context.getResources().getColor(R.color.textcolor_e6504a));
			holder.isCheckIV.setVisibility(View.VISIBLE);
		} else {
			holder.sortTypeTV.setTextColor(context.getResources().getColor(R.color.textcolor_191919));
			holder.isCheckIV.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Options are matched by sort name, so two options sharing a name would both be
				// marked chosen; for options A, B and C, tapping B leaves only B chosen.
				for (int i = 0; i < sortTypesList.size(); i++) {
					if (sortTypesList.get(i).getSortName().equals(wenXianSortBean.getSortName())) {
						sortTypesList.get(i).setIsChoose(true);
					} else {
						sortTypesList.get(i).setIsChoose(false);
					}
				}
				
				// The list is redrawn before the message is sent, so the check mark moves even if
				// the receiver closes the popup.
				notifyDataSetChanged();
				
				Message msg = new Message() ;
				// Lets the receiver tell which adapter sent the message.
				msg.obj = WenXianSortAdapter.this ;
				msg.what = 1 ;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", wenXianSortBean);
				msg.setData(bundle);
				mHandler.sendMessage(msg) ;
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		TextView sortTypeTV ;
		ImageView isCheckIV ;
	}
}
