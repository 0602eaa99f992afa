package com.telrofen.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.stub.LibraryApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement API server for each test, the app pointed at it, and helpers to wait for the app's HTTP threads.
 */
public abstract class ResourceTestBase {
	protected LibraryApiServer server;

	@Before
	public void startServer() {
		server = LibraryApiServer.start(0);
		TelroFenDefines.School_Key = TelroFenDefines.School_Seu;
		TelroFenDefines.HttpUrl = server.apiUrl();
		TelroFenDefines.DouBanUrl = server.baseUrl() + "douban/isbn/";
		// the data store outlives a test: each starts logged out
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, null);
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, null);
		// covers and PDFs are fetched off Wi-Fi only with this setting
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "SharedPreferences_PicdownloadSetting", "Const_PicDownloadSetting_Can");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs the sample reader in on the server and stores what the app's login stores. */
	protected void logIn() throws Exception {
		InputStream in = new URL(server.apiUrl() + "?action=login&school_bh=seu&user_name=213130001&password=123456").openStream();
		String session = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("session");
		DataStoreOpt.getInstance().createDataStore(TelroFenDefines.Session_Key, "Object");
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, session);
		DataStoreOpt.getInstance().createDataStore(TelroFenDefines.User_Key, "Object");
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.User_Key, "213130001");
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "SharedPreferences_LoginInfo", "213130001%%123456");
	}

	/** Runs the main looper until the condition holds (the app's HTTP threads post back to it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(what, condition.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Starts the activity the given one started last, as the system would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("an activity was started", next != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The visible texts of a view tree. */
	protected static List<String> texts(View view) {
		List<String> into = new ArrayList<String>();
		collect(view, into);
		return into;
	}

	private static void collect(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
