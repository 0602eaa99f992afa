/*
 * Shows the article list of one journal issue and opens an article's detail screen when a row is
 * chosen. onCreate reads the issue object that the calling screen left in DataStoreOpt. initView
 * then builds the list and the loading dialog, and updateData queues one HTTP request. The "type"
 * extra "BookDetail_RecommendBook" selects both the request and the JSON shape parsed from the
 * reply. The listener fills the result lists and reports through mHandler: 4097 redraws the list
 * and 4098 shows an error text, and both hide the dialog. A chosen row reaches the same handler as
 * message 1.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.resource.QikanListChapterAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.BookChapterInfo;
import com.telrofen.vo.resource.QiKanChapterSearchResult;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendQiKanChapterSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiKanChapterListActivity extends BaseActivity {

    private ListView mListView = null;
    private QikanListChapterAdapter mListAdapter = null;

    /**
     * Filled by mQiKanChapterCallBack in normal mode; a row choice is matched against it by id.
     */
    private ArrayList<QiKanChapterSearchResult> mQiKanChapterSearchResultArrayList = new ArrayList<QiKanChapterSearchResult>();

    /**
     * Filled by mRecommendQiKanChapterCallBack in recommend mode, in the same order as
     * mQIkannameList.
     */
    private ArrayList<RecommendQiKanChapterSearchResult> mRecommendSearchResultArrayList = new ArrayList<RecommendQiKanChapterSearchResult>();

    /**
     * Holds a RecommendbookSearchResult.JourInfo or a QiKanSearchResult.JourInfo, picked in
     * onCreate by the "type" extra; updateData casts it back using the same extra.
     */
    private Object mJourInfo = null;

    /**
     * Set from each journal object while recommend results are parsed, so it ends up holding the
     * title of the last one read. The title of each article's own journal is kept in
     * mQIkannameList at the same index as the article.
     */
    private String mQIkanname;

    /**
     * One entry per recommended article, the title of the journal it came from. For example,
     * journal A with two articles and journal B with one give [A, A, B].
     */
    private ArrayList<String> mQIkannameList = new ArrayList<String>();

    ////////////////////////////////////////////////////////////////////////////
    // 通用

    private Dialog mLoadingDialog   = null;

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity. UI work
     * therefore happens in handleMessage rather than in the HTTP callbacks. Code 1 is a row
     * choice, 4097 a finished load, and 4098 an error whose obj is the text to show.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch(msg.what) {

                case 1 : {

                    // Only messages whose obj is the adapter count as a row choice; the adapter
                    // got this handler in initView.
                    if(msg.obj == mListAdapter) {
                        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
                            Bundle data = msg.getData();
                            // The chosen row arrives as a serialized BookChapterInfo under this
                            // bundle key; only its id is used.
                            BookChapterInfo bookChapterInfo = (BookChapterInfo) data.getSerializable("com.tutor.objecttran.ser");
                            for (int i = 0; i < mRecommendSearchResultArrayList.size(); ++i) {
                                // The first result whose id equals the row's id is opened, and the
                                // break stops the search. If none matches, nothing happens.
                                if (mRecommendSearchResultArrayList.get(i).getId().equals(bookChapterInfo.getId())) {
                                    String Key = "DataStoreId_Key";
                                    DataStoreOpt.getInstance().createDataStore(Key, "Object");
                                    RecommendQiKanChapterSearchResult bookdetail = mRecommendSearchResultArrayList.get(i);
                                    // The journal title is attached here, taken from
                                    // mQIkannameList at the same index as the article.
                                    bookdetail.setQiKanName(mQIkannameList.get(i));
                                    // Every choice reuses the one key "DataStoreId_Key", so each
                                    // newly opened article replaces the object stored for the one
                                    // before. The key name is passed to the detail screen in
                                    // "IntentParam_User1".
                                    DataStoreOpt.getInstance().updateDataStore(Key, bookdetail);
                                    Intent intent = new Intent(QiKanChapterListActivity.this, QiKanChapterDetailActivity.class);
                                    intent.putExtra("IntentParam_User1", Key);
                                    // The mode is passed on, so the detail screen receives a
                                    // RecommendQiKanChapterSearchResult here rather than a
                                    // QiKanChapterSearchResult.
                                    intent.putExtra("type", "BookDetail_RecommendBook");
                                    startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            Bundle data = msg.getData();
                            BookChapterInfo bookChapterInfo = (BookChapterInfo) data.getSerializable("com.tutor.objecttran.ser");
                            for (int i = 0; i < mQiKanChapterSearchResultArrayList.size(); ++i) {
                                if (mQiKanChapterSearchResultArrayList.get(i).getId().equals(bookChapterInfo.getId())) {
                                    String Key = "DataStoreId_Key";
                                    DataStoreOpt.getInstance().createDataStore(Key, "Object");
                                    DataStoreOpt.getInstance().updateDataStore(Key, mQiKanChapterSearchResultArrayList.get(i));
                                    Intent intent = new Intent(QiKanChapterListActivity.this, QiKanChapterDetailActivity.class);
                                    intent.putExtra("IntentParam_User1", Key);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    }
                    // This break leaves the switch; the ones inside the loops only end the search.
                    break;
                }
                case 4097 : {

                    updateQiKanChapterListView();

                    // hide keeps the dialog for later use; onDestroy dismisses it for good.
                    mLoadingDialog.hide();

                    break;
                }
                case 4098 : {

                    String errorStr = (String)msg.obj;

                    Toast.makeText(QiKanChapterListActivity.this, errorStr, Toast.LENGTH_SHORT).show();

                    mLoadingDialog.hide();

                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    // Http回调

    private IHttpRequestListener    mQiKanChapterCallBack       = new IHttpRequestListener() {

        @Override
        public void onSuccess(String content) {

            try {
                JSONObject jsonObject = new JSONObject(content);
                int errorCode = jsonObject.getInt("error_code");
                // On a nonzero error_code or a JSONException an error message is sent, which hides
                // the loading dialog.
                if(errorCode == 0) {

                    JSONArray jsonMachTypes = jsonObject.getJSONArray("content");

                    // The list is emptied before refilling, so a second successful reply replaces
                    // the items instead of appending to them.
                    mQiKanChapterSearchResultArrayList.clear();

                    for(int i=0; i<jsonMachTypes.length(); ++i) {

                        QiKanChapterSearchResult qiKanSearchResult = new QiKanChapterSearchResult();

                        JSONObject jsonTicket = (JSONObject)jsonMachTypes.get(i);

                        qiKanSearchResult.setId(jsonTicket.getString("id"));
                        // "title" becomes TitleC, the text the list later shows; "entitle" is kept
                        // as TitleE.
                        qiKanSearchResult.setTitleC(jsonTicket.getString("title"));
                        qiKanSearchResult.setTitleE(jsonTicket.getString("entitle"));
                        qiKanSearchResult.setJourCode(jsonTicket.getString("jour_code"));
                        qiKanSearchResult.setAuthor(jsonTicket.getString("author"));

                        mQiKanChapterSearchResultArrayList.add(qiKanSearchResult);
                    }

                    Message msg = new Message();
                    msg.what    = 4097;
                    // The handler does not read obj for 4097, so this value only labels the
                    // message.
                    msg.obj     = mQiKanChapterCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    sendLoadErrorMessage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendLoadErrorMessage();
            }
        }

        @Override
        public void onFailure(String errorString) {

            Message msg = new Message();
            msg.what    = 4098;
            msg.obj     = errorString;
            mHandler.sendMessage(msg);
        }
    };
    private IHttpRequestListener mRecommendQiKanChapterCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String content) {

            try {
                JSONObject jsonObject = new JSONObject(content);
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {

                    // The reply nests two levels deep: each entry of "content" has its own
                    // "content" array of journals. Each journal has a "title" and an
                    // "article_list".
                    JSONArray jsonMachTypes = jsonObject.getJSONArray("content");
                    for (int i = 0; i < jsonMachTypes.length(); i++) {
                        JSONArray content1 = jsonMachTypes.getJSONObject(i).getJSONArray("content");
                        for (int k = 0; k < content1.length(); k++) {
                            JSONObject object = content1.getJSONObject(k);
                            mQIkanname = object.getString("title");
                            JSONArray article_list = object.getJSONArray("article_list");
                            // At most 50 articles are taken from each journal; for example, 120
                            // articles give 50 entries and 30 give 30.
                            int len = article_list.length() > 50 ? 50 : article_list.length();
                            for (int j = 0; j < len; j++) {
                                RecommendQiKanChapterSearchResult qiKanSearchResult = new RecommendQiKanChapterSearchResult();

                                JSONObject jsonTicket = article_list.getJSONObject(j);
                                qiKanSearchResult.setId(jsonTicket.getString("id"));
                                qiKanSearchResult.setSystemId(jsonTicket.getString("system_id"));
                                qiKanSearchResult.setTitle(jsonTicket.getString("title"));
                                qiKanSearchResult.setAuthor(jsonTicket.getString("author"));
                                qiKanSearchResult.setJigou(jsonTicket.getString("jigou"));
                                qiKanSearchResult.setKeyWords(jsonTicket.getString("keywords"));
                                qiKanSearchResult.setQi(jsonTicket.getString("qi"));
                                qiKanSearchResult.setContents(jsonTicket.getString("contents"));
                                qiKanSearchResult.setBh(jsonTicket.getString("bh"));
                                qiKanSearchResult.setUrl(jsonTicket.getString("url"));
                                qiKanSearchResult.setPubdate(jsonTicket.getString("pubdate"));

                                // Nothing clears these lists before the loop, so the article and
                                // the journal name are added together to keep both lists the same
                                // length.
                                mRecommendSearchResultArrayList.add(qiKanSearchResult);
                                mQIkannameList.add(mQIkanname);
                            }
                        }
                    }
                }

                // This is sent whatever error_code was, so a nonzero code still redraws the list
                // with its current items and hides the dialog, with no toast.
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mRecommendQiKanChapterCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the articles read before the exception stay in the lists. 4097
                // shows them first, then the error message raises a toast.
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mRecommendQiKanChapterCallBack;
                mHandler.sendMessage(msg);
                sendLoadErrorMessage();
            }
        }

        @Override
        public void onFailure(String errorString) {

            Message msg = new Message();
            msg.what = 4098;
            msg.obj = errorString;
            mHandler.sendMessage(msg);
        }
    };
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_listview);

        // The key under which the calling screen stored the journal-issue object in DataStoreOpt.
        String Key = getIntent().getStringExtra("IntentParam_User1");
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            mJourInfo = (RecommendbookSearchResult.JourInfo) DataStoreOpt.getInstance().getDataStore(Key);
        } else {
            mJourInfo = (QiKanSearchResult.JourInfo) DataStoreOpt.getInstance().getDataStore(Key);
        }

        // initView must run before updateData, since updateData shows mLoadingDialog, which
        // initView creates.
        initData();
        initView();
        updateData();
    }

    private void initData() {

    }

    private void sendLoadErrorMessage() {

        Message msg = new Message();
        msg.what    = 4098;
        // The toast text shown for a nonzero error_code or a parse error.
        msg.obj     = "获取数据失败";
        mHandler.sendMessage(msg);
    }

    private void initView() {

        updateTitle("章节列表");
        updateLeftImageView(R.drawable.com_title_back);

        // The adapter gets mHandler and reports row choices through it as message 1.
        mListAdapter = new QikanListChapterAdapter(this, mHandler);
        mListView = (ListView) findViewById(R.id.activity_cmn_list_listview);
        mListView.setAdapter(mListAdapter);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    private void updateData() {

        // The dialog is shown before the request is queued and hidden by the 4097 or 4098 handler
        // case.
        mLoadingDialog.show();
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            RecommendbookSearchResult.JourInfo info = (RecommendbookSearchResult.JourInfo) mJourInfo;
            HashMap<String, Object> parmas = new HashMap<String, Object>();
            // Recommend mode asks for "get_common_res" with the journal code, year and issue taken
            // from the recommend JourInfo.
            parmas.put("action", "get_common_res");
            parmas.put("type", 1);
            parmas.put("bh", info.getKanCode());
            parmas.put("year", info.getYear());
            parmas.put("qi", info.getQI());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, parmas, mRecommendQiKanChapterCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else {
            HashMap<String, Object> parmas = new HashMap<String, Object>();

            // Normal mode asks for "get_jour_chapter" with the school key and the year, date and
            // code of the issue.
            parmas.put("action", "get_jour_chapter");
            parmas.put("school_bh", TelroFenDefines.School_Key);

            parmas.put("year", ((QiKanSearchResult.JourInfo) mJourInfo).getYear());
            parmas.put("jour_date", ((QiKanSearchResult.JourInfo) mJourInfo).getDate());
            parmas.put("jour_code", ((QiKanSearchResult.JourInfo) mJourInfo).getCode());

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, parmas, mQiKanChapterCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    @Override
    public void onLeftImageViewClicked(View view) {

        finish();
    }

    /**
     * Both branches map results to BookChapterInfo with id, title and author and then replace the
     * adapter's items. Recommend mode uses getTitle and normal mode uses getTitleC.
     */
    private void updateQiKanChapterListView() {
        // 更新期刊列表

        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("BookDetail_RecommendBook")) {
            ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
            for (int i = 0; i < mRecommendSearchResultArrayList.size(); i++) {
                RecommendQiKanChapterSearchResult bookAltitem = mRecommendSearchResultArrayList.get(i);
                BookChapterInfo bookdetail = new BookChapterInfo(bookAltitem.getId(), bookAltitem.getTitle(), bookAltitem.getAuthor());
                bookChapterInfoArrayList.add(bookdetail);
            }
            mListAdapter.removeAll();
            mListAdapter.addItemArrayList(bookChapterInfoArrayList);
            // The adapter is set on the list again after its items are replaced.
            mListView.setAdapter(mListAdapter);
        } else {
            ArrayList<BookChapterInfo> bookChapterInfoArrayList = new ArrayList<BookChapterInfo>();
            for (int i = 0; i < mQiKanChapterSearchResultArrayList.size(); i++) {
                QiKanChapterSearchResult bookAltitem = mQiKanChapterSearchResultArrayList.get(i);
                BookChapterInfo bookdetail = new BookChapterInfo(bookAltitem.getId(), bookAltitem.getTitleC(), bookAltitem.getAuthor());
                bookChapterInfoArrayList.add(bookdetail);
            }
            mListAdapter.removeAll();
            mListAdapter.addItemArrayList(bookChapterInfoArrayList);
            mListView.setAdapter(mListAdapter);
        }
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
        // dismiss rather than hide, so the dialog is fully closed along with the activity; it
        // always exists here, as onCreate builds it in initView.
        mLoadingDialog.dismiss();
    }
}
