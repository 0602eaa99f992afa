/*
 * Same callback shape as in the parent package: a result bundle and request code delivered with
 * the fragment.
 */
package com.telrofen.indoormap.Interface;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface BackListener {
	void onFragmentBackResult(Bundle arguments, int requestCode,
                              Fragment fragment);
}
