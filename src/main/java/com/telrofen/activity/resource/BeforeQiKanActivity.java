/*
 * Shows a journal's back issues: a strip of years, a popup to pick an issue, and the article list
 * of the chosen issue. It works in one of two modes, picked by whether the intent's "type" extra
 * equals "BookDetail_RecommendBook": a recommended journal or a plain journal search result.
 * onCreate reads the selected result from DataStoreOpt and queues a detail request. Each HTTP
 * listener parses its reply and posts 4097 on success or 4098 on failure to mHandler, passing
 * itself as msg.obj so the handler can tell the replies apart. A detail reply fills the years and
 * issues and selects the first issue, after which the handler rebuilds the views and queues the
 * chapter request for that issue. Clicks on a year, an issue or an article come back from the
 * adapters as what 1 messages.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollGridView;
import com.telrofen.R;
import com.telrofen.adapter.resource.QiKanQiAdapter;
import com.telrofen.adapter.resource.QiKanYearAdapter;
import com.telrofen.adapter.resource.QikanListChapterAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.BookChapterInfo;
import com.telrofen.vo.resource.QiKanChapterSearchResult;
import com.telrofen.vo.resource.QiKanQiInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.QiKanYearInfo;
import com.telrofen.vo.resource.RecommendQiKanChapterSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeforeQiKanActivity extends BaseActivity {
	private NoScrollGridView mGridView = null;
	private QiKanYearAdapter mYearAdapter = null;
	private QiKanSearchResult mQiKanSearchResult = null;
	private RecommendbookSearchResult mRecommendbookSearchResult = null;
	/**
	 * Issue matched to mCurYear and mCurQi by updateQiInfo; queryQiInfo reads its year, date and
	 * code. It stays null until some issue matches, and while null queryQiInfo only sends 4098.
	 */
	private QiKanSearchResult.JourInfo mCurJourInfo = null;
	/**
	 * Recommend-mode counterpart of mCurJourInfo, matched by qi; queryQiInfo sends its kancode,
	 * year and qi.
	 */
	private RecommendbookSearchResult.JourInfo mCurRecommendJourInfo = null;

	private LinearLayout mYearInfoLL = null;
	private TextView mQiTV = null;
	/**
	 * Journal title from the latest recommend chapter reply; it is attached to a chapter before
	 * that chapter is handed to the detail screen.
	 */
	private String mQIkanname;
	/**
	 * First year joined with its first issue date, for example "2020-3"; it is only written to the
	 * log.
	 */
	private String lastQi="";

	private ArrayList<QiKanChapterSearchResult> mQiKanChapterSearchResultArrayList = new ArrayList<QiKanChapterSearchResult>();
	private ArrayList<RecommendQiKanChapterSearchResult> mRecommendSearchResultArrayList = new ArrayList<RecommendQiKanChapterSearchResult>();
	private QikanListChapterAdapter mListAdapter = null;
	private ListView mListView = null;
	private PopupWindow popupWindow = null;
	private View view = null;
	private GridView mQiKanQiGridView = null;
	private QiKanQiAdapter mQiKanQiAdapter = null;
	/**
	 * Issue entries of the current year shown in the popup grid. updateQiInfo clears and refills
	 * this same list object, and the popup adapter is built with it.
	 */
	private ArrayList<QiKanQiInfo> mQiKanQiBeans = new ArrayList<QiKanQiInfo>();
	private boolean isExpand = false;
	private LinearLayout mChooseQiLL = null;
	private ImageView mChooseQiIV = null;
	/**
	 * Selected year and issue. The issue is a jour_date in journal mode and a qi value in
	 * recommend mode, and updateQiInfo builds nothing unless both are non-empty.
	 */
	private String mCurYear = "";
	private String mCurQi = "";
	private Dialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qikan_before);

		// initData must run before queryInfo, which reads the id or bh from the stored result.
		// initView must run before any handler message touches the views.
		initData();
		initView();
		queryInfo();
	}

	private void initData() {
		// Only this exact extra value selects recommend mode; any other value, or no extra, uses
		// the journal search result.
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			mRecommendbookSearchResult = (RecommendbookSearchResult) DataStoreOpt
					.getInstance().getDataStore(
							"DataStoreId_SearchSelect_Book");
		} else {
			mQiKanSearchResult = (QiKanSearchResult) DataStoreOpt
					.getInstance().getDataStore(
							"DataStoreId_SearchSelect_QiKan");
		}

	}

	private void initView() {
		updateTitle("浏览往期");
		updateLeftImageView(R.drawable.com_title_back);

		mQiTV = (TextView) findViewById(R.id.activity_qikan_before_textview_qi);
		mYearInfoLL = (LinearLayout) findViewById(R.id.activity_resource_qikandetail_new_ll_year);
		mGridView = (NoScrollGridView) findViewById(R.id.activity_qikan_before_gridview_year);
		mYearAdapter = new QiKanYearAdapter(this, mHandler);
		mGridView.setAdapter(mYearAdapter);
		
		mChooseQiLL = (LinearLayout) findViewById(R.id.activity_qikan_before_ll_qi_choose);
		mChooseQiIV = (ImageView) findViewById(R.id.activity_qikan_before_imageview_qi_choose);

		mChooseQiLL.setOnClickListener(mOnClickListener);
		
		mListView = (ListView) findViewById(R.id.activity_qikan_before_listview);
		mListAdapter = new QikanListChapterAdapter(this, mHandler);
		mListView.setAdapter(mListAdapter);
		
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void queryInfo() {
		// The cancelable dialog stays up across the detail request and the chapter request that
		// follows; only a chapter reply or a 4098 closes it.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		HashMap param = new HashMap();

		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			param.put("action", "get_common_res");
			// Type 3 here is answered by the detail parser in mQueryRecommendQiKanCallBack;
			// queryQiInfo sends type 1 to fetch one issue's articles.
			param.put("type", 3);
			param.put("bh", mRecommendbookSearchResult.getBh());
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, param, mQueryRecommendQiKanCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		} else {
			param.put("action", "get_jour_detail");
			param.put("school_bh", TelroFenDefines.School_Key);
			param.put("id", mQiKanSearchResult.getId());

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, param, mQueryQiKanCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * A no-argument Handler runs on the thread that created the activity, so the HTTP listeners
	 * change views only through it. what 4097 means success, 4098 means failure, and 1 is a click
	 * from an adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:// 更新界面
				// Both detail replies take the same path: build the issue list for the selected
				// issue, fill and size the year grid, then fetch that issue's articles, which
				// keeps the loading dialog open.
				if (msg.obj == mQueryQiKanCallBack) {
					updateQiInfo();
					updateYearGridView();
					setGridViewType();
					queryQiInfo();
				} else if(msg.obj==mQueryRecommendQiKanCallBack){
					updateQiInfo();
					updateYearGridView();
					setGridViewType();
					queryQiInfo();
				}
				else if(msg.obj==mRecommendQiKanChapterCallBack){
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					updateQiKanChapterListView();
				}

				// The chapter callbacks are separate objects, so at most one of these branches
				// matches a message.
				if (msg.obj == mQiKanChapterCallBack) {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					updateQiKanChapterListView();
				}
				break;
			case 4098:// 请求失败
				// The failure text in msg.obj is not shown; the dialog is only closed.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case 1:// 年份、期数或文章条目被点击
				// msg.obj names the adapter that sent the click, and the clicked item arrives
				// serialized under "com.tutor.objecttran.ser".
				if (msg.obj == mYearAdapter) {
					QiKanYearInfo yearInfo = (QiKanYearInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					mCurYear = yearInfo.getYear();
					if (getIntent().getStringExtra("type") != null
							&& getIntent().getStringExtra("type").equals(
									"BookDetail_RecommendBook")) {
						// A newly chosen year resets the issue to the first one listed for that
						// year, so choosing 2018 selects element 0 of 2018's issues.
						mCurQi = mRecommendbookSearchResult.getJourInfoArrayList(mCurYear)
								.get(0).getQI();
					} else {
						mCurQi = mQiKanSearchResult.getJourInfoArrayList(mCurYear)
								.get(0).getDate();
					}
					updateQiInfo();
					queryQiInfo();
				} else if (msg.obj == mQiKanQiAdapter) {
					QiKanQiInfo qiInfo = (QiKanQiInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					// Picking an issue closes the popup before the article list is reloaded.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					mCurQi = qiInfo.getQi();
					updateQiInfo();
					queryQiInfo();
				} else if(msg.obj==mListAdapter){
					if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
						BookChapterInfo bookChapterInfo=(BookChapterInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");
						// List rows carry only id, title and author, so the full chapter result is
						// found again by id; the loop stops at the first match.
						for (int i = 0; i < mRecommendSearchResultArrayList.size(); i++) {
							if (mRecommendSearchResultArrayList.get(i).getId()
									.equals(bookChapterInfo.getId())) {
								// The chapter is passed on by storing it under "DataStoreId_Key"
								// and putting that key name into the intent.
								DataStoreOpt.getInstance().createDataStore(
										"DataStoreId_Key", "Object");
								RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult=mRecommendSearchResultArrayList.get(i);
								// Recommend chapters get the journal name from the last chapter
								// reply, and the detail screen is also told the mode through the
								// "type" extra.
								recommendQiKanChapterSearchResult.setQiKanName(mQIkanname);
								DataStoreOpt.getInstance().updateDataStore(
										"DataStoreId_Key",
										recommendQiKanChapterSearchResult);
								Intent intent = new Intent(
										BeforeQiKanActivity.this,
										QiKanChapterDetailActivity.class);
								intent.putExtra(
										"IntentParam_User1",
										"DataStoreId_Key");
								intent.putExtra(
										"type",
										"BookDetail_RecommendBook");
								startActivity(intent);
								break;
							}
						}
						
						
					}else{
						BookChapterInfo bookChapterInfo=(BookChapterInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");
						for (int i = 0; i < mQiKanChapterSearchResultArrayList.size(); i++) {
							if (mQiKanChapterSearchResultArrayList.get(i).getId()
									.equals(bookChapterInfo.getId())) {
								DataStoreOpt.getInstance().createDataStore(
										"DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore(
										"DataStoreId_Key",
										mQiKanChapterSearchResultArrayList.get(i));
								Intent intent = new Intent(
										BeforeQiKanActivity.this,
										QiKanChapterDetailActivity.class);
								intent.putExtra(
										"IntentParam_User1",
										"DataStoreId_Key");
								startActivity(intent);
								break;
							}
						}
					}
					
				}

				break;
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the issue chooser row is registered with this listener.
			if (v == mChooseQiLL) {
				updateBackDayShow();
			}
		}
	};

	/**
	 * 更新期刊大信息
	 */
	private void updateQiInfo() {
		// The list is cleared first, so an empty year or issue leaves it empty and the popup shows
		// a waiting toast instead.
		mQiKanQiBeans.clear();
		if (!TextUtils.isEmpty(mCurYear) && !TextUtils.isEmpty(mCurQi)) {
			// For example, year "2019" and issue "4" display as "2019年 第4期".
			mQiTV.setText(mCurYear + "年 " + "第" + mCurQi + "期");
			if (getIntent().getStringExtra("type") != null
					&& getIntent().getStringExtra("type").equals(
							"BookDetail_RecommendBook")) {
				ArrayList<RecommendbookSearchResult.JourInfo> jourInfos = mRecommendbookSearchResult
						.getJourInfoArrayList(mCurYear);
				if (jourInfos != null && jourInfos.size() > 0) {
					for (int i = 0; i < jourInfos.size(); i++) {
						// Issues are matched by qi in recommend mode and by date below. The match
						// is flagged as selected and becomes the issue queryQiInfo fetches, while
						// non-matching issues are added unselected so the popup lists every issue
						// of the year.
						if (mCurQi.equals(jourInfos.get(i).getQI())) {
							mCurRecommendJourInfo = jourInfos.get(i);
							mQiKanQiBeans.add(new QiKanQiInfo(jourInfos.get(i)
									.getYear(), jourInfos.get(i).getQI(),
									jourInfos.get(i).getKanCode(), true));
						} else {
							mQiKanQiBeans.add(new QiKanQiInfo(jourInfos.get(i)
									.getYear(), jourInfos.get(i).getQI(),
									jourInfos.get(i).getKanCode(), false));
						}
					}
				}
			} else {
				ArrayList<com.telrofen.vo.resource.QiKanSearchResult.JourInfo> jourInfos = mQiKanSearchResult
						.getJourInfoArrayList(mCurYear);
				if (jourInfos != null && jourInfos.size() > 0) {
					for (int i = 0; i < jourInfos.size(); i++) {
						if (mCurQi.equals(jourInfos.get(i).getDate())) {
							mCurJourInfo = jourInfos.get(i);
							mQiKanQiBeans.add(new QiKanQiInfo(jourInfos.get(i)
									.getYear(), jourInfos.get(i).getDate(),
									jourInfos.get(i).getCode(), true));
						} else {
							mQiKanQiBeans.add(new QiKanQiInfo(jourInfos.get(i)
									.getYear(), jourInfos.get(i).getDate(),
									jourInfos.get(i).getCode(), false));
						}
					}
				}
			}
		}
	}

	private void updateYearGridView() {
		// The adapter is emptied and refilled with the first year marked selected, which agrees
		// with the mCurYear the detail parsers chose.
		mYearAdapter.removeAll();
		List<String> yearList;
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			yearList = mRecommendbookSearchResult.getYearArrayList();
		} else {
			yearList = mQiKanSearchResult.getYearArrayList();
		}
		for (int i = 0; i < yearList.size(); i++) {
			String year = yearList.get(i);
			if (i == 0) {
				mYearAdapter.addItem(new QiKanYearInfo(year, true));
			} else {
				mYearAdapter.addItem(new QiKanYearInfo(year, false));
			}
		}

		// Setting the adapter again makes the grid redraw with the new items.
		mGridView.setAdapter(mYearAdapter);
		
	}

	private void setGridViewType(){
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		int dishtypes = 0;
		
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			dishtypes = mRecommendbookSearchResult.getYearArrayList().size();
		} else {
			dishtypes = mQiKanSearchResult.getYearArrayList().size();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Each year column is a third of the screen wide, with the division done first in
		// integers. A 1080 px screen with 5 years gives 1080/3 = 360, times 5 = 1800 px, and zero
		// years gives a width of 0.
		params.width = width / 3 * dishtypes;
		mGridView.setLayoutParams(params);
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			// One column per year keeps all the years in a single row.
			mGridView.setNumColumns(mRecommendbookSearchResult
					.getYearArrayList().size());
		} else {
			mGridView.setNumColumns(mQiKanSearchResult.getYearArrayList()
					.size());
		}
	}
	
	/**
	 * Parses the get_jour_detail reply into the shared mQiKanSearchResult. Any JSON error,
	 * including a missing field, becomes a failure and closes the dialog through 4098.
	 */
	private IHttpRequestListener mQueryQiKanCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if (errorCode == 0) {
					if (jsonObject.has("content")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("content");
						// Every content element writes the same fields, so with several elements
						// the last one's values remain.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = (JSONObject) jsonArray
									.get(i);
							mQiKanSearchResult.setId(jsonObject1
									.getString("id"));
							mQiKanSearchResult.setTitleC(jsonObject1
									.getString("title_c"));
							mQiKanSearchResult.setTitleE(jsonObject1
									.getString("title_e"));
							mQiKanSearchResult.setUrl(jsonObject1
									.getString("url"));
							mQiKanSearchResult.setPress(jsonObject1
									.getString("press"));
							mQiKanSearchResult.setISSN(jsonObject1
									.getString("issn"));
							mQiKanSearchResult.setCreatPubdate(jsonObject1
									.getString("creat_pubdate"));
							mQiKanSearchResult.setImgUrl(jsonObject1
									.getString("img_url"));
							mQiKanSearchResult.setCompany(jsonObject1
									.getString("company"));
							mQiKanSearchResult.setDBRecord(jsonObject1
									.getString("db_record"));
							mQiKanSearchResult.setCn(jsonObject1
									.getString("cn"));
							mQiKanSearchResult.setPubWeek(jsonObject1
									.getString("pub_week"));
						}
						boolean bHasJourInfo = true;
						jsonArray = jsonObject.getJSONArray("year_content");
						// Years and issues are cleared before refilling, so a repeated reply does
						// not duplicate them.
						mQiKanSearchResult.getYearArrayList().clear();
						mQiKanSearchResult.getJourInfoHashMap().clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = (JSONObject) jsonArray
									.get(i);
							String year = jsonObject1.getString("year");
							// A single year entry with an empty year marks a journal with no
							// issues. Parsing stops and no issue gets selected, so the later
							// chapter request ends in 4098.
							if (jsonArray.length() == 1 && year.isEmpty()) {
								bHasJourInfo = false;
								break;
							} else {
								mQiKanSearchResult.addYear(year);
							}
						}
						if (bHasJourInfo) {
							jsonArray = jsonObject.getJSONArray("jour_content");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = (JSONObject) jsonArray
										.get(i);
								QiKanSearchResult.JourInfo jourInfo = new QiKanSearchResult.JourInfo();
								jourInfo.setYear(jsonObject1.getString("year"));
								jourInfo.setDate(jsonObject1
										.getString("jour_date"));
								jourInfo.setCode(jsonObject1
										.getString("jour_code"));
								mQiKanSearchResult.addJourInfo(jourInfo);
							}
							// The first year and its first issue become the initial selection. For
							// year "2020" whose first date is "3", lastQi becomes "2020-3" and
							// mCurQi becomes "3".
							if(mQiKanSearchResult.getYearArrayList()!=null&&mQiKanSearchResult.getYearArrayList().size()>0){
								lastQi=mQiKanSearchResult.getYearArrayList().get(0);
								mCurYear=mQiKanSearchResult.getYearArrayList().get(0);
							}
							if(mQiKanSearchResult.getJourInfoArrayList(lastQi)!=null&&mQiKanSearchResult.getJourInfoArrayList(lastQi).size()>0){
								lastQi=lastQi+"-"+mQiKanSearchResult.getJourInfoArrayList(lastQi).get(0).getDate();
								mCurQi=mQiKanSearchResult.getJourInfoArrayList(mCurYear)
										.get(0).getDate();
							}
							Log.i("kiki", "lastQi-->"+lastQi);
						}
					}
					// This is sent even when content is absent; the handler then rebuilds the
					// views from whatever the result already holds.
					Message message = new Message();
					message.what = 4097;
					message.obj = mQueryQiKanCallBack;
					mHandler.sendMessage(message);

				} else if (errorCode == 3) {
					onFailure("无可选择的期刊！");
				} else {
					onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				onFailure("信息获取错误！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	private IHttpRequestListener mQueryRecommendQiKanCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			
			try {
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if(errorCode==0){
					// The stored result already holds the years and issues the calling screen read, so
					// a fresh one is filled to keep them from being added twice.
					mRecommendbookSearchResult = new RecommendbookSearchResult();
					JSONArray jsonArray=jsonObject.getJSONArray("content");
					// Only the first content element is read, and its details sit two levels down,
					// under content and then contents_qk.
					JSONObject jsonObject2=jsonArray.getJSONObject(0);
					jsonObject2=jsonObject2.getJSONObject("content");
					JSONObject jsonObjectcontentsqk=jsonObject2.getJSONObject("contents_qk");
					mRecommendbookSearchResult.setId(jsonObjectcontentsqk.getString("id"));
					mRecommendbookSearchResult.setTitle(jsonObjectcontentsqk.getString("title"));
					mRecommendbookSearchResult.setSchoolBh(jsonObjectcontentsqk.getString("school_bh"));
					mRecommendbookSearchResult.setSourceType(jsonObjectcontentsqk.getString("source_type"));
					mRecommendbookSearchResult.setAuthor(jsonObjectcontentsqk.getString("author"));
					mRecommendbookSearchResult.setPubDate(jsonObjectcontentsqk.getString("pubdate"));
					mRecommendbookSearchResult.setContents(jsonObjectcontentsqk.getString("contents"));
					mRecommendbookSearchResult.setClc(jsonObjectcontentsqk.getString("clc"));
					mRecommendbookSearchResult.setUrl(jsonObjectcontentsqk.getString("url"));
					mRecommendbookSearchResult.setIco(jsonObjectcontentsqk.getString("ico"));
					mRecommendbookSearchResult.setImgs(jsonObjectcontentsqk.getString("imgs"));
					mRecommendbookSearchResult.setIsbn(jsonObjectcontentsqk.getString("isbn"));
					mRecommendbookSearchResult.setPress(jsonObjectcontentsqk.getString("press"));
					mRecommendbookSearchResult.setFulltext(jsonObjectcontentsqk.getString("fulltext"));
					mRecommendbookSearchResult.setBh(jsonObjectcontentsqk.getString("bh"));
					// The title is set twice, and the title_c value is the one that remains.
					mRecommendbookSearchResult.setTitle(jsonObjectcontentsqk.getString("title_c"));
					
					JSONArray jsonArrayqkyear=jsonObject2.getJSONArray("contents_qk_year");
					boolean bHasJourInfo = true;
					for(int i=0;i<jsonArrayqkyear.length();i++){
						JSONObject jsonyear = jsonArrayqkyear.getJSONObject(i);
						// Uses the same no-issue marker as the journal parser: a single year entry
						// whose text is empty.
						if (jsonArrayqkyear.length() == 1 && jsonyear.getString("year").isEmpty()) {
							bHasJourInfo = false;
							break;
						} else {
							// The year is read as an int and turned back into text, so "2019" is
							// stored as "2019". A non-numeric year throws JSONException and the
							// whole reply counts as failed.
							int year = jsonyear.getInt("year");
							mRecommendbookSearchResult.addYear(year+"");
						}
					}
					if(bHasJourInfo){
						JSONArray contentsJSONArray=jsonObject2.getJSONArray("contents");
						for (int i = 0; i < contentsJSONArray.length(); i++) {
							RecommendbookSearchResult.JourInfo jourInfo = new RecommendbookSearchResult.JourInfo();
							JSONObject contentJSONObject = contentsJSONArray.getJSONObject(i);
							jourInfo.setId(contentJSONObject.getString("id"));
							jourInfo.setKanCode(contentJSONObject.getString("kancode"));
							jourInfo.setYear(contentJSONObject.getString("year"));
							jourInfo.setQI(contentJSONObject.getString("qi"));
							jourInfo.setTname(contentJSONObject.getString("t_name"));
							jourInfo.setFulltext(contentJSONObject.getString("full_text"));
							mRecommendbookSearchResult.addJourInfo(jourInfo);
						}
						// Sets the initial selection to the first year and its first qi, as the
						// journal parser does.
						if (mRecommendbookSearchResult.getYearArrayList().size() > 0) {
							mCurYear = mRecommendbookSearchResult.getYearArrayList().get(0);
							ArrayList<RecommendbookSearchResult.JourInfo> firstJourInfos = mRecommendbookSearchResult
									.getJourInfoArrayList(mCurYear);
							if (firstJourInfos != null && firstJourInfos.size() > 0) {
								mCurQi = firstJourInfos.get(0).getQI();
							}
						}
				}
				// Only error code 0 reaches the handler's success path; other codes become
				// failures.
				Message message = new Message();
				message.what = 4097;
				message.obj = mQueryRecommendQiKanCallBack;
				mHandler.sendMessage(message);
			}else{
				onFailure("信息获取失败！");
			}
		}catch (JSONException e) {
			onFailure("信息获取错误！");
			e.printStackTrace();
		}
		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	private void queryQiInfo() {
		// Clicks call this directly after the dialog may already have closed, so it is shown again
		// here.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals(
						"BookDetail_RecommendBook")) {
			// With no matched issue there is nothing to fetch, and 4098 only closes the dialog.
			if (mCurRecommendJourInfo == null) {
				mHandler.sendEmptyMessage(4098);
				return;
			}
			HashMap param = new HashMap();
			param.put("action", "get_common_res");
			// Type 1 with the issue's kancode, year and qi fetches its article list, which
			// mRecommendQiKanChapterCallBack parses.
			param.put("type", 1);
			param.put("bh",	mCurRecommendJourInfo.getKanCode());
			param.put("year",mCurRecommendJourInfo.getYear());
			param.put("qi",mCurRecommendJourInfo.getQI());
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, param, mRecommendQiKanChapterCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		} else {

			if (mCurJourInfo == null) {
				mHandler.sendEmptyMessage(4098);
				return;
			}
			HashMap param = new HashMap();

			// The issue is identified by the year, jour_date and jour_code of the matched journal
			// issue.
			param.put("action", "get_jour_chapter");
			param.put("school_bh", TelroFenDefines.School_Key);
			param.put("year", mCurJourInfo.getYear());
			param.put("jour_date", mCurJourInfo.getDate());
			param.put("jour_code", mCurJourInfo.getCode());

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, param, mQiKanChapterCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	private IHttpRequestListener mQiKanChapterCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if (errorCode == 0) {
					// The old chapters are cleared only after content is read, so a reply without
					// content fails and keeps the previous list.
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					mQiKanChapterSearchResultArrayList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						QiKanChapterSearchResult qiKanChapterSearchResult = new QiKanChapterSearchResult();
						JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
						qiKanChapterSearchResult.setId(jsonObject1
								.getString("id"));
						// The server's title and entitle go into TitleC and TitleE; TitleC is what
						// the list shows.
						qiKanChapterSearchResult.setTitleC(jsonObject1
								.getString("title"));
						qiKanChapterSearchResult.setTitleE(jsonObject1
								.getString("entitle"));
						qiKanChapterSearchResult.setJourCode(jsonObject1
								.getString("jour_code"));
						qiKanChapterSearchResult.setAuthor(jsonObject1
								.getString("author"));

						mQiKanChapterSearchResultArrayList
								.add(qiKanChapterSearchResult);
					}
					
					
					Message message = new Message();
					message.what = 4097;
					message.obj = mQiKanChapterCallBack;
					mHandler.sendMessage(message);
				} else {
					onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				onFailure("信息获取错误！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Parses the article list of one recommended issue. Any error code is posted as 4097, but only
	 * code 0 clears and refills the chapters, so a nonzero code redraws the previous list and
	 * closes the dialog.
	 */
	private IHttpRequestListener mRecommendQiKanChapterCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if (errorCode == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					mRecommendSearchResultArrayList.clear();
					
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsjsonObject=jsonArray.getJSONObject(i);
						JSONArray jsonArray2 = jsjsonObject.getJSONArray("content");
						for(int j=0;j<jsonArray2.length();j++){
							JSONObject jsonObject2=jsonArray2.getJSONObject(j);
							
							// Each inner entry overwrites the journal name, so the last entry's
							// title is the one later attached to an opened chapter.
							mQIkanname=jsonObject2.getString("title");
							
							JSONArray jsonArray3 = jsonObject2.getJSONArray("article_list");
							// At most 50 articles are taken from each article_list; 73 entries,
							// for example, yield 50 rows.
							int count=Math.min(jsonArray3.length(), 50);
							for(int k=0;k<count;k++){
								
								RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult=new RecommendQiKanChapterSearchResult();
								JSONObject jsonObject3=jsonArray3.getJSONObject(k);
								recommendQiKanChapterSearchResult.setId(jsonObject3.getString("id"));
								recommendQiKanChapterSearchResult.setSystemId(jsonObject3.getString("system_id"));
								recommendQiKanChapterSearchResult.setTitle(jsonObject3.getString("title"));
								recommendQiKanChapterSearchResult.setAuthor(jsonObject3.getString("author"));
								recommendQiKanChapterSearchResult.setJigou(jsonObject3.getString("jigou"));
								recommendQiKanChapterSearchResult.setKeyWords(jsonObject3.getString("keywords"));
								recommendQiKanChapterSearchResult.setQi(jsonObject3.getString("qi"));
								recommendQiKanChapterSearchResult.setContents(jsonObject3.getString("contents"));
								recommendQiKanChapterSearchResult.setBh(jsonObject3.getString("bh"));
								recommendQiKanChapterSearchResult.setUrl(jsonObject3.getString("url"));
								recommendQiKanChapterSearchResult.setPubdate(jsonObject3.getString("pubdate"));
								mRecommendSearchResultArrayList.add(recommendQiKanChapterSearchResult);
								
							}
						}
					}	
					
				}
				Message message = new Message();
				message.what = 4097;
				message.obj = mRecommendQiKanChapterCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				onFailure("信息获取错误！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	
	private void updateQiKanChapterListView() {
		// Both modes reduce their results to BookChapterInfo rows of id, title and author, and the
		// id is what the click handler matches against.
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
			for (int i = 0; i < mRecommendSearchResultArrayList.size(); i++) {
				RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult = mRecommendSearchResultArrayList.get(i);
				BookChapterInfo bookChapterInfo = new BookChapterInfo(
						recommendQiKanChapterSearchResult.getId(), recommendQiKanChapterSearchResult
								.getTitle(), recommendQiKanChapterSearchResult
								.getAuthor());
				bookChapterInfoArrayList.add(bookChapterInfo);
			}
			mListAdapter.removeAll();
			mListAdapter.addItemArrayList(bookChapterInfoArrayList);
			// Setting the adapter again makes the list redraw.
			mListView.setAdapter(mListAdapter);
		}else{
			ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
			for (int i = 0; i < mQiKanChapterSearchResultArrayList.size(); i++) {
				QiKanChapterSearchResult qiKanChapterSearchResult = mQiKanChapterSearchResultArrayList
						.get(i);
				BookChapterInfo bookChapterInfo = new BookChapterInfo(
						qiKanChapterSearchResult.getId(), qiKanChapterSearchResult
								.getTitleC(), qiKanChapterSearchResult
								.getAuthor());
				bookChapterInfoArrayList.add(bookChapterInfo);
			}
			mListAdapter.removeAll();
			mListAdapter.addItemArrayList(bookChapterInfoArrayList);
			mListView.setAdapter(mListAdapter);
		}
	}

	@Override
	public void onLeftImageViewClicked(View v) {
		finish();
	}

	private void updateBackDayShow() {
		// The popup's own visibility decides whether to close or open, so a popup dismissed by a
		// tap outside opens again on the next click.
		isExpand = (popupWindow != null && popupWindow.isShowing());
		if (isExpand) {
			mChooseQiIV.setImageResource(R.drawable.icon_triangle_bottom);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else {
			mChooseQiIV.setImageResource(R.drawable.icon_triangle_top);
			showPopupWindow(mYearInfoLL);
		}
		isExpand = !isExpand;
	}

	private void showPopupWindow(View parent) {
		if (mQiKanQiBeans.size() > 0) {
			// The popup, its grid and an adapter given mQiKanQiBeans are built on the first open
			// and reused on every later one.
			if (popupWindow == null) {
				view = LayoutInflater.from(this).inflate(
						R.layout.popup_qikan_qi, null);

				mQiKanQiGridView = (GridView) view
						.findViewById(R.id.pqq_gv_gridview);
				mQiKanQiAdapter = new QiKanQiAdapter(this, mQiKanQiBeans,
						mHandler);
				mQiKanQiGridView.setAdapter(mQiKanQiAdapter);
				popupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Being focusable and outside-touchable, with a background drawable set, lets a tap
			// outside close the popup.
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);

			// The popup drops down directly beneath the view passed in, which is the year row.
			popupWindow.showAsDropDown(parent, 0, 0);
		} else {
			// An empty issue list shows the waiting toast instead of a blank popup.
			Toast.makeText(this, "数据初始化中...", Toast.LENGTH_SHORT).show();
		}
	}

}
