/*
 * Shows the images for one navigation entry and lets the user switch between them with a row of
 * selector tabs. onCreate reads the entry from DataStoreOpt using the key in the intent, and
 * initView queues a detail request for that entry's id. The reply is parsed into mResultArrayList
 * and posted as 4097. The handler then queues one image download per result into the cache
 * directory and counts 4099 successes until the count matches the number of results, then shows
 * image 0. A selector tap is matched by title against the results to choose which cached image to
 * show.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ImageTouchView;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.NavigationDetailSearchResult;
import com.telrofen.vo.service.SelectorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDetailActivity extends BaseActivity {
	private SimpleListItem mSimpleListItem = null;
	private Dialog mLoadingDialog = null;
	private ImageTouchView mImageView = null;
	private ArrayList<NavigationDetailSearchResult> mResultArrayList = new ArrayList<NavigationDetailSearchResult>();
	private ArrayList<String> mImagePathArrayList = new ArrayList<String>();
	/**
	 * Counts successful downloads since the last detail reply. The 4097 case resets it, and it is
	 * compared with mResultArrayList.size() to tell when every image has arrived.
	 */
	private int mDownloadCount = 0;
	
	private SelectorGridAdapter mSelectorGridAdapter = null;
	private GridView mSelectorGridView = null;
	
	
	private int state_height;
	private ViewTreeObserver viewTreeObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_navigationdetail);
		// 初始化数据
		String dataStoreId = getIntent().getStringExtra(
				"IntentParam_User1");
		// The entry comes from the shared DataStoreOpt store, keyed by the string in the intent
		// extra. Its display name becomes the title and its id becomes the query parameter.
		mSimpleListItem = (SimpleListItem) DataStoreOpt.getInstance()
				.getDataStore(dataStoreId);
		initData();
		initView();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
	}
	

	/**
	 * UI初始化
	 */
	private void initView() {
		// titlebar
		updateTitle(mSimpleListItem.getDisplayName());
		updateLeftImageView(R.drawable.com_title_back);
		mImageView = (ImageTouchView) findViewById(R.id.activity_news_navigationdetail_imageview);
		// 过滤器
		int selectorHeight = (int) getResources().getDimension(
				R.dimen.value_30dp);
		int selectorBackgroundColor = getResources().getColor(
				R.color.color_white);
		int selectorUnFocusTextSize = (int) getResources().getDimension(
				R.dimen.textsize_26px);
		int selectorUnFocusTextColor = getResources().getColor(
				R.color.textcolor_737373);
		int selectorFocusTextSize = (int) getResources().getDimension(
				R.dimen.textsize_26px);
		int selectorFocusTextColor = getResources().getColor(
				R.color.textcolor_filter);
		
		// The adapter receives mHandler; the Handler_SelectorItemClicked case reads a SelectorInfo
		// from the message bundle.
		mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", this,mHandler);
		mSelectorGridAdapter.updateDisplay(selectorHeight, selectorBackgroundColor,
				selectorUnFocusTextSize, selectorUnFocusTextColor,
				selectorFocusTextSize, selectorFocusTextColor);
		mSelectorGridView = (GridView) findViewById(R.id.activity_news_navigationdetail_gridview_type);
		mSelectorGridView.setAdapter(mSelectorGridAdapter);

		// Dialog
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		// 请求
		queryNavigationDetail();
	}


	/**
	 * 查询导航的具体内容
	 */
	private void queryNavigationDetail() {
		// The dialog stays up until the handler hides it: on an empty reply, on a failure, or
		// after the last successful download.
		mLoadingDialog.show();
		HashMap param = new HashMap();
		param.put("action", "get_campus_detail");
		param.put("school_bh", TelroFenDefines.School_Key);
		param.put("id", mSimpleListItem.getId());
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl, param, mRequestCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override 
		public void onClick(View view) {
		}
	};
	

	/**
	 * 下载导航的图片
	 */
	private void downloadNavigationDetailImage() {
		// Rebuilds the selector with one column per result, so all the tabs sit in a single row.
		mSelectorGridAdapter.removeAll();
		mSelectorGridView.setNumColumns(mResultArrayList.size());
		for (int i = 0; i < mResultArrayList.size(); i++) {
			NavigationDetailSearchResult instance = mResultArrayList.get(i);
			// The cache file is named after the last path segment of the URL. For example,
			// ".../maps/f2.png" is saved as Const_Cache_Dir + "f2.png".
			String filePath = TelroFenDefines.Const_Cache_Dir
					+ instance.getImageUrl().split("/")[instance.getImageUrl()
							.split("/").length - 1];
			// Path i belongs to result i and selector tab i; updateNavigationDetailImage and the
			// selector case rely on this pairing.
			mImagePathArrayList.add(filePath);
			mSelectorGridAdapter.addItem(new SelectorInfo(instance.getTitle(),-1,false));
			
			HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
					instance.getImageUrl(), filePath, mDownLoadCallback);
			// All downloads are queued at once, and each one later posts either 4099 or 4100 to
			// the handler.
			HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
		}
		mSelectorGridView.setAdapter(mSelectorGridAdapter);
	}

	/**
	 * 更新图片的内容
	 */
	private void updateNavigationDetailImage(int floor) {
		// Highlights tab floor and decodes its cached file if it exists; otherwise a short toast
		// is shown. floor must be a valid index into mImagePathArrayList.
		mSelectorGridAdapter.updateSelectorIndex(floor);
		String filePath = mImagePathArrayList.get(floor);
		File file = new File(filePath);
		if (file.exists()) {
			mImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
		} else {
			Toast.makeText(NavigationDetailActivity.this, "获取楼层信息失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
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
		// Drops pending messages so that no queued reply touches the views or the dialog after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
	

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:{
				// An empty content array skips downloading and only hides the dialog, so no image
				// is shown.
				if(mResultArrayList.isEmpty()){
					mLoadingDialog.hide(); 
				}else {
					// Reset before the new downloads are queued, so counts from an earlier batch
					// are not added in.
					mDownloadCount = 0;
					downloadNavigationDetailImage();
				}
			}break;
			case 4098:{
				String value = (String)msg.obj;
				ToastOpt.CreateToast(NavigationDetailActivity.this, value);
				mLoadingDialog.hide();
			}break;
			// 下载回调(图片)
			case 4099: {
				mDownloadCount++;
				// Only successes are counted. For example, with 3 results, the third 4099 shows
				// image 0 and hides the dialog; a failed download posts 4100 instead and is not
				// counted.
				if (mDownloadCount == mResultArrayList.size()) {
					// 更新图片
					updateNavigationDetailImage(0);
					mLoadingDialog.hide();
				}
			}
			break;
			case 4100: {
				String value = (String)msg.obj;
				Toast.makeText(NavigationDetailActivity.this, value, Toast.LENGTH_SHORT).show();
				mLoadingDialog.hide();
			}
			break;
			//更新楼层
			case TelroFenDefines.Handler_SelectorItemClicked:{
				SelectorInfo selectorInfo = (SelectorInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");
				// Matches by title, so the first result with an equal title wins, and no match
				// leaves the image unchanged.
				for(int i = 0;i < mResultArrayList.size();i++){
					if(selectorInfo.getName().equals(mResultArrayList.get(i).getTitle())){
						//找到对应的选项，更新选项和图片
						updateNavigationDetailImage(i);
						break;
					}
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 查询回调
	 */
	private IHttpRequestListener mRequestCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				// Cleared before the error check, so a rejected or malformed reply leaves the list
				// empty or only partly filled with new items.
				mResultArrayList.clear();
				JSONObject resultObject = new JSONObject(value);
				// A nonzero error_code or a missing field goes to onFailure, whose text the
				// handler shows as a toast.
				if (resultObject.getInt("error_code") == 0) {
					// 成功
					JSONArray jsonArray = resultObject
							.getJSONArray("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						NavigationDetailSearchResult instance = new NavigationDetailSearchResult();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						instance.setId(jsonObject.getString("id"));
						instance.setTitle(jsonObject.getString("title"));
						instance.setImageUrl(jsonObject.getString("img_url"));
						instance.setContent(jsonObject.getString("content"));
						mResultArrayList.add(instance);
					}
					Message message = new Message();
					message.what = 4097;
					message.obj = mRequestCallBack;
					mHandler.sendMessage(message);
				} else {
					this.onFailure("信息获取失败！");
				}
			} catch (JSONException e) {
				this.onFailure("信息获取失败！");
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
	 * 下载回调
	 */
	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String value) {
			// url and value are not passed on, because the handler only needs to count successes.
			Message message = new Message();
			message.what = 4099;
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(String url, String value) {
			Message message = new Message();
			// The failure text rides in obj, and the 4100 case shows it as a toast before hiding
			// the dialog.
			message.what = 4100;
			message.obj = value;
			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url, int progress, int current, int total) {

		}
	};
}
