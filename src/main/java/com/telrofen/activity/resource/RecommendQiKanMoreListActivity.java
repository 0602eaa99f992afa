/*
 * Shows a paged list of recommended periodicals for one subject code, fetched from the server ten
 * at a time. Opening the screen, pulling down, or picking a new category resets to page 1 and
 * queues a POST; scrolling to the end of the list requests the next page. The request callback
 * parses the reply into mArrayList and posts a message code to mHandler, which either shows the
 * list or swaps in the no-network panel. Rebuilding the list also queues cover downloads, and each
 * finished download refreshes the rows. Tapping a row stores the chosen periodical in a shared
 * data store before opening the detail screen.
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
import com.telrofen.vo.resource.QiKanRecommendInfo;
import com.telrofen.vo.resource.QiKanSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendQiKanMoreListActivity extends BaseActivity {
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null;
    private BookListAdapter mListAdapter = null;
    /**
     * Accumulates records across every page loaded so far; it is cleared only when a page-1 reply
     * succeeds, so a failed refresh keeps the old rows.
     */
    private ArrayList<QiKanRecommendInfo> mArrayList = new ArrayList<QiKanRecommendInfo>();
    /**
     * Sent as the "xk" request parameter and replaced by the intent extra or by the category
     * picker's result.
     */
    private String mSearchType = "F";
    /**
     * One-based page number of the last request, raised on pull-up and lowered again in onFailure
     * so a failed page is retried.
     */
    private int mCurrentPage = 0;
    /**
     * Passed to the list footer in onXListViewLoaded so that scroll-loading stops once a short
     * page has arrived.
     */
    private boolean hasMore = true;
    private String mTitle = "";
    private Dialog mLoadingDialog = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 4097 means a page was parsed successfully; the no-result panel shows over the
                // list only when nothing at all has been loaded.
                case 4097:
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    if (mArrayList != null && mArrayList.size() > 0) {
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    } else {
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    updateListAdapter(mArrayList);
                    break;

                // 4098 means the request or its parsing failed; the list is hidden and the scroll
                // view holding the no-network panel is shown, which can be pulled down to retry.
                case 4098: {
                    String errorMessage = (String) msg.obj;

                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // Ends whichever refresh animation started this request; otherwise the header
                    // or footer would keep spinning after the error.
                    onXListViewLoaded();
                }
                break;

                // 4099 follows a finished cover download; rebinding the rows lets them pick up the
                // image file that now exists at their cover path.
                case 4099:
                    mListAdapter.notifyDataSetChanged();
                    break;

                // Message 1 carries the tapped row's BookInfo. Its id was set to the periodical's
                // issn in updateListAdapter, which is how the row is matched back to its record
                // here.
                case 1: {
                    BookInfo data = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");

                    for (int index = 0; index < mArrayList.size(); index++) {
                        QiKanRecommendInfo result = mArrayList.get(index);
                        if (data.getId().equals(result.getIssn())) {
                            QiKanSearchResult searchResult = new QiKanSearchResult();
                            searchResult.setId(result.getId());
                            searchResult.setCoverPath(result.getCoverPath());

                            // The detail screen is started without extras, so the selected id and
                            // cover path reach it only through this data store entry.
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", searchResult);
                            break;
                        }
                    }


                    // Runs even when no record matched, in which case the store keeps whatever it
                    // held before.
                    Intent intent = new Intent(RecommendQiKanMoreListActivity.this, QiKanDetailActivity.class);
                    RecommendQiKanMoreListActivity.this.startActivity(intent);
                }
                break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down always restarts at page 1 so that the reply replaces the list instead of
            // appending to it.
            mCurrentPage = 1;
            queryRecommendQiKanList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Fired by scroll-loading (enabled in initView) when the end is reached; the reply's
            // items are appended to mArrayList.
            mCurrentPage++;
            queryRecommendQiKanList(mCurrentPage);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // The scroll view is only visible after a failure, so pulling it down acts as a retry
            // from page 1.
            mCurrentPage = 1;
            queryRecommendQiKanList(mCurrentPage);
        }

        // Left empty because the error panel has no further pages to load.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
    };

    private IHttpRequestListener mRecommendQiKanCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);

                Log.d("TAG", result);

                // Any other error_code is handled as a failure.
                if (jsonObject.getInt("error_code") == 0) {
                    // Clearing happens only after the reply parses with error_code 0, so a failed
                    // refresh does not empty the list.
                    if (mCurrentPage == 1) {
                        mArrayList.clear();
                    }

                    if (jsonObject.has("content")) {
                        JSONArray jsonAry = jsonObject.getJSONArray("content");
                        for (int index = 0; index < jsonAry.length(); index++) {
                            QiKanRecommendInfo data = new QiKanRecommendInfo();
                            // Each getString throws JSONException if its key is missing, which
                            // sends the whole page to onFailure and discards items already added
                            // from this page.
                            JSONObject jsonItem = (JSONObject) jsonAry.get(index);
                            data.setId(jsonItem.getString("id"));
                            data.setTitle_c(jsonItem.getString("title_c"));
                            data.setTitle_e(jsonItem.getString("title_e"));
                            data.setUrl(jsonItem.getString("url"));
                            data.setCompany(jsonItem.getString("company"));
                            data.setAddress(jsonItem.getString("address"));
                            data.setTel(jsonItem.getString("tel"));
                            data.setEmail(jsonItem.getString("email"));
                            data.setZq(jsonItem.getString("zq"));
                            data.setPress(jsonItem.getString("press"));
                            data.setLan(jsonItem.getString("lan"));
                            data.setKb(jsonItem.getString("kb"));
                            data.setIssn(jsonItem.getString("issn"));
                            data.setXn(jsonItem.getString("xn"));
                            data.setPost(jsonItem.getString("post"));
                            data.setOld_name(jsonItem.getString("old_name"));
                            data.setCreat_pubdate(jsonItem.getString("creat_pubdate"));
                            data.setDatabase_qg(jsonItem.getString("database_qg"));
                            data.setHx(jsonItem.getString("hx"));
                            data.setGg(jsonItem.getString("gg"));
                            data.setSx(jsonItem.getString("sx"));
                            data.setXk(jsonItem.getString("xk"));
                            data.setQkImg(jsonItem.getString("qkImg"));

                            mArrayList.add(data);
                        }

                        // a full page of 10 items means more may follow
                        if (jsonAry != null && jsonAry.length() == 10) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A reply without content ends paging only if something is already listed;
                        // with an empty list hasMore keeps its previous value.
                        if (mArrayList.size() > 0) {
                            hasMore = false;
                        }
                    }

                    mHandler.sendEmptyMessage(4097);
                } else {
                    // The raw reply text is passed as the error message.
                    onFailure(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(String error) {
            // Undoes the page increment so that the next pull-up asks for the same page again. For
            // example, if page 3 fails, the counter drops to 2 and the next pull-up requests 3
            // again.
            mCurrentPage--;

            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Every completed or failed download posts a message; only 4099 has a matching case in
     * mHandler.
     */
    private IHttpDownLoadListener mIconDownLoadCallback = new IHttpDownLoadListener() {

        @Override
        public void onSuccess(String url, String result) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = mIconDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String url, String error) {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String url, int progress,int received,int total) {
        }

    };

    /**
     * initData must run before initView, which picks the title from mTitle. initView must run
     * before updateData, which shows the dialog created there.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);

        initData();
        initView();
        updateData();
    }

    /**
     * Both extras are optional; without them the "F" subject code and the default title are used.
     */
    private void initData() {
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
            updateTitle("推荐期刊");
        }
        updateLeftImageView(R.drawable.com_title_back);
        updateRightTextView("分类");

        mListAdapter = new BookListAdapter(this, this.mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(this.getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // Only scroll-to-end loading is enabled, so the next page is requested automatically
        // rather than by dragging the footer.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        // The panel layout is detached from the pull-to-refresh wrapper and re-added inside its
        // inner ScrollView. A view can have only one parent, so the removal must come first.
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        mPullToRefreshScrollView.removeView(linearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(linearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    /**
     * Used only for the first load; later reloads go through the refresh listeners or
     * onActivityResult.
     */
    private void updateData() {
        mLoadingDialog.show();
        mCurrentPage = 1;
        queryRecommendQiKanList(mCurrentPage);
    }

    /**
     * Queues the request on the shared HTTP thread and returns at once; the result arrives through
     * mRecommendQiKanCallBack.
     */
    private void queryRecommendQiKanList(int index) {
        HashMap<String, Object> postParam = new HashMap<String, Object>();
        postParam.put("action", "get_resjour_detail");
        postParam.put("school_bh", TelroFenDefines.School_Key);
        postParam.put("xk", mSearchType);
        postParam.put("page", index);
        postParam.put("p_num", 10);

        HttpRequestInfo taskInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, postParam, mRecommendQiKanCallBack);
        HttpRequestThread.getInstance().appendQueue(taskInfo);
    }

    /**
     * Rebuilds every row from the full accumulated list on each success, so cover downloads are
     * queued again for earlier pages as well as the new one.
     */
    private void updateListAdapter(ArrayList<QiKanRecommendInfo> entityInfoArrayList) {
        onXListViewLoaded();

        mListAdapter.removeAll();
        ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
        for (int index = 0; index < entityInfoArrayList.size(); index++) {
            QiKanRecommendInfo entityInfo = entityInfoArrayList.get(index);
            BookInfo infoItem = new BookInfo(entityInfo.getIssn(), entityInfo.getTitle_c(), "", entityInfo.getCompany(), "", "", 0, 0, 0);
            // The cover file is named by issn, e.g. issn 1234-5678 gives the cache path ending in
            // 1234-5678.jpg. It is stored on the record too so that case 1 can copy it into the
            // selection.
            String path = TelroFenDefines.Const_Cache_Dir + entityInfo.getIssn() + ".jpg";
            infoItem.setCoverPath(path);
            entityInfo.setCoverPath(path);

            // Covers download on Wi-Fi, or on any network when the picture-download preference
            // holds the "can" value. Otherwise rows use whatever file is already cached.
            if (NetWorkOpt.isWiFiActive(this) || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can")) {
                HttpDownLoadInfo downLoadInfo = new HttpDownLoadInfo(entityInfo.getQkImg(), path, mIconDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(downLoadInfo);
            }

            listItem.add(infoItem);
        }
        mListAdapter.addItemArrayList(listItem);
        // Re-setting the adapter after a page-1 load returns the list to its top.
        if (mCurrentPage == 1) {
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public void onRightTextViewClicked(View view) {
        Intent intent = new Intent(RecommendQiKanMoreListActivity.this, BookTypeListActivity.class);
        intent.putExtra("IntentParam_User1", mSearchType);
        intent.putExtra("IntentParam_User2", TelroFenDefines.Subject_Classify_RecomQiKan);
        startActivityForResult(intent, 2);
    }

    /**
     * Completes both widgets because either one may have started the request.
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

        // data is null when the picker closes without setting a result, and the current list is
        // kept in that case.
        if(requestCode == 2 && data != null){
            mSearchType = data.getStringExtra("IntentParam_User1");
            String curTitle = data.getStringExtra("IntentParam_User2");
            if (!TextUtils.isEmpty(curTitle)) {
                // The first character of the returned title is dropped before display.
                updateTitle(curTitle.substring(1));
            }
            // A new category reloads from page 1, and the success path then clears the previous
            // category's rows.
            mCurrentPage = 1;
            mLoadingDialog.show();
            queryRecommendQiKanList(mCurrentPage);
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
        // Elsewhere the dialog is only hidden, so it is dismissed here to release its window
        // together with the activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
