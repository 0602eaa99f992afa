/*
 * Runs the app headless to show its first screen. main sets up the servers, publishes their URLs
 * as system properties, then hands control to JUnit, which runs Window.run inside Robolectric's
 * sandbox. run reads those properties back into the app's static URL settings, fakes Wi-Fi and
 * starts the chosen Activity. It pumps the main looper until the visible texts stop changing, then
 * prints them and draws the window to a PNG. The properties are the only channel between the two
 * halves, so main must set them before runClasses.
 */
package com.telrofen.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrofen.base.TelroFenDefines;
import com.sylevia.indoormap.util.IndoorServer;
import com.telrofen.stub.IndoorMapServer;
import com.telrofen.stub.LibraryApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the replacement library API server (unless -Dstart.server names
 * another address) and the indoor-map server, points the app at them, then runs the manifest's
 * launcher Activity in Robolectric, waits until its first screen has loaded, prints the visible texts and writes
 * target/start.png. The phone is on a connected Wi-Fi network. Settings: -Dstart.server=URL of api.php,
 * -Dstart.school=school key (default seu), -Dstart.activity=a declared Activity to run instead of the launcher.
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		LibraryApiServer server = null;
		String api = System.getProperty("start.server", "");
		if (api.isEmpty()) {
			// The port comes from start.port, or 0 when that property is unset or not a number.
			server = LibraryApiServer.start(Integer.getInteger("start.port", 0));
			api = server.apiUrl();
		}
		// Written back even when it was given, so Window.run always reads the address to use from
		// this one property.
		System.setProperty("start.server", api);
		IndoorMapServer indoor = IndoorMapServer.start(0);
		System.setProperty("start.indoor", indoor.url());
		Result result = JUnitCore.runClasses(Window.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (server != null) {
			server.stop();
		}
		indoor.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the launcher Activity in Robolectric's sandbox (not a test: the host's part). */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Window {
		@Test
		public void run() throws Exception {
			String api = System.getProperty("start.server");
			TelroFenDefines.School_Key = System.getProperty("start.school", TelroFenDefines.School_Seu);
			TelroFenDefines.HttpUrl = api;
			TelroFenDefines.DouBanUrl = api.replaceFirst("api\\.php$", "douban/isbn/");
			IndoorServer.IndoorMapUrl = System.getProperty("start.indoor");

			Context context = RuntimeEnvironment.getApplication();
			onWifi(context);
			String name = System.getProperty("start.activity", "");
			Intent launcher = name.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName()) : new Intent().setClassName(context, name);
			// The first match wins; if nothing resolves, get(0) throws and the run ends as a
			// failure reported by main.
			ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
			launcher.setClassName(context, info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// setup drives the Activity through create, start and resume and makes it visible, so
			// its decor view is attached before the loop below reads it.
			Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

			View decor = activity.getWindow().getDecorView();
			String shown = "";
			long settled = System.currentTimeMillis();
			long deadline = settled + 20000;
			// Stops once the visible text has stayed the same for 2 s, or after 20 s at most;
			// texts that last change at 3.4 s end the loop near 5.4 s.
			while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - settled < 2000) {
				shadowOf(Looper.getMainLooper()).idle();
				String now = String.join("\n", texts(decor, new ArrayList<String>()));
				if (!now.equals(shown)) {
					shown = now;
					settled = System.currentTimeMillis();
				}
				Thread.sleep(100);
			}
			System.out.println("== " + activity.getClass().getName() + " (school " + TelroFenDefines.School_Key + ")");
			System.out.println(shown);

			// Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height,
			// as with a window that was never laid out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// A relative path, so it lands under the working directory; the target directory must
			// already exist or the stream cannot be opened.
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== window: " + png.getAbsolutePath());
		}

		/** Presents a connected Wi-Fi network, the active one, as on a phone on Wi-Fi. */
		public static void onWifi(Context context) {
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			// NetworkInfo.getTypeName returns this field, so code that checks the network type by
			// name also sees Wi-Fi.
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			network.setActiveNetworkInfo(wifi);
		}

		private static List<String> texts(View view, List<String> into) {
			// isShown is false when this view or any ancestor is not visible, so a hidden branch
			// is skipped whole.
			if (!view.isShown()) {
				return into;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				into.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts(((ViewGroup) view).getChildAt(i), into);
				}
			}
			return into;
		}
	}
}
