package com.telrofen.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.bll.LoginTask;
import com.telrofen.stub.LibraryApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The account tests' frame: a fresh API stand-in per test, no reader logged in, a wait for the app's HTTP threads. */
public abstract class ServerTestBase {
	protected LibraryApiServer server;
	protected Context context;

	@Before
	public void startServer() {
		server = LibraryApiServer.start(0);
		TelroFenDefines.HttpUrl = server.apiUrl();
		TelroFenDefines.School_Key = TelroFenDefines.School_Seu;
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, null);
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, null);
		JPushInterface.alias = null;
		// the registered handlers outlive a test: a login here must not reach an earlier test's bookshelf
		ReflectionHelpers.setStaticField(HandlerOpt.class, "sInstance", null);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on their own threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs a sample reader in as the app does at start: stored login info, then LoginTask. */
	protected void logIn(String user, String password) {
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", user + "%%" + password);
		new LoginTask(context).execute();
		waitFor("the auto-login", () -> DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key) != null);
	}

	/** Posts a cloud-setting JSON to the stand-in directly, to set up what other devices or pushes would have stored; returns the reply. */
	protected String postCloud(String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + "?action=post_cloud_setting").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		}
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
