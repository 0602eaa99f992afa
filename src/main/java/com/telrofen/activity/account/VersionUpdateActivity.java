/*
 * Shows the installed app version and, on request, asks the server whether a newer release or test
 * build exists, then offers to download it. A click shows a loading dialog and queues an HTTP
 * request whose listener parses the JSON reply into mDowninfo or mDownBetaInfo. The listener then
 * posts a message to mHandler, where all UI follow-up runs. If the server's build code beats the
 * installed one, a confirm dialog is shown and mSelectedInfo is set. Its OK button routes back
 * through mHandler to downloadApp, which reads mSelectedInfo, so a dialog must be shown before a
 * download starts.
 */
package com.telrofen.activity.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.DownloadInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {
	// 设置 变量
	private TextView versionTV = null; // 版本号文本
	/**
	 * Clicking this row starts the release-build check.
	 */
	private LinearLayout updateVersionLL = null; // 更新版本控件
	/**
	 * Clicking this row starts the test-build check.
	 */
	private LinearLayout updateBataLL = null;// 更新测试版本控件

	/**
	 * Shown in versionTV with a leading "V".
	 */
	private String mVisionName = null; // 版本号
	/**
	 * An update is offered only when the server's code is strictly greater than this value.
	 */
	private int mVisionCode = 0; // 版本号 
	/**
	 * Set from the first element of "content" in a release reply. A fresh, empty object is stored
	 * whenever error_code is 0 and content exists, even if the array is empty; its empty version
	 * then reads as up to date.
	 */
	private DownloadInfo mDowninfo = null;
	private Dialog mDownloadDialog = null; // 更新对话框
	private Dialog mLoadingDialog = null; // 加载对话框
	/**
	 * Stays null, or keeps its previous value, when error_code is nonzero or content is absent;
	 * the handler reports null as no permission.
	 */
	private DownloadInfo mDownBetaInfo = null;
	/**
	 * Assigned only when a confirm dialog is shown; downloadApp reads its path.
	 */
	private DownloadInfo mSelectedInfo = null; // 待下载的版本信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_update);
		// Must run before bindViews, which reads mVisionName; initViews must also precede
		// bindViews so versionTV is found.
		initData();
		initViews();
		bindViews();
	}

	private void initData() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Concatenating with "" turns a null versionName into the text "null" rather than
			// null.
			mVisionName = "" + info.versionName;
			mVisionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mVisionName = "1.0";
			mVisionCode = 138;
			e.printStackTrace();
		}
	}

	private void initViews() {
		// 设置 标题
		updateTitle("版本更新");
		updateLeftImageView(R.drawable.com_title_back);
		// 设置 变量
		versionTV = (TextView) findViewById(R.id.avu_tv_version);
		updateVersionLL = (LinearLayout) findViewById(R.id.avu_ll_update_version);
		updateBataLL = (LinearLayout) findViewById(R.id.avu_ll_update_bata);

		updateVersionLL.setOnClickListener(this);
		updateBataLL.setOnClickListener(this);
		
		// Created once here; onClick shows it and every query outcome hides it.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void bindViews() {
		versionTV.setText("V"+mVisionName);
	}

	/**
	 * The reply is delivered to mDownloadCallBack.
	 */
	private void queryUpdateVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "get_apk_update");
		params.put("school_bh", TelroFenDefines.School_Key);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mDownloadCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void queryUpdateBata() {
		String username="";
		// Stored login text is expected as username, "%%", then more text. If it is empty, the
		// login screen is opened in manual mode instead of querying.
		String usernameAndPwd = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
		if (usernameAndPwd.isEmpty()) {
			if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
				mLoadingDialog.hide();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("IntentParam_User1", "StartMode_Manual");
			startActivity(intent);
		} else {
			// split can return an empty array, e.g. for the stored text "%%", leaving username
			// empty. For "user1%%pw" the username is "user1".
			String[] userdata = usernameAndPwd.split("%%");
			if(userdata!=null&&userdata.length>0)
				username = userdata[0];
			if (TextUtils.isEmpty(username)) {
				if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
					mLoadingDialog.hide();
				Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "get_test_apk");
			params.put("school_bh", TelroFenDefines.School_Key);
			params.put("username", username);
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mDownloadBetaCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * A JSONException, including a missing error_code or item key, is routed through onFailure so
	 * the loading dialog still hides and a message is shown.
	 */
	private IHttpRequestListener mDownloadCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			try {

				JSONObject jsonObject = new JSONObject(value);
				// Only the first array element is read; on a nonzero error_code, mDowninfo keeps
				// whatever the previous query stored.
				if (jsonObject.getInt("error_code") == 0 && jsonObject.has("content")) {
					JSONArray jsonArray = jsonObject.optJSONArray("content");
					mDowninfo = new DownloadInfo();
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonItem = (JSONObject) jsonArray.get(0);
						mDowninfo.setId(jsonItem.getInt("id"));
						mDowninfo.setCreate_time(jsonItem.getString("create_time"));
						mDowninfo.setVersion(jsonItem.getString("version"));
						mDowninfo.setCode(jsonItem.getInt("code"));
						mDowninfo.setPath(jsonItem.getString("path"));
					}
				}
			} catch (JSONException e) {
				onFailure("数据解析失败！");
				e.printStackTrace();
				return;
			}

			Message msg = new Message();
			msg.what = 4097; // 查询完成
			// The listener itself is passed as obj so the handler can tell which query finished.
			msg.obj = mDownloadCallBack;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(String value) {

			Message msg = new Message();
			msg.what = 4098; // 查询失败
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Same parsing as mDownloadCallBack, but it fills mDownBetaInfo and answers the per-user
	 * test-build query.
	 */
	private IHttpRequestListener mDownloadBetaCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			try {

				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.getInt("error_code") == 0) {
					if (jsonObject.has("content")) {
						JSONArray jsonArray = jsonObject.optJSONArray("content");
						mDownBetaInfo = new DownloadInfo();
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject jsonItem = (JSONObject) jsonArray.get(0);
							mDownBetaInfo.setId(jsonItem.getInt("id"));
							mDownBetaInfo.setCreate_time(jsonItem.getString("create_time"));
							mDownBetaInfo.setVersion(jsonItem.getString("version"));
							mDownBetaInfo.setCode(jsonItem.getInt("code"));
							mDownBetaInfo.setPath(jsonItem.getString("path"));
						}
					}
				}
				else {
				    jsonObject.getInt("error_code");
				}
			} catch (JSONException e) {
				onFailure("数据解析失败！");
				e.printStackTrace();
				return;
			}

			Message msg = new Message();
			msg.what = 4097; // 查询完成
			// Identifies this reply as the test-build query to the handler.
			msg.obj = mDownloadBetaCallBack;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(String value) {

			Message msg = new Message();
			msg.what = 4098; // 查询失败
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Built without a Looper, it binds to the creating thread's looper, the activity's main
	 * thread, so network replies and dialog buttons both reach UI code here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询完成
			case 4097:
				if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
					mLoadingDialog.hide();
				if(msg.obj == mDownloadCallBack){
					// An empty version, as from an empty content array, is treated as already up
					// to date.
					if (mDowninfo != null && !TextUtils.isEmpty(mDowninfo.getVersion())) {
						if (mDowninfo != null && !TextUtils.isEmpty(mDowninfo.getVersion())
								&& mVisionCode < mDowninfo.getCode()) {
							showDownloaddialog(mDowninfo.getVersion());
						} else {
							Toast.makeText(VersionUpdateActivity.this, "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(VersionUpdateActivity.this, "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
					}
				}else if(msg.obj == mDownloadBetaCallBack){
					if (mDownBetaInfo!=null){
						// Example: installed code 140 and server code 141 show the dialog; a
						// server code of 140 shows the up-to-date toast.
						if (!TextUtils.isEmpty(mDownBetaInfo.getVersion()) && mVisionCode < mDownBetaInfo.getCode()) {
							showDownloadBetadialog(mDownBetaInfo.getVersion());
						} else {
							Toast.makeText(VersionUpdateActivity.this, "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(VersionUpdateActivity.this,"抱歉您没有此权限！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// 查询失败
			case 4098:
				if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
					mLoadingDialog.hide();
				// For failures obj holds the error text from onFailure.
				Toast.makeText(VersionUpdateActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// 确认下载
			case 17:
				downloadApp();
				break;
			// 取消下载
			case 18:
				mDownloadDialog.hide();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	

	@Override
	public void onLeftImageViewClicked(View vClicked) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Closes any confirm dialog so its window does not outlive the activity.
		if (mDownloadDialog != null)
			mDownloadDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 显示提示更新对话框
	 */
	protected void showDownloaddialog(String string) {
	    // The update dialog appears only when the school key is listed in UpdateSchools; otherwise
	    // the up-to-date toast is shown even when a newer build exists.
	    if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key))
	    {
	        // Fixes which build the OK button will download.
	        mSelectedInfo = mDowninfo;
	        // Any earlier confirm dialog is dismissed so only one is open at a time.
	        if (mDownloadDialog != null)
	            mDownloadDialog.dismiss();
    		mDownloadDialog = createNormalAskWithTitleDialog(VersionUpdateActivity.this, mHandler, "是否立即升级", "发现新版本V"
    				+ string);
    		mDownloadDialog.show();
	    }
	    else 
        {
	        Toast.makeText(VersionUpdateActivity.this, "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
        }
	}
	
	
	/**
	 * 显示提示更新测试版本对话框
	 */
	protected void showDownloadBetadialog(String string) {
	    // Same school gate as showDownloaddialog.
	    if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key))
        {
            // The test build becomes the download target.
            mSelectedInfo = mDownBetaInfo;
            if (mDownloadDialog != null)
                mDownloadDialog.dismiss();
            mDownloadDialog = createNormalAskWithTitleDialog(VersionUpdateActivity.this, mHandler, "是否立即升级", "发现最新测试版本V"+ string);
            mDownloadDialog.show();
        }
        else 
        {
            Toast.makeText(VersionUpdateActivity.this, "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * 创建带标题的消息提示对话框
	 * 
	 * @param context
	 * @param handler
	 * @param msg
	 * @param title
	 */
	private Dialog createNormalAskWithTitleDialog(Context context, Handler handler, String msg, String title) {
		// Callers pass the question as msg, which fills the main text, and the version line as
		// title. The buttons post message 18 or 17 to the given handler with the dialog as obj.
		final Handler handlerFinal = handler;
		final Dialog dialog = new Dialog(context, R.style.customdialog);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_setting_dialog_normal_ask, null);

		TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_ask_textview_main);
		textView.setText(msg);

		TextView dialogtitle = (TextView) layout.findViewById(R.id.dialog_normal_ask_title);
		dialogtitle.setText(title);

		Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_ask_cancle_button);

		Button okButton = (Button) layout.findViewById(R.id.dialog_normal_ask_ok_button);

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 18; // 取消下载
				msg.obj = dialog;
				handlerFinal.sendMessage(msg);
				// Cancel hides the dialog itself as well; the OK path leaves hiding to
				// downloadApp.
				dialog.hide();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 17; // 确认下载
				msg.obj = dialog;
				handlerFinal.sendMessage(msg);
			}
		});

		// Non-cancelable, so only the two buttons can close it.
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return dialog;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void downloadApp() {
		mDownloadDialog.hide();
		DownloadManager dm = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
		// Relies on mSelectedInfo having been set by one of the show-dialog methods.
		Uri uri = Uri.parse(mSelectedInfo.getPath());
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// Every download goes to the same fixed name under the public Downloads folder.
		request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "AppUpdate/Library.apk");
		// This later call replaces the visibility set above, so the notification stays after the
		// download completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// The download id returned here is not kept.
		dm.enqueue(request);
	}

	@Override
	public void onClick(View v) {
		// The loading dialog is shown before either query; each outcome of that query hides it
		// again.
		if(mLoadingDialog!=null&&!mLoadingDialog.isShowing())
			mLoadingDialog.show();
		if (v == updateVersionLL) {
			queryUpdateVersion();
		} else if (v == updateBataLL) {
			queryUpdateBata();
		}
	}

}
