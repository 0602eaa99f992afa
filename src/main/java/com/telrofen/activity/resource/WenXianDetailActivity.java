/*
 * Shows the detail page of one literature search result and lets the user mail, collect and
 * download its PDF. onCreate reads the selected result from the shared data store, builds the
 * views, then updateData fills the fields known from the search result and queues a detail request
 * and, when the result has a PDF link, a PDF-info request. Every HTTP listener posts a Message to
 * mHandler instead of touching views, and the handler updates the screen. The PDF reply fills
 * mPdfFileUrl, mPdfFilePath, mWenxianSize and bWenXianPdfAvailable, which the mail, collect and
 * download actions all read. Collection state is kept in a cloud bookshelf for schools listed in
 * TelroFenDefines.Schools and in per-user shared preferences for all others.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestPutBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.WenXianDetailBean;
import com.telrofen.vo.resource.WenXianSearchResult;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an Intent extra "type" that many methods compare with equals(), so it must be present;
 * Book_WenXian and Book_LunWen get the text layout and any other value gets the WebView layout.
 */
public class WenXianDetailActivity extends BaseActivity {
	
	/**
	 * Inline loading row: queryWenXianPdf shows it when it queues the PDF request, and the
	 * handler's PDF branch hides it.
	 */
	private LinearLayout loadingLL;
	private final String CollectPdf = "\u6536\u85cf";
	private final String UnCollectPdf = "\u53d6\u6d88\u6536\u85cf";
	private final String AddToBookShelf = "\u653e\u5165\u4e66\u67b6";
	private final String DownloadPdf = "\u4e0b\u8f7d";
	private final String OpenPdf = "\u6253\u5f00";
	/**
	 * Used only for types other than Book_WenXian and Book_LunWen, where updateWenXianDetail
	 * renders mTextViewContent as HTML.
	 */
	private WebView mWebView = null;
	/**
	 * Rebuilt by download() on every press; the handler tells its replies apart by comparing
	 * msg.obj with this instance.
	 */
	private Dialog mDownLoadAskDialog = null;
	/**
	 * Set in onCreate and read by nearly every method without a null check, so the data store
	 * entry must be present before this activity starts.
	 */
	private WenXianSearchResult mWenXianSearchResult = null;
	private TextView mTextView = null;
	/**
	 * Text chosen by the detail callback's fallback chain; it becomes the abstract shown in
	 * mTextView or loaded into mWebView.
	 */
	private String mTextViewContent = null;
	private TextView mTitleTextView = null;
	private TextView mWaterCodeTextView = null;
	private TextView mWenXianTypeTextView = null;
	private TextView mAuthorTextView = null;
	private TextView mAuthorOrgTextView = null;
	private TextView mKeyWordsTextView = null;

    private TextView authorEnglishTV = null;
    private TextView organizationTV = null;
    private TextView kNameTV = null;
    private TextView dateTV = null;
    /**
     * Built from the last entry of the detail reply's content array and null until that reply is
     * parsed; updateWenXianDetail reads it only after the detail callback has checked that it is
     * non-null.
     */
    private WenXianDetailBean wenXianDetailBean = null;
	
	private ImageButton mSendEmailBtn = null;
	private ImageButton mCollectBtn = null;
	private ImageButton mDownloadBtn = null;

    private TextView mLunWenDownloadUrlTV = null;
    private TextView mLunWenCheckUrlTV = null;

	private TextView mTipTextView = null;
	/**
	 * Kept in step with the collect button icon by updateCollectBtnState, and chooses whether a
	 * click collects or uncollects.
	 */
	private boolean bCollected = false;
	/**
	 * Set to true only by updateButtontext once the cached PDF exists; after that the download
	 * button opens the file instead of asking to download.
	 */
	private boolean bDownloaded = false;
	/**
	 * Cache path built from the title in the PDF callback; it stays empty until that reply
	 * arrives, and fileIsExists and openWenXianPdf both test this path.
	 */
	private String mPdfFilePath = "";
	private String mPdfFileUrl = "";
	/**
	 * Raw file_size string from the PDF reply; download() parses it as a byte count to show
	 * megabytes.
	 */
	private String mWenxianSize = "";
	private Dialog mLoadingDialog = null;
	private Dialog mDownLoadDialog = null;
	private Dialog mSendEmailDialog = null;
	/**
	 * Together with bWenXianPdfLoaded, decides when the loading dialog may be hidden; each flag is
	 * set by its own request's success path.
	 */
	private boolean bWenXianLoaded = false;
	private boolean bWenXianPdfLoaded = false;
	/**
	 * True only when the PDF reply held both a non-empty url and a non-empty file_size; it gates
	 * mailing, collecting and downloading.
	 */
	private boolean bWenXianPdfAvailable = false;
    // Operations sent to the cloud bookshelf
    private final String ListOpt = "List";
    private final String AddOpt = "add";
    private final String DelOpt = "del";
    /**
     * Records which cloud request is in flight so the handler knows how to treat the reply;
     * requestCloudSetting sets it just before posting.
     */
    private String mCurOpt = ListOpt;
    /**
     * Article id of the item being added or removed, set by getRentInfo or getRemoveRentInfo and
     * used to patch cloudResultBeans once the reply arrives.
     */
    private String mCurId = "";
	/**
	 * Dispatches on msg.what and identifies the sender by comparing msg.obj by identity with a
	 * listener or dialog field; for the failure codes msg.obj carries the message text instead.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// confirm pressed in one of the dialogs
			case 17:
				if ((mSendEmailDialog != null) && (msg.obj == mSendEmailDialog))
				{
					if ((mSendEmailDialog != null) && mSendEmailDialog.isShowing())
					{
						mSendEmailDialog.hide();
					}
					// The address comes back from the edit dialog's Bundle; it is saved under the
					// preference key that initView reads, so the next dialog opens prefilled.
					String mailAddr = msg.getData().getString("com.tutor.objecttran.ser");
					SharedPrefsUtil.putValue(WenXianDetailActivity.this, "SharedPreferences_Emailcase", mailAddr);
					doSendEmail(mailAddr);
				}
				else if ((mDownLoadAskDialog != null) && (msg.obj == mDownLoadAskDialog))
				{
					mDownLoadAskDialog.dismiss();
					downloadWenXianPdf();
				}
				
				break;
			case 18:
				if ((mDownLoadAskDialog != null) && (msg.obj == mDownLoadAskDialog))
					mDownLoadAskDialog.dismiss();
				break;
			// request finished
			case 4097:
				// Success messages from the detail, PDF, mail and cloud requests all share this
				// code, so the branches below compare msg.obj with each listener field.
				if (msg.obj == mQueryWenXianCallBack)
				{
					if ((mLoadingDialog != null) && mLoadingDialog.isShowing())
					{
						mLoadingDialog.hide();
					}
					// The flag is set before the shared check at the end of this case, which hides
					// the loading dialog only when both loads are done.
					bWenXianLoaded = true;
					
					updateWenXianDetail();
					
				}
				else if (msg.obj == mQueryWenXianPdfCallBack)
				{
					bWenXianPdfLoaded = true;
					// When a PDF is available the download icon is set from the cache state;
					// otherwise the tip is shown and all three action buttons are hidden.
					if (bWenXianPdfAvailable) 
					{
						updateButtontext();
					}
					else		
					{
						// nothing to download
						mTipTextView.setVisibility(View.VISIBLE);
						mSendEmailBtn.setVisibility(View.GONE);
						mCollectBtn.setVisibility(View.GONE);
						mDownloadBtn.setVisibility(View.GONE);

					}
                    // For Book_LunWen the tip is replaced by the details link whatever the PDF
                    // availability, because this type uses that link instead of the action
                    // buttons.
                    if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
                    {
                        mTipTextView.setVisibility(View.GONE);
                        mLunWenCheckUrlTV.setText("\u67e5\u770b\u8be6\u60c5");
                        mLunWenCheckUrlTV.setVisibility(View.VISIBLE);
                    }

                    loadingLL.setVisibility(View.GONE);
				}
				else if (msg.obj == mSendEMailCallback)
				{
					if ((mLoadingDialog != null) && mLoadingDialog.isShowing())
					{
						mLoadingDialog.hide();
					}
					Toast.makeText(WenXianDetailActivity.this, "\u90ae\u4ef6\u53d1\u9001\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
				}
				else if (msg.obj == mCloudSettingCallBack)
				{
					// A List reply has already replaced cloudResultBeans in onSuccess. After an
					// add or delete, the local copy is patched with mCurId so the icon updates
					// without a new list request.
					if(!mCurOpt.equals(ListOpt))
					{
						if(mCurOpt.equals(AddOpt))
						{
							cloudResultBeans.add(new BookShelfCloudSearchResultBean(mCurId));
							Toast.makeText(WenXianDetailActivity.this, "\u6587\u732e\u6536\u85cf\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
						}
						else if(mCurOpt.equals(DelOpt))
						{
							// Removes every entry whose book_id equals mCurId, comparing by string
							// equality.
							for(int i = 0;i<cloudResultBeans.size();i++)
							{
								if(mCurId.equals(cloudResultBeans.get(i).getBook_id()))
								{
									cloudResultBeans.remove(i);
								}
							}
							Toast.makeText(WenXianDetailActivity.this, "\u6587\u732e\u53d6\u6d88\u6536\u85cf\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
						}
					}
					updateCollectBtnState();
				}
				// Runs for every success message. For example, if the PDF reply arrives first,
				// bWenXianLoaded is still false and the dialog stays up until the detail reply
				// sets it.
				if (bWenXianPdfLoaded && bWenXianLoaded)
				{
					if ((mLoadingDialog != null) && (mLoadingDialog.isShowing()))
					{
						mLoadingDialog.hide();
					}
				}
				break;
			// request failed
			case 4098:
			{
				// Failure messages from the detail, PDF-info and cloud requests arrive here, and
				// the loading dialog is hidden for any of them.
				if ((mLoadingDialog != null) && mLoadingDialog.isShowing())
				{
					mLoadingDialog.hide();
				}
                // For Book_LunWen a failure only shows the unavailable-details text on the link;
                // other types show msg.obj as a toast.
                if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
                {
                    mLunWenCheckUrlTV.setText("\u6682\u65e0\u8be6\u60c5");
                    mLunWenCheckUrlTV.setVisibility(View.VISIBLE);
                }
                else
                {
                    String value = (String)msg.obj;
                    Toast.makeText(WenXianDetailActivity.this, value, Toast.LENGTH_SHORT).show();
                }
				break;
			}

			// download finished
			case 4099:
                Log.i("kiki", "-->Handler_HttpDownLoadSuccess");
				// The download dialog is hidden for any successful download, before the sender is
				// checked.
				if ((mDownLoadDialog != null) &&  mDownLoadDialog.isShowing())
					mDownLoadDialog.hide();
				
				// For Book_LunWen the downloaded file is opened at once; other types show a toast
				// and refresh the button, which now switches to the open icon.
				if(msg.obj == mPdfDownLoadCallback)
				{
                    if(getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen)){
                        openWenXianPdf();
                    }
                    else
                    {
                        String value = mWenXianSearchResult.getTitle() + "\u4e0b\u8f7d\u6210\u529f\uff01";
                        Toast.makeText(WenXianDetailActivity.this, value, Toast.LENGTH_SHORT).show();
                        updateButtontext();
                    }
				}
				break;
			// download or mail sending failed
			case 4100:

				// Code 4100 is shared by download failures and mail failures. Only the mail request
				// shows the loading dialog, so its failure is shown with its text; of download
				// failures only Book_LunWen shows a message.
				if ((mDownLoadDialog != null) && mDownLoadDialog.isShowing())
					mDownLoadDialog.hide();

				if ((mLoadingDialog != null) && mLoadingDialog.isShowing())
				{
					mLoadingDialog.hide();
					Toast.makeText(WenXianDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				else if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
                {
                    Toast.makeText(WenXianDetailActivity.this, "\u6253\u5f00\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                }
				break;
			}
			// Passes the message on to the base Handler after the switch has handled it.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * One listener serves all clickable views, and the branches compare the clicked view by
	 * identity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mSendEmailBtn)
			{
				if (mSendEmailDialog != null)
				{
					mSendEmailDialog.show();
				}
			}
			else if (v == mCollectBtn)
			{
				// Without a stored user key the login screen opens in manual mode and the click
				// does nothing else; the user must press again after logging in, and onStart
				// refreshes the collect icon on return.
				String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			    if (userKey == null)
				{
				    Intent intent = new Intent(WenXianDetailActivity.this, LoginActivity.class);
					intent.putExtra("IntentParam_User1", "StartMode_Manual");
				    startActivity(intent);
				}
				else 
				{
					// The click toggles collection according to bCollected, which
					// updateCollectBtnState keeps in step with the icon.
					if (!bCollected)
					{
						collectWenXian();
					}
					else if (bCollected) 
					{
						unCollectWenXian();
					}
				}
			}
			else if (v == mDownloadBtn)
			{
				String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			    if (userKey == null)
				{
				    Intent intent = new Intent(WenXianDetailActivity.this, LoginActivity.class);
					intent.putExtra("IntentParam_User1", "StartMode_Manual");
				    startActivity(intent);
				}
				else 
				{
					if (!bDownloaded)
					{
						// The first download press also collects the item when it is not yet
						// collected. The download then waits for the user to confirm in
						// download()'s dialog, and the handler calls downloadWenXianPdf.
						if(!bCollected && bWenXianPdfAvailable)
						{
							collectWenXian();
						}
						download();
					}
					else 
					{
						// Once bDownloaded is true the button acts as an open button for the
						// cached file.
						openWenXianPdf();
					}
				}
			}
            else if(v == mLunWenDownloadUrlTV)
            {
                startActivity(new Intent(WenXianDetailActivity.this, LunWenDownloadURLActivity.class));
            }
            else if(v == mLunWenCheckUrlTV)
            {
                String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
                if (userKey == null)
                {
                    Intent intent = new Intent(WenXianDetailActivity.this, LoginActivity.class);
                    intent.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(intent);
                }
                else
                {
                    // The details link needs mPdfFileUrl from the PDF reply. A cached file opens
                    // directly; otherwise it is downloaded without a size prompt, and the handler
                    // opens it for Book_LunWen when the download completes.
                    if(!TextUtils.isEmpty(mPdfFileUrl))
                    {
                        Log.i("kiki", "-->!TextUtils.isEmpty(mPdfFileUrl)");
                        // open the cached file, otherwise download it first
                        if (fileIsExists())
                        {
                            openWenXianPdf();
                        }
                        else
                        {
                            if ((mDownLoadDialog != null) && (!mDownLoadDialog.isShowing()) )
                                mDownLoadDialog.show();
                            HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mPdfFileUrl,
                                    mPdfFilePath, mPdfDownLoadCallback);
                            HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                        }
                    }
                    else
                    {
                        Log.i("kiki","-->TextUtils.isEmpty(mPdfFileUrl)");
                    }
                }

            }
		}
	};
	
	/**
	 * Parses the get_doc_detail reply, stores the detail bean and the chosen abstract text, and
	 * then signals the handler; any parse error or a non-zero error_code is reported as a failure.
	 */
	private IHttpRequestListener mQueryWenXianCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObjectReceive = new JSONObject(value);
				// getInt throws when error_code is missing, so a reply without it ends in the
				// catch block and is reported as a failure.
				if (jsonObjectReceive.getInt("error_code") == 0)
				{
	                JSONArray array = jsonObjectReceive.getJSONArray("content");
	                // Each entry overwrites the previous one, so with two entries in content the
	                // second is the one shown.
	                for (int i = 0; i < array.length(); i++) {
	                	JSONObject jsonObject = (JSONObject) array.get(i);
	                	String title = jsonObject.optString("title");
	                	String en_title = jsonObject.optString("en_title");
	                	String doi = jsonObject.optString("doi");
	                	String abs = jsonObject.optString("abs");
	                	String en_abs = jsonObject.optString("en_abs");
	                	String author = jsonObject.optString("author");
	                	String en_author = jsonObject.optString("en_author");
	                	String keywords = jsonObject.optString("keywords");
	                	String cnt = jsonObject.optString("cnt");

                        mTextViewContent = abs;
                        wenXianDetailBean = new WenXianDetailBean(title,en_title,doi,
		                	  abs, en_abs, author, en_author,keywords,cnt);

                    }
                    // an empty content array holds no detail to show
                    if (wenXianDetailBean == null) {
                        onFailure("\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
                        return;
                    }

                    // fall back to the English abstract, the content, then the search result abstract
                    if(TextUtils.isEmpty(wenXianDetailBean.getAbstracts().replace(" ", "")))
                    {
                        mTextViewContent = wenXianDetailBean.getEn_abstracts().trim();
                        if(TextUtils.isEmpty(mTextViewContent.replace(" ", "")))
                        {
                            mTextViewContent = wenXianDetailBean.getCnt().trim();
                            if(TextUtils.isEmpty(mTextViewContent.replace(" ", "")))
                            {
                                mTextViewContent = mWenXianSearchResult.getAbs().trim();
                                if("<br>".equals(mTextViewContent.replace(" ","")))
                                    mTextViewContent = "";
                            }
                        }

                    }

					// The views are updated on the handler's thread rather than inside the
					// listener.
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = mQueryWenXianCallBack;
					mHandler.sendMessage(msg);
				}
				else
				{
					onFailure("\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
				}
			} catch (JSONException e) {
				onFailure("\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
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
	 * Parses the get_pdf_download reply into the PDF url, size and cache path, and sets
	 * bWenXianPdfAvailable.
	 */
	private IHttpRequestListener mQueryWenXianPdfCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObjectReceive = new JSONObject(value);
				if (jsonObjectReceive.getInt("error_code") == 0)
				{
					JSONArray array = jsonObjectReceive.getJSONArray("content");
	                for (int i = 0; i < array.length(); i++) {
	                	JSONObject jsonObject = (JSONObject) array.get(i);
	                	// The path depends only on the title, so two results with the same title
	                	// share one cache file.
	                	mPdfFilePath = TelroFenDefines.Const_Cache_Dir + toPdfFileName(mWenXianSearchResult.getTitle()) + ".pdf";
	                	// getString throws when url or file_size is missing, and the catch block
	                	// turns that into onFailure with empty text.
	                	mPdfFileUrl = jsonObject.getString("url");
	                	mWenxianSize = jsonObject.getString("file_size");
	                }
	                // An empty content array leaves the fields at their earlier values, which
	                // start as empty strings, so availability stays false.
	                if(!mPdfFileUrl.isEmpty() && !mWenxianSize.isEmpty())
                    {
                        bWenXianPdfAvailable = true;
                    }
                    else
                    {
                        bWenXianPdfAvailable = false;
                    }
				}
				else
				{
					bWenXianPdfAvailable = false;
				}
				
				// Sent even when error_code is non-zero, so the handler still marks the PDF as
				// loaded and hides the actions when nothing is available.
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = mQueryWenXianPdfCallBack;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				onFailure("");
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
	 * Success posts the listener itself so the handler can recognise it; failure posts the message
	 * text under code 4100, which mail failures use as well.
	 */
	private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String value) {
			Message msg = new Message();
			msg.what = 4099;
			msg.obj = mPdfDownLoadCallback;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFailure(String url, String value) {
			Message msg = new Message();
			msg.what = 4100;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
		
		// Progress is not shown; the download dialog stays up until success or failure.
		@Override
		public void onProgress(String url, int progress, int current, int total) {
			
		}
	};
	
	/**
	 * Parses the mail request's reply; anything other than error_code 0, or unparsable JSON,
	 * becomes a fixed failure text on code 4100.
	 */
	private IHttpRequestListener mSendEMailCallback = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObjectReceive = new JSONObject(value);
				if (jsonObjectReceive.getInt("error_code") == 0)
				{
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = mSendEMailCallback;
					mHandler.sendMessage(msg);
				}
				else
				{
					onFailure("\u90ae\u4ef6\u53d1\u9001\u5931\u8d25\uff01");
				}
			} catch (JSONException e) {
				onFailure("\u90ae\u4ef6\u53d1\u9001\u5931\u8d25\uff01");
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4100;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	
    // Request beans serialized with Gson for the cloud bookshelf
    private BookShelfRequestGetBean requestGetBean = new BookShelfRequestGetBean();
    private BookShelfRequestPutBean requestPutBean = new BookShelfRequestPutBean();
    private BookShelfRequestDelBean requestDelBean = new BookShelfRequestDelBean();

    /**
     * Local copy of the user's cloud bookshelf, checked by updateCollectBtnState against the
     * current article id.
     */
    private List<BookShelfCloudSearchResultBean> cloudResultBeans = new ArrayList<BookShelfCloudSearchResultBean>();

    /**
     * Parses the cloud bookshelf reply and posts success only for error_code 0.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject;
                jsonObject = new JSONObject(value);

                if (jsonObject.getInt("error_code") == 0) {

                    // The list is replaced only when the reply has a content key; otherwise the
                    // current list is kept and the handler patches it for add and delete.
                    if (jsonObject.has("content")) {
                        cloudResultBeans.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsResource = jsonArray.optJSONObject(i);
                            BookShelfCloudSearchResultBean bean = new BookShelfCloudSearchResultBean();
                            bean.setId(jsResource.optString("id"));
                            bean.setBook_id(jsResource.optString("book_id"));
                            bean.setJourname(jsResource.optString("journame"));
                            bean.setUsername(jsResource.optString("username"));
                            bean.setType(jsResource.optString("type"));
                            bean.setCreatetime(jsResource.optString("createtime"));
                            bean.setTitle(jsResource.optString("title"));
                            bean.setAuthor(jsResource.optString("author"));
                            bean.setPress(jsResource.optString("press"));
                            bean.setDou_score(jsResource.optString("dou_score"));
                            bean.setIsbn(jsResource.optString("isbn"));
                            bean.setCoverPath(jsResource.optString("coverPath"));
                            bean.setPdfPath(jsResource.optString("pdfPath"));
                            bean.setPdfUrl(jsResource.optString("pdfUrl"));
                            bean.setIs_down(jsResource.optString("is_down"));
                            bean.setBh(jsResource.optString("bh"));
                            bean.setQi(jsResource.optString("qi"));
                            // The JSON key is spelled "is_recomment" while the setter is
                            // setIsRecommend, so the key must match what the server sends.
                            bean.setIsRecommend(jsResource.optString("is_recomment"));
                            bean.setSize(jsResource.optString("size"));
                            cloudResultBeans.add(bean);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // initView must run before updateData, which writes into the views it looks up.
        setContentView(R.layout.activity_resource_wenxiandetail);
        // the selected search result is handed over through the shared data store
        mWenXianSearchResult = (WenXianSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_WenXian");
        Log.i("sj",mWenXianSearchResult.getPdf()+"sj");
        initData();
        initView();
		updateData();
        // Only schools listed in TelroFenDefines.Schools keep the collection in the cloud
        // bookshelf, so only they fetch it here.
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,TelroFenDefines.School_Key))
        {
            // The list reply runs updateCollectBtnState through the handler, so the collect icon
            // is corrected once the cloud state arrives.
            queryShareWenXianList();
        }
    }
	private void initData() 
	{
	}
	
	/**
	 * Looks up the views, creates the loading, download and mail dialogs, and adapts the layout to
	 * the Intent type; the mail dialog gets mHandler, so its confirm arrives as a message carrying
	 * the dialog.
	 */
	private void initView()
	{
		updateLeftImageView(R.drawable.com_title_back);
		mTitleTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_name);
		mWaterCodeTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_watercode);
		mWenXianTypeTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_type);
		mAuthorTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_author);

        authorEnglishTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_author_english);
        organizationTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_organization);
        kNameTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_kname);
        dateTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_date);
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_author_english).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_organization).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_kname).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_date).setVisibility(View.VISIBLE);
        // The type and publisher rows start hidden, and updateWenXianDetail later only hides rows,
        // so these never reappear.
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_type).setVisibility(View.GONE);
        findViewById(R.id.activity_resource_wenxiandetail_linearlayout_publisher).setVisibility(View.GONE);

        mAuthorOrgTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_authororg);
		mKeyWordsTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_keywords);
		
		mSendEmailBtn = (ImageButton) findViewById(R.id.activity_resource_wenxiandetail_btn_sendemail);
		mCollectBtn = (ImageButton) findViewById(R.id.activity_resource_wenxiandetail_btn_putbookshelf);
		mDownloadBtn = (ImageButton) findViewById(R.id.activity_resource_wenxiandetail_btn_downloadpdf);
		mDownloadBtn.setOnClickListener(mOnClickListener);

		mTipTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_tip);

        loadingLL = (LinearLayout) findViewById(R.id.activity_resource_wenxiandetail_linearlayout_loading);
        loadingLL.setVisibility(View.GONE);
		
		mTextView = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview);
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(this);
		String email = SharedPrefsUtil.getValue(this, "SharedPreferences_Emailcase", "");
		// The dialog is prefilled with the last address saved by the handler, or empty on first
		// use.
		mSendEmailDialog = CmnUi.createNormalEditDialog(this, mHandler, "\u8bf7\u8f93\u5165\u90ae\u7bb1\u5730\u5740\uff1a", email);
		
		mWebView = (WebView) findViewById(R.id.activity_resource_wenxiandetail_webview);

        mLunWenDownloadUrlTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_lunwen_url);
        mLunWenDownloadUrlTV.setOnClickListener(mOnClickListener);

        mLunWenCheckUrlTV = (TextView) findViewById(R.id.activity_resource_wenxiandetail_textview_lunwen_details);
        mLunWenCheckUrlTV.setOnClickListener(mOnClickListener);
        mLunWenCheckUrlTV.setVisibility(View.GONE);

        // For Book_LunWen the three action buttons are hidden and the download-link row is shown
        // instead, so the PDF is reached through mLunWenCheckUrlTV.
        if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_WenXian))
        {
            updateTitle("\u6587\u732e\u8be6\u60c5");
        }
        else if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
        {
            findViewById(R.id.activity_resource_wenxiandetail_ll_lunwen_download).setVisibility(View.VISIBLE);
            mSendEmailBtn.setVisibility(View.GONE);
            mCollectBtn.setVisibility(View.GONE);
            mDownloadBtn.setVisibility(View.GONE);
            updateTitle("\u8bba\u6587\u8be6\u60c5");
        }
        mSendEmailBtn.setOnClickListener(mOnClickListener);
        mCollectBtn.setOnClickListener(mOnClickListener);
		
	}
	
	/**
	 * Shows the loading dialog, queues the requests and fills the fields already known from the
	 * search result; the detail reply fills the rest later.
	 */
	private void updateData()
	{
        // Sets the collect icon from local state straight away; for cloud schools it starts as not
        // collected until the list reply arrives.
        updateCollectBtnState();

		if ((mLoadingDialog != null) && !mLoadingDialog.isShowing())
		{
			mLoadingDialog.show();
		}
		queryWenXianDetail();
		// Only Book_WenXian and Book_LunWen query the PDF. For other types bWenXianPdfLoaded stays
		// false, so only the detail branch hides the loading dialog.
		if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_WenXian))
        {
            queryWenXianPdf();
        }
        else if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
        {
            queryWenXianPdf();
        }

		mTitleTextView.setText(mWenXianSearchResult.getTitle());
		mWenXianTypeTextView.setText(mWenXianSearchResult.getKname());
		// Removes a fixed label prefix from the keywords text before it is shown.
		mKeyWordsTextView.setText(mWenXianSearchResult.getKeywords().replace("\u5173\u952e\u8bcd:",""));
        kNameTV.setText(mWenXianSearchResult.getKname());
        dateTV.setText(mWenXianSearchResult.getQi());

        if(TextUtils.isEmpty(mWenXianSearchResult.getKname()))
            findViewById(R.id.activity_resource_wenxiandetail_linearlayout_kname).setVisibility(View.GONE);
        else
            findViewById(R.id.activity_resource_wenxiandetail_linearlayout_kname).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Queues the detail request with the school key, database id and result url; the reply goes to
	 * mQueryWenXianCallBack.
	 */
	private void queryWenXianDetail() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_doc_detail");
		map.put("school_bh", TelroFenDefines.School_Key);
		map.put("db_id", mWenXianSearchResult.getDBId());
		map.put("url", mWenXianSearchResult.getUrl());
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, map, mQueryWenXianCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	/**
	 * Called from the handler once the detail bean is set. Other types render the text as HTML;
	 * the two known types fill the text fields, using the search result to cover blank detail
	 * fields, and hide rows that stay empty.
	 */
	private void updateWenXianDetail()
	{
		if ((!getIntent().getStringExtra("type").equals(TelroFenDefines.Book_WenXian))
                && (!getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen)))
		{
            mTextView.setVisibility(View.GONE);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.loadDataWithBaseURL(null, mTextViewContent, "text/html", "UTF-8", null);
			mWebView.setVisibility(View.VISIBLE);
		}
		else
		{	
			mTextView.setText(mTextViewContent);
            if(TextUtils.isEmpty(mTextViewContent))
                findViewById(R.id.activity_resource_wenxiandetail_ll_abslabel).setVisibility(View.GONE);
            else
                findViewById(R.id.activity_resource_wenxiandetail_ll_abslabel).setVisibility(View.VISIBLE);

            // English authors are separated by four spaces; join them with "; "
            String en_names =  "";
            if(!TextUtils.isEmpty(wenXianDetailBean.getEn_author().replace(" ","")))
            {
                // For example, "Li    Wang  " splits into "Li" and "Wang  " and gives "Li; Wang";
                // pieces made only of spaces are skipped without a separator.
                if(wenXianDetailBean.getEn_author().contains("    "))
                {
                    String[] names = wenXianDetailBean.getEn_author().split("    ");
                    for(int i =0;i<names.length;i++)
                    {
                        if(TextUtils.isEmpty(en_names))
                        {
                            en_names = en_names + (TextUtils.isEmpty(names[i].replace(" ","")) ? "" : names[i].trim());
                        }
                        else
                        {
                            en_names = en_names + (TextUtils.isEmpty(names[i].replace(" ","")) ? "" : "; " + names[i].trim());
                        }
                    }
                }
                else
                {
                    en_names = wenXianDetailBean.getEn_author();
                }

            }
            authorEnglishTV.setText(en_names);
            organizationTV.setText(wenXianDetailBean.getDoi());

            // The detail title is used only when the search result's title is blank after deleting
            // spaces.
            if(TextUtils.isEmpty(mTitleTextView.getText().toString().replace(" ","")))
            {
                mTitleTextView.setText(wenXianDetailBean.getTitle());
            }
            if(TextUtils.isEmpty(mWenXianSearchResult.getKeywords()))
            {
                mKeyWordsTextView.setText(wenXianDetailBean.getKeywords().replace("\u5173\u952e\u8bcd:",""));
            }
            // The detail author wins unless it is blank, in which case the search result's author
            // is shown.
            if(TextUtils.isEmpty(wenXianDetailBean.getAuthor().replace(" ","")))
            {
                mAuthorTextView.setText(mWenXianSearchResult.getAuthor());
            }
            else
            {
                mAuthorTextView.setText(wenXianDetailBean.getAuthor());
            }
            if(!TextUtils.isEmpty(mAuthorTextView.getText().toString()) && mAuthorTextView.getText().toString().contains("\n"))
            {
                // Lines are joined with no separator after trimming, so "Zhang\n Li" becomes
                // "ZhangLi".
                String auth = "";
                String[] auths = mAuthorTextView.getText().toString().split("\n");
                for(int i = 0;i<auths.length;i++)
                {
                    auth = auth + auths[i].trim();
                }
                mAuthorTextView.setText(auth);
            }
            if(!TextUtils.isEmpty(mAuthorTextView.getText().toString()) && mAuthorTextView.getText().toString().contains("  "))
            {
                // Deletes each pair of spaces, so "a  b" becomes "ab" and "a   b" becomes "a b".
                mAuthorTextView.setText(mAuthorTextView.getText().toString().replace("  ",""));
            }
            // Strips two forms of a fixed label prefix from the author text.
            mAuthorTextView.setText(mAuthorTextView.getText().toString().replace("\u4f5c\u8005:","").replace("\u4f5c\u8005\uff1a",""));

            if(TextUtils.isEmpty(mWenXianSearchResult.getAuthor()) && TextUtils.isEmpty(wenXianDetailBean.getAuthor()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_author).setVisibility(View.GONE);

            if(TextUtils.isEmpty(wenXianDetailBean.getEn_author()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_author_english).setVisibility(View.GONE);

            if(TextUtils.isEmpty(mWenXianSearchResult.getKname()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_type).setVisibility(View.GONE);

            if(TextUtils.isEmpty(mWenXianSearchResult.getQi()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_date).setVisibility(View.GONE);

            if(TextUtils.isEmpty(mWenXianSearchResult.getKeywords()) && TextUtils.isEmpty(wenXianDetailBean.getKeywords()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_keywords).setVisibility(View.GONE);

            if(TextUtils.isEmpty(wenXianDetailBean.getDoi()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_organization).setVisibility(View.GONE);

            // Runs after all the rewriting above, so the English row is hidden when it matches the
            // displayed author exactly.
            if(mAuthorTextView.getText().toString().equals(authorEnglishTV.getText().toString()))
                findViewById(R.id.activity_resource_wenxiandetail_linearlayout_author_english).setVisibility(View.GONE);

		}
	}
	
	/**
	 * With no PDF link the load is marked done at once and the actions are hidden without a
	 * request. Otherwise it queues get_pdf_download with type 1, the same action doSendEmail sends
	 * with type 0 and a mail address.
	 */
	private void queryWenXianPdf() {
		if(mWenXianSearchResult.getPdf().isEmpty())
        {
			bWenXianPdfLoaded = true;
			// nothing to download
			mTipTextView.setVisibility(View.VISIBLE);
			mSendEmailBtn.setVisibility(View.GONE);
			mCollectBtn.setVisibility(View.GONE);
			mDownloadBtn.setVisibility(View.GONE);
            if (getIntent().getStringExtra("type").equals(TelroFenDefines.Book_LunWen))
            {
                mTipTextView.setVisibility(View.GONE);
                mLunWenCheckUrlTV.setText("\u6682\u65e0\u8be6\u60c5");
                mLunWenCheckUrlTV.setVisibility(View.VISIBLE);
            }
		}
        else
		{
            loadingLL.setVisibility(View.VISIBLE);
            HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", "get_pdf_download");
			map.put("school_bh", TelroFenDefines.School_Key);
			map.put("url",mWenXianSearchResult.getPdf());
			map.put("type", 1);
            map.put("db_id", mWenXianSearchResult.getDBId());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, map, mQueryWenXianPdfCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	
	/**
	 * Refuses when no PDF is available, checks the address shape, then queues the mail request
	 * with the loading dialog shown; the reply goes to mSendEMailCallback.
	 */
	private void doSendEmail(String mailAddr) {
		if (!bWenXianPdfAvailable)
		{
			Toast.makeText(WenXianDetailActivity.this, "\u65e0\u53ef\u53d1\u9001\u7684\u6587\u732e\uff0c\u53d1\u9001\u90ae\u4ef6\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			boolean bMainAddrAvailable = true;
			if ((mailAddr.split("@").length != 2))
			{
				bMainAddrAvailable = false;
			}
			else 
			{
				if (mailAddr.split("@")[1].split("\\.").length < 2)
				{
					bMainAddrAvailable = false;
				}
			}
			
			if (bMainAddrAvailable)
			{
				if ((mLoadingDialog != null) && !mLoadingDialog.isShowing())
				{
					mLoadingDialog.show();
				}
				
				// The mail body is a fixed prefix followed by the title.
				String content = "\u6587\u732e\u9884\u7ea6\u4e0b\u8f7d\uff1a" + mWenXianSearchResult.getTitle();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("action", "get_pdf_download");
				map.put("school_bh", TelroFenDefines.School_Key);
                map.put("type", 0);
				map.put("title",  mWenXianSearchResult.getTitle());
				map.put("mail", mailAddr);
                map.put("url",  mWenXianSearchResult.getPdf());
                map.put("content", content);
				HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, map, mSendEMailCallback);
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}
			else 
			{
				Toast.makeText(WenXianDetailActivity.this, "\u90ae\u7bb1\u5730\u5740\u65e0\u6548\uff01", Toast.LENGTH_SHORT).show();
			}
		}
	}
    /**
     * Requests the user's cloud bookshelf list; the reply replaces cloudResultBeans and the
     * handler then refreshes the collect icon.
     */
    private void queryShareWenXianList() {
        requestGetBean.setReq_type("4");
        requestGetBean.setType("2");
        requestCloudSetting(requestGetBean, null, null);
    }
	/**
	 * Cloud schools post an add request and wait for the reply to update the icon; other schools
	 * save the item locally at once. Callers check the user key first.
	 */
	private void collectWenXian()
	{
		if (bWenXianPdfAvailable)
		{
            if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
            {
                requestPutBean.setReq_type("3");
                requestPutBean.setType("2");
                requestPutBean.setRent(getRentInfo());
                requestCloudSetting(null, requestPutBean, null);
            }
            else
            {
                String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
                ArrayList<String> wenXianArrayList = SharedPrefsUtil.getValue(this,
                        userKey + "SharedPreferences_BookShelf_WenXian");
                if (wenXianArrayList == null) {
                    wenXianArrayList = new ArrayList<String>();
                }
                // Appends without checking for an entry already there; callers reach this only
                // when bCollected is false.
                wenXianArrayList.add(mWenXianSearchResult.getUrl());
                SharedPrefsUtil.putValue(this, userKey + "SharedPreferences_BookShelf_WenXian",
                        wenXianArrayList);

                ShelfInfo shelfInfo = new ShelfInfo();
                shelfInfo.setId(mWenXianSearchResult.getUrl());
                shelfInfo.setName(mWenXianSearchResult.getTitle());
                shelfInfo.setPdfPath(mPdfFilePath);
                shelfInfo.setPdfUrl(mPdfFileUrl);
                shelfInfo.setSize(mWenxianSize );
                shelfInfo.setParentName(mWenXianSearchResult.getKname());
                shelfInfo.setAuthor(mWenXianSearchResult.getAuthor());
                // The ShelfInfo is stored under the result url, the same key unCollectWenXian
                // removes.
                SharedPrefsUtil.putValue(this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
                Toast.makeText(WenXianDetailActivity.this, "\u6dfb\u52a0\u6536\u85cf\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                updateCollectBtnState();
            }

		}
		else 
		{
			Toast.makeText(WenXianDetailActivity.this, "\u65e0\u53ef\u6dfb\u52a0\u7684\u6587\u732e\uff0c\u6dfb\u52a0\u6536\u85cf\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Cloud schools post a delete request and update the icon when the reply arrives; other
	 * schools remove the url from the per-user list and delete its ShelfInfo entry at once.
	 */
	private void unCollectWenXian()
	{
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
        {
            requestDelBean.setType("10");
            requestDelBean.setReq_type("3");
            requestDelBean.setRent(getRemoveRentInfo());
            requestCloudSetting(null, null, requestDelBean);
        }
        else
        {
            String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> wenXianArrayList = SharedPrefsUtil.getValue(this,
                    userKey + "SharedPreferences_BookShelf_WenXian");
            if (wenXianArrayList == null) {
                wenXianArrayList = new ArrayList<String>();
            }
            // ArrayList.remove(Object) removes only the first equal entry.
            wenXianArrayList.remove(mWenXianSearchResult.getUrl());
            SharedPrefsUtil.putValue(this, userKey + "SharedPreferences_BookShelf_WenXian",
                    wenXianArrayList);
            SharedPrefsUtil.removeValue(this, mWenXianSearchResult.getUrl());
            Toast.makeText(WenXianDetailActivity.this, "\u53d6\u6d88\u6536\u85cf\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();

        }


	}
    /**
     * Builds the one-item list for an add request. When the search result has no url, an empty
     * bean is still sent and mCurId keeps its earlier value.
     */
    private List<BookShelfResourceDetailInfoBean> getRentInfo()
    {
        List<BookShelfResourceDetailInfoBean> beans = new ArrayList<BookShelfResourceDetailInfoBean>();
        BookShelfResourceDetailInfoBean bean = new BookShelfResourceDetailInfoBean();
        if(mWenXianSearchResult!= null && !TextUtils.isEmpty(mWenXianSearchResult.getUrl()))
        {
            bean.setBook_id(""+ mWenXianSearchResult.getArtid());
            bean.setTitle(""+mWenXianSearchResult.getTitle());
            bean.setJourname(""+ mWenXianSearchResult.getKname());
            // is_down reports whether the cached PDF was already found by updateButtontext.
            bean.setIs_down(bDownloaded ? "1" : "0");
            bean.setPdfUrl(mPdfFileUrl);
            bean.setSize(mWenxianSize);
            mCurId = mWenXianSearchResult.getArtid();
        }
        beans.add(bean);
        return beans;
    }
    /**
     * Builds the one-item list for a delete request and records the article id in mCurId for the
     * handler.
     */
    private List<BookShelfResourceDelInfoBean> getRemoveRentInfo()
    {
        List<BookShelfResourceDelInfoBean> beans = new ArrayList<BookShelfResourceDelInfoBean>();
        BookShelfResourceDelInfoBean bean = new BookShelfResourceDelInfoBean();
        bean.setBook_id(mWenXianSearchResult.getArtid());
        bean.setType("2");
        beans.add(bean);
        mCurId = mWenXianSearchResult.getArtid();
        return beans;

    }
    // Posts exactly one of the given beans (list, add or delete) to the cloud bookshelf
    private void  requestCloudSetting(BookShelfRequestGetBean getBean,BookShelfRequestPutBean putBean,BookShelfRequestDelBean delBean)
    {

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The user name is the part of the saved login string before the first "%%": "name%%rest"
        // gives "name", and an empty preference gives "".
        String[] strings = SharedPrefsUtil.getValue(this,
                "SharedPreferences_LoginInfo", "").split("%%");
        String userNamess = "";
        if (strings != null && strings.length > 0)
            userNamess = strings[0];
        String jsonStr = "";
        if(getBean != null)
        {
            mCurOpt = ListOpt;
            getBean.setUsername(userNamess);
            getBean.setBh(TelroFenDefines.School_Key);
            getBean.setP_num("100");
            jsonStr = new Gson().toJson(getBean);
        }
        else if(putBean != null)
        {
            mCurOpt = AddOpt;
            putBean.setUsername(userNamess);
            putBean.setBh(TelroFenDefines.School_Key);
            jsonStr = new Gson().toJson(putBean);
        }
        else if(delBean != null)
        {
            mCurOpt = DelOpt;
            delBean.setUsername(userNamess);
            delBean.setBh(TelroFenDefines.School_Key);
            jsonStr = new Gson().toJson(delBean);
        }
        Log.i("kiki", "json-->" + jsonStr);
        // The serialized bean goes in one form field named data, posted to the cloud-setting
        // action.
        param.add(new BasicNameValuePair("data", jsonStr));
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param, mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);

    }
	/**
	 * Runs from the handler after the user confirms download()'s dialog, and queues the file for
	 * download to mPdfFilePath.
	 */
	private void downloadWenXianPdf()
	{
		if (bWenXianPdfAvailable)
		{
			if ((mDownLoadDialog != null) && (!mDownLoadDialog.isShowing()))
			{
				mDownLoadDialog.show();
			}
            HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mPdfFileUrl, mPdfFilePath, mPdfDownLoadCallback);
			HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
		}
		else 
		{
			Toast.makeText(WenXianDetailActivity.this, "\u65e0\u53ef\u4f9b\u4e0b\u8f7d\u7684\u6587\u732e\uff01", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks for confirmation with the file size; a missing size shows a toast instead and nothing
	 * is downloaded.
	 */
	private void download()
	{
		if(!mWenxianSize.isEmpty())
        {
            // file size in MB, rounded to two decimals
            float f1 = new BigDecimal(Float.valueOf(mWenxianSize) / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		    mDownLoadAskDialog = CmnUi.createNormalAskDialog(this, mHandler,"\u662f\u5426\u7acb\u5373\u4e0b\u8f7d\uff1f\u6587\u4ef6\u5927\u5c0f\u4e3a:"+f1+"M");
			if ((mDownLoadAskDialog != null) && (!mDownLoadAskDialog.isShowing()))
			{
				mDownLoadAskDialog.show();
			}
		}
        else
		{
			Toast.makeText(WenXianDetailActivity.this, "\u8be5\u6587\u4ef6\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
		}

	}
	
	private String toPdfFileName(String title)
	{
		// Slashes become underscores so the title cannot add directory levels: "A/B\C" becomes
		// "A_B_C"; a null title becomes "null".
		return String.valueOf(title).replace('/', '_').replace('\\', '_');
	}

	/**
	 * Does nothing when the file is not at mPdfFilePath; callers check with fileIsExists or call
	 * it after a successful download.
	 */
	private void openWenXianPdf()
	{
		File file = new File(mPdfFilePath);
		if (file.exists())
		{
			CmnObjectFuncs.openFile(this, file);
		}
	}

	/**
	 * Cloud schools match the article id against book_id in cloudResultBeans; others look for the
	 * url in the per-user preference list. Both paths set bCollected to match the icon they
	 * choose.
	 */
	private void updateCollectBtnState()
	{
        // schools in the list keep the collection in the cloud, the others in shared preferences
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
        {
            if(cloudResultBeans != null && cloudResultBeans.size() > 0 )
            {
                for(int i = 0;i < cloudResultBeans.size();i++)
                {
                    if(mWenXianSearchResult.getArtid().equals(cloudResultBeans.get(i).getBook_id()))
                    {
                        mCollectBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_uncollect);
                        bCollected = true;
                        return;
                    }
                }

            }
            bCollected = false;
            mCollectBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_collect);
        }
        else
        {
            String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            // With no user key only the icon is reset and bCollected keeps its value; the click
            // handlers send the user to login before reading it.
            if (userKey == null) {
                mCollectBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_collect);
            } else {
                if (SharedPrefsUtil.isArrayListContainItem(this,
                        userKey + "SharedPreferences_BookShelf_WenXian", mWenXianSearchResult.getUrl())) {
                    bCollected = true;
                    mCollectBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_uncollect);
                } else {
                    bCollected = false;
                    mCollectBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_collect);
                }
            }
        }
	}
	
	/**
	 * Sets the download button to the open icon once the cached PDF exists and records that in
	 * bDownloaded.
	 */
	private void updateButtontext() 
	{
        if(fileIsExists())
        {
            bDownloaded = true;
            mDownloadBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_open);
        }
        else
        {
            mDownloadBtn.setImageResource(R.drawable.activity_resource_wenxiandetail_download);
        }
	}
	/**
	 * Returns false on any exception and for the initial empty path, since new File("") does not
	 * exist.
	 */
	public boolean fileIsExists() 
	{
        boolean z = false;
        try
        {
            File f = new File(mPdfFilePath);
            if (f.exists())
                z = true;
        }
        catch (Exception e)
        {
        }
        return z;
	}

	@Override
	public void onLeftImageViewClicked(View v)
	{
		finish();
	}
	
	@Override
	public void onRightImageViewClicked(View v) 
	{
		showSharePopupWindow(v);
	}
	/**
	 * Opens the share popup centred over the given view; the close button inside it dismisses it.
	 */
	private void showSharePopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_resource_bookdetail_share, null);
		// The last argument makes the popup focusable, so it receives key input such as Back while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		final ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.popup_resource_bookdetail_share_imagebtn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_com_roundcorner_white));

		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@Override  
    protected void onStart() 
	{  
        super.onStart();
        // Refreshes the collect icon each time the page becomes visible, for example after
        // returning from the login screen.
        updateCollectBtnState();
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
    }
}
