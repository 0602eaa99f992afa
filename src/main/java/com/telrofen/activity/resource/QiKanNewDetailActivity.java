/*
 * Shows one journal's details, the chapters of its latest issue and a subscribe button, in a mode
 * set by the "type" extra: "BookDetail_RecommendBook" uses a RecommendbookSearchResult, and
 * anything else uses a QiKanSearchResult, both read from DataStoreOpt. Request listeners parse
 * replies into those shared objects and lastQi, then post messages to mHandler, which updates
 * views and chains the detail reply into the chapter request. Schools in TelroFenDefines.Schools
 * subscribe through post_cloud_setting, tracked by mCurOpt and mCurId and mirrored into JPush
 * tags; other schools use a per-user SharedPreferences list. Row taps arrive as message 1 and pass
 * the chosen object on through DataStoreOpt.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.adapter.resource.QiKanDateSelectListAdapter;
import com.telrofen.adapter.resource.QikanListChapterAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.RequestCloudNewOrderPutBean;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestPutBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.BookChapterInfo;
import com.telrofen.vo.resource.CollectBookTypeBean;
import com.telrofen.vo.resource.QiKanChapterSearchResult;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendQiKanChapterSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 期刊详情
public class QiKanNewDetailActivity extends BaseActivity{
	/**
	 * The button's displayed text doubles as subscription state. onClick compares
	 * mQiKanCollectBtn's text with these two labels to choose between adding and removing, and
	 * updateCollectBtnState is where one of them gets set. If the button ever shows any other
	 * text, a tap on it does nothing.
	 */
	private final String AddToBookShelf = "期刊订阅";
	private final String RemoveFromBookShelf = "取消订阅";
	
	//界面控件
	private ImageView mIconImageView = null;
	private TextView mTitleTextView = null;
	private TextView mPressTextView = null;
	private TextView mPubDateTextView = null;
	private TextView mCompanyTextView = null;
	private TextView mISSNTextView = null;
	private TextView mCNTextView = null;
	private Button mQiKanSelectBtn = null;
	private Button mQiKanCollectBtn = null;
	private LinearLayout mLastDataLL = null;
	private TextView mLastDataTV = null;
	private TextView mNoDataTV = null;

	private ListView mListView = null;
	private QikanListChapterAdapter mListAdapter = null;
	/**
	 * Chapters of the latest issue in normal mode. mQiKanChapterCallBack clears and refills it,
	 * updateQiKanChapterListView turns it into BookChapterInfo rows, and the handler searches it
	 * by id to find the full object for a tapped row.
	 */
	private ArrayList<QiKanChapterSearchResult> mQiKanChapterSearchResultArrayList = new ArrayList<QiKanChapterSearchResult>();
	/**
	 * Recommended-mode counterpart, filled by mRecommendQiKanChapterCallBack. That callback
	 * appends without clearing, so each reply adds to what is already held.
	 */
	private ArrayList<RecommendQiKanChapterSearchResult> mRecommendSearchResultArrayList = new ArrayList<RecommendQiKanChapterSearchResult>();
	/**
	 * First "%%"-separated field of the stored login info, read once in initData. It is used only
	 * as the suffix of the JPush alias, and while it is empty setJPushAliasAndTags returns without
	 * calling JPush.
	 */
	private String userName = "";
	/**
	 * Push tags built up from the cloud shelf list (book ids) and the subscription-type list (sub
	 * ids), then grown or shrunk by mCurId after an add or delete. The whole set is handed to
	 * JPush on every registration.
	 */
	private Set<String> tags = new HashSet<String>();

	//期刊选择弹出窗口
	private TextView mJourYearTextView = null;
	/**
	 * Year label and issue list of the issue picker. updateQiKanJour fills the list for the year
	 * shown in the label, and the handler reads the label again to look up the tapped issue.
	 */
	private ListView mJourDateListView = null;
	private QiKanDateSelectListAdapter mJourDateListAdapter = null;
	
	//期刊
	private QiKanSearchResult mQiKanSearchResult = null;
	private RecommendbookSearchResult mRecommendbookSearchResult = null;
	/**
	 * Latest issue as "year-issue". For example, year "2015" with a first issue of "3" gives
	 * "2015-3", which is shown as "2015年 第3期", split again for the chapter query, and sent as qi
	 * when subscribing. It stays empty until a detail reply with issue data arrives.
	 */
	private String lastQi = "";
	/**
	 * Title taken from the last journal entry in the recommended chapter reply. It is copied into
	 * a tapped chapter before that chapter's detail screen opens.
	 */
	private String mQIkanname;
	//加载对话框
	private Dialog mLoadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_qikandetail_new);
		
		// The "type" extra fixes the mode for the whole activity, and every later branch repeats
		// this same test. Both objects come from DataStoreOpt under keys the launching screen must
		// have filled; the later code dereferences whichever one the mode selects.
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			mRecommendbookSearchResult = (RecommendbookSearchResult)DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
		}else{
			mQiKanSearchResult = (QiKanSearchResult)DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan");
		}
		
		// The order matters. initData sets userName before any JPush registration can run, and
		// initView creates mLoadingDialog and mListAdapter, which updateData and the listeners
		// use. Only then does updateData start the detail request.
		initData();
		initView();
		updateData();
		
		// Schools listed in TelroFenDefines.Schools keep subscriptions on the server. For other
		// schools the shelf lives in SharedPreferences and no list is fetched.
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)){
			// The list reply fills cloudResultBeans and tags and then, through message 4097, sets
			// the subscribe button's text. The book-type request only adds to tags.
			queryShareQiKanList();
			requestBookTypeCloudSetting();
		}
	}
	
	private void initData(){
		// The login info is a "%%"-joined string whose first field is the user name; for example,
		// "name%%x" gives "name". split never returns null, and on an empty string it returns one
		// empty element, so userName stays "" when nothing is stored.
		String tempLoginInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
		String[] infoArray = tempLoginInfo.split("%%");
		if(infoArray!=null&&infoArray.length>0){
			userName = infoArray[0];
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		//标题
		updateTitle("期刊详情");
		updateLeftImageView(R.drawable.com_title_back);
		
		mIconImageView = (ImageView)findViewById(R.id.activity_resource_qikandetail_new_imageview_cover);
		mTitleTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_title);
		mPubDateTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_pubdate);
		mCompanyTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_company);
		mPressTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_press);
		mISSNTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_issn);
		mCNTextView = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_cn);
		mLastDataTV = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_last);
		
		mLastDataLL = (LinearLayout)findViewById(R.id.activity_resource_qikandetail_new_ll_last);
		mNoDataTV = (TextView)findViewById(R.id.activity_resource_qikandetail_new_textview_nodata);
		
		mListView = (ListView)findViewById(R.id.activity_resource_qikandetail_new_lv_listview);
		// The adapter is given mHandler so that a row tap comes back as message 1 with the adapter
		// as obj. The handler tells list sources apart by comparing obj with each adapter.
		mListAdapter = new QikanListChapterAdapter(this,mHandler);
		mListView.setAdapter(mListAdapter);
		
		mQiKanSelectBtn = (Button)findViewById(R.id.activity_resource_qikandetail_new_btn_qikanselect);
		mQiKanSelectBtn.setOnClickListener(mOnClickListener);
		
		mQiKanCollectBtn = (Button)findViewById(R.id.activity_resource_qikandetail_new_btn_collect);
		mQiKanCollectBtn.setOnClickListener(mOnClickListener);
		

		// It is created here because updateData shows it straight away. It is hidden after a
		// detail reply or on any failure message, and dismissed in onDestroy.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}
	
	private void updateData(){
		// The dialog is hidden in handleMessage, either on a detail reply or on any 4098
		// failure.
		mLoadingDialog.show();
		//查询期刊详细信息
		queryQiKanDetail();
	}
	
	//查询期刊详情
	private void queryQiKanDetail() {
		// There are two endpoints. Recommended mode calls get_common_res with type 3 and the
		// recommendation's bh; normal mode calls get_jour_detail with the school key and the
		// journal id. Each request gets its own listener, so the later 4097 message can say which
		// reply arrived.
		HashMap<String, Object> httpSearchParamMap = new HashMap<String, Object>();
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			//期刊查询动作
			httpSearchParamMap.put("action", "get_common_res");//查询期刊
			httpSearchParamMap.put("type", 3);

			//期刊查询的关键词
			httpSearchParamMap.put("bh", mRecommendbookSearchResult.getBh());
			
			//期刊查询请求
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, httpSearchParamMap , mQueryRecommendQiKanCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}else{
			//期刊查询动作
			httpSearchParamMap.put("action", "get_jour_detail");//查询期刊
			httpSearchParamMap.put("school_bh", TelroFenDefines.School_Key);
			//期刊查询的关键词
			httpSearchParamMap.put("id", mQiKanSearchResult.getId());
			
			//期刊查询请求
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, httpSearchParamMap , mQueryQiKanCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	
	private void updateQiKanDetail(Object qiKanSearchResult) {
		// Identity with mQiKanSearchResult selects the normal layout. The handler passes
		// mRecommendbookSearchResult in recommended mode, which takes the else branch and reads
		// only the recommendation.
		if(qiKanSearchResult == mQiKanSearchResult){
			//*******************更新期刊详情********************
			mTitleTextView.setText(mQiKanSearchResult.getTitleC());
			mPubDateTextView.setText("创刊时间：" + mQiKanSearchResult.getCreatPubdate());
			mCompanyTextView.setText("主办单位：" + mQiKanSearchResult.getCompany());
			mPressTextView.setText("出版地：" + mQiKanSearchResult.getPress());
			mISSNTextView.setText("ISSN：" + mQiKanSearchResult.getISSN());
			mCNTextView.setText("CN：" + mQiKanSearchResult.getCn());
			// A lastQi of "2015-3" shows "2015年 第3期". When lastQi is empty or has no "-", the
			// latest-issue label keeps whatever text it had.
			if(!TextUtils.isEmpty(lastQi)&&lastQi.contains("-")){
				String[] lastQis = lastQi.split("-");
				mLastDataTV.setText(lastQis[0]+"年 第"+lastQis[1]+"期");
			}
			// The cover is set only when coverPath names an existing regular file; otherwise the
			// ImageView keeps its layout image. BitmapFactory.decodeFile decodes the whole file on
			// the handler's thread.
			if(mQiKanSearchResult.getCoverPath()!=null&&!TextUtils.isEmpty(mQiKanSearchResult.getCoverPath())){
				File temp = new File(mQiKanSearchResult.getCoverPath());
				if(temp.exists() && temp.isFile()){
					mIconImageView.setImageBitmap(BitmapFactory.decodeFile(mQiKanSearchResult.getCoverPath()));
				}	
			}
		}else{
			//*************************推荐期刊******************************
			if(mRecommendbookSearchResult.getCoverPath()!=null&&!TextUtils.isEmpty(mRecommendbookSearchResult.getCoverPath())){
				File temp = new File(mRecommendbookSearchResult.getCoverPath());
				if(temp.exists() && temp.isFile()){
					mIconImageView.setImageBitmap(BitmapFactory.decodeFile(mRecommendbookSearchResult.getCoverPath()));
				}	
			}
			// In recommended mode the ISSN view shows getIsbn, and the pub date and press appear
			// without the label prefixes used in normal mode. The company and CN views are left
			// untouched.
			mTitleTextView.setText(mRecommendbookSearchResult.getTitle());
			mPubDateTextView.setText(mRecommendbookSearchResult.getPubDate());
			mISSNTextView.setText(mRecommendbookSearchResult.getIsbn());
			mPressTextView.setText(mRecommendbookSearchResult.getPress());
			if(!TextUtils.isEmpty(lastQi)&&lastQi.contains("-")){
				String[] lastQis = lastQi.split("-");
				mLastDataTV.setText(lastQis[0]+"年 第"+lastQis[1]+"期");
			}
		}
		
	}
	
	/**
	 * Runs after each detail reply. With a usable lastQi it shows the latest-issue row and queues
	 * a chapter request for the first issue of lastQi's year. Otherwise it shows the no-issue text
	 * and queues nothing, so the chapter list stays empty.
	 */
	private void queryLastQiInfo(){
		if(!TextUtils.isEmpty(lastQi)&&lastQi.contains("-")){
			//显示数据信息
			String[] lastQis = lastQi.split("-");
			String year = lastQis[0];
			String qi = lastQis[1];
			mLastDataLL.setVisibility(View.VISIBLE);
			mNoDataTV.setVisibility(View.GONE);
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				// Index 0 is the same issue whose qi the detail listener appended to lastQi, so
				// the request matches the label. lastQi only gains a "-" when that year's list was
				// non-empty, which keeps get(0) in range here.
				RecommendbookSearchResult.JourInfo jourInfo = mRecommendbookSearchResult.getJourInfoArrayList(year).get(0);
				//*******************查询推荐期刊期数详情信息*****************************************
				HashMap<String, Object> httpSearchParamMap = new HashMap<String, Object>();
				//期刊查询动作
				httpSearchParamMap.put("action", "get_common_res");//查询期刊
				// Recommended chapters come from get_common_res type 1, keyed by kancode, year and
				// qi.
				httpSearchParamMap.put("type", 1);
				//期刊查询的关键词
				httpSearchParamMap.put("bh", jourInfo.getKanCode());
				//期刊查询的关键词
				httpSearchParamMap.put("year", jourInfo.getYear());
				//期刊查询的关键词
				httpSearchParamMap.put("qi", jourInfo.getQI());
				
				//期刊查询请求
				HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, httpSearchParamMap , mRecommendQiKanChapterCallBack);
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}else{
				// Normal-mode chapters come from get_jour_chapter, keyed by school, year,
				// jour_date and jour_code.
				QiKanSearchResult.JourInfo mJourInfo = mQiKanSearchResult.getJourInfoArrayList(year).get(0);
				//*******************查询期刊期数详情信息*****************************************
				HashMap<String, Object> httpSearchParamMap = new HashMap<String, Object>();
				//期刊查询动作
				httpSearchParamMap.put("action", "get_jour_chapter");//查询期刊
				//学校编号
				httpSearchParamMap.put("school_bh", TelroFenDefines.School_Key);
				//期刊查询的关键词
				httpSearchParamMap.put("year", mJourInfo.getYear());
				//期刊查询的关键词
				httpSearchParamMap.put("jour_date", mJourInfo.getDate());
				//期刊查询的关键词
				httpSearchParamMap.put("jour_code", mJourInfo.getCode());
				
				//期刊查询请求
				HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, httpSearchParamMap , mQiKanChapterCallBack);
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}
			
			
		}else{
			//显示无期刊信息
			mLastDataLL.setVisibility(View.GONE);
			mNoDataTV.setVisibility(View.VISIBLE);
			mNoDataTV.setText("暂无期刊");
		}
	}

	//刷新期刊章节ListView
	private void updateQiKanChapterListView() {
		// Both branches map the mode's result list to BookChapterInfo rows of id, title and
		// author, so a single adapter serves either mode. The id is what the handler later matches
		// to recover the full chapter object.
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
			for(int index = 0; index < mRecommendSearchResultArrayList.size(); index++){
				RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult = mRecommendSearchResultArrayList.get(index);
				BookChapterInfo bookChapterInfo = new BookChapterInfo(recommendQiKanChapterSearchResult.getId(),recommendQiKanChapterSearchResult.getTitle(),recommendQiKanChapterSearchResult.getAuthor());
				bookChapterInfoArrayList.add(bookChapterInfo);
			}
			mListAdapter.removeAll();
			mListAdapter.addItemArrayList(bookChapterInfoArrayList);
			// setAdapter is called again with the same adapter so that the ListView rebuilds its
			// rows from the replaced contents.
			mListView.setAdapter(mListAdapter);
		}else{
			ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
			for(int index = 0; index < mQiKanChapterSearchResultArrayList.size(); index++){
				QiKanChapterSearchResult qiKanChapterSearchResult = mQiKanChapterSearchResultArrayList.get(index);
				BookChapterInfo bookChapterInfo = new BookChapterInfo(qiKanChapterSearchResult.getId(),qiKanChapterSearchResult.getTitleC(),qiKanChapterSearchResult.getAuthor());
				bookChapterInfoArrayList.add(bookChapterInfo);
			}
			mListAdapter.removeAll();
			mListAdapter.addItemArrayList(bookChapterInfoArrayList);
			mListView.setAdapter(mListAdapter);
		}
	}
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons send a logged-out user to LoginActivity in manual start mode. A null
			// User_Key in DataStoreOpt is the only logged-out test.
			if( v == mQiKanSelectBtn){
				// 判断当前的登录状态
				String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
				if (userKey == null) {
					Intent intent = new Intent(QiKanNewDetailActivity.this, LoginActivity.class);
					intent.putExtra("IntentParam_User1", "StartMode_Manual");
					startActivity(intent);
					return;
				}
				// Choosing an earlier issue needs at least one year; an empty year list shows a
				// toast and stops here. getYearArrayList must not return null, because isEmpty is
				// called on it directly.
				boolean recommend = "BookDetail_RecommendBook".equals(getIntent().getStringExtra("type"));
				if ((recommend ? mRecommendbookSearchResult.getYearArrayList() : mQiKanSearchResult.getYearArrayList()).isEmpty()) {
					Toast.makeText(QiKanNewDetailActivity.this, "无可选择的期刊！", Toast.LENGTH_SHORT).show();
					return;
				}
				// 是用户登录
				DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
				if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", mRecommendbookSearchResult);
				}else{
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", mQiKanSearchResult);
				}
				Intent intent = new Intent(QiKanNewDetailActivity.this, BeforeQiKanActivity.class);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivity(intent);
			}
			
			if(v == mQiKanCollectBtn){
				// 判断当前的登录状态
				String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
				if (userKey == null) {
					Intent intent = new Intent(QiKanNewDetailActivity.this, LoginActivity.class);
					intent.putExtra("IntentParam_User1", "StartMode_Manual");
					startActivity(intent);
					return;
				}else{
					//将期刊添加到期刊书架
					if(mQiKanCollectBtn.getText().equals(AddToBookShelf)){
						addQiKanToBookShelf();
					}else if(mQiKanCollectBtn.getText().equals(RemoveFromBookShelf)){
						//将期刊从期刊书架中移除
						removeQiKanFromBookShelf();
					}
				}
			}
		}
	};
	
	//查询期刊详情返回
	private IHttpRequestListener mQueryQiKanCallBack = new IHttpRequestListener() {	
		@Override
		public void onSuccess(String result) {
			try {
				// Parsing writes straight into the shared mQiKanSearchResult; if content holds
				// several entries, the last entry's fields win. getString throws JSONException on
				// any missing key, and that ends in the parse-error failure toast.
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("error_code") == 0){
					//解析期刊查询结果
					if(jsonObject.has("content")){
						JSONArray contentJSONArray = jsonObject.getJSONArray("content");
						for(int index = 0; index < contentJSONArray.length(); index ++){
							JSONObject contentJSONObject = (JSONObject)contentJSONArray.get(index);
							mQiKanSearchResult.setId(contentJSONObject.getString("id"));
							mQiKanSearchResult.setTitleC(contentJSONObject.getString("title_c"));
							mQiKanSearchResult.setTitleE(contentJSONObject.getString("title_e"));
							mQiKanSearchResult.setUrl(contentJSONObject.getString("url"));
							mQiKanSearchResult.setPress(contentJSONObject.getString("press"));
							mQiKanSearchResult.setISSN(contentJSONObject.getString("issn"));
							mQiKanSearchResult.setCreatPubdate(contentJSONObject.getString("creat_pubdate"));
							mQiKanSearchResult.setImgUrl(contentJSONObject.getString("img_url"));
							mQiKanSearchResult.setCompany(contentJSONObject.getString("company"));
							mQiKanSearchResult.setDBRecord(contentJSONObject.getString("db_record"));
							mQiKanSearchResult.setCn(contentJSONObject.getString("cn"));
							mQiKanSearchResult.setPubWeek(contentJSONObject.getString("pub_week"));

						}
						
						//解析JourInfoArrayList期刊年份和各期
						boolean hasJourInfo = true;//是否有期刊信息
						// year_content lists the years, and a single entry with an empty year
						// means the journal has no issues. In that case hasJourInfo stays false,
						// jour_content is not read, and lastQi keeps its old value. Years and the
						// per-year map are cleared first, so a repeated reply does not duplicate
						// them.
						JSONArray jourJSONArray = jsonObject.getJSONArray("year_content");
						mQiKanSearchResult.getYearArrayList().clear();
						mQiKanSearchResult.getJourInfoHashMap().clear();
						for(int index = 0; index < jourJSONArray.length(); index ++){
							JSONObject yearJSONObject = (JSONObject)jourJSONArray.get(index);
							//期刊解析结果
							String year = yearJSONObject.getString("year");
							//期刊信息为空，长度为1 year为空
							if (jourJSONArray.length() == 1 && year.isEmpty()){
								hasJourInfo = false;
								break;
							}
							mQiKanSearchResult.addYear(year);
						}
						
						if(hasJourInfo){
							jourJSONArray = jsonObject.getJSONArray("jour_content");
							for(int index = 0; index < jourJSONArray.length(); index ++){
								JSONObject jourJSONObject = (JSONObject)jourJSONArray.get(index);
								//期刊解析结果
								QiKanSearchResult.JourInfo jourInfo = new QiKanSearchResult.JourInfo();
								jourInfo.setYear(jourJSONObject.getString("year"));
								jourInfo.setDate(jourJSONObject.getString("jour_date"));
								jourInfo.setCode(jourJSONObject.getString("jour_code"));
								mQiKanSearchResult.addJourInfo(jourInfo);
							}
							
							//获取当前期刊最近一期的期刊信息
							if(mQiKanSearchResult.getYearArrayList() != null && mQiKanSearchResult.getYearArrayList().size() > 0){
								lastQi = mQiKanSearchResult.getYearArrayList().get(0);
							}
							if(mQiKanSearchResult.getJourInfoArrayList(lastQi) != null && mQiKanSearchResult.getJourInfoArrayList(lastQi).size() > 0){
								lastQi += "-"+mQiKanSearchResult.getJourInfoArrayList(lastQi).get(0).getDate();
							}
							Log.i("kiki","lastQi-->"+lastQi);
						}
						
					}
					
					// obj is the listener itself so the handler can tell which request finished.
					// An error_code of 3 and other non-zero codes go to onFailure, each with its
					// own toast text.
					Message message = new Message();
					message.what = 4097;
					message.obj = mQueryQiKanCallBack;
					mHandler.sendMessage(message);
				}
				else if(jsonObject.getInt("error_code") == 3){//没有期刊列表
					onFailure("无可选择的期刊！");
				}
				else{
					onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				onFailure("信息获取错误！");
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String errorMsg) {
			// A failure becomes message 4098 carrying the text; the handler shows it as a toast
			// and hides the loading dialog.
			Message message = new Message();
			message.what = 4098;
			message.obj = errorMsg;
			mHandler.sendMessage(message);
		}
	};
	//查询推荐期刊详情返回
	private IHttpRequestListener mQueryRecommendQiKanCallBack = new IHttpRequestListener() {	
		@Override
		public void onSuccess(String result) {
			try {
	         	JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("error_code") == 0){
					// In the recommended detail, the first content element holds a nested content
					// object. Inside it, contents_qk has the journal fields, contents_qk_year the
					// years, and contents the issues.
					JSONArray resultArray=jsonObject.getJSONArray("content");
					JSONObject bookjsonObject=resultArray.getJSONObject(0);
					JSONObject contentJSONObject = bookjsonObject.getJSONObject("content");
					JSONObject contentsqk = contentJSONObject.getJSONObject("contents_qk");
					mRecommendbookSearchResult.setId(contentsqk.getString("id"));
					mRecommendbookSearchResult.setTitle(contentsqk.getString("title"));
					mRecommendbookSearchResult.setSchoolBh(contentsqk.getString("school_bh"));
					mRecommendbookSearchResult.setSourceType(contentsqk.getString("source_type"));
					mRecommendbookSearchResult.setAuthor(contentsqk.getString("author"));
					mRecommendbookSearchResult.setPubDate(contentsqk.getString("pubdate"));
					mRecommendbookSearchResult.setContents(contentsqk.getString("contents"));
					mRecommendbookSearchResult.setClc(contentsqk.getString("clc"));
					mRecommendbookSearchResult.setUrl(contentsqk.getString("url"));
					mRecommendbookSearchResult.setIco(contentsqk.getString("ico"));
					mRecommendbookSearchResult.setImgs(contentsqk.getString("imgs"));
					mRecommendbookSearchResult.setIsbn(contentsqk.getString("isbn"));
					mRecommendbookSearchResult.setPress(contentsqk.getString("press"));
					mRecommendbookSearchResult.setFulltext(contentsqk.getString("fulltext"));
					mRecommendbookSearchResult.setBh(contentsqk.getString("bh"));
					
					// title is written twice, so getTitle returns title_c afterwards.
					mRecommendbookSearchResult.setTitle(contentsqk.getString("title_c"));
					JSONArray contents_qk_year=contentJSONObject.getJSONArray("contents_qk_year");
					//解析JourInfoArrayList期刊年份和各期
					boolean hasJourInfo = true;//是否有期刊信息
					for(int index = 0; index < contents_qk_year.length(); index ++){
						JSONObject yearJSONObject = contents_qk_year.getJSONObject(index);
						//期刊解析结果
						String yearText = yearJSONObject.getString("year");
						//期刊信息为空，长度为1 year为空
						if (contents_qk_year.length() == 1 && yearText.isEmpty()){
							hasJourInfo = false;
							break;
						}
						int year = yearJSONObject.getInt("year");
						mRecommendbookSearchResult.addYear(year+"");
					}
					
					if(hasJourInfo){
						JSONArray jourJSONArray = contentJSONObject.getJSONArray("contents");
						for(int index = 0; index < jourJSONArray.length(); index ++){
							JSONObject jourJSONObject = jourJSONArray.getJSONObject(index);
							//期刊解析结果
							RecommendbookSearchResult.JourInfo jourInfo = new RecommendbookSearchResult.JourInfo();
							jourInfo.setId(jourJSONObject.getString("id"));
							jourInfo.setKanCode(jourJSONObject.getString("kancode"));
							jourInfo.setYear(jourJSONObject.getString("year"));
							jourInfo.setQI(jourJSONObject.getString("qi"));
							jourInfo.setTname(jourJSONObject.getString("t_name"));
							jourInfo.setFulltext(jourJSONObject.getString("full_text"));
							mRecommendbookSearchResult.addJourInfo(jourInfo);
						}
						//获取当前期刊最近一期的期刊信息
						if(mRecommendbookSearchResult.getYearArrayList() != null && mRecommendbookSearchResult.getYearArrayList().size() > 0){
							// lastQi is built the same two-step way, but the second part is the
							// issue's qi; year "2015" with qi "6" gives "2015-6".
							lastQi = mRecommendbookSearchResult.getYearArrayList().get(0);
						}
						if(mRecommendbookSearchResult.getJourInfoArrayList(lastQi) != null && mRecommendbookSearchResult.getJourInfoArrayList(lastQi).size() > 0){
							lastQi += "-"+mRecommendbookSearchResult.getJourInfoArrayList(lastQi).get(0).getQI();
						}
	
					}
					
					
					Message message = new Message();
					message.what = 4097;
					message.obj = mQueryRecommendQiKanCallBack;
					mHandler.sendMessage(message);
					
				}
				else{
					onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				onFailure("信息获取错误！");
				e.printStackTrace();
			}
			
			
		}
		
		@Override
		public void onFailure(String errorMsg) {
			Message message = new Message();
			message.what = 4098;
			message.obj = errorMsg;
			mHandler.sendMessage(message);
		}
	};
	
	//查询期刊各期列表返回
	private IHttpRequestListener mQiKanChapterCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only error_code 0 posts a message. Any other code or a parse error sends
				// nothing, so the chapter list keeps its previous rows.
				if(jsonObject.getInt("error_code") == 0){
					//解析期刊查询结果
					JSONArray contentJSONArray = jsonObject.getJSONArray("content");
					//刷新期刊章节选择
					mQiKanChapterSearchResultArrayList.clear();
					for(int index = 0; index < contentJSONArray.length(); index ++){
						QiKanChapterSearchResult qiKanChapterSearchResult = new QiKanChapterSearchResult();
						JSONObject contentJSONObject = (JSONObject)contentJSONArray.get(index);
						qiKanChapterSearchResult.setId(contentJSONObject.getString("id"));
						qiKanChapterSearchResult.setTitleC(contentJSONObject.getString("title"));
						qiKanChapterSearchResult.setTitleE(contentJSONObject.getString("entitle"));
						qiKanChapterSearchResult.setJourCode(contentJSONObject.getString("jour_code"));
						qiKanChapterSearchResult.setAuthor(contentJSONObject.getString("author"));
						mQiKanChapterSearchResultArrayList.add(qiKanChapterSearchResult);
					}
					
					Message message = new Message();
					message.what = 4097;
					message.obj = mQiKanChapterCallBack;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String errorMsg) {
			Message message = new Message();
			message.what = 4098;
			message.obj = errorMsg;
			mHandler.sendMessage(message);
		}
	};
	
	//查询推荐期刊最新哪一期的章节目录
	private IHttpRequestListener mRecommendQiKanChapterCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Each content entry holds its own content array of journals. Each journal's title
				// becomes mQIkanname, and at most its first 50 articles are appended: 73 articles
				// yield 50, while 12 yield 12.
				if(jsonObject.getInt("error_code") == 0){
					//解析期刊查询结果
					JSONArray resultArray = jsonObject.getJSONArray("content");
					//刷新期刊章节选择
					for(int i=0;i<resultArray.length();i++){
						JSONObject oneJJSONObject=resultArray.getJSONObject(i);
						JSONArray contentJSONArray=oneJJSONObject.getJSONArray("content");
						for(int j=0;j<contentJSONArray.length();j++){
							JSONObject articleJSONObject=contentJSONArray.getJSONObject(j);
							mQIkanname=articleJSONObject.getString("title");
							JSONArray resultArrayConst=articleJSONObject.getJSONArray("article_list");
							int num=Math.min(resultArrayConst.length(), 50);//不足50条取具体数量
							
							for(int k=0;k<num;k++){
								RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult = new RecommendQiKanChapterSearchResult();
								JSONObject contentJSONObject = resultArrayConst.getJSONObject(k);
								recommendQiKanChapterSearchResult.setId(contentJSONObject.getString("id"));
								recommendQiKanChapterSearchResult.setSystemId(contentJSONObject.getString("system_id"));
								recommendQiKanChapterSearchResult.setTitle(contentJSONObject.getString("title"));
								recommendQiKanChapterSearchResult.setAuthor(contentJSONObject.getString("author"));
								recommendQiKanChapterSearchResult.setJigou(contentJSONObject.getString("jigou"));
								recommendQiKanChapterSearchResult.setKeyWords(contentJSONObject.getString("keywords"));
								recommendQiKanChapterSearchResult.setQi(contentJSONObject.getString("qi"));
								recommendQiKanChapterSearchResult.setContents(contentJSONObject.getString("contents"));
								recommendQiKanChapterSearchResult.setBh(contentJSONObject.getString("bh"));
								recommendQiKanChapterSearchResult.setUrl(contentJSONObject.getString("url"));
								recommendQiKanChapterSearchResult.setPubdate(contentJSONObject.getString("pubdate"));
								
								
								mRecommendSearchResultArrayList.add(recommendQiKanChapterSearchResult);
							}
						}
					}
				}
				
				// The 4097 message is sent for any error_code that parsed, so the list is redrawn
				// from whatever mRecommendSearchResultArrayList already holds.
				Message message = new Message();
				message.what = 4097;
				message.obj = mRecommendQiKanChapterCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String errorMsg) {
			Message message = new Message();
			message.what = 4098;
			message.obj = errorMsg;
			mHandler.sendMessage(message);
		}
	};
	
	
	/**
	 * requestCloudSetting sets mCurOpt to record the last cloud request sent, so the handler
	 * branch for the shared mCloudSettingCallBack knows whether to add, remove or only refresh.
	 * mCurId is the journal id, set by getRentInfo or getRemoveRentInfo. Both are single slots, so
	 * only the latest operation is remembered.
	 */
	private final String ListOpt = "List";
	private final String AddOpt = "add";
	private final String DelOpt = "del";
	private String mCurOpt = ListOpt;
	private String mCurId = "";
	
	/**
	 * A Handler created as a field initializer binds to the main looper, so all view work prompted
	 * by the listeners runs here. Message kinds: 1 for row taps from an adapter, 4097 for a
	 * successful reply identified by obj, 4098 for failure text, and 6 for a JPush registration
	 * retry.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// A tap on mJourDateListAdapter carries a SimpleListItem. Its id is a JourInfo id
				// in recommended mode and an issue date in normal mode, matching what
				// updateQiKanJour put there. The first matching JourInfo for the year shown goes
				// under "DataStoreId_Key" to QiKanChapterListActivity.
				if(msg.obj == mJourDateListAdapter){
					SimpleListItem simpleListItem = (SimpleListItem)msg.getData().getSerializable("com.tutor.objecttran.ser");
					
					if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
						//获取当前期刊年份的期刊列表
						ArrayList<RecommendbookSearchResult.JourInfo> currentJourInfoArrayList = mRecommendbookSearchResult.getJourInfoArrayList(mJourYearTextView.getText().toString());
						//*************界面跳转*****************
						for(int index = 0; index < currentJourInfoArrayList.size(); index ++){
							RecommendbookSearchResult.JourInfo jourInfo = currentJourInfoArrayList.get(index);
							if(jourInfo.getId().equals(simpleListItem.getId())){
								//将期刊详情存进数据库
								DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", currentJourInfoArrayList.get(index));
								//转移到章节列表-进入新的界面
								Intent intent = new Intent(QiKanNewDetailActivity.this, QiKanChapterListActivity.class);
								intent.putExtra("IntentParam_User1","DataStoreId_Key");
								intent.putExtra("type", "BookDetail_RecommendBook");
								startActivity(intent);
								break;
							}
						}	
					}else{
						//获取当前期刊年份的期刊列表
						ArrayList<QiKanSearchResult.JourInfo> currentJourInfoArrayList = mQiKanSearchResult.getJourInfoArrayList(mJourYearTextView.getText().toString());
						//*************界面跳转*****************
						for(int index = 0; index < currentJourInfoArrayList.size(); index ++){
							QiKanSearchResult.JourInfo jourInfo = currentJourInfoArrayList.get(index);
							if(jourInfo.getDate().equals(simpleListItem.getId())){
								//将期刊详情存进数据库
								DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", currentJourInfoArrayList.get(index));
								//转移到章节列表-进入新的界面
								Intent intent = new Intent(QiKanNewDetailActivity.this, QiKanChapterListActivity.class);
								intent.putExtra("IntentParam_User1","DataStoreId_Key");
								startActivity(intent);
								break;
							}
						}	
					}

				}else  if(msg.obj == mListAdapter){
					if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
						//*************界面跳转*****************
						BookChapterInfo bookChapterInfo = (BookChapterInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");
						for(int index = 0;index < mRecommendSearchResultArrayList.size(); index ++){
							RecommendQiKanChapterSearchResult recommendQiKanChapterSearchResult = mRecommendSearchResultArrayList.get(index);
							if(recommendQiKanChapterSearchResult.getId().equals(bookChapterInfo.getId())){
								//将期刊详情存进数据库
								DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
								recommendQiKanChapterSearchResult.setQiKanName(mQIkanname);
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", recommendQiKanChapterSearchResult);
								//转移到章节详情-进入新的界面
								Intent intent = new Intent(QiKanNewDetailActivity.this, QiKanChapterDetailActivity.class);
								intent.putExtra("IntentParam_User1","DataStoreId_Key");
								intent.putExtra("type", "BookDetail_RecommendBook");
								startActivity(intent);
								break;
							}
						}
					}else{
						//*************界面跳转*****************
						BookChapterInfo bookChapterInfo = (BookChapterInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");
						for(int index = 0;index < mQiKanChapterSearchResultArrayList.size(); index ++){
							QiKanChapterSearchResult qiKanChapterSearchResult = mQiKanChapterSearchResultArrayList.get(index);
							if(qiKanChapterSearchResult.getId().equals(bookChapterInfo.getId())){
								//将期刊详情存进数据库
								DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mQiKanChapterSearchResultArrayList.get(index));
								//转移到章节详情-进入新的界面
								Intent intent = new Intent(QiKanNewDetailActivity.this, QiKanChapterDetailActivity.class);
								intent.putExtra("IntentParam_User1","DataStoreId_Key");
								startActivity(intent);
								break;
							}
						}
					}
				}
				break;
			case 4097:
				// A detail reply fills the header, then starts the chapter request, then hides the
				// dialog. A chapter reply only redraws the list.
				if(msg.obj == mQueryQiKanCallBack){//执行期刊详情返回执行
					updateQiKanDetail(mQiKanSearchResult);
					//查询最近期刊信息
					queryLastQiInfo();
					if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
						mLoadingDialog.hide();
					}
				}
				else if(msg.obj == mQueryRecommendQiKanCallBack){
					updateQiKanDetail(mRecommendbookSearchResult);
					//查询最近期刊信息
					queryLastQiInfo();
					if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
						mLoadingDialog.hide();
					}
				}else if(msg.obj == mRecommendQiKanChapterCallBack){
					updateQiKanChapterListView();
				}else if(msg.obj == mQiKanChapterCallBack){//执行期刊期数章节返回执行
					updateQiKanChapterListView();
				}
				else if(msg.obj == mCloudSettingCallBack){
					// A list reply (ListOpt) only refreshes the button. After an add, the id is
					// appended locally and to tags; after a delete, matching beans are dropped and
					// the id leaves tags. Either way JPush receives the new tag set, and the
					// button text then follows cloudResultBeans.
					if(!mCurOpt.equals(ListOpt)){
						if(mCurOpt.equals(AddOpt)){
							cloudResultBeans.add(new BookShelfCloudSearchResultBean(mCurId));
							Toast.makeText(QiKanNewDetailActivity.this, "期刊订阅成功！", Toast.LENGTH_SHORT).show();
							tags.add(mCurId);
							setJPushAliasAndTags(tags);
						}else if(mCurOpt.equals(DelOpt)){
							for(int index = 0;index < cloudResultBeans.size(); index ++){
								if(mCurId.equals(cloudResultBeans.get(index).getBook_id())){
									cloudResultBeans.remove(index);
								}
							}
							
							Toast.makeText(QiKanNewDetailActivity.this, "期刊取消订阅成功！", Toast.LENGTH_SHORT).show();
							
							tags.remove(mCurId);
							setJPushAliasAndTags(tags);
						}
					}
					updateCollectBtnState();
				}
				break;
			case 6:
				// This is the delayed retry posted by mAliasCallBack. It resends the current tags,
				// which may have changed since the failed attempt.
				setJPushAliasAndTags(tags);
				break;
			case 4098:
				// Every sender of 4098 puts the error text in obj, so the cast holds.
				String info = (String)msg.obj;
				Toast.makeText(QiKanNewDetailActivity.this, info, Toast.LENGTH_SHORT).show();
				if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
					mLoadingDialog.hide();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * These request beans are reused for every call. requestCloudSetting refills the user name and
	 * school each time, while fields set earlier, such as rent, stay until they are overwritten.
	 */
	private BookShelfRequestGetBean requestGetBean=new BookShelfRequestGetBean();
	private BookShelfRequestPutBean requestPutBean=new BookShelfRequestPutBean();
	private BookShelfRequestDelBean requestDelBean=new BookShelfRequestDelBean();
	
	/**
	 * Code 0 is only logged. Code 6002 posts message 6 after 60 seconds, so setJPushAliasAndTags
	 * runs again with the tags current at that point. Other codes are only logged.
	 */
	private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i("kiki", "Set tag and alias success");
				break;
			case 6002:
				Log.i("kiki", "6002");
				// 延迟 60 秒发送消息
				mHandler.sendEmptyMessageDelayed(6, 1000 * 60);
				break;
			default:
				Log.i("kiki", "Failed with errorCode = " + code);
				break;
			}

		}
	};
	
	private ArrayList<ShelfInfo> mShelfInfoArrayList = new ArrayList<ShelfInfo>();
	
	/**
	 * Local copy of the user's server shelf. updateCollectBtnState looks for the journal id among
	 * its book_id values, and the handler edits it after an add or delete.
	 */
	private List<BookShelfCloudSearchResultBean> cloudResultBeans =new ArrayList<BookShelfCloudSearchResultBean>();
	private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
		
		@Override
		public void onSuccess(String result) {
			// Both list replies and add/delete replies arrive here. The shelf list is replaced
			// only when a reply has content; otherwise cloudResultBeans is left alone and the
			// handler's add or delete branch edits it. optString returns "" for missing keys, so
			// partial entries still parse.
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				int code=jsonObject.getInt("error_code");
				if(code == 0){
					
					if(jsonObject.has("content")){
						mShelfInfoArrayList.clear();
						cloudResultBeans.clear();
						JSONArray jsonArray = jsonObject.optJSONArray("content");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonBook=jsonArray.optJSONObject(i);
							BookShelfCloudSearchResultBean bookBean = new BookShelfCloudSearchResultBean();
							bookBean.setId(jsonBook.optString("id"));
							bookBean.setBook_id(jsonBook.optString("book_id"));
							bookBean.setJourname(jsonBook.optString("journame"));
							bookBean.setUsername(jsonBook.optString("username"));
							bookBean.setType(jsonBook.optString("type"));
							bookBean.setCreatetime(jsonBook.optString("createtime"));
							bookBean.setTitle(jsonBook.optString("title"));
							bookBean.setAuthor(jsonBook.optString("author"));
							bookBean.setPress(jsonBook.optString("press"));
							bookBean.setDou_score(jsonBook.optString("dou_score"));
							bookBean.setIsbn(jsonBook.optString("isbn"));
							bookBean.setCoverPath(jsonBook.optString("coverPath"));
							bookBean.setPdfPath(jsonBook.optString("pdfPath"));
							bookBean.setPdfUrl(jsonBook.optString("pdfUrl"));
							bookBean.setIs_down(jsonBook.optString("is_down"));
							bookBean.setBh(jsonBook.optString("bh"));
							bookBean.setQi(jsonBook.optString("qi"));//期
							bookBean.setIsRecommend(jsonBook.optString("is_recomment"));
							bookBean.setSize(jsonBook.optString("size"));
							cloudResultBeans.add(bookBean);
							tags.add(bookBean.getBook_id());
						}
						
					}
					
					Message message = new Message();
					message.what = 4097;
					message.obj = mCloudSettingCallBack;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(String errorhint) {
			Message message = new Message();
			message.what = 4098;
			message.obj = errorhint;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * The subscription-type reply only adds sub_id values to tags and posts no message. Those tags
	 * reach JPush on the next setJPushAliasAndTags call, and failures are ignored.
	 */
	private IHttpPostListener mCloudBookTypeSettingCallBack = new IHttpPostListener() {
		
		@Override
		public void onSuccess(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				int code=jsonObject.getInt("error_code");
				if(code == 0){
					if(jsonObject.has("content")){
						JSONArray jsonArray = jsonObject.optJSONArray("content");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonBook=jsonArray.optJSONObject(i);
							CollectBookTypeBean bookBean = new CollectBookTypeBean();
							bookBean.setId(jsonBook.optString("id"));
							bookBean.setSub_id(jsonBook.optString("sub_id"));
							bookBean.setSub_name(jsonBook.optString("sub_name"));
							bookBean.setUsername(jsonBook.optString("username"));
							bookBean.setBh(jsonBook.optString("bh"));
							
							tags.add(bookBean.getSub_id());
						}
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(String errorhint) {
		}
	};
	
	
	/** 查询共享期刊信息列表*/
	private void queryShareQiKanList(){
		// A list request uses req_type "4" and type "1", with null put and delete beans, so
		// requestCloudSetting marks mCurOpt as ListOpt.
		requestGetBean.setReq_type("4");
		requestGetBean.setType("1");
		requestCloudSetting(requestGetBean, null, null);
	}
	
	
	/**
	 * The alias is School_Key followed by userName. Tags go through JPush's filterValidTags only
	 * when the set is non-empty; an empty set is passed as it is.
	 */
	private void setJPushAliasAndTags(Set<String> tag) {
		if (TextUtils.isEmpty(userName)) {
			
			return;
		}
		String in_alias=TelroFenDefines.School_Key+userName;
		if(tag!=null&&tag.size()>0){
			tag=getValidTags(tag);
		}
		Log.i("kiki", "alias-->"+in_alias);
		Log.i("kiki", "tag-->"+tag.toString());
		JPushInterface.setAliasAndTags(this, in_alias, tag, mAliasCallBack);
	}

	private Set<String> getValidTags(Set<String> tags) {
		// 检查 tag 的有效性
		return JPushInterface.filterValidTags(tags);
	}
	
	//云端请求设置
	private void requestCloudSetting(BookShelfRequestGetBean getBean,BookShelfRequestPutBean putBean,BookShelfRequestDelBean delBean){
		// The user name is read again from SharedPreferences here rather than taken from userName.
		// Beans are checked in get, put, del order, and the first non-null one decides mCurOpt and
		// the payload. It is sent as Gson JSON in the "data" form field to post_cloud_setting, and
		// every reply lands in mCloudSettingCallBack. If all three beans are null, json stays "".
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String tempLoginInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
		String[] infoArray = tempLoginInfo.split("%%");
		String userNamess = "";
		if(infoArray!=null&&infoArray.length>0){
			userNamess = infoArray[0];
		}
		
		String json="";
		if(getBean!=null){
			mCurOpt = ListOpt;
			getBean.setUsername(userNamess);
			getBean.setBh(TelroFenDefines.School_Key);
			getBean.setP_num("100");
			json = new Gson().toJson(getBean);
		}else if(putBean!=null){
			mCurOpt = AddOpt;
			putBean.setUsername(userNamess);
			putBean.setBh(TelroFenDefines.School_Key);
			
			json = new Gson().toJson(putBean);
		}else if(delBean!=null){
			mCurOpt = DelOpt;
			delBean.setUsername(userNamess);
			delBean.setBh(TelroFenDefines.School_Key);
			json = new Gson().toJson(delBean);
		}
		Log.i("kiki", "json-->"+json);
		param.add(new BasicNameValuePair("data", json));
		HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl+"?action=post_cloud_setting", param , mCloudSettingCallBack);
		HttpPostThread.getInstance().appendQueue(httpPostInfo);
	}
	/**
	 * Sends req_type "5" and type "2" with the user and school, and shows the loading dialog if it
	 * is hidden. The reply only feeds tags.
	 */
	private void requestBookTypeCloudSetting(){
		RequestCloudNewOrderPutBean requestBean=new RequestCloudNewOrderPutBean();
		if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
			mLoadingDialog.show();
		}
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String tempLoginInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
		String[] infoArray = tempLoginInfo.split("%%");
		String userNamess = "";
		if(infoArray!=null&&infoArray.length>0){
			userNamess = infoArray[0];
		}
		
		requestBean.setUsername(userNamess);
		requestBean.setBh(TelroFenDefines.School_Key);
		
		requestBean.setReq_type("5");
		requestBean.setType("2");
		
		requestBean.setP_num("100");
		String json = new Gson().toJson(requestBean);
		Log.i("kiki", "json-->"+json);
		param.add(new BasicNameValuePair("data", json));
		HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl+"?action=post_cloud_setting", param , mCloudBookTypeSettingCallBack);
		HttpPostThread.getInstance().appendQueue(httpPostInfo);
	}
	
	
	
	/**
	 * Builds one delete entry per ShelfInfo, using the ShelfInfo id and the given type.
	 */
	private List<BookShelfResourceDelInfoBean> getRemoveRentInfo(ArrayList<ShelfInfo> shelfInfoArrayList, String type){
		List<BookShelfResourceDelInfoBean> bookShelfResourceDelInfoBeans = new ArrayList<BookShelfResourceDelInfoBean>();
		for(int index = 0; index < shelfInfoArrayList.size(); index ++){
			ShelfInfo shelfInfo = shelfInfoArrayList.get(index);
			bookShelfResourceDelInfoBeans.add(new BookShelfResourceDelInfoBean(shelfInfo.getId(),type));
		}
		
		return bookShelfResourceDelInfoBeans;
		
	}
	@Override
	public void onLeftImageViewClicked(View view) {
		// Result code 2 tells the caller that this screen was closed by its back control; the
		// hardware back key returns the same code.
		setResult(2);
		finish();
	}
	@Override
	public void onRightImageViewClicked(View view) {
		showSharePopupWindow(view);
	}
	private void showSharePopupWindow(View view){
	}
	
	//update button state
	private void updateCollectBtnState(){
		// Server schools decide by looking for the journal id among the book_id values in
		// cloudResultBeans. Other schools check the SharedPreferences list keyed by User_Key plus
		// "SharedPreferences_BookShelf_QiKan". For server schools the list is empty until the
		// first list reply, so the add label shows in the meantime.
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,TelroFenDefines.School_Key)){
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				if(cloudResultBeans!=null&&cloudResultBeans.size()>0){
					for(int index = 0; index < cloudResultBeans.size(); index ++){
						if(mRecommendbookSearchResult.getId().equals(cloudResultBeans.get(index).getBook_id())){
							mQiKanCollectBtn.setText(RemoveFromBookShelf);
							return;
						}
					}
				}
				mQiKanCollectBtn.setText(AddToBookShelf);
			}else{
				if(cloudResultBeans!=null&&cloudResultBeans.size()>0){
					for(int index = 0; index < cloudResultBeans.size(); index ++){
						if(mQiKanSearchResult.getId().equals(cloudResultBeans.get(index).getBook_id())){
							mQiKanCollectBtn.setText(RemoveFromBookShelf);
							return;
						}
					}
				}
				
				mQiKanCollectBtn.setText(AddToBookShelf);
			}
			
		}else{
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				//查看期刊是否在用户期刊书架
				boolean contain = SharedPrefsUtil.isArrayListContainItem(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", mRecommendbookSearchResult.getId());
				if(contain){//如果已经在期刊书架中，则按钮显示为将期刊从书架中移除
					mQiKanCollectBtn.setText(RemoveFromBookShelf);
				}else{
					mQiKanCollectBtn.setText(AddToBookShelf);
				}
			}else{
				//查看期刊是否在用户期刊书架
				boolean contain = SharedPrefsUtil.isArrayListContainItem(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", mQiKanSearchResult.getId());
				if(contain){//如果已经在期刊书架中，则按钮显示为将期刊从书架中移除
					mQiKanCollectBtn.setText(RemoveFromBookShelf);
				}else{
					mQiKanCollectBtn.setText(AddToBookShelf);
				}
			}
			
		}

	}
	
	private void updateCollectShareInfo(){
		// A requestDelBean type of "10", which only removeQiKanFromBookShelf sets, selects
		// removal; anything else adds. Both branches apply the same local-list edits as the two
		// methods below, but the add branch writes no ShelfInfo entry.
		if("10".equals(requestDelBean.getType())){
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			//删除书架记录
			ArrayList<String> arrayList = SharedPrefsUtil.getValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan");
			if(arrayList == null){
				arrayList = new ArrayList<String>();
				
			}
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				CmnObjectFuncs.removeStringFromArrayList(arrayList, mRecommendbookSearchResult.getId());
				SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				//期刊SharedPreference项
				SharedPrefsUtil.removeValue(QiKanNewDetailActivity.this, mRecommendbookSearchResult.getId());
			}else{
				CmnObjectFuncs.removeStringFromArrayList(arrayList, mQiKanSearchResult.getId());
				SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				//期刊SharedPreference项
				SharedPrefsUtil.removeValue(QiKanNewDetailActivity.this, mQiKanSearchResult.getId());
			}
		}else{
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			//添加书架记录
			ArrayList<String> arrayList = SharedPrefsUtil.getValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan");
			if(arrayList == null){
				arrayList = new ArrayList<String>();
				
			}
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				if(mRecommendbookSearchResult!=null&&!TextUtils.isEmpty(mRecommendbookSearchResult.getId())){
					arrayList.add(mRecommendbookSearchResult.getId());
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				}
			}else{
				if(mQiKanSearchResult!=null&&!TextUtils.isEmpty(mQiKanSearchResult.getId())){
					arrayList.add(mQiKanSearchResult.getId());
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				}
			}
		}
		
	}
	
	/**
	 * 取消订阅期刊-从期刊订阅库
	 */
	private void removeQiKanFromBookShelf(){
		// Server schools send a delete with type "10" and req_type "3", and the toast and label
		// change wait for the reply. Other schools edit the local list at once, drop the
		// per-journal entry keyed by the id, show a toast and refresh the label.
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)){
			requestDelBean.setType("10");
			requestDelBean.setReq_type("3");
			requestDelBean.setRent(getRemoveRentInfo());
			requestCloudSetting(null, null, requestDelBean);
		}else{
		
			//更新文件信息
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			//删除书架记录
			ArrayList<String> arrayList = SharedPrefsUtil.getValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan");
			if(arrayList == null){
				arrayList = new ArrayList<String>();
				
			}
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				// A missing list is first replaced by an empty one, so removal then has nothing to
				// remove. The list is written back whether or not it changed.
				CmnObjectFuncs.removeStringFromArrayList(arrayList, mRecommendbookSearchResult.getId());
				SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				//期刊SharedPreference项
				SharedPrefsUtil.removeValue(QiKanNewDetailActivity.this, mRecommendbookSearchResult.getId());
			}else{
				CmnObjectFuncs.removeStringFromArrayList(arrayList, mQiKanSearchResult.getId());
				SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
				//期刊SharedPreference项
				SharedPrefsUtil.removeValue(QiKanNewDetailActivity.this, mQiKanSearchResult.getId());
			}
			
			//提示期刊书架中已成功移除该期刊
			Toast.makeText(QiKanNewDetailActivity.this, "期刊取消订阅成功！", Toast.LENGTH_SHORT).show();
			
			updateCollectBtnState();
		}

	}
	
	/**
	 * 添加到期刊订阅库
	 */
	private void addQiKanToBookShelf(){
		//云端接口
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)){
			// A server add sends req_type "3" and type "1" with the single rent entry from
			// getRentInfo, which also sets mCurId for the handler.
			requestPutBean.setReq_type("3");
			requestPutBean.setType("1");
			requestPutBean.setRent(getRentInfo());
			requestCloudSetting(null, requestPutBean, null);
			
		}else{
			//更新文件信息
			String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			//添加书架记录
			ArrayList<String> arrayList = SharedPrefsUtil.getValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan");
			if(arrayList == null){
				arrayList = new ArrayList<String>();
			}
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				if(mRecommendbookSearchResult!=null&&!TextUtils.isEmpty(mRecommendbookSearchResult.getId())){
					// A local add appends the id without checking for duplicates. It also stores a
					// ShelfInfo snapshot under the id itself as key, and removeQiKanFromBookShelf
					// deletes that same key. Recommended mode puts the press in the author slot
					// and flags the entry as a recommended journal; normal mode stores the company
					// there.
					arrayList.add(mRecommendbookSearchResult.getId());
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
					
					ShelfInfo shelfInfo = new ShelfInfo();
					shelfInfo.setId(mRecommendbookSearchResult.getId());
					shelfInfo.setName(mRecommendbookSearchResult.getTitle());
					shelfInfo.setAuthor(mRecommendbookSearchResult.getPress());
					shelfInfo.setCoverPath(mRecommendbookSearchResult.getCoverPath());
					shelfInfo.setObjectString(mRecommendbookSearchResult.cvtToSharedPrefsString());
					shelfInfo.setIsRecommentQiKan(true);
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
					
				}	
			}else{
				if(mQiKanSearchResult!=null&&!TextUtils.isEmpty(mQiKanSearchResult.getId())){
					arrayList.add(mQiKanSearchResult.getId());
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, userKey+"SharedPreferences_BookShelf_QiKan", arrayList);
					
					ShelfInfo shelfInfo = new ShelfInfo();
					shelfInfo.setId(mQiKanSearchResult.getId());
					shelfInfo.setName(mQiKanSearchResult.getTitleC());
					shelfInfo.setAuthor(mQiKanSearchResult.getCompany());
					shelfInfo.setCoverPath(mQiKanSearchResult.getCoverPath());
					shelfInfo.setObjectString(mQiKanSearchResult.cvtToSharedPrefsString());
					SharedPrefsUtil.putValue(QiKanNewDetailActivity.this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
					
				}	
			}
		
			//提示期刊书架中已成功添加该期刊
			Toast.makeText(QiKanNewDetailActivity.this, "期刊订阅成功！", Toast.LENGTH_SHORT).show();
			
			updateCollectBtnState();
		}

	}
	
	private void showQiKanPopupWindow(View view){
	}
	
	private void updatePreviousQiKanJour(){
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			// Moves the picker to the year just before the one shown in the year list's order.
			// With years ["2015","2014","2013"] and "2014" shown, it loads "2015".
			String year = mJourYearTextView.getText().toString();
			//获取当前年份所处的位置
			int position = -1;//没有找到
			for(int index = 0; index < mRecommendbookSearchResult.getYearArrayList().size(); index ++){
				if(year.equals(mRecommendbookSearchResult.getYearArrayList().get(index))){
					position = index;
					break;
				}
			}
			
			updateQiKanJour(mRecommendbookSearchResult.getYearArrayList().get(position - 1));
		}else{
			String year = mJourYearTextView.getText().toString();
			//获取当前年份所处的位置
			int position = -1;//没有找到
			for(int index = 0; index < mQiKanSearchResult.getYearArrayList().size(); index ++){
				if(year.equals(mQiKanSearchResult.getYearArrayList().get(index))){
					position = index;
					break;
				}
			}
			
			updateQiKanJour(mQiKanSearchResult.getYearArrayList().get(position - 1));
		}
		
		
	}
	
	private void updateNextQiKanJour(){
		
		// Moves the picker to the year just after the one shown. With years ["2015","2014","2013"]
		// and "2014" shown, it loads "2013".
		String year = mJourYearTextView.getText().toString();
		//获取当前年份所处的位置
		int position = -1;//没有找到
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			for(int index = 0; index < mRecommendbookSearchResult.getYearArrayList().size(); index ++){
				if(year.equals(mRecommendbookSearchResult.getYearArrayList().get(index))){
					position = index;
					break;
				}
			}
			updateQiKanJour(mRecommendbookSearchResult.getYearArrayList().get(position + 1));
		}else{
			for(int index = 0; index < mQiKanSearchResult.getYearArrayList().size(); index ++){
				if(year.equals(mQiKanSearchResult.getYearArrayList().get(index))){
					position = index;
					break;
				}
			}
			updateQiKanJour(mQiKanSearchResult.getYearArrayList().get(position + 1));
		}
		
	}
	
	//刷新期刊
	private void updateQiKanJour(String year){
		// Refills the issue picker for one year, with each issue as a SimpleListItem and the first
		// one marked selected. Recommended mode uses the JourInfo id as item id and "第n期" as text;
		// normal mode uses the date for both. The handler's message 1 branch matches on those same
		// fields.
		mJourYearTextView.setText(year);
		mJourDateListAdapter.removeAll();
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			ArrayList<RecommendbookSearchResult.JourInfo> currentJourInfoArrayList = mRecommendbookSearchResult.getJourInfoArrayList(year);
			for(int index = 0; index < currentJourInfoArrayList.size(); index ++){
				RecommendbookSearchResult.JourInfo jourInfo = currentJourInfoArrayList.get(index);
				boolean selected = false;
				if(index == 0){
					selected = true;
				}
				mJourDateListAdapter.addItem(new SimpleListItem(jourInfo.getId(), "第"+jourInfo.getQI() + "期", selected));
			}
			mJourDateListView.setAdapter(mJourDateListAdapter);
		}else{
			ArrayList<QiKanSearchResult.JourInfo> currentJourInfoArrayList = mQiKanSearchResult.getJourInfoArrayList(year);
			for(int index = 0; index < currentJourInfoArrayList.size(); index ++){
				QiKanSearchResult.JourInfo jourInfo = currentJourInfoArrayList.get(index);
				boolean selected = false;
				if(index == 0){
					selected = true;
				}
				mJourDateListAdapter.addItem(new SimpleListItem(jourInfo.getDate(), jourInfo.getDate(), selected));
			}
			mJourDateListView.setAdapter(mJourDateListAdapter);
		}
		
	}
	
	/**
	 * Builds a one-element rent list for a cloud add. Recommended mode sends ico as the cover and
	 * is_recomment "1"; normal mode sends img_url. lastQi goes in as qi. If the id is empty, the
	 * bean is still added unfilled and mCurId keeps its old value.
	 */
	private List<BookShelfResourceDetailInfoBean> getRentInfo(){
		List<BookShelfResourceDetailInfoBean> bookShelfResourceDetailInfoBeans = new ArrayList<BookShelfResourceDetailInfoBean>();
	
			BookShelfResourceDetailInfoBean bookShelfResourceDetailInfoBean = new BookShelfResourceDetailInfoBean();
			if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				if(mRecommendbookSearchResult!=null&&!TextUtils.isEmpty(mRecommendbookSearchResult.getId())){
					bookShelfResourceDetailInfoBean.setBook_id(""+mRecommendbookSearchResult.getId());
					bookShelfResourceDetailInfoBean.setTitle(""+mRecommendbookSearchResult.getTitle());
					bookShelfResourceDetailInfoBean.setCoverPath(""+mRecommendbookSearchResult.getIco());
					bookShelfResourceDetailInfoBean.setIs_recomment("1");
					bookShelfResourceDetailInfoBean.setQi(""+lastQi);
					mCurId = mRecommendbookSearchResult.getId();
				}	
			}else{
				if(mQiKanSearchResult!=null&&!TextUtils.isEmpty(mQiKanSearchResult.getId())){
					bookShelfResourceDetailInfoBean.setBook_id(""+mQiKanSearchResult.getId());
					bookShelfResourceDetailInfoBean.setTitle(""+mQiKanSearchResult.getTitleC());
					bookShelfResourceDetailInfoBean.setCoverPath(""+mQiKanSearchResult.getImgUrl());
					bookShelfResourceDetailInfoBean.setQi(""+lastQi);
					mCurId = mQiKanSearchResult.getId();
				}	
			}
			
			bookShelfResourceDetailInfoBeans.add(bookShelfResourceDetailInfoBean);
		
		return bookShelfResourceDetailInfoBeans;
	}
	
	/**
	 * Uses the same one-element shape for a delete, with type "1" on the entry and mCurId set to
	 * the journal id.
	 */
	private List<BookShelfResourceDelInfoBean> getRemoveRentInfo(){
		List<BookShelfResourceDelInfoBean> bookShelfResourceDelInfoBeans = new ArrayList<BookShelfResourceDelInfoBean>();
		
		BookShelfResourceDelInfoBean bookShelfResourceDelInfoBean = new BookShelfResourceDelInfoBean();
		if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			if(mRecommendbookSearchResult!=null&&!TextUtils.isEmpty(mRecommendbookSearchResult.getId())){
				bookShelfResourceDelInfoBean.setBook_id(""+mRecommendbookSearchResult.getId());
				mCurId = mRecommendbookSearchResult.getId();
			}	
		}else{
			if(mQiKanSearchResult!=null&&!TextUtils.isEmpty(mQiKanSearchResult.getId())){
				bookShelfResourceDelInfoBean.setBook_id(""+mQiKanSearchResult.getId());
				mCurId = mQiKanSearchResult.getId();
			}	
		}
		bookShelfResourceDelInfoBean.setType("1");
		
		bookShelfResourceDelInfoBeans.add(bookShelfResourceDelInfoBean);
		
		
		return bookShelfResourceDelInfoBeans;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the label reflects any change made to the local
		// shelf list while the user was away. For server schools it reuses the cloudResultBeans
		// last received.
		updateCollectBtnState();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns result code 2, like the title back button, and super.onKeyDown
		// still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// dismiss rather than hide, so the dialog window is released along with the activity.
		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
