/*
 * Shows a paged list of recommended journals fetched from the server, with a drawer-based menu and
 * a subject filter picked in another screen. onCreate reads intent extras and builds the menu
 * data, wires the views, then requests page 1. Each request goes to the shared HttpRequestThread
 * queue, and mRecommendQiKanCallBack parses the reply into mArrayList. It then posts message 4097
 * or 4098 to mHandler, which switches between the list and the no-network/no-result layouts and
 * rebuilds the adapter. mCurrentPage, hasMore and mArrayList are shared by the refresh listeners,
 * the callback and the handler, so every page request must go through queryRecommendQiKanList and
 * come back through that callback.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.telrofen.adapter.resource.LeftMenuAdapter;
import com.telrofen.adapter.resource.QiKanRecommendListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.BookInfo;
import com.telrofen.vo.resource.MenuBean;
import com.telrofen.vo.resource.MenuChildbean;
import com.telrofen.vo.resource.QiKanRecommendInfo;
import com.telrofen.vo.resource.QiKanSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose UI updates all run through mHandler, so parsing and downloads stay off the views.
 */
public class RecommendQiKanNewMoreListActivity extends BaseActivity
{
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;
    private ListView mListView = null;
    private QiKanRecommendListAdapter mListAdapter = null;
    /**
     * Holds every item received since the last page-1 load; each new page is appended, and a
     * successful page 1 clears it first.
     */
    private ArrayList<QiKanRecommendInfo> mArrayList = new ArrayList<QiKanRecommendInfo>();
    /**
     * Subject code sent as the "xk" request parameter; it is replaced by the intent extra or by
     * the picker result in onActivityResult.
     */
    private String mSearchType = "F";
    /**
     * Page number of the request in flight or last loaded, starting at 1; the pull listeners raise
     * or reset it, and onFailure lowers it again.
     */
    private int mCurrentPage = 0;
    /**
     * Set by the callback from the size of the last page and passed to the list view in
     * onXListViewLoaded.
     */
    private boolean hasMore = true;
    private String mTitle = "";
    private Dialog mLoadingDialog = null;

    private DrawerLayout mDrawerLayout = null;
    private ExpandableListView mExpandableListView = null;
    private LeftMenuAdapter mLeftMenuAdapter = null;
    private ArrayList<MenuBean> mTypeArrayList=new ArrayList<MenuBean>();
    private LinearLayout mOpenLeftLL=null;
    private LinearLayout mCollapseLeftLL=null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initData must run before initView, because the title and the menu adapter read what it
        // fills in. initView must run before updateData, which shows the dialog created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_qikan_xlistview);

        initData();
        initView();
        updateData();
    }

    private void initData()
    {
        if(getIntent().hasExtra("IntentParam_User1"))
        {
            mSearchType=getIntent().getStringExtra("IntentParam_User1");
        }
        if(getIntent().hasExtra("IntentParam_User2"))
        {
            mTitle=getIntent().getStringExtra("IntentParam_User2");
        }
        // Builds fixed menu data of 10 groups with 6 children each, 60 child rows in all. The
        // child title for group 2, child 3 is "2", a fixed label, then "3".
        for (int i = 0; i < 10; i++)
        {
            MenuBean bean=new MenuBean();
            bean.setTitle("一级"+i);
            ArrayList<MenuChildbean> mChildArrayList=new ArrayList<MenuChildbean>();

            for (int j = 0; j < 6; j++)
            {
                MenuChildbean childbean=new MenuChildbean();
                childbean.setTitle(i+"二级"+j);
                mChildArrayList.add(childbean);
            }

            bean.setArrayList(mChildArrayList);

            mTypeArrayList.add(bean);
        }
    }

    private void initView()
    {
        // An empty or absent title extra falls back to the fixed default title.
        if(!TextUtils.isEmpty(mTitle))
        {
            updateTitle(mTitle);
        }
        else
        {
            updateTitle("推荐期刊");
        }
        updateLeftImageView(R.drawable.com_title_back);
        updateRightTextView("分类");

        // The list and drawer adapters get mHandler, which they use to post item clicks back as
        // message 1.
        mListAdapter = new QiKanRecommendListAdapter(this, mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_recommend_qikan_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // Pull-up gesture loading is off and scroll-loading is on, so later pages come from
        // scrolling to the end. Each one goes through
        // mListViewOnRefreshListener.onPullUpToRefresh.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_recommend_qikan_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_recommend_qikan_xlist_relativelayout_noresult);


        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_recommend_qikan_xlist_scrollview);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_recommend_qikan_xlist_scrollview_linearlayout);
        // The content layout is moved out of the pull-to-refresh wrapper into its inner
        // ScrollView, so it becomes the scrollable, pullable content. The view shown on failure
        // can then be pulled down to retry.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mDrawerLayout=(DrawerLayout)findViewById(R.id.activity_recommend_qikan_xlist_drawerlayout_root);

        mExpandableListView=(ExpandableListView)findViewById(R.id.activity_recommend_qikan_xlist_left);
        mExpandableListView.setGroupIndicator(null);
        mLeftMenuAdapter=new LeftMenuAdapter(this,mHandler,mTypeArrayList, mExpandableListView);
        mExpandableListView.setAdapter(mLeftMenuAdapter);

        mOpenLeftLL=(LinearLayout)findViewById(R.id.activity_recommend_qikan_xlist_ll_openleft);
        mOpenLeftLL.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Both click handlers open or close the drawer at the right edge, whatever their
                // field names say.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        mCollapseLeftLL=(LinearLayout)findViewById(R.id.activity_recommend_qikan_xlist_collapseleft);
        mCollapseLeftLL.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        // Created once here and reused by every load; the handler hides it, and onDestroy
        // dismisses it.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData()
    {
        // A first load shows the blocking dialog, while pull refreshes do not; messages 4097 and
        // 4098 both hide it.
        mLoadingDialog.show();
        mCurrentPage = 1;
        queryRecommendQiKanList(mCurrentPage);
    }

    private void queryRecommendQiKanList(int page)
    {
        // Page size p_num is 10, which the callback relies on: a reply of exactly 10 items sets
        // hasMore. The reply arrives asynchronously in mRecommendQiKanCallBack, not here.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_resjour_detail");
        param.put("school_bh", TelroFenDefines.School_Key);
        param.put("xk", mSearchType);
        param.put("page", page);
        param.put("p_num", 10);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mRecommendQiKanCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void updateListAdapter(ArrayList<QiKanRecommendInfo> arrayList)
    {
        // Stops the refresh indicators first, so they end with the hasMore value the callback just
        // set.
        onXListViewLoaded();
        // The adapter is cleared and refilled from the whole accumulated list, not only the newest
        // page, so later pages re-add earlier items.
        mListAdapter.removeAll();
        ArrayList<BookInfo> bookRecommendInfoArrayList = new ArrayList<BookInfo>();
        for (int i = 0; i < arrayList.size(); i++)
        {
            QiKanRecommendInfo bookRankSearchResult = arrayList.get(i);
            // The ISSN becomes the BookInfo id; handler case 1 matches clicked items back to
            // mArrayList by comparing that id with getIssn().
            BookInfo bookRecommendInfo = new BookInfo(bookRankSearchResult.getIssn(), bookRankSearchResult.getTitle_c(), "", bookRankSearchResult.getCompany(), "", "", 0, 0, 0);
            // Covers are cached by ISSN, so ISSN "1234-5678" maps to Const_Cache_Dir +
            // "1234-5678.jpg". The path goes on both objects, so the detail data built in case 1
            // carries it too.
            String filePath = TelroFenDefines.Const_Cache_Dir + bookRankSearchResult.getIssn() + ".jpg";
            bookRecommendInfo.setCoverPath(filePath);
            bookRankSearchResult.setCoverPath(filePath);
            // covers are fetched on Wi-Fi, or always if the user allowed it
            if (NetWorkOpt.isWiFiActive(this) || SharedPrefsUtil.getValue(this, "SharedPreferences_PicdownloadSetting", "").equals("Const_PicDownloadSetting_Can"))
            {
                // Queues one cover download per item on every rebuild; each finished download
                // posts 4099 to repaint the list.
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(bookRankSearchResult.getQkImg(), filePath, mIconDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            }
            bookRecommendInfoArrayList.add(bookRecommendInfo);
        }

        mListAdapter.addItemArrayList(bookRecommendInfoArrayList);
        // On page 1 the adapter is set again, which also returns the list to its first row after a
        // refresh or filter change.
        if (mCurrentPage == 1)
        {
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftImageViewClicked(View view)
    {
        this.finish();
    }

    @Override
    public void onRightTextViewClicked(View view)
    {
        // Request code 2 must match the check in onActivityResult; the picker gets the current
        // subject code so it can start from it.
        Intent intent = new Intent(this, BookTypeListActivity.class);
        intent.putExtra("IntentParam_User1", mSearchType);
        intent.putExtra("IntentParam_User2", TelroFenDefines.Subject_Classify_RecomQiKan);
        startActivityForResult(intent, 2);
    }

    private void onXListViewLoaded()
    {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // Scroll-loading stays enabled only while hasMore says further pages may follow.
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the subject type picker started in onRightTextViewClicked
        if (requestCode == 2 && data != null)
        {
            // The result code is not checked, so any returned intent with request code 2 replaces
            // the filter; a missing extra sets mSearchType to null.
            mSearchType = data.getStringExtra("IntentParam_User1");
            String curTitle = data.getStringExtra("IntentParam_User2");
            if (!TextUtils.isEmpty(curTitle))
            {
                // Drops the first character of the returned title, so "abc" is shown as "bc".
                updateTitle(curTitle.substring(1));
            }
            // A new filter always restarts at page 1, so the callback clears the old filter's
            // items before adding new ones.
            mCurrentPage = 1;
            mLoadingDialog.show();
            queryRecommendQiKanList(mCurrentPage);
        }
    }

    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // a list item was selected: store it and open the detail page
                case 1:
                {
                    // The clicked item arrives as a Serializable BookInfo under this bundle key,
                    // put there by the adapter.
                    BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    for (int i = 0; i < mArrayList.size(); i++)
                    {
                        QiKanRecommendInfo recommendbookSearchResult = mArrayList.get(i);
                        if (bookInfo.getId().equals(recommendbookSearchResult.getIssn()))
                        {
                            QiKanSearchResult qiKanSearchResult = new QiKanSearchResult();
                            qiKanSearchResult.setId(recommendbookSearchResult.getId());
                            qiKanSearchResult.setCoverPath(recommendbookSearchResult.getCoverPath());
                            // The data store is created before each update. Only the first item
                            // whose ISSN matches is stored, and the loop stops there.
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", qiKanSearchResult);
                            break;
                        }
                    }
                    // The detail screen opens even when no item matched, and the data store then
                    // keeps whatever it held before.
                    Intent intent = new Intent(RecommendQiKanNewMoreListActivity.this, QiKanNewDetailActivity.class);
                    startActivity(intent);
                    break;
                }
                // request succeeded
                case 4097:
                {
                    // On success the list replaces the scroll view, and the no-result layout shows
                    // only when the accumulated list is empty.
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    if (mArrayList != null && mArrayList.size() > 0)
                    {
                        mNoResultRelativeLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        mNoResultRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.hide();
                    }
                    updateListAdapter(mArrayList);
                    break;
                }
                // a cover finished downloading
                case 4099:
                {
                    // Cover files now exist at the paths already set on the items, so redrawing is
                    // enough to show them.
                    mListAdapter.notifyDataSetChanged();
                    break;
                }
                // request failed
                case 4098:
                {
                    String value = (String) msg.obj;
                    // On failure the scroll view with the no-network layout replaces the list, and
                    // pulling it down retries page 1.
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.hide();
                    }
                    // Ends the refresh indicators even on failure, so a pull or scroll-load
                    // spinner does not stay visible.
                    onXListViewLoaded();
                    break;
                }
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Pull-down restarts at page 1, and the callback clears mArrayList once that page
            // succeeds.
            mCurrentPage = 1;
            RecommendQiKanNewMoreListActivity.this.queryRecommendQiKanList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Advances the page before the request; if it fails, onFailure steps back. For
            // example, a failed page 3 leaves mCurrentPage at 2, so the next scroll-load asks for
            // 3 again.
            mCurrentPage += 1;
            RecommendQiKanNewMoreListActivity.this.queryRecommendQiKanList(mCurrentPage);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {
            // Retry path from the no-network screen; unlike updateData it shows no loading dialog.
            mCurrentPage = 1;
            RecommendQiKanNewMoreListActivity.this.queryRecommendQiKanList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
        {

        }
    };

    private IHttpRequestListener mRecommendQiKanCallBack = new IHttpRequestListener()
    {
        @Override
        public void onSuccess(String value)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(value);
                Log.d("TAG", value);
                // Any error_code other than 0 is treated like a network failure and goes to
                // onFailure with the raw reply.
                if (jsonObject.getInt("error_code") == 0)
                {
                    // The clear happens only after the reply parsed and reported success, so a
                    // failed page-1 refresh keeps the old items.
                    if (mCurrentPage == 1)
                    {
                        mArrayList.clear();
                    }
                    if (jsonObject.has("content"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Items are gathered in pageList and appended only after the whole array
                        // parses. An exception partway through therefore adds none of that page.
                        ArrayList<QiKanRecommendInfo> pageList = new ArrayList<QiKanRecommendInfo>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            QiKanRecommendInfo result = new QiKanRecommendInfo();
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            // getString throws if any field is absent. That ends parsing: the
                            // page is discarded and the failure is posted to mHandler.
                            result.setId(jsonObject1.getString("id"));
                            result.setTitle_c(jsonObject1.getString("title_c"));
                            result.setTitle_e(jsonObject1.getString("title_e"));
                            result.setUrl(jsonObject1.getString("url"));
                            result.setCompany(jsonObject1.getString("company"));
                            result.setAddress(jsonObject1.getString("address"));
                            result.setTel(jsonObject1.getString("tel"));
                            result.setEmail(jsonObject1.getString("email"));
                            result.setZq(jsonObject1.getString("zq"));
                            result.setPress(jsonObject1.getString("press"));
                            result.setLan(jsonObject1.getString("lan"));
                            result.setKb(jsonObject1.getString("kb"));
                            result.setIssn(jsonObject1.getString("issn"));
                            result.setXn(jsonObject1.getString("xn"));
                            result.setPost(jsonObject1.getString("post"));
                            result.setOld_name(jsonObject1.getString("old_name"));
                            result.setCreat_pubdate(jsonObject1.getString("creat_pubdate"));
                            result.setDatabase_qg(jsonObject1.getString("database_qg"));
                            result.setHx(jsonObject1.getString("hx"));
                            result.setGg(jsonObject1.getString("gg"));
                            result.setSx(jsonObject1.getString("sx"));
                            result.setXk(jsonObject1.getString("xk"));
                            result.setQkImg(jsonObject1.getString("qkImg"));
                            pageList.add(result);
                        }
                        mArrayList.addAll(pageList);
                        // a full page of 10 means more may follow
                        if (jsonArray != null && jsonArray.length() == 10)
                        {
                            hasMore = true;
                        }
                        else
                        {
                            hasMore = false;
                        }
                    }
                    else if ((mArrayList.size()) > 0)
                    {
                        hasMore = false;
                    }
                    // The UI update is posted to mHandler rather than done here, so views are
                    // touched on the handler's thread.
                    mHandler.sendEmptyMessage(4097);
                }
                else
                {
                    onFailure(value);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onFailure(value);
            }
        }

        @Override
        public void onFailure(String value)
        {
            // Undoes the page advance made before the request, so the failed page number is
            // requested again next time.
            mCurrentPage--;
            Message msg = new Message();
            msg.what = 4098;
            // The raw reply or error text goes along as msg.obj for case 4098.
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    private IHttpDownLoadListener mIconDownLoadCallback = new IHttpDownLoadListener()
    {
        @Override
        public void onSuccess(String path, String content)
        {
            // Every successful cover download posts one 4099 message, so a page of 10 covers
            // triggers up to 10 list redraws.
            Message message = new Message();
            message.what = 4099;
            message.obj = mIconDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String path, int cursize, int tolsize, int networkspeed)
        {
        }

        @Override
        public void onFailure(String path, String value)
        {
            // Failed cover downloads post 4100 with the error text, and the item keeps its cover
            // path for a later rebuild to retry.
            Message message = new Message();
            message.what = 4100;
            message.obj = value;
            mHandler.sendMessage(message);
        }

    };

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
        // Dismiss, rather than the hide used elsewhere, removes the dialog window before the
        // activity is destroyed.
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }


}
