/*
 * Runs a search screen with four tabs (books, journals, literature, theses) that collects a
 * keyword, a search field and a sub-filter, then hands the request to a result list screen.
 * onCreate must run initData, initView and updateData in that order: the tab chosen from the
 * intent has to exist before the tab bar is styled, and the adapters have to exist before they are
 * filled. The current tab, field code (mCurType), database id (mCurDBID) and book kind
 * (mCurBookKind) are shared fields. Tab switches, grid and list selections and the main-thread
 * handler all update them. Each search builds a parameter map, stores it in DataStoreOpt for the
 * list screen to read, and records the keyword as per-tab history in shared preferences. A tapped
 * history entry replays its saved map, and a scanned code either becomes an ISBN search or is
 * decoded into a request URL whose reply opens a detail screen.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.func.ConvertOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.adapter.resource.BookKindListAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.DBInfo;
import com.telrofen.vo.resource.QRSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;
import com.telrofen.vo.service.SelectorInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity{
	
	/**
	 * Labels for the search-field selector grid. The handler and the search methods compare the
	 * selected grid item's name with these exact strings to pick a numeric field code, so editing
	 * a label changes which code is sent.
	 */
	private static final String Topic = "主题";
	private static final String Author = "作者";
	private static final String Title = "题名";
	private static final String ISBN = "ISSN/ISBN";
	private static final String KeyWord = "关键字";
	private static final String All = "全部";
	
	/**
	 * Every tab branch in this class tests only the values 0 to 3; any other value makes the
	 * search dispatchers do nothing.
	 */
	private int mCurrentTab = 0;//0图书; 1期刊; 2文献; 3论文
	/**
	 * Field code as a string. The tab bar, the selector grid and the selector handler set it, and
	 * only history replays send it as the "type" parameter.
	 */
	private String mCurType = "";
	/**
	 * Database id for the literature and thesis tabs: "60" or "61" for theses, or the id of the
	 * chosen literature database. Only history replays send it.
	 */
	private String mCurDBID = "";
	/**
	 * Book source code (0, 1, 3, 5, 7, or -1 when no kind matches) derived from the selected book
	 * kind. Only a book history replay sends it as "src_type".
	 */
	private int mCurBookKind = 0;
	private List<String> mTabTextList = null;
	private ArrayList<LinearLayout> mLinearLayoutArrayList = null;
	private EditText mSearchEditText = null;
	private Button mSearchBtn = null;
	private ImageButton mBackBtn = null;
	private ImageButton mClearHistoryBtn = null;
	private ImageButton mScanBtn = null;
	private NoScrollListView mHistoryListView = null;
	private SimpleListAdapter mHistoryListAdapter = null;
	
	/**
	 * Set to true once the literature database reply has been handled (message 4097). Until then
	 * every tab switch shows the loading dialog.
	 */
	private boolean bWebXianDBLoaded = false;
	private Dialog mLoadingDialog = null;
	
	private LinearLayout mFilterLinearLayout = null;
	private RelativeLayout mSearchRelativeLayout = null;
	private GridView mSelectorGridView = null;
	private SelectorGridAdapter mBookSelectorGridAdapter = null;
	private ImageButton mSelectedFilterImageButton = null;
	private TextView mSelectedFilterTextView = null;
	private SimpleListItem mSelectedBookKindItem = null;
	private SimpleListItem mSelectedLunWenKindItem = null;
	private SimpleListItem mSelectedBookWenXianDBType = null;
	private DBInfo mSelectedBookWenXianDBItem = null;
	private NoScrollListView mSelectFilterListView = null;
	private BookKindListAdapter mSelectedFilterListAdapter = null;
	/**
	 * Filter rows for the book tab; the selected item is tracked separately in
	 * mSelectedBookKindItem.
	 */
	private ArrayList<SimpleListItem> mBookKindArrayList = new ArrayList<SimpleListItem>();
	/**
	 * Filter rows for the thesis tab: doctoral and master's.
	 */
	private ArrayList<SimpleListItem> mLunWenKindArrayList = new ArrayList<SimpleListItem>();
	/**
	 * Filled by mWenXianDbCallBack from the server reply. The literature dialog is built over this
	 * same list.
	 */
	private ArrayList<DBInfo> mWenXianDBArrayList = new ArrayList<DBInfo>();
	/**
	 * Built in updateBookKindListAdapter only while on the literature tab with a database
	 * selected. While it is still null, the click handler treats the database list as not yet
	 * loaded.
	 */
	private WenXianDBDialog mWenXianDBDialog = null;
	
	/**
	 * In-memory history per tab, newest first. Each entry is the tab's key prefix plus the keyword
	 * with spaces removed, and the whole list is written back to preferences after each search.
	 */
	private ArrayList<String> mSearchTushuHistoryArrayList = new ArrayList<String>();
	private ArrayList<String> mSearchQiKanHistoryArrayList = new ArrayList<String>();
	private ArrayList<String> mSearchWenXianHistoryArrayList = new ArrayList<String>();
	private ArrayList<String> mSearchLunWenHistoryArrayList = new ArrayList<String>();
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, which is the main
	 * thread for an activity field. Adapter callbacks and HTTP results are routed here so that
	 * views are only touched on the UI thread.
	 */
	private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	
        	switch(msg.what)
        	{
        	// List adapters post what == 1 with themselves as obj. An identity comparison then
        	// tells a filter-list pick from a history-list tap.
        	case 1://列表项选中
        		{
        			if(msg.obj == mSelectedFilterListAdapter) {
        				updateSearchFilterTextView(msg);
        			}
        			else if(msg.obj == mHistoryListAdapter) {
        				searchByHistory(msg);//根据历史搜索记录
        			}
        		}
        		break;
        	case TelroFenDefines.Handler_SelectorItemClicked://检索类型选中
        		{
        			// The tapped grid item arrives serialized in the message bundle under this
        			// key, as with every other selection message here.
        			SelectorInfo si = (SelectorInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
        			// The loop body never uses i, so each pass assigns the same value. With an
        			// empty grid, mCurType keeps its old value.
        			for(int i = 0; i < mBookSelectorGridAdapter.getCount(); i++) {
        				// Literature and thesis tabs use codes All 3, Title 1, Author 2, Keyword
        				// 4, Topic 5. The book tab uses Title 0, Author 1, Topic 2, ISBN 3, with
        				// All and Keyword falling back to 0. Example: Author on tab 2 gives "2",
        				// but on tab 0 gives "1".
        				if(All.equals(si.getName())) {
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "3";
        					}
        					else {
        						mCurType = "0";
        					}
        				}
        				else if(Title.equals(si.getName())) {
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "1";
        					}
        					else {
        						mCurType = "0";
        					}
        				}
        				else if(Author.equals(si.getName())) {
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "2";
        					}
        					else {
        						mCurType = "1";
        					}
        				}
        				else if(Topic.equals(si.getName())) {
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "5";
        					}
        					else {
        						mCurType = "2";
        					}
        				}
        				else if(KeyWord.equals(si.getName())) {
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "4";
        					}
        					else {
        						mCurType = "0";
        					}
        				}
        				else if(ISBN.equals(si.getName())) {
        					// ISBN maps to "3" whichever tab is active.
        					if(2 == mCurrentTab || 3 == mCurrentTab) {
        						mCurType = "3";
        					}
        					else {
        						mCurType = "3";
        					}
        				}
        			}
        		}
        		break;
        	case TelroFenDefines.Handler_Search_WenXian_DBSelected://文献数据库选中
        		{
        			// The literature dialog sends the chosen database as a SimpleListItem. With
        			// mCurrentTab at 2, updateSearchFilterTextView stores it and sets mCurDBID.
        			updateSearchFilterTextView(msg);
        			if(null != mWenXianDBDialog && mWenXianDBDialog.isShowing()) {//关闭Dialog
            			// hide() keeps the dialog instance so it can be shown again from the
            			// filter row without being rebuilt.
            			mWenXianDBDialog.hide();
            		}
        		}
        		break;
        	// Posted by mWenXianDbCallBack after the database list has been appended to
        	// mWenXianDBArrayList.
        	case 4097://文献数据库加载完成
        		{
        			if(mWenXianDBArrayList.size() > 0) {
        				// The first database is preselected. A copy with an empty type id becomes
        				// the current selection.
        				mWenXianDBArrayList.get(0).setIsCheck(true);
        				DBInfo dbInfo = new DBInfo(mWenXianDBArrayList.get(0).getId(), "", mWenXianDBArrayList.get(0).getName());
            			mSelectedBookWenXianDBItem = dbInfo;
            			// The filter label and the dialog are refreshed only if the user is
            			// already on the literature tab. Otherwise updateBookKindListAdapter
            			// applies the stored selection when that tab is opened.
            			if(mCurrentTab == 2) {
            				updateBookKindListAdapter();
            				mCurDBID = mSelectedBookWenXianDBItem.getId();
            			}
            		}
        			
        			// Set even when the reply held no databases, so later tab switches stop
        			// showing the loading dialog.
        			bWebXianDBLoaded = true;
        			if(null != mLoadingDialog && mLoadingDialog.isShowing()){
        				mLoadingDialog.hide();
        			}
        		}
        		break;
        	// Posted by both HTTP callbacks on transport failure, and by the database callback for
        	// a non-zero error_code or malformed JSON. msg.obj is only filled on transport
        	// failure, and the toast shows a fixed message either way.
        	case 4098://网络请求失败
        		{
        			String value = (String)msg.obj;
        			Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        			if(null != mLoadingDialog && mLoadingDialog.isShowing()){
        				mLoadingDialog.hide();
        			}
        		}
        		break;
        	}
        	
            super.handleMessage(msg);
        }
	};
	
    //触发操作，显示dialog
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
       public void onClick(View v) {
        	
        	// Result code 2 is also what the back key returns, so the caller sees the same result
        	// for both ways of leaving.
        	if(v == mBackBtn) {
        		setResult(2);
	        	finish();
        	}
        	else if(v == mClearHistoryBtn) {
        		clearSearchHistoryListView();
        	}
        	else if(v == mSearchBtn) {
        		String keyValue = mSearchEditText.getText().toString();
        		// A keyword of only spaces passes this check. The search still runs, but no
        		// history entry is written, because the search methods strip spaces first.
        		if (TextUtils.isEmpty(keyValue)){
        			Toast.makeText(SearchActivity.this, "请输入搜索内容",Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			if(mCurrentTab == 0) {
            			searchBook(null);
            		}
            		else if(mCurrentTab == 1) {
            			searchQiKan(null);
            		}
            		else if(mCurrentTab == 2) {
            			searchWenXian(null);
            		}
            		else if(mCurrentTab == 3) {
            			searchLunWen(null);
            		}
        		}
        	}
        	else if(v == mSelectedFilterImageButton || v == mSearchRelativeLayout) {
        		if(mCurrentTab == 2) {//文献
        			
        			if(null==mWenXianDBDialog) {//还没有初始化完成
                		Toast.makeText(SearchActivity.this,"数据库初始化中，请稍后点击！",
                				Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		mWenXianDBDialog.show();//弹出Dialog
            		}
        		}
        		else
        		{
        			// An INVISIBLE list matches neither branch, so only GONE and VISIBLE toggle.
        			if(mSelectFilterListView.getVisibility()==View.GONE) {
            			mSelectFilterListView.setVisibility(View.VISIBLE);
            		}
            		else if(mSelectFilterListView.getVisibility()==View.VISIBLE) {
            			mSelectFilterListView.setVisibility(View.GONE);
            		}
        		}
        	}
        	else if(v == mScanBtn) {
        		// Probes the camera before starting the scanner. Request code 1 is the case
        		// onActivityResult handles.
        		if(isCameraCanUse())
        		{
        			Intent intent=new Intent();
        			intent.setClass(SearchActivity.this, CaptureActivity.class);
        			startActivityForResult(intent, 1);
        		}else
        			Toast.makeText(SearchActivity.this, "请开启相机使用权限！", Toast.LENGTH_SHORT).show();
        		
        	}
        	else
        	{
        		// Any other registered click comes from a tab layout. The loop restyles every tab
        		// and selects the one whose layout equals v.
        		int selectTextColor = getResources().getColor(R.color.color_white);
            	int unselectTextColor = getResources().getColor(R.color.textcolor_selector);
            	for(int i=0; i<mLinearLayoutArrayList.size(); i++) {
    	        	TextView textView = (TextView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_textview);
    	        	ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_imageview);
    	        	if(mLinearLayoutArrayList.get(i) == v) {
    	        		
    	        		// Tabs earlier in the loop were already non-current and were styled as
    	        		// unselected, so returning here leaves the bar unchanged when the current
    	        		// tab is tapped again.
    	        		if(mCurrentTab == i) {
    	        			return;
    	        		}
    	        		
    	        		// The loading dialog appears on any tab switch until the database list has
    	        		// been handled. Messages 4097 or 4098 hide it.
    	        		if(!bWebXianDBLoaded) {
    	        			if(null != mLoadingDialog && !mLoadingDialog.isShowing()){
	        					mLoadingDialog.show();
	        				}
    	        		}
    	        		
    	        		textView.setTextColor(selectTextColor);
    	        		imageView.setVisibility(View.VISIBLE);
    	        		mCurrentTab = i;
    	        		
    	        		// Scanning leads to a book search, so the scan button shows only on the
    	        		// book tab.
    	        		if(mCurrentTab == 0) {
    	        			mScanBtn.setVisibility(View.VISIBLE);
    	        		}
    	        		else {
    	        			mScanBtn.setVisibility(View.GONE);
    	        		}
    	        		// Rebuild the filter rows first, which sets mCurBookKind or mCurDBID. Then
    	        		// collapse the list, rebuild the selector grid, which resets mCurType, and
    	        		// show the new tab's history.
    	        		updateBookKindListAdapter();
    		        	mSelectFilterListView.setVisibility(View.GONE);
    		        	updateFilterLinearLayout();
                		updateSearchHistoryListView();
    	        	}
    	        	else
    	        	{
    	        		textView.setTextColor(unselectTextColor);
    	        		imageView.setVisibility(View.INVISIBLE);
    	        	}
    	        }
        	}
        }
    };

    /**
     * Parses the literature database reply, expected as {error_code, content:[{db_id, type_id,
     * title}]}. Views are never touched here; the result goes through mHandler.
     */
    private IHttpRequestListener mWenXianDbCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String rec) {
			try {
				JSONObject json = new JSONObject(rec);
				int errCode = json.getInt("error_code");
				if(errCode == 0) {
					JSONArray jsonArray = json.getJSONArray("content");
					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject)jsonArray.get(i);
						DBInfo dbInfo = new DBInfo(jsonObj.getString("db_id"), jsonObj.getString("type_id"), jsonObj.getString("title"));
						// Appends to the shared list. The request is queued once, from updateData
						// during onCreate.
						mWenXianDBArrayList.add(dbInfo);
					}
					
					mHandler.sendEmptyMessage(4097);
				}
				else {
					mHandler.sendEmptyMessage(4098);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4098);
			}
		}
		
		@Override
		public void onFailure(String errMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Handles the reply to the URL decoded from a scanned code. It reads the first element of
	 * "content" into a result object and opens a detail screen chosen by source_type.
	 */
	private IHttpRequestListener mTwoRequestCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String rec) {
			// Unparseable text returns silently, with no toast and no dialog change.
			JSONObject json = null;
			JSONObject jsonobj1 = null;
			try {
				json = new JSONObject(rec);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			try {
				// An empty content array or a missing key throws JSONException. The catch below
				// swallows it and nothing is opened.
				jsonobj1 = json.getJSONArray("content").getJSONObject(0);
				QRSearchResult mQRSearchResult=new QRSearchResult();
				mQRSearchResult.setId(jsonobj1.getString("id"));
				mQRSearchResult.setTitle(jsonobj1.getString("title"));
				mQRSearchResult.setSchool_bh(jsonobj1.getString("school_bh"));
				mQRSearchResult.setSource_type(jsonobj1.getString("source_type"));
				mQRSearchResult.setAuthor(jsonobj1.getString("author"));
				mQRSearchResult.setPubdata(jsonobj1.getString("pubdate"));
				mQRSearchResult.setContents(jsonobj1.getString("contents"));
				mQRSearchResult.setClc(jsonobj1.getString("clc"));
				mQRSearchResult.setUrl(jsonobj1.getString("url"));
				mQRSearchResult.setSmallImgUrl(jsonobj1.getString("ico"));
				mQRSearchResult.setImgs(jsonobj1.getString("imgs"));
				mQRSearchResult.setISBN(jsonobj1.getString("isbn"));
				mQRSearchResult.setPublisher(jsonobj1.getString("press"));
				mQRSearchResult.setFulltext(jsonobj1.getString("fulltext"));
				mQRSearchResult.setBh(jsonobj1.getString("bh"));
				mQRSearchResult.setAbs(jsonobj1.getString("abs"));
				// The cover file name is the last "/" segment of the icon URL appended to the
				// cache directory. Example: "a/b/c.jpg" gives the cache dir plus "c.jpg".
				mQRSearchResult.setCoverPath(TelroFenDefines.Const_Cache_Dir+ mQRSearchResult.getSmallImgUrl().split("/")[mQRSearchResult.getSmallImgUrl().split("/").length-1]);
				
				// The detail screen reads the result from this shared store id, so the store is
				// created before it is updated.
				DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
				DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", mQRSearchResult);
				// Source type "1" opens book detail and "2" opens nothing. "3" is converted into a
				// recommended-book object and shown by QiKanDetailActivity. Any other value opens
				// book detail.
				if("1".equals(mQRSearchResult.getSource_type())){
					Intent mBooklentent=new Intent(SearchActivity.this,BookDetailActivity.class);
					mBooklentent.putExtra("BookDetail_Key", "BookDetail_QRCode");
					startActivity(mBooklentent);
				}
				else if(!"2".equals(mQRSearchResult.getSource_type())){//类型2不跳转
					if("3".equals(mQRSearchResult.getSource_type())){
						RecommendbookSearchResult mRecommendbookSearchResult=new RecommendbookSearchResult();
						mRecommendbookSearchResult.setId(mQRSearchResult.getId());
						mRecommendbookSearchResult.setTitle(mQRSearchResult.getTitle());
						mRecommendbookSearchResult.setPress(mQRSearchResult.getPublisher());
						mRecommendbookSearchResult.setAuthor(mQRSearchResult.getAuthor());
						mRecommendbookSearchResult.setIsbn(mQRSearchResult.getISBN());
						mRecommendbookSearchResult.setBh(mQRSearchResult.getBh());
						
						// Replaces the object stored a few lines up with the converted
						// recommended-book object under the same id.
						DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", mRecommendbookSearchResult);
						Intent mBooklentent=new Intent(SearchActivity.this,QiKanDetailActivity.class);
						mBooklentent.putExtra("type", "BookDetail_RecommendBook");
						startActivity(mBooklentent);
					}
					else {
						Intent mBooklentent=new Intent(SearchActivity.this,BookDetailActivity.class);
						mBooklentent.putExtra("BookDetail_Key", "BookDetail_QRCode");
						startActivity(mBooklentent);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
		
		@Override
		public void onFailure(String errMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}
	};
	
    /**
     * The order matters: initData sets mCurrentTab and the lists, initView builds the views and
     * adapters that read them, and updateData fills those adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_search);
        
        initData();  //初始化
        initView();
        updateData();  //加载网络数据
    }
    
    private void initData() {
    	
    	// With no extra, or an unknown value, the activity opens on tab 0 with the field defaults.
    	String jumpString = getIntent().getStringExtra(TelroFenDefines.Book_Key);
    	if(null != jumpString) {
    		if(jumpString.equals(TelroFenDefines.Book_Tushu)) {
    			mCurBookKind = 0;
    			mCurrentTab = 0;
    			mCurType = "0";
    		}
    		else if(jumpString.equals(TelroFenDefines.Book_QiKan)) {
    			mCurrentTab = 1;
    			mCurType = "0";
    		}
    		else if(jumpString.equals(TelroFenDefines.Book_WenXian)) {
    			mCurrentTab = 2;
    			mCurType = "3";
    		}
    		else if(jumpString.equals(TelroFenDefines.Book_LunWen)) {
    			mCurrentTab = 3;
    			mCurType = "3";
    			// Theses start on database "60". updateBookKindListAdapter derives the same id
    			// from the preselected doctoral item.
    			mCurDBID = "60";
    		}
    	}
    	
    	mTabTextList = new ArrayList<String>();
        mTabTextList.add("馆藏");
        mTabTextList.add("期刊");
        mTabTextList.add("文献");
        mTabTextList.add("论文");
    	
    	mBookKindArrayList.add(new SimpleListItem(TelroFenDefines.BookKind_All, "所有图书"));
    	mBookKindArrayList.add(new SimpleListItem(TelroFenDefines.BookKind_ChineseTuShu, "中文图书"));
    	mBookKindArrayList.add(new SimpleListItem(TelroFenDefines.BookKind_ForeignTuShu, "外文图书"));
    	mBookKindArrayList.add(new SimpleListItem(TelroFenDefines.BookKind_ChineseQiKan, "中文期刊"));
    	mBookKindArrayList.add(new SimpleListItem(TelroFenDefines.BookKind_ForeignQiKan, "外文期刊"));
    	// "All books" is the default kind. updateBookKindListAdapter marks it checked when the
    	// book tab is shown.
    	mSelectedBookKindItem = mBookKindArrayList.get(0);
    	
    	// The third argument marks the doctoral row as checked initially, matching
    	// mSelectedLunWenKindItem below.
    	mLunWenKindArrayList.add(new SimpleListItem(TelroFenDefines.LunWenKind_BoShi, "博士论文", true));
    	mLunWenKindArrayList.add(new SimpleListItem(TelroFenDefines.LunWenKind_ShuoShi, "硕士论文", false));
    	mSelectedLunWenKindItem = mLunWenKindArrayList.get(0);
    	
    	// These lists receive new history entries during searches. The history view re-reads
    	// preferences itself on every refresh.
    	mSearchTushuHistoryArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_Book");
    	mSearchQiKanHistoryArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_QiKan");
    	mSearchWenXianHistoryArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_WenXian");
    	mSearchLunWenHistoryArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_LunWen");
    }
    
    private void initView() {
    	initTitle();
    	
    	mSearchEditText = (EditText) findViewById(R.id.activity_resource_search_edittext_search);
    	// The keyboard's search action repeats the search button's check and tab dispatch.
    	// Returning true consumes the action; other actions fall through.
    	mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){  

            @Override  
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            	if (actionId==EditorInfo.IME_ACTION_SEARCH){  
                    /*隐藏软键盘*/  
                    InputMethodManager imm = (InputMethodManager) v.getContext()  
                            .getSystemService(Context.INPUT_METHOD_SERVICE);  
                    if (imm.isActive()) {  
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
                    }  
                    
                    String keyValue = mSearchEditText.getText().toString();
            		if (TextUtils.isEmpty(keyValue)){
            			Toast.makeText(SearchActivity.this, "请输入搜索内容",Toast.LENGTH_SHORT).show();
            		}
            		else
            		{
            			if(mCurrentTab == 0) {
                			searchBook(null);
                		}
                		else if(mCurrentTab == 1) {
                			searchQiKan(null);
                		}
                		else if(mCurrentTab == 2) {
                			searchWenXian(null);
                		}
                		else if(mCurrentTab == 3) {
                			searchLunWen(null);
                		}
            		}
                    return true;  
                }  
                return false;
            }  
        });
    	
    	mSearchBtn = (Button) findViewById(R.id.activity_resource_search_btn_search);
    	mSearchBtn.setOnClickListener(mOnClickListener);
    	
    	// Display settings for the selector grid: row height, background, and text size and color
    	// for the unselected and selected states.
    	int itemHeight = (int) getResources().getDimension(R.dimen.value_30dp);
    	int itemBgColor = getResources().getColor(R.color.color_white);
    	int unselectTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
    	int unselectTextColor = getResources().getColor(R.color.textcolor_737373);
    	int selectTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_28px);
    	int selectTextColor = getResources().getColor(R.color.textcolor_filter);
    	
    	//初始化GridView控件
    	mBookSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", this, mHandler);
    	mBookSelectorGridAdapter.updateDisplay(itemHeight, itemBgColor, unselectTextSize, unselectTextColor, selectTextSize, selectTextColor);
    	mSelectorGridView = (GridView) findViewById(R.id.activity_resource_search_gridview_type);
    	mSelectorGridView.setAdapter(mBookSelectorGridAdapter);
    	
    	//初始化ListView控件
    	mSelectedFilterListAdapter = new BookKindListAdapter(this, mHandler);
    	mSelectFilterListView = (NoScrollListView) findViewById(R.id.activity_resource_search_listview_selectsub);
    	mSelectedFilterTextView = (TextView) findViewById(R.id.activity_resource_search_textview_selectsub);
    	mSelectedFilterImageButton = (ImageButton) findViewById(R.id.activity_resource_search_imagebtn_expand);
    	mSelectedFilterImageButton.setOnClickListener(mOnClickListener);
    	mFilterLinearLayout = (LinearLayout) findViewById(R.id.activity_resource_search_linearlayout_type);
    	
    	// The same locals are reused with smaller, darker text for the history list.
    	unselectTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_24px);
    	unselectTextColor = getResources().getColor(R.color.textcolor_191919);
    	
    	mHistoryListView = (NoScrollListView) findViewById(R.id.activity_resource_search_listview_history);
    	mHistoryListAdapter = new SimpleListAdapter(this, mHandler, "Normal");
    	mHistoryListAdapter.updateTextStyle(unselectTextSize, unselectTextColor);
    	mHistoryListView.setAdapter(mHistoryListAdapter);
    	
    	mClearHistoryBtn = (ImageButton) findViewById(R.id.activity_resource_search_imagebtn_clearhistory);
    	mClearHistoryBtn.setOnClickListener(mOnClickListener);
    	
    	// One cancellable loading dialog is shared by tab switches and the database request. It is
    	// dismissed in onDestroy.
    	mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    	
    	mSearchRelativeLayout = (RelativeLayout) findViewById(R.id.activity_resource_search_layout_bookkind);
    	mSearchRelativeLayout.setOnClickListener(mOnClickListener);
    	mScanBtn = (ImageButton) findViewById(R.id.activity_resource_search_btn_scan);
    	mScanBtn.setOnClickListener(mOnClickListener);
    	// Same scan-button rule as in the tab click handler, applied here for the tab chosen by
    	// the intent.
    	if(mCurrentTab == 0) {
			mScanBtn.setVisibility(View.VISIBLE);
		}
		else {
			mScanBtn.setVisibility(View.GONE);
		}
    }
    
    /**
     * Builds the selector grid first, so mCurType gets the tab's default. It then queues the
     * database request, fills the filter list and loads history.
     */
    private void updateData() {
    	
    	updateFilterLinearLayout();
    	searchWenXianDb();
    	updateBookKindListAdapter();
    	updateSearchHistoryListView();
    }
    
    /**
     * Needs mTabTextList from initData, because each of the four tab layouts takes its caption by
     * index.
     */
    private void initTitle() {
        mBackBtn=(ImageButton) findViewById(R.id.title_com_tab_backbtn);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(mOnClickListener);
        
        //Book
        LinearLayout tuShuLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab1);
        //QiKan
        LinearLayout qiKanLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab2);
        //WenXian
        LinearLayout wenXianLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab3);
        //LunWen
        LinearLayout lunWenLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab4);
        lunWenLinearLayout.setVisibility(View.VISIBLE);
        
        tuShuLinearLayout.setVisibility(View.VISIBLE);
        tuShuLinearLayout.setOnClickListener(mOnClickListener);
        qiKanLinearLayout.setOnClickListener(mOnClickListener);
        wenXianLinearLayout.setOnClickListener(mOnClickListener);
        lunWenLinearLayout.setOnClickListener(mOnClickListener);
        
        mLinearLayoutArrayList = new ArrayList<LinearLayout>();
        mLinearLayoutArrayList.add(tuShuLinearLayout);
        mLinearLayoutArrayList.add(qiKanLinearLayout);
        mLinearLayoutArrayList.add(wenXianLinearLayout);
        mLinearLayoutArrayList.add(lunWenLinearLayout);
        
        int selectTextColor = getResources().getColor(R.color.color_white);
    	int unselectTextColor = getResources().getColor(R.color.textcolor_selector);
        for(int i=0; i<mLinearLayoutArrayList.size(); i++) {
        	TextView textView = (TextView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_textview);
        	ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_imageview);
        	textView.setText(mTabTextList.get(i));
        	textView.setTextColor(unselectTextColor);
    		imageView.setImageResource(R.drawable.com_tabitem_indicator);
    		imageView.setVisibility(View.INVISIBLE);
    		// The matching tab gets an initial mCurType: "0" for books, "1" for journals, "3" for
    		// literature and theses. Except on journals, updateFilterLinearLayout later overwrites
    		// it with the grid's default.
    		if(i == mCurrentTab) {
    			mCurrentTab = i;
        		if(mCurrentTab == 0) {
            		mCurType = "0";
            	}
            	else if(1 == mCurrentTab) {
            		mCurType = "1";
            	}
            	else if(2 == mCurrentTab) {
            		mCurType = "3";
            	}
            	else if(3 == mCurrentTab) {
            		mCurType = "3";
            	}
        		
        		textView.setTextColor(selectTextColor);
        		imageView.setVisibility(View.VISIBLE);
        	}
        }
        
      //这些学校不显示论文
    	if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc) 
    			|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)  ) {
    		// Hides only the thesis tab's layout, based on the school key.
    		lunWenLinearLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The journal tab has no field or kind filters. The other tabs rebuild the grid, which also
     * resets mCurType.
     */
    private void updateFilterLinearLayout() {
    	
    	if(mCurrentTab == 1) {
    		mFilterLinearLayout.setVisibility(View.GONE);
    	}
    	else
    	{
    		updateSearchFilterTypeGridView();
    		mFilterLinearLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * The dialog is shown at once only when the screen opens on the literature tab. Otherwise it
     * appears on the first tab switch, if the list is still loading.
     */
    private void searchWenXianDb() {
    	
    	if(mCurrentTab == 2) {
    		if(null != mLoadingDialog && !mLoadingDialog.isShowing()){
    			mLoadingDialog.show();
			}
    	}
    	
		HashMap param=new HashMap();
		param.put("action", "get_doc_search");
		param.put("school_bh", TelroFenDefines.School_Key);
		
		// Queued on the shared HTTP thread. The reply arrives in mWenXianDbCallBack, which posts
		// 4097 or 4098.
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mWenXianDbCallBack); 
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
    
    /**
     * Rebuilds the inline filter list for the current tab. As a side effect it sets mCurBookKind
     * or mCurDBID and the filter label from the stored selection.
     */
    private void updateBookKindListAdapter() {
    	
    	mSelectedFilterListAdapter.removeAll();
    	
    	if(mCurrentTab == 0) {
    		mSelectedFilterListAdapter.addItemArrayList(mBookKindArrayList);
    		
    		if(mSelectedBookKindItem != null) {
    			mSelectedBookKindItem.setCheckState(true);
    			
            	// Same mapping as in searchBook. Example: the foreign-books kind gives 3, and an
            	// unknown id leaves -1.
            	int scrType = -1;
            	if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_All)) {
            		scrType = 0;
            	}
            	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseTuShu)) {
            		scrType = 1;
            	}
            	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignTuShu)) {
            		scrType = 3;
            	}
            	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseQiKan)) {
            		scrType = 5;
            	}
            	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignQiKan)) {
            		scrType = 7;
            	}
            	mCurBookKind = scrType;
    			// indexOf finds the item by equality, and set writes it back at that index.
    			mBookKindArrayList.set(mBookKindArrayList.indexOf(mSelectedBookKindItem), mSelectedBookKindItem);
        		mSelectedFilterTextView.setText(mSelectedBookKindItem.getDisplayName());
        	}
    	}
    	else if(mCurrentTab == 3) {//论文
    		mSelectedFilterListAdapter.addItemArrayList(mLunWenKindArrayList);
    		if(mSelectedLunWenKindItem != null) {
    			mSelectedLunWenKindItem.setCheckState(true);
    			// Doctoral maps to "60" and master's to "61". Any other id leaves mCurDBID
    			// unchanged.
    			if(mSelectedLunWenKindItem.getId().equals(TelroFenDefines.LunWenKind_BoShi)) {
    				mCurDBID = "60";
    			}
    			if(mSelectedLunWenKindItem.getId().equals(TelroFenDefines.LunWenKind_ShuoShi)){
    				mCurDBID = "61";
    			}
    			mLunWenKindArrayList.set(mLunWenKindArrayList.indexOf(mSelectedLunWenKindItem), mSelectedLunWenKindItem);
        		mSelectedFilterTextView.setText(mSelectedLunWenKindItem.getDisplayName());
        	}
    	}
    	else if(mCurrentTab == 2) {
    		if(mSelectedBookWenXianDBItem != null) {
    			mCurDBID = mSelectedBookWenXianDBItem.getId();
        		mSelectedFilterTextView.setText(mSelectedBookWenXianDBItem.getName());
        		mWenXianDBDialog = new WenXianDBDialog(this, mHandler, mWenXianDBArrayList);
        	}
    		
    		mSelectedFilterListAdapter.removeAll();
    	}
    	
    	mSelectFilterListView.setAdapter(mSelectedFilterListAdapter);
    }
    
    /**
     * Reads the current tab's history from preferences. Each row keeps the full prefixed string as
     * its id, which is also the preference key of the saved parameters, and shows the keyword with
     * the prefix removed. Example: the book prefix plus "java" is displayed as "java".
     */
    private void updateSearchHistoryListView() {
    	
    	String curPreTitle = "";
    	ArrayList<String> curPreArrayList = null;
    	if(mCurrentTab == 0) {
    		curPreTitle = TelroFenDefines.Book_Tushu;
    		curPreArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_Book");
    	}
    	else if(mCurrentTab == 1) {
    		curPreTitle = TelroFenDefines.Book_QiKan;
    		curPreArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_QiKan");
    	}
    	else if(mCurrentTab == 2) {
    		curPreTitle = TelroFenDefines.Book_WenXian;
    		curPreArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_WenXian");
    	}
    	else if(mCurrentTab == 3) {
    		curPreTitle = TelroFenDefines.Book_LunWen;
    		curPreArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_LunWen");
    	}
    	
    	mHistoryListAdapter.removeAll();
    	SimpleListItem item = null;
    	// The list is only assigned for tabs 0 to 3.
    	for(int i=0; i<curPreArrayList.size(); i++) {
    		String text = curPreArrayList.get(i);
    		String id = text;
    		text = text.replaceFirst(curPreTitle, "");
    		item = new SimpleListItem(id, text);
    		mHistoryListAdapter.addItem(item);
    	}
    	mHistoryListAdapter.notifyDataSetChanged();
    	mHistoryListView.setAdapter(mHistoryListAdapter);
    }
    
    /**
     * Writes an empty list under the current tab's history key. Parameter maps saved under each
     * history entry's own key stay in preferences.
     */
    private void clearSearchHistoryListView() {
    	ArrayList<String> curPreArrayList = new ArrayList<String>();
    	if(mCurrentTab == 0) {
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_Book", curPreArrayList);
    	}
    	else if(mCurrentTab == 1) {
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_QiKan", curPreArrayList);
    	}
    	else if(mCurrentTab == 2) {
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_WenXian", curPreArrayList);
    	}
    	else if(mCurrentTab == 3) {
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_LunWen", curPreArrayList);
    	}
    	
    	// The in-memory list is cleared too; otherwise the next search would write the old entries
    	// back.
    	if(mCurrentTab == 1) {
    		mSearchQiKanHistoryArrayList.clear();
    	}
    	else if(mCurrentTab == 2) {
    		mSearchWenXianHistoryArrayList.clear();
    	}
    	else if(mCurrentTab == 0) {
    		mSearchTushuHistoryArrayList.clear();
    	}
    	else if(mCurrentTab == 3) {
    		mSearchLunWenHistoryArrayList.clear();
    	}
    	
    	mHistoryListAdapter.removeAll();
    	mHistoryListView.setAdapter(mHistoryListAdapter);
    }
    
    /**
     * Refills the field grid with the first item preselected, and sets mCurType to that item's
     * code. Example: on the book tab Title gives "0"; on literature or theses All gives "3".
     */
    private void updateSearchFilterTypeGridView() {
    	mBookSelectorGridAdapter.removeAll();
    	if(mCurrentTab == 0) {
    		mSelectorGridView.setNumColumns(4);
    		mBookSelectorGridAdapter.addItem(new SelectorInfo(Title, -1, true));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(Author, -1, false));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(Topic, -1, false));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(ISBN, -1, false));
        	mCurType = "0";
    	}
    	else if(mCurrentTab == 2 || mCurrentTab == 3) {
    		mSelectorGridView.setNumColumns(5);
    		mBookSelectorGridAdapter.addItem(new SelectorInfo(All, -1, true));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(Title, -1, false));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(Author, -1, false));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(Topic, -1, false));
        	mBookSelectorGridAdapter.addItem(new SelectorInfo(KeyWord, -1, false));
        	mCurType = "3";
    	}
    	mBookSelectorGridAdapter.notifyDataSetChanged();
    }
    
    /**
     * Applies a pick from the inline list (books, theses) or the database dialog (literature),
     * depending on the current tab.
     */
    private void updateSearchFilterTextView(Message msg) {
		if(mCurrentTab == 0) {
			mSelectedBookKindItem = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
	    	mSelectedFilterTextView.setText(mSelectedBookKindItem.getDisplayName());
	    	
	    	int scrType = -1;
	    	if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_All)) {
	    		scrType = 0;
	    	}
	    	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseTuShu)) {
	    		scrType = 1;
	    	}
	    	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignTuShu)) {
	    		scrType = 3;
	    	}
	    	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseQiKan)) {
	    		scrType = 5;
	    	}
	    	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignQiKan)) {
	    		scrType = 7;
	    	}
	    	mCurBookKind = scrType;
		}
		else if(mCurrentTab == 2) {
			SimpleListItem item = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
			mSelectedBookWenXianDBItem = new DBInfo(item.getId(), "", item.getDisplayName());
			mCurDBID = mSelectedBookWenXianDBItem.getId();
			mSelectedFilterTextView.setText(mSelectedBookWenXianDBItem.getName());
		}
		else if(mCurrentTab == 3) {
			mSelectedLunWenKindItem = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
			mSelectedFilterTextView.setText(mSelectedLunWenKindItem.getDisplayName());
			// Any id other than doctoral selects database "61".
			mCurDBID = mSelectedLunWenKindItem.getId().equals(TelroFenDefines.LunWenKind_BoShi) ? "60" : "61";
		}
    }
    
    /**
     * A null param means a new search built from the current selections. A non-null param is a
     * replayed history map: it keeps its saved keyword and page, and only src_type and type are
     * overwritten from the current fields.
     */
    private void searchBook(HashMap param) {
    	
    	String keyValue = mSearchEditText.getText().toString();
    	
    	if(param == null) {
    		
    		param = new HashMap();
    		int scrType = -1;
        	if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_All)) {
        		scrType = 0;
        	}
        	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseTuShu)) {
        		scrType = 1;
        	}
        	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignTuShu)) {
        		scrType = 3;
        	}
        	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ChineseQiKan)) {
        		scrType = 5;
        	}
        	else if(mSelectedBookKindItem.getId().equals(TelroFenDefines.BookKind_ForeignQiKan)) {
        		scrType = 7;
        	}
        	
        	int type = -1;
        	// Field codes for books: Title 0, Author 1, Topic 2, ISBN 3. Type stays -1 if the
        	// selected name matches none of them.
        	SelectorInfo si = mBookSelectorGridAdapter.getSelectedSelectorInfo();
        	if(si.getName().equals(Title)) {
        		type = 0;
        	}
        	else if(si.getName().equals(Author)) {
        		type = 1;
        	}
        	else if(si.getName().equals(Topic)) {
        		type = 2;
        	}
        	else if(si.getName().equals(ISBN)) {
        		type = 3;
        	}
        	
        	param.put("action", "get_book_search_detail");
        	param.put("school_bh", TelroFenDefines.School_Key);
        	param.put("src_type", scrType);
        	param.put("type", type);
        	param.put("page", 1);
        	param.put("param", keyValue);
    	}
    	else
    	{
    		param.put("src_type", mCurBookKind);
        	param.put("type", mCurType);
    	}
    	
    	// History key: spaces are removed and the tab prefix is added. Example: "data base"
    	// becomes the book prefix plus "database". A duplicate is moved to the front, then the
    	// list is saved, and the parameter map is saved under the key itself for replay.
    	keyValue = keyValue.replace(" ", "");
    	if(!keyValue.isEmpty()) {
    		keyValue = TelroFenDefines.Book_Tushu.concat(keyValue);
    		if(true == CmnObjectFuncs.isArrayListContainsString(mSearchTushuHistoryArrayList, keyValue)) {
    			CmnObjectFuncs.removeStringFromArrayList(mSearchTushuHistoryArrayList, keyValue);
    		}
    		
    		mSearchTushuHistoryArrayList.add(0, keyValue);
    		
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_Book", mSearchTushuHistoryArrayList);
    		SharedPrefsUtil.putValue(this, keyValue, ConvertOpt.getInstance().convertHashMapToString(param));
    	}
    	
    	// BookListActivity reads its query from this store id, so the map is stored before the
    	// screen starts.
    	DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_Book", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_Book", param);
        
    	Intent intent = new Intent(this, BookListActivity.class);
        intent.putExtra("IntentParam_User1", true);
        startActivity(intent);
    }
    
    /**
     * A new journal search always uses field 0 with 10 results per page. A replayed map is sent
     * unchanged.
     */
    private void searchQiKan(HashMap param) {
    	
    	String keyValue = mSearchEditText.getText().toString();
    	
    	if(param == null){
    		param = new HashMap();
            param.put("action", "get_jour_search_detail");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("p_num",10);
            param.put("type",0);
            param.put("page",1);
            param.put("param", keyValue);
    	}
        
    	// The map is stored before the history update here; both finish before the list screen
    	// starts.
    	DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_QiKan", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_QiKan", param);
        
        keyValue = keyValue.replace(" ", "");
    	if(!keyValue.isEmpty()) {
    		keyValue = TelroFenDefines.Book_QiKan.concat(keyValue);
    		if(true == CmnObjectFuncs.isArrayListContainsString(mSearchQiKanHistoryArrayList, keyValue)) {
    			CmnObjectFuncs.removeStringFromArrayList(mSearchQiKanHistoryArrayList, keyValue);
    		}
    		
    		mSearchQiKanHistoryArrayList.add(0, keyValue);
    		
    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_QiKan", mSearchQiKanHistoryArrayList);
    		SharedPrefsUtil.putValue(this, keyValue, ConvertOpt.getInstance().convertHashMapToString(param));
    	}
    	
    	Intent intent = new Intent(this, QiKanListActivity.class);
    	intent.putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_QiKan);
        startActivity(intent);
    }
    
    /**
     * Literature searches need a user key in DataStoreOpt. Without one, the login screen opens and
     * nothing is searched or saved.
     */
    private void searchWenXian(HashMap param) {
    	
    	String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		if(userKey == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("IntentParam_User1", "StartMode_Manual");
			startActivity(intent);
		}
		else
		{
			// The selection stays null until the database list loads or the user picks one.
			if(mSelectedBookWenXianDBItem==null)
			{
				Toast.makeText(this, "请选择数据库！", Toast.LENGTH_SHORT).show();
			}	
			else
			{
				String keyValue = mSearchEditText.getText().toString();
				if(param == null) {
					param = new HashMap();
					int type = -1;
		        	// Same codes as the handler's literature and thesis mapping: Title 1, Author
		        	// 2, All 3, Keyword 4, Topic 5; otherwise -1.
		        	SelectorInfo si = mBookSelectorGridAdapter.getSelectedSelectorInfo();
		        	if(si.getName().equals(Title)) {
		        		type = 1;
		        	}
		        	else if(si.getName().equals(Author)) {
		        		type = 2;
		        	}
		        	else if(si.getName().equals(All)) {
		        		type = 3;
		        	}
		        	else if(si.getName().equals(KeyWord)) {
		        		type = 4;
		        	}
		        	else if(si.getName().equals(Topic)) {
		        		type = 5;
		        	}
					
		        	param.put("action", "get_doc_search_detail");
		        	param.put("school_bh", TelroFenDefines.School_Key);
		        	param.put("db_id", mSelectedBookWenXianDBItem.getId());
		        	param.put("type", type);
		        	param.put("page", 1);
		        	param.put("p_num", 10);
		        	param.put("param", keyValue);
				}
				else
				{
					// A replay takes its database and field from the current tab state, not from
					// the saved map.
					param.put("db_id", mCurDBID);
		        	param.put("type", mCurType);
				}
				
				DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_WenXian", "Object");
		        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_WenXian", param);
		        
		        keyValue = keyValue.replace(" ", "");
		    	if(!keyValue.isEmpty()) {
		    		keyValue = TelroFenDefines.Book_WenXian.concat(keyValue);
		    		if(true == CmnObjectFuncs.isArrayListContainsString(mSearchWenXianHistoryArrayList, keyValue)) {
		    			CmnObjectFuncs.removeStringFromArrayList(mSearchWenXianHistoryArrayList, keyValue);
		    		}
		    		
		    		mSearchWenXianHistoryArrayList.add(0, keyValue);
		    		
		    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_WenXian", mSearchWenXianHistoryArrayList);
		    		SharedPrefsUtil.putValue(this, keyValue, ConvertOpt.getInstance().convertHashMapToString(param));
		    	}
		    	
		    	Intent intent = new Intent(this, WenXianListActivity.class);
		    	intent.putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_WenXian);
		    	// The list screen receives the database name for display alongside the stored
		    	// query.
		    	intent.putExtra("DB_Name", mSelectedBookWenXianDBItem.getName());
		        startActivity(intent);
			}
		}
    }
    
    /**
     * Follows searchWenXian, but the database comes from the thesis kind and results open in
     * QiKanListActivity with the thesis key.
     */
    private void searchLunWen(HashMap param) {
    	
    	String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		if(userKey == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("IntentParam_User1", "StartMode_Manual");
			startActivity(intent);
		}
		else
		{
			if(mSelectedLunWenKindItem==null)
			{
				Toast.makeText(this, "请选择数据库！", Toast.LENGTH_SHORT).show();
			}	
			else
			{
				String keyValue = mSearchEditText.getText().toString();
				if(param == null) {
					param = new HashMap();
					int type = -1;
					SelectorInfo si = mBookSelectorGridAdapter.getSelectedSelectorInfo();
		        	if(si.getName().equals(Title)) {
		        		type = 1;
		        	}
		        	else if(si.getName().equals(Author)) {
		        		type = 2;
		        	}
		        	else if(si.getName().equals(All)) {
		        		type = 3;
		        	}
		        	else if(si.getName().equals(KeyWord)) {
		        		type = 4;
		        	}
		        	else if(si.getName().equals(Topic)) {
		        		type = 5;
		        	}
					//博士论文库60, 硕士论文库61
					int dbID = -1;
		        	// Two independent checks; an id matching neither leaves dbID at -1.
		        	if(mSelectedLunWenKindItem.getId().equals(TelroFenDefines.LunWenKind_BoShi)) {
		        		dbID = 60;
		        	}
		        	if(mSelectedLunWenKindItem.getId().equals(TelroFenDefines.LunWenKind_ShuoShi)){
		        		dbID = 61;
		        	}
		        	
					param.put("action", "get_doc_search_detail");
					param.put("school_bh", TelroFenDefines.School_Key);
					param.put("db_id", dbID);
					param.put("type", type);
					param.put("page", 1);
					param.put("param", keyValue);
				}
				else
				{
					param.put("db_id", mCurDBID);
		        	param.put("type", mCurType);
				}
				
				DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_LunWen", "Object");
		    	DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_LunWen", param);
		        
		        keyValue = keyValue.replace(" ", "");
		    	if(!keyValue.isEmpty()) {
		    		keyValue = TelroFenDefines.Book_LunWen.concat(keyValue);
		    		if(true == CmnObjectFuncs.isArrayListContainsString(mSearchLunWenHistoryArrayList, keyValue)) {
		    			CmnObjectFuncs.removeStringFromArrayList(mSearchLunWenHistoryArrayList, keyValue);
		    		}
		    		
		    		mSearchLunWenHistoryArrayList.add(0, keyValue);
		    		
		    		SharedPrefsUtil.putValue(this, "SharedPreferences_SearchHistory_LunWen", mSearchLunWenHistoryArrayList);
		    		SharedPrefsUtil.putValue(this, keyValue, ConvertOpt.getInstance().convertHashMapToString(param));
		    	}
		    	
		    	Intent intent = new Intent(this, QiKanListActivity.class);
		    	intent.putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_LunWen);
		    	intent.putExtra("DB_Name", mSelectedLunWenKindItem.getDisplayName());
		        startActivity(intent);
			}
		}
    }
    
    /**
     * The row id is the full prefixed history string, which is the preference key of the saved
     * map. The keyword is put back in the edit box, and the current tab's search method replays
     * the map. Only the current tab's history is shown, so the tab matches.
     */
    private void searchByHistory(Message msg) {
    	SimpleListItem item = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
		mSearchEditText.setText(item.getDisplayName());
		
		HashMap param = null;
		String value = SharedPrefsUtil.getValue(this, item.getId(), "");
		param = ConvertOpt.getInstance().convertHashMapFromString(value);
		if(mCurrentTab == 0) {
    		searchBook(param);
    	}
    	else if(mCurrentTab == 1) {
    		searchQiKan(param);
    	}
    	else if(mCurrentTab == 2) {
    		searchWenXian(param);
    	}
    	else if(mCurrentTab == 3) {
    		searchLunWen(param);
    	}
    }
    
    /**
     * Fixed query: all sources (src_type 0) by ISBN field (type 3), page 1. No history is recorded
     * and the edit box text is not used.
     */
    private void searchBookByISBN(String isbn){
			HashMap param=new HashMap();
			int scrType = 0;
			int type=3;
			mSearchEditText.getText().toString();
	        	param.put("action", "get_book_search_detail");
	        	param.put("school_bh", TelroFenDefines.School_Key);
	        	param.put("src_type", scrType);
	        	param.put("type", type);
	        	param.put("page", 1);
	        	param.put("param", isbn);
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_Book", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_Book", param);
        
		Intent mAcceidInentent=new Intent(SearchActivity.this,BookListActivity.class);
		startActivity(mAcceidInentent);
	}
    
    
    /**
     * Request code 1 is the scanner. An all-digit result is searched as an ISBN. Anything else is
     * Base64-decoded, read as GB2312 text and used as a request URL with an empty parameter map; a
     * decode error leaves the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case 1://二维码扫描返回
			if(data!=null){
				String isbn =data.getStringExtra("DataStoreId_Key");
				// matches needs the whole string to be digits. Example: "9787111" goes to ISBN
				// search, while a value containing letters or hyphens takes the decode path.
				boolean notNumber=!isbn.matches("[0-9]+");
				if(notNumber){
					byte[] textbytes = null;
					try {
						textbytes = Base64.decode(isbn, Base64.DEFAULT);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					String mUrl = null;
					HashMap mHashMap =null;
					try {
						mUrl=new String(textbytes,"GB2312");
						mHashMap = new HashMap();
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		        	HttpRequestInfo httpRequestInfo = new HttpRequestInfo(mUrl, mHashMap, mTwoRequestCallBack); 
					HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
					
				}else
					searchBookByISBN(isbn);
			}
			break;

		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * 检测摄像头是否可用
     */
    public static boolean isCameraCanUse(){
      boolean canUse=true;
      Camera mCamera = null;
      try {
         mCamera = Camera.open();
      }
      catch (Exception e) {
           canUse = false;
      }
      if(canUse && mCamera != null){
          mCamera.release();
          mCamera=null;
       }
       return canUse;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// History is reloaded each time the screen becomes visible, so entries saved during a
    	// search show up on return from the list screen.
    	updateSearchHistoryListView();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns result code 2, the same as the title back button.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
    	// A dialog still attached when the activity is destroyed leaks its window, so it is
    	// dismissed before super.onDestroy().
    	if (mLoadingDialog != null) {
    		mLoadingDialog.dismiss();
    	}
    	super.onDestroy();
    }
}
