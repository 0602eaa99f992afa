/*
 * Shows the user's bookshelves in a swipe-to-delete list and lets the user add, rename and delete
 * shelves. When started with an intent parameter, tapping a shelf instead puts the item named by
 * that parameter into the shelf. Each operation builds a parameter map holding the stored session
 * and queues it on HttpRequestThread with one of three listeners. The listeners parse the JSON
 * reply and post to mHandler: what 4097 on success, with the listener itself as obj, or what 4098
 * with a failure text. The handler then updates the in-memory shelf list and rebuilds the adapter
 * from it. mCurrentOpt and mCurrentBookShelfSearchResult are shared state, so they must be set
 * before a confirmation or reply is handled.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.Util;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.swipelistview.OnMenuItemClickListener;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenu;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuCreator;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuItem;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuListView;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.adapter.bookshelf.BookShelfListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *	书架列表页面
 */
public class ShelfListActivity extends BaseActivity{
	
	/*
	 * 操作类型常量
	 * */
	private String Add="Add";
	/**
	 * The Add, Delete and Modify strings are the values stored in mCurrentOpt; the callbacks and
	 * the handler compare against them to decide what a successful reply means.
	 */
	private String Delete="Delete";
	private String Modify="Modify";
	/*
	 * 成员变量
	 * */
	//列表
	private SwipeMenuListView mListView=null;
	//列表适配器
	private BookShelfListAdapter mListAdapter=null;
	//加载提示布局
	private RelativeLayout mRelativeLayout=null;
	//加载中对话框
	private Dialog mLoadingDialog=null;
	//删除确认对话框
	private Dialog mDeleteDialog=null;
	//编辑对话框
	private Dialog mEditDialog=null;
	//当前操作
	private String mCurrentOpt="";
	//上个页面传过来的Intent参数
	private String mIntentParam="";
	//书籍架列表
	private ArrayList<BookShelfSearchResult> mBookShelfSearchResultArrayList=new ArrayList<BookShelfSearchResult>();
	//当前操作的书籍架
	private BookShelfSearchResult mCurrentBookShelfSearchResult=null;
	//新名称
	private String mNewName="";
	//新ClassId
	private String mNewClassId="";
	
	//书架列表查询回调
	private IHttpRequestListener mBookShelfCallBack=new IHttpRequestListener() {
		
		// Rebuilds mBookShelfSearchResultArrayList from the reply and then posts a message; the
		// views are changed later, in mHandler.
		@Override
		public void onSuccess(String value) {
			try {
				// The list is cleared before parsing, so a failing or malformed reply leaves it
				// empty.
				mBookShelfSearchResultArrayList.clear();
				JSONObject mainJsonObject=new JSONObject(value);
				// Every content entry must have classid, title, url and book_num, or
				// getString/getInt throws and the catch path runs.
				if (mainJsonObject.getInt("error_code")==0) {
					JSONArray contentJsonArray=mainJsonObject.getJSONArray("content");
					for (int i = 0; i < contentJsonArray.length(); i++) {
						BookShelfSearchResult bookShelfSearchResult=new BookShelfSearchResult();
						JSONObject contentObject=(JSONObject)contentJsonArray.get(i);
						bookShelfSearchResult.setClassId(contentObject.getString("classid"));
						bookShelfSearchResult.setTitle(contentObject.getString("title"));
						bookShelfSearchResult.setUrl(contentObject.getString("url"));
						bookShelfSearchResult.setBookCount(contentObject.getInt("book_num"));
						mBookShelfSearchResultArrayList.add(bookShelfSearchResult);
					}
					// The listener is passed as obj so the handler can tell a shelf-list success
					// apart from the other two listeners that share what 4097.
					Message message=new Message();
					message.what=4097;
					message.obj=mBookShelfCallBack;
					mHandler.sendMessage(message);
				}
				else{
					// error_code 1 becomes the "no shelves yet" text; any other nonzero code
					// becomes the generic connection-failure text.
					onFailure(mainJsonObject.getInt("error_code")==1?"还没有书架，快去添加吧！":"连接失败！");
				}
			} catch (JSONException e) {
				// A parse error posts 4097 with a null obj, which reaches the handler's last
				// branch: only the loading dialog is hidden, with no toast and no list rebuild.
				Message message=new Message();
				message.what=4097;
				message.obj=null;
				mHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
		
		// Posts what 4098 with the text as obj; the handler shows the text as a toast if it is
		// non-empty and hides the loading dialog.
		@Override
		public void onFailure(String value) {
			Message message=new Message();
			message.what=4098;
			message.obj=value;
			mHandler.sendMessage(message);
			
		}
	};
	//书架添加、删除、修改回调
	private IHttpRequestListener mShelfDeleteCallBack=new IHttpRequestListener() {
		
		// One listener serves add, delete and rename, so the meaning of a reply depends on
		// mCurrentOpt when it arrives; it must not change between sending the request and this
		// callback.
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject=new JSONObject(value);
				if (jsonObject.getInt("error_code")==0) {					
					if (mCurrentOpt.equals(Add)) {
						// Only an add reply carries a new classid; it is kept so the handler can
						// build the new row without querying the list again.
						mNewClassId=jsonObject.getString("classid");
					}
					Message message=new Message();
					message.what=4097;
					message.obj=mShelfDeleteCallBack;
					mHandler.sendMessage(message);
				}
				else{
					// If mCurrentOpt matches none of the three constants, a nonzero error_code
					// posts no message at all.
					if (mCurrentOpt.equals(Delete)) {						
						onFailure("删除失败！");
					}
					else if(mCurrentOpt.equals(Modify)){
						onFailure("修改失败！");
					}
					else if(mCurrentOpt.equals(Add)){
						onFailure("添加失败！");
					}
				}
			} catch (JSONException e) {
				// A malformed reply is reported with the generic operation-failure text, whatever
				// the current operation is.
				e.printStackTrace();
				onFailure("操作失败！");
			}
		}
		
		@Override
		public void onFailure(String value) {
			Message message=new Message();
			message.what=4098;
			message.obj=value;
			mHandler.sendMessage(message);
		}
	};
	
	//书籍添加回调
	private IHttpRequestListener mBookAddCallBack=new IHttpRequestListener() {
		
		// error_code 0 means the book was added, 2 means it is already in the shelf, and any other
		// code gives the generic add-failure text.
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject=new JSONObject(value);
				if (jsonObject.getInt("error_code")==0) {
					Message message=new Message();
					message.what=4097;
					message.obj=mBookAddCallBack;
					mHandler.sendMessage(message);
				}
				else if (jsonObject.getInt("error_code")==2) {					
					onFailure("书已存在于书架中！");
				}
				else {
					onFailure("添加失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure("添加失败！");
			}
		}
		
		@Override
		public void onFailure(String value) {
			Message message=new Message();
			message.what=4098;
			message.obj=value;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Created in a field initializer on the activity's thread, so handleMessage runs there and may
	 * touch views; it dispatches on msg.what.
	 */
	private Handler mHandler=new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			SimpleListItem simpleListItem=null;
			switch (msg.what) {
			case 4097:
				{
					   // The dialog is hidden rather than dismissed so it can be shown again for
					   // the next request; onDestroy dismisses it.
					   if (null!=mLoadingDialog&&mLoadingDialog.isShowing()){
						   mLoadingDialog.hide();
					   }
					   // Any success hides the no-network layout that queryShelfList shows when no
					   // session is stored.
					   mRelativeLayout.setVisibility(View.GONE);
					   // The reference comparison works because each listener posts itself as obj.
					   if (msg.obj==mBookShelfCallBack) {
						   updateListView();
					   }
					   else if (msg.obj==mShelfDeleteCallBack) {
						   if (mCurrentOpt.equals(Delete)) {
							   // Removes by object, so mCurrentBookShelfSearchResult must still be
							   // the instance taken from the list. Example: with shelves A, B and
							   // C, swiping B sets it as current; after a 0 reply B is removed and
							   // the list shows A and C.
							   mBookShelfSearchResultArrayList.remove(mCurrentBookShelfSearchResult);
							   Toast.makeText(ShelfListActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
						   }
						   else if (mCurrentOpt.equals(Modify)) {
							   mCurrentBookShelfSearchResult.setTitle(mNewName);
							   Toast.makeText(ShelfListActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
						   }
						   else if (mCurrentOpt.equals(Add)) {
							   // The new shelf gets only a classid and a title; url and book count
							   // keep their defaults until the list is queried again.
							   BookShelfSearchResult bookShelfSearchResult=new BookShelfSearchResult();
							   bookShelfSearchResult.setClassId(mNewClassId);
							   bookShelfSearchResult.setTitle(mNewName);
							   mBookShelfSearchResultArrayList.add(bookShelfSearchResult);
							   Toast.makeText(ShelfListActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
						   }
						   // Runs after all three operations, so the adapter always mirrors the
						   // in-memory list.
						   updateListView();
					   }
					   else if (msg.obj==mBookAddCallBack) {
						   if (null!=mLoadingDialog&&mLoadingDialog.isShowing()){
							   mLoadingDialog.hide();
						   }
						   // Only a book changed, so the shelf list is not rebuilt.
						   Toast.makeText(ShelfListActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
					   }
					   else{
						   // Reached by the shelf-list parse error, which posts a null obj.
						   if (null!=mLoadingDialog&&mLoadingDialog.isShowing()){
							   mLoadingDialog.hide();
						   }
					   }
			}
				break;
			case 4098:
			{
				   // All three onFailure methods pass a String as obj.
				   String failMessage=(String)msg.obj;
				   if (!TextUtils.isEmpty(failMessage)) {
					   Toast.makeText(ShelfListActivity.this, failMessage, Toast.LENGTH_SHORT).show();
				   }
				   if (null!=mLoadingDialog&&mLoadingDialog.isShowing()){
					   mLoadingDialog.hide();
				   }
			}
			break;
			case 1:
			{
				// Acts only when obj is the adapter; the tapped row arrives as a SimpleListItem
				// serialized under the "com.tutor.objecttran.ser" key and is matched to a shelf by
				// classid.
				if (msg.obj==mListAdapter) {
					simpleListItem=(SimpleListItem)msg.getData().getSerializable(
							"com.tutor.objecttran.ser");
					for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
						if (mBookShelfSearchResultArrayList.get(i).
								getClassId().equals(simpleListItem.getId())) {
							// With a non-empty intent parameter, tapping a shelf adds the item to
							// it instead of opening it; break stops after the first classid match.
							if (!TextUtils.isEmpty(mIntentParam)) {
								mCurrentBookShelfSearchResult=mBookShelfSearchResultArrayList.get(i);
								addShelfBook();
								break;
							}							
							// The matched shelf object is put in DataStoreOpt under
							// "DataStoreId_Key", and only that key travels in the intent.
							DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
							DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", 
									mBookShelfSearchResultArrayList.get(i));
							Intent intent=new Intent(ShelfListActivity.this,ShelfBookListActivity.class);
							intent.putExtra("IntentParam_User1", "DataStoreId_Key");
							// On this path mIntentParam is empty or null, since a non-empty value
							// took the branch above.
							intent.putExtra("IntentParam_User2", mIntentParam);
							startActivity(intent);
							break;
						}
					}
				}
			}
				break;
			case 2:
			{
				// Starts a rename. If no classid matches, mCurrentBookShelfSearchResult keeps
				// whatever value it held before.
				mCurrentOpt=Modify;
				simpleListItem=(SimpleListItem)msg.getData().getSerializable(
						"com.tutor.objecttran.ser");
				for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
					if (mBookShelfSearchResultArrayList.get(i).
							getClassId().equals(simpleListItem.getId())) {
						mCurrentBookShelfSearchResult=mBookShelfSearchResultArrayList.get(i);
						break;
					}
				}
				// A new edit dialog is created on each rename, replacing the earlier reference;
				// onDestroy dismisses only the latest one.
				mEditDialog=CmnUi.createNormalEditDialog(ShelfListActivity.this,mHandler,"请输入书架名称：",
						mCurrentBookShelfSearchResult.getTitle());
				mEditDialog.show();
			}
				break;
			case 3:
			{
				// Same lookup as the rename case and the swipe listener, followed by the shared
				// delete confirmation dialog.
				mCurrentOpt=Delete;
				simpleListItem=(SimpleListItem)msg.getData().getSerializable(
						"com.tutor.objecttran.ser");
				for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
					if (mBookShelfSearchResultArrayList.get(i).
							getClassId().equals(simpleListItem.getId())) {
						mCurrentBookShelfSearchResult=mBookShelfSearchResultArrayList.get(i);
						break;
					}
				}
				mDeleteDialog.show();
			}
				break;
			case 17:
			{
				//对话框确认
				mLoadingDialog.show();
				// Showing the loading dialog first makes the helpers' own "show if not showing"
				// checks no-ops; on a validation or session failure they hide it again. msg.obj
				// tells which dialog was confirmed.
				if (msg.obj==mDeleteDialog) {
					mDeleteDialog.hide();
					deleteShelf();
				}
				else if (msg.obj==mEditDialog) {
					mEditDialog.hide();
					// The entered text comes back in the data bundle under the same key used for
					// list items.
					mNewName=msg.getData().getString("com.tutor.objecttran.ser");
					// mCurrentOpt holds the same Modify instance assigned in the rename case, so
					// this reference check matches there. Add mode is set by
					// onRightTextViewClicked.
					if (mCurrentOpt==Modify) {
						modifyShelf(mNewName);
					}
					else if (mCurrentOpt.equals(Add)) {
						addShelf(mNewName);
					}
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * 功  能：添加书架图书
	 * 返回值：无
	 */
	private void addShelfBook(){
		// Sends set_book_to_shelf with act 1, the chosen shelf's classid as "name" and
		// mIntentParam as "marc_no". Without a session only a toast is shown and nothing is sent.
		HashMap<String,Object> hashMap=new HashMap<String,Object>();
		String sessionId=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
		if (null==sessionId) {
			Toast.makeText(ShelfListActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
		}
		else{
			if (null!=mLoadingDialog&&!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			hashMap.put("action", "set_book_to_shelf");
			hashMap.put("school_bh", TelroFenDefines.School_Key);
			hashMap.put("session", sessionId);
			hashMap.put("act", 1);
			hashMap.put("name", mCurrentBookShelfSearchResult.getClassId());
			hashMap.put("marc_no", mIntentParam);
			HttpRequestInfo httpRequestInfo= new HttpRequestInfo(TelroFenDefines.HttpUrl,hashMap,mBookAddCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent extra is read before initView, which builds the list and dialogs and starts
		// the first query; the tap handling depends on that value.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cmn_swipelistview);
		mIntentParam=getIntent().getStringExtra("IntentParam_User1");
		initData();
		initView();
	}
	/**
	 * 功  能：初始化数据
	 * 返回值：无
	 */
	private void initData(){
		
	}
	/**
	 * 功  能：初始化视图
	 * 返回值：无
	 */
	private void initView(){
		// The loading dialog, the delete dialog and mRelativeLayout are all created before
		// queryShelfList at the end, which uses the layout and the loading dialog.
		updateTitle("我的书架");
		updateLeftImageView(R.drawable.com_title_back);
		updateRightTextView("添加");
		mListView=(SwipeMenuListView)findViewById(R.id.activity_cmn_swipelistview_listview);
		mListAdapter=new BookShelfListAdapter(this,mHandler);
		mListView.setAdapter(mListAdapter);
		// The menu has one item, so index 0 in the click listener is always the delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(R.color.red);
				// set item width
				openItem.setWidth(Util.dp2px(ShelfListActivity.this, 50));
				// set item title
				openItem.setTitle("删除");
				// set item title color and fontsize
				openItem.setTitleColor(getResources().getColor(R.color.white));
				openItem.setTitleSize(18);
				// This second call replaces the size 18 set just above with a value converted from
				// the textsize_24px dimension.
				openItem.setTitleSize(Util.px2sp(ShelfListActivity.this,getResources().getDimension(R.dimen.textsize_24px)));
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {				
				// The swipe position is mapped to the adapter item, then to the shelf with the
				// same classid, before delete mode is entered.
				SimpleListItem simpleListItem=(SimpleListItem)mListAdapter.getItem(position);
				for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
					if (mBookShelfSearchResultArrayList.get(i).
							getClassId().equals(simpleListItem.getId())) {
						mCurrentBookShelfSearchResult=mBookShelfSearchResultArrayList.get(i);
						break;
					}
				}
				switch (index) {
				case 0:
					mCurrentOpt=Delete;
					mDeleteDialog.show();
					break;
				default:
					break;
				}
				return false;
			}
		});
		mLoadingDialog=CmnUi.createCanelableProgressDialog(this);
		// The delete dialog gets mHandler, and the confirmation case compares msg.obj against this
		// instance.
		mDeleteDialog=CmnUi.createNormalAskDialog(this,mHandler,"确定删除？");
		mRelativeLayout=(RelativeLayout)findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);
		queryShelfList();
	}
	@Override
	public void onLeftImageViewClicked(View view) {
		this.finish();
	}
	@Override
	public void onRightTextViewClicked(View view) {
		// Puts the screen in add mode and opens an empty name dialog; its confirmation reaches
		// addShelf through the handler.
		mCurrentOpt=Add;
		mEditDialog=CmnUi.createNormalEditDialog(ShelfListActivity.this,mHandler,"请输入书架名称：","");
		mEditDialog.show();
	}
	/**
	 * 功  能：查询书架列表
	 * 返回值：无
	 */
	private void queryShelfList(){
		// Uses act 3. With no stored session it shows the no-network layout and sends nothing.
		HashMap<String,Object> hashMap=new HashMap<String,Object>();
		String sessionId=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
		if (null==sessionId) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
		else{
			if (null!=mLoadingDialog&&!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			hashMap.put("action", "get_bookshelf");
			hashMap.put("school_bh", TelroFenDefines.School_Key);
			hashMap.put("session", sessionId);
			hashMap.put("act", 3);
			HttpRequestInfo httpRequestInfo= new HttpRequestInfo(TelroFenDefines.HttpUrl,hashMap,mBookShelfCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	/**
	 * 功  能：添加书架
	 * 返回值：无
	 */
	private void addShelf(String name){
		// A name made only of spaces is rejected ("  " becomes "", which is empty); only spaces
		// are stripped, and only for this check. The request uses act 1, and its reply goes to
		// mShelfDeleteCallBack.
		HashMap<String,Object> hashMap=new HashMap<String,Object>();
		if (TextUtils.isEmpty(name.replace(" ", ""))) {
			Toast.makeText(ShelfListActivity.this, "名称不能为空！", Toast.LENGTH_SHORT).show();
			// Hides the loading dialog that the confirmation case showed before calling this
			// method.
			mLoadingDialog.hide();
		}
		else{
			String sessionId=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
			if (null==sessionId) {
				Toast.makeText(ShelfListActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
				mLoadingDialog.hide();
			}
			else{
				if (null!=mLoadingDialog&&!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				hashMap.put("action", "get_bookshelf");
				hashMap.put("school_bh", TelroFenDefines.School_Key);
				hashMap.put("session", sessionId);
				hashMap.put("act", 1);
				hashMap.put("name", name);
				HttpRequestInfo httpRequestInfo= new HttpRequestInfo(TelroFenDefines.HttpUrl,hashMap,mShelfDeleteCallBack);
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}
		}
	}
	/**
	 * 功  能：删除书架
	 * 返回值：无
	 */
	private void deleteShelf(){
		// Uses act 2, with the current shelf's classid sent as "name"; the reply is handled by
		// mShelfDeleteCallBack under Delete mode.
		HashMap<String,Object> hashMap=new HashMap<String,Object>();
		String sessionId=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
		if (null==sessionId) {
			Toast.makeText(ShelfListActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.hide();
		}
		else{
			if (null!=mLoadingDialog&&!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			hashMap.put("action", "get_bookshelf");
			hashMap.put("school_bh", TelroFenDefines.School_Key);
			hashMap.put("session", sessionId);
			hashMap.put("act", 2);
			hashMap.put("name", mCurrentBookShelfSearchResult.getClassId());
			HttpRequestInfo httpRequestInfo= new HttpRequestInfo(TelroFenDefines.HttpUrl,hashMap,mShelfDeleteCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
	/**
	 * 功  能：修改书架
	 * 返回值：无
	 */
	private void modifyShelf(String newName){
		// Uses act 4, with the classid as "name" and the new title as "key". Example: "  " is
		// rejected, while " A " is sent unchanged and later stored as the title.
		HashMap<String,Object> hashMap=new HashMap<String,Object>();
		if (TextUtils.isEmpty(newName.replace(" ", ""))) {
			Toast.makeText(ShelfListActivity.this, "名称不能为空！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.hide();
		}
		else{
			String sessionId=(String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
			if (null==sessionId) {
				Toast.makeText(ShelfListActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
				mLoadingDialog.hide();
			}
			else{
				if (null!=mLoadingDialog&&!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				hashMap.put("action", "get_bookshelf");
				hashMap.put("school_bh", TelroFenDefines.School_Key);
				hashMap.put("session", sessionId);
				hashMap.put("act", 4);
				hashMap.put("name", mCurrentBookShelfSearchResult.getClassId());
				hashMap.put("key", newName);
				
				HttpRequestInfo httpRequestInfo= new HttpRequestInfo(TelroFenDefines.HttpUrl,hashMap,mShelfDeleteCallBack);
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}
		}
	}
	/**
	 * 功  能：更新列表
	 * 返回值：无
	 */
	private void updateListView(){
		// Clears the adapter and re-adds one SimpleListItem (classid, title) per shelf in list
		// order, so row ids match the classid lookups in the handler.
		mListAdapter.removeAll();
		for (int i = 0; i < mBookShelfSearchResultArrayList.size(); i++) {
			BookShelfSearchResult bookShelfSearchResult=mBookShelfSearchResultArrayList.get(i);
			SimpleListItem simpleListItem=new SimpleListItem(bookShelfSearchResult.getClassId(), 
					bookShelfSearchResult.getTitle());
			mListAdapter.addItem(simpleListItem);
		}
		mListAdapter.notifyDataSetChanged();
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
		// Drops messages already queued for the handler before the dialogs are dismissed, so none
		// of them runs against the closing activity.
		mHandler.removeCallbacksAndMessages(null);
		if (null!=mLoadingDialog) mLoadingDialog.dismiss();
		if (null!=mDeleteDialog) mDeleteDialog.dismiss();
		if (null!=mEditDialog) mEditDialog.dismiss();
		super.onDestroy();
	}
}
