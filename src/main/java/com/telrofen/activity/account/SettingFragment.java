/*
 * Builds the account settings screen: it shows the user name and the size of a download cache
 * folder, stores a picture-download preference, clears the cache and handles login and logout.
 * Login state comes from two sources: the "SharedPreferences_LoginInfo" preference decides the
 * name label and the icon tap, while the User_Key in DataStoreOpt decides the login button text.
 * Tapping the icon, or returning from another activity, queues a "get_user_info" request. Its
 * listener parses the reply and posts a message to mHandler, which hides the loading dialog, shows
 * the name and may open UserInfoActivity. onActivityCreated must run first, because it finds the
 * views and creates mLoadingDialog, which onStart and later callbacks use.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UserInfoSearchResult;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
    private final String UnLogin = "未登录";
    /**
     * Set only by onActivityResult and cleared by the next successful user-info reply; while true,
     * that reply updates the name label instead of opening UserInfoActivity.
     */
    private boolean loginflag = false;
    private View mView = null;
    private TextView mUserNameTextView = null;
    private ImageView mUserIconImageView = null;
    private UserInfoSearchResult mUserInfoSearchResult = null;
    private Dialog mLoadingDialog = null;
    private LinearLayout borrowQueryLL = null;

    private Switch mPicddownload = null;
    private View mClearDataView = null;
    private TextView mCashSizeTV = null;
    /**
     * Preformatted text shown in mCashSizeTV; it keeps its last value when recomputing the size
     * throws.
     */
    private String mCashsize = "0.0B";
    /**
     * Resolved once, when the fragment is constructed, so the cache folder does not follow later
     * storage changes.
     */
    private String mFilepath = Environment.getExternalStorageDirectory()
            + "/MobileLib/download/";
    private View mReceiverSetView = null;
    private View mFeedBackView = null;
    private View mAboutView = null;
    private View mCheckUpdateView = null;
    private Button mLoginBtn = null;
    private final String mLogin = "登录";
    private final String mLogout = "安全退出";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container, and Android throws when a
        // view that has a parent is added again, so it is detached first.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_setting, container, false);

        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initView, because initView copies mCashsize into the size
        // label; updateLoginState needs mLoginBtn, which initView finds.
        initData();
        initView();
        updateLoginState();
    }

    /**
     * Measures the cache folder and formats the size for display; any failure falls back to "0.0B"
     * so the label always has text.
     */
    private void initData() {
        try {
            mCashsize = FileOpt.formetFileSize(FileOpt
                    .getFileSize(new File(mFilepath)));
        } catch (Exception e) {
            mCashsize = "0.0B";
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面控件及事件
     */
    private void initView() {
        updateTitle(mView, "我的");
        mUserNameTextView = (TextView) mView.findViewById(R.id.fragment_setting_textview_username);
        mUserIconImageView = (ImageView) mView.findViewById(R.id.fragment_setting_imageview_usericon);
        borrowQueryLL = (LinearLayout) mView.findViewById(R.id.fragment_setting_borrowquery);
        mPicddownload = (Switch) mView
                .findViewById(R.id.activity_cmn_setting_switchbtn_downloadpic);
        mClearDataView = mView
                .findViewById(R.id.activity_cmn_setting_rl_clean_data);
        mCashSizeTV = (TextView) mView
                .findViewById(R.id.activity_cmn_setting_textview_cookies);
        mCashSizeTV.setText(mCashsize);
        mReceiverSetView = mView
                .findViewById(R.id.activity_cmn_setting_receiver_new_notify);
        mFeedBackView = mView
                .findViewById(R.id.activity_cmn_setting_relativelayout_suggest);
        mAboutView = mView
                .findViewById(R.id.activity_cmn_setting_relativelayout_about);
        mCheckUpdateView = mView
                .findViewById(R.id.activity_cmn_setting_relativelayout_update);
        mLoginBtn = (Button) mView
                .findViewById(R.id.activity_cmn_setting_button_logout);
        mUserIconImageView.setOnClickListener(mOnClickListener);
        borrowQueryLL.setOnClickListener(mOnClickListener);
        mReceiverSetView.setOnClickListener(mOnClickListener);
        mFeedBackView.setOnClickListener(mOnClickListener);
        mAboutView.setOnClickListener(mOnClickListener);
        mCheckUpdateView.setOnClickListener(mOnClickListener);
        mLoginBtn.setOnClickListener(mOnClickListener);
        // A missing preference reads as "", so the switch starts unchecked unless the stored value
        // is exactly "Const_PicDownloadSetting_Cannot".
        if (SharedPrefsUtil.getValue(getActivity(),
                "SharedPreferences_PicdownloadSetting", "").equals(
                "Const_PicDownloadSetting_Cannot")) {
            mPicddownload.setChecked(true);
        } else {
            mPicddownload.setChecked(false);
        }
        mPicddownload
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked stores the "Cannot" value and unchecked stores the "Can" value,
                        // matching how the initial state is read above.
                        if (isChecked) {
                            SharedPrefsUtil
                                    .putValue(getActivity(),
                                            "SharedPreferences_PicdownloadSetting",
                                            "Const_PicDownloadSetting_Cannot");
                        } else {
                            SharedPrefsUtil
                                    .putValue(getActivity(),
                                            "SharedPreferences_PicdownloadSetting",
                                            "Const_PicDownloadSetting_Can");
                        }
                    }
                });
        mClearDataView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The folder is deleted and then measured again, so the label shows what is
                // actually left rather than assuming zero.
                FileOpt.deleteFile(new File(mFilepath));

                // If measuring throws, mCashsize keeps its previous text, so the label can still
                // show the old size while the toast reports success.
                try {
                    mCashsize = FileOpt.formetFileSize(FileOpt
                            .getFileSize(new File(mFilepath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCashSizeTV.setText(mCashsize);
                Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
            }
        });
        // Created once per view setup; queryUserInfo, updateData and the handler all show or hide
        // this same dialog.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }

    /**
     * 更新用户名
     */
    private void updateData() {
        // The stored login info is a "%%"-separated string, and its part count decides the label.
        String loginInfo = SharedPrefsUtil.getValue(getActivity(),
                "SharedPreferences_LoginInfo", "");

        if (loginInfo.isEmpty()) {
            mUserNameTextView.setText(UnLogin);
        } else if(loginInfo.split("%%").length == 3){
            mUserNameTextView.setText(loginInfo.split("%%")[2]);
        }else if(loginInfo.split("%%").length == 2){
            mUserNameTextView.setText("");
        }
        // Runs on every onStart and after logout, so a dialog left showing by an earlier request
        // is always closed here.
        mLoadingDialog.hide();
    }

    private void updateLoginState() {
        // The button text is later compared in the click listener to decide between login and
        // logout, so it must match mLogin or mLogout exactly.
        String userKey = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.User_Key);
        if (userKey == null) {
            mLoginBtn.setText(mLogin);
        } else {
            mLoginBtn.setText(mLogout);
        }
    }

    /*
     * 退出极光推送
     */
    public void signOutJPush() {
        // 退出极光推送
        Set<String> set = new HashSet<>();
        // An empty alias with an empty tag set replaces the alias and tags registered for this
        // device, so it stops receiving pushes addressed to this user.
        JPushInterface.setAliasAndTags(getActivity(), "", set, null);
    }

    /**
     * 跳转至设置界面
     */
    @Override
    public void onRightImageViewClicked(View v) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Refreshed on every start, so changes made in LoginActivity or elsewhere show up when the
        // user comes back.
        updateData();
        updateLoginState();
    }


    private void queryUserInfo() {
        HashMap params = new HashMap();
        String session = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.Session_Key);
        // Without a session the request is not sent and the dialog is not shown, so nothing later
        // needs to hide it.
        if (session == null) {
            Toast.makeText(getActivity(), "请在设置中重新登录！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            mLoadingDialog.show();
            params.put("action", "get_user_info");
            params.put("school_bh", TelroFenDefines.School_Key);
            params.put("session", session);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                    TelroFenDefines.HttpUrl, params, mUserInfoCallBack);
            // The request runs from a queue; its reply reaches mUserInfoCallBack, which must not
            // touch views directly and instead posts to mHandler.
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }

    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, and every view update posted by the HTTP callback runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    // Only messages whose obj is this listener are handled as user-info replies,
                    // so other senders using the same code are ignored.
                    if (msg.obj == mUserInfoCallBack) {
                        mLoadingDialog.hide();
                        // arg1 is 0 when the user tapped the icon, which opens the detail screen,
                        // and 1 after onActivityResult, which only refreshes the name.
                        if (msg.arg1 == 0){
                            Intent activityData = new Intent(getActivity(),
                                    UserInfoActivity.class);
                            activityData.putExtra(
                                    "IntentParam_User1",
                                    "Data_UserInfo");
                            // The label is updated before the new activity starts, so it is
                            // already current when the user comes back.
                            updateUserInfo();
                            startActivity(activityData);
                        }else {
                            updateUserInfo();
                        }
                    }
                    break;
                case 4098:
                    // Failure messages carry the raw response text in obj; this branch only closes
                    // the dialog.
                    String caption = (String) msg.obj;

                    mLoadingDialog.hide();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Parses the user-info JSON on the request thread, stores the result in DataStoreOpt under
     * "Data_UserInfo" for UserInfoActivity, and reports to mHandler with code 4097 on success or
     * 4098 on any error.
     */
    private IHttpRequestListener mUserInfoCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int aCode = jsonObject.getInt("error_code");
                // A non-zero error_code posts the failure message, so the handler only hides the
                // dialog for this response.
                if (aCode == 0) {
                    JSONArray aJSONArray = jsonObject.getJSONArray("content");
                    // A new result object is built for each array element, so with several
                    // elements only the last is kept; an empty array keeps the previous result,
                    // which may be null.
                    for (int i = 0; i < aJSONArray.length(); i++) {
                        mUserInfoSearchResult = new UserInfoSearchResult();
                        JSONObject info = (JSONObject) aJSONArray.get(i);
                        // getString throws JSONException for a missing key, which skips the rest
                        // of the parsing and posts the failure message instead.
                        mUserInfoSearchResult.setZjh(info.getString("zjh"));
                        mUserInfoSearchResult.setName(info.getString("name"));
                        mUserInfoSearchResult.setSex(info.getString("sex"));
                        mUserInfoSearchResult.setDztm(info.getString("dztm"));
                        mUserInfoSearchResult.setBirthday(info
                                .getString("birthday"));
                        mUserInfoSearchResult.setIdn(info.getString("idn"));
                        mUserInfoSearchResult
                                .setAuType(info.getString("au_type"));
                        mUserInfoSearchResult.setRclass(info
                                .getString("rclass"));
                        mUserInfoSearchResult.setDegree(info
                                .getString("degree"));
                        mUserInfoSearchResult.setAcademy(info
                                .getString("academy"));
                        mUserInfoSearchResult.setPro(info.getString("pro"));
                        mUserInfoSearchResult.setPt(info.getString("pt"));
                        mUserInfoSearchResult.setJob(info.getString("job"));
                        mUserInfoSearchResult.setAddr(info.getString("addr"));
                        mUserInfoSearchResult.setPostCode(info
                                .getString("post_code"));
                        mUserInfoSearchResult.setTel(info.getString("tel"));
                        mUserInfoSearchResult
                                .setMobile(info.getString("mobile"));
                        mUserInfoSearchResult
                                .setIsCk(info.getString("is_ck"));
                        mUserInfoSearchResult.setMail(info.getString("mail"));
                        mUserInfoSearchResult.setBzr(info.getString("bzr"));
                        mUserInfoSearchResult.setSxr(info.getString("sxr"));
                        mUserInfoSearchResult.setSxrq(info.getString("sxrq"));
                        mUserInfoSearchResult.setYj(info.getString("yj"));
                        mUserInfoSearchResult.setSxf(info.getString("sxf"));
                        mUserInfoSearchResult.setLjjs(info.getString("ljjs"));
                        mUserInfoSearchResult.setWzzt(info.getString("wzzt"));
                        mUserInfoSearchResult.setQkzt(info.getString("qkzt"));
                        mUserInfoSearchResult.setXb(info.getString("xb"));
                    }
                    // The store entry is created and then filled; UserInfoActivity gets only the
                    // key "Data_UserInfo" in its intent and presumably reads the object from here.
                    DataStoreOpt.getInstance().createDataStore(
                            "Data_UserInfo", "Object");
                    DataStoreOpt.getInstance().updateDataStore(
                            "Data_UserInfo", mUserInfoSearchResult);
                    // The flag is read and reset in one step, so one onActivityResult affects only
                    // the next successful reply.
                    int loginArg = loginflag ? 1 : 0;
                    loginflag =false;
                    Message message = new Message();
                    message.what = 4097;
                    message.arg1 = loginArg;
                    message.obj = mUserInfoCallBack;
                    mHandler.sendMessage(message);
                } else {
                    // The raw body is passed along so the handler receives the server text with
                    // the failure code.
                    mHandler.obtainMessage(4098, value).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.obtainMessage(4098, value).sendToTarget();
            }
        }

        @Override
        public void onFailure(String value) {
            // Transport failures use the same failure code as server or parse errors, so the
            // handler treats them alike.
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    private void updateUserInfo() {
        // Stays unchanged until the first successful parse, because the result is null before it.
        if (mUserInfoSearchResult != null) {
            mUserNameTextView.setText(mUserInfoSearchResult.getName());
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves every clickable row, telling them apart by view identity.
            if (view == mUserIconImageView) {
                String loginInfo = SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_LoginInfo", "");

                // An empty login-info preference means no saved login, so the login screen opens
                // in manual mode instead of querying the server.
                if (loginInfo.isEmpty()) {
                    Intent loginact = new Intent(getActivity(), LoginActivity.class);
                    loginact.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(loginact);
                } else {
                    queryUserInfo();
                }
            } else if(view == borrowQueryLL) {
                Intent intent = new Intent(getActivity(), BorrowQueryActivity.class);
                startActivity(intent);
            } else if (view == mReceiverSetView) {
                // The receive-notification screen opens only for the School_Nju configuration; for
                // other schools the tap does nothing.
                if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)) {
                    Intent it = new Intent(getActivity(), ReceiveNotifyActivity.class);
                    startActivity(it);
                }
            } else if (view == mFeedBackView) {
                Intent it = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(it);
            } else if (view == mAboutView) {
                Intent it = new Intent(getActivity(), AboutActivity.class);
                startActivity(it);
            } else if (view == mCheckUpdateView) {
                // The same school check gates the update screen; other schools only get a toast
                // saying the version is current.
                if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)){
                    startActivity(new Intent(getActivity(), VersionUpdateActivity.class));
                }else {
                    Toast.makeText(getActivity(), "当前版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
                }
            } else if (view == mLoginBtn) {
                // The action follows the current button text, which updateLoginState sets from
                // whether User_Key is present.
                if (mLoginBtn.getText().toString().equals(mLogin)) {
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivity.class);
                    loginIntent.putExtra("IntentParam_User1",
                            "StartMode_Manual");
                    startActivity(loginIntent);
                } else if (mLoginBtn.getText().toString().equals(mLogout)) {
                    // Push unbinding runs first, then the session, user key and saved login are
                    // cleared, so the later refresh finds no login and shows the login text and
                    // the not-logged-in label.
                    signOutJPush();
                    DataStoreOpt.getInstance().updateDataStore(
                            TelroFenDefines.Session_Key, null);
                    DataStoreOpt.getInstance().updateDataStore(
                            TelroFenDefines.User_Key, null);
                    SharedPrefsUtil.removeValue(getActivity(),
                            "SharedPreferences_LoginInfo");
                    updateLoginState();
                    updateData();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, whatever its codes, triggers a user-info refresh; with no session
        // queryUserInfo shows only a toast, so this dialog stays up until updateData runs on the
        // next onStart.
        mLoadingDialog.show();
        // Set before the query so that its reply updates the label instead of opening
        // UserInfoActivity.
        loginflag = true;
        queryUserInfo();
    }
}
