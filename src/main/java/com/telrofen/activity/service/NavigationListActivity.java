/*
 * Shows a pull-to-refresh list of navigation entries fetched from a server, and opens a detail
 * screen when an entry is tapped. initView wires the list, the retry scroll view and the loading
 * dialog, then starts queryNavigationList. The request callback parses the JSON reply into
 * mSimpleListItemArrayList and posts 4097 or 4098 to mHandler. mHandler then swaps between the
 * list and the no-network panel, refills the adapter, and ends the dialog and refresh indicators.
 * Pulling down on either view repeats the same request, so the list is rebuilt from scratch each
 * time.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationListActivity extends BaseActivity
{
	/**
	 * Panels inside the retry scroll view. Both reply outcomes set the no-result panel to GONE, so
	 * only the no-network panel is ever made visible here.
	 */
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	/**
	 * Wraps a ScrollView holding the error panels, so a user can pull down to retry while the list
	 * itself is hidden after a failure.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	
	private ListView mListView = null;
	private SimpleListAdapter mListAdapter = null;
	
	private PullToRefreshListView mPullToRefreshListView = null;
	
	/**
	 * Rows parsed from the latest reply. They are cleared at the start of each onSuccess and
	 * copied into the adapter only when 4097 is handled.
	 */
	private ArrayList<SimpleListItem> mSimpleListItemArrayList = new ArrayList<SimpleListItem>();
	
	/**
	 * Created and shown once in initView. Each reply only hides it, so onDestroy has to dismiss
	 * it.
	 */
	private Dialog mLoadingDialog = null;
	
	private RelativeLayout mRelativeLayout = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // initView looks up both pull-to-refresh views and the panels by id in this layout and
        // uses them directly, so all of them must exist in it.
        setContentView(R.layout.activity_cmn_xlistview);
        
        // initData is empty; initView builds the views and also sends the first request.
        initData();
        initView();
    }

    private void initData()
    {
    	
    }
    
    private void initView()
    {
    	// Title
    	updateTitle("导航");
    	updateLeftImageView(R.drawable.com_title_back);
    	
    	// Row text size and colour, handed to the adapter so every row shares one style.
    	int nFontSize = getResources().getDimensionPixelSize(R.dimen.textsize_22px);
    	int nFontColor = getResources().getColor(R.color.color_black);
    	
    	// Listview
    	mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.activity_cmn_xlist_listview);
    	// getRefreshableView returns the inner ListView. The divider and adapter are set on that
    	// inner view, not on the wrapper.
    	mListView = mPullToRefreshListView.getRefreshableView();
    	mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
    	
    	// Adapter
 		mListAdapter = new SimpleListAdapter(this, mHandler, "Normal");
 		mListAdapter.updateTextStyle(nFontSize, nFontColor);
 		// The adapter was given mHandler. handleMessage acts only on message 1 whose msg.obj is
 		// this same adapter, which is how row taps are recognised.
 		mListView.setAdapter(mListAdapter);
    	
    	
 		// Set
 		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
 		
 		// Pull-up is enabled, but onPullUpToRefresh is empty, so only pull-down sends a request.
 		mPullToRefreshListView.setPullLoadEnabled(true);
 		mPullToRefreshListView.setScrollLoadEnabled(false);
 		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
 		
 		 // ScrollView
        mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.activity_cmn_xlist_scrollview);
        
        // No Result
        mNoNetWorkRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
    	mNoResultRelativeLayout = (RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        
        // 去掉多余的
        final LinearLayout scrollLinearLayout = (LinearLayout)findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // The layout holding the error panels is moved from the wrapper into its inner ScrollView
        // so the panels move with the pull gesture. addView rejects a child that still has a
        // parent, so it must be removed first.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        
        scrollView.addView(scrollLinearLayout);
        
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener); 
        
    	// Covers the wait for the first reply; later pull-down requests run without it.
    	mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    	mLoadingDialog.show();
 		
 		queryNavigationList();
    }
    
    @Override
    public void onLeftImageViewClicked(View v)
    {
    	// The title bar's back image closes this screen.
    	finish();
    }
    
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
    	// hide in handleMessage keeps the dialog attached to the window, and a reply may not have
    	// arrived yet, so it is dismissed here before the activity goes away.
    	if( mLoadingDialog != null )
    	{
    		mLoadingDialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    /**
     * Sends the action and school key as form parameters on the shared request queue and returns
     * at once. The result comes back later through mCallBack, not as a return value.
     */
    private void queryNavigationList()
    {
    	HashMap<String, String> params = new HashMap<String, String>();
    	
    	params.put("action", "get_campus_info");
    	params.put("school_bh", TelroFenDefines.School_Key);
    	
    	HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mCallBack);
    	HttpRequestThread.getInstance().appendQueue(requestInfo);
    }
    
    private void updateNavigationListView()
    {
    	// Clears before adding, so each refresh replaces rows instead of appending them. An empty
    	// content array gives an empty list rather than the no-result panel.
    	mListAdapter.removeAll();
    	mListAdapter.addItemArrayList(mSimpleListItemArrayList);
        
    	onXListViewLoaded();
    	
    	// Setting the same adapter again makes the ListView rebuild its rows from the refilled
    	// data.
    	mListView.setAdapter(mListAdapter);
    }
    
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity.
     * Messages posted from the request callback therefore run their view changes there.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // list item clicked
            case 1:
            	// The tapped item arrives serialized in the message's data bundle under a fixed
            	// key.
            	if( msg.obj == mListAdapter )
            	{
            		SimpleListItem simpleListItem = (SimpleListItem)(msg.getData().getSerializable("com.tutor.objecttran.ser"));
            		// The item is placed in a shared DataStoreOpt slot, and only the slot key
            		// travels in the Intent.
            		DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
            		DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", simpleListItem);
            		
            		// When the school key equals School_Nju, a tap stores the item but opens no
            		// screen.
            		if( !TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) )
            		{
	            		Intent intent = new Intent(NavigationListActivity.this, NavigationDetailActivity.class);
	            		intent.putExtra("IntentParam_User1", "DataStoreId_Key");
	                    startActivity(intent);
            		}
            	}
            	break;
            	
            // http success
            case 4097:
            	// Success: hide the retry view, show the list, refill it, then end the dialog.
            	mPullToRefreshScrollView.setVisibility(View.GONE);
            	mPullToRefreshListView.setVisibility(View.VISIBLE);
            	
            	mNoNetWorkRelativeLayout.setVisibility(View.GONE);
            	mNoResultRelativeLayout.setVisibility(View.GONE);
            	
            	// update listview
            	updateNavigationListView();
            	
            	// hide keeps the dialog object for reuse; onDestroy releases it.
            	mLoadingDialog.hide();
            	
            	break;
            	
            // http failure
            case 4098:
            	// Covers transport errors, a nonzero error_code and bad JSON alike. The list is
            	// hidden but keeps its previous rows in the adapter.
            	mPullToRefreshListView.setVisibility(View.GONE);
            	mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            	
            	mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
            	mNoResultRelativeLayout.setVisibility(View.GONE);
            	
            	mLoadingDialog.hide();
            	
            	// Ends the refresh indicators even though the adapter was not refilled.
            	onXListViewLoaded();
            	break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles queryNavigationList's reply without touching any view, and reports the outcome to
     * mHandler only.
     */
    private IHttpRequestListener mCallBack = new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String info)
		{
			try 
			{
				// Cleared before parsing, so a reply that fails partway leaves a partial list
				// here. Only 4097 copies this list into the adapter, so a partial list is never
				// shown.
				mSimpleListItemArrayList.clear();
				
				JSONObject jsonObject = new JSONObject(info);
		        JSONArray jsonArray = null;
					        
		        // Only error_code 0 posts 4097. Any other code, or a JSONException such as a
		        // missing id or title, posts 4098, so the dialog and the refresh indicators are
		        // still ended.
		        if( jsonObject.getInt("error_code") == 0 )
		        {
		        	jsonArray = jsonObject.getJSONArray("content");
		        	
		        	// For example, a content array of two objects yields two rows in reply order,
		        	// each with its id and title copied over.
		        	for(int i = 0; i < jsonArray.length(); i++)
			        {
			        	SimpleListItem result = new SimpleListItem();
			        	JSONObject jo = (JSONObject)jsonArray.get(i);
			        	
			        	result.setId(jo.getString("id"));
			        	result.setDisplayName(jo.getString("title"));
			        	
			        	mSimpleListItemArrayList.add(result); 
			        }
		        	
		        	Message msg = new Message();
                    msg.what = 4097;
                    // The handler does not read msg.obj for 4097; it uses
                    // mSimpleListItemArrayList.
                    msg.obj = mCallBack;
                    
                    mHandler.sendMessage(msg);
		        }
		        else
		        {
		        	mHandler.sendEmptyMessage(4098);
		        }
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(4098);
			} 
		}
	
		@Override
		public void onFailure(String info)
		{
			// The failure text goes in msg.obj, but handleMessage shows the same no-network panel
			// for every failure and does not read it.
			Message msg = new Message();
            msg.what = 4098;
            msg.obj = info;
            
            mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Pull-down on the list or on the retry scroll view sends the same request. The resulting
	 * message ends the spinner through onXListViewLoaded.
	 */
	private OnRefreshListener<ListView> mListViewOnRefreshListener = new OnRefreshListener<ListView>()
	{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
        	queryNavigationList();
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
        }
	};
	
	private OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new OnRefreshListener<ScrollView>()
	{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
        	queryNavigationList();
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
        }
	};
	
	/**
	 * Runs after every reply and stops the indicators of both wrappers, since either one could
	 * have started the request. It also stamps both with the current time.
	 */
	private void onXListViewLoaded()
    {
        // 停止
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // Marks the list as having more data after every reply, whatever the row count.
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }
	
	
}
