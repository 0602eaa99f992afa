package com.gallabex.cmnobject.bll.func;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "cmnobject";

	public static void logI(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
