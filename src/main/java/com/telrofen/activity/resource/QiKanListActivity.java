/*
 * Shows a paged list of search results for periodicals or papers, picking the mode from the
 * Book_Key intent extra and keeping it in mCurrentType for every later branch. onCreate runs
 * initView, bindView and updateData in that order, so the adapters and views exist before the
 * header is filled and the first page is requested. Each request takes the search map from
 * DataStoreOpt, sets its page and queues it on HttpRequestThread. The JSON callbacks fill the
 * result lists and post to mHandler, which rebuilds the adapter on the main thread. Tapping an
 * item stores the matching raw result in DataStoreOpt and opens a detail screen.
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
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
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
import com.telrofen.adapter.resource.QiKanListAdapter;
import com.telrofen.adapter.resource.WenXianListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.QiKanInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.WenXianInfo;
import com.telrofen.vo.resource.WenXianSearchResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two sets of state side by side, one for periodicals and one for papers, and only the set
 * chosen by mCurrentType is filled or shown.
 */
public class QiKanListActivity extends BaseActivity {
    /**
     * Holds the no-network and no-result panels. It is shown instead of the list whenever there is
     * nothing to list.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;

    private ListView mListView = null;
    private QiKanListAdapter mListAdapter = null;

    /**
     * Raw periodical results gathered across pages. Page 1 clears it and later pages append to it,
     * so it always holds everything loaded since the last refresh.
     */
    private ArrayList<QiKanSearchResult> mQiKanSearchResultArrayList = new ArrayList<QiKanSearchResult>();

    /**
     * The total_num string from the last paper response. Only the paper mode sets it, and it feeds
     * the record count label.
     */
    private String totalNum;
    private TextView keywordsTV;
    private TextView recordNumTV;

    /**
     * Page last requested. It is set to 1 on load and on pull-down, raised by pull-up and lowered
     * again when a request fails.
     */
    private int mCurrentPage = 0;

    /**
     * Raw paper results, filled by the paper callback under the same clear-on-page-1 rule as the
     * periodical list.
     */
    private ArrayList<WenXianSearchResult> mWenXianSearchResultArrayList = new ArrayList<WenXianSearchResult>();
    /**
     * Either TelroFenDefines.Book_QiKan or Book_LunWen. Every branch in this class compares
     * against it, and any other value makes each branch do nothing.
     */
    private String mCurrentType = null;
    private WenXianListAdapter mLunWenListAdapter = null;
    /**
     * Fed to the list view's has-more-data flag in onXListViewLoaded. It turns false once a page
     * comes back empty, which stops scroll loading.
     */
    private boolean hasMore = true;
    /**
     * Formats a count with grouping separators and no decimals, for example "1234567" gives
     * "1,234,567" and "1234.6" rounds to "1,235". Null or empty input gives "0", and text that is
     * not a number makes Double.parseDouble throw NumberFormatException.
     */
    private String getNumForFinance(String forNum) {
        String realData = "0";
        if (TextUtils.isEmpty(forNum)) {
            realData = "0";
        } else {
            DecimalFormat df = new DecimalFormat("###,###");
            realData = df.format(Double.parseDouble(forNum));
        }
        return realData;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);
        // Read before initView because every setup step branches on this value.
        mCurrentType = getIntent().getStringExtra(TelroFenDefines.Book_Key);

        initData();
        initView();
        bindView();
        updateData();
    }

    private void initData() {
        
    }

    /**
     * Both adapters get mHandler so that item taps can come back to this activity as messages with
     * what equal to 1.
     */
    private void initView() {
        mListAdapter = new QiKanListAdapter(this, mHandler);
        mLunWenListAdapter = new WenXianListAdapter(this, mHandler);

        updateLeftImageView(R.drawable.com_title_back);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Only the adapter for the current mode is attached. The other adapter is still created,
        // but nothing shows it.
        if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
            mListView.setAdapter(mListAdapter);
        } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
            mListView.setAdapter(mLunWenListAdapter);
        }

        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));

        // Pull-up loading is turned off and loading is triggered by scrolling to the end instead,
        // which calls onPullUpToRefresh on mListViewOnRefreshListener.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        // The panel layout is moved from the pull wrapper into the wrapper's inner ScrollView, so
        // the panels scroll and can be pulled down to retry.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        // Periodical mode hides the header row holding the search text and record count. Paper
        // mode shows it, and its title comes from the DB_Name extra when that extra is not empty.
        if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
            updateTitle("期刊");
            findViewById(R.id.activity_cmn_xlist_ll_text).setVisibility(View.GONE);
            findViewById(R.id.activity_cmn_view_line).setVisibility(View.GONE);
        } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
            updateTitle("论文");
            if(!TextUtils.isEmpty(getIntent().getStringExtra("DB_Name"))){
                updateTitle(getIntent().getStringExtra("DB_Name"));
            }else{
                updateTitle("论文");
            }
            findViewById(R.id.activity_cmn_xlist_ll_text).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_cmn_view_line).setVisibility(View.VISIBLE);
        }
        keywordsTV = (TextView) findViewById(R.id.activity_cmn_xlist_textview_name);
        recordNumTV = (TextView) findViewById(R.id.activity_cmn_xlist_textview_recordNum);
        // Created once here, then shown and hidden for each load and dismissed in onDestroy.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    /**
     * Fills the header with a search-type label and the latest search term. Both are read from
     * stored search history and from the stored paper search map.
     */
    private void bindView() {
        if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
            ArrayList<String> mSearchQiKanHistoryArrayList = SharedPrefsUtil.getValue(QiKanListActivity.this, "SharedPreferences_SearchHistory_QiKan");
            String typeName = "搜索";
            // The first history entry is taken as the current search, with the mode's type
            // constant removed from its text. An empty or missing history leaves only the label
            // and colon.
            if(mSearchQiKanHistoryArrayList != null && mSearchQiKanHistoryArrayList.size() > 0) {
                keywordsTV.setText(typeName+"："+mSearchQiKanHistoryArrayList.get(0).replace(TelroFenDefines.Book_QiKan, ""));
            } else {
                keywordsTV.setText(typeName+"：");
            }
        } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
            ArrayList<String> mSearchLunWenHistoryArrayList = SharedPrefsUtil.getValue(QiKanListActivity.this, "SharedPreferences_SearchHistory_LunWen");
            // The paper search map must already be in DataStoreOpt with a "type" entry. Values "1"
            // to "5" map to a label, and any other value leaves the label empty.
            String type = ((HashMap<String, Object>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_LunWen")).get("type").toString();
            String typeName = "";
            if(("1").equals(type)){
                typeName = "题名";
            }else if(("2").equals(type)){
                typeName = "作者";
            }else if(("3").equals(type)){
                typeName = "全部";
            }else if(("4").equals(type)){
                typeName = "关键字";
            }else if(("5").equals(type)) {
                typeName = "主题";
            }
            if(mSearchLunWenHistoryArrayList != null && mSearchLunWenHistoryArrayList.size() > 0) {
                keywordsTV.setText(typeName+"："+mSearchLunWenHistoryArrayList.get(0).replace(TelroFenDefines.Book_LunWen, ""));
            } else {
                keywordsTV.setText(typeName+"：");
            }
        }
    }

    /**
     * Initial load. The loading dialog is shown only if it is not already up, and the page is
     * reset to 1 so the callback clears any old results.
     */
    private void updateData() {
        if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
            mCurrentPage = 1;
            queryQiKanList(mCurrentPage);
        } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)){
            mCurrentPage = 1;
            queryLunWenList(mCurrentPage);
        }
    }

    /**
     * Writes the page into the shared search map itself, not into a copy, so the stored parameters
     * keep the last requested page. The callback runs later on whatever thread HttpRequestThread
     * uses.
     */
    private void queryQiKanList(int page) {
        HashMap<String, Object> param = (HashMap<String, Object>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_QiKan");
        param.put("page", page);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mSearchQiKanCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Same as queryQiKanList but reads the paper search map and answers through
     * mSearchLunWenCallBack.
     */
    private void queryLunWenList(int page) {
        HashMap<String, Object> param = (HashMap<String, Object>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_LunWen");
        param.put("page", page);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mSearchLunWenCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Turns every accumulated periodical result into a list item, queues cover downloads, then
     * swaps the adapter contents in one go. It is called only from mHandler, so it runs on the
     * main thread.
     */
    private void updateQiKanListAdapter(ArrayList<QiKanSearchResult> qiKanSearchResultArrayList) {
        onXListViewLoaded();

        ArrayList<QiKanInfo> qiKanInfoArrayList = new ArrayList<QiKanInfo>();
        for(int i = 0; i < qiKanSearchResultArrayList.size(); i++) {
            QiKanSearchResult qiKanSearchResult = qiKanSearchResultArrayList.get(i);
            QiKanInfo qiKanInfo = new QiKanInfo(qiKanSearchResult.getId(), qiKanSearchResult.getTitleC(), qiKanSearchResult.getPress(), qiKanSearchResult.getISSN(), false);
            qiKanInfo.setEname(qiKanSearchResult.getTitleE());
            qiKanInfoArrayList.add(qiKanInfo);

            // Results with an empty img_url get no cover path and no download.
            if(!qiKanSearchResult.getImgUrl().equals("")) {
                // The cache path is the cache directory plus the last segment of the image URL,
                // for example "a/b/cover1.jpg" becomes Const_Cache_Dir + "cover1.jpg". Two results
                // whose URLs end in the same name share one file.
                String filePath = TelroFenDefines.Const_Cache_Dir+qiKanSearchResult.getImgUrl().split("/")[qiKanSearchResult.getImgUrl().split("/").length-1];
                qiKanSearchResult.setCoverPath(filePath);
                qiKanInfo.setCoverPath(filePath);
                // Covers download only on Wi-Fi or when the stored picture setting equals
                // "Const_PicDownloadSetting_Can". Otherwise the item still carries the path but no
                // file is fetched.
                if(NetWorkOpt.isWiFiActive(QiKanListActivity.this)||SharedPrefsUtil.getValue(this,
                        "SharedPreferences_PicdownloadSetting","").equals("Const_PicDownloadSetting_Can")){
                    HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(qiKanSearchResult.getImgUrl(), filePath, mQiKanListDownLoadCallback);
                    HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                }
            }
        }

        // The whole list is rebuilt, not appended, because mQiKanSearchResultArrayList already
        // holds every page loaded so far.
        mListAdapter.removeAll();
        mListAdapter.addItemArrayList(qiKanInfoArrayList);
        mListAdapter.notifyDataSetChanged();

        // An empty result swaps in the scroll view with the no-result panel. A non-empty one shows
        // the list again, which also recovers from an earlier no-network state.
        if(mListAdapter.getCount() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);

            mNoNetWorkRelativeLayout.setVisibility(View.GONE);
            mNoResultRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Paper counterpart of updateQiKanListAdapter. It copies every field into WenXianInfo and
     * queues no downloads.
     */
    private void updateLunWenListAdapter(ArrayList<WenXianSearchResult> wenXianSearchResultArrayList) {
        onXListViewLoaded();

        ArrayList<WenXianInfo> wenXianInfoArrayList = new ArrayList<WenXianInfo>();
        for(int i = 0; i < wenXianSearchResultArrayList.size(); i++) {
            WenXianSearchResult wenXianSearchResult = wenXianSearchResultArrayList.get(i);
            WenXianInfo wenXianInfo = new WenXianInfo(wenXianSearchResult.getArtid(), wenXianSearchResult.getTitle(), wenXianSearchResult.getKname(),
                    wenXianSearchResult.getQi(), wenXianSearchResult.getContent_type(), wenXianSearchResult.getRecord(), wenXianSearchResult.getAuthor(),
                    wenXianSearchResult.getKeywords(), wenXianSearchResult.getPdf(), wenXianSearchResult.getUrl(), wenXianSearchResult.getAbs(), false);
            wenXianInfoArrayList.add(wenXianInfo);
        }

        mLunWenListAdapter.removeAll();
        mLunWenListAdapter.addItemArrayList(wenXianInfoArrayList);
        mLunWenListAdapter.notifyDataSetChanged();

        if(mLunWenListAdapter.getCount() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);

            mNoNetWorkRelativeLayout.setVisibility(View.GONE);
            mNoResultRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the refreshing state on both pull views whichever one started it, and stamps the update
     * time. It runs on both success and failure so no spinner is left running.
     */
    private void onXListViewLoaded() {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // Passes the flag set by the last successful response. A failure leaves it unchanged.
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    private Dialog mLoadingDialog = null;
    /**
     * Created while the activity's fields are set up, so it is bound to the main thread's looper.
     * Network and download callbacks post here so that views are only touched on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted after a successful parse. It refreshes the adapter for the current mode
                // and hides the loading dialog.
                case 4097:
                    if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
                        updateQiKanListAdapter(mQiKanSearchResultArrayList);
                    }else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
                        // Paper mode also shows the total from total_num, formatted by
                        // getNumForFinance, so for example "20500" shows as "20,500".
                        recordNumTV.setText("记录数："+getNumForFinance(totalNum));
                        updateLunWenListAdapter(mWenXianSearchResultArrayList);
                    }

                    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        // Uses hide rather than dismiss so the same dialog can be shown again for
                        // the next load.
                        mLoadingDialog.hide();
                    }

                    break;

                // Posted by any request failure, including a non-zero error_code or bad JSON. It
                // shows the no-network panel in place of the list and ends the refresh state.
                case 4098:
                    String error = (String) msg.obj;

                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);

                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);

                    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }

                    onXListViewLoaded();
                    break;

                // Posted when a cover download finishes. The list is redrawn only if the message
                // comes from the periodical download callback.
                case 4099:
                    if(msg.obj == mQiKanListDownLoadCallback) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;

                // An item tap: the serialized item is matched by id against the raw results so
                // that the full record, not the trimmed list item, goes to the detail screen.
                case 1:
                    if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
                        Bundle data = msg.getData();
                        QiKanInfo qiKanInfo = (QiKanInfo) data.getSerializable("com.tutor.objecttran.ser");

                        for(int i = 0; i < mQiKanSearchResultArrayList.size(); i++) {
                            QiKanSearchResult qiKanSearchResult = mQiKanSearchResultArrayList.get(i);
                            if(qiKanInfo.getId().equals(qiKanSearchResult.getId())) {
                                // The store entry is created and filled only when an id matches.
                                // If none matches, the detail screen still opens, with whatever
                                // the store already held.
                                DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", qiKanSearchResult);
                                break;
                            }
                        }

                        Intent intent = new Intent(QiKanListActivity.this, QiKanDetailActivity.class);
                        startActivity(intent);
                    } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
                        // Paper taps are matched by artid, and the detail screen also gets the
                        // current mode as the "type" extra.
                        Bundle data = msg.getData();
                        WenXianInfo lunWenInfp = (WenXianInfo) data.getSerializable("com.tutor.objecttran.ser");

                        for(int i = 0; i < mWenXianSearchResultArrayList.size(); i++) {
                            WenXianSearchResult lunenSearchResult = mWenXianSearchResultArrayList.get(i);
                            if(lunWenInfp.getArtid().equals(lunenSearchResult.getArtid())) {
                                DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian", "Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian", lunenSearchResult);
                                break;
                            }
                        }

                        Intent intent = new Intent(QiKanListActivity.this, WenXianDetailActivity.class);
                        intent.putExtra("type", mCurrentType);
                        startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses a periodical search response. error_code 0 with a "content" array adds one
     * QiKanSearchResult per element, a non-zero code goes to onFailure, and a parse error also
     * goes to onFailure.
     */
    private IHttpRequestListener mSearchQiKanCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            int errorCode;

            try {
                JSONObject jsonObject = new JSONObject(value);
                errorCode = jsonObject.getInt("error_code");
                if(errorCode == 0) {
                    // Clearing happens before the content check, so a first page without "content"
                    // empties the list.
                    if(mCurrentPage == 1) {
                        mQiKanSearchResultArrayList.clear();
                    }
                    if(jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QiKanSearchResult qiKanSearchResult = new QiKanSearchResult();
                            // getString throws JSONException for any missing key, so one
                            // incomplete element fails the whole page and it is reported as a
                            // parse failure.
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("id");
                            String titleC = obj.getString("title_c");
                            String titleE = obj.getString("title_e");
                            String url = obj.getString("url");
                            String press = obj.getString("press");
                            String ISSN = obj.getString("issn");
                            String creatPubdate = obj.getString("creat_pubdate");
                            String imgUrl = obj.getString("img_url");

                            String sx = obj.getString("sx");
                            String xn = obj.getString("xn");
                            String lans = obj.getString("lan");
                            String kb = obj.getString("kb");
                            String zq = obj.getString("zq");
                            String address = obj.getString("address");
                            String DBRecord = obj.getString("db_record");
                            String oldName = obj.getString("old_name");

                            qiKanSearchResult.setId(id);
                            qiKanSearchResult.setTitleC(titleC);
                            qiKanSearchResult.setTitleE(titleE);
                            qiKanSearchResult.setUrl(url);
                            qiKanSearchResult.setPress(press);
                            qiKanSearchResult.setISSN(ISSN);
                            qiKanSearchResult.setCreatPubdate(creatPubdate);
                            qiKanSearchResult.setImgUrl(imgUrl);

                            qiKanSearchResult.setSx(sx);
                            qiKanSearchResult.setXn(xn);
                            qiKanSearchResult.setLan(lans);
                            qiKanSearchResult.setKb(kb);
                            qiKanSearchResult.setZq(zq);
                            qiKanSearchResult.setAddress(address);
                            qiKanSearchResult.setDBRecord(DBRecord);
                            qiKanSearchResult.setOldName(oldName);

                            mQiKanSearchResultArrayList.add(qiKanSearchResult);
                        }

                        // Any non-empty page keeps loading on. An empty page, for example page 4
                        // after three full pages, sets hasMore to false.
                        if(jsonArray!=null&&jsonArray.length()>0){
                            hasMore = true;
                        }else{
                            hasMore = false;
                        }

                    } else {
                        // With no "content" key, hasMore is turned off only when something has
                        // already been loaded. A response with no content and no earlier results
                        // leaves it as it was.
                        if(mQiKanSearchResultArrayList.size()>0){
                            hasMore = false;
                        }
                    }

                    // UI work is handed to mHandler instead of being done on this callback's
                    // thread.
                    mHandler.sendEmptyMessage(4097);
                } else {
                    onFailure("信息获取失败！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String value) {
            mCurrentPage--;
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
    private IHttpRequestListener mSearchWenXianCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            int errorCode;

            try {
                JSONObject jsonObject = new JSONObject(value);
                errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {
                    String dbId = jsonObject.getString("db_id");

                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if(mCurrentPage == 1) {
                            mWenXianSearchResultArrayList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WenXianSearchResult wenXianSearchResult = new WenXianSearchResult();
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String artid = obj.getString("artid");
                            String title = obj.getString("title");
                            String kname = obj.getString("kname");
                            String qi = obj.getString("qi");
                            String contentType = obj.getString("content_type");
                            String record = obj.getString("record");
                            String author = obj.getString("author");
                            String keywords = obj.getString("keywords");
                            String pdf = obj.getString("pdf");
                            String url = obj.getString("url");
                            String abs = obj.getString("abs");

                            wenXianSearchResult.setArtid(artid);
                            wenXianSearchResult.setTitle(title);
                            wenXianSearchResult.setKname(kname);
                            wenXianSearchResult.setQi(qi);
                            wenXianSearchResult.setContent_type(contentType);
                            wenXianSearchResult.setRecord(record);
                            wenXianSearchResult.setAuthor(author);
                            wenXianSearchResult.setKeywords(keywords);
                            wenXianSearchResult.setPdf(pdf);
                            wenXianSearchResult.setUrl(url);
                            wenXianSearchResult.setAbs(abs);
                            wenXianSearchResult.setDBId(dbId);

                            mWenXianSearchResultArrayList.add(wenXianSearchResult);
                        }
                    }
                    mHandler.sendEmptyMessage(4097);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("数据解析失败！");
            }
        }
        @Override
        public void onFailure(String value) {
            mCurrentPage--;
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
    /**
     * Parses a paper search response the same way as the periodical callback. It also records
     * total_num, and it tags every result with the response's db_id.
     */
    private IHttpRequestListener mSearchLunWenCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            int errorCode;

            try {
                JSONObject jsonObject = new JSONObject(value);
                errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {
                    String dbId = jsonObject.getString("db_id");
                    // db_id and total_num are read with getString, so a response without either
                    // key counts as a parse failure even when it has content.
                    totalNum = jsonObject.getString("total_num");

                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Unlike the periodical callback, the list is cleared only when "content"
                        // is present, so a first page without content keeps the earlier results.
                        if(mCurrentPage == 1) {
                            mWenXianSearchResultArrayList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WenXianSearchResult wenXianSearchResult = new WenXianSearchResult();
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String artid = obj.getString("artid");
                            String title = obj.getString("title");
                            String kname = obj.getString("kname");
                            String qi = obj.getString("qi");
                            String contentType = obj.getString("content_type");
                            String record = obj.getString("record");
                            String author = obj.getString("author");
                            String keywords = obj.getString("keywords");
                            String pdf = obj.getString("pdf");
                            String url = obj.getString("url");
                            String abs = obj.getString("abs");

                            wenXianSearchResult.setArtid(artid);
                            wenXianSearchResult.setTitle(title);
                            wenXianSearchResult.setKname(kname);
                            wenXianSearchResult.setQi(qi);
                            wenXianSearchResult.setContent_type(contentType);
                            wenXianSearchResult.setRecord(record);
                            wenXianSearchResult.setAuthor(author);
                            wenXianSearchResult.setKeywords(keywords);
                            wenXianSearchResult.setPdf(pdf);
                            wenXianSearchResult.setUrl(url);
                            wenXianSearchResult.setAbs(abs);
                            wenXianSearchResult.setDBId(dbId);

                            mWenXianSearchResultArrayList.add(wenXianSearchResult);
                        }

                        if(jsonArray!=null&&jsonArray.length()>0){
                            hasMore = true;
                        }else{
                            hasMore = false;
                        }

                    } else {
                        // Without "content", hasMore is turned off only if results were loaded
                        // before, as in the periodical callback.
                        if(mWenXianSearchResultArrayList.size()>0){
                            hasMore = false;
                        }
                    }
                    mHandler.sendEmptyMessage(4097);
                } else {
                    // A non-zero error_code is handled as a failure and rolls back mCurrentPage.
                    onFailure("信息获取失败！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String value) {
            mCurrentPage--;
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Drives paging from the result list: pull-down reloads page 1, which clears the results, and
     * scroll loading asks for the next page, which appends to them.
     */
    private OnRefreshListener<ListView> mListViewOnRefreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
                queryQiKanList(mCurrentPage);
            } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
                queryLunWenList(mCurrentPage);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is raised before the request, and onFailure lowers it again if the request
            // fails.
            mCurrentPage++;
            if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
                queryQiKanList(mCurrentPage);
            } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
                queryLunWenList(mCurrentPage);
            }
        }
    };

    /**
     * Drives retry from the no-result or no-network panel. Only pull-down reloads page 1, since an
     * empty panel has no next page.
     */
    private OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            if(mCurrentType.equals(TelroFenDefines.Book_QiKan)) {
                queryQiKanList(mCurrentPage);
            } else if(mCurrentType.equals(TelroFenDefines.Book_LunWen)) {
                queryLunWenList(mCurrentPage);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
    };

    /**
     * Download results for periodical covers. On success the callback object itself goes into the
     * message, so the handler can tell this source apart before redrawing.
     */
    private IHttpDownLoadListener mQiKanListDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String url, String value) {
            // The adapter presumably reads each cover from its cached path, so redrawing is enough
            // for a finished file to appear.
            Message message = new Message();
            message.what = 4099;
            message.obj = mQiKanListDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String value) {
            Message message = new Message();
            message.what = 4100;
            message.obj = value;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {

        }
    };

    /**
     * The title bar's back image closes the screen.
     */
    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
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

    /**
     * Dismisses the loading dialog created in initView so it does not stay tied to the finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadingDialog.dismiss();
    }
}
