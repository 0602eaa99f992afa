/*
 * Shows the about screen: it sets the title and the back icon, fills the version label with the
 * app name and the package's versionName, and closes when the back icon is tapped.
 */
package com.telrofen.activity.account;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * 关于：the app's name and version, opened from the settings screens.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		updateTitle("关于");
		updateLeftImageView(R.drawable.com_title_back);

		// Starts empty so the label still reads "<app name> V" if the package lookup fails; with
		// versionName 1.2 it reads "<app name> V1.2".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionTextView = (TextView) findViewById(R.id.activity_about_textview_version);
		versionTextView.setText(getString(R.string.app_name) + " V" + version);
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}
}
