/*
 * Never consumes a key: it reads the view's configuration and returns false, so events propagate.
 */
package com.fenrelin;

import android.view.KeyEvent;
import android.view.View;

class HotseatIconKeyEventListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
    	v.getResources().getConfiguration();
    	return false;
	}
}
