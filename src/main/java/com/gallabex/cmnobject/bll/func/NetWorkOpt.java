package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkOpt {

	/**
	 * True when a network of type "WIFI" is connected.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if ("WIFI".equals(info[i].getTypeName()) && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
