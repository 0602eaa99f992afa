/*
 * Calls NetWorkStateReceiver.onReceive directly with a connectivity change. With a network, the
 * stored login details lead to a login whose session and user name land in DataStoreOpt. With no
 * network, the session is dropped at once and a toast is shown.
 */
package com.telrofen.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.base.TelroFenDefines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Auto-login (LoginTask) when the network comes back, and the session dropped when it goes. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest extends ServerTestBase {

	@Test
	public void networkBackLogsInAgainAndNetworkLostDropsTheSession() {
		// Three fields split by %%; the first is the user name expected under User_Key.
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456%%张三");
		// Robolectric starts with an active network, so this call takes the connected path.
		new NetWorkStateReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The login finishes after onReceive returns, so the session key is waited for.
		waitFor("the login", () -> DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key) != null);
		assertEquals("213130001", DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no active network makes the next call take the disconnected path.
		shadowOf(cm).setActiveNetworkInfo(null);
		new NetWorkStateReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// There is no wait here: the session is removed during onReceive itself.
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key));
		assertEquals("网络连接断开！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkBackLogsInWithTheVerifyCodeForJlxy() {
		// Only the school key differs, and the same stored details must produce the same session
		// and user under School_Jlxy.
		TelroFenDefines.School_Key = TelroFenDefines.School_Jlxy;
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456%%张三");
		new NetWorkStateReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the jlxy login with its verify code", () -> DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key) != null);
		assertEquals("213130001", DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
	}
}
