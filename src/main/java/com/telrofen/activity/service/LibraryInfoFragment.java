/*
 * Shows a pull-to-refresh list of library information entries fetched from the server, and opens a
 * detail screen when an entry is tapped. queryLibraryInfo queues a request on the shared HTTP
 * request thread. The listener parses the JSON reply into a list of titled items and an
 * id-to-content map, then posts message 4097 or 4098 to mHandler, so all view changes happen in
 * handleMessage. The handler switches between the list and a scroll view that holds the no-network
 * layout, and stops the animations of both pull widgets. initViews must run before any reply
 * arrives, because the handler uses the views and the dialog it creates.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryInfoFragment extends BaseFragment {
	private View mView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;

	private int mCurrentPage = 0;
	/**
	 * Items from the last good reply; onSuccess clears and refills it, and updateLibraryInfoList
	 * copies it into the adapter.
	 */
	private ArrayList<SimpleListItem> mSimpleListItemArrayList = new ArrayList<SimpleListItem>();
	/**
	 * Maps each item id to its content string from the same reply, so the handler can find the
	 * body of a tapped entry by id.
	 */
	private HashMap mWebContentHashMap = new HashMap();

	private PullToRefreshListView mPullToRefreshListView = null;
	private Dialog mLoadingDialog = null;

	private SimpleListAdapter mListAdapter = null;
	private ListView mListView = null;

	/**
	 * Set by initViews, so a fragment that is re-attached with its retained view neither rebuilds
	 * the UI nor sends another query in onActivityCreated.
	 */
	private boolean bUiInited = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view inflated on an earlier call. It is detached from its old parent first,
		// because a view that still has a parent cannot be added again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_cmn_list, container,
					false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (bUiInited == false) {
			initViews();
			queryLibraryInfo();
		}
	}

	/**
	 * UI初始化
	 */
	private void initViews() {
		bUiInited = true;

		int listItemTextSize = getResources().getDimensionPixelSize(
				R.dimen.textsize_24px);
		int listItemTextColor = getResources()
				.getColor(R.color.color_black);
		mListAdapter = new SimpleListAdapter(getActivity(),mHandler,"Normal");
		mListAdapter.updateTextStyle(listItemTextSize, listItemTextColor);
		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.fragment_fcl_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.shape_divider_line_horizontal_full));
		// Pull-up is enabled, but onPullUpToRefresh is empty, so only a pull-down sends a new
		// query.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

		mNoNetWorkRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.fragment_fcl_relativelayout_nonetwork);
		mNoResultRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.fragment_fcl_relativelayout_noresult);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.fragment_fcl_scrollview);
		LinearLayout scrollLinearlayout = (LinearLayout) mView
				.findViewById(R.id.fragment_fcl_scrollview_linearlayout);
		// The content layout is moved from the pull wrapper into the wrapper's inner ScrollView so
		// it scrolls and can be pulled. The parent check keeps it from being added twice, which
		// would throw.
		mPullToRefreshScrollView.removeView(scrollLinearlayout);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		if (scrollLinearlayout.getParent() != scrollView) {
			scrollView.addView(scrollLinearlayout);
		}
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

		// This dialog is dismissed by the handler when either the 4097 or the 4098 reply arrives.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
		mLoadingDialog.show();
	}

	/**
	 * 请求查询图书馆详情
	 */
	private void queryLibraryInfo() {
		HashMap param = new HashMap();
		param.put("action", "get_basic_info");
		param.put("school_bh", TelroFenDefines.School_Key);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl, param, mCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * 刷新内容
	 */
	private void updateLibraryInfoList() {
		// Replaces the whole list rather than appending, since each reply carries the full set of
		// entries.
		mListAdapter.removeAll();
		onXListViewLoaded();
		mListAdapter.addItemArrayList(mSimpleListItemArrayList);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * XListView停止动画
	 */
	private void onXListViewLoaded() {
		// Both widgets are reset whichever one is visible, so a pull started on either one ends
		// when any reply arrives.
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setHasMoreData(true);
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
	}

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Acts only when obj is this fragment's adapter, which received mHandler in
				// initViews; other senders of what=1 are ignored.
				if (msg.obj == mListAdapter) {
					SimpleListItem simpleListItem = (SimpleListItem) (msg
							.getData().getSerializable(
									"com.tutor.objecttran.ser"));
					// 更新图书馆内容
					SimpleListItem tempItem = new SimpleListItem();
					// The detail item takes the tapped title as its id and the body stored under
					// the tapped id as its display name. For example, an entry with id "3" and
					// title "Hours" becomes id "Hours" with display name
					// mWebContentHashMap.get("3").
					tempItem.setId(simpleListItem.getDisplayName());
					tempItem.setDisplayName((String) mWebContentHashMap
							.get(simpleListItem.getId()));
					// The item is passed through the shared DataStoreOpt store, and only its key
					// travels in the intent extra.
					DataStoreOpt.getInstance().createDataStore(
							"DataStoreId_Key",
							"Object");
					DataStoreOpt.getInstance().updateDataStore(
							"DataStoreId_Key", tempItem);
					// 启动activity
					Intent intent = new Intent(getActivity(),
							LibraryInfoDetailActivity.class);
					intent.putExtra("IntentParam_User1",
							"DataStoreId_Key");
					startActivity(intent);
				}
				break;
			// Posted after a good parse: shows the list, hides both empty-state layouts, refreshes
			// the adapter and closes the dialog.
			case 4097: {
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.GONE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				updateLibraryInfoList();
				mLoadingDialog.dismiss();
			}
				break;
			// Posted for a nonzero error_code or a JSON error. The list is hidden and the scroll
			// view with the no-network layout is shown, so a pull on that view can retry.
			case 4098:{
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				onXListViewLoaded();
			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * ListView刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Re-sends the same query; the reply replaces the list and stops the pull animation.
			queryLibraryInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	
	/**
	 * scrollView刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			queryLibraryInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};

	/**
	 * 回调
	 */
	private IHttpRequestListener mCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject resultObject = new JSONObject(value);
				// Any nonzero error_code goes to onFailure, so the handler shows the no-network
				// screen.
				if (resultObject.getInt("error_code") == 0) {
					// 成功
					mWebContentHashMap.clear();
					mSimpleListItemArrayList.clear();

					JSONArray jsonArray = resultObject
							.getJSONArray("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						// getString throws JSONException if id, title or content is missing, and
						// the catch below then treats the whole reply as a failure.
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						SimpleListItem simpleListItem = new SimpleListItem();
						simpleListItem.setId(jsonObject.getString("id"));
						simpleListItem.setDisplayName(jsonObject
								.getString("title"));
						mWebContentHashMap.put(jsonObject.getString("id"),
								jsonObject.getString("content"));
						mSimpleListItemArrayList.add(simpleListItem);
					}
					mHandler.sendEmptyMessage(4097);
				} else {
					this.onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				this.onFailure("信息获取失败！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};
}
