/*
 * Reacts to connectivity broadcasts. Losing every network clears the stored session and shows a
 * toast. Having a network with no session starts a LoginTask, so the first broadcast after a
 * reconnect logs in again.
 */
package com.telrofen.bll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.base.TelroFenDefines;

public class NetWorkStateReceiver extends BroadcastReceiver {
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the active network decides here; null means there is no connection of any type.
		netWorkInfo = connectivityManager.getActiveNetworkInfo();

		if (netWorkInfo == null) {
			DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, null);
			Toast.makeText(context, "网络连接断开！", Toast.LENGTH_SHORT).show();
		}

		if (netWorkInfo != null) { // 当前有可用网络
			String strSessionId = (String) DataStoreOpt.getInstance()
					.getDataStore(TelroFenDefines.Session_Key);
			// A stored session means the app is already logged in, so no LoginTask starts.
			if (strSessionId == null) {
				LoginTask loginTask = new LoginTask(mContext);
				loginTask.execute();
			}
		}
	}
}
