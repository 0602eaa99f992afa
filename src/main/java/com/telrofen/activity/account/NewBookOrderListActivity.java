/*
 * Shows the user's subscribed new-book types in a list and lets the user cancel a subscription.
 * onCreate posts a list request to the cloud-setting endpoint. The response is parsed off the UI
 * path into mOrderBookBeans and the push tag set, then handed to mHandler, which updates the
 * adapter and the empty and error views. Cancelling is driven by messages: 3 records the chosen
 * item and asks for confirmation, 17 sends the delete request, and a successful delete removes the
 * item from the adapter, the push tags and the per-user shared preferences. curOperaType and the
 * single requestBean are shared by every request and decide how each reply is handled.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.telrofen.R;
import com.telrofen.adapter.account.NewBookOrderAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.RequestCloudNewOrderPutBean;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.resource.CollectBookTypeBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新书订阅类型列表
 *
 */
public class NewBookOrderListActivity extends BaseActivity {
    private NoScrollListView mListView = null;
    private NewBookOrderAdapter mAdapter = null;
    /**
     * Accumulates every entry parsed from list replies; updateData copies it into the adapter.
     */
    private List<CollectBookTypeBean> mOrderBookBeans = new ArrayList<CollectBookTypeBean>();
    /**
     * Set by message 3 and read both when the delete request is built and when its reply arrives,
     * so it must still name the same item between those two points.
     */
    private CollectBookTypeBean mCurBean = null;
    private Dialog mLoadingDialog = null;
    private Dialog mDeleteDialog = null;
    private LinearLayout mNoResultLL = null;
    private RelativeLayout mErrResultRL = null;

    /**
     * curOperaType starts as LIST and is switched to DEL only by message 17; the success callback
     * and message 4097 both branch on it.
     */
    private final String LIST = "list";
    private final String ADD = "add";
    private final String DEL = "del";
    private String curOperaType = LIST;

    /**
     * Filled only by queryBookTypeFromSharedPrefs, which clears it before each read.
     */
    private List<CollectBookTypeBean> sharedBookTypeList = new ArrayList<CollectBookTypeBean>();

    /**
     * Created on the activity's thread, so network callbacks post here and all view and dialog
     * work runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts a delete: it reuses requestBean, switching type from the list value "2"
                // set in initData to "1", and adds the sub_id of the item picked by message 3.
                case 17:
                    mDeleteDialog.hide();
                    mLoadingDialog.show();
                    curOperaType = DEL;
                    requestBean.setType("1");
                    requestBean.setSub_id(mCurBean.getSub_id());
                    requestBean.setP_num("100");
                    requestCloudSetting(requestBean);

                    // The local copy is dropped only by the success branch below, once the
                    // server has replied.
                    break;
                // Posted 60 seconds after a 6002 alias result, so the alias and tag registration
                // is retried with the current tag set.
                case 6:
                    setJPushAliasAndTags(tags);
                    break;
                // Sent only by mCloudSettingCallBack after an error_code of 0; the loading dialog
                // and error layout are cleared whatever the operation was.
                case 4097:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                        mLoadingDialog.hide();
                    mErrResultRL.setVisibility(View.GONE);

                    // Identity check on the sender, so only replies from the cloud-setting
                    // listener update the list.
                    if (msg.obj == mCloudSettingCallBack) {
                        if (LIST.equals(curOperaType)) {
                            updateData();
                        } else if (DEL.equals(curOperaType)) {
                            // After a delete the item is removed from the adapter, its sub_id is
                            // dropped from the push tags and registration is redone, and its saved
                            // copy is removed from shared preferences.
                            mAdapter.removeItem(mCurBean);
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(NewBookOrderListActivity.this, "已取消订阅！", Toast.LENGTH_SHORT).show();
                            tags.remove(mCurBean.getSub_id());
                            setJPushAliasAndTags(tags);
                            removeBookTypeFromSharedPrefs(mCurBean.getSub_id());
                        }
                    }
                    break;
                // Failure path: shows the server or parse message as a toast and reveals the
                // no-network layout; the list itself is left as it was.
                case 4098:
                    String msgInfo = (String) msg.obj;
                    Toast.makeText(NewBookOrderListActivity.this, msgInfo, Toast.LENGTH_SHORT).show();

                    mErrResultRL.setVisibility(View.VISIBLE);

                    mLoadingDialog.hide();
                    break;
                // The chosen item arrives as a Serializable under the key
                // "com.tutor.objecttran.ser"; it is only remembered here, and the delete waits for
                // confirmation.
                case 3:
                    mCurBean = (CollectBookTypeBean) msg.getData().getSerializable("com.tutor.objecttran.ser");

                    mDeleteDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the push alias, built as School_Key followed by the user name, with the given
     * tags. Nothing happens when the user name is empty; a non-empty tag set is first reduced by
     * JPushInterface.filterValidTags, while an empty set is passed on unchanged.
     */
    private void setJPushAliasAndTags(Set<String> tag) {
        if (!TextUtils.isEmpty(userName)) {
            String alias = TelroFenDefines.School_Key + userName;    //别名注册
            Set<String> tags = tag;
            if (tag != null && tag.size() > 0)
                tags = getValidTags(tag);
            Log.i("kiki", "alias-->" + alias);
            Log.i("kiki", "tag-->" + tags.toString());
            JPushInterface.setAliasAndTags(this, alias, tags, mAliasCallBack);
        }
    }

    private Set<String> getValidTags(Set<String> tags) {
        return JPushInterface.filterValidTags(tags);
    }

    /**
     * userName is taken from the login info in initData; tags gathers the sub_id of each
     * subscribed type from list replies.
     */
    private String userName = "";
    private Set<String> tags = new HashSet<>();

    /**
     * Result 0 is only logged; result 6002 schedules message 6 one minute later (1000 * 60 = 60000
     * ms) to retry; any other code is logged with its value.
     */
    private final TagAliasCallback mAliasCallBack=new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
            switch (i) {
                case 0:
                    Log.i("kiki", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("kiki", "6002");
                    mHandler.sendEmptyMessageDelayed(6,1000*60);
                    break;
                default:
                    Log.i("kiki", "Failed with errorCode = " + i);
            }
        }
    };

    /**
     * One request object for list and delete; requestCloudSetting overwrites username, bh and
     * req_type on every send, while type, sub_id and p_num keep their last values.
     */
    private RequestCloudNewOrderPutBean requestBean = new RequestCloudNewOrderPutBean();
    /**
     * Only error_code 0 reaches the handler as a success. Any other code, or a JSON parse error,
     * is posted as a failure, so the loading dialog is closed.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject rootObj = new JSONObject(result);
                int error_code = rootObj.getInt("error_code");
                if (error_code == 0) {
                    if (rootObj.has("content")) {
                        // Only the list operation reads content; add and delete replies are
                        // accepted without parsing it.
                        if (LIST.equals(curOperaType)) {
                            JSONArray jsonArray = rootObj.optJSONArray("content");
                            // A missing or non-array content yields a null array, and the null
                            // check turns that into zero iterations.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                CollectBookTypeBean bookTypeBean = new CollectBookTypeBean();
                                bookTypeBean.setId(jsonObj.optString("id"));
                                bookTypeBean.setSub_id(jsonObj.optString("sub_id"));
                                bookTypeBean.setSub_name(jsonObj.optString("sub_name"));
                                bookTypeBean.setUsername(jsonObj.optString("username"));
                                bookTypeBean.setBh(jsonObj.optString("bh"));

                                mOrderBookBeans.add(bookTypeBean);
                                // Each subscribed sub_id becomes a push tag; the set ignores
                                // duplicates.
                                tags.add(bookTypeBean.getSub_id());
                            }
                        } else if (ADD.equals(curOperaType)) {

                        } else if (DEL.equals(curOperaType)) {

                        }
                    }
                    // The listener itself is put in obj so the handler can tell this reply from
                    // other 4097 messages.
                    Message bookmsg = new Message();
                    bookmsg.what = 4097;
                    bookmsg.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(bookmsg);
                } else {
                    onFailure("请求失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("请求失败！");
            }

        }

        @Override
        public void onFailure(String errMsg) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = errMsg;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * initViews must run before the first request, because the reply handlers use the adapter,
     * dialogs and layouts it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_listview);

        initData();

        initViews();

        requestCloudSetting(requestBean);

    }

    /**
     * The stored login info is split on "%%" and its first field is the user name, e.g.
     * "user01%%x" gives "user01". An empty string splits to one empty field, so userName stays
     * empty and push registration is skipped.
     */
    private void initData() {
        requestBean.setType("2");
        requestBean.setP_num("100");


        String userInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] arrL = userInfo.split("%%");
        if (arrL != null && arrL.length > 0) {
            userName = arrL[0];
        }
    }

    /**
     * Holds the id of each entry from the last successful reply of mCloudQiKanSettingCallBack.
     */
    private List<String> qikanTags = new ArrayList<>();
    /**
     * Parses a book list reply, but only each entry's id is kept; the other fields stay in a bean
     * that is dropped at the end of the loop. Failures and non-zero codes are ignored and nothing
     * is posted to the handler, so the loading dialog is not touched.
     */
    private IHttpPostListener mCloudQiKanSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject rootObj = new JSONObject(result);
                int error_code = rootObj.getInt("error_code");
                if (error_code == 0) {
                    if (rootObj.has("content")) {
                        // Cleared only when the reply has content, so a reply without it keeps the
                        // previous ids.
                        qikanTags.clear();

                        JSONArray jsonArray = rootObj.optJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            BookShelfCloudSearchResultBean bookResultBean = new BookShelfCloudSearchResultBean();
                            bookResultBean.setId(jsonObj.optString("id"));
                            bookResultBean.setBook_id(jsonObj.optString("book_id"));
                            bookResultBean.setJourname(jsonObj.optString("journame"));
                            bookResultBean.setUsername(jsonObj.optString("username"));
                            bookResultBean.setType(jsonObj.optString("type"));
                            bookResultBean.setCreatetime(jsonObj.optString("createtime"));
                            bookResultBean.setTitle(jsonObj.optString("title"));
                            bookResultBean.setAuthor(jsonObj.optString("author"));
                            bookResultBean.setPress(jsonObj.optString("press"));
                            bookResultBean.setDou_score(jsonObj.optString("dou_score"));
                            bookResultBean.setIsbn(jsonObj.optString("isbn"));
                            bookResultBean.setCoverPath(jsonObj.optString("coverPath"));
                            bookResultBean.setPdfPath(jsonObj.optString("pdfPath"));
                            bookResultBean.setPdfUrl(jsonObj.optString("pdfUrl"));
                            bookResultBean.setIs_down(jsonObj.optString("is_down"));
                            bookResultBean.setBh(jsonObj.optString("bh"));
                            bookResultBean.setQi(jsonObj.optString("qi"));
                            bookResultBean.setIsRecommend(jsonObj.optString("is_recomment"));
                            bookResultBean.setSize(jsonObj.optString("size"));

                            qikanTags.add(bookResultBean.getId());
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errMsg) {
        }
    };

    /**
     * The adapter and the delete dialog are both handed mHandler; the loading dialog can be
     * cancelled by the user.
     */
    private void initViews() {
        updateTitle("新书订阅");
        updateLeftImageView(R.drawable.com_title_back);

        mListView = (NoScrollListView) findViewById(R.id.activity_cmn_list_listview);
        mAdapter = new NewBookOrderAdapter(this, mHandler);
        mListView.setAdapter(mAdapter);
        mNoResultLL = (LinearLayout) findViewById(R.id.activity_account_billlist_relativelayout_noresult);
        mErrResultRL = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        mDeleteDialog = CmnUi.createNormalAskDialog(this, mHandler, "确定删除？");
    }

    /**
     * Rebuilds sharedBookTypeList from a per-user list of keys stored under the user id plus
     * "SharedPreferences_Subscription_BookType". Each key names another preference whose string is
     * converted back into a bean. The items are appended to the adapter without clearing it or
     * calling notifyDataSetChanged.
     */
    private void queryBookTypeFromSharedPrefs() {
        sharedBookTypeList.clear();

        String userID = (String) DataStoreOpt.getInstance().
                getDataStore(TelroFenDefines.User_Key);
        ArrayList<String> sharedBookTypeIntStrList = SharedPrefsUtil.
                getValue(this, userID + "SharedPreferences_Subscription_BookType");
        for (int i = 0; i < sharedBookTypeIntStrList.size(); i++) {
            String bookTypeInfo = SharedPrefsUtil.getValue(this, sharedBookTypeIntStrList.get(i), "");
            CollectBookTypeBean item = CollectBookTypeBean.cvtFromSharedPrefsString(bookTypeInfo);
            sharedBookTypeList.add(item);
        }

        mAdapter.addItems(sharedBookTypeList);
    }

    /**
     * The saved list holds ids that double as preference keys, so the id is taken out of the list,
     * the list is written back, and the preference stored under the id is removed too. A missing
     * list is treated as empty before the write.
     */
    private void removeBookTypeFromSharedPrefs(String curId) {
        String userID = (String) DataStoreOpt.getInstance().
                getDataStore(TelroFenDefines.User_Key);
        ArrayList<String> sharedBookTypeIntStrList = SharedPrefsUtil.
                getValue(this, userID + "SharedPreferences_Subscription_BookType");
        if (sharedBookTypeIntStrList == null) {
            sharedBookTypeIntStrList = new ArrayList<String>();
        }

        CmnObjectFuncs.removeStringFromArrayList(sharedBookTypeIntStrList, curId);
        SharedPrefsUtil.putValue(this, userID + "SharedPreferences_Subscription_BookType",
                sharedBookTypeIntStrList);
        SharedPrefsUtil.removeValue(this, curId);

        mAdapter.removeItem(curId);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the shared bean as Gson JSON in a single "data" form field, queued on the
     * HttpPostThread singleton; the reply arrives later through mCloudSettingCallBack. The loading
     * dialog is shown only if it exists and is not already up.
     */
    private void requestCloudSetting(RequestCloudNewOrderPutBean bean) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        String userInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] arrL = userInfo.split("%%");
        String userName = "";
        if (arrL != null && arrL.length > 0) {
            userName = arrL[0];
        }
        // The user name is read again from the login info on every call instead of reusing the
        // field set in initData.
        bean.setUsername(userName);
        bean.setBh(TelroFenDefines.School_Key);
        bean.setReq_type("5");


        Gson gson = new Gson();
        String json = gson.toJson(bean);
        Log.i("kiki", "json-->" + json);
        param.add(new BasicNameValuePair("data", json));
        HttpPostInfo postInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting",
                param, mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(postInfo);
    }

    /**
     * Builds a fresh BookShelfRequestGetBean with only user name and bh, posts it to the same
     * endpoint and routes the reply to mCloudQiKanSettingCallBack; no loading dialog is shown.
     */
    private void requestQiKanListCloudSetting() {
        BookShelfRequestGetBean bean = new BookShelfRequestGetBean();
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        String userInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] arrL = userInfo.split("%%");
        String userName = "";
        if (arrL != null && arrL.length > 0) {
            userName = arrL[0];
        }
        bean.setUsername(userName);
        bean.setBh(TelroFenDefines.School_Key);

        Gson gson = new Gson();
        String json = gson.toJson(bean);
        Log.i("kiki", "json-->" + json);
        param.add(new BasicNameValuePair("data", json));
        HttpPostInfo postInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting",
                param, mCloudQiKanSettingCallBack);
        HttpPostThread.getInstance().appendQueue(postInfo);
    }

    /**
     * Replaces the adapter contents with mOrderBookBeans and shows the no-result layout when that
     * list is empty, e.g. an empty content array.
     */
    private void updateData() {
        mAdapter.removeAll();

        for (int i = 0; i < mOrderBookBeans.size(); i++) {
            mAdapter.addItem(mOrderBookBeans.get(i));
        }

        mAdapter.notifyDataSetChanged();

        if (mOrderBookBeans.size() == 0) {
            mNoResultLL.setVisibility(View.VISIBLE);
        } else {
            mNoResultLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        NewBookOrderListActivity.this.finish();
    }

    /**
     * Opens the same confirmation dialog as message 3, but without choosing a new item, so a
     * confirmed delete acts on whatever mCurBean holds.
     */
    @Override
    public void onRightTextViewClicked(View v) {
        mDeleteDialog.show();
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
     * Removing all handler messages also cancels a pending push-registration retry; the dialogs
     * are dismissed before the window goes away.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        super.onDestroy();
    }
}
