/*
 * Shows the detail page for one book or e-book picked on an earlier screen. onCreate reads the
 * intent's type string, takes the matching result object from the shared data store, fills the
 * header views and starts the network work. For printed books the description comes from the app
 * server first, and only after it arrives are the chapter list and reviews requested from the
 * DouBanUrl service, with a server catalog request as fallback. The listeners report by posting
 * 4097 (success), 4098 (failure) or 4099 (download done) to mHandler, which matches message.obj
 * against the listener instance or a fixed string. E-books can be downloaded, opened and
 * collected, either on the server through requestCloudSetting (School_Nju) or in per-user shared
 * preferences.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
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
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.account.ShelfListActivity;
import com.telrofen.adapter.resource.BookCommentAdapter;
import com.telrofen.adapter.resource.BookdetailChapterAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BookCommentSearchResult;
import com.telrofen.vo.account.BookSubscribeInfoBean;
import com.telrofen.vo.account.BorrowInfoCurrentSearchResult;
import com.telrofen.vo.account.BorrowInfoHistorySearchResult;
import com.telrofen.vo.account.RequestCloudSettingBean;
import com.telrofen.vo.bookshelf.BookShelfCloudSearchResultBean;
import com.telrofen.vo.bookshelf.BookShelfRequestDelBean;
import com.telrofen.vo.bookshelf.BookShelfRequestGetBean;
import com.telrofen.vo.bookshelf.BookShelfRequestPutBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDelInfoBean;
import com.telrofen.vo.bookshelf.BookShelfResourceDetailInfoBean;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.BookChapterInfo;
import com.telrofen.vo.resource.BookCommentInfo;
import com.telrofen.vo.resource.BookRankSearchResult;
import com.telrofen.vo.resource.BookSearchResult;
import com.telrofen.vo.resource.BookSubscribeInfo;
import com.telrofen.vo.resource.CommentBookInfo;
import com.telrofen.vo.resource.EBookSearchResult;
import com.telrofen.vo.resource.NewBookSearchResult;
import com.telrofen.vo.resource.QRSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;
import com.telrofen.vo.service.SelectorInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds one result object per entry type, and all but the one for mCurrentType stay
 * null. Request methods, listeners and mHandler communicate through fields rather than parameters:
 * mWebViewContent, arrayList, mCommentBookInfo, cloudResultBeans, mCurOpt and mCurId. Each of
 * these is written by a listener, or just before a request, and read once the matching message
 * arrives.
 */
public class BookDetailActivity extends BaseActivity {

    /**
     * 书架默认名称
     */
    private String Const_BookShelf_DefaultName = "未命名";

    /**
     * Holds the intent's "BookDetail_Key" extra. Nearly every method branches on it to choose
     * which result field to read. The values compared are the BookDetail_* strings and
     * "BookComment".
     */
    private String mCurrentType = "";

    /**
     * 各类型选择表格视图
     */
    private GridView mSelectorGridView = null;

    /**
     * 各类型选择表格配适器
     */
    private SelectorGridAdapter mSelectorGridAdapter = null;

    private WebView mWebView = null;

    /**
     * Written by mQueryBookCallBack with the description HTML, falling back to "" when none is
     * parsed. It is read by updateContent only after the matching 4097 message is handled.
     */
    private String mWebViewContent = null;

    /**
     * Items are added inside the chapter listeners. updateChapter then reattaches the adapter so
     * the list is rebuilt with them.
     */
    private BookdetailChapterAdapter mChapterAdapter = null;

    private ListView mChapterListView = null;

    private BookCommentAdapter mCommentAdapter = null;

    private ListView mCommentListView = null;

    /**
     * Review list built by mQueryBookCommentsCallBack. It stays null until a response with a
     * non-zero total arrives, so updateDbComments does nothing when initView calls it.
     */
    private ArrayList<BookCommentInfo> arrayList = null;

    /**
     * Set when the description arrives. From then on every 4097 message also hides the loading
     * dialog, including the later chapter and review replies.
     */
    private boolean bContentLoaded = false;

    private boolean bChapterAndCommentsLoaded = false;

    private LinearLayout mContentLinearLayout = null;
    private LinearLayout mChapterLinearLayout = null;
    private LinearLayout mDbCommentLinearLayout = null;

    private TextView mTitleTextView = null;
    private TextView mAuthorTextView = null;
    private TextView mPublisherTextView = null;
    private TextView mISBNTextView = null;

    private RatingBar mScoreRB = null;
    private TextView mScoreTV = null;

    private TextView mMuluSusTextView = null;
    private TextView mCommentSusTextView = null;

    private ImageView mCoverImageView = null;

    private Button mBookSubscribeBtn = null;
    private Button mAddToBookShelfBtn = null;

    /**
     * onCreate fills exactly one of these from the data store, chosen by mCurrentType. A QR e-book
     * (source_type "1") also gets a built mEBookSearchResult so the download, open and collect
     * code can treat it as an e-book.
     */
    private BookSearchResult mBookSearchResult = null;
    private NewBookSearchResult mNewBookSearchResult = null;
    private BookRankSearchResult mBookRankSearchResult = null;
    private BookShelfSearchResult.BookInfo mBookshelfSearchResult = null;
    private BorrowInfoCurrentSearchResult mBorrowInfoCurrentSearchResult = null;
    private BorrowInfoHistorySearchResult mBorrowInfoHistorySearchResult = null;
    private EBookSearchResult mEBookSearchResult = null;
    private RecommendbookSearchResult mRecommendbookSearchResult = null;
    private BookCommentSearchResult mBookCommentSearchResult = null;
    private CommentBookInfo mCommentBookInfo = null;
    private QRSearchResult mQRSearchResult = null;

    private ShelfInfo mShelfInfo = null;

    /**
     * True while the current e-book is in the collection, as decided by updateCollectBtnState.
     * After a successful download the handler collects the e-book automatically only when this is
     * false.
     */
    private boolean bCollected = false;
    private boolean bDownloaded = false;

    /**
     * Cancelable progress dialog created in initView. It is shown before the description,
     * comment-book, subscribe and e-book download requests, and hidden by the 4097, 4098 and
     * e-book 4099 handling.
     */
    private Dialog mLoadingDialog = null;

    public BookDetailActivity() {
        super();
    }

    /**
     * Order matters here. The result object must be read before initView, because initView reads
     * mEBookSearchResult and mQRSearchResult. initView must run before updateData, because
     * updateData shows the dialog that initView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_resource_bookdetail);

        // The calling screen puts the type string here and stores the selected object under
        // "DataStoreId_SearchSelect_Book". The cast below must match what that caller stored.
        mCurrentType = this.getIntent().getStringExtra("BookDetail_Key");

        if (mCurrentType.equals("BookDetail_BookSearch")) {
            mBookSearchResult = (BookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        if (mCurrentType.equals("BookDetail_NewBook")) {
            mNewBookSearchResult = (NewBookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        } else if (mCurrentType.equals("BookDetail_BookRank")) {
            mBookRankSearchResult = (BookRankSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        } else if (mCurrentType.equals("BookDetail_Bookshelf")) {
            mBookshelfSearchResult = (BookShelfSearchResult.BookInfo) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        } else if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            mBorrowInfoCurrentSearchResult = (BorrowInfoCurrentSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }

        if (mCurrentType.equals("BookDetail_QRCode")) {
            mQRSearchResult = (QRSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
            mBorrowInfoHistorySearchResult = (BorrowInfoHistorySearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        if (mCurrentType.equals("BookDetail_EBook")) {
            mEBookSearchResult = (EBookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        if (mCurrentType.equals("BookDetail_RecommendBook")) {
            mRecommendbookSearchResult = (RecommendbookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        if (mCurrentType.equals("BookComment")) {
            mBookCommentSearchResult = (BookCommentSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        }
        initData();
        initView();
        // A "BookComment" entry first fetches its book record. The 4097 handler then calls
        // updateCommentBookDetailInfos, which in turn calls updateData, so the description request
        // waits for the record.
        if (mCurrentType.equals("BookComment")) {
            queryCommentBookDetailInfos();
        } else {
            updateData();
        }
        // For School_Nju the collect label is settled only when the cloud list response reaches
        // mHandler, which then calls updateCollectBtnState. Other schools read local preferences
        // at once.
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju) && mCurrentType.equals("BookDetail_EBook")){
            queryShareDianZiShuList();
        } else if (mCurrentType.equals("BookDetail_EBook")) {
            updateCollectBtnState();
        }
    }

    /**
     * mCurOpt records which kind of cloud request was sent last. The shared mCloudSettingCallBack
     * result is handled on the UI thread, and it uses this value to decide whether to add, remove
     * or only refresh.
     */
    private final String ListOpt = "List";
    private final String AddOpt = "add";
    private final String DelOpt = "del";

    private String mCurOpt = ListOpt;
    /**
     * Book id of the e-book in the last add or delete request. It is set by getRentInfo or
     * getRemoveRentInfo and used by the 4097 handler to adjust cloudResultBeans without reloading
     * the list.
     */
    private String mCurId = "";

    /**
     * Sends a cloud list request: req_type "4", type "3", and page size "100" added by
     * requestCloudSetting. The reply replaces cloudResultBeans before the collect label is
     * updated.
     */
    private void queryShareDianZiShuList(){
        requestGetBean.setReq_type("4");
        requestGetBean.setType("3");
        requestCloudSetting(requestGetBean, null, null);
    }

    /**
     * Local copy of the server-side collection. It is replaced whenever a cloud response carries
     * content, and patched in the handler after an add or delete.
     */
    private List<BookShelfCloudSearchResultBean> cloudResultBeans = new ArrayList<>();
    /**
     * These request beans live for the whole activity and are reused, so fields set by an earlier
     * call stay set unless overwritten.
     */
    private BookShelfRequestGetBean requestGetBean = new BookShelfRequestGetBean();
    private BookShelfRequestPutBean requestPutBean = new BookShelfRequestPutBean();
    private BookShelfRequestDelBean requestDelBean = new BookShelfRequestDelBean();

    private void initData(){}

    private void initView() {

        if (!mCurrentType.equals("BookDetail_QRCode")) {
            updateTitle("书目详情");
        } else {
            updateTitle("电子书");
        }
        updateLeftImageView(R.drawable.com_title_back);

        // bgTextSize receives a color value, not a dimension. The six values are passed to
        // updateDisplay in this order: height, background, normal size and color, selected size
        // and color.
        int textHeight = (int) this.getResources().getDimension(R.dimen.value_30dp);
        int bgTextSize = this.getResources().getColor(R.color.color_white);
        int normalTextSize = (int) this.getResources().getDimension(R.dimen.textsize_26px);
        int normalTextColor = this.getResources().getColor(R.color.textcolor_737373);
        int selectedTextSize = (int) this.getResources().getDimension(R.dimen.textsize_26px);
        int selectedTextColor = this.getResources().getColor(R.color.textcolor_filter);

        // The adapter posts Handler_SelectorItemClicked to mHandler. The handler switches panels
        // by comparing the tab name with the three names added below, so a renamed tab must also
        // be renamed there.
        mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", BookDetailActivity.this, mHandler);
        mSelectorGridAdapter.updateDisplay(textHeight, bgTextSize, normalTextSize, normalTextColor, selectedTextSize, selectedTextColor);

        SelectorInfo selectorItem = null;

        // The third constructor argument marks the initially selected tab. Only the description
        // tab starts selected, matching the content panel.
        selectorItem = new SelectorInfo("内容介绍", -1, true);
        mSelectorGridAdapter.addItem(selectorItem);

        selectorItem = new SelectorInfo("目录", -1, false);
        mSelectorGridAdapter.addItem(selectorItem);

        selectorItem = new SelectorInfo("豆瓣书评", -1, false);
        mSelectorGridAdapter.addItem(selectorItem);

        mSelectorGridView = (GridView)findViewById(R.id.activity_resource_bookdetail_gridview_type);
        mSelectorGridView.setAdapter(mSelectorGridAdapter);

        mChapterAdapter = new BookdetailChapterAdapter(BookDetailActivity.this, mHandler);
        mChapterListView = (ListView) findViewById(R.id.activity_resource_bookdetail_listview_directory);
        mChapterListView.setAdapter(mChapterAdapter);

        mCommentAdapter = new BookCommentAdapter(BookDetailActivity.this, mHandler);
        mCommentListView = (ListView) findViewById(R.id.activity_resource_bookdetail_listview_dbcomment);
        mCommentListView.setAdapter(mCommentAdapter);
        // At this point arrayList is still null, so the call only takes effect once reviews arrive
        // and the handler calls it again.
        updateDbComments();

        mContentLinearLayout = (LinearLayout)findViewById(R.id.activity_resource_bookdetail_linearlayout_content);
        mChapterLinearLayout = (LinearLayout)findViewById(R.id.activity_resource_bookdetail_linearlayout_directory);
        mDbCommentLinearLayout = (LinearLayout)findViewById(R.id.activity_resource_bookdetail_linearlayout_dbcomments);

        mWebView = (WebView)findViewById(R.id.activity_resource_bookdetail_webview);
        mTitleTextView = (TextView)findViewById(R.id.activity_resource_bookdetail_textview_name);
        mAuthorTextView = (TextView)findViewById(R.id.activity_resource_bookdetail_textview_author);
        mPublisherTextView = (TextView)findViewById(R.id.activity_resource_bookdetail_textview_publish);
        mISBNTextView = (TextView)findViewById(R.id.activity_resource_bookdetail_textview_isbn);

        mScoreRB = (RatingBar)findViewById(R.id.activity_resource_bookdetail_ratingbar);
        mScoreTV = (TextView)findViewById(R.id.activity_resource_bookdetail_textview_score);

        mCoverImageView = (ImageView)findViewById(R.id.activity_resource_bookdetail_imageview_cover);

        mBookSubscribeBtn = (Button)findViewById(R.id.activity_resource_bookdetail_btn_booksubscribe);
        mBookSubscribeBtn.setOnClickListener(mOnClickListener);

        mAddToBookShelfBtn = (Button)findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf);
        mAddToBookShelfBtn.setOnClickListener(mOnClickListener);

        mCommentSusTextView = (TextView)findViewById(R.id.activity_resource_bookdetail_dbcomment_textview);
        mMuluSusTextView =  (TextView)findViewById(R.id.activity_resource_bookdetail_directory_textview);

        // Dismissed in onDestroy so the dialog is not left attached to a destroyed activity.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(BookDetailActivity.this);

        // E-book details come entirely from the stored result. The tab row and selector are
        // hidden, and updateData sends no description request for this type.
        if (mCurrentType.equals("BookDetail_EBook")) {//电子书扩展详情,不进行下一步请求
            findViewById(R.id.activity_resource_bookdetail_linearlayout_type).setVisibility(View.GONE);
            mTitleTextView.setText(mEBookSearchResult.getTitle());
            mAuthorTextView.setText(mEBookSearchResult.getAuthor());
            mPublisherTextView.setText(mEBookSearchResult.getPress());
            mISBNTextView.setText(mEBookSearchResult.getIsbn());
            if (TextUtils.isEmpty(mEBookSearchResult.getIsbn())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }

            // The UTF-8 encoding argument, together with the default encoding, keeps the
            // non-ASCII description text from being misread.
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // With a null base URL the HTML is rendered as given. The charset arguments keep the
            // description text intact.
            mWebView.loadDataWithBaseURL(null, "简介<br/>" + mEBookSearchResult.getContents(), "text/html", "UTF-8", null);
            mSelectorGridView.setVisibility(View.GONE);
            // The local file name is the last path segment of the full-text URL, so
            // "books/x/a.pdf" becomes Const_Cache_Dir + "a.pdf". String.split drops trailing empty
            // parts, which means "books/x/" yields "x".
            String name = mEBookSearchResult.getFulltext().split("/")[mEBookSearchResult.getFulltext().split("/").length - 1];
            String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;
            mEBookSearchResult.setEbookCoverPath(mPdfFilePath);
            if (mEBookSearchResult.getEbookCoverPath() != null) {
                File file = new File(mEBookSearchResult.getEbookCoverPath());
                // The label chosen here is what onClick tests later: the open label calls
                // openEbook, and the download label calls downloadEbook.
                if (file.exists()) {
                    mBookSubscribeBtn.setText("打开电子书");
                } else {
                    mBookSubscribeBtn.setText("下载电子书");
                }
            } else {
                mBookSubscribeBtn.setText("下载电子书");
            }

            // The cover is shown only when an earlier screen already cached it. No cover download
            // is started for e-books.
            File file = new File(mEBookSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mEBookSearchResult.getCoverPath()));
            }

            // For e-books the shelf button acts as a collect toggle. updateCollectBtnState later
            // switches its label between the collect and un-collect texts that onClick compares.
            mAddToBookShelfBtn.setText("收藏");
            mBookSubscribeBtn.setOnClickListener(mOnClickListener);
        }

        // Only a QR result with source_type "1" is treated as an e-book. Other QR results keep the
        // printed-book layout and go through updateData.
        if (mCurrentType.equals("BookDetail_QRCode")) {//存在电子书信息
            if ("1".equals(mQRSearchResult.getSource_type())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_type).setVisibility(View.GONE);
                mTitleTextView.setText(mQRSearchResult.getTitle());
                this.updateTitle("电子书");
                mAuthorTextView.setText(mQRSearchResult.getAuthor());
                mPublisherTextView.setText(mQRSearchResult.getPublisher());
                mISBNTextView.setText(mQRSearchResult.getISBN());
                if (TextUtils.isEmpty(mQRSearchResult.getISBN())) {
                    findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
                }
                mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                mWebView.loadDataWithBaseURL(null, "简介<br/>" + mQRSearchResult.getContents(), "text/html", "UTF-8", null);
                mSelectorGridView.setVisibility(View.GONE);
                mBookSubscribeBtn.setText("下载电子书");
                mAddToBookShelfBtn.setVisibility(View.GONE);
                // The download, the open and the collect after it work on the e-book result.
                mEBookSearchResult = new EBookSearchResult();
                mEBookSearchResult.setId(mQRSearchResult.getId());
                mEBookSearchResult.setTitle(mQRSearchResult.getTitle());
                mEBookSearchResult.setAuthor(mQRSearchResult.getAuthor());
                mEBookSearchResult.setFulltext(mQRSearchResult.getFulltext());
                mEBookSearchResult.setCoverPath(mQRSearchResult.getCoverPath());

                // The QR cover may not be cached yet. For non-e-book QR results, updataComment
                // downloads it and the 4099 handler repaints it.
                File file = new File(mQRSearchResult.getCoverPath());
                if (file.exists()) {
                    mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mQRSearchResult.getCoverPath()));
                }
                mBookSubscribeBtn.setOnClickListener(mOnClickListener);
            }
        }
    }

    /**
     * Sends the description request except for e-books and QR e-books. For example, QR with
     * source_type "2" makes the second test true and fetches, while QR with "1" makes it false and
     * skips.
     */
    private void updateData(){
        if (!mCurrentType.equals("BookDetail_EBook")
                && (!mCurrentType.equals("BookDetail_QRCode") || !("1".equals(mQRSearchResult.getSource_type())))) {
            mLoadingDialog.show();
            queryBookContent();
        }
    }

    /**
     * A missing session only shows a toast: the dialog is not shown and no request is queued, so
     * the page keeps the bare header. The reply goes to mQueryCommentBookDetailCallBack.
     */
    private void queryCommentBookDetailInfos() {
        String sessionId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);

        if (sessionId == null) {
            Toast.makeText(BookDetailActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            HashMap<String,Object> param = new HashMap<String,Object>();
            param.put("action", "get_comment_book_detail");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("act", "1");
            param.put("session", sessionId);
            param.put("marc_no", mBookCommentSearchResult.getMarcNo());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryCommentBookDetailCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Called after the chapter reply has stored a score on the current result. Only the four
     * listed types show a rating; other types leave the bar and text untouched.
     */
    private void updateScoreData() {
        if (mCurrentType.equals("BookDetail_BookSearch")) {
            if (!TextUtils.isEmpty(String.valueOf(mBookSearchResult.getScore()))) {
                mScoreTV.setText(mBookSearchResult.getScore() + "分");
                mScoreRB.setRating(mBookSearchResult.getScore() / 2.0F);
            }
        } else if (mCurrentType.equals("BookDetail_NewBook")) {
            if (!TextUtils.isEmpty(String.valueOf(mNewBookSearchResult.getScore()))) {
                mScoreTV.setText(mNewBookSearchResult.getScore() + "分");
                mScoreRB.setRating(mNewBookSearchResult.getScore() / 2.0F);
            }
        } else if (mCurrentType.equals("BookDetail_BookRank")) {
            if (!TextUtils.isEmpty(String.valueOf(mBookRankSearchResult.getScore()))) {
                mScoreTV.setText(mBookRankSearchResult.getScore() + "分");
                mScoreRB.setRating(mBookRankSearchResult.getScore() / 2.0F);
            }
        } else if (mCurrentType.equals("BookDetail_Bookshelf")) {
            if (!TextUtils.isEmpty(String.valueOf(mBookshelfSearchResult.getScore()))) {
                mScoreTV.setText(mBookshelfSearchResult.getScore() + "分");
                mScoreRB.setRating(mBookshelfSearchResult.getScore() / 2.0F);
            }
        }
    }

    /**
     * The default encoding is set before loading so that non-ASCII description text renders
     * correctly.
     */
    private void updateContent() {
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.loadDataWithBaseURL(null, mWebViewContent, "text/html", "UTF-8", null);
    }

    /**
     * The adapter already holds the new items. Setting it again makes the ListView rebuild its
     * rows from them.
     */
    private void updateChapter() {
        mChapterListView.setAdapter(mChapterAdapter);
    }

    /**
     * Hands the reviews to the adapter, then queues one avatar download per review. The cache path
     * is the last segment of the avatar URL. Downloads run only on WiFi or when the
     * picture-download preference equals "Const_PicDownloadSetting_Can". Each finished download
     * triggers a 4099 message that refreshes the list.
     */
    private void updateDbComments() {
        if (arrayList != null) {
            mCommentAdapter.addItemArrayList(arrayList);
            mCommentListView.setAdapter(mCommentAdapter);

            // 批量下载评论用户头像
            for (int i = 0; i < arrayList.size(); i++) {
                BookCommentInfo bookCommentInfo = arrayList.get(i);

                // For example, avatar URL "img/u/42.jpg" is cached as Const_Cache_Dir + "42.jpg".
                // The path is stored on the review so the adapter can load it.
                String name = bookCommentInfo.getUserIconPath().split("/")[bookCommentInfo.getUserIconPath().split("/").length - 1];
                String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;
                bookCommentInfo.setCoverPath(mPdfFilePath);

                if (NetWorkOpt.isWiFiActive(BookDetailActivity.this)
                        || SharedPrefsUtil.getValue(BookDetailActivity.this, "SharedPreferences_PicdownloadSetting", "")
                        .equals("Const_PicDownloadSetting_Can")) {
                    HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
                            bookCommentInfo.getUserIconPath(), mPdfFilePath, mIconDownLoadCallback);
                    HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                }
            }
        }
    }

    /**
     * Runs after the comment-book record arrives: it fills ISBN and publisher, hiding empty rows,
     * and then requests the description. The chapter and review requests that follow read the ISBN
     * from mCommentBookInfo. If the reply had no entries, the record stays null and nothing
     * further is requested.
     */
    private void updateCommentBookDetailInfos() {
        if (mCommentBookInfo != null) {
            mISBNTextView.setText(mCommentBookInfo.getIsbn());
            if (TextUtils.isEmpty(mCommentBookInfo.getIsbn())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }

            mPublisherTextView.setText(mCommentBookInfo.getPublisher());
            if (TextUtils.isEmpty(mCommentBookInfo.getPublisher())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_publisher).setVisibility(View.GONE);
            }

            this.updateData();
        }
    }

    /**
     * Runs only after the description reply is handled, so for BookSearch the ISBN that
     * mQueryBookCallBack wrote back is used by the chapter and review requests. It then fills the
     * header from whichever result matches mCurrentType.
     */
    private void updataComment() {
        this.queryBookChapter();
        // Requests the first 50 reviews, starting at offset 0.
        this.queryBookComments(0, 50);
        if (mCurrentType.equals("BookDetail_BookSearch")) {
            mTitleTextView.setText(mBookSearchResult.getTitle());
            mAuthorTextView.setText(mBookSearchResult.getAuthor());
            mPublisherTextView.setText(mBookSearchResult.getPublisher());

            File file = new File(mBookSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBookSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mBookSearchResult.getISBN());
            if (TextUtils.isEmpty(mBookSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_NewBook")) {
            mTitleTextView.setText(mNewBookSearchResult.getTitle());
            mAuthorTextView.setText(mNewBookSearchResult.getAuthor());
            mPublisherTextView.setText(mNewBookSearchResult.getPublisher());

            File file = new File(mNewBookSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mNewBookSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mNewBookSearchResult.getISBN());
            if (TextUtils.isEmpty(mNewBookSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_BookRank")) {
            mTitleTextView.setText(mBookRankSearchResult.getTitle());
            mAuthorTextView.setText(mBookRankSearchResult.getAuthor());
            mPublisherTextView.setText(mBookRankSearchResult.getPublisher());
            mISBNTextView.setText("");
            mTitleTextView.setText(mBookRankSearchResult.getTitle());
            mAuthorTextView.setText(mBookRankSearchResult.getAuthor());
            mPublisherTextView.setText(mBookRankSearchResult.getPublisher());

            File file = new File(mBookRankSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBookRankSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mBookRankSearchResult.getISBN());
            if (TextUtils.isEmpty(mBookRankSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn)
                        .setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_Bookshelf")) {
            mTitleTextView.setText(mBookshelfSearchResult.getTitle());
            mAuthorTextView.setText(mBookshelfSearchResult.getAuthor());
            mPublisherTextView.setText(mBookshelfSearchResult.getPublisher());
            // A bookshelf entry without a cover path but with a marc number uses the cached file
            // named after it, so marc "0001" maps to Const_Cache_Dir + "0001.jpg". The image is
            // drawn only if that file exists.
            if (TextUtils.isEmpty(mBookshelfSearchResult.getCoverPath())
                    && !TextUtils.isEmpty(mBookshelfSearchResult.getMarcNo())) {
                String name = mBookshelfSearchResult.getMarcNo() + ".jpg";
                String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;
                mBookshelfSearchResult.setCoverPath(mPdfFilePath);
            }
            File file = new File(mBookshelfSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBookshelfSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mBookshelfSearchResult.getISBN());
            if (TextUtils.isEmpty(mBookshelfSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            mTitleTextView.setText(mBorrowInfoCurrentSearchResult.getTitle());
            mAuthorTextView.setText(mBorrowInfoCurrentSearchResult.getAuthor());
            mPublisherTextView.setText(mBorrowInfoCurrentSearchResult.getPublisher());

            File file = new File(mBorrowInfoCurrentSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBorrowInfoCurrentSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mBorrowInfoCurrentSearchResult.getISBN());
            if (TextUtils.isEmpty(mBorrowInfoCurrentSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_QRCode")) {
            mTitleTextView.setText(mQRSearchResult.getTitle());
            mAuthorTextView.setText(mQRSearchResult.getAuthor());
            mPublisherTextView.setText(mQRSearchResult.getPublisher());
            // Uses the same network rule as the avatars: the small image URL is downloaded to the
            // QR result's cover path, and mBookImageDownLoadCallback repaints it.
            if (NetWorkOpt.isWiFiActive(this)
                    || SharedPrefsUtil.getValue(BookDetailActivity.this, "SharedPreferences_PicdownloadSetting", "")
                    .equals("Const_PicDownloadSetting_Can")) {
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mQRSearchResult.getSmallImgUrl(),
                        mQRSearchResult.getCoverPath(), mBookImageDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            }
            mISBNTextView.setText(mQRSearchResult.getISBN());
            if (TextUtils.isEmpty(mQRSearchResult.getISBN())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
            mTitleTextView.setText(mBorrowInfoHistorySearchResult.getTitle());
            mAuthorTextView.setText(mBorrowInfoHistorySearchResult.getAuthor());
        } else if (mCurrentType.equals("BookDetail_EBook")) {
            mTitleTextView.setText(mEBookSearchResult.getTitle());
            mAuthorTextView.setText(mEBookSearchResult.getAuthor());
            File file = new File(mEBookSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mEBookSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mEBookSearchResult.getIsbn());
            if (TextUtils.isEmpty(mEBookSearchResult.getIsbn())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookDetail_RecommendBook")) {
            mTitleTextView.setText(mRecommendbookSearchResult.getTitle());
            mAuthorTextView.setText(mRecommendbookSearchResult.getAuthor());
            File file = new File(mRecommendbookSearchResult.getCoverPath());
            if (file.exists()) {
                mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mRecommendbookSearchResult.getCoverPath()));
            }
            mISBNTextView.setText(mRecommendbookSearchResult.getIsbn());
            if (TextUtils.isEmpty(mRecommendbookSearchResult.getIsbn())) {
                findViewById(R.id.activity_resource_bookdetail_linearlayout_isbn).setVisibility(View.GONE);
            }
        } else if (mCurrentType.equals("BookComment")) {
            mTitleTextView.setText(mBookCommentSearchResult.getTitle());
            mAuthorTextView.setText(mBookCommentSearchResult.getAuthor());
            // The cover comes only from the cache file named marc number + ".jpg". No download is
            // started for this type.
            if (!TextUtils.isEmpty(mBookCommentSearchResult.getMarcNo())) {
                String name = mBookCommentSearchResult.getMarcNo() + ".jpg";
                String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;

                File file = new File(mPdfFilePath);
                if (file.exists()) {
                    mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mPdfFilePath));
                }
            }
        }
    }

    /**
     * Needs a session from the data store; without one only a toast appears. The reply goes to
     * mQueryCallBack, which fills mBookSubscribeInfoBeanList before posting 4097.
     */
    private void queryBookSubscribe(String marc_no) {
        HashMap<String, Object> param = new HashMap<String, Object>();

        String sessionId = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);

        if (sessionId == null) {
            Toast.makeText(BookDetailActivity.this, "请在设置中重新登录！", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();

            param.put("action", "get_reserve_info");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("session", sessionId);
            param.put("act", 4);
            param.put("marc_no", marc_no);

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mQueryCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The path was set by initView, downloadEbook or getRentInfo. If the file is gone, nothing
     * happens and no message is shown.
     */
    private void openEbook() {
        File file = new File(mEBookSearchResult.getEbookCoverPath());
        if (file.exists()) {
            CmnObjectFuncs.openFile(BookDetailActivity.this, file);
        }
    }

    /**
     * Stores the cache path before downloading so that openEbook and getRentInfo find the same
     * file. Without WiFi or the picture-download preference, it hides the dialog that onClick
     * showed and reports why instead of downloading.
     */
    private void downloadEbook() {
        String name = mEBookSearchResult.getFulltext().split("/")[mEBookSearchResult.getFulltext().split("/").length - 1];
        String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;

        mEBookSearchResult.setEbookCoverPath(mPdfFilePath);

        if (NetWorkOpt.isWiFiActive(this)
                || SharedPrefsUtil.getValue(BookDetailActivity.this, "SharedPreferences_PicdownloadSetting", "")
                .equals("Const_PicDownloadSetting_Can")) {
            HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mEBookSearchResult.getFulltext(),
                    mPdfFilePath, mEBookDownLoadCallback);
            HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
        } else {
            mLoadingDialog.hide();
            Toast.makeText(BookDetailActivity.this, "当前非WiFi网络，无法下载电子书", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled by mQueryCallBack and read by the handler. A non-empty list opens
     * BookSubscribeActivity, while an empty one shows a toast.
     */
    private List<BookSubscribeInfoBean> mBookSubscribeInfoBeanList = new  ArrayList<BookSubscribeInfoBean>();

    /**
     * On error_code 0 it rebuilds the subscribe list and posts 4097. A non-zero code or a parse
     * error goes to onFailure, which posts its own fixed text as a 4098 toast whatever value it
     * receives.
     */
    private IHttpRequestListener mQueryCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                if( jsonObject.getInt("error_code") == 0 ){

                    if(jsonObject.has("content")){
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // The list is cleared only when content is present. A success reply
                        // without content keeps the previous entries.
                        mBookSubscribeInfoBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            BookSubscribeInfoBean book = new  BookSubscribeInfoBean();
                            // callno1 arrives URL-encoded, so "A%2FB" decodes to "A/B" and a "+"
                            // becomes a space. If decoding fails, the encoded text is kept.
                            String urlEncoded = jsonObject2.optString("callno1");
                            try {
                                urlEncoded = URLDecoder.decode(urlEncoded,"utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            book.setCallno1(urlEncoded);
                            book.setGcd(jsonObject2.optString("gcd"));
                            book.setKjfb(jsonObject2.optString("kjfb"));
                            book.setZgfb(jsonObject2.optString("zgfb"));
                            book.setPreg_days1(jsonObject2.optString("preg_days1"));
                            book.setPregKeepDays1(jsonObject2.optString("pregKeepDays1"));
                            List<String> qsd = new ArrayList<String>();
                            // Each array element is copied in order as a string. The "take_loca1"
                            // array is stored through setTake_local.
                            JSONArray qsdJSONArray = jsonObject2.optJSONArray("qsd");
                            for(int j = 0; j < qsdJSONArray.length(); j++){
                                qsd.add(qsdJSONArray.optString(j));
                            }
                            book.setQsd(qsd);
                            List<String> take_local = new ArrayList<String>();
                            JSONArray take_localJSONArray = jsonObject2.optJSONArray("take_loca1");
                            for(int j = 0; j < take_localJSONArray.length(); j++){
                                take_local.add(take_localJSONArray.optString(j));
                            }
                            book.setTake_local(take_local);
                            book.setCheckt(jsonObject2.optString("checkt"));
                            book.setCountt(jsonObject2.optString("countt"));
                            book.setLocation1(jsonObject2.optString("location1"));
                            book.setMarc_no(jsonObject2.optString("marc_no"));
                            book.setYyys(jsonObject2.optString("yyys"));
                            book.setZt(jsonObject2.optString("zt"));
                            mBookSubscribeInfoBeanList.add(book);
                        }
                    }

                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mQueryCallBack;
                    mHandler.sendMessage(message);
                }else{
                    this.onFailure("此书刊可能正在订购中或者处理中！");
                }
            } catch (JSONException e) {
                this.onFailure("数据解析错误！");

                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = "暂无可预约书籍";
            mHandler.sendMessage(message);
        }
    };

    /**
     * Progress is ignored. Success posts 4099 with this listener as obj, and the handler uses that
     * to tell it apart from image downloads.
     */
    private IHttpDownLoadListener mEBookDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onProgress(String url, int totalLength, int downSize, int downPercent) {
        }

        @Override
        public void onSuccess(String url, String filePath) {
            Message message = new Message();
            message.what = 4099;
            message.obj = mEBookDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String msg) {
            Message message = new Message();
            message.what = 4098;
            // case 4098 toasts obj.toString(), and the downloader may pass a null message.
            message.obj = msg != null ? msg : "下载失败";
            mHandler.sendMessage(message);
        }
    };

    /**
     * When content holds several entries, the last one wins for both the description HTML and the
     * ISBN. The ISBN is written back only into mBookSearchResult. A non-zero error_code or a parse
     * error still posts the success message, with an empty description if none was read.
     */
    private IHttpRequestListener mQueryBookCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                String isbn = "";

                JSONObject result = new JSONObject(value);
                if (result.getInt("error_code") == 0) {
                    JSONArray content = result.getJSONArray("content");

                    for (int i = 0; i < content.length(); i++) {
                        BookSearchResult myBookSearchResult = new BookSearchResult();
                        JSONObject jsonObject = (JSONObject) content.get(i);

                        // The description is cnt1 followed by cnt2, so "A" and "B" give "AB".
                        mWebViewContent = jsonObject.getString("cnt1") + jsonObject.getString("cnt2");
                        isbn = jsonObject.getString("isbn");

                        // The ISBN is written before 4097 is posted, so updataComment passes it to
                        // the chapter and review requests that follow.
                        if (mBookSearchResult != null) {
                            mBookSearchResult.setISBN(isbn);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Guarantees loadDataWithBaseURL gets a non-null string when the reply held no
            // entries.
            if (mWebViewContent == null) {
                mWebViewContent = "";
            }

            Message message = new Message();
            message.what = 4097;
            message.obj = mQueryBookCallBack;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Handles the DouBanUrl book reply. It stores the rating, then turns the catalog into level-1
     * chapter entries. A missing catalog key throws JSONException, which goes to onFailure and the
     * no-catalog label.
     */
    private IHttpRequestListener mQueryBookChapterCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                // The average rating is stored on the result of the current type only, before the
                // 4097 below is posted: updateScoreData then shows it as text and as half its value
                // in stars, so 8.6 becomes 4.3 stars.
                JSONObject jsonObject2 = jsonObject.optJSONObject("rating");
                String score = jsonObject2 != null ? jsonObject2.optString("average") : "";
                try {
                    // A missing rating yields "", whose NumberFormatException is caught, so the
                    // score field keeps its previous value.
                    float fScore = Float.parseFloat(score);
                    if (mCurrentType.equals("BookDetail_BookSearch")) {
                        mBookSearchResult.setScore(fScore);
                    } else if (mCurrentType.equals("BookDetail_NewBook")) {
                        mNewBookSearchResult.setScore(fScore);
                    } else if (mCurrentType.equals("BookDetail_BookRank")) {
                        mBookRankSearchResult.setScore(fScore);
                    } else if (mCurrentType.equals("BookDetail_Bookshelf")) {
                        mBookshelfSearchResult.setScore(fScore);
                    } else if (mCurrentType.equals("BookComment")) {
                        mBookCommentSearchResult.setScore(fScore);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Splits on runs of whitespace, so every word becomes its own entry: "Ch1
                // Intro\nCh2" gives "Ch1", "Intro", "Ch2".
                String[] chapterArray = jsonObject.getString("catalog").split("\\s{1,}");

                // An empty catalog, or one starting with whitespace, makes the first token blank
                // and switches to the server catalog request instead.
                if (chapterArray[0].trim().equals("")) {
                    queryBookChapterBackup();
                } else {
                    ArrayList<BookChapterInfo> arrayList = new ArrayList<BookChapterInfo>();
                    for (int i = 0; i < chapterArray.length; i++) {
                        BookChapterInfo bookChapterInfo = new BookChapterInfo();
                        bookChapterInfo.setName(chapterArray[i]);
                        bookChapterInfo.setChapterLevel(1);
                        arrayList.add(bookChapterInfo);
                    }

                    mChapterAdapter.addItemArrayList(arrayList);
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mQueryBookChapterCallBack;
                    mHandler.sendMessage(message);
                }

            } catch (JSONException e) {
                this.onFailure("");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = "Const_MulvReturen_None";
            mHandler.sendMessage(message);
        }
    };

    /**
     * Handles the server catalog reply. It keeps the text from the first "第1章" marker, strips
     * paragraph and break tags and &nbsp;, and splits on whitespace into level-1 chapters. A reply
     * without the marker sets the no-content label.
     */
    private IHttpRequestListener mQueryBookChapterBackupCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("content")) {
                        String content = jsonObject.getString("content");

                        if (content.contains("第1章")) {
                            // split cuts at every marker, so part [1] runs only up to a second
                            // marker: "x第1章A第1章B" yields the content "第1章A".
                            String[] subStrList = content.split("第1章");
                            if (subStrList != null && subStrList.length > 1) {
                                content = "第1章" + subStrList[1];
                                content = content.replace("<br />", "").replace(
                                        "</p>", "").replace("<p>", "").replace("&nbsp;",
                                        "");

                                String[] chapterArray = content.split("\\s{1,}");

                                if (chapterArray[0].trim().equals("")) {
                                    mMuluSusTextView.setText("豆瓣暂无此内容");
                                } else {
                                    ArrayList<BookChapterInfo> arrayList = new ArrayList<BookChapterInfo>();
                                    for (int i = 0; i < chapterArray.length; i++) {
                                        BookChapterInfo bookChapterInfo = new BookChapterInfo();
                                        bookChapterInfo.setName(chapterArray[i]);
                                        bookChapterInfo.setChapterLevel(1);
                                        arrayList.add(bookChapterInfo);
                                    }

                                    mChapterAdapter.addItemArrayList(arrayList);
                                    Message message = new Message();
                                    message.what = 4097;
                                    message.obj = mQueryBookChapterBackupCallBack;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                mMuluSusTextView.setText("豆瓣暂无此内容");
                            }
                        } else {
                            mMuluSusTextView.setText("豆瓣暂无此内容");
                        }

                    }
                }
            } catch (JSONException e) {
                this.onFailure("");

                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = "Const_MulvReturen_None";
            mHandler.sendMessage(message);
        }
    };

    /**
     * Parses the reviews reply. A non-zero total builds arrayList from summary, avatar and name. A
     * zero total posts 4097 with "Const_CommentReturen_None", which the handler turns into the
     * no-content label.
     */
    private IHttpRequestListener mQueryBookCommentsCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("total") != 0) {
                    arrayList = new ArrayList<BookCommentInfo>();
                    JSONArray content = jsonObject.getJSONArray("reviews");
                    for (int i = 0; i < content.length(); i++) {
                        BookCommentInfo bookCommentInfo = new BookCommentInfo();
                        JSONObject jsonObject2 = (JSONObject) content.get(i);
                        bookCommentInfo.setComment(jsonObject2.getString("summary"));
                        JSONObject jsonuser = jsonObject2.getJSONObject("author");
                        bookCommentInfo.setUserIconPath(jsonuser.getString("avatar"));
                        bookCommentInfo.setUsername(jsonuser.getString("name"));
                        arrayList.add(bookCommentInfo);
                    }
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mQueryBookCommentsCallBack;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = "Const_CommentReturen_None";
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = "Const_CommentReturen_None";
            mHandler.sendMessage(message);
        }
    };

    /**
     * When book_content has several entries, the last one becomes mCommentBookInfo. 4097 is posted
     * even when the list is empty, and in that case the record stays null.
     */
    private IHttpRequestListener mQueryCommentBookDetailCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject result = new JSONObject(value);
                if (result.getInt("error_code") == 0) {
                    JSONArray content = result.getJSONArray("book_content");

                    for (int i = 0; i < content.length(); i++) {
                        CommentBookInfo bookCommentInfo = new CommentBookInfo();
                        JSONObject jsonObject = (JSONObject) content.get(i);

                        bookCommentInfo.setTitle(jsonObject.getString("title"));
                        bookCommentInfo.setAuthor(jsonObject.getString("author"));
                        bookCommentInfo.setPublisher(jsonObject.getString("publisher"));
                        bookCommentInfo.setCnt1(jsonObject.getString("cnt1"));
                        bookCommentInfo.setCnt2(jsonObject.getString("cnt2"));
                        bookCommentInfo.setTubiao(jsonObject.getString("tubiao"));
                        bookCommentInfo.setIsbn(jsonObject.getString("isbn"));
                        bookCommentInfo.setPs(jsonObject.getString("ps"));
                        bookCommentInfo.setDetailaus(jsonObject.getString("detailaus"));
                        bookCommentInfo.setDetailcnts(jsonObject.getString("detailcnts"));
                        bookCommentInfo.setDetailms(jsonObject.getString("detailms"));

                        mCommentBookInfo = bookCommentInfo;
                    }

                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mQueryCommentBookDetailCallBack;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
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

    /**
     * Each finished avatar refreshes the review list through the handler. A failed download leaves
     * that avatar missing.
     */
    private IHttpDownLoadListener mIconDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onProgress(String url, int totalLength, int downSize, int downPercent) {
        }

        @Override
        public void onSuccess(String url, String filePath) {
            Message message = new Message();
            message.what = 4099;
            message.obj = mIconDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String msg) {
        }
    };

    /**
     * Used only for the QR cover. On success the handler redraws the cover from the QR result's
     * cover path.
     */
    private IHttpDownLoadListener mBookImageDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onProgress(String url, int totalLength, int downSize, int downPercent) {
        }

        @Override
        public void onSuccess(String url, String filePath) {
            Message message = new Message();
            message.what = 4099;
            message.obj = mBookImageDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String msg) {
        }
    };

    /**
     * Selects the marc number for mCurrentType: e-book and recommended book send their id, and QR
     * sends none. The reply goes to mQueryBookCallBack.
     */
    private void queryBookContent() {
        HashMap<String, Object> param = new HashMap<String, Object>();

        param.put("action", "get_book_detail");
        param.put("school_bh", TelroFenDefines.School_Key);

        if (mCurrentType.equals("BookDetail_BookSearch")) {
            param.put("marc_no", mBookSearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_NewBook")) {
            param.put("marc_no", mNewBookSearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_BookRank")) {
            param.put("marc_no", mBookRankSearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_Bookshelf")) {
            param.put("marc_no", mBookshelfSearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            param.put("marc_no", mBorrowInfoCurrentSearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_QRCode")) {

        } else if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
            param.put("marc_no", mBorrowInfoHistorySearchResult.getMarcNo());
        } else if (mCurrentType.equals("BookDetail_EBook")) {
            param.put("marc_no", mEBookSearchResult.getId());
        } else if (mCurrentType.equals("BookDetail_RecommendBook")) {
            param.put("marc_no", mRecommendbookSearchResult.getId());
        } else if (mCurrentType.equals("BookComment")) {
            param.put("marc_no", mBookCommentSearchResult.getMarcNo());
        }

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                TelroFenDefines.HttpUrl, param, mQueryBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Uses the same per-type ISBN choice as queryBookChapterBackup and queryBookComments, so the
     * three must be kept in step. "BookComment" reads mCommentBookInfo, which is set by the time
     * this runs. An empty ISBN sets the no-content label without a request.
     */
    private void queryBookChapter() {
        String isbn = "";

        if (mCurrentType.equals("BookDetail_BookSearch")) {
            isbn = mBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_NewBook")) {
            isbn = mNewBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BookRank")) {
            isbn = mBookRankSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            isbn = mBorrowInfoCurrentSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_Bookshelf")) {
            isbn = mBookshelfSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_QRCode")) {
            isbn = mQRSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
        }
        if (mCurrentType.equals("BookDetail_EBook")) {
            isbn = mEBookSearchResult.getId();
        }
        if (mCurrentType.equals("BookDetail_RecommendBook")) {
            isbn = mRecommendbookSearchResult.getId();
        }
        if (mCurrentType.equals("BookComment")) {
            isbn = mCommentBookInfo.getIsbn();
        }

        if (!isbn.equals("")) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // A fixed query parameter sent along with every chapter request.
            param.put("qq-pf-to", "pcqq.discussion");
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                    TelroFenDefines.DouBanUrl + isbn, param,
                    mQueryBookChapterCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            mMuluSusTextView.setText("豆瓣暂无此内容");
        }
    }

    /**
     * Fallback used when the DouBanUrl catalog is empty. It asks the app server for
     * get_book_catalog with the same ISBN, and the reply goes to mQueryBookChapterBackupCallBack.
     */
    private void queryBookChapterBackup() {
        String isbn = "";

        if (mCurrentType.equals("BookDetail_BookSearch")) {
            isbn = mBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_NewBook")) {
            isbn = mNewBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BookRank")) {
            isbn = mBookRankSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            isbn = mBorrowInfoCurrentSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_Bookshelf")) {
            isbn = mBookshelfSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_QRCode")) {
            isbn = mQRSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
        }
        if (mCurrentType.equals("BookDetail_EBook")) {
            isbn = mEBookSearchResult.getId();
        }
        if (mCurrentType.equals("BookDetail_RecommendBook")) {
            isbn = mRecommendbookSearchResult.getId();
        }
        if (mCurrentType.equals("BookComment")) {
            isbn = mCommentBookInfo.getIsbn();
        }
        if (!isbn.equals("")) {
            HashMap<String, Object> param = new HashMap<String, Object>();

            param.put("action", "get_book_catalog");
            param.put("school_bh", TelroFenDefines.School_Key);
            param.put("isbn", isbn);

            Log.i("httpurl", TelroFenDefines.HttpUrl);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                    TelroFenDefines.HttpUrl, param,
                    mQueryBookChapterBackupCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            mMuluSusTextView.setText("豆瓣暂无此内容");
        }
    }

    /**
     * number becomes the "start" offset and count the page size. For example, (0, 50) requests
     * DouBanUrl + isbn + "/reviews" with start=0 and count=50.
     */
    private void queryBookComments(int number, int count) {
        String isbn = "";

        if (mCurrentType.equals("BookDetail_BookSearch")) {
            isbn = mBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_NewBook")) {
            isbn = mNewBookSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BookRank")) {
            isbn = mBookRankSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowDetail")) {
            isbn = mBorrowInfoCurrentSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_Bookshelf")) {
            isbn = mBookshelfSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_QRCode")) {
            isbn = mQRSearchResult.getISBN();
        }
        if (mCurrentType.equals("BookDetail_BorrowHistoryDetail")) {
        }
        if (mCurrentType.equals("BookDetail_EBook")) {
            isbn = mEBookSearchResult.getId();
        }
        if (mCurrentType.equals("BookDetail_RecommendBook")) {
            isbn = mRecommendbookSearchResult.getId();
        }
        if (mCurrentType.equals("BookComment")) {
            isbn = mCommentBookInfo.getIsbn();
        }

        if (!isbn.equals("")) {
            HashMap<String, Object> param = new HashMap<String, Object>();

            param.put("start", number);
            param.put("count", count);

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                    TelroFenDefines.DouBanUrl + isbn + "/reviews", param,
                    mQueryBookCommentsCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            mCommentSusTextView.setText("豆瓣暂无此内容");
        }
    }

    /**
     * For School_Nju it posts an add (req_type "3", type "3") built by getRentInfo, and the
     * handler confirms it. Otherwise it appends the full-text URL to the user's e-book list
     * without checking for an existing entry, and saves a ShelfInfo string under that URL as key.
     * Callers reach here only when the label or bCollected says the e-book is not collected.
     */
    private void collectEBook() {
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)){
            requestPutBean.setReq_type("3");
            requestPutBean.setRent(getRentInfo());
            requestPutBean.setType("3");
            // 收藏到服务端
            requestCloudSetting(null, requestPutBean, null);
        }
        else {
            String mKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);

            ArrayList<String> ebookArrayList = SharedPrefsUtil.getValue(BookDetailActivity.this,  mKey + "SharedPreferences_BookShelf_EBook");

            if (ebookArrayList == null) {
                ebookArrayList = new ArrayList<String>();
            }
            ebookArrayList.add(mEBookSearchResult.getFulltext());
            SharedPrefsUtil.putValue(this, mKey + "SharedPreferences_BookShelf_EBook", ebookArrayList);

            // put info
            ShelfInfo recordInfo = new ShelfInfo();
            recordInfo.setId(mEBookSearchResult.getFulltext());
            recordInfo.setName(mEBookSearchResult.getTitle());
            recordInfo.setAuthor(mEBookSearchResult.getAuthor());
            recordInfo.setCoverPath(mEBookSearchResult.getCoverPath());
            recordInfo.setPdfUrl(mEBookSearchResult.getFulltext());

            SharedPrefsUtil.putValue(this, recordInfo.getId(), recordInfo.cvtToSharedPrefsString());
            Toast.makeText(BookDetailActivity.this, "电子书收藏成功！", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();
        }
    }

    // 取消收藏电子书
    private void unCollectEBook(){
        if (TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)){
            requestDelBean.setReq_type("3");
            requestDelBean.setType("10");
            requestDelBean.setRent(getRemoveRentInfo());
            // 删除服务端收藏
            requestCloudSetting(null, null, requestDelBean);
        } else {
            String mKey = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);

            ArrayList<String> ebookArrayList = SharedPrefsUtil.getValue(BookDetailActivity.this,  mKey + "SharedPreferences_BookShelf_EBook");

            if (ebookArrayList == null) {
                ebookArrayList = new ArrayList<String>();
            }
            ebookArrayList.remove(mEBookSearchResult.getFulltext());
            SharedPrefsUtil.putValue(this, mKey + "SharedPreferences_BookShelf_EBook", ebookArrayList);

            SharedPrefsUtil.removeValue(this, mEBookSearchResult.getFulltext());
            Toast.makeText(BookDetailActivity.this, "电子书取消收藏成功！", Toast.LENGTH_SHORT).show();
            updateCollectBtnState();
        }
    }

    /**
     * School_Nju compares the e-book id with each cached book_id. Other schools check the user's
     * preference list for the full-text URL. When no user key is stored, the label resets but
     * bCollected keeps its value.
     */
    private void updateCollectBtnState(){
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)){
            if(cloudResultBeans != null && cloudResultBeans.size() > 0){
                for (int i = 0; i < cloudResultBeans.size(); i++){
                    if (mEBookSearchResult.getId().equals(cloudResultBeans.get(i).getBook_id())){
                        mAddToBookShelfBtn.setText("取消收藏");
                        bCollected = true;
                        return;
                    }
                }
            }
            bCollected = false;
            mAddToBookShelfBtn.setText("收藏");
        }else {
            String mKey = ((String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
            if (mKey == null){
                mAddToBookShelfBtn.setText("收藏");
            }else if(SharedPrefsUtil.isArrayListContainItem(
                    BookDetailActivity.this,
                    mKey + "SharedPreferences_BookShelf_EBook",
                    mEBookSearchResult.getFulltext())){
                bCollected = true;
                mAddToBookShelfBtn.setText("取消收藏");
            }else {
                bCollected = false;
                mAddToBookShelfBtn.setText("收藏");
            }
        }
    }

    private void updateCollectInfo() {
        if("10".equals(requestBean.getType())){
            String mKey = ((String)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
            ArrayList<String> ebookArrayList = SharedPrefsUtil.getValue(
                    BookDetailActivity.this,
                    mKey + "SharedPreferences_BookShelf_EBook");
            if (ebookArrayList == null){
                ebookArrayList = new ArrayList<String>();
            }

            ebookArrayList.remove(mEBookSearchResult.getFulltext());
            SharedPrefsUtil.putValue(this, mKey + "SharedPreferences_BookShelf_EBook", ebookArrayList);
            SharedPrefsUtil.removeValue(this, mEBookSearchResult.getFulltext());
        }else{
            String mKey = ((String)DataStoreOpt.getInstance()
                    .getDataStore(TelroFenDefines.User_Key));

            ArrayList<String> ebookArrayList = SharedPrefsUtil.getValue(BookDetailActivity.this,  mKey + "SharedPreferences_BookShelf_EBook");

            if (ebookArrayList == null){
                ebookArrayList = new ArrayList<String>();
            }

            ebookArrayList.add(mEBookSearchResult.getFulltext());
            SharedPrefsUtil.putValue(this, mKey + "SharedPreferences_BookShelf_EBook", ebookArrayList);
        }
        updateCollectBtnState();
    }

    /**
     * Builds the single-entry list sent with a cloud add. When the e-book or its id is missing, an
     * empty bean is still added. It also refreshes the local file path and sets mCurId for the
     * handler.
     */
    private List<BookShelfResourceDetailInfoBean> getRentInfo(){
        List<BookShelfResourceDetailInfoBean> list = new ArrayList<>();
        BookShelfResourceDetailInfoBean recordInfo = new BookShelfResourceDetailInfoBean();
        if (mEBookSearchResult != null && !TextUtils.isEmpty(mEBookSearchResult.getId())){
            recordInfo.setBook_id(mEBookSearchResult.getId());
            recordInfo.setTitle(mEBookSearchResult.getTitle());
            recordInfo.setAuthor(mEBookSearchResult.getAuthor());
            recordInfo.setPress(mEBookSearchResult.getPress());
            recordInfo.setDou_score("0");
            recordInfo.setIsbn(mEBookSearchResult.getIsbn());
            recordInfo.setCoverPath(mEBookSearchResult.getIco());
            String name = mEBookSearchResult.getFulltext().split("/")[mEBookSearchResult.getFulltext().split("/").length - 1];
            String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;
            mEBookSearchResult.setEbookCoverPath(mPdfFilePath);
            recordInfo.setPdfUrl(mEBookSearchResult.getFulltext());
            // is_down is sent as "1" when the downloaded file is present.
            recordInfo.setIs_down(fileIsExists(mPdfFilePath)? "1":"0");
            mCurId = mEBookSearchResult.getId();
        }
        list.add(recordInfo);
        return list;
    }

    /**
     * Builds the single delete entry with type "3" and records mCurId, so the handler can drop
     * every cached bean with that book id.
     */
    private List<BookShelfResourceDelInfoBean> getRemoveRentInfo(){
        List<BookShelfResourceDelInfoBean> list = new ArrayList<>();
        BookShelfResourceDelInfoBean delInfoBean = new BookShelfResourceDelInfoBean();
        delInfoBean.setBook_id(mEBookSearchResult.getId());
        delInfoBean.setType("3");
        list.add(delInfoBean);
        mCurId = mEBookSearchResult.getId();
        return list;
    }

    private RequestCloudSettingBean requestBean = new RequestCloudSettingBean();

    /**
     * Exactly one bean is expected to be non-null; they are checked in the order get, put, delete.
     * The account number is the login text before the first "%%", so "abc%%xyz" gives "abc", and
     * an empty preference gives "". mCurOpt is set here before the post is queued.
     */
    private void requestCloudSetting(BookShelfRequestGetBean requestGetBean,
                                     BookShelfRequestPutBean requestPutBean,
                                     BookShelfRequestDelBean requestDelBean){
        List<NameValuePair> params_http = new ArrayList<NameValuePair>();
        String str = SharedPrefsUtil.getValue(BookDetailActivity.this, "SharedPreferences_LoginInfo", "");
        String str2[] = str.split("%%");
        String accountno = "";
        if (str2 != null && str2.length > 0) {
            accountno = str2[0];
        }
        String json = "";
        if (requestGetBean != null){
            mCurOpt = ListOpt;
            requestGetBean.setUsername(accountno);
            requestGetBean.setBh(TelroFenDefines.School_Key);
            requestGetBean.setP_num("100");
            json = new Gson().toJson(requestGetBean);
        }else if (requestPutBean != null){
            mCurOpt = AddOpt;
            requestPutBean.setUsername(accountno);
            requestPutBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(requestPutBean);
        }else if (requestDelBean != null){
            mCurOpt = DelOpt;
            requestDelBean.setUsername(accountno);
            requestDelBean.setBh(TelroFenDefines.School_Key);
            json = new Gson().toJson(requestDelBean);
        }

        Log.i("kiki","json-->"+json);
        params_http.add(new BasicNameValuePair("data", json));
        HttpPostInfo httpPostInfo = new HttpPostInfo(TelroFenDefines.HttpUrl
                + "?action=post_cloud_setting", params_http,
                mCloudSettingCallBack);
        HttpPostThread.getInstance().appendQueue(httpPostInfo);
    }

    /**
     * On error_code 0 with content, it replaces cloudResultBeans. Each bean's local path comes
     * from the last pdfUrl segment, and is_down is "1" when that file exists. 4097 is then posted
     * whether or not content was present.
     */
    private IHttpPostListener mCloudSettingCallBack = new IHttpPostListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("content")) {
                        cloudResultBeans.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            BookShelfCloudSearchResultBean resultBean = new BookShelfCloudSearchResultBean();
                            resultBean.setId(jo.optString("id"));
                            resultBean.setBook_id(jo.optString("book_id"));
                            resultBean.setJourname(jo.optString("journame"));
                            resultBean.setUsername(jo.optString("username"));
                            resultBean.setType(jo.optString("type"));
                            resultBean.setCreatetime(jo.optString("createtime"));
                            resultBean.setTitle(jo.optString("title"));
                            resultBean.setAuthor(jo.optString("author"));
                            resultBean.setPress(jo.optString("press"));
                            resultBean.setDou_score(jo.optString("dou_score"));
                            resultBean.setIsbn(jo.optString("isbn"));
                            resultBean.setCoverPath(jo.optString("coverPath"));
                            resultBean.setPdfUrl(jo.optString("pdfUrl"));
                            resultBean.setBh(jo.optString("bh"));
                            resultBean.setQi(jo.optString("qi"));
                            resultBean.setIsRecommend(jo.optString("is_recomment"));
                            resultBean.setSize(jo.optString("size"));
                            // For example, pdfUrl "d/e/b.pdf" maps to Const_Cache_Dir + "b.pdf".
                            String name = resultBean.getPdfUrl().split(
                                    "/")[resultBean.getPdfUrl().split("/").length - 1];
                            String mPdfFilePath = TelroFenDefines.Const_Cache_Dir + name;
                            resultBean.setPdfPath(mPdfFilePath);

                            if (!TextUtils.isEmpty(mPdfFilePath) && fileIsExists(mPdfFilePath)) {
                                resultBean.setIs_down("1");
                            } else {
                                resultBean.setIs_down("0");
                            }
                            cloudResultBeans.add(resultBean);
                        }
                    }

                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mCloudSettingCallBack;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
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

    /**
     * Result code 2 is set before finishing so the calling screen can react.
     */
    @Override
    public void onLeftImageViewClicked(View v) {
        setResult(2);
        finish();
    }

    /**
     * The back key sets the same result code 2 before finishing, then still passes the event to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightImageViewClicked(View v) {
        showPopupWindow(v);
    }

    /**
     * 根据传递的参数，判断本地是否存在
     *
     * @param downloadUrl 本地文件路径
     * @return 文件存在时为 true
     */
    public boolean fileIsExists(String downloadUrl) {
        boolean flag = false;
        try {
            File f = new File(downloadUrl);
            if (f.exists()) {
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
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
     * Created while the activity is constructed on the main thread, so every message is handled
     * there and may update views. 4097 means success, 4098 failure and 4099 a finished download.
     * obj identifies the sender.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The three names must match the SelectorInfo names added in initView. Exactly one
                // panel is left visible.
                case TelroFenDefines.Handler_SelectorItemClicked:
                    Bundle bundle = msg.getData();
                    SelectorInfo selectorInfo = (SelectorInfo) bundle
                            .getSerializable("com.tutor.objecttran.ser");

                    if (selectorInfo.getName().equals("内容介绍")) {
                        mContentLinearLayout.setVisibility(View.VISIBLE);
                        mChapterLinearLayout.setVisibility(View.GONE);
                        mDbCommentLinearLayout.setVisibility(View.GONE);
                    } else if (selectorInfo.getName().equals("目录")) {
                        mContentLinearLayout.setVisibility(View.GONE);
                        mChapterLinearLayout.setVisibility(View.VISIBLE);
                        mDbCommentLinearLayout.setVisibility(View.GONE);
                    } else if (selectorInfo.getName().equals("豆瓣书评")) {
                        mContentLinearLayout.setVisibility(View.GONE);
                        mChapterLinearLayout.setVisibility(View.GONE);
                        mDbCommentLinearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4097:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // The description reply renders the HTML and only then starts the chapter and
                    // review requests via updataComment.
                    if (msg.obj == mQueryBookCallBack) {
                        bContentLoaded = true;

                        updateContent();
                        updataComment();
                    } else if (msg.obj == mQueryBookChapterCallBack) {

                        updateChapter();
                        updateScoreData();
                    } else if (msg.obj == mQueryBookChapterBackupCallBack) {

                        updateChapter();
                    } else if (msg.obj == mQueryBookCommentsCallBack) {
                        bChapterAndCommentsLoaded = true;
                        updateDbComments();
                    } else if (msg.obj == mQueryCommentBookDetailCallBack) {
                        updateCommentBookDetailInfos();
                    }else if(msg.obj == mCloudSettingCallBack){
                        // A list reply only refreshes the label. An add appends a bean with
                        // mCurId, and a delete removes every bean whose book_id matches.
                        if (!mCurOpt.equals(ListOpt)){
                            if(mCurOpt.equals(AddOpt)){
                                cloudResultBeans.add(new BookShelfCloudSearchResultBean(mCurId));
                                Toast.makeText(BookDetailActivity.this, "电子书收藏成功！", Toast.LENGTH_SHORT).show();
                            }else if (mCurOpt.equals(DelOpt)){
                                for (int i = 0; i < cloudResultBeans.size(); i++){
                                    if (mCurId.equals(cloudResultBeans.get(i).getBook_id())){
                                        cloudResultBeans.remove(i);
                                        // Stepping back after a removal keeps the next element
                                        // from being skipped. With book ids [a, b, b], deleting b
                                        // removes both entries.
                                        i--;
                                    }
                                }
                                Toast.makeText(BookDetailActivity.this, "电子书取消收藏成功！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        updateCollectBtnState();
                    }else if (msg.obj == mQueryCallBack) {
                        // The subscribe screen is pointed at the data store id "DataStoreId_Key",
                        // which onClick filled with the BookSubscribeInfo just before the query.
                        if (mBookSubscribeInfoBeanList != null && mBookSubscribeInfoBeanList.size() > 0) {
                            Intent intent = new Intent(BookDetailActivity.this,
                                    BookSubscribeActivity.class);
                            intent.putExtra("IntentParam_User1",
                                    "DataStoreId_Key");
                            startActivity(intent);
                        } else {
                            Toast.makeText(BookDetailActivity.this,
                                    "暂无可预约书籍", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The == test works because identical string literals are interned, so it
                    // matches only when the sender passed the same literal.
                    if (msg.obj == "Const_CommentReturen_None") {
                        mCommentSusTextView.setText("豆瓣暂无此内容");
                    }
                    if (msg.obj == "Const_MulvReturen_None") {
                        mMuluSusTextView.setText("豆瓣暂无此内容");
                    }
                    if (bContentLoaded) {
                        mLoadingDialog.hide();
                    }
                    break;
                case 4098:
                    mLoadingDialog.hide();
                    // The sentinel strings only set their label and return early. Any other obj is
                    // shown as a toast.
                    if (msg.obj == "Const_MulvReturen_None") {
                        mMuluSusTextView.setText("豆瓣暂无此内容");
                        return;
                    }
                    if (msg.obj == "Const_CommentReturen_None") {
                        mCommentSusTextView.setText("豆瓣暂无此内容");
                        return;
                    }

                    Toast.makeText(BookDetailActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4099:
                    // After an e-book download the button switches to the open label, and the
                    // e-book is collected automatically unless bCollected is already true.
                    if (msg.obj == mEBookDownLoadCallback) {
                        mLoadingDialog.hide();

                        bDownloaded = true;

                        Toast.makeText(BookDetailActivity.this, "下载成功",
                                Toast.LENGTH_SHORT).show();
                        mBookSubscribeBtn.setText("打开电子书");

                        if (!bCollected) {
                            collectEBook();
                        }
                    }else if (msg.obj == mIconDownLoadCallback) {
                        mCommentAdapter.notifyDataSetChanged();
                    }else if (msg.obj == mBookImageDownLoadCallback) {
                        File file = new File(mQRSearchResult.getCoverPath());
                        if (file.exists()) {
                            mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mQRSearchResult.getCoverPath()));
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The subscribe button's action depends on its current label: download, open, or a reservation
     * query. Without stored login info, both buttons open LoginActivity in manual mode instead of
     * acting.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBookSubscribeBtn) {
                if (mBookSubscribeBtn.getText().equals("下载电子书")) {
                    mLoadingDialog.show();
                    downloadEbook();
                } else if (mBookSubscribeBtn.getText().equals("打开电子书")) {
                    openEbook();
                } else {
                    String string = SharedPrefsUtil.getValue(
                            BookDetailActivity.this,
                            "SharedPreferences_LoginInfo", "");

                    if (string.isEmpty()) {
                        Intent intent = new Intent(BookDetailActivity.this,
                                LoginActivity.class);
                        intent.putExtra(
                                "IntentParam_User1",
                                "StartMode_Manual");

                        startActivity(intent);
                    } else {
                        BookSubscribeInfo bookSubscribeInfo = new BookSubscribeInfo();

                        if (mCurrentType
                                .equals("BookDetail_BookSearch")) {
                            bookSubscribeInfo.setMarcNO(mBookSearchResult
                                    .getMarcNo());
                        } else if (mCurrentType
                                .equals("BookDetail_NewBook")) {
                            bookSubscribeInfo.setMarcNO(mNewBookSearchResult
                                    .getMarcNo());
                        } else if (mCurrentType
                                .equals("BookDetail_BookRank")) {
                            bookSubscribeInfo.setMarcNO(mBookRankSearchResult
                                    .getMarcNo());
                        } else if (mCurrentType
                                .equals("BookDetail_BorrowHistoryDetail")) {
                            bookSubscribeInfo.setMarcNO(mBorrowInfoHistorySearchResult
                                    .getMarcNo());
                        } else if (mCurrentType
                                .equals("BookDetail_EBook")) {
                            bookSubscribeInfo.setMarcNO(mEBookSearchResult
                                    .getId());
                        }else if (mCurrentType
                                .equals("BookDetail_RecommendBook")) {
                            bookSubscribeInfo.setMarcNO(mRecommendbookSearchResult
                                    .getId());
                        }
                        else if (mCurrentType
                                .equals("BookComment")) {
                            bookSubscribeInfo.setMarcNO(mBookCommentSearchResult
                                    .getMarcNo());
                        }

                        // The store id is created before it is updated, and the object is stored
                        // before queryBookSubscribe runs, so the subscribe screen can read it
                        // later.
                        DataStoreOpt.getInstance().createDataStore(
                                "DataStoreId_Key", "Object");
                        DataStoreOpt.getInstance().updateDataStore(
                                "DataStoreId_Key", bookSubscribeInfo);
                        queryBookSubscribe(bookSubscribeInfo.getMarcNO());
                    }
                }
            } else if (v == mAddToBookShelfBtn) {
                String string = SharedPrefsUtil.getValue(
                        BookDetailActivity.this,
                        "SharedPreferences_LoginInfo", "");

                if (string.isEmpty()) {
                    Intent intent = new Intent(BookDetailActivity.this,
                            LoginActivity.class);
                    intent.putExtra(
                            "IntentParam_User1",
                            "StartMode_Manual");

                    startActivity(intent);
                } else {
                    String marc_no = "";

                    if (mBookSearchResult != null) {
                        marc_no = mBookSearchResult.getMarcNo();
                    } else if (mNewBookSearchResult != null) {
                        marc_no = mNewBookSearchResult.getMarcNo();
                    }
                    if (mBookRankSearchResult != null) {
                        marc_no = mBookRankSearchResult.getMarcNo();
                    } else if (mBookshelfSearchResult != null) {
                        marc_no = mBookshelfSearchResult.getMarcNo();
                    } else if (mBorrowInfoCurrentSearchResult != null) {
                        marc_no = mBorrowInfoCurrentSearchResult.getMarcNo();
                    } else if (mQRSearchResult != null) {
                        marc_no = mQRSearchResult.getMarcNo();
                    } else if (mBorrowInfoHistorySearchResult != null) {
                        marc_no = mBorrowInfoHistorySearchResult.getMarcNo();
                    } else if (mEBookSearchResult != null) {
                        marc_no = mEBookSearchResult.getId();
                    }else if (mRecommendbookSearchResult != null) {
                        marc_no = mRecommendbookSearchResult.getId();
                    }
                    else if (mBookCommentSearchResult != null) {
                        marc_no = mBookCommentSearchResult.getMarcNo();
                    }

                    // E-books toggle collection according to the button label. Other types open
                    // ShelfListActivity with the marc number, using request code 2.
                    if (mCurrentType.equals("BookDetail_EBook")) {
                        if (mAddToBookShelfBtn.getText().equals("收藏")) {
                            collectEBook();
                        } else if (mAddToBookShelfBtn.getText().equals("取消收藏")) {
                            unCollectEBook();
                        }
                    } else {
                        Intent intent = new Intent(BookDetailActivity.this,
                                ShelfListActivity.class);
                        intent.putExtra("IntentParam_User1", marc_no);

                        startActivityForResult(intent, 2);
                    }
                }
            }
        }
    };

    /**
     * Shows the share layout centered in the window of the given view. The fourth constructor
     * argument makes the popup focusable, and its close button dismisses it.
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_resource_bookdetail_share, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        ImageButton close = (ImageButton) contentView.findViewById(R.id.popup_resource_bookdetail_share_imagebtn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_com_roundcorner_white));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
