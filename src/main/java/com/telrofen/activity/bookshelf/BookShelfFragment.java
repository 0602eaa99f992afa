/*
 * Runs the bookshelf screen. A header tab picks one of four shelf types, queryList fetches that
 * type's items, and updateList pushes them into the shelf list or the drag grid. Replies from the
 * HTTP queues, the download threads, the adapters and the dialogs arrive as Messages on mHandler,
 * which dispatches on message.what and on which callback or dialog sits in message.obj.
 * mCurrentType and mCurrentOpt are shared state that each reply reads to learn which list and
 * which operation it completes, so they must still hold the values set when the request went out.
 * Grid editing runs long-press, select, delete or pin, then onEditDone, which saves the order.
 */
package com.telrofen.activity.bookshelf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.gallabex.cmnobject.bll.func.NetWorkOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.DragGridView;
import com.gallabex.cmnobject.ui.OnChanageListener;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.account.ShelfBookListActivity;
import com.telrofen.activity.resource.QiKanDetailActivity;
import com.telrofen.activity.resource.SearchActivity;
import com.telrofen.adapter.bookshelf.BookShelfListAdapter;
import com.telrofen.adapter.bookshelf.ShelfDianZiShuGridAdapter;
import com.telrofen.adapter.bookshelf.ShelfQiKanGridAdapter;
import com.telrofen.adapter.bookshelf.ShelfWenXianGridAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestTopBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceTopInfoBean;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows four shelf types. TuShu is a list of named shelves kept on the server. QiKan, WenXian and
 * DianZiShu are drag grids. Those grids are stored in the cloud for schools listed in
 * TelroFenDefines.Schools, and in SharedPreferences for every other school. All network and
 * download replies come back through mHandler.
 */
public class BookShelfFragment extends BaseFragment {
	/**
	 * These strings are both the tab labels and the shelf-type keys. initData puts them on the
	 * tabs, a tab click copies the tab's text into mCurrentType, and every branch compares
	 * mCurrentType against them. Changing one string therefore changes both the label and the
	 * matching.
	 */
	private String TuShu = "图书";
	private String QiKan = "期刊";
	private String WenXian = "文献";
	private String DianZiShu = "电子书";

	private View mView = null;
	private LayoutInflater mLayoutInflater = null;

	/**
	 * Labels in tab order. Index i must match the tab at index i of mLinearLayoutArrayList,
	 * because initView writes label i onto tab i and a click reads the type back from that text.
	 */
	private List<String> mTabTextList = null;
	private ArrayList<LinearLayout> mLinearLayoutArrayList = null;

	private Button mEditDoneBtn = null;
	private RelativeLayout mEditDoneRelativeLayout = null;

	private DragGridView mDragGridView = null;

	private ShelfQiKanGridAdapter mShelfQiKanGridAdapter = null;
	private ShelfWenXianGridAdapter mShelfWenXianGridAdapter = null;
	private ShelfDianZiShuGridAdapter mShelfDianZiShuGridAdapter = null;

	/**
	 * Not an independent list. The local pin branch of the handler points it at whichever grid
	 * list is current, so changes made through it land in that list.
	 */
	private ArrayList<ShelfInfo> mShelfInfoArrayList = new ArrayList<ShelfInfo>();	
	/**
	 * Backing lists for the three grids. Each adapter gets its items through removeAll and
	 * addItemArrayList, so after one of these lists changes, the matching update method must run
	 * before the grid shows the change.
	 */
	private ArrayList<ShelfInfo> mQiKanShelfInfoArrayList = new ArrayList<ShelfInfo>();
	private ArrayList<ShelfInfo> mWenXianShelfInfoArrayList = new ArrayList<ShelfInfo>();
	private ArrayList<ShelfInfo> mDianZiShuShelfInfoArrayList = new ArrayList<ShelfInfo>();
	private LinearLayout mNoLoginRelativeLayout=null;

	/**
	 * Selected shelf type, empty until onActivityCreated sets TuShu. Tab clicks set it, and so do
	 * updateXxxList and the cloud branches of the queryXxxList methods, so replies are applied to
	 * the type that was loaded last.
	 */
	private String mCurrentType = "";
	private Dialog mDownLoadDialog = null;
	private Dialog mDownLoadAskDialog = null;
	private Dialog mDeleteDialog = null;
	/**
	 * Item whose PDF is being asked about or downloaded. Download replies in cases 4099 and 4100
	 * act on it, so it must keep pointing at that item until one of them arrives.
	 */
	private ShelfInfo mCurrentShelfInfo = null;

	private ListView mBookShelfListView = null;
	private ScrollView mBookShelfScrollView = null;
	private BookShelfListAdapter mBookShelfListAdapter = null;
	private LinearLayout mBookShelfAddLL = null;

	/**
	 * Named shelves from the last get_bookshelf reply. mBookShelfCallBack clears and refills it,
	 * and add, delete and rename replies patch it locally before the next query.
	 */
	private ArrayList<BookShelfSearchResult> mBookShelfSearchResultArrayList = new ArrayList<BookShelfSearchResult>();
	/**
	 * Shelf chosen by a rename or delete message, found by matching classId. deleteShelf,
	 * modifyShelf and the success reply all use it.
	 */
	private BookShelfSearchResult mCurrentBookShelfSearchResult = null;
	private Dialog mLoadingDialog = null;
	private Dialog mEditDialog = null;
	/**
	 * Name typed in the edit dialog. It is kept for the success reply, which writes it into the
	 * renamed or new shelf.
	 */
	private String mNewName = "";
	/**
	 * Class id the server returns for a newly added shelf. mShelfDeleteCallBack sets it before
	 * posting 4097, so it is ready when the handler builds the new entry.
	 */
	private String mNewClassId = "";

	private String Add = "Add";
	private String Delete = "Delete";
	private String Modify = "Modify";
	private String List = "List";
	/**
	 * Operation in progress. It only ever holds one of the four field references above, which is
	 * why the reference test in the edit-dialog branch still matches. Replies read it to choose
	 * toasts and to decide how to patch the lists, and tab clicks reset it to List.
	 */
	private String mCurrentOpt = List;
	/**
	 * Items picked for the pending delete or pin. Cloud replies in case 4097 remove or move these
	 * same objects, so it must not be replaced between the request and its reply.
	 */
	private ArrayList<ShelfInfo> optArrayList = new ArrayList<ShelfInfo>();
	/**
	 * Set by a drag in the grid and cleared in saveList. It tells saveList to send the whole
	 * reordered grid to the cloud.
	 */
	private boolean mDragged = false;
	private SharedPreferences sp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A retained mView is detached from its old parent before it is returned, because Android
		// throws when a view that still has a parent is added to another container.
		if (null != mView) {
			final ViewGroup vg = (ViewGroup) mView.getParent();
			if (null != vg) {
				vg.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_bookshelf, container,
					false);
			mLayoutInflater = inflater;
		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The type must be set before initView runs, because initView picks the visible list and
		// adapter from it.
		mCurrentType = TuShu;
		initData();
		initView();
	}

	@Override
	public void onDestroy() {
		// Dismisses the loading dialog so it is not left showing after the fragment is destroyed.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	// 初始化数据
	private void initData() {
		mTabTextList = new ArrayList<String>();
		// One school orders the tabs TuShu, DianZiShu, QiKan, WenXian, and all others use TuShu,
		// QiKan, WenXian, DianZiShu. initView builds its list of tab views in the same order.
		if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)) {
			mTabTextList.add(TuShu);
			mTabTextList.add(DianZiShu);
			mTabTextList.add(QiKan);
			mTabTextList.add(WenXian);
		} else {
			mTabTextList.add(TuShu);

			mTabTextList.add(QiKan);
			mTabTextList.add(WenXian);
			mTabTextList.add(DianZiShu);
		}
		// Registers mHandler under a shared id so code outside this fragment can reach it and post
		// messages to it.
		HandlerOpt.getInstance().setHandler("HandlerId_BookShelf", mHandler);
	}

	// 初始化视图
	private void initView() {
		mNoLoginRelativeLayout = (LinearLayout) mView.findViewById(R.id.fragment_bookshelf_relativelayout_nologin);
				
		mDragGridView = (DragGridView) mView
				.findViewById(R.id.fragment_bookshelf_gridview);
		// The drag grid, the three grid adapters and the list adapter all receive mHandler, so
		// their clicks, long-presses and selection toggles arrive as the numbered handler cases.
		mDragGridView.updateParentHandler(mHandler);

		mShelfQiKanGridAdapter = new ShelfQiKanGridAdapter(getActivity(),
				mHandler);
		mShelfWenXianGridAdapter = new ShelfWenXianGridAdapter(getActivity(),
				mHandler);
		mShelfDianZiShuGridAdapter = new ShelfDianZiShuGridAdapter(getActivity(),
				mHandler);

		mBookShelfListView = (ListView) mView
				.findViewById(R.id.fragement_bookshelf_listview);
		mBookShelfScrollView = (ScrollView) mView
				.findViewById(R.id.fragement_bookshelf_scrollview);
		mBookShelfListAdapter = new BookShelfListAdapter(getActivity(),
				mHandler);

		mBookShelfAddLL = (LinearLayout) mView
				.findViewById(R.id.fragement_bookshelf_ll_add);
		mBookShelfAddLL.setOnClickListener(mOnClickListener);

		// On first creation only the TuShu branch runs, because onActivityCreated sets that type
		// just before initView.
		if (mCurrentType.equals(TuShu)) {
			mBookShelfListView.setAdapter(mBookShelfListAdapter);
			mBookShelfScrollView.setVisibility(View.VISIBLE);
			mDragGridView.setVisibility(View.GONE);
		} else if (mCurrentType.equals(QiKan)) {
			mDragGridView.setAdapter(mShelfQiKanGridAdapter);
			mBookShelfScrollView.setVisibility(View.GONE);
			mDragGridView.setVisibility(View.VISIBLE);
		} else if (mCurrentType.equals(WenXian)) {
			mDragGridView.setAdapter(mShelfWenXianGridAdapter);
			mBookShelfScrollView.setVisibility(View.GONE);
			mDragGridView.setVisibility(View.VISIBLE);
		} else if (mCurrentType.equals(DianZiShu)) {
			mDragGridView.setAdapter(mShelfDianZiShuGridAdapter);
			mBookShelfScrollView.setVisibility(View.GONE);
			mDragGridView.setVisibility(View.VISIBLE);
		}

		mDragGridView.setOnChangeListener(new OnChanageListener() {
			public void onChange(int from, int to) {
				// The periodical grid ends with the "00" add tile, which is not in the list: a drag
				// to or from it moves nothing.
				if (mCurrentType.equals(QiKan) && Math.max(from, to) >= mQiKanShelfInfoArrayList.size()) {
					return;
				}
				// Marks the order as changed. For cloud schools, saveList later pushes the new
				// order to the server.
				mDragged = true;
				// Moves the item at from to index to by carrying it along with adjacent swaps,
				// then writes it at to. With [A,B,C,D], from 1 and to 3: B is taken, the swaps
				// give [A,C,B,D] and then [A,C,D,B], and set(3, B) leaves [A,C,D,B]. Moving back
				// from 3 to 1 reverses this.
				ShelfInfo shelfInfo = null;
				if (mCurrentType.equals(QiKan)) {
					shelfInfo = mQiKanShelfInfoArrayList.get(from);
				} else if (mCurrentType.equals(WenXian)) {
					shelfInfo = mWenXianShelfInfoArrayList.get(from);
				}else if (mCurrentType.equals(DianZiShu)) {
					shelfInfo = mDianZiShuShelfInfoArrayList.get(from);
				}

				if (from < to) {
					for (int i = from; i < to; i++) {
						if (mCurrentType.equals(QiKan)) {
							Collections.swap(mQiKanShelfInfoArrayList, i,
									i + 1);
						} else if (mCurrentType.equals(WenXian)) {
							Collections.swap(mWenXianShelfInfoArrayList, i,
									i + 1);
						}else if (mCurrentType.equals(DianZiShu)) {
							Collections.swap(mDianZiShuShelfInfoArrayList, i,
									i + 1);
						}
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						if (mCurrentType.equals(QiKan)) {
							Collections.swap(mQiKanShelfInfoArrayList, i,
									i - 1);
						} else if (mCurrentType.equals(WenXian)) {
							Collections.swap(mWenXianShelfInfoArrayList, i,
									i - 1);
						}else if (mCurrentType.equals(DianZiShu)) {
							Collections.swap(mDianZiShuShelfInfoArrayList, i,
									i - 1);
						}
					}
				}

				if (mCurrentType.equals(QiKan)) {
					mQiKanShelfInfoArrayList.set(to, shelfInfo);
				} else if (mCurrentType.equals(WenXian)) {
					mWenXianShelfInfoArrayList.set(to, shelfInfo);
				}else if (mCurrentType.equals(DianZiShu)) {
					mDianZiShuShelfInfoArrayList.set(to, shelfInfo);
				}
				// The adapter holds its own items, so it is cleared and refilled from the
				// reordered list before notifyDataSetChanged redraws the grid.
				if (mCurrentType.equals(QiKan)) {
					mShelfQiKanGridAdapter.removeAll();
					mShelfQiKanGridAdapter
							.addItemArrayList(mQiKanShelfInfoArrayList);
					mShelfQiKanGridAdapter.notifyDataSetChanged();
				} else if (mCurrentType.equals(WenXian)) {
					mShelfWenXianGridAdapter.removeAll();
					mShelfWenXianGridAdapter
							.addItemArrayList(mWenXianShelfInfoArrayList);
					mShelfWenXianGridAdapter.notifyDataSetChanged();
				} else if (mCurrentType.equals(DianZiShu)) {
					mShelfDianZiShuGridAdapter.removeAll();
					mShelfDianZiShuGridAdapter
							.addItemArrayList(mDianZiShuShelfInfoArrayList);
					mShelfDianZiShuGridAdapter.notifyDataSetChanged();
				} 
			}
		});

		mEditDoneRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.fragement_bookshelf_relativelayout_editdone);
		mEditDoneBtn = (Button) mView
				.findViewById(R.id.fragement_bookshelf_button_editdone);
		mEditDoneBtn.setOnClickListener(mOnClickListener);

		// The tab views are looked up in the host activity's layout, not the fragment's, so that
		// layout must already exist when initView runs.
		LinearLayout tushuLinearLayout = (LinearLayout) getActivity()
				.findViewById(R.id.title_com_tab1);
		LinearLayout qikanLinearLayout;
		LinearLayout wenxianLinearLayout;
		LinearLayout dianzishuLinearLayout;
		// For the school with the first ordering, the fourth tab is made visible here. In the
		// other ordering, its visibility is left to the layout.
		if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)) {
			dianzishuLinearLayout = (LinearLayout) getActivity()
					.findViewById(R.id.title_com_tab2);
			qikanLinearLayout = (LinearLayout) getActivity().findViewById(
					R.id.title_com_tab3);
			wenxianLinearLayout = (LinearLayout) getActivity().findViewById(
					R.id.title_com_tab4);
			wenxianLinearLayout.setVisibility(View.VISIBLE);
		} else {

			qikanLinearLayout = (LinearLayout) getActivity().findViewById(
					R.id.title_com_tab2);
			wenxianLinearLayout = (LinearLayout) getActivity().findViewById(
					R.id.title_com_tab3);
			dianzishuLinearLayout = (LinearLayout) getActivity()
					.findViewById(R.id.title_com_tab4);
		}

		tushuLinearLayout.setVisibility(View.VISIBLE);

		tushuLinearLayout.setOnClickListener(mOnClickListener);
		qikanLinearLayout.setOnClickListener(mOnClickListener);
		wenxianLinearLayout.setOnClickListener(mOnClickListener);
		dianzishuLinearLayout.setOnClickListener(mOnClickListener);

		mLinearLayoutArrayList = new ArrayList<LinearLayout>();
		if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)) {
			mLinearLayoutArrayList.add(tushuLinearLayout);
			mLinearLayoutArrayList.add(dianzishuLinearLayout);
			mLinearLayoutArrayList.add(qikanLinearLayout);
			mLinearLayoutArrayList.add(wenxianLinearLayout);
		}else{
		
			mLinearLayoutArrayList.add(tushuLinearLayout);
	
			mLinearLayoutArrayList.add(qikanLinearLayout);
			mLinearLayoutArrayList.add(wenxianLinearLayout);
			mLinearLayoutArrayList.add(dianzishuLinearLayout);
		}
		
		// The loop paints tab 0 as selected and the others as unselected, taking each tab's text
		// from mTabTextList at the same index.
		int selectedTextColor = getActivity().getResources().getColor(
				R.color.color_white);
		int unselectedTextColor = getActivity().getResources().getColor(
				R.color.textcolor_selector);

		for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
			TextView tabItemTextView = (TextView) mLinearLayoutArrayList.get(i)
					.findViewById(R.id.tabitem_vertical_textimage_textview);
			ImageView tabItemImageView = (ImageView) mLinearLayoutArrayList
					.get(i).findViewById(
							R.id.tabitem_vertical_textimage_imageview);
			tabItemTextView.setText(mTabTextList.get(i));
			tabItemTextView.setTextColor(unselectedTextColor);
			tabItemImageView.setImageResource(R.drawable.com_tabitem_indicator);
			tabItemImageView.setVisibility(View.INVISIBLE);

			if (i == 0) {
				tabItemTextView.setTextColor(selectedTextColor);
				tabItemImageView.setVisibility(View.VISIBLE);
			}
		}

		// Created once and reused. The download confirm in case 17 shows it, and cases 4099 and
		// 4100 hide it.
		mDownLoadDialog = CmnUi
				.createUnCanelableProgressDialog(getActivity());
		 // Empty login info means no user is signed in. A signed-in user gets the list view and a
		 // first query. mLoadingDialog is only created on the TuShu path, and queryShelfList shows
		 // it only when it exists.
		 String loginInfo=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_LoginInfo", "");
	     if(loginInfo.isEmpty()){
			if(!mCurrentType.equals(TuShu)){
				mNoLoginRelativeLayout.setVisibility(View.VISIBLE);
	    		mDragGridView.setVisibility(View.GONE);
	    		mBookShelfScrollView.setVisibility(View.GONE);
	    		mBookShelfAddLL.setVisibility(View.GONE);
	    	}
		 }else{
		    mNoLoginRelativeLayout.setVisibility(View.GONE);
    		mBookShelfScrollView.setVisibility(View.VISIBLE);
    		mDragGridView.setVisibility(View.GONE);
    		mBookShelfAddLL.setVisibility(View.VISIBLE);
    		
				if (mCurrentType.equals(TuShu)) {
					mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
					queryList();
				}else {
					queryList();
					updateList();
				}
    	}
		
		
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Three click sources share this listener: the edit-done button, the add-shelf row,
			// and the header tabs, which fall into the last branch.
			if (view == mEditDoneBtn) {
				onEditDone();
			} else if (view == mBookShelfAddLL) {
				// Adding a shelf needs a user. Without login info, the login screen opens in
				// manual mode. Otherwise mCurrentOpt becomes Add, and the name dialog's confirm
				// lands in case 17, which calls addShelf.
				String loginInfo = SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_LoginInfo", "");
					if (loginInfo.isEmpty()) {
						Intent messageIntent = new Intent(getActivity(),
								LoginActivity.class);
						messageIntent.putExtra("IntentParam_User1",
								"StartMode_Manual");
						startActivity(messageIntent);
					} else {
						    mCurrentOpt = Add;
							mEditDialog = CmnUi.createNormalEditDialog(
									getActivity(), mHandler, "请输入书架名称：", "");
							mEditDialog.show();
					}
		
			} else {
				// Any tab click resets the operation to List, so a later cloud reply rebuilds the
				// grid instead of applying a delete or pin.
				mCurrentOpt = List;
				int selectedTextColor = getActivity().getResources().getColor(
						R.color.color_white);
				int unselectedTextColor = getActivity().getResources()
						.getColor(R.color.textcolor_selector);

				for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
					TextView tabItemTextView = (TextView) mLinearLayoutArrayList
							.get(i).findViewById(
									R.id.tabitem_vertical_textimage_textview);
					ImageView tabItemImageView = (ImageView) mLinearLayoutArrayList
							.get(i).findViewById(
									R.id.tabitem_vertical_textimage_imageview);
					if (mLinearLayoutArrayList.get(i) == view) {
						tabItemTextView.setTextColor(selectedTextColor);
						tabItemImageView.setVisibility(View.VISIBLE);
						// The clicked tab's text becomes the new type, which relies on the labels
						// written from mTabTextList.
						mCurrentType = tabItemTextView.getText().toString();
						
						String loginInfo=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_LoginInfo", "");
						// Without a login, the WenXian tab shows the no-login panel. For QiKan and
						// DianZiShu, the backing list is cleared and redrawn, so the grid shows
						// none of the earlier items.
						if(loginInfo.isEmpty()){
							if(		tabItemTextView.getText().toString().equals(WenXian)){
								
									mNoLoginRelativeLayout.setVisibility(View.VISIBLE);
						    		mDragGridView.setVisibility(View.GONE);
						    		mBookShelfScrollView.setVisibility(View.GONE);
						    		mBookShelfAddLL.setVisibility(View.GONE);
						    		
								
							}else{
								mNoLoginRelativeLayout.setVisibility(View.GONE);
					    	    mBookShelfScrollView.setVisibility(View.VISIBLE);
					    		mDragGridView.setVisibility(View.GONE);
					    		mBookShelfAddLL.setVisibility(View.VISIBLE);
					    		if (tabItemTextView.getText().toString().equals(TuShu)) {
						    			mBookShelfScrollView.setVisibility(View.VISIBLE);
						    			mDragGridView.setVisibility(View.GONE);
						    	} else {
						    		if (tabItemTextView.getText().toString()
						    					.equals(QiKan)) {
						    				mBookShelfScrollView.setVisibility(View.GONE);
						    				mDragGridView.setVisibility(View.VISIBLE);
						    				mQiKanShelfInfoArrayList.clear();
											updateQiKanList();
											
						    			}else if (tabItemTextView.getText().toString()
						    					.equals(DianZiShu)) {
						    				mBookShelfScrollView.setVisibility(View.GONE);
						    				mDragGridView.setVisibility(View.VISIBLE);
						    				mDianZiShuShelfInfoArrayList.clear();
						    				updateDianZiShuList();	
						    			} 	
						    	}
							}
							
													
						}else{
							mNoLoginRelativeLayout.setVisibility(View.GONE);
				    	    mBookShelfScrollView.setVisibility(View.VISIBLE);
				    		mDragGridView.setVisibility(View.GONE);
				    		mBookShelfAddLL.setVisibility(View.VISIBLE);
				    		 Log.i("BookShelf", "mCurrentType-->" + mCurrentType);
							
							// The loading dialog is created on the first signed-in tab click if
							// initView did not create it.
							if (mLoadingDialog == null) {
								mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
							}
							if (tabItemTextView.getText().toString().equals(TuShu)) {
								queryList();
								mBookShelfScrollView.setVisibility(View.VISIBLE);
								mDragGridView.setVisibility(View.GONE);
							} else {
								// Local shelves are read synchronously inside queryList, so
								// updateList can draw them at once. Cloud shelves are drawn later,
								// when the List reply reaches case 4097.
								queryList();
								if (!CmnObjectFuncs.isArrayContainsString(
										TelroFenDefines.Schools,
										TelroFenDefines.School_Key)) {
									updateList();
								}
								mBookShelfScrollView.setVisibility(View.GONE);
								mDragGridView.setVisibility(View.VISIBLE);
							}
				    		
						}
						
					} else {
						tabItemTextView.setTextColor(unselectedTextColor);
						tabItemImageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	private void onEditDone() {
		// Saves first, while mCurrentType still names the edited grid. It then hides the done bar
		// and turns edit state off on both the current adapter and the grid view.
		saveList();
		mEditDoneRelativeLayout.setVisibility(View.INVISIBLE);

		if (mCurrentType.equals(QiKan)) {
			mShelfQiKanGridAdapter.updateEditState(false);
		} else if (mCurrentType.equals(WenXian)) {
			mShelfWenXianGridAdapter.updateEditState(false);
		}else if (mCurrentType.equals(DianZiShu)) {
			mShelfDianZiShuGridAdapter.updateEditState(false);
		} 
		mDragGridView.updateEditState(false);
		
		// 通知首页编辑结束
		HandlerOpt
		.getInstance()
		.getHandler("HandlerId_Home")
		.sendEmptyMessage(TelroFenDefines.Handler_BookShelfEditEnd);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 自动登录完成（LoginTask）：重新查询当前页
			case 4101: {
				// Queries the current type again and redraws with whatever the lists hold now. A
				// TuShu or cloud query redraws again when its reply arrives.
				queryList();
				updateList();
				break;
			}

			// 编辑完成
			case TelroFenDefines.Handler_BookShelfEditEnd: {
				onEditDone();
				break;
			}

			// 修改书架名称
			case 2: {
				// The message carries the list row as a SimpleListItem whose id is the shelf's
				// classId. The matching shelf becomes mCurrentBookShelfSearchResult, and the
				// dialog opens prefilled with its title. If no classId matches, the previous
				// selection stays as it was.
				mCurrentOpt = Modify;
				SimpleListItem shelfBookListItem = (SimpleListItem) message
						.getData().getSerializable(
								"com.tutor.objecttran.ser");

				for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
					if (mBookShelfSearchResultArrayList.get(i).getClassId()
							.equals(shelfBookListItem.getId())) {
						mCurrentBookShelfSearchResult = mBookShelfSearchResultArrayList
								.get(i);
						break;
					}
				}

				mEditDialog = CmnUi.createNormalEditDialog(getActivity(),
						mHandler, "请输入书架名称：",
						mCurrentBookShelfSearchResult.getTitle());
				mEditDialog.show();
				break;
			}

			// 删除书架
			case 3: {
				// Same lookup as the rename case, followed by a confirm dialog. Its answer comes
				// back as case 17 or 18, with the dialog in message.obj.
				mCurrentOpt = Delete;
				SimpleListItem shelfBookListItem = (SimpleListItem) message
						.getData().getSerializable(
								"com.tutor.objecttran.ser");

				for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
					if (mBookShelfSearchResultArrayList.get(i).getClassId()
							.equals(shelfBookListItem.getId())) {
						mCurrentBookShelfSearchResult = mBookShelfSearchResultArrayList
								.get(i);
						break;
					}
				}

				mDeleteDialog = CmnUi
						.createNormalAskDialog(getActivity(), mHandler,
								"确定删除？");
				mDeleteDialog.show();

				break;
			}

			// 对话框确认
			case 17: {
				// message.obj identifies which dialog answered; it is compared by reference
				// against the three dialog fields.
				if (message.obj == mDownLoadAskDialog) {
					mDownLoadAskDialog.dismiss();
					mDownLoadDialog.show();

					// 下载pdf
					HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
							mCurrentShelfInfo.getPdfUrl(),
							mCurrentShelfInfo.getPdfPath(), mPdfDownLoadCallback);
					HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
				} else if (message.obj == mDeleteDialog) {
					mCurrentOpt = Delete;
					mDeleteDialog.hide();

					// For TuShu this deletes the named shelf on the server. For the grids, the
					// selection is read again from the current adapter.
					if (mCurrentType.equals(TuShu)) {
						deleteShelf();
					} else {
					  ArrayList<ShelfInfo>delBeans=null;
					    if(mCurrentType.equals(QiKan)){
						 delBeans = mShelfQiKanGridAdapter.getSelectedArrayList();
					    }else if(mCurrentType.equals(WenXian)){
					    	delBeans = mShelfWenXianGridAdapter.getSelectedArrayList();	
					    }else if(mCurrentType.equals(DianZiShu)){
						 delBeans = mShelfDianZiShuGridAdapter.getSelectedArrayList();	
					    }				
						// 本地书架
						if (!CmnObjectFuncs.isArrayContainsString(
								TelroFenDefines.Schools,
								TelroFenDefines.School_Key)) {
							for (int i = 0; i < delBeans.size(); i++) {
								if (mCurrentType.equals(QiKan)) {
									mQiKanShelfInfoArrayList.remove(delBeans.get(i));
								} else if(mCurrentType.equals(WenXian)){
									mWenXianShelfInfoArrayList.remove(delBeans.get(i));
								}else if(mCurrentType.equals(DianZiShu)){
									mDianZiShuShelfInfoArrayList.remove(delBeans.get(i));
								}
								
							}
						} else {
							requestDelBean.setReq_type("3");
							requestDelBean.setType("10");
							requestCloudSetting(null, requestDelBean, null, delBeans);
						}
						
						updateList();
				 } 
				} else if (message.obj == mEditDialog) {
					mEditDialog.hide();
					mNewName = message.getData().getString(
							"com.tutor.objecttran.ser");
					if (TextUtils.isEmpty(mNewName)) {
						Toast.makeText(getActivity(), "名称不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (mCurrentOpt == Modify) {
							modifyShelf(mNewName);
						} else if (mCurrentOpt.equals(Add)) {
							addShelf(mNewName);
						}

					}
				}

				break;
			}

			// 对话框取消
			case 18: {
				if (message.obj == mDownLoadAskDialog) {
					mDownLoadAskDialog.dismiss();
				} else if (message.obj == mDeleteDialog) {
					mDeleteDialog.hide();
				}
				break;
			}

			// 删除选中项
			case TelroFenDefines.Handler_BookShelfEditDelete: {
				// Collects the current selection and asks for confirmation; an empty selection
				// only shows a toast. optArrayList set here is the list the cloud delete reply
				// later removes.
				mCurrentOpt = Delete;

				optArrayList.clear();
				if (mCurrentType.equals(QiKan)) {
					mDeleteDialog = CmnUi.createNormalAskDialog(getActivity(),
							mHandler, "删除期刊？");
					optArrayList = mShelfQiKanGridAdapter
							.getSelectedArrayList();
				} else if (mCurrentType.equals(WenXian)) {
					mDeleteDialog = CmnUi.createNormalAskDialog(getActivity(),
							mHandler, "删除文献？");
					optArrayList = mShelfWenXianGridAdapter
							.getSelectedArrayList();
				} else if (mCurrentType.equals(DianZiShu)) {
					mDeleteDialog = CmnUi.createNormalAskDialog(getActivity(),
							mHandler, "删除电子书？");
					optArrayList = mShelfDianZiShuGridAdapter
							.getSelectedArrayList();
				}

				if (optArrayList.size() > 0) {
					mDeleteDialog.show();
				} else {
					Toast.makeText(getActivity(), "未选择",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// 置顶选中项
			case TelroFenDefines.Handler_BookShelfEditTop: {
				
				// Pinning reuses the Modify operation for the cloud reply. The type codes map
				// QiKan to 1, WenXian to 2 and DianZiShu to 3, the same mapping used by
				// requestCloudSetting and saveList.
				mCurrentOpt = Modify;
				
				optArrayList.clear();
				if (mCurrentType.equals(QiKan)) {
					optArrayList = mShelfQiKanGridAdapter
							.getSelectedArrayList();
				} else if (mCurrentType.equals(WenXian)) {
					optArrayList = mShelfWenXianGridAdapter
							.getSelectedArrayList();
				}else if (mCurrentType.equals(DianZiShu)) {
					optArrayList = mShelfDianZiShuGridAdapter
							.getSelectedArrayList();
				} 				
                				
				if (CmnObjectFuncs.isArrayContainsString(
						TelroFenDefines.Schools,
						TelroFenDefines.School_Key)) {
					
					String type="";
					if(mCurrentType.equals(QiKan)){
						type="1";
					}else if(mCurrentType.equals(WenXian)){
						type="2";
					}else if(mCurrentType.endsWith(DianZiShu)){
						type="3";
					}
					
			      requestTopBean.setReq_type("7");
			      requestTopBean.setType(type);
			      requestCloudSetting(null, null, requestTopBean, optArrayList);
		        	} else {
					// Local pin: moves each selected item to the front, keeping the selection
					// order. With [A,B,C,D] and selection [C,A]: C goes to index 0, giving
					// [C,A,B,D]; then A is removed and put back at index 1, still [C,A,B,D]. The
					// new order is saved on the next saveList.
					mShelfInfoArrayList = mCurrentType.equals(QiKan) ? mQiKanShelfInfoArrayList
							: mCurrentType.equals(WenXian) ? mWenXianShelfInfoArrayList : mDianZiShuShelfInfoArrayList;
					for (int i = 0; i < optArrayList.size(); i++) {
						mShelfInfoArrayList.remove(optArrayList.get(i));
						mShelfInfoArrayList.add(i, optArrayList.get(i));
					}
					updateList();
				}

				break;

			}
			// 长按进入编辑状态
			case 153: {
				// A long-press starts edit mode. It clears every selection in the current list,
				// shows the done bar, switches the adapter to edit state and redraws.
				mEditDoneRelativeLayout.setVisibility(View.VISIBLE);

				if (mCurrentType.equals(QiKan)) {
					for (int i = 0; i < mQiKanShelfInfoArrayList.size(); i++) {
						mQiKanShelfInfoArrayList.get(i).setSelected(false);
					}
				} else if (mCurrentType.equals(WenXian)) {
					for (int i = 0; i < mWenXianShelfInfoArrayList.size(); i++) {
						mWenXianShelfInfoArrayList.get(i).setSelected(false);
					}
				}else if (mCurrentType.equals(DianZiShu)) {
					for (int i = 0; i < mDianZiShuShelfInfoArrayList.size(); i++) {
						mDianZiShuShelfInfoArrayList.get(i).setSelected(false);
					}
				} 

				// Notifies the home handler. The matching Handler_BookShelfEditEnd is sent from onEditDone when
				// editing ends.
				HandlerOpt
						.getInstance()
						.getHandler("HandlerId_Home")
						.sendEmptyMessage(TelroFenDefines.Handler_BookShelfEditBegin);

				if (mCurrentType.equals(QiKan)) {
					mShelfQiKanGridAdapter.updateEditState(true);
				} else if (mCurrentType.equals(WenXian)) {
					mShelfWenXianGridAdapter.updateEditState(true);
				}else if (mCurrentType.equals(DianZiShu)) {
					mShelfDianZiShuGridAdapter.updateEditState(true);
				}
				updateList();

				break;
			}

			// 切换选中状态
			case 152: {
				// message.obj holds the grid position as an Integer. Positions outside the current
				// list, such as the trailing add tile, are ignored.
				int position = (Integer)message.obj;
				if (mCurrentType.equals(QiKan)) {
					if (position >= 0 && position < mQiKanShelfInfoArrayList.size()) {
						mQiKanShelfInfoArrayList.get(position).setSelected(
								!mQiKanShelfInfoArrayList.get(position).isSelected());
						updateList();
					}
				} else if (mCurrentType.equals(WenXian)) {
					if (position >= 0 && position < mWenXianShelfInfoArrayList.size()) {
						mWenXianShelfInfoArrayList.get(position).setSelected(
								!mWenXianShelfInfoArrayList.get(position).isSelected());
						updateList();
					}
				}else if (mCurrentType.equals(DianZiShu)) {
					if (position >= 0 && position < mDianZiShuShelfInfoArrayList.size()) {
						mDianZiShuShelfInfoArrayList.get(position).setSelected(
								!mDianZiShuShelfInfoArrayList.get(position).isSelected());
						updateList();
					}
				} 
				break;
			}

			// 点击条目
			case 1: {
				// A TuShu row click opens ShelfBookListActivity. The chosen shelf is not put in
				// the intent; it goes into a DataStore entry, and that entry's key is passed as
				// the extra.
				if (mCurrentType.equals(TuShu)) {
					if (message.obj == mBookShelfListAdapter) {
						SimpleListItem shelfBookListItem = (SimpleListItem) message
								.getData().getSerializable(
										"com.tutor.objecttran.ser");

						for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
							if (mBookShelfSearchResultArrayList.get(i).getClassId()
									.equals(shelfBookListItem.getId())) {
								
								DataStoreOpt.getInstance().createDataStore(
										"DataStoreId_Key", "Object");
								DataStoreOpt.getInstance().updateDataStore(
										"DataStoreId_Key",
										mBookShelfSearchResultArrayList.get(i));
								Intent intent = new Intent(getActivity(),
										ShelfBookListActivity.class);
								intent.putExtra("IntentParam_User1",
										"DataStoreId_Key");
								startActivity(intent);

								break;
							}
						}
					}
				} else if (mCurrentType.equals(QiKan)) {
					ShelfInfo shelfInfo = (ShelfInfo) message.getData()
							.getSerializable("com.tutor.objecttran.ser");

					// The id 00 marks the add tile. It opens the search screen for periodicals, or
					// the login screen when no user is stored.
					if ("00".equals(shelfInfo.getId())) {
						String loginInfo=SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_LoginInfo", "");
						if(loginInfo.isEmpty()){
							Intent messageIntent = new Intent(getActivity(),
									LoginActivity.class);
							messageIntent.putExtra("IntentParam_User1",
									"StartMode_Manual");
							startActivity(messageIntent);
							return;
						}else{
							Intent intent = new Intent(getActivity(),
									SearchActivity.class);
							intent.putExtra(TelroFenDefines.Book_Key,
									TelroFenDefines.Book_QiKan);
							startActivityForResult(intent, 2);
						}
						
					} else {
						// A stored periodical opens QiKanDetailActivity with a search result
						// rebuilt from the ShelfInfo and handed over through DataStore. The
						// recommended kind also carries its bh and an extra naming the detail
						// mode. Both use request code 2, while onActivityResult switches on the
						// result code.
						if(shelfInfo.isRecommentQiKan()){
							RecommendbookSearchResult recommendbookSearchResult=new RecommendbookSearchResult();
							recommendbookSearchResult.setAuthor(shelfInfo.getAuthor());
							recommendbookSearchResult.setTitle(shelfInfo.getName());
							recommendbookSearchResult.setCoverPath(shelfInfo.getCoverPath());
							recommendbookSearchResult.setId(shelfInfo.getId());
							recommendbookSearchResult.setBh(shelfInfo.getBh());
							
							 DataStoreOpt.getInstance().createDataStore(
									"DataStoreId_SearchSelect_Book", "Object");
							 DataStoreOpt.getInstance().updateDataStore(
									"DataStoreId_SearchSelect_Book",
									recommendbookSearchResult);							
							 Intent intent = new Intent(getActivity(),
										QiKanDetailActivity.class);
							 intent.putExtra("type","BookDetail_RecommendBook");
							 startActivityForResult(intent, 2);				
						}else{
							QiKanSearchResult qiKanSearchResult=new QiKanSearchResult();
							qiKanSearchResult.setCompany(shelfInfo.getAuthor());
							qiKanSearchResult.setTitleC(shelfInfo.getName());
							qiKanSearchResult.setCoverPath(shelfInfo.getCoverPath());
							qiKanSearchResult.setId(shelfInfo.getId());
							
							
							DataStoreOpt.getInstance().createDataStore(
									"DataStoreId_SearchSelect_QiKan", "Object");
						    DataStoreOpt.getInstance().updateDataStore(
									"DataStoreId_SearchSelect_QiKan",
									qiKanSearchResult);							
							Intent intent = new Intent(getActivity(),
									QiKanDetailActivity.class);	
							startActivityForResult(intent, 2);
							
						}
					}
				} else if (mCurrentType.equals(WenXian)) {
					ShelfInfo findOldShelfInfo = (ShelfInfo) message.getData()
							.getSerializable("com.tutor.objecttran.ser");
					// A PDF already marked as present is opened if the file is still on disk. If
					// the file is gone, the click does nothing.
					if(findOldShelfInfo.isPdfExisted()){
						File file = new File(findOldShelfInfo.getPdfPath());
						if (file.exists()) {
							CmnObjectFuncs.openFile(getActivity(), file);
						}
						break;
					}
					mCurrentShelfInfo = findOldShelfInfo;
					// A downloadable PDF first needs a size. The size is divided by 1024 twice and
					// rounded half up to two places for the dialog: 1000000 gives 0.9536… and
					// shows 0.95M.
					if (findOldShelfInfo.getPdfUrl().length() > 0) {
						if(TextUtils.isEmpty(mCurrentShelfInfo.getSize())){
							Toast.makeText(getActivity(),
									"该文件不存在", Toast.LENGTH_SHORT).show();
							break;
						}
						
						BigDecimal bigDecimalSize=new BigDecimal(Float.valueOf(mCurrentShelfInfo.getSize())/1024/1024);
						float fileMemery=bigDecimalSize.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						
						mDownLoadAskDialog = CmnUi.createNormalAskDialog(
								getActivity(), mHandler, "文献尚未下载，是否立即下载？"+ "文件大小为:"+fileMemery+"M");
						mDownLoadAskDialog.show();

					} else {
						Toast.makeText(getActivity(),
								"无可用下载！", Toast.LENGTH_SHORT).show();
					}

				}else if (mCurrentType.equals(DianZiShu)) {
					ShelfInfo findOldShelfInfo = (ShelfInfo) message.getData()
							.getSerializable("com.tutor.objecttran.ser");

					// Same flow as WenXian, but the confirm dialog shows no size, so an empty size
					// is not rejected here.
					if(findOldShelfInfo.isPdfExisted()){
						File file = new File(findOldShelfInfo.getPdfPath());
						if (file.exists()) {
							CmnObjectFuncs.openFile(getActivity(), file);
						}
						break;
					}
					mCurrentShelfInfo = findOldShelfInfo;
					if (findOldShelfInfo.getPdfUrl().length() > 0) {
						mDownLoadAskDialog = CmnUi.createNormalAskDialog(
								getActivity(), mHandler, "文献尚未下载，是否立即下载？");
						mDownLoadAskDialog.show();

					} else {
						Toast.makeText(getActivity(),
								"无可用下载！", Toast.LENGTH_SHORT).show();
					}

				} 

				break;
			}

			// 请求成功
			case 4097: {
				// Any success hides the loading dialog; message.obj then tells which callback
				// answered.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}

				// An empty shelf list after a successful query shows a toast and leaves the list
				// view as it was.
				if (message.obj == mBookShelfCallBack) {
					if (mBookShelfSearchResultArrayList != null
							&& mBookShelfSearchResultArrayList.size() > 0) {
						updateList();
					} else {
						Toast.makeText(getActivity(), "暂无书架！",
								Toast.LENGTH_SHORT).show();
					}
				} else if (message.obj == mShelfDeleteCallBack) {
					// Applies the finished operation to the local list first, then queries again. The
					// list is redrawn at once too: a reply that finds no shelf left redraws nothing.
					if (mCurrentOpt.equals(Delete)) {
						mBookShelfSearchResultArrayList
								.remove(mCurrentBookShelfSearchResult);
						Toast.makeText(getActivity(), "删除成功！",
								Toast.LENGTH_SHORT).show();
					} else if (mCurrentOpt.equals(Modify)) {
						mCurrentBookShelfSearchResult.setTitle(mNewName);
						Toast.makeText(getActivity(), "修改成功！",
								Toast.LENGTH_SHORT).show();
					} else if (mCurrentOpt.equals(Add)) {
						BookShelfSearchResult bookShelfSearchResult = new BookShelfSearchResult();
						bookShelfSearchResult.setClassId(mNewClassId);
						bookShelfSearchResult.setTitle(mNewName);

						mBookShelfSearchResultArrayList
								.add(bookShelfSearchResult);

						Toast.makeText(getActivity(), "添加成功！",
								Toast.LENGTH_SHORT).show();
					}

					queryList();
					updateList();

				} else if (message.obj == mCloudSettingCallBack && !mCurrentOpt.equals(Add)) {
					if (mCurrentOpt.equals(Delete)) {
						// Removes the same objects that were selected. For DianZiShu, each item's
						// downloaded PDF file is deleted as well.
						for (int i = 0; i < optArrayList.size(); i++) {
							if (mCurrentType.equals(QiKan)) {
								mQiKanShelfInfoArrayList.remove(optArrayList.get(i));
							} else if (mCurrentType.equals(WenXian)) {
								mWenXianShelfInfoArrayList.remove(optArrayList.get(i));
							}else if (mCurrentType.equals(DianZiShu)) {
								mDianZiShuShelfInfoArrayList.remove(optArrayList.get(i));	
								
								FileOpt.deleteFile(new File(optArrayList.get(i).getPdfPath()));
								
							}
						}
						updateList();
						Toast.makeText(getActivity(), "删除成功！",
								Toast.LENGTH_SHORT).show();
					} else if (mCurrentOpt.equals(Modify)) {//置顶
						// Pin reply: moves the selected items to the front in selection order, the
						// same result as the local pin.
						for (int i = 0; i < optArrayList.size(); i++) {
							if (mCurrentType.equals(QiKan)) {
								mQiKanShelfInfoArrayList.remove(optArrayList.get(i));
								mQiKanShelfInfoArrayList.add(i,optArrayList.get(i));
							} else if (mCurrentType.equals(WenXian)) {
								mWenXianShelfInfoArrayList.remove(optArrayList.get(i));
								mWenXianShelfInfoArrayList.add(i,optArrayList.get(i));
							}else if (mCurrentType.equals(DianZiShu)) {
								mDianZiShuShelfInfoArrayList.remove(optArrayList.get(i));
								mDianZiShuShelfInfoArrayList.add(i,optArrayList.get(i));
							}
						}
						
						updateList();
						Toast.makeText(getActivity(), "置顶成功！",
								Toast.LENGTH_SHORT).show();
						
					}else if(mCurrentOpt.equals(List)){//list						
						// List reply: queues downloads for missing covers, then rebuilds the
						// current type's list from cloudResultBeans.
						updateCover();
						if (mCurrentType.equals(QiKan)) {
							mQiKanShelfInfoArrayList.clear();
							for (int i = 0; i < cloudResultBeans.size(); i++) {
								BookShelfCloudSearchResultBean cloudBean = cloudResultBeans.get(i);
								ShelfInfo shelfInfo = new ShelfInfo();	
								shelfInfo.setId(cloudBean.getBook_id());					
								shelfInfo.setAuthor(cloudBean.getAuthor());
								shelfInfo.setName(cloudBean.getTitle());
								
								// CoverPath
								String coverPathFilePath = TelroFenDefines.Const_Cache_Dir+ cloudBean.getCoverPath().split("/")[cloudBean
									.getCoverPath().split("/").length - 1];
								
								 shelfInfo.setCoverPath(coverPathFilePath);
								 // is_recomment equal to 1 marks a recommended periodical. The
								 // detail object stored on the ShelfInfo matches the one the click
								 // handler builds for that kind.
								 if("1".equals(cloudBean.getIsRecommend())){
									 RecommendbookSearchResult recommendbookSearchResult=new RecommendbookSearchResult();
										recommendbookSearchResult.setAuthor(cloudBean.getAuthor());
										recommendbookSearchResult.setTitle(cloudBean.getTitle());
										recommendbookSearchResult.setCoverPath(coverPathFilePath);
										recommendbookSearchResult.setId(cloudBean.getBook_id());
										
										// The record's bh is the journal's code that the subscription sent.
										shelfInfo.setBh(cloudBean.getBh());
										shelfInfo.setIsRecommentQiKan(true);
									    shelfInfo.setObject(recommendbookSearchResult);
								    }else{
									QiKanSearchResult qiKanSearchResult=new QiKanSearchResult();
									qiKanSearchResult.setId(cloudBean.getBook_id());
									qiKanSearchResult.setCoverPath(coverPathFilePath);
							        qiKanSearchResult.setTitleC(cloudBean.getTitle());
								    qiKanSearchResult.setCompany(cloudBean.getAuthor());
								    shelfInfo.setIsRecommentQiKan(false);
								    shelfInfo.setObject(qiKanSearchResult);
								    }
							    mQiKanShelfInfoArrayList.add(shelfInfo);
							}
						} else if (mCurrentType.equals(WenXian)) {
							mWenXianShelfInfoArrayList.clear();
						for (int i = 0; i < cloudResultBeans.size(); i++) {
							BookShelfCloudSearchResultBean cloudBean = cloudResultBeans.get(i);
							ShelfInfo shelfInfo = new ShelfInfo();	
							shelfInfo.setId(cloudBean.getBook_id());					
							shelfInfo.setAuthor(cloudBean.getAuthor());
							shelfInfo.setName(cloudBean.getTitle());	
							
							//pdf
							String pdfPath = TelroFenDefines.Const_Cache_Dir + toFileName(cloudBean.getTitle()) + ".pdf";
							shelfInfo.setPdfPath(pdfPath);
							shelfInfo.setPdfExisted(false);
							if (!TextUtils.isEmpty(pdfPath)
									&& fileIsExists(pdfPath)) {
								shelfInfo.setPdfExisted(true);
							}
							// URL and size are kept only when no local file exists, so the click
							// handler offers a download only for those records.
							if (shelfInfo.isPdfExisted()) {
								shelfInfo.setPdfPath(pdfPath);
							} else {
								shelfInfo.setPdfUrl(cloudBean.getPdfUrl());
								shelfInfo.setSize(cloudBean.getSize());
							}
							mWenXianShelfInfoArrayList.add(shelfInfo);
						}
						} else if (mCurrentType.equals(DianZiShu)) {
							mDianZiShuShelfInfoArrayList.clear();
							for (int i = 0; i < cloudResultBeans.size(); i++) {
								BookShelfCloudSearchResultBean cloudBean = cloudResultBeans.get(i);
								ShelfInfo shelfInfo = new ShelfInfo();	
								shelfInfo.setId(cloudBean.getBook_id());					
								shelfInfo.setAuthor(cloudBean.getAuthor());
								shelfInfo.setName(cloudBean.getTitle());
								
								// CoverPath
								String coverPathFilePath = TelroFenDefines.Const_Cache_Dir+ cloudBean.getCoverPath().split("/")[cloudBean
									.getCoverPath().split("/").length - 1];							
								shelfInfo.setCoverPath(coverPathFilePath);
								
								// pdf
								String pdfLastNameFilePath = TelroFenDefines.Const_Cache_Dir+ cloudBean.getPdfUrl().split("/")[cloudBean
														.getPdfUrl().split("/").length - 1];
								shelfInfo.setPdfExisted(false);
							    shelfInfo.setPdfPath(pdfLastNameFilePath);
							    if (!TextUtils.isEmpty(pdfLastNameFilePath)
										&& fileIsExists(pdfLastNameFilePath)) {
									shelfInfo.setPdfExisted(true);
								}
								if (!shelfInfo.isPdfExisted()) {
									shelfInfo.setPdfUrl(cloudBean.getPdfUrl());
									shelfInfo.setSize(cloudBean.getSize());
								}
								mDianZiShuShelfInfoArrayList.add(shelfInfo);
							}
						} 
						updateList();						
					}					
			}
				break;
			}

			// 请求失败
			case 4098: {
				// Failure replies carry their message as obj. A null or empty message falls back
				// to a generic network text.
				String errorMessags = (String) message.obj;
				if (!TextUtils.isEmpty(errorMessags)) {
					Toast.makeText(getActivity(), errorMessags,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "网络连接失败!",
							Toast.LENGTH_SHORT).show();
				}
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}

				break;
			}

			// 下载完成
			case 4099: {
				// PDF download finished: the item is marked present, and its serialized ShelfInfo
				// is written to SharedPreferences under its id, the key the local queries read
				// records from.
				if (message.obj == mPdfDownLoadCallback) {
					mDownLoadDialog.hide();
					Toast.makeText(getActivity(),
							mCurrentShelfInfo.getName() + "下载成功！",
							Toast.LENGTH_SHORT).show();
					mCurrentShelfInfo.setPdfExisted(true);
					
					SharedPrefsUtil.putValue(getActivity(), mCurrentShelfInfo.getId(), mCurrentShelfInfo.cvtToSharedPrefsString());
					updateList();
				} else if (message.obj == mIcoDownLoadCallback) {
					if (mCurrentType.equals(QiKan)) {
						mShelfQiKanGridAdapter.notifyDataSetChanged();
					}
				}

				break;
			}

			// 下载失败
			case 4100: {
				// The cover callback sends this same literal as obj, so the reference test keeps
				// cover failures away from the PDF dialog and mCurrentShelfInfo. A PDF failure
				// clears the item's path.
				if (message.obj != "Const_PicDownloadSetting_Cannot") {
					mDownLoadDialog.hide();
					Toast.makeText(getActivity(), "连接超时，文件下载失败",
							Toast.LENGTH_SHORT).show();
					mCurrentShelfInfo.setPdfPath("");
				}

				break;
			}

			default:
				break;
			}

			super.handleMessage(message);
		}
	};

	/**
	 * Relays download outcomes to mHandler. Success carries this listener as obj, so case 4099 can
	 * tell it apart from the cover listener; failure carries the error text.
	 */
	private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {

		public void onSuccess(String requestId, String responseInfo) {
			Message msg = Message.obtain();
			msg.what = 4099;
			msg.obj = mPdfDownLoadCallback;
			mHandler.sendMessage(msg);
		}

		public void onFailure(String requestId, String msg) {
			Message infoMessage = Message.obtain();
			infoMessage.what = 4100;
			infoMessage.obj = msg;
			mHandler.sendMessage(infoMessage);
		}

		public void onProgress(String requestId, int current, int count,
				int percent) {
		}

	};

	// 查询书架列表
	private void queryShelfList() {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		String tempSession = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);

		if (tempSession == null) {
			Toast.makeText(getActivity(), "请在设置中重新登录！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}

		userInfoMap.put("action", "get_bookshelf");
		userInfoMap.put("school_bh", TelroFenDefines.School_Key);
		userInfoMap.put("session", tempSession);
		userInfoMap.put("act", 3);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl, userInfoMap, mBookShelfCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	// 查询期刊列表
	private void queryQiKanList() {
		// Cloud schools ask the server with req_type 4 and type 1, and the grid is filled by the
		// List reply. Other schools read an id list stored under the user name plus a fixed
		// suffix, then each id's record string, in saved order.
		if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,
				TelroFenDefines.School_Key)) {
			String tempSession = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);

			if (tempSession == null) {
				Toast.makeText(getActivity(), "请在设置中重新登录！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}

			mCurrentType=QiKan;
			mCurrentOpt = List;
			requestGetBean.setReq_type("4");
			requestGetBean.setType("1");
			requestCloudSetting(requestGetBean, null, null, null);
		} else {
			mQiKanShelfInfoArrayList.clear();
			
			String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			
			ArrayList<String> idArrayList =  SharedPrefsUtil.getValue(getActivity(), name+"SharedPreferences_BookShelf_QiKan");
			for (int i = 0; i < idArrayList.size(); i++) {
				String string = SharedPrefsUtil.getValue(getActivity(), idArrayList.get(i), "");
				ShelfInfo shelfInfo = ShelfInfo.cvtFromSharedPrefsString(string);			
				if(shelfInfo.isRecommentQiKan()){
					RecommendbookSearchResult recommendbookSearchResult=
							RecommendbookSearchResult.cvtFromSharedPrefsString(shelfInfo.getObjectString());
					shelfInfo.setObject(recommendbookSearchResult);
				}else{
					 QiKanSearchResult qiKanSearchResult=QiKanSearchResult.cvtFromSharedPrefsString(shelfInfo.getObjectString());
					 shelfInfo.setObject(qiKanSearchResult);
				}
				// Every local periodical is marked present.
				shelfInfo.setPdfExisted(true);
				mQiKanShelfInfoArrayList.add(shelfInfo);
			}
		}
	}

	// 查询文献列表
	private void queryWenXianList() {
		if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,
				TelroFenDefines.School_Key)) {
			String tempSession = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);

			if (tempSession == null) {
				Toast.makeText(getActivity(), "请在设置中重新登录！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			mCurrentType=WenXian;
			mCurrentOpt = List;
			requestGetBean.setReq_type("4");
			requestGetBean.setType("2");
			requestCloudSetting(requestGetBean, null, null, null);
		} else {
			mWenXianShelfInfoArrayList.clear();
			
			String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			ArrayList<String> idArrayList = SharedPrefsUtil.getValue(
					getActivity(),name+"SharedPreferences_BookShelf_WenXian");
			for (int i = 0; i < idArrayList.size(); i++) {
				String string = SharedPrefsUtil.getValue(getActivity(),
						idArrayList.get(i), "");
				ShelfInfo shelfInfo = ShelfInfo.cvtFromSharedPrefsString(string);
				// A local record counts as downloaded only if its PDF file is on disk now.
				File file = new File(shelfInfo.getPdfPath());
				if (file.exists()) {
					shelfInfo.setPdfExisted(true);
				}
				mWenXianShelfInfoArrayList.add(shelfInfo);
			}
		}
	}

	// 查询电子书列表
	private void queryLocalEBookList() {
		// Same scheme as queryWenXianList, for e-books: cloud type 3, local key suffix EBook.
		if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,
				TelroFenDefines.School_Key)) {
			String tempSession = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);

			if (tempSession == null) {
				Toast.makeText(getActivity(), "请在设置中重新登录！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			mCurrentType=DianZiShu;
			mCurrentOpt = List;
			requestGetBean.setReq_type("4");
			requestGetBean.setType("3");
			requestCloudSetting(requestGetBean, null, null, null);
		} else {
			mDianZiShuShelfInfoArrayList.clear();
			
			String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
			ArrayList<String> idArrayList = SharedPrefsUtil.getValue(
					getActivity(), name+"SharedPreferences_BookShelf_EBook");
			for (int i = 0; i < idArrayList.size(); i++) {
				String string = SharedPrefsUtil.getValue(getActivity(),
						idArrayList.get(i), "");
				ShelfInfo shelfInfo = ShelfInfo.cvtFromSharedPrefsString(string);
				File file = new File(shelfInfo.getPdfPath());
				if (file.exists()) {
					shelfInfo.setPdfExisted(true);
				}
				mDianZiShuShelfInfoArrayList.add(shelfInfo);
			}
		}
	}

	// 保存list
	private void saveList() {
		// Cloud schools keep a dragged order on the server: the pin (req_type 7) moves the items sent
		// to the front in the order given, so the whole grid goes through it.
		if (mDragged && CmnObjectFuncs.isArrayContainsString(TelroFenDefines.Schools,
				TelroFenDefines.School_Key)) {
			mDragged = false;
			mCurrentOpt = Modify;
			// A copy of the whole grid is sent, so the server keeps the dragged order. mCurrentOpt
			// Modify makes the reply run the pin branch, which leaves the list unchanged because
			// the full list is pinned in its own order.
			optArrayList = new ArrayList<ShelfInfo>(mCurrentType.equals(QiKan) ? mQiKanShelfInfoArrayList
					: mCurrentType.equals(WenXian) ? mWenXianShelfInfoArrayList : mDianZiShuShelfInfoArrayList);
			requestTopBean.setReq_type("7");
			requestTopBean.setType(mCurrentType.equals(QiKan) ? "1" : mCurrentType.equals(WenXian) ? "2" : "3");
			requestCloudSetting(null, null, requestTopBean, optArrayList);
		}
		// The current type's order is also saved to SharedPreferences for every school.
		if (mCurrentType.equals(QiKan)) {
			saveQiKanList();
		} else if (mCurrentType.equals(WenXian)) {
			saveWenXianList();
		}else if (mCurrentType.equals(DianZiShu)) {
			saveDianZiShuList();
		} 
	}

	// 保存期刊list
	private void saveQiKanList() {
		// Only the ids are stored, in grid order. The record for each id is read from its own key
		// in the query methods.
		ArrayList<String> idArrayListr = new ArrayList<String>();
		for (int i = 0; i < mQiKanShelfInfoArrayList.size(); i++) {
			idArrayListr.add(mQiKanShelfInfoArrayList.get(i).getId());
		}

		String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		
		SharedPrefsUtil.putValue(getActivity(),name+"SharedPreferences_BookShelf_QiKan",
				idArrayListr);
	}

	// 保存文献list
	private void saveWenXianList() {
		ArrayList<String> idArrayListr = new ArrayList<String>();
		for (int i = 0; i < mWenXianShelfInfoArrayList.size(); i++) {
			idArrayListr.add(mWenXianShelfInfoArrayList.get(i).getId());
		}

		String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		SharedPrefsUtil.putValue(getActivity(),name+"SharedPreferences_BookShelf_WenXian",
				idArrayListr);
	}

	// 保存电子书list
	private void saveDianZiShuList() {
		ArrayList<String> idArrayListr = new ArrayList<String>();
		for (int i = 0; i < mDianZiShuShelfInfoArrayList.size(); i++) {
			idArrayListr.add(mDianZiShuShelfInfoArrayList.get(i).getId());
		}

		String name=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		SharedPrefsUtil.putValue(getActivity(),name+"SharedPreferences_BookShelf_EBook",
				idArrayListr);
	}

	/**
	 * Dispatches on mCurrentType. TuShu and cloud queries finish asynchronously, while local
	 * queries fill the lists before returning.
	 */
	private void queryList() {
		if (mCurrentType.equals(TuShu)) {
			queryShelfList();
		} else if (mCurrentType.equals(QiKan)) {
			queryQiKanList();
		} else if (mCurrentType.equals(WenXian)) {
			queryWenXianList();
		}else if (mCurrentType.equals(DianZiShu)) {
			queryLocalEBookList();
		}
	}

	/**
	 * Pushes the current type's list into its adapter. Each update method also sets mCurrentType
	 * to its own type.
	 */
	private void updateList() {
		if (mCurrentType.equals(TuShu)) {
			updateBookShelfList();
		} else if (mCurrentType.equals(QiKan)) {
			updateQiKanList();
		} else if (mCurrentType.equals(WenXian)) {
			updateWenXianList();
		}else if (mCurrentType.equals(DianZiShu)) {
			updateDianZiShuList();
		}
	}

	// 更新期刊
	private void updateQiKanList() {
		mCurrentType = QiKan;
		// Setting the adapter on the grid again rebinds it, which redraws without a separate
		// notify call.
		mShelfQiKanGridAdapter.removeAll();
		mShelfQiKanGridAdapter.addItemArrayList(mQiKanShelfInfoArrayList);
		mDragGridView.setAdapter(mShelfQiKanGridAdapter);
	}

	// 更新文献
	private void updateWenXianList() {
		mCurrentType = WenXian;
		mShelfWenXianGridAdapter.removeAll();
		mShelfWenXianGridAdapter.addItemArrayList(mWenXianShelfInfoArrayList);
		mDragGridView.setAdapter(mShelfWenXianGridAdapter);
	}

	// 更新电子书
	private void updateDianZiShuList() {
		mCurrentType = DianZiShu;
		mShelfDianZiShuGridAdapter.removeAll();
		mShelfDianZiShuGridAdapter.addItemArrayList(mDianZiShuShelfInfoArrayList);
		mDragGridView.setAdapter(mShelfDianZiShuGridAdapter);
	}

	// 更新书架列表
	private void updateBookShelfList() {
		// Rebuilds the list rows from the shelves as classId and title pairs. The grid, which is
		// hidden in this view, is given the WenXian adapter.
		mCurrentType = TuShu;
		mBookShelfListAdapter.removeAll();
		for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
			BookShelfSearchResult bookShelfSearchResult = mBookShelfSearchResultArrayList
					.get(i);
			SimpleListItem simpleListItem = new SimpleListItem(
					bookShelfSearchResult.getClassId(),
					bookShelfSearchResult.getTitle());
			mBookShelfListAdapter.addItem(simpleListItem);
		}
		mDragGridView.setAdapter(mShelfWenXianGridAdapter);
		mBookShelfListAdapter.notifyDataSetChanged();
	}

	private void addShelf(String name) {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		// A name made only of spaces is rejected: "  " becomes empty once the spaces are removed.
		// Other whitespace is kept.
		if (TextUtils.isEmpty(name.replace(" ", ""))) {
			Toast.makeText(getActivity(), "名称不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			String tempSession = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);

			if (tempSession == null) {
				Toast.makeText(getActivity(), "请在设置中重新登录！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}

			// act 1 adds a shelf. The reply goes to mShelfDeleteCallBack, which also serves delete
			// and rename and tells them apart through mCurrentOpt.
			userInfoMap.put("action", "get_bookshelf");
			userInfoMap.put("school_bh", TelroFenDefines.School_Key);
			userInfoMap.put("session", tempSession);
			userInfoMap.put("act", 1);
			userInfoMap.put("name", name);
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, userInfoMap, mShelfDeleteCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	private void deleteShelf() {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		String tempSession = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);
		if (tempSession == null) {
			Toast.makeText(getActivity(), "请在设置中重新登录！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}

		userInfoMap.put("action", "get_bookshelf");
		userInfoMap.put("school_bh", TelroFenDefines.School_Key);
		userInfoMap.put("session", tempSession);
		// act 2 deletes a shelf; the shelf's classId travels in the name field.
		userInfoMap.put("act", 2);
		userInfoMap.put("name", mCurrentBookShelfSearchResult.getClassId());
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl, userInfoMap, mShelfDeleteCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void modifyShelf(String newName) {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(newName.replace(" ", ""))) {
			Toast.makeText(getActivity(), "名称不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			String tempSession = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);

			if (tempSession == null) {
				Toast.makeText(getActivity(), "请在设置中重新登录！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}

			userInfoMap.put("action", "get_bookshelf");
			userInfoMap.put("school_bh", TelroFenDefines.School_Key);
			userInfoMap.put("session", tempSession);
			// act 4 renames a shelf: the classId goes in name and the new title goes in key.
			userInfoMap.put("act", 4);
			userInfoMap.put("name", mCurrentBookShelfSearchResult.getClassId());
			userInfoMap.put("key", newName);
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, userInfoMap, mShelfDeleteCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * Opens the file at the given cover path when it exists.
	 */
	private void openEbook(BookShelfSearchResult.BookInfo ebookInfo) {
		File file = new File(ebookInfo.getCoverPath());
		if (file.exists()) {
			CmnObjectFuncs.openFile(getActivity(), file);
		}
	}

	private IHttpRequestListener mBookShelfCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				// The list is cleared before parsing, so a failed or malformed reply leaves it
				// empty.
				mBookShelfSearchResultArrayList.clear();

				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.getInt("error_code") == 0) {
					// Without content, the reply still counts as a success with no shelves, which
					// case 4097 reports with a toast.
					if (jsonObject.has("content")) {
						JSONArray jsonArray = jsonObject.getJSONArray("content");
						for (int index = 0; index < jsonArray.length(); index++) {
							BookShelfSearchResult bookShelfSearchResult = new BookShelfSearchResult();
							JSONObject searchResult = (JSONObject) jsonArray
									.get(index);

							bookShelfSearchResult.setClassId(searchResult
									.getString("classid"));
							bookShelfSearchResult.setTitle(searchResult
									.getString("title"));
							bookShelfSearchResult.setUrl(searchResult
									.getString("url"));
							bookShelfSearchResult.setBookCount(searchResult
									.getInt("book_num"));
							mBookShelfSearchResultArrayList
									.add(bookShelfSearchResult);
						}

						Message message = Message.obtain();
						message.what = 4097;
						message.obj = mBookShelfCallBack;
						mHandler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = 4097;
						message.obj = mBookShelfCallBack;
						mHandler.sendMessage(message);
					}
				} else {
					// error_code 1 gets its own message; any other non-zero code gets a generic
					// one.
					if (jsonObject.getInt("error_code") == 1) {
						onFailure("还没有书架，快去添加吧！");
					} else {
						onFailure("连接失败！");
					}
				}
			} catch (JSONException e) {
				onFailure("数据解析失败！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message alertMessage = Message.obtain();
			alertMessage.what = 4098;
			alertMessage.obj = value;
			mHandler.sendMessage(alertMessage);
		}
	};

	BookShelfSearchResult mBookShelfSearchResult = null;
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 triggers a reload of the current type; the request code is not
		// checked.
		switch (resultCode) {
		case 2:
			queryList();
			updateList();
			break;
		default:
			break;
		}
	}

	private IHttpRequestListener mShelfDeleteCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// On success for Add, the new classId is read here, before the handler uses it.
				if (jsonObject.getInt("error_code") == 0) {
					if (mCurrentOpt.equals(Add)) {
						mNewClassId = jsonObject.getString("classid");
					}
					Message message = Message.obtain();
					message.what = 4097;
					message.obj = mShelfDeleteCallBack;
					mHandler.sendMessage(message);
				} else {
					if (mCurrentOpt.equals(Delete)) {
						onFailure("删除失败！");
					} else if (mCurrentOpt.equals(Modify)) {
						onFailure("修改失败！");
					} else if (mCurrentOpt.equals(Add)) {
						onFailure("添加失败！");
					}
				}

			} catch (JSONException e) {
				onFailure("数据解析失败！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message alertMessage = Message.obtain();
			alertMessage.what = 4098;
			alertMessage.obj = value;
			mHandler.sendMessage(alertMessage);
		}
	};

	/**
	 * Request beans shared by every cloud call. Each call overwrites only the fields it sets, so
	 * other values, such as type, remain from the last call that set them.
	 */
	private BookShelfRequestGetBean requestGetBean=new BookShelfRequestGetBean();
	private BookShelfRequestDelBean requestDelBean=new BookShelfRequestDelBean();
	private BookShelfRequestTopBean requestTopBean=new BookShelfRequestTopBean();
    
	/**
	 * Last cloud list, replaced only when a reply has content. getTopRentInfo matches pin requests
	 * against it, and the List branch builds grid items from it.
	 */
	private List<BookShelfCloudSearchResultBean>cloudResultBeans=new ArrayList<BookShelfCloudSearchResultBean>();
	
	private BookShelfResourceInfoBean getBooks() {
		BookShelfResourceInfoBean booksBean = new BookShelfResourceInfoBean();
		List<BookShelfResourceDetailInfoBean> listBean = new ArrayList<BookShelfResourceDetailInfoBean>();

		booksBean.setList(listBean);
		return booksBean;
	}

	/**
	 * Serializes an empty resource list with Gson and, when the JSON is not blank, cuts the first
	 * eight characters and the last one.
	 */
	private String getRentInfo() {
		BookShelfResourceInfoBean infoBean = getBooks();
		Gson gson = new Gson();
		String rentInfoJson = gson.toJson(infoBean);
		if(!TextUtils.isEmpty(rentInfoJson.replace(" ", ""))){
			rentInfoJson = rentInfoJson
					.substring(8, rentInfoJson.length() - 1);
		}		
		Log.i("BookShelf", "json-->"+rentInfoJson);
		return rentInfoJson;
	}
	
	/**
	 * One delete entry per selected item, pairing its id with the shelf type code.
	 */
	private List<BookShelfResourceDelInfoBean> getRemoveRentInfo(ArrayList<ShelfInfo>delBeans,String type) {
		List<BookShelfResourceDelInfoBean> list=new ArrayList<BookShelfResourceDelInfoBean>();
		
		for (int i = 0; i < delBeans.size(); i++) {
			
			list.add(new BookShelfResourceDelInfoBean(delBeans.get(i).getId(), type));
		}
		
		return list;
	}
	
	private List<BookShelfResourceTopInfoBean> getTopRentInfo(ArrayList<ShelfInfo>delBeans) {
		List<BookShelfResourceTopInfoBean> list=new ArrayList<BookShelfResourceTopInfoBean>();
		
		  // Matches selected items (whose id is the book_id) against the last cloud results.
		  // Output follows the order of delBeans, and one entry is added for every match.
		  for (int j = 0; j < delBeans.size(); j++) {
			  // Example: a selection [B2,B1] against cloud book_ids [B1,B2,B3] gives entries B2
			  // then B1. An id missing from the cloud results yields no entry.
			  for (int i = 0; i < cloudResultBeans.size(); i++) {
					 if(delBeans.get(j).getId().equals(cloudResultBeans.get(i).getBook_id())){
						 list.add(new BookShelfResourceTopInfoBean(cloudResultBeans.get(i).getBook_id()));
					 }
			  }
		  }
		
		return list;
	}

	
	/**
	 * Builds the JSON for a cloud call from the first non-null bean, checked in the order get,
	 * delete, pin, and posts it as the form field data. Pass exactly one bean; optBeans is needed
	 * for delete and pin.
	 */
	private void requestCloudSetting(BookShelfRequestGetBean getBean,
			                         BookShelfRequestDelBean delBean,
			                         BookShelfRequestTopBean topBean,
			                         ArrayList<ShelfInfo>optBeans) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The username is the part of the stored login info before the first %%: u1%%rest gives
		// u1, and empty login info gives an empty username.
		String[] strings = SharedPrefsUtil.getValue(getActivity(),
				"SharedPreferences_LoginInfo", "").split("%%");
		String userNamess = "";

		if (null != strings && strings.length > 0) {
			userNamess = strings[0];
		}
		String json="";
		if(getBean!=null){
			getBean.setUsername(userNamess);
			getBean.setBh(TelroFenDefines.School_Key);
			getBean.setP_num("100");
			Gson gson = new Gson();		
			json = gson.toJson(getBean);
		}else if(delBean!=null){
			// type is the current shelf's code and is written into every delete entry.
			String type="";
			if(mCurrentType.equals(QiKan)){
				type="1";
			}else if(mCurrentType.equals(WenXian)){
				type="2";
			}else if(mCurrentType.equals(DianZiShu)){
				type="3";
			}
			delBean.setUsername(userNamess);
			delBean.setBh(TelroFenDefines.School_Key);
			delBean.setRent(getRemoveRentInfo(optBeans,type));
			
			Gson gson = new Gson();		
			json = gson.toJson(delBean);
		}else if(topBean!=null){			
			topBean.setUsername(userNamess);
			topBean.setBh(TelroFenDefines.School_Key);
			topBean.setRent(getTopRentInfo(optBeans));
			
			Gson gson = new Gson();		
			json = gson.toJson(topBean);			
		}		
		
		 Log.i("BookShelf", "json-->"+json);
		
		params.add(new BasicNameValuePair("data", json));

		HttpPostInfo httpPostInfo = new HttpPostInfo(
				TelroFenDefines.HttpUrl + "?action=post_cloud_setting", params,
				mCloudSettingCallBack);
		HttpPostThread.getInstance().appendQueue(httpPostInfo);

	}

	private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// A non-zero error_code is reported as a failure. With no "content" key,
				// cloudResultBeans keeps its previous entries, and a List reply rebuilds the grid
				// from them.
				if (jsonObject.getInt("error_code") == 0) {
					// optString returns an empty string for a missing key, so absent fields become
					// empty instead of failing the parse.
					if (jsonObject.has("content")) {						
						cloudResultBeans.clear();						
					 JSONArray jsonArray=jsonObject.optJSONArray("content");		 
					 for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						 JSONObject cloudSearchJsonObject=jsonArray.optJSONObject(i);
						 BookShelfCloudSearchResultBean cloudSearchResultBean=new BookShelfCloudSearchResultBean();
						 
						 ShelfInfo shelfInfo = new ShelfInfo();
						 cloudSearchResultBean.setId(cloudSearchJsonObject.optString("id"));
						 cloudSearchResultBean.setBook_id(cloudSearchJsonObject.optString("book_id"));
						 cloudSearchResultBean.setJourname(cloudSearchJsonObject.optString("journame"));
						 cloudSearchResultBean.setUsername(cloudSearchJsonObject.optString("username"));
						 cloudSearchResultBean.setType(cloudSearchJsonObject.optString("type"));
						 cloudSearchResultBean.setCreatetime(cloudSearchJsonObject.optString("createtime"));
				
						 cloudSearchResultBean.setTitle(cloudSearchJsonObject.optString("title"));
						 cloudSearchResultBean.setAuthor(cloudSearchJsonObject.optString("author"));
						 cloudSearchResultBean.setPress(cloudSearchJsonObject.optString("press"));
						 cloudSearchResultBean.setDou_score(cloudSearchJsonObject.optString("dou_score"));
						 cloudSearchResultBean.setIsbn(cloudSearchJsonObject.optString("isbn"));
						 cloudSearchResultBean.setCoverPath(cloudSearchJsonObject.optString("coverPath"));
						 cloudSearchResultBean.setPdfPath(cloudSearchJsonObject.optString("pdfPath"));
						 cloudSearchResultBean.setPdfUrl(cloudSearchJsonObject.optString("pdfUrl"));
						 cloudSearchResultBean.setBh(cloudSearchJsonObject.optString("bh"));
						 cloudSearchResultBean.setQi(cloudSearchJsonObject.optString("qi"));
						 //是否是推荐期刊
						 cloudSearchResultBean.setIsRecommend(cloudSearchJsonObject.optString("is_recomment"));
						 cloudSearchResultBean.setSize(cloudSearchJsonObject.optString("size"));
						 cloudSearchResultBean.setIs_down(cloudSearchJsonObject.optString("is_down"));
						 
						 
						 cloudResultBeans.add(cloudSearchResultBean);
					}
					}
					Message message = Message.obtain();
					message.what = 4097;
					message.obj = mCloudSettingCallBack;
					mHandler.sendMessage(message);
				} else {
					onFailure("连接失败！");
				}

			} catch (JSONException e) {
				onFailure("数据解析失败！");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String value) {
			Message alertMessage = Message.obtain();
			alertMessage.what = 4098;
			alertMessage.obj = value;
			mHandler.sendMessage(alertMessage);
		}
	};
	
	 /**
	  * Queues a cover download for each cloud record whose cover is missing locally, but only on
	  * Wi-Fi or when the picture setting allows it. The local path is the last URL segment in the
	  * cache dir, the same name the List branch gives the ShelfInfo.
	  */
	 private void updateCover() {
			for (int index = 0; index < cloudResultBeans.size(); index++) {										
				
					BookShelfCloudSearchResultBean bookInfo = cloudResultBeans.get(index);
					
					if (!TextUtils.isEmpty(bookInfo.getCoverPath())) {
							bookInfo.setFilePath(TelroFenDefines.Const_Cache_Dir + bookInfo.getCoverPath().split("/")[bookInfo.getCoverPath().split("/").length - 1]);
							File file = new File(bookInfo.getFilePath());
							// A blank file path is also skipped, and a path that exists but is a
							// directory counts as missing.
							if (!(file.exists() && file.isFile())
								&& !TextUtils.isEmpty(bookInfo.getFilePath())
								&& (NetWorkOpt
							.isWiFiActive(getActivity()) || SharedPrefsUtil
							.getValue(getActivity(),"SharedPreferences_PicdownloadSetting", "").equals(
											"Const_PicDownloadSetting_Can"))) {
								
							HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
									bookInfo.getCoverPath(),
									bookInfo.getFilePath(),
									mIcoDownLoadCallback);
							HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
					   }								
				    }								
			  }
			}

	
	
	 
	 /**
	  * Cover success posts 4099 with this listener as obj. Failure posts 4100 with a fixed string,
	  * which case 4100 recognises and ignores.
	  */
	 private IHttpDownLoadListener mIcoDownLoadCallback = new IHttpDownLoadListener() {
			public void onSuccess(String requestId, String responseInfo) {
				Message message = new Message();
				message.what = 4099;
				message.obj = mIcoDownLoadCallback;
				mHandler.sendMessage(message);
			}

			public void onProgress(String requestId, int current, int count,
					int percent) {
			}

			public void onFailure(String requestId, String msg) {
				Message infoMessage = Message.obtain();
				infoMessage.what = 4100;
				infoMessage.obj = "Const_PicDownloadSetting_Cannot";
				mHandler.sendMessage(infoMessage);
			}
		};
		
	 
	 /**
	  * Replaces both kinds of slash with underscores so a title becomes a single file name: a/b\c
	  * gives a_b_c.
	  */
	 private static String toFileName(String name) {
		 return name.replace('/', '_').replace('\\', '_');
	 }

	 /**
		 * 文件是否存在
		 * 
		 * @return true存在，false不存在
		 */
		public boolean fileIsExists(String mPdfFilePath) {
			// A null path makes new File throw, and the catch turns that into false.
			boolean fileIsExists = false;
			try {
				File mPdfFile = new File(mPdfFilePath);
				if (mPdfFile.exists()) {
					fileIsExists = true;
				}
			} catch (Exception ex) {
				fileIsExists = false;
			}
			return fileIsExists;
		}
}
