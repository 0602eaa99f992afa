/*
 * Shows a paged news list loaded from the server, 20 items per request. Each page is parsed into
 * mNewsSearchResultArrayList. Handler messages then switch between the list, a no-result layout
 * and a no-network layout. Tapping a row arrives as message 1 from the adapter; the matching item
 * is put into DataStoreOpt under a fixed key, and NewsDetailActivity is opened. mCurrentPage is
 * the state shared across the flow: pull-down and the first load set it to 1, pull-up increments
 * it, a failure decrements it, and a response read while it is 1 clears the list before appending.
 * The root view is inflated once and reused.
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
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.service.CollectionListAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.CollectionInfo;
import com.telrofen.vo.service.NewsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;

    private ListView mListView = null;
    private View mView = null;
    private CollectionListAdapter mListAdapter = null;
    /**
     * 1-based number of the page last requested; stays 0 until updateData runs.
     */
    private int mCurrentPage = 0;
    /**
     * Holds every page received since the last page-1 response; the adapter is rebuilt from it in
     * full each time.
     */
    private ArrayList<NewsSearchResult> mNewsSearchResultArrayList = new ArrayList<NewsSearchResult>();
    private Dialog mLoadingDialog = null;
    /**
     * Set in initView so setup and the first load run only once, even when the view is reattached.
     */
    private boolean bUiInited = false;
    /**
     * Passed to the list view in onXListViewLoaded; it becomes false once a page comes back empty.
     */
    private boolean hasMore = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Message 1 is only acted on when it comes from this fragment's adapter, which
                    // received mHandler in initView.
                    if(msg.obj == mListAdapter){
                        Bundle bundle = msg.getData();
                        CollectionInfo collectionInfo = (CollectionInfo) bundle.getSerializable("com.tutor.objecttran.ser");

                        // Linear search by id; the first matching item is opened and the loop
                        // stops.
                        for(int i=0; i<mNewsSearchResultArrayList.size(); i++){
                            NewsSearchResult newsSearchResultTemp = mNewsSearchResultArrayList.get(i);

                            if(newsSearchResultTemp.getId().equals(collectionInfo.getId())){
                                // Each tap overwrites the same store entry, and NewsDetailActivity
                                // reads it back through the "IntentParam_User1" extra.
                                DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mNewsSearchResultArrayList.get(i));

                                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                    break;

                case 4097:
                    // A non-empty list shows the list view; an empty one shows the scroll view
                    // with the no-result layout, which still allows pull-down to reload.
                    if(mNewsSearchResultArrayList != null && mNewsSearchResultArrayList.size() > 0){
                        mPullToRefreshScrollView.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    }else{
                        mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    // This also ends the refresh indicators through onXListViewLoaded before the
                    // adapter is rebuilt.
                    updateNewsListView();
                    mLoadingDialog.dismiss();
                    break;

                case 4098:
                    String obj = (String) msg.obj;
                    // Shows a fixed network message whatever the error text, then swaps to the
                    // no-network layout.
                    ToastOpt.CreateToast(getActivity(), "请求失败，请检查网络连接");
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    mLoadingDialog.dismiss();
                    // Ends the pull indicators here because updateNewsListView is not called on
                    // failure.
                    onXListViewLoaded();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private IHttpRequestListener mCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                // Reads the page counter when the response arrives. The list is cleared before
                // parsing, so a page-1 response that then fails leaves the list empty.
                if(mCurrentPage == 1){
                    mNewsSearchResultArrayList.clear();
                }

                JSONObject result = new JSONObject(response);

                int error = result.getInt("error_code");
                if (error == 0) {

                    // Example: page 3 returns "content": [] → hasMore becomes false and the list
                    // stops offering more. Without a content key, hasMore turns false only when
                    // items are already shown.
                    if(result.has("content")){
                        JSONArray files = result.getJSONArray("content");
                        for(int i = 0; i < files.length(); i++){
                            JSONObject newsSearchResultJson = (JSONObject) files.get(i);

                            NewsSearchResult newsSearchResult = new NewsSearchResult();
                            // getString throws when any field is missing, which ends the loop;
                            // items added before that element stay in the list.
                            newsSearchResult.setId(newsSearchResultJson.getString("id"));
                            newsSearchResult.setTitle(newsSearchResultJson.getString("title"));
                            newsSearchResult.setUrl(newsSearchResultJson.getString("url"));
                            newsSearchResult.setPubDate(newsSearchResultJson.getString("pubdate"));
                            newsSearchResult.setAuthor(newsSearchResultJson.getString("author"));
                            newsSearchResult.setSchoolId(newsSearchResultJson.getString("school_id"));
                            newsSearchResult.setType(newsSearchResultJson.getString("type"));
                            newsSearchResult.setContent(newsSearchResultJson.getString("content"));
                            mNewsSearchResultArrayList.add(newsSearchResult);
                        }

                        if(files != null && files.length() > 0){
                            hasMore = true;
                        }else{
                            hasMore = false;
                        }
                    }else{
                        if(mNewsSearchResultArrayList.size() > 0)
                            hasMore = false;
                    }
                    mHandler.sendEmptyMessage(4097);
                    return;
                }

                // 接口返回有问题
                onFailure("信息获取失败！");

            } catch (JSONException e) {
                // Parse errors are reported separately from a non-zero error_code, though the
                // handler shows the same toast for both.
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            // Undoes the pull-up increment so the same page is asked for again. Example: page 2
            // fails → mCurrentPage 1 → the next pull-up requests 2. A page-1 failure drops it to
            // 0.
            mCurrentPage--;
            Message message = new Message();
            message.what = 4098;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Pull-down restarts from page 1; pull-up asks for the page after the last one requested.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            queryNewsList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            ++mCurrentPage;
            queryNewsList(mCurrentPage);
        }
    };

    /**
     * The scroll view shows only the empty and error layouts, so it supports reload by pull-down
     * and ignores pull-up.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            queryNewsList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };


    /*************************************************************************************/
    // Life Circle
    //**********************************************************************************//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls the cached view is detached from its old parent, because a View can have
        // only one parent and adding it again would throw.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.activity_cmn_xlistview, container, false);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After the first time, only the list is scrolled back to the top; no new request is made.
        if(true != bUiInited) {
            initView();
            updateData();
        }else{
            mListView.setSelection(0);
        }
    }

    private void initView() {

        bUiInited = true;

        updateTitle(mView, "新闻");

        // The adapter reports row taps to mHandler as message 1.
        mListAdapter = new CollectionListAdapter(getActivity(), mHandler);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
        mNoNetWorkRelativeLayout = (RelativeLayout) mView.findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) mView.findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.activity_cmn_xlist_scrollview);

        LinearLayout mScrollLinearLayout = (LinearLayout)mView.findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // Moves the layout declared in the XML into the refreshable ScrollView; the parent check
        // keeps it from being added twice.
        mPullToRefreshScrollView.removeView(mScrollLinearLayout);
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
        if(mScrollLinearLayout.getParent() != mScrollView){
            mScrollView.addView(mScrollLinearLayout);
        }

        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }


    /*************************************************************************************/
    // Data Flush
    //**********************************************************************************//
    private void updateData() {

        // The dialog appears only for the first load, not for pull refreshes, and the 4097 or 4098
        // handler dismisses it.
        mLoadingDialog.show();

        mCurrentPage = 1;
        queryNewsList(mCurrentPage);
    }

    private void queryNewsList(int page) {

        Map<String, String> requestParams = new HashMap<>();

        // Every key listed in either branch gets type 1, and any other key sends 0.
        int type = 0;
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)
                ){
            type = 1;

        }else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)
                ){
            type = 1;
        }

        requestParams.put("action", "get_news");
        requestParams.put("school_bh", TelroFenDefines.School_Key);
        requestParams.put("page", ""+page);
        requestParams.put("type", ""+type);
        // Asks for 20 items per page; the same id "0" is sent on every request.
        requestParams.put("p_num", "20");
        requestParams.put("id", "0");

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, requestParams, mCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }


    /*************************************************************************************/
    // Data Flush
    //**********************************************************************************//
    private void updateNewsListView() {

        // The adapter is cleared and refilled from the whole accumulated list, passing only id,
        // title and publish date per row.
        onXListViewLoaded();
        mListAdapter.removeAll();
        for (int i=0; i<mNewsSearchResultArrayList.size(); ++i) {
            NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(i);

            CollectionInfo newInfo = new CollectionInfo(newsSearchResult.getId(),
                                                        newsSearchResult.getTitle(),
                                                        newsSearchResult.getPubDate());

            mListAdapter.addItem(newInfo);
        }

        mListAdapter.notifyDataSetChanged();
    }

    private void onXListViewLoaded() {
        // Ends pull-down and pull-up states on both views, because either view may have started
        // the refresh.
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }
}
