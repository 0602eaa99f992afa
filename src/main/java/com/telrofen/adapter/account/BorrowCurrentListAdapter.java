/*
 * Binds borrow records to rows that show a cover, title, borrow and expiry times, and renewal
 * status, and reports taps to a Handler. Callers fill the list with addItem or addItemArrayList
 * and clear it with removeAll. None of these calls notifyDataSetChanged, so the caller must notify
 * the list after a change. getView reuses rows through a ViewHolder tag and rebinds two listeners
 * on every call: one for the row and one for the renew button. Each listener puts the item in a
 * Bundle under the same key. Because both listeners call sendMessage on mHandler, a Handler must
 * be set before the user can tap, either through the two-argument constructor or through
 * updateHandler.
 */
package com.telrofen.adapter.account;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BorrowDetailInfo;

import java.io.File;
import java.util.ArrayList;

public class BorrowCurrentListAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Items in display order; getView indexes this list directly by position.
	 */
	private ArrayList<BorrowDetailInfo> mArrayList =  new ArrayList<BorrowDetailInfo>();

	public BorrowCurrentListAdapter(Context context){
		updateContext(context);
	}
	public BorrowCurrentListAdapter(Context context, Handler handler){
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
	public void addItem(BorrowDetailInfo object){
		mArrayList.add(object);
	}
	/**
	 * Appends in order without clearing the list first. The argument must be non-null, and its
	 * elements are added by reference.
	 */
	public void addItemArrayList(ArrayList<BorrowDetailInfo> arrayList){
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
		// Ids are positions, so an item's id shifts whenever items before it are removed or
		// inserted.
		return position;
	}
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final BorrowDetailInfo borrowDetailInfo = mArrayList.get(i);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_borrowcurrent, null);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.listadapter_account_borrowcurrent_imageview_cover);
			viewHolder.title = (TextView)convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_title);
			viewHolder.borrowTime = (TextView)convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_borrowtime);
			viewHolder.expireTime = (TextView)convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_expiretime);
			viewHolder.rentNum = (TextView)convertView.findViewById(R.id.listadapter_account_borrowcurrent_textview_rentnum);
			viewHolder.borrowBtn= (Button)convertView.findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This listener is set again on every bind so that a recycled row reports the item now at
		// its position, not the item it was inflated for. A row tap sends what = 1.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle=new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", borrowDetailInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		if(borrowDetailInfo != null){
			viewHolder.title.setText(borrowDetailInfo.getTitle());
			viewHolder.borrowTime.setText(borrowDetailInfo.getBorrowTime());
			viewHolder.expireTime.setText(borrowDetailInfo.getExpireTime());
			int color = 0;
			// The renew branch needs a nonzero count and a getXjzt flag that is not "no"; a null
			// flag counts as allowed. Example: count 2 with a null flag gives blue text "可以续借2次"
			// and a visible button. Count 0, or flag "no", gives red "不可续借" and hides the button.
			if(borrowDetailInfo.getRentNum() != 0 && (borrowDetailInfo.getXjzt() == null || !("no".equals(borrowDetailInfo.getXjzt())))){
				if(borrowDetailInfo.getRentNum() > 0){
					color = mContext.getResources().getColor(R.color.textcolor_3ea8fd);
					viewHolder.borrowBtn.setVisibility(View.VISIBLE);
					viewHolder.rentNum.setTextColor(color);
					viewHolder.rentNum.setText("可以续借"+String.valueOf(borrowDetailInfo.getRentNum())+"次");
				}
			}else{
				color = mContext.getResources().getColor(R.color.textcolor_da6965);
				// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
				// shift between items.
				viewHolder.borrowBtn.setVisibility(View.INVISIBLE);
				viewHolder.rentNum.setTextColor(color);
				viewHolder.rentNum.setText("不可续借");
			}
			// The cover path must be non-null, because new File(null) throws. When the file is
			// missing, the icon is cleared.
			File file = new File(borrowDetailInfo.getCoverPath());
			if(file.exists()){
				viewHolder.icon.setImageBitmap(BitmapFactory.decodeFile(borrowDetailInfo.getCoverPath()));
			}else{
				viewHolder.icon.setImageDrawable(null);
			}
			// Reset on each bind like the row listener, but sends what = Handler_BookBorrow_ReBook with the same item.
			viewHolder.borrowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = TelroFenDefines.Handler_BookBorrow_ReBook;
					Bundle bundle=new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", borrowDetailInfo);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		}
		
		return convertView;
	}
	/**
	 * Holds the six child views found once per inflated row, so a reused row skips findViewById.
	 * It is stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView borrowTime;
		TextView expireTime;
		TextView rentNum;
		Button borrowBtn;
	}
}
