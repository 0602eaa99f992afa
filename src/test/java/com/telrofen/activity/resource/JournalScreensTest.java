package com.telrofen.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.QiKanSearchResult;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The journal screens (期刊) against the API stand-in: search, detail, issues, articles, recommended journals, subscribing. */
@RunWith(RobolectricTestRunner.class)
public class JournalScreensTest extends ServerTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given screen started last. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ListView pullList(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Taps row i the way a reader does: the row view's own click listener. */
	static void tap(ListView list, int i) {
		list.getAdapter().getView(i, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and lets the list ask for the next page. */
	static void scrollToEnd(ListView list) {
		int last = rows(list) - 1;
		list.setSelection(last);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == last);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until every POST sent so far has its answer handled (HttpPostThread logs each URL and each reply). */
	static void waitForPosts() {
		waitFor("the cloud replies", () -> {
			List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("HttpPost");
			return log.stream().filter(i -> i.msg.startsWith("http")).count() == log.stream().filter(i -> i.msg.startsWith("{")).count();
		});
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the showing dialog that holds it (a loading dialog may have been shown after it). */
	static void confirmDialog(int buttonId) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(buttonId) != null) {
				dialog.findViewById(buttonId).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no dialog with that button is showing");
	}

	private QiKanDetailActivity openJournal(String id) {
		QiKanSearchResult result = new QiKanSearchResult();
		result.setId(id);
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", result);
		return open(QiKanDetailActivity.class, new Intent(context, QiKanDetailActivity.class));
	}

	@Test
	public void journalSearchPagesAndOpensTheJournal() {
		Intent search = new Intent(context, SearchActivity.class).putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_QiKan);
		SearchActivity searchActivity = open(SearchActivity.class, search);
		((EditText) searchActivity.findViewById(R.id.activity_resource_search_edittext_search)).setText("0");
		searchActivity.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Activity list = next(searchActivity);
		assertTrue(list instanceof QiKanListActivity);

		ListView rows = pullList(list, R.id.activity_cmn_xlist_listview);
		waitFor("page 1", () -> rows(rows) == 10);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("计算机学报", text(first, R.id.listadapter_resource_qikanrecommend_textview_name));
		assertEquals("出版社：科学出版社", text(first, R.id.listadapter_resource_qikanrecommend_textview_publish));
		scrollToEnd(rows);
		waitFor("page 2", () -> rows(rows) == 12);

		tap(rows, 1);
		assertEquals("J2", ((QiKanSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan")).getId());
		Activity detail = next(list);
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("软件学报"));
		assertEquals("1000-9825", text(detail, R.id.activity_resource_qikandetail_textview_issn));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void journalIssueArticleAndItsPdf() {
		TelroFenDefines.Const_Cache_Dir = folder.getRoot().getPath() + "/";
		SharedPrefsUtil.putValue(context, "SharedPreferences_PicdownloadSetting", "Const_PicDownloadSetting_Can");
		logIn("213130001", "123456");
		QiKanDetailActivity detail = openJournal("J1");
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("计算机学报"));

		detail.findViewById(R.id.activity_resource_qikandetail_btn_qikanselect).performClick();
		PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View picker = popup.getContentView();
		assertEquals("2016", text(picker, R.id.popup_resource_qikandetail_select_textview_year));
		ListView issues = picker.findViewById(R.id.popup_resource_qikandetail_select_listview);
		assertEquals(3, rows(issues));
		picker.findViewById(R.id.popup_resource_qikandetail_select_imageview_right).performClick();
		assertEquals("2015", text(picker, R.id.popup_resource_qikandetail_select_textview_year));
		tap(issues, 1);

		Activity chapters = next(detail);
		assertTrue(chapters instanceof QiKanChapterListActivity);
		ListView articles = chapters.findViewById(R.id.activity_cmn_list_listview);
		waitFor("the articles", () -> rows(articles) == 3);
		tap(articles, 0);

		Activity article = next(chapters);
		waitFor("the article", () -> text(article, R.id.activity_resource_qikanchapterdetail_textview_qishu).equals("【期数】2015年第02期"));
		assertTrue(text(article, R.id.activity_resource_qikanchapterdetail_textview_title).startsWith("【标题】"));
		Button pdf = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_shoucang);
		Button collect = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_download);
		waitFor("the PDF link", () -> pdf.getText().toString().equals("下载"));
		waitForPosts();
		pdf.performClick();
		confirmDialog(R.id.dialog_normal_ask_ok_button);
		waitFor("the download, collected on the way", () -> pdf.getText().toString().equals("打开") && collect.getText().toString().equals("取消收藏"));
		assertEquals(1, folder.getRoot().listFiles((dir, name) -> name.endsWith(".pdf")).length);
		pdf.performClick();
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(new File(view.getData().getPath()).isFile());

		collect.performClick();
		waitFor("the collect removed", () -> collect.getText().toString().equals("收藏"));
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
	}
}
