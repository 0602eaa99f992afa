/*
 * Runs the same navigation-list flow as an embedded page: it fetches entries, shows them in a
 * pull-to-refresh list, and falls back to a retry panel on failure. onCreateView keeps one
 * inflated root across view recreations. onActivityCreated builds the views and sends the first
 * request only once, guarded by bUiInited. The request callback fills mSimpleListItemArrayList and
 * posts 4097 or 4098 to mHandler, which swaps the list and the retry panel and ends the dialog and
 * indicators. A tapped row is stored in DataStoreOpt and opens either an indoor map for two named
 * campuses or a detail screen, depending on the school key.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.indoormap.IndoorMapActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationListFragment extends BaseFragment
{
	/**
	 * Kept for the fragment's lifetime. When the host asks for a view again, the already wired
	 * list and its loaded rows are returned instead of being rebuilt.
	 */
	private View mView = null;
	
	private RelativeLayout mNoResultRelativeLayout = null;
	private RelativeLayout mNoNetWorkRelativeLayout = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	
	private ListView mListView = null;
	private SimpleListAdapter mListAdapter = null;
	
	private PullToRefreshListView mPullToRefreshListView = null;
	
	private ArrayList<SimpleListItem> mSimpleListItemArrayList = new ArrayList<SimpleListItem>();
	
	private Dialog mLoadingDialog = null;
	
	private RelativeLayout mRelativeLayout = null;
	/**
	 * Makes the view wiring and the first request happen once per fragment instance, even if
	 * onActivityCreated runs again.
	 */
	private boolean bUiInited = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A cached root may still be attached to the previous container. Removing it lets the
		// caller attach it again, because a view that has a parent cannot be added elsewhere.
		if(mView != null)
		{
			ViewGroup parent = (ViewGroup)mView.getParent();
			if (parent != null)
	        {
				parent.removeView(mView);
	        }
		}
		else
		{
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			mView = inflater.inflate(R.layout.fragment_cmn_list, container, false);
		}
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so mView is already set when initViews looks up its children.
		if( !bUiInited )
		{
			initViews();
			queryNavigationList();
		}
	}
	
	private void initViews()
	{
		// Set first so that any later onActivityCreated skips both the wiring and the request.
		bUiInited = true;
		
		int nFontSize = getResources().getDimensionPixelSize(R.dimen.textsize_22px);
    	int nFontColor = getResources().getColor(R.color.color_black);
    	
    	// Listview
    	mPullToRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.fragment_fcl_listview);
    	mListView = mPullToRefreshListView.getRefreshableView();
    	mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
    	
    	// Adapter
 		mListAdapter = new SimpleListAdapter(getActivity(), mHandler, "Normal");
 		mListAdapter.updateTextStyle(nFontSize, nFontColor);
 		// The adapter was built with getActivity() as its context and mHandler as its target.
 		// handleMessage accepts a row tap only when msg.obj is this adapter.
 		mListView.setAdapter(mListAdapter);
    	
    	
 		// Set
 		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
 		
 		mPullToRefreshListView.setPullLoadEnabled(true);
 		mPullToRefreshListView.setScrollLoadEnabled(false);
 		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
 		
 		 // ScrollView
        mPullToRefreshScrollView = (PullToRefreshScrollView)mView.findViewById(R.id.fragment_fcl_scrollview);
        
        // No Result
        mNoNetWorkRelativeLayout = (RelativeLayout)mView.findViewById(R.id.fragment_fcl_relativelayout_nonetwork);
    	mNoResultRelativeLayout = (RelativeLayout)mView.findViewById(R.id.fragment_fcl_relativelayout_noresult);
        
        // 去掉多余的
        final LinearLayout scrollLinearLayout = (LinearLayout)mView.findViewById(R.id.fragment_fcl_scrollview_linearlayout);
        // The panel layout is moved from the wrapper into its inner ScrollView so the panels move
        // with the pull gesture.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        
        // Skips the add when the layout is already inside the scroll view, because addView rejects
        // a child that already has a parent.
        if( scrollLinearLayout.getParent() != scrollView )
        {
	        scrollView.addView(scrollLinearLayout);
        }
        
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener); 
        
    	// Shown only for the first request. Each reply dismisses it, so pull-down requests run
    	// without a dialog.
    	mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    	mLoadingDialog.show();
	}
	
	/**
	 * Queues a request carrying the action and school key. The reply comes back asynchronously
	 * through mCallBack.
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
    	// Clears before adding, so every successful reply replaces the rows instead of appending
    	// them.
    	mListAdapter.removeAll();
    	mListAdapter.addItemArrayList(mSimpleListItemArrayList);
        
    	onXListViewLoaded();
    	
    	mListView.setAdapter(mListAdapter);
    }
    
    /**
     * Bound to the thread that constructs the fragment, so messages posted from the callback
     * update the views on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // list item clicked
            case 1:
            	if( msg.obj == mListAdapter )
            	{
            		SimpleListItem simpleListItem = (SimpleListItem)(msg.getData().getSerializable("com.tutor.objecttran.ser"));
            		DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
            		DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", simpleListItem);
            		
            		// Under the School_Nju key, only the two campus names compared below open
            		// IndoorMapActivity, and any other name is stored without opening a screen.
            		// Every other school key opens NavigationDetailActivity.
            		if( TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) )
            		{
            			if( simpleListItem.getDisplayName().equals("仙林校区") )
            			{
            				Intent intent = new Intent(getActivity(), IndoorMapActivity.class);
            				// Each campus branch passes a fixed building id, floor index and start
            				// coordinates, plus the shared cache directory, as BundleId_ extras.
            				intent.putExtra("BundleId_BuildingID", "B00190Z024");
            				intent.putExtra("BundleId_BuildingName", simpleListItem.getDisplayName());
            				intent.putExtra("BundleId_CachePath", TelroFenDefines.Const_Cache_Dir);
            				intent.putExtra("BundleId_FloorIndex", 2);
            				intent.putExtra("BundleId_Pos_Lat", 32.11409759521484375d);
            				intent.putExtra("BundleId_Pos_Lon", 118.9603805541992187500d);
            				startActivity(intent);
            			}
            			else if( simpleListItem.getDisplayName().equals("鼓楼校区") )
            			{
            				Intent intent = new Intent(getActivity(), IndoorMapActivity.class);
            				intent.putExtra("BundleId_BuildingID", "B00190B8E6");
            				intent.putExtra("BundleId_BuildingName", simpleListItem.getDisplayName());
            				intent.putExtra("BundleId_CachePath", TelroFenDefines.Const_Cache_Dir);
            				intent.putExtra("BundleId_FloorIndex", 1);
            				intent.putExtra("BundleId_Pos_Lat", 32.05450057983398437500d);
            				intent.putExtra("BundleId_Pos_Lon", 118.78100585937500000000d);
            				startActivity(intent);
            			}
            		}
            		else
            		{
            			// Only the store key travels in the Intent; the tapped item stays in the
            			// DataStoreOpt slot under that key.
            			Intent intent = new Intent(getActivity(), NavigationDetailActivity.class);
	            		intent.putExtra("IntentParam_User1", "DataStoreId_Key");
	                    startActivity(intent);
            			
            		}
            	}
            	break;
            	
            // http success
            case 4097:
            	mPullToRefreshScrollView.setVisibility(View.GONE);
            	mPullToRefreshListView.setVisibility(View.VISIBLE);
            	
            	mNoNetWorkRelativeLayout.setVisibility(View.GONE);
            	mNoResultRelativeLayout.setVisibility(View.GONE);
            	
            	// update listview
            	updateNavigationListView();
            	
            	// dismiss removes the dialog window, so nothing needs releasing when the fragment
            	// goes away.
            	mLoadingDialog.dismiss();
            	
            	break;
            	
            // http failure
            case 4098:
            	// Covers transport errors, a nonzero error_code and bad JSON alike. The no-network
            	// panel sits inside the pullable scroll view, so the user retries by pulling down.
            	mPullToRefreshListView.setVisibility(View.GONE);
            	mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            	
            	mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
            	mNoResultRelativeLayout.setVisibility(View.GONE);
            	
            	mLoadingDialog.dismiss();
            	
            	// Stops both indicators, including the scroll view's when the retry was pulled
            	// from there.
            	onXListViewLoaded();
            	break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    private IHttpRequestListener mCallBack = new IHttpRequestListener()
	{
		@Override
		public void onSuccess(String info)
		{
			try 
			{
				// Cleared before parsing. If parsing fails partway, the partial list is not shown,
				// because only 4097 refills the adapter.
				mSimpleListItemArrayList.clear();
				
				JSONObject jsonObject = new JSONObject(info);
		        JSONArray jsonArray = null;
					        
		        // A nonzero error_code or a JSON error is routed through onFailure with a fixed
		        // message. Every failure therefore reaches the handler as 4098 with its text in
		        // msg.obj.
		        if( jsonObject.getInt("error_code") == 0 )
		        {
		        	jsonArray = jsonObject.getJSONArray("content");
		        	
		        	for(int i = 0; i < jsonArray.length(); i++)
			        {
			        	SimpleListItem result = new SimpleListItem();
			        	// Each element needs a string id and a title, and a missing key turns the
			        	// whole reply into a failure. For example, two objects in content produce
			        	// two rows in reply order.
			        	JSONObject jo = (JSONObject)jsonArray.get(i);
			        	
			        	result.setId(jo.getString("id"));
			        	result.setDisplayName(jo.getString("title"));
			        	
			        	mSimpleListItemArrayList.add(result); 
			        }
		        	
		        	Message msg = new Message();
                    msg.what = 4097;
                    // The handler reads mSimpleListItemArrayList for 4097, not msg.obj.
                    msg.obj = mCallBack;
                    
                    mHandler.sendMessage(msg);
		        }
		        else
		        {
		        	onFailure("信息获取失败！");
		        }
			}
			catch(JSONException e)
			{
				onFailure("信息获取失败！");
				e.printStackTrace();
			} 
		}
	
		@Override
		public void onFailure(String info)
		{
			Message msg = new Message();
            msg.what = 4098;
            msg.obj = info;
            
            mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Pull-down on the list or on the retry scroll view sends the same request; both pull-up
	 * methods are empty.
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
	 * Called after any reply and stops the indicators of both wrappers, since either could have
	 * started the request. It also stamps both with the current time.
	 */
	private void onXListViewLoaded()
    {
        // 停止
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }
	
}
