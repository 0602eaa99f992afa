/*
 * Shows a paged list of new-book results fetched over HTTP, filtered by a category value that
 * comes from the launching intent or from a category picker. Each request is queued on
 * HttpRequestThread with mNewBookRequestCallBack. That callback parses the JSON into
 * mNewBookSearchResultArrayList and posts a message code to mHandler, so every view change happens
 * in handleMessage. On success the handler hides the dialog and rebuilds the adapter, which turns
 * each result into a BookInfo and queues a cover download; each finished download posts another
 * code that redraws the list. mCurrentPage is shared by the listeners, the callback and the
 * rebuild: fresh loads set it to 1, and load-more increments it.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.telrofen.vo.resource.NewBookSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新书通报列表页面
 *
 */
public class BookMoreListActivity extends BaseActivity {

    /**
     * Shown instead of the list after a failed request; pulling it down retries page 1.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView = null;

    /**
     * Main result list; scroll-load is enabled, so reaching the bottom fires onPullUpToRefresh for
     * the next page.
     */
    private PullToRefreshListView mPullToRefreshListView = null;

    private RelativeLayout mNoResultRelativeLayout = null;

    private RelativeLayout mNoNetWorkRelativeLayout = null;

    private ListView mListView = null;

    private BookListAdapter mListAdapter = null;

    /**
     * Category sent as the "xk" request parameter; it stays empty unless set by the intent extra
     * or the picker result.
     */
    private String mSearchType = "";

    /**
     * Number of the page last requested, starting at 1; it stays 0 only until updateData runs.
     */
    private int mCurrentPage = 0;

    /**
     * Results from every page loaded so far; only a successful page-1 response clears it, so later
     * pages append.
     */
    private ArrayList<NewBookSearchResult> mNewBookSearchResultArrayList = new ArrayList<NewBookSearchResult>();

    private Dialog mLoadingDialog = null;

    /**
     * Handed to setHasMoreData in onXListViewLoaded; it turns false once a page comes back with an
     * empty content array.
     */
    private boolean hasMore = true;

    /**
     * The no-argument Handler binds to the thread that builds the activity, so callbacks post here
     * to touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Request succeeded: show the list and show the empty-result panel only when
                // nothing has been accumulated.
                case 4097:
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    if (mNewBookSearchResultArrayList != null
                            && mNewBookSearchResultArrayList.size() > 0) {
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    } else {
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    // The obj check limits the rebuild to messages posted by the request callback.
                    if (msg.obj == mNewBookRequestCallBack) {
                        mLoadingDialog.hide();
                        updateListAdapter(mNewBookSearchResultArrayList);
                    }
                    break;
                case 4099:
                    // A cover file has been written to its path; redrawing lets the adapter pick
                    // it up.
                    if (msg.obj == mNewBookDownLoadCallback) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // The tapped BookInfo's id is a marc number (see updateListAdapter), so it is
                    // matched against getMarcNo to find the full result.
                    BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    for (int i = 0; i < mNewBookSearchResultArrayList.size(); i++) {
                        NewBookSearchResult bookRankSearchResult = mNewBookSearchResultArrayList.get(i);
                        if (bookInfo.getId().equals(bookRankSearchResult.getMarcNo())) {
                            // The selected result reaches the detail screen through the shared
                            // DataStoreOpt entry, not through the intent; the detail screen is
                            // started whether or not a match was found.
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", bookRankSearchResult);
                            break;
                        }
                    }
                    Intent intent = new Intent(BookMoreListActivity.this, BookDetailActivity.class);
                    intent.putExtra("BookDetail_Key", "BookDetail_NewBook");
                    startActivity(intent);
                    break;
                case 4098:
                    // Failure: swap the list for the no-network scroll view and end both refresh
                    // states so the spinners stop.
                    String desc = (String) msg.obj;
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    mLoadingDialog.hide();
                    onXListViewLoaded();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Runs for each queued request; it appends parsed rows and reports the outcome to mHandler as
     * code 4097 or 4098.
     */
    private IHttpRequestListener mNewBookRequestCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String resultObject) {
            try {
                // Clearing here, when the response arrives, keeps the old rows visible while page
                // 1 is being reloaded.
                if (mCurrentPage == 1) {
                    mNewBookSearchResultArrayList.clear();
                }
                JSONObject jObject = new JSONObject(resultObject);
                // A non-zero error_code and any JSONException both go to onFailure. Since
                // getString throws on a missing key, one incomplete item fails the whole page,
                // though items parsed before it stay in the list.
                if (jObject.getInt("error_code") == 0) {
                    if (jObject.has("content")) {
                        JSONArray infoArray = jObject.getJSONArray("content");
                        for (int i = 0; i < infoArray.length(); i++) {
                            NewBookSearchResult bookRankSearchResult = new NewBookSearchResult();
                            JSONObject jsonObject = (JSONObject) infoArray.get(i);
                            bookRankSearchResult.setId(jsonObject.getString("id"));
                            bookRankSearchResult.setContent(jsonObject.getString("content"));
                            bookRankSearchResult.setAuthor(jsonObject.getString("author"));
                            bookRankSearchResult.setAuthorC(jsonObject.getString("authorC"));
                            bookRankSearchResult.setBigImgUrl(jsonObject.getString("b_img_url"));
                            bookRankSearchResult.setISBN(jsonObject.getString("ISBN"));
                            bookRankSearchResult.setMr(jsonObject.getString("mr"));
                            bookRankSearchResult.setPubDate(jsonObject.getString("pubdate"));
                            bookRankSearchResult.setPublisher(jsonObject.getString("publisher"));
                            bookRankSearchResult.setSmallImgUrl(jsonObject.getString("img_url"));
                            bookRankSearchResult.setTitle(jsonObject.getString("title"));
                            bookRankSearchResult.setMarcNo(jsonObject.getString("marc_no"));
                            bookRankSearchResult.setXk(jsonObject.getString("xk"));
                            mNewBookSearchResultArrayList.add(bookRankSearchResult);
                        }
                        // Example: if page 3 returns 10 items, hasMore stays true; if page 4
                        // returns 0, hasMore becomes false and the list stops offering load-more.
                        if (infoArray != null && infoArray.length() > 0) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // With no content key, hasMore is cleared only when rows already exist; on
                        // an empty list it keeps its previous value.
                        if (mNewBookSearchResultArrayList.size() > 0) {
                            hasMore = false;
                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    // The callback itself is the tag, which lets the handler tell this message
                    // from other 4097 senders.
                    message.obj = mNewBookRequestCallBack;
                    mHandler.sendMessage(message);
                } else {
                    this.onFailure("请求失败！");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                this.onFailure("数据解析失败！");
            }
        }

        @Override
        public void onFailure(String errDesc) {
            Message message = new Message();
            message.what = 4098;
            message.obj = errDesc;
            mHandler.sendMessage(message);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1. setPage receives the number of the following page, so
            // page 1 sets "2".
            mCurrentPage = 1;
            mPullToRefreshListView.setPage(mCurrentPage + 1 + "");
            queryBookMoreList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: with page 2 shown, pull-up requests page 3 and sets the label to "4".
            mCurrentPage++;
            mPullToRefreshListView.setPage(mCurrentPage + 1 + "");
            queryBookMoreList(mCurrentPage);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Retries page 1 from the no-network view. It updates the list's page label because a
            // successful reply makes the list visible again.
            mCurrentPage = 1;
            mPullToRefreshListView.setPage(mCurrentPage + 1 + "");
            queryBookMoreList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    private String mTitle = "";
    /**
     * Download results arrive here. Success posts 4099 tagged with this listener; failure posts
     * 4100 carrying the error text.
     */
    private IHttpDownLoadListener mNewBookDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String requestUrl, String filePath) {
            Message message = new Message();
            message.what = 4099;
            message.obj = mNewBookDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String requestUrl, String errDesc) {
            Message message = new Message();
            message.what = 4100;
            message.obj = errDesc;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String requestUrl, int finishSize, int totalSize, int downLoadSpeed) {

        }
    };

    /**
     * Order matters: initData sets mTitle before initView reads it, and initView creates
     * mLoadingDialog before updateData shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);
        initData();
        initView();
        updateData();
    }

    private void initData() {
        // Either extra may be absent, in which case the field keeps its empty default.
        if (getIntent().hasExtra("IntentParam_User1")) {
            mSearchType = getIntent().getStringExtra("IntentParam_User1");
        }
        if (getIntent().hasExtra("IntentParam_User2")) {
            mTitle = getIntent().getStringExtra("IntentParam_User2");
        }
    }

    private void initView() {
        if (!TextUtils.isEmpty(mTitle)) {
            updateTitle(mTitle);
        } else {
            updateTitle("新书通报");
        }
        updateLeftImageView(R.drawable.com_title_back);
        updateRightTextView("分类");
        mListAdapter = new BookListAdapter(BookMoreListActivity.this, mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // Moves the static layout from the pull wrapper into its inner ScrollView, so the content
        // scrolls and pull gestures act on it.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData() {
        // Hidden again by the handler on success (4097) or failure (4098).
        mLoadingDialog.show();
        mCurrentPage = 1;
        queryBookMoreList(mCurrentPage);
    }

    /**
     * Rebuilds the adapter from the whole accumulated list on every load, not just the newest
     * page, after ending the refresh states.
     */
    private void updateListAdapter(ArrayList<NewBookSearchResult> bookSearchResultArrayList) {
        onXListViewLoaded();
        mListAdapter.removeAll();
        ArrayList<BookInfo> bookRecommendInfoArrayList = new ArrayList<BookInfo>();
        for (int i = 0; i < bookSearchResultArrayList.size(); i++) {
            NewBookSearchResult bookRankSearchResult = bookSearchResultArrayList.get(i);
            // The marc number becomes the BookInfo id, which the code-1 handler relies on; the
            // other fields are filled with empty strings and zeros.
            BookInfo bookRecommendInfo = new BookInfo(bookRankSearchResult.getMarcNo(), bookRankSearchResult.getTitle(), bookRankSearchResult.getAuthor(), bookRankSearchResult.getPublisher(), "", "", 0, 0, 0);
            // The cover path is the cache directory plus the last URL segment. For example,
            // ".../img/abc.jpg" gives Const_Cache_Dir + "abc.jpg", so covers with the same file
            // name share one file.
            String filePath = TelroFenDefines.Const_Cache_Dir + bookRankSearchResult.getSmallImgUrl().split("/")[bookRankSearchResult.getSmallImgUrl().split("/").length - 1];
            bookRecommendInfo.setCoverPath(filePath);
            bookRankSearchResult.setCoverPath(filePath);
            // A download is queued only on Wi-Fi or when the stored picture setting equals
            // "Const_PicDownloadSetting_Can". Otherwise the path is still set but nothing is
            // fetched, and every rebuild queues all covers again.
            if (NetWorkOpt.isWiFiActive(this) || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(bookRankSearchResult.getSmallImgUrl(), filePath, mNewBookDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            }
            bookRecommendInfoArrayList.add(bookRecommendInfo);
        }
        mListAdapter.addItemArrayList(bookRecommendInfoArrayList);
        // Re-attaching the adapter on page 1 brings the list back to its first row; later pages
        // keep the scroll position.
        if (mCurrentPage == 1) {
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The page is sent as an Integer with the "get_new_book" action; the reply comes back through
     * mNewBookRequestCallBack.
     */
    private void queryBookMoreList(int currentPage) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_new_book");
        param.put("school_bh", TelroFenDefines.School_Key);
        param.put("page", currentPage);
        param.put("xk", mSearchType);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mNewBookRequestCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        this.finish();
    }

    @Override
    public void onRightTextViewClicked(View v) {
        // Opens the category picker with request code 2 and passes the current category so it can
        // be preselected.
        Intent intent = new Intent(this, NewBookSubTypeListActivity.class);
        intent.putExtra("IntentParam_User1", mSearchType);
        startActivityForResult(intent, 2);
    }

    /**
     * Ends pull-down and pull-up refresh on both views and stamps the update time; only the list
     * receives hasMore.
     */
    private void onXListViewLoaded() {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless the picker returned request code 2 with data; a missing category extra
        // replaces mSearchType with null.
        if (requestCode == 2 && data != null) {
            mSearchType = data.getStringExtra("IntentParam_User1");
            String curTitle = data.getStringExtra("IntentParam_User2");
            if (!TextUtils.isEmpty(curTitle)) {
                // Drops the first character of the returned title; an empty or missing title
                // leaves the current title in place.
                updateTitle(curTitle.substring(1));
            }
            // A category change reloads from page 1, and the success callback then clears the old
            // results.
            mCurrentPage = 1;
            mLoadingDialog.show();
            mPullToRefreshListView.setPage(mCurrentPage + 1 + "");
            queryBookMoreList(mCurrentPage);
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
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
