/*
 * Drives the journal screens end to end against the test server, from the search box and
 * recommended lists through journal detail, the issue picker, article lists and article detail,
 * down to PDF download, collecting and subscribing. Each screen is opened with Robolectric, and
 * the screen it starts is opened by replaying its intent with `next`. Asynchronous loads are
 * awaited with `waitFor` conditions on visible text or row counts. Data passes between screens
 * through `DataStoreOpt` entries, which `openJournal` fills before a detail screen is built.
 * Several tests redirect the static `Const_Cache_Dir` to a temporary folder, and `restoreCacheDir`
 * puts it back after each test.
 */
package com.telrofen.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.telrofen.vo.resource.BookChapterInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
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
	/**
	 * The static cache directory is captured when the test instance is built, before any test
	 * overwrites it. Without this, later tests would write into a temporary folder that JUnit has
	 * already deleted.
	 */
	private final String cacheDir = TelroFenDefines.Const_Cache_Dir;

	@After
	public void restoreCacheDir() {
		TelroFenDefines.Const_Cache_Dir = cacheDir;
	}

	/**
	 * `setup()` takes the activity through create, start and resume and makes it visible, so its
	 * first loads are already requested when this returns.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given screen started last. */
	static Activity next(Activity from) {
		// `getNextStartedActivity` consumes the intent, so two calls in a row see two different
		// starts. The assert fails with the starting screen's name when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		try {
			// Builds the started class from the intent's component name and passes the same
			// intent, so the extras the screen reads are the ones its caller set. `asSubclass`
			// throws if the class is not an Activity.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the text of a view that is already laid out in the activity. Rows and popups use the
	 * `View` overload further down.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ListView pullList(Activity activity, int id) {
		// The pull-to-refresh wrapper is not itself a `ListView`, so rows are read from the list
		// it wraps.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Counts 0 while no adapter is set. A `waitFor` condition can therefore poll a list before
		// its first page arrives, instead of failing with a null pointer.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Taps row i the way a reader does: the row view's own click listener. */
	static void tap(ListView list, int i) {
		// Builds a fresh row with a null convertView and clicks that row, so the listener set on
		// the row view fires rather than the list's item-click listener. Idling the main looper
		// then runs whatever the click posted.
		list.getAdapter().getView(i, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and lets the list ask for the next page. */
	static void scrollToEnd(ListView list) {
		// For 12 rows, `last` is 11, and the wait ends once row 11 is laid out.
		int last = rows(list) - 1;
		list.setSelection(last);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == last);
		// Hands the list's own scroll listener an idle-state event, as at the end of a real
		// scroll, with the last row already visible. That is the condition on which the list asks
		// for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until every POST sent to this test's server has its answer handled (HttpPostThread logs each URL and each reply). */
	static void waitForPosts(String apiUrl) {
		// Request lines start with the server URL and reply lines start with a JSON brace. For
		// example, 3 URLs and 2 replies keep the wait going until the third reply is logged. Posts
		// to other hosts are not counted as requests.
		waitFor("the cloud replies", () -> {
			List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("HttpPost");
			return log.stream().filter(i -> i.msg.startsWith(apiUrl)).count() == log.stream().filter(i -> i.msg.startsWith("{")).count();
		});
		try {
			// The reply is logged before its listener has run, so a short pause lets the listener
			// finish. Idling the main looper then runs the UI updates the listener posted.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the showing dialog that holds it (a loading dialog may have been shown after it). */
	static void confirmDialog(int buttonId) {
		// Checks every dialog shown so far and clicks in the first one that is still showing and
		// holds the button. The latest dialog may be a loading dialog without it.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(buttonId) != null) {
				dialog.findViewById(buttonId).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no dialog with that button is showing");
	}

	/**
	 * The detail screen reads the selected journal from the `DataStoreId_SearchSelect_QiKan`
	 * entry, so a result carrying only the id is enough to open it. The entry is created before it
	 * is updated.
	 */
	private QiKanDetailActivity openJournal(String id) {
		QiKanSearchResult result = new QiKanSearchResult();
		result.setId(id);
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", result);
		return open(QiKanDetailActivity.class, new Intent(context, QiKanDetailActivity.class));
	}

	@Test
	public void journalSearchPagesAndOpensTheJournal() {
		// `Book_QiKan` puts the shared search screen into journal mode, and the keyword "0" is
		// what the server answers with 12 journals.
		Intent search = new Intent(context, SearchActivity.class).putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_QiKan);
		SearchActivity searchActivity = open(SearchActivity.class, search);
		((EditText) searchActivity.findViewById(R.id.activity_resource_search_edittext_search)).setText("0");
		searchActivity.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Activity list = next(searchActivity);
		assertTrue(list instanceof QiKanListActivity);

		ListView rows = pullList(list, R.id.activity_cmn_xlist_listview);
		// Page 1 holds 10 journals. After the scroll, page 2 adds the remaining 2, for 12 in all.
		waitFor("page 1", () -> rows(rows) == 10);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("计算机学报", text(first, R.id.listadapter_resource_qikanrecommend_textview_name));
		assertEquals("出版社：科学出版社", text(first, R.id.listadapter_resource_qikanrecommend_textview_publish));
		scrollToEnd(rows);
		waitFor("page 2", () -> rows(rows) == 12);

		// Tapping row 1 stores that journal's result in the data store before the detail screen
		// starts. The assertion checks the id J2 there, and the detail screen then shows that
		// journal's name and ISSN.
		tap(rows, 1);
		assertEquals("J2", ((QiKanSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan")).getId());
		Activity detail = next(list);
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("软件学报"));
		assertEquals("1000-9825", text(detail, R.id.activity_resource_qikandetail_textview_issn));
	}

	/**
	 * Overload for views that are not an activity's content, such as adapter rows and popup
	 * content.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void journalIssueArticleAndItsPdf() {
		// PDFs land in the temporary folder, where they are counted afterwards. The trailing slash
		// is needed because the path is used as a prefix.
		TelroFenDefines.Const_Cache_Dir = folder.getRoot().getPath() + "/";
		// The picture-download preference is set to the allowing value before any screen loads.
		SharedPrefsUtil.putValue(context, "SharedPreferences_PicdownloadSetting", "Const_PicDownloadSetting_Can");
		logIn("213130001", "123456");
		QiKanDetailActivity detail = openJournal("J1");
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("计算机学报"));

		detail.findViewById(R.id.activity_resource_qikandetail_btn_qikanselect).performClick();
		// The issue picker is a `PopupWindow`, not a dialog, so it is found through the
		// application shadow's latest popup.
		PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View picker = popup.getContentView();
		assertEquals("2016", text(picker, R.id.popup_resource_qikandetail_select_textview_year));
		ListView issues = picker.findViewById(R.id.popup_resource_qikandetail_select_listview);
		assertEquals(3, rows(issues));
		// The right arrow moves the picker from 2016 to 2015, and row 1 is then picked from that
		// year's issues.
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
		// The button whose text moves from 下载 to 打开 is the one with the `_shoucang` id, and the
		// one toggling 收藏/取消收藏 has the `_download` id.
		Button pdf = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_shoucang);
		Button collect = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_download);
		waitFor("the PDF link", () -> pdf.getText().toString().equals("下载"));
		// Lets every post the article screen sent on opening be answered before the download is
		// started.
		waitForPosts(server.apiUrl());
		pdf.performClick();
		confirmDialog(R.id.dialog_normal_ask_ok_button);
		// One confirmed download also collects the article, so both buttons change state.
		waitFor("the download, collected on the way", () -> pdf.getText().toString().equals("打开") && collect.getText().toString().equals("取消收藏"));
		assertEquals(1, folder.getRoot().listFiles((dir, name) -> name.endsWith(".pdf")).length);
		pdf.performClick();
		// Once the file exists, a second click opens it with an ACTION_VIEW intent whose data path
		// is the downloaded file.
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(new File(view.getData().getPath()).isFile());

		collect.performClick();
		waitFor("the collect removed", () -> collect.getText().toString().equals("收藏"));
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void newerDetailShowsTheLatestIssueAndBrowsesBackIssues() {
		// J3 is opened in the newer detail screen, which shows the latest issue's articles inline,
		// three rows here.
		logIn("213130001", "123456");
		QiKanSearchResult result = new QiKanSearchResult();
		result.setId("J3");
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_QiKan", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_QiKan", result);
		QiKanNewDetailActivity detail = open(QiKanNewDetailActivity.class, new Intent(context, QiKanNewDetailActivity.class));
		ListView latest = detail.findViewById(R.id.activity_resource_qikandetail_new_lv_listview);
		waitFor("the latest issue", () -> rows(latest) == 3);
		assertEquals("2016年 第03期", text(detail, R.id.activity_resource_qikandetail_new_textview_last));
		assertEquals("ISSN：0577-9154", text(detail, R.id.activity_resource_qikandetail_new_textview_issn));

		detail.findViewById(R.id.activity_resource_qikandetail_new_btn_qikanselect).performClick();
		// 浏览往期 starts the back-issues screen, which opens on the latest issue, 2016 第03期, with two
		// years to choose from.
		Activity before = next(detail);
		assertTrue(before instanceof BeforeQiKanActivity);
		ListView articles = before.findViewById(R.id.activity_qikan_before_listview);
		waitFor("the back issues", () -> rows(articles) == 3);
		assertEquals("2016年 第03期", text(before, R.id.activity_qikan_before_textview_qi));
		android.widget.GridView years = before.findViewById(R.id.activity_qikan_before_gridview_year);
		assertEquals(2, years.getAdapter().getCount());

		before.findViewById(R.id.activity_qikan_before_ll_qi_choose).performClick();
		android.widget.GridView issues = shadowOf(before.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pqq_gv_gridview);
		// Position 2 in the issue grid is labelled NO.01, and clicking it switches the header to
		// 2016年 第01期.
		assertEquals("NO.01", text(issues.getAdapter().getView(2, null, issues), R.id.listadapter_qikan_qi_tv_num));
		issues.getAdapter().getView(2, null, issues).performClick();
		waitFor("issue 1", () -> text(before, R.id.activity_qikan_before_textview_qi).equals("2016年 第01期"));

		// Year position 1 is 2015. The wait covers the header, the row count and the third
		// article's name, because all three change with that one click.
		years.getAdapter().getView(1, null, years).performClick();
		waitFor("2015", () -> text(before, R.id.activity_qikan_before_textview_qi).equals("2015年 第03期") && rows(articles) == 3
				&& ((BookChapterInfo) articles.getAdapter().getItem(2)).getName().equals("经济研究 2015年第03期 文章3"));
		tap(articles, 2);
		Activity article = next(before);
		waitFor("the article", () -> text(article, R.id.activity_resource_qikanchapterdetail_textview_title).equals("【标题】经济研究 2015年第03期 文章3"));
	}

	/** Lets the drawer slide: its scroller advances with the clock and moves on each computeScroll (a frame). */
	static void settle(View drawer) {
		// Advances the clock 40 times by 25 ms, one second in all, and runs a scroll frame after
		// each step so the drawer ends at its final position.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			drawer.computeScroll();
		}
	}

	@Test
	public void recommendedJournalsBySubjectAndTheRecommendMode() {
		TelroFenDefines.Const_Cache_Dir = folder.getRoot().getPath() + "/";
		SharedPrefsUtil.putValue(context, "SharedPreferences_PicdownloadSetting", "Const_PicDownloadSetting_Can");
		// `IntentParam_User2` carries the subject name 经济, whose journals the server lists as 5.
		Intent intent = new Intent(context, RecommendQiKanNewMoreListActivity.class).putExtra("IntentParam_User1", "F").putExtra("IntentParam_User2", "经济");
		RecommendQiKanNewMoreListActivity list = open(RecommendQiKanNewMoreListActivity.class, intent);
		ListView rows = pullList(list, R.id.activity_recommend_qikan_xlist_listview);
		waitFor("the subject's journals", () -> rows(rows) == 5);
		assertEquals("经济研究", text(rows.getAdapter().getView(0, null, rows), R.id.listadapter_resource_qikanrecommend_textview_name));
		android.support.v4.widget.DrawerLayout drawer = list.findViewById(R.id.activity_recommend_qikan_xlist_drawerlayout_root);
		list.findViewById(R.id.activity_recommend_qikan_xlist_ll_openleft).performClick();
		settle(drawer);
		// The drawer opened by the `openleft` control is checked at the RIGHT gravity, and the
		// `collapseleft` control closes it again.
		assertTrue(drawer.isDrawerVisible(android.view.Gravity.RIGHT));
		list.findViewById(R.id.activity_recommend_qikan_xlist_collapseleft).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerVisible(android.view.Gravity.RIGHT));
		tap(rows, 0);
		Activity detail = next(list);
		assertTrue(detail instanceof QiKanNewDetailActivity);
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_new_textview_title).equals("经济研究"));

		// The older list screen reads the same intent and shows the same 5 journals. Its rows open
		// the older `QiKanDetailActivity`.
		RecommendQiKanMoreListActivity older = open(RecommendQiKanMoreListActivity.class, intent);
		ListView olderRows = pullList(older, R.id.activity_cmn_xlist_listview);
		waitFor("the subject's journals", () -> rows(olderRows) == 5);
		tap(olderRows, 1);
		assertTrue(next(older) instanceof QiKanDetailActivity);

		// a recommended e-journal (get_common_res) in the detail screen, its issues and articles
		logIn("213130001", "123456");
		RecommendbookSearchResult recommended = new RecommendbookSearchResult();
		recommended.setBh("QK1");
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", recommended);
		// In `BookDetail_RecommendBook` mode, the detail screen reads the selected e-journal from
		// the `DataStoreId_SearchSelect_Book` entry by its `bh`, not from the journal entry.
		QiKanDetailActivity journal = open(QiKanDetailActivity.class, new Intent(context, QiKanDetailActivity.class).putExtra("type", "BookDetail_RecommendBook"));
		waitFor("the e-journal", () -> text(journal, R.id.activity_resource_qikandetail_textview_name).equals("中国图书馆学报"));
		journal.findViewById(R.id.activity_resource_qikandetail_btn_qikanselect).performClick();
		View picker = shadowOf(journal.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("2016", text(picker, R.id.popup_resource_qikandetail_select_textview_year));
		ListView issues = picker.findViewById(R.id.popup_resource_qikandetail_select_listview);
		// This e-journal has 2 issues in 2016, and row 0 opens its 3 articles.
		assertEquals(2, rows(issues));
		tap(issues, 0);
		Activity chapters = next(journal);
		ListView articles = chapters.findViewById(R.id.activity_cmn_list_listview);
		waitFor("the articles", () -> rows(articles) == 3);
		tap(articles, 0);
		Activity article = next(chapters);
		waitFor("the article", () -> text(article, R.id.activity_resource_qikanchapterdetail_textview_title).startsWith("【标题】中国图书馆学报 2016-"));
		// its PDF: 下载 until the file is in the cache folder and the article collected, then 打开
		Button pdf = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_shoucang);
		waitFor("the PDF link", () -> pdf.getText().toString().equals("下载"));
		waitForPosts(server.apiUrl());
		pdf.performClick();
		confirmDialog(R.id.dialog_normal_ask_ok_button);
		Button collect = article.findViewById(R.id.activity_resource_qikanchapterdetail_btn_download);
		waitFor("the download, collected on the way", () -> pdf.getText().toString().equals("打开") && collect.getText().toString().equals("取消收藏"));
		assertEquals(1, folder.getRoot().listFiles((dir, name) -> name.endsWith(".pdf")).length);
	}

	@Test
	public void subscribeOnTheServerWithPushTagsAndLocallyElsewhere() {
		logIn("213130001", "123456");
		QiKanDetailActivity detail = openJournal("J1");
		// The subscribe button's text shows the state: 期刊订阅 when the journal is not subscribed,
		// 取消订阅 when it is.
		Button subscribe = detail.findViewById(R.id.activity_resource_qikandetail_btn_collect);
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("计算机学报"));
		// The subscription state is read from the server when the screen opens, so that reply is
		// awaited before the click.
		waitForPosts(server.apiUrl());
		assertEquals("期刊订阅", subscribe.getText().toString());
		subscribe.performClick();
		waitFor("subscribed", () -> subscribe.getText().toString().equals("取消订阅"));
		assertEquals("期刊订阅成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(JPushInterface.tags.contains("J1"));
		// A server subscription adds the journal id to the push tags and sets the alias to the
		// school key followed by the user name.
		assertEquals(TelroFenDefines.School_Key + "213130001", JPushInterface.alias);

		// A second screen for the same journal must show the subscription read back from the
		// server, not kept from the first screen.
		QiKanDetailActivity again = openJournal("J1");
		Button state = again.findViewById(R.id.activity_resource_qikandetail_btn_collect);
		waitFor("the subscription read back", () -> state.getText().toString().equals("取消订阅"));
		waitForPosts(server.apiUrl());
		state.performClick();
		waitFor("unsubscribed", () -> state.getText().toString().equals("期刊订阅"));
		assertFalse(JPushInterface.tags.contains("J1"));

		// With the school key "ccsu", subscribing is kept locally instead. The button flips at
		// once, with no wait, and the id goes into the user's `SharedPreferences_BookShelf_QiKan`
		// list.
		TelroFenDefines.School_Key = "ccsu";
		QiKanDetailActivity local = openJournal("J2");
		Button localState = local.findViewById(R.id.activity_resource_qikandetail_btn_collect);
		waitFor("the journal", () -> text(local, R.id.activity_resource_qikandetail_textview_name).equals("软件学报"));
		localState.performClick();
		assertEquals("取消订阅", localState.getText().toString());
		// The shelf preference key is the logged-in user's stored key followed by
		// `SharedPreferences_BookShelf_QiKan`.
		String user = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key);
		ArrayList<String> shelf = SharedPrefsUtil.getValue(context, user + "SharedPreferences_BookShelf_QiKan");
		assertTrue(shelf.contains("J2"));
		localState.performClick();
		assertEquals("期刊订阅", localState.getText().toString());
		assertFalse(SharedPrefsUtil.getValue(context, user + "SharedPreferences_BookShelf_QiKan").contains("J2"));
	}

	@Test
	public void aJournalWithNoIssues() {
		logIn("213130001", "123456");
		QiKanDetailActivity detail = openJournal("J4");
		waitFor("the journal", () -> text(detail, R.id.activity_resource_qikandetail_textview_name).equals("数学学报"));
		detail.findViewById(R.id.activity_resource_qikandetail_btn_qikanselect).performClick();
		assertEquals("无可选择的期刊！", ShadowToast.getTextOfLatestToast());

		// No new selection is stored, so the newer screen reads J4, still held from `openJournal`,
		// and shows 暂无期刊 with the latest-issue block hidden.
		QiKanNewDetailActivity newer = open(QiKanNewDetailActivity.class, new Intent(context, QiKanNewDetailActivity.class));
		waitFor("the journal", () -> text(newer, R.id.activity_resource_qikandetail_new_textview_nodata).equals("暂无期刊"));
		assertEquals(View.GONE, newer.findViewById(R.id.activity_resource_qikandetail_new_ll_last).getVisibility());
		// Clearing the toasts means the next assertion sees a toast raised by the newer screen,
		// not the same text left over from the older one.
		ShadowToast.reset();
		// 浏览往期 refuses instead of opening a screen with no issue to show
		newer.findViewById(R.id.activity_resource_qikandetail_new_btn_qikanselect).performClick();
		assertEquals("无可选择的期刊！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(newer).getNextStartedActivity());
	}

	@Test
	public void journalButtonsAskForLoginFirst() {
		QiKanDetailActivity detail = openJournal("J1");
		detail.findViewById(R.id.activity_resource_qikandetail_btn_collect).performClick();
		// Without `logIn`, both subscribing and picking an issue start the login screen instead of
		// doing anything. Each check consumes its own start.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.activity_resource_qikandetail_btn_qikanselect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
