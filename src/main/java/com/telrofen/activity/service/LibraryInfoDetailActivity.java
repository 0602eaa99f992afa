package com.telrofen.activity.service;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * Shows one library-information item as NewsDetailActivity shows an article. The item arrives
 * under the DataStoreOpt key in IntentParam_User1 with the title as id and the HTML as display name.
 */
public class LibraryInfoDetailActivity extends BaseActivity {
	private SimpleListItem mSimpleListItem = null;
	private WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmn_webview);

		String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
		mSimpleListItem = (SimpleListItem) DataStoreOpt.getInstance().getDataStore(dataStoreId);

		updateTitle(mSimpleListItem.getId());
		updateLeftImageView(R.drawable.com_title_back);
		mWebView = (WebView) findViewById(R.id.activity_cmn_webview_webview);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.loadDataWithBaseURL(null, mSimpleListItem.getDisplayName(), "text/html", "UTF-8", null);
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}
}
