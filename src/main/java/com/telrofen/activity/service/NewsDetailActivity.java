/*
 * Shows one news item's HTML body in a WebView. onCreate reads a NewsSearchResult from
 * DataStoreOpt using the store id passed as an intent extra. initView then takes one of two paths
 * by school key: it either asks the server for the detail or reuses the content already held by
 * the result. If the key is in neither group, nothing is loaded. The HTTP callback writes the
 * parsed HTML into mNewDetailContent and posts message 4097 or 4098 to mHandler. The handler then
 * renders the content, or shows a toast, and hides the loading dialog.
 */
package com.telrofen.activity.service;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.NewsSearchResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

    /**
     * HTML that updateNewsDetail renders; filled either by mCallBack or copied from
     * mNewsSearchResult, and empty until one of those runs.
     */
    private String mNewDetailContent = "";
    private NewsSearchResult mNewsSearchResult = null;
    private WebView mWebView = null;
    private Dialog mLoadingDialog = null;

    /**
     * Created on the activity's thread, so the rendering and toasts posted from mCallBack run
     * there; 4097 means the content is ready and 4098 carries an error string in msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 4097:
                    updateNewsDetail();
                    // Only hidden here; the dialog is dismissed for good in onDestroy.
                    mLoadingDialog.hide();
                    break;

                case 4098:
                    String obj = (String) msg.obj;
                    ToastOpt.CreateToast(NewsDetailActivity.this, obj);
                    mLoadingDialog.hide();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Expects JSON with an integer error_code, where 0 means success, and a content array of
     * objects that each have a content string.
     */
    private IHttpRequestListener mCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject result = new JSONObject(response);

                int error = result.getInt("error_code");
                if (error == 0) {
                    JSONArray files = result.getJSONArray("content");
                    // Each element overwrites the field, so with several elements only the last
                    // one's content is shown; an empty array leaves the previous value (initially
                    // "") and the WebView loads that.
                    for(int i = 0; i < files.length(); i++){
                        JSONObject infoJsonObject = (JSONObject) files.get(i);
                        mNewDetailContent = infoJsonObject.getString("content");
                    }
                    mHandler.sendEmptyMessage(4097);
                    return;
                }

                // 接口返回有问题
                onFailure("信息获取失败！");

            } catch (JSONException e) {
                // Malformed JSON or a missing key takes the same failure path as a non-zero
                // error_code, so the user sees one message for both.
                onFailure("信息获取失败！");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            // The error text travels in msg.obj and is cast back to String in handleMessage.
            Message message = new Message();
            message.what = 4098;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
        }
    };


    /*************************************************************************************/
    // Life Circle
    //**********************************************************************************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_webview);

        // The extra holds a DataStoreOpt id, not the object; NewsFragment stores the tapped item
        // under "DataStoreId_Key" and passes that id. The cast assumes the stored value is a
        // NewsSearchResult.
        String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
        mNewsSearchResult = (NewsSearchResult) DataStoreOpt.getInstance().getDataStore(dataStoreId);

        initData();
        initView();
    }

    private void initData() {


    }

    private void initView() {

        // Requires the store lookup above to have returned an item, since its title and content or
        // URL are read here and later.
        updateTitle(mNewsSearchResult.getTitle());
        updateLeftImageView(R.drawable.com_title_back);


        mWebView = (WebView) findViewById(R.id.activity_cmn_webview_webview);

        // Created before either branch because queryNewsDetail shows it immediately.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(NewsDetailActivity.this);

        // Schools in this group get the detail from the server; the list entry's URL identifies
        // the article.
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Seu)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Jlxy)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Ccsu)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)
                ){
            queryNewsDetail();
        }else if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Shift)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njupt)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Njc)
                ||TelroFenDefines.School_Key.equals(TelroFenDefines.School_Yzu)
                ){
            // Schools in this group already received the full body with the list, so it is
            // rendered at once without a request.
            mNewDetailContent = mNewsSearchResult.getContent();
            updateNewsDetail();
        }
    }


    /*************************************************************************************/
    // Data Flush
    //**********************************************************************************//
    private void queryNewsDetail() {

        mLoadingDialog.show();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("action", "get_news_detail");
        requestParams.put("school_bh", TelroFenDefines.School_Key);
        // The same three values go either into the parameter map or, for Nju, straight into the
        // URL.
        requestParams.put("url", mNewsSearchResult.getUrl());

        HttpRequestInfo httpRequestInfo = null;
        // For Nju the query string is built by hand with an empty parameter map, and the url value
        // is appended as is.
        if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nju)){
            String urlPathAddress = TelroFenDefines.HttpUrl
                    + "?school_bh=" + TelroFenDefines.School_Key
                    + "&url=" + mNewsSearchResult.getUrl()
                    + "&action=get_news_detail";

            httpRequestInfo = new HttpRequestInfo(urlPathAddress, new HashMap<String, String>(), mCallBack);
        }else{
            httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, requestParams, mCallBack);
        }
        // The request runs on the shared HttpRequestThread queue; the result comes back through
        // mCallBack.
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }



    /*************************************************************************************/
    // Data Flush
    //**********************************************************************************//
    private void updateNewsDetail() {
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Renders the string as UTF-8 HTML with no base URL or history URL.
        mWebView.loadDataWithBaseURL(null, mNewDetailContent, "text/html", "UTF-8", null);
    }

    /*************************************************************************************/
    // Overrides
    //**********************************************************************************//
    @Override
    public void onLeftImageViewClicked(View view) {
        // The title bar's back icon closes this screen.
        finish();
    }


    /*************************************************************************************/
    // App Life cycle
    //**********************************************************************************//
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
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
