/*
 * Receives JPush broadcasts and routes them by action. Arrived messages and notifications go to
 * receivingNotification, which URL-decodes the JSON extra and, for some push types, posts the
 * alert text as a cloud-setting request. Opened notifications go to openNotification, which turns
 * the nested content into a result object and starts the matching screen. Both handlers expect
 * extras shaped like {"content":{"push_type":...,"content":...}}. They unwrap an object that
 * arrives quoted as a string before parsing it.
 */
package com.telrofen.bll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.telrofen.activity.HomeActivity;
import com.telrofen.activity.account.BorrowQueryActivity;
import com.telrofen.activity.resource.BookMoreListActivity;
import com.telrofen.activity.resource.QiKanDetailActivity;
import com.telrofen.activity.service.NewsDetailActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UpdateMsgPutBean;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.service.JPushBookTypeBean;
import com.telrofen.vo.service.JPushNewsMsgDetailBean;
import com.telrofen.vo.service.JPushQiKanBean;
import com.telrofen.vo.service.JPushReturnBookDetailBean;
import com.telrofen.vo.service.NewsSearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * These are the values of content.push_type that both handlers compare against with equals. A
	 * missing push_type, left as "" in receivingNotification, matches none of them.
	 */
	private final String TYPE_RETURN_BOOK = "0";
	private final String TYPE_NEWS = "1";
	private final String TYPE_LECTURE = "3";
	private final String TYPE_ORDER_NEWBOOK = "4";
	private final String TYPE_ORDER_QIKAN = "5";
	private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
		@Override
		public void onSuccess(String p_strValue) {
			try {
				JSONObject mJsonResult = new JSONObject(p_strValue);
				if (mJsonResult.getInt("error_code") == 0) {
					if (mJsonResult.has("content")) {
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

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// The action is matched by equality, and the custom-message and notification-arrived
		// actions both run receivingNotification, so a push sent either way is handled alike.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			Log.d(TAG, "JPush用户注册成功~~~~~~~~~~~~");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			openNotification(context, bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds a log-only dump of the extras, reading each key with the getter for its type: the
	 * notification ID as an int and the connection flag as a boolean. The JSON extra is expanded
	 * into one line per inner key, an empty JSON extra is skipped, and invalid JSON only logs an
	 * error.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();

	}

	/**
	 * Posts the alert text as the message for news and lecture pushes with push_type "0", and for
	 * new-book pushes with push_type "2". Other types build the bean but send nothing, and any
	 * parse failure is printed and skipped.
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message1 = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message1 : " + message1);
		String extras1 = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "解码前extras1 : " + extras1);
		try {
			// Decoding turns %XX escapes into UTF-8 characters and '+' into spaces. A malformed
			// escape throws IllegalArgumentException, which is caught, so the undecoded text is
			// used.
			extras1 = URLDecoder.decode(extras1, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "解码后extras1 : " + extras1);
		Log.i("kiki", extras1);
		// Unwraps an object sent as a quoted string so it parses as a nested object:
		// {"content":"{\"push_type\":\"1\"}"} becomes {"content":{"push_type":"1"}}.
		extras1 = extras1.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
		Log.i("kiki", extras1);

		try {
			JSONObject jsonObject = new JSONObject(extras1);
			if (jsonObject.has("content")) {
				String push_type = "";
				// If content is a plain string rather than an object, optJSONObject yields null
				// and the next has call throws; the catch below absorbs this.
				JSONObject contentMessage = jsonObject.optJSONObject("content");// content

				if (contentMessage.has("push_type")) {
					push_type = contentMessage.getString("push_type");
				}
				UpdateMsgPutBean bean = new UpdateMsgPutBean();
				bean.setMessage(message1);
				if (TYPE_RETURN_BOOK.equals(push_type)) {
				} else if (TYPE_NEWS.equals(push_type)) {
					bean.setPush_type("0");
					requestCloudSetting(context, bean);
				} else if (TYPE_LECTURE.equals(push_type)) {
					bean.setPush_type("0");
					requestCloudSetting(context, bean);
				} else if (TYPE_ORDER_NEWBOOK.equals(push_type)) {
					bean.setPush_type("2");
					requestCloudSetting(context, bean);
				} else if (TYPE_ORDER_QIKAN.equals(push_type)) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断是否处于前台
		if (HomeActivity.isForeground) {

		}

	}
	
	/**
	 * 云端设置
	 * 
	 * @param context
	 *            上下文
	 * @param pRequestBean
	 *            请求对象
	 */

	private void requestCloudSetting(Context context, UpdateMsgPutBean pRequestBean) {
		// The stored login info is "username%%password", as LoginTask reads it, and only the part
		// before the first "%%" is sent. An empty stored value gives a one-element array holding
		// "", so the username is then empty.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String[] strings = SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", "").split("%%");
		String userNamess = "";
		if (strings != null) {
			if (strings.length > 0) {
				userNamess = strings[0];
			}
		}
		pRequestBean.setUsername(userNamess);
		pRequestBean.setBh(TelroFenDefines.School_Key);
		pRequestBean.setReq_type("6");
		pRequestBean.setType("2");

		Gson gson = new Gson();
		// The whole bean, with the fixed school key, req_type and type set above, is sent as JSON
		// in the single form field "data" to the post_cloud_setting action.
		String jsonStr = gson.toJson(pRequestBean);
		Log.i("kiki", "json-->" + jsonStr);
		BasicNameValuePair bnv = new BasicNameValuePair("data", jsonStr);
		param.add(bnv);

		HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl + "?action=post_cloud_setting", param,
				mCloudSettingCallBack);
		HttpPostThread.getInstance().appendQueue(httpPostInfo);
	}

	// 打开自定义的Activity
	private void openNotification(Context context, Bundle bundle) {
		// The extra is used without the URL decoding done in receivingNotification, but gets the
		// same quoted-object unwrapping.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);

		extras = extras.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
		Log.i("kiki", extras);
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(extras);
			if (jsonObject.has("content")
					&& jsonObject.has("content")) {// 有content节点
				JSONObject contentMessage = jsonObject.optJSONObject("content");// content
				if (contentMessage.has("push_type")) {// 有push_type节点
					String push_type = contentMessage.getString("push_type");
					if (TYPE_RETURN_BOOK.equals(push_type)) {// 还书提醒
						// The borrow-query screen opens only when at least one return-book entry
						// parses. The entries themselves are not passed on, only the original
						// bundle.
						ArrayList<JPushReturnBookDetailBean> beans = gson.fromJson(contentMessage.optString("content"),
								new TypeToken<ArrayList<JPushReturnBookDetailBean>>() {
								}.getType());
						if (beans != null && beans.size() > 0) {
							Intent mIntent = new Intent(context, BorrowQueryActivity.class);
							mIntent.putExtras(bundle);
							// Starting an activity from a receiver's context, which is not an
							// Activity, requires FLAG_ACTIVITY_NEW_TASK.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);
						}
					} else if (TYPE_NEWS.equals(push_type)) {
						// The inner content becomes a NewsSearchResult, with the title run through
						// convert and every backslash stripped from the URL, so "a\/b" becomes
						// "a/b".
						JPushNewsMsgDetailBean bean = gson.fromJson(contentMessage.optString("content"),
								JPushNewsMsgDetailBean.class);
						NewsSearchResult result = new NewsSearchResult();
						result.setAuthor(bean.getAuthor());
						result.setContent(bean.getContent());
						
						
						String title = bean.getTitle();
						Log.i("kiki", "title->"+title);
						Log.i("kiki", "title-->"+URLEncoder.encode(title,"utf-8"));
						Log.i("kiki", "title--->"+convert(title));
						
						result.setTitle(convert(bean.getTitle()));
						result.setId(bean.getId());
						result.setPubDate(bean.getPubdate());
						result.setSchoolId(bean.getSchool_id());
						String url = bean.getUrl();
						Log.i("kiki", "url"+url);
						url = url.replace("\\", "");
						Log.i("kiki", "url"+url);

						result.setUrl(bean.getUrl().replace("\\", ""));
						result.setType(bean.getType());

						// The result goes into the shared DataStoreOpt store under
						// "DataStoreId_Key", and the Intent carries only that key name in
						// IntentParam_User1.
						DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", result);
						Intent mIntent = new Intent(context, NewsDetailActivity.class);
						mIntent.putExtras(bundle);
						mIntent.putExtra("IntentParam_User1", "DataStoreId_Key");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);

					} else if (TYPE_LECTURE.equals(push_type)) {
						// Lecture pushes use exactly the same mapping and screen as news.
						JPushNewsMsgDetailBean bean = gson.fromJson(contentMessage.optString("content"),
								JPushNewsMsgDetailBean.class);

						NewsSearchResult result = new NewsSearchResult();
						result.setAuthor(bean.getAuthor());
						result.setContent(bean.getContent());
						
						
						String title = bean.getTitle();
						Log.i("kiki", "title->"+title);
						Log.i("kiki", "title-->"+URLEncoder.encode(title,"utf-8"));
						Log.i("kiki", "title--->"+convert(title));
						
						result.setTitle(convert(bean.getTitle()));
						result.setId(bean.getId());
						result.setPubDate(bean.getPubdate());
						result.setSchoolId(bean.getSchool_id());
						String url = bean.getUrl();
						Log.i("kiki", "url"+url);
						url = url.replace("\\", "");
						Log.i("kiki", "url"+url);

						result.setUrl(bean.getUrl().replace("\\", ""));
						result.setType(bean.getType());

						DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", result);
						Intent mIntent = new Intent(context, NewsDetailActivity.class);
						mIntent.putExtras(bundle);
						mIntent.putExtra("IntentParam_User1", "DataStoreId_Key");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);

					} else if (TYPE_ORDER_NEWBOOK.equals(push_type)) {
						// Gson returns null for empty input, so xk and the converted title are
						// added as extras only when the bean exists and they are non-empty.
						JPushBookTypeBean bean = gson.fromJson(contentMessage.optString("content"),
								JPushBookTypeBean.class);
						if (bean != null) {
							bean.setTitle(convert(bean.getTitle()));
						}
						Intent mIntent = new Intent(context, BookMoreListActivity.class);
						mIntent.putExtras(bundle);
						if (bean != null && !TextUtils.isEmpty(bean.getXk())) {
							mIntent.putExtra("IntentParam_User1", bean.getXk());
						}
						if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
							mIntent.putExtra("IntentParam_User2", bean.getTitle());
						}
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);

					} else if (TYPE_ORDER_QIKAN.equals(push_type)) {
						// The periodical bean is reduced to its id and converted title. These are
						// stored under "DataStoreId_SearchSelect_QiKan" before the detail screen
						// starts.
						JPushQiKanBean bean = gson.fromJson(contentMessage.optString("content"), JPushQiKanBean.class);
						QiKanSearchResult result = new QiKanSearchResult();
						result.setId(bean.getId());
						result.setTitleC(convert(bean.getTitle()));
						DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", result);
						Intent mIntent = new Intent(context, QiKanDetailActivity.class);
						mIntent.putExtras(bundle);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);

					}
				}
			}
		} catch (Exception e) {
			// Any exception here, such as a NumberFormatException from convert or a null bean, is
			// printed, and no screen is started.
			e.printStackTrace();
		}

	}

	public static String convert(String utfString) {
		StringBuilder sb = new StringBuilder();
		int i = -1;
		int pos = 0;

		while ((i = utfString.indexOf("\\u", pos)) != -1) {
			sb.append(utfString.substring(pos, i));
			if (i + 5 < utfString.length()) {
				pos = i + 6;
				sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
			} else {
				// truncated escape at the end of the string
				pos = i;
				break;
			}
		}
		// The text after the last escape (all of it when there is none) is kept as it is.
		sb.append(utfString.substring(pos));
		return sb.toString();
	}

}
