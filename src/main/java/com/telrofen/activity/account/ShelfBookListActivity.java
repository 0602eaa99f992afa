/*
 * Shows the books on one shelf in a swipe list, lets the user delete a book from it, and, when
 * launched with a book's marc number, add that book to the shelf. The shelf object is taken from
 * the shared data store, and the server requests go through the shared request queue. The two
 * listener objects turn each JSON reply into a message for mHandler, with 4097 for success and the
 * listener itself as the object, or 4098 for failure with the text to show. The handler runs all
 * UI updates and also receives item clicks, menu-button clicks and the confirm-dialog result.
 * mCurrentOpt and mCurrentBookInfo carry the pending add or delete from the request to its reply.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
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
import com.telrofen.R;
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.adapter.account.ShelfBookListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;
import com.telrofen.vo.bookshelf.BookShelfSearchResult.BookInfo;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.service.CollectionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfBookListActivity extends BaseActivity{
	
	//添加到书架
	private String Add = "add";
	//删除书架
	private String Delete = "delete";	
	
	private SwipeMenuListView mListView = null;
	private ShelfBookListAdapter mListAdapter = null;
	/**
	 * Target of a delete. It is set by the swipe menu or by handler case 3, and read by
	 * deleteShelfBook and the delete-success branch. If no list entry matches the clicked item, it
	 * keeps its previous value.
	 */
	private BookInfo mCurrentBookInfo = null;
	private Dialog mLoadingDialog = null;	
	private Dialog mDeleteDialog = null;
	
	/**
	 * Supplies the title, the class id sent with every request, and the book list that the query
	 * callback refills and the delete branch shrinks.
	 */
	private BookShelfSearchResult mBookShelfSearchResult = null;
	/**
	 * Marc number of the book to add, sent as "marc_no" by addShelfBook. A non-null value also
	 * turns on the "添加" button.
	 */
	private String mIntentParam = "";
	/**
	 * Holds Add or Delete so that the shared reply listener and handler know which request they
	 * are answering.
	 */
	private String mCurrentOpt = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_cmn_swipelistview);
	    
	    // The shelf arrives by data-store id rather than in the intent, so the caller must have
	    // stored it under that id before starting this activity.
	    String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
	    mIntentParam = getIntent().getStringExtra("IntentParam_User2");
	    mBookShelfSearchResult = (BookShelfSearchResult) DataStoreOpt.getInstance().getDataStore(dataStoreId);
	    
	    initData();
	    
	    initView();   
	}
	
	private void initData(){
		
	}
	
	private void initView(){
		
		// mBookShelfSearchResult must be non-null here, so a missing data-store entry fails at
		// this line.
		updateTitle(mBookShelfSearchResult.getTitle());		
		
		updateLeftImageView(R.drawable.com_title_back);
		
		if(mIntentParam != null ){
			updateRightTextView("添加");
		}
		
		mListView = (SwipeMenuListView)findViewById(R.id.activity_cmn_swipelistview_listview);
		// The adapter receives mHandler, the same handler whose cases 1 and 3 take a
		// CollectionInfo from the message data.
		mListAdapter= new ShelfBookListAdapter(this, mHandler);   
		mListView.setAdapter(mListAdapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(R.color.red);
				// set item width
				openItem.setWidth(Util.dp2px(ShelfBookListActivity.this, 50));
				// set item title
				openItem.setTitle("删除");
				openItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				openItem.setTitleSize(18);				
				openItem.setTitleSize(Util.px2sp(ShelfBookListActivity.this, getResources().getDimension(R.dimen.textsize_24px)));

				// add to menu
				menu.addMenuItem(openItem);			
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				
				// The list shows CollectionInfo items, so the clicked item's id is matched against
				// each book's marc number to find the BookInfo. updateListView builds each item
				// from that marc number.
				CollectionInfo collectionInfo = (CollectionInfo) mListAdapter.getItem(position); 	
				
				for(int i=0; i<mBookShelfSearchResult.getBookInfoArrayList().size(); i++){
					String marcNo = mBookShelfSearchResult.getBookInfoArrayList().get(i).getMarcNo();
					
					if(collectionInfo.getId().equals(marcNo)){
						mCurrentBookInfo = mBookShelfSearchResult.getBookInfoArrayList().get(i);
						break;
					}
				}		
				
				// Index 0 is the only button the creator adds, the delete item. It asks for
				// confirmation first, and the dialog's answer arrives as handler case 17.
				switch (index) {
				case 0:
					
					mCurrentOpt = Delete;
					//删除书籍
					mDeleteDialog.show();
					
					break;
				}
				
				return false;
			}
		});
		
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		// The ask dialog reports back through mHandler, so confirming it reaches case 17 rather
		// than a listener here.
		mDeleteDialog = CmnUi.createNormalAskDialog(this, mHandler, "确定删除？");		
		
		// This must come after the dialogs are created because queryShelfBookList shows
		// mLoadingDialog.
		queryShelfBookList();		
	}
	
	private void queryEBookList(){
		
		String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		ArrayList<String> bookClassIds = SharedPrefsUtil.getValue(ShelfBookListActivity.this, userKey+ "SharedPreferences_BookShelf_EBook");
		
		if (mBookShelfSearchResult != null) {
			mBookShelfSearchResult.getBookInfoArrayList().clear();
		} else {
			mBookShelfSearchResult = new BookShelfSearchResult();
		}		

		for(int i=0; i<bookClassIds.size(); i++){
			String bookDetailString = SharedPrefsUtil.getValue(ShelfBookListActivity.this, bookClassIds.get(i),"");
			ShelfInfo shelfInfo = ShelfInfo.cvtFromSharedPrefsString(bookDetailString);
			
			BookInfo bookInfo = new BookInfo();
			
			bookInfo.setTitle(shelfInfo.getName());
			bookInfo.setClassId(shelfInfo.getId());
			bookInfo.setCoverPath(shelfInfo.getPdfPath());
			bookInfo.setAuthor(shelfInfo.getAuthor());
			
			File file = new File(shelfInfo.getPdfPath());
			
			if(file.exists()){
				bookInfo.setPdfExisted(true);
			}				
			
			mBookShelfSearchResult.getBookInfoArrayList().add(bookInfo);
		}		
	}
	
	/**
	 * Handles the shelf query reply. It rebuilds mBookShelfSearchResult's list from the "content"
	 * array, then posts 4097 so the handler hides the loading dialog and redraws the list.
	 */
	private IHttpRequestListener mBookShelfCallBack = new IHttpRequestListener() {
		
		@Override
		public void onSuccess(String result) {		

		    try {
		        JSONObject resultObject = new JSONObject(result);
		        
		        // The list is cleared before error_code is checked, so a non-zero code leaves the
		        // shelf empty in memory. In that case a failure message is posted.
		        mBookShelfSearchResult.getBookInfoArrayList().clear();        

		        
		        // Only 0 means success. Any other code, or a reply without "error_code", ends in
		        // the "查询失败！" failure message.
		        if (resultObject.getInt("error_code") ==0) {					

		            if (resultObject.has("content")) {

		                JSONArray contentArray = resultObject.getJSONArray("content");

		                for (int i = 0; i <contentArray.length(); i++) {

		                    BookInfo bookInfo = new BookInfo();     

		                    JSONObject bookkObject = (JSONObject) contentArray.get(i);
		                    // getString throws if a key is absent. The catch below then stops the
		                    // loop: books already added stay in the list and a failure message is posted.
		                    bookInfo.setClassId(bookkObject.getString("classid"));
		                    bookInfo.setTitle(bookkObject.getString("title"));
		                    bookInfo.setAuthor(bookkObject.getString("author"));
		                    bookInfo.setMarcNo(bookkObject.getString("marc_no"));
		                    bookInfo.setPublisher(bookkObject.getString("publisher"));
		                    bookInfo.setPubDate(bookkObject.getString("pubdate"));
		                    bookInfo.setSsh(bookkObject.getString("ssh"));
		                    
		                    mBookShelfSearchResult.getBookInfoArrayList().add(bookInfo);
		                    
		                }
		            }        

				// The listener itself is the message object, so the handler can tell this reply
				// from a delete or add reply by reference.
				Message message = new Message();
				// http request success
				message.what = 4097;
				message.obj = mBookShelfCallBack;
				mHandler.sendMessage(message);
			    }else{
			    	onFailure("查询失败！");
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    onFailure("查询失败！");
			}
		}
	
		@Override
		public void onFailure(String result) {
		    Message message = new Message();
		    // http request failed
		    message.what = 4098;
		    message.obj = result;
		    mHandler.sendMessage(message);
		}
    };
    
    //添加/删除书架
    private IHttpRequestListener mBookDeleteCallBack = new IHttpRequestListener() {
		
		@Override
		public void onSuccess(String result) {		

		    try {
		        JSONObject resultObject = new JSONObject(result);
		       
		        // Example: {"error_code":2} during an add posts "书已存在于书架中！". During a delete it
		        // posts nothing, so no toast appears and the loading dialog is not hidden by this
		        // reply.
		        if (resultObject.getInt("error_code") ==0) {					

				Message message = new Message();
				// http request success
				message.what = 4097;
				message.obj = mBookDeleteCallBack;
				mHandler.sendMessage(message);
			    }else if(resultObject.getInt("error_code") ==2){
			    	
			    	if(mCurrentOpt.equals(Add)){
			    		onFailure("书已存在于书架中！");
			    	}
			    	
			    }else{
			    	// Any other non-zero code gets a message matching the pending operation:
			    	// "添加失败！" for an add, "删除失败！" for a delete.
			    	if(mCurrentOpt.equals(Add)){
			    		onFailure("添加失败！");
			    	}else{
			    		if(mCurrentOpt.equals(Delete)){
				    		onFailure("删除失败！");
				    	}
			    	}
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    // A malformed reply is reported as a failed add, or otherwise as a failed delete.
			    onFailure(mCurrentOpt.equals(Add) ? "添加失败！" : "删除失败！");
			}
		}
	
		@Override
		public void onFailure(String result) {
		    Message message = new Message();
		    // http request failed
		    message.what = 4098;
		    message.obj = result;
		    mHandler.sendMessage(message);
		}
    };	
    
    
    /**
     * The handler is created while the activity is built, so its messages run on that thread.
     * Every list and dialog change is routed here, including those from the HTTP listeners.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
			// This handles a tap on a row. The matching BookInfo is put in the data store under
			// "DataStoreId_SearchSelect_Book" for the detail screen. If no marc number matches,
			// the detail screen still starts, but nothing new is stored.
			case 1: // list item clicked
			    
			    Bundle bundleSelect = msg.getData();
			    CollectionInfo collectionInfoSelect = (CollectionInfo) bundleSelect.getSerializable("com.tutor.objecttran.ser");
			    
			    for(int i=0; i<mBookShelfSearchResult.getBookInfoArrayList().size(); i++){
			    	String marcNo = mBookShelfSearchResult.getBookInfoArrayList().get(i).getMarcNo();
			    	
			    	if(collectionInfoSelect.getId().equals(marcNo)){
			    		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
			    		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", mBookShelfSearchResult.getBookInfoArrayList().get(i));
			    		break;
			    	}
			    }
			    
				Intent intent = new Intent(ShelfBookListActivity.this, BookDetailActivity.class);
				// "BookDetail_Bookshelf" tells the detail screen which source the selected book
				// came from.
				intent.putExtra("BookDetail_Key", "BookDetail_Bookshelf");
				startActivity(intent);
			    
			    break;
			// This handles the same delete path as the swipe menu but starts from a message. It
			// finds the book by marc number, records the delete as pending, and asks for
			// confirmation.
			case 3: // list item menu button clicked
			
			    Bundle bundleDelete = msg.getData();
			    CollectionInfo collectionInfo = (CollectionInfo) bundleDelete.getSerializable("com.tutor.objecttran.ser");
			    
			    
			    for(int i=0; i<mBookShelfSearchResult.getBookInfoArrayList().size(); i++){
			    	String marcNo = mBookShelfSearchResult.getBookInfoArrayList().get(i).getMarcNo();
			    	
			    	if(collectionInfo.getId().equals(marcNo)){
			    		mCurrentBookInfo = mBookShelfSearchResult.getBookInfoArrayList().get(i);
			    		break;
			    	}
			    }
			    
			    mCurrentOpt = Delete;
			    //删除书籍
			    mDeleteDialog.show();		        
			    
			    break;
			// Confirmation only hides the dialog and sends the delete request. The list changes
			// later, in case 4097.
			case 17: // ask dialog confirmed
			
			    //删除书架
			    mDeleteDialog.hide();		        
			    deleteShelfBook();
			    
			    break;
			case 4097: // http request success

			    // Query reply: the list was already refilled inside the callback, so this only
			    // hides the dialog and redraws.
			    if (msg.obj == mBookShelfCallBack) {
					
				    mLoadingDialog.hide();

					updateListView();
					

			    }else if (msg.obj == mBookDeleteCallBack) {
			    	
			    	// After an add, the shelf is queried again, which shows the loading dialog
			    	// until the query's own 4097 arrives. The redraw below first shows the list as
			    	// it was before the add.
			    	if(mCurrentOpt.equals(Add)){
			    		Toast.makeText(ShelfBookListActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
			    		queryShelfBookList();
			    	}else{
			    		if(mCurrentOpt.equals(Delete)){

				    		// After a delete, the book is removed locally rather than queried
				    		// again. Example: with marc numbers A and B listed, deleting B leaves
				    		// A as the only row after the redraw below.
				    		mLoadingDialog.hide();

							mBookShelfSearchResult.getBookInfoArrayList().remove(mCurrentBookInfo);
				    		
				    		Toast.makeText(ShelfBookListActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				    	}
			    	}
			    	
			    	updateListView();

				}
				
				break;
			// Shows the failure text from the listener and hides the loading dialog, then falls
			// through to default, which only breaks.
			case 4098: // http request failed
			
			    String failResult = (String) msg.obj;
			    Toast.makeText(ShelfBookListActivity.this, failResult,	Toast.LENGTH_SHORT).show(); 
			    mLoadingDialog.hide();
			    
			default:
			    break;
			}
			super.handleMessage(msg);
		}
		
    };
    
    private void unCollectEbook(){
    	
    	String userKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		ArrayList<String> bookClassIds = SharedPrefsUtil.getValue(ShelfBookListActivity.this, userKey+ "SharedPreferences_BookShelf_EBook");
		
		if (bookClassIds == null) {
			bookClassIds = new ArrayList<String>();
		}			
		
		bookClassIds.remove(mCurrentBookInfo.getClassId());
		
		SharedPrefsUtil.putValue(ShelfBookListActivity.this, userKey+ "SharedPreferences_BookShelf_EBook", bookClassIds);
		SharedPrefsUtil.removeValue(ShelfBookListActivity.this, mCurrentBookInfo.getClassId());
		mBookShelfSearchResult.getBookInfoArrayList().remove(mCurrentBookInfo);
		
		File coverPath = new File(mCurrentBookInfo.getCoverPath());	
		FileOpt.deleteFile(coverPath);
		
		Toast.makeText(ShelfBookListActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
    }
	
	@Override
	public void onLeftImageViewClicked(View view) {	    
		this.finish();
	}
	
	@Override
	public void onRightTextViewClicked(View view) {	    
		mCurrentOpt = Add;
		addShelfBook();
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
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Asks the server for the shelf's books (act 3, by class id). Without a session it only shows
	 * a re-login toast, sends nothing and does not show the loading dialog.
	 */
	private void queryShelfBookList() {

		HashMap<String, Object> map = new HashMap<String, Object>();

		String session = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);

		if (session == null) {
			Toast.makeText(ShelfBookListActivity.this, "请在设置中重新登录！",
					Toast.LENGTH_SHORT).show();
		} else {

		    mLoadingDialog.show();

			map.put("action", "get_bookshelf_detail");
			map.put("school_bh", TelroFenDefines.School_Key);
			map.put("session", session);

			//查询
			map.put("act", 3);
			// The shelf is identified by its class id, the same value that add and delete send as
			// "name".
			map.put("classid", mBookShelfSearchResult.getClassId());

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, map, mBookShelfCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}	
    
    /**
     * Sends act 1 to put the book given by mIntentParam on this shelf. mCurrentOpt must already be
     * Add, as onRightTextViewClicked sets it, so that the reply is read as an add.
     */
    private void addShelfBook() {

		HashMap<String, Object> map = new HashMap<String, Object>();

		String session = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);

		if (session == null) {
			Toast.makeText(ShelfBookListActivity.this, "请在设置中重新登录！",
					Toast.LENGTH_SHORT).show();
		} else {

		    mLoadingDialog.show();

			map.put("action", "set_book_to_shelf");
			map.put("school_bh", TelroFenDefines.School_Key);
			map.put("session", session);

			//添加
			map.put("act", 1);
			map.put("name", mBookShelfSearchResult.getClassId());
			map.put("marc_no", mIntentParam);
			
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, map, mBookDeleteCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
    
    /**
     * Sends act 2 to remove mCurrentBookInfo from this shelf. It is reached only from case 17,
     * after the menu or case 3 has set mCurrentBookInfo and mCurrentOpt.
     */
    private void deleteShelfBook() {

		HashMap<String, Object> map = new HashMap<String, Object>();

		String session = (String) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.Session_Key);

		if (session == null) {
			Toast.makeText(ShelfBookListActivity.this, "请在设置中重新登录！",
					Toast.LENGTH_SHORT).show();
		} else {

		    mLoadingDialog.show();

			map.put("action", "set_book_to_shelf");
			map.put("school_bh", TelroFenDefines.School_Key);
			map.put("session", session);

			//删除
			map.put("act", 2);
			map.put("name", mBookShelfSearchResult.getClassId());
			// This is the marc number of the book the user confirmed, which is also the id its row
			// was built with.
			map.put("marc_no", mCurrentBookInfo.getMarcNo());

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl, map, mBookDeleteCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}
    
    /**
     * Rebuilds the whole adapter from mBookShelfSearchResult, so the rows always mirror that list.
     * It must be called after every change to the list for the screen to show it.
     */
    private void updateListView(){        
	    
		mListAdapter.removeAll();
	
		ArrayList<BookInfo> arrayList = mBookShelfSearchResult.getBookInfoArrayList();
		
		for (int i = 0; i < arrayList.size(); i++) {
	
		    BookInfo bookInfo = arrayList.get(i);

			// The marc number goes first, and it is the id that the click and menu lookups match
			// against.
			CollectionInfo collectionInfo = new CollectionInfo(
				bookInfo.getMarcNo(), bookInfo.getTitle(),
					bookInfo.getAuthor());	

		    mListAdapter.addItem(collectionInfo);
		}
		mListAdapter.notifyDataSetChanged();	    	
		
    }
    
    
}
