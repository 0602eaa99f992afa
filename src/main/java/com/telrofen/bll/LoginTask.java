/*
 * Logs in again in the background with the credentials stored as "username%%password". For schools
 * in VerifyCodeSchools it first requests a verification code, and mVerifyCodeCallBack then calls
 * doLogin with the code and mobile session. Other schools send the login at once. Both routes
 * queue requests on HttpRequestThread and end in mLoginCallBack, so doInBackground only enqueues
 * and returns null.
 */
package com.telrofen.bll;

import android.content.Context;
import android.os.AsyncTask;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.telrofen.base.TelroFenDefines;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录任务
 */
public class LoginTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * On error_code 0 the session is stored under Session_Key, which NetWorkStateReceiver checks
	 * before starting a new login, and the reader under User_Key, as a manual login does.
	 */
	private IHttpRequestListener mLoginCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String p_strValue) {
			try {
				JSONObject mJsonResult = new JSONObject(p_strValue);
				if (mJsonResult.getInt("error_code") == 0) {
					String sessionId = mJsonResult.getString("session");
					DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, sessionId);
					DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, SharedPrefsUtil.getValue(mContext, "SharedPreferences_LoginInfo", "").split("%%")[0]);
					// The bookshelf tab, opened before the session existed, queries again now.
					HandlerOpt.getInstance().getHandler(TelroFenDefines.HandlerId_BookShelf).sendEmptyMessage(4101);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String p_strValue) {
		}
	};

	/**
	 * Reads the stored login info in doInBackground, doLogin and the login callback.
	 */
	private Context mContext;
	private IHttpRequestListener mVerifyCodeCallBack = new IHttpRequestListener() {// 获取验证码回调
		@Override
		public void onSuccess(String p_strValue) {
			try {
				JSONObject jsonObject = new JSONObject(p_strValue);
				if (jsonObject.getInt("error_code") == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					// One login request is queued per item in content, so two items send two
					// logins.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = (JSONObject) jsonArray.get(i);
						String mVerifyStr = itemObject.getString("yzm");
						String mSessions = itemObject.getString("mobile_session");

						doLogin(mVerifyStr, mSessions);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String p_strValue) {
		}
	};

	public LoginTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(Void... params) {
		// An empty stored value sends nothing. Otherwise the value must contain "%%", because
		// strings[1] is read as the password.
		String loginInfo = SharedPrefsUtil.getValue(mContext, "SharedPreferences_LoginInfo", "");

		String[] strings = loginInfo.split("%%");
		if (!loginInfo.isEmpty()) {
			// Schools that need a code stop here, and their login is sent later from the code
			// callback.
			if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.VerifyCodeSchools, TelroFenDefines.School_Key)) {
				getVerifyCode();
				return null;
			}
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("action", "login");
			param.put("user_name", strings[0]);
			param.put("password", strings[1]);
			param.put("school_bh", TelroFenDefines.School_Key);

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mLoginCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}

		return null;
	}

	private void getVerifyCode() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "get_identify_code");
		param.put("school_bh", TelroFenDefines.School_Key);

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mVerifyCodeCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void doLogin(String verifyCode, String mSessions) {
		// Credentials are read again when the code arrives rather than reused from doInBackground,
		// so the values stored at that moment are sent.
		String loginInfo = SharedPrefsUtil.getValue(mContext, "SharedPreferences_LoginInfo", "");
		String[] strings = loginInfo.split("%%");
		if (!loginInfo.isEmpty()) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("action", "login");
			param.put("user_name", strings[0]);
			param.put("password", strings[1]);
			param.put("school_bh", TelroFenDefines.School_Key);
			// This holds for the school that requested the code; the check keeps yzm and sessions
			// out of requests for other schools.
			if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.VerifyCodeSchools, TelroFenDefines.School_Key)) {
				param.put("yzm", verifyCode);
				param.put("sessions", mSessions);
			}

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mLoginCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(Integer integer) {

	}

}
