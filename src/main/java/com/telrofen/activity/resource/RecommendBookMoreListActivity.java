/*
 * Shows a paged list of recommended books fetched over HTTP, with pull-down to reload and
 * scroll-to-bottom to load more. Each query goes onto HttpRequestThread's queue, and
 * mRecommendBookCallBack parses the JSON reply into mRecommendbookSearchResultArrayList. A message
 * to mHandler then switches the visible view and rebuilds the adapter. Cover images are queued on
 * HttpDownLoadThread, whose callbacks also report back through mHandler, as do row taps from the
 * adapter. mCurrentPage is shared by every path: it must be set before queryRecommendBookList
 * runs, and it is rolled back on failure.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.NetWorkOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.resource.BookListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.BookInfo;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBookMoreListActivity extends BaseActivity {
	/* Controls */
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	/**
	 * Holds the results list; the scroll view below holds the no-network and no-result panels, and
	 * only one of the two is shown at a time.
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private ListView mListView = null;
	private BookListAdapter mListAdapter = null;

	/* Datas */
	private String mSearchType = "ALL";
	/**
	 * Page number of the request in flight or last loaded; it stays 0 until updateData sets it to
	 * 1.
	 */
	private int mCurrentPage = 0;
	/**
	 * Every loaded page in order; page 1 clears it, and later pages append to it.
	 */
	private ArrayList<RecommendbookSearchResult> mRecommendbookSearchResultArrayList = new ArrayList<RecommendbookSearchResult>();
	private Dialog mLoadingDialog = null;
	private String mTitle = "";

	/**
	 * All view updates funnel through here, so the HTTP and download callbacks only build
	 * messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter sends the tapped row as a BookInfo; the matching raw result is found
				// by id and put in the data store for the detail screen to read. If no id matches,
				// the detail screen still opens without the store being updated.
				BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
				for (int i = 0; i < mRecommendbookSearchResultArrayList.size(); i++) {
					RecommendbookSearchResult recommendSearchResult = mRecommendbookSearchResultArrayList.get(i);
					if (bookInfo.getId().equals(recommendSearchResult.getId())) {
						DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", recommendSearchResult);
						break;
					}
				}
				Intent intent = new Intent(RecommendBookMoreListActivity.this, QiKanDetailActivity.class);
				intent.putExtra("type", "BookDetail_RecommendBook");
				startActivity(intent);
				break;
			// A page parsed successfully: show the list, hide the scroll view and the no-network
			// panel, and rebuild the adapter from the full accumulated list.
			case 4097:
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mNoNetWorkRelativeLayout.setVisibility(View.GONE);
				mLoadingDialog.hide();
				updateListAdapter(mRecommendbookSearchResultArrayList);
				break;
			// A load failed: show the error text, then swap to the scroll view with the no-network
			// panel, which can be pulled down to retry page 1.
			case 4098:
				String strError = (String) msg.obj;
				Toast.makeText(RecommendBookMoreListActivity.this, strError, Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				mLoadingDialog.hide();
				onXListViewLoaded();
				break;
			case 4099: // From picture download callback
				// Only downloads queued by this screen carry this callback as obj, so only they
				// refresh the rows that show covers.
				if (msg.obj == mRecommendBookDownLoadCallback) {
					mListAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Http request callback function
	 */
	private IHttpRequestListener mRecommendBookCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String result) {
			try {
				// The clear runs before error_code is checked, so a page-1 reply with a non-zero
				// code still empties the list.
				if (mCurrentPage == 1) {// Start update , first should clear the adapter.
					mRecommendbookSearchResultArrayList.clear();
				}
				JSONObject jObject = new JSONObject(result);
				int errorCode = jObject.getInt("error_code");
				if (errorCode == 0) {
					// Results sit in the "content" array of the first element of the outer
					// "content" array; a missing key throws and is reported as a failure.
					JSONObject jObject2 = jObject.getJSONArray("content").getJSONObject(0);
					JSONArray contentArray = jObject2.getJSONArray("content");
					for (int i = 0; i < contentArray.length(); i++) {
						RecommendbookSearchResult recommendbookSearchResult = new RecommendbookSearchResult();
						// Each field is read with getString, so an item missing any of these keys
						// fails the whole page.
						JSONObject jsonObject = (JSONObject) contentArray.get(i);
						recommendbookSearchResult.setId(jsonObject.getString("id"));
						recommendbookSearchResult.setTitle(jsonObject.getString("title"));
						recommendbookSearchResult.setSchoolBh(jsonObject.getString("school_bh"));
						recommendbookSearchResult.setSourceType(jsonObject.getString("source_type"));
						recommendbookSearchResult.setAuthor(jsonObject.getString("author"));
						recommendbookSearchResult.setPubDate(jsonObject.getString("pubdate"));
						recommendbookSearchResult.setContents(jsonObject.getString("contents"));
						recommendbookSearchResult.setClc(jsonObject.getString("clc"));
						recommendbookSearchResult.setUrl(jsonObject.getString("url"));
						recommendbookSearchResult.setIco(jsonObject.getString("ico"));
						recommendbookSearchResult.setImgs(jsonObject.getString("imgs"));
						recommendbookSearchResult.setIsbn(jsonObject.getString("isbn"));
						recommendbookSearchResult.setPress(jsonObject.getString("press"));
						recommendbookSearchResult.setFulltext(jsonObject.getString("fulltext"));
						recommendbookSearchResult.setBh(jsonObject.getString("bh"));
						recommendbookSearchResult.setAbs(jsonObject.getString("abs"));
						mRecommendbookSearchResultArrayList.add(recommendbookSearchResult);
					}
					mHandler.sendEmptyMessage(4097);
				} else {
					onFailure("加载失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure("加载失败");
			}
		}

		@Override
		public void onFailure(String error) {
			// Rolls back the page that failed, so the next load-more asks for it again. For
			// example, if a pull-up moved the page from 2 to 3 and the request fails, the page
			// returns to 2, and the next pull-up asks for page 3 again.
			mCurrentPage--;
			Message message = new Message();
			message.what = 4098;
			message.obj = error;
			mHandler.sendMessage(message);
		}
	};

	/** ListView refresh Listener */
	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// Pull down list to refresh
			// Reloading from the top; the page-1 success path clears the old results.
			mCurrentPage = 1;
			queryRecommendBookList(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // Load more
			// Load-more advances the page before querying, because the query reads mCurrentPage.
			mCurrentPage++;
			queryRecommendBookList(mCurrentPage);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// The scroll view is shown only after a failure, so pulling it down retries from page
			// 1.
			mCurrentPage = 1;
			queryRecommendBookList(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmn_xlistview);
		// initData must run first so initView can use the title passed in the intent.
		initData();
		initView();
		updateData();
	}

	private void initData() {
		if (getIntent().hasExtra("IntentParam_User1")) {
			mSearchType = getIntent().getStringExtra("IntentParam_User1");
		}

		if (getIntent().hasExtra("IntentParam_User2")) {
			mTitle = getIntent().getStringExtra("IntentParam_User2");
		}
	}

	private void updateListAdapter(ArrayList<RecommendbookSearchResult> list) {
		onXListViewLoaded();
		mListAdapter.removeAll();
		ArrayList<BookInfo> arrayList = new ArrayList<BookInfo>();
		for (int i = 0; i < list.size(); i++) {
			RecommendbookSearchResult item = list.get(i);
			// The constructor gets the item's previous cover path; both objects are then given the
			// cache path computed below.
			BookInfo bookRecommendInfo = new BookInfo(item.getId(), item.getTitle(), item.getAuthor(), item.getPress(), item.getCoverPath(), "", 0, 0, 0);
			// Download picture.
			String path = TelroFenDefines.Const_Cache_Dir + item.getIco().split("/")[item.getIco().split("/").length - 1];
			item.setCoverPath(path);
			bookRecommendInfo.setCoverPath(path);
			// Covers download only on Wi-Fi, or when the saved picture setting equals the allow
			// value; otherwise rows keep the cache path without a file being fetched.
			if (NetWorkOpt.isWiFiActive(this) || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
				HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(item.getIco(), path, mRecommendBookDownLoadCallback);
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
			arrayList.add(bookRecommendInfo);
		}
		mListAdapter.addItemArrayList(arrayList);
		// Page 1 rebinds the adapter so a fresh load starts at the top, while later pages only
		// notify and keep the scroll position.
		if (mCurrentPage == 1) {
			mListView.setAdapter(mListAdapter);
		}
		mListAdapter.notifyDataSetChanged();
	}

	private void initView() {
		// Init Title bar
		if (!TextUtils.isEmpty(mTitle)) {
			updateTitle(mTitle);
		} else {
			updateTitle("电子期刊");
		}
		updateLeftImageView(R.drawable.com_title_back);

		// Init XListView
		mListAdapter = new BookListAdapter(this, mHandler);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
		// Pull-up dragging is off; load-more fires when scrolling reaches the bottom of the list
		// instead.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
		// Moves the panel layout into the inner ScrollView, so the no-network and no-result panels
		// scroll and can be pulled to refresh.
		mPullToRefreshScrollView.removeView(linearLayout);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.addView(linearLayout);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

		// Init Other UI contorl
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void updateData() {
		mLoadingDialog.show();
		mCurrentPage = 1;
		queryRecommendBookList(mCurrentPage);
	}

	/**
	 * The page sent comes from mCurrentPage, not from pageNum, so callers set the field first.
	 * Each page asks for 20 items.
	 */
	private void queryRecommendBookList(int pageNum) {
		HashMap<String, Object> httpParamHashMap = new HashMap<String, Object>();
		httpParamHashMap.put("action", "get_common_res_list");
		httpParamHashMap.put("type", "3");
		httpParamHashMap.put("clc", mSearchType);
		httpParamHashMap.put("page", mCurrentPage);
		httpParamHashMap.put("p_num", 20);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, httpParamHashMap, mRecommendBookCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}

	@Override
	public void onRightTextViewClicked(View view) {
		// Search filter , reload data.
		Intent intent = new Intent(RecommendBookMoreListActivity.this, BookTypeListActivity.class);
		// Opens the filter list; the result comes back to onActivityResult under request code 2.
		intent.putExtra("IntentParam_User2", "SharedPreferences_Subject_Classify_QiKan");
		startActivityForResult(intent, 2);
	}

	/**
	 * Loaded.
	 */
	private void onXListViewLoaded() {
		// Ends any refresh animation on both views whichever one started it, and marks the list as
		// always having more data to load.
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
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
		// Elsewhere the dialog is only hidden so it can be shown again; it is dismissed here
		// because the activity is going away.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}

	/** Picture download callback. */
	private IHttpDownLoadListener mRecommendBookDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String savePath) {
			Message message = new Message();
			message.what = 4099;
			// Passing the callback itself as obj lets handleMessage tell these downloads apart by
			// identity.
			message.obj = mRecommendBookDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url, int fileSize, int downloadedSize, int percentage) {
		}

		@Override
		public void onFailure(String url, String error) {
			Message message = new Message();
			message.what = 4100;
			message.obj = error;
			mHandler.sendMessage(message);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the filter screen's reply, started with request code 2; a cancelled pick
		// with no data leaves the current filter and list unchanged.
		if (requestCode == 2 && data != null) {
			mSearchType = data.getStringExtra("IntentParam_User1");
			String curTitle = data.getStringExtra("IntentParam_User2");
			if (!TextUtils.isEmpty(curTitle)) {
				if ("".equals(curTitle)) {
					curTitle = curTitle.substring(1);
				}
				updateTitle(curTitle);
			}
			// A new filter restarts paging at 1, so the page-1 success path replaces the old list.
			mCurrentPage = 1;
			mLoadingDialog.show();
			queryRecommendBookList(mCurrentPage);
		}
	}
}
