/*
 * Shows the library's overview entries for the school in TelroFenDefines.School_Key and opens one
 * entry's text in LibraryInfoDetailActivity. initView builds the list and scroll panels, then
 * queues a single get_basic_info request with no paging. mCallBack parses the reply into titles
 * for the list and an id-to-content map, then posts message 4097 or 4098 to mHandler, which
 * switches panels and refreshes the adapter. Pull-down on either panel repeats the same request
 * and replaces everything.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述   : 图书馆介绍信息查看
 */

public class LibraryInfoActivity extends BaseActivity {
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private int mCurrentPage = 0;
	/**
	 * Rows shown by the adapter, holding the entry id and title. They are refilled by onSuccess
	 * and copied into the adapter by updateLibraryInfoList.
	 */
	private ArrayList<SimpleListItem> mSimpleListItemArrayList = new ArrayList<>();
	/**
	 * Maps each entry id to its content text, so rows stay light and the text is fetched only when
	 * a row is tapped.
	 */
	private HashMap mWebContentHashMap = new HashMap();
	private PullToRefreshListView mPullToRefreshListView = null;
	private Dialog mLoadingDialog = null;
	private SimpleListAdapter mListAdapter = null;
	private ListView mListView = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1: {
					// Only taps from this activity's adapter are handled. The item handed to the
					// detail screen carries the tapped title in its id field and the looked-up
					// content in its display name field.
					if (msg.obj == mListAdapter) {
						SimpleListItem listItem = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
						SimpleListItem tempItem = new SimpleListItem();
						tempItem.setId(listItem.getDisplayName());
						// If the id is missing from the map, the display name is set to null.
						tempItem.setDisplayName((String) mWebContentHashMap.get(listItem.getId()));

						DataStoreOpt.getInstance().createDataStore(
								"DataStoreId_Key", "Object"
						);
						// The item is passed through DataStoreOpt under a fixed key, and the
						// intent carries only that key.
						DataStoreOpt.getInstance().updateDataStore(
								"DataStoreId_Key", tempItem
						);
						Intent intent = new Intent(LibraryInfoActivity.this, LibraryInfoDetailActivity.class);

						intent.putExtra("IntentParam_User1", "DataStoreId_Key");

						startActivity(intent);
					}
					break;
				}
				case 4097: {
					// The list panel is shown even when the reply had no entries, so the no-result
					// panel is never shown here.
					mPullToRefreshScrollView.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mNoNetWorkRelativeLayout.setVisibility(View.GONE);
					mNoResultRelativeLayout.setVisibility(View.GONE);

					updateLibraryInfoList();
					mLoadingDialog.hide();
					break;
				}
				case 4098: {
					// Any failure, whether network, non-zero error code or bad JSON, shows the
					// no-network panel, whose scroll view can be pulled down to retry.
					mPullToRefreshListView.setVisibility(View.GONE);
					mPullToRefreshScrollView.setVisibility(View.VISIBLE);
					mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
					mNoResultRelativeLayout.setVisibility(View.GONE);
					mLoadingDialog.hide();
					onXListViewLoaded();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private IHttpRequestListener mCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String dataSet) {
			try {
				JSONObject jsonObject = new JSONObject(dataSet);
				int errorCode = jsonObject.getInt("error_code");
				if (0 == errorCode) {
					// Both collections are cleared only on a zero error code, so a failed reload
					// leaves the previous data in them.
					mWebContentHashMap.clear();
					mSimpleListItemArrayList.clear();
					// getJSONArray throws if "content" is absent. That exception is caught below
					// and reported to the handler as a failure.
					JSONArray JSONArrayResult = jsonObject.getJSONArray("content");
					for (int i = 0; i < JSONArrayResult.length(); i++) {
						JSONObject jsonObjectResult = (JSONObject) JSONArrayResult.get(i);
						SimpleListItem item = new SimpleListItem();
						item.setId(jsonObjectResult.getString("id"));
						item.setDisplayName(jsonObjectResult.getString("title"));
						// The id is read from the entry again as the map key, matching the id
						// stored in the list item.
						mWebContentHashMap.put(jsonObjectResult.getString("id"), jsonObjectResult.getString("content"));
						mSimpleListItemArrayList.add(item);
					}

					// The handler rebuilds the adapter from mSimpleListItemArrayList on the UI
					// thread.
					mHandler.sendEmptyMessage(4097);
				} else {
					mHandler.sendEmptyMessage(4098);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4098);
			}
		}

		@Override
		public void onFailure(String result) {
			Message message = new Message();
			message.what = 4098;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Only pull-down has an action, because the whole overview comes in one reply with no further
	 * pages.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			queryLibraryInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			queryLibraryInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, since initView looks up its views.
		setContentView(R.layout.activity_cmn_xlistview);

		initData();
		initView();
	}

	private void initData(){

	}

	private void initView(){
		updateTitle("本馆概况");
		updateLeftImageView(R.drawable.com_title_back);
		int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_24px);
		int textColor = getResources().getColor(R.color.color_black);
		mListAdapter = new SimpleListAdapter(this, mHandler, "Normal");
		mListAdapter.updateTextStyle(textSize, textColor);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.activity_cmn_xlist_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
		mPullToRefreshListView.setPullLoadEnabled(true);
		// Scroll loading is off, so reaching the end of the list does not trigger the empty
		// pull-up handler.
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		mNoNetWorkRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		mNoResultRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
		mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.activity_cmn_xlist_scrollview);

		LinearLayout scrollLinearLayout = (LinearLayout)findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
		// Moves the panel layout from the pull-to-refresh wrapper into its inner ScrollView. This
		// runs once per activity, so the layout is never already attached there.
		mPullToRefreshScrollView.removeView(scrollLinearLayout);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		scrollView.addView(scrollLinearLayout);

		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		// Shown once for the first request and hidden by either handler outcome. Later pull
		// refreshes use only the pull header.
		mLoadingDialog.show();
		queryLibraryInfo();
	}

	private void queryLibraryInfo(){
		HashMap params = new HashMap();
		params.put("action", "get_basic_info");
		params.put("school_bh", TelroFenDefines.School_Key);
		// The reply arrives on mCallBack and reaches the UI through mHandler.
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void updateLibraryInfoList(){
		// The adapter is emptied before copying in the current list, so repeated refreshes do not
		// accumulate rows.
		mListAdapter.removeAll();
		onXListViewLoaded();
		mListAdapter.addItemArrayList(mSimpleListItemArrayList);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Dismissed here because a dialog still attached when its activity is destroyed leaks its
		// window.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();

	}


	private void onXListViewLoaded(){
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Always reports more data, so the pull footer stays usable after every load.
		mPullToRefreshListView.setHasMoreData(true);
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
	}
}
