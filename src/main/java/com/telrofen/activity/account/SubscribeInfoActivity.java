/*
 * Shows the logged-in reader's reservations as a list fetched from the server. onCreate sets the
 * layout and calls initView, which finds the views, creates the loading dialog and only then calls
 * queryListView, because that method uses both. The request's response reaches mCallBack, which
 * parses it into mSearchResultArrayList and posts a message to mHandler; handleMessage then hides
 * the dialog and either fills the adapter or shows the no-result or no-network view. The list
 * field is the state shared between the callback and updateListView.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.account.SubscribeListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.SubscribeSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息页面
 */
public class SubscribeInfoActivity extends BaseActivity {
	
	private ListView mListView = null;
	private SubscribeListAdapter mListAdapter = null;	
	/**
	 * Filled only by mCallBack.onSuccess and read by updateListView; cleared at the start of each
	 * success response.
	 */
	private ArrayList<SubscribeSearchResult> mSearchResultArrayList = new ArrayList<SubscribeSearchResult>();

	/**
	 * No-result view, shown when a successful response yields zero items.
	 */
	private LinearLayout mLinearLayout = null;
	/**
	 * No-network view, shown when there is no session or the request fails, and hidden on a
	 * successful response.
	 */
	private RelativeLayout mRelativeLayout = null;
	private Dialog mLoadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cmn_listview);
		initData();
		initView();
	}
	
	private void initData() {
		
	}
	
	private void initView() {
		updateTitle("预约信息");
		updateLeftImageView(R.drawable.com_title_back);
		
    	// mHandler is a field initializer, so it is already non-null here even though it is
    	// declared further down.
    	mListAdapter = new SubscribeListAdapter(this, mHandler);
    	
		mListView = (ListView) findViewById(R.id.activity_cmn_list_listview);
        mListView.setAdapter(mListAdapter);
        
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mLinearLayout = (LinearLayout) findViewById(R.id.activity_account_billlist_relativelayout_noresult);
        
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        
		// Must stay after the findViewById calls and dialog creation, since queryListView touches
		// mRelativeLayout and mLoadingDialog.
		queryListView();
	}

    @Override
	public void onLeftImageViewClicked(View v) {
		finish();
	}
	
	/**
	 * 初始化列表信息
	 */
	private void queryListView() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String session = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
		// A missing session sends no request and never shows the dialog; the page just shows the
		// no-network view.
		if(session == null) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			mLoadingDialog.show();
			params.put("action", "get_reserve_info");
			params.put("school_bh", TelroFenDefines.School_Key);
			params.put("session", session);
			params.put("act", 3);
			// The response is routed to mCallBack, not handled here.
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	
	/**
	 * 更新列表信息
	 */
	private void updateListView() {
		// A non-empty result replaces the adapter's whole content; an empty one leaves the adapter
		// as it was and reveals the no-result view.
		if(mSearchResultArrayList.size() > 0) {
			mListAdapter.removeAll();
	    	mListAdapter.addItemArrayList(mSearchResultArrayList);
	    	mListAdapter.notifyDataSetChanged();
		} else {
			mLinearLayout.setVisibility(View.VISIBLE);
		}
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
		// Dismissing here keeps the dialog's window from outliving the activity.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}
	
	private IHttpRequestListener mCallBack = new IHttpRequestListener () {
		@Override
		public void onSuccess(String Infos) {
			try {
				// Cleared first so a second response replaces the list instead of appending to it.
				mSearchResultArrayList.clear();
				JSONObject returnJsonObject = new JSONObject(Infos);
				int error_code = returnJsonObject.getInt("error_code");
				// With a non-zero error_code the list stays empty but message 4097 is still sent,
				// so the page ends on the no-result view.
				if(error_code == 0) {
					JSONArray subscribeInfos = returnJsonObject.getJSONArray("content");
					for (int i = 0; i < subscribeInfos.length(); i++) {
						SubscribeSearchResult subscribeSearchResult = new SubscribeSearchResult();
						// Every key below is read with getString, so a missing one throws
						// JSONException and the whole response goes down the 4098 path instead.
						JSONObject subscribeInfo = (JSONObject)subscribeInfos.get(i);
						subscribeSearchResult.setSsh(subscribeInfo.getString("ssh"));
						subscribeSearchResult.setTitle(subscribeInfo.getString("title"));
						subscribeSearchResult.setMarcNo(subscribeInfo.getString("marc_no"));
						subscribeSearchResult.setAuthor(subscribeInfo.getString("author"));
						subscribeSearchResult.setGcd(subscribeInfo.getString("gcd"));
						subscribeSearchResult.setDsr(subscribeInfo.getString("dsr"));
						subscribeSearchResult.setEndTime(subscribeInfo.getString("endtime"));
						subscribeSearchResult.setQsd(subscribeInfo.getString("qsd"));
						subscribeSearchResult.setZt(subscribeInfo.getString("zt"));
						subscribeSearchResult.setLocal(subscribeInfo.getString("local"));
						mSearchResultArrayList.add(subscribeSearchResult);
					}
				}
				Message message = new Message();
				message.what = 4097;
				// Tags the message with this callback so handleMessage can tell it from other 4097
				// messages.
				message.obj = mCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors are reported the same way as transport failures from onFailure.
				Message message = new Message();
				message.what = 4098;
				message.obj = e.toString();
				mHandler.sendMessage(message);
			}	
		}
		
		@Override
		public void onFailure(String Errors) {
			Message message = new Message();
			message.what = 4098;
			message.obj = Errors;
			mHandler.sendMessage(message);
		}
	};
	
    /**
     * Created without a Looper while the activity is constructed, so handleMessage runs on that
     * thread and the view changes below happen there rather than in the callback.
     */
    private Handler mHandler = new Handler() {    	
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 4098:
    			String string = (String)msg.obj;
    			mRelativeLayout.setVisibility(View.VISIBLE);
    			mLoadingDialog.hide();
				break;
    		case 4097:
    			mRelativeLayout.setVisibility(View.GONE);
				// Only messages carrying mCallBack fill the list; any other 4097 sent to this
				// handler only hides the no-network view.
				if (msg.obj == mCallBack) {
					mLoadingDialog.hide();
					updateListView();
				}
				break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
}
