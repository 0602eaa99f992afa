package com.telrofen.adapter.account;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.telrofen.R;

/**
 * Shows the reader's returned loans: the rows of BorrowCurrentListAdapter (title, borrow and expiry
 * times; a tap sends what 1 with the item) without the cover, the renew count and the renew button.
 */
public class BorrowHistoryListAdapter extends BorrowCurrentListAdapter {

	public BorrowHistoryListAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view = super.getView(i, convertView, viewGroup);
		view.findViewById(R.id.listadapter_account_borrowcurrent_imageview_cover).setVisibility(View.GONE);
		view.findViewById(R.id.listadapter_account_borrowcurrent_textview_rentnum).setVisibility(View.GONE);
		view.findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow).setVisibility(View.GONE);
		return view;
	}
}
