/*
 * Loads the signed-in user's contact details (email, phone, mobile, postcode, address) from the
 * server into editable fields, and sends edited values back. initView starts queryContact as soon
 * as the screen is built. mContactCallBack parses the reply into mUserInfoSearchResult and posts
 * to mHandler, which fills the fields through updateContact. Pressing the OK button runs
 * changeContact, and its reply goes through mCallBack to the same handler, which shows a success
 * or failure toast. Both requests need a session from DataStoreOpt and share one loading dialog,
 * which each result the handler receives hides.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UserInfoSearchResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {
    private EditText mEMailEditText = null;
    private EditText mTelEditText = null;
    private EditText mMobileEditText = null;
    private EditText mPostCodeEditText = null;
    private EditText mAddrEditText = null;
    private Button mChangeButton = null;
    /**
     * Holds the contact from the latest successful query. It stays null until one arrives, and
     * updateContact does nothing while it is null.
     */
    private UserInfoSearchResult mUserInfoSearchResult = null;
    private Dialog mLoadingDialog = null;

    /**
     * Listener callbacks post here so the dialog and widgets are touched on the thread that owns
     * this Handler. That is the main thread, because the field is initialised when the activity is
     * created. Listeners send 4097 on success and 4098 on failure, and msg.obj tells which request
     * answered.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    // This is a reference comparison: each listener puts itself into msg.obj, so
                    // this tells an update reply from a contact-query reply.
                    if (msg.obj == mCallBack) {
                        mLoadingDialog.hide();
                        Toast.makeText(ModifyPhoneActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    } else if (msg.obj == mContactCallBack) {
                        mLoadingDialog.hide();
                        updateContact();
                    }
                    break;
                case 4098:
                    if (msg.obj == mCallBack) {
                        // arg1 is 1 only when the server answered with a non-zero error_code. A
                        // transport failure or an unparsable reply comes through onFailure with
                        // arg1 left at 0, so it shows the network-failure text.
                        Toast.makeText(ModifyPhoneActivity.this, msg.arg1 == 1 ? "修改失败！" : "网络故障，修改失败", Toast.LENGTH_SHORT).show();
                        mLoadingDialog.hide();
                    } else {
                        Toast.makeText(ModifyPhoneActivity.this, "获取基本信息失败", Toast.LENGTH_SHORT).show();
                        mLoadingDialog.hide();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mChangeButton) {
                changeContact();
            }
        }
    };

    private IHttpRequestListener mCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String str) {
            try {
                JSONObject jsonObj = new JSONObject(str);
                // getInt throws JSONException when error_code is absent, which lands in the catch
                // below and is reported like a network failure.
                int errcode = jsonObj.getInt("error_code");
                if (errcode == 0) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 4098;
                    msg.obj = mCallBack;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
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
            msg.obj = mCallBack;
            mHandler.sendMessage(msg);
        }
    };


    private IHttpRequestListener mContactCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String str) {
            try {
                JSONObject jsonObj = new JSONObject(str);
                int errcode = jsonObj.getInt("error_code");
                if (errcode == 0) {
                    // Each array element replaces mUserInfoSearchResult, so with several elements
                    // only the last one is shown. With an empty array the field keeps its previous
                    // value (null on the first load), yet the success message still goes out.
                    JSONArray arrcont = jsonObj.getJSONArray("content");
                    for (int i = 0; i < arrcont.length(); i++) {
                        mUserInfoSearchResult = new UserInfoSearchResult();
                        JSONObject objTmp = (JSONObject) arrcont.get(i);

                        mUserInfoSearchResult.setAddr(objTmp.getString("address"));
                        mUserInfoSearchResult.setPostCode(objTmp.getString("postcode"));
                        mUserInfoSearchResult.setTel(objTmp.getString("tele"));
                        mUserInfoSearchResult.setMobile(objTmp.getString("mobile"));
                        mUserInfoSearchResult.setMail(objTmp.getString("email_cont"));
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mContactCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    // A non-zero error_code is turned into a failure, so the handler shows the
                    // fetch-failed toast.
                    onFailure("获取数据失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("获取数据失败！");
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modifyphone);
        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        updateTitle("修改联系方式");
        updateLeftImageView(R.drawable.com_title_back);
        mEMailEditText = (EditText) findViewById(R.id.activity_account_modifyphone_edittext_email);
        mTelEditText = (EditText) findViewById(R.id.activity_account_modifyphone_edittext_telphone);
        mMobileEditText = (EditText) findViewById(R.id.activity_account_modifyphone_edittext_mobilephone);
        mPostCodeEditText = (EditText) findViewById(R.id.activity_account_modifyphone_edittext_postcode);
        mAddrEditText = (EditText) findViewById(R.id.activity_account_modifyphone_edittext_address);
        mChangeButton = (Button) findViewById(R.id.activity_account_modifyphone_button_ok);
        mChangeButton.setOnClickListener(mOnClickListener);
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        // The query must start after mLoadingDialog is created, because queryContact shows it.
        queryContact();
    }

    private void updateContact() {
        // Covers a query that succeeded with an empty content array.
        if (mUserInfoSearchResult == null) {
            return;
        }
        mEMailEditText.setText(mUserInfoSearchResult.getMail());
        mAddrEditText.setText(mUserInfoSearchResult.getAddr());
        mPostCodeEditText.setText(mUserInfoSearchResult.getPostCode());
        mTelEditText.setText(mUserInfoSearchResult.getTel());
        mMobileEditText.setText(mUserInfoSearchResult.getMobile());
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    private void queryContact() {
        HashMap<String, String> cmdMap = new HashMap<String, String>();
        String session = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // Without a session no request is queued and the dialog is never shown, so the user only
        // sees the re-login toast.
        if (session == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            cmdMap.put("action", "get_user_contact");
            cmdMap.put("school_bh", TelroFenDefines.School_Key);
            cmdMap.put("session", session);
            HttpRequestInfo info = new HttpRequestInfo(TelroFenDefines.HttpUrl, cmdMap, mContactCallBack);
            // The reply reaches this screen only through mContactCallBack.
            HttpRequestThread.getInstance().appendQueue(info);
        }
    }

    private void changeContact() {
        // Fields are read as typed with no validation, so empty fields are sent as empty strings.
        String email = mEMailEditText.getText().toString();
        String address = mAddrEditText.getText().toString();
        String postcode = mPostCodeEditText.getText().toString();
        String tele = mTelEditText.getText().toString();
        String mobile = mMobileEditText.getText().toString();

        HashMap<String, String> cmdMap = new HashMap<String, String>();
        String session = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (session == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            // All five contact fields are sent in every update, including unchanged ones.
            cmdMap.put("action", "get_user_info_change");
            cmdMap.put("school_bh", TelroFenDefines.School_Key);
            cmdMap.put("session", session);

            cmdMap.put("mail", email);
            cmdMap.put("tel", tele);
            cmdMap.put("mobile", mobile);
            cmdMap.put("post_code", postcode);
            cmdMap.put("addr", address);

            HttpRequestInfo info = new HttpRequestInfo(TelroFenDefines.HttpUrl, cmdMap, mCallBack);
            HttpRequestThread.getInstance().appendQueue(info);
        }
    }

    /**
     * These lifecycle overrides only defer to the superclass.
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
        // The dialog is dismissed, not just hidden, so its window is not left attached to a
        // destroyed activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
