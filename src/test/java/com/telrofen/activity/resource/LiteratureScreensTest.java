/*
 * Drives the literature (文献) and thesis (论文) screens against the test server, reusing the static
 * helpers of `JournalScreensTest`. The literature test goes from picking a database on the search
 * screen through the result list to the detail screen's mail, collect and PDF actions. The thesis
 * test picks a thesis kind, opens a thesis's full text and its download page, then replays the
 * search from the history list. PDFs are written to a temporary folder through the static
 * `Const_Cache_Dir`, which is restored after each test.
 */
package com.telrofen.activity.resource;

import static com.telrofen.activity.resource.JournalScreensTest.confirmDialog;
import static com.telrofen.activity.resource.JournalScreensTest.next;
import static com.telrofen.activity.resource.JournalScreensTest.open;
import static com.telrofen.activity.resource.JournalScreensTest.pullList;
import static com.telrofen.activity.resource.JournalScreensTest.rows;
import static com.telrofen.activity.resource.JournalScreensTest.tap;
import static com.telrofen.activity.resource.JournalScreensTest.text;
import static com.telrofen.activity.resource.JournalScreensTest.waitForPosts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.R;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.base.TelroFenDefines;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Literature (文献) and theses (论文) against the API stand-in: database picker, search, detail, mail, collect, PDF. */
@RunWith(RobolectricTestRunner.class)
public class LiteratureScreensTest extends ServerTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final String cacheDir = TelroFenDefines.Const_Cache_Dir;

	@After
	public void restoreCacheDir() {
		TelroFenDefines.Const_Cache_Dir = cacheDir;
	}

	/**
	 * Searches the view and all its descendants, depth first, for a `TextView` whose whole text
	 * equals the given string.
	 */
	private static boolean holdsText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the row that shows the text. */
	private static void tapRow(ListView list, String text) {
		// Picks the first row whose view tree shows the exact text, so a test does not depend on
		// row order. Fails if no row matches.
		for (int i = 0; i < rows(list); i++) {
			if (holdsText(list.getAdapter().getView(i, null, list), text)) {
				tap(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private SearchActivity search(String bookKey, String keyword) {
		// Opens the search screen in the mode given by the book key and types the keyword without
		// starting the search.
		SearchActivity search = open(SearchActivity.class, new Intent(context, SearchActivity.class).putExtra(TelroFenDefines.Book_Key, bookKey));
		((EditText) search.findViewById(R.id.activity_resource_search_edittext_search)).setText(keyword);
		return search;
	}

	@Test
	public void literatureFromPickedDatabaseToMailCollectAndPdf() {
		TelroFenDefines.Const_Cache_Dir = folder.getRoot().getPath() + "/";
		logIn("213130001", "123456");
		SearchActivity search = search(TelroFenDefines.Book_WenXian, "研究");
		TextView database = search.findViewById(R.id.activity_resource_search_textview_selectsub);
		// The search screen loads its database list on opening and shows 中国知网 once that list is
		// in.
		waitFor("the databases", () -> database.getText().toString().equals("中国知网"));
		search.findViewById(R.id.activity_resource_search_layout_bookkind).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof WenXianDBDialog);
		// The database dialog has two lists. Tapping a field in the type list fills the item list,
		// which holds 2 databases for 电子信息.
		tapRow(picker.findViewById(R.id.dialog_resource_wenxiandb_listview_type), "电子信息");
		ListView databases = picker.findViewById(R.id.dialog_resource_wenxiandb_listview_item);
		assertEquals(2, rows(databases));
		tapRow(databases, "IEEE Xplore");
		assertEquals("IEEE Xplore", database.getText().toString());

		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Activity list = next(search);
		assertTrue(list instanceof WenXianListActivity);
		ListView results = pullList(list, R.id.activity_wenxian_xlist_listview);
		waitFor("the results", () -> rows(results) == 6);
		// The result screen's title shows the picked database, and its record count matches the 6
		// rows loaded.
		assertEquals("IEEE Xplore", text(list, R.id.taw_tv_title));
		assertEquals("记录数：6", text(list, R.id.activity_wenxian_xlist_textview_recordNum));
		View first = results.getAdapter().getView(0, null, results);
		assertEquals("无线传感网络研究进展（4）", ((TextView) first.findViewById(R.id.lrw_tv_title)).getText().toString());

		tap(results, 0);
		Activity detail = next(list);
		assertTrue(detail instanceof WenXianDetailActivity);
		waitFor("the detail", () -> text(detail, R.id.activity_resource_wenxiandetail_textview).length() > 0);
		assertEquals("无线传感网络研究进展（4）", text(detail, R.id.activity_resource_wenxiandetail_textview_name));
		ImageButton download = detail.findViewById(R.id.activity_resource_wenxiandetail_btn_downloadpdf);
		// The download button is shown and the tip hidden only once the detail's PDF link has
		// loaded.
		waitFor("the PDF link", () -> download.getVisibility() == View.VISIBLE && detail.findViewById(R.id.activity_resource_wenxiandetail_textview_tip).getVisibility() != View.VISIBLE);
		waitForPosts(server.apiUrl());

		// the server refuses an address with a stray space, which the screen's own check lets through
		detail.findViewById(R.id.activity_resource_wenxiandetail_btn_sendemail).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_edit_edittext)).setText("reader @example.edu.cn");
		confirmDialog(R.id.dialog_normal_edit_ok_button);
		waitFor("the refused mail", () -> "邮件发送失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused mail, the loading dialog, read from the private `mLoadingDialog`
		// field, must be closed again.
		assertFalse(((Dialog) ReflectionHelpers.getField(detail, "mLoadingDialog")).isShowing());
		detail.findViewById(R.id.activity_resource_wenxiandetail_btn_sendemail).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_edit_edittext)).setText("reader@example.edu.cn");
		confirmDialog(R.id.dialog_normal_edit_ok_button);
		waitFor("the mail", () -> "邮件发送成功！".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.activity_resource_wenxiandetail_btn_putbookshelf).performClick();
		waitFor("the collect", () -> "文献收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

		download.performClick();
		confirmDialog(R.id.dialog_normal_ask_ok_button);
		// The success toast is the article title followed by 下载成功！.
		waitFor("the download", () -> "无线传感网络研究进展（4）下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, folder.getRoot().listFiles((dir, name) -> name.endsWith(".pdf")).length);
		download.performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(new File(view.getData().getPath()).isFile());
	}

	@Test
	public void thesesByKindDetailDownloadPageAndHistoryReplay() {
		TelroFenDefines.Const_Cache_Dir = folder.getRoot().getPath() + "/";
		logIn("213130001", "123456");
		// The controller is kept so the search screen can later be taken through leaving and
		// returning.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				new Intent(context, SearchActivity.class).putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_LunWen)).setup();
		SearchActivity search = controller.get();
		((EditText) search.findViewById(R.id.activity_resource_search_edittext_search)).setText("方法");
		// Picking the 硕士论文 row in the kind list on the search screen chooses what is searched. The
		// results open in `QiKanListActivity`, titled with the kind's name.
		tapRow(search.findViewById(R.id.activity_resource_search_listview_selectsub), "硕士论文");
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Activity list = next(search);
		assertTrue(list instanceof QiKanListActivity);
		ListView results = pullList(list, R.id.activity_cmn_xlist_listview);
		waitFor("the master's theses", () -> rows(results) == 6);
		assertEquals("硕士论文", ((TextView) list.findViewById(R.id.title_textview_title)).getText().toString());
		assertEquals("记录数：6", text(list, R.id.activity_cmn_xlist_textview_recordNum));

		tap(results, 0);
		Activity detail = next(list);
		waitFor("the thesis", () -> text(detail, R.id.activity_resource_wenxiandetail_textview_name).equals("基于医学影像的方法研究"));
		TextView details = detail.findViewById(R.id.activity_resource_wenxiandetail_textview_lunwen_details);
		waitFor("the full text link", () -> details.getVisibility() == View.VISIBLE && details.getText().toString().equals("查看详情"));
		details.performClick();
		waitFor("the full text opened", () -> {
			// `peekNextStartedActivity` leaves the intent in place, so the file check below can
			// still take it with `getNextStartedActivity`.
			Intent opened = shadowOf(detail).peekNextStartedActivity();
			return opened != null && Intent.ACTION_VIEW.equals(opened.getAction());
		});
		assertTrue(new File(shadowOf(detail).getNextStartedActivity().getData().getPath()).isFile());
		// The thesis URL link starts the download-address page, titled 论文下载地址.
		detail.findViewById(R.id.activity_resource_wenxiandetail_textview_lunwen_url).performClick();
		Activity page = next(detail);
		assertTrue(page instanceof LunWenDownloadURLActivity);
		assertEquals("论文下载地址", ((TextView) page.findViewById(R.id.title_textview_title)).getText().toString());

		// back on the search screen, the search again from the history: the master's database (61), not the kind's name
		controller.pause().stop().restart().start().resume();
		tap(search.findViewById(R.id.activity_resource_search_listview_history), 0);
		Activity replay = next(search);
		assertEquals("61", String.valueOf(((HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_LunWen")).get("db_id")));
		ListView replayed = pullList(replay, R.id.activity_cmn_xlist_listview);
		// The replayed search must load the same 6 master's theses as the first one.
		waitFor("the master's theses again", () -> rows(replayed) == 6);
	}
}
