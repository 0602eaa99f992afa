/*
 * Shows a paged ranking of books fetched from a remote endpoint for one rank type. It supports
 * pull-down to reload from page one and scroll loading for later pages. onCreate reads the intent
 * extras, builds the views and requests page 1. The request is queued with mBookRankCallBack,
 * which parses the JSON into mBookRankSearchResultArrayList and posts message 4097 (success) or
 * 4098 (failure) to mHandler. mHandler then switches between the list, no-result and no-network
 * views and rebuilds the adapter, which queues a cover download for each item. mCurrentPage is
 * shared state: the refresh listeners set or advance it before each query, onFailure steps it
 * back, and a successful page-1 response clears the accumulated results. Picking a category
 * returns through onActivityResult with request code 2 and restarts from page 1.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.NetWorkOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.resource.BookListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.BookInfo;
import com.telrofen.vo.resource.BookRankSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing ranked books; the list view, the no-result layout and the no-network scroll view
 * are toggled by mHandler after each request.
 */
public class BookRankListActivity extends BaseActivity
{
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null;
    private BookListAdapter mListAdapter = null;
    /**
     * Sent as the "type" request parameter; replaced by the IntentParam_User1 extra at start or by
     * the category chosen in BookTypeListActivity.
     */
    private String mSearchType = "ALL";
    /**
     * Page of the latest request; 0 until updateData sets it to 1, and moved back by one when a
     * request fails.
     */
    private int mCurrentPage = 0;
    /**
     * Results accumulated across all loaded pages; item clicks look up entries here and each
     * adapter rebuild reads the whole list.
     */
    private ArrayList<BookRankSearchResult> mBookRankSearchResultArrayList = new ArrayList<BookRankSearchResult>();
    /**
     * Passed to setHasMoreData in onXListViewLoaded so the list knows whether scroll loading may
     * ask for another page.
     */
    private boolean hasMore = true;
    private String mTitle = "";
    private Dialog mLoadingDialog = null;
    /**
     * Message codes: 1 is an item click (the adapter receives this handler in initView), 4097 a
     * successful request, 4098 a failed one, 4099 a finished cover download; 4100 from a failed
     * download falls to default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    // list item clicked
                    BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    for (int i = 0; i < mBookRankSearchResultArrayList.size(); i++) {
                        BookRankSearchResult bookRankSearchResult = mBookRankSearchResultArrayList.get(i);
                        if (bookInfo.getId().equals(bookRankSearchResult.getMarcNo())) {
                            // The matching result is stored under a fixed data store id before the
                            // detail screen starts; with no match nothing is stored and the detail
                            // screen still opens.
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",
                                                                       bookRankSearchResult);
                            break;
                        }
                    }
                    Intent intent = new Intent(BookRankListActivity.this, BookDetailActivity.class);
                    intent.putExtra("BookDetail_Key", "BookDetail_BookRank");
                    BookRankListActivity.this.startActivity(intent);
                    break;
                case 4097:
                    // request succeeded
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    // An empty result list after a successful request shows the no-result layout
                    // over the list.
                    if (mBookRankSearchResultArrayList != null && mBookRankSearchResultArrayList.size() > 0) {
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    } else {
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // Rebuilds the adapter from the full accumulated list, not just the page that
                    // arrived.
                    updateListAdapter(mBookRankSearchResultArrayList);
                    break;
                case 4098:
                    // request failed
                    String reason = (String) msg.obj;
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // Ends the refresh state of both containers so the user can pull again to
                    // retry.
                    onXListViewLoaded();
                    break;
                case 4099:
                    // cover download succeeded
                    if (msg.obj == mBookRankDownLoadCallback) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        }
    };
    /**
     * Response handler for queryBookRankList; every outcome ends in a message to mHandler.
     */
    private IHttpRequestListener mBookRankCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result)
        {
            try {
                JSONObject json = new JSONObject(result);
                Log.d("TAG", result);
                // A missing error_code throws JSONException and is routed to onFailure by the
                // catch below.
                int error_code = json.getInt("error_code");
                // A non-zero error_code is handled the same way as a failed request.
                if (error_code == 0) {
                    // Page 1 replaces the list instead of appending, so a pull-down refresh starts
                    // from scratch.
                    if (mCurrentPage == 1) {
                        mBookRankSearchResultArrayList.clear();
                    }
                    if (json.has("content")) {
                        JSONArray jsonArray = json.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookRankSearchResult bookInfo = new BookRankSearchResult();
                            // Every field is read with getString, so a missing key throws and the
                            // page counts as failed, although items added before the throw stay in
                            // the list.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            bookInfo.setId(jsonObject.getString("id"));
                            bookInfo.setMarcNo(jsonObject.getString("marc_no"));
                            bookInfo.setTitle(jsonObject.getString("title"));
                            bookInfo.setAuthor(jsonObject.getString("author"));
                            bookInfo.setPublisher(jsonObject.getString("publisher"));
                            bookInfo.setCallNo(jsonObject.getString("call_no"));
                            bookInfo.setGc(jsonObject.getString("gc"));
                            bookInfo.setJycc(jsonObject.getString("jycc"));
                            bookInfo.setJyb(jsonObject.getString("jyb"));
                            bookInfo.setSmallImgUrl(jsonObject.getString("img_url"));
                            bookInfo.setISBN(jsonObject.getString("isbn"));
                            mBookRankSearchResultArrayList.add(bookInfo);
                        }
                        // An empty content array marks the end of the data; any non-empty page
                        // keeps hasMore true.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        // With no content key, hasMore is cleared only when earlier pages already
                        // loaded something.
                        if (mBookRankSearchResultArrayList.size() > 0) {
                            hasMore = false;
                        }
                    }
                    // Sent even when no items were added, so the no-result check in the handler
                    // still runs.
                    mHandler.sendEmptyMessage(4097);
                } else {
                    onFailure(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(result);
            }
        }

        @Override
        public void onFailure(String result)
        {
            // Undoes the page advance so the next pull-up asks for the same page again, e.g. a
            // pull-up from page 2 sets 3, a failure returns it to 2, and the next pull-up requests
            // 3 again.
            mCurrentPage--;
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Listener for the main list: pull-down reloads page 1 and scroll loading requests the next
     * page.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            mCurrentPage = 1;
            // The list is given the number of the page after the current one, e.g. "2" when
            // mCurrentPage is 1.
            mPullToRefreshListView.setPage((mCurrentPage + 1) + "");
            queryBookRankList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Advances before querying; onFailure reverts this step if the request fails.
            mCurrentPage += 1;
            mPullToRefreshListView.setPage((mCurrentPage + 1) + "");
            queryBookRankList(mCurrentPage);
        }
    };
    /**
     * Listener for the scroll view shown on failure; pulling it down retries from page 1, and its
     * pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
            mCurrentPage = 1;
            mPullToRefreshListView.setPage((mCurrentPage + 1) + "");
            queryBookRankList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
        }
    };
    /**
     * Listener shared by every cover download queued in updateListAdapter.
     */
    private IHttpDownLoadListener mBookRankDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String downloadUrl, String saveDest)
        {
            Message msg = new Message();
            msg.what = 4099;
            // The listener itself is the message obj, so case 4099 can tell its messages apart.
            msg.obj = mBookRankDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String downloadUrl, String reason)
        {
            Message msg = new Message();
            // No case in mHandler handles 4100, so a failed download leaves the list unchanged.
            msg.what = 4100;
            msg.obj = reason;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String downloadUrl, int progress, int currentSize, int totalSize)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData must run before initView, which reads mTitle, and initView before updateData,
        // which uses mLoadingDialog and whose callbacks touch the views.
        setContentView(R.layout.activity_cmn_xlistview);
        initData();
        initView();
        updateData();
    }

    private void initData()
    {
        // Both extras are optional; without them the type stays "ALL" and the title stays empty.
        if (getIntent().hasExtra("IntentParam_User1")) {
            mSearchType = getIntent().getStringExtra("IntentParam_User1");
        }
        if (getIntent().hasExtra("IntentParam_User2")) {
            mTitle = getIntent().getStringExtra("IntentParam_User2");
        }
    }

    /**
     * Converts each result to a BookInfo for the adapter, assigns its cover path and queues its
     * cover download.
     */
    private void updateListAdapter(ArrayList<BookRankSearchResult> bookSearchResultArrayList)
    {
        // Ends the refresh state first, so the hasMore value set by the callback reaches the list.
        onXListViewLoaded();
        mListAdapter.removeAll();
        ArrayList<BookInfo> bookRecommendInfoArrayList = new ArrayList<BookInfo>();
        for (int i = 0; i < bookSearchResultArrayList.size(); i++) {
            BookRankSearchResult bookRankSearchResult = bookSearchResultArrayList.get(i);
            // gc is parsed to an int for one of the numeric fields, 0 when empty; a non-numeric gc
            // throws NumberFormatException.
            BookInfo bookRecommendInfo = new BookInfo(bookRankSearchResult.getMarcNo(), bookRankSearchResult.getTitle(),
                                                      bookRankSearchResult.getAuthor(),
                                                      bookRankSearchResult.getPublisher(), "", "", 0,
                                                      !TextUtils.isEmpty(bookRankSearchResult.getGc()) ? Integer
                                                              .parseInt(bookRankSearchResult.getGc()) : 0, 0);
            // Covers are cached by marc number, e.g. marc "123" gives Const_Cache_Dir + "123.jpg";
            // the path is also set on the stored result used for details.
            String filePath = TelroFenDefines.Const_Cache_Dir + bookRankSearchResult.getMarcNo() + ".jpg";
            bookRecommendInfo.setCoverPath(filePath);
            bookRankSearchResult.setCoverPath(filePath);
            // Covers are downloaded on Wi-Fi, or on any network when the picture setting allows
            // it.
            if (NetWorkOpt.isWiFiActive(this)
                    || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(bookRankSearchResult.getSmallImgUrl(),
                                                                         filePath, mBookRankDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            }
            bookRecommendInfoArrayList.add(bookRecommendInfo);
        }
        mListAdapter.addItemArrayList(bookRecommendInfoArrayList);
        // For page 1 the adapter is set again, which shows the list from the top; later pages only
        // notify, so the scroll position is kept.
        if (mCurrentPage == 1) {
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void initView()
    {
        if (!TextUtils.isEmpty(mTitle)) {
            updateTitle(mTitle);
        } else {
            // Fixed default title used when no title extra was given.
            updateTitle("阅读排行");
        }
        updateLeftImageView(R.drawable.com_title_back);
        updateRightTextView("分类");
        mListAdapter = new BookListAdapter(BookRankListActivity.this, mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // Pages after the first are requested through scroll loading rather than a pull-up
        // gesture.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // Moves the inner layout from the pull container into its refreshable ScrollView so that
        // the layout scrolls and can be pulled to refresh.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
        // Created once here; updateData, the handler and onActivityResult show or hide it, and
        // onDestroy dismisses it.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData()
    {
        // Shows the loading dialog only if it is not already showing.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mCurrentPage = 1;
        queryBookRankList(mCurrentPage);
    }

    /**
     * Queues one page request; the response arrives later at mBookRankCallBack, not as a return
     * value.
     */
    private void queryBookRankList(int page)
    {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "get_borrow_rank");
        param.put("school_bh", TelroFenDefines.School_Key);
        param.put("type", mSearchType);
        param.put("page", page);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBookRankCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    @Override
    public void onLeftImageViewClicked(View view)
    {
        finish();
    }

    @Override
    public void onRightTextViewClicked(View view)
    {
        // Opens the category chooser with the current type; the choice comes back in
        // onActivityResult under request code 2.
        Intent intent = new Intent(BookRankListActivity.this, BookTypeListActivity.class);
        intent.putExtra("IntentParam_User1", mSearchType);
        intent.putExtra("IntentParam_User2", TelroFenDefines.Subject_Classify_BookRank);
        startActivityForResult(intent, 2);
    }

    /**
     * Clears the refresh state of both containers and records the update time, whichever of them
     * started the refresh.
     */
    private void onXListViewLoaded()
    {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // Lets the list stop scroll loading once the callback has seen an empty page.
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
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
        // Dismissing the dialog before the window goes away keeps it from outliving the activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the category chooser's request code and only when it returned data.
        if (requestCode == 2 && data != null) {
            mSearchType = data.getStringExtra("IntentParam_User1");
            String curTitle = data.getStringExtra("IntentParam_User2");
            if (!TextUtils.isEmpty(curTitle)) {
                // The returned title is shown without its first character, e.g. "Xabc" is shown as
                // "abc".
                updateTitle(curTitle.substring(1));
            }
            mCurrentPage = 1;
            // Unlike updateData, this shows the dialog without checking, since initView created it
            // before any result can arrive.
            mLoadingDialog.show();
            mPullToRefreshListView.setPage((mCurrentPage + 1) + "");
            queryBookRankList(mCurrentPage);
        }
    }
}
