/*
 * Shows a favourites screen: a grid of three category choices above a list of three fixed entries,
 * with a title-bar toggle that switches the list in and out of selection mode. onCreate inflates
 * the layout, and initView then builds both adapters, fills them and binds the two bottom buttons.
 * The right title text doubles as the mode flag: "管理" means normal mode and "完成" means selection
 * mode. onRightTextViewClicked flips that text, shows or hides the bottom button bar and tells the
 * list adapter. The finish button goes through the same toggle.
 */
package com.telrofen.activity.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrofen.R;
import com.telrofen.adapter.service.CollectionListAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.vo.service.CollectionInfo;
import com.telrofen.vo.service.SelectorInfo;

public class CollectionActivity extends BaseActivity {
	private GridView mSelectorGridView = null;
	private SelectorGridAdapter mSelectorGridAdapter = null;
	private ListView mCollectionListView = null;
	private CollectionListAdapter mCollectionListAdapter = null;
	private LinearLayout mSelectorLinearLayout = null;
	private Button mDeleteSelectBtn = null;
	private Button mFinishSelectBtn = null;
	
	//获得消息句柄
	private Handler mHandler = new Handler() {
		// No case is listed, so every message code from either adapter reaches the default branch
		// and the base handleMessage.
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_collection);
		initData();
		// initView must run after setContentView because every findViewById call in it searches
		// that layout.
		initView();
	}
	/*
	 * 
	 * 设置数据
	 */
	private void initData() {
		
	}
	
	/*
	 * 
	 * 初始化视图
	 */
	private void initView() {
		//更新标题
		updateTitle("收藏夹");
		this.updateLeftImageView(R.drawable.com_title_back);
		this.updateRightTextView("管理");
		
		int gridviewItemHeight = (int) getResources().getDimension(R.dimen.value_30dp);
		// Despite its name, this holds a resolved color value, not a resource id, and
		// updateDisplay receives it as such.
		int gridviewItemSelectBgResourceId = getResources().getColor(R.color.color_white);
		// getDimensionPixelSize rounds to whole pixels, while the item height above is a float
		// dimension truncated by the int cast.
		int gridviewTextnormalTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int gridviewItemNormalColor =  getResources().getColor(R.color.textcolor_737373);
		int gridviewTextSelectedTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
		int gridviewItemSelectedColor =  getResources().getColor(R.color.textcolor_filter);
		
		// 类型选择
		mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", this, mHandler);
		// The display settings are applied before any item is added, so all items are built with
		// them.
		mSelectorGridAdapter.updateDisplay(gridviewItemHeight, gridviewItemSelectBgResourceId, gridviewTextnormalTextSize,
										gridviewItemNormalColor, gridviewTextSelectedTextSize, gridviewItemSelectedColor);
		// Only the first of the three entries gets true as its third argument.
		mSelectorGridAdapter.addItem(new SelectorInfo("新闻", -1, true));
		mSelectorGridAdapter.addItem(new SelectorInfo("讲座", -1, false));
		mSelectorGridAdapter.addItem(new SelectorInfo("展览", -1, false));
		mSelectorGridView = (GridView) findViewById(R.id.activity_service_collection_gridview_type);
		mSelectorGridView.setAdapter(mSelectorGridAdapter);
		
		mCollectionListAdapter = new CollectionListAdapter(this, mHandler);
		// Each of the three entries has an empty id and the same title and date; nothing in this
		// screen loads other data.
		CollectionInfo collectionInfo = new CollectionInfo("", "图书馆党总书记开展换届选举大会", "2015-02-04", false);
		mCollectionListAdapter.addItem(collectionInfo);
		collectionInfo = new CollectionInfo("", "图书馆党总书记开展换届选举大会", "2015-02-04", false);
		mCollectionListAdapter.addItem(collectionInfo);
		collectionInfo = new CollectionInfo("", "图书馆党总书记开展换届选举大会", "2015-02-04", false);
		mCollectionListAdapter.addItem(collectionInfo);
		mCollectionListView = (ListView) findViewById(R.id.activity_service_collection_listview);
		mCollectionListView.setAdapter(mCollectionListAdapter);
		
		mSelectorLinearLayout = (LinearLayout) findViewById(R.id.activity_service_collection_linearlayout_select);
		mDeleteSelectBtn = (Button) findViewById(R.id.activity_service_collection_btn_delete);
		mFinishSelectBtn = (Button) findViewById(R.id.activity_service_collection_btn_finish);
		
		// Both buttons share one listener, which tells them apart by object identity.
		mDeleteSelectBtn.setOnClickListener(mOnClickListener);
		mFinishSelectBtn.setOnClickListener(mOnClickListener);
	}
	
	/*
	 * 
	 * (non-Javadoc)@see com.telrofen.base.BaseActivity#onLeftImageViewClicked(android.view.View)
	 */
	@Override
	public void onLeftImageViewClicked(View v) {
		this.finish();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.telrofen.base.BaseActivity#onRightTextViewClicked(android.view.View)
	 */
	@Override
	public void onRightTextViewClicked(View v) {
		// The label text is the only record of the mode, so the strings here must match the ones
		// set in initView exactly; any other text makes the click do nothing.
		if(getRightTextView().getText().toString().equals("管理")) {
			updateRightTextView("完成");
			mSelectorLinearLayout.setVisibility(View.VISIBLE);
			mCollectionListAdapter.updateSelectState(true);
		} else if(getRightTextView().getText().toString().equals("完成")) {
			updateRightTextView("管理");
			mSelectorLinearLayout.setVisibility(View.GONE);
			mCollectionListAdapter.updateSelectState(false);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == mDeleteSelectBtn) {

			} else if(v == mFinishSelectBtn) {
				// The view argument is never read by the toggle, so null is passed; if the title
				// reads "完成", this leaves selection mode exactly as the title click would.
				onRightTextViewClicked(null);
			}
		}
	};
	 
	/**
	 * These lifecycle overrides only delegate to the superclass.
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
	}
}
