package com.telrofen.activity.resource;

import android.os.Bundle;
import android.view.View;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * Thesis download page, opened without extras from the thesis detail ("论文下载地址"): tells the
 * reader where the full text of a thesis is downloaded.
 */
public class LunWenDownloadURLActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_lunwen_downloadurl);
		updateTitle(getString(R.string.journal_lunwen_download_title));
		updateLeftImageView(R.drawable.com_title_back);
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}
}
