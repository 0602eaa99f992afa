/*
 * Shows a paged lecture list fetched from a server and opens a detail screen for a tapped entry.
 * updateData and both pull gestures set mCurrentPage and call queryNewsList, which queues a
 * request on the shared HttpRequestThread. mCallBack parses the JSON reply into
 * mNewsSearchResultArrayList and posts 4097 to mHandler; on any error it steps the page back and
 * posts 4098. The handler then shows either the list, rebuilt from the whole accumulated array, or
 * the no-network panel. A message with code 1 from the adapter locates the tapped entry by id and
 * passes it to NewsDetailActivity through DataStoreOpt.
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

public class LectureActivity extends BaseActivity {
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private ListView mListView = null;
	private CollectionListAdapter mListAdapter = null;
	/**
	 * 1 is the first page; pull-up increments this, refresh resets it to 1, and a failure
	 * decrements it. For example, at page 2 a pull-up asks for page 3; if that fails it drops back
	 * to 2, so the next pull-up asks for page 3 again.
	 */
	private int mCurrentPage = 0;
	/**
	 * Holds every page loaded since the last page-1 reply, in arrival order.
	 */
	private ArrayList<NewsSearchResult> mNewsSearchResultArrayList = new ArrayList<NewsSearchResult>();
	private Dialog mLoadingDialog = null;
	//消息句柄
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				// The identity check accepts item taps only from this screen's own adapter.
				if(msg.obj == mListAdapter) {
					CollectionInfo collectionInfo = (CollectionInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
					// The inner break stops at the first id match, so with duplicate ids the
					// earliest loaded entry is opened.
					for(int index = 0; index < mNewsSearchResultArrayList.size(); ++index) {
						if(mNewsSearchResultArrayList.get(index).getId().equals(collectionInfo.getId())) {
							//将一条新闻详细信息发送到新闻详细信息界面中显示
							DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
							// The detail screen receives only the store key through the intent;
							// the entry itself is handed over through the DataStoreOpt singleton.
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mNewsSearchResultArrayList.get(index));
							Intent intent = new Intent(LectureActivity.this, NewsDetailActivity.class);
							intent.putExtra("IntentParam_User1", "DataStoreId_Key");
							startActivity(intent);
							break;
						}
					}
				}
				break;				
			}
			case 4097:{
				// Posted only by onSuccess, this hides both empty-state panels and rebuilds the
				// visible list.
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.GONE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				updateNewsListView();
				mLoadingDialog.hide();
				break;
			}
			case 4098:{
				String noData = (String) msg.obj;
				//网络异常
				mPullToRefreshListView.setVisibility(View.GONE);
				// The scroll view carries the empty-state panels, so it replaces the list.
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
				mNoResultRelativeLayout.setVisibility(View.GONE);
				mLoadingDialog.hide();
				// This stops the pull indicators here, since updateNewsListView is not called on
				// this path.
				onXListViewLoaded();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//完毕事件
	private IHttpRequestListener mCallBack = new IHttpRequestListener() {	
		@Override
		public void onSuccess(String result) {
			//处理数据
			int addedFrom = 0;
			try {
				// A page-1 reply replaces the data and later pages append. The clear happens
				// before parsing, so a page-1 reply that fails to parse also leaves the list
				// empty.
				if(mCurrentPage == 1) {
					mNewsSearchResultArrayList.clear();
				}
				// This records the size before this page's rows so that a parse failure can remove
				// just those rows.
				addedFrom = mNewsSearchResultArrayList.size();
				
				//处理数据
				JSONObject jsonObject1 = new JSONObject(result);
				// A missing key here or in any entry throws JSONException and stops parsing. Rows
				// added before that point are removed and the failure path is taken. A non-zero
				// error_code also takes the failure path.
				int code = jsonObject1.getInt("error_code");
				if(code == 0) {
					// A zero error_code with no "content" key still counts as success; it adds no
					// rows and redraws the list.
					if(jsonObject1.has("content")) {
						JSONArray jsonArray = jsonObject1.getJSONArray("content");
						for(int index = 0; index < jsonArray.length(); ++index) {
							NewsSearchResult newsSearchResult = new NewsSearchResult();
							JSONObject jsonObject2 = (JSONObject) jsonArray.get(index);
							newsSearchResult.setId(jsonObject2.getString("id"));
							newsSearchResult.setTitle(jsonObject2.getString("title"));
							newsSearchResult.setUrl(jsonObject2.getString("url"));
							newsSearchResult.setPubDate(jsonObject2.getString("pubdate"));
							newsSearchResult.setAuthor(jsonObject2.getString("author"));
							newsSearchResult.setSchoolId(jsonObject2.getString("school_id"));
							newsSearchResult.setType(jsonObject2.getString("type"));
							newsSearchResult.setContent(jsonObject2.getString("content"));
							mNewsSearchResultArrayList.add(newsSearchResult);
						}
					}
					mHandler.sendEmptyMessage(4097);
				} else {
					// A non-zero error_code passes the whole response body on as the error text.
					onFailure(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// For example, with 20 rows already held, if the fifth entry of page 2 lacks
				// "url", rows 20 to 23 were added, and subList(20, 24).clear() removes them.
				mNewsSearchResultArrayList.subList(addedFrom, mNewsSearchResultArrayList.size()).clear();
				onFailure(e.getMessage());
			}
		}
		
		@Override
		public void onFailure(String error) {
			//处理结果
			mCurrentPage--;
			Message message = new Message();
			message.what = 4098;
			message.obj = error;
			mHandler.sendMessage(message);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout holds both a pull list and a pull scroll view; the handler shows one at a
		// time.
		setContentView(R.layout.activity_cmn_xlistview);
		initData();
		initView();
		// updateData must follow initView because it shows mLoadingDialog, which initView creates.
		updateData();
	}
	/*
	 * 
	 * 设置数据
	 */
	private void initData() {
	}
	
	/*
	 * 
	 * 初始化视图
	 */
	private void initView() {
		//更新标题
		updateTitle("本馆讲座");
		this.updateLeftImageView(R.drawable.com_title_back);
		//更新列表视图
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
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
		// The panel container is detached first because a view can have only one parent; it is
		// then placed inside the inner ScrollView so the empty-state panels can be pulled to
		// retry.
		mPullToRefreshScrollView.removeView(linearLayout);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		scrollView.addView(linearLayout);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		// Only updateData shows this dialog, but both result paths hide it, including after pull
		// gestures.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}
	
	/*
	 * 
	 * 更新数据
	 */
	private void updateData() {
		mLoadingDialog.show();
		mCurrentPage = 1;
		queryNewsList(mCurrentPage);
	}
	
	/*
	 * 
	 * 请求消息列表
	 */
	private void queryNewsList(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The type stays 0 when School_Key matches none of the listed schools.
		int type = 0;
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu) || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa) || 
			TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc) ||
			TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) {
			type = 8;
		} else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift) || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt) ||
				TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)) {
			type = 1;
		}
		params.put("action", "get_news");
		params.put("school_bh", TelroFenDefines.School_Key);
		params.put("page", page);
		params.put("type", type);
		// 20 rows are requested per page.
		params.put("p_num", 20);
		params.put("id", 0);
		HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mCallBack);
		// The reply arrives through mCallBack, which reads mCurrentPage at that time rather than
		// the page that was requested.
		HttpRequestThread.getInstance().appendQueue(requestInfo);
	}
	
	/*
	 * 
	 * (non-Javadoc)@see com.telrofen.base.BaseActivity#onLeftImageViewClicked(android.view.View)
	 */
	@Override
	public void onLeftImageViewClicked(View v) {
		this.finish();
	}
	
	/*
	 * 
	 * 更新新闻列表
	 */
	private void updateNewsListView() {
		// The adapter is cleared and refilled from the full array on every success, so appended
		// pages show after earlier ones in one list.
		onXListViewLoaded();
		mListAdapter.removeAll();
		for(int index = 0; index < mNewsSearchResultArrayList.size(); ++index) {
			NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(index);
			// The id is carried into each row because the code-1 message handling matches taps by
			// id.
			CollectionInfo collectionInfo = new CollectionInfo(newsSearchResult.getId(), newsSearchResult.getTitle(), newsSearchResult.getPubDate());
			mListAdapter.addItem(collectionInfo);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	//PullToRefreshListView刷新监听事件
	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always starts again from page 1, discarding appended pages once the
			// reply is parsed.
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request; onFailure undoes the step.
			mCurrentPage++;
			queryNewsList(mCurrentPage);
		}
	};
	//下拉刷新监听事件
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pulling down the empty-state panel is the retry path after a failure and reloads
			// page 1.
			mCurrentPage = 1;
			queryNewsList(mCurrentPage);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};
	
	//XListView已加载数据
	private void onXListViewLoaded() {
		// Both views are reset whichever one triggered the load, because the handler may have
		// switched which one is visible.
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// More data is always reported, so pull-up stays available even after a page comes back
		// empty.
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
		// The dialog is dismissed here, not merely hidden as elsewhere, so its window goes away
		// with the activity.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}
}
