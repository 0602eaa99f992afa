/*
 * Shows the logged-in user's messages in a pull-to-refresh list and lets them delete one message
 * or all of them. Loading a page and deleting both go through requestCloudSetting, which posts a
 * JSON "data" field to the cloud-setting action. mCloudSettingCallBack parses the reply and posts
 * what=4097 (success) or 4098 (failure) to mHandler, which updates the views. curType is shared by
 * the click handlers, mHandler and the request method, and tells the handler whether a reply
 * belongs to a list load, a single delete or a delete-all, so it must be set before the request is
 * sent. mCurrentPage and mMessageArrayList are shared by the refresh listeners, the callback and
 * updateListView.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.account.MessageListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.MessageBean;
import com.telrofen.vo.account.MessageRequestBean;
import com.telrofen.vo.service.CollectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * explain：消息列表
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Holds the fallback panel that is shown instead of the list when there is nothing to display
     * or the network failed; its pull-down reloads page 1.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Shown by updateListView when the message list is empty; hidden again on a network failure.
     */
    private RelativeLayout mNoResultRelativeLayout = null;
    private RelativeLayout mNoNetWorkRelativeLayout = null;

    private ListView mListView = null;
    private MessageListAdapter mListAdapter = null;

    /**
     * Source of truth for the rows: updateListView rebuilds the adapter from it, and the callback
     * clears it on page 1 or appends to it on later pages.
     */
    private ArrayList<MessageBean> mMessageArrayList = new ArrayList<>();
    /**
     * The message picked for single deletion, set by handler case 3 and read by case 17 and by the
     * success branch that removes it locally.
     */
    private CollectionInfo curMessageBean = new CollectionInfo();
    /**
     * Reused for every list request; requestCloudSetting overwrites its fields each time, so no
     * earlier values leak into a new page request.
     */
    private MessageRequestBean requestBean = new MessageRequestBean();
    /**
     * Reused for every delete; handler case 17 sets type and sub_id just before each send.
     */
    private MessageRequestBean delBean = new MessageRequestBean();
    private Dialog mLoadingDialog = null;
    private Dialog mDeleteDialog = null;
    private final String TYPE_SINGLE = "single";
    private final String TYPE_ALL = "all";
    private final String TYPE_LIST = "list";
    /**
     * Starts as TYPE_LIST because the first request in onCreate is a list load.
     */
    private String curType = TYPE_LIST;

    /**
     * One-based page index; page 1 replaces the list, higher pages append.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_xlistview);
        // initViews must run before the first request, because the no-session path calls
        // onXListViewLoaded, which touches the refresh views.
        initData();
        initViews();
        requestCloudSetting(requestBean, null, mCurrentPage);
    }

    private void initData() {
    }

    private void initViews() {
        // 初始化标题栏
        updateTitle("我的消息");
        updateLeftImageView(R.drawable.com_title_back);
        updateRightImageView(R.drawable.icon_del_white);

        // 初始化数据列表，设置适配器
        mListAdapter = new MessageListAdapter(this, mHandler);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_cmn_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // Pull-up loading is off and scroll loading is on, so asking for the next page goes
        // through onPullUpToRefresh of mListViewOnRefreshListener, which advances mCurrentPage.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        // 异常提示栏
        mNoNetWorkRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
        mNoResultRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_noresult);

        // 使可上拉或下拉刷新无数据的ScrollView
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_cmn_xlist_scrollview);
        // The content layout is moved from the pull-to-refresh wrapper into its inner ScrollView,
        // so the empty and no-network panels scroll and can be pulled down to retry.
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.activity_cmn_xlist_scrollview_linearlayout);
        mPullToRefreshScrollView.removeView(scrollLinearLayout);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        // The parent check avoids adding a view to the ScrollView it already belongs to, which
        // addView rejects.
        if (scrollLinearLayout.getParent() != scrollView) {
            scrollView.addView(scrollLinearLayout);
        }
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        // 初始化加载对话框
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);

        // Confirming this dialog is handled as message 17 in mHandler, which sends the delete.
        mDeleteDialog = CmnUi.createNormalAskDialog(this, mHandler, "确定删除？");
    }

    /**
     * A non-null requestBean selects a list request for the given page. Otherwise delBean selects
     * a delete, and page is ignored. If both are null, an empty JSON string is sent.
     */
    private void requestCloudSetting(MessageRequestBean requestBean, MessageRequestBean delBean, int page) {
        String sessionValue = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.Session_Key);
        // Without a session no request is sent; the refresh indicators are stopped so the list
        // does not stay in a loading state.
        if (sessionValue == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
            onXListViewLoaded();
        } else {
            // 显示加载对话框
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The stored login string is split on "%%" and its first part is used as the username.
            // An empty stored value splits into a single empty string, so the username becomes "".
            String[] values = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "").split("%%");
            String userNamess = "";
            if (values != null && values.length > 0){
                userNamess = values[0];
            }
            String json = "";
            if (requestBean != null) {
                // Only list requests reset curType; a delete keeps the type set by the click, so
                // the success branch in mHandler knows what to remove.
                curType = TYPE_LIST;
                requestBean.setUsername(userNamess);
                requestBean.setBh(TelroFenDefines.School_Key);
                requestBean.setReq_type("6");
                requestBean.setType("3");
                // Page size and page go out as strings, e.g. page 3 becomes "3" with 20 items per
                // page.
                requestBean.setP_num("20");
                requestBean.setPage(page+"");
                Gson gson = new Gson();
                json = gson.toJson(requestBean);
            } else {
                // type and sub_id were set by handler case 17 before this call; only the shared
                // identity fields are filled here.
                if (delBean != null) {
                    delBean.setUsername(userNamess);
                    delBean.setBh(TelroFenDefines.School_Key);
                    delBean.setReq_type("6");
                    Gson gson = new Gson();
                    json = gson.toJson(delBean);
                }
            }
            Log.i("kiki", "json-->"+ json);
            // The whole request body travels as one form field named "data".
            param.add(new BasicNameValuePair("data", json));

            HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl
                    + "?action=post_cloud_setting", param, mCloudSettingCallBack);

            // The post is queued, and its reply arrives later through mCloudSettingCallBack.
            HttpPostThread.getInstance().appendQueue(httpPostInfo);
        }
    }

    private void queryMsgList(int page) {
        HashMap<String, Object> param = new HashMap<String, Object>();

        String sessionValue = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.Session_Key);
        if (sessionValue == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            param.put("action", "");
            param.put("school_bh", TelroFenDefines.School_Key);
        }
    }

    /**
     * 更新数据
     */
    private void updateData() {
        // 显示加载对话框
        mLoadingDialog.show();

        mCurrentPage = 1;

        // 查询数据
        queryMsgList(mCurrentPage);
    }

    /**
     * explain：更新ListView数据
     */
    private void updateListView() {
        // Ends any pull or scroll-load animation first, then rebuilds the adapter from scratch,
        // converting each MessageBean into a CollectionInfo of id, message and create time.
        onXListViewLoaded();

        mListAdapter.removeAll();

        for (int i = 0; i < mMessageArrayList.size(); i++) {
            CollectionInfo searchResult = new CollectionInfo(mMessageArrayList.get(i).getId(), mMessageArrayList.get(i).getMessage(), mMessageArrayList.get(i).getCreatetime());
            mListAdapter.addItem(searchResult);
        }

        mListAdapter.notifyDataSetChanged();
        // For an empty list the fallback scroll view and the no-result panel are shown, so the
        // user can pull down to reload.
        if (mMessageArrayList != null && mMessageArrayList.size() > 0) {
            mNoResultRelativeLayout.setVisibility(View.GONE);
        } else {
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            mNoResultRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * explain：结束加载更多
     */
    private void onXListViewLoaded() {
        // Both refresh views are completed because either one may have started the request.
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // More data is always reported as available, so scrolling to the end always asks for the
        // next page.
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public void onRightImageViewClicked(View view) {
        // Set before the dialog opens, so a confirmation in case 17 sends a delete-all (type "0",
        // empty sub_id).
        curType = TYPE_ALL;
        // The confirmation dialog opens only when there is at least one message to delete.
        if (mMessageArrayList != null && mMessageArrayList.size() > 0){
            mDeleteDialog.show();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Delete confirmed. type "0" with an empty sub_id deletes everything, and "1" with
                // the chosen message id deletes one. A null requestBean makes requestCloudSetting
                // take its delete branch.
                case 17:
                    // 确认删除
                    mDeleteDialog.hide();
                    delBean.setType(curType.equals(TYPE_ALL) ? "0" : "1");
                    delBean.setSub_id(curType.equals(TYPE_ALL) ? "" : curMessageBean.getId());
                    requestCloudSetting(null, delBean, mCurrentPage);
                    break;
                case 3:
                    // The adapter reports a delete request for one row; the row object arrives
                    // serialized in the message bundle under this key.
                    curType = TYPE_SINGLE;
                    curMessageBean = (CollectionInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

                    // 删除单个消息
                    mDeleteDialog.show();
                    break;
                // Success: the loading dialog is hidden and the list replaces the fallback panels
                // before the reply type is handled.
                case 4097:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    mNoNetWorkRelativeLayout.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);

                    // Only replies from the cloud-setting callback are acted on; any other sender
                    // just gets the visibility changes above.
                    if (msg.obj == mCloudSettingCallBack) {
                        // After a delete-all the local list is emptied, and updateListView then
                        // shows the no-result panel.
                        if (curType.equals(TYPE_ALL)){
                            mMessageArrayList.clear();
                            mListAdapter.removeAll();
                            mListAdapter.notifyDataSetChanged();
                            updateListView();
                        } else if (curType.equals(TYPE_SINGLE)){
                            // The loop runs backwards so that removing an entry does not shift the
                            // next one to be checked; ids [a, b, a] lose index 2, then index 0.
                            for (int i = mMessageArrayList.size() - 1; i >= 0; i--) {
                                if (TextUtils.equals(mMessageArrayList.get(i).getId(), curMessageBean.getId())) {
                                    mMessageArrayList.remove(i);
                                }
                            }
                            // The adapter is changed in place here instead of being rebuilt
                            // through updateListView.
                            mListAdapter.removeItem(curMessageBean);
                            mListAdapter.notifyDataSetChanged();
                        } else if (curType.equals(TYPE_LIST)){
                            updateListView();
                        }
                    }
                    break;
                // Failure: the list is hidden and the no-network panel is shown inside the
                // pullable scroll view, where a pull-down retries page 1.
                case 4098:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    String failReason = (String) msg.obj;

                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoNetWorkRelativeLayout.setVisibility(View.VISIBLE);
                    mNoResultRelativeLayout.setVisibility(View.GONE);
                    onXListViewLoaded();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private IHttpRequestListener mMessageListCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String response) {
            try {
                if (mCurrentPage == 1) {
                    mMessageArrayList.clear();
                }

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("content")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            MessageBean result = new MessageBean();
                            JSONObject dataJsonObject = (JSONObject) dataJsonArray.get(i);

                            mMessageArrayList.add(result);
                        }
                    }

                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mMessageListCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure("请求失败！");
                }
            } catch (JSONException e) {
                onFailure("请求失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String responseError) {
            Message message = new Message();
            message.what = 4098;
            message.obj = responseError;
            mHandler.sendMessage(message);
        }
    };

    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // error_code 0 is success; any reply that is not valid JSON or has no integer
                // error_code ends in the JSONException branch.
                if (jsonObject.getInt("error_code") == 0) {
                    // Page 1 replaces the list and later pages append to it, only when "content"
                    // is present. A reply without it keeps the previous entries.
                    if (jsonObject.has("content")) {
                        // The clear waits until content is known to exist, so a page-1 reply
                        // without content leaves the current rows in place.
                        if (mCurrentPage == 1) {
                            mMessageArrayList.clear();
                        }
                        JSONArray dataJsonArray = jsonObject.optJSONArray("content");

                        // The null check in the loop condition covers a content value that is not
                        // an array, for which optJSONArray returns null.
                        for (int i = 0; dataJsonArray != null && i < dataJsonArray.length(); i++) {
                            JSONObject dataJsonObject = dataJsonArray.optJSONObject(i);
                            MessageBean result = new MessageBean();
                            // opt getters give an empty string for missing keys instead of
                            // throwing.
                            result.setId(dataJsonObject.optString("id"));
                            result.setMessage(dataJsonObject.optString("message"));
                            result.setCreatetime(dataJsonObject.optString("createtime"));
                            result.setUsername(dataJsonObject.optString("username"));
                            result.setBh(dataJsonObject.optString("bh"));
                            result.setType(dataJsonObject.optString("type"));
                            mMessageArrayList.add(result);

                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(message);

                } else if (jsonObject.getInt("error_code") == 3){
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(message);
                } else {
                    // Any other code, and any parse error, is reported as a failure with an empty
                    // reason.
                    onFailure("");
                }
            } catch (JSONException e) {
                onFailure("");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response) {
            Message message = new Message();
            message.what = 4098;
            message.obj = response;
            mHandler.sendMessage(message);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            requestCloudSetting(requestBean, null, mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request is sent, and the callback appends the reply
            // because mCurrentPage is no longer 1.
            mCurrentPage++;
            requestCloudSetting(requestBean, null, mCurrentPage);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            requestCloudSetting(requestBean, null, mCurrentPage);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };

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
        // Dismissing both dialogs before the activity is destroyed keeps their windows from
        // outliving it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        super.onDestroy();
    }
}
