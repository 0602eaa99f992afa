package com.gallabex.cmnobject.ui.base;

import android.view.View;

/**
 * Click hooks of the shared title bar; the base activities and fragments call them by view id.
 */
public interface IBaseTitle {
	void onLeftImageViewClicked(View v);

	void onRightImageViewClicked(View v);

	void onLeftTextViewClicked(View v);

	void onRightTextViewClicked(View v);
}
