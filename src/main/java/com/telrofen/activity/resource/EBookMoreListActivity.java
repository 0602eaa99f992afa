/*
 * Shows a paged list of e-books for one classification code, fetched 20 at a time from
 * TelroFenDefines.HttpUrl and refreshed by pulling down or by scrolling to the end. Requests go
 * through HttpRequestThread to mEBookCallBack, which parses the JSON into
 * mEBookSearchResultArrayList and posts message 4097 or 4098 to mHandler. The handler then either
 * rebuilds the BookListAdapter from the whole accumulated list or swaps in the no-network scroll
 * view. Cover images are queued on HttpDownLoadThread while rows are built, and each finished
 * download posts 4099 to redraw the list. mCurrentPage is shared by the refresh listeners, the
 * request callback and updateListAdapter: it is set before each request and rolled back by one on
 * failure.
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
import android.widget.Toast;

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
import com.telrofen.vo.resource.EBookSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMoreListActivity extends BaseActivity
{
    // control members
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null;
    private BookListAdapter mListAdapter = null;
    /**
     * Sent as the clc parameter of every request; comes from the IntentParam_User1 extra or from
     * the category screen's result, and stays empty when neither supplies one.
     */
    private String mSearchType = "";
    private String mTitle = "";
    /**
     * Page number of the most recent request, counting from 1; it is 0 before the first load and
     * drops back to 0 when a page-1 request fails.
     */
    private int mCurrentPage = 0;
    /**
     * Results of every page received since the last page-1 reply, in arrival order; both the
     * adapter rebuild and the click lookup read this list.
     */
    private ArrayList<EBookSearchResult> mEBookSearchResultArrayList = new ArrayList<EBookSearchResult>();
    /**
     * True while the last successful page held at least one item. With 45 results and pages of 20,
     * pages 1 to 3 keep it true (page 3 holds 5), and only the empty page 4 sets it false.
     */
    private boolean hasMore = true;

    private Dialog mLoadingDialog = null;

    /**
     * Created on the thread that builds the activity, so posting here moves UI work onto that
     * thread whatever thread a network callback runs on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // list item clicked
            case 1:
                // The clicked row arrives as a BookInfo under this bundle key. The full
                // EBookSearchResult with the same id is looked up, because the detail screen reads
                // it from the shared DataStore rather than from the intent.
                BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                for (int i = 0; i < mEBookSearchResultArrayList.size(); i++)
                {
                    EBookSearchResult bookRankSearchResult = mEBookSearchResultArrayList.get(i);
                    if (bookInfo.getId().equals(bookRankSearchResult.getId()))
                    {
                        // The store is created and written only when an id matches; the detail
                        // screen is started either way.
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book",
                                "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",
                                bookRankSearchResult);
                        break;
                    }
                }
                Intent intent = new Intent(EBookMoreListActivity.this, BookDetailActivity.class);
                intent.putExtra("BookDetail_Key", "BookDetail_EBook");
                startActivity(intent);
                break;
            // data loaded
            case 4097:
                // Success shows the list and hides the no-network scroll view, then rebuilds every
                // row from the accumulated results.
                mLoadingDialog.hide();
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                mPullToRefreshScrollView.setVisibility(View.GONE);
                mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                updateListAdapter(mEBookSearchResultArrayList);
                break;
            // data load failed
            case 4098:
                // On failure the error text is shown as a toast and the pull-to-refresh scroll
                // view takes the list's place, so pulling it down retries from page 1.
                String str = (String) msg.obj;
                Toast.makeText(EBookMoreListActivity.this, str, Toast.LENGTH_SHORT).show();

                mPullToRefreshListView.setVisibility(View.GONE);
                mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                mNoResultRelativeLayout.setVisibility(View.GONE);
                mLoadingDialog.hide();
                // Ends the refresh indicators, which updateListAdapter would otherwise do, so the
                // pull gesture does not stay stuck in loading.
                onXListViewLoaded();
                break;
            // cover image downloaded
            case 4099:
                // The identity check lets only messages sent by this activity's download callback
                // trigger a redraw, so rows can show the cover file that just arrived.
                if (msg.obj == mEBookDownLoadCallback)
                {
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
            switch (v.getId())
            {
            default:
                break;
            }
        }
    };

    // HTTP callbacks
    private IHttpRequestListener mEBookCallBack = new IHttpRequestListener() {
        // Parses one page of results. Any non-zero error_code or JSONException is routed to
        // onFailure, so every failure also rolls back mCurrentPage.
        @Override
        public void onSuccess(String data)
        {
            try
            {
                // Clearing happens before parsing, so a page-1 reply that then fails to parse
                // still leaves the list empty.
                if (mCurrentPage == 1)
                {
                    mEBookSearchResultArrayList.clear();
                }

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("error_code") == 0)
                {
                    // The items must sit at content[0].content. A missing key throws
                    // JSONException, which is caught below and reported as a failed load.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("content").getJSONObject(0)
                            .getJSONArray("content");
                    for (int i = 0; i < jsonArray1.length(); i++)
                    {
                        EBookSearchResult eBookSearchResult = new EBookSearchResult();
                        JSONObject jsonObject5 = (JSONObject) jsonArray1.get(i);
                        eBookSearchResult.setId(jsonObject5.getString("id"));
                        eBookSearchResult.setTitle(jsonObject5.getString("title"));
                        eBookSearchResult.setSchoolBh(jsonObject5.getString("school_bh"));
                        eBookSearchResult.setSourceType(jsonObject5.getString("source_type"));
                        eBookSearchResult.setAuthor(jsonObject5.getString("author"));
                        eBookSearchResult.setPubDate(jsonObject5.getString("pubdate"));
                        eBookSearchResult.setContents(jsonObject5.getString("contents"));
                        eBookSearchResult.setClc(jsonObject5.getString("clc"));
                        eBookSearchResult.setUrl(jsonObject5.getString("url"));
                        eBookSearchResult.setIco(jsonObject5.getString("ico"));
                        eBookSearchResult.setImgs(jsonObject5.getString("imgs"));
                        eBookSearchResult.setIsbn(jsonObject5.getString("isbn"));
                        eBookSearchResult.setPress(jsonObject5.getString("press"));
                        eBookSearchResult.setFulltext(jsonObject5.getString("fulltext"));
                        eBookSearchResult.setBh(jsonObject5.getString("bh"));
                        eBookSearchResult.setAbs(jsonObject5.getString("abs"));
                        mEBookSearchResultArrayList.add(eBookSearchResult);
                    }

                    // An empty page marks the end; any non-empty page keeps loading on scroll
                    // enabled, even one shorter than 20 items.
                    if (jsonArray1 != null && jsonArray1.length() > 0)
                    {
                        hasMore = true;
                    }
                    else
                    {
                        hasMore = false;
                    }
                    mHandler.sendEmptyMessage(4097);
                }
                else
                {
                    onFailure("加载失败");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onFailure("加载失败");
            }
        }

        @Override
        public void onFailure(String errorMsg)
        {
            // Rolls the page back so the next scroll retries it: if page 3 fails, mCurrentPage
            // returns to 2 and the next pull-up asks for 3 again.
            mCurrentPage--;
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = errorMsg;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Drives the result list: pulling down restarts from page 1, and reaching the end asks for the
     * next page.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            mCurrentPage = 1;
            queryEBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            mCurrentPage++;
            queryEBookList(mCurrentPage);
        }
    };

    /**
     * Attached to the no-network view, which only supports pull-down, to reload page 1; pull-up
     * does nothing here.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
            mCurrentPage = 1;
            queryEBookList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
        }
    };

    // downLoad call back
    private IHttpDownLoadListener mEBookDownLoadCallback = new IHttpDownLoadListener() {
        // Posts itself as msg.obj so the handler can tell these messages apart by identity.
        @Override
        public void onSuccess(String url, String path)
        {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = mEBookDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String url, String errorMsg)
        {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = errorMsg;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String url, int bytesWritten, int totalSize, int percent)
        {
        }
    };

    /**
     * The order matters: initData fills mTitle before initView reads it, and initView creates
     * mLoadingDialog and mListAdapter before updateData shows the dialog and starts the first
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);
        initData();
        initView();
        updateData();
    }

    // private
    private void initData()
    {
        // Each extra is read only when present, so a missing one leaves the empty-string default.
        if (getIntent().hasExtra("IntentParam_User1"))
        {
            mSearchType = getIntent().getStringExtra("IntentParam_User1");
        }
        if (getIntent().hasExtra("IntentParam_User2"))
        {
            mTitle = getIntent().getStringExtra("IntentParam_User2");
        }
    }

    /**
     * Rebuilds the adapter from the complete list passed in, not just the newest page, and queues
     * a cover download for every item each time it runs.
     */
    private void updateListAdapter(ArrayList<EBookSearchResult> EBookSearchResultArrayList)
    {
        onXListViewLoaded();
        mListAdapter.removeAll();
        ArrayList<BookInfo> bookRecommendInfoArrayList = new ArrayList<BookInfo>();
        for (int i = 0; i < EBookSearchResultArrayList.size(); i++)
        {
            EBookSearchResult EbookSearchResult = EBookSearchResultArrayList.get(i);
            BookInfo bookRecommendInfo = new BookInfo(EbookSearchResult.getId(), EbookSearchResult.getTitle(),
                    EbookSearchResult.getAuthor(), EbookSearchResult.getPress(), EbookSearchResult.getCoverPath(), "",
                    0, 0, 0);
            // The cache file name is the last "/" segment of the ico path; for example, an ico of
            // "covers/img/b12.jpg" gives Const_Cache_Dir + "b12.jpg". The path is stored on both
            // the row and the search result so the detail screen sees the same file.
            String localPath = TelroFenDefines.Const_Cache_Dir
                    + EbookSearchResult.getIco().split("/")[EbookSearchResult.getIco().split("/").length - 1];
            bookRecommendInfo.setCoverPath(localPath);
            EbookSearchResult.setCoverPath(localPath);

            // download
            if (NetWorkOpt.isWiFiActive(EBookMoreListActivity.this)
                    || SharedPrefsUtil.getValue(EBookMoreListActivity.this, "SharedPreferences_PicdownloadSetting", "")
                            .equals("Const_PicDownloadSetting_Can"))
            {
                // Reached only on Wi-Fi, or when the picture-download preference equals
                // Const_PicDownloadSetting_Can; otherwise the row keeps its local path and nothing
                // is fetched here.
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(EbookSearchResult.getIco(), localPath,
                        mEBookDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            }
            bookRecommendInfoArrayList.add(bookRecommendInfo);
        }
        mListAdapter.addItemArrayList(bookRecommendInfoArrayList);
        // Only a page-1 load reattaches the adapter, so the list restarts at its top; later pages
        // just notify, which leaves the list where it is.
        if (mCurrentPage == 1)
        {
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the title from the intent, falling back to a fixed default, and wires both
     * pull-to-refresh views, with only the list view loading more on scroll.
     */
    private void initView()
    {
        if (!TextUtils.isEmpty(mTitle))
        {
            updateTitle(mTitle);
        }
        else
        {
            updateTitle("推荐阅读");
        }
        updateLeftImageView(R.drawable.com_title_back);
        updateRightTextView("分类");
        // The adapter receives mHandler, the same handler whose case 1 reads the clicked BookInfo.
        mListAdapter = new BookListAdapter(EBookMoreListActivity.this, mHandler);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(this.getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // The layout is detached first because a view can have only one parent; adding it to the
        // inner ScrollView while it is still attached would throw.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    /**
     * The first load always asks for page 1 and shows the blocking dialog until the handler hides
     * it.
     */
    private void updateData()
    {
        mLoadingDialog.show();
        mCurrentPage = 1;
        queryEBookList(mCurrentPage);
    }

    /**
     * Builds the query parameters and queues the request. The reply always goes to mEBookCallBack,
     * which reads mCurrentPage rather than this page argument.
     */
    private void queryEBookList(int page)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_ebooksubject_list");
        map.put("source_type", "1");
        map.put("school_bh", TelroFenDefines.School_Key);
        map.put("clc", mSearchType);
        map.put("page", page);
        // Page size is fixed at 20 items, so page n asks for items 20(n-1)+1 to 20n.
        map.put("p_num", 20);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, map, mEBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    // public
    @Override
    public void onLeftImageViewClicked(View v)
    {
        // The title-bar back image closes this screen.
        finish();
    }

    @Override
    public void onRightTextViewClicked(View v)
    {
        // Passes the current code so the category screen can show it; the result comes back under
        // request code 2.
        Intent intent = new Intent(EBookMoreListActivity.this, BookTypeListActivity.class);
        intent.putExtra("IntentParam_User1", mSearchType);
        intent.putExtra("IntentParam_User2", TelroFenDefines.Subject_Classify_EBook);
        startActivityForResult(intent, 2);
    }

    private void onXListViewLoaded()
    {
        // Finishes the refresh state on both views, whichever one started it, and hands hasMore to
        // the list so it stops loading on scroll after an empty page. On failure hasMore keeps its
        // previous value.
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    // override
    @Override
    protected void onStart()
    {
        // onStart, onRestart, onResume, onPause and onStop add nothing beyond the superclass call.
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
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the category screen started from the title bar; a null result
        // means nothing was chosen, so the list is left as it is.
        switch (requestCode)
        {
        case 2:
            if (data != null)
            {
                mSearchType = data.getStringExtra("IntentParam_User1");
                // "ALL" is replaced by an empty string, the same value mSearchType holds when no
                // code was passed in.
                if ("ALL".equals(mSearchType))
                {
                    mSearchType = "";
                }
                String curTitle = data.getStringExtra("IntentParam_User2");
                if (!TextUtils.isEmpty(curTitle))
                {
                    // The first character of the returned title is dropped, so "abc" is shown as
                    // "bc"; an empty or missing title leaves the current one unchanged.
                    updateTitle(curTitle.substring(1));
                }
                // Restarts from page 1 so the reply clears the old category's results before the
                // new ones are added.
                mCurrentPage = 1;
                mLoadingDialog.show();
                queryEBookList(mCurrentPage);
            }
            break;
        default:
            break;
        }
    }
}
