/*
 * Shows the signed-in user's account records in a plain ListView. On creation it reads the session
 * from DataStoreOpt. Without a session it shows the no-network panel and sends nothing; with one
 * it shows the loading dialog and queues a single "get_account_record" request on
 * HttpRequestThread. mCallBack parses the reply into mSearchResultArrayList and posts code 4097 or
 * 4098 to mHandler. The handler then hides the dialog and either refills the adapter or reveals
 * the no-network panel.
 */
package com.telrofen.activity.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.adapter.account.BillsListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.BillsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsListActivity extends BaseActivity{
    private ListView mListView = null;
    private BillsListAdapter mListAdapter = null;
    /**
     * Cleared at the start of each success callback, so it holds rows from the latest reply only.
     */
    private ArrayList<BillsSearchResult> mSearchResultArrayList = new ArrayList<BillsSearchResult>();
    private LinearLayout mLinearLayout = null;
    private Dialog mLoadingDialog = null;
    /**
     * A reply with error_code 0 posts 4097. A non-zero code or any JSONException goes through
     * onFailure and posts 4098 with the fixed failure text.
     */
    private IHttpRequestListener mCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            try {
                // Cleared before parsing. If parsing then throws, the partial rows stay here, but
                // the 4098 path never pushes them to the adapter.
                mSearchResultArrayList.clear();
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("error_code") == 0) {
                    JSONArray jsonArray = obj.getJSONArray("content");
                    // Each element needs all six string keys. A missing one makes getString throw,
                    // and the whole reply is reported as a failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BillsSearchResult searchResult = new BillsSearchResult();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        searchResult.setJssj(jsonObject.getString("jssj"));
                        searchResult.setJsxm(jsonObject.getString("jsxm"));
                        searchResult.setTk(jsonObject.getString("tk"));
                        searchResult.setJk(jsonObject.getString("jk"));
                        searchResult.setJsfs(jsonObject.getString("jsfs"));
                        searchResult.setPjh(jsonObject.getString("pjh"));
                        mSearchResultArrayList.add(searchResult);
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    // The listener itself rides in msg.obj so the handler can check by identity
                    // who posted the success.
                    msg.obj = mCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure("请求失败！");
                }
            } catch (JSONException e) {
                onFailure("请求失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Both branches hide the loading dialog. initView creates that dialog before the first request
     * is queued.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String szMsg = null;
            switch (msg.what) {
                case 4097:
                    //请求成功 更新UI
                    mRelativeLayout.setVisibility(View.GONE);
                    // The no-network panel is hidden on any 4097, but only a success posted by
                    // mCallBack refreshes the list.
                    if (msg.obj == mCallBack) {
                        mLoadingDialog.hide();
                        updateListView();
                    }
                    break;
                case 4098:
                    //请求失败 显示无网络提示
                    szMsg = (String) msg.obj;
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    mLoadingDialog.hide();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Declared after mHandler, but it is read only by the handler or by queryListView, and both
     * run after initView assigns it.
     */
    private RelativeLayout mRelativeLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_listview);
        initData();
        initView();
    }

    private void initData() {

    }

    private void initView() {
        updateTitle("账目清单");
        updateLeftImageView(R.drawable.com_title_back);

        mListAdapter = new BillsListAdapter(this, mHandler);
        mListView = (ListView) findViewById(R.id.activity_cmn_list_listview);
        mListView.setAdapter(mListAdapter);

        mLinearLayout = (LinearLayout) findViewById(R.id.activity_account_billlist_relativelayout_noresult);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork);

        // The dialog must exist before queryListView runs below, since that call shows it and the
        // handler later hides it.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);

        queryListView();
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    private void queryListView() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        String szSession = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // With no session stored, no request is sent and the loading dialog is never shown, so
        // only the no-network panel appears.
        if (szSession == null){
            mRelativeLayout.setVisibility(View.VISIBLE);
        }else {
            mLoadingDialog.show();
            data.put("action", "get_account_record");
            data.put("school_bh", TelroFenDefines.School_Key);
            data.put("session", szSession);

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, data, mCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    private void updateListView() {
        // An empty reply leaves the adapter's existing rows untouched and just shows the no-result
        // layout.
        if (mSearchResultArrayList.size() > 0) {
            mListAdapter.removeAll();
            mListAdapter.addItemArrayList(mSearchResultArrayList);
            mListAdapter.notifyDataSetChanged();
            mLinearLayout.setVisibility(View.GONE);
        }else {
            mLinearLayout.setVisibility(View.VISIBLE);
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
        // The handler only calls hide(), so the dialog is dismissed here before the activity goes
        // away.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
