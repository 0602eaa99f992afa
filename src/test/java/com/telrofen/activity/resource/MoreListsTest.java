/*
 * Drives the "more" list screens with their category pickers against the test server: new books,
 * borrow ranking, e-books, recommended journals and recommended e-journals. Each test starts a
 * list with the base class's `start`, waits for its first page, opens the picker with `follow`,
 * and feeds the picker's result back by hand. It then checks the new row count and the extra that
 * a tapped row passes to the detail screen. The subscription tests also check server and push-tag
 * state, including a tap that comes before the reader's existing subscriptions have loaded.
 */
package com.telrofen.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpPostInfo;
import com.gallabex.cmnobject.bll.http.HttpPostThread;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" lists of the home grids with their category pickers: new books, ranking, e-books, recommended e-journals. */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest extends ResourceTestBase {

	/**
	 * Every list screen here except the recommended journals puts its rows in the
	 * `activity_cmn_xlist_listview` pull list. Counts 0 before an adapter is set.
	 */
	private static int rows(Activity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static void tapRow(Activity activity, int position) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		list.getAdapter().getView(position, null, list).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ListView picker(Activity activity) {
		return (ListView) activity.findViewById(R.id.activity_cmn_list_listview);
	}

	/** Opens the list's category picker, picks the given row and hands the result back. */
	private static void pickCategory(Activity list, int row) {
		list.findViewById(R.id.title_textview_right).performClick();
		// `follow` yields the picker screen that the list started, and the picker's own list is
		// read through `picker`.
		final Activity types = follow(list);
		waitFor("categories listed", () -> picker(types).getAdapter() != null && picker(types).getAdapter().getCount() > row);
		picker(types).getAdapter().getView(row, null, picker(types)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A pick must finish the picker screen with a result.
		assertTrue(types.isFinishing());
		// Hands the picker's result code and intent to the list screen as its activity result,
		// which is what makes the list reload for the category.
		shadowOf(list).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
	}

	@Test
	public void newBooksBySubjectAndSubjectSubscription() throws Exception {
		logIn();
		// the reader already has 文学 (I); the picker marks it once the server's list is in, which must be before a tap
		new URL(server.apiUrl() + "?action=post_cloud_setting&data=" + URLEncoder.encode(
				"{\"req_type\":\"5\",\"type\":\"0\",\"username\":\"213130001\",\"bh\":\"seu\",\"sub_id\":\"I\",\"sub_name\":\"文学\"}", "UTF-8")).openStream().close();
		final BookMoreListActivity books = start(BookMoreListActivity.class, new Intent());
		waitFor("newest books", () -> rows(books) == 10);

		books.findViewById(R.id.title_textview_right).performClick();
		final NewBookSubTypeListActivity subjects = (NewBookSubTypeListActivity) follow(books);
		waitFor("subjects", () -> picker(subjects).getAdapter() != null && picker(subjects).getAdapter().getCount() == 4);
		// Row 1 is 文学. Its mark comes from the server's subscription list, not from a tap.
		waitFor("文学 marked", () -> ((SimpleListItem) picker(subjects).getAdapter().getItem(1)).getCollectState());
		// subscribe to 计算机 (TP): server and push tags
		picker(subjects).getAdapter().getView(0, null, picker(subjects)).findViewById(R.id.listadapter_simple_list_imageview_collect).performClick();
		waitFor("subscribed", () -> "学科新书订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new HashSet<String>(Arrays.asList("TP", "I")), JPushInterface.tags);
		// The alias is the school key seu followed by the user name.
		assertEquals("seu213130001", JPushInterface.alias);
		picker(subjects).getAdapter().getView(0, null, picker(subjects)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(books).receiveResult(subjects.getIntent(), shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		// Picking 计算机 reloads the list with that subject's 8 books.
		waitFor("the subject's books", () -> rows(books) == 8);

		tapRow(books, 0);
		Intent detail = shadowOf(books).getNextStartedActivity();
		assertEquals("BookDetail_NewBook", detail.getStringExtra("BookDetail_Key"));
	}

	@Test
	public void aSubscriptionTappedBeforeTheReadersSubscriptionsArriveIsHandledOnce() throws Exception {
		logIn();
		new URL(server.apiUrl() + "?action=post_cloud_setting&data=" + URLEncoder.encode(
				"{\"req_type\":\"5\",\"type\":\"0\",\"username\":\"213130001\",\"bh\":\"seu\",\"sub_id\":\"I\",\"sub_name\":\"文学\"}", "UTF-8")).openStream().close();
		// a post that the server answers only when told holds the post queue, so the query for the
		// reader's subscriptions is still waiting there when 计算机 (TP) is tapped
		try (ServerSocket gate = new ServerSocket(0)) {
			// Port 0 gives a free local port. The post waits until `accept` below, because nothing
			// on that socket answers before then.
			HttpPostThread.getInstance().appendQueue(new HttpPostInfo("http://127.0.0.1:" + gate.getLocalPort() + "/", new ArrayList<NameValuePair>(), new IHttpPostListener() {
				public void onSuccess(String value) {
				}

				public void onFailure(String value) {
				}
			}));
			final NewBookSubTypeListActivity subjects = start(NewBookSubTypeListActivity.class, new Intent());
			waitFor("subjects", () -> picker(subjects).getAdapter() != null && picker(subjects).getAdapter().getCount() == 4);
			picker(subjects).getAdapter().getView(0, null, picker(subjects)).findViewById(R.id.listadapter_simple_list_imageview_collect).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try (Socket held = gate.accept()) {
				// A complete empty 200 reply with Connection: close lets the held post finish, and
				// the queued subscription query then runs.
				held.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
			}
			waitFor("文学 marked", () -> ((SimpleListItem) picker(subjects).getAdapter().getItem(1)).getCollectState());
			waitFor("subscribed", () -> "学科新书订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
			// Only one toast may appear, so the early tap is handled once, not again when the
			// subscriptions arrive.
			assertEquals(1, ShadowToast.shownToastCount());
			assertTrue(((SimpleListItem) picker(subjects).getAdapter().getItem(0)).getCollectState());
			assertEquals(new HashSet<String>(Arrays.asList("TP", "I")), JPushInterface.tags);
		}
	}

	@Test
	public void borrowRankingByCategory() {
		final BookRankListActivity rank = start(BookRankListActivity.class, new Intent());
		waitFor("overall ranking", () -> rows(rank) == 10);
		// Category row 2 narrows the 10-row overall ranking to 6 rows.
		pickCategory(rank, 2);
		waitFor("the category's ranking", () -> rows(rank) == 6);
		tapRow(rank, 0);
		assertEquals("BookDetail_BookRank", shadowOf(rank).getNextStartedActivity().getStringExtra("BookDetail_Key"));
	}

	@Test
	public void eBooksByClass() {
		// The e-book list is run with the school key set to `School_Nju`.
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		final EBookMoreListActivity ebooks = start(EBookMoreListActivity.class, new Intent());
		waitFor("all e-books", () -> rows(ebooks) == 20);
		// Class row 1 narrows the 20 e-books to 8.
		pickCategory(ebooks, 1);
		waitFor("one class", () -> rows(ebooks) == 8);
		tapRow(ebooks, 0);
		assertEquals("BookDetail_EBook", shadowOf(ebooks).getNextStartedActivity().getStringExtra("BookDetail_Key"));
	}

	@Test
	public void recommendedJournalsBySubject() {
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		final RecommendQiKanNewMoreListActivity journals = start(RecommendQiKanNewMoreListActivity.class, new Intent());
		// This screen keeps its rows in its own pull list id, so the shared `rows` helper cannot
		// be used.
		final ListView list = ((PullToRefreshListView) journals.findViewById(R.id.activity_recommend_qikan_xlist_listview)).getRefreshableView();
		waitFor("the default subject's journals", () -> list.getAdapter().getCount() == 5);
		assertEquals("分类", ((TextView) journals.findViewById(R.id.title_textview_right)).getText().toString());
		pickCategory(journals, 0);
		waitFor("计算机's journals", () -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void recommendedEJournalsOpenTheJournalInRecommendMode() {
		// Row 0 is a recommended e-journal. Tapping it stores its result under
		// `DataStoreId_SearchSelect_Book` and opens `QiKanDetailActivity` in
		// `BookDetail_RecommendBook` mode, the mode in which that screen reads the entry.
		final RecommendBookMoreListActivity journals = start(RecommendBookMoreListActivity.class, new Intent());
		waitFor("recommended e-journals", () -> rows(journals) == 5);
		tapRow(journals, 0);
		Intent detail = shadowOf(journals).getNextStartedActivity();
		assertEquals(QiKanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("BookDetail_RecommendBook", detail.getStringExtra("type"));
		assertEquals("QK1", ((RecommendbookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book")).getBh());
	}
}
