/*
 * Drives a shared title bar for fragments. Subclasses pass their root view to the update methods
 * to set the title and show the left and right image or text buttons. Each button shown gets the
 * one shared listener, which routes clicks to four hooks that subclasses override. Page start and
 * end are also reported to Umeng analytics on resume and pause.
 */
package com.telrofen.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.base.IBaseTitle;
import com.telrofen.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements IBaseTitle {

	/**
	 * One listener serves all four title controls: the switch on the clicked view's id picks the
	 * hook, and any other id does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_imagebutton_left:
				onLeftImageViewClicked(view);
				break;
			case R.id.title_imagebutton_right:
				onRightImageViewClicked(view);
				break;
			case R.id.title_textview_left:
				onLeftTextViewClicked(view);
				break;
			case R.id.title_textview_right:
				onRightTextViewClicked(view);
				break;
			}

		}
	};

	/**
	 * Only sets the text, without changing visibility or adding a listener; findViewById returns
	 * null if the layout lacks this id, and setText would then throw.
	 */
	protected void updateTitle(View view, String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_textview_title);
		tvTitle.setText(title);
	}

	protected void updateLeftImageView(View view, int drawableId) {
		ImageView imageView = (ImageView) view.findViewById(R.id.title_imagebutton_left);
		// Forcing VISIBLE shows the button whatever its layout state, and since the listener is
		// attached only here, a button never passed through one of these methods reaches no hook.
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(drawableId);
		imageView.setOnClickListener(mOnClickListener);
	}

	protected void updateRightImageView(View view, int drawableId) {
		ImageView imageView = (ImageView) view.findViewById(R.id.title_imagebutton_right);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(drawableId);
		imageView.setOnClickListener(mOnClickListener);
	}

	protected void updateLeftTextView(View view, String string) {
		TextView textview = (TextView) view.findViewById(R.id.title_textview_left);
		textview.setVisibility(View.VISIBLE);
		textview.setText(string);
		textview.setOnClickListener(mOnClickListener);
	}

	protected void updateRightTextView(View view, String string) {
		TextView textview = (TextView) view.findViewById(R.id.title_textview_right);
		textview.setVisibility(View.VISIBLE);
		textview.setText(string);
		textview.setOnClickListener(mOnClickListener);

	}

	/**
	 * Empty by default, so a subclass overrides only the hooks for the buttons it shows.
	 */
	@Override
	public void onLeftImageViewClicked(View view) {
	}

	@Override
	public void onRightImageViewClicked(View view) {
	}

	@Override
	public void onLeftTextViewClicked(View view) {
	}

	@Override
	public void onRightTextViewClicked(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the simple class name, so "com.telrofen.ui.HomeFragment" gives "HomeFragment".
		// onPause sends the same name, so page start and end pair up.
		MobclickAgent.onPageStart(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
	}
}
