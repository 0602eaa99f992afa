/*
 * Shows the pay records of the current session in a list. On creation it sets the title and views,
 * then reads the session value from DataStoreOpt. Without a session it shows the no-network panel;
 * with one it shows a loading dialog and queues an HTTP request. The request callback parses the
 * JSON reply into mArrayList and posts code 4097 to mHandler, or posts 4098 on any error. The
 * handler then refills the list adapter, or shows the no-result or no-network panel, and hides the
 * dialog.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.account.PayRecordListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.PayRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity{
	// Fields
	private GridView mGridView = null;
	private ListView mListView = null;
	private SimpleTableAdapter mSimpleTableAdapter = null;
	private Dialog mLoadingDialog = null;
	/**
	 * Shared between the HTTP callback, which fills it, and the handler, which copies it into the
	 * adapter; it is created at construction so initView can hand it to the adapter before any
	 * data exists.
	 */
	private ArrayList<PayRecordInfo> mArrayList = new ArrayList<PayRecordInfo>();
	private PayRecordListAdapter mPayRecordListAdapter = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null; 
	private RelativeLayout mNoResultRelativeLayout = null;
	
	// Lifecycle Methods
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setContentView must come before initView, whose findViewById lookups would return null
		// without this layout.
		setContentView(R.layout.activity_cmn_gridview);
		
		initData();
		initView();
	}
	
    /**
     * 初始化数据
     */
	private void initData()
	{
		
	}
	
    /**
     * 初始化界面
     */
	private void initView()
	{	
		updateTitle("缴款记录");
		updateLeftImageView(R.drawable.com_title_back);
		
		int bgColor = getResources().getColor(R.color.color_white);
		int labelTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int labelTextColor = getResources().getColor(R.color.textcolor_737373);
		int valueTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int valueTextColor = getResources().getColor(R.color.textcolor_191919);
		
		mSimpleTableAdapter = new SimpleTableAdapter(2, this, mHandler);
		mNoResultRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
		mSimpleTableAdapter.updateDisplay(
			bgColor, 
			labelTextSize,
			labelTextColor, 
			valueTextSize, 
			valueTextColor);
		
		// Created once and reused: each query shows it, and the handler only hides it, so a later
		// query can show it again.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		
		mPayRecordListAdapter = new PayRecordListAdapter(this, mHandler);
		mNoNetWorkRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		
		mGridView = (GridView)findViewById(R.id.activity_cmn_gridview_gridview);
		// The shared layout holds both a grid and a list; this screen hides the grid and uses only
		// the list.
		mGridView.setVisibility(View.GONE);;
		
		
		mListView = (ListView)findViewById(R.id.activity_cmn_gridview_listview);
		mListView.setVisibility(View.VISIBLE);;
		// The list is still empty here, so the adapter starts with no rows until the handler
		// refills it.
		mPayRecordListAdapter.addItemArrayList(mArrayList);
		mListView.setAdapter(mPayRecordListAdapter);
		
		// Runs last so that the dialog, panels and adapter all exist before the handler can touch
		// them.
		queryListView();	
	}
	
	private void queryListView()
	{
		HashMap<String, String> mHashMapParam=new HashMap<String, String>();
		
		// A null value means no session, which is reported with the no-network panel and sends no
		// request.
		String mUserId = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
		if(mUserId == null)
		{
			mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mLoadingDialog.show();
			mHashMapParam.put("action",  "get_pay_record");
			mHashMapParam.put("act",  "2");
			mHashMapParam.put("school_bh",  TelroFenDefines.School_Key);
			mHashMapParam.put("session",  mUserId);
			
		    HttpRequestInfo mHttpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, mHashMapParam, mCallBack);
		    // The request is queued rather than run here; its result comes back through mCallBack.
		    HttpRequestThread.getInstance().appendQueue(mHttpRequestInfo);
		}
		
    }
	
    /**
     * 单击界面左方按钮
     */
	@Override
	public void onLeftImageViewClicked(View view)
	{
		finish();
	}
	
	// Methods
	@Override
	protected void onResume() {
		super.onResume();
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
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing first keeps a still-showing dialog from outliving its destroyed activity's
		// window.
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
    /**
     * Created with no looper argument while the activity is constructed, so handleMessage runs on
     * the main thread, where the view updates below are allowed.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
        	switch (msg.what) {
		        case 4097:
		        {
		        	mNoNetWorkRelativeLayout.setVisibility(View.GONE);
		        	// With records, the adapter is cleared and refilled; for example, a reply
		        	// whose content holds 3 entries gives 3 rows. With none, the list is hidden
		        	// and the no-result panel shown.
		        	if(mArrayList != null && mArrayList.size() > 0)
		        	{
		        		mNoResultRelativeLayout.setVisibility(View.GONE);;
		        		mPayRecordListAdapter.removeAll();
		        		mPayRecordListAdapter.addItemArrayList(mArrayList);
		        		mPayRecordListAdapter.notifyDataSetChanged();
		        	}
		        	else
		        	{
		        		mGridView.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mNoResultRelativeLayout.setVisibility(View.VISIBLE);;
		        	}
		        	mLoadingDialog.hide();
		        }
		        break;
        	
		        // Posted by onFailure, for a missing session reply, bad JSON or a nonzero
		        // error_code.
		        case 4098:
		        {
		        	mLoadingDialog.hide();
		        	mGridView.setVisibility(View.GONE);
		        	mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);;
		        }
		        break;
			        
		        default:
		            break;
        	}
        	
        	super.handleMessage(msg);
        }
    };
	
    /**
     * 点击事件监听器
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
		}
    };
    
	private IHttpRequestListener mCallBack = new IHttpRequestListener()
    {
        @Override
        public void onSuccess(String strValue)
        {
        	JSONObject mJsonObject = null;

        	try 
        	{
        		// Text that is not valid JSON goes to onFailure and returns, so mJsonObject is
        		// non-null after this block.
        		mJsonObject = new JSONObject(strValue);
			} 
        	catch (JSONException e) 
			{
        		onFailure("请求失败！");
				e.printStackTrace();
				return;
			}
			
			try 
			{
	            // getInt throws JSONException if error_code is missing or not numeric, which the
	            // catch below turns into a failure; only 0 counts as success.
	            int nErrorNo = mJsonObject.getInt("error_code");
	            if (0 == nErrorNo)
	            {
	            	// Old records are dropped first; a successful reply without content leaves the
	            	// list empty, so the handler shows the no-result panel.
	            	mArrayList.removeAll(mArrayList);
	            	if (mJsonObject.has("content")) 
	            	{
						JSONArray mJSONArray = mJsonObject.optJSONArray("content");
						// optJSONArray gives null when content is not an array, and the null check
						// then skips the loop instead of throwing.
						for(int i=0; mJSONArray != null && i<mJSONArray.length(); i++)
						{
							PayRecordInfo mPayRecordInfo = new PayRecordInfo();
							JSONObject mJSONObject_ = mJSONArray.getJSONObject(i);
				            // Each field is read with getString, so any missing key throws and the
				            // whole reply is reported as a failure.
				            mPayRecordInfo.setTmh(mJSONObject_.getString("tmh"));
				            mPayRecordInfo.setSsh(mJSONObject_.getString("ssh"));
				            mPayRecordInfo.setMarcNo(mJSONObject_.getString("marc_no"));
				            
				            mPayRecordInfo.setTitle(mJSONObject_.getString("title"));
				            mPayRecordInfo.setAuthor(mJSONObject_.getString("author"));
				            mPayRecordInfo.setEndTime(mJSONObject_.getString("end_time"));
				            
				            mPayRecordInfo.setGcd(mJSONObject_.getString("gcd"));
				            mPayRecordInfo.setYk(mJSONObject_.getString("yk"));
				            mPayRecordInfo.setSj(mJSONObject_.getString("sj"));
				            
				            mPayRecordInfo.setZt(mJSONObject_.getString("zt"));
				            
				            mArrayList.add(mPayRecordInfo);
						}
					}
	            	
	        		Message msg = new Message();
	        		msg.what = 4097;
					msg.obj = strValue;
	        		mHandler.sendMessage(msg);
				}
	            else
	            {
	            	onFailure("请求失败！");
	            }
			} 
	        catch (JSONException e)
	        {
	        	onFailure("请求失败！");
				e.printStackTrace();
			}			
        }
        
        @Override
        public void onFailure(String strValue) 
        {
    		// Both the parse paths and the error_code check end here, so the handler sees one
    		// failure code for all of them.
    		Message msg = new Message();
    		msg.what = 4098;
    		
    		msg.obj = strValue;
    		mHandler.sendMessage(msg);
        }
    };
}
