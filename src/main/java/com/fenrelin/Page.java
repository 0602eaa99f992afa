/*
 * Indexed access to, and removal of, a page's child views.
 */
package com.fenrelin;

import android.view.View;

interface Page {
	 View getChildOnPageAt(int i);
	 int getPageChildCount();
	 int indexOfChildOnPage(View v);
	 void removeAllViewsOnPage();
	 void removeViewOnPageAt(int i);
}
