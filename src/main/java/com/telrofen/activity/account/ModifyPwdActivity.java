/*
 * Lets a signed-in user change their password and, on success, sends them back to the login
 * screen. The OK button's listener checks the three fields in a fixed order. It then uses
 * checkPsdIsOk to compare the current password with the one kept in shared preferences before
 * changePwd queues the request. mCallBack relays the server reply to mHandler as 4097 on success
 * or as 4098 with a message String on any failure. The handler closes the loading dialog and shows
 * the outcome.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {
    private EditText mOldPwdEditText = null;
    private EditText mNewPwdEditText = null;
    private EditText mRepeatPwdEditText = null;
    private Button mChangePwdButton = null;
    private Dialog mLoadingDialog = null;

    /**
     * Runs on the main thread, since the Handler is created with the activity. Listener callbacks
     * post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    if (msg.obj == mCallBack) {
                        // The dialog is dismissed rather than hidden, because the activity
                        // finishes right after starting the login screen.
                        mLoadingDialog.dismiss();
                        Toast.makeText(ModifyPwdActivity.this, "密码修改成功，请重新登录！", Toast.LENGTH_SHORT).show();

                        Intent StartLoginIntent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
                        StartLoginIntent.putExtra("IntentParam_User1", "StartMode_Manual");
                        startActivity(StartLoginIntent);
                        finish();
                    }
                    break;
                case 4098:
                    // Every 4098 message comes from mCallBack.onFailure, which always stores a
                    // String in obj, so this cast holds.
                    String str = (String)msg.obj;
                    mLoadingDialog.hide();
                    Toast.makeText(ModifyPwdActivity.this, str, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mChangePwdButton) {
                String oldpwd = mOldPwdEditText.getText().toString();
                String newpwd = mNewPwdEditText.getText().toString();
                String repwd = mRepeatPwdEditText.getText().toString();
                // Checks run in order and stop at the first failure: empty current, empty new,
                // empty confirmation, new equal to current, confirmation differing from new, then
                // the stored-password check. For example, old "a", new "a" and confirmation "b"
                // stop at the fourth check with the same-password toast.
                if (TextUtils.isEmpty(oldpwd)) {
                    Toast.makeText(ModifyPwdActivity.this, "请输入当前密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(newpwd)) {
                    Toast.makeText(ModifyPwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(repwd)) {
                    Toast.makeText(ModifyPwdActivity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
                } else if (oldpwd.equals(newpwd)) {
                    Toast.makeText(ModifyPwdActivity.this, "新密码与当前密码一致", Toast.LENGTH_SHORT).show();
                } else if (!repwd.equals(newpwd)) {
                    Toast.makeText(ModifyPwdActivity.this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
                } else if(!checkPsdIsOk(oldpwd)){ //密码不正确
                    Toast.makeText(ModifyPwdActivity.this, "当前密码输入不正确", Toast.LENGTH_SHORT).show();
                }else {
                    // Reached only when every check passes, so changePwd can reread the fields
                    // without validating them again.
                    changePwd();
                }
            }
        }
    };

    private IHttpRequestListener mCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String str) {
            try {
                JSONObject jsonObj = new JSONObject(str);
                int errcode = jsonObj.getInt("error_code");
                if (errcode == 0) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    // A non-zero error_code and an unparsable reply both end with the same failure
                    // text.
                    onFailure("修改失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("修改失败！");
            }
        }

        @Override
        public void onFailure(String str) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    };

//校验用户输入的当前密码是否（以前登录输入的原始密码）是否正确
    private boolean checkPsdIsOk(String psd) {
        // The stored value is split on "%%" and its second field is compared with the typed
        // password. An empty value, or one without "%%", splits into a single element, so length
        // <= 1 and the check fails.
        final String loginInfo = SharedPrefsUtil.getValue(this,"SharedPreferences_LoginInfo",
                "");
        final String logInfo[] = loginInfo.split("%%");
        if (loginInfo.isEmpty() || logInfo == null || logInfo.length <= 1 || !psd.equals(logInfo[1])) {
            return false;
        }else{
             return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modifypwd);
        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        updateTitle("修改密码");
        updateLeftImageView(R.drawable.com_title_back);
        mOldPwdEditText = (EditText) findViewById(R.id.activity_account_modifypwd_edittext_oldpwd);
        mNewPwdEditText = (EditText) findViewById(R.id.activity_account_modifypwd_edittext_newpwd);
        mRepeatPwdEditText = (EditText) findViewById(R.id.activity_account_modifypwd_edittext_repeat);
        mChangePwdButton = (Button) findViewById(R.id.activity_account_modifypwd_button_ok);
        mChangePwdButton.setOnClickListener(mOnClickListener);
        // changePwd shows this dialog just before it queues the request.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    private void changePwd() {
        String oldpwd = mOldPwdEditText.getText().toString();
        String newpwd = mNewPwdEditText.getText().toString();
        HashMap<String, String> cmdMap = new HashMap<String, String>();
        // With no session the request is not queued and the dialog stays hidden.
        String session = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (session == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            cmdMap.put("action", "get_password_change");
            cmdMap.put("school_bh", TelroFenDefines.School_Key);
            cmdMap.put("session", session);
            cmdMap.put("old_pass", oldpwd);
            // The confirmation was already checked equal to the new password, so the same value
            // fills both new-password fields.
            cmdMap.put("new_pass_1", newpwd);
            cmdMap.put("new_pass_2", newpwd);
            HttpRequestInfo info = new HttpRequestInfo(TelroFenDefines.HttpUrl, cmdMap, mCallBack);
            HttpRequestThread.getInstance().appendQueue(info);
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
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
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
