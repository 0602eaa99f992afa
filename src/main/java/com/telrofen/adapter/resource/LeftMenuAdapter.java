/*
 * Presents a two-level menu of MenuBean groups, each holding its own list of MenuChildbean
 * entries, to an ExpandableListView. Each group bean keeps an expand flag that drives its arrow
 * icon. The arrow click updates that flag, and so do the onGroupExpanded and onGroupCollapsed
 * callbacks. Tapping a group row outside the arrow, or a child row, only shows a toast with its
 * position.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.MenuBean;
import com.telrofen.vo.resource.MenuChildbean;

import java.util.ArrayList;

/**
 * Expandable menu adapter. Tapping a group's arrow toggles that group and sends Handler_Opera_Collapse on collapse
 * or Handler_Opera_Expand on expand. The message carries this adapter in obj and the group position in the bundle.
 */
public class LeftMenuAdapter implements ExpandableListAdapter {

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Optional; when null, getGroupView falls back to casting the parent view to
	 * ExpandableListView.
	 */
	private ExpandableListView mListView = null;

	private ArrayList<MenuBean> mArrayList = new ArrayList<MenuBean>();

	public LeftMenuAdapter() {
		super();
	}

	public LeftMenuAdapter(Context mContext, Handler mHandler) {
		super();
		
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	public LeftMenuAdapter(Context mContext, Handler mHandler,
			ArrayList<MenuBean> mArrayList) {
		super();

		this.mContext = mContext;
		this.mHandler = mHandler;

		// The given list is kept as is, not copied, so removeAll and addAll also change the
		// caller's list.
		this.mArrayList = mArrayList;
	}

	public LeftMenuAdapter(Context mContext, Handler mHandler,
			ArrayList<MenuBean> mArrayList, ExpandableListView mListView) {
		super();
		
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mArrayList = mArrayList;
		this.mListView = mListView;
	}

	public void removeAll() {
		mArrayList.clear();
	}

	public void addAll(ArrayList<MenuBean> mArr) {
		for (int i = 0; i < mArr.size(); i++) {
			mArrayList.add(mArr.get(i));
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getGroupCount() {
		return mArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come from each group's own list; a group whose list is empty has zero children.
		return mArrayList.get(groupPosition).getArrayList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mArrayList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mArrayList.get(groupPosition).getArrayList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position; getCombinedChildId joins it with the group id so the result
		// differs across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final MenuBean bean = mArrayList.get(groupPosition);

		// Inflates without a parent and stores the title, arrow container and arrow image in a
		// ViewHolder tag for reuse.
		if (convertView == null) {
			ViewHolder mViewHolder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_single_text, null);

			mViewHolder.mTitleTV = (TextView) convertView
					.findViewById(R.id.ist_tv_text);
			mViewHolder.mArrowsLL = (LinearLayout) convertView
					.findViewById(R.id.ist_ll_arrows);
			mViewHolder.mArrowsIV = (ImageView) convertView
					.findViewById(R.id.ist_iv_arrows);
			convertView.setTag(mViewHolder);
		}

		ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		if (bean != null) {
			mViewHolder.mTitleTV.setText(bean.getTitle());
			// The arrow follows the bean's own expand flag rather than the isExpanded argument, so
			// that flag must stay in step with the list's real state.
			if (bean.isExpand()) {
				mViewHolder.mArrowsIV.setImageResource(R.drawable.icon_arrow_top);
			} else {
				mViewHolder.mArrowsIV
						.setImageResource(R.drawable.icon_arrow_bottom);
			}
		}

		final ExpandableListView listView = mListView != null ? mListView
				: (ExpandableListView) parent;
		mViewHolder.mArrowsLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is changed before collapseGroup or expandGroup, so the arrow drawn on
				// the next redraw already matches; onGroupCollapsed and onGroupExpanded then set
				// the same value again.
				if (bean.isExpand()) {
					mArrayList.get(groupPosition).setExpand(false);
					listView.collapseGroup(groupPosition);

					Message msg = new Message();
					msg.obj = LeftMenuAdapter.this;
					msg.what=TelroFenDefines.Handler_Opera_Collapse;

					Bundle b = new Bundle();
					// groupPosition is boxed to an Integer, which is Serializable; the receiver
					// reads it back under this key.
					b.putSerializable("com.tutor.objecttran.ser", groupPosition);
					msg.setData(b);
					mHandler.sendMessage(msg);

				} else {
					mArrayList.get(groupPosition).setExpand(true);
					listView.expandGroup(groupPosition);

					Message msg = new Message();
					msg.obj = LeftMenuAdapter.this;
					msg.what=TelroFenDefines.Handler_Opera_Expand;

					Bundle b = new Bundle();
					b.putSerializable("com.tutor.objecttran.ser", groupPosition);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
		});

		// Taps on the row outside the arrow do not toggle the group; they only show its position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "groupPosition-->" + groupPosition,
						Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		MenuChildbean childbean = mArrayList.get(groupPosition)
				.getArrayList().get(childPosition);

		if (convertView == null) {

			ChildViewHolder mChild = new ChildViewHolder();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_single_text_child,
					null);

			mChild.mChildTitleTV = (TextView) convertView
					.findViewById(R.id.istc_tv_text);
			convertView.setTag(mChild);
		}

		ChildViewHolder mChild = (ChildViewHolder) convertView.getTag();
		mChild.mChildTitleTV.setText(childbean.getTitle());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "childPos" + childPosition,
						Toast.LENGTH_SHORT).show();

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return mArrayList.isEmpty();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Keeps the bean flag in step whenever the list expands a group, not only when the arrow
		// is used.
		mArrayList.get(groupPosition).setExpand(true);
		Toast.makeText(mContext, "onGroupExpanded-->" + groupPosition,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mArrayList.get(groupPosition).setExpand(false);
		Toast.makeText(mContext, "onGroupCollapsed-->" + groupPosition,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Child ids get the top bit set, with the low 31 bits of the group id placed above the low
		// 32 bits of the child id. For example, group 2 and child 5 give 0x8000000200000005.
		return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32)
				| (childId & 0xFFFFFFFFL);

	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// Group ids are non-negative positions, so their top bit is clear and they never equal a
		// combined child id, which always has it set.
		return groupId;
	}

	/**
	 * Holds the title view of a child row in the row's tag.
	 */
	class ChildViewHolder {
		TextView mChildTitleTV;
	}

	class ViewHolder {
		TextView mTitleTV;
		LinearLayout mArrowsLL;
		ImageView mArrowsIV;
	}
}
