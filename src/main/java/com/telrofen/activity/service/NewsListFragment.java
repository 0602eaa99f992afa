/*
 * Shows a paged list of news items fetched from the school server, where pull-down reloads page
 * one and pull-up appends the next page. queryNewsList queues an HTTP request, and mCallBack
 * parses the JSON reply into NewsSearchResult objects and hands them to mHandler as message 4097,
 * or message 4098 on any failure. The handler merges pages into mNewsSearchResultArrayList,
 * switches between the list and the empty or no-network panels, and rebuilds the adapter.
 * mCurrentPage is state shared by these steps: the refresh listeners set or advance it before each
 * request, and the failure path steps it back. A tapped row arrives as message 1 from the adapter
 * and opens NewsDetailActivity for the matching result.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment
{
    /**
     * Inflated once and kept across onCreateView calls, so the fragment reuses the same view tree
     * and the widgets bound in initViews when its view is recreated.
     */
    private View mView = null;

    private PullToRefreshScrollView mPullToRefreshScrollView = null;

    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;

    private ListView mListView = null;
    private CollectionListAdapter mListAdapter = null;

    /**
     * One-based number of the page most recently requested, or 0 after the first page fails.
     */
    private int mCurrentPage = 0;
    /**
     * Every result from the pages loaded so far. The adapter is rebuilt from this list, and
     * clicked rows are matched back to it by id.
     */
    private ArrayList<NewsSearchResult> mNewsSearchResultArrayList = new ArrayList<NewsSearchResult>();

    private Dialog mLoadingDialog = null;

    /**
     * Set by initViews so that a second onActivityCreated neither rebinds the widgets nor starts
     * another initial load.
     */
    private boolean bUiInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A reused view may still be attached to the container it had before. A view can have only
        // one parent, so it is detached here before being returned again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        else {
            mView = inflater.inflate(R.layout.fragment_cmn_list, container, false);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only the first time. Initialisation must come before updateData, which needs
        // mLoadingDialog and the pull views created here.
        if (bUiInited == false) {
            initViews();
            updateData();
        }
    }

    private void initViews()
    {
        bUiInited = true;

        mListAdapter = new CollectionListAdapter(this.getActivity(), mHandler);

        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_fcl_listview);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);

        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));

        // Pull-up on the list view loads the next page through mListViewOnRefreshListener.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) mView.findViewById(R.id.fragment_fcl_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) mView.findViewById(R.id.fragment_fcl_relativelayout_noresult);

        // 添加到PullToRefreshScrollView中
        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.fragment_fcl_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) mView.findViewById(R.id.fragment_fcl_scrollview_linearlayout);
        // Moves the content layout out of the pull wrapper and into its inner ScrollView, so it
        // scrolls and can be pulled. It is added only when it is not already there, because adding
        // a view that has a parent throws.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        if (scrollLinearLayout.getParent() != scrollView) {
            scrollView.addView(scrollLinearLayout);
        }
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setScrollLoadEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        // Shown only by updateData and dismissed by the handler on both success and failure. Pull
        // refreshes rely on the pull views' own indicators instead.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this.getActivity());
    }

    private void updateData()
    {
        mLoadingDialog.show();

        // The initial load always starts from page 1, so the handler replaces the list instead of
        // appending to it.
        mCurrentPage = 1;
        queryNewsList(mCurrentPage);
    }

    private void queryNewsList(int page)
    {
        // every school currently requests news type 1
        int type = 1;
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) {
            type = 1;
        }
        else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)) {
            type = 1;
        }

        // The counter passed in goes out as "page". The other values are the same on every call.
        HashMap paramHashMap = new HashMap<String, Object>();
        paramHashMap.put("action", "get_news");
        paramHashMap.put("school_bh", TelroFenDefines.School_Key);
        paramHashMap.put("page", page);
        paramHashMap.put("type", type);
        paramHashMap.put("p_num", 20);
        paramHashMap.put("id", 0);

        HttpRequestInfo info = new HttpRequestInfo(TelroFenDefines.HttpUrl, paramHashMap, mCallBack);
        // The request only joins a queue, and the reply comes back later through mCallBack.
        HttpRequestThread.getInstance().appendQueue(info);
    }

    /**
     * Rebuilds the adapter from the whole accumulated list instead of appending new rows. If page
     * 1 returned 20 items and page 2 returned 15, the adapter ends up holding 35.
     */
    private void updateNewsListView()
    {
        // Ends the refresh animation on both pull views, whichever one is visible.
        onXListViewLoaded();

        mListAdapter.removeAll();
        for (int loop = 0; loop < mNewsSearchResultArrayList.size(); loop++) {
            NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(loop);
            // The row keeps only the id, title and date. The full result is found again by id when
            // the row is tapped.
            CollectionInfo info = new CollectionInfo(newsSearchResult.getId(),
                    newsSearchResult.getTitle(), newsSearchResult.getPubDate());
            mListAdapter.addItem(info);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Receives parsed results, failures and row clicks, and is the only place that changes the
     * visible panels and the accumulated list.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Page 1 replaces the accumulated list, and later pages are appended to it. For
                // example, a pull-down after three loaded pages clears all of them before the new
                // page 1 is added.
                case 4097:
                    if (mCurrentPage == 1) {
                        mNewsSearchResultArrayList.clear();
                    }
                    mNewsSearchResultArrayList.addAll((ArrayList<NewsSearchResult>) msg.obj);
                    // With no items at all, the scroll view holding the no-result panel is shown
                    // instead, so the user can still pull down to retry.
                    if (mNewsSearchResultArrayList != null && mNewsSearchResultArrayList.size() > 0) {
                        mPullToRefreshScrollView.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    }
                    else {
                        mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    updateNewsListView();
                    mLoadingDialog.dismiss();
                    break;
                // Shows the no-network panel inside the pull-able scroll view. Items already
                // loaded stay in the list but are hidden.
                case 4098:
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    mLoadingDialog.dismiss();
                    mCurrentPage--;

                    onXListViewLoaded();
                    break;
                case 1:
                    // Acts only on messages sent by this fragment's adapter. It does a linear
                    // search by id and stops at the first match.
                    if (msg.obj == mListAdapter) {
                        CollectionInfo info = (CollectionInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        String newsId = info.getId();
                        for (int nLoop = 0; nLoop < mNewsSearchResultArrayList.size(); nLoop++) {
                            NewsSearchResult newsSearchResult = mNewsSearchResultArrayList.get(nLoop);
                            if (newsSearchResult.getId().equals(newsId)) {
                                // The intent carries only the key name, so the selected result
                                // itself reaches the detail screen through DataStoreOpt under that
                                // key.
                                DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mNewsSearchResultArrayList.get(nLoop));

                                Intent intent = new Intent(NewsListFragment.this.getActivity(), NewsDetailActivity.class);
                                intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Converts the server reply into message 4097 or 4098 for mHandler. A nonzero error_code,
     * malformed JSON and a network failure all end the same way, through onFailure.
     */
    private IHttpRequestListener mCallBack = new IHttpRequestListener()
    {
        @Override
        public void onSuccess(String value) {
            try {
                ArrayList<NewsSearchResult> resultArrayList = new ArrayList<NewsSearchResult>();

                JSONObject jsonObject = new JSONObject(value);

                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {
                    // A successful reply with no content array still sends an empty list, and the
                    // handler then shows the no-result panel.
                    if (jsonObject.has("content") == true) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int loop = 0; loop < jsonArray.length(); loop++) {
                            NewsSearchResult newsSearchResult = new NewsSearchResult();
                            // getString throws when any of these eight fields is missing. The
                            // catch below then fails the whole page, not just that entry.
                            JSONObject tempJSONObject = (JSONObject) jsonArray.get(loop);
                            newsSearchResult.setId(tempJSONObject.getString("id"));
                            newsSearchResult.setTitle(tempJSONObject.getString("title"));
                            newsSearchResult.setUrl(tempJSONObject.getString("url"));
                            newsSearchResult.setPubDate(tempJSONObject.getString("pubdate"));
                            newsSearchResult.setAuthor(tempJSONObject.getString("author"));
                            newsSearchResult.setSchoolId(tempJSONObject.getString("school_id"));
                            newsSearchResult.setType(tempJSONObject.getString("type"));
                            newsSearchResult.setContent(tempJSONObject.getString("content"));
                            resultArrayList.add(newsSearchResult);
                        }
                    }

                    Message message = new Message();
                    message.what = 4097;
                    message.obj = resultArrayList;
                    mHandler.sendMessage(message);
                }
                else {
                    onFailure("信息获取失败！");
                }
            }
            catch (JSONException e) {
                onFailure("信息获取失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            // The handler undoes the page step so the next pull-up asks for the same page again. Example:
            // loading page 3 fails, the counter drops to 2, and the next pull-up requests 3. A
            // failed page 1 leaves 0, and pull-down resets it to 1.
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Active while the list is visible: pull-down restarts from page 1, and pull-up requests the
     * page after the counter.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            queryNewsList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The counter moves forward before the request is sent. The failure path undoes this
            // step.
            mCurrentPage++;
            queryNewsList(mCurrentPage);
        }
    };

    /**
     * Active while the empty or no-network panel is visible. Only pull-down triggers a reload from
     * page 1, and pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>()
    {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            queryNewsList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    /**
     * Called after every reply to stop both pull views' refresh states and stamp their update
     * time. setHasMoreData(true) keeps pull-up available on the list even after a short page.
     */
    private void onXListViewLoaded() {
        // 通知XListView更新
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }
}
