/*
 * Lists issue entries as circular badges labelled "NO." plus the issue value, with one selection
 * highlighted. addItem and addAllItems call notifyDataSetChanged themselves, while removeAll does
 * not. A tap marks every entry with the same qi string selected and the rest unselected and
 * redraws. It then sends the handler what 1 with this adapter in obj and the tapped entry in the
 * data bundle.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.QiKanQiInfo;

import java.util.ArrayList;

public class QiKanQiAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<QiKanQiInfo> mArrayList = new ArrayList<QiKanQiInfo>();

	public QiKanQiAdapter() {
		super();
	}

	public QiKanQiAdapter(Context mContext, Handler mHandler) {
		super();
		
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	public QiKanQiAdapter(Context mContext, ArrayList<QiKanQiInfo> mArrayList, Handler mHandler) {
		super();

		this.mContext = mContext;
		this.mHandler = mHandler;
		// The passed list is kept, not copied, so removeAll also clears the caller's list.
		this.mArrayList = mArrayList;
	}

	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(QiKanQiInfo qikanqiinfo) {
		mArrayList.add(qikanqiinfo);
		
		super.notifyDataSetChanged();
	}

	public void addAllItems(ArrayList<QiKanQiInfo> _arrayList) {
		// A null or empty argument adds nothing, but the list is still told to redraw.
		if (_arrayList != null && _arrayList.size() > 0) {
			for (int i = 0; i < _arrayList.size(); i++) {
				mArrayList.add(_arrayList.get(i));
			}
		}
		
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// position是从0开始.
		final QiKanQiInfo info = mArrayList.get(position);
		if (convertView == null) {

			ViewHolder viewHolder = new ViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listadapter_qikan_qi, null);
			
			viewHolder.qiTV = (TextView) convertView.findViewById(R.id.listadapter_qikan_qi_tv_num);
			
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		if (info != null) {
			// A null or empty qi shows blank text rather than a bare "NO." prefix.
			if (!TextUtils.isEmpty(info.getQi())) {
				viewHolder.qiTV.setText("NO." + info.getQi());
			} else {
				viewHolder.qiTV.setText("");
			}
			
			// Both branches set text color and background, so a recycled badge never keeps the
			// previous entry's selected look.
			if (info.isSelected()) {
				viewHolder.qiTV.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.qiTV.setBackgroundResource(R.drawable.pub_circle_bg_red);
			}else {
				viewHolder.qiTV.setTextColor(mContext.getResources().getColor(R.color.textcolor_696969));
				viewHolder.qiTV.setBackgroundResource(R.drawable.pub_circle_bg_white_frame_gray);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDisplay(info);
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = QiKanQiAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}
	
	private void updateDisplay(QiKanQiInfo info) {
		for (int i = 0; i < mArrayList.size(); i++) {
			// Matches on the qi value by calling equals on the tapped entry's qi, so that value
			// must be non-null; all entries with an equal qi string become selected.
			if (info.getQi().equals(mArrayList.get(i).getQi())) {
				mArrayList.get(i).setSelected(true);
			}else {
				mArrayList.get(i).setSelected(false);
			}
		}
		
		super.notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView qiTV;
	}
}
