/*
 * Shows a paged list of news items fetched as JSON over HTTP, and opens a detail screen when an
 * item is tapped. Each request is queued on HttpRequestThread. Its reply goes through mCallBack,
 * which rebuilds the shared result list and posts message 4097 or 4098 to mHandler, where all view
 * changes happen. mCurrentPage tracks the newest page requested and mReplyPage the page of the
 * reply being parsed, so the request listener must set mReplyPage before delegating. The list
 * pages forward on pull-up, while the scroll view shown on error only reloads page 1.
 */
package com.telrofen.activity.service;

import android.annotation.SuppressLint;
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
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.service.CollectionListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.CollectionInfo;
import com.telrofen.vo.service.NewsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {

	/**
	 * Shown in place of the list after a failed request; pulling it down retries page 1.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private ListView mListView = null;
	private CollectionListAdapter mListAdapter = null;
	
	/**
	 * 1-based. Reset to 1 on the first load and on pull-down, incremented on list pull-up,
	 * decremented on every failure that is not discarded as stale.
	 */
	private int mCurrentPage = 0;
	/**
	 * Written only by the request listener's onSuccess, just before mCallBack.onSuccess reads it
	 * to choose between clearing and appending.
	 */
	private int mReplyPage = 0;
	/**
	 * Pages accumulate here in arrival order; both the adapter rebuild and the tap lookup read it.
	 */
	private ArrayList<NewsSearchResult> mNewsSearchResultArrayList = new ArrayList<NewsSearchResult>();
	
	/**
	 * Created in initView, so updateData must not run before initView.
	 */
	private Dialog mLoadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmn_xlistview);
		
		// Order matters: initView creates the views and the dialog that updateData and mHandler
		// use.
		initData();
		initView();
		updateData();
	}

	private void initData() {

	}

	private void initView() {
		updateTitle("新闻动态");
		updateLeftImageView(R.drawable.com_title_back);
		
		// The adapter gets mHandler; handler case 1 only acts when the message's obj is this exact
		// adapter.
		mListAdapter = new CollectionListAdapter(this, mHandler);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		
		mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
		LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
		// A view that already has a parent cannot be added to another one, so the layout is
		// detached first and then placed inside the inner ScrollView returned by
		// getRefreshableView.
		mPullToRefreshScrollView.removeView(scrollLinearLayout);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.addView(scrollLinearLayout);
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setScrollLoadEnabled(true);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}
	
	/**
	 * The dialog is hidden in both handler branches. Starting at page 1 makes the reply replace
	 * any earlier list.
	 */
	private void updateData() {
		mLoadingDialog.show();
		
		mCurrentPage = 1;
		queryNewsList(mCurrentPage);
	}
	
	private void queryNewsList(int iCurrentPage) {
		// Captured per request so that each reply knows which page it answers, even after
		// mCurrentPage has moved on.
		final int iRequestPage = iCurrentPage;
		HashMap<String, Object> jsonParams = new HashMap<String, Object>();
		// Defaults to 0. Each listed school key, in either branch, sends 1; any other key sends 0.
		int iType = 0;
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)){
			iType = 1;
		}else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)){
			iType = 1;
		}
		
		
		jsonParams.put("action", "get_news");
		jsonParams.put("school_bh", TelroFenDefines.School_Key);
		jsonParams.put("page", iCurrentPage);
		jsonParams.put("type", iType);
		// A fixed page size of 20 items. "id" is always sent as 0.
		jsonParams.put("p_num", 20);
		jsonParams.put("id", 0);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, jsonParams, new IHttpRequestListener() {
			
			@Override
			public void onSuccess(String strJsonResult) {
				// A later page requested before a pull-down reset is no longer wanted.
				if(iRequestPage > mCurrentPage){
					return;
				}
				mReplyPage = iRequestPage;
				mCallBack.onSuccess(strJsonResult);
			}
			
			@Override
			public void onFailure(String strMsg) {
				// Example: at page 3 the user pulls down, so mCurrentPage becomes 1. A late
				// failure for page 3 is dropped, so it cannot decrement the counter to 0.
				if(iRequestPage > mCurrentPage){
					return;
				}
				mCallBack.onFailure(strMsg);
			}
		});
		// Replies arrive through the listener above, and view updates are routed through mHandler
		// instead of being made there.
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private IHttpRequestListener mCallBack = new IHttpRequestListener() {
		
		@Override
		public void onSuccess(String strJsonResult) {
			try {
				// The page is the one this reply was requested for. Page 1 replaces
				// the list, and any later page is appended to it.
				if(mReplyPage == 1){
					// The list is cleared before parsing. A page-1 reply that then fails leaves
					// the list empty, but the adapter keeps its old rows because 4098 does not
					// rebuild it.
					mNewsSearchResultArrayList.clear();
				}
				
				JSONObject jsonObject = new JSONObject(strJsonResult);
				// getInt throws JSONException when the key is missing; the catch below turns that
				// into onFailure.
				int result_code = jsonObject.getInt("error_code");
				if(result_code==0){
					// A reply without "content" counts as a success with zero items: 4097 is still
					// posted and the view is rebuilt.
					if(jsonObject.has("content")){
						JSONArray jsonArray = jsonObject.getJSONArray("content");
						for(int i=0; i<jsonArray.length(); i++){
							NewsSearchResult newsSearchResult = new NewsSearchResult();
							JSONObject item = (JSONObject) jsonArray.get(i);
							// getString throws if any field is absent. The remaining items are
							// then skipped, but items already added stay in the list.
							newsSearchResult.setId(item.getString("id"));
							newsSearchResult.setTitle(item.getString("title"));
							newsSearchResult.setUrl(item.getString("url"));
							newsSearchResult.setPubDate(item.getString("pubdate"));
							newsSearchResult.setAuthor(item.getString("author"));
							newsSearchResult.setSchoolId(item.getString("school_id"));
							newsSearchResult.setType(item.getString("type"));
							newsSearchResult.setContent(item.getString("content"));
							mNewsSearchResultArrayList.add(newsSearchResult);
						}
					}
					
					mHandler.sendEmptyMessage(4097);
				}else{
					// A nonzero code is passed on as its text, for example "3".
					onFailure(String.valueOf(result_code));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(e.getMessage());
			}
		}
		
		@Override
		public void onFailure(String strMsg) {
			// Rolls the counter back so that the next pull-up asks for the same page. Example: a
			// pull-up from 2 to 3 fails, the counter returns to 2, and the next pull-up requests 3
			// again.
			mCurrentPage--;
			
			// The failure text travels in obj.
			Message msgMessage = new Message();
			msgMessage.what = 4098;
			msgMessage.obj = strMsg;
			mHandler.sendMessage(msgMessage);
		}
	};
	
	private OnRefreshListener<ListView> mListViewOnRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request. The reply is appended because its mReplyPage is not
			// 1.
			mCurrentPage++;
			queryNewsList(mCurrentPage);
		}
	};
	
	private OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new OnRefreshListener<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// From the error screen this reloads from page 1; a successful reply switches back to
			// the list.
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			//不执行滚动分页
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so messages are handled on its
	 * looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Success: the list replaces the error view and is rebuilt from the whole accumulated
			// list.
			case 4097:
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.GONE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				updateNewsListView();
				
				mLoadingDialog.hide();
				break;
				
			// Failure: the no-network layout is shown inside the scroll view, and the refresh
			// indicators stop.
			case 4098:
				String strMsg = (String)msg.obj;
				
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				
				mLoadingDialog.hide();
				onXListViewLoaded();
				break;
				
			// Finds the first result whose id matches the tapped item; if none matches, nothing
			// happens.
			case 1:
				if(msg.obj == mListAdapter) {
					CollectionInfo collectionInfo = (CollectionInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
					
					for(int i=0; i<mNewsSearchResultArrayList.size(); i++){
						if(mNewsSearchResultArrayList.get(i).getId().equals(collectionInfo.getId())){
							//点击新闻进入新闻详情
							DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
							// The result object is handed over through DataStoreOpt under a key,
							// and only the key name travels in the intent extra.
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mNewsSearchResultArrayList.get(i));
							Intent it = new Intent(NewsListActivity.this, NewsDetailActivity.class);
							it.putExtra("IntentParam_User1", "DataStoreId_Key");
							startActivity(it);
							break;
						}
					}
					
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Rebuilds every row, not only the new page. Example: after three pages, 60 items are added
	 * again.
	 */
	private void updateNewsListView() {
		// Stops both refresh indicators before the rows change.
		onXListViewLoaded();
		
		mListAdapter.removeAll();
		for(int i=0; i<mNewsSearchResultArrayList.size(); i++) {
			NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(i);
			CollectionInfo collectionInfo = new CollectionInfo(newsSearchResult.getId(),newsSearchResult.getTitle(), newsSearchResult.getPubDate());
			mListAdapter.addItem(collectionInfo);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}
	
	/**
	 * 停止刷新event
	 */
	private void onXListViewLoaded() {
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Always true, so pull-up stays enabled even after a page shorter than 20 items.
		mPullToRefreshListView.setHasMoreData(true);
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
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
		// Dismissed, not just hidden, so the dialog window does not outlive the destroyed
		// activity.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}
}
