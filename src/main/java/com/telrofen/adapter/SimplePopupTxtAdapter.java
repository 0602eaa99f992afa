/*
 * Shows a single-choice list of text items for a popup, colouring the chosen item differently from
 * the rest. A click marks that title chosen and every other item unchosen, refreshes the list,
 * then sends a what=1 message to the supplied Handler carrying this adapter and the clicked bean.
 */
package com.telrofen.adapter;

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
import com.telrofen.vo.account.CmnPopupBean;

import java.util.ArrayList;
import java.util.List;

public class SimplePopupTxtAdapter extends BaseAdapter {
	private Context context = null;
	private Handler mHandler = null;
	private List<CmnPopupBean> mPopupBeansList = null;
	
	/**
	 * A non-empty caller list is kept and changed in place; a null or empty one is replaced by a
	 * private new list, so items added later to that empty list do not show.
	 */
	public SimplePopupTxtAdapter(Context context, List<CmnPopupBean> popupBeansList, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		if(popupBeansList != null && popupBeansList.size() > 0) {
			mPopupBeansList = popupBeansList;
		} else {
			mPopupBeansList = new ArrayList<CmnPopupBean>();
		}
	}

	@Override
	public int getCount() {
		return mPopupBeansList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPopupBeansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the click listener reports the item this row is bound to now, not
		// the one the recycled view first showed.
		final CmnPopupBean curPoPupBean = mPopupBeansList.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_popup_cmn_txt, null);
			viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.ipct_tv_txt);
			convertView.setTag(viewHolder);
		}
		// The holder is read from the tag in both branches, so a fresh view and a recycled view
		// follow the same path.
		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.mTitleTV.setText(curPoPupBean.getTitle());
		if(curPoPupBean.isChoose()) {
			viewHolder.mTitleTV.setTextColor(context.getResources().getColor(R.color.textcolor_e6504a));
		} else {
			viewHolder.mTitleTV.setTextColor(context.getResources().getColor(R.color.textcolor_191919));
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The choice is made by title equality, so entries sharing a title are all marked;
				// for titles A, B, A, clicking either A marks positions 0 and 2.
				for(int i=0; i<mPopupBeansList.size(); i++) {
					if(mPopupBeansList.get(i).getTitle().equals(curPoPupBean.getTitle())) {
						mPopupBeansList.get(i).setIsChoose(true);
					} else {
						mPopupBeansList.get(i).setIsChoose(false);					
					}
				}
				// The list is redrawn with the new colours before the handler is told.
				notifyDataSetChanged();
				
				Message msg = new Message();
				// obj lets a receiver that serves several adapters tell which one sent the click;
				// mHandler must be non-null before the first click.
				msg.obj = SimplePopupTxtAdapter.this;
				msg.what = 1;
				Bundle b = new Bundle();
				b.putSerializable("com.tutor.objecttran.ser", curPoPupBean);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}        			
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView mTitleTV = null;
	}
}
