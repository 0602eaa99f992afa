/*
 * Shows the reader's card details from a UserInfoSearchResult that is already in the data store,
 * without any request. onCreate fetches that object and, if present, initView builds four
 * SimpleTableAdapter2 tables with identical display settings, fills each with label/value rows and
 * attaches each one to its own grid. mHandler is handed to the adapters but handles no message
 * codes.
 */
package com.telrofen.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter2;
import com.gallabex.cmnobject.vo.SimpleTableItem2;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.vo.account.UserInfoSearchResult;

/**
 * 证件信息页面
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Each grid pairs with the adapter of the same number: identity, reader class and work,
	 * contact details, and card issue date.
	 */
	private GridView mGridView1 = null; 
	private GridView mGridView2 = null; 
	private GridView mGridView3 = null; 
	private GridView mGridView4 = null;
	
	private SimpleTableAdapter2 mSimpleTableAdapter1 = null;
	private SimpleTableAdapter2 mSimpleTableAdapter2 = null;
	private SimpleTableAdapter2 mSimpleTableAdapter3 = null;
	private SimpleTableAdapter2 mSimpleTableAdapter4 = null;
	
	/**
	 * Set once in onCreate and non-null whenever initView runs.
	 */
	private UserInfoSearchResult mUserInfoSearchResult = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_account_userinfo);
		
		getIntent().getStringExtra("IntentParam_User1");
		
		// This page sends no request. A UserInfoSearchResult must already be in the data store
		// under "Data_UserInfo"; without one the page closes.
		mUserInfoSearchResult = (UserInfoSearchResult)DataStoreOpt.getInstance().getDataStore("Data_UserInfo");
		if (mUserInfoSearchResult == null) {
			finish();
			// The return keeps initView from running, since it calls getters on this object
			// unconditionally.
			return;
		}
		
		initView();
	}

	private void initData() {
		
	}
	
	private void initView() {	
		updateTitle("证件信息");
		updateLeftImageView(R.drawable.com_title_back);
		
		// One set of colors and sizes is shared by all four tables; labels and values use the same
		// size and differ only in color.
		int textBackgroundColor = getResources().getColor(R.color.color_white);
		int textLabelSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int textLabelColor = getResources().getColor(R.color.textcolor_737373);
		int textValueSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int textValueColor = getResources().getColor(R.color.textcolor_191919);
		
		// 身份证号只显示首尾各一位
		String idn = mUserInfoSearchResult.getIdn();
		// Keeps the first and last characters and always puts sixteen asterisks between them
		// whatever the length, e.g. "ABCDEFG" becomes "A****************G" and "X" becomes
		// "X****************X"; null or empty becomes "".
		String maskedIdn = (idn == null || idn.isEmpty()) ? "" : idn.substring(0, 1)+"****************"+idn.substring(idn.length()-1, idn.length());
		
		// Each table gets the display settings first and then its rows, which appear in the order
		// they are added with an empty first field.
		mSimpleTableAdapter1 = new SimpleTableAdapter2(this, mHandler);
		mSimpleTableAdapter1.updateDisplay(textBackgroundColor, textLabelSize, textLabelColor, textValueSize, textValueColor);
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "读者证号：", mUserInfoSearchResult.getZjh()));
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "姓名：", mUserInfoSearchResult.getName()));
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "性别：", mUserInfoSearchResult.getSex()));
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "读者证条码号：", mUserInfoSearchResult.getDztm()));
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "出生日期：", mUserInfoSearchResult.getBirthday()));
		mSimpleTableAdapter1.addItem(new SimpleTableItem2("", "身份证号：", maskedIdn));
		
		// Second table: reader type, borrowing level, education, workplace, occupation, title and
		// position.
		mSimpleTableAdapter2 = new SimpleTableAdapter2(this, mHandler);
		mSimpleTableAdapter2.updateDisplay(textBackgroundColor, textLabelSize, textLabelColor, textValueSize, textValueColor);
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "读者类型：", mUserInfoSearchResult.getAuType()));
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "借阅等级：", mUserInfoSearchResult.getRclass()));
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "文化程度：", mUserInfoSearchResult.getDegree()));		
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "工作单位：", mUserInfoSearchResult.getAcademy()));
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "职业：", mUserInfoSearchResult.getPro()));
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "职称：", mUserInfoSearchResult.getPt()));
		mSimpleTableAdapter2.addItem(new SimpleTableItem2("", "职位：", mUserInfoSearchResult.getJob()));
		
		// Third table: address, postcode, phone, mobile and email.
		mSimpleTableAdapter3 = new SimpleTableAdapter2(this, mHandler);
		mSimpleTableAdapter3.updateDisplay(textBackgroundColor, textLabelSize, textLabelColor, textValueSize, textValueColor);
		mSimpleTableAdapter3.addItem(new SimpleTableItem2("", "住址：", mUserInfoSearchResult.getAddr()));
		mSimpleTableAdapter3.addItem(new SimpleTableItem2("", "邮编：", mUserInfoSearchResult.getPostCode()));
		mSimpleTableAdapter3.addItem(new SimpleTableItem2("", "电话：", mUserInfoSearchResult.getTel()));
		mSimpleTableAdapter3.addItem(new SimpleTableItem2("", "手机号码：", mUserInfoSearchResult.getMobile()));
		mSimpleTableAdapter3.addItem(new SimpleTableItem2("", "Email：", mUserInfoSearchResult.getMail()));
		
		// Fourth table holds a single row, the card issue date.
		mSimpleTableAdapter4 = new SimpleTableAdapter2(this, mHandler);
		mSimpleTableAdapter4.updateDisplay(textBackgroundColor, textLabelSize, textLabelColor, textValueSize, textValueColor);
		mSimpleTableAdapter4.addItem(new SimpleTableItem2("", "办证日期：", mUserInfoSearchResult.getBzr()));
		
		// Each adapter is attached only after all its rows are added.
		mGridView1 = (GridView) findViewById(R.id.activity_account_userinfo_gridview1);
		mGridView1.setAdapter(mSimpleTableAdapter1);
		mGridView2 = (GridView) findViewById(R.id.activity_account_userinfo_gridview2);
		mGridView2.setAdapter(mSimpleTableAdapter2);
		mGridView3 = (GridView) findViewById(R.id.activity_account_userinfo_gridview3);
		mGridView3.setAdapter(mSimpleTableAdapter3);
		mGridView4 = (GridView) findViewById(R.id.activity_account_userinfo_gridview4);
		mGridView4.setAdapter(mSimpleTableAdapter4);
	}
	
	@Override
	public void onLeftImageViewClicked(View v) {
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
     * With only a default case, every message falls through to the base Handler.
     */
    private Handler mHandler = new Handler() {    	
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
}
