/*
 * Shows the borrowing rules in a list, fetched once each time the screen is created. onCreate sets
 * the shared list layout. initView then builds the adapter and dialog and calls queryListView,
 * which needs a stored session and queues one request with mCallBack as its listener. onSuccess
 * parses the JSON reply into mSearchResultArrayList and posts code 4097 to mHandler, and every
 * error path posts 4098 through onFailure. handleMessage then either refills the adapter from that
 * list or shows the no-network layout.
 */
package com.telrofen.activity.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.UiUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.account.BorrowRulesListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BorrowRulesSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借阅规则
 * 
 */
public class BorrowRulesActivity extends BaseActivity {
	/* 布局变量 定义区域 */
	private RelativeLayout mRelativeLayout = null;
	private ListView mListView = null;
	/* 其他变量 定义区域 */
	private BorrowRulesListAdapter mListAdapter = null;
	/**
	 * Filled by onSuccess and read by updateListView; it is cleared at the start of every reply,
	 * so a reply never adds to an earlier reply's rows.
	 */
	private ArrayList<BorrowRulesSearchResult> mSearchResultArrayList = new ArrayList<BorrowRulesSearchResult>();
	/**
	 * Cancelable progress dialog, shown only when a request is actually queued and hidden by
	 * either handler branch.
	 */
	private Dialog mLoadingDialog = null;

	/*
	 * 重写父类方法区 ------------------------------------------------------------每次点击勿修改
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls depend on it.
		setContentView(R.layout.activity_cmn_listview);
		initData();
		initView();
	}

	/*
	 * 重写父类方法区 ------------------------------------------------------------结束
	 */

	/*
	 * 初始化方法区 ------------------------------------------------------------每次点击勿修改
	 */
	// 初始化数据
	private void initData() {

	}

	// 初始化视图
	private void initView() {
		/* 初始化控件 */
		updateTitle("借阅规则");
		updateLeftImageView(R.drawable.com_title_back);
		// mHandler already exists here because field initializers run before onCreate, so the
		// adapter gets the same handler the callback posts to.
		mListAdapter = new BorrowRulesListAdapter(this, mHandler);
		mListView = (ListView) findViewById(R.id.activity_cmn_list_listview);
		mListView.setAdapter(mListAdapter);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		// Created before queryListView runs, because that method shows it when a session exists.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		/* 执行操作 */
		queryListView();
	}

	/*
	 * 初始化方法区 ------------------------------------------------------------结束
	 */

	/*
	 * 私有方法区 ------------------------------------------------------------每次点击勿修改
	 */
	private void queryListView() {
		HashMap<String, Object> httpParams = new HashMap<String, Object>();
		String session = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);
		// Without a session no request is made: the user is told to log in again, the no-network
		// layout is shown and the loading dialog never appears.
		if (session == null) {
			Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
			mRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			mLoadingDialog.show();
			httpParams.put("action", "get_borrow_rule");
			httpParams.put("school_bh", TelroFenDefines.School_Key);
			httpParams.put("session", session);
			httpParams.put("act", 3);
			// The reply comes back through mCallBack rather than as a return value, so this method
			// ends as soon as the request is queued.
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, httpParams, mCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	private void updateListView() {
		// The adapter is cleared before adding, so each reply replaces the shown rows rather than
		// extending them.
		mListAdapter.removeAll();
		mListAdapter.addItemArrayList(mSearchResultArrayList);
		mListAdapter.notifyDataSetChanged();
		UiUtil.setListViewHeightBasedOnChildren(mListView);
	}

	/*
	 * 私有方法区 ------------------------------------------------------------结束
	 */

	/*
	 * 回调方法区 ------------------------------------------------------------每次点击慎修改
	 */
	private IHttpRequestListener mCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String result) {
			try {
				mSearchResultArrayList.clear();
				JSONObject jsonObject = new JSONObject(result);
				// When error_code is not 0, only the failure message is posted.
				if (jsonObject.getInt("error_code") == 0) {
					// A successful reply without content leaves the list empty but still posts
					// success, so the view is redrawn with no rows.
					if (jsonObject.has("content")) {
						JSONArray jsonArray = jsonObject.optJSONArray("content");
						// If content is present but not an array, optJSONArray gives null and the
						// loop ends at once, again leaving an empty list.
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							BorrowRulesSearchResult searchResult = new BorrowRulesSearchResult();
							// Any missing field throws JSONException, which stops the loop and
							// posts the failure message; rows parsed before it stay in the list.
							JSONObject obj = (JSONObject) jsonArray.get(i);
							searchResult.setGzmc(obj.getString("gzmc"));
							searchResult.setSygcd(obj.getString("sygcd"));
							searchResult.setLtlx(obj.getString("ltlx"));
							// zdcs and jq must be numbers or numeric strings; any other value
							// throws and takes the failure path.
							searchResult.setZdcs(obj.getInt("zdcs"));
							searchResult.setJq(obj.getInt("jq"));
							searchResult.setYy(obj.getString("yy"));
							searchResult.setXj(obj.getString("xj"));
							searchResult.setRuleNo(obj.getString("rule_no"));
							mSearchResultArrayList.add(searchResult);
						}
					}
				} else {
					// The return stops a success message from also being posted after the failure
					// one.
					onFailure("数据获取失败！");
					return;
				}
				// Only reached when error_code is 0. msg.obj carries mCallBack so handleMessage
				// can tell this reply apart from other 4097 messages.
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = mCallBack;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				// For example, with three rows where the third lacks jq, two rows stay in
				// mSearchResultArrayList, but only 4098 is posted, so the adapter is not refilled
				// with them.
				onFailure("数据获取失败！");
			}
		}

		@Override
		public void onFailure(String message) {
			// Posts the text under code 4098 so that the view changes happen in handleMessage
			// rather than in the callback.
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}
	};

	/*
	 * 回调方法区 ------------------------------------------------------------结束
	 */

	/*
	 * 消息处理区 ------------------------------------------------------------每次点击慎修改
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is bound to the looper of the thread that constructs the activity, so
			// these view changes run on that thread.
			switch (msg.what) {
			case 4097:
				mRelativeLayout.setVisibility(View.GONE);
				// Success always hides the no-network layout, but only a message carrying
				// mCallBack closes the dialog and refills the list.
				if (msg.obj == mCallBack) {
					mLoadingDialog.hide();
					updateListView();
				}
				break;
			case 4098:
				String strMsg = (String) msg.obj;
				// The no-network layout is shown for every failure, including a nonzero error_code
				// or unparsable JSON.
				mRelativeLayout.setVisibility(View.VISIBLE);
				mLoadingDialog.hide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 消息处理区 ------------------------------------------------------------结束
	 */

	/*
	 * 监听方法区 ------------------------------------------------------------每次点击慎修改
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
		}
	};

	@Override
	public void onLeftImageViewClicked(View v) {
		// The back image in the title bar closes this screen.
		finish();
	}

	/*
	 * 监听方法区 ------------------------------------------------------------结束
	 */

	/*
	 * 回控代码区 ------------------------------------------------------------每次点击慎修改
	 */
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
		// Dismissing before super.onDestroy releases the dialog window along with the activity;
		// the null check covers a destroy that happens before initView created the dialog.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
	/*
	 * 回控代码区 ------------------------------------------------------------结束
	 */
}
