/*
 * Loads the list of book categories for one subject classification and shows it. The user can pick
 * a category to return it, or, for some schools, switch a subscription on or off. onCreate reads
 * the intent extras and the login name, builds the list view and queues a GET request.
 * mBookTypeCallBack parses the reply into either mClassifyArrayList or the parallel id/name lists,
 * then posts message 4097, and mHandler rebuilds the adapter in handleMessage. For schools in
 * TelroFenDefines.Schools the handler then posts a cloud-setting query whose reply marks
 * subscribed rows. Later toggles reuse the shared requestBean, and curOperaType tells the handler
 * which reply arrived.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.adapter.resource.SubTypeBean;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.RequestCloudNewOrderPutBean;
import com.telrofen.vo.resource.BookClassifyInfo;
import com.telrofen.vo.resource.CollectBookTypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the category list for one subject classification. Tapping an item returns its id and
 * display name with result code 2. For schools listed in TelroFenDefines.Schools, items can also
 * be subscribed, which is synced with the cloud setting service, JPush tags and shared
 * preferences.
 */
public class BookTypeListActivity extends BaseActivity {

    private ListView mListView = null;
    private SimpleListAdapter mListAdapter = null;
    private Dialog mLoadingDialog = null;
    /**
     * Parallel to mTypeNameArrayList: entry i of each list describes the same row.
     * updateBookTypeList reads a name for every id index, so the name list must be at least as
     * long as the id list.
     */
    private ArrayList<String> mTypeIdArrayList = new ArrayList<>();
    private ArrayList<String> mTypeNameArrayList = new ArrayList<>();

    /**
     * Subscriptions returned by the cloud list query (type "2"). updateCollectBookTypeList marks a
     * row as collected when its id equals one of their sub_id values.
     */
    private List<CollectBookTypeBean> collectBookTypeBeans = new ArrayList<>();
    /**
     * The row being subscribed or unsubscribed. It is filled in case 2 and read again when the
     * reply arrives, so it holds the state of one toggle at a time.
     */
    private CollectBookTypeBean curCollectBookTypeBean =new CollectBookTypeBean();

    /**
     * Id passed in as IntentParam_User1. The row whose id equals it is created in the checked
     * state.
     */
    private String mSearchtype = "";
    /**
     * Chooses the request action in queryBookTypeList and, when a row is picked, the preference
     * key that stores the choice.
     */
    private String mCurSubjectClassify = "";

    private List<SubTypeBean> allTypeBeans = new ArrayList<>();
    /**
     * Holds the same items as the adapter in the same order, so a position in this list is used
     * directly as an adapter position.
     */
    private ArrayList<SimpleListItem> subTypeBeans = new ArrayList<SimpleListItem>();

    private ArrayList<BookClassifyInfo> mClassifyArrayList = new ArrayList<>();

    private final String LIST = "list";
    private final String ADD = "add";
    private final String DEL = "del";

    /**
     * Tells the handler how to treat the next cloud-setting reply. Case 2 sets it before sending a
     * toggle, and each category-list success resets it to LIST.
     */
    private String curOperaType =LIST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_listview);
        // Order matters: initView creates mLoadingDialog and the adapter, and updateData shows
        // that dialog and later fills that adapter.
        initData();
        initView();
        updateData();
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
        // The progress dialog is dismissed so its window does not outlive the activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initData() {
        if (getIntent().hasExtra("IntentParam_User1")) {
            mSearchtype = getIntent().getStringExtra("IntentParam_User1");
        }

        if (getIntent().hasExtra("IntentParam_User2")) {
            mCurSubjectClassify = getIntent().getStringExtra("IntentParam_User2");
        }
        // Login info is stored as fields joined by "%%", with the user name first. An empty value
        // splits to [""], which leaves userName empty, and then setJPushAliasAndTags does nothing.
        String appInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] infoArr = appInfo.split("%%");
        if (infoArr != null && infoArr.length > 0) {
            userName = infoArr[0];
        }
    }

    private void initView() {
        updateTitle("分类");
        updateLeftImageView(R.drawable.com_title_back);

        // The adapter is given mHandler to post messages to. Cases 1 and 2 of handleMessage read a
        // SimpleListItem from such messages.
        mListAdapter = new SimpleListAdapter(this, mHandler, "Normal");
        // getDimension returns a size in pixels as a float, which is truncated to int here.
        int textSize = (int)this.getResources().getDimension(R.dimen.textsize_24px);
        int textColor = this.getResources().getColor(R.color.color_black);
        mListAdapter.updateTextStyle(textSize, textColor);

        mListView = (ListView)this.findViewById(R.id.activity_cmn_list_listview);
        mListView.setAdapter(mListAdapter);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData() {
        queryBookTypeList();
    }

    private void queryBookTypeList() {
        mLoadingDialog.show();
        HashMap<String, String> param = new HashMap<>();
        // This condition is repeated in handleMessage and in mBookTypeCallBack and must stay
        // identical in all three. The list that gets parsed must match the list that gets rebuilt.
        // For example, Nju with RecomQiKan uses get_resjour_list, while Nju with any other
        // classification uses get_borrow_sort.
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)
                || (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) && TelroFenDefines.Subject_Classify_RecomQiKan.equals(mCurSubjectClassify))) {
            param.put("action", "get_resjour_list");
        } else {
            param.put("action", "get_borrow_sort");
        }
        param.put("school_bh", TelroFenDefines.School_Key);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBookTypeCallBack);
        // The request is queued, and the reply reaches mBookTypeCallBack.
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void updateBookTypeList() {
        mListAdapter.removeAll();
        subTypeBeans.clear();
        // Row i pairs id i with name i. A row starts checked only when its id equals mSearchtype.
        for (int i = 0; i < mTypeIdArrayList.size(); ++i) {
            boolean isChecked = false;
            if (mSearchtype.equals(mTypeIdArrayList.get(i))) {
                isChecked = true;
            }
            SimpleListItem simpleListItem = new SimpleListItem(mTypeIdArrayList.get(i), mTypeNameArrayList.get(i), isChecked, false);
            subTypeBeans.add(simpleListItem);
            mListAdapter.addItem(simpleListItem);
        }
        // Setting the adapter again makes the ListView redraw from the refilled items.
        mListView.setAdapter(mListAdapter);
    }

    private void updateBookClassifyList() {
        mListAdapter.removeAll();
        subTypeBeans.clear();
        for (int i = 0; i < mClassifyArrayList.size(); i++) {
            boolean isChecked = false;
            if (mSearchtype.equals(mClassifyArrayList.get(i).getXkbh1())) {
                isChecked = true;
            }
            // The row id is xkbh1. The shown text is the "xkbh1 xk1" label built in
            // mBookTypeCallBack.
            SimpleListItem simpleListItem = new SimpleListItem(mClassifyArrayList.get(i).getXkbh1(), mClassifyArrayList.get(i).getXk1(), isChecked);
            subTypeBeans.add(simpleListItem);
            mListAdapter.addItem(simpleListItem);
        }
        mListView.setAdapter(mListAdapter);
    }

    private void updateCollectBookTypeList(){
        // For each row position it checks every stored subscription, so the cost is rows times
        // subscriptions. Adapter positions are taken from mTypeIdArrayList positions, matching the
        // order in which updateBookTypeList added the rows.
        for (int index = 0;index<mTypeIdArrayList.size();index++){
            boolean collectState =false;
            for (int j = 0; j < collectBookTypeBeans.size();j++){
                if (mTypeIdArrayList.get(index).equals(collectBookTypeBeans.get(j).getSub_id())){
                    collectState =true;
                }
            }
            ((SimpleListItem)mListAdapter.getItem(index)).setCollectState(collectState);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Message codes: 4097 is an HTTP success, 4098 an HTTP failure, 1 and 2 carry a
            // SimpleListItem, and 6 is the delayed JPush retry.
            switch(msg.what) {
                case 4097:
                    mLoadingDialog.hide();
                    // msg.obj is compared by reference to tell which listener produced the
                    // success.
                    if (msg.obj == mBookTypeCallBack) {
                        curOperaType =LIST;
                        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)
                                || (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) && TelroFenDefines.Subject_Classify_RecomQiKan.equals(mCurSubjectClassify))) {
                            updateBookClassifyList();
                        } else {
                            updateBookTypeList();
                        }
                        // Subscriptions are queried only for schools in the Schools list. This
                        // query uses type "2", p_num "100" and empty sub fields, and because
                        // curOperaType was just set to LIST, its reply goes to
                        // updateCollectBookTypeList.
                        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,TelroFenDefines.School_Key)){
                            requestBean.setType("2");
                            requestBean.setP_num("100");
                            requestBean.setSub_id("");
                            requestBean.setSub_name("");
                            requestCloudSetting(requestBean);
                        }
                    }else if (msg.obj ==mCloudSettingCallBack){
                        // curOperaType was set before the request was sent, so it names the
                        // operation this reply belongs to.
                        if (LIST.equals(curOperaType)){
                            updateCollectBookTypeList();
                        }else if (ADD.equals(curOperaType)){
                            //更新item 状态
                            for (int index = 0; index < subTypeBeans.size(); index++) {
                                // The id was copied from the matching row in case 2, so this finds
                                // the same row again.
                                if (curCollectBookTypeBean.getId().equals(subTypeBeans.get(index).getId())) {
                                    ((SimpleListItem) mListAdapter.getItem(index)).setCollectState(true);
                                }
                            }
                            mListAdapter.notifyDataSetChanged();
                            Toast.makeText(BookTypeListActivity.this,"学科新书订阅成功！",Toast.LENGTH_SHORT).show();
                            // tags is a set, so adding a sub_id that is already present leaves it
                            // unchanged. The whole set is sent to JPush each time.
                            tags.add(curCollectBookTypeBean.getSub_id());
                            setJPushAliasAndTags(tags);
                            addBookTypeToSharedPrefs();
                        }else if (DEL.equals(curOperaType)){
                            for (int index = 0;index<subTypeBeans.size();index++){
                                if (curCollectBookTypeBean.getId().equals(subTypeBeans.get(index).getId())){
                                    ((SimpleListItem)mListAdapter.getItem(index)).setCollectState(false);
                                }
                            }
                            mListAdapter.notifyDataSetChanged();
                            Toast.makeText(BookTypeListActivity.this,"已取消订阅！",Toast.LENGTH_SHORT).show();
                            // Removing the sub_id keeps the JPush tags in step with the
                            // subscription just cancelled.
                            tags.remove(curCollectBookTypeBean.getSub_id());
                            setJPushAliasAndTags(tags);
                            removeBookTypeFromSharedPrefs();
                        }
                    }
                    break;

                case 4098:
                    String errorMsg = (String) msg.obj;
                    // Every failure shows the same fixed toast. The error text in msg.obj is not
                    // displayed.
                    Toast.makeText(BookTypeListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    mLoadingDialog.hide();
                    break;
                case 1:
                    SimpleListItem curSimpleListItem = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    // The result goes back in the same intent that started this activity, with
                    // result code 2.
                    Intent intent = getIntent();
                    intent.putExtra("IntentParam_User1", curSimpleListItem.getId());
                    intent.putExtra("IntentParam_User2", curSimpleListItem.getDisplayName());

                    // The pick is saved as "id&&name" under a key for the current classification;
                    // for example, id A and name Lit give "A&&Lit". Any other classification saves
                    // nothing.
                    if (mCurSubjectClassify.equals(TelroFenDefines.Subject_Classify_BookRank)) {
                        SharedPrefsUtil.putValue(BookTypeListActivity.this, "SharedPreferences_Subject_Classify_BookRank", curSimpleListItem.getId() + "&&" + curSimpleListItem.getDisplayName());
                    } else if (mCurSubjectClassify.equals(TelroFenDefines.Subject_Classify_EBook)) {
                        SharedPrefsUtil.putValue(BookTypeListActivity.this, "SharedPreferences_Subject_Classify_EBook", curSimpleListItem.getId() + "&&" + curSimpleListItem.getDisplayName());
                    } else if (mCurSubjectClassify.equals(TelroFenDefines.Subject_Classify_QiKan)) {
                        SharedPrefsUtil.putValue(BookTypeListActivity.this, "SharedPreferences_Subject_Classify_QiKan", curSimpleListItem.getId() + "&&" + curSimpleListItem.getDisplayName());
                    } else if (mCurSubjectClassify.equals(TelroFenDefines.Subject_Classify_RecomQiKan)) {
                        SharedPrefsUtil.putValue(BookTypeListActivity.this, "SharedPreferences_Subject_Classify_RecomQiKan", curSimpleListItem.getId() + "&&" + curSimpleListItem.getDisplayName());
                    }
                    setResult(2, intent);
                    finish();
                    break;
                case 2:
                    SimpleListItem curSimpleListItems = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    // The id "ALL" returns at once like a normal pick, but nothing is saved to
                    // preferences.
                    if ("ALL".equals(curSimpleListItems.getId())) {
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("IntentParam_User1", curSimpleListItems.getId());
                        returnIntent.putExtra("IntentParam_User2", curSimpleListItems.getDisplayName());
                        setResult(2, returnIntent);
                        finish();
                    }else {
                        //添加或删除到服务器
                        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
                            for (int i = 0; i < subTypeBeans.size(); i++) {
                                if (curSimpleListItems.getId().equals(subTypeBeans.get(i).getId())) {
                                    // id and sub_id both get the row id. This is why
                                    // removeBookTypeFromSharedPrefs can remove by sub_id the entry
                                    // that addBookTypeToSharedPrefs stored under id.
                                    curCollectBookTypeBean.setId(subTypeBeans.get(i).getId());
                                    curCollectBookTypeBean.setSub_id(subTypeBeans.get(i).getId());
                                    curCollectBookTypeBean.setUsername(subTypeBeans.get(i).getDisplayName());
                                }
                            }
                            // The item's collect state decides the operation: true means ADD and
                            // is sent as type "0", false means DEL and is sent as type "1".
                            curOperaType = curSimpleListItems.getCollectState() ? ADD : DEL;
                            requestBean.setSub_id(curSimpleListItems.getId());
                            requestBean.setSub_name(curSimpleListItems.getDisplayName());
                            requestBean.setType(curSimpleListItems.getCollectState() ? "0" : "1");
                            // p_num is cleared because the list query left it at "100" in the
                            // shared requestBean.
                            requestBean.setP_num("");
                            requestCloudSetting(requestBean);
                        }
                    }
                    break;

                case 6:
                    // Resends the current tags field after the delay that mAliasCallBack
                    // scheduled.
                    setJPushAliasAndTags(tags);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void addBookTypeToSharedPrefs() {
        // The user key comes from DataStoreOpt, not from the login string behind userName. It
        // prefixes the list key, so each user keeps a separate subscription list.
        String mUserName = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
        ArrayList<String> bookTypeArrayList = SharedPrefsUtil.getValue(this, mUserName + "SharedPreferences_Subscription_BookType");
        // A null value means no list has been stored yet, so the new id starts a fresh list.
        if (bookTypeArrayList == null) {
            bookTypeArrayList = new ArrayList();
        }
        bookTypeArrayList.add(curCollectBookTypeBean.getSub_id());
        SharedPrefsUtil.putValue(this, mUserName + "SharedPreferences_Subscription_BookType", bookTypeArrayList);

        // A copy of the bean, with its own serialised form attached, is stored under its id.
        CollectBookTypeBean curBookTypeBean = new CollectBookTypeBean();
        curBookTypeBean.setId(curCollectBookTypeBean.getId());
        curBookTypeBean.setSub_id(curCollectBookTypeBean.getSub_id());
        curBookTypeBean.setBh(curCollectBookTypeBean.getBh());
        curBookTypeBean.setSub_name(curCollectBookTypeBean.getSub_name());
        curBookTypeBean.setUsername(curCollectBookTypeBean.getUsername());
        curBookTypeBean.setObjectString(curCollectBookTypeBean.cvtToSharedPrefsString());
        SharedPrefsUtil.putValue(this, curBookTypeBean.getId(), curBookTypeBean.cvtToSharedPrefsString());
    }

    private void removeBookTypeFromSharedPrefs() {
        String mUserName = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
        // This mirrors addBookTypeToSharedPrefs: the sub_id is removed from the per-user list, and
        // the bean entry stored under that same value is deleted.
        ArrayList<String> qiKanArrayList = SharedPrefsUtil.getValue(this, mUserName + "SharedPreferences_Subscription_BookType");
        if (qiKanArrayList == null) {
            qiKanArrayList = new ArrayList();
        }
        CmnObjectFuncs.removeStringFromArrayList(qiKanArrayList, curCollectBookTypeBean.getSub_id());
        SharedPrefsUtil.putValue(this, mUserName + "SharedPreferences_Subscription_BookType", qiKanArrayList);
        SharedPrefsUtil.removeValue(this, curCollectBookTypeBean.getSub_id());
    }

    private String userName ="";
    /**
     * Sub_ids of the current subscriptions. The cloud list reply fills it, and add and delete
     * replies update it.
     */
    private Set<String> tags =new HashSet<String>();

    // 设置Jpush 别名&标签
    private void setJPushAliasAndTags(Set<String> tag) {
        // Without a user name no alias can be built, so JPush is not called at all. The alias is
        // the school key followed by the user name.
        if (!TextUtils.isEmpty(userName)) {
            String alias = TelroFenDefines.School_Key + userName;
            // 调用JPush API设置Alias
            if (tag != null && tag.size() > 0) {
                // Only a non-empty set is filtered through JPush's tag validation. Otherwise the
                // set is passed on unchanged.
                tag = getValidTags(tag);
            }

            Log.i("kiki", "alias-->" + alias);
            Log.i("kiki", "tag-->" + tag.toString());
            JPushInterface.setAliasAndTags(this, alias, tag, mAliasCallBack);
        }
    }

    // 返回合法的 Tags 集合
    private Set<String> getValidTags(Set<String> tags) {
        return JPushInterface.filterValidTags(tags);
    }

    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Only code 6002 leads to a retry. Other non-zero codes are only logged.
            switch (code) {
                case 0:
                    Log.i("kiki", "Set tag and alias success");
                    break;

                case 6002:
                    Log.i("kiki", "6002");
                    // 延迟 60 秒向 Handler 发送消息 6
                    mHandler.sendEmptyMessageDelayed(6, 1000 * 60);
                    break;

                default:
                    Log.i("kiki", "Failed with errorCode = " + code);
            }
        }
    };


    /**
     * Shared by the list query and by the toggles. mCloudSettingCallBack reads its type when a
     * reply arrives, so each reply is read by the type of the most recent request.
     */
    private RequestCloudNewOrderPutBean requestBean = new RequestCloudNewOrderPutBean();
    //发送服务器
    private void requestCloudSetting(RequestCloudNewOrderPutBean requestBean) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        String value = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] infoArr = value.split("%%");

       String   name ="";
        if (infoArr != null && infoArr.length > 0) {
            name = infoArr[0];
        }
        // The user name is read from the login info on each call. The school key and request type
        // "5" are set the same way for every request.
        requestBean.setUsername(name);
        requestBean.setBh(TelroFenDefines.School_Key);
        requestBean.setReq_type("5");

        Gson gson = new Gson();
        // The whole bean is serialised by Gson into one form field named "data". The action is
        // carried in the query string.
        String json = gson.toJson(requestBean);
        Log.i("kiki", "json-->"+json);
        BasicNameValuePair data = new BasicNameValuePair("data", json);
        param.add(data);
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=" + "post_cloud_setting", param, mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing error_code throws and is only logged. Neither that case nor a non-zero
                // code posts any message, so the handler never learns of the reply.
                int error_code = jsonObject.getInt("error_code");
                if (error_code == 0) {
                    if (jsonObject.has("content")){
                        // Only type "2" replies are parsed. Each entry becomes a
                        // CollectBookTypeBean, and its sub_id joins tags. Type "0" and "1" replies
                        // only trigger the message below.
                        if ("2".equals(requestBean.getType())){
                            JSONArray jsonArray =jsonObject.optJSONArray("content");
                            for (int i =0; i<jsonArray.length();i++){
                                JSONObject object = jsonArray.optJSONObject(i);
                                CollectBookTypeBean collectBookTypeBean = new CollectBookTypeBean();
                                collectBookTypeBean.setId(object.optString("id"));
                                collectBookTypeBean.setSub_id(object.optString("sub_id"));
                                collectBookTypeBean.setUsername(object.optString("username"));
                                collectBookTypeBean.setBh(object.optString("bh"));
                                collectBookTypeBeans.add(collectBookTypeBean);
                                tags.add(collectBookTypeBean.getSub_id());
                            }
                        }else if ("0".equals(requestBean.getType())){
                        }else if ("1".equals(requestBean.getType())){
                        }
                    }
                    // Posted for every successful reply, so the handler can act according to
                    // curOperaType.
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(message);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // Failures go through message 4098 like the category request, which shows a toast and
            // hides the dialog.
            Message message = new Message();
            message.what = 4098;
            message.obj = errorMessage;
            mHandler.sendMessage(message);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private IHttpRequestListener mBookTypeCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int error_code = jsonObject.getInt("error_code");
                if (error_code == 0) {
                    if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)
                            || (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) && TelroFenDefines.Subject_Classify_RecomQiKan.equals(mCurSubjectClassify))) {
                        if (jsonObject.has("content")) {
                            mClassifyArrayList.clear();
                            JSONArray dataArray = jsonObject.optJSONArray("content");
                            // Each entry's label is "xkbh1 xk1"; for example, xkbh1 B and xk1 Law
                            // give "B Law".
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    BookClassifyInfo bookClassifyInfo = new BookClassifyInfo();
                                    String xk1 = object.optString("xkbh1") + " " + object.optString("xk1");
                                    bookClassifyInfo.setXk1(xk1);
                                    bookClassifyInfo.setXkbh1(object.optString("xkbh1"));
                                    mClassifyArrayList.add(bookClassifyInfo);
                                }
                            }
                        }
                    } else {
                        // A missing key throws JSONException, which is reported through onFailure.
                        JSONArray typeidArray = jsonObject.getJSONArray("sort_type");
                        JSONArray typenameArray = jsonObject.getJSONArray("sort_name");


                        for (int i = 0; i < typeidArray.length(); ++i) {
                            // The cast assumes every element of sort_type is a JSON string.
                            mTypeIdArrayList.add((String) typeidArray.get(i));
                        }

                        for (int i = 0; i < typenameArray.length(); ++i) {
                            String curTypeName = (String) typenameArray.get(i);
                            // Any name containing 总体排行 is shortened to exactly that text; for
                            // example, 本月总体排行榜 becomes 总体排行.
                            if (curTypeName.contains("总体排行")) {
                                curTypeName = "总体排行";
                            }
                            mTypeNameArrayList.add(curTypeName);
                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    // The listener itself is sent as obj so that the handler takes the
                    // category-list branch.
                    message.obj = mBookTypeCallBack;
                    mHandler.sendMessage(message);
                } else {
                    // A non-zero error code goes through the same failure path as a network error.
                    onFailure("信息获取失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("信息获取失败");
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // Posting a message keeps the toast and the dialog update inside handleMessage.
            Message message = new Message();
            message.what = 4098;
            message.obj = errorMessage;
            mHandler.sendMessage(message);
        }
    };

}
