/*
 * Shows the detail page for one item and lets the user download its PDF and add or remove it as a
 * favourite. There are two modes, chosen by the intent extra "type". With
 * "BookDetail_RecommendBook", the item is a RecommendQiKanChapterSearchResult: its fields are
 * shown at once, and get_common_res_detail only fetches the file name. Otherwise,
 * get_jour_chapter_detail loads the text fields and then get_pdf_download supplies the PDF URL and
 * size. Every network listener only posts a Message to mHandler, so all UI work and state changes
 * happen on the thread that created the activity. Favourites go to the server via
 * post_cloud_setting for schools listed in TelroFenDefines.Schools, and into SharedPreferences for
 * all other schools.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestPutBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.QiKanChapterDetailSearchResult;
import com.telrofen.vo.resource.QiKanChapterSearchResult;
import com.telrofen.vo.resource.RecommendQiKanChapterSearchResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method first tests the same intent extra against "BookDetail_RecommendBook". In
 * that mode it reads mRecommendQiKanChapterSearchResult; otherwise it reads
 * mQiKanChapterSearchResult and mQiKanChapterDetailSearchResult, which stay null in recommend
 * mode.
 */
public class QiKanChapterDetailActivity extends BaseActivity
{
	/**
	 * These labels double as state. onClick compares mCollectImageBtn's text with them to choose
	 * between collectQiKanPdf and unCollectQiKanPdf, so the button text must only be set from
	 * these two constants.
	 */
	private final String CollectPdf = "收藏";
	private final String UnCollectPdf = "取消收藏";
	/**
	 * The raw "file_size" string from the get_pdf_download reply. It stays empty in recommend
	 * mode, yet it is still copied into favourite entries there.
	 */
	private String mWenxianSize = "";
	
	private TextView mQiKanChapterTextView = null;
	private TextView mQiKanChapterTitleTextView = null;
	private TextView mQiKanChapterAuthorTextView = null;
	private TextView mQiKanChapterJiGouTextView = null;
	private TextView mQiKanChapterGuanJianTextView = null;
	private TextView mQiKanChapterNameTextView = null;
	private TextView mQiKanChapterNumTextView = null;
	
	/**
	 * Only set outside recommend mode, from the object that the starting screen put into
	 * DataStoreOpt. Its id and title are used before any network reply arrives.
	 */
	private QiKanChapterSearchResult mQiKanChapterSearchResult = null;
	/**
	 * Stays null until mQiKanChapterCallBack parses a non-empty content array. The handler checks
	 * it before it fills the views or requests the PDF.
	 */
	private QiKanChapterDetailSearchResult mQiKanChapterDetailSearchResult = null;
	private RecommendQiKanChapterSearchResult mRecommendQiKanChapterSearchResult = null;//为推荐of详情
	
	/**
	 * Rebuilt on each download prompt and null until the first one, which is why onDestroy checks
	 * it. Its buttons report back through mHandler with codes 17 and 18.
	 */
	private Dialog mDownLoadAskDialog = null;
	private Button mCollectImageBtn = null;
	private Button mDownLoadbtn = null;
	private TextView mTipTextView = null;
	
	/**
	 * Both stay empty until the PDF reply arrives. new File("").exists() is false, so until then
	 * updateButtontext shows "下载".
	 */
	private String mPdfFilePath = "";
	private String mPdfFileUrl = "";
	
	private Dialog mLoadingDialog = null;
	private Dialog mDownLoadDialog = null;

	/**
	 * bQiKanLoaded and bQiKanPdfLoaded record which replies have been handled. bQiKanPdfAvailable
	 * decides whether collecting and downloading are offered at all.
	 */
	private boolean bQiKanLoaded = false;
	private boolean bQiKanPdfLoaded = false;
	private boolean bQiKanPdfAvailable = false;
	
	/**
	 * These request beans are shared and reused. Each call rewrites the fields it needs before
	 * requestCloudSetting serializes the bean.
	 */
	private BookShelfRequestGetBean requestGetBean = new BookShelfRequestGetBean();
	private BookShelfRequestPutBean requestPutBean = new BookShelfRequestPutBean();
	private BookShelfRequestDelBean requestDelBean = new BookShelfRequestDelBean();
	
	private final String ListOpt = "List";
	private final String AddOpt = "add";
	private final String DelOpt = "del";
	
	/**
	 * Set by requestCloudSetting just before it posts, then read when the reply arrives. The
	 * handler uses it to decide whether a reply is a plain list, an add or a delete. mCurId holds
	 * the item id that getRentInfo or getRemoveRentInfo put into the last add or delete.
	 */
	private String mCurOpt = ListOpt;
	private String mCurId = "";
	
	/**
	 * new Handler() with no Looper binds to the looper of the thread running the field
	 * initializers, which is the activity's main thread. This lets the HTTP listener threads touch
	 * views safely by sending Messages here.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 18 only closes the download prompt.
			case 18:
			{
				mDownLoadAskDialog.dismiss();
			}
			break;
			// 17 closes the prompt and queues the download. In recommend mode the file name is the
			// URL and the target is the cache path built from getFileTtt(). Otherwise the URL and
			// path come from the get_pdf_download reply.
			case 17:
			{
				mDownLoadAskDialog.dismiss();

				mDownLoadDialog.show();

				if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
					HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mRecommendQiKanChapterSearchResult.getFilename(), getCacheFilePath(mRecommendQiKanChapterSearchResult.getFileTtt()), mPdfDownLoadCallback);
                    HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
				}else{
					HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mPdfFileUrl, mPdfFilePath, mPdfDownLoadCallback);
                    HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
				}
			}
			break;
			// 4097 signals success from any of the request listeners; msg.obj carries the listener
			// itself, so the branches below compare by identity to tell them apart.
			case 4097:
			{
				if (msg.obj == mQiKanChapterCallBack)
				{
					if(mLoadingDialog != null && mLoadingDialog.isShowing())
					{
						mLoadingDialog.hide();
					}
					
					bQiKanLoaded = true;
					if (mQiKanChapterDetailSearchResult != null)
						updateQiKanChapterTextView();
					
					// queryQiKanPdf reads the pdf and title fields of the detail result. An empty
					// content array leaves the result null, and the chain stops here with only the
					// loading dialog hidden.
					if (mQiKanChapterDetailSearchResult != null)
						queryQiKanPdf();
				}else if(msg.obj == mQueryQiKanPdfCallBack){
					bQiKanPdfLoaded =true;
					updateButtontext();
					
					// Only schools listed in TelroFenDefines.Schools keep favourites on the
					// server. Other schools keep them in SharedPreferences, see collectQiKanPdf
					// and unCollectQiKanPdf.
					if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
						queryShareWenXianList();
					}
	
					// With no PDF, both buttons are removed and the tip is shown. This stops
					// collecting and downloading from this screen.
					if(!bQiKanPdfAvailable){
						mTipTextView.setVisibility(View.VISIBLE);
						mCollectImageBtn.setVisibility(View.GONE);
						mDownLoadbtn.setVisibility(View.GONE);
					}
				}else if (msg.obj == mCloudSettingCallBack) {
					// List replies have already replaced cloudResultBeans in the listener. Add and
					// delete replies are then mirrored locally using mCurId, so the button label
					// flips without another list request.
					if (!mCurOpt.equals(ListOpt)) {
						if (mCurOpt.equals(AddOpt)) {
							cloudResultBeans.add(new BookShelfCloudSearchResultBean(mCurId));
							Toast.makeText(QiKanChapterDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
						} else if(mCurOpt.equals(DelOpt))
						{
							// This walks the local copy and drops every entry whose book_id equals
							// mCurId.
							for(int i = 0;i<cloudResultBeans.size();i++) {
								if(mCurId.equals(cloudResultBeans.get(i).getBook_id())) {
									cloudResultBeans.remove(i);
								}
							}
							Toast.makeText(QiKanChapterDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
						}
					}
					updateCollectBtnState();
				}

				// This is a separate if rather than an else-if, but msg.obj can match only one
				// listener, so at most one of the two blocks runs.
				if(msg.obj == mRecommendQiKanChapterCallBack)//为推荐of详情
				{
					bQiKanLoaded = true;

					if(mLoadingDialog != null && mLoadingDialog.isShowing())
					{
						mLoadingDialog.hide();
					}

					// In recommend mode, cloudResultBeans is still empty here for server schools,
					// so the label is set to CollectPdf. queryShareWenXianList then corrects it
					// when the list arrives.
					updateCollectBtnState();
					updateButtontext();
					if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
						queryShareWenXianList();
					}
				}

				// This hides the loading dialog once both the detail reply and the PDF reply have
				// been handled, whichever branch ran last.
				if(bQiKanPdfLoaded && bQiKanLoaded)
				{
					if(mLoadingDialog != null && mLoadingDialog.isShowing())
					{
						mLoadingDialog.hide();
					}
				}
			}
			break;
			// 4098 carries a ready-made error text in msg.obj from any request listener, or from
			// the PDF download when… no — from any request listener only. It shows that text and
			// stops the loading spinner.
			case 4098:
			{
				String value = (String)msg.obj;
				Toast.makeText(QiKanChapterDetailActivity.this, value, Toast.LENGTH_SHORT).show();
				mLoadingDialog.hide();
			}	
			break;
			
			// 4099 is a finished download. updateButtontext now finds the file on disk and
			// relabels the button "打开".
			case 4099:
			{
				mDownLoadDialog.hide();
				Toast.makeText(QiKanChapterDetailActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
				updateButtontext();
			}
			break;
			// 4100 is a failed download. It only removes the progress dialog, shows no message and
			// leaves the button on "下载".
			case 4100:
			{
				mDownLoadDialog.hide();
			}
			break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * This runs off the main thread. It only fills mQiKanChapterDetailSearchResult and reports
	 * through mHandler; all view updates wait for message 4097.
	 */
	private IHttpRequestListener mQiKanChapterCallBack = new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if (errorCode == 0)//成功
				{
					JSONArray values = jsonObject.getJSONArray("content");//返回所有的信息
					// A new result object is built for each array element, so if there are
					// several, the last one is the one kept.
					for (int i = 0; i < values.length(); i++)
					{
						mQiKanChapterDetailSearchResult = new QiKanChapterDetailSearchResult();
						JSONObject itemObject = (JSONObject)values.get(i);
						mQiKanChapterDetailSearchResult.setId(itemObject.getString("id"));
						mQiKanChapterDetailSearchResult.setAbstract(itemObject.getString("m_abstract"));
						mQiKanChapterDetailSearchResult.setPdf(itemObject.getString("pdf"));
						mQiKanChapterDetailSearchResult.setTitle(itemObject.getString("title"));
						mQiKanChapterDetailSearchResult.setAuthor(itemObject.getString("author"));
						mQiKanChapterDetailSearchResult.setJiGou(itemObject.getString("jigou"));
						mQiKanChapterDetailSearchResult.setQiKanName(itemObject.getString("kan_name"));
						mQiKanChapterDetailSearchResult.setQikanNum(itemObject.getString("nq"));
					}
					
					Message message = new Message();
					message.what = 4097;
					message.obj = mQiKanChapterCallBack;
					mHandler.sendMessage(message);
				}else{
					onFailure("获取详情失败！");
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
				onFailure("获取详情失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * This parses the get_pdf_download reply into mPdfFileUrl, mPdfFilePath and mWenxianSize, then
	 * decides bQiKanPdfAvailable.
	 */
	private IHttpRequestListener mQueryQiKanPdfCallBack = new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(value);
				int errorCode = jsonObject.getInt("error_code");
				if (errorCode == 0)//成功
				{
					JSONArray values = jsonObject.getJSONArray("content");//返回所有的信息
					for (int i = 0; i < values.length(); i++)
					{
						JSONObject contentItemObject = (JSONObject)values.get(i);
						// The local file is named from the search result's title. For example, a
						// title "Abc" gives getCacheFilePath("Abc.pdf"), which is Const_Cache_Dir
						// + "Abc.pdf" when it stays inside that directory.
						mPdfFilePath = getCacheFilePath(mQiKanChapterSearchResult.getTitleC() + ".pdf");
						mPdfFileUrl = contentItemObject.getString("url");
						mWenxianSize = contentItemObject.getString("file_size");
					}
					
					// An empty array or an empty "url" leaves mPdfFileUrl as "", which marks the
					// PDF unavailable.
					if(mPdfFileUrl.isEmpty())//等于0
					{
						bQiKanPdfAvailable = false;
					}else{
						bQiKanPdfAvailable = true;
					}
				}else{
					bQiKanPdfAvailable = false;
				}
				
				// This is sent even for a non-zero error_code, so the handler still sets
				// bQiKanPdfLoaded and hides the buttons.
				Message message = new Message();
				message.what = 4097;
				message.obj = mQueryQiKanPdfCallBack;
				mHandler.sendMessage(message);
				
			}catch (JSONException e)
			{
				// On a parse error no message is sent, so bQiKanPdfLoaded stays false and the
				// button labels are not refreshed.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Callbacks come from HttpDownLoadThread. Progress is ignored; success and failure map to
	 * handler codes 4099 and 4100.
	 */
	private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener()
	{
		@Override
		public void onSuccess(String url, String filePath)
		{
			Message message = new Message();
			message.what = 4099;
			message.obj = mPdfDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url, int progress, int current, int total)
		{
		}

		@Override
		public void onFailure(String url, String value)
		{
			Message message = new Message();
			message.what = 4100;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * This keeps a name-derived path inside Const_Cache_Dir. Both paths are made canonical, and
	 * the base gets a trailing separator so that a sibling such as "cache2" cannot pass as
	 * "cache". For example, "a.pdf" stays Const_Cache_Dir + "a.pdf", but "../x.pdf" resolves
	 * outside the directory and falls through.
	 */
	private String getCacheFilePath(String name) {
		String path = TelroFenDefines.Const_Cache_Dir + name;
		try {
			String base = new File(TelroFenDefines.Const_Cache_Dir).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (new File(path).getCanonicalPath().startsWith(prefix)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This fallback is used when the name escapes the directory or when canonicalization
		// throws. Every '/' and '\' becomes '_', so "../x.pdf" becomes ".._x.pdf" inside the cache
		// directory. A null name becomes "null".
		return TelroFenDefines.Const_Cache_Dir + String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	/**
	 * This only shows a confirmation prompt or a toast. The download itself starts when the prompt
	 * sends message 17.
	 */
	private void downloadWenxian() {
		if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			if(!TextUtils.isEmpty(mRecommendQiKanChapterSearchResult.getFilename())){
				mDownLoadAskDialog = CmnUi.createNormalAskDialog(QiKanChapterDetailActivity.this, mHandler,"是否立即下载？");
                mDownLoadAskDialog.show();
			}else{
				Toast.makeText(QiKanChapterDetailActivity.this, "无可用下载", Toast.LENGTH_SHORT).show();
			}
		}else{
			if (bQiKanPdfAvailable)
            {
                if (!TextUtils.isEmpty(mWenxianSize))
                {
                    // This assumes file_size is in bytes. Dividing by 1024 twice and rounding
                    // half-up to two decimals turns "1572864" into 1.5, so the prompt reads
                    // "…文件大小为:1.5M".
                    float size = Float.valueOf(mWenxianSize).floatValue() / 1024 / 1024;
                    size = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    mDownLoadAskDialog = CmnUi.createNormalAskDialog(QiKanChapterDetailActivity.this, mHandler, "是否立即下载？文件大小为:" + size + "M");
                    mDownLoadAskDialog.show();
                }
                else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu))
                {
                    mDownLoadAskDialog = CmnUi.createNormalAskDialog(QiKanChapterDetailActivity.this, mHandler, "未知文件大小，是否立即下载？");
                    mDownLoadAskDialog.show();
                }
                else
                {
                    Toast.makeText(QiKanChapterDetailActivity.this, "该文件不存在", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(QiKanChapterDetailActivity.this, "无可用下载", Toast.LENGTH_SHORT).show();
            }
		}
	}
	
	/**
	 * The intent carries a DataStoreOpt key, not the item itself. The matching search result must
	 * already be stored under that key before this activity starts, and it is cast to the type
	 * that fits the mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_qikanchapterdetail);
		String dataId = getIntent().getStringExtra("IntentParam_User1");

		if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			mRecommendQiKanChapterSearchResult = (RecommendQiKanChapterSearchResult)DataStoreOpt.getInstance().getDataStore(dataId);
		}else{
			mQiKanChapterSearchResult = (QiKanChapterSearchResult)DataStoreOpt.getInstance().getDataStore(dataId);
		}

		initData();
		initView();
		updateData();
	}

	private void initData()
	{
	}

	/**
	 * mCollectImageBtn is bound to the view with id ..._btn_download, and mDownLoadbtn to
	 * ..._btn_shoucang. The code uses the fields, not the ids, so behaviour follows the field
	 * names.
	 */
	private void initView()
	{
		updateTitle("章节详情");
		updateLeftImageView(R.drawable.com_title_back);
		
		mQiKanChapterTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview);
		mCollectImageBtn = (Button)findViewById(R.id.activity_resource_qikanchapterdetail_btn_download);
		mCollectImageBtn.setOnClickListener(mOnClickListener);
		mCollectImageBtn.setText(CollectPdf);
		
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(this);
			
		mQiKanChapterTitleTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_title);
		mQiKanChapterAuthorTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_author);
		mQiKanChapterJiGouTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_jigou);
		mQiKanChapterGuanJianTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_guanjianci);
		mQiKanChapterNameTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_qikanname);
		mQiKanChapterNumTextView = (TextView)findViewById(R.id.activity_resource_qikanchapterdetail_textview_qishu);
		mDownLoadbtn = (Button) findViewById(R.id.activity_resource_qikanchapterdetail_btn_shoucang);
		mDownLoadbtn.setOnClickListener(mOnClickListener);
		mTipTextView = (TextView) findViewById(R.id.activity_resource_qikanchapterdetail_textview_tip);
	}

	/**
	 * This must run after initView, because it sets the collect label and shows mLoadingDialog.
	 * The detail request it starts drives everything else through the handler.
	 */
	private void updateData()
	{
		updateCollectBtnState();
		
		if(mLoadingDialog != null && !mLoadingDialog.isShowing())
		{
			mLoadingDialog.show();
		}
		
		queryQiKanChapterDetail();
	}
	
	/**
	 * req_type "4" with type "2" asks the server for the saved favourites list. The reply refills
	 * cloudResultBeans.
	 */
	private void queryShareWenXianList() {
	    requestGetBean.setReq_type("4");
	    requestGetBean.setType("2");
	    requestCloudSetting(requestGetBean, null, null);
    }

    /**
     * Exactly one bean should be non-null. The first non-null one, in get, put, del order, picks
     * the operation recorded in mCurOpt and the JSON that is sent.
     */
    private void requestCloudSetting(BookShelfRequestGetBean getBean, BookShelfRequestPutBean putBean, BookShelfRequestDelBean delBean) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The stored login string is split on "%%", and the first part is used as the user name.
        // An empty preference yields "".
        String[] strings = SharedPrefsUtil.getValue(QiKanChapterDetailActivity.this, "SharedPreferences_LoginInfo", "").split("%%");
        String userNamess = "";
        if (strings != null && strings.length > 0)
            userNamess = strings[0];
        String json = "";

        if (getBean != null) {
            mCurOpt = ListOpt;
            getBean.setUsername(userNamess);
            getBean.setBh(TelroFenDefines.School_Key);
            // p_num "100" is the page size asked for. The list reply can therefore hold at most
            // that many favourites, if the server honours it.
            getBean.setP_num("100");
            json = new Gson().toJson(getBean);
        } else if (putBean != null) {
            mCurOpt = AddOpt;
            putBean.setUsername(userNamess);
            putBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(putBean);
        } else if (delBean != null) {
            mCurOpt = DelOpt;
            delBean.setUsername(userNamess);
            delBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(delBean);
        }

        Log.i("kiki", "json-->" + json);
        // The whole bean goes as JSON in one form field named "data". The server reply arrives in
        // mCloudSettingCallBack.
        param.add(new BasicNameValuePair("data", json));

        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param,
                mCloudSettingCallBack);

        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    /**
     * The label depends only on whether the target file exists on disk. Recommend mode uses the
     * getFileTtt() cache path, and the other mode uses mPdfFilePath.
     */
    private void updateButtontext()
	{
		String path = mPdfFilePath;
		if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook"))
			path = getCacheFilePath(mRecommendQiKanChapterSearchResult.getFileTtt());
		if (new File(path).exists())
		{
			mDownLoadbtn.setText("打开");
		} else
		{
			mDownLoadbtn.setText("下载");
		}
	}
	
	/**
	 * In recommend mode the fields shown are already known, so they are displayed at once and the
	 * request only fetches the file name. Otherwise nothing is shown until the detail reply
	 * arrives.
	 */
	private void queryQiKanChapterDetail() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
			mQiKanChapterAuthorTextView.setText("【作者】" + mRecommendQiKanChapterSearchResult.getAuthor());
			mQiKanChapterTextView.setText("【摘要】" + mRecommendQiKanChapterSearchResult.getContents());
			mQiKanChapterTitleTextView.setText("【标题】" + mRecommendQiKanChapterSearchResult.getTitle());
			mQiKanChapterJiGouTextView.setText("【机构】" + mRecommendQiKanChapterSearchResult.getJigou());
			mQiKanChapterNameTextView.setText("【期刊名称】" + mRecommendQiKanChapterSearchResult.getQiKanName());
            mQiKanChapterGuanJianTextView.setText("【关键词】" + mRecommendQiKanChapterSearchResult.getKeyWords());
            // The issue line is built as pubdate + "-" + qi. For example, "2020" and "3" give
            // "【期数】2020-3".
            mQiKanChapterNumTextView.setText("【期数】" + mRecommendQiKanChapterSearchResult.getPubdate() + "-" + mRecommendQiKanChapterSearchResult.getQi());
			
			// 获取下载链接
			param.put("action", "get_common_res_detail");
			param.put("type", 2);
			param.put("url", mRecommendQiKanChapterSearchResult.getUrl());
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mRecommendQiKanChapterCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}else{
			param.put("action", "get_jour_chapter_detail");
			param.put("school_bh", TelroFenDefines.School_Key);
			param.put("id", mQiKanChapterSearchResult.getId());
			
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQiKanChapterCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	
	/**
	 * This sends the pdf address and title from the detail reply, each URL-encoded as UTF-8. If
	 * encoding fails, both parameters are simply left out.
	 */
	private void queryQiKanPdf()//获取pdf的信息
	{
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		param.put("action", "get_pdf_download");
		param.put("school_bh", TelroFenDefines.School_Key);
		param.put("type", 1);
		try
		{
			param.put("url", URLEncoder.encode(mQiKanChapterDetailSearchResult.getPdf(), "utf8"));
			param.put("title", URLEncoder.encode(mQiKanChapterDetailSearchResult.getTitle(), "utf8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		param.put("db_id", "2");
		
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryQiKanPdfCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	/**
	 * This fills the views from the detail reply. The keyword view is not set in this mode and
	 * keeps its layout text.
	 */
	private void updateQiKanChapterTextView()
	{
		mQiKanChapterTextView.setText("【摘要】" + mQiKanChapterDetailSearchResult.getAbstract());
		mQiKanChapterTitleTextView.setText("【标题】" + mQiKanChapterDetailSearchResult.getTitle());
		mQiKanChapterAuthorTextView.setText("【作者】" + mQiKanChapterDetailSearchResult.getAuthor());
		mQiKanChapterJiGouTextView.setText("【机构】" + mQiKanChapterDetailSearchResult.getJiGou());
		mQiKanChapterNameTextView.setText("【期刊名称】" + mQiKanChapterDetailSearchResult.getQiKanName());
		mQiKanChapterNumTextView.setText("【期数】" + mQiKanChapterDetailSearchResult.getQikanNum());
	}
	
	// 更新收藏按钮的状态
	private void updateCollectBtnState() {
		// The branch depends only on the school, so it matches where collect and uncollect store
		// favourites. Server schools are checked against cloudResultBeans; other schools against
		// the SharedPreferences id list for the current user.
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
				if (cloudResultBeans != null && cloudResultBeans.size() > 0) {
					for (int i = 0; i < cloudResultBeans.size(); i++) {
						if (mRecommendQiKanChapterSearchResult.getId().equals(cloudResultBeans.get(i).getBook_id())) {
							mCollectImageBtn.setText(UnCollectPdf);
							return;
						}
					}
				}
				mCollectImageBtn.setText(CollectPdf);
			}else{
				if (cloudResultBeans != null && cloudResultBeans.size() > 0) {
	                for (int i = 0; i < cloudResultBeans.size(); i++) {
	                    // This runs only when cloudResultBeans is non-empty. Called from
	                    // updateData before any reply, the list is empty, so the still-null detail
	                    // result is never read there.
	                    if (mQiKanChapterDetailSearchResult.getId().equals(cloudResultBeans.get(i).getBook_id())) {
	                        mCollectImageBtn.setText(UnCollectPdf);
	                        return;
	                    }
	                }
	            }
	            mCollectImageBtn.setText(CollectPdf);
			}
        } else {
    		// The preference key is the user key with "SharedPreferences_BookShelf_WenXian"
    		// appended, so each user has a separate favourites list.
    		String userKey = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
    		if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")){
    			if (SharedPrefsUtil.isArrayListContainItem(this, userKey + "SharedPreferences_BookShelf_WenXian", mRecommendQiKanChapterSearchResult.getId()))
				    mCollectImageBtn.setText(UnCollectPdf);
    			else
    				mCollectImageBtn.setText(CollectPdf);
    		}else{
    			if (SharedPrefsUtil.isArrayListContainItem(this, userKey + "SharedPreferences_BookShelf_WenXian", mQiKanChapterSearchResult.getId()))
    				mCollectImageBtn.setText(UnCollectPdf);
    			else
    				mCollectImageBtn.setText(CollectPdf);
    		}
        }
	}
    /**
     * Every post_cloud_setting reply lands here, whether it answers a list, add or delete request.
     * The handler later uses mCurOpt to tell them apart.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0)//成功
                {
                    // When the reply has "content", it replaces cloudResultBeans completely.
                    // Replies without it leave the local list for the handler to patch.
                    if (jsonObject.has("content")) {
                        cloudResultBeans.clear();
                        JSONArray valuesArray = jsonObject.optJSONArray("content");
                        for (int i = 0; i < valuesArray.length(); i++) {
                            JSONObject content_jsonObject = valuesArray.optJSONObject(i);
                            BookShelfCloudSearchResultBean bean = new BookShelfCloudSearchResultBean();
                            bean.setId(content_jsonObject.optString("id"));
                            bean.setBook_id(content_jsonObject.optString("book_id"));
                            bean.setJourname(content_jsonObject.optString("journame"));
                            bean.setUsername(content_jsonObject.optString("username"));
                            bean.setType(content_jsonObject.optString("type"));
                            bean.setCreatetime(content_jsonObject.optString("createtime"));
                            bean.setTitle(content_jsonObject.optString("title"));
                            bean.setAuthor(content_jsonObject.optString("author"));
                            bean.setPress(content_jsonObject.optString("press"));
                            bean.setDou_score(content_jsonObject.optString("dou_score"));
                            bean.setIsbn(content_jsonObject.optString("isbn"));
                            bean.setCoverPath(content_jsonObject.optString("coverPath"));
                            bean.setPdfPath(content_jsonObject.optString("pdfPath"));
                            bean.setPdfUrl(content_jsonObject.optString("pdfUrl"));
                            bean.setIs_down(content_jsonObject.optString("is_down"));
                            bean.setBh(content_jsonObject.optString("bh"));
                            bean.setQi(content_jsonObject.optString("qi"));
                            bean.setIsRecommend(content_jsonObject.optString("is_recomment"));
                            bean.setSize(content_jsonObject.optString("size"));

                            cloudResultBeans.add(bean);
                        }
                    }


                    // Only error_code 0 notifies the handler. A non-zero code or a parse error
                    // leaves the label unchanged and shows no message.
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
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
	/**
	 * This is the local copy of the server favourites. It is read by updateCollectBtnState and
	 * patched by the handler after add and delete replies.
	 */
	private List<BookShelfCloudSearchResultBean> cloudResultBeans = new ArrayList<>();
	/**
	 * Nothing happens unless a PDF is available. Server schools send an add request and see the
	 * result when the reply arrives; other schools update SharedPreferences and the label at once.
	 */
	private void collectQiKanPdf()
	{
		if(bQiKanPdfAvailable)
		{
			if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
                requestPutBean.setReq_type("3");
                requestPutBean.setType("2");
                requestPutBean.setRent(getRentInfo());
                requestCloudSetting(null, requestPutBean, null);
            } else {
				String userKey = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
				ArrayList<String> wenXianArrayList = SharedPrefsUtil.getValue(this, userKey + "SharedPreferences_BookShelf_WenXian");
				if (wenXianArrayList == null)
				{
					wenXianArrayList = new ArrayList<String>();
				}
				boolean isRecommend = getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook");
				// The id is appended without a duplicate check. updateCollectBtnState uses this
				// list to choose the label.
				wenXianArrayList.add(isRecommend ? mRecommendQiKanChapterSearchResult.getId() : mQiKanChapterDetailSearchResult.getId());
				SharedPrefsUtil.putValue(this, userKey + "SharedPreferences_BookShelf_WenXian", wenXianArrayList);
				
				ShelfInfo shelfInfo = new ShelfInfo();
				if(isRecommend){
					shelfInfo.setId(mRecommendQiKanChapterSearchResult.getId());
					shelfInfo.setName(mRecommendQiKanChapterSearchResult.getTitle());
                    shelfInfo.setPdfUrl(mRecommendQiKanChapterSearchResult.getFilename());
					shelfInfo.setSize(mWenxianSize);
					shelfInfo.setAuthor(mRecommendQiKanChapterSearchResult.getAuthor());
					shelfInfo.setPdfPath(mRecommendQiKanChapterSearchResult.getFileTtt());
					SharedPrefsUtil.putValue(this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
					Toast.makeText(QiKanChapterDetailActivity.this, "添加收藏成功！", Toast.LENGTH_SHORT).show();
					updateCollectBtnState();
				}else{
					shelfInfo.setId(mQiKanChapterDetailSearchResult.getId());
					shelfInfo.setName(mQiKanChapterDetailSearchResult.getTitle());
					String parentName = mQiKanChapterDetailSearchResult.getQiKanName();
					// The parent name is cut to its first four characters. For example, "ABCDEF"
					// is stored as "ABCD", while shorter names are kept as they are.
					if(parentName.length() > 4)
					{
						parentName = parentName.substring(0, 4);
					}
					shelfInfo.setParentName(parentName);
					shelfInfo.setPdfUrl(mPdfFileUrl);
					shelfInfo.setSize(mWenxianSize);
					shelfInfo.setAuthor(mQiKanChapterDetailSearchResult.getAuthor());
					shelfInfo.setPdfPath(mPdfFilePath);
					// The full entry is saved under the item id as its own preference key, next to
					// the id list. unCollectQiKanPdf removes both.
					SharedPrefsUtil.putValue(this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
					Toast.makeText(QiKanChapterDetailActivity.this, "添加收藏成功！", Toast.LENGTH_SHORT).show();
					updateCollectBtnState();
				}
			}
		}
		else
		{
			Toast.makeText(QiKanChapterDetailActivity.this, "无可添加的期刊，添加收藏失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Server schools send a delete and wait for the reply. Other schools drop the id from the
	 * list, remove the stored entry and refresh the label at once.
	 */
	private void unCollectQiKanPdf()
	{
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            requestDelBean.setType("10");
            requestDelBean.setReq_type("3");
            requestDelBean.setRent(getRemoveRentInfo());
            requestCloudSetting(null, null, requestDelBean);
        } else {
            String userKey = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> wenXianArrayList = SharedPrefsUtil.getValue(this, userKey + "SharedPreferences_BookShelf_WenXian");
            if (wenXianArrayList == null)
            {
                wenXianArrayList = new ArrayList<String>();
            }

            String itemId = (getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook"))
                    ? mRecommendQiKanChapterSearchResult.getId() : mQiKanChapterDetailSearchResult.getId();
            // ArrayList.remove(Object) removes only the first matching id. If the id is missing,
            // the list is saved back unchanged.
            wenXianArrayList.remove(itemId);
            SharedPrefsUtil.putValue(this, userKey + "SharedPreferences_BookShelf_WenXian", wenXianArrayList);
            SharedPrefsUtil.removeValue(this, itemId);
            Toast.makeText(QiKanChapterDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();
        }
	}

    /**
     * This builds the single-entry payload for an add request and also sets mCurId. The handler
     * needs mCurId to insert the item into cloudResultBeans after the reply.
     */
    private List<BookShelfResourceDetailInfoBean> getRentInfo() {
        List<BookShelfResourceDetailInfoBean> list = new ArrayList<BookShelfResourceDetailInfoBean>();
        BookShelfResourceDetailInfoBean bean = new BookShelfResourceDetailInfoBean();
        if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            bean.setBook_id(mRecommendQiKanChapterSearchResult.getId()+ "");
            bean.setTitle(mRecommendQiKanChapterSearchResult.getTitle()+ "");
            bean.setJourname(mRecommendQiKanChapterSearchResult.getQiKanName() + "");
            bean.setIs_down("0");
            // The stored path goes through getCacheFilePath here, matching the path used by the
            // download and by updateButtontext.
            bean.setPdfPath(getCacheFilePath(mRecommendQiKanChapterSearchResult.getFileTtt()));
            bean.setPdfUrl(mRecommendQiKanChapterSearchResult.getFilename());
            bean.setSize(mWenxianSize);


            mCurId = mRecommendQiKanChapterSearchResult.getId();


        } else {
            bean.setBook_id(mQiKanChapterDetailSearchResult.getId() + "");
            bean.setTitle(mQiKanChapterDetailSearchResult.getTitle() + "");
            bean.setJourname(mQiKanChapterDetailSearchResult.getQiKanName() + "");
            bean.setIs_down("0");
            bean.setPdfPath(mPdfFilePath);
            bean.setPdfUrl(mPdfFileUrl);
            bean.setSize(mWenxianSize);

            mCurId = mQiKanChapterDetailSearchResult.getId();
        }
        list.add(bean);
        return list;
    }

    /**
     * This builds the delete payload and sets mCurId, which the handler uses to drop matching
     * entries from cloudResultBeans.
     */
    private List<BookShelfResourceDelInfoBean> getRemoveRentInfo() {
        List<BookShelfResourceDelInfoBean> list = new ArrayList<BookShelfResourceDelInfoBean>();
        BookShelfResourceDelInfoBean bean = new BookShelfResourceDelInfoBean();
        if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            bean.setBook_id(mRecommendQiKanChapterSearchResult.getId());
            mCurId = mRecommendQiKanChapterSearchResult.getId();


        } else {
            bean.setBook_id(mQiKanChapterDetailSearchResult.getId());

            mCurId = mQiKanChapterDetailSearchResult.getId();
        }
        bean.setType("2");
        list.add(bean);
        return list;
    }

    /**
     * Both buttons act on their current label, not on stored flags. Relabelling a button therefore
     * changes what a click does.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == mCollectImageBtn)
			{
				if(mCollectImageBtn.getText().equals(CollectPdf)){
					
					collectQiKanPdf();
				}else if(mCollectImageBtn.getText().equals(UnCollectPdf)){
					
					unCollectQiKanPdf();
				}
			}
			
			if(view == mDownLoadbtn){
                if(mDownLoadbtn.getText().equals("下载")){
                    // Downloading an item that is not yet a favourite first adds it. For server
                    // schools, the label changes only after the add reply.
                    if (mCollectImageBtn.getText().equals(CollectPdf) && bQiKanPdfAvailable) {
                        collectQiKanPdf();
                    }
                    downloadWenxian();
                } else {
                    // When the label reads "打开", the file is opened only if it is still on disk.
                    // If it was deleted meanwhile, the click does nothing.
                    if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                        if (new File(getCacheFilePath(mRecommendQiKanChapterSearchResult.getFileTtt())).exists())
                            CmnObjectFuncs.openFile(QiKanChapterDetailActivity.this, new File(getCacheFilePath(mRecommendQiKanChapterSearchResult.getFileTtt())));
                    } else {
                        if (new File(mPdfFilePath).exists())
                            CmnObjectFuncs.openFile(QiKanChapterDetailActivity.this, new File(mPdfFilePath));
                    }

                }
			}
		}
	};
	
	/**
	 * The title bar's back image closes this screen.
	 */
	@Override
	public void onLeftImageViewClicked(View view)
	{
		finish();
	}
	
	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// dismiss rather than hide, so the dialog windows are released together with the activity.
		mLoadingDialog.dismiss();
		mDownLoadDialog.dismiss();
		if (mDownLoadAskDialog != null)
			mDownLoadAskDialog.dismiss();
	}
	
	/**
	 * This handles recommend mode only. The reply gives the download file name and cache name for
	 * mRecommendQiKanChapterSearchResult, and sets bQiKanPdfAvailable from the file name.
	 */
	private IHttpRequestListener mRecommendQiKanChapterCallBack = new IHttpRequestListener()
    {

        @Override
        public void onSuccess(String value)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0)//成功
                {
                    JSONArray values = jsonObject.getJSONArray("content");//返回所有的信息
                    // Reads content[0].content. An empty content array throws JSONException, which
                    // is caught below and reported as a failure.
                    JSONObject content_jsonObject = values.getJSONObject(0);
                    JSONObject values2 = content_jsonObject.getJSONObject("content");
                    mRecommendQiKanChapterSearchResult.setFilename(values2.getString("filename"));
                    mRecommendQiKanChapterSearchResult.setFileTtt(values2.getString("filettt"));


                        //是否有可用下载
                        if(mRecommendQiKanChapterSearchResult.getFilename().isEmpty())
                            bQiKanPdfAvailable = false;
                        else
                            bQiKanPdfAvailable = true;

                }

                // This is posted even when error_code is non-zero. The handler still hides the
                // loading dialog and refreshes labels, with availability left at its earlier
                // value.
                Message message = new Message();
                message.what = 4097;
                message.obj = mRecommendQiKanChapterCallBack;
                mHandler.sendMessage(message);
            }
            catch (JSONException e)
            {
                // Any parse error, including missing keys, is reported as "获取详情失败！" through
                // message 4098.
                e.printStackTrace();
                Message message = new Message();
                message.what = 4098;
                message.obj = "获取详情失败！";
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onFailure(String value)
        {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
}
