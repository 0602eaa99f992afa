/*
 * Callback for delivering a result bundle and request code, along with the fragment, to a
 * listener.
 */
package com.telrofen.indoormap;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface BackListener {
	void onFragmentBackResult(Bundle arguments, int requestCode,
                              Fragment fragment);
}
