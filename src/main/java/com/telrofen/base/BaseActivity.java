/*
 * Base activity that gives subclasses a title bar and an HTTP manager. Each update method finds a
 * title-bar view by id, makes it visible, fills it and attaches one shared click listener. That
 * listener routes clicks by view id to four hooks that do nothing here, so a subclass overrides
 * only the hooks it needs. mContext and mManager are set in onCreate, and getResources is
 * overridden so every resource lookup uses a default configuration.
 */
package com.telrofen.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.ui.base.IBaseTitle;
import com.telrofen.R;

public class BaseActivity extends FragmentActivity implements IBaseTitle {
	protected HttpManager mManager;
	protected Context mContext;

	/**
	 * Only views passed through an update method get this listener, so a hook never fires for a
	 * title view that was never configured.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.title_imagebutton_left) {
				onLeftImageViewClicked(v);
			} else if (v.getId() == R.id.title_imagebutton_right) {
				onRightImageViewClicked(v);
			} else if (v.getId() == R.id.title_textview_left) {
				onLeftTextViewClicked(v);
			} else if (v.getId() == R.id.title_textview_right) {
				onRightTextViewClicked(v);
			}
		}
	};

	protected void updateTitle(final String title) {
		TextView ibview = (TextView) findViewById(R.id.title_textview_title);
		ibview.setText(title);
	}

	/**
	 * The size is applied in raw pixels, so callers pass a pixel value such as one from
	 * getDimensionPixelSize rather than an sp value.
	 */
	protected void updateTitle(final String title, int textSize) {
		TextView ibview = (TextView) findViewById(R.id.title_textview_title);
		ibview.setText(title);
		ibview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	protected void updateLeftImageView(final int id) {
		ImageView imgBtn = (ImageView) findViewById(R.id.title_imagebutton_left);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setImageResource(id);
		imgBtn.setOnClickListener(mOnClickListener);
	}

	protected void updateRightImageView(final int id) {
		ImageView imgBtn = (ImageView) findViewById(R.id.title_imagebutton_right);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setImageResource(id);
		imgBtn.setOnClickListener(mOnClickListener);
	}

	protected void updateLeftTextView(final String content) {
		TextView imgBtn = (TextView) findViewById(R.id.title_textview_left);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setText(content);
		imgBtn.setOnClickListener(mOnClickListener);
	}

	protected void updateRightTextView(final String content) {
		TextView imgBtn = (TextView) findViewById(R.id.title_textview_right);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setText(content);
		imgBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * Returns the view whether or not updateLeftTextView has made it visible.
	 */
	public TextView getLeftTextView() {
		return (TextView) findViewById(R.id.title_textview_left);
	}

	public TextView getRightTextView() {
		return (TextView) findViewById(R.id.title_textview_right);
	}

	@Override
	public void onLeftImageViewClicked(View v) {

	}

	@Override
	public void onRightImageViewClicked(View v) {
	}

	@Override
	public void onLeftTextViewClicked(View v) {

	}

	@Override
	public void onRightTextViewClicked(View v) {
	}

	/**
	 * Each call resets a fresh Configuration to defaults and pushes it into the shared Resources,
	 * so a user's larger system font scale no longer enlarges sp-sized text anywhere in this
	 * activity.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Subclasses can use mManager only after calling super.onCreate; before that it is null.
		mManager = HttpManager.getInstance(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
