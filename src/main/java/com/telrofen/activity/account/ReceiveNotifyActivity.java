/*
 * Shows the user's notification switches, each restored from a stored on/off label in shared
 * preferences, plus a chosen count of days for the return reminder. For schools listed in
 * TelroFenDefines.Schools, onCreate also queues a borrow-record request and a cloud-settings get
 * request. When the get reply arrives, it overwrites all switches except the new-book one and
 * builds the day choices. After that, every stored switch change or day choice posts the whole set
 * back, together with the current loans. Replies come back through mHandler as message 4097, and
 * mCurOpt, set by the last requestCloudSetting call, decides whether a reply is applied to the
 * switches.
 */
package com.telrofen.activity.account;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.resource.NewBookSubTypeListActivity;
import com.telrofen.adapter.SimplePopupTxtAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BorrowInfoCurrentSearchResult;
import com.telrofen.vo.account.CmnPopupBean;
import com.telrofen.vo.account.RequestCloudSettingBean;
import com.telrofen.vo.account.RequestCloudSettingGetBean;
import com.telrofen.vo.account.ResultCloudSettingBean;
import com.telrofen.vo.account.ReturnBookDetailInfoBean;
import com.telrofen.vo.account.ReturnBookInfoBean;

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

public class ReceiveNotifyActivity extends BaseActivity {
	/**
	 * Of these switches, mNewbook is only stored locally; the other five are also sent to and
	 * restored from the cloud settings.
	 */
	private Switch mNewbook;
	private Switch mUpdatemagazine;
	private Switch mBackbook;
	private Switch mNewBookOrderSW;
	private Switch mNewsLecturesSW;
    private Switch mSystemMsgSW;

	private RelativeLayout mNewBookOrderRL = null;

	private TextView mBackDayTV = null;
	private RelativeLayout mBackDayRL = null;

	/**
	 * Each holds the label read from preferences; a switch starts on only when its label equals
	 * the matching "开启" text, and the default "默认" leaves it off.
	 */
	private String mSharePrenewbook;
	private String mSharePreupdatemagazine;
	private String mSharePrebackbook;
	private String mSharePreNewBookOrder;
	private String mSharePreNewsLectures;
    private String mSharePreSystemMsg;

    /**
     * Wire values for a switch in the cloud settings JSON: "1" for on and "0" for off.
     */
    private final String SWITCH_ON = "1";
    private final String SWITCH_OFF = "0";

	/**
	 * Built once on first show and then reused; view and mBookBackDayslistView belong to it.
	 */
	private PopupWindow popupWindow = null;
	private View view = null;
	private ListView mBookBackDayslistView = null;
	private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;

	/**
	 * The day choices shared with the popup adapter; they stay empty until updateSwitch calls
	 * initData, and until then the popup only shows a toast.
	 */
	private List<CmnPopupBean> mBookBackDaysBeans = new ArrayList<CmnPopupBean>();
	/**
	 * Whether the day popup was open when last checked; it is recomputed from
	 * popupWindow.isShowing() before each use.
	 */
	private boolean isExpand = false;

	private final String Opt_Get = "get";
	private final String Opt_Set = "set";
	/**
	 * Set by requestCloudSetting to the kind of the latest request, and read by mHandler when a
	 * cloud reply arrives.
	 */
	private String mCurOpt = Opt_Get;

	/**
	 * Runs on the thread that created the activity, so HTTP callbacks hand results here before any
	 * view is touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:// 选择时间
				// Message 1 carries the chosen CmnPopupBean in its data bundle under this key.
				CmnPopupBean curBean = (CmnPopupBean) msg.getData().getSerializable("com.tutor.objecttran.ser");
				// The text must be set first, because the following set request reads the return
				// day from mBackDayTV; updateBackDayShow then closes the popup, since it is still
				// showing.
				mBackDayTV.setText(curBean.getTitle());

				//同步设置到云端
				requestCloudSetting(requestSetBean, null);

				updateBackDayShow();

				if (popupWindow != null && popupWindow.isShowing()) {

				}

				break;

            // Both HTTP callbacks send 4097 with their own listener as msg.obj, so the check below
            // keeps only cloud-setting replies.
            case 4097:
                if(msg.obj == mCloudSettingCallBack){
                    // Only a reply to a get request is applied; if a set request was issued after
                    // it, mCurOpt is already "set" and the reply leaves the switches alone.
                    if(mCurOpt.equals(Opt_Get)){
                        updateSwitch();
                    }
                    else if(mCurOpt.equals(Opt_Set)){
                    }
                }
                break;

			default:
				break;
			}
		}
	};

    private Set<String> tags = new HashSet<String>();
    /**
     * Reports the JPush result of setAliasAndTags to the log; code 0 is success.
     */
    private final TagAliasCallback mAliasCallBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> set) {
            String loginInfo = "";
            switch (code) {
                case 0:
                    loginInfo = "Set tag and alias success";
                    Log.i("kiki", loginInfo);
                    break;

                case 6002:
                    Log.i("kiki", "6002");
                    // On code 6002 it sends message 6 after 60,000 ms (1000 * 60).
                    mHandler.sendEmptyMessageDelayed(6, 1000 * 60);
                    break;

                default:
                    loginInfo = "Failed with errorCode = " + code;
                    Log.i("kiki", loginInfo);
            }

        }
    };

    /**
     * Both rows require a login: without one they open LoginActivity in manual start mode, and for
     * a school not in TelroFenDefines.Schools they show a "not supported" toast.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == mBackDayTV
					|| view == mBackDayRL) {//还书提醒
                String loginInfo = SharedPrefsUtil.getValue(ReceiveNotifyActivity.this, "SharedPreferences_LoginInfo", "");

                if (loginInfo.isEmpty()) {
                    Intent intent = new Intent(ReceiveNotifyActivity.this, LoginActivity.class);
                    intent.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(intent);
                }
                else {
                    if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
                    {
                        // Toggles the day popup: opens it if closed, closes it if open.
                        updateBackDayShow();
                    }
                    else{
                        Toast.makeText(ReceiveNotifyActivity.this, "暂不支持此功能", Toast.LENGTH_SHORT).show();
                    }
                }

			}
			else if(view == mNewBookOrderRL){//新书订阅

                String loginInfo = SharedPrefsUtil.getValue(ReceiveNotifyActivity.this, "SharedPreferences_LoginInfo", "");

                if (loginInfo.isEmpty()) {
                    Intent intent = new Intent(ReceiveNotifyActivity.this, LoginActivity.class);
                    intent.putExtra("IntentParam_User1", "StartMode_Manual");
                    startActivity(intent);
                }
                else {
                    if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
                    {
                        Intent intent = new Intent(ReceiveNotifyActivity.this, NewBookSubTypeListActivity.class);
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(ReceiveNotifyActivity.this, "暂不支持此功能", Toast.LENGTH_SHORT).show();
                    }
                }
            }
		}
	};

	/**
	 * The part of the stored login info before the first "%%", or empty when there is no login.
	 */
	private String userName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_new_notify);

		initView();

        String loginInfo = SharedPrefsUtil.getValue(this, "SharedPreferences_LoginInfo", "");
        if(!loginInfo.isEmpty()) {
            // Example: a stored login of "alice%%xyz" gives userName "alice".
            String[] array = loginInfo.split("%%");
            if (null != array && array.length > 0) {
                userName = array[0];
            }
        }

        // Only schools listed in TelroFenDefines.Schools load the borrow list and the cloud
        // settings. For other schools the switches keep their locally stored states.
        if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key))
        {
            //获取当前借阅情况
            requestBooks();

            //云设置获取
            requestCloudSetting(null, requestGetBean);
        }
	}

	/**
	 * Fills the day list only while it is empty, with 13 entries, "3" to "15". defValue 0
	 * preselects "6"; any other defValue preselects the entry equal to it, e.g. 10 marks "10".
	 * Later calls leave an existing list and its selection untouched.
	 */
	private void initData(int defValue) {
		if (mBookBackDaysBeans != null && mBookBackDaysBeans.size() == 0) {
			for (int i = 3; i < 16; i++) {
				boolean boo = false;
				if (i == 6 && defValue == 0) {// 设置默认选项
					boo = true;
				}

				if (defValue != 0 && defValue == i) {// 设置默认选项
					boo = true;
				}

				CmnPopupBean bean = new CmnPopupBean("" + i, boo);
				mBookBackDaysBeans.add(bean);
			}
		}
	}

	private void initView() {
		// Sets up the title, the rows and all six switches from their stored labels.
		updateTitle("接收通知设置");

		updateLeftImageView(R.drawable.com_title_back);

		mNewBookOrderRL = (RelativeLayout) findViewById(R.id.activity_receiver_rl_newbook_order);

		mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(ReceiveNotifyActivity.this, mBookBackDaysBeans, mHandler);
		mBackDayTV = (TextView) findViewById(R.id.activity_receiver_textview_backday);
		mBackDayRL = (RelativeLayout) findViewById(R.id.activity_receiver_relativeLayout_backday);

		// "默认" is the fallback label when a key has never been written; it matches no "开启" label,
		// so the switch starts off.
		mSharePrenewbook = SharedPrefsUtil.getValue(this, "SharedPreferences_NotifySetting_NewBook","默认");//入馆通知
		mSharePreupdatemagazine = SharedPrefsUtil.getValue(this, "SharedPreferences_NotifySetting_Magazine","默认");//期刊更新通知
		mSharePrebackbook = SharedPrefsUtil.getValue(this,"SharedPreferences_NotifySetting_BackBook", "默认");//还书提醒
		mSharePreNewBookOrder=SharedPrefsUtil.getValue(this, "SharedPreferences_NotifySetting_NewBookOrder", "默认");
		mSharePreNewsLectures=SharedPrefsUtil.getValue(this, "SharedPreferences_NotifySetting_NewsLectures", "默认");
        mSharePreSystemMsg=SharedPrefsUtil.getValue(this, "SharedPreferences_NotifySetting_SystemMsg", "默认");

		mNewbook = (Switch) findViewById(R.id.activity_account_setting_switchbtn_newbook);
		mUpdatemagazine = (Switch) findViewById(R.id.activity_account_setting_switchbtn_updatemagazine);
		mBackbook = (Switch) findViewById(R.id.activity_account_setting_switchbtn_backbook);
		mNewBookOrderSW=(Switch)findViewById(R.id.activity_account_setting_switchbtn_newbook_order);
		mNewsLecturesSW=(Switch)findViewById(R.id.activity_account_setting_switchbtn_news_order);
        mSystemMsgSW=(Switch)findViewById(R.id.activity_account_setting_switchbtn_sys);

		if (mSharePrenewbook.equals("入馆通知开启")) {//入馆通知开启
			mNewbook.setChecked(true);
		} else {
			mNewbook.setChecked(false);
		}

		if (mSharePreupdatemagazine.equals("期刊更新通知开启")) {//期刊更新通知开启
			mUpdatemagazine.setChecked(true);
		} else {
			mUpdatemagazine.setChecked(false);
		}

		if (mSharePrebackbook.equals("还书提醒开启")) {//还书提醒开启
			mBackbook.setChecked(true);
		} else {
			mBackbook.setChecked(false);
		}

		if (mSharePreNewBookOrder.equals("新书订阅开启")) {//新书订阅开启
			mNewBookOrderSW.setChecked(true);
		} else {
			mNewBookOrderSW.setChecked(false);
		}

		if (mSharePreNewsLectures.equals("新闻讲座开启")) {//新闻讲座开启
			mNewsLecturesSW.setChecked(true);
		} else {
			mNewsLecturesSW.setChecked(false);
		}

        if (mSharePreSystemMsg.equals("系统消息开启")) {//系统消息开启
            mSystemMsgSW.setChecked(true);
        } else {
            mSystemMsgSW.setChecked(false);
        }

		// Listeners are attached only after the stored states are applied, so restoring the
		// switches writes nothing back and posts no request.
		mNewbook.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mUpdatemagazine.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mBackbook.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mNewBookOrderSW.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mNewsLecturesSW.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        mSystemMsgSW.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		mBackDayTV.setOnClickListener(mOnClickListener);
		mBackDayRL.setOnClickListener(mOnClickListener);

		mNewBookOrderRL.setOnClickListener(mOnClickListener);
	}

	/**
	 * Applies the fetched cloud settings to the day text, the day choices and five switches;
	 * mNewbook is not touched. Because the listeners are already attached, Android runs
	 * MyOnCheckedChangeListener for each switch whose state changes here, which stores the new
	 * label and may post a set request.
	 */
	private void updateSwitch(){
		if(resultCloudSettingBean != null){
			int backday = 0;
			if(!TextUtils.isEmpty(resultCloudSettingBean.getReturn_date_notice())){
				mBackDayTV.setText(resultCloudSettingBean.getReturn_date_notice());
				backday = Integer.parseInt(resultCloudSettingBean.getReturn_date_notice());
			}
			// Only 3 to 15 match an entry built by initData. Any other value still shows in
			// mBackDayTV, and the choice list is built with day 6 preselected.
			if (backday > 2 && backday < 16) {
				initData(backday);
			}
			else {
				initData(0);
			}

			// Calling equals on the constant turns the switch off for any value other than "1",
			// including the empty string the reply parser stores for a missing field.
			if(SWITCH_ON.equals(resultCloudSettingBean.getJour_notice())){
				mUpdatemagazine.setChecked(true);
			}
			else{
				mUpdatemagazine.setChecked(false);
			}

			if(SWITCH_ON.equals(resultCloudSettingBean.getReturn_notice())){
				mBackbook.setChecked(true);
			}
			else{
				mBackbook.setChecked(false);
			}

			if(SWITCH_ON.equals(resultCloudSettingBean.getNewbook_notice())){
				mNewBookOrderSW.setChecked(true);
			}
			else{
				mNewBookOrderSW.setChecked(false);
			}

			if(SWITCH_ON.equals(resultCloudSettingBean.getNews_notice())){
				mNewsLecturesSW.setChecked(true);
			}
			else{
				mNewsLecturesSW.setChecked(false);
			}

			if(SWITCH_ON.equals(resultCloudSettingBean.getSys_notice())){
				mSystemMsgSW.setChecked(true);
			}
			else{
				mSystemMsgSW.setChecked(false);
			}
		}
	}

    /**
     * JPush设置用户打标签和别名
     */
    private void setJPushAliasAndTags(Set<String> tag) {
        // Does nothing without a logged-in user name.
        if (!TextUtils.isEmpty(userName)) {
            // The alias is the school key followed by the user name, e.g. key "S01" and user
            // "alice" give "S01alice".
            String alias = TelroFenDefines.School_Key + userName;
            if (tag != null && tag.size() > 0) {
                // Non-empty tag sets are passed through JPush's filterValidTags before use.
                Set<String> validTags = getValidTags(tag);
                tag = validTags;
            }

            Log.i("kiki", "alias-->" + alias);
            Log.i("kiki", "tag-->" + tag.toString());
            JPushInterface.setAliasAndTags(ReceiveNotifyActivity.this, alias,
                    tag, mAliasCallBack);
        }

    }

    private Set<String> getValidTags(Set<String> tags) {
        return JPushInterface.filterValidTags(tags);
    }

	/**
	 * Drops the day list below parent. The popup is focusable, touchable and outside-touchable,
	 * and has a background drawable; these are applied again on every show.
	 */
	private void showPopupWindow(View parent) {

		if(mBookBackDaysBeans.size() > 0){

			// The first show inflates the list layout and attaches a fresh adapter over
			// mBookBackDaysBeans; later shows reuse it.
			if (popupWindow == null) {
				view = LayoutInflater.from(this).inflate(R.layout.popup_cmn_list, null);
				mBookBackDayslistView = (ListView) view.findViewById(R.id.pcl_lv_list);
				mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(ReceiveNotifyActivity.this, mBookBackDaysBeans, mHandler);
				mBookBackDayslistView.setAdapter(mSimplePopupTxtAdapter);
				popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);

			popupWindow.showAsDropDown(parent, 0, 0);
		}
		else{
			Toast.makeText(this, "数据初始化中...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles the day popup: if it is showing it is dismissed, otherwise showPopupWindow opens it
	 * under mBackDayTV. On return isExpand is the opposite of the state found at the start.
	 */
	private void updateBackDayShow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			isExpand = true;
		} else {
			isExpand = false;
		}

		if (isExpand) {

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else {
			showPopupWindow(mBackDayTV);
		}

		isExpand = !isExpand;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Back closes the day popup if it is open, and otherwise finishes the activity.
	 * super.onKeyDown runs first, and the method always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键进行的事件处理
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popupWindow != null && popupWindow.isShowing()){
				updateBackDayShow();
			}
			else{
				finish();
			}
		}

		return false;
	}

    /**
     * Parses the borrow-record reply into mCurrentBorrowArrayList, which getRentInfo later turns
     * into the rent field of each set request.
     */
    private IHttpRequestListener mBorrowCurrentCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            try {
                // Clearing first means a repeated reply replaces the list rather than adding to
                // it.
                mCurrentBorrowArrayList.clear();
                JSONObject jsonObject = new JSONObject(result);
                int error_no = jsonObject.getInt("error_code");
                if (error_no == 0) {
                    if (jsonObject.has("content")) {
                        JSONArray array = jsonObject.getJSONArray("content");
                        if (null != array) {
                            for (int index = 0; index < array.length(); index++) {
                                BorrowInfoCurrentSearchResult searchResult = new BorrowInfoCurrentSearchResult();
                                JSONObject subJsonObject = (JSONObject) array.get(index);
                                // getString and getInt throw on a missing field; the catch below
                                // then keeps the entries parsed so far and no message is sent.
                                searchResult.setTitle(subJsonObject.getString("title"));
                                searchResult.setUrl(subJsonObject.getString("url"));
                                searchResult.setAuthor(subJsonObject.getString("author"));
                                searchResult.setBeginTime(subJsonObject.getString("begin_time"));
                                searchResult.setEndTime(subJsonObject.getString("end_time"));
                                searchResult.setType(subJsonObject.getString("type"));
                                searchResult.setBarCode(subJsonObject.getString("bar_code"));
                                searchResult.setBookStore(subJsonObject.getString("book_store"));
                                searchResult.setMarcNo(subJsonObject.getString("marc_no"));
                                searchResult.setRentNum(subJsonObject.getInt("re_rent_num"));
                                searchResult.setFj(subJsonObject.getString("fj"));
                                searchResult.setXjzt(subJsonObject.getString("xjzt"));
                                searchResult.setCheck(subJsonObject.getString("check"));
                                searchResult.setISBN(subJsonObject.getString("isbn"));

                                mCurrentBorrowArrayList.add(searchResult);
                            }
                        }
                    }
                }

                // Sent as 4097 with this listener as obj, so mHandler passes it over.
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mBorrowCurrentCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            // A failure is forwarded as message 4098 with the error text as obj.
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Books currently on loan for this user, filled by mBorrowCurrentCallBack.
     */
    private ArrayList<BorrowInfoCurrentSearchResult> mCurrentBorrowArrayList = new ArrayList<BorrowInfoCurrentSearchResult>();

    private String req_type = "";
    /**
     * Each request bean is a single instance that requestCloudSetting refills on every call.
     */
    private RequestCloudSettingBean requestSetBean = new RequestCloudSettingBean();
    private RequestCloudSettingGetBean requestGetBean = new RequestCloudSettingGetBean();
    /**
     * Created up front, so updateSwitch always finds a bean, even before any reply has filled it.
     */
    private ResultCloudSettingBean resultCloudSettingBean = new ResultCloudSettingBean();
    /**
     * Handles replies to both get and set requests; only the first element of "content" is read.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error_no = jsonObject.getInt("error_code");
                if (error_no == 0) {
                    if (jsonObject.has("content")) {
                        JSONArray array = jsonObject.optJSONArray("content");
                        if(array != null && array.length() > 0) {
                            // optString yields "" for a missing key, so a partial reply leaves
                            // those fields empty rather than failing.
                            JSONObject subJsonObject = array.optJSONObject(0);
                            resultCloudSettingBean.setId(subJsonObject.optString("id"));
                            resultCloudSettingBean.setBh(subJsonObject.optString("bh"));
                            resultCloudSettingBean.setUsername(subJsonObject.optString("username"));
                            resultCloudSettingBean.setJour_notice(subJsonObject.optString("jour_notice"));
                            resultCloudSettingBean.setNewbook_notice(subJsonObject.optString("newbook_notice"));
                            resultCloudSettingBean.setReturn_date_notice(subJsonObject.optString("return_date_notice"));
                            resultCloudSettingBean.setReturn_notice(subJsonObject.optString("return_notice"));
                            resultCloudSettingBean.setNews_notice(subJsonObject.optString("news_notice"));
                            resultCloudSettingBean.setSys_notice(subJsonObject.optString("sys_notice"));
                        }
                    }

                    // The 4097 message is sent only when error_code is 0; any other code ends
                    // silently.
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
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 获取当前用户所有借阅信息
     */
    private void requestBooks(){
        HashMap<String,Object> infos = new HashMap<String, Object>();
        // Without a session in DataStoreOpt no request is queued, so the loan list stays empty and
        // set requests carry an empty rent string.
        String session = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if(session != null) {
            infos.put("action", "get_borrow_record");
            infos.put("school_bh", TelroFenDefines.School_Key);
            infos.put("session", session);
			infos.put("act", 1);

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, infos,
                    mBorrowCurrentCallBack);
            // The request is queued on the shared HttpRequestThread, and its reply comes back to
            // mBorrowCurrentCallBack.
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Turns each loan into a detail entry of MARC number, the fixed count "1" and the due time.
     * The list is set only when there is at least one loan.
     */
    private ReturnBookInfoBean getBooks() {
        ReturnBookInfoBean bean = new ReturnBookInfoBean();
        List<ReturnBookDetailInfoBean> list = new ArrayList<ReturnBookDetailInfoBean>();
        if (mCurrentBorrowArrayList != null && mCurrentBorrowArrayList.size() > 0) {
            for (int i = 0; i < mCurrentBorrowArrayList.size(); i++) {
                BorrowInfoCurrentSearchResult searchResult = mCurrentBorrowArrayList.get(i);

                // Concatenating with "" turns a null MARC number or end time into the text "null".
                ReturnBookDetailInfoBean detailInfoBean = new ReturnBookDetailInfoBean(searchResult.getMarcNo() + "", "1", searchResult.getEndTime() + "");
                list.add(detailInfoBean);
            }
            bean.setList(list);
        }
        return bean;
    }

    /**
     * Serializes the loans with Gson and returns only the list part; with no loans it returns "".
     */
    private String getRentInfo() {
        String json = "";
        ReturnBookInfoBean bean = getBooks();
        if (bean.getList() != null && bean.getList().size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(bean);
            if (!TextUtils.isEmpty(json.replace(" ", ""))) {
                // Drops the first 8 characters and the last one: for a serialized form
                // {"list":[...]} this leaves just the array [...].
                json = json.substring(8, json.length() - 1);
            }
        }

        Log.i("kiki", "json-->" + json);

        return json;
    }

    /**
     * 获取或提交云端设置
     */
    private void requestCloudSetting(RequestCloudSettingBean setUserSettingBean, RequestCloudSettingGetBean getUserSettingBean) {
        // A non-null set bean takes priority: it becomes a "set" request (req_type "0") filled
        // from the current screen. Otherwise a non-null get bean becomes a "get" request (req_type
        // "1"). With both null, an empty data field is posted and mCurOpt is left unchanged.
        List<NameValuePair> infos = new ArrayList<NameValuePair>();

        String loginInfo = SharedPrefsUtil.getValue(ReceiveNotifyActivity.this, "SharedPreferences_LoginInfo", "");
        // An empty login gives one empty element, so userName becomes "" here.
        String[] array = loginInfo.split("%%");
        String userName = "";
        if (null != array && array.length > 0) {
            userName = array[0];
        }

        String json = "";
        if (setUserSettingBean != null) {
            mCurOpt = Opt_Set;
            setUserSettingBean.setUsername(userName);
            setUserSettingBean.setBh(TelroFenDefines.School_Key);
            setUserSettingBean.setReq_type("0");
            // The rent list and the return day are read at call time, so both reflect what has
            // loaded and been shown so far.
            setUserSettingBean.setRent(getRentInfo());

            setUserSettingBean.setReturn_date_notice(mBackDayTV.getText().toString());
            // Every set request carries all five cloud switches, not just the one that changed.
            setUserSettingBean.setJour_notice(mUpdatemagazine.isChecked() ? SWITCH_ON : SWITCH_OFF);
            setUserSettingBean.setReturn_notice(mBackbook.isChecked() ? SWITCH_ON : SWITCH_OFF);
            setUserSettingBean.setNewbook_notice(mNewBookOrderSW.isChecked() ? SWITCH_ON : SWITCH_OFF);
            setUserSettingBean.setNews_notice(mNewsLecturesSW.isChecked() ? SWITCH_ON : SWITCH_OFF);
            setUserSettingBean.setSys_notice(mSystemMsgSW.isChecked() ? SWITCH_ON : SWITCH_OFF);

            Gson gson = new Gson();
            json = gson.toJson(setUserSettingBean);
        }
        else if (getUserSettingBean != null) {
            mCurOpt = Opt_Get;
            getUserSettingBean.setUsername(userName);
            getUserSettingBean.setBh(TelroFenDefines.School_Key);
            getUserSettingBean.setReq_type("1");

            Gson gson = new Gson();
            json = gson.toJson(getUserSettingBean);
        }

        Log.i("kiki", "json-->" + json);

        // The whole JSON travels as one form field named "data".
        infos.add(new BasicNameValuePair("data", json));

        // Both kinds of request post to the same cloud-setting action and share
        // mCloudSettingCallBack.
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl+"?action=post_cloud_setting", infos,
                mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    @Override
	public void onLeftImageViewClicked(View view) {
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
		super.onDestroy();
	}

	/**
	 * Shared by all six switches, and picks the one that changed by comparing buttonView with each
	 * field.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When the day popup is open, a switch change only closes the popup; the new state is
			// neither stored nor posted.
			if(popupWindow != null && popupWindow.isShowing()){
				isExpand = true;
			}
			else{
				isExpand = false;
			}

			if(isExpand){
				updateBackDayShow();
			}
			else{
				if (buttonView == mNewbook) {
					if (isChecked) {//入馆通知开启
						// Each stored label must match the one initView compares against, or the
						// switch comes back off on the next visit.
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_NewBook", "入馆通知开启");
					} else {//入馆通知关闭
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_NewBook", "入馆通知关闭");
					}

				} else if (buttonView == mUpdatemagazine) {
					if (isChecked) {//期刊更新通知开启
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_Magazine", "期刊更新通知开启");
					} else {//期刊更新通知关闭
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_Magazine", "期刊更新通知关闭");
					}

				} else if (buttonView == mBackbook) {
					if (isChecked) {//还书提醒开启
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_BackBook", "还书提醒开启");
					} else {//还书提醒关闭
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_BackBook", "还书提醒关闭");
					}

				} else if (buttonView == mNewBookOrderSW) {
					if (isChecked) {//新书订阅开启
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_NewBookOrder", "新书订阅开启");
					} else {
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this,"SharedPreferences_NotifySetting_NewBookOrder", "新书订阅关闭");
					}

				}else if(buttonView == mNewsLecturesSW){
					if(isChecked){
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_NewsLectures" ,"新闻讲座开启");
					}else{
						SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_NewsLectures" ,"新闻讲座关闭");
					}

				}else if(buttonView==mSystemMsgSW){
                    if(isChecked){
                        SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_SystemMsg", "系统消息开启");
                    }else{
                        SharedPrefsUtil.putValue(ReceiveNotifyActivity.this, "SharedPreferences_NotifySetting_SystemMsg", "系统消息关闭");
                    }
                }

                // Every saved switch change also posts the full set of switches, the return day
                // and the rent list to the cloud, but only for schools listed in
                // TelroFenDefines.Schools.
                if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools, TelroFenDefines.School_Key)) {
                    requestCloudSetting(requestSetBean, null);
                }
			}
		}

	}

}
