/*
 * Writes verbose-level log lines for the map library under a caller-chosen tag.
 */
package com.sylevia.indoormap.util;

import android.util.Log;

public class MapLibLog {
	public static void Logv(String tag, String msg) {
		Log.v(tag, msg);
	}
}
