/*
 * Fills a list with UserRecommendSearchResult entries, rendering each as label/value rows through
 * a SimpleTableAdapter set on the row's GridView. The entries live in mArrayList and are edited
 * through addItem, addItemArrayList and removeAll. None of these notify the list, so the caller
 * must call notifyDataSetChanged afterwards. A row tap posts a message with what equal to 1 and
 * the tapped entry in a Bundle to the handler passed in or set later.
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
import com.telrofen.vo.account.UserRecommendSearchResult;

import java.util.ArrayList;

/**
 * 荐购列表展示适配器
 * 
 */
public class UserRecommendListAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Null after the one-argument constructor; updateHandler must supply it before a row is
	 * tapped.
	 */
	private Handler mHandler = null;
	/**
	 * Backing data; index in this list is the row position.
	 */
	private ArrayList<UserRecommendSearchResult> mArrayList = new ArrayList<UserRecommendSearchResult>();

	public UserRecommendListAdapter(Context context) {
		updateContext(context);
	}

	public UserRecommendListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}

	public void updateContext(Context context) {
		this.mContext = context;
	}

	public void updateHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addItem(UserRecommendSearchResult object) {
		mArrayList.add(object);
	}

	/**
	 * Copies references one by one, keeping order; a null argument is not accepted.
	 */
	public void addItemArrayList(ArrayList<UserRecommendSearchResult> arrayList) {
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
		// Throws IndexOutOfBoundsException for a position outside zero to getCount() minus one.
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserRecommendSearchResult userRecommendSearchResult = mArrayList
				.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The holder is created only when a new view is inflated; reused views get it back
			// from their tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_simple_table, null);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.listadapter_simple_table_gridview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 为convertView提供点击功能
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				// The entry travels serialized, so the receiver gets a copy rather than the
				// adapter's own object.
				bundle.putSerializable("com.tutor.objecttran.ser",
						userRecommendSearchResult);
				message.setData(bundle);

				mHandler.sendMessage(message);
			}
		});

		// For a null entry no table adapter is built.
		if (userRecommendSearchResult != null) {
			int bgcolor = mContext.getResources().getColor(R.color.color_white);

			int labelSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_26px);
			int labelColor = mContext.getResources().getColor(
					R.color.textcolor_737373);

			int valueSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_26px);
			int valueColor = mContext.getResources().getColor(
					R.color.textcolor_191919);

			// Six rows are added below, in display order, each with a fixed label and one field of
			// the entry.
			SimpleTableAdapter mInfoSimpleTableAdapter = new SimpleTableAdapter(
					2, mContext, mHandler);

			mInfoSimpleTableAdapter.updateDisplay(bgcolor, labelSize,
					labelColor, valueSize, valueColor);

			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "题名",
					userRecommendSearchResult.getTitle()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "责任者",
					userRecommendSearchResult.getAuthor()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "出版信息",
					userRecommendSearchResult.getPubInfo()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "荐购信息",
					userRecommendSearchResult.getDate()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "荐购状态",
					userRecommendSearchResult.getState()));
			mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "处理备注",
					userRecommendSearchResult.getBz()));

			viewHolder.gridView.setAdapter(mInfoSimpleTableAdapter);
		}

		return convertView;
	}

	private static class ViewHolder {
		GridView gridView;
	}

}
