/*
 * Runs the account settings screen: it shows the download cache size and clears it, stores a
 * picture-download switch in shared preferences, logs the user in or out, and opens the about,
 * feedback, notification and version screens. onCreate builds the views once, and onStart
 * refreshes the login button text and school label each time the screen becomes visible. All row
 * and button clicks go through one shared listener, which tells views apart by reference. A
 * separate update path runs queryupdate, whose HTTP callback fills mDowninfo and posts to
 * mHandler. The handler then shows a confirm dialog, whose buttons post back to the same handler
 * to either enqueue a DownloadManager download or hide the dialog.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.DownloadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity
{
    /**
     * 当前版本号
     */
    private String mVision = null;

    /**
     * Filled by mDownloadCallBack from the first element of the reply's "content" array; stays
     * null until a reply with error_code 0 and a "content" key arrives.
     */
    private DownloadInfo mDowninfo = null;

    /**
     * Built in showDownloaddialog and only hidden afterwards, by downloadApp or by message 18.
     */
    private Dialog mDownloadDialog = null;

    /**
     * Shows the formatted size of mFilepath, both at start and after the clear-data row is tapped.
     */
    private TextView mCookiesize = null;
    // 当前学校名称
    private TextView mCurrentSchoolTextView = null;
    // 登录注销
    private Button mLogOutBtn = null;

    private View mToAbout = null; // 关于

    private View mToFeedback = null; // 意见反馈
    // 接收通知
    private View mSetReceiver = null;
    // 清除数据
    private View mClean_data = null;
    // 检查版本
    private View mUpdate = null;

    /**
     * Button texts for the two login states; the click listener compares against the same literals
     * rather than these fields, so a change here must be matched there.
     */
    private final String mLogin = "登录";

    private final String mLogout = "安全退出";

    /**
     * Directory under the external storage root whose total size is shown as cache and which the
     * clear-data row deletes.
     */
    private String mFilepath = Environment.getExternalStorageDirectory()
            + "/MobileLib/download/";

    /**
     * Fallback text, used when the size of mFilepath cannot be computed.
     */
    private String mCashsize = "0.0B";

    /**
     * Checked means "Const_PicDownloadSetting_Cannot" is stored under
     * "SharedPreferences_PicdownloadSetting".
     */
    private Switch mPicddownload = null;

    /**
     * Row for changing school; its click branch does nothing.
     */
    private RelativeLayout mChangeSchoolRelativeLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before initView calls findViewById, and updateData must run after
        // initView because it writes to mLogOutBtn and mCurrentSchoolTextView.
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_account_setting);
        // 初始化
        initData();
        // 初始化View
        initView();
        // 更新登录状态
        updateData();
    }

    private void initData()
    {
    }

    private void initView()
    {
        try
        {
            // Any exception while sizing the directory falls back to "0.0B", so the label always
            // gets text.
            mCashsize = FileOpt.formetFileSize(FileOpt.getFileSize(new File(mFilepath)));
        }
        catch (Exception e)
        {
            mCashsize = "0.0B";
            e.printStackTrace();
        }

        updateTitle("设置");
        updateLeftImageView(R.drawable.com_title_back);

        mCurrentSchoolTextView = (TextView) findViewById(R.id.activity_account_setting_textview_cueerntschool);
        mLogOutBtn = (Button) findViewById(R.id.activity_account_setting_button_logout);
        mToAbout = findViewById(R.id.activity_account_setting_relativelayout_about);
        mToFeedback = findViewById(R.id.activity_account_setting_relativelayout_suggest);
        mClean_data = findViewById(R.id.clean_data);
        mUpdate = findViewById(R.id.activity_account_setting_relativelayout_update);
        mUpdate.setOnClickListener(mOnClickListener);

        mPicddownload = (Switch) findViewById(R.id.activity_account_setting_switchbtn_downloadpic);
        mCookiesize = (TextView) findViewById(R.id.setting_cookies);
        mSetReceiver = findViewById(R.id.activity_receiver_new_notify);
        // The notification row is shown only when the current school key is in JPushSchools; the
        // click listener checks the same condition again before opening the screen.
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key))
        {
            mSetReceiver.setVisibility(View.VISIBLE);
        }
        else
        {
            mSetReceiver.setVisibility(View.GONE);
        }

        mLogOutBtn.setOnClickListener(mOnClickListener);
        mChangeSchoolRelativeLayout = (RelativeLayout) findViewById(R.id.activity_account_setting_relativelayout_changeschool);
        mChangeSchoolRelativeLayout.setOnClickListener(mOnClickListener);

        mCookiesize.setText(mCashsize);

        // The default is an empty string, so a missing preference leaves the switch unchecked;
        // only the exact "Cannot" value checks it.
        if (SharedPrefsUtil.getValue(this,
                "SharedPreferences_PicdownloadSetting", "").equals(
                "Const_PicDownloadSetting_Cannot"))
        {
            mPicddownload.setChecked(true);
        }
        else
        {
            mPicddownload.setChecked(false);
        }

        // 设置监听器
        mToAbout.setOnClickListener(mOnClickListener);
        mToFeedback.setOnClickListener(mOnClickListener);
        mSetReceiver.setOnClickListener(mOnClickListener);
        // Deletes the directory, then sizes it again; if that second sizing throws, mCashsize
        // keeps its earlier value and that value is what the label shows.
        mClean_data.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FileOpt.deleteFile(new File(mFilepath));
                try
                {
                    mCashsize = FileOpt.formetFileSize(FileOpt.getFileSize(new File(mFilepath)));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                mCookiesize.setText(mCashsize);
                Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
            }

        });

        // The listener is attached only after setChecked has run, so setting the initial state
        // does not write the preference back.
        mPicddownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {

                if (isChecked)
                {
                    SharedPrefsUtil.putValue(SettingActivity.this,
                            "SharedPreferences_PicdownloadSetting",
                            "Const_PicDownloadSetting_Cannot");
                }
                else
                {
                    SharedPrefsUtil.putValue(SettingActivity.this,
                            "SharedPreferences_PicdownloadSetting",
                            "Const_PicDownloadSetting_Can");
                }
            }
        });
    }

    private void updateData()
    {
        updateLoginState();
    }

    @Override
    public void onLeftImageViewClicked(View view)
    {
        finish();
    }

    /**
     * A null User_Key in DataStoreOpt means logged out. Otherwise the school label is chosen by
     * matching School_Key against each known school constant, and if none matches the label keeps
     * its previous text.
     */
    private void updateLoginState()
    {
        String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
        if (userKey == null)
        {
            mLogOutBtn.setText(mLogin);
            mCurrentSchoolTextView.setText("请先登录");
        }
        else
        {
            mLogOutBtn.setText(mLogout);
            if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)){
                mCurrentSchoolTextView.setText("东南大学");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc))
            {
                mCurrentSchoolTextView.setText("南京机电职业技术学院");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
            {
                mCurrentSchoolTextView.setText("南京大学");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt))
            {
                mCurrentSchoolTextView.setText("南京邮电大学");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja))
            {
                mCurrentSchoolTextView.setText("南京艺术学院");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu))
            {
                mCurrentSchoolTextView.setText("扬州大学");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy))
            {
                mCurrentSchoolTextView.setText("南京大学金陵学院");
            }
            else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift))
            {
                mCurrentSchoolTextView.setText("上海对外经贸学校");
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so returning from
        // LoginActivity shows the new login state.
        updateLoginState();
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
        super.onDestroy();
    }

    /**
     * Schools not listed in UpdateSchools always get the "latest version" toast. For the others,
     * both versions are compared as floats; for example, mVision "12" and a server version "13"
     * give 12.0 < 13.0, so the dialog opens. The question is passed as the message and "new
     * version V" plus the number as the title.
     */
    protected void showDownloaddialog()
    {

        if (!CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key)) {
            Toast.makeText(SettingActivity.this, "当前版本为最新版本,无需更新",
                    Toast.LENGTH_SHORT).show();
        } else
        {
            if (!mDowninfo.getVersion().isEmpty()
                    && Float.valueOf(mVision) < Float.valueOf(mDowninfo
                    .getVersion()))
            {
                mDownloadDialog = createNormalAskWithTitleDialog(
                        SettingActivity.this, mHandler, "是否立即升级",
                        "发现新版本V" + mDowninfo.getVersion());
                mDownloadDialog.show();

            }
            else
            {
                Toast.makeText(SettingActivity.this, "当前版本为最新版本,无需更新",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the dialog, then enqueues a download of mDowninfo's path into the public external
     * directory "Trinea" as "Library.apk". Both mobile and Wi-Fi networks are allowed.
     */
    private void downloadApp()
    {
        mDownloadDialog.hide();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(mDowninfo.getPath());
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // 允许移动网络和WiFi下载，并在通知栏中显示
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir("Trinea", "Library.apk");
        // This call replaces the earlier visibility setting, so the notification stays visible
        // both during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Builds a modal dialog whose buttons do no work themselves: each posts a message carrying the
     * dialog to the given handler, where 17 means OK and 18 means cancel. The cancel button also
     * hides the dialog locally.
     */
    private Dialog createNormalAskWithTitleDialog(Context context,
                                                  Handler handler, String msg, String title)
    {
        final Handler handlerFinal = handler;
        final Dialog dialog = new Dialog(context, R.style.customdialog);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.activity_setting_dialog_normal_ask, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_ask_textview_main);
        textView.setText(msg);
        TextView dialogtitle = (TextView) layout.findViewById(R.id.dialog_normal_ask_title);
        dialogtitle.setText(title);
        Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_ask_cancle_button);
        Button okButton = (Button) layout.findViewById(R.id.dialog_normal_ask_ok_button);

        cancleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);// 关闭dialog,取消按钮被按下
                dialog.hide();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);// 确定键被按下
            }
        });

        // Non-cancelable, so the back key does not close the dialog and only its two buttons end
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * A non-zero error_code leaves mDowninfo unchanged. If a "content" key is present, a fresh
     * DownloadInfo is created even when the array is empty; in that case its version stays unset,
     * and the handler's empty-version check then shows nothing.
     */
    private IHttpRequestListener mDownloadCallBack = new IHttpRequestListener()
    {
        @Override
        public void onSuccess(String value)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") != 0) {
                } else
                {
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        mDowninfo = new DownloadInfo();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                            mDowninfo.setId(jsonObject1.getInt("id"));
                            mDowninfo.setCreate_time(jsonObject1.getString("create_time"));
                            mDowninfo.setVersion(jsonObject1.getString("version"));
                            mDowninfo.setPath(jsonObject1.getString("path"));
                        }
                    }
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Sent whether or not parsing succeeded, since a JSONException is only printed.
            Message message = new Message();
            message.what = 4097;
            // The callback itself is attached so the handler can confirm where the message came
            // from before acting on it.
            message.obj = mDownloadCallBack;
            mHandler.sendMessage(message);// 将返回内容，向主线程发送
        }

        @Override
        public void onFailure(String value)
        {
            // Carries the failure text as 4098; mHandler has no case for this value, so the
            // message only reaches super.handleMessage.
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);// 将错误信息向主线程发送
        }
    };

    /**
     * Reads the installed versionCode, then queues an "get_apk_update" request carrying that
     * version and the school key, with mDownloadCallBack receiving the reply.
     */
    private void queryupdate()
    {
        PackageInfo info = null;
        PackageManager manager = getPackageManager();
        try
        {
            info = manager.getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        mVision = info.versionCode + "";

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_apk_update");
        param.put("type", 0);
        param.put("school_bh", TelroFenDefines.School_Key);
        param.put("version", mVision);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl,
                param, mDownloadCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 4097:
                {
                    // Acts only on messages from mDownloadCallBack that leave mDowninfo with a
                    // non-empty version.
                    if (msg.obj == mDownloadCallBack
                            && mDowninfo != null
                            && !TextUtils.isEmpty(mDowninfo.getVersion()))
                    {
                        showDownloaddialog();
                    }
                }
                break;
                case 17:
                {
                    downloadApp();
                }
                break;
                case 18:
                {
                    mDownloadDialog.hide();
                }
                break;
            }
            // Every message, handled or not, is also passed on to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Sets an empty alias and an empty tag set with no callback, which drops the push targeting
     * that was registered for this user.
     */
    public void signOutJPush() {
        Set<String> tags = new HashSet<String>();
        JPushInterface.setAliasAndTags(this.getApplicationContext(), "", tags, null);

    }

    /**
     * Views are matched by reference, so each branch depends on the fields assigned in initView.
     */
    private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 关于
            if (view == mToAbout)
            {
                Intent it = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(it);
            }
            else if (view == mToFeedback)
            {
                Intent it = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(it);
            }
            else if (view == mSetReceiver)
            {
                if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key)){
                    Intent it = new Intent(SettingActivity.this, ReceiveNotifyActivity.class);
                    startActivity(it);

                }
            }
            else if (view == mLogOutBtn)
            {
                // The action is chosen by comparing the current button text, which
                // updateLoginState sets.
                if (mLogOutBtn.getText().toString().equals("登录"))
                {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.putExtra(
                            "IntentParam_User1",
                            "StartMode_Manual");
                    startActivity(intent);
                }
                else if (mLogOutBtn.getText().toString().equals("安全退出"))
                {
                    //重置jpush
                    signOutJPush();
                    // Clears the session and user keys and the stored login info, then
                    // updateLoginState switches the button back to the login text, so the next tap
                    // opens LoginActivity.
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key,
                            null);
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, null);
                    SharedPrefsUtil.removeValue(SettingActivity.this,
                            "SharedPreferences_LoginInfo");
                    updateLoginState();
                }
            }
            else if (view == mChangeSchoolRelativeLayout)
            {
                // 切换学校：无操作
            }
            else if (view == mUpdate)
            {
                // This row opens VersionUpdateActivity rather than running queryupdate and the
                // dialog path in this class.
                if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key)) {

                    startActivity(new Intent(SettingActivity.this, VersionUpdateActivity.class));
                }
                else
                {
                    Toast.makeText(SettingActivity.this, "当前版本为最新版本,无需更新",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
