package com.telrofen.adapter.account;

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
import com.telrofen.vo.account.BorrowDetailInfo;

import java.util.ArrayList;

/**
 * Shows the reader's returned loans: title, borrow and expiry times, in the row of
 * BorrowCurrentListAdapter without its cover, renew count and button. A row tap sends what 1 with
 * the item under "com.tutor.objecttran.ser".
 */
public class BorrowHistoryListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;

	private ArrayList<BorrowDetailInfo> mArrayList = new ArrayList<BorrowDetailInfo>();

	public BorrowHistoryListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(BorrowDetailInfo object) {
		mArrayList.add(object);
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
		final BorrowDetailInfo borrowDetailInfo = mArrayList.get(i);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_borrowcurrent, null);
			convertView.findViewById(R.id.listadapter_account_borrowcurrent_imageview_cover).setVisibility(View.GONE);
			convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_rentnum).setVisibility(View.GONE);
			convertView.findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_title)).setText(borrowDetailInfo.getTitle());
		((TextView) convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_borrowtime)).setText(borrowDetailInfo.getBorrowTime());
		((TextView) convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_expiretime)).setText(borrowDetailInfo.getExpireTime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", borrowDetailInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
