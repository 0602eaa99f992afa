/*
 * Shows the details of one journal record picked on an earlier screen and passed through
 * DataStoreOpt. It lets the user browse that journal's issues by year, open one issue's chapter
 * list, and subscribe or unsubscribe. The intent extra type chooses between two sources:
 * BookDetail_RecommendBook uses a RecommendbookSearchResult fetched with get_common_res, and any
 * other value uses a QiKanSearchResult fetched with get_jour_detail. HTTP callbacks parse
 * responses into these shared objects and post numbered messages to mHandler, which updates the
 * views. Subscriptions are kept either on the server through post_cloud_setting, mirrored in
 * cloudResultBeans and the JPush tags, or in per-user SharedPreferences, depending on whether
 * School_Key is listed in TelroFenDefines.Schools.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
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
import com.telrofen.activity.LoginActivity;
import com.telrofen.adapter.resource.QiKanDateSelectListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.RequestCloudNewOrderPutBean;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestPutBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.CollectBookTypeBean;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.QiKanSearchResult.JourInfo;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.io.File;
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
 * The activity holds one of two result objects for its whole life: mRecommendbookSearchResult when
 * the intent type is BookDetail_RecommendBook, otherwise mQiKanSearchResult. Every method repeats
 * that same intent check to pick its branch, so the other object stays null and must not be
 * touched in that branch. Network work is queued on the shared HttpRequestThread and
 * HttpPostThread, and results come back to the views only through mHandler messages.
 */
public class QiKanDetailActivity extends BaseActivity {

    /**
     * The subscribe button's text does two jobs. It is the label the user sees and the state the
     * click handler reads: a click whose text equals this value triggers an add.
     */
    private final String AddToBookShelf = "期刊订阅";

    /**
     * A click whose button text equals this value triggers a removal. updateCollectBtnState is the
     * only place that switches the button between the two labels.
     */
    private final String RemoveFromBookShelf = "取消订阅";

    private TextView mTitleTextView;
    private TextView mAuthorTextView;
    private TextView mPublishTextView;

    private TextView mPubDateTextView;
    private TextView mCompanyTextView;
    private TextView mDBRecordTextView;

    private TextView mPressTextView;
    private TextView mISSNTextView;
    private TextView mCNTextView;

    private TextView mPubWeekTextView;
    private Button mQiKanSelectBtn;

    private Button mQiKanCollectBtn;
    private TextView mEnameTextView;
    private TextView mPublicZhouqiTextView;

    private PopupWindow mQiKanPopupWindow;
    private PopupWindow mSharePopupWindow;
    private LinearLayout mJourYearLeftImageView;
    private LinearLayout mJourYearRightImageView;

    private ImageView mIconImageView;
    private TextView mJourYearTextView;
    private ListView mJourDateListView;
    private QiKanDateSelectListAdapter mJourDateListAdapter;

    /**
     * Filled in place by mQueryQiKanCallBack from get_jour_detail. Its year list and its per-year
     * issue lists feed the issue popup, and its id is the subscription key.
     */
    private QiKanSearchResult mQiKanSearchResult;

    /**
     * Filled in place by mQueryRecommendQiKanCallBack from get_common_res in recommend mode. Its
     * id is the subscription key, and its bh is sent as the journal code.
     */
    private RecommendbookSearchResult mRecommendbookSearchResult;

    /**
     * Built by mQueryQiKanCallBack as the first year, a dash and the last issue date of that year,
     * for example 2015-03. getRentInfo sends it as the qi of a server subscription. It stays empty
     * when the response lists no issues.
     */
    private String lastQi = "";

    /**
     * Created in initView. It is shown while a detail query or a book-type request runs and hidden
     * on a detail result or on any failure message.
     */
    private Dialog mLoadingDialog;

    /**
     * The three values of mCurOpt name the kind of post_cloud_setting request last queued: list,
     * add or delete.
     */
    private final String ListOpt = "List";

    private final String AddOpt = "add";

    private final String DelOpt = "del";

    /**
     * Set by requestCloudSetting when a request is queued, and read by mHandler when the matching
     * response arrives. It therefore describes the most recently queued cloud request, not
     * necessarily the one whose response is being handled.
     */
    private String mCurOpt = ListOpt;
    /**
     * Loads the selected record, wires the views and starts the detail query. The order matters:
     * initView creates mLoadingDialog, which updateData shows at once, and initData must run first
     * so userName is known before any JPush tags are sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定界面的布局
        setContentView(R.layout.activity_resource_qikandetail);

        // The intent type decides which of the two result objects is loaded, and the whole
        // activity then follows that choice. The object is read from DataStoreOpt under the key
        // the caller stored it with.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            mRecommendbookSearchResult = (RecommendbookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        } else {
            mQiKanSearchResult = (QiKanSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan");
        }

        // initData reads the login name, initView binds the views and creates the dialog, and
        // updateData shows the dialog and queues the detail request.
        initData();
        initView();
        updateData();
        // Schools listed in TelroFenDefines.Schools keep subscriptions on the server (the cloud
        // mode). All other schools keep them only in SharedPreferences, so the server list is
        // fetched only here.
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            queryShareQiKanList();
            // Its response adds each returned sub_id to tags, so that the next JPush update sends
            // the subscribed types along with the journal ids.
            requestBookTypeCloudSetting();
        }

    }

    /**
     * The id of the journal being added or removed on the server. getRentInfo or getRemoveRentInfo
     * set it just before the request is queued, and mHandler uses it to patch cloudResultBeans and
     * tags once the reply arrives.
     */
    private String mCurId = "";

    /**
     * Every result reaches the views through this handler. The what codes are 1 when an issue is
     * picked in the popup, 6 for a delayed JPush retry, 4097 for a successful response (msg.obj
     * names the callback that sent it) and 4098 for a failure (msg.obj is the text to show).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The date-select adapter, which was given this handler, posts what 1 with
                    // itself as obj and the chosen SimpleListItem serialized in the data bundle.
                    // Checking obj makes sure the message came from the popup list.
                    if (msg.obj == mJourDateListAdapter) {
                        SimpleListItem simpleListItem = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        // In recommend mode updateQiKanJour used each issue's id as the item id,
                        // so the match is on getId. The match result is stored under
                        // DataStoreId_Key for QiKanChapterListActivity to read. The break only
                        // ends the search loop, and if no issue matches, nothing opens.
                        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                            ArrayList<RecommendbookSearchResult.JourInfo> jourInfoArrayList = mRecommendbookSearchResult.getJourInfoArrayList(mJourYearTextView.getText().toString());
                            for (int i = 0; i < jourInfoArrayList.size(); i++) {
                                if (jourInfoArrayList.get(i).getId().equals(simpleListItem.getId())) {
                                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", jourInfoArrayList.get(i));

                                    Intent intent = new Intent(QiKanDetailActivity.this, QiKanChapterListActivity.class);
                                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                                    intent.putExtra("type", "BookDetail_RecommendBook");
                                    startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<QiKanSearchResult.JourInfo> jourInfoArrayList = mQiKanSearchResult.getJourInfoArrayList(mJourYearTextView.getText().toString());
                            for (int i = 0; i < jourInfoArrayList.size(); i++) {
                                // In this mode updateQiKanJour used the issue date as the item id,
                                // so the match is on getDate. No type extra is passed, which makes
                                // the chapter list treat the stored object as a
                                // QiKanSearchResult.JourInfo.
                                if (jourInfoArrayList.get(i).getDate().equals(simpleListItem.getId())) {
                                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", jourInfoArrayList.get(i));

                                    Intent intent = new Intent(QiKanDetailActivity.this, QiKanChapterListActivity.class);
                                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    }
                    break;

                // Posted by mAliasCallBack one minute after JPush returns code 6002. The retry
                // sends the tags set as it is at that moment, not the set that failed.
                case 6:
                    setJPushAliasAndTags(tags);
                    break;

                case 4097:
                    // The detail callbacks have already filled the result object on their own
                    // thread. Here the fields are copied into the views, and the loading dialog is
                    // hidden.
                    if (msg.obj == mQueryQiKanCallBack) {
                        updateQiKanDetail(mQiKanSearchResult);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.hide();
                        }
                    }

                    if (msg.obj == mQueryRecommendQiKanCallBack) {
                        updateQiKanDetail(mRecommendbookSearchResult);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.hide();
                        }
                    }
                    // Sent after any post_cloud_setting reply that has error_code 0. If that reply
                    // carried content, cloudResultBeans and tags have already been rebuilt from
                    // the server list before this runs.
                    if (msg.obj == mCloudSettingCallBack) {
                        // A list reply only refreshes the button. Add and delete replies also
                        // patch cloudResultBeans and tags locally around mCurId, then push the
                        // whole tags set to JPush, so the button and the push tags match without a
                        // new list request.
                        if (!mCurOpt.equals(ListOpt)) {
                            if (mCurOpt.equals(AddOpt)) {
                                cloudResultBeans.add(new BookShelfCloudSearchResultBean(mCurId));
                                Toast.makeText(QiKanDetailActivity.this, "期刊订阅成功！", Toast.LENGTH_SHORT).show();
                                tags.add(mCurId);
                                setJPushAliasAndTags(tags);
                            } else if (mCurOpt.equals(DelOpt)) {
                                // Removes the cloudResultBeans entries whose book id equals
                                // mCurId, so that updateCollectBtnState no longer finds the
                                // journal and shows the subscribe label.
                                for (int i = 0; i < cloudResultBeans.size(); i++) {
                                    if (mCurId.equals(cloudResultBeans.get(i).getBook_id())) {
                                        cloudResultBeans.remove(i);
                                    }
                                }
                                Toast.makeText(QiKanDetailActivity.this, "期刊取消订阅成功！", Toast.LENGTH_SHORT).show();
                                tags.remove(mCurId);
                                setJPushAliasAndTags(tags);
                            }
                        }
                        updateCollectBtnState();
                    }
                    break;
                // Every onFailure posts this message: the JSON error paths, a non-zero error_code
                // and any HTTP failure the request threads report. The text is shown as a toast,
                // and the loading dialog is hidden so the page does not stay blocked.
                case 4098:
                    String errorDesc = (String) msg.obj;
                    Toast.makeText(QiKanDetailActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    break;
            }
            // Every message, whether handled above or not, is still passed to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * The login name used to build the JPush alias. While it is empty, setJPushAliasAndTags sends
     * nothing.
     */
    private String userName = "";

    /**
     * Ids for JPush tags. The server list and the book-type replies fill it, and add and delete
     * replies change it. It is a Set, so the same id from two replies counts once.
     */
    private Set<String> tags = new HashSet<String>();
    /**
     * The stored login info is a %%-separated string, and the name is its first part. For example,
     * "user%%x" splits into ["user", "x"] and gives "user". An empty stored value splits into
     * [""], which leaves userName empty.
     */
    private void initData() {
        String result = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] loginInfoArr = result.split("%%");
        if (loginInfoArr != null && loginInfoArr.length > 0) {
            userName = loginInfoArr[0];
        }
    }

    /**
     * Sends the alias and the whole tag set to JPush in one call. The alias is School_Key followed
     * by the login name, so the same user name at two schools gives two aliases. Without a login
     * name the method returns before calling JPush.
     */
    private void setJPushAliasAndTags(Set<String> tag) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        String alias = TelroFenDefines.School_Key + userName;
        if (tag != null) {
            // A non-empty set is first passed through filterValidTags, and the filtered result is
            // what gets sent. An empty set is sent as it is.
            if (tag.size() > 0) {
                tag = getValidTags(tag);
            }
        }

        Log.i("kiki", "alias-->" + alias);
        Log.i("kiki", "tag-->" + tag.toString());
        // The result arrives later in mAliasCallBack, which may schedule a retry.
        JPushInterface.setAliasAndTags(this, alias, tag, mAliasCallBack);
    }

    // set with alias and tags
    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        // Code 0 is only logged. Code 6002 posts what 6 to mHandler with a 60,000 ms delay (1000 ×
        // 60), so setJPushAliasAndTags runs again one minute later. Any other code is logged and
        // not retried.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("kiki", "Set tag and alias success");
                    break;

                case 6002:
                    Log.i("kiki", "6002");
                    mHandler.sendEmptyMessageDelayed(6, 1000 * 60);
                    break;

                default:
                    Log.i("kiki", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * 验证tag组合是否符合要求
     * 
     * @param tags 当前的tag集合
     */
    private Set<String> getValidTags(Set<String> tags) {
        return JPushInterface.filterValidTags(tags);
    }

    /**
     * Sets the title bar and binds every detail view and both buttons. The popup's year and list
     * views are not bound here; showQiKanPopupWindow creates them the first time the popup opens.
     */
    private void initView() {
        updateTitle("期刊详情");
        updateLeftImageView(R.drawable.com_title_back);

        mIconImageView = (ImageView) findViewById(R.id.activity_resource_qikandetail_imageview_cover);
        mTitleTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_name);
        mAuthorTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_author);
        mPublishTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_publish);
        mPubDateTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_pubdate);
        mCompanyTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_company);
        mPressTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_press);
        mISSNTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_issn);
        mCNTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_cn);
        mPubWeekTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_pubweek);
        mEnameTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_ename);
        mPublicZhouqiTextView = (TextView) findViewById(R.id.activity_resource_qikandetail_textview_publiczhouqi);

        mQiKanSelectBtn = (Button) findViewById(R.id.activity_resource_qikandetail_btn_qikanselect);
        mQiKanSelectBtn.setOnClickListener(mOnClickListener);

        mQiKanCollectBtn = (Button) findViewById(R.id.activity_resource_qikandetail_btn_collect);
        mQiKanCollectBtn.setOnClickListener(mOnClickListener);

        // The dialog has to exist before updateData runs, because updateData calls show on it
        // directly.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(QiKanDetailActivity.this);
    }

    /**
     * Shows the loading dialog and queues the detail request. The dialog is hidden in mHandler on
     * either a 4097 detail result or a 4098 failure.
     */
    private void updateData() {
        mLoadingDialog.show();
        queryQiKanDetail();
    }

    /**
     * Builds the GET parameters for whichever source is active and queues them on the shared
     * HttpRequestThread. The reply goes to the callback named in the HttpRequestInfo.
     */
    private void queryQiKanDetail() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // In recommend mode the record is looked up by its bh through get_common_res with type 3,
        // and the reply comes to mQueryRecommendQiKanCallBack.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            param.put("action", "get_common_res");
            param.put("type", 3);
            param.put("bh", mRecommendbookSearchResult.getBh());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryRecommendQiKanCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            // Otherwise the journal is looked up by its id through get_jour_detail, with the
            // school code, and the reply comes to mQueryQiKanCallBack.
            param.put("action", "get_jour_detail");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("id", mQiKanSearchResult.getId());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryQiKanCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Copies the fetched fields into the views. The branch is chosen by object identity: mHandler
     * passes the very field object, so result == mQiKanSearchResult picks the normal journal
     * layout and anything else picks the recommend layout.
     */
    private void updateQiKanDetail(Object result) {
        if (result == mQiKanSearchResult) {
            mTitleTextView.setText(mQiKanSearchResult.getTitleC());
            mPubDateTextView.setText(mQiKanSearchResult.getCreatPubdate());
            mAuthorTextView.setText(mQiKanSearchResult.getCompany());
            mPublishTextView.setText(mQiKanSearchResult.getPress());
            mISSNTextView.setText(mQiKanSearchResult.getISSN());
            mCNTextView.setText(mQiKanSearchResult.getCn());
            // Press fills three views here (publish, press and pub week), while the pub week value
            // goes to mPublicZhouqiTextView. The author view and the company view both show the
            // company.
            mPubWeekTextView.setText(mQiKanSearchResult.getPress());
            mCompanyTextView.setText(mQiKanSearchResult.getCompany());
            mPressTextView.setText(mQiKanSearchResult.getPress());

            mEnameTextView.setText(mQiKanSearchResult.getTitleE());
            mPublicZhouqiTextView.setText(mQiKanSearchResult.getPubWeek());

            // Hides the publisher-time row when press is empty. Nothing makes the row visible
            // again, but each activity shows only one record.
            if (TextUtils.isEmpty(mQiKanSearchResult.getPress())) {
                findViewById(R.id.activity_resource_qikandetail_linearlayout_publishertime).setVisibility(View.GONE);
            }

            // The cover is shown only when the path points to an existing regular file. Otherwise
            // the image view keeps the picture from the layout.
            if (mQiKanSearchResult.getCoverPath() != null && !TextUtils.isEmpty(mQiKanSearchResult.getCoverPath())) {
                File file = new File(mQiKanSearchResult.getCoverPath());
                if (file.exists() && file.isFile()) {
                    mIconImageView.setImageBitmap(BitmapFactory.decodeFile(mQiKanSearchResult.getCoverPath()));
                }
            }

        } else {


            // The recommend record shows fewer fields. Company, CN, English name and pub week stay
            // as the layout left them.
            if (mRecommendbookSearchResult.getCoverPath() != null && !TextUtils.isEmpty(mRecommendbookSearchResult.getCoverPath())) {
                File file = new File(mRecommendbookSearchResult.getCoverPath());
                if (file.exists() && file.isFile()) {
                    mIconImageView.setImageBitmap(BitmapFactory.decodeFile(mRecommendbookSearchResult.getCoverPath()));
                }
            }
            mPubWeekTextView.setText(mRecommendbookSearchResult.getPress());
            mTitleTextView.setText(mRecommendbookSearchResult.getTitle());
            mPubDateTextView.setText(mRecommendbookSearchResult.getPubDate());
            mAuthorTextView.setText(mRecommendbookSearchResult.getAuthor());
            mPublishTextView.setText(mRecommendbookSearchResult.getPress());
            // The recommend record carries an ISBN, which is shown in the ISSN view.
            mISSNTextView.setText(mRecommendbookSearchResult.getIsbn());
            mPressTextView.setText(mRecommendbookSearchResult.getPress());
        }

    }

    /**
     * Asks the server for this user's subscription list, using req_type 4 and type 1. The reply
     * rebuilds cloudResultBeans and tags in mCloudSettingCallBack.
     */
    private void queryShareQiKanList() {
        requestGetBean.setReq_type("4");
        requestGetBean.setType("1");
        requestCloudSetting(requestGetBean, null, null);
    }

    /**
     * Sends one post_cloud_setting request and records its kind in mCurOpt. Only the first
     * non-null bean is used, checked in the order get, put, delete. The user name, the school code
     * and (for list requests) a page size of 100 are filled into that bean, which is then sent as
     * JSON in the form field data.
     */
    private void requestCloudSetting(BookShelfRequestGetBean getBean, BookShelfRequestPutBean putBean, BookShelfRequestDelBean delBean) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        String result = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] loginInfoArr = result.split("%%");
        // The login name is read again from preferences instead of using userName, with the same
        // %% split, so an empty stored value sends an empty user name.
        String userNamess = "";
        if (loginInfoArr != null && loginInfoArr.length > 0) {
            userNamess = loginInfoArr[0];
        }
        String json = "";
        // The shared bean fields are changed in place, so a bean reused for a later call carries
        // these values too.
        if (getBean != null) {
            mCurOpt = ListOpt;
            getBean.setUsername(userNamess);
            getBean.setBh(TelroFenDefines.School_Key);
            getBean.setP_num("100");
            json = new Gson().toJson(getBean);
        } else if (putBean != null) {
            mCurOpt = AddOpt;
            putBean.setUsername(userNamess);
            putBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(putBean);
        } else if (delBean != null) {
            mCurOpt = DelOpt;
            delBean.setUsername(userNamess);
            delBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(delBean);
        }
        Log.i("kiki", "json-->" + json);
        param.add(new BasicNameValuePair("data", json));
        // The action goes in the query string and the payload in the form body. Every kind of
        // request has its reply handled by mCloudSettingCallBack.
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param, mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    /**
     * Asks the server for the user's subscribed book types, using req_type 5, type 2 and a page
     * size of 100. Each returned sub_id is added to tags by mCloudBookTypeSettingCallBack. The
     * loading dialog is shown only if it is not already showing.
     */
    private void requestBookTypeCloudSetting() {
        RequestCloudNewOrderPutBean requestBean = new RequestCloudNewOrderPutBean();
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        String result = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        String[] loginInfoArr = result.split("%%");
        String userNamess = "";
        if (loginInfoArr != null && loginInfoArr.length > 0) {
            userNamess = loginInfoArr[0];
        }
        requestBean.setUsername(userNamess);
        requestBean.setBh(TelroFenDefines.School_Key);
        requestBean.setReq_type("5");
        requestBean.setType("2");
        requestBean.setP_num("100");
        String json = new Gson().toJson(requestBean);
        Log.i("kiki", "json-->" + json);
        param.add(new BasicNameValuePair("data", json));
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param, mCloudBookTypeSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    /**
     * Turns each given ShelfInfo into a delete entry that holds its id and the given type. An
     * empty list gives an empty result.
     */
    private List<BookShelfResourceDelInfoBean> getRemoveRentInfo(ArrayList<ShelfInfo> delBeans, String type) {
        List<BookShelfResourceDelInfoBean> beans = new ArrayList<BookShelfResourceDelInfoBean>();

        for (int i = 0; i < delBeans.size(); i++) {
            beans.add(new BookShelfResourceDelInfoBean(delBeans.get(i).getId(), type));
        }
        return beans;
    }
    /**
     * The back arrow and the back key both return result code 2 before finishing, so the calling
     * screen gets the same code either way.
     */
    @Override
    public void onLeftImageViewClicked(View v) {
        setResult(2);
        finish();
    }

    @Override
    public void onRightImageViewClicked(View v) {
        showSharePopupWindow(v);
    }

    /**
     * The share popup is built only once and then kept, so later taps just show it again, centred
     * on the screen. Its close button dismisses it and does not destroy it.
     */
    private void showSharePopupWindow(View v) {
        if (mSharePopupWindow == null) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.popup_resource_bookdetail_share, null);
            // Passing true makes the popup focusable, so it takes touches and the back key while
            // it is open.
            mSharePopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            ImageButton closeBtn = (ImageButton) rootView.findViewById(R.id.popup_resource_bookdetail_share_imagebtn_close);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePopupWindow.dismiss();
                }
            });

            mSharePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_com_roundcorner_white));
        }

        mSharePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }
    /**
     * One listener handles the two detail buttons and the two year arrows in the popup. Both
     * buttons send a user with no stored id to LoginActivity in manual mode and do nothing else.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mQiKanSelectBtn) {
                String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
                if (userId == null) {
                    Intent intent = new Intent(QiKanDetailActivity.this, LoginActivity.class);
                    intent.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(intent);
                } else {
                    showQiKanPopupWindow(v);
                }
            }
            // This is a new if, not an else-if, so the chain below is tested after the
            // select-button check. The arrow checks are reached only when the view is not the
            // collect button.
            if (v == mQiKanCollectBtn) {
                String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
                if (userId == null) {
                    Intent intent = new Intent(QiKanDetailActivity.this, LoginActivity.class);
                    intent.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(intent);
                } else {
                    // The button's current text decides the action, so the label set by
                    // updateCollectBtnState is the only record of whether this journal is
                    // subscribed. Any other text does nothing.
                    if (mQiKanCollectBtn.getText().equals(AddToBookShelf)) {
                        addQiKanToBookShelf();
                    } else if (mQiKanCollectBtn.getText().equals(RemoveFromBookShelf)) {
                        removeQiKanFromBookShelf();
                    }
                }
            } else if (v == mJourYearLeftImageView) {
                updatePreviousQiKanJour();
            } else if (v == mJourYearRightImageView) {
                updateNextQiKanJour();
            }
        }
    };

    /**
     * Parses the get_jour_detail reply into mQiKanSearchResult, rebuilds its year and issue lists,
     * and computes lastQi. A missing field in a present block throws JSONException, which ends in
     * a 4098 toast and not a partial update message.
     */
    private IHttpRequestListener mQueryQiKanCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {

            try {
                JSONObject json = new JSONObject(result);
                // error_code 0 means success, 3 means the journal has no issues to choose from,
                // and any other value is shown as a generic failure.
                int res_code = json.getInt("error_code");
                if (res_code == 0) {
                    JSONArray tempArray;

                    // 获取qikan JSONArray
                    if (json.has("content")) {
                        tempArray = json.getJSONArray("content");

                        // Each element of content overwrites the same fields, so when there are
                        // several elements the last one wins.
                        for (int i = 0; i < tempArray.length(); i++) {
                            JSONObject temp = (JSONObject) tempArray.get(i);
                            mQiKanSearchResult.setId(temp.getString("id"));
                            mQiKanSearchResult.setTitleC(temp.getString("title_c"));
                            mQiKanSearchResult.setTitleE(temp.getString("title_e"));
                            mQiKanSearchResult.setUrl(temp.getString("url"));
                            mQiKanSearchResult.setPress(temp.getString("press"));
                            mQiKanSearchResult.setISSN(temp.getString("issn"));
                            mQiKanSearchResult.setCreatPubdate(temp.getString("creat_pubdate"));
                            mQiKanSearchResult.setImgUrl(temp.getString("img_url"));
                            mQiKanSearchResult.setCompany(temp.getString("company"));
                            mQiKanSearchResult.setDBRecord(temp.getString("db_record"));
                            mQiKanSearchResult.setCn(temp.getString("cn"));
                            mQiKanSearchResult.setPubWeek(temp.getString("pub_week"));
                        }
                        // A single year entry with an empty year means the journal has no issues.
                        // Year and issue lists then stay empty, jour_content is not read and
                        // lastQi stays "". showQiKanPopupWindow then reports that there is nothing
                        // to pick.
                        boolean hasJour = true;
                        tempArray = json.getJSONArray("year_content");
                        // The lists are cleared before refilling, so repeated replies do not add
                        // the same years or issues twice.
                        mQiKanSearchResult.getYearArrayList().clear();
                        mQiKanSearchResult.getJourInfoHashMap().clear();
                        for (int i = 0; i < tempArray.length(); i++) {
                            JSONObject temp = (JSONObject) tempArray.get(i);
                            String year = temp.getString("year");
                            if (tempArray.length() == 1 && year.isEmpty()) {
                                hasJour = false;
                                break;
                            }
                            mQiKanSearchResult.addYear(year);
                        }
                        // Each issue is added with its year, date and code.
                        // getJourInfoArrayList(year) is then used to group issues by year, both
                        // here and in the popup.
                        if (hasJour) {
                            tempArray = json.getJSONArray("jour_content");
                            for (int i = 0; i < tempArray.length(); i++) {
                                JSONObject temp = (JSONObject) tempArray.get(i);
                                JourInfo info = new JourInfo();
                                info.setYear(temp.getString("year"));
                                info.setDate(temp.getString("jour_date"));
                                info.setCode(temp.getString("jour_code"));
                                mQiKanSearchResult.addJourInfo(info);
                            }
                            // For example, with years ["2015", "2014"] and 2015 issue dates ending
                            // in "03", lastQi becomes "2015" and then "2015-03". When the first
                            // year has no issues, lastQi stays just the year.
                            if (mQiKanSearchResult.getYearArrayList() != null && mQiKanSearchResult.getYearArrayList().size() > 0) {
                                lastQi = mQiKanSearchResult.getYearArrayList().get(0);
                            }
                            if (mQiKanSearchResult.getJourInfoArrayList(lastQi) != null && mQiKanSearchResult.getJourInfoArrayList(lastQi).size() > 0) {
                                lastQi = lastQi + "-" + mQiKanSearchResult.getJourInfoArrayList(lastQi).get(mQiKanSearchResult.getJourInfoArrayList(lastQi).size() - 1).getDate();
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mQueryQiKanCallBack;
                    mHandler.sendMessage(msg);

                } else if (json.getInt("error_code") == 3) {
                    onFailure("无可选择的期刊！");
                } else {
                    onFailure("信息获取失败！");
                }

            } catch (JSONException e) {
                onFailure("信息获取错误！");
                e.printStackTrace();
            }
        }

        // Hands the error text to the main thread as what 4098. Both the HTTP thread and the JSON
        // error paths use this one route.
        @Override
        public void onFailure(String result) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Parses the get_common_res reply for a recommended journal. The record sits at
     * content[0].content.contents_qk, and its years and issues sit next to it under
     * contents_qk_year and contents. Any missing level throws JSONException and ends in the error
     * toast.
     */
    private IHttpRequestListener mQueryRecommendQiKanCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {

            try {
                JSONObject json = new JSONObject(result);
                int res_code = json.getInt("error_code");
                if (res_code == 0) {

                    JSONArray contentArray = json.getJSONArray("content");
                    JSONObject content = contentArray.getJSONObject(0);
                    JSONObject tempArray = content.getJSONObject("content");
                    JSONObject contentsQk = tempArray.getJSONObject("contents_qk");
                    mRecommendbookSearchResult.setId(contentsQk.getString("id"));
                    mRecommendbookSearchResult.setTitle(contentsQk.getString("title"));
                    mRecommendbookSearchResult.setSchoolBh(contentsQk.getString("school_bh"));
                    mRecommendbookSearchResult.setSourceType(contentsQk.getString("source_type"));
                    mRecommendbookSearchResult.setAuthor(contentsQk.getString("author"));
                    mRecommendbookSearchResult.setPubDate(contentsQk.getString("pubdate"));
                    mRecommendbookSearchResult.setContents(contentsQk.getString("contents"));
                    mRecommendbookSearchResult.setClc(contentsQk.getString("clc"));
                    mRecommendbookSearchResult.setUrl(contentsQk.getString("url"));
                    mRecommendbookSearchResult.setIco(contentsQk.getString("ico"));
                    mRecommendbookSearchResult.setImgs(contentsQk.getString("imgs"));
                    mRecommendbookSearchResult.setIsbn(contentsQk.getString("isbn"));

                    mRecommendbookSearchResult.setPress(contentsQk.getString("press"));

                    mRecommendbookSearchResult.setFulltext(contentsQk.getString("fulltext"));
                    mRecommendbookSearchResult.setBh(contentsQk.getString("bh"));
                    // setTitle is called a second time here, so the view shows title_c and not
                    // title.
                    mRecommendbookSearchResult.setTitle(contentsQk.getString("title_c"));
                    boolean hasJour = true;
                    JSONArray contentsYearArray = tempArray.getJSONArray("contents_qk_year");
                    for (int i = 0; i < contentsYearArray.length(); i++) {
                        JSONObject temp = contentsYearArray.getJSONObject(i);
                        // As in the normal reply, a lone empty year means there are no issues, and
                        // the year and issue lists stay empty.
                        if (contentsYearArray.length() == 1 && temp.getString("year").isEmpty()) {
                            hasJour = false;
                            break;
                        }
                        // getInt also accepts a numeric string, so "2015" is stored back as
                        // "2015". A year that is not a number throws and sends the error toast.
                        // These year strings must match the issue years stored below, or
                        // getJourInfoArrayList finds nothing.
                        int year = temp.getInt("year");
                        mRecommendbookSearchResult.addYear(year + "");
                    }
                    // These lists are not cleared before filling, unlike in the normal reply;
                    // there is only one request per activity.
                    if (hasJour) {
                        JSONArray contentArray_contents = tempArray.getJSONArray("contents");
                        for (int i = 0; i < contentArray_contents.length(); i++) {
                            RecommendbookSearchResult.JourInfo info = new RecommendbookSearchResult.JourInfo();
                            JSONObject temp = contentArray_contents.getJSONObject(i);
                            info.setId(temp.getString("id"));
                            info.setKanCode(temp.getString("kancode"));
                            info.setYear(temp.getString("year"));
                            info.setQI(temp.getString("qi"));
                            info.setTname(temp.getString("t_name"));
                            info.setFulltext(temp.getString("full_text"));
                            mRecommendbookSearchResult.addJourInfo(info);
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mQueryRecommendQiKanCallBack;
                    mHandler.sendMessage(msg);

                } else {
                    onFailure("信息获取失败！");
                }

            } catch (JSONException e) {
                onFailure("信息获取错误！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Request beans are kept as fields and reused. requestCloudSetting fills in the user and
     * school on each call, and the add and remove methods set type, req_type and rent before each
     * send.
     */
    private BookShelfRequestGetBean requestGetBean = new BookShelfRequestGetBean();

    private BookShelfRequestPutBean requestPutBean = new BookShelfRequestPutBean();

    private BookShelfRequestDelBean requestDelBean = new BookShelfRequestDelBean();

    /**
     * Cleared on each successful list reply and not filled anywhere in this class.
     */
    private ArrayList<ShelfInfo> mShelfInfoArrayList = new ArrayList<ShelfInfo>();

    /**
     * The activity's copy of the server subscription list. updateCollectBtnState searches it by
     * book id, and mHandler patches it after add and delete replies.
     */
    private List<BookShelfCloudSearchResultBean> cloudResultBeans = new ArrayList<BookShelfCloudSearchResultBean>();

    /**
     * Handles every post_cloud_setting reply: list, add and delete. A reply with content replaces
     * cloudResultBeans and adds each book id to tags. A reply without content leaves both as they
     * were. A non-zero error_code posts nothing, so the button keeps its old label.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error_code");
                if (errorCode == 0) {
                    if (object.has("content")) {
                        // Both lists are cleared first, so the beans always reflect only the
                        // latest server list. tags is not cleared, so ids from earlier replies
                        // stay in it.
                        mShelfInfoArrayList.clear();
                        cloudResultBeans.clear();
                        JSONArray contentArr = object.optJSONArray("content");
                        for (int index = 0; index < contentArr.length(); index++) {
                            JSONObject item = contentArr.optJSONObject(index);

                            BookShelfCloudSearchResultBean bean = new BookShelfCloudSearchResultBean();
                            bean.setId(item.optString("id"));
                            bean.setBook_id(item.optString("book_id"));
                            bean.setJourname(item.optString("journame"));
                            bean.setUsername(item.optString("username"));
                            bean.setType(item.optString("type"));
                            bean.setCreatetime(item.optString("createtime"));
                            bean.setTitle(item.optString("title"));
                            bean.setAuthor(item.optString("author"));
                            bean.setPress(item.optString("press"));
                            bean.setDou_score(item.optString("dou_score"));
                            bean.setIsbn(item.optString("isbn"));
                            bean.setCoverPath(item.optString("coverPath"));
                            bean.setPdfPath(item.optString("pdfPath"));
                            bean.setPdfUrl(item.optString("pdfUrl"));
                            bean.setIs_down(item.optString("is_down"));
                            bean.setBh(item.optString("bh"));
                            bean.setQi(item.optString("qi"));
                            bean.setIsRecommend(item.optString("is_recomment"));
                            bean.setSize(item.optString("size"));

                            cloudResultBeans.add(bean);
                            // Each subscribed book id is collected into tags, the set used for
                            // JPush tags.
                            tags.add(bean.getBook_id());
                        }
                    }
                    // what 4097 is posted with this callback as obj, so mHandler applies mCurOpt
                    // to patch the list and refresh the button.
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reads the user's subscribed book types and adds each sub_id to tags. It posts no message and
     * ignores failures, so these tags reach JPush only with the next setJPushAliasAndTags call.
     */
    private IHttpPostListener mCloudBookTypeSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getInt("error_code") == 0) {
                    if (object.has("content")) {
                        JSONArray contentArr = object.optJSONArray("content");
                        for (int index = 0; index < contentArr.length(); index++) {
                            JSONObject item = contentArr.optJSONObject(index);
                            CollectBookTypeBean collectBookTypeBean = new CollectBookTypeBean();
                            collectBookTypeBean.setId(item.optString("id"));
                            collectBookTypeBean.setSub_id(item.optString("sub_id"));
                            collectBookTypeBean.setSub_name(item.optString("sub_name"));
                            collectBookTypeBean.setUsername(item.optString("username"));
                            collectBookTypeBean.setBh(item.optString("bh"));
                            tags.add(collectBookTypeBean.getSub_id());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
        }
    };

    /**
     * Refreshes the subscribe label every time the page becomes visible. In cloud mode the first
     * call happens before the list reply, so it shows the subscribe label until
     * mCloudSettingCallBack fills cloudResultBeans.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateCollectBtnState();
    }

    /**
     * Sets the button label from the chosen store. In cloud mode the journal counts as subscribed
     * if any cloudResultBeans book id equals its id. Otherwise it counts as subscribed if its id
     * is in the per-user preference list. Which id is checked depends on the intent type.
     */
    private void updateCollectBtnState() {
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                if (cloudResultBeans != null && cloudResultBeans.size() > 0) {
                    for (int i = 0; i < cloudResultBeans.size(); i++) {
                        // The search returns as soon as a match sets the remove label, so the
                        // subscribe label below is set only when nothing matched or the list is
                        // empty.
                        if (mRecommendbookSearchResult.getId().equals(cloudResultBeans.get(i).getBook_id())) {
                            mQiKanCollectBtn.setText(RemoveFromBookShelf);
                            return;
                        }
                    }
                }
                mQiKanCollectBtn.setText(AddToBookShelf);
            } else {
                if (cloudResultBeans != null && cloudResultBeans.size() > 0) {
                    for (int i = 0; i < cloudResultBeans.size(); i++) {
                        if (mQiKanSearchResult.getId().equals(cloudResultBeans.get(i).getBook_id())) {
                            mQiKanCollectBtn.setText(RemoveFromBookShelf);
                            return;
                        }
                    }
                }
                mQiKanCollectBtn.setText(AddToBookShelf);
            }
        } else {
            // The preference key is the stored user id followed by a fixed suffix, so each user
            // has a separate local list. A null id is turned into the text null in the key by
            // string joining.
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                if (SharedPrefsUtil.isArrayListContainItem(this, userId + "SharedPreferences_BookShelf_QiKan", mRecommendbookSearchResult.getId())) {
                    mQiKanCollectBtn.setText(RemoveFromBookShelf);
                } else {
                    mQiKanCollectBtn.setText(AddToBookShelf);
                }
            } else {
                if (SharedPrefsUtil.isArrayListContainItem(this, userId + "SharedPreferences_BookShelf_QiKan", mQiKanSearchResult.getId())) {
                    mQiKanCollectBtn.setText(RemoveFromBookShelf);
                } else {
                    mQiKanCollectBtn.setText(AddToBookShelf);
                }
            }
        }
    }

    /**
     * Changes the local preference list to match the last cloud request. A requestDelBean type of
     * "10", which removeQiKanFromBookShelf sets, selects removal of the id and of its stored
     * entry. Any other type appends the id.
     */
    private void updateCollectShareInfo() {
        if ("10".equals(requestDelBean.getType())) {
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> strResultArrayList = SharedPrefsUtil.getValue(this, userId + "SharedPreferences_BookShelf_QiKan");
            if (strResultArrayList == null) {
                strResultArrayList = new ArrayList<String>();
            }

            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                CmnObjectFuncs.removeStringFromArrayList(strResultArrayList, mRecommendbookSearchResult.getId());
                SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                SharedPrefsUtil.removeValue(this, mRecommendbookSearchResult.getId());
            } else {
                CmnObjectFuncs.removeStringFromArrayList(strResultArrayList, mQiKanSearchResult.getId());
                SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                SharedPrefsUtil.removeValue(this, mQiKanSearchResult.getId());
            }
        } else {
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> strResultArrayList = SharedPrefsUtil.getValue(this, userId + "SharedPreferences_BookShelf_QiKan");
            if (strResultArrayList == null) {
                strResultArrayList = new ArrayList<String>();
            }

            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                if (mRecommendbookSearchResult != null && !TextUtils.isEmpty(mRecommendbookSearchResult.getId())) {
                    // Appends without checking whether the id is already present, so calling this
                    // twice stores the id twice.
                    strResultArrayList.add(mRecommendbookSearchResult.getId());
                    SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                }
            } else {
                if (mQiKanSearchResult != null && !TextUtils.isEmpty(mQiKanSearchResult.getId())) {
                    strResultArrayList.add(mQiKanSearchResult.getId());
                    SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                }
            }
        }
    }

    /**
     * In cloud mode this queues a put request (req_type 3, type 1) with one rent entry from
     * getRentInfo. The toast and the label change wait for mHandler. In local mode the id is
     * appended to the preference list, a ShelfInfo is saved under the id as key, and the toast and
     * label update at once.
     */
    private void addQiKanToBookShelf() {
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            requestPutBean.setReq_type("3");
            requestPutBean.setType("1");
            // getRentInfo also sets mCurId, which mHandler uses to add the journal to
            // cloudResultBeans and tags once the server confirms.
            requestPutBean.setRent(getRentInfo());
            requestCloudSetting(null, requestPutBean, null);
        } else {
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> strResultArrayList = SharedPrefsUtil.getValue(this, userId + "SharedPreferences_BookShelf_QiKan");
            if (strResultArrayList == null) {
                strResultArrayList = new ArrayList<String>();
            }

            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                if (mRecommendbookSearchResult != null && !TextUtils.isEmpty(mRecommendbookSearchResult.getId())) {
                    strResultArrayList.add(mRecommendbookSearchResult.getId());
                    SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);

                    ShelfInfo shelfInfo = new ShelfInfo();
                    shelfInfo.setId(mRecommendbookSearchResult.getId());
                    shelfInfo.setName(mRecommendbookSearchResult.getTitle());
                    shelfInfo.setAuthor(mRecommendbookSearchResult.getPress());
                    shelfInfo.setCoverPath(mRecommendbookSearchResult.getCoverPath());
                    shelfInfo.setObjectString(mRecommendbookSearchResult.cvtToSharedPrefsString());
                    shelfInfo.setBh(mRecommendbookSearchResult.getBh());
                    shelfInfo.setIsRecommentQiKan(true);

                    // The shelf entry is stored under the journal id itself, which is why removal
                    // deletes the preference key equal to that id.
                    SharedPrefsUtil.putValue(this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
                }
            } else {
                if (mQiKanSearchResult != null && !TextUtils.isEmpty(mQiKanSearchResult.getId())) {
                    strResultArrayList.add(mQiKanSearchResult.getId());
                    SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);

                    ShelfInfo shelfInfo = new ShelfInfo();
                    shelfInfo.setId(mQiKanSearchResult.getId());
                    shelfInfo.setName(mQiKanSearchResult.getTitleC());
                    shelfInfo.setAuthor(mQiKanSearchResult.getCompany());
                    shelfInfo.setCoverPath(mQiKanSearchResult.getCoverPath());
                    shelfInfo.setObjectString(mQiKanSearchResult.cvtToSharedPrefsString());

                    SharedPrefsUtil.putValue(this, shelfInfo.getId(), shelfInfo.cvtToSharedPrefsString());
                }
            }
            // The local path cannot fail here, so success is reported right away, and the label is
            // recomputed from the list just written.
            Toast.makeText(QiKanDetailActivity.this, "期刊订阅成功！", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();
        }
    }

    /**
     * The reverse of addQiKanToBookShelf. Cloud mode queues a delete request (type 10, req_type 3)
     * whose single entry comes from getRemoveRentInfo. Local mode removes the id from the
     * preference list and deletes the shelf entry stored under that id.
     */
    private void removeQiKanFromBookShelf() {
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
            requestDelBean.setType("10");
            requestDelBean.setReq_type("3");
            requestDelBean.setRent(getRemoveRentInfo());
            requestCloudSetting(null, null, requestDelBean);
        } else {
            String userId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
            ArrayList<String> strResultArrayList = SharedPrefsUtil.getValue(this, userId + "SharedPreferences_BookShelf_QiKan");
            if (strResultArrayList == null) {
                strResultArrayList = new ArrayList<String>();
            }

            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                CmnObjectFuncs.removeStringFromArrayList(strResultArrayList, mRecommendbookSearchResult.getId());
                SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                SharedPrefsUtil.removeValue(this, mRecommendbookSearchResult.getId());
            } else {
                CmnObjectFuncs.removeStringFromArrayList(strResultArrayList, mQiKanSearchResult.getId());
                SharedPrefsUtil.putValue(this, userId + "SharedPreferences_BookShelf_QiKan", strResultArrayList);
                SharedPrefsUtil.removeValue(this, mQiKanSearchResult.getId());
            }
            Toast.makeText(QiKanDetailActivity.this, "期刊取消订阅成功！", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();
        }
    }

    /**
     * Opens the bottom popup that lists issues by year. The popup is built on the first successful
     * open and then reused, so later opens show whatever year was last browsed. With no years it
     * only shows a toast.
     */
    private void showQiKanPopupWindow(View v) {
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            if (mRecommendbookSearchResult.getYearArrayList().isEmpty()) {
                Toast.makeText(QiKanDetailActivity.this, "无可选择的期刊！", Toast.LENGTH_SHORT).show();
            } else {

                // Only this first build sets up the views, the adapter and the arrow state. After
                // a reuse, the arrows keep the state the year buttons left them in.
                if (mQiKanPopupWindow == null) {
                    View rootView = LayoutInflater.from(this).inflate(R.layout.popup_resource_qikandetail_select, null);
                    mQiKanPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    mJourYearLeftImageView = (LinearLayout) rootView.findViewById(R.id.popup_resource_qikandetail_select_imageview_left);
                    mJourYearRightImageView = (LinearLayout) rootView.findViewById(R.id.popup_resource_qikandetail_select_imageview_right);
                    mJourYearTextView = (TextView) rootView.findViewById(R.id.popup_resource_qikandetail_select_textview_year);
                    mJourDateListView = (ListView) rootView.findViewById(R.id.popup_resource_qikandetail_select_listview);
                    TextView finishTextView = (TextView) rootView.findViewById(R.id.popup_resource_qikandetail_select_textview_finish);
                    finishTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mQiKanPopupWindow.dismiss();
                        }
                    });

                    // The adapter gets mHandler, so tapping an issue posts what 1, which opens its
                    // chapter list.
                    mJourDateListAdapter = new QiKanDateSelectListAdapter(this, mHandler);
                    mJourDateListView.setAdapter(mJourDateListAdapter);

                    // Both arrows start disabled. The right one is enabled again once a first year
                    // has been shown and a later year exists.
                    mJourYearLeftImageView.setEnabled(false);
                    mJourYearRightImageView.setEnabled(false);

                    mJourYearLeftImageView.setOnClickListener(mOnClickListener);
                    mJourYearRightImageView.setOnClickListener(mOnClickListener);

                    // Starts on index 0 of the year list. With three years the right arrow is
                    // enabled and the left one stays off; with a single year both stay off.
                    if (mRecommendbookSearchResult.getYearArrayList().size() > 0) {
                        updateQiKanJour(mRecommendbookSearchResult.getYearArrayList().get(0));
                        mJourYearRightImageView.setEnabled(mRecommendbookSearchResult.getYearArrayList().size() > 1);
                    }

                    mQiKanPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_com_roundcorner_white));
                }

                // The popup is focusable and fills the screen width, and the finish text view is
                // what dismisses it.
                mQiKanPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        } else {

            if (mQiKanSearchResult.getYearArrayList().isEmpty()) {
                Toast.makeText(QiKanDetailActivity.this, "无可选择的期刊！", Toast.LENGTH_SHORT).show();
            } else {

                if (mQiKanPopupWindow == null) {
                    View rootView = LayoutInflater.from(this).inflate(R.layout.popup_resource_qikandetail_select, null);
                    mQiKanPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    mJourYearLeftImageView = (LinearLayout) rootView.findViewById(R.id.popup_resource_qikandetail_select_imageview_left);
                    mJourYearRightImageView = (LinearLayout) rootView.findViewById(R.id.popup_resource_qikandetail_select_imageview_right);
                    mJourYearTextView = (TextView) rootView.findViewById(R.id.popup_resource_qikandetail_select_textview_year);
                    mJourDateListView = (ListView) rootView.findViewById(R.id.popup_resource_qikandetail_select_listview);
                    TextView finishTextView = (TextView) rootView.findViewById(R.id.popup_resource_qikandetail_select_textview_finish);
                    finishTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mQiKanPopupWindow.dismiss();
                        }
                    });

                    mJourDateListAdapter = new QiKanDateSelectListAdapter(this, mHandler);
                    mJourDateListView.setAdapter(mJourDateListAdapter);

                    mJourYearLeftImageView.setEnabled(false);
                    mJourYearRightImageView.setEnabled(false);

                    mJourYearLeftImageView.setOnClickListener(mOnClickListener);
                    mJourYearRightImageView.setOnClickListener(mOnClickListener);

                    if (mQiKanSearchResult.getYearArrayList().size() > 0) {
                        updateQiKanJour(mQiKanSearchResult.getYearArrayList().get(0));
                        mJourYearRightImageView.setEnabled(mQiKanSearchResult.getYearArrayList().size() > 1);
                    }

                    mQiKanPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_com_roundcorner_white));
                }

                mQiKanPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }

        }
    }

    /**
     * Steps back one place in the year list. The position of the shown year is found by matching
     * the year text, the list switches to index − 1, and the right arrow is enabled again. For
     * example, with years [A, B, C] and B shown at index 1, A is shown and the left arrow is
     * disabled because index 0 is the first year.
     */
    private void updatePreviousQiKanJour() {
        int index = -1;
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            String year = mJourYearTextView.getText().toString();
            for (int i = 0; i < mRecommendbookSearchResult.getYearArrayList().size(); i++) {
                if (year.equals(mRecommendbookSearchResult.getYearArrayList().get(i))) {
                    index = i;
                    break;
                }
            }
            if (index == 1) {
                mJourYearLeftImageView.setEnabled(false);
            }
            mJourYearRightImageView.setEnabled(true);
            updateQiKanJour(mRecommendbookSearchResult.getYearArrayList().get(index - 1));
        } else {
            String year = mJourYearTextView.getText().toString();
            for (int i = 0; i < mQiKanSearchResult.getYearArrayList().size(); i++) {
                if (year.equals(mQiKanSearchResult.getYearArrayList().get(i))) {
                    index = i;
                    break;
                }
            }
            if (index == 1) {
                mJourYearLeftImageView.setEnabled(false);
            }
            mJourYearRightImageView.setEnabled(true);
            updateQiKanJour(mQiKanSearchResult.getYearArrayList().get(index - 1));
        }

    }

    /**
     * Steps forward one place in the year list. The shown year's position is found by text, and
     * the list switches to index + 1. For example, with years [A, B, C] and B shown at index 1,
     * index equals size − 2, so C is shown and the right arrow is turned off because C is the last
     * year. The left arrow is always enabled afterwards.
     */
    private void updateNextQiKanJour() {
        int index = -1;
        String year = mJourYearTextView.getText().toString();
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            for (int i = 0; i < mRecommendbookSearchResult.getYearArrayList().size(); i++) {
                if (year.equals(mRecommendbookSearchResult.getYearArrayList().get(i))) {
                    index = i;
                    break;
                }
            }
            if (index == mRecommendbookSearchResult.getYearArrayList().size() - 2) {
                mJourYearRightImageView.setEnabled(false);
            }
            mJourYearLeftImageView.setEnabled(true);
            updateQiKanJour(mRecommendbookSearchResult.getYearArrayList().get(index + 1));
        } else {
            for (int i = 0; i < mQiKanSearchResult.getYearArrayList().size(); i++) {
                if (year.equals(mQiKanSearchResult.getYearArrayList().get(i))) {
                    index = i;
                    break;
                }
            }
            if (index == mQiKanSearchResult.getYearArrayList().size() - 2) {
                mJourYearRightImageView.setEnabled(false);
            }
            mJourYearLeftImageView.setEnabled(true);
            updateQiKanJour(mQiKanSearchResult.getYearArrayList().get(index + 1));
        }

    }

    /**
     * Shows one year: sets the year text, clears the adapter and adds that year's issues with the
     * first one pre-selected. The item id used here is what mHandler's what 1 branch matches on,
     * so the two must stay in step.
     */
    private void updateQiKanJour(String year) {
        mJourYearTextView.setText(year);
        mJourDateListAdapter.removeAll();

        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            ArrayList<RecommendbookSearchResult.JourInfo> jourInfoArrayList = mRecommendbookSearchResult.getJourInfoArrayList(year);
            for (int i = 0; i < jourInfoArrayList.size(); i++) {
                RecommendbookSearchResult.JourInfo info = jourInfoArrayList.get(i);
                boolean selected = false;
                if (i == 0) {
                    selected = true;
                }
                // Recommend issues use their id as item id, and the label wraps the qi value in
                // fixed text.
                mJourDateListAdapter.addItem(new SimpleListItem(info.getId(), "第" + info.getQI() + "期", selected));
            }
            // Setting the adapter again makes the list redraw its rows from the refilled adapter.
            mJourDateListView.setAdapter(mJourDateListAdapter);
        } else {
            ArrayList<JourInfo> jourInfoArrayList = mQiKanSearchResult.getJourInfoArrayList(year);
            for (int i = 0; i < jourInfoArrayList.size(); i++) {
                JourInfo info = jourInfoArrayList.get(i);
                boolean selected = false;
                if (i == 0) {
                    selected = true;
                }
                // Normal issues use their date as both the item id and the label.
                mJourDateListAdapter.addItem(new SimpleListItem(info.getDate(), info.getDate(), selected));
            }
            mJourDateListView.setAdapter(mJourDateListAdapter);
        }
    }

    /**
     * Builds the single-entry rent list for a cloud add and records mCurId. Prefixing with ""
     * turns a null field into the text null. If the id is empty, an empty bean is still sent and
     * mCurId keeps its old value.
     */
    private List<BookShelfResourceDetailInfoBean> getRentInfo() {
        List<BookShelfResourceDetailInfoBean> beans = new ArrayList<BookShelfResourceDetailInfoBean>();
        BookShelfResourceDetailInfoBean bean = new BookShelfResourceDetailInfoBean();
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            if (mRecommendbookSearchResult != null && !TextUtils.isEmpty(mRecommendbookSearchResult.getId())) {
                // Recommend entries also carry is_recomment 1, so the shelf can tell them apart
                // from normal journals.
                bean.setBook_id("" + mRecommendbookSearchResult.getId());
                bean.setTitle("" + mRecommendbookSearchResult.getTitle());
                bean.setCoverPath("" + mRecommendbookSearchResult.getIco());
                bean.setIs_recomment("1");
                // The journal's code, which get_common_res asks for when the shelf tile opens it.
                bean.setBh("" + mRecommendbookSearchResult.getBh());
                // lastQi is the first year plus the last issue date from the detail reply. It is
                // empty if that reply listed no issues.
                bean.setQi("" + lastQi);
                mCurId = mRecommendbookSearchResult.getId();
            }
        } else {
            if (mQiKanSearchResult != null && !TextUtils.isEmpty(mQiKanSearchResult.getId())) {
                bean.setBook_id("" + mQiKanSearchResult.getId());
                bean.setTitle("" + mQiKanSearchResult.getTitleC());
                bean.setCoverPath("" + mQiKanSearchResult.getImgUrl());
                // Normal journals send img_url as the cover, while recommend entries send ico.
                bean.setQi("" + lastQi);
                mCurId = mQiKanSearchResult.getId();
            }
        }
        beans.add(bean);
        return beans;
    }

    /**
     * Builds the single-entry delete list, holding only the book id and type 1, and records mCurId
     * for mHandler. If the id is empty, the entry goes out with only its type set.
     */
    private List<BookShelfResourceDelInfoBean> getRemoveRentInfo() {
        List<BookShelfResourceDelInfoBean> beans = new ArrayList<BookShelfResourceDelInfoBean>();
        BookShelfResourceDelInfoBean bean = new BookShelfResourceDelInfoBean();

        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {

            if (mRecommendbookSearchResult != null && !TextUtils.isEmpty(mRecommendbookSearchResult.getId())) {
                bean.setBook_id("" + mRecommendbookSearchResult.getId());
                mCurId = mRecommendbookSearchResult.getId();
            }
        } else {
            if (mQiKanSearchResult != null && !TextUtils.isEmpty(mQiKanSearchResult.getId())) {
                bean.setBook_id("" + mQiKanSearchResult.getId());
                mCurId = mQiKanSearchResult.getId();
            }
        }
        bean.setType("1");
        beans.add(bean);
        return beans;
    }

    /**
     * The back key returns result code 2 and finishes, like the title-bar back arrow. The event is
     * still passed on to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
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
        super.onDestroy();
        // Dismisses the loading dialog as the activity is destroyed, so its window does not
        // outlive the activity.
        mLoadingDialog.dismiss();
    }

}
