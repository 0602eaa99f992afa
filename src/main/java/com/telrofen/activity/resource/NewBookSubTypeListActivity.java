/*
 * Shows the school's subject categories, fetched from the server, as a list; tapping a row saves
 * it to SharedPreferences and returns its id and name to the caller. For schools listed in
 * JPushSchools, rows also carry a subscribe star. After the categories load, the user's current
 * subscriptions are queried and marked. Toggling a star posts an add or delete request, and a
 * successful reply updates the row, the JPush tags and the locally stored subscription list.
 * Network callbacks run off the main thread and reach the UI only through mHandler: 4097 for
 * success, 4098 for failure.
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
import com.telrofen.vo.resource.CollectBookTypeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookSubTypeListActivity extends BaseActivity {

    private ListView mListView = null;
    private SimpleListAdapter mListAdapter = null;
    private Dialog mLoadingDialog = null;

    /**
     * Raw category records parsed from the server, kept alongside the list rows built from the
     * same entries.
     */
    private List<SubTypeBean> allTypeBeans = new ArrayList<>();
    /**
     * The displayed rows, in server order; handlers match a row by its id against index i here and
     * in the adapter.
     */
    private ArrayList<SimpleListItem> subTypeBeans = new ArrayList<>();
    /**
     * Subscriptions parsed from the LIST reply; each row's star is derived by matching row id
     * against their sub_id.
     */
    private List<CollectBookTypeBean> collectBookTypeBeans = new ArrayList<>();
    /**
     * Only the most recently toggled row is held here, and the ADD, DEL and failure handlers
     * locate their row through its id.
     */
    private CollectBookTypeBean curCollectBookTypeBean = new CollectBookTypeBean();
    /**
     * Category id passed in by the caller; the row whose id equals it is shown checked.
     */
    private String mSearchtype = "";

    /**
     * Operation names for cloud-setting requests; curOperaType holds the one the next request is
     * recorded under.
     */
    private final String LIST = "list";
    private final String ADD = "add";
    private final String DEL = "del";
    private String curOperaType = LIST;
    // The operation of each cloud request in flight, oldest first. HttpPostThread answers its queue
    // in that order, so each reply is handled as the operation it was sent for, even when a toggle
    // changed curOperaType in between.
    private final List<String> mSentOperaTypes = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Main-thread dispatcher: 1 is a row tap, 2 a star toggle from the adapter, 4097 a parsed
     * success from either callback, 4098 a failure, and 6 a delayed JPush retry.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The launching intent is reused as the result intent, so its other extras go
                    // back to the caller as well.
                    Intent mIntent1 = getIntent();
                    SimpleListItem item = (SimpleListItem)msg.getData().getSerializable("com.tutor.objecttran.ser");
                    mIntent1.putExtra("IntentParam_User1", item.getId());
                    mIntent1.putExtra("IntentParam_User2", item.getDisplayName());
                    // Stored as id and name joined by "&&", for example "12&&Physics" for id "12"
                    // and name "Physics".
                    SharedPrefsUtil.putValue(NewBookSubTypeListActivity.this, "SharedPreferences_Subject_Classify_NewBook", item.getId() + "&&" + item.getDisplayName());
                    setResult(2, mIntent1);
                    finish();
                    break;
                case 2:
                    // Toggles are ignored outright for schools not in JPushSchools, independent of
                    // which adapter mode was chosen.
                    if(!CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key)) break;
                    SimpleListItem item_ = (SimpleListItem)msg.getData().getSerializable("com.tutor.objecttran.ser");
                    for(int i=0; i<subTypeBeans.size(); i++){
                        if(item_.getId().equals(subTypeBeans.get(i).getId())){
                            // Id and sub_id both get the row id, so the key
                            // addBookTypeToSharedPrefs writes (getId) is the same key
                            // removeBookTypeFromSharedPrefs deletes (getSub_id).
                            curCollectBookTypeBean.setId(subTypeBeans.get(i).getId());
                            curCollectBookTypeBean.setSub_id(subTypeBeans.get(i).getId());
                            curCollectBookTypeBean.setSub_name(subTypeBeans.get(i).getDisplayName());
                        }
                    }
                    // The item already carries the state the user asked for: starred means
                    // subscribe (ADD), unstarred means unsubscribe (DEL).
                    curOperaType = item_.getCollectState() == true ? ADD : DEL;
                    requestBean.setSub_id(item_.getId());
                    requestBean.setSub_name(item_.getDisplayName());
                    // Type "0" is sent with ADD and "1" with DEL; p_num is blanked because it is
                    // set only for the LIST query.
                    requestBean.setType(item_.getCollectState() == true ? "0" : "1");
                    requestBean.setP_num("");
                    requestCloudSetting(requestBean);
                    break;
                case 4097:
                    // Both callbacks report success through 4097, so msg.obj, the listener
                    // instance, tells them apart.
                    mLoadingDialog.hide();
                    if(msg.obj == mBookTypeCallBack ){
                        // This must be LIST before the subscription query below is sent, because
                        // requestCloudSetting records curOperaType as the query's operation, which
                        // decides whether its reply's content is parsed.
                        curOperaType = LIST;
                        updateBookTypeList();
                        // The subscription query runs only for JPush schools and only when login
                        // info is stored, since the request carries the username taken from it.
                        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key)){
                            String value = SharedPrefsUtil.getValue(NewBookSubTypeListActivity.this, "SharedPreferences_LoginInfo", "");
                            if(!value.isEmpty()){
                                requestBean.setType("2");
                                requestBean.setP_num("100");
                                requestBean.setSub_id("");
                                requestBean.setSub_name("");
                                requestCloudSetting(requestBean);
                            }
                        }
                    }
                    else if(msg.obj == mCloudSettingCallBack ){
                        // The operation comes from the message, recorded when the request was
                        // queued, not from curOperaType, which a later toggle may already have
                        // changed.
                        String operaType = msg.getData().getString("operaType");
                        if(LIST.equals(operaType)){
                            updateCollectBookTypeList();
                        }
                        else if(ADD.equals(operaType)){
                            // Adapter index i is taken to be the same row as subTypeBeans index i,
                            // the order updateBookTypeList loads them in.
                            for(int i=0; i<subTypeBeans.size(); i++){
                                if(curCollectBookTypeBean.getId().equals(subTypeBeans.get(i).getId())){
                                    ((SimpleListItem)mListAdapter.getItem(i)).setCollectState(true);
                                }
                            }
                            mListAdapter.notifyDataSetChanged();

                            Toast.makeText(NewBookSubTypeListActivity.this, "学科新书订阅成功！", Toast.LENGTH_SHORT).show();

                            // Tags mirror the subscribed sub_ids, so after an add the full set,
                            // including the new one, is pushed to JPush.
                            tags.add(curCollectBookTypeBean.getSub_id());
                            setJPushAliasAndTags(tags);
                            // The local copy is changed only after the server confirms, so a
                            // failed request leaves SharedPreferences unchanged.
                            addBookTypeToSharedPrefs();
                        }
                        else if(DEL.equals(operaType)){
                            for(int i=0; i<subTypeBeans.size(); i++){
                                if(curCollectBookTypeBean.getId().equals(subTypeBeans.get(i).getId())){
                                    ((SimpleListItem)mListAdapter.getItem(i)).setCollectState(false);
                                }
                            }
                            mListAdapter.notifyDataSetChanged();

                            Toast.makeText(NewBookSubTypeListActivity.this, "已取消订阅！", Toast.LENGTH_SHORT).show();

                            tags.remove(curCollectBookTypeBean.getSub_id());
                            setJPushAliasAndTags(tags);
                            removeBookTypeFromSharedPrefs();
                        }
                    }
                    break;
                case 4098:
                    String value = (String) msg.obj;
                    Toast.makeText(NewBookSubTypeListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    mLoadingDialog.hide();
                    // A refused toggle puts the star back, so the row matches the server.
                    String failedOperaType = msg.getData().getString("operaType", LIST);
                    // Failures from the category query carry no operation and fall back to LIST,
                    // leaving rows untouched; a failed DEL sets the star back to true and a failed
                    // ADD back to false.
                    if(!LIST.equals(failedOperaType)){
                        for(int i=0; i<subTypeBeans.size(); i++){
                            if(curCollectBookTypeBean.getId().equals(subTypeBeans.get(i).getId())){
                                ((SimpleListItem)mListAdapter.getItem(i)).setCollectState(DEL.equals(failedOperaType));
                            }
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    // Reached only through the delayed retry scheduled in mAliasCallBack; it
                    // resends whatever the tag set holds at that moment.
                    setJPushAliasAndTags(tags);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Appends the sub_id to the per-user list, whose key is the user key value followed by the
     * fixed suffix, then saves the bean's own string under its id.
     */
    private void addBookTypeToSharedPrefs(){
        String value = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
        ArrayList<String> bookTypeArrayList = SharedPrefsUtil.getValue(this, value + "SharedPreferences_Subscription_BookType");
        // A missing list starts empty, so the first subscription creates the entry.
        if(bookTypeArrayList==null) bookTypeArrayList = new ArrayList<>();
        bookTypeArrayList.add(curCollectBookTypeBean.getSub_id());
        SharedPrefsUtil.putValue(this, value + "SharedPreferences_Subscription_BookType", bookTypeArrayList);

        CollectBookTypeBean itemObj = new CollectBookTypeBean();
        itemObj.setId(curCollectBookTypeBean.getId());
        itemObj.setSub_id(curCollectBookTypeBean.getSub_id());
        itemObj.setBh(curCollectBookTypeBean.getBh());
        itemObj.setSub_name(curCollectBookTypeBean.getSub_name());
        itemObj.setUsername(curCollectBookTypeBean.getUsername());
        itemObj.setObjectString(curCollectBookTypeBean.cvtToSharedPrefsString());
        // The bean is written under its id, which for toggled rows equals its sub_id.
        SharedPrefsUtil.putValue(this, itemObj.getId(), itemObj.cvtToSharedPrefsString());
    }
    /**
     * Reverse of addBookTypeToSharedPrefs: drops the sub_id from the per-user list and deletes the
     * per-item entry keyed by it.
     */
    private void removeBookTypeFromSharedPrefs(){
        String value = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
        ArrayList<String> qiKanArrayList = SharedPrefsUtil.getValue(this, value + "SharedPreferences_Subscription_BookType");
        if(qiKanArrayList==null) qiKanArrayList = new ArrayList<String>();
        CmnObjectFuncs.removeStringFromArrayList(qiKanArrayList, curCollectBookTypeBean.getSub_id());
        SharedPrefsUtil.putValue(this, value + "SharedPreferences_Subscription_BookType", qiKanArrayList);
        SharedPrefsUtil.removeValue(this, curCollectBookTypeBean.getSub_id());
    }

    private String userName = "";
    /**
     * Current JPush tags: filled from subscription sub_ids in the LIST reply and changed by each
     * confirmed ADD or DEL.
     */
    private Set<String> tags = new HashSet<String>();
    /**
     * Sends the alias and the whole current tag set in one call; it returns without calling JPush
     * while userName is empty, that is, before login info is stored.
     */
    private void setJPushAliasAndTags(Set<String> tag){
        if(TextUtils.isEmpty(userName))return;
        // The alias is the school key followed by the username, for example key "abc" and user
        // "u1" give "abcu1".
        String alias = TelroFenDefines.School_Key + userName;

        // Filtering runs only on a non-empty set; an empty set is passed through as it is.
        if (tag != null && tag.size() > 0) {
            tag = getValidTags(tag);
        }
        Log.i("kiki", "alias-->" + alias);
        Log.i("kiki", "tag-->" + tag.toString());
        JPushInterface.setAliasAndTags(NewBookSubTypeListActivity.this, alias, tag, mAliasCallBack);
    }
    private Set<String> getValidTags(Set<String> tags){
        return JPushInterface.filterValidTags(tags);
    }
    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("kiki", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("kiki", "6002");
                    // Result code 6002 reschedules the whole call through message 6 after 60
                    // seconds (1000 * 60 ms); other nonzero codes are only logged.
                    mHandler.sendEmptyMessageDelayed(6, 1000 * 60);
                    break;
                default:
                    Log.i("kiki", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * Shared request body: each caller overwrites its type, p_num and sub fields before sending,
     * and requestCloudSetting fills in the user and school.
     */
    RequestCloudNewOrderPutBean requestBean = new RequestCloudNewOrderPutBean();
    private void requestCloudSetting(RequestCloudNewOrderPutBean requestBean){
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // Login info is stored as parts joined by "%%"; the first part is the username.
        String[] strings = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "").split("%%");
        String userNamess = "";
        if(strings!=null && strings.length > 0){
            userNamess = strings[0];
        }
        requestBean.setUsername(userNamess);
        requestBean.setBh(TelroFenDefines.School_Key);
        // Request type "5" is set on every cloud-setting post, whatever the operation.
        requestBean.setReq_type("5");
        String jsonStr = new Gson().toJson(requestBean);
        Log.i("kiki", "json-->" + jsonStr);
        param.add(new BasicNameValuePair("data", jsonStr));

        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param, mCloudSettingCallBack);
        // The operation is recorded before the post is queued, so the entry already exists when
        // its reply arrives and removes it.
        mSentOperaTypes.add(curOperaType);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonContent = new JSONObject(value);
                int errorCode = jsonContent.getInt("error_code");
                if(0 == errorCode){
                    // Each reply removes exactly one entry: here on success, or in onFailure for
                    // an error code or a JSONException, both of which can only be thrown before
                    // this line.
                    String operaType = mSentOperaTypes.remove(0);
                    // Only a LIST reply's content is read; ADD and DEL replies need nothing but
                    // the success code.
                    if(jsonContent.has("content")){
                        if (LIST.equals(operaType)){
                            JSONArray jsonArray = jsonContent.optJSONArray("content");
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject obj = jsonArray.optJSONObject(i);
                                CollectBookTypeBean itemObj = new CollectBookTypeBean();
                                itemObj.setId(obj.optString("id"));
                                itemObj.setSub_id(obj.optString("sub_id"));
                                itemObj.setUsername(obj.optString("username"));
                                itemObj.setBh(obj.optString("bh"));

                                // Each existing subscription also becomes a tag, so the next tag
                                // update includes subscriptions made earlier.
                                tags.add(itemObj.getSub_id());
                                collectBookTypeBeans.add(itemObj);
                            }
                        }
                        else if (ADD.equals(operaType)){

                        }
                        else if (DEL.equals(operaType)){

                        }
                    }
                    // The operation travels in the message bundle so the main thread handles it
                    // exactly as it was sent.
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mCloudSettingCallBack;
                    message.getData().putString("operaType", operaType);
                    mHandler.sendMessage(message);
                }
                else{
                    // A nonzero error code goes the failure route, and the server's raw reply
                    // becomes the message object.
                    this.onFailure(value);
                }
            } catch (JSONException e) {
                this.onFailure("数据解析错误");
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            // The failed request's operation goes with the message so the handler can restore that
            // row's star.
            message.getData().putString("operaType", mSentOperaTypes.remove(0));
            mHandler.sendMessage(message);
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
        setContentView(R.layout.activity_cmn_listview);
        // Order matters: initData sets mSearchtype and userName, initView creates the adapter and
        // the loading dialog, and only then may queryBookTypeList show the dialog.
        initData();
        initView();
        queryBookTypeList();
    }
    private void initData() {
        // Without this extra mSearchtype stays empty, and no row is shown checked unless a row id
        // is empty.
        if(getIntent().hasExtra("IntentParam_User1")){
            mSearchtype = getIntent().getStringExtra("IntentParam_User1");
        }
        // Same parsing as requestCloudSetting: the first "%%" part of the login info becomes
        // userName for the JPush alias.
        String[] strings = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "").split("%%");
        if(strings!=null && strings.length > 0){
            userName = strings[0];
        }
    }

    private void initView() {
        updateTitle("分类");
        updateLeftImageView(R.drawable.com_title_back);

        // JPush schools get the adapter in "Collect" mode; other schools get "Normal".
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key)){
            mListAdapter = new SimpleListAdapter(this, mHandler, "Collect");
        }else{
            mListAdapter = new SimpleListAdapter(this, mHandler, "Normal");
        }

        int textSize = (int)this.getResources().getDimension(R.dimen.textsize_24px);
        int textColor = this.getResources().getColor(R.color.color_black);
        mListAdapter.updateTextStyle(textSize, textColor);

        mListView = (ListView) findViewById(R.id.activity_cmn_list_listview);
        mListView.setAdapter(mListAdapter);

        // Created once here and reused: shown for the category query, hidden by 4097 or 4098, and
        // dismissed in onDestroy.
        mLoadingDialog=CmnUi.createCanelableProgressDialog(this);
    }

    /**
     * Requests the category list; the parsed rows reach the UI through message 4097 with
     * mBookTypeCallBack as its object.
     */
    private void queryBookTypeList(){
        mLoadingDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "get_subject_list");
        param.put("type", "2");
        param.put("school_bh", TelroFenDefines.School_Key);

        // Queued on the shared request thread; the listener is called with the raw response text.
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBookTypeCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    private IHttpRequestListener mBookTypeCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try{
                JSONObject jsonContent = new JSONObject(value);
                int errorCode = jsonContent.getInt("error_code");
                if(0 == errorCode){
                    if(jsonContent.has("content")){
                        JSONArray jsonArray = jsonContent.optJSONArray("content");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject obj = jsonArray.optJSONObject(i);
                            SubTypeBean itemObj = new SubTypeBean();
                            itemObj.setId(obj.optString("id"));
                            itemObj.setTitle(obj.optString("title"));
                            itemObj.setPx(obj.optString("px"));
                            itemObj.setSchoolId(obj.optString("schoolId"));
                            itemObj.setValue(obj.optString("value"));
                            // Each row is built from the server's value and title fields with both
                            // flags false; id, px and schoolId are kept only in allTypeBeans.
                            subTypeBeans.add(new SimpleListItem(itemObj.getValue(), itemObj.getTitle(), false, false));
                            allTypeBeans.add(itemObj);
                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mBookTypeCallBack;
                    mHandler.sendMessage(message);
                }
                else{
                    // A nonzero error code is reported as no categories, but the handler shows the
                    // same network-failure toast for every failure.
                    this.onFailure("暂无分类");
                }
            }
            catch (JSONException e) {
                this.onFailure("数据解析错误");
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
    /**
     * Reloads the adapter from subTypeBeans and sets check state by comparing each row id with
     * mSearchtype, for example mSearchtype "3" checks only the row with id "3".
     */
    private void updateBookTypeList(){
        mListAdapter.removeAll();
        for(int i=0; i<subTypeBeans.size(); i++){
            boolean flag = false;
            // Exact string comparison; at most the rows whose id equals mSearchtype are checked.
            if(mSearchtype.equals(subTypeBeans.get(i).getId())){
                flag = true;
            }
            subTypeBeans.get(i).setCheckState(flag);
        }
        mListAdapter.addItemArrayList(subTypeBeans);
        mListView.setAdapter(mListAdapter);
    }
    /**
     * Sets every row's star from the subscription list: a row is starred when any subscription's
     * sub_id equals its id, and every other row is unstarred.
     */
    private void updateCollectBookTypeList(){
        for(int i=0; i<subTypeBeans.size(); i++){
            boolean flag = false;
            for(int j=0; j<collectBookTypeBeans.size(); j++){
                // The row id is compared with sub_id, not with the subscription's own id field.
                if(subTypeBeans.get(i).getId().equals(collectBookTypeBeans.get(j).getSub_id())){
                    flag = true;
                }
            }
            subTypeBeans.get(i).setCollectState(flag);
            ((SimpleListItem)mListAdapter.getItem(i)).setCollectState(flag);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftImageViewClicked(View v) {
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
    @Override
    protected void onDestroy() {
        // Dismissing, not just hiding, releases the dialog window before the activity goes away.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }
}
