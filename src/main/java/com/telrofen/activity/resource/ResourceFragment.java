/*
 * Drives a library resource home screen that fills five book grids: new books, borrow ranking,
 * recommended journals, recommended books and e-books. It also offers keyword search, shortcut
 * buttons and QR/ISBN scanning, and shows or hides sections according to the build's school key.
 * Each grid first loads from a JSON cache file in app-private storage, then from the server
 * through HttpRequestThread. Request and download callbacks report back by posting a Message to
 * mHandler, with msg.obj set to the callback or adapter instance so that one handler can tell
 * which list to redraw. initView must run before updateData, because the handler's redraw methods
 * use the grids and adapters it creates.
 */
package com.telrofen.activity.resource;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.NetWorkOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.telrofen.R;
import com.telrofen.adapter.resource.BookGridAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.BookInfo;
import com.telrofen.vo.resource.BookRankSearchResult;
import com.telrofen.vo.resource.BookSearchResult;
import com.telrofen.vo.resource.EBookSearchResult;
import com.telrofen.vo.resource.NewBookSearchResult;
import com.telrofen.vo.resource.QRSearchResult;
import com.telrofen.vo.resource.QiKanRecommendInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源的Fragment
 */
public class ResourceFragment extends BaseFragment{

	/**
	 * Result of the most recent QR lookup. It is written by mTwoRequestCallBack and read again
	 * when its cover download finishes; handlerQRResultData returns at once while it is null.
	 */
	QRSearchResult qrSearchResult;
	
/** Start, Tab指定类型的图书列表 */
	private LinearLayout mIndicatorLinearLayout=null;
	
	/**
	 * Inflated once and kept across onCreateView calls, so the same view tree, with grids already
	 * filled, is handed back when the fragment's view is recreated.
	 */
	private View mView=null;
	/**
	 * Each grid is paired with its own BookGridAdapter. The handler tells tile taps and redraws
	 * apart by comparing msg.obj with these adapter instances by identity, so every adapter must
	 * be a distinct object.
	 */
	private GridView mNewBookGridView=null;
	private BookGridAdapter mNewBookGridAdapter=null;
	
	private GridView mBookRankGridView=null;
	private BookGridAdapter mBookRankGridAdapter=null;
	
	private GridView mRecommendQiKanGridView=null;
	private BookGridAdapter mRecommendQiKanGridAdapter=null;
	
	private GridView mRecommendBookGridView=null;
	private BookGridAdapter mRecommendBookGridAdapter=null;
	
	private GridView mEBookGridView=null;
	private BookGridAdapter mEBookGridAdapter=null;
	
	/**
	 * Section containers whose visibility initView sets per school key; the grids inside them are
	 * laid out separately once data arrives.
	 */
	private LinearLayout mLunWenLinearlayout=null;
	private LinearLayout mNewBookLinearlayout=null;
	private LinearLayout mBookRankLinearlayout=null;
	private LinearLayout mRecommendQikanLinearlayout=null;
	private LinearLayout mEBookLinearlayout=null;
	private RelativeLayout mAppRelativelayout=null;
	private LinearLayout mNaDaItemLayout=null;
	private LinearLayout mAppLinearLayout=null;
/** End, Tab指定类型的图书列表 */
	
/** Start, 顶部图像搜索按钮 */
	private int mSearchSpinnerIndex=0;
	
	private Button mSearchButton=null;
	/**
	 * Looked up in the activity's layout rather than the fragment's view, so it belongs to the
	 * hosting screen's title area.
	 */
	private EditText mSearchEditText=null;
	private Spinner mSearchSpinner=null;
	private ImageButton mQRScanImageBtn=null;
	private LinearLayout mQRScanLL=null;
	
	private LinearLayout mTuShuImageView=null;
	private LinearLayout mQiKanImageView=null;
	private LinearLayout mWenXianImageView=null;
	private LinearLayout mLunWenImageView=null;
	
	private ImageButton mTuShuBtn=null;
	private ImageButton mQiKanBtn=null;
	private ImageButton mWenXianBtn=null;
	private ImageButton mLunWenBtn=null;
	
	/**
	 * Each "more" link opens a full list activity, passing a subject filter read from shared
	 * preferences when one is stored.
	 */
	private TextView mNewBookMoreTextView=null;
	private TextView mBookRankMoreTextView=null;
	private TextView mRecommendQikanMoreTextView=null;
	private TextView mEBookMoreTextView=null;
	private TextView mRecommendBookMoreTextView=null;
/** End, 顶部图像搜索按钮 */
	
	private ImageButton mSuperImageBtn=null;
	private ImageButton mApabiImageBtn=null;
	
/** Start, 解决图像加载与滚动条的问题 */
	private PullToRefreshScrollView mPullToRefreshScrollView=null;
	
	/**
	 * Each flag is set to true the first time its list is drawn by the 4097 handler case and is
	 * never reset in this class. After the first load, every later 4097 message therefore re-runs
	 * that grid's layout and ends any refresh still showing.
	 */
	boolean bNewBookLoaded=false;
	boolean bBookRankLoaded=false;
	boolean bRecommendBookLoaded=false;
	boolean bEBookLoaded=false;
	boolean bRecommendQiKanLoaded=false;

	
	/**
	 * Assigned in updateData from getActivity(). The request callbacks pass it to writeToPhone, so
	 * cache writes depend on updateData having run first.
	 */
	private Context mContext=null;
	
	/**
	 * Cache file names start with the school key, so builds for different schools keep separate
	 * caches in the app's private files directory.
	 */
	private String mNewBookFileName=TelroFenDefines.School_Key+"newbook.txt";
	private String mRecommendQiKanFileName=TelroFenDefines.School_Key+"recommendqikan.txt";
	private String mBookRankFileName=TelroFenDefines.School_Key+"bookrank.txt";
	private String mRecommendBookFileName=TelroFenDefines.School_Key+"recommendbook.txt";
	private String mEBookFileName=TelroFenDefines.School_Key+"ebook.txt";
	
	/**
	 * In-memory lists backing the grids, filled either from the cache or from the server. While a
	 * list is non-empty, updateData only posts a redraw for it instead of reading the cache or
	 * asking the server again.
	 */
	private ArrayList<NewBookSearchResult> mNewBookSearchResultArrayList=new ArrayList<NewBookSearchResult>();
	private ArrayList<BookRankSearchResult> mBookRankSearchResultArrayList=new ArrayList<BookRankSearchResult>();
	private ArrayList<QiKanRecommendInfo> mRecommendQiKanSearchResultArrayList=new ArrayList<QiKanRecommendInfo>();
	private ArrayList<EBookSearchResult> mEBookSearchResultArrayList=new ArrayList<EBookSearchResult>();
	private ArrayList<RecommendbookSearchResult> mRecommendbookSearchResultArrayList=new ArrayList<RecommendbookSearchResult>();
	/**
	 * Holds the results of an ISBN lookup started by a scan; only the first entry is ever used.
	 */
	private ArrayList<BookSearchResult> mBookSearchResultArrayList=new ArrayList<BookSearchResult>();
	
/** End, 解决图像加载与滚动条的问题 */

	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener=new PullToRefreshBase.OnRefreshListener<ScrollView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
		{
			// Clearing the lists makes updateData treat every section as empty. It therefore
			// reloads each shown section from its cache file and then queues a fresh server
			// request. The ISBN search list is not touched here.
			mNewBookSearchResultArrayList.clear();
			mBookRankSearchResultArrayList.clear();
			mRecommendQiKanSearchResultArrayList.clear();
			mEBookSearchResultArrayList.clear();
			mRecommendbookSearchResultArrayList.clear();
			
			updateData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
		{

		}
	};
	
	/**
	 * Parses the e-book list response and keeps at most 10 entries. It rewrites the e-book cache
	 * with exactly those entries, then posts 4097 tagged with this callback so the handler redraws
	 * the e-book grid.
	 */
	private IHttpRequestListener mEBookRequestCallBack=new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				// Cleared before parsing. On a nonzero error_code the list therefore ends up empty
				// and no message is posted; the grid keeps its old tiles until something triggers
				// the next redraw.
				mEBookSearchResultArrayList.clear();

				JSONObject jsonObject=new JSONObject(value);

				if(jsonObject.getInt("error_code")==0)
				{
					// The items sit one level down: inside the first element of the outer content
					// array, under that element's own content key.
					JSONArray jsonArray1=jsonObject.getJSONArray("content").getJSONObject(0).getJSONArray("content");
					
					// Builds the JSON array text of the kept objects for the cache. For example,
					// with count 2 the loop yields "[" + obj0 + "," + obj1 + "]". With count 0 the
					// loop never runs and the text stays "[", which is why the write below
					// substitutes "[]".
					String jsonStr="[";
					
					int count=jsonArray1.length();
					// Keeps only the first items: a response with 25 items gives count 10, and one
					// with 4 items gives 4.
					count=Math.min(count, 10);
					
					for(int i=0;i<count;i++)
					{
						EBookSearchResult ebookSearchResult=new EBookSearchResult();

						JSONObject jsonObject5=(JSONObject)jsonArray1.get(i);
						
						if(i==count-1)
						{
							jsonStr=jsonStr+jsonObject5.toString()+"]";
						}
						else
						{
							jsonStr=jsonStr+jsonObject5.toString()+",";
						}

						ebookSearchResult.setId(jsonObject5.getString("id"));
						ebookSearchResult.setTitle(jsonObject5.getString("title"));
						ebookSearchResult.setSchoolBh(jsonObject5.getString("school_bh"));
						ebookSearchResult.setSourceType(jsonObject5.getString("source_type"));
						ebookSearchResult.setAuthor(jsonObject5.getString("author"));
						ebookSearchResult.setPubDate(jsonObject5.getString("pubdate"));
						ebookSearchResult.setContents(jsonObject5.getString("contents"));
						ebookSearchResult.setClc(jsonObject5.getString("clc"));
						ebookSearchResult.setUrl(jsonObject5.getString("url"));
						ebookSearchResult.setIco(jsonObject5.getString("ico"));
						ebookSearchResult.setImgs(jsonObject5.getString("imgs"));
						ebookSearchResult.setIsbn(jsonObject5.getString("isbn"));
						ebookSearchResult.setPress(jsonObject5.getString("press"));
						ebookSearchResult.setFulltext(jsonObject5.getString("fulltext"));
						ebookSearchResult.setBh(jsonObject5.getString("bh"));
						ebookSearchResult.setAbs(jsonObject5.getString("abs"));
						
						/** Start, 获取图片文件名 */
						String filePath=ebookSearchResult.getFulltext().split("/")[ebookSearchResult.getFulltext().split("/").length-1];
						
						// The name is the last "/" segment of the fulltext URL, so "a/b/c.pdf"
						// gives "c.pdf". An empty fulltext splits into a single empty element and
						// yields an empty name.
						ebookSearchResult.setEbookCoverPath(filePath);
						/** End, 获取图片文件名 */
						
						mEBookSearchResultArrayList.add(ebookSearchResult);
					}
					
					// Overwrites the cache file with the kept items, or with an empty array when
					// none were kept, so the next cold start shows the same grid.
					writeToPhone(mContext,mEBookFileName,count>0?jsonStr:"[]");
					
					Message message=new Message();

					// 1*0x1000+1 is 4097, the handler's code for a successful load. The callback
					// itself goes into obj so the handler can pick the matching redraw.
					message.what=1*0x1000+1;
					message.obj=mEBookRequestCallBack;

					mHandler.sendMessage(message);

				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				// A parse error is routed through onFailure, so the handler still ends the
				// pull-to-refresh spinner.
				onFailure("数据解析失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			// Posts 4098 (0x1000+2) with the error text as msg.obj. The handler ends the refresh
			// and casts obj to String, so obj must stay a String for every callback except the
			// ISBN search.
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}

	};
	/**
	 * Follows the e-book callback's flow, with three differences. Items are read directly from the
	 * top-level content array. At most 9 are kept. A response with no content key still posts 4097
	 * but leaves the cache file untouched.
	 */
	private IHttpRequestListener mRecommendQiKanRequestCallBack=new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				mRecommendQiKanSearchResultArrayList.clear();

				JSONObject jsonObject=new JSONObject(value);
				if(jsonObject.getInt("error_code")==0)
				{
					if(jsonObject.has("content"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("content");
						
						String jsonStr="[";
						
						int count=jsonArray.length();
						// Keeps at most 9 server items, so the cache written below never holds
						// more than 9, even though parseRecommendQiKanData would accept 10.
						count=Math.min(count, 9);
						
						for(int i=0;i<count;i++)
						{
							QiKanRecommendInfo recommendQiKanInfo=new QiKanRecommendInfo();

							JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
							
							if(i==count-1)
							{
								jsonStr=jsonStr+jsonObject1.toString()+"]";
							}
							else
							{
								jsonStr=jsonStr+jsonObject1.toString()+",";
							}

							recommendQiKanInfo.setId(jsonObject1.getString("id"));
							recommendQiKanInfo.setTitle_c(jsonObject1.getString("title_c"));
							recommendQiKanInfo.setTitle_e(jsonObject1.getString("title_e"));
							recommendQiKanInfo.setUrl(jsonObject1.getString("url"));
							recommendQiKanInfo.setCompany(jsonObject1.getString("company"));
							recommendQiKanInfo.setAddress(jsonObject1.getString("address"));
							recommendQiKanInfo.setTel(jsonObject1.getString("tel"));
							recommendQiKanInfo.setEmail(jsonObject1.getString("email"));
							recommendQiKanInfo.setZq(jsonObject1.getString("zq"));
							recommendQiKanInfo.setPress(jsonObject1.getString("press"));
							recommendQiKanInfo.setLan(jsonObject1.getString("lan"));
							recommendQiKanInfo.setKb(jsonObject1.getString("kb"));
							recommendQiKanInfo.setIssn(jsonObject1.getString("issn"));
							recommendQiKanInfo.setXn(jsonObject1.getString("xn"));
							recommendQiKanInfo.setPost(jsonObject1.getString("post"));
							recommendQiKanInfo.setOld_name(jsonObject1.getString("old_name"));
							recommendQiKanInfo.setCreat_pubdate(jsonObject1.getString("creat_pubdate"));
							recommendQiKanInfo.setDatabase_qg(jsonObject1.getString("database_qg"));
							recommendQiKanInfo.setHx(jsonObject1.getString("hx"));
							recommendQiKanInfo.setGg(jsonObject1.getString("gg"));
							recommendQiKanInfo.setSx(jsonObject1.getString("sx"));
							recommendQiKanInfo.setXk(jsonObject1.getString("xk"));
							recommendQiKanInfo.setQkImg(jsonObject1.getString("qkImg"));

							mRecommendQiKanSearchResultArrayList.add(recommendQiKanInfo);
						}
						
						writeToPhone(mContext,mRecommendQiKanFileName,count>0?jsonStr:"[]");
					}

					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mRecommendQiKanRequestCallBack;

					mHandler.sendMessage(message);

				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				onFailure("数据解析失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * Rebuilt by queryLocalEBookList from the shelf entries stored in shared preferences. It is
	 * created once and then reused, with its list emptied on each call.
	 */
	BookShelfSearchResult mBookShelfSearchResult = null;
	
	/**
	 * Uses the same nested response layout and 10-item cap as the e-book callback, but writes the
	 * recommended-book cache and derives no fulltext file name.
	 */
	private IHttpRequestListener mRecommendBookRequestCallBack=new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				mRecommendbookSearchResultArrayList.clear();

				JSONObject jsonObject=new JSONObject(value);

				if(jsonObject.getInt("error_code")==0)
				{
					JSONArray jsonArray1=jsonObject.getJSONArray("content").getJSONObject(0).getJSONArray("content");
					
					String jsonStr="[";
					
					int count=jsonArray1.length();
					count=Math.min(count, 10);
					
					for(int i=0;i<count;i++)
					{
						RecommendbookSearchResult recommendbookSearchResult=new RecommendbookSearchResult();

						JSONObject jsonObject5=(JSONObject)jsonArray1.get(i);
						
						if(i==count-1)
						{
							jsonStr=jsonStr+jsonObject5.toString()+"]";
						}
						else
						{
							jsonStr=jsonStr+jsonObject5.toString()+",";
						}

						recommendbookSearchResult.setId(jsonObject5.getString("id"));
						recommendbookSearchResult.setTitle(jsonObject5.getString("title"));
						recommendbookSearchResult.setSchoolBh(jsonObject5.getString("school_bh"));
						recommendbookSearchResult.setSourceType(jsonObject5.getString("source_type"));
						recommendbookSearchResult.setAuthor(jsonObject5.getString("author"));
						recommendbookSearchResult.setPubDate(jsonObject5.getString("pubdate"));
						recommendbookSearchResult.setContents(jsonObject5.getString("contents"));
						recommendbookSearchResult.setClc(jsonObject5.getString("clc"));
						recommendbookSearchResult.setUrl(jsonObject5.getString("url"));
						recommendbookSearchResult.setIco(jsonObject5.getString("ico"));
						recommendbookSearchResult.setImgs(jsonObject5.getString("imgs"));
						recommendbookSearchResult.setIsbn(jsonObject5.getString("isbn"));
						recommendbookSearchResult.setPress(jsonObject5.getString("press"));
						recommendbookSearchResult.setFulltext(jsonObject5.getString("fulltext"));
						recommendbookSearchResult.setBh(jsonObject5.getString("bh"));
						recommendbookSearchResult.setAbs(jsonObject5.getString("abs"));
						
						mRecommendbookSearchResultArrayList.add(recommendbookSearchResult);
					}
					
					writeToPhone(mContext,mRecommendBookFileName,count>0?jsonStr:"[]");
					
					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mRecommendBookRequestCallBack;

					mHandler.sendMessage(message);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				onFailure("数据解析失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}

	};
	
	//查询电子书集合到内存
	private void queryLocalEBookList()
	{
		// Reads the current user's id from the shared data store. The shelf key list is stored per
		// user under that id plus a fixed suffix, and each key in it names one saved ShelfInfo
		// string.
		String userId = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		ArrayList<String> preKeyList = SharedPrefsUtil.getValue(getActivity(), userId+"SharedPreferences_BookShelf_EBook");
		
		// The same result object is kept and emptied rather than replaced, so it is allocated only
		// on the first call.
		if(mBookShelfSearchResult!=null)
		{
			mBookShelfSearchResult.getBookInfoArrayList().clear();
		}
		else
		{
			mBookShelfSearchResult=new BookShelfSearchResult();
		}
		
		for(int i=0;i<preKeyList.size();i++)
		{
			String shelfInfoStr = SharedPrefsUtil.getValue(getActivity(), preKeyList.get(i), "");
			ShelfInfo shelfInfo = ShelfInfo.cvtFromSharedPrefsString(shelfInfoStr);
				
			com.telrofen.vo.bookshelf.BookShelfSearchResult.BookInfo bookInfo = new com.telrofen.vo.bookshelf.BookShelfSearchResult.BookInfo();
			bookInfo.setTitle(shelfInfo.getName());
			bookInfo.setClassId(shelfInfo.getId());
			bookInfo.setCoverPath(shelfInfo.getCoverPath());
			bookInfo.setAuthor(shelfInfo.getAuthor());
				
			// pdfExisted is set only when a pdf path is recorded and that file still exists on
			// disk; otherwise the flag keeps BookInfo's default.
			if(!TextUtils.isEmpty(shelfInfo.getPdfPath()))
			{
				File pdfFile = new File(shelfInfo.getPdfPath());
				if(pdfFile.exists())
				{
					bookInfo.setPdfExisted(true);
				}
			}
				
			mBookShelfSearchResult.getBookInfoArrayList().add(bookInfo);
		}	
	}
	
	/**
	 * Checks camera access by opening the default camera and releasing it immediately. Returns
	 * false if open throws, as happens when permission is denied or the camera is busy, and also
	 * if open returns null.
	 */
	public static boolean isCameraCanUse()
	{
		boolean canUse = true;  
	    Camera mCamera = null;
	    try  
	    {  
	        mCamera = Camera.open();
	    }  
	    catch (Exception e)  
	    {  
	        canUse=false;  
	    }  
	    
	    canUse = canUse && mCamera!=null;
	    if(canUse)
	    {  
	        // The probe must release the camera; otherwise the camera would stay held when the
	        // scanner activity tries to open it.
	        mCamera.release();  
	    }  

	    return canUse;
	}
	
	/**
	 * Queues the scanned item's cover download to the path mTwoRequestCallBack derived. The detail
	 * screen is opened from that download's 4099 message, so navigation after a scan waits on this
	 * download.
	 */
	private void handlerQRResultData()
	{
		if(qrSearchResult==null)
		{
			return;
		}
		// This same gate appears before every cover download in this class: either Wi-Fi is
		// active, or the picture-download preference holds "Const_PicDownloadSetting_Can".
		if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
		{
			HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(qrSearchResult.getSmallImgUrl(),qrSearchResult.getCoverPath(),mQRSearchResultDownloadCallBack);
	
			HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
		}
	}
	
	/**
	 * Uses only the first ISBN-search hit, and only when its ISBN is not an empty string. The book
	 * detail screen opens from the download's 4099 message, not from here.
	 */
	private void handlerSearchBookResultData()
	{
		if(mBookSearchResultArrayList!=null&&mBookSearchResultArrayList.size()>0)
		{
			BookSearchResult bookInfo = mBookSearchResultArrayList.get(0);
			if(!bookInfo.getISBN().equals(""))
			{
				// The cover is cached under the marc number, for example Const_Cache_Dir +
				// "A1.jpg" for marc number "A1", and that path is stored on the entry so the
				// detail screen can find the file.
				String coverPath = TelroFenDefines.Const_Cache_Dir + bookInfo.getMarcNo() + ".jpg";
				mBookSearchResultArrayList.get(0).setCoverPath(coverPath);
				bookInfo.setCoverPath(coverPath);
				if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
				{
					HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(bookInfo.getUrl(),coverPath,mQRSearchBookResultDownLoadCallback);
		
					HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
				}
			}
		}
	}

	/**
	 * 更新电子书列表并下载封面图片
	 */
	private void updateEBookListView()
	{
		// Clears the adapter and re-adds one BookInfo per list entry, so repeated redraws never
		// duplicate tiles. Each tile points at a cache path that the queued download fills later.
		mEBookGridAdapter.removeAll();
		
		for(int i=0;i<mEBookSearchResultArrayList.size();i++)
		{
			EBookSearchResult ebookSearchResult=mEBookSearchResultArrayList.get(i);

			// The cover path is the last segment of the ico URL placed in the cache directory;
			// ".../covers/7.jpg" maps to Const_Cache_Dir + "7.jpg". Entries whose URLs end in the
			// same name share one cache file.
			String filePath=TelroFenDefines.Const_Cache_Dir+ebookSearchResult.getIco().split("/")[ebookSearchResult.getIco().split("/").length-1];
			
			ebookSearchResult.setCoverPath(filePath);
			
			BookInfo bookInfo= new BookInfo(ebookSearchResult.getId(),ebookSearchResult.getTitle(),ebookSearchResult.getAuthor(),filePath);
			
			mEBookGridAdapter.addItem(bookInfo);
			
			// A download is queued for every tile on every redraw, including covers already on
			// disk. Each success posts 4099, which re-sets this grid's adapter.
			if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
			{
				HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(ebookSearchResult.getIco(),filePath,mEBookDownLoadCallback);
			
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
			
			
		}
		
		// Setting the adapter again makes the grid rebuild its tiles from the refilled adapter.
		mEBookGridView.setAdapter(mEBookGridAdapter);
	}
	
	/**
	 * Same rebuild as the e-book redraw, for recommended books, with cover downloads reported to
	 * mRecommendBookDownLoadCallback.
	 */
	private void updateRecommendBookListView()
	{
		mRecommendBookGridAdapter.removeAll();
		
		for(int i=0;i<mRecommendbookSearchResultArrayList.size();i++)
		{
			RecommendbookSearchResult ebookSearchResult=mRecommendbookSearchResultArrayList.get(i);

			String filePath=TelroFenDefines.Const_Cache_Dir+ebookSearchResult.getIco().split("/")[ebookSearchResult.getIco().split("/").length-1];
			
			ebookSearchResult.setCoverPath(filePath);
			
			BookInfo bookInfo= new BookInfo(ebookSearchResult.getId(),ebookSearchResult.getTitle(),ebookSearchResult.getAuthor(),filePath);
			
			mRecommendBookGridAdapter.addItem(bookInfo);
			
			if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
			{
				HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(ebookSearchResult.getIco(),filePath,mRecommendBookDownLoadCallback);
			
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
			
			
		}
		
		mRecommendBookGridView.setAdapter(mRecommendBookGridAdapter);
	}
	
	private void updateRecommendQiKanListView()
	{
		mRecommendQiKanGridAdapter.removeAll();
		
		for(int i=0;i<mRecommendQiKanSearchResultArrayList.size();i++)
		{
			QiKanRecommendInfo recommendQiKanInfo=mRecommendQiKanSearchResultArrayList.get(i);

			String filePath=TelroFenDefines.Const_Cache_Dir+recommendQiKanInfo.getQkImg().split("/")[recommendQiKanInfo.getQkImg().split("/").length-1];
			
			recommendQiKanInfo.setCoverPath(filePath);
			
			// Journal tiles use title_c as the title and an empty author; the cover path comes
			// from the last segment of the qkImg URL.
			BookInfo bookInfo= new BookInfo(recommendQiKanInfo.getId(),recommendQiKanInfo.getTitle_c(),"",filePath);
			
			mRecommendQiKanGridAdapter.addItem(bookInfo);
			
			if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
			{
				HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(recommendQiKanInfo.getQkImg(),filePath,mRecommendQiKanDownLoadCallback);
			
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
		}
		
		mRecommendQiKanGridView.setAdapter(mRecommendQiKanGridAdapter);
	}
	
	/**
	 * Returns the retained view when there is one, first detaching it from its previous parent,
	 * because a view that already has a parent cannot be added to another container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		if(mView!=null)
		{
			ViewGroup parent=(ViewGroup)mView.getParent();
			
			if(parent!=null)
			{
				parent.removeView(mView);
			}
		}
		else
		{
			mView=inflater.inflate(R.layout.fragment_resource,container,false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		/** Start, 1.初始化视图View */
		initView();
		
		// updateData runs after initView because parsing the cache posts redraw messages, and
		// those use the grids and adapters that initView creates.
		updateData();
		/** End, 1.初始化视图View */
	}
	
	/**
	 * Binds the views, wires the listeners, creates new adapters and applies the school-specific
	 * visibility. It also runs again from onActivityResult, so each call replaces all five
	 * adapters, which the next redraws then refill from the lists.
	 */
	private void initView()
	{
		/*指定新书、图表的整个视图*/
		mIndicatorLinearLayout=(LinearLayout)mView.findViewById(R.id.fragment_resource_indicator_layout_linearlayout);
		
		// The indicator row stays visible only in the School_Seu build.
		if(!TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu))
		{
			mIndicatorLinearLayout.setVisibility(View.GONE);
		}
		
		mBookRankLinearlayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_bookrank);
		
		/** Start, 使Sroll View正常工作的代码区 */
		mPullToRefreshScrollView=(PullToRefreshScrollView)mView.findViewById(R.id.fragement_resource_scrollview);

		// Moves the content layout out of the pull-to-refresh wrapper and into the wrapper's inner
		// ScrollView, so the refresh gesture and the scrolling operate on the same content.
		LinearLayout scrollLinearLayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_scrollview_linearlayout);
		
		mPullToRefreshScrollView.removeView(scrollLinearLayout);

		ScrollView scrollView=mPullToRefreshScrollView.getRefreshableView();

		if(scrollLinearLayout.getParent()!=scrollView)
		{
			// The parent check skips the add when the layout already sits in the ScrollView, as it
			// does when initView runs a second time.
			scrollView.addView(scrollLinearLayout);
		}

		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		/** End, 使Sroll View正常工作的代码区 */
		mRecommendQikanLinearlayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_recommend_qikan);
		
		mNewBookLinearlayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_newbook);
		
		mEBookLinearlayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_ebook);
		
		mTuShuBtn=(ImageButton)mView.findViewById(R.id.fragement_resource_imageview_tushu);
		mQiKanBtn=(ImageButton)mView.findViewById(R.id.fragement_resource_imageview_qikan);
		mLunWenBtn=(ImageButton)mView.findViewById(R.id.fragement_resource_imageview_lunwen);
		mWenXianBtn=(ImageButton)mView.findViewById(R.id.fragement_resource_imageview_wenxian);
		
		mAppLinearLayout = (LinearLayout)mView.findViewById(R.id.fragment_resource_indicator_layout);

		mTuShuImageView=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_tushu);
		mTuShuImageView.setOnClickListener(mOnClickListener);
		mTuShuBtn.setOnClickListener(mOnClickListener);
		
		mQiKanImageView=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_qikan);
		mQiKanImageView.setOnClickListener(mOnClickListener);
		mQiKanBtn.setOnClickListener(mOnClickListener);
		
		mWenXianImageView=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_wenxian);
		mWenXianImageView.setOnClickListener(mOnClickListener);
		mWenXianBtn.setOnClickListener(mOnClickListener);
		
		mLunWenImageView=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_lunwen);
		mLunWenImageView.setOnClickListener(mOnClickListener);
		mLunWenBtn.setOnClickListener(mOnClickListener);
		
		mSuperImageBtn=(ImageButton)mView.findViewById(R.id.fragment_resource_imagebtn_superstar);
		mSuperImageBtn.setOnClickListener(mOnClickListener);
		
		mApabiImageBtn=(ImageButton)mView.findViewById(R.id.fragment_resource_imagebtn_apabi);
		mApabiImageBtn.setOnClickListener(mOnClickListener);

		mSearchButton=(Button)mView.findViewById(R.id.title_fragement_resource_btn_search);
		mSearchButton.setOnClickListener(mOnClickListener);
		
		mSearchEditText=(EditText)getActivity().findViewById(R.id.title_fragement_resource_edittext);
		// The keyboard search action behaves like the search button. Empty input shows a toast;
		// otherwise spinner position 0 searches the catalogue and position 1 searches journals.
		// Returning true consumes the action, even when the input is empty.
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean bRlt=false;
				
				if(actionId==EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
					}
					
					String searchKey=mSearchEditText.getText().toString();

					if(TextUtils.isEmpty(searchKey))
					{
						Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_LONG).show();
					}
					else
					{
						if(mSearchSpinnerIndex==0)
						{
							searchBook();
						}
						else if(mSearchSpinnerIndex==1)
						{
							searchQiKan();
						}
					}

					bRlt=true;
				}

				return bRlt;
			}
		});
		
		// Spinner entries. Their positions are what mSearchSpinnerIndex stores, so this order must
		// match the 0 and 1 branches in both search handlers.
		String []cityInfo={"馆藏","期刊"};

		mSearchSpinner=(Spinner)mView.findViewById(R.id.title_fragement_resource_spinner);

		ArrayAdapter<CharSequence> adapterCity=new ArrayAdapter<CharSequence>(getActivity(),R.layout.activity_resource_spinner_item,cityInfo);

		mSearchSpinner.setAdapter(adapterCity);
		mSearchSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
		
		mQRScanImageBtn=(ImageButton)mView.findViewById(R.id.title_fragement_resource_btn_scan);
		mQRScanImageBtn.setOnClickListener(mOnClickListener); 
		
		mQRScanLL=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_scan);
		mQRScanLL.setOnClickListener(mOnClickListener);
		
		mNewBookMoreTextView=(TextView)mView.findViewById(R.id.fragement_resource_tetxview_newbook_more);
		mBookRankMoreTextView=(TextView)mView.findViewById(R.id.fragement_resource_tetxview_bookrank_more);
		mRecommendQikanMoreTextView=(TextView)mView.findViewById(R.id.fragement_resource_tetxview_recommend_qikan_more);
		mEBookMoreTextView=(TextView)mView.findViewById(R.id.fragement_resource_tetxview_ebook_more);
		mRecommendBookMoreTextView=(TextView)mView.findViewById(R.id.fragement_resource_tetxview_recommendbook_more);
		
		mNewBookMoreTextView.setOnClickListener(mOnClickListener);
		mBookRankMoreTextView.setOnClickListener(mOnClickListener);
		mRecommendQikanMoreTextView.setOnClickListener(mOnClickListener);
		mEBookMoreTextView.setOnClickListener(mOnClickListener);
		mRecommendBookMoreTextView.setOnClickListener(mOnClickListener);

		/** Start, 初始化新书Grid列表 */
		mNewBookGridView=(GridView)mView.findViewById(R.id.fragment_resource_gridview_newbook);

		// Every adapter receives mHandler. The handler's case 1 expects tile taps to arrive with
		// the adapter as msg.obj and the tapped BookInfo serialized in the message data.
		mNewBookGridAdapter=new BookGridAdapter(getActivity(),mHandler);

		mNewBookGridView.setAdapter(mNewBookGridAdapter);
		
		// The new-book and rank grids start hidden; setNewbookGridiewType and
		// setBookRankGridiewType make them visible once data has been drawn.
		mNewBookGridView.setVisibility(View.GONE);
		/** End, 初始化新书Grid列表 */

		/** Start, 初始化排行榜Grid列表 */
		mBookRankGridView=(GridView)mView.findViewById(R.id.fragment_resource_gridview_bookrank);

		mBookRankGridAdapter=new BookGridAdapter(getActivity(),mHandler);

		mBookRankGridView.setAdapter(mBookRankGridAdapter);
		
		mBookRankGridView.setVisibility(View.GONE);
		/** End, 初始化排行榜Grid列表 */

		/** Start, 初始化推荐期刊Grid列表 */
		mRecommendQiKanGridView=(GridView)mView.findViewById(R.id.fragment_resource_gridview_recommend_qikan);

		mRecommendQiKanGridAdapter=new BookGridAdapter(getActivity(),mHandler);

		mRecommendQiKanGridView.setAdapter(mRecommendQiKanGridAdapter);
		/** End, 初始化推荐期刊Grid列表 */
		
		/** Start, 初始化推荐图书Grid列表 */
		mRecommendBookGridView=(GridView)mView.findViewById(R.id.fragment_resource_gridview_recommendbook);

		mRecommendBookGridAdapter=new BookGridAdapter(getActivity(),mHandler);

		mRecommendBookGridView.setAdapter(mRecommendBookGridAdapter);
		/** End, 初始化推荐图书Grid列表 */
		
		/** Start, 初始化电子图书Grid列表 */
		mEBookGridView=(GridView)mView.findViewById(R.id.fragment_resource_gridview_ebook);

		mEBookGridAdapter=new BookGridAdapter(getActivity(),mHandler);

		mEBookGridView.setAdapter(mEBookGridAdapter);
		/** End, 初始化电子图书Grid列表 */
		
		mLunWenLinearlayout=(LinearLayout)mView.findViewById(R.id.fragement_resource_linearlayout_lunwen);
		mAppRelativelayout=(RelativeLayout)mView.findViewById(R.id.fragment_resource_gridview_applinearlayout);
		mNaDaItemLayout=(LinearLayout)mView.findViewById(R.id.fragment_resource_nanjingitem_linearlayout);
		
		// School_Nju hides the papers, rank and app areas and shows recommended journals and
		// e-books. School_Ccsu also hides new books and shows recommended journals. The schools in
		// the third branch only hide the papers entry.
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
		{
			mLunWenLinearlayout.setVisibility(View.GONE);
			mBookRankLinearlayout.setVisibility(View.GONE);
			mAppRelativelayout.setVisibility(View.GONE);
			mAppLinearLayout.setVisibility(View.GONE);
			mRecommendQikanLinearlayout.setVisibility(View.VISIBLE);
			mEBookLinearlayout.setVisibility(View.VISIBLE);
		}
		else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu))
		{
			mLunWenLinearlayout.setVisibility(View.GONE);
			mNewBookLinearlayout.setVisibility(View.GONE);
			mBookRankLinearlayout.setVisibility(View.GONE);
			mAppRelativelayout.setVisibility(View.GONE);
			mAppLinearLayout.setVisibility(View.GONE);
			mRecommendQikanLinearlayout.setVisibility(View.VISIBLE);
		}
		else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc))//隐藏论文按钮
		{
			mLunWenLinearlayout.setVisibility(View.GONE);
		}
		
		// The scan shortcut inside the content area is shown only in the School_Nju build; the
		// title-bar scan button is not affected.
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
		{
			mQRScanLL.setVisibility(View.VISIBLE);
		}
		else
		{
			mQRScanLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the named file in app-private storage with the text's bytes, encoded in the
	 * platform default charset. Errors are printed and otherwise ignored, so callers cannot tell
	 * whether the cache was written.
	 */
	private void writeToPhone(Context mContext,String fileName,String content)
	{
		try
		{
			FileOutputStream fos=mContext.openFileOutput(fileName,Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
		}
		catch(FileNotFoundException  e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * A missing file or a read error returns "", which updateData treats as having no cache.
	 */
	private String readFromPhone(Context mContext,String fileName)
	{
		// Reads in 20 KB chunks (1024*20 = 20480 bytes) and gathers them in a byte stream, so
		// files of any size are read whole.
		byte []con=new byte[1024*20];
		FileInputStream fis;
		String s="";
		try
		{
			fis=mContext.openFileInput(fileName);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			int len;
			while((len=fis.read(con))!=-1)
			{
				bos.write(con,0,len);
			}
			// Decoded with the default charset, matching how writeToPhone encoded the text.
			s=new String(bos.toByteArray());
			fis.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return s;
	}
	
	/**
	 * For each section: when the list already has data, it only posts 4097 to redraw. Otherwise it
	 * parses the cache file, which posts its own 4097 when the JSON is valid, and then queues a
	 * server request whose callback replaces both the list and the cache. The cached grid
	 * therefore shows first and is replaced when the response arrives.
	 */
	private void updateData()
	{
		// Refreshed on every call, so the callbacks write cache files through the current
		// activity.
		mContext=getActivity();
		
		// School_Ccsu loads only recommended journals. School_Nju loads new books, journals,
		// e-books and recommended books. All other schools load new books and the borrow ranking.
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu))
		{
			if(mRecommendQiKanSearchResultArrayList.size()>0)
			{
				Message message=new Message();

				message.what=1*0x1000+1;
				message.obj=mRecommendQiKanRequestCallBack;

				mHandler.sendMessage(message);
			}
			else
			{
				String s=readFromPhone(mContext,mRecommendQiKanFileName);

				if(!TextUtils.isEmpty(s))
				{
					parseRecommendQiKanData(s);
				}
				
				requestRecommendQiKan();
			}
		}
		else
		{
			/** Start, 查询新书*/
			if(mNewBookSearchResultArrayList.size()>0)
			{
				Message message=new Message();

				message.what=1*0x1000+1;
				message.obj=mNewBookRequestCallBack;

				mHandler.sendMessage(message);
			}
			else
			{
				String s=readFromPhone(mContext,mNewBookFileName);

				if(!TextUtils.isEmpty(s))
				{
					parseNewBookData(s);
				}
				
				// The request is queued even after a successful cache parse, so the server result
				// always replaces what the cache showed.
				requestNewBook();
			}
			/** End, 查询新书*/
			
			if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
			{
				/** Start, 查询推荐期刊*/
				if(mRecommendQiKanSearchResultArrayList.size()>0)
				{
					Message message=new Message();
	
					message.what=1*0x1000+1;
					message.obj=mRecommendQiKanRequestCallBack;
	
					mHandler.sendMessage(message);
				}
				else
				{
					String s=readFromPhone(mContext,mRecommendQiKanFileName);
	
					if(!TextUtils.isEmpty(s))
					{
						parseRecommendQiKanData(s);
					}
					
					requestRecommendQiKan();
				}
				/** End, 查询推荐期刊*/
				
				if(mEBookSearchResultArrayList.size()>0)
				{
					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mEBookRequestCallBack;

					mHandler.sendMessage(message);
				}
				else
				{
					String s=readFromPhone(mContext,mEBookFileName);

					if(!TextUtils.isEmpty(s))
					{
						parseEBookData(s);
					}
					
					requestEbook();
				}
				
				/** Start, 查询推荐电子期刊*/
				if(mRecommendbookSearchResultArrayList.size()>0)
				{
					// For a non-empty list this call only posts a redraw; it sends a request only
					// when the list is empty.
					queryRecommendbook();
				}
				else
				{
					String s=readFromPhone(mContext,mRecommendBookFileName);
					
					// queued before the cache is parsed: queryRecommendbook asks the server only while the list is empty
					queryRecommendbook();

					if(!TextUtils.isEmpty(s))
					{
						parseRecommendBookData(s);
					}
				}
				/** End, 查询推荐电子期刊*/
			}
			else
			{
				/** Start, 查询排行榜*/
				if(mBookRankSearchResultArrayList.size()>0)
				{
					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mBookRankRequestCallBack;

					mHandler.sendMessage(message);
				}
				else
				{
					String s=readFromPhone(mContext,mBookRankFileName);

					if(!TextUtils.isEmpty(s))
					{
						parseBookRankData(s);
					}
					
					requestBookRank();
				}
				/** End, 查询排行榜*/
			}
		}
	}
	
	/**
	 * Parses the flat array cached by mNewBookRequestCallBack, keeps at most 10 items, and posts
	 * 4097 as if the server had answered. getString throws on a missing key, so one incomplete
	 * cached object ends the parse with the list partly filled and no message posted.
	 */
	private void parseNewBookData(String content)
	{
		JSONArray jsonArray=null;
		
		try
		{
			jsonArray=new JSONArray(content);
			
			int count=jsonArray.length();
			count=Math.min(count, 10);
			
			// The list is cleared only after the array text itself parses, so an unreadable cache
			// file leaves the previous contents in place.
			mNewBookSearchResultArrayList.clear();
			for(int i=0;i<count;i++)
			{
				NewBookSearchResult newBookSearchResult=new NewBookSearchResult();

				JSONObject jsonObject1=(JSONObject)jsonArray.get(i);

				newBookSearchResult.setId(jsonObject1.getString("id"));
				newBookSearchResult.setContent(jsonObject1.getString("content"));
				newBookSearchResult.setAuthor(jsonObject1.getString("author"));
				newBookSearchResult.setAuthorC(jsonObject1.getString("authorC"));
				newBookSearchResult.setBigImgUrl(jsonObject1.getString("b_img_url"));
				newBookSearchResult.setISBN(jsonObject1.getString("ISBN"));
				newBookSearchResult.setMr(jsonObject1.getString("mr"));
				newBookSearchResult.setPubDate(jsonObject1.getString("pubdate"));
				newBookSearchResult.setPublisher(jsonObject1.getString("publisher"));
				newBookSearchResult.setSmallImgUrl(jsonObject1.getString("img_url"));
				newBookSearchResult.setTitle(jsonObject1.getString("title"));
				newBookSearchResult.setMarcNo(jsonObject1.getString("marc_no"));
				newBookSearchResult.setXk(jsonObject1.getString("xk"));

				mNewBookSearchResultArrayList.add(newBookSearchResult);
			}
			
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mNewBookRequestCallBack;

			mHandler.sendMessage(message);
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Cache counterpart of mBookRankRequestCallBack: same keys, same 10-item cap, and it posts a
	 * message tagged with that callback.
	 */
	private void parseBookRankData(String content)
	{
		JSONArray jsonArray=null;
		
		try
		{
			jsonArray=new JSONArray(content);
			
			int count=jsonArray.length();
			count=Math.min(count, 10);
			
			mBookRankSearchResultArrayList.clear();
			for(int i=0;i<count;i++)
			{
				BookRankSearchResult bookRankSearchResult=new BookRankSearchResult();

				JSONObject jsonobject1=(JSONObject)jsonArray.get(i);

				bookRankSearchResult.setId(jsonobject1.getString("id"));
				bookRankSearchResult.setMarcNo(jsonobject1.getString("marc_no"));
				bookRankSearchResult.setTitle(jsonobject1.getString("title"));
				bookRankSearchResult.setAuthor(jsonobject1.getString("author"));
				bookRankSearchResult.setPublisher(jsonobject1.getString("publisher"));
				bookRankSearchResult.setCallNo(jsonobject1.getString("call_no"));
				bookRankSearchResult.setGc(jsonobject1.getString("gc"));
				bookRankSearchResult.setJycc(jsonobject1.getString("jycc"));
				bookRankSearchResult.setJyb(jsonobject1.getString("jyb"));
				bookRankSearchResult.setSmallImgUrl(jsonobject1.getString("img_url"));
				bookRankSearchResult.setISBN(jsonobject1.getString("isbn"));

				mBookRankSearchResultArrayList.add(bookRankSearchResult);
			}
			
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mBookRankRequestCallBack;

			mHandler.sendMessage(message);
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads the flat array that the recommended-book callback wrote; the server's nested layout
	 * was already unwrapped before caching.
	 */
	private void parseRecommendBookData(String content)
	{
		JSONArray jsonArray1=null;
		
		try
		{
			jsonArray1=new JSONArray(content);
			
			int count=jsonArray1.length();
			count=Math.min(count, 10);
			
			mRecommendbookSearchResultArrayList.clear();
			for(int i=0;i<count;i++)
			{
				RecommendbookSearchResult recommendbookSearchResult=new RecommendbookSearchResult();

				JSONObject jsonObject5=(JSONObject)jsonArray1.get(i);

				recommendbookSearchResult.setId(jsonObject5.getString("id"));
				recommendbookSearchResult.setTitle(jsonObject5.getString("title"));
				recommendbookSearchResult.setSchoolBh(jsonObject5.getString("school_bh"));
				recommendbookSearchResult.setSourceType(jsonObject5.getString("source_type"));
				recommendbookSearchResult.setAuthor(jsonObject5.getString("author"));
				recommendbookSearchResult.setPubDate(jsonObject5.getString("pubdate"));
				recommendbookSearchResult.setContents(jsonObject5.getString("contents"));
				recommendbookSearchResult.setClc(jsonObject5.getString("clc"));
				recommendbookSearchResult.setUrl(jsonObject5.getString("url"));
				recommendbookSearchResult.setIco(jsonObject5.getString("ico"));
				recommendbookSearchResult.setImgs(jsonObject5.getString("imgs"));
				recommendbookSearchResult.setIsbn(jsonObject5.getString("isbn"));
				recommendbookSearchResult.setPress(jsonObject5.getString("press"));
				recommendbookSearchResult.setFulltext(jsonObject5.getString("fulltext"));
				recommendbookSearchResult.setBh(jsonObject5.getString("bh"));
				recommendbookSearchResult.setAbs(jsonObject5.getString("abs"));
				
				mRecommendbookSearchResultArrayList.add(recommendbookSearchResult);
			}
			
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mRecommendBookRequestCallBack;

			mHandler.sendMessage(message);
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Derives the fulltext file name the same way the server callback does, so cached and fresh
	 * entries carry the same ebook cover path.
	 */
	private void parseEBookData(String content)
	{
		JSONArray jsonArray=null;
		
		try
		{
			jsonArray=new JSONArray(content);
			
			int count=jsonArray.length();
			count=Math.min(count, 10);
			
			mEBookSearchResultArrayList.clear();
			for(int i=0;i<count;i++)
			{
				EBookSearchResult ebookSearchResult=new EBookSearchResult();

				JSONObject jsonObject5=(JSONObject)jsonArray.get(i);

				ebookSearchResult.setId(jsonObject5.getString("id"));
				ebookSearchResult.setTitle(jsonObject5.getString("title"));
				ebookSearchResult.setSchoolBh(jsonObject5.getString("school_bh"));
				ebookSearchResult.setSourceType(jsonObject5.getString("source_type"));
				ebookSearchResult.setAuthor(jsonObject5.getString("author"));
				ebookSearchResult.setPubDate(jsonObject5.getString("pubdate"));
				ebookSearchResult.setContents(jsonObject5.getString("contents"));
				ebookSearchResult.setClc(jsonObject5.getString("clc"));
				ebookSearchResult.setUrl(jsonObject5.getString("url"));
				ebookSearchResult.setIco(jsonObject5.getString("ico"));
				ebookSearchResult.setImgs(jsonObject5.getString("imgs"));
				ebookSearchResult.setIsbn(jsonObject5.getString("isbn"));
				ebookSearchResult.setPress(jsonObject5.getString("press"));
				ebookSearchResult.setFulltext(jsonObject5.getString("fulltext"));
				ebookSearchResult.setBh(jsonObject5.getString("bh"));
				ebookSearchResult.setAbs(jsonObject5.getString("abs"));
				
				/** Start, 获取图片文件名 */
				String filePath=ebookSearchResult.getFulltext().split("/")[ebookSearchResult.getFulltext().split("/").length-1];
				
				ebookSearchResult.setEbookCoverPath(filePath);
				/** End, 获取图片文件名 */
				
				mEBookSearchResultArrayList.add(ebookSearchResult);
			}
			
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mEBookRequestCallBack;

			mHandler.sendMessage(message);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void parseRecommendQiKanData(String content)
	{
		JSONArray jsonArray=null;
		
		try
		{
			jsonArray=new JSONArray(content);
			int count=jsonArray.length();
			// Caps at 10, which is more than the 9 items the server callback ever writes to this
			// cache.
			count=Math.min(count, 10);
			
			mRecommendQiKanSearchResultArrayList.clear();
			for(int i=0;i<count;i++)
			{
				QiKanRecommendInfo recommendQiKanInfo=new QiKanRecommendInfo();

				JSONObject jsonObject1=(JSONObject)jsonArray.get(i);

				recommendQiKanInfo.setId(jsonObject1.getString("id"));
				recommendQiKanInfo.setTitle_c(jsonObject1.getString("title_c"));
				recommendQiKanInfo.setTitle_e(jsonObject1.getString("title_e"));
				recommendQiKanInfo.setUrl(jsonObject1.getString("url"));
				recommendQiKanInfo.setCompany(jsonObject1.getString("company"));
				recommendQiKanInfo.setAddress(jsonObject1.getString("address"));
				recommendQiKanInfo.setTel(jsonObject1.getString("tel"));
				recommendQiKanInfo.setEmail(jsonObject1.getString("email"));
				recommendQiKanInfo.setZq(jsonObject1.getString("zq"));
				recommendQiKanInfo.setPress(jsonObject1.getString("press"));
				recommendQiKanInfo.setLan(jsonObject1.getString("lan"));
				recommendQiKanInfo.setKb(jsonObject1.getString("kb"));
				recommendQiKanInfo.setIssn(jsonObject1.getString("issn"));
				recommendQiKanInfo.setXn(jsonObject1.getString("xn"));
				recommendQiKanInfo.setPost(jsonObject1.getString("post"));
				recommendQiKanInfo.setOld_name(jsonObject1.getString("old_name"));
				recommendQiKanInfo.setCreat_pubdate(jsonObject1.getString("creat_pubdate"));
				recommendQiKanInfo.setDatabase_qg(jsonObject1.getString("database_qg"));
				recommendQiKanInfo.setHx(jsonObject1.getString("hx"));
				recommendQiKanInfo.setGg(jsonObject1.getString("gg"));
				recommendQiKanInfo.setSx(jsonObject1.getString("sx"));
				recommendQiKanInfo.setXk(jsonObject1.getString("xk"));
				recommendQiKanInfo.setQkImg(jsonObject1.getString("qkImg"));
				
				mRecommendQiKanSearchResultArrayList.add(recommendQiKanInfo);
			}
			
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mRecommendQiKanRequestCallBack;

			mHandler.sendMessage(message);
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads the top-level content array. Unlike the other callbacks it uses optString, so missing
	 * keys become empty strings instead of ending the parse. A response without content still
	 * posts 4097 and redraws an empty grid, because the list was already cleared.
	 */
	private IHttpRequestListener mNewBookRequestCallBack=new IHttpRequestListener()
	{//获取新书的信息
		@Override
		public void onSuccess(String value)
		{
			try
			{
				mNewBookSearchResultArrayList.clear();

				JSONObject jsonObject=new JSONObject(value);
				if(jsonObject.getInt("error_code")==0)
				{
					if(jsonObject.has("content"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("content");
						
						String jsonStr="[";
						
						int count=jsonArray.length();
						count=Math.min(count, 10);
						
						for(int i=0;i<count;i++)
						{
							NewBookSearchResult newBookSearchResult=new NewBookSearchResult();

							JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
							
							if(i==count-1)
							{
								jsonStr=jsonStr+jsonObject1.toString()+"]";
							}
							else
							{
								jsonStr=jsonStr+jsonObject1.toString()+",";
							}

							newBookSearchResult.setId(jsonObject1.optString("id"));
							newBookSearchResult.setContent(jsonObject1.optString("content"));
							newBookSearchResult.setAuthor(jsonObject1.optString("author"));
							newBookSearchResult.setAuthorC(jsonObject1.optString("authorC"));
							newBookSearchResult.setBigImgUrl(jsonObject1.optString("b_img_url"));
							newBookSearchResult.setISBN(jsonObject1.optString("ISBN"));
							newBookSearchResult.setMr(jsonObject1.optString("mr"));
							newBookSearchResult.setPubDate(jsonObject1.optString("pubdate"));
							newBookSearchResult.setPublisher(jsonObject1.optString("publisher"));
							newBookSearchResult.setSmallImgUrl(jsonObject1.optString("img_url"));
							newBookSearchResult.setTitle(jsonObject1.optString("title"));
							newBookSearchResult.setMarcNo(jsonObject1.optString("marc_no"));
							newBookSearchResult.setXk(jsonObject1.optString("xk"));

							mNewBookSearchResultArrayList.add(newBookSearchResult);
						}
						
						// The cache is rewritten only when the response carried a content array.
						writeToPhone(mContext,mNewBookFileName,count>0?jsonStr:"[]");
					}

					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mNewBookRequestCallBack;

					mHandler.sendMessage(message);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				onFailure("数据解析失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}

	};

	/**
	 * Handles the response for a URL decoded from a scan. The first content object becomes
	 * qrSearchResult and is published under DataStoreId_SearchSelect_Book; 4097 tagged with this
	 * callback then leads to handlerQRResultData. error_code is not checked.
	 */
	private IHttpRequestListener mTwoRequestCallBack=new IHttpRequestListener()
	{

		@Override
		public void onSuccess(String value)
		{
			JSONObject jsonObject = null;
			try {

                // Parsed separately so an unparseable body goes to onFailure and returns. A body
                // that parses but has a missing or empty content array still posts 4097.
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("数据解析失败！");
                return;
            }
			try
			{
				JSONArray jsonArray2 = jsonObject.optJSONArray("content");
				if(jsonArray2 != null && jsonArray2.length() > 0)
				{
					JSONObject jsonobj1 = jsonArray2.getJSONObject(0);
					qrSearchResult=new QRSearchResult();
					qrSearchResult.setId(jsonobj1.optString("id"));
					qrSearchResult.setTitle(jsonobj1.optString("title"));
					qrSearchResult.setSchool_bh(jsonobj1.optString("school_bh"));
					qrSearchResult.setSource_type(jsonobj1.optString("source_type"));
					qrSearchResult.setAuthor(jsonobj1.optString("author"));
					qrSearchResult.setPubdata(jsonobj1.optString("pubdate"));
					qrSearchResult.setContents(jsonobj1.optString("contents"));
					qrSearchResult.setClc(jsonobj1.optString("clc"));
					qrSearchResult.setUrl(jsonobj1.optString("url"));
					qrSearchResult.setSmallImgUrl(jsonobj1.optString("ico"));
					qrSearchResult.setImgs(jsonobj1.optString("imgs"));
					qrSearchResult.setISBN(jsonobj1.optString("isbn"));
					qrSearchResult.setPublisher(jsonobj1.optString("press"));
					qrSearchResult.setFulltext(jsonobj1.optString("fulltext"));
					qrSearchResult.setBh(jsonobj1.optString("bh"));
					qrSearchResult.setAbs(jsonobj1.optString("abs"));
					
					// The cover path is the cache directory plus the last segment of the ico URL;
					// handlerQRResultData downloads to this path.
					qrSearchResult.setCoverPath(TelroFenDefines.Const_Cache_Dir+qrSearchResult.getSmallImgUrl().split("/")[qrSearchResult.getSmallImgUrl().split("/").length-1]);
					
					// Every selection published in this class follows this pair: the store is
					// created, then updated, under the same key.
					DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",qrSearchResult);
				}
				
				Message message=new Message();

				message.what=1*0x1000+1;
				message.obj=mTwoRequestCallBack;

				mHandler.sendMessage(message);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}
		
	};

	/**
	 * Uses the same top-level layout as the new-book callback, but with getString, so any missing
	 * key ends the parse and reports failure.
	 */
	private IHttpRequestListener mBookRankRequestCallBack=new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String value)
		{
			try
			{
				mBookRankSearchResultArrayList.clear();

				JSONObject jsonObject=new JSONObject(value);
				if(jsonObject.getInt("error_code")==0)
				{
					// Without a content key, the list stays cleared and 4097 still redraws an
					// empty rank grid.
					if(jsonObject.has("content"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("content");
						
						String jsonStr="[";
						
						int count=jsonArray.length();
						count=Math.min(count, 10);
						
						for(int i=0;i<count;i++)
						{
							BookRankSearchResult bookRankSearchResult=new BookRankSearchResult();

							JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
							
							if(i==count-1)
							{
								jsonStr=jsonStr+jsonObject1.toString()+"]";
							}
							else
							{
								jsonStr=jsonStr+jsonObject1.toString()+",";
							}

							bookRankSearchResult.setId(jsonObject1.getString("id"));
							bookRankSearchResult.setMarcNo(jsonObject1.getString("marc_no"));
							bookRankSearchResult.setTitle(jsonObject1.getString("title"));
							bookRankSearchResult.setAuthor(jsonObject1.getString("author"));
							bookRankSearchResult.setPublisher(jsonObject1.getString("publisher"));
							bookRankSearchResult.setCallNo(jsonObject1.getString("call_no"));
							bookRankSearchResult.setGc(jsonObject1.getString("gc"));
							bookRankSearchResult.setJycc(jsonObject1.getString("jycc"));
							bookRankSearchResult.setJyb(jsonObject1.getString("jyb"));
							bookRankSearchResult.setSmallImgUrl(jsonObject1.getString("img_url"));
							bookRankSearchResult.setISBN(jsonObject1.getString("isbn"));

							mBookRankSearchResultArrayList.add(bookRankSearchResult);
						}
						
						writeToPhone(mContext,mBookRankFileName,count>0?jsonStr:"[]");
					}

					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mBookRankRequestCallBack;

					mHandler.sendMessage(message);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				onFailure("数据解析失败！");
			}
		}

		@Override
		public void onFailure(String value)
		{
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=value;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * Reports the scanned item's cover download. Success (4099, 0x1000+3) opens a detail screen
	 * chosen by source_type. Failure posts 4100 (0x1000+4) tagged with this callback, and the
	 * handler takes no action for it.
	 */
	private IHttpDownLoadListener mQRSearchResultDownloadCallBack = new IHttpDownLoadListener()
	{
		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mQRSearchResultDownloadCallBack;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=mQRSearchResultDownloadCallBack;
			
			mHandler.sendMessage(message);
		}

	};
	
	
	/**
	 * Reports the ISBN hit's cover download. Success opens the book detail screen for the first
	 * search result; failure is ignored by the handler in the same way.
	 */
	private IHttpDownLoadListener mQRSearchBookResultDownLoadCallback = new IHttpDownLoadListener()
			{

				@Override
				public void onSuccess(String url,String filePath)
				{
					Message message=new Message();

					message.what=1*0x1000+3;
					message.obj=mQRSearchBookResultDownLoadCallback;

					mHandler.sendMessage(message);
				}

				@Override
				public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
				{

				}

				@Override
				public void onFailure(String url,String errorMsg)
				{
					Message message=new Message();

					message.what=1*0x1000+4;
					message.obj=mQRSearchBookResultDownLoadCallback;
					
					mHandler.sendMessage(message);
				}

			};
	
	/**
	 * Parses an ISBN search response into mBookSearchResultArrayList, keeping every item with no
	 * cap, and posts 4097 so handlerSearchBookResultData runs.
	 */
	private IHttpRequestListener mQRSearchBookCallBack = new IHttpRequestListener()
	{

		@Override
		public void onSuccess(String value)
		{
			try
			{
				JSONObject jsonObject=new JSONObject(value);
				
				if(jsonObject.getInt("error_code")==0)
				{
					// The list is cleared only when error_code is 0; on any other code the earlier
					// results stay and no message is posted.
					mBookSearchResultArrayList.clear();
					if(jsonObject.has("content"))
					{
						JSONArray jsonArray1=jsonObject.getJSONArray("content");
						
						for(int i=0;i<jsonArray1.length();i++)
						{
							BookSearchResult bookSearchResult=new BookSearchResult();

							JSONObject jsonObject1=(JSONObject)jsonArray1.get(i);

							bookSearchResult.setUrl(jsonObject1.getString("img_url"));
							bookSearchResult.setMarcNo(jsonObject1.getString("marc_no"));
							bookSearchResult.setAuthor(jsonObject1.getString("author"));
							bookSearchResult.setSn(jsonObject1.getString("sn"));
							bookSearchResult.setTitle(jsonObject1.getString("title"));
							// total_num and rent_num hold a label and a number separated by a
							// full-width colon, and the part after the colon is parsed; for
							// example "X：5" gives 5.
							bookSearchResult.setTotalNum(Integer.valueOf(jsonObject1.getString("total_num").split("：")[1]));
							bookSearchResult.setRentNum(Integer.valueOf(jsonObject1.getString("rent_num").split("：")[1]));
							bookSearchResult.setType(jsonObject1.getString("type"));
							bookSearchResult.setPublisher(jsonObject1.getString("publisher"));
							bookSearchResult.setISBN(jsonObject1.getString("isbn"));

							mBookSearchResultArrayList.add(bookSearchResult);
						}

					}

					Message message=new Message();

					message.what=1*0x1000+1;
					message.obj=mQRSearchBookCallBack;

					mHandler.sendMessage(message);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
		}

		@Override
		public void onFailure(String value)
		{
			// Posts the callback itself rather than a string, so the 4098 case can recognise this
			// failure and skip the String cast.
			Message message=new Message();

			message.what=1*0x1000+2;
			message.obj=mQRSearchBookCallBack;
			
			mHandler.sendMessage(message);
		}
		
	};

	/**
	 * Posts a redraw when new books are already loaded. Otherwise it requests page 1 with p_num
	 * 20; the callback still keeps only 10 of the results.
	 */
	private void queryNewBook()
	{
		if(mNewBookSearchResultArrayList.size()>0)
		{
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mNewBookRequestCallBack;

			mHandler.sendMessage(message);
		}
		else
		{
			HashMap<String,Object> param=new HashMap<String,Object>();

			param.put("action","get_new_book");
			param.put("school_bh",TelroFenDefines.School_Key);
			param.put("page",1);
			param.put("p_num",20);

			HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mNewBookRequestCallBack);

			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
		
	}
	
	/**
	 * Queues the same request as queryNewBook without checking the list; updateData calls it after
	 * showing the cache.
	 */
	private void requestNewBook()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		param.put("action","get_new_book");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("page",1);
		param.put("p_num",20);

		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mNewBookRequestCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	/**
	 * get_borrow_rank for type ALL, page 1. No page size is sent, and the callback keeps at most
	 * 10 items.
	 */
	private void queryBookRank()
	{
		if(mBookRankSearchResultArrayList.size()>0)
		{
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mBookRankRequestCallBack;

			mHandler.sendMessage(message);
		}
		else
		{
			HashMap<String,Object> param=new HashMap<String,Object>();

			param.put("action","get_borrow_rank");
			param.put("school_bh",TelroFenDefines.School_Key);
			param.put("type","ALL");
			param.put("page",1);

			HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mBookRankRequestCallBack);

			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
		
	}
	
	private void requestBookRank()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		param.put("action","get_borrow_rank");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("type","ALL");
		param.put("page",1);

		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mBookRankRequestCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

	}

	/**
	 * Requests get_common_res_list with type "3" and no school_bh; the answer goes to
	 * mRecommendBookRequestCallBack.
	 */
	private void queryRecommendbook()
	{
		if(mRecommendbookSearchResultArrayList.size()>0)
		{
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mRecommendBookRequestCallBack;

			mHandler.sendMessage(message);
		}
		else
		{
			HashMap<String,Object> param=new HashMap<String,Object>();

			param.put("action","get_common_res_list");
			param.put("type","3");
			param.put("page",1);
			param.put("p_num",20);

			HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mRecommendBookRequestCallBack);

			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
		
	}
	
	/**
	 * Sends get_resjour_detail for this school's key with an empty xk, 10 per page; the answer
	 * goes to mRecommendQiKanRequestCallBack.
	 */
	private void requestRecommendbook()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		param.put("action","get_resjour_detail");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("xk","");
		param.put("page",1);
		param.put("p_num",10);

		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mRecommendQiKanRequestCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

	}

	/**
	 * Posts a redraw when e-books are loaded; otherwise it requests get_common_res_list with type
	 * "1", 20 per page.
	 */
	private void queryEbook()
	{
		if(mEBookSearchResultArrayList.size()>0)
		{
			Message message=new Message();

			message.what=1*0x1000+1;
			message.obj=mEBookRequestCallBack;

			mHandler.sendMessage(message);
		}
		else
		{
			HashMap<String,Object> param=new HashMap<String,Object>();

			param.put("action","get_common_res_list");
			param.put("type","1");
			param.put("page",1);
			param.put("p_num",20);

			HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mEBookRequestCallBack);

			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
		
	}
	
	/**
	 * get_ebooksubject_list with source_type "1", an empty clc and 20 per page. The callback
	 * expects the items nested under content[0].content.
	 */
	private void requestEbook()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		param.put("action","get_ebooksubject_list");
		param.put("source_type","1");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("clc","");
		param.put("page",1);
		param.put("p_num",20);

		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mEBookRequestCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

	}
	
	/**
	 * Sends get_resjour_detail with school_bh set to School_Ccsu and xk "F", 10 per page; the
	 * callback keeps at most 9.
	 */
	private void requestRecommendQiKan()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		param.put("action","get_resjour_detail");
		param.put("school_bh",TelroFenDefines.School_Ccsu);
		param.put("xk","F");
		param.put("page",1);
		param.put("p_num",10);

		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mRecommendQiKanRequestCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

	}

	/**
	 * Makes the new-book grid visible. For the listed schools it becomes a single row with one
	 * column per item, each column a third of the screen wide, so with more than 3 items the row
	 * is wider than the screen. Other schools get a screen-wide grid of 3 columns.
	 */
	private void setNewbookGridiewType()
	{
		mNewBookGridView.setVisibility(View.VISIBLE);
		
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) 
		{
			ViewGroup.LayoutParams params=mNewBookGridView.getLayoutParams();
			
			int dishtypes = mNewBookSearchResultArrayList.size();
			DisplayMetrics dm=new DisplayMetrics();
			
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;

			// Integer math: a 1080 px screen with 10 items gives 1080/3 = 360 px per column and a
			// 3600 px wide grid, while a 1000 px screen gives 333*10 = 3330 px. An empty list
			// gives width 0.
			params.width=width/3*dishtypes;
			
			mNewBookGridView.setLayoutParams(params);
			mNewBookGridView.setNumColumns(mNewBookSearchResultArrayList.size());
		}
		else
		{
			ViewGroup.LayoutParams params=mNewBookGridView.getLayoutParams();

			DisplayMetrics dm=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;

			params.width=width;
			
			mNewBookGridView.setLayoutParams(params);
			mNewBookGridView.setNumColumns(3);
		}
	}
	
	private void setBookRankGridiewType()
	{
		// Same as the new-book layout, except that School_Nju is not in this one-row list and so
		// gets 3 columns here.
		mBookRankGridView.setVisibility(View.VISIBLE);
		
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)
				||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) 
		{
			ViewGroup.LayoutParams params=mBookRankGridView.getLayoutParams();
			
			int dishtypes = mBookRankSearchResultArrayList.size();
			DisplayMetrics dm=new DisplayMetrics();
			
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;
			params.width=width/3*dishtypes;
			mBookRankGridView.setLayoutParams(params);
			mBookRankGridView.setNumColumns(mBookRankSearchResultArrayList.size());
		}
		else
		{
			ViewGroup.LayoutParams params=mBookRankGridView.getLayoutParams();

			DisplayMetrics dm=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;

			params.width=width;
			
			mBookRankGridView.setLayoutParams(params);
			mBookRankGridView.setNumColumns(3);
		}
	}
	
	/**
	 * Always uses the one-row layout, one third of the screen width per e-book. With 4 items on a
	 * 1080 px screen the grid is 1440 px wide.
	 */
	private void setEbookGridiewType()
	{
		ViewGroup.LayoutParams params=mEBookGridView.getLayoutParams();
		
		int dishtypes = mEBookSearchResultArrayList.size();
		DisplayMetrics dm=new DisplayMetrics();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		params.width=width/3*dishtypes;
		mEBookGridView.setLayoutParams(params);
		mEBookGridView.setNumColumns(mEBookSearchResultArrayList.size());
	}
	
	/**
	 * Always uses the one-row layout, sized from the recommended-book count.
	 */
	private void setRecommendbookGridiewType()
	{
		ViewGroup.LayoutParams params=mRecommendBookGridView.getLayoutParams();
		
		int dishtypes = mRecommendbookSearchResultArrayList.size();
		DisplayMetrics dm=new DisplayMetrics();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		params.width=width/3*dishtypes;
		mRecommendBookGridView.setLayoutParams(params);
		mRecommendBookGridView.setNumColumns(mRecommendbookSearchResultArrayList.size());
	}
	
	/**
	 * School_Ccsu gets a screen-wide grid of 3 columns; every other school gets the one-row layout
	 * sized from the journal count.
	 */
	private void setRecommendQiKanGridiewType()
	{
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu))
		{
			mRecommendQiKanGridView.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params=mRecommendQiKanGridView.getLayoutParams();

			DisplayMetrics dm=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;

			params.width=width;
			
			mRecommendQiKanGridView.setLayoutParams(params);
			mRecommendQiKanGridView.setNumColumns(3);
			
		}
		else
		{
			ViewGroup.LayoutParams params=mRecommendQiKanGridView.getLayoutParams();

			int dishtypes = mRecommendQiKanSearchResultArrayList.size();
			DisplayMetrics dm=new DisplayMetrics();
			
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;
			params.width=width/3*dishtypes;
			mRecommendQiKanGridView.setLayoutParams(params);
			mRecommendQiKanGridView.setNumColumns(mRecommendQiKanSearchResultArrayList.size());
		}
	}
	
	private void updateNewBookListView()
	{
		mNewBookGridAdapter.removeAll();
		
		for(int i=0;i<mNewBookSearchResultArrayList.size();i++)
		{
			NewBookSearchResult newBookSearchResult=mNewBookSearchResultArrayList.get(i);

			// The cover file is named after the last segment of the small image URL and stored on
			// the entry, so the detail screen can find the same file.
			String filePath=TelroFenDefines.Const_Cache_Dir+newBookSearchResult.getSmallImgUrl().split("/")[newBookSearchResult.getSmallImgUrl().split("/").length-1];
			
			newBookSearchResult.setCoverPath(filePath);
			
			// Tiles are keyed by marc number, which the case-1 tap handling compares with
			// getMarcNo to find the entry.
			BookInfo bookInfo= new BookInfo(newBookSearchResult.getMarcNo(),newBookSearchResult.getTitle(),newBookSearchResult.getAuthor(),filePath);
			
			mNewBookGridAdapter.addItem(bookInfo);
			
			if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
			{
				HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(newBookSearchResult.getSmallImgUrl(),filePath,mNewBookDownLoadCallback);
			
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
			
			
		}
		
		mNewBookGridView.setAdapter(mNewBookGridAdapter);
	}

	private void updateBookRankListView()
	{
		mBookRankGridAdapter.removeAll();
		
		for(int i=0;i<mBookRankSearchResultArrayList.size();i++)
		{
			BookRankSearchResult bookRankSearchResult=mBookRankSearchResultArrayList.get(i);

			// Rank covers are named after the marc number rather than the image URL, for example
			// marc "A1" maps to Const_Cache_Dir + "A1.jpg".
			String filePath = TelroFenDefines.Const_Cache_Dir + bookRankSearchResult.getMarcNo() + ".jpg";
			
			bookRankSearchResult.setCoverPath(filePath);
			
			BookInfo bookInfo= new BookInfo(bookRankSearchResult.getMarcNo(),bookRankSearchResult.getTitle(),bookRankSearchResult.getAuthor(),filePath);
			
			mBookRankGridAdapter.addItem(bookInfo);
			
			if(NetWorkOpt.isWiFiActive(getActivity()) ||  SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can"))
			{
				HttpDownLoadInfo httpDownLoadInfo=new HttpDownLoadInfo(bookRankSearchResult.getSmallImgUrl(),filePath,mBookRankDownLoadCallback);
			
				HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
			}
			
			
		}
		
		mBookRankGridView.setAdapter(mBookRankGridAdapter);
	}
	
	/**
	 * A new-book cover download success posts 4099 tagged with this callback, and the handler
	 * re-sets the new-book adapter so tiles pick up the new file. A failure posts 4100 with the
	 * error text, which ends any pull-to-refresh still running.
	 */
	private IHttpDownLoadListener mNewBookDownLoadCallback=new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mNewBookDownLoadCallback;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=errorMsg;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * Rank cover download results; the messages are the same as for the new-book download
	 * callback, with this callback as the tag.
	 */
	private IHttpDownLoadListener mBookRankDownLoadCallback=new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mBookRankDownLoadCallback;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=errorMsg;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * Recommended-book cover download results; success re-sets that grid's adapter.
	 */
	private IHttpDownLoadListener mRecommendBookDownLoadCallback=new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mRecommendBookDownLoadCallback;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=errorMsg;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * Recommended-journal cover download results; success re-sets that grid's adapter.
	 */
	private IHttpDownLoadListener mRecommendQiKanDownLoadCallback=new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mRecommendQiKanDownLoadCallback;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=errorMsg;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * E-book cover download results; success re-sets the e-book grid's adapter.
	 */
	private IHttpDownLoadListener mEBookDownLoadCallback=new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url,String filePath)
		{
			Message message=new Message();

			message.what=1*0x1000+3;
			message.obj=mEBookDownLoadCallback;

			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url,int totalSize,int downloaded,int downloadPercent)
		{

		}

		@Override
		public void onFailure(String url,String errorMsg)
		{
			Message message=new Message();

			message.what=1*0x1000+4;
			message.obj=errorMsg;
			
			mHandler.sendMessage(message);
		}

	};
	
	/**
	 * The single dispatcher for everything this fragment posts. Built with the no-argument Handler
	 * constructor, it runs on the looper of the thread that creates the fragment. Routing relies
	 * on msg.what (1 for tile taps; 4097 to 4100 for request and download results) and on
	 * comparing msg.obj by identity with this fragment's adapters and callbacks.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				/** Start, Grid列表项点击 */
				case 1:
				{
					if(msg.obj==mNewBookGridAdapter)
					{
						// The tapped tile's BookInfo arrives serialized under a fixed bundle key.
						// Its id is matched against marc numbers, and the first match is published
						// under DataStoreId_SearchSelect_Book before BookDetailActivity starts.
						BookInfo bookInfo=(BookInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

						for(int i=0;i<mNewBookSearchResultArrayList.size();i++)
						{
							NewBookSearchResult newBookSearchResult=mNewBookSearchResultArrayList.get(i);

							if(bookInfo.getId().equals(newBookSearchResult.getMarcNo()))
							{
								DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",newBookSearchResult);
								break;
							}
						}

						// The extra value names the source grid (BookDetail_NewBook,
						// BookDetail_BookRank or BookDetail_EBook), one per branch.
						Intent intent=new Intent(getActivity(),BookDetailActivity.class);

						intent.putExtra("BookDetail_Key","BookDetail_NewBook");

						startActivity(intent);
					}
					else if(msg.obj==mBookRankGridAdapter)
					{
						BookInfo bookInfo=(BookInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

						for(int i=0;i<mBookRankSearchResultArrayList.size();i++)
						{
							BookRankSearchResult bookRankSearchResult=mBookRankSearchResultArrayList.get(i);

							if(bookInfo.getId().equals(bookRankSearchResult.getMarcNo()))
							{
								DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",bookRankSearchResult);
								break;
							}
						}

						Intent intent=new Intent(getActivity(),BookDetailActivity.class);

						intent.putExtra("BookDetail_Key","BookDetail_BookRank");

						startActivity(intent);
					}
					else if(msg.obj==mEBookGridAdapter)
					{
						BookInfo bookInfo=(BookInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

						for(int i=0;i<mEBookSearchResultArrayList.size();i++)
						{
							EBookSearchResult ebookSearchResult=mEBookSearchResultArrayList.get(i);

							// E-book and recommended-book tiles carry the entry id instead of a
							// marc number, so those branches match on getId.
							if(bookInfo.getId().equals(ebookSearchResult.getId()))
							{
								DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",ebookSearchResult);
								break;
							}
						}

						Intent intent=new Intent(getActivity(),BookDetailActivity.class);

						intent.putExtra("BookDetail_Key","BookDetail_EBook");

						startActivity(intent);
					}
					else if(msg.obj==mRecommendBookGridAdapter)
					{
						BookInfo bookInfo=(BookInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

						for(int i=0;i<mRecommendbookSearchResultArrayList.size();i++)
						{
							RecommendbookSearchResult recommendbookSearchResult=mRecommendbookSearchResultArrayList.get(i);

							if(bookInfo.getId().equals(recommendbookSearchResult.getId()))
							{
								DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",recommendbookSearchResult);
								break;
							}
						}

						// Recommended books open QiKanDetailActivity with a "type" extra rather
						// than BookDetailActivity with BookDetail_Key.
						Intent intent=new Intent(getActivity(),QiKanDetailActivity.class);

						intent.putExtra("type","BookDetail_RecommendBook");

						startActivity(intent);
					}
					else if(msg.obj==mRecommendQiKanGridAdapter)
					{
						BookInfo bookInfo=(BookInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

						for(int i=0;i<mRecommendQiKanSearchResultArrayList.size();i++)
						{
							QiKanRecommendInfo recommendQiKanInfo=mRecommendQiKanSearchResultArrayList.get(i);
							// A journal is published as a new QiKanSearchResult that carries only
							// the id and cover path, under the separate
							// DataStoreId_SearchSelect_QiKan key.
							QiKanSearchResult qiKanSearchResult = new QiKanSearchResult();
							qiKanSearchResult.setId(recommendQiKanInfo.getId());
							qiKanSearchResult.setCoverPath(recommendQiKanInfo.getCoverPath());

							if(bookInfo.getId().equals(qiKanSearchResult.getId()))
							{
								DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan","Object");
								DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan",qiKanSearchResult);
								break;
							}
						}

						Intent intent=new Intent(getActivity(),QiKanDetailActivity.class);

						startActivity(intent);
					}
				}
				break;
				/** End, Grid列表项点击 */

				case 1*0x1000+2:
				{
					// Request failures (4098) end the refresh spinner. The ISBN search failure is
					// skipped, because its obj is the callback rather than a message string.
					if(msg.obj!=mQRSearchBookCallBack)
					{
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

						String errorMsg=(String)msg.obj;
					}
				}
				break;

				case 1*0x1000+3:
				{
					/** Start, 图像下载成功*/
					if(msg.obj==mNewBookDownLoadCallback)
					{
						// Re-setting the adapter makes the grid rebuild its tiles and pick up the
						// cover file that just finished downloading. This runs once per finished
						// download.
						mNewBookGridView.setAdapter(mNewBookGridAdapter);
					}
					else if(msg.obj==mBookRankDownLoadCallback)
					{
						mBookRankGridView.setAdapter(mBookRankGridAdapter);
					}
					else if(msg.obj==mEBookDownLoadCallback)
					{
						mEBookGridView.setAdapter(mEBookGridAdapter);
					}
					else if(msg.obj==mRecommendBookDownLoadCallback)
					{
						mRecommendBookGridView.setAdapter(mRecommendBookGridAdapter);
					}
					else if(msg.obj==mRecommendQiKanDownLoadCallback)
					{
						mRecommendQiKanGridView.setAdapter(mRecommendQiKanGridAdapter);
					}
					/** Start, 二维码相关任务*/
					else if(msg.obj==mQRSearchResultDownloadCallBack)
					{
						// source_type selects the screen. "1" opens e-book detail and waits for
						// its return with request code 2. "2" does nothing. "3" opens
						// recommended-book detail. Any other value opens book detail with
						// BookDetail_QRCode, using the object mTwoRequestCallBack already stored.
						if("1".equals(qrSearchResult.getSource_type()))
						{
							EBookSearchResult ebookSearchResult=new EBookSearchResult();
							ebookSearchResult.setId(qrSearchResult.getId());
							ebookSearchResult.setCoverPath(qrSearchResult.getCoverPath());
							ebookSearchResult.setEbookCoverPath("");
							ebookSearchResult.setAbs(qrSearchResult.getContents());
							ebookSearchResult.setAuthor(qrSearchResult.getAuthor());
							ebookSearchResult.setBh(qrSearchResult.getBh());
							ebookSearchResult.setClc(qrSearchResult.getClc());
							ebookSearchResult.setContents(qrSearchResult.getContents());
							ebookSearchResult.setFulltext(qrSearchResult.getFulltext());
							ebookSearchResult.setIco(qrSearchResult.getSmallImgUrl());
							ebookSearchResult.setImgs(qrSearchResult.getmImgs());
							ebookSearchResult.setIsbn(qrSearchResult.getISBN());
							ebookSearchResult.setPress(qrSearchResult.getPublisher());
							ebookSearchResult.setPubDate(qrSearchResult.getPubdata());
							ebookSearchResult.setSchoolBh(qrSearchResult.getSchool_bh());
							ebookSearchResult.setSourceType(qrSearchResult.getSource_type());
							ebookSearchResult.setTitle(qrSearchResult.getTitle());
							ebookSearchResult.setUrl(qrSearchResult.getUrl());
	                        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
	                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",ebookSearchResult);

	                        Intent intent=new Intent(getActivity(),BookDetailActivity.class);

	                        intent.putExtra("BookDetail_Key","BookDetail_EBook");

	                        // Request code 2 makes onActivityResult rebuild the views and reload
	                        // the shelf and lists when that screen returns.
	                        startActivityForResult(intent, 2);
						}
						else if("2".equals(qrSearchResult.getSource_type()))
						{
							//期刊类型不做处理
						}
						else if("3".equals(qrSearchResult.getSource_type()))
						{
							// Only the fields shown are copied; this replaces the object that
							// mTwoRequestCallBack stored under the same key.
							RecommendbookSearchResult mRecommendbookSearchResult= new RecommendbookSearchResult();
                           mRecommendbookSearchResult.setId(qrSearchResult.getId());
                           mRecommendbookSearchResult.setTitle(qrSearchResult.getTitle());
                           mRecommendbookSearchResult.setPress(qrSearchResult.getPublisher());
                           mRecommendbookSearchResult.setAuthor(qrSearchResult.getAuthor());
                           mRecommendbookSearchResult.setIsbn(qrSearchResult.getISBN());
                           mRecommendbookSearchResult.setBh(qrSearchResult.getBh());
                           mRecommendbookSearchResult.setCoverPath(qrSearchResult.getCoverPath());
                           
                          DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
                          DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",mRecommendbookSearchResult);

                           Intent intent=new Intent(getActivity(),QiKanDetailActivity.class);

                           intent.putExtra("type", "BookDetail_RecommendBook");

                           startActivity(intent);

						}
						else
						{
							// No new object is stored for this branch; the detail screen receives
							// the QRSearchResult published by mTwoRequestCallBack.
							Intent intent=new Intent(getActivity(),BookDetailActivity.class);

							intent.putExtra("BookDetail_Key","BookDetail_QRCode");

							startActivity(intent);
						}
					}
					else if(msg.obj==mQRSearchBookResultDownLoadCallback)
					{
						// The list is checked again because the download finishes after the
						// search; the first hit is opened with BookDetail_BookSearch.
						if(mBookSearchResultArrayList!=null&&mBookSearchResultArrayList.size()>0)
						{
							BookSearchResult bookSearchResult=mBookSearchResultArrayList.get(0);

							DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book","Object");
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",bookSearchResult);

							Intent intent=new Intent(getActivity(),BookDetailActivity.class);

							intent.putExtra("BookDetail_Key","BookDetail_BookSearch");

							startActivity(intent);
						}
					}
					/** End, 二维码相关任务*/
					/** End, 图像下载成功*/
				}
				break;

				case 1*0x1000+4:
				{
					// Download failures end the refresh spinner, except failures of the two
					// scan-related downloads.
					if(msg.obj!=mQRSearchResultDownloadCallBack && msg.obj!=mQRSearchBookResultDownLoadCallback)
					{
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

						String errorMsg=(String)msg.obj;
					}
				}
				break;

				/** Start, 4097处理Get操作成功处理 */
				case 1*0x1000+1:
				{
					// Each branch redraws its grid and then marks that section as loaded, so the
					// layout checks after the branches apply to it.
					if(msg.obj==mNewBookRequestCallBack)
					{
						updateNewBookListView();
						bNewBookLoaded=true;
					}
					else if(msg.obj==mBookRankRequestCallBack)
					{
						updateBookRankListView();
						bBookRankLoaded=true;
					}
					else if(msg.obj==mRecommendBookRequestCallBack)
					{
						updateRecommendBookListView();
						bRecommendBookLoaded=true;
					}
					else if(msg.obj==mEBookRequestCallBack)
					{
						updateEBookListView();
						bEBookLoaded=true;
					}
					else if(msg.obj==mRecommendQiKanRequestCallBack)
					{
						updateRecommendQiKanListView();
						bRecommendQiKanLoaded=true;
					}
					else if(msg.obj==mTwoRequestCallBack)
					{
						// Scan results start their cover downloads here; they have no grid to
						// redraw.
						handlerQRResultData();
					}
					else if(msg.obj==mQRSearchBookCallBack)
					{
						handlerSearchBookResultData();
					}

					// bBookRankLoaded only becomes true in builds that load the rank list, so this
					// pair lays out both grids there. Several of the checks below can fire for the
					// same message.
					if(bNewBookLoaded&&bBookRankLoaded)
					{
						setNewbookGridiewType();
						setBookRankGridiewType();
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
					}
					// Reached only after new books, e-books and recommended books have each been
					// drawn; the School_Nju check limits the one-row layouts here to that build.
					if(bNewBookLoaded&&bEBookLoaded&&bRecommendBookLoaded)
					{
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
						
						if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
						{
							setEbookGridiewType();
							setRecommendbookGridiewType();
							setNewbookGridiewType();
						}
					}
					// Once new books have loaded, every later 4097 message, including messages
					// from scans, re-applies the new-book layout and ends the refresh.
					if(bNewBookLoaded)
					{
						setNewbookGridiewType();
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
					}
					// Recommended journals are the only grid for School_Ccsu, so this check is
					// what ends refresh in that build.
					if(bRecommendQiKanLoaded)
					{
						setRecommendQiKanGridiewType();
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
					}
					
					// The e-book layout is re-applied on every 4097 message after the e-books
					// first load.
					if(bEBookLoaded)
					{
						setEbookGridiewType();
						mPullToRefreshScrollView.onPullDownRefreshComplete();
						mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
					}
				}
				break;
				/** End, 4097处理Get操作成功处理 */

				default:
				{

				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends no request itself. It publishes the keyword search parameters (src_type 0, type 0,
	 * page 1) under DataStoreId_SearchParam_Book and starts BookListActivity.
	 */
	private void searchBook()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		int scrType=0;
		int type=0;
		
		String name=mSearchEditText.getText().toString();

		param.put("action","get_book_search_detail");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("src_type",scrType);//原文类型
		param.put("type",type);//检索方式
		param.put("page",1);
		param.put("param",name);
		
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_Book","Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_Book",param);

		Intent intent=new Intent(getActivity(),BookListActivity.class);
		
		startActivity(intent);
	}
	
	private void searchBookByISBN(String isbn)
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		int scrType=0;
		// Type 3 is used for the scanned digits, where searchBook uses type 0 for typed keywords.
		int type=3;
		
		String name=mSearchEditText.getText().toString();
		
		param.put("action","get_book_search_detail");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("src_type",scrType);//原文类型
		param.put("type",type);//检索方式
		param.put("page",1);
		param.put("param",isbn);
		param.put("page",1);
		
		// Unlike searchBook, the request is queued here, and the result comes back through
		// mQRSearchBookCallBack instead of opening a list screen.
		HttpRequestInfo httpRequestInfo=new HttpRequestInfo(TelroFenDefines.HttpUrl,param,mQRSearchBookCallBack);

		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	/**
	 * Publishes the journal search parameters (type 0, page 1, 10 per page) under
	 * DataStoreId_SearchParam_QiKan, then opens QiKanListActivity with Book_QiKan as the Book_Key
	 * extra.
	 */
	private void searchQiKan()
	{
		HashMap<String,Object> param=new HashMap<String,Object>();

		String name=mSearchEditText.getText().toString();

		param.put("action","get_jour_search_detail");
		param.put("school_bh",TelroFenDefines.School_Key);
		param.put("p_num",10);
		param.put("type",0);
		param.put("page",1);
		param.put("param",name);
		
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_QiKan","Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_QiKan",param);

		Intent intent=new Intent(getActivity(),QiKanListActivity.class);
		intent.putExtra(TelroFenDefines.Book_Key,TelroFenDefines.Book_QiKan);
		startActivity(intent);
	}

	private AdapterView.OnItemSelectedListener mOnItemSelectedListener=new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
		{
			// Only records the position; the search button and the keyboard action read it when a
			// search starts.
			mSearchSpinnerIndex=position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};
	
	private android.view.View.OnClickListener mOnClickListener=new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves every clickable view and dispatches by identity comparison with
			// the stored view fields.
			if(v==mSearchButton)
			{
				String name=mSearchEditText.getText().toString();

				/** Start, 2.1内容为空处理 */
				if(TextUtils.isEmpty(name))
				{
					Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_LONG).show();
				}
				else
				{
					if(mSearchSpinnerIndex==0)
					{
						searchBook();
					}
					else if(mSearchSpinnerIndex==1)
					{
						searchQiKan();
					}
				}
			}
			else if(v==mQRScanImageBtn)
			{
	        	// Both scan entries check camera access first and start CaptureActivity with
	        	// request code 1; onActivityResult handles its result.
	        	if(isCameraCanUse())
	        	{
	        		Intent intent=new Intent(getActivity(),CaptureActivity.class);
	
	        		startActivityForResult(intent,1);
	        	}
	        	else
	        	{
	        		Toast.makeText(getActivity(),"请开启相机使用权限！",Toast.LENGTH_SHORT).show();
	        	}
			}
			else if(v==mQRScanLL)
			{
	        	if(isCameraCanUse())
	        	{
	        		Intent intent=new Intent(getActivity(),CaptureActivity.class);
	
	        		startActivityForResult(intent,1);
	        	}
	        	else
	        	{
	        		Toast.makeText(getActivity(),"请开启相机使用权限！",Toast.LENGTH_SHORT).show();
	        	}
			}
			/** Start, 底部按钮和上面快捷栏点击事件 */
			else if(v==mTuShuImageView||v==mTuShuBtn)
			{
				// Each shortcut, whether the layout or its image button, opens SearchActivity with
				// the matching Book_Key value.
				Intent intent=new Intent(getActivity(),SearchActivity.class);

				intent.putExtra(TelroFenDefines.Book_Key,TelroFenDefines.Book_Tushu);

				startActivity(intent);
			}
			else if(v==mQiKanImageView||v==mQiKanBtn)
			{
				Intent intent=new Intent(getActivity(),SearchActivity.class);

				intent.putExtra(TelroFenDefines.Book_Key,TelroFenDefines.Book_QiKan);

				startActivity(intent);
			}
			else if(v==mWenXianImageView||v==mWenXianBtn)
			{
				Intent intent=new Intent(getActivity(),SearchActivity.class);
				
				intent.putExtra(TelroFenDefines.Book_Key,TelroFenDefines.Book_WenXian);

				startActivity(intent);
			}
			else if(v==mLunWenImageView||v==mLunWenBtn)
			{
				Intent intent=new Intent(getActivity(),SearchActivity.class);

				intent.putExtra(TelroFenDefines.Book_Key,TelroFenDefines.Book_LunWen);

				startActivity(intent);
			}
			/** End, 底部按钮和上面快捷栏点击事件 */

			else if(v==mSuperImageBtn)
			{
				// Launches another installed app by package name through CmnObjectFuncs.
				CmnObjectFuncs.openAppByPackageName(getActivity(),"com.superlib");
			}
			else if(v==mApabiImageBtn)
			{
				CmnObjectFuncs.openAppByPackageName(getActivity(),"com.founder.apabi.reader");
			}
			else if(v==mNewBookMoreTextView)
			{
				Intent intent=new Intent(getActivity(),BookMoreListActivity.class);
				
				// The stored filter has the form "first&&second". The part before && becomes
				// IntentParam_User1, and the second part minus its first character becomes
				// IntentParam_User2, so "x&&_y" gives "x" and "y". Without && no extras are sent
				// and the list opens unfiltered.
				String strValue=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_Subject_Classify_NewBook","");
				
				if(!TextUtils.isEmpty(strValue)&&strValue.contains("&&"))
				{
					String []strings=strValue.split("&&");
					
					intent.putExtra("IntentParam_User1",strings[0]);
					intent.putExtra("IntentParam_User2",strings[1].substring(1));
				}

				startActivity(intent);
			}
			else if(v==mBookRankMoreTextView)
			{
				Intent intent=new Intent(getActivity(),BookRankListActivity.class);
				
				String strValue=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_Subject_Classify_BookRank","");
				
				if(!TextUtils.isEmpty(strValue)&&strValue.contains("&&"))
				{
					String []strings=strValue.split("&&");
					
					intent.putExtra("IntentParam_User1",strings[0]);
					intent.putExtra("IntentParam_User2",strings[1].substring(1));
				}

				startActivity(intent);
			}
			else if(v==mEBookMoreTextView)
			{
				Intent intent=new Intent(getActivity(),EBookMoreListActivity.class);
				
				String strValue=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_Subject_Classify_EBook","");
				
				if(!TextUtils.isEmpty(strValue)&&strValue.contains("&&"))
				{
					String []strings=strValue.split("&&");
					
					intent.putExtra("IntentParam_User1",strings[0]);
					intent.putExtra("IntentParam_User2",strings[1].substring(1));
				}

				startActivity(intent);
			}
			else if(v==mRecommendBookMoreTextView)
			{
				Intent intent=new Intent(getActivity(),RecommendBookMoreListActivity.class);
				
				// The recommended-book list reads its filter from the
				// SharedPreferences_Subject_Classify_QiKan key.
				String strValue=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_Subject_Classify_QiKan","");
				
				if(!TextUtils.isEmpty(strValue)&&strValue.contains("&&"))
				{
					String []strings=strValue.split("&&");
					
					intent.putExtra("IntentParam_User1",strings[0]);
					intent.putExtra("IntentParam_User2",strings[1].substring(1));
				}

				startActivity(intent);
			}
			else if(v==mRecommendQikanMoreTextView)
			{
				Intent intent=new Intent(getActivity(),RecommendQiKanNewMoreListActivity.class);
				
				String strValue=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_Subject_Classify_RecomQiKan","");
				
				if(!TextUtils.isEmpty(strValue)&&strValue.contains("&&"))
				{
					String []strings=strValue.split("&&");
					
					intent.putExtra("IntentParam_User1",strings[0]);
					intent.putExtra("IntentParam_User2",strings[1].substring(1));
				}

				startActivity(intent);
			}
		}
	};

	/**
	 * Request 1 is the scanner and request 2 is the e-book detail opened from a scan. super is
	 * called after the switch in every case.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		switch(requestCode)
		{
			case 1:
			{
				// A null result (for example, the scanner was cancelled without data) does
				// nothing.
				if(null!=data)
				{
					Toast.makeText(getActivity(),"信息处理中...",Toast.LENGTH_SHORT).show();
					
					String value=data.getStringExtra("DataStoreId_Key");

					// An all-digit result is treated as an ISBN; anything else is taken as Base64
					// text that decodes, as GB2312, into a request URL.
					boolean isNum = value.matches("[0-9]+");

					if(!isNum)
					{
						byte []bytes=null;
						
						try
						{
							bytes = Base64.decode(value,Base64.DEFAULT);
						}
						catch(Exception e)
						{
							e.printStackTrace();
							// A decode failure leaves the switch, so nothing is requested;
							// super.onActivityResult still runs after it.
							break;
						}

						String url=null;
						
						HashMap<String,Object> param = null;
						
						try
						{
							url=new String(bytes,"GB2312");
							param=new HashMap<String,Object>();
						}
						catch(UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						
						// The decoded URL is requested with an empty parameter map, and the answer
						// goes to mTwoRequestCallBack.
						HttpRequestInfo httpRequestInfo=new HttpRequestInfo(url,param,mTwoRequestCallBack);

						HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

					}
					else
					{
						//发送二维码扫描后的isbn信息
						searchBookByISBN(value);
					}
				}
			}
			break;

			case 2:
			{
				// Rebuilds the views and adapters, reloads the local shelf, and redraws each
				// section. Sections whose lists are still filled are redrawn from memory without a
				// server request.
				initView();
				queryLocalEBookList();
				updateData();
			}
			break;

			default:
			{

			}
			break;
		}

		super.onActivityResult(requestCode,resultCode,data);
	}
}
