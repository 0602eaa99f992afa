/*
 * Shows an e-book screen on the shared list layout: onCreate sets the layout, then initViews sets
 * the title and looks up the no-network layout, and nothing is loaded into the list.
 */
package com.telrofen.activity.account;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * 
 * 类描述：电子书
 * 
 */
public class EBookListActivity extends BaseActivity {

	/* 布局变量 定义区域 */
	private RelativeLayout mNoNetWorkRL = null;
	private LinearLayout mNoResultRL = null;

	/*
	 * 重写父类方法区 ------------------------------------------------------------
	 * 每次点击勿修改
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initViews so that its lookup finds the view.
		setContentView(R.layout.activity_cmn_listview);

		initViews();
	}


	/*
	 * 初始化方法区 ------------------------------------------------------------
	 * 每次点击勿修改
	 */

	private void initViews() {
		updateTitle("电子书");
		mNoNetWorkRL = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);

	}
}
