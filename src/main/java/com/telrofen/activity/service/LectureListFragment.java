/*
 * Loads paged lecture and event news for the school in TelroFenDefines.School_Key and shows it in
 * a pull-to-refresh list. queryNewsList queues the request on HttpRequestThread, and mCallBack
 * parses the JSON reply. mCallBack then posts message 4097 (a parsed page) or 4098 (a failure) to
 * mHandler, which updates the shared result list, the adapter and the visible panel. mCurrentPage
 * ties these together: the refresh listeners set it, onSuccess reads it to decide whether to
 * replace or append, and onFailure rolls it back. Tapping a row goes from the adapter through
 * mHandler to NewsDetailActivity.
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
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.service.CollectionListAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.CollectionInfo;
import com.telrofen.vo.service.NewsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述   : 展示最新讲座，活动等信息
 */

public class LectureListFragment extends BaseFragment {
	/**
	 * Kept across view recreation, so onCreateView hands back the same inflated tree instead of
	 * building a new one.
	 */
	private View mView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private ListView mListView = null;
	private CollectionListAdapter mListAdapter = null;
	/**
	 * One-based number of the page last requested. The first load and pull-down reset it to 1,
	 * pull-up increments it, and onFailure decrements it so a failed page is asked for again on
	 * the next pull-up.
	 */
	private int mCurrentPage = 0;
	/**
	 * Holds results from every page loaded so far. The adapter is rebuilt from it, and taps are
	 * matched against it by id.
	 */
	private ArrayList<NewsSearchResult> mNewsSearchResultArrayList = new ArrayList<NewsSearchResult>();
	private Dialog mLoadingDialog = null;
	/**
	 * Set once initViews runs, so a fragment whose view is recreated does not rebind its views or
	 * issue a fresh first-page load.
	 */
	private boolean bUiInited = false;

	private Handler mHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is a row tap sent by the adapter, 4097 carries a parsed page in obj, and
			// 4098 reports a failed request with the rolled-back page number in arg1.
			switch (msg.what) {
				case 1:{
					// Only taps sent by this fragment's adapter are handled. The tapped item
					// carries just id, title and date, so the full result is looked up by id, put
					// in DataStoreOpt under a key, and only that key travels in the intent.
					if (msg.obj == mListAdapter) {
						CollectionInfo collectionInfo = (CollectionInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
						for(int i=0;i<mNewsSearchResultArrayList.size(); i++) {
							if (mNewsSearchResultArrayList.get(i).getId().equals(collectionInfo.getId())) {
								DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mNewsSearchResultArrayList.get(i));
								Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
								intent.putExtra("IntentParam_User1", "DataStoreId_Key");
								startActivity(intent);
								// Leaves the search after the first id match, so duplicate ids
								// open the earliest loaded result once.
								break;
							}
						}
					}
					break;
				}
				case 4097: {
					// arg1 is 1 when the reply was for page 1, so a pull-down replaces the list
					// while later pages append.
					if (msg.arg1 == 1) {
						mNewsSearchResultArrayList.clear();
					}
					mNewsSearchResultArrayList.addAll((ArrayList<NewsSearchResult>) msg.obj);
					// For example, if page 1 comes back with zero items, the cleared list stays
					// empty, so the scroll view with the no-result panel is shown and can still be
					// pulled down to retry.
					if (mNewsSearchResultArrayList != null && mNewsSearchResultArrayList.size()>0) {
						mPullToRefreshScrollView.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						mNoNetWorkRelativeLayout.setVisibility(View.GONE);
						mNoResultRelativeLayout.setVisibility(View.GONE);
					}
					else {
						mPullToRefreshScrollView.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
						mNoNetWorkRelativeLayout.setVisibility(View.GONE);
						mNoResultRelativeLayout.setVisibility(View.VISIBLE);
					}

					updateNewsListView();
					// Hidden rather than dismissed, since the same dialog instance lives until
					// onDestroy dismisses it.
					mLoadingDialog.hide();
					break;
				}
				case 4098: {
					// For example, if the first load fails, the page rolls back from 1 to 0 and
					// arg1 is 0, so the no-network panel replaces the list. If pull-up for page 3
					// fails, arg1 is 2 and loaded items remain.
					String data=(String)msg.obj;
					// A failed later page keeps the loaded items visible so pull-up can ask again.
					if (msg.arg1 <= 0 || mNewsSearchResultArrayList.isEmpty()) {
						mPullToRefreshListView.setVisibility(View.GONE);
						mPullToRefreshScrollView.setVisibility(View.VISIBLE);
						mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
						mNoResultRelativeLayout.setVisibility(View.GONE);
					}
					mLoadingDialog.hide();
					// Ends any running pull animation so the user can pull again after a failure.
					onXListViewLoaded();
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	private IHttpRequestListener mCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String dataSet) {
			try {
				// Page 1 means a fresh load or pull-down, so earlier results are dropped; any
				// later page is appended to them.
				// Items are collected here and merged into the list on the handler's thread.
				ArrayList<NewsSearchResult> pageList = new ArrayList<NewsSearchResult>();
				boolean bFirstPage = (mCurrentPage == 1);

				JSONObject jsonObject = new JSONObject(dataSet);
				int errorCode = jsonObject.getInt("error_code");
				// A non-zero error code is treated like a network failure, which also rolls back
				// mCurrentPage.
				if (0 == errorCode) {
					// Without "content" an empty page is still posted. On page 1 that clears the
					// list and shows the no-result panel.
					if (jsonObject.has("content")) {
						JSONArray JSONArrayResult = jsonObject.getJSONArray("content");
						for(int i = 0; i< JSONArrayResult.length(); i++) {
							NewsSearchResult result = new NewsSearchResult();
							JSONObject jsonObjectResult = (JSONObject)JSONArrayResult.get(i);
							result.setId(jsonObjectResult.getString("id"));
							result.setTitle(jsonObjectResult.getString("title"));
							result.setUrl(jsonObjectResult.getString("url"));
							result.setPubDate(jsonObjectResult.getString("pubdate"));
							result.setAuthor(jsonObjectResult.getString("author"));
							result.setSchoolId(jsonObjectResult.getString("school_id"));
							result.setType(jsonObjectResult.getString("type"));
							result.setContent(jsonObjectResult.getString("content"));
							pageList.add(result);
						}
					}

					mHandler.sendMessage(mHandler.obtainMessage(4097, bFirstPage ? 1 : 0, 0, pageList));
				}
				else {
					onFailure("信息获取失败！");
				}
			}
			catch (JSONException e) {
				// Malformed JSON is reported through the same failure path as a non-zero error
				// code.
				onFailure("信息获取失败！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String result) {
			// Undoes the increment or reset made before the request, so a retry asks for the same
			// page.
			mCurrentPage -= 1;
			Message message = new Message();
			message.what = 4098;
			message.arg1 = mCurrentPage;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts from page 1, and the handler then replaces the list.
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the page after the last one requested. The result is appended by the
			// handler.
			mCurrentPage ++;
			queryNewsList(mCurrentPage);
		}
	};

	/**
	 * The scroll view is shown only for the empty and no-network panels, where pull-down retries
	 * from page 1 and pull-up does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			ViewGroup parent = (ViewGroup)mView.getParent();
			if (parent != null) {
				// A view that still has a parent cannot be returned for attachment again, because
				// Android throws IllegalStateException when adding a view that already has a
				// parent.
				parent.removeView(mView);
			}
		}
		else {
			mView = inflater.inflate(R.layout.fragment_cmn_list, container, false);
		}

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has set mView, which initViews needs for its lookups.
		if (!bUiInited) {
			initViews();
			updateData();
		}
    }

    @Override
    public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
    }
    
    private void initViews() {
		bUiInited = true;
    	// Given mHandler so that row taps come back as message 1 with this adapter as obj.
    	mListAdapter = new CollectionListAdapter(getActivity(), mHandler);
    	mPullToRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.fragment_fcl_listview);
    	mListView = mPullToRefreshListView.getRefreshableView();
    	mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
    	mPullToRefreshListView.setPullLoadEnabled(true);
    	// Reaching the list's end also triggers onPullUpToRefresh, loading the next page without a
    	// manual pull.
    	mPullToRefreshListView.setScrollLoadEnabled(true);
    	mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
    	mNoNetWorkRelativeLayout = (RelativeLayout)mView.findViewById(R.id.fragment_fcl_relativelayout_nonetwork);
    	mNoResultRelativeLayout = (RelativeLayout)mView.findViewById(R.id.fragment_fcl_relativelayout_noresult);
    	mPullToRefreshScrollView = (PullToRefreshScrollView)mView.findViewById(R.id.fragment_fcl_scrollview);

    	LinearLayout scrollLinearLayout = (LinearLayout)mView.findViewById(R.id.fragment_fcl_scrollview_linearlayout);
    	// Moves the panel layout from the pull-to-refresh wrapper into its inner ScrollView, which
    	// is the child that actually scrolls and takes pull gestures.
    	mPullToRefreshScrollView.removeView(scrollLinearLayout);
    	ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
    	mPullToRefreshScrollView.setPullLoadEnabled(true);
    	mPullToRefreshScrollView.setPullRefreshEnabled(true);
    	// Re-adding a view to its current parent would throw, so the layout is added only when it
    	// is not already inside the ScrollView.
    	if (scrollLinearLayout.getParent() != scrollView) {
        	scrollView.addView(scrollLinearLayout);
    	}

    	mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }

    private void updateData() {
		// The dialog appears only for this first load. Pull refreshes rely on the pull header
		// instead, while the handler's hide calls are harmless when it is already hidden.
		mLoadingDialog.show();
		mCurrentPage = 1;
    	queryNewsList(mCurrentPage);
    }
    
    private void queryNewsList(int curPage) {
	    	HashMap param = new HashMap();
	    	// Schools in either listed group send type 3, and every other school sends 0.
	    	int type = 0;
	    	if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
					|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
					|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
					|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
					|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) {
				type = 3;
			}
			else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)
					||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)
					 ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)){
				type = 3;
			}
	    	param.put("action", "get_news"); 
	    	param.put("school_bh", TelroFenDefines.School_Key); 
	    	param.put("page", curPage);
	    	param.put("type", type);
	    	// Asks for 20 items per page. "page" selects which block is returned.
	    	param.put("p_num", 20);
	    	param.put("id", 0);
	    	

	    	HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mCallBack);
	    	// The request runs on HttpRequestThread, so mCallBack reaches the UI only through
	    	// mHandler messages.
	    	HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    
    private void updateNewsListView() {
    	// Refresh states are cleared before the adapter is rebuilt, so the pull headers stop even
    	// if the list is unchanged.
    	onXListViewLoaded();
		// The adapter is emptied and refilled from the whole result list on every update, so it
		// always mirrors mNewsSearchResultArrayList in order.
		mListAdapter.removeAll();

		for(int i=0; i<mNewsSearchResultArrayList.size(); i++) {
			NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(i);
			// The id is carried into each row so a tap can be traced back to its full result in
			// message 1.
			CollectionInfo collectionInfo = new CollectionInfo(newsSearchResult.getId(), newsSearchResult.getTitle(), newsSearchResult.getPubDate());
			mListAdapter.addItem(collectionInfo);
		}
    	
    	mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Ends both pull directions on both views, because either view may have started the request.
     */
    private void onXListViewLoaded(){
    	mPullToRefreshScrollView.onPullDownRefreshComplete();
    	mPullToRefreshScrollView.onPullUpRefreshComplete();
    	mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
    	mPullToRefreshListView.onPullDownRefreshComplete();
    	mPullToRefreshListView.onPullUpRefreshComplete();
		// Always reports more data, so pull-up stays enabled even after a page shorter than 20
		// items.
		mPullToRefreshListView.setHasMoreData(true);
    	mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }
}
