/*
 * Robolectric tests for the version update screen: the release check with its DownloadManager
 * download and CompleteReceiver, and the beta check that depends on the stored reader. open stores
 * the login string and then builds the activity, so each test chooses which reader is asking.
 * updateDialog picks the visible dialog that has a title view, which sets it apart from the
 * untitled loading dialog.
 */
package com.telrofen.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.R;
import com.telrofen.activity.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Version update (release and beta), the download it starts and the receiver that reports it. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest extends ServerTestBase {

	private VersionUpdateActivity open(String loginInfo) {
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", loginInfo);
		return Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
	}

	/** The update dialog shown last (the loading dialog has no title). */
	private static Dialog updateDialog() {
		// Keeps overwriting found, so the last matching dialog in shown order wins; the result is
		// null when none match.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.dialog_normal_ask_title) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private static String dialogTitle() {
		Dialog dialog = updateDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_normal_ask_title)).getText().toString();
	}

	@Test
	public void newerReleaseIsOfferedAndDownloaded() {
		// An empty login string means no reader is logged in, and the release check still runs.
		VersionUpdateActivity activity = open("");
		assertEquals("V1.8.5", ((TextView) activity.findViewById(R.id.avu_tv_version)).getText().toString());
		activity.findViewById(R.id.avu_ll_update_version).performClick();
		// The screen shows V1.8.5 and the server offers V4.8.6, so the dialog offers the update.
		waitFor("the update dialog", () -> "发现新版本V4.8.6".equals(dialogTitle()));

		updateDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor("the download", () -> downloads.getRequestCount() == 1);
		// The download address is built from the test server's base URL.
		assertEquals(server.baseUrl() + "files/library_186.apk", shadowOf(downloads.getRequest(0)).getUri().toString());

		// Simulates the completion broadcast for download id 0.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		try {
			new CompleteReceiver().onReceive(context, done);
		} catch (UnsupportedOperationException e) {
			// Robolectric's DownloadManager cursor has no getColumnCount; the report comes before it.
		}
		assertEquals("下载完成了,点击通知栏进行安装", ShadowToast.getTextOfLatestToast());
		// A notification click is answered with a still-downloading toast.
		new CompleteReceiver().onReceive(context, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		assertEquals("正在下载....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void betaOnlyForItsTesters() {
		// The first stored reader is refused the beta; the second reader's login gets the beta
		// dialog.
		VersionUpdateActivity activity = open("213130001%%123456%%张三");
		activity.findViewById(R.id.avu_ll_update_bata).performClick();
		waitFor("the refusal", () -> "抱歉您没有此权限！".equals(ShadowToast.getTextOfLatestToast()));

		VersionUpdateActivity tester = open("213130002%%654321%%李四");
		tester.findViewById(R.id.avu_ll_update_bata).performClick();
		waitFor("the beta dialog", () -> "发现最新测试版本V4.9.0 beta".equals(dialogTitle()));
		assertTrue(updateDialog().isShowing());
	}
}
