/*
 * Shows the user's book comments as a paged pull-to-refresh list, with a pull-to-refresh scroll
 * view shown instead for the empty or no-network states. mCurrentPage is the shared cursor: the
 * first load and pull-down set it to 1, and pull-up advances it. queryBookList queues a
 * "get_book_comment" request for a page, wrapped in a listener that forwards the reply only if
 * that page is still current. mCallBack clears the list on page 1 or appends otherwise, then posts
 * 4097 with the row count, or 4098 on error, to mHandler. The handler swaps the visible views,
 * refills the adapter and ends the refresh states; a code 1 message opens the detail screen for a
 * chosen comment.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.adapter.account.BookCommentListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BookCommentSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCommentListActivity extends BaseActivity{
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null;
    private BookCommentListAdapter mListAdapter = null;
    /**
     * 0 only until onCreate, since every query path sets it to 1 or more first. A failure steps it
     * back only while it is above 1, so it never drops below 1 afterwards.
     */
    private int mCurrentPage = 0;
    private Dialog mLoadingDialog = null;
    private ArrayList<BookCommentSearchResult> mBookCommentSearchResultArrayList = new ArrayList<BookCommentSearchResult>();
    /**
     * Because page 1 clears mBookCommentSearchResultArrayList in mCallBack, a pull-down here
     * replaces the rows while a pull-up appends to them.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            queryBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The counter advances before the request and steps back if the request fails, so
            // the next pull-up asks for the same page again.
            mCurrentPage++;
            queryBookList(mCurrentPage);
        }
    };
    /**
     * The scroll view supports pull-down only, which reloads page 1 the same way. Its pull-up
     * handler does nothing.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            queryBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };
    /**
     * arg1 carries the row count of this page, not the total. Example: page 2 returns 0 rows, so
     * arg1 is 0 and the handler calls setHasMoreData(false) while page 1's rows stay shown.
     */
    private IHttpRequestListener mCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            try {
                // Responses for a page other than mCurrentPage are dropped before they reach here,
                // so a pull-down issued meanwhile does not mix pages.
                if (mCurrentPage == 1) {
                    mBookCommentSearchResultArrayList.clear();
                }
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("error_code") == 0) {
                    int nCount = 0;
                    // A reply with error_code 0 but no "content" key counts as a success with zero
                    // rows, which ends paging.
                    if (obj.has("content")) {
                        JSONArray jsonArray = obj.getJSONArray("content");
                        nCount = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookCommentSearchResult searchResult = new BookCommentSearchResult();
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            searchResult.setAuthor(jsonObject.getString("author"));
                            searchResult.setTitle(jsonObject.getString("title"));
                            searchResult.setMarcNo(jsonObject.getString("marc_no"));
                            searchResult.setTime(jsonObject.getString("pubdate"));
                            searchResult.setContent(jsonObject.getString("content"));
                            // brk and rk are read as integers. A missing or non-numeric value
                            // throws JSONException and the page is reported as failed, and rows
                            // appended before the bad element stay in the list.
                            searchResult.setBRk(jsonObject.getInt("brk"));
                            searchResult.setRk(jsonObject.getInt("rk"));
                            mBookCommentSearchResultArrayList.add(searchResult);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mCallBack;
                    msg.arg1 = nCount;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure("请求失败！");
                }
            } catch (JSONException e) {
                onFailure("请求失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String szMsg = null;
            switch (msg.what) {
                case 4097:
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    // Visibility is decided by the whole accumulated list, not this page. An empty
                    // later page still leaves the list view showing.
                    if (mBookCommentSearchResultArrayList == null || mBookCommentSearchResultArrayList.size() <= 0) {
                        mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                        mPullToRefreshScrollView.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                    // updateListView calls onXListViewLoaded, which sets hasMoreData to true.
                    // setHasMoreData therefore has to come after it, so that an empty page can
                    // turn paging off.
                    if (msg.obj == mCallBack) {
                        mLoadingDialog.hide();
                        updateListView();
                        mPullToRefreshListView.setHasMoreData(msg.arg1 > 0);
                    }
                    break;
                case 4098:
                    szMsg = (String) msg.obj;
                    // Example: a pull-up to page 3 fails, so mCurrentPage drops to 2 and the shown
                    // rows stay. A failure on page 1 swaps to the no-network panel instead.
                    if (mCurrentPage > 1) {
                        mCurrentPage--;
                    } else {
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                        mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    }
                    // onXListViewLoaded also runs on failure, so both widgets leave their
                    // refreshing state.
                    mLoadingDialog.hide();
                    onXListViewLoaded();
                    break;
                case 1:
                    // A code 1 message carries a BookCommentSearchResult in its data bundle under
                    // this key. Only its marc number is used, to find the matching entry in the
                    // list.
                    BookCommentSearchResult bookInfo = (BookCommentSearchResult) msg.getData().getSerializable("com.tutor.objecttran.ser");

                    for (int i = 0; i < mBookCommentSearchResultArrayList.size(); i++) {
                        BookCommentSearchResult serachResult = mBookCommentSearchResultArrayList.get(i);
                        if (bookInfo.getMarcNo().equals(serachResult.getMarcNo())) {
                            // The list's own entry is what gets stored, not the object from the
                            // message. If no marc number matches, nothing is stored, but the
                            // detail screen still starts.
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", serachResult);
                            break;
                        }
                    }
                    Intent intent = new Intent(BookCommentListActivity.this, BookDetailActivity.class);
                    intent.putExtra("BookDetail_Key", "BookComment");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);
        initData();
        initView();
        // Has to follow initView, because it shows mLoadingDialog and queries through views that
        // initView assigns.
        updateData();
    }

    private void initData() {

    }

    private void initView() {
        updateTitle("我的书评");
        updateLeftImageView(R.drawable.com_title_back);

        int nTextSize = this.getResources().getDimensionPixelSize(R.dimen.textsize_24px);
        int nTextColor = this.getResources().getColor(R.color.color_black);

        mListAdapter = new BookCommentListAdapter(this, mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        // The adapter goes on the inner ListView that PullToRefreshListView wraps, not on the
        // wrapper.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);

        Drawable drawable = getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full);
        mListView.setDivider(drawable);


        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        // The layout is moved out of the wrapper and into its inner ScrollView, so its content
        // sits in the refreshable view, where a pull-down reaches mScrollViewOnRefreshListener.
        LinearLayout scrolllinearlayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        mPullToRefreshScrollView.removeView(scrolllinearlayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrolllinearlayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData() {
        mLoadingDialog.show();
        mCurrentPage = 1;
        queryBookList(mCurrentPage);
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    private void queryBookList(int nPage) {
        HashMap<String, Object> data = new HashMap<String, Object>();

        String szSession = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // Without a session no request goes out and no message reaches mHandler, so the no-network
        // state and the refresh reset are applied here directly.
        if (szSession == null){
            mLoadingDialog.hide();
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
            mNoResultRelativeLayout.setVisibility(View.GONE);
            onXListViewLoaded();
        }else {
            data.put("action", "get_book_comment");
            data.put("school_bh", TelroFenDefines.School_Key);
            data.put("session", szSession);
            data.put("page", nPage);
            data.put("act", 4);

            // Captures the page this request is for. Example: a page 2 reply that arrives after a
            // pull-down has reset mCurrentPage to 1 fails the comparison and is ignored.
            final int nRequestPage = nPage;
            IHttpRequestListener requestListener = new IHttpRequestListener() {
                @Override
                public void onSuccess(String result) {
                    if (nRequestPage == mCurrentPage) {
                        mCallBack.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (nRequestPage == mCurrentPage) {
                        mCallBack.onFailure(error);
                    }
                }
            };
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, data, requestListener);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Rebuilds the adapter from the whole accumulated list each time, so after a success it
     * mirrors mBookCommentSearchResultArrayList, not just the latest page.
     */
    private void updateListView() {
        onXListViewLoaded();
        mListAdapter.removeAll();
        for (int i = 0; i < mBookCommentSearchResultArrayList.size(); i++) {
            BookCommentSearchResult searchResult = mBookCommentSearchResultArrayList.get(i);
            mListAdapter.addItem(searchResult);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the refresh state of both widgets and stamps the current time as their last update. It
     * runs after each handled result and when the session is missing.
     */
    private void onXListViewLoaded() {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // Reset to true here; a successful load turns it off again when an empty page comes back.
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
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
        // No null check is needed, because initView assigns the dialog during onCreate. The
        // handler only hides it, so it is dismissed here.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }
}
