/*
 * Shows the reservation options for one catalog record and submits a reservation for the option
 * the user picks. onCreate reads marcNo from the shared data store, and queryBookSubscribe queues
 * a request. Its listener parses the JSON into mBookSubscribeInfoBeanList and posts message 4097
 * or 4098 to mHandler, and only mHandler touches the views. The handler copies the chosen entry
 * into the current-selection fields and redraws the seven-row table with updateUi or initUI. A
 * tapped row arrives as message 1 and opens a popup, whose pick posts message 7; the button then
 * sends those same fields through doBookSubscribe.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BookSubscribeInfoBean;
import com.telrofen.vo.resource.BookSubscribeInfo;
import com.telrofen.widget.MyListViewPopupView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍预约
 */
public class BookSubscribeActivity extends BaseActivity {
    // 属性
    private GridView mGridView = null;
    /**
     * Built in initView with mHandler, so row taps can reach case 1 of the handler; it always
     * holds seven rows in the same label order.
     */
    private SimpleTableAdapter mSimpleTableAdapter = null;
    /**
     * Disabled in initView and enabled only once mHandler has handled a query response, through
     * updateUi or initUI.
     */
    private Button mBookSubscribeBtn = null;
    // 当前书目编号，默认空
    private String marcNo = "";
    /**
     * Shown before each request, hidden in messages 4097 and 4098, and dismissed in onDestroy.
     */
    private Dialog mLoadingDialog = null;
    private MyListViewPopupView myListViewPopupView = null;
    /**
     * Position of the last popup pick: case 7 uses it as an index into mBookSubscribeInfoBeanList
     * for SSH, and the popup callback copies it into curQSDIndex for QSD.
     */
    private int index = 0;//选择的索书号/取书地index值
    // 数据库对应值
    private String curSSH = "请选择索书号";//索书号
    private String curQSD = "请选择取书地";//取书地
    /**
     * Indexes the current bean's take_local list in doBookSubscribe, so the qsd and take_loca1
     * arrays are treated as parallel. For example, with qsd [A, B] and take_loca1 [a, b], picking
     * B sets 1 and sends b.
     */
    private int curQSDIndex = 0;//取书地索引
    private String gcd = "";//馆藏地
    /**
     * Built in case 7 by appending each pick-up name with commas. Starting empty, [A, B] gives
     * "A,B".
     */
    private String qsd = "";
    private String kjfb = "0";// 可借份本
    private String zgfb = "0";// 在馆份本
    /**
     * yyyts and blts are both displayed and sent back as preg_days1 and pregKeepDays1 when
     * reserving.
     */
    private String yyyts = "0";// 已预约天数
    private String blts = "0";// 保留天数
    // 常量
    private final String SSH = "索书号";
    private final String QSD = "取书地";
    // 数据
    private String curType = "";
    /**
     * Stays null until a query returns content; it supplies the qsd, take_local, location1 and
     * checkt values for the popup and the reservation.
     */
    private BookSubscribeInfoBean mCurBookSubscribeInfoBean = null; // 当前选择项
    /**
     * Cleared and refilled by each query response that has content. Position i matches position i
     * in the call-number popup.
     */
    private List<BookSubscribeInfoBean> mBookSubscribeInfoBeanList = new ArrayList<BookSubscribeInfoBean>();
    
    // 处理
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The key has to match the one the sender uses to put the tapped
                    // SimpleTableItem into the bundle.
                    Serializable ser = msg.getData().getSerializable("com.tutor.objecttran.ser");
                    SimpleTableItem simpleTableItem = (SimpleTableItem)ser;
                    if (SSH.equals(simpleTableItem.getName())) {
                        List<String> calls = new ArrayList<String>();
                        // Call numbers are collected in list order, so a popup position is also a
                        // list index, which case 7 relies on.
                        for (int i = 0; i < mBookSubscribeInfoBeanList.size(); i++) {
                            calls.add(mBookSubscribeInfoBeanList.get(i).getCallno1());
                        }
                        // With no entries loaded, no popup opens.
                        if(calls.size() > 0) {
                            curType = SSH;
                            showChooseDlg(calls,curType);
                        }
                    }
                    else if (QSD.equals(simpleTableItem.getName())) {
                        // The pick-up popup opens only after data has loaded, and it lists the
                        // current bean's own qsd entries.
                        if(mBookSubscribeInfoBeanList != null
                        		&&mBookSubscribeInfoBeanList.size() > 0
                        		&&mCurBookSubscribeInfoBean.getQsd().size() > 0){
                        	curType = QSD;
                        	showChooseDlg(mCurBookSubscribeInfoBean.getQsd(),curType);
                        }
                    }
                }
                break;
                case 7:{
                	//索书号/取书地选定后，更新UI
                	if(curType.equals(SSH)){
                		//获取选中索书号的信息
                		BookSubscribeInfoBean bean = mBookSubscribeInfoBeanList.get(index);
                		mCurBookSubscribeInfoBean = mBookSubscribeInfoBeanList.get(index);
                		gcd = bean.getGcd();//馆藏地
                		kjfb = bean.getKjfb();// 可借份本
                		zgfb = bean.getZgfb();// 在馆份本
                		yyyts = bean.getPreg_days1();// 已预约天数
                		blts = bean.getPregKeepDays1();// 保留天数
                		List<String> qsds = bean.getQsd();
                		// The pick-up choice resets to the first entry of the newly chosen bean.
                		// Without the reset, curQSDIndex could point past the new take_local list.
                		curQSDIndex = 0;
                		// If the new bean has no pick-up places, the placeholder text is shown.
                		curQSD = qsds.size() > 0 ? qsds.get(0) : "请选择取书地";
                		for(int i = 0; i < qsds.size(); i++){
                			if(TextUtils.isEmpty(qsd)){
                				qsd = qsds.get(i);
                			}else{
                				qsd = qsd+","+qsds.get(i);
                			}
                		}
                		updateUi();
                	}else if(curType.equals(QSD)){
                		updateUi();
                	}
                }
                break;
                case 4097:{
                	if (mLoadingDialog != null) {
                		if (mLoadingDialog.isShowing()) {
                			mLoadingDialog.hide();
						}
					}
                	// Compared by identity with the listener objects, to tell a query result from
                	// a reservation result.
                	if(msg.obj == mQueryCallBack){
                		if(mBookSubscribeInfoBeanList != null 
                				&& mBookSubscribeInfoBeanList.size() > 0){
                			// The first entry becomes the default selection, so the table shows
                			// real values before the user picks anything.
                			mCurBookSubscribeInfoBean = mBookSubscribeInfoBeanList.get(0);
                			// 索书号在列表中应该是第一个
                			List<String> calls = new ArrayList<String>();
                			for (int i = 0; i < mBookSubscribeInfoBeanList.size(); i++) {
                				calls.add(mBookSubscribeInfoBeanList.get(i).getCallno1());
                			}
                			if(calls != null && calls.size() > 0){
                				curSSH = calls.get(0);
                				gcd = mCurBookSubscribeInfoBean.getGcd();
                				kjfb = mCurBookSubscribeInfoBean.getKjfb();
                				zgfb = mCurBookSubscribeInfoBean.getZgfb();
                				yyyts = mCurBookSubscribeInfoBean.getPreg_days1();
                				blts = mCurBookSubscribeInfoBean.getPregKeepDays1();
                			}
                			// 取书地
                			List<String> qsds = mCurBookSubscribeInfoBean.getQsd();
                			// With no pick-up places, curQSD and curQSDIndex keep their previous
                			// values.
                			if(qsds != null && qsds.size() > 0){
                				curQSD = qsds.get(0);
                				curQSDIndex = 0;
                			}
                			updateUi();
                		}else{
                			// An empty result draws zeros and blanks but still enables the button.
                			// doBookSubscribe then shows its data-error toast, because the list is
                			// empty.
                			initUI();//初始化界面
                		}
                	}else if(msg.obj == mSubscribeCallBack){
                		// A successful reservation shows a toast and closes the screen.
                		Toast.makeText(BookSubscribeActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                		finish();
                	}
                }
                break;
                // Failures from either request arrive here carrying the text passed to onFailure.
                // The table is reset to blanks before the toast is shown.
                case 4098:{
                	if (mLoadingDialog != null) {
                		if (mLoadingDialog.isShowing()) {
                			mLoadingDialog.hide();
                		}
                	}
                	initUI();//初始化
                	Toast.makeText(BookSubscribeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The message is passed on to Handler's own handling after the switch.
            super.handleMessage(msg);
        }
    };

    // 查询预约信息
    private IHttpRequestListener mQueryCallBack = new IHttpRequestListener() {
        
        // Requires an int error_code: a missing key throws JSONException and is reported as a
        // parse error. A nonzero code becomes a failure with a fixed message.
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int error_code = jsonObject.getInt("error_code");
                
                if(error_code == 0){
                    // Without content, the list is left as it was and 4097 is still posted, so the
                    // handler works from the previous list or an empty one.
                    if(jsonObject.has("content")){
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Clearing before the refill keeps repeated queries from piling up
                        // duplicate entries.
                        mBookSubscribeInfoBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                            BookSubscribeInfoBean book = new BookSubscribeInfoBean();
                            String call = jsonObject1.optString("callno1");
                            try {
                                // callno1 arrives URL-encoded; for example, "a+b" decodes to "a
                                // b".
                                call = URLDecoder.decode(call, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            book.setCallno1(call);
                            book.setGcd(jsonObject1.optString("gcd"));// 馆藏地
                            book.setKjfb(jsonObject1.optString("kjfb"));//可借复本
                            book.setZgfb(jsonObject1.optString("zgfb"));//在馆份本
                            book.setPreg_days1(jsonObject1.optString("preg_days1"));//已预约天数
                            book.setPregKeepDays1(jsonObject1.optString("pregKeepDays1")); //预约保留天数
                            List<String> qsd = new ArrayList<String>();
                            // The qsd and take_loca1 arrays are read in position order into two
                            // separate lists, which later act as parallel lists of pick-up names
                            // and their codes.
                            JSONArray jsonArray1 = jsonObject1.optJSONArray("qsd");
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                qsd.add(jsonArray1.optString(j));
                            }
                            book.setQsd(qsd);
                            List<String> qsdbh = new ArrayList<String>();
                            JSONArray jsonArray2 = jsonObject1.optJSONArray("take_loca1");
                            for (int j = 0; j < jsonArray2.length(); j++) {
                            	qsdbh.add(jsonArray2.optString(j));
                            }
                            book.setTake_local(qsdbh);// 取书地编号
                            book.setCheckt(jsonObject1.optString("checkt"));// 馆藏地检索号
                            book.setCountt(jsonObject1.optString("countt"));// 书籍的总数量
                            book.setLocation1(jsonObject1.optString("location1"));// 馆藏地编号
                            book.setMarc_no(jsonObject1.optString("marc_no"));// 书籍信息ID
                            book.setYyys(jsonObject1.optString("yyys"));// 可预约份书
                            book.setZt(jsonObject1.optString("zt"));// 状态
                            mBookSubscribeInfoBeanList.add(book);
                        }
                    }
                    // Posting to mHandler, rather than updating the views here, leaves all UI work
                    // to the handler.
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mQueryCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure("此书刊可能正在订购中或者处理中！");
                }
            } catch (JSONException e) {
            	onFailure("数据解析错误！");
                e.printStackTrace();
            }
        }
        
        @Override
        public void onFailure(String value) {
            // Posting 4098 lets the handler hide the dialog, reset the table and show the text.
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    // 预约
    private IHttpRequestListener mSubscribeCallBack = new IHttpRequestListener(){
        
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int error_code = jsonObject.getInt("error_code");
                
                if(error_code == 0){
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mSubscribeCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure("预约失败！");
                }
            } catch (JSONException e) {
                onFailure("数据解析错误！");
                e.printStackTrace();
            }
        }
        
        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };
    
    // listener
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The button is the only view given this listener.
            if(view == mBookSubscribeBtn){
                doBookSubscribe();
            }
        }
    };

    @Override
    public void onLeftImageViewClicked(View view) {
        // The back image closes the screen without reserving.
        finish();
    }
    // 弹窗选项
    private void showChooseDlg(List<String> listData, final String curType){
    	// A new popup is built for each tap. The listener captures the curType parameter, which
    	// holds the same value as the field set just before the call.
    	myListViewPopupView = new MyListViewPopupView(BookSubscribeActivity.this, listData, new MyListViewPopupView.OnDlgItemOnClickListener() {
			@Override
			public void onDlgItemOnClick(int position, String itemStr) {
				index = position;
				if(curType.equals(SSH)){
					curSSH = itemStr;//索书号
				}else if(curType.equals(QSD)){
					curQSD = itemStr;
					curQSDIndex = index;
				}
				// The pick is handed to the handler as message 7, which refreshes the fields and
				// the table.
				mHandler.sendEmptyMessage(7);
			}
		});
		myListViewPopupView.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_booksubscribe);
        
        // The extra holds a data store id, and the stored object is cast to BookSubscribeInfo to
        // get the record number.
        String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
        marcNo = ((BookSubscribeInfo)DataStoreOpt.getInstance().getDataStore(dataStoreId)).getMarcNO();
        
        // 初始化数据
        initData();
        // 初始化View
        initView();
        // 更新数据
        updateData();
    }

    private void initData() {
    }

    private void initView() {
        updateTitle("书目预约信息");
        updateLeftImageView(R.drawable.com_title_back);
        
        // Colors and text sizes are passed once to the adapter through updateDisplay and apply to
        // all rows.
        int bgColor = getResources().getColor(R.color.color_white);
        int labelTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
        int labelTextColor = getResources().getColor(R.color.textcolor_737373);
        int valueTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
        int valueTextColor = getResources().getColor(R.color.textcolor_191919);

        String[] cityInfo = {"北京","江苏","浙江","上海"};
        
        Spinner spinner = new Spinner(this);
        ArrayAdapter<CharSequence> adapterCity = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, cityInfo);  
        spinner.setAdapter(adapterCity); 
        
        // Receives mHandler, which the handler's case 1 expects tapped rows to come through.
        mSimpleTableAdapter = new SimpleTableAdapter(2, this, mHandler);
        mSimpleTableAdapter.updateDisplay(bgColor, labelTextSize, labelTextColor, valueTextSize, valueTextColor);
        // Placeholder rows with empty values stay until the first response redraws the table.
        // Their order has to match updateUi and initUI.
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "索书号", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "馆藏地", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "可借复本", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "在馆复本", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "已预约天数", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "保留天数", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "取书地", ""));
        
        mGridView = (GridView)findViewById(R.id.activity_resource_booksubscribe_gridview);
        mGridView.setAdapter(mSimpleTableAdapter);
        mBookSubscribeBtn = (Button)findViewById(R.id.activity_resource_booksubscribe_button_subscribe);
        mBookSubscribeBtn.setOnClickListener(mOnClickListener);
        mBookSubscribeBtn.setEnabled(false);
        
        // Created once here and reused for both requests.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }
    // 更新数据
    private void updateData() {
        // The query is the only data load at start-up.
        queryBookSubscribe();
    }
    // 按当前选择刷新表格
    private void updateUi(){
    	// Rebuilds all seven rows from the current fields rather than editing one row, then
    	// notifies the grid.
    	mBookSubscribeBtn.setEnabled(true);
    	mSimpleTableAdapter.removeAll();
    	mSimpleTableAdapter.addItem(new SimpleTableItem("", "索书号", curSSH));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "馆藏地", gcd));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "可借复本", kjfb));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "在馆复本", zgfb));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "已预约天数", yyyts));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "保留天数", blts));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "取书地", curQSD));
        mSimpleTableAdapter.notifyDataSetChanged();
    }
    
    private void initUI(){
    	// Same rows as updateUi but with fixed blanks and zeros, so no earlier selection is shown.
    	mBookSubscribeBtn.setEnabled(true);
    	mSimpleTableAdapter.removeAll();
    	mSimpleTableAdapter.addItem(new SimpleTableItem("", "索书号", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "馆藏地", ""));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "可借复本", "0"));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "在馆复本", "0"));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "已预约天数", "0"));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "保留天数", "0"));
        mSimpleTableAdapter.addItem(new SimpleTableItem("", "取书地", ""));
        mSimpleTableAdapter.notifyDataSetChanged();
    }

    // 查询书籍预约信息
    private void queryBookSubscribe() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        String sessionId = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // Without a session, a toast is shown and no request is sent; the button stays disabled
        // because the handler never runs.
        if (sessionId == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            param.put("action", "get_reserve_info");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("session", sessionId);
            // Both requests use the same action name and differ in act, which is 4 here and 1 in
            // doBookSubscribe.
            param.put("act", 4);
            param.put("marc_no", this.marcNo);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryCallBack);
            // The response comes back through mQueryCallBack.
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }
    // 书籍预约
    private void doBookSubscribe() {
    	HashMap<String, Object> param = new HashMap<String, Object>();
        String sessionId = (String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // The request needs a session and at least one loaded entry, because it reads
        // mCurBookSubscribeInfoBean.
        if (sessionId == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else if(mBookSubscribeInfoBeanList.size() < 1){
        	Toast.makeText(this, "数据错误！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            param.put("action", "get_reserve_info");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("act", 1);
            param.put("marc_no", this.marcNo);
            // count is the number of loaded entries, not the position of the selected one.
            param.put("count", mBookSubscribeInfoBeanList.size());
            param.put("preg_days1", yyyts);
            // Sends the pick-up code at curQSDIndex in the current bean's take_local list; for
            // example, index 1 of [a, b] sends b.
            param.put("take_loca1", mCurBookSubscribeInfoBean.getTake_local().get(curQSDIndex));
            param.put("call_no", curSSH);
            param.put("local", mCurBookSubscribeInfoBean.getLocation1());
            param.put("pregKeepDays1", blts);
            param.put("check", mCurBookSubscribeInfoBean.getCheckt());
            param.put("session", sessionId);
            
            // The response comes back through mSubscribeCallBack.
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mSubscribeCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }
    
    // 生命周期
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
        // The dialog is dismissed before the activity is destroyed, so its window is not left
        // attached.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
