/*
 * Tests HomeActivity against the local API server set up by ServerTestBase. The first test checks
 * that stored login info leads to an auto-login and a push alias, that the tabs match the school
 * key, that the version check shows an update dialog whose OK button queues a DownloadManager
 * request, and that the back key goes to the home screen. The second test changes the static
 * School_Key before building each activity. ServerTestBase sets School_Key back to School_Seu
 * before every test.
 */
package com.telrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.R;
import com.telrofen.activity.account.AccountFragment;
import com.telrofen.activity.account.SettingFragment;
import com.telrofen.activity.order.OrderServiceFragment;
import com.telrofen.activity.resource.ResourceFragment;
import com.telrofen.base.TelroFenDefines;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The start screen: the school's tabs, the version check with its download, auto-login and the push alias. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {

	/**
	 * Reads the text of each tab indicator in tab order.
	 */
	private static List<String> labels(HomeActivity home) {
		TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			labels.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tabitem_vertical_imagetext_textview)).getText().toString());
		}
		return labels;
	}

	/**
	 * FragmentTabHost swaps the fragment in this container when the tab changes, so this returns
	 * the fragment of the current tab.
	 */
	private static Object shownTab(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/**
	 * Returns the first dialog still showing that has the ask-title view, or null while none has
	 * appeared, so waitFor can poll it.
	 */
	private static Dialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.dialog_normal_ask_title) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void startShowsTheTabsLogsInSetsTheAliasAndOffersTheUpdate() {
		// Stored as user%%password%%name before the activity is built, because the start sequence
		// reads it.
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456%%张三");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(List.of("资源", "书架", "新闻", "我的"), labels(home));
		assertTrue(shownTab(home) instanceof ResourceFragment);
		// Checked without waiting, so the alias is set during setup: the "seu" school prefix
		// followed by the reader number.
		assertEquals("seu213130001", JPushInterface.alias);
		waitFor("the auto-login", () -> "213130001".equals(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key)));

		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the account tab", () -> shownTab(home) instanceof AccountFragment);

		// The dialog only appears once the version check has been answered by the server, on
		// another thread.
		waitFor("the update dialog", () -> updateDialog() != null);
		assertEquals("发现新版本V4.8.6", ((TextView) updateDialog().findViewById(R.id.dialog_normal_ask_title)).getText().toString());
		updateDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor("the download", () -> downloads.getRequestCount() == 1);
		// The APK URL is built on the server's base URL, so the download is expected from this
		// server.
		assertEquals(server.baseUrl() + "files/library_186.apk", shadowOf(downloads.getRequest(0)).getUri().toString());

		// Back starts an intent with the home category instead of just closing the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void otherSchoolsGetTheirTabs() {
		// School_Shift has five tabs, so index 3 is "服务", the seat-booking fragment.
		TelroFenDefines.School_Key = TelroFenDefines.School_Shift;
		HomeActivity shift = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(List.of("资源", "书架", "资讯", "服务", "我的"), labels(shift));
		((FragmentTabHost) shift.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the seat-booking tab", () -> shownTab(shift) instanceof OrderServiceFragment);

		// On School_Ccsu the same index 3 is "设置".
		TelroFenDefines.School_Key = TelroFenDefines.School_Ccsu;
		HomeActivity ccsu = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(List.of("资源", "书架", "新闻", "设置"), labels(ccsu));
		((FragmentTabHost) ccsu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the setting tab", () -> shownTab(ccsu) instanceof SettingFragment);
	}
}
