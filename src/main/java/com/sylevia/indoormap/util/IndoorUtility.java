/*
 * Device helpers for the indoor map: reading the IMEI and converting density-independent pixels to
 * pixels.
 */
package com.sylevia.indoormap.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IndoorUtility {

	/**
	 * The device's IMEI, or "" when it may not be read.
	 */
	public static String GetIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei != null ? imei : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5, where truncation alone would give 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
