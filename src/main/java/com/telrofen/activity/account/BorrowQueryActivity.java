/*
 * Shows a user's library borrowing records in two tabs, current loans and loan history, and lets
 * the user renew a current loan or open one record's book detail. queryBorrowListView queues a
 * get_borrow_record request whose act value depends on the selected tab. The matching listener
 * parses the JSON reply into its record list and posts a message to mHandler, which rebuilds that
 * tab's adapter on the handler's thread. mCurrentSelectorInfo holds the selected tab and is read
 * by the request, cover-refresh and tap paths, so it must be set before the first query, as
 * initView does. A renewal sends act 2, and its reply triggers a fresh query of the selected tab.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.adapter.account.BorrowCurrentListAdapter;
import com.telrofen.adapter.account.BorrowHistoryListAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BorrowDetailInfo;
import com.telrofen.vo.account.BorrowInfoCurrentSearchResult;
import com.telrofen.vo.account.BorrowInfoHistorySearchResult;
import com.telrofen.vo.service.SelectorInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowQueryActivity extends BaseActivity {

	/**
	 * Tab labels. The selector items are built with these names, and every tab-dependent branch
	 * compares mCurrentSelectorInfo.getName() against them with equals, so changing a label's text
	 * changes both the shown tab and the dispatch.
	 */
	private final String CurrentBorrow = "正在借阅";
	private final String HistoryBorrow = "借阅历史";

	/**
	 * No-network panel: shown when no session is stored or a request fails (4098), and hidden by
	 * any 4097 message.
	 */
	private RelativeLayout mRelativeLayout;
	/**
	 * No-result panel: shown in place of the list when the selected tab's parsed record list is
	 * empty.
	 */
	private LinearLayout mLinearLayout;

	private GridView mSelectorGridView;
	private SelectorGridAdapter mSelectorGridAdapter;

	/**
	 * One ListView serves both tabs; the update methods swap which adapter is attached to it.
	 */
	private ListView mListView;
	private BorrowCurrentListAdapter mBorrowCurrentListAdapter;
	private BorrowHistoryListAdapter mBorrowHistoryListAdapter;

	
	/**
	 * Filled by mBorrowCurrentCallBack and read by updateCurrentBorrowListView and by the row-tap
	 * branch, which looks up the full record by marc number; cleared at the start of each reply
	 * parse.
	 */
	private ArrayList<BorrowInfoCurrentSearchResult> mCurrentBorrowArrayList;
	
	private ArrayList<BorrowInfoHistorySearchResult> mHistoryBorrowArrayList;
	
	/**
	 * Starts as the current-loan item and is replaced by the SelectorInfo that arrives with a
	 * tab-click message.
	 */
	private SelectorInfo mCurrentSelectorInfo;

	private Dialog mLoadingDialog;

	/**
	 * Views and adapters stay null until initView runs from onCreate; the two record lists exist
	 * from construction so the callbacks can always clear and fill them.
	 */
	public BorrowQueryActivity() {
		mRelativeLayout = null;
		mLinearLayout = null;

		mSelectorGridView = null;
		mSelectorGridAdapter = null;

		mListView = null;
		mBorrowCurrentListAdapter = null;
		mBorrowHistoryListAdapter = null;
		mCurrentBorrowArrayList = new ArrayList<BorrowInfoCurrentSearchResult>();
		mHistoryBorrowArrayList = new ArrayList<BorrowInfoHistorySearchResult>();
		mCurrentSelectorInfo = null;
		mLoadingDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initView, whose findViewById lookups resolve against this layout.
		setContentView(R.layout.activity_account_borrowquery);

		initData();
		initView();
	}

	private void initData() {
	}

	private void initView() {

		updateTitle("借阅查询");
		updateLeftImageView(R.drawable.com_title_back);

		// ///////////////////////////////////////////
		// No Result
		mLinearLayout = (LinearLayout) findViewById(R.id.activity_account_billlist_relativelayout_noresult);
		// ///////////////////////////////////////////

		// ///////////////////////////////////////////
		// No Network
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		// ///////////////////////////////////////////

		int textHeight = (int) this.getResources().getDimension(R.dimen.value_30dp);
		int bgTextSize = this.getResources().getColor(R.color.color_white);
		int normalTextSize = (int) this.getResources().getDimension(R.dimen.textsize_26px);
		int normalTextColor = this.getResources().getColor(R.color.textcolor_737373);
		int selectedTextSize = (int) this.getResources().getDimension(R.dimen.textsize_26px);
		int selectedTextColor = this.getResources().getColor(R.color.textcolor_filter);

		// Only the first item is created with true, matching mCurrentSelectorInfo set just below,
		// so the first query fetches current loans.
		SelectorInfo selectorInfo1 = new SelectorInfo(CurrentBorrow, -1, true);
		SelectorInfo selectorInfo2 = new SelectorInfo(HistoryBorrow, -1, false);
		mCurrentSelectorInfo = selectorInfo1;

		// The grid adapter reports tab selection back through mHandler with message Handler_SelectorItemClicked.
		mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", BorrowQueryActivity.this, mHandler);
		mSelectorGridAdapter.updateDisplay(textHeight, bgTextSize, normalTextSize, normalTextColor, selectedTextSize, selectedTextColor);
		mSelectorGridAdapter.addItem(selectorInfo1);
		mSelectorGridAdapter.addItem(selectorInfo2);

		mSelectorGridView = (GridView) findViewById(R.id.activity_account_borrowquery_gridview_type);
		mSelectorGridView.setAdapter(mSelectorGridAdapter);

		// ///////////////////////////////////////////
		// ListView
		mBorrowCurrentListAdapter = new BorrowCurrentListAdapter(this, mHandler);
		// Both list adapters post row taps (1) and renew requests (Handler_BookBorrow_ReBook) to mHandler.
		mBorrowHistoryListAdapter = new BorrowHistoryListAdapter(this, mHandler);

		mListView = (ListView) findViewById(R.id.activity_account_borrowquery_listview_now);
		// ///////////////////////////////////////////

		mLoadingDialog = CmnUi.createCanelableProgressDialog(BorrowQueryActivity.this);
		
		// Starts the first fetch for the current-loan tab as soon as the views exist.
		queryBorrowListView();
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}

	/**
	 * Builds the request for the selected tab: act 1 with mBorrowCurrentCallBack for current
	 * loans, act 3 with mBorrowHistoryCallBack for history. With no stored session it shows a
	 * toast and the no-network panel and queues nothing, so the loading dialog is never shown.
	 */
	private void queryBorrowListView() {

		HashMap<String, Object> param = new HashMap<String, Object>();

		String sSessionId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);

		if (sSessionId == null) {
			Toast.makeText(BorrowQueryActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
			mRelativeLayout.setVisibility(View.VISIBLE);
			return;
		}

		// Hidden again by the handler's 4097 or 4098 case when the reply arrives.
		mLoadingDialog.show();

		param.put("action", "get_borrow_record");
		param.put("school_bh", TelroFenDefines.School_Key);
		param.put("session", sSessionId);

		// Example: after the history tab is clicked, getName() equals HistoryBorrow, so act
		// becomes 3 and the history listener receives the reply.
		if (mCurrentSelectorInfo.getName().equals(CurrentBorrow)) {
			param.put("act", 1);
			
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBorrowCurrentCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		} else if (mCurrentSelectorInfo.getName().equals(HistoryBorrow)) {
			param.put("act", 3);

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBorrowHistoryCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}

	}

	/**
	 * Renews one current loan. It sends the same action, school and session fields as the list
	 * query, plus act 2 and the item's barcode, and the reply goes to mReBookCallBack. Without a
	 * session it only shows a toast; unlike queryBorrowListView, it leaves the no-network panel
	 * alone.
	 */
	private void reBook(BorrowDetailInfo borrowDetailInfo) {

		HashMap<String, Object> param = new HashMap<String, Object>();

		String sSessionId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);

		if (sSessionId == null) {
			Toast.makeText(BorrowQueryActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
			return;
		}

		mLoadingDialog.show();

		param.put("action", "get_borrow_record");
		param.put("school_bh", TelroFenDefines.School_Key);
		param.put("session", sSessionId);
		param.put("act", 2);
		param.put("bar_code", borrowDetailInfo.getBarcode());

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mReBookCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	// //////////////////////////////////////////////////////////////
	// Deal With CallBack
	// //////////////////////////////////////////////////////////////
	private IHttpRequestListener mBorrowCurrentCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String result) {
			try {
				// Clearing first means that a non-zero error_code yields an empty list; a parse
				// error leaves any records parsed before it in the list.
				mCurrentBorrowArrayList.clear();

				JSONObject jsonObject = new JSONObject(result);

				// A non-zero error_code skips the loop but still posts 4097, so this tab then
				// shows the no-result panel rather than the no-network one.
				if (jsonObject.getInt("error_code") == 0) {

					JSONArray invArray = jsonObject.getJSONArray("content");
					for (int i = 0; i < invArray.length(); i++) {
						BorrowInfoCurrentSearchResult searchBookInfo = new BorrowInfoCurrentSearchResult();

						JSONObject jsonNews = (JSONObject) invArray.get(i);

						searchBookInfo.setTitle(jsonNews.getString("title"));
						searchBookInfo.setUrl(jsonNews.getString("url"));
						// img_url is read with optString, so a missing key becomes an empty
						// string. Every other field here uses getString or getInt, which throw
						// JSONException on a missing key and so fail the whole reply.
						searchBookInfo.setImgUrl(jsonNews.optString("img_url"));
						searchBookInfo.setAuthor(jsonNews.getString("author"));
						searchBookInfo.setBeginTime(jsonNews.getString("begin_time"));  //借阅日期
						searchBookInfo.setEndTime(jsonNews.getString("end_time"));
						searchBookInfo.setType(jsonNews.getString("type"));
						searchBookInfo.setBarCode(jsonNews.getString("bar_code"));
						searchBookInfo.setBookStore(jsonNews.getString("book_store"));
						searchBookInfo.setMarcNo(jsonNews.getString("marc_no"));
						searchBookInfo.setRentNum(jsonNews.getInt("re_rent_num"));
						searchBookInfo.setFj(jsonNews.getString("fj"));
						searchBookInfo.setXjzt(jsonNews.getString("xjzt"));
						searchBookInfo.setCheck(jsonNews.getString("check"));
						searchBookInfo.setISBN(jsonNews.getString("isbn"));

						mCurrentBorrowArrayList.add(searchBookInfo);
					}
				}

				Message msg = new Message();
				msg.what = 4097;
				// Passing the listener itself as obj lets the handler tell by reference which list
				// was filled.
				msg.obj = mBorrowCurrentCallBack;
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				// A parse error is turned into a failure message (4098) carrying this text.
				this.onFailure("信息获取错误！");
				
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			// 傳送錯誤
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	private IHttpRequestListener mBorrowHistoryCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String result) {
			try {
				mHistoryBorrowArrayList.clear();

				JSONObject jsonObject = new JSONObject(result);

				// Unlike the current-loan listener, a non-zero error_code here goes through
				// onFailure, so the history tab shows the no-network panel instead of the
				// no-result panel.
				if (jsonObject.getInt("error_code") == 0) {
					JSONArray invArray = jsonObject.getJSONArray("content");
					for (int i = 0; i < invArray.length(); i++) {
						BorrowInfoHistorySearchResult searchBookInfo = new BorrowInfoHistorySearchResult();

						JSONObject jsonNews = (JSONObject) invArray.get(i);

						searchBookInfo.setTitle(jsonNews.getString("title"));
						searchBookInfo.setUrl(jsonNews.getString("url"));
						searchBookInfo.setAuthor(jsonNews.getString("author"));
						searchBookInfo.setBeginTime(jsonNews.getString("begin_time"));
						searchBookInfo.setEndTime(jsonNews.getString("end_time"));

						// tmh is stored but not passed on by updateHistoryBorrowListView; gcd is
						// passed on as the adapter item's fifth argument.
						searchBookInfo.setTmh(jsonNews.getString("tmh"));
						searchBookInfo.setGcd(jsonNews.getString("gcd"));
						searchBookInfo.setMarcNo(jsonNews.getString("marc_no"));

						mHistoryBorrowArrayList.add(searchBookInfo);
					}

					Message msg = new Message();
					msg.what = 4097;
					msg.obj = mBorrowHistoryCallBack;
					mHandler.sendMessage(msg);
				}
				else {
					this.onFailure("信息获取错误！");
				}

			} catch (JSONException e) {
				this.onFailure("信息获取错误！");
				
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			// 傳送錯誤
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	private IHttpRequestListener mReBookCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String result) {
			Message msg = new Message();
			msg.what = 4097;
			// A null obj is how the handler's 4097 case recognises a renewal reply, as distinct
			// from the two list listeners.
			msg.obj = null;
			try {
				// arg1 1 marks a refused renewal.
				msg.arg1 = new JSONObject(result).getInt("error_code") == 0 ? 0 : 1;
			} catch (JSONException e) {
				// A reply that is not valid JSON counts the same as a refused renewal.
				msg.arg1 = 1;
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(String errorMsg) {
			// 傳送錯誤
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	// //////////////////////////////////////////////////////////////
	// Deal With Handler
	// //////////////////////////////////////////////////////////////
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Message codes used in this activity: 4097 is a request success, 4098 a request
			// failure, 4099 a cover download success, Handler_SelectorItemClicked a tab switch, Handler_BookBorrow_ReBook a renew request and
			// 1 an item tap. 4097 carries the success listener as its obj, and the branches below
			// tell the result apart by reference equality on that obj.
			switch (msg.what) {
			case 4097:

				// hide keeps the dialog for reuse by the next request; it is dismissed only in
				// onDestroy.
				mLoadingDialog.hide();
				mRelativeLayout.setVisibility(View.GONE);

				// ///////////////////////////////////////////
				// ListView Options
				if (msg.obj == mBorrowCurrentCallBack) {
					updateCurrentBorrowListView();
				} else if (msg.obj == mBorrowHistoryCallBack) {
					updateHistoryBorrowListView();
				}
				else if (msg.obj == null) {
					// After the toast it re-queries the selected tab, so the list is reloaded
					// after every renewal reply, whether or not the renewal succeeded.
					Toast.makeText(BorrowQueryActivity.this, msg.arg1 == 0 ? "续借成功" : "续借失败！", Toast.LENGTH_LONG).show();
					queryBorrowListView();
				}
				// ///////////////////////////////////////////

				break;

			// Any failed request, renewal included, empties both adapters, hides the no-result
			// panel and shows the no-network panel; the error text is read but not displayed.
			case 4098:
				String errorMsg = (String) msg.obj;

				mRelativeLayout.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.GONE);

				mBorrowCurrentListAdapter.removeAll();
				mBorrowHistoryListAdapter.removeAll();

				mLoadingDialog.hide();
				break;

			// Each finished cover download triggers one refresh of the current-loan adapter, the
			// only tab that queues downloads, so rows can show the newly cached image.
			case 4099:
				if (msg.obj == mBookListDownLoadCallback) {

					if (mCurrentSelectorInfo.getName().equals(CurrentBorrow)) {
						mBorrowCurrentListAdapter.notifyDataSetChanged();
					} else if (mCurrentSelectorInfo.getName().equals(HistoryBorrow)) {
					}

				}
				break;

			// The clicked SelectorInfo is read from the message Bundle under the same key that the
			// renew and tap cases use for BorrowDetailInfo.
			case TelroFenDefines.Handler_SelectorItemClicked: {
				mCurrentSelectorInfo = (SelectorInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
				queryBorrowListView();

				break;
			}

			case TelroFenDefines.Handler_BookBorrow_ReBook: {
				BorrowDetailInfo borrowDetailInfo = (BorrowDetailInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
				borrowDetailInfo.getBarcode();
				reBook(borrowDetailInfo);
				break;
			}

			// Row tap: searches the selected tab's record list for the first record with the
			// tapped item's marc number. It stores that record in DataStoreOpt under
			// "DataStoreId_SearchSelect_Book" and then opens BookDetailActivity, with
			// BookDetail_Key naming the record type. If nothing matches, nothing is stored, and
			// the activity still starts.
			case 1: {
				
				if (mCurrentSelectorInfo.getName().equals(CurrentBorrow)) {
					BorrowDetailInfo borrowDetailInfo = (BorrowDetailInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
					
					for (int i = 0; i < mCurrentBorrowArrayList.size(); i++) {
						BorrowInfoCurrentSearchResult  borrowInfoCurrentSearchResult = mCurrentBorrowArrayList.get(i);
						// Example: if the tapped row's marc number equals that of the third
						// record, the third record is stored and the loop stops there.
						if (borrowDetailInfo.getMarcNo().equals(borrowInfoCurrentSearchResult.getMarcNo())) {
							
							DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", borrowInfoCurrentSearchResult);
							
							break;
						}
					}
					
					Intent intent = new Intent(BorrowQueryActivity.this , BookDetailActivity.class);
					intent.putExtra("BookDetail_Key", "BookDetail_BorrowDetail");
					startActivity(intent);
				}
				else {
					BorrowDetailInfo borrowDetailInfo = (BorrowDetailInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
					
					for (int i = 0; i < mHistoryBorrowArrayList.size(); i++) {
						BorrowInfoHistorySearchResult  borrowInfoHistorySearchResult = mHistoryBorrowArrayList.get(i);
						if (borrowDetailInfo.getMarcNo().equals(borrowInfoHistorySearchResult.getMarcNo())) {
							
							DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", borrowInfoHistorySearchResult);
							
							break;
						}
					}
					
					Intent intent = new Intent(BorrowQueryActivity.this , BookDetailActivity.class);
					intent.putExtra("BookDetail_Key", "BookDetail_BorrowHistoryDetail");
					startActivity(intent);
					
				}
				break;
			}

			}
			// Every message, handled or not, is then passed to Handler's default handling.
			super.handleMessage(msg);
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}

	};

	/**
	 * Receives cover-download results. A success posts 4099 with this listener as obj so the
	 * handler can check the source; a failure posts 4100 with the error text.
	 */
	private IHttpDownLoadListener mBookListDownLoadCallback = new IHttpDownLoadListener() {

		@Override
		public void onProgress(String requestURL, int p_value, int currentSize, int totalSize) {

		}

		@Override
		public void onSuccess(String requestURL, String filePath) {

			Message msg = new Message();
			msg.what = 4099;
			msg.obj = mBookListDownLoadCallback;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(String requestURL, String errorMsg) {
			// 傳送錯誤
			Message msg = new Message();
			msg.what = 4100;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	// //////////////////////////////////////////////////////////////
	// UI Control
	// //////////////////////////////////////////////////////////////
	private void updateCurrentBorrowListView() {
		if (mCurrentBorrowArrayList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);

			mBorrowCurrentListAdapter.removeAll();
			for (int i = 0; i < mCurrentBorrowArrayList.size(); i++) {

				BorrowInfoCurrentSearchResult tempSearchInfo = mCurrentBorrowArrayList.get(i);

				// A record with an empty marc number gets no cover path and no download, because
				// the cache file name is built from the marc number.
				if (!tempSearchInfo.getMarcNo().equals("")) {
					// Example: a marc number of 0000123 gives the path Const_Cache_Dir followed by
					// 0000123.jpg.
					String cachePath = TelroFenDefines.Const_Cache_Dir + tempSearchInfo.getMarcNo() + ".jpg";
					// Set whether or not a download is queued, so the row always points at the
					// cache file for its marc number.
					tempSearchInfo.setCoverPath(cachePath);

					// 在WIFI开启或者，缓存设置生效情况下，打开网络获取
					if (NetWorkOpt.isWiFiActive(this) || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
						HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(tempSearchInfo.getImgUrl(), cachePath, mBookListDownLoadCallback);
						HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
					}
				}

				// The fifth argument, which the history tab fills with gcd, is empty here, and
				// xjzt is passed as a tenth argument that the history item does not get.
				mBorrowCurrentListAdapter.addItem(new BorrowDetailInfo(tempSearchInfo.getMarcNo(), tempSearchInfo.getBarCode(), tempSearchInfo.getAuthor(), tempSearchInfo.getRentNum(),
						"", tempSearchInfo.getCoverPath(), tempSearchInfo.getEndTime(), tempSearchInfo.getBeginTime(), tempSearchInfo.getTitle(), tempSearchInfo.getXjzt()));
			}
			// Re-attaching after each rebuild switches the shared ListView back to this tab's
			// adapter.
			mListView.setAdapter(mBorrowCurrentListAdapter);
		}
		else {
			mListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same flow as updateCurrentBorrowListView, but with no cover paths or downloads, and the
	 * items go to the history adapter.
	 */
	private void updateHistoryBorrowListView() {
		if (mHistoryBorrowArrayList.size() > 0) {

			mLinearLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			mBorrowHistoryListAdapter.removeAll();
			for (int i = 0; i < mHistoryBorrowArrayList.size(); i++) {
				BorrowInfoHistorySearchResult tempSearchInfo = mHistoryBorrowArrayList.get(i);
				// History records have no barcode or renew count, so "" and 0 take those places.
				mBorrowHistoryListAdapter.addItem(new BorrowDetailInfo(tempSearchInfo.getMarcNo(), "", tempSearchInfo.getAuthor(), 0, tempSearchInfo.getGcd(), "", tempSearchInfo.getEndTime(), tempSearchInfo.getBeginTime(), tempSearchInfo.getTitle()));
			}
			// Re-attaching switches the shared ListView to the history adapter.
			mListView.setAdapter(mBorrowHistoryListAdapter);
		}
		else {
			mListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}	
	}
	
	// //////////////////////////////////////////////////////////////
	// life Control
	// //////////////////////////////////////////////////////////////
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
		// dismiss, rather than the hide used elsewhere, releases the dialog's window along with
		// the activity.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
