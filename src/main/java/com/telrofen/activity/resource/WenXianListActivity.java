/*
 * Shows a paged list of literature search results and lets the user open one in a detail screen.
 * queryWenXianList adds the page number and the current session to the shared parameter map stored
 * under "DataStoreId_SearchParam_WenXian" and queues the request on HttpRequestThread.
 * mSearchWenXianCallBack parses the JSON into mWenXianSearchResultArrayList and posts message 4097
 * or 4098 to mHandler, which updates the list, the empty or no-network views and the
 * pull-to-refresh state. A response without db_id only delivers a session, after which the handler
 * asks for page 1 again. Message 1, posted by the adapters, either closes the sort popup or stores
 * the tapped result and opens WenXianDetailActivity.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.telrofen.R;
import com.telrofen.adapter.resource.WenXianListAdapter;
import com.telrofen.adapter.resource.WenXianSortAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.WenXianInfo;
import com.telrofen.vo.resource.WenXianSearchResult;
import com.telrofen.vo.resource.WenXianSortBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索文献的列表页面
 */

public class WenXianListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Scroll container that holds the no-result and no-network layouts; it is shown instead of the
     * list when the list is empty or a load fails, and pulling it down retries page 1.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private ListView mListView = null;
    private NoScrollListView listView = null;

    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;

    /**
     * Page last requested: reset to 1 on a fresh load or pull-down, increased on pull-up and
     * decreased again in onFailure; the callback clears the accumulated list only when this equals
     * 1.
     */
    private int mCurrentPage = 0;
    /**
     * Results gathered across all loaded pages; updateWenXianListAdapter rebuilds the whole
     * adapter from this list each time.
     */
    private ArrayList<WenXianSearchResult> mWenXianSearchResultArrayList = new ArrayList<WenXianSearchResult>();
    private WenXianListAdapter mListAdapter = null;
    private PopupWindow popupWindow = null;
    private View view = null;
    /**
     * Sort options shown in the popup; initData fills them with the first one marked selected.
     */
    private List<WenXianSortBean> wenXianSortBeans = new ArrayList<>();
    private WenXianSortAdapter wenXianSortAdapter = null;

    private ImageButton leftIBtn;
    private TextView rightTV;
    private TextView keywordsTV;//关键字显示
    private TextView recordNumTV;//记录数显示

    /**
     * 排序弹窗是否展开
     */
    private boolean isExpand = false;

    /**
     * session更新
     */
    private String session = "";

    /**
     * 用于初次获取session时的处理
     */
    private boolean isGetSession = false;

    /**
     * 记录数
     */
    private String totalNum;

    //是否还有下一页
    private boolean hasMore = true;

    /**
     * Shown by updateData and hidden, not dismissed, when message 4097 or 4098 is handled.
     */
    private Dialog mLoadingDialog = null;

    /**
     * 列表刷新监听
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新
            mCurrentPage = 1;
            // Page 1 makes the callback replace the gathered results instead of appending to them.
            queryWenXianList(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉加载下一页
            mCurrentPage++;
            // Example: after pages 1 and 2 have loaded this asks for page 3; if that fails,
            // onFailure puts mCurrentPage back to 2, so the next scroll asks for page 3 again.
            queryWenXianList(mCurrentPage);
        }
    };
    /**
     * Scroll容器刷新监听
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // 下拉刷新
            mCurrentPage = 1;
            queryWenXianList(mCurrentPage);
        }

        // Pull-up on the empty/error container does nothing, so retrying from there always
        // restarts at page 1.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

    /**
     * 搜索文献回调；
     */
    private IHttpRequestListener mSearchWenXianCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject obj_result = new JSONObject(response);

                // getInt throws JSONException when error_code is absent, which the catch below
                // sends to onFailure.
                if (obj_result.getInt("error_code") == 0) {

                    // A success without db_id only hands out a session: it is stored and
                    // isGetSession makes the 4097 handler request page 1 again with it.
                    if(TextUtils.isEmpty(obj_result.optString("db_id"))){
                        isGetSession = true;
                        session = obj_result.optString("session");
                    }else {
                        // An empty session in the reply keeps the one already held.
                        if(!TextUtils.isEmpty(obj_result.optString("session"))){
                            session = obj_result.getString("session");
                        }
                        String db_id = obj_result.getString("db_id");

                        // A total of "0" does not overwrite totalNum, so the count from an earlier
                        // page survives; if no count was ever stored, getNumForFinance shows "0".
                        String num = obj_result.getString("total_num");
                        if(!"0".equals(num)){
                            totalNum = num;
                        }
                        if(obj_result.has("content")){
                            JSONArray content = obj_result.getJSONArray("content");

                            // Clearing only on page 1 lets a pull-down replace the list while
                            // later pages append to it.
                            if (mCurrentPage == 1) {
                                mWenXianSearchResultArrayList.clear();
                            }

                            // Each field is read with getString, so a missing key throws
                            // JSONException part way through; items added before it stay in the
                            // list and onFailure runs.
                            for (int i = 0; i < content.length(); i++) {
                                WenXianSearchResult wenXianSearchResult = new WenXianSearchResult();
                                JSONObject temp = (JSONObject) content.get(i);
                                wenXianSearchResult.setArtid(temp.getString("artid"));
                                wenXianSearchResult.setTitle(temp.getString("title"));
                                wenXianSearchResult.setKname(temp.getString("kname"));
                                wenXianSearchResult.setQi(temp.getString("qi"));
                                wenXianSearchResult.setContent_type(temp.getString("content_type"));
                                wenXianSearchResult.setRecord(temp.getString("record"));
                                wenXianSearchResult.setAuthor(temp.getString("author"));
                                wenXianSearchResult.setKeywords(temp.getString("keywords"));
                                wenXianSearchResult.setPdf(temp.getString("pdf"));
                                wenXianSearchResult.setUrl(temp.getString("url"));
                                wenXianSearchResult.setAbs(temp.getString("abs"));
                                // The db_id of the whole reply is copied onto every item.
                                wenXianSearchResult.setDBId(db_id);
                                mWenXianSearchResultArrayList.add(wenXianSearchResult);
                            }

                            // An empty content array marks the end of the data; onXListViewLoaded
                            // passes hasMore to setHasMoreData.
                            if (content.length() > 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        }else {
                            // With no content key, hasMore turns false only when results are
                            // already shown; with an empty list it keeps its value.
                            if (mWenXianSearchResultArrayList.size() > 0) {
                                hasMore = false;
                            }
                        }
                    }

                    // Posted for both the session-only reply and a page of results, so all view
                    // changes happen in mHandler.
                    mHandler.sendEmptyMessage(4097);

                } else {
                    // Every non-zero error_code posts a failure, so 4098 runs for it.
                    onFailure("信息获取错误，请重新获取");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("数据解析失败！");
            }
        }

        @Override
        public void onFailure(String errorInfo) {
            // Decrements before posting: a failed first load leaves mCurrentPage at 0 until the
            // next pull-down sets it back to 1.
            mCurrentPage--;
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = errorInfo;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 消息处理：1 列表项点击，4097 加载成功，4098 加载失败
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 comes from both the list adapter and the sort adapter; while the
                    // popup is showing, a tap only closes it instead of opening a detail screen.
                    if(popupWindow != null && popupWindow.isShowing()){
                        updateSortShow();
                    }else {
                        Bundle b = msg.getData();
                        // The key must match the one the list adapter uses when it puts the tapped
                        // WenXianInfo into the bundle.
                        WenXianInfo info = (WenXianInfo) b.getSerializable("com.tutor.objecttran.ser");
                        for (int i = 0; i < mWenXianSearchResultArrayList.size(); i++){
                            WenXianSearchResult item = mWenXianSearchResultArrayList.get(i);
                            // Matching is by artid; the full search result, which carries pdf, url
                            // and db_id, is written to the data store for the detail screen, and
                            // if several results share an artid the last one written wins.
                            if(info.getArtid().equals(item.getArtid())){
                                String pdfUrl = item.getPdf();
                                String wenXianUrl = item.getUrl();

                                DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian","Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian",item);

                            }
                        }

                        /**文献详情*/
                        Intent intent = new Intent(WenXianListActivity.this, WenXianDetailActivity.class);
                        // The detail screen is always opened, even when no result matched and the
                        // data store keeps an earlier value.
                        intent.putExtra("type", TelroFenDefines.Book_WenXian);
                        startActivity(intent);
                    }
                    break;
                case 4097:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }

                    // Session-only reply: the flag is cleared and page 1 is requested with the new
                    // session, leaving the list untouched until that second reply arrives.
                    if(isGetSession){
                        isGetSession = false;
                        mCurrentPage = 1;
                        queryWenXianList(mCurrentPage);
                    }else {
                        // Example: a totalNum of "12345" is shown as "记录数：12,345".
                        recordNumTV.setText("记录数：" + getNumForFinance(totalNum));
                        updateWenXianListAdapter(mWenXianSearchResultArrayList);
                    }
                    break;

                case 4098:
                    String description = (String) msg.obj;

                    // Any failure hides the list and shows the no-network layout, even when
                    // earlier pages had loaded.
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }

                    // Ends the refresh indicators so the user can pull again to retry.
                    onXListViewLoaded();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before bindView and updateData because both use the views it looks up.
        setContentView(R.layout.activity_wenxian_listview);
        initData();
        initView();
        bindView();
        updateData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the sort popup when it is open and otherwise finishes; every key returns
        // false.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(popupWindow != null && popupWindow.isShowing()){
                updateSortShow();
            }else {
                finish();
            }
        }
        return false;
    }
    //初始化数据
    private void initData(){
        // The first option starts selected, matching the order of the list shown in the popup.
        wenXianSortBeans.add(new WenXianSortBean("相关度",true));
        wenXianSortBeans.add(new WenXianSortBean("新论文",false));
    }

    //初始化界面
    private void initView() {
        // The title comes from the "DB_Name" extra, with "文献" when it is missing or empty.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("DB_Name"))) {
            ((TextView) findViewById(R.id.taw_tv_title)).setText(getIntent().getStringExtra("DB_Name"));
        }else {
            ((TextView) findViewById(R.id.taw_tv_title)).setText("文献");
        }

        rightTV = (TextView) findViewById(R.id.taw_tv_right);
        rightTV.setOnClickListener(this);
        // The sort toggle starts hidden; clicking it calls updateSortShow.
        rightTV.setVisibility(View.GONE);
        leftIBtn = (ImageButton)findViewById(R.id.taw_ib_left);
        leftIBtn.setOnClickListener(this);

        //关键字显示
        keywordsTV = (TextView) findViewById(R.id.activity_wenxian_xlist_textview_name);

        //记录显示
        recordNumTV = (TextView) findViewById(R.id.activity_wenxian_xlist_textview_recordNum);

        // 初始化文献列表
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_wenxian_xlist_listview);

        // The adapter receives mHandler so that a tapped row can post message 1.
        mListView = mPullToRefreshListView.getRefreshableView();

        mListAdapter = new WenXianListAdapter(this,mHandler);
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));

        // 禁止上拉刷新，启用滚动加载
        mPullToRefreshListView.setPullLoadEnabled(false);
        // Pull-up loading is turned off and scroll loading is on, with mListViewOnRefreshListener
        // handling both refresh directions.
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_wenxian_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_wenxian_xlist_relativelayout_noresult);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_wenxian_xlist_scrollview);

        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_wenxian_xlist_scrollview_linearlayout);

        // A view can have only one parent, so the layout is detached from the pull container
        // before it is added to the inner ScrollView; addView would throw otherwise.
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.addView(scrollLinearLayout);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    //绑定数据
    private void bindView(){
        String type = null;
        // The first history entry is taken as the current keyword, with the
        // TelroFenDefines.Book_WenXian marker removed.
        ArrayList<String> mSearchWenXianHistoryArrayList = SharedPrefsUtil.getValue(WenXianListActivity.this,"SharedPreferences_SearchHistory_WenXian");
        HashMap<String, Object> paramMap = (HashMap<String, Object>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_WenXian");
        // The parameter map must exist and hold "type", or this line throws; type codes "1" to "5"
        // map to labels, and any other code leaves the label empty.
        type = paramMap.get("type").toString();
        String type_name = "";
        if("1".equals(type)){
            type_name = "题名";
        }else if("2".equals(type)){
            type_name = "作者";
        }else if("3".equals(type)){
            type_name = "全部";
        }else if("4".equals(type)){
            type_name = "关键字";
        }else if("5".equals(type)){
            type_name = "主题";
        }
        if(mSearchWenXianHistoryArrayList != null && mSearchWenXianHistoryArrayList.size() > 0){
            keywordsTV.setText(type_name + "：" + mSearchWenXianHistoryArrayList.get(0).replace(TelroFenDefines.Book_WenXian,""));
        }else {
            keywordsTV.setText(type_name + "：");
        }

    }

    //界面加载
    private void updateData() {
        // The dialog is shown only if it is not already up; then page 1 is requested.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        mCurrentPage = 1;
        queryWenXianList(mCurrentPage);
    }
    @Override
    public void onClick(View view) {
        // The back button finishes; the sort text toggles the popup.
        if(leftIBtn == view) {
            finish();
        }

        if(rightTV == view){
            updateSortShow();
        }
    }

    //排序按钮切换状态显示
    private void updateSortShow(){
        // setCompoundDrawables draws nothing without bounds, so each arrow gets its intrinsic size
        // first.
        Drawable triangle_bottom = getResources().getDrawable(R.drawable.com_triangle_bottom);
        Drawable triangle_top = getResources().getDrawable(R.drawable.com_triangle_top);

        triangle_bottom.setBounds(0,0,triangle_bottom.getIntrinsicWidth(),triangle_bottom.getIntrinsicHeight());
        triangle_top.setBounds(0,0,triangle_top.getIntrinsicWidth(),triangle_top.getIntrinsicHeight());

        // isExpand flips on each call: when expanded the arrow points down and the popup closes,
        // otherwise the arrow points up and the popup opens.
        if(isExpand){
            rightTV.setCompoundDrawables(null,null,triangle_bottom,null);
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }else {
            rightTV.setCompoundDrawables(null,null,triangle_top,null);
            showPopupWindow(rightTV);
        }

        isExpand = !isExpand;
    }

    //PopupWindow
    private void showPopupWindow(View parent){
        // The popup, its list and its adapter are built on the first call and reused afterwards.
        if (popupWindow == null){
            view = LayoutInflater.from(this).inflate(R.layout.popup_wenxian_sort,null);
            listView = (NoScrollListView) view.findViewById(R.id.pws_lv_list);
            wenXianSortAdapter = new WenXianSortAdapter(this,wenXianSortBeans,mHandler);
            listView.setAdapter(wenXianSortAdapter);

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        // A non-focusable popup leaves key events with the activity, so onKeyDown can close it
        // with back.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
        popupWindow.showAsDropDown(parent,0,0);
    }

    private void queryWenXianList(int page){
        // The shared map is changed in place, so page and session stay in the data-store entry
        // between calls.
        HashMap<String, Object> paramMap = (HashMap<String, Object>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_WenXian");
        paramMap.put("page", page);
        paramMap.put("session", session);

        // The reply goes to mSearchWenXianCallBack, which changes no views and only posts messages
        // to mHandler.
        HttpRequestInfo info = new HttpRequestInfo(TelroFenDefines.HttpUrl, paramMap, mSearchWenXianCallBack);
        HttpRequestThread.getInstance().appendQueue(info);
    }

    /**
     * updateWenXianListAdapter:更新文献列表界面
     *
     */
    private void updateWenXianListAdapter(ArrayList<WenXianSearchResult> wenXianSearchResultArrayList) {
        // The refresh indicators are ended before the adapter is refilled.
        onXListViewLoaded();

        // Built from the full gathered list each time, with false as the last constructor argument
        // for every item.
        ArrayList<WenXianInfo> wenXianInfoArrayList = new ArrayList<>();

        for (int i = 0; i < wenXianSearchResultArrayList.size(); i++) {
            WenXianSearchResult wenXianSearchResult = wenXianSearchResultArrayList.get(i);

            WenXianInfo wenXianInfo = new WenXianInfo(wenXianSearchResult.getArtid(),wenXianSearchResult.getTitle(),wenXianSearchResult.getKname(),
                    wenXianSearchResult.getQi(),wenXianSearchResult.getContent_type(),wenXianSearchResult.getRecord(),wenXianSearchResult.getAuthor(),
                    wenXianSearchResult.getKeywords(),wenXianSearchResult.getPdf(),wenXianSearchResult.getUrl(),wenXianSearchResult.getAbs(),false);
            wenXianInfoArrayList.add(wenXianInfo);
        }

        // Clearing and refilling keeps the adapter equal to mWenXianSearchResultArrayList instead
        // of adding the same items twice.
        mListAdapter.removeAll();
        mListAdapter.addItemArrayList(wenXianInfoArrayList);
        mListAdapter.notifyDataSetChanged();

        // Zero items shows the no-result layout in the scroll container; otherwise the list
        // replaces that container.
        if (mListAdapter.getCount() == 0) {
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
     * onXListViewLoaded:更新XListView界面
     */
    private void onXListViewLoaded() {
        // Both refresh views are reset, because either one may have started the request.
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // A false hasMore tells the list there are no more pages to load.
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    /*
       * 数字按千分位格式化显示
       */
    private String getNumForFinance(String forNum){
        String fnum;
        // Empty or null shows "0"; otherwise the text is parsed as a double and grouped in
        // thousands, e.g. "1234567" becomes "1,234,567", a fraction is rounded to a whole number,
        // and text that is not a number throws NumberFormatException.
        if(TextUtils.isEmpty(forNum)){//空值显示0
            fnum = "0";
        }else{
            DecimalFormat df=new DecimalFormat("###,###");
            fnum = df.format(Double.parseDouble(forNum));
        }
        return fnum;
    }
}
