/*
 * Sends a message to the platform log at verbose level under the given tag.
 */
package com.sylevia.indoormap.util;

import android.util.Log;

public class LogHelper {
	public static void print(String tag, String msg) {
		Log.v(tag, msg);
	}
}
