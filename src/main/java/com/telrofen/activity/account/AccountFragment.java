/*
 * Builds the account screen: a cached root view with the user name, a tappable user icon and five
 * lists of menu entries whose contents depend on TelroFenDefines.School_Key. Each list adapter is
 * handed mHandler, whose what-1 branch routes a SimpleListItem by its id to an activity, or to
 * LoginActivity when no login info is saved. Tapping the icon, or returning through
 * onActivityResult, queues a get_user_info request. mUserInfoCallBack parses the reply into
 * mUserInfoSearchResult, stores it under "Data_UserInfo" and posts 4097 or 4098 back to mHandler.
 * The loginflag field, set before each query, decides whether a successful reply opens
 * UserInfoActivity or only refreshes the shown name, and one loading dialog is shown and hidden
 * along this path.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UserInfoSearchResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户Fragment
 */
public class AccountFragment extends BaseFragment
{
    /**
     * Set before each user-info query. It is false when the query comes from the icon tap, so a
     * successful reply opens UserInfoActivity. It is true when the query comes from
     * onActivityResult, so the reply only refreshes the shown name.
     */
    private boolean loginflag = false;
	private final String UnLogin = "未登录";
	/**
	 * The constants from here to Const_BorrowRules are list item ids compared with equals in
	 * mHandler. Only their string values count, and each value is distinct, so no two entries
	 * route to the same branch.
	 */
	private final String Const_ModifyPassword = "Const_ModifyPassword";
	private final String Const_ModifyPhone = "Const_ModifyTelephone";
	private final String Const_Message = "Const_Message";
	private final String Const_BorrowQuery = "Const_BorrowQuery";
	private final String Const_SubscribeQuery  = "Const_OrderQuery";
	private final String Const_UserRecommend = "Const_UserRecommend";
	private final String Const_BookShelf = "Const_BookShelf";
	private final String Const_BookComments = "Const_BookComments";
	private final String Const_PayRecord = "Const_PayRecord";
	private final String Const_AccountList = "Const_AccountList";
	private final String Const_BorrowRules = "Const_ReadMe";
	
	/**
	 * Root view kept across view recreation, so onCreateView inflates only once and afterwards
	 * returns the same view.
	 */
	private View mView = null;
	private TextView mUserNameTextView = null;
	private ImageView mUserIconImageView = null;
	/**
	 * Holds the last parsed user record; it is null until a get_user_info reply has succeeded.
	 */
	private UserInfoSearchResult mUserInfoSearchResult = null;
	/**
	 * One loading dialog, shown while a query runs and hidden by the handler or by updateData.
	 * initView replaces it and onDestroy dismisses it.
	 */
	private Dialog mLoadingDialog = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// A cached view may still be attached to the previous container, and a View can have only
    	// one parent, so it is detached before being returned again.
    	if (mView != null) 
        {
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null) 
            {
                parent.removeView(mView);
            }
        }
        else 
        {
            mView = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // Runs on every onActivityCreated, so the adapters and the dialog are rebuilt even when
        // mView was reused.
        initView();
    }
    
    private void initView()
    {
    	updateTitle(mView, "我的");
    	updateRightImageView(mView, R.drawable.fragment_account_set);

    	mUserNameTextView = (TextView)mView.findViewById(R.id.fragment_account_textview_username);
    	mUserIconImageView = (ImageView)mView.findViewById(R.id.fragment_account_imageview_usericon);
    	mUserIconImageView.setOnClickListener(mOnClickListener);
    	
    	//个人信息列表
    	final SimpleListAdapter nPersonAdapter = new SimpleListAdapter(this.getActivity(), mHandler, "More");
    	
    	//个人消息列表
    	final SimpleListAdapter nMessageAdapter = new SimpleListAdapter(this.getActivity(), mHandler, "More");
    	
    	//借阅管理列表
    	final SimpleListAdapter nBorrowAdapter = new SimpleListAdapter(this.getActivity(), mHandler, "More");
    	
    	//图书评论列表
    	final SimpleListAdapter nBookAdapter = new SimpleListAdapter(this.getActivity(), mHandler, "More");
    	
    	//费用管理列表
    	final SimpleListAdapter nRateAdapter = new SimpleListAdapter(this.getActivity(), mHandler, "More");
    	
    	// One text size and one colour, read from resources, are applied to all five adapters so
    	// the lists look the same.
    	int TextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.textsize_24px);
		int TextColor = getActivity().getResources().getColor(R.color.color_black);
		
		nPersonAdapter.updateTextStyle(TextSize, TextColor);
		nMessageAdapter.updateTextStyle(TextSize, TextColor);
		nBorrowAdapter.updateTextStyle(TextSize, TextColor);
		nBookAdapter.updateTextStyle(TextSize, TextColor);
		nRateAdapter.updateTextStyle(TextSize, TextColor);
		
		// Each item pairs an id, matched in mHandler, with the Chinese label shown in the list.
		nPersonAdapter.addItem(new SimpleListItem(Const_ModifyPassword, "修改密码"));
		nPersonAdapter.addItem(new SimpleListItem(Const_ModifyPhone, "修改联系方式"));
		
		//对照静态数组中是否存在，存在则显示个人消息
		if(CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key))
		{
			// The message entry exists only for schools listed in JPushSchools; for other schools
			// this adapter stays empty.
			nMessageAdapter.addItem(new SimpleListItem(Const_Message, "我的消息"));
		}
		
		nBorrowAdapter.addItem(new SimpleListItem(Const_BorrowQuery, "借阅查询"));
		nBorrowAdapter.addItem(new SimpleListItem(Const_SubscribeQuery, "预约查询"));
		// Reader recommendation is left out for School_Nja and School_Nuaajc and shown for every
		// other school key.
		if(!TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				&& !TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc))
		{
			nBorrowAdapter.addItem(new SimpleListItem(Const_UserRecommend, "读者荐购"));
		}
		nBookAdapter.addItem(new SimpleListItem(Const_BookComments, "我的书评"));
		
		nRateAdapter.addItem(new SimpleListItem(Const_PayRecord, "缴款记录"));
		nRateAdapter.addItem(new SimpleListItem(Const_AccountList, "账目清单"));
		// The borrowing rules entry is added only for the eight school keys listed here.
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc) 
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu) 
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
				|| TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu))
		{
			nRateAdapter.addItem(new SimpleListItem(Const_BorrowRules, "借阅规则"));
		}
		
		// Lists are matched to adapters by position: listview_1 holds the personal items, and so
		// on through listview_5 for fees.
		NoScrollListView personList = (NoScrollListView)mView.findViewById(R.id.fragment_account_listview_1);
		NoScrollListView messageList = (NoScrollListView)mView.findViewById(R.id.fragment_account_listview_2);
		NoScrollListView borrowList = (NoScrollListView)mView.findViewById(R.id.fragment_account_listview_3);
		NoScrollListView bookList = (NoScrollListView)mView.findViewById(R.id.fragment_account_listview_4);
		NoScrollListView rateList = (NoScrollListView)mView.findViewById(R.id.fragment_account_listview_5);
		
		personList.setAdapter(nPersonAdapter);
		messageList.setAdapter(nMessageAdapter);
		borrowList.setAdapter(nBorrowAdapter);
		bookList.setAdapter(nBookAdapter);
		rateList.setAdapter(nRateAdapter);

		// initView can run again on a reused view, so any previous dialog is dismissed before a
		// new one is created.
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this.getActivity());
    }
    
    /**
     * Called from onStart, after initView has created mLoadingDialog. It reads the saved login
     * string and splits it on "%%". With three fields the third is the name, so "a%%b%%Name" shows
     * "Name". With two fields the name is cleared. Any other count leaves the text unchanged, and
     * an empty string shows the not-logged-in label.
     */
    private void updateData()
    {
    	//读取登录信息
    	String LoginInfo = SharedPrefsUtil.getValue(this.getActivity(),
    			"SharedPreferences_LoginInfo", "");
    	if (LoginInfo.isEmpty()) 
    	{
    		mUserNameTextView.setText(UnLogin);
		}
    	else 
    	{
    		if (LoginInfo.split("%%").length == 3)
    		{
    			mUserNameTextView.setText(LoginInfo.split("%%")[2]);
			}
    		else if (LoginInfo.split("%%").length == 2)
			{
				mUserNameTextView.setText("");
			}
		}
    	// The dialog is hidden rather than dismissed, so queryUserInfo can show the same dialog
    	// again.
    	mLoadingDialog.hide();
    }

    /**
     * The right-hand header image set in initView opens the settings screen.
     */
    @Override
    public void onRightImageViewClicked(View view) 
    {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onDestroy() 
    {
        // Dismissing here releases the dialog's window before the fragment goes away; the hide
        // calls elsewhere only make it invisible.
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Refreshes the shown name each time the fragment becomes visible, so a change to the
        // saved login info appears when the user returns.
        updateData();
    }
    
    /**
	 * 查询个人信息
	 */
    private void queryUserInfo()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        
        // The session comes from the shared data store. Without one, no request is sent: a toast
        // asks the user to log in again in settings and the dialog is hidden. Otherwise the
        // request is queued on HttpRequestThread and answered through mUserInfoCallBack.
        String sessionString = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (sessionString == null) 
        {
			Toast.makeText(getActivity(), "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.hide();
		}
        else 
        {
			// Shown before queuing, and hidden again by the handler's 4097 or 4098 branch.
			mLoadingDialog.show();
			param.put("action", "get_user_info");
			param.put("school_bh", TelroFenDefines.School_Key);
			param.put("session", sessionString);
			
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, param, mUserInfoCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
	 * 显示用户姓名
	 */
    private void updateUserInfo()
    {
    	// Null means no reply has succeeded yet, so the name field is left as updateData set it.
    	if (mUserInfoSearchResult != null)
    	{
    		mUserNameTextView.setText(mUserInfoSearchResult.getName());
    	}
    }
    
    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment. The
     * HTTP callbacks post here, which means the view and dialog work they trigger runs on that
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg) 
        {
            switch (msg.what)
            {
            // Case 1 expects a SimpleListItem under the key "com.tutor.objecttran.ser" in the
            // message Bundle, the same type as the items given to the adapters that hold this
            // handler. Without saved login info, any entry opens LoginActivity in manual mode
            // instead.
            case 1:
            	//判断是否已经登陆
            	String LoginInfo = SharedPrefsUtil.getValue(AccountFragment.this.getActivity(),
            			"SharedPreferences_LoginInfo", "");
            	
            	if (LoginInfo.isEmpty()) 
            	{
            		Intent intent = new Intent(AccountFragment.this.getActivity(), LoginActivity.class);
        			intent.putExtra("IntentParam_User1", "StartMode_Manual");
        			startActivity(intent);
				}
            	else 
            	{
            		Bundle xmlPipeNode = msg.getData();
            		SimpleListItem nPipeNode = (SimpleListItem) xmlPipeNode.getSerializable("com.tutor.objecttran.ser");
            		// Each id from the constants selects one activity; an id with no matching
            		// branch does nothing.
            		if (nPipeNode.getId().equals(Const_ModifyPassword)) 
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), ModifyPwdActivity.class);
            			startActivity(intent);
					}
            		else if (nPipeNode.getId().equals(Const_ModifyPhone))
					{
						// ModifyPhoneActivity receives the store key rather than the object, so
						// the current record is stored first. That record is null until a query
						// has succeeded.
						DataStoreOpt.getInstance().createDataStore("Data_UserInfo",
								"Object");
						DataStoreOpt.getInstance().updateDataStore("Data_UserInfo",
								mUserInfoSearchResult);

						Intent intent = new Intent(AccountFragment.this.getActivity(), ModifyPhoneActivity.class);
						intent.putExtra("IntentParam_User1", "Data_UserInfo");
            			startActivity(intent);
					}
            		else if (nPipeNode.getId().equals(Const_Message))
            		{
            			// The school is checked again here. For School_Nju the entry is shown in
            			// the list but opens nothing.
            			if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.JPushSchools, TelroFenDefines.School_Key))
            			{
							if (!TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju))
							{
								Intent intent = new Intent(AccountFragment.this.getActivity(), MessageListActivity.class);
								startActivity(intent);
							}
            			}
            		}
            		else if (nPipeNode.getId().equals(Const_SubscribeQuery))
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), SubscribeInfoActivity.class);
            			startActivity(intent);
            		}
            		else if (nPipeNode.getId().equals(Const_PayRecord))
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), PayRecordActivity.class);
            			startActivity(intent);
            		}
            		else if (nPipeNode.getId().equals(Const_AccountList))
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), BillsListActivity.class);
            			startActivity(intent);
            		}
            		else if (nPipeNode.getId().equals(Const_BorrowRules))
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), BorrowRulesActivity.class);
            			startActivity(intent);
            		}
					else if (nPipeNode.getId().equals(Const_UserRecommend))
					{
						Intent intent = new Intent(AccountFragment.this.getActivity(), UserRecommendActivity.class);
						startActivity(intent);
					}
					else if (nPipeNode.getId().equals(Const_BorrowQuery))
					{
						Intent intent = new Intent(AccountFragment.this.getActivity(), BorrowQueryActivity.class);
						startActivity(intent);
					}
            		else if (nPipeNode.getId().equals(Const_BookShelf))
            		{
            			Intent intent = new Intent(AccountFragment.this.getActivity(), ShelfListActivity.class);
            			startActivity(intent);
            		}
					else if (nPipeNode.getId().equals(Const_BookComments))
					{
						Intent intent = new Intent(AccountFragment.this.getActivity(), BookCommentListActivity.class);
						startActivity(intent);
					}
                }
                break;
                
            case 4097:
				{
					// Identity check against the callback object the request was queued with, so
					// only user-info replies take this branch.
					if (msg.obj == mUserInfoCallBack)
					{
						mLoadingDialog.hide();
						// loginflag false means the icon started the query. The name is refreshed
						// and UserInfoActivity opens, reading the record that onSuccess stored
						// under "Data_UserInfo".
						if (!loginflag)
						{
							Intent intent = new Intent(AccountFragment.this.getActivity(), UserInfoActivity.class);
							intent.putExtra("IntentParam_User1", "Data_UserInfo");
							updateUserInfo();
							startActivity(intent);
						}
						else
						{
							updateUserInfo();
						}
					}
				}
				break;
                
            // On failure the dialog is hidden; the reply text carried in msg.obj is not read.
            case 4098:
                {
                	mLoadingDialog.hide();
                }
                   break;
                
            default:
                break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * 处理用户信息回调
     */
    private IHttpRequestListener mUserInfoCallBack = new IHttpRequestListener()
    {
        
        @Override
        public void onSuccess(String value)
        {
            //提取信息
            try
            {
                // The reply must have an int error_code. Only 0 is parsed further; any other value
                // goes to onFailure.
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("error_code");
                if (code == 0) 
                {
                    JSONArray getValue = jsonObject.getJSONArray("content");
                    // A new record is made for each element of content, so only the last element
                    // survives: with two elements, the second is kept. An empty array creates none
                    // and leaves the previous record in place, which is still stored and reported
                    // as success.
                    for (int i = 0; i < getValue.length(); i++)
                    {
                        //轮询
                        mUserInfoSearchResult = new UserInfoSearchResult();
                        JSONObject subObject = (JSONObject)getValue.get(i);
                        // getString throws JSONException when a key is absent, so one missing
                        // field turns the whole reply into a failure.
                        mUserInfoSearchResult.setZjh(subObject.getString("zjh"));
                        mUserInfoSearchResult.setName(subObject.getString("name"));
                        mUserInfoSearchResult.setSex(subObject.getString("sex"));
                        mUserInfoSearchResult.setDztm(subObject.getString("dztm"));
                        mUserInfoSearchResult.setBirthday(subObject.getString("birthday"));
                        mUserInfoSearchResult.setIdn(subObject.getString("idn"));
                        mUserInfoSearchResult.setAuType(subObject.getString("au_type"));
                        mUserInfoSearchResult.setRclass(subObject.getString("rclass"));
                        mUserInfoSearchResult.setDegree(subObject.getString("degree"));
                        mUserInfoSearchResult.setAcademy(subObject.getString("academy"));
                        mUserInfoSearchResult.setPro(subObject.getString("pro"));
                        mUserInfoSearchResult.setPt(subObject.getString("pt"));
                        mUserInfoSearchResult.setJob(subObject.getString("job"));
                        mUserInfoSearchResult.setAddr(subObject.getString("addr"));
                        mUserInfoSearchResult.setPostCode(subObject.getString("post_code"));
                        mUserInfoSearchResult.setTel(subObject.getString("tel"));
                        mUserInfoSearchResult.setMobile(subObject.getString("mobile"));
                        mUserInfoSearchResult.setIsCk(subObject.getString("is_ck"));
                        mUserInfoSearchResult.setMail(subObject.getString("mail"));
                        mUserInfoSearchResult.setBzr(subObject.getString("bzr"));
                        mUserInfoSearchResult.setSxr(subObject.getString("sxr"));
                        mUserInfoSearchResult.setSxrq(subObject.getString("sxrq"));
                        mUserInfoSearchResult.setYj(subObject.getString("yj"));
                        mUserInfoSearchResult.setSxf(subObject.getString("sxf"));
                        mUserInfoSearchResult.setLjjs(subObject.getString("ljjs"));
                        mUserInfoSearchResult.setWzzt(subObject.getString("wzzt"));
                        mUserInfoSearchResult.setQkzt(subObject.getString("qkzt"));
                        mUserInfoSearchResult.setXb(subObject.getString("xb"));
                    }
                    
                    // The record is saved under "Data_UserInfo" before the message is sent, so it
                    // is already there when the handler opens UserInfoActivity.
                    DataStoreOpt.getInstance().createDataStore(
                    		"Data_UserInfo", "Object");
                    DataStoreOpt.getInstance().updateDataStore(
                    		"Data_UserInfo", mUserInfoSearchResult);
                    // The flag is left as the caller set it. The handler reads it only
                    // when the message runs.
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = mUserInfoCallBack;
					mHandler.sendMessage(msg);
                }
                else
                {
                    onFailure(value);
                }
            } 
            catch (JSONException e) 
            {
                // A parse error is logged and reported as a failure, as is a non-zero error_code.
                e.printStackTrace();
                onFailure(value);
            }
        }
        
        @Override
        public void onFailure(String value)
        {
			// Errors reach the handler as 4098, carrying the raw reply text.
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
        }
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any request or result code triggers a refresh, and loginflag true makes a successful
		// reply only update the name. If no session exists, queryUserInfo hides the dialog again.
		mLoadingDialog.show();
		// This is set before the query, so the handler sees it when the reply arrives.
		loginflag = true;
		queryUserInfo();
	}
    
    /**
     * 按钮响应
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Only the user icon is given this listener, in initView.
            if (v == mUserIconImageView)
            {
            	//判断是否已经登陆
            	String LoginInfo = SharedPrefsUtil.getValue(AccountFragment.this.getActivity(),
            			"SharedPreferences_LoginInfo", "");
            	// When not logged in, LoginActivity opens in manual mode. When logged in, fresh
            	// user info is fetched, and loginflag false makes a successful reply open
            	// UserInfoActivity.
            	if (LoginInfo.isEmpty()) 
            	{
            		Intent intent = new Intent(AccountFragment.this.getActivity(), LoginActivity.class);
        			intent.putExtra("IntentParam_User1", "StartMode_Manual");
        			startActivity(intent);
				}
            	else 
            	{
            		//进入账户信息
            		loginflag = false;
            		queryUserInfo();
            	}
            }
        }
    };
}
