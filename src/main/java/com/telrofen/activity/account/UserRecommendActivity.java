/*
 * Runs a reader book-recommendation screen with two tabs: a form for proposing a purchase and a
 * list of earlier proposals. Every network reply arrives on a request callback, which posts a
 * Message to one Handler. The Handler works out which request finished by comparing msg.obj with
 * the callback instance, then updates views on the main thread. Scanning a code from the title bar
 * does one of two things. A numeric ISBN is looked up in the catalog and, if no copy is held, a
 * second lookup pre-fills the form. Any other code is decoded from Base64 into a URL whose reply
 * opens the book detail screen. Submitting and loading history both need a session token from the
 * shared data store.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.telrofen.R;
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.activity.resource.CaptureActivity;
import com.telrofen.adapter.account.UserRecommendListAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.RecommendBookInfoBean;
import com.telrofen.vo.account.UserRecommendSearchResult;
import com.telrofen.vo.resource.BookSearchResult;
import com.telrofen.vo.resource.QRSearchResult;
import com.telrofen.vo.service.SelectorInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读者荐购页面
 */
public class UserRecommendActivity extends BaseActivity {

    /**
     * Tab strip holding the info and history selectors. Its adapter reports clicks to mHandler,
     * which toggles the form, the history list and the submit button.
     */
    private GridView mSelectorGridView = null;
    private SelectorGridAdapter mSelectorGridAdapter = null;
    private GridView mInfoGridView = null;
    private SimpleTableAdapter mInfoSimpleTableAdapter = null;
    private ListView mHistoryListView = null;
    private UserRecommendListAdapter mUserRecommendListAdapter = null;
    /**
     * Parsed rows of the last history reply. The history callback clears it before parsing, and
     * updateHistory copies it into the list adapter.
     */
    private ArrayList<UserRecommendSearchResult> mUserRecommendSearchResultArrayList = new ArrayList<>();
    private EditText mTitleEditText = null;
    private EditText mAuthorEditText = null;
    private EditText mPublisherEditText = null;
    private EditText mDateEditText = null;
    private EditText mISBNEditText = null;
    private EditText mReasonEditText = null;
    /**
     * Overlay taken from the activity layout. It is shown when a request fails or no session
     * exists for history, and hidden on every successful reply.
     */
    private RelativeLayout mRelativeLayout = null;
    private Button mOkBtn = null;
    private RadioButton mChineseRadioButton = null;
    private RadioButton mForeignRadioButton = null;
    private Dialog mWaitingDialog = null;
    private Dialog mLoadingDialog = null;
    /**
     * ISBN from the most recent numeric scan. searchBookInfo reads it only after the catalog
     * search finds no copy, and it stays empty until a numeric code is scanned.
     */
    private String iSbn = "";
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the
     * main looper. It is the only place where callback results reach the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The success branch is chosen by the identity of msg.obj with the callback field
                // that posted it. Each callback must therefore put itself into obj.
                case 4097: { // 请求成功
                    if (null != mLoadingDialog && mLoadingDialog.isShowing())
                        mLoadingDialog.hide();
                    if (null != mWaitingDialog && mWaitingDialog.isShowing())
                        mWaitingDialog.hide();

                    mRelativeLayout.setVisibility(View.GONE);
                    if (msg.obj == mDoRecommendCallBack) {
                        Toast.makeText(UserRecommendActivity.this, "推荐成功！", Toast.LENGTH_SHORT).show();
                        // Clearing the six text fields leaves the language radio buttons as they
                        // were, ready for the next proposal.
                        mTitleEditText.setText("");
                        mAuthorEditText.setText("");
                        mPublisherEditText.setText("");
                        mDateEditText.setText("");
                        mISBNEditText.setText("");
                        mReasonEditText.setText("");

                    } else if (msg.obj == mQueryHistoryCallBack) {
                        updateHistory();
                    } else if (msg.obj == mQRSearchBookCallBack) {
                        // Second step of a numeric scan: it decides between "already held" and a
                        // metadata lookup for the saved ISBN.
                        handlerSearchBookResultData();

                    } else if (msg.obj == mSearchBookInfoCallBack) {
                        // The bean is null until a lookup reply has carried content. In that case
                        // the form is left unchanged.
                        if (mRecommendBookInfoBean != null)
                            updateRecommendInfos();
                    }
                    break;
                }
                // Failure path shared by every request: the error text is carried in obj and not
                // displayed, and the overlay is revealed instead.
                case 4098: { // 请求失败
                    String strErrorMessage = (String) msg.obj;
                    mWaitingDialog.hide();
                    mLoadingDialog.hide();
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 4099: { // 下载成功
                    // Only the first catalog hit is used. It is put in the shared data store under
                    // a fixed key, created first, and the detail screen is told through the
                    // BookDetail_Key extra that it came from a book search.
                    if (msg.obj == mQRSearchBookResultDownLoadCallback) {
                        if (mBookSearchResultArrayList != null && mBookSearchResultArrayList.size() > 0) {
                            BookSearchResult bookSearchResult = mBookSearchResultArrayList.get(0);
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book",
                                    "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",
                                    bookSearchResult);
                            Intent intent = new Intent(UserRecommendActivity.this, BookDetailActivity.class);
                            intent.putExtra("BookDetail_Key", "BookDetail_BookSearch");
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 4100: { // 下载失败
                    if (msg.obj == mQRSearchBookResultDownLoadCallback) {

                    }
                }
                // Tab switch: the selector passes its SelectorInfo as a Serializable bundle entry.
                // The tab is matched by comparing its label with the two labels added in initView,
                // so those strings must stay identical.
                case TelroFenDefines.Handler_SelectorItemClicked: { // 类型切换
                    SelectorInfo selectorInfo = (SelectorInfo) msg.getData()
                            .getSerializable("com.tutor.objecttran.ser");
                    if (selectorInfo.getName().equals("荐购信息")) {
                        mInfoGridView.setVisibility(View.VISIBLE);
                        mHistoryListView.setVisibility(View.GONE);
                        mOkBtn.setVisibility(View.VISIBLE);
                    } else if (selectorInfo.getName().equals("荐购历史")) {
                        mInfoGridView.setVisibility(View.GONE);
                        mHistoryListView.setVisibility(View.VISIBLE);
                        mOkBtn.setVisibility(View.GONE);
                        // History is fetched again on every switch to the history tab rather than
                        // kept from a previous visit.
                        queryHistory();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Download listener that posts success and failure to mHandler with itself as obj. Progress
     * updates are ignored.
     */
    private IHttpDownLoadListener mQRSearchBookResultDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String strUrl, String strFileName) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = mQRSearchBookResultDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String strUrl, String strFileName) {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = mQRSearchBookResultDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String strUrl, int bytesWritten, int totalSize, int percent) {

        }
    };
    /**
     * Submit handler: sending is blocked only when all six text fields are empty. A single filled
     * field, for example just a title, is enough to send the proposal.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mOkBtn) {
                if (TextUtils.isEmpty(mReasonEditText.getText().toString())
                        && TextUtils.isEmpty(mISBNEditText.getText().toString())
                        && TextUtils.isEmpty(mDateEditText.getText().toString())
                        && TextUtils.isEmpty(mTitleEditText.getText().toString())
                        && TextUtils.isEmpty(mPublisherEditText.getText().toString())
                        && TextUtils.isEmpty(mAuthorEditText.getText().toString())
                        ) {
                    ToastOpt.CreateToast(UserRecommendActivity.this, "还未填写信息。。");
                } else {
                    doRecommend();
                }
            }
        }
    };
    /**
     * Metadata from the last ISBN content lookup that carried content. It is read by
     * updateRecommendInfos.
     */
    private RecommendBookInfoBean mRecommendBookInfoBean = null;
    /**
     * Reply to the ISBN content lookup. On error_code 0 it builds a new bean with optString, so a
     * missing key becomes an empty string instead of raising JSONException.
     */
    private IHttpRequestListener mSearchBookInfoCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String strResult) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject.getInt("error_code") == 0) {
                    // Without a content object the earlier bean is kept, and the success message
                    // is still posted.
                    if (jsonObject.has("content")) {
                        JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
                        mRecommendBookInfoBean = new RecommendBookInfoBean();
                        mRecommendBookInfoBean.setTitle(jsonObjectContent.optString("title"));
                        mRecommendBookInfoBean.setAuthor(jsonObjectContent.optString("author"));
                        mRecommendBookInfoBean.setPublisher(jsonObjectContent.optString("publisher"));
                        mRecommendBookInfoBean.setIsbn(jsonObjectContent.optString("isbn"));
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mSearchBookInfoCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    // A nonzero error_code and a parse error both go through onFailure, so the
                    // handler sees one shape of failure.
                    onFailure("搜索书籍信息失败！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strErrorMessage) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = strErrorMessage;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 显示扫码结果
     */
    private void updateRecommendInfos() {
        // Each field takes the bean value, with null or empty mapped to an empty string. The date,
        // reason and language inputs are not touched, so whatever the user typed there stays.
        mTitleEditText.setText(TextUtils.isEmpty(mRecommendBookInfoBean.getTitle())?"":mRecommendBookInfoBean.getTitle());
        mAuthorEditText.setText(TextUtils.isEmpty(mRecommendBookInfoBean.getAuthor())?"":mRecommendBookInfoBean.getAuthor());
        mPublisherEditText.setText(TextUtils.isEmpty(mRecommendBookInfoBean.getPublisher())?"":mRecommendBookInfoBean.getPublisher());
        mISBNEditText.setText(TextUtils.isEmpty(mRecommendBookInfoBean.getIsbn())?"":mRecommendBookInfoBean.getIsbn());
    }

    private void handlerSearchBookResultData() {
        // Any catalog hit counts as already held, whatever its ISBN. With zero hits the external
        // content lookup runs for the saved iSbn.
        if (mBookSearchResultArrayList != null && mBookSearchResultArrayList.size() > 0) {//馆藏中已有该书
            ToastOpt.CreateToast(this, "馆藏中已有这本书！");
        }else{
            searchBookInfo();
        }
    }

    private void searchBookInfo() {
        // iSbn is assigned right after the catalog request is queued, and handler messages run
        // only after onActivityResult returns. For that scan the value is therefore set by the
        // time this check runs.
        if (!TextUtils.isEmpty(iSbn)) {
            // 组合参数
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "get_erweima_content");
            params.put("school_bh", TelroFenDefines.School_Key);
            params.put("isbn",iSbn);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mSearchBookInfoCallBack);
            // Queued on the shared request thread. The reply reaches mSearchBookInfoCallBack,
            // which posts back to the handler.
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            Toast.makeText(this, "书籍信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生命周期函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_userrecommend);

        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        //1 设置标题
        updateTitle("读者荐购");
        updateLeftImageView(R.drawable.com_title_back);
        updateRightImageView(R.drawable.icon_scan_white_30);

        //2 类型选择
        int iItemHeight = (int) getResources().getDimension(R.dimen.value_30dp);
        int iItemBgColor = getResources().getColor(R.color.color_white);
        int iNormalTypeSize = (int) getResources().getDimension(R.dimen.textsize_26px);
        int iNormalTypeColor = getResources().getColor(R.color.textcolor_737373);
        int iSelectedTypeSize = (int) getResources().getDimension(R.dimen.textsize_26px);
        int iSelectedTypeColor = getResources().getColor(R.color.textcolor_filter);
        mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", this, mHandler);
        mSelectorGridAdapter.updateDisplay(iItemHeight, iItemBgColor, iNormalTypeSize, iNormalTypeColor, iSelectedTypeSize, iSelectedTypeColor);
        // The third argument marks the info tab as the starting selection, and the history tab is
        // added unselected.
        mSelectorGridAdapter.addItem(new SelectorInfo("荐购信息", -1, true));
        mSelectorGridAdapter.addItem(new SelectorInfo("荐购历史", -1, false));
        mSelectorGridView = (GridView) findViewById(R.id.activity_account_userrecommend_gridview_type);
        mSelectorGridView.setAdapter(mSelectorGridAdapter);

        //3 荐购信息表单
        RelativeLayout languageRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.part_account_userrecommend, null);
        // The language radio buttons live in a separately inflated layout that becomes the content
        // cell of the language row. doRecommend reads their checked state directly.
        mChineseRadioButton = (RadioButton) languageRelativeLayout.findViewById(R.id.part_account_userrecommend_radiobtn_chinese);
        mForeignRadioButton = (RadioButton) languageRelativeLayout.findViewById(R.id.part_account_userrecommend_radiobtn_foreign);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);

        int iBgColor = getResources().getColor(R.color.color_white);
        // getDimensionPixelSize is used here because setTextSize below is given COMPLEX_UNIT_PX,
        // so the resource value is applied as raw pixels with no second scaling.
        int iLabelSize = getResources().getDimensionPixelSize(R.dimen.textsize_26px);
        int iLabelColor = getResources().getColor(R.color.textcolor_737373);
        int iContentSize = getResources().getDimensionPixelSize(R.dimen.textsize_20px);
        int iContentColor = getResources().getColor(R.color.textcolor_191919);
        // All six inputs are built the same way: no background, at most two lines and an end
        // ellipsis. They are created in code and handed to the table adapter as cell views.
        mTitleEditText = new EditText(this);
        mTitleEditText.setBackground(null);
        mTitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mTitleEditText.setMaxLines(2);
        mTitleEditText.setEllipsize(TextUtils.TruncateAt.END);
        mAuthorEditText = new EditText(this);
        mAuthorEditText.setBackground(null);
        mAuthorEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mAuthorEditText.setMaxLines(2);
        mAuthorEditText.setEllipsize(TextUtils.TruncateAt.END);
        mPublisherEditText = new EditText(this);
        mPublisherEditText.setBackground(null);
        mPublisherEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mPublisherEditText.setMaxLines(2);
        mPublisherEditText.setEllipsize(TextUtils.TruncateAt.END);
        mDateEditText = new EditText(this);
        mDateEditText.setBackground(null);
        mDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mDateEditText.setMaxLines(2);
        mDateEditText.setEllipsize(TextUtils.TruncateAt.END);
        mISBNEditText = new EditText(this);
        mISBNEditText.setBackground(null);
        mISBNEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mISBNEditText.setMaxLines(2);
        mISBNEditText.setEllipsize(TextUtils.TruncateAt.END);
        mReasonEditText = new EditText(this);
        mReasonEditText.setBackground(null);
        mReasonEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iContentSize);
        mReasonEditText.setMaxLines(2);
        mReasonEditText.setEllipsize(TextUtils.TruncateAt.END);

        mInfoSimpleTableAdapter = new SimpleTableAdapter(2, this, mHandler);
        mInfoSimpleTableAdapter.updateDisplay(iBgColor, iLabelSize, iLabelColor, iContentSize,
                iContentColor);
        // Rows are added in on-screen order. Every row passes an empty first argument and puts its
        // label second.
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "题名：", mTitleEditText));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "责任人：", mAuthorEditText));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "出版社：", mPublisherEditText));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "出版年：", mDateEditText));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "ISBN：", mISBNEditText));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "语种：", languageRelativeLayout));
        mInfoSimpleTableAdapter.addItem(new SimpleTableItem("", "推荐理由：", mReasonEditText));

        // All six fields share one focus listener, which tells them apart by identity.
        mTitleEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mAuthorEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mPublisherEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mDateEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mISBNEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mReasonEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        mInfoGridView = (GridView) findViewById(R.id.activity_account_userrecommend_gridview_info);
        mInfoGridView.setAdapter(mInfoSimpleTableAdapter);

        //4 列表
        mOkBtn = (Button) findViewById(R.id.activity_account_userrecommend_button_ok);
        mOkBtn.setOnClickListener(mOnClickListener);
        mUserRecommendListAdapter = new UserRecommendListAdapter(this, mHandler);
        mHistoryListView = (ListView) findViewById(R.id.activity_account_userrecommend_listview_history);
        mHistoryListView.setAdapter(mUserRecommendListAdapter);
        // Two separate progress dialogs are created. The success branch hides both, and history
        // loading and submitting show the loading one.
        mWaitingDialog = CmnUi.createCanelableProgressDialog(this);
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    /**
     * 标题栏左键点击消息
     */
    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    /**
     * 标题栏右键点击消息
     */
    @Override
    public void onRightImageViewClicked(View v) {
        // The probe opens and releases the camera before the scanner launches, so a refused camera
        // gives a toast instead of starting the scanner. Request code 1 is matched in
        // onActivityResult.
        if (isCameraCanUse()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "请开启相机使用权限！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result Intent for request code 1 is processed. resultCode is not
        // consulted.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String strResult = data.getStringExtra("DataStoreId_Key");
                    // A code made only of digits, such as 9787111111111, is treated as an ISBN.
                    // Anything with another character, such as a hyphen or a letter, goes to the
                    // Base64 branch.
                    boolean isNum = strResult.matches("[0-9]+");
                    if (isNum == true) {
                        // 纯数字视为ISBN
                        searchBookByISBN(strResult);
                        // Saved for the follow-up metadata lookup, which runs only if the catalog
                        // search returns no hits.
                        iSbn=strResult;
                    } else {
                        // 二维码内容为Base64编码的地址
                        byte[] buffer = null;
                        try {
                            // Base64.decode throws IllegalArgumentException on malformed input.
                            // The catch leaves buffer null, and the break below stops processing
                            // that scan.
                            buffer = Base64.decode(strResult, Base64.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (buffer == null) {
                            break;
                        }

                        String url = null;
                        HashMap params = null;

                        try {
                            // The decoded bytes are read as GB2312 text and used whole as the
                            // request URL, sent with an empty parameter map.
                            url = new String(buffer, "GB2312");
                            params = new HashMap();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, params, mTwoRequestCallBack);
                        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断相机权限是否开启
     */
    public static boolean isCameraCanUse() {
        // Camera.open returns null when the device has no back-facing camera. In that case canUse
        // stays true and nothing is released.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse && mCamera != null) {
            // Released at once so that the scanner activity can open the camera itself.
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Reply to the URL decoded from a scanned code. Only the first element of the content array is
     * read. A missing key or an empty array throws JSONException, which is printed, and no handler
     * message is sent.
     */
    private IHttpRequestListener mTwoRequestCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            JSONObject content_jsonobj = null;
            try {
                content_jsonobj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("数据解析失败！");
                return;
            }
            try {
                JSONObject jsonobj = content_jsonobj.getJSONArray("content")
                        .getJSONObject(0);
                QRSearchResult qrSearchResult = new QRSearchResult();
                qrSearchResult.setPublisher(jsonobj.getString("press"));
                qrSearchResult.setContents(jsonobj.getString("contents"));
                qrSearchResult.setSmallImgUrl(jsonobj.getString("ico"));
                qrSearchResult.setAuthor(jsonobj.getString("author"));
                qrSearchResult.setISBN(jsonobj.getString("isbn"));
                qrSearchResult.setFulltext(jsonobj.getString("fulltext"));
                // The cover path is the cache directory plus the last slash-separated segment of
                // the ico value. For a/b/c.jpg that is the cache directory followed by c.jpg.
                qrSearchResult.setCoverPath(TelroFenDefines.Const_Cache_Dir
                        + qrSearchResult.getSmallImgUrl().split("/")[qrSearchResult
                        .getSmallImgUrl().split("/").length - 1]);
                // The result goes under the same store key the numeric path uses, but with a
                // different BookDetail_Key extra, BookDetail_QRCode, so the two result types are
                // marked apart.
                DataStoreOpt.getInstance().createDataStore(
                        "DataStoreId_SearchSelect_Book",
                        "Object");
                DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book",
                        qrSearchResult);
                Intent intent = new Intent(UserRecommendActivity.this,
                        BookDetailActivity.class);
                intent.putExtra("BookDetail_Key", "BookDetail_QRCode");
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strErrorMessage) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = strErrorMessage;
            mHandler.sendMessage(msg);
        }
    };

    //根据ISBN获取图书信息
    private void searchBookByISBN(String strInfo) {
        // Catalog search parameters: page 1, fixed src_type and type values, and the scanned
        // digits as the query. The map is untyped, so the integers go in as Integer objects.
        HashMap params = new HashMap();
        String action = "get_book_search_detail";
        int scrType = 0;
        int type = 3;
        int page = 1;
        params.put("action", action);
        params.put("school_bh", TelroFenDefines.School_Key);
        params.put("src_type", scrType);
        params.put("type", type);
        params.put("page", page);
        params.put("param", strInfo);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mQRSearchBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Hits from the last catalog search. Both handlerSearchBookResultData and the download-success
     * branch read it.
     */
    private ArrayList<BookSearchResult> mBookSearchResultArrayList = new ArrayList<>();
    private IHttpRequestListener mQRSearchBookCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String strResult) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject.getInt("error_code") == 0) {
                    // Cleared only once error_code is 0, so a failed reply leaves earlier hits in
                    // place. A nonzero code posts no message at all.
                    mBookSearchResultArrayList.clear();
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookSearchResult bookSearchResult = new BookSearchResult();
                            JSONObject jsonObjectitem = (JSONObject) jsonArray.get(i);
                            bookSearchResult.setUrl(jsonObjectitem.getString("img_url"));
                            bookSearchResult.setMarcNo(jsonObjectitem.getString("marc_no"));
                            bookSearchResult.setAuthor(jsonObjectitem.getString("author"));
                            bookSearchResult.setSn(jsonObjectitem.getString("sn"));
                            bookSearchResult.setTitle(jsonObjectitem.getString("title"));
                            // total_num and rent_num are text containing a full-width colon, and
                            // only the part after it is parsed, so a value like X：12 gives 12. A
                            // value with no such colon throws ArrayIndexOutOfBoundsException, and
                            // a non-number throws NumberFormatException. Neither is caught by the
                            // JSONException handler here.
                            bookSearchResult.setTotalNum(Integer.valueOf(jsonObjectitem.getString("total_num").split("：")[1]));
                            bookSearchResult.setRentNum(Integer.valueOf(jsonObjectitem.getString("rent_num").split("：")[1]));
                            bookSearchResult.setType(jsonObjectitem.getString("type"));
                            bookSearchResult.setPublisher(jsonObjectitem.getString("publisher"));
                            bookSearchResult.setISBN(jsonObjectitem.getString("isbn"));
                            mBookSearchResultArrayList.add(bookSearchResult);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mQRSearchBookCallBack;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strErrorMessage) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = strErrorMessage;
            mHandler.sendMessage(msg);
        }
    };


    /**
     * Without a session token the overlay is shown and no request is made. Otherwise the loading
     * dialog stays up until the handler hides it on reply.
     */
    private void queryHistory() {
        HashMap params = new HashMap();

        String strSession = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        if (strSession == null) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingDialog.show();
            params.put("action", "get_rec_buy_his");
            params.put("school_bh", TelroFenDefines.School_Key);
            params.put("session", strSession);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mQueryHistoryCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The list is cleared before parsing, and the success message is posted even after a parse
     * error or a nonzero error_code. Such replies therefore show an empty history.
     */
    private IHttpRequestListener mQueryHistoryCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String strResult) {
            try {
                mUserRecommendSearchResultArrayList.clear();
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject.getInt("error_code") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserRecommendSearchResult userRecommendSearchResult = new UserRecommendSearchResult();
                        JSONObject jsonObjectitem = (JSONObject) jsonArray.get(i);
                        userRecommendSearchResult.setTitle((jsonObjectitem.getString("title")));
                        userRecommendSearchResult.setAuthor(jsonObjectitem.getString("author"));
                        userRecommendSearchResult.setPubInfo((jsonObjectitem.getString("pub_info")));
                        // setDate, setState and setBz take the jgrq, zt and clbz values of each
                        // item.
                        userRecommendSearchResult.setDate(jsonObjectitem.getString("jgrq"));
                        userRecommendSearchResult.setState((jsonObjectitem.getString("zt")));
                        userRecommendSearchResult.setBz(jsonObjectitem.getString("clbz"));
                        mUserRecommendSearchResultArrayList.add(userRecommendSearchResult);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 4097;
            msg.obj = mQueryHistoryCallBack;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String strErrorMessage) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = strErrorMessage;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Replaces the adapter rows with the parsed list and redraws. It is called only from the
     * handler after a history reply.
     */
    private void updateHistory() {
        mUserRecommendListAdapter.removeAll();
        mUserRecommendListAdapter.addItemArrayList(mUserRecommendSearchResultArrayList);
        mUserRecommendListAdapter.notifyDataSetChanged();
    }

    private void doRecommend() {
        String title = mTitleEditText.getText().toString();
        String author = mAuthorEditText.getText().toString();
        String publisher = mPublisherEditText.getText().toString();
        String pubdate = mDateEditText.getText().toString();
        String isbn = mISBNEditText.getText().toString();
        String reason = mReasonEditText.getText().toString();

        // With neither button checked, lang is sent as an empty string. If both were checked, the
        // foreign value wins because it is tested last.
        String language = "";
        if (mChineseRadioButton.isChecked()) {
            language = "C";
        }
        if (mForeignRadioButton.isChecked()) {
            language = "U";
        }

        HashMap params = new HashMap();

        String strSession = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // The session is read afresh on each submit. When it is missing, the user gets a toast, no
        // request is sent and the form is kept.
        if (strSession == null) {
            Toast.makeText(this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();

            params.put("action", "set_reader_rec_buy");
            params.put("school_bh", TelroFenDefines.School_Key);
            params.put("session", strSession);
            params.put("title", title);
            params.put("author", author);
            params.put("publisher", publisher);
            params.put("pubdate", pubdate);
            params.put("lang", language);
            params.put("isbn", isbn);
            params.put("reason", reason);
            // The reply reaches mDoRecommendCallBack, whose identity in msg.obj tells the handler
            // to clear the form.
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, params, mDoRecommendCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    private IHttpRequestListener mDoRecommendCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String strResult) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                // Only error_code 0 counts as success. Any other code or a parse error becomes a
                // failure message carrying its own text.
                if (jsonObject.getInt("error_code") == 0) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mDoRecommendCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure("推荐失败！");
                }
            } catch (JSONException e) {
                onFailure("数据解析失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strErrorMessage) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = strErrorMessage;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Gaining focus marks the field focusable again, and the title field also requests focus and
     * shows its cursor. Losing focus does nothing.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v == mTitleEditText) {
                    mTitleEditText.setFocusable(true);
                    mTitleEditText.setFocusableInTouchMode(true);
                    mTitleEditText.requestFocus();
                    mTitleEditText.setCursorVisible(true);
                } else if (v == mAuthorEditText) {
                    mAuthorEditText.setFocusable(true);
                } else if (v == mPublisherEditText) {
                    mPublisherEditText.setFocusable(true);
                } else if (v == mDateEditText) {
                    mDateEditText.setFocusable(true);
                } else if (v == mISBNEditText) {
                    mISBNEditText.setFocusable(true);
                } else if (v == mReasonEditText) {
                    mReasonEditText.setFocusable(true);
                }
            }
        }
    };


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
        // Both dialogs are dismissed before the activity is torn down, so their windows are not
        // left attached to it.
        if (null != mLoadingDialog)
            mLoadingDialog.dismiss();
        if (null != mWaitingDialog)
            mWaitingDialog.dismiss();
        super.onDestroy();
    }
}
