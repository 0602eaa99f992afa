/*
 * Builds the app's main tabbed screen and runs a chain of background requests when it starts.
 * initData reads the saved login name and picks a fragment set, icons and labels by School_Key.
 * initView then builds one tab per fragment from those parallel lists, so initData must run first.
 * Each network callback parses JSON and posts message 4097 to mHandler with itself as msg.obj, and
 * the handler decides the next step from that. One chain checks the app version and can end in a
 * download. The other loads current borrow records, then reads and then writes cloud reminder
 * settings, with mCurOpt tracking which cloud step is running.
 */
package com.telrofen.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.telrofen.R;
import com.telrofen.activity.account.AccountFragment;
import com.telrofen.activity.account.SettingFragment;
import com.telrofen.activity.bookshelf.BookShelfFragment;
import com.telrofen.activity.order.OrderServiceFragment;
import com.telrofen.activity.resource.ResourceFragment;
import com.telrofen.activity.resource.SearchFragment;
import com.telrofen.activity.service.NewsFragment;
import com.telrofen.activity.service.ServiceFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.bll.LoginTask;
import com.telrofen.vo.account.BorrowInfoCurrentSearchResult;
import com.telrofen.vo.account.DownloadInfo;
import com.telrofen.vo.account.RequestCloudSettingBean;
import com.telrofen.vo.account.RequestCloudSettingGetBean;
import com.telrofen.vo.account.ResultCloudSettingBean;
import com.telrofen.vo.account.ReturnBookDetailInfoBean;
import com.telrofen.vo.account.ReturnBookInfoBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {

    /**
     * Public keys and a broadcast action name exposed for other code; nothing in this class reads
     * them.
     */
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.telrofen.mobilelib.seu.MESSAGE_RECEIVED_ACTION";
    /**
     * Static, so other code can check whether this screen is showing; onResume sets it and onPause
     * clears it.
     */
    public static boolean isForeground = false;
    private Dialog mDownloadDialog = null;
    /**
     * Holds the installed versionCode, set in checkVersion and compared with the server's code in
     * the 4097 branch.
     */
    private int mVision = 0;

    private FragmentTabHost mTabHost = null;
    private TabWidget mTabWidget = null;
    private DownloadInfo mDowninfo = null;

    private List<Fragment> mFragmentList = null;
    private List<Integer> mNormalImageIdList = null;
    private List<Integer> mSelectImageIdList = null;
    private List<String> mTabTextList = null;

    private Button mBookShelfEditDoneButton = null;
    private Button mBookShelfEditDeleteButton = null;
    private Button mBookShelfEditTopButton = null;
    private LinearLayout mBookShelfEditLinearLayout = null;
    /**
     * Central dispatcher for this screen; other code posts bookshelf edit begin and end through
     * the "HandlerId_Home" registration made in initView. Messages 4098 (request failures) and 18
     * (dialog cancel) reach the default branch and do nothing here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TelroFenDefines.Handler_BookShelfEditBegin:
                    mBookShelfEditLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case TelroFenDefines.Handler_BookShelfEditEnd:
                    mBookShelfEditLinearLayout.setVisibility(View.INVISIBLE);
                    break;
                // Posted with a one-minute delay by mAliasCallBack on result code 6002, so the
                // alias is set again.
                case 6:
                    setJPushAlias();
                    break;
                // Posted by the dialog's OK button built in createNormalAskWithTitleDialog.
                case 17:
                    downloadApp();
                    break;
                case 4097:
                    // msg.obj tells which callback finished, and the step that follows is chosen
                    // from it.
                    if (msg.obj == mDownloadCallBack) {
                        if (mDowninfo != null && !TextUtils.isEmpty(mDowninfo.getVersion())) {
                            // Only a strictly newer server build prompts; for example, installed
                            // 12 and server 13 shows the dialog, while 13 and 13 does not.
                            if (mVision < mDowninfo.getCode()) {
                                showDownloaddialog();
                            }
                        }
                    } else if (msg.obj == mBorrowCurrentCallBack) {
                        // With no current loans the cloud sync stops here and no settings request
                        // is sent.
                        if (mCurrentBorrowArrayList.size() > 0) {
                            requestCloudSetting(null, requestGetBean);
                        }
                    } else if (msg.obj == mCloudSettingCallBack) {
                        // After the "get" step has stored the server's settings, the "set" step
                        // runs. The set step changes mCurOpt to Opt_Set, so its own success
                        // message ends the chain instead of looping.
                        if (mCurOpt.equals(Opt_Get))
                            requestCloudSetting(requestSetBean, null);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 极光推送别名回调类
     */
    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        // Result 0 only logs. Result 6002 schedules message 6 after 1000 * 60 = 60000 ms, which
        // repeats the attempt for as long as that code comes back. Every other code is only
        // logged.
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
                    break;
            }
        }
    };

    /**
     * 极光推送：为极光推送设置用户唯一标识符
     */
    private void setJPushAlias() {
        // Without a saved login name no alias is registered.
        if (!TextUtils.isEmpty(userName)) {
            // The alias is the school key followed by the user name, so the same user name at two
            // schools gives two different aliases.
            String alias = (TelroFenDefines.School_Key + userName);
            JPushInterface.setAlias(this, alias, mAliasCallBack);
        }
    }

    /**
     * Parses the update check answer from checkVersion. Message 4097 is posted even when parsing
     * fails.
     */
    private IHttpRequestListener mDownloadCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jObject = new JSONObject(value);
                int errorCode = jObject.getInt("error_code");
                // mDowninfo is created only for error_code 0 with a "content" key. Its fields are
                // filled only when the array has at least one entry, and only the first entry is
                // used.
                if (errorCode == 0 && jObject.has("content")) {
                    JSONArray jArray = jObject.optJSONArray("content");
                    mDowninfo = new DownloadInfo();
                    if (jArray != null && jArray.length() > 0) {
                        JSONObject obj = (JSONObject) jArray.get(0);
                        mDowninfo.setId(obj.getInt("id"));
                        mDowninfo.setCreate_time(obj.getString("create_time"));
                        mDowninfo.setVersion(obj.getString("version"));
                        mDowninfo.setCode(obj.getInt("code"));
                        mDowninfo.setPath(obj.getString("path"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 4097;
            msg.obj = mDownloadCallBack;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 展示下载操作界面
     */
    private void showDownloaddialog() {
        // The first text goes to the dialog's main text view and the second, carrying the server
        // version, goes to its title view.
        mDownloadDialog = createNormalAskWithTitleDialog(this, mHandler, "是否立即升级", "发现新版本V" + mDowninfo.getVersion());
        mDownloadDialog.show();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete and top clicks are forwarded to the handler registered as
            // "HandlerId_BookShelf". A done click also hides the edit bar and tells that handler
            // that editing has ended.
            if (v == mBookShelfEditDoneButton) {
                mBookShelfEditLinearLayout.setVisibility(View.INVISIBLE);
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(TelroFenDefines.Handler_BookShelfEditEnd);
            } else if (v == mBookShelfEditDeleteButton) {
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(TelroFenDefines.Handler_BookShelfEditDelete);
            } else if (v == mBookShelfEditTopButton) {
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(TelroFenDefines.Handler_BookShelfEditTop);
            }
        }
    };

    /**
     * Shared between mBorrowCurrentCallBack, which refills it, the 4097 branch, which checks its
     * size, and getBooks, which turns it into the upload payload.
     */
    private ArrayList<BorrowInfoCurrentSearchResult> mCurrentBorrowArrayList = new ArrayList<BorrowInfoCurrentSearchResult>();
    private IHttpRequestListener mBorrowCurrentCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                // Cleared before parsing, so a failed or empty answer leaves no entries from an
                // earlier response.
                mCurrentBorrowArrayList.clear();
                JSONObject jObject = new JSONObject(value);
                int errorCode = jObject.getInt("error_code");
                if (errorCode == 0 && jObject.has("content")) {
                    JSONArray jArray = jObject.getJSONArray("content");
                    // getString and getInt throw on any missing key, which jumps to the catch. In
                    // that case message 4097 is never posted and the cloud sync does not start.
                    for (int i = 0; i < jArray.length(); i++) {
                        BorrowInfoCurrentSearchResult borrowInfo = new BorrowInfoCurrentSearchResult();
                        JSONObject obj = (JSONObject) jArray.get(i);
                        borrowInfo.setTitle(obj.getString("title"));
                        borrowInfo.setUrl(obj.getString("url"));
                        borrowInfo.setAuthor(obj.getString("author"));
                        borrowInfo.setBeginTime(obj.getString("begin_time"));
                        borrowInfo.setEndTime(obj.getString("end_time"));
                        borrowInfo.setType(obj.getString("type"));
                        borrowInfo.setBarCode(obj.getString("bar_code"));
                        borrowInfo.setBookStore(obj.getString("book_store"));
                        borrowInfo.setMarcNo(obj.getString("marc_no"));
                        borrowInfo.setRentNum(obj.getInt("re_rent_num"));
                        borrowInfo.setFj(obj.getString("fj"));
                        borrowInfo.setXjzt(obj.getString("xjzt"));
                        borrowInfo.setCheck(obj.getString("check"));
                        borrowInfo.setISBN(obj.getString("isbn"));
                        mCurrentBorrowArrayList.add(borrowInfo);
                    }
                }
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mBorrowCurrentCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Cloud sync state. mCurOpt records whether the last cloud request was a get or a set.
     * resultCloudSettingBean keeps the server's answer so the following set request can send the
     * same choices back.
     */
    private String req_type = "";
    private String userName = "";
    private final String Opt_Get = "get";
    private final String Opt_Set = "set";
    private String mCurOpt = Opt_Get;
    private RequestCloudSettingBean requestSetBean = new RequestCloudSettingBean();
    private RequestCloudSettingGetBean requestGetBean = new RequestCloudSettingGetBean();
    private ResultCloudSettingBean resultCloudSettingBean = new ResultCloudSettingBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initData();
        initView();

        // The update check runs only for schools listed in UpdateSchools.
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key)) {
            checkVersion();
        }

        // Borrow sync and push alias run only for schools listed in JPushSchools, and only once a
        // login name is saved.
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key) && !TextUtils.isEmpty(userName)) {
            requestBooks();  //获取借阅信息，随后同步到云端，便于后期推送
            setJPushAlias();  //开启极光推送服务
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
        String loginInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        // The saved login string is split on "%%". Only the first part is used, as the user name.
        String[] infos = loginInfo.split("%%");
        if (infos != null && infos.length > 0) {
            userName = infos[0];
        }

        mFragmentList = new ArrayList<Fragment>();
        // The fragment order here decides the tab order. The icon and label lists built below are
        // read by the same index, so all three lists must stay the same length. For School_Shift
        // that length is five, and for the other listed schools it is four.
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu) || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)) {
            mFragmentList.add(new ResourceFragment());
            mFragmentList.add(new BookShelfFragment());
            mFragmentList.add(new ServiceFragment());
            mFragmentList.add(new AccountFragment());
        } else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)) {
            mFragmentList.add(new SearchFragment());
            mFragmentList.add(new BookShelfFragment());
            mFragmentList.add(new NewsFragment());
            mFragmentList.add(new OrderServiceFragment());
            mFragmentList.add(new AccountFragment());
        } else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
                || TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)) {
            mFragmentList.add(new ResourceFragment());
            mFragmentList.add(new BookShelfFragment());
            mFragmentList.add(new NewsFragment());
            mFragmentList.add(new AccountFragment());
        } else if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)) {
            mFragmentList.add(new ResourceFragment());
            mFragmentList.add(new BookShelfFragment());
            mFragmentList.add(new NewsFragment());
            mFragmentList.add(new SettingFragment());
        }

        mNormalImageIdList = new ArrayList<Integer>();
        mNormalImageIdList.add(R.drawable.home_tab_resource_normal);
        mNormalImageIdList.add(R.drawable.home_tab_bookshelf_normal);
        mNormalImageIdList.add(R.drawable.home_tab_service_normal);
        // Only School_Shift gets the extra order icon, which keeps this list at five entries, the
        // same as its five fragments.
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)) {
            mNormalImageIdList.add(R.drawable.home_tab_order_normal);
        }
        mNormalImageIdList.add(R.drawable.home_tab_account_normal);

        mSelectImageIdList = new ArrayList<Integer>();
        mSelectImageIdList.add(R.drawable.home_tab_resource_selected);
        mSelectImageIdList.add(R.drawable.home_tab_bookshelf_selected);
        mSelectImageIdList.add(R.drawable.home_tab_service_selected);
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)) {
            mSelectImageIdList.add(R.drawable.home_tab_order_selected);
        }
        mSelectImageIdList.add(R.drawable.home_tab_account_selected);

        mTabTextList = new ArrayList<String>();
        mTabTextList.add(getString(R.string.home_tab_resource));
        mTabTextList.add(getString(R.string.home_tab_bookshelf));
        // For School_Shift, two labels are added here so the label list reaches five. Every other
        // school gets one label here and ends with four.
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)) {
            mTabTextList.add(getString(R.string.home_tab_press));
            mTabTextList.add(getString(R.string.home_tab_service));
        } else {
            mTabTextList.add(getString(R.string.home_tab_news));
        }
        // School_Ccsu uses a settings label in the last slot, matching its SettingFragment.
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)) {
            mTabTextList.add(getString(R.string.home_tab_setting));
        } else {
            mTabTextList.add(getString(R.string.home_tab_account));
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // With no session stored, a LoginTask is started. requestBooks reads the same session and
        // sends nothing if none is present when it runs.
        String session = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (session == null) {
            LoginTask loginTask = new LoginTask(HomeActivity.this);
            loginTask.execute();
        }

        // Registers mHandler so other screens can reach it by this id.
        HandlerOpt.getInstance().setHandler("HandlerId_Home", mHandler);

        mBookShelfEditLinearLayout = (LinearLayout) findViewById(R.id.activity_home_bookshelf_edit_linearlayout_edit);
        mBookShelfEditTopButton = (Button) findViewById(R.id.activity_home_bookshelf_edit_btn_top);
        mBookShelfEditDeleteButton = (Button) findViewById(R.id.activity_home_bookshelf_edit_btn_delete);
        mBookShelfEditTopButton.setOnClickListener(mOnClickListener);
        mBookShelfEditDeleteButton.setOnClickListener(mOnClickListener);
        mBookShelfEditLinearLayout.setOnClickListener(mOnClickListener);

        final int selectedTextColor = getResources().getColor(R.color.textcolor_filter);
        final int unselectedTextColor = getResources().getColor(R.color.textcolor_696969);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(HomeActivity.this, getSupportFragmentManager(), R.id.realtabcontent);
        final int count = mFragmentList.size();
        mTabWidget = mTabHost.getTabWidget();
        mTabWidget.setBackgroundResource(R.drawable.bg_tabitem);

        for (int i = 0; i < count; i++) {
            // The label text is also used as the tab id.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTextList.get(i)).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentList.get(i).getClass(), null);
            // Clears the dividers drawn between tab items.
            mTabHost.getTabWidget().setDividerDrawable(null);

            // On every tab change all tab items are repainted: the current one gets its selected
            // icon and color, and the rest get their normal ones. The icons are looked up by the
            // same index used to build the tabs.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    for (int i = 0; i < mTabWidget.getChildCount(); i++) {
                        View view = mTabWidget.getChildAt(i);
                        ImageView imageView = (ImageView) view.findViewById(R.id.tabitem_vertical_imagetext_imageview);
                        TextView textView = (TextView) view.findViewById(R.id.tabitem_vertical_imagetext_textview);
                        if (mTabHost.getCurrentTab() == i) {
                            imageView.setImageResource(mSelectImageIdList.get(i));
                            textView.setTextColor(selectedTextColor);
                        } else {
                            imageView.setImageResource(mNormalImageIdList.get(i));
                            textView.setTextColor(unselectedTextColor);
                        }
                    }
                }
            });
            // Marks the first tab as selected directly, once it has been added, so the starting
            // tab is highlighted.
            if (i == 0) {
                ImageView imageView = (ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tabitem_vertical_imagetext_imageview);
                TextView textView = (TextView) mTabWidget.getChildAt(0).findViewById(R.id.tabitem_vertical_imagetext_textview);
                imageView.setImageResource(mSelectImageIdList.get(0));
                textView.setTextColor(selectedTextColor);
            }
        }
    }

    /**
     * 获取当前借阅信息，供云端推送规则使用
     */
    private void requestBooks() {
        // Asks for the current loans (act 1) using the stored session. The reply goes to
        // mBorrowCurrentCallBack.
        HashMap<String, Object> param = new HashMap<String, Object>();
        String session = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (session == null) {
            return;
        }
        param.put("action", "get_borrow_record");
        param.put("school_bh", TelroFenDefines.School_Key);
        param.put("session", session);
        param.put("act", 1);
        HttpRequestInfo request = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mBorrowCurrentCallBack);
        HttpRequestThread.getInstance().appendQueue(request);
    }

    /**
     * 为json串生产实体bean
     */
    private ReturnBookInfoBean getBooks() {
        ReturnBookInfoBean borrowBookInfoBean = new ReturnBookInfoBean();
        List<ReturnBookDetailInfoBean> list = new ArrayList<ReturnBookDetailInfoBean>();
        for (int i = 0; i < mCurrentBorrowArrayList.size(); i++) {
            BorrowInfoCurrentSearchResult borrowInfo = mCurrentBorrowArrayList.get(i);
            // Each loan becomes one entry holding its marc number, the fixed value "1" and the end
            // time. The + "" turns each value into a String, and a null becomes the text "null".
            ReturnBookDetailInfoBean bookDetailInfoBean = new ReturnBookDetailInfoBean(borrowInfo.getMarcNo() + "", "1", borrowInfo.getEndTime() + "");
            list.add(bookDetailInfoBean);
        }
        borrowBookInfoBean.setList(list);
        return borrowBookInfoBean;
    }

    /**
     * 为云端推送规则推送当前借阅书籍信息
     */
    private String getRentInfo() {
        ReturnBookInfoBean borrowBookInfoBean = getBooks();
        Gson gson = new Gson();
        // The Gson output is trimmed to keep only the inner value. The first 8 characters and the
        // final character are dropped, so for a 20-character string, characters 8 to 18 remain.
        String json = gson.toJson(borrowBookInfoBean);
        if (!TextUtils.isEmpty(json.replace(" ", ""))) {
            json = json.substring(8, json.length() - 1);
        }
        Log.i("kiki", "json-->" + json);
        return json;
    }

    /**
     * 向云端同步提醒事宜
     *
     * @param setUserSettingBean 设置提醒类
     * @param getUserSettingBean 获取设置项类
     */
    private void requestCloudSetting(RequestCloudSettingBean setUserSettingBean, RequestCloudSettingGetBean getUserSettingBean) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // Without a user name nothing is sent and mCurOpt stays as it was.
        if (!TextUtils.isEmpty(userName)) {
            String json = "";
            if (setUserSettingBean != null) {  //设置
                // req_type "0" marks a write. mCurOpt becomes Opt_Set, which the 4097 branch reads
                // to stop the chain.
                mCurOpt = Opt_Set;
                setUserSettingBean.setUsername(userName);
                setUserSettingBean.setBh(TelroFenDefines.School_Key);
                setUserSettingBean.setReq_type("0");
                // If the earlier get step returned a non-empty jour_notice, the server's choices
                // are sent back with the fresh loan list. A readable on or off text for each
                // choice is also saved to preferences, where "1" counts as on.
                if (resultCloudSettingBean != null && !TextUtils.isEmpty(resultCloudSettingBean.getJour_notice())) {  //提醒已启动
                    setUserSettingBean.setRent(getRentInfo());
                    setUserSettingBean.setReturn_date_notice(resultCloudSettingBean.getReturn_date_notice());
                    setUserSettingBean.setJour_notice(resultCloudSettingBean.getJour_notice());
                    setUserSettingBean.setReturn_notice(resultCloudSettingBean.getReturn_notice());
                    setUserSettingBean.setNewbook_notice(resultCloudSettingBean.getNewbook_notice());
                    setUserSettingBean.setNews_notice(resultCloudSettingBean.getNews_notice());
                    setUserSettingBean.setSys_notice(resultCloudSettingBean.getSys_notice());
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewBook", "1".equals(resultCloudSettingBean.getJour_notice()) ? "入馆通知开启" : "入馆通知关闭");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_Magazine", "1".equals(resultCloudSettingBean.getJour_notice()) ? "期刊更新通知开启" : "期刊更新通知关闭");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_BackBook", "1".equals(resultCloudSettingBean.getReturn_notice()) ? "还书提醒开启" : "还书提醒关闭");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewBookOrder", "1".equals(resultCloudSettingBean.getNewbook_notice()) ? "新书订阅开启" : "新书订阅关闭");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewsLectures", "1".equals(resultCloudSettingBean.getNews_notice()) ? "新闻讲座开启" : "新闻讲座关闭");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_SystemMsg", "1".equals(resultCloudSettingBean.getSys_notice()) ? "系统消息开启" : "系统消息关闭");
                } else {
                    // With no stored server settings, every notice is turned on and
                    // return_date_notice is set to "7". The matching "on" texts are saved to
                    // preferences.
                    setUserSettingBean.setRent(getRentInfo());
                    setUserSettingBean.setReturn_date_notice("7");
                    setUserSettingBean.setJour_notice("1");
                    setUserSettingBean.setReturn_notice("1");
                    setUserSettingBean.setNewbook_notice("1");
                    setUserSettingBean.setNews_notice("1");
                    setUserSettingBean.setSys_notice("1");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewBook", "入馆通知开启");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_Magazine", "期刊更新通知开启");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_BackBook", "还书提醒开启");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewBookOrder", "新书订阅开启");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_NewsLectures", "新闻讲座开启");
                    SharedPrefsUtil.putValue(HomeActivity.this, "SharedPreferences_NotifySetting_SystemMsg", "系统消息开启");
                }
                json = new Gson().toJson(setUserSettingBean);
            } else if (getUserSettingBean != null) {  //获取
                // req_type "1" marks a read of the user's current settings.
                mCurOpt = Opt_Get;
                getUserSettingBean.setUsername(userName);
                getUserSettingBean.setBh(TelroFenDefines.School_Key);
                getUserSettingBean.setReq_type("1");
                json = new Gson().toJson(getUserSettingBean);
            }
            Log.i("kiki", "json-->" + json);
            // The JSON is sent as form field "data" to the post_cloud_setting action. The reply
            // goes to mCloudSettingCallBack.
            param.add(new BasicNameValuePair("data", json));
            HttpPostInfo request = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param, mCloudSettingCallBack);
            HttpPostThread.getInstance().appendQueue(request);
        }
    }

    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jObject = new JSONObject(value);
                int errorCode = jObject.getInt("error_code");
                // Only error_code 0 posts 4097. Any other code ends the chain silently.
                if (errorCode == 0) {
                    if (jObject.has("content")) {
                        JSONArray jArray = jObject.optJSONArray("content");
                        if (jArray != null && jArray.length() > 0) {
                            // optString returns an empty string for a missing key, so absent
                            // fields clear the stored values rather than throwing. A reply without
                            // "content" still posts 4097 and leaves resultCloudSettingBean
                            // unchanged.
                            JSONObject obj = jArray.optJSONObject(0);
                            resultCloudSettingBean.setId(obj.optString("id"));
                            resultCloudSettingBean.setBh(obj.optString("bh"));
                            resultCloudSettingBean.setUsername(obj.optString("username"));
                            resultCloudSettingBean.setJour_notice(obj.optString("jour_notice"));
                            resultCloudSettingBean.setNewbook_notice(obj.optString("newbook_notice"));
                            resultCloudSettingBean.setReturn_date_notice(obj.optString("return_date_notice"));
                            resultCloudSettingBean.setReturn_notice(obj.optString("return_notice"));
                            resultCloudSettingBean.setNews_notice(obj.optString("news_notice"));
                            resultCloudSettingBean.setSys_notice(obj.optString("sys_notice"));
                        }
                    }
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
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 为界面底部添加一个选项
     */
    private View getTabItemView(int index) {
        // Inflates one tab item with its normal icon and label for the given index. The index must
        // be valid for both the icon and label lists.
        View view = LayoutInflater.from(this).inflate(R.layout.tabitem_vertical_imagetext, null);

        ImageView mImageView = (ImageView) view.findViewById(R.id.tabitem_vertical_imagetext_imageview);
        mImageView.setImageResource(mNormalImageIdList.get(index));

        TextView mTextView = (TextView) view.findViewById(R.id.tabitem_vertical_imagetext_textview);
        mTextView.setText(mTabTextList.get(index));
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen as a new task instead of finishing, so this activity stays
        // alive behind it. Returning false reports the key as not consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent i = new Intent(Intent.ACTION_MAIN);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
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
        // Together with onPause, this keeps isForeground accurate and pairs the MobclickAgent
        // resume and pause calls for the analytics session.
        isForeground = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkVersion() {
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            // versionCode of this installed package, compared later with the code the server sends
            // back.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mVision = info.versionCode;

        // Asks for the latest app build for this school. The reply goes to mDownloadCallBack.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_apk_update");
        param.put("school_bh", TelroFenDefines.School_Key);
        HttpRequestInfo request = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mDownloadCallBack);
        HttpRequestThread.getInstance().appendQueue(request);
    }

    /**
     * Builds a confirm dialog that reports the choice through the given handler with the dialog as
     * msg.obj. Cancel posts 18 and hides the dialog itself, while OK posts 17 and leaves hiding to
     * downloadApp.
     */
    private Dialog createNormalAskWithTitleDialog(Context context, final Handler handler, String msg, String title) {
        final Dialog dialog = new Dialog(context, R.style.customdialog);
        final Handler handlerFinal = handler;

        RelativeLayout layoutAsk = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_setting_dialog_normal_ask, null);

        TextView dialogMsg = (TextView) layoutAsk.findViewById(R.id.dialog_normal_ask_textview_main);
        dialogMsg.setText(msg);

        TextView dialogtitle = (TextView) layoutAsk.findViewById(R.id.dialog_normal_ask_title);
        dialogtitle.setText(title);

        Button buttonCancle = (Button) layoutAsk.findViewById(R.id.dialog_normal_ask_cancle_button);
        Button buttonOk = (Button) layoutAsk.findViewById(R.id.dialog_normal_ask_ok_button);

        buttonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);
                dialog.hide();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);
            }
        });

        // Back and outside touches do not close it, so one of the two buttons has to be pressed.
        dialog.setCancelable(false);
        dialog.setContentView(layoutAsk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return dialog;
    }

    private void downloadApp() {
        // Hides the dialog and queues a download of the path from the update answer. Mobile data
        // and Wi-Fi are both allowed.
        mDownloadDialog.hide();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(mDowninfo.getPath());
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file goes to the given relative path under the public Downloads directory.
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "Trinea/Library.apk");
        // This second call replaces the earlier visibility setting, so the notification shows
        // during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }
}
