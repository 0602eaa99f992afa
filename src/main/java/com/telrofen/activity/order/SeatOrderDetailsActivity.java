/*
 * Hosts a WebView that loads one of two reservation pages, chosen by the intent extra, and shows
 * load progress in the title. initViews reads the extra, sets a progress title, and enables
 * JavaScript and zoom with the on-screen controls hidden. It attaches the clients before loading.
 * The chrome client rewrites the title on each progress update and replaces it with the extra, or
 * a default, at 100%. The back key walks WebView history before leaving, while the title-bar back
 * icon finishes at once.
 */
package com.telrofen.activity.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

public class SeatOrderDetailsActivity extends BaseActivity {
    private final String MAIN_ORDER = "主馆座位预约";
    private final String NORTH_ORDER = "北馆座位预约";

    private final String MAIN_ORDER_URL = "http://library.example/do/list.php?fid=37";
    private final String NORTH_ORDER_URL = "http://library.example/do/list.php?fid=176";

    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cmn_webview);

        initViews();
    }

    private void initViews() {
        // Declared final so the anonymous chrome client can read it; it is null when the extra is
        // absent.
        final String title = getIntent().getStringExtra("IntentParam_User1");
        updateTitle("Loading...  0%");
        updateLeftImageView(R.drawable.com_title_back);

        mWebView = (WebView) findViewById(R.id.activity_cmn_webview_webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays enabled while the zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当WebView需要装载一个页面时，这个方法就会被调用。
                return false;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateTitle("Loading...  " + newProgress + "%");
                // For example, 40 shows "Loading...  40%". At 100 that text is replaced by the
                // title, or by the default when the extra is null or empty.
                if (100 == newProgress) {
                    updateTitle(!TextUtils.isEmpty(title) ? title : "座位预约");
                }
            }

        });

        // Compared by value; a null title or any other text falls through to the main URL.
        if (MAIN_ORDER.equals(title)) {
            mWebView.loadUrl(MAIN_ORDER_URL);
        } else if (NORTH_ORDER.equals(title)) {
            mWebView.loadUrl(NORTH_ORDER_URL);
        } else {
            mWebView.loadUrl(MAIN_ORDER_URL);
        }

    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean boolRet;

        // The key is consumed only when the WebView has history. Otherwise it goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            boolRet = true;
        } else {
            boolRet = super.onKeyDown(keyCode, event);
        }
        return boolRet;
    }
}
