/*
 * Shows one page after another of a library book search, using the query parameters already held
 * in DataStoreOpt under "DataStoreId_SearchParam_Book". onCreate builds the views, labels the
 * search keyword and asks for page 1. Search and cover-download callbacks do not touch views; they
 * post numbered messages to mHandler, and it refreshes the list, the record count and which
 * container is visible. mCurrentPage and mBookSearchResultArrayList are shared by the refresh
 * listeners, the search callback and the handler, so each response appends to or replaces the
 * accumulated results. Tapping a row reaches the handler as message 1, which stores the matching
 * result and opens the detail screen.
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
import android.widget.TextView;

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
import com.telrofen.vo.resource.BookSearchResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity {

    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    /**
     * Only one container is visible at a time: this list when there are results, or the scroll
     * view holding the no-result and no-network panels.
     */
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null; // PullToRefreshListView 内部的 ListView
    private BookListAdapter mListAdapter = null;
    /**
     * One-based number of the page last requested; reset to 1 for a fresh load, raised by pull-up
     * and lowered again when a request fails.
     */
    private int mCurrentPage = 0;
    private TextView keywordsTV;
    private TextView recordNumTV;
    /**
     * Holds every result received since the last successful page-1 response, so each later page is
     * added to the end.
     */
    private ArrayList<BookSearchResult> mBookSearchResultArrayList = new ArrayList<BookSearchResult>();
    /**
     * Given to the list view in onXListViewLoaded to turn scroll-loading on or off.
     */
    private boolean hasMore = true;

    private boolean hasNum = false;
    /**
     * Raw total from the server; a reported "0" leaves the previous value in place.
     */
    private String totalNum;

    private Dialog mLoadingDialog = null;
    /**
     * Created as a field, so it is bound to the thread that builds the activity and its
     * handleMessage runs there. Codes: 4097 search success, 4098 search failure, 4099 cover
     * downloaded, 1 row chosen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4097:

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // getNumForFinance groups digits, for example "12345" shows as "12,345", and a
                    // null or empty total shows as "0".
                    recordNumTV.setText("记录数：" + getNumForFinance(totalNum));
                    updateListAdapter(mBookSearchResultArrayList);
                    break;
                case 4099:
                    // obj is always this listener because the download callback puts itself there,
                    // so a finished cover just redraws the rows.
                    if (msg.obj == mBookListDownLoadCallback) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4098:
                    String response = (String) msg.obj;

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }

                    // On a failed request the list is hidden and the scroll view shows the
                    // no-network panel; onXListViewLoaded then ends the refresh animation so the
                    // user can pull down to retry.
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    onXListViewLoaded();
                    break;
                case 1:
                    // The chosen row arrives as a BookInfo; its id was built from the marc number
                    // in updateListAdapter, so the loop finds the full search result by comparing
                    // with getMarcNo. Only the first match is stored, and if none matches the
                    // detail screen still opens with whatever the data store already held.
                    BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    for (int i = 0; i < mBookSearchResultArrayList.size(); i++) {
                        BookSearchResult bookSearchResult = mBookSearchResultArrayList.get(i);
                        if (bookInfo.getId().equals(bookSearchResult.getMarcNo())) {
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", bookSearchResult);
                            break;
                        }
                    }
                    Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
                    intent.putExtra("BookDetail_Key", "BookDetail_BookSearch");
                    startActivity(intent);
                    break;
                default:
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
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView has to run first, because initData writes to keywordsTV, and updateData needs
        // mLoadingDialog and the adapter that initView creates.
        setContentView(R.layout.activity_cmn_xlistview);

        initView();
        initData();
        updateData();
    }
    /**
     * Rebuilds the adapter from the whole accumulated list each time, not only from the page that
     * just arrived.
     */
    private void updateListAdapter(ArrayList<BookSearchResult> bookSearchResultArrayList) {
        mListAdapter.removeAll();
        ArrayList<BookInfo> bookRecommendInfoArrayList = new ArrayList<BookInfo>();

        for (int i = 0; i < bookSearchResultArrayList.size(); i++) {
            BookSearchResult bookSearchResult = bookSearchResultArrayList.get(i);
            BookInfo bookRecommendInfo = new BookInfo(bookSearchResult.getMarcNo(), bookSearchResult.getTitle(), bookSearchResult.getAuthor(), bookSearchResult.getPublisher(),
                    "", bookSearchResult.getType(), 0, bookSearchResult.getTotalNum(), bookSearchResult.getRentNum());
            // A cover path is set only for results with an ISBN, for example marc number "0001"
            // gives Const_Cache_Dir + "0001.jpg". The file is queued for download only on WiFi or
            // when the picture setting equals "Const_PicDownloadSetting_Can"; otherwise the path
            // is kept but nothing is fetched.
            if (!TextUtils.isEmpty(bookSearchResult.getISBN())) {

                String filePath = TelroFenDefines.Const_Cache_Dir + bookSearchResult.getMarcNo() + ".jpg";
                bookRecommendInfo.setCoverPath(filePath);
                bookSearchResult.setCoverPath(filePath);
                if (NetWorkOpt.isWiFiActive(this) ||
                        SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
                    HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
                            bookSearchResult.getUrl(), filePath, mBookListDownLoadCallback);
                    HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                }
            }
            bookRecommendInfoArrayList.add(bookRecommendInfo);
        }
        mListAdapter.addItemArrayList(bookRecommendInfoArrayList);

        mListAdapter.notifyDataSetChanged();

        // No rows means the scroll view with the no-result panel replaces the list.
        if (mListAdapter.getCount() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            mNoNetWorkRelativeLayout.setVisibility(View.GONE);
            mNoResultRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
        }
        onXListViewLoaded();
    }

    private void initView() {

        updateTitle("馆藏");
        updateLeftImageView(R.drawable.com_title_back);

        findViewById(R.id.activity_cmn_xlist_ll_text).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_cmn_view_line).setVisibility(View.VISIBLE);

        keywordsTV = (TextView) findViewById(R.id.activity_cmn_xlist_textview_name);
        recordNumTV = (TextView) findViewById(R.id.activity_cmn_xlist_textview_recordNum);
        // Without the extra, hasNum stays false before it is passed to the adapter.
        if (getIntent().hasExtra("IntentParam_User1")) {
            hasNum = getIntent().getBooleanExtra("IntentParam_User1", false);
        }
        // 初始化Adapter
        mListAdapter = new BookListAdapter(this, mHandler);
        mListAdapter.setHasNum(hasNum);

        // 初始化ListView
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        // Pull-up is hidden and loading starts when the list is scrolled to its end; both kinds of
        // refresh go to mListViewOnRefreshListener.
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // 设置加载更多是否可见
        mPullToRefreshListView.setPullLoadEnabled(false);
        // 设置滚动更新监听器
        mPullToRefreshListView.setScrollLoadEnabled(true);
        // 设置刷新监听器
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        // 网络无法连接
        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        // 无搜索结果
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);

        // 初始化ScrollView
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        // The layout is moved out of the pull-to-refresh wrapper into its inner ScrollView, so the
        // empty-state panels scroll and can be pulled down.
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        // 设置刷新监听器
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        // 初始化加载对话框
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void initData() {
        // The keyword label uses the first saved search-history entry, with
        // TelroFenDefines.Book_Tushu stripped.
        ArrayList<String> mSearchBookHistoryArrayList = SharedPrefsUtil.getValue(this, "SharedPreferences_SearchHistory_Book");
        // The stored parameters must contain "type"; codes "0" to "3" map to title, author,
        // subject and ISSN/ISBN labels, and any other code gives an empty label. For example, type
        // "1" and history entry "X" give "作者：X".
        HashMap params = (HashMap) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book");
        String type = params.get("type").toString();
        String typeName = "";
        if ("0".equals(type)) {
            typeName = "题名";
        } else if ("1".equals(type)) {
            typeName = "作者";
        } else if ("2".equals(type)) {
            typeName = "主题";
        } else if ("3".equals(type)) {
            typeName = "ISSN/ISBN";
        }

        if (mSearchBookHistoryArrayList != null && mSearchBookHistoryArrayList.size() > 0) {
            keywordsTV.setText(typeName + "：" + mSearchBookHistoryArrayList.get(0).replace(TelroFenDefines.Book_Tushu, ""));
        } else {
            keywordsTV.setText(typeName + "：");
        }
    }

    private void updateData() {

        // The dialog is shown only for a load started from updateData; pull refreshes rely on the
        // views' own indicators.
        if (!(mLoadingDialog == null) && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mCurrentPage = 1;
        queryBookList(mCurrentPage);
    }

    /**
     * The page is written into the shared map itself, so the stored parameters keep the last page
     * asked for, for example page 3 after two pull-ups.
     */
    private void queryBookList(int page) {
        HashMap param = (HashMap) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book");
        param.put("page", page);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                TelroFenDefines.HttpUrl, param, mSearchBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Replies come back as raw JSON text; error_code 0 means success, and any other code or a
     * parse error goes through onFailure.
     */
    private IHttpRequestListener mSearchBookCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {

            try {
                JSONObject jsonObject = new JSONObject(value);
                int error_code = jsonObject.getInt("error_code");
                if (error_code == 0) {

                    // Only a page-1 reply replaces the results; later pages are appended.
                    if (mCurrentPage == 1) {
                        // 更新数据
                        mBookSearchResultArrayList.clear();
                    }
                    // optString gives "" when "total_num" is absent, and "" is not "0", so
                    // totalNum becomes "" and the count shows as "0".
                    String num =  jsonObject.optString("total_num");
                    if (!"0".equals(num)) {
                        // 记录数
                        totalNum = num;
                    }
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookSearchResult bookSearchResult = new BookSearchResult();

                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // 更新数据
                            bookSearchResult.setUrl(object.getString("img_url"));
                            bookSearchResult.setMarcNo(object.getString("marc_no"));
                            bookSearchResult.setAuthor(object.getString("author"));
                            bookSearchResult.setSn(object.getString("sn"));
                            bookSearchResult.setTitle(object.getString("title"));
                            // The counts come as text with a full-width colon; the part after it
                            // is parsed, for example "prefix：5" gives 5.
                            bookSearchResult.setTotalNum(Integer.valueOf(object.getString("total_num").split("：")[1]));
                            bookSearchResult.setRentNum(Integer.valueOf(object.getString("rent_num").split("：")[1]));
                            bookSearchResult.setType(object.getString("type"));
                            bookSearchResult.setPublisher(object.getString("publisher"));
                            bookSearchResult.setISBN(object.getString("isbn"));
                            mBookSearchResultArrayList.add(bookSearchResult);

                        }
                        // 若jsonArray为空 则无更多数据了
                        if (jsonArray != null && jsonArray.length() > 0) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A reply without "content" ends paging only when results already exist;
                        // with none, hasMore keeps its previous value.
                        if (mBookSearchResultArrayList != null && mBookSearchResultArrayList.size() > 0) {
                            hasMore = false;
                        }
                    }
                    mHandler.sendEmptyMessage(4097);
                } else {
                    onFailure(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(value);
            }

        }

        @Override
        public void onFailure(String value) {
            // 更新分页
            mCurrentPage--;

            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    // XListView 刷新事件监听
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            // setPage is given the number of the page after the one requested, for example "2"
            // after a reset to 1.
            mPullToRefreshListView.setPage("" + (mCurrentPage + 1));
            queryBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is raised before the request, for example from 2 to 3, with "4" passed to
            // setPage.
            mCurrentPage++;
            mPullToRefreshListView.setPage("" + (mCurrentPage + 1));
            queryBookList(mCurrentPage);
        }
    };

    // ScrollView 刷新事件监听
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling down on the empty-state panels retries page 1 in the same way as the list
            // does.
            mCurrentPage = 1;
            mPullToRefreshListView.setPage("" + (mCurrentPage + 1));
            queryBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    /**
     * 筛选
     */
    @Override
    public void onRightTextViewClicked(View v) {
        // The right title text opens BookTypeListActivity.
        Intent intent = new Intent(this, BookTypeListActivity.class);
        startActivity(intent);
    }

    /**
     * Runs after each success or failure and closes any pull-down or pull-up animation on both
     * containers, so a new refresh can start.
     */
    private void onXListViewLoaded() {
        // XScrollView
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        // XListView
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // hasMore from the last reply decides whether scrolling to the end loads another page.
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    private IHttpDownLoadListener mBookListDownLoadCallback = new IHttpDownLoadListener() {

        @Override
        public void onSuccess(String url, String path) {
            // Each finished cover posts code 4099 so the handler redraws the rows on its own
            // thread; onProgress is ignored.
            Message message = new Message();
            message.what = 4099;
            message.obj = mBookListDownLoadCallback;
            mHandler.sendMessage(message);

        }

        @Override
        public void onProgress(String url, int total, int downsize, int percent) {

        }

        @Override
        public void onFailure(String url, String exception) {
            // Code 4100 has no case in the handler, so a failed cover download changes nothing on
            // screen.
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = exception;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 按千分位格式化数字
     * @param forNum
     * @return
     */
    private String getNumForFinance(String forNum) {
        String newNum = "0";
        if (TextUtils.isEmpty(forNum)) {
            return newNum;
        }
        // The pattern groups digits in threes and keeps no decimals; for example "1234567" gives
        // "1,234,567", and "12.6" rounds to "13".
        DecimalFormat df = new DecimalFormat("###,###");
        newNum = df.format(Double.parseDouble(forNum));
        return newNum;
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
        // Dismissing the dialog here releases its window together with the activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
