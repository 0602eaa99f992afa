/*
 * Runs a login screen that fetches a captcha image, posts the credentials, then loads the user's
 * profile before returning to its caller. Network replies arrive in three IHttpRequestListener
 * objects, which parse the JSON and post Messages to mHandler. The handler tells successes apart
 * by which listener is in msg.obj, and failures by msg.arg1. The order is fixed: a login reply
 * stores the session in DataStoreOpt, queryUserInfo then reads it, and the profile reply appends
 * the display name to the "name%%password" string saved in shared preferences. After the profile
 * loads, the saved user name is registered as a JPush alias prefixed with the school key, and the
 * activity finishes with result code 2.
 */
package com.telrofen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.BitmapUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UserInfoSearchResult;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Holds the last entry parsed from a profile reply; each entry in the "content" array replaces
     * it with a fresh object.
     */
    private UserInfoSearchResult mUserInfoSearchResult = null;
    private Button mLoginBtn = null;
    private ImageView mUserBgImageView = null;
    private ImageView mPasswordBgImageView = null;

    private ImageView mVerifyBgIV;
    /**
     * The input that last gained focus among the three fields; the shared TextWatcher reads it
     * because its callback is not told which field changed.
     */
    private EditText mCurrentEditText = null;
    private EditText mUserEditText = null;
    private EditText mPasswordEditText = null;
    private EditText mVerifyET;//验证码框
    private ImageView mVerifyIV;//验证码图片框
    ImageView mVerify;

    /**
     * Both are filled by mVerifyCodeCallBack. mVerifyStr is the captcha image address, fetched on
     * a background thread. mSessions is sent as "sessions" with the login request, and while it is
     * empty, login is refused for schools in VerifyCodeSchools.
     */
    private String mVerifyStr = ""; //验证码链接字串
    private String mSessions = "";

    /**
     * Created once in initView, shown on login, hidden on each reply path and dismissed in
     * onDestroy.
     */
    private Dialog mLoadingDialog = null;

    public static final String StartMode_Auto = "StartMode_Auto";
    public static final String StartMode_Manual = "StartMode_Manual";
    private String mStartMode = "";

    /**
     * Created while the activity is constructed, so it runs on the main thread, where every view
     * change here happens. what 0 carries a captcha Bitmap, 4097 a success keyed by the listener
     * in obj, 4098 a failure text with arg1 choosing extra steps, and 6 a delayed alias retry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Sent by the download thread; a null bitmap means the fetch failed, so only a
                    // toast is shown and the old image stays.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        mVerifyIV.setImageBitmap(bitmap);
                    } else {
                        Toast.makeText(LoginActivity.this, "验证码获取失败，请重新获取", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4097: {
                    // All three listeners post 4097 on success, so comparing obj by identity with
                    // each listener field picks the branch.
                    if (msg.obj == mVerifyCodeCallBack) { //获取验证码
                        mVerifyBgIV.setVisibility(View.GONE);
                        findViewById(R.id.activity_login_pb_getVerify).setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(mVerifyStr)) {
                            // Android forbids network work on the main thread, so the image is
                            // downloaded on a new thread and handed back as what 0 to be set on
                            // the view.
                            new Thread() {
                                @Override
                                public void run() {
                                    // replaceAll with the regex "\\\\" removes every single
                                    // backslash, so an address like "a\/b.png" becomes "a/b.png"
                                    // before the fetch.
                                    Bitmap bitmap = BitmapUtil.getBitmap(mVerifyStr.replaceAll("\\\\", ""));
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = bitmap;
                                    mHandler.sendMessage(message);
                                }
                            }.start();
                        } else {
                            Toast.makeText(LoginActivity.this, "验证码获取失败，请重新获取", Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.obj == mLoginCallBack) { //登录
                        // The login reply has already stored the session in DataStoreOpt, and
                        // queryUserInfo reads it from there.
                        queryUserInfo();
                    } else if (msg.obj == mUserInfoCallBack) {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.hide();
                        }
                        // The name is reread from preferences rather than the text field. For
                        // "u1%%p1%%N", contents[0] is "u1". An empty preference splits to {""},
                        // which leaves userName empty and skips the alias.
                        userName = "";
                        String[] contents = SharedPrefsUtil.getValue(LoginActivity.this, "SharedPreferences_LoginInfo", "").split("%%");
                        if (contents != null && contents.length > 0) {
                            userName = contents[0];
                        }
                        if (!TextUtils.isEmpty(userName)) {
                            setJPushAlias();
                        }
                        Intent intent = new Intent();
                        // Result code 2 is also returned by the skip action and by a failed
                        // profile load, so the caller sees the same code on all three paths.
                        setResult(2, intent);
                        finish();
                    }
                    break;
                }
                // arg1 tells which listener failed. 1 comes from the captcha request and hides its
                // spinner. 2 comes from the profile request and still ends the activity with code
                // 2, since login had already succeeded. The login listener leaves arg1 at 0, so
                // only the toast and the dialog hiding run.
                case 4098: {
                    if (msg.arg1 == 1) {
                        findViewById(R.id.activity_login_pb_getVerify).setVisibility(View.GONE);
                    } else if (msg.arg1 == 2) {
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    }
                    // Every listener's onFailure puts the user-facing text in obj, so this cast
                    // holds for all 4098 messages.
                    String errStr = (String) msg.obj;
                    ToastOpt.CreateToast(LoginActivity.this, errStr);
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    break;
                }
                // The delayed retry that mAliasCallBack posts after code 6002.
                case 6:
                    setJPushAlias();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set only in the handler from saved preferences; the userName locals in mLoginCallBack and
     * the click listener shadow it.
     */
    private String userName = "";
    /**
     * JPush reports the alias result here. Code 0 is success. 6002 queues message 6 after 60000
     * ms, so setJPushAlias runs again with the same userName. Any other code is only logged.
     */
    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> set) {
            switch (code) {
                case 0:
                    Log.i("kiki", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("kiki", "6002");
                    // retry after 60 seconds
                    mHandler.sendEmptyMessageDelayed(6, 60 * 1000);
                    break;
                default:
                    Log.i("kiki", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * The alias is School_Key followed by the user name; while the field is empty, nothing is
     * sent.
     */
    private void setJPushAlias() {
        if (!TextUtils.isEmpty(userName)) {
            String alias = TelroFenDefines.School_Key + userName;
            JPushInterface.setAlias(LoginActivity.this, alias, mAliasCallBack);//	需要设置成别名+学校编号
        }
    }

    /**
     * Handles the captcha reply. Success needs error_code 0 and both the "yzm" and "session" keys;
     * a missing key lands in the JSONException path and is reported as a failure.
     */
    private IHttpRequestListener mVerifyCodeCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String raw_response) {
            try {
                JSONObject jsonObject = new JSONObject(raw_response);
                if ((jsonObject.getInt("error_code") == 0)) {
                    mVerifyStr = jsonObject.getString("yzm");
                    mSessions = jsonObject.getString("session");
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mVerifyCodeCallBack;
                    mHandler.sendMessage(message);
                } else {
                    // onFailure posts 4098 with arg1 1, which hides the captcha spinner and shows
                    // the text.
                    onFailure("验证码获取错误，请重新获取");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            Message message = new Message();
            message.what = 4098;
            message.obj = result;
            message.arg1 = 1;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Handles the login reply. error_code 0 saves the credentials and session, 5 means a wrong
     * name or password, and any other code is a generic error.
     */
    private IHttpRequestListener mLoginCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String raw_response) {
            try {
                JSONObject jsonObject = new JSONObject(raw_response);
                if ((jsonObject.getInt("error_code") == 0)) {
                    String session = jsonObject.getString("session");
                    if (session == null) {
                        onFailure("登录失败！");
                    }
                    String userName = mUserEditText.getText().toString();
                    String passWord = mPasswordEditText.getText().toString();
                    // Saved as "name%%password". initView splits this to prefill the fields, and
                    // the profile reply appends "%%" plus the display name.
                    String loginInfo = userName + "%%" + passWord;
                    SharedPrefsUtil.putValue(LoginActivity.this, "SharedPreferences_LoginInfo", loginInfo);
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, mUserEditText.getText().toString());
                    // queryUserInfo reads this session, so it is stored before the 4097 message is
                    // posted.
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, session);
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mLoginCallBack;
                    mHandler.sendMessage(message);
                } else if (jsonObject.getInt("error_code") == 5) {
                    onFailure("用户名或密码错误！");
                } else {
                    onFailure("信息获取错误！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            Message message = new Message();
            message.what = 4098;
            message.obj = result;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Handles the profile reply. Every entry of "content" is parsed into a new
     * UserInfoSearchResult; a missing key throws JSONException, which is reported with arg1 2 and
     * still finishes the activity.
     */
    private IHttpRequestListener mUserInfoCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String raw_response) {
            try {
                JSONObject jsonObject = new JSONObject(raw_response);
                if ((jsonObject.getInt("error_code") == 0)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mUserInfoSearchResult = new UserInfoSearchResult();

                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        mUserInfoSearchResult.setZjh(temp.getString("zjh"));
                        mUserInfoSearchResult.setName(temp.getString("name"));
                        mUserInfoSearchResult.setSex(temp.getString("sex"));
                        mUserInfoSearchResult.setDztm(temp.getString("dztm"));
                        mUserInfoSearchResult.setBirthday(temp.getString("birthday"));
                        mUserInfoSearchResult.setIdn(temp.getString("idn"));
                        mUserInfoSearchResult.setAuType(temp.getString("au_type"));
                        mUserInfoSearchResult.setRclass(temp.getString("rclass"));
                        mUserInfoSearchResult.setDegree(temp.getString("degree"));
                        mUserInfoSearchResult.setAcademy(temp.getString("academy"));
                        mUserInfoSearchResult.setPro(temp.getString("pro"));
                        mUserInfoSearchResult.setPt(temp.getString("pt"));
                        mUserInfoSearchResult.setJob(temp.getString("job"));
                        mUserInfoSearchResult.setAddr(temp.getString("addr"));
                        mUserInfoSearchResult.setPostCode(temp.getString("post_code"));
                        mUserInfoSearchResult.setTel(temp.getString("tel"));
                        mUserInfoSearchResult.setMobile(temp.getString("mobile"));
                        mUserInfoSearchResult.setIsCk(temp.getString("is_ck"));
                        mUserInfoSearchResult.setMail(temp.getString("mail"));
                        mUserInfoSearchResult.setBzr(temp.getString("bzr"));
                        mUserInfoSearchResult.setSxr(temp.getString("sxr"));
                        mUserInfoSearchResult.setSxrq(temp.getString("sxrq"));
                        mUserInfoSearchResult.setYj(temp.getString("yj"));
                        mUserInfoSearchResult.setSxf(temp.getString("sxf"));
                        mUserInfoSearchResult.setLjjs(temp.getString("ljjs"));
                        mUserInfoSearchResult.setWzzt(temp.getString("wzzt"));
                        mUserInfoSearchResult.setQkzt(temp.getString("qkzt"));
                        mUserInfoSearchResult.setXb(temp.getString("xb"));

                        // Read inside the loop, so each entry appends its own name. With one
                        // entry, "u1%%p1" becomes "u1%%p1%%N"; the mail preference ends up holding
                        // the last entry's value.
                        String loginInfo = SharedPrefsUtil.getValue(LoginActivity.this, "SharedPreferences_LoginInfo", "");
                        SharedPrefsUtil.putValue(LoginActivity.this, "SharedPreferences_Emailcase", mUserInfoSearchResult.getMail());

                        if (!loginInfo.isEmpty()) {
                            loginInfo = loginInfo + "%%" + mUserInfoSearchResult.getName().toString();
                            SharedPrefsUtil.putValue(LoginActivity.this, "SharedPreferences_LoginInfo", loginInfo);
                            // Done only when login info exists, which the login reply wrote just
                            // before this request.
                            DataStoreOpt.getInstance().createDataStore("Data_UserInfo", "Object");
                            DataStoreOpt.getInstance().updateDataStore("Data_UserInfo", mUserInfoSearchResult);
                        }
                    }
                    // Posted even when "content" is empty, so the activity still finishes, though
                    // no profile is stored.
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mUserInfoCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure("信息获取错误！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            Message message = new Message();
            message.what = 4098;
            message.obj = result;
            message.arg1 = 2;
            mHandler.sendMessage(message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mStartMode = getIntent().getStringExtra("IntentParam_User1");
        initView();
        // The captcha is requested right away, so the image can load while the user types.
        getVerifyCode();
    }

    private void initView() {
        updateTitle("登录");
        updateRightTextView("跳过");
        mLoginBtn = (Button) findViewById(R.id.activity_login_btn_login);
        mLoginBtn.setOnClickListener(mOnClickListener);

        mUserBgImageView = (ImageView) findViewById(R.id.activity_login_imageview_userbg);
        mPasswordBgImageView = (ImageView) findViewById(R.id.activity_login_imageview_passwordbg);
        mVerifyBgIV = (ImageView) findViewById(R.id.activity_login_iv_verifybg);
        mVerifyIV = (ImageView) findViewById(R.id.activity_login_iv_verify);
        mVerify = (ImageView) findViewById(R.id.activity_login_imageview_verify);

        mUserEditText = (EditText) findViewById(R.id.activity_login_edittext_user);
        mPasswordEditText = (EditText) findViewById(R.id.activity_login_edittext_password);
        mVerifyET = (EditText) findViewById(R.id.activity_login_et_verify);

        // The watcher is attached before the prefill below, but it does nothing while
        // mCurrentEditText is null. That is why the three visibility calls after the prefill set
        // each hint image's starting state.
        mUserEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mPasswordEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mVerifyET.setOnFocusChangeListener(mOnFocusChangeListener);
        mUserEditText.addTextChangedListener(mTextWatcher);
        mPasswordEditText.addTextChangedListener(mTextWatcher);
        mVerifyET.addTextChangedListener(mTextWatcher);
        findViewById(R.id.activity_login_pb_getVerify).setVisibility(View.VISIBLE);

        findViewById(R.id.activity_login_rl_getVerify).setOnClickListener(getVerifyOnClickListener);
        // Schools listed in VerifyCodeSchools get saved credentials prefilled from the
        // "name%%password" preference, and nothing is filled when it splits into fewer than two
        // parts. The verify row is made visible in either branch.
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.VerifyCodeSchools, TelroFenDefines.School_Key)) {
            findViewById(R.id.activity_login_ll_verify).setVisibility(View.VISIBLE);
            String[] contents = SharedPrefsUtil.getValue(LoginActivity.this, "SharedPreferences_LoginInfo", "").split("%%");
            if (contents != null && contents.length > 1) {
                mUserEditText.setText(contents[0]);
                mPasswordEditText.setText(contents[1]);
            }
        } else {
            findViewById(R.id.activity_login_ll_verify).setVisibility(View.VISIBLE);
        }
        // Each hint background shows only while its field is empty.
        mUserBgImageView.setVisibility(mUserEditText.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        mPasswordBgImageView.setVisibility(mPasswordEditText.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        mVerifyBgIV.setVisibility(mVerifyET.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        // The dialog is built here once and reused for every login attempt.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(LoginActivity.this);

    }

    private void getVerifyCode() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "get_yanzhengma");
        parameters.put("school_bh", TelroFenDefines.School_Key);
        // Queues the captcha request; its reply goes to mVerifyCodeCallBack on success or failure.
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, parameters, mVerifyCodeCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Needs the session that mLoginCallBack stored; when none is stored, no request is queued.
     */
    private void queryUserInfo() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        String sessionId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (sessionId != null) {
            parameters.put("action", "get_user_info");
            parameters.put("school_bh", TelroFenDefines.School_Key);
            parameters.put("session", sessionId);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, parameters, mUserInfoCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    private View.OnClickListener getVerifyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the spinner again; the captcha reply hides it on both success and failure.
            findViewById(R.id.activity_login_pb_getVerify).setVisibility(View.VISIBLE);
            getVerifyCode();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order name, password, then captcha, and the first empty one stops
            // with a toast.
            if (v == mLoginBtn) {
                String userName = mUserEditText.getText().toString();
                String passWord = mPasswordEditText.getText().toString();
                String verifyString = mVerifyET.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(LoginActivity.this, "用户名为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passWord)) {
                    Toast.makeText(LoginActivity.this, "密码为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Only schools in VerifyCodeSchools require a typed captcha and a captcha
                    // session; other schools send both values even when empty.
                    if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.VerifyCodeSchools, TelroFenDefines.School_Key)) {
                        if (TextUtils.isEmpty(verifyString)) {
                            Toast.makeText(LoginActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(mSessions)) {
                            Toast.makeText(LoginActivity.this, "验证码错误，请重新获取", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The dialog stays up until either a profile success posts 4097 or any failure
                    // posts 4098.
                    mLoadingDialog.show();
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("action", "login");
                    parameters.put("user_name", userName);
                    parameters.put("password", passWord);
                    parameters.put("school_bh", TelroFenDefines.School_Key);
                    parameters.put("yzm", verifyString);
                    parameters.put("sessions", mSessions);
                    HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, parameters, mLoginCallBack);
                    HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
                }
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus changes the tracked field, so losing focus keeps the last one.
            if (b) {
                if (view == mUserEditText || view == mPasswordEditText || view == mVerifyET) {
                    mCurrentEditText = (EditText) view;
                }
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mCurrentEditText != null) {
                // Visibility comes from the tracked field's whole text rather than from s, which
                // works because typing normally happens in the focused field.
                int visibility = mCurrentEditText.getText().toString().isEmpty() ? View.VISIBLE : View.GONE;
                if (mCurrentEditText == mUserEditText) {
                    mUserBgImageView.setVisibility(visibility);
                } else if (mCurrentEditText == mPasswordEditText) {
                    mPasswordBgImageView.setVisibility(visibility);
                } else if (mCurrentEditText == mVerifyET) {
                    mVerifyBgIV.setVisibility(visibility);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * These lifecycle overrides only delegate to the base class and hold no state of their own.
     */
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
        super.onDestroy();
        // hide only makes the dialog invisible; dismiss removes it, so its window is not left
        // attached to a destroyed activity.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        // Finishing without setResult leaves the result at RESULT_CANCELED, unlike the skip
        // action.
        finish();
    }

    @Override
    public void onRightTextViewClicked(View view) {
        // The skip action returns code 2, the same code as a completed login, without saving
        // credentials or a session.
        setResult(2);
        finish();
    }

}
