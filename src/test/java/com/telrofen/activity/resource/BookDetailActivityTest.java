/*
 * Robolectric tests open BookDetailActivity in each of its caller modes and check what it loads
 * from the test server. They cover the intro, catalogue, score and reviews, reserving through
 * BookSubscribeActivity, the hand-over to the shelf list, and e-book download and collection, both
 * locally and on the server. open() stores the selected item in the data-store slot the activity
 * reads and passes the mode as BookDetail_Key. Loading is asynchronous, so tests poll view
 * contents with waitFor before asserting, and small helpers read list counts, texts and grid
 * cells.
 */
package com.telrofen.activity.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.R;
import com.telrofen.activity.account.ShelfListActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.host.AppStart;
import com.telrofen.vo.resource.BookRankSearchResult;
import com.telrofen.vo.resource.BookSearchResult;
import com.telrofen.vo.resource.EBookSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book detail: intro, catalogue, reviews and score; reserving; the shelf hand-over; e-books. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends ResourceTestBase {

	/**
	 * Every mode uses the DataStoreId_SearchSelect_Book slot, whatever the item's class. The key
	 * string tells the activity which kind of item it holds.
	 */
	private static BookDetailActivity open(String key, Object selected) {
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", selected);
		return start(BookDetailActivity.class, new Intent().putExtra("BookDetail_Key", key));
	}

	private static int rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// A list whose adapter is not set yet counts as zero rows, so polls can call this before
		// any content arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Author, publisher and ISBN are left blank. The ISBN checked later therefore comes from the
	 * server, and the cover path points into the cache directory under the marc number.
	 */
	private static BookSearchResult searched(String marcNo, String title) {
		BookSearchResult book = new BookSearchResult();
		book.setMarcNo(marcNo);
		book.setTitle(title);
		book.setAuthor("");
		book.setPublisher("");
		book.setISBN("");
		book.setCoverPath(TelroFenDefines.Const_Cache_Dir + marcNo + ".jpg");
		return book;
	}

	@Test
	public void detailShowsIntroCatalogueScoreAndReviewsFromTheReviewService() {
		final BookDetailActivity detail = open("BookDetail_BookSearch", searched("0000004001", "Java编程思想"));
		// Waits for all three parts together: ten catalogue rows, the score text and two reviews.
		waitFor("catalogue, score and reviews", () -> rows(detail, R.id.activity_resource_bookdetail_listview_directory) == 10
				&& "6.7分".equals(text(detail, R.id.activity_resource_bookdetail_textview_score))
				&& rows(detail, R.id.activity_resource_bookdetail_listview_dbcomment) == 2);
		assertEquals("Java编程思想", text(detail, R.id.activity_resource_bookdetail_textview_name));
		// searched() left the ISBN blank, so this value was filled in from the loaded detail.
		assertEquals("9787111213826", text(detail, R.id.activity_resource_bookdetail_textview_isbn));
		// The intro goes into the WebView through loadDataWithBaseURL, and the shadow keeps the
		// last call's data.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_resource_bookdetail_webview))
				.getLastLoadDataWithBaseURL().data.contains("Bruce Eckel"));
		// the tabs switch the panels
		GridView tabs = (GridView) detail.findViewById(R.id.activity_resource_bookdetail_gridview_type);
		// Tab 2 is the reviews tab: clicking it shows the reviews panel and hides the content
		// panel.
		tabs.getAdapter().getView(2, null, tabs).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_resource_bookdetail_linearlayout_dbcomments).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.activity_resource_bookdetail_linearlayout_content).getVisibility());
	}

	@Test
	public void everyCallersModeShowsItsBook() throws Exception {
		logIn();
		com.telrofen.vo.resource.NewBookSearchResult newBook = new com.telrofen.vo.resource.NewBookSearchResult();
		newBook.setMarcNo("0000004009");
		newBook.setTitle("围城");
		newBook.setISBN("9787020024759");
		newBook.setCoverPath("");
		com.telrofen.vo.bookshelf.BookShelfSearchResult.BookInfo shelved = new com.telrofen.vo.bookshelf.BookShelfSearchResult.BookInfo();
		shelved.setMarcNo("0000004010");
		shelved.setTitle("平凡的世界");
		shelved.setISBN("9787530212004");
		com.telrofen.vo.account.BorrowInfoCurrentSearchResult loan = new com.telrofen.vo.account.BorrowInfoCurrentSearchResult();
		loan.setMarcNo("0000004011");
		loan.setTitle("活着");
		loan.setISBN("9787506365437");
		loan.setCoverPath("");
		com.telrofen.vo.account.BorrowInfoHistorySearchResult returned = new com.telrofen.vo.account.BorrowInfoHistorySearchResult();
		returned.setMarcNo("0000004013");
		returned.setTitle("百年孤独");
		com.telrofen.vo.account.BookCommentSearchResult commented = new com.telrofen.vo.account.BookCommentSearchResult();
		commented.setMarcNo("0000004015");
		commented.setTitle("高等数学");
		// Each row holds a mode key, the item type that caller stores and the title that should be
		// shown.
		Object[][] modes = {{"BookDetail_NewBook", newBook, "围城"}, {"BookDetail_Bookshelf", shelved, "平凡的世界"},
				{"BookDetail_BorrowDetail", loan, "活着"}, {"BookDetail_BorrowHistoryDetail", returned, "百年孤独"},
				{"BookComment", commented, "高等数学"}};
		for (Object[] mode : modes) {
			final BookDetailActivity detail = open((String) mode[0], mode[1]);
			// Waits until the intro has reached the WebView before checking the title.
			waitFor(mode[0] + " intro", () -> shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_resource_bookdetail_webview))
					.getLastLoadDataWithBaseURL() != null);
			assertEquals(mode[2], text(detail, R.id.activity_resource_bookdetail_textview_name));
		}
	}

	@Test
	public void withoutACatalogueAtTheReviewServiceTheLibraryCatalogueIsUsed() {
		final BookDetailActivity detail = open("BookDetail_BookSearch", searched("0000004004", "代码大全"));
		// For this book the review service has no catalogue, so the chapters come from the library
		// catalogue, starting with 第1章.
		waitFor("library catalogue", () -> rows(detail, R.id.activity_resource_bookdetail_listview_directory) > 0);
		ListView list = (ListView) detail.findViewById(R.id.activity_resource_bookdetail_listview_directory);
		assertEquals("第1章", ((com.telrofen.vo.resource.BookChapterInfo) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void aBookNotAtTheReviewServiceSaysSo() {
		BookRankSearchResult rank = new BookRankSearchResult();
		rank.setMarcNo("0000004023");
		rank.setTitle("计算机学报合订本 2015");
		rank.setISBN("");
		rank.setCoverPath("");
		final BookDetailActivity detail = open("BookDetail_BookRank", rank);
		// When the review service has nothing, both panels show the same notice.
		waitFor("no catalogue, no reviews", () -> "豆瓣暂无此内容".equals(text(detail, R.id.activity_resource_bookdetail_directory_textview))
				&& "豆瓣暂无此内容".equals(text(detail, R.id.activity_resource_bookdetail_dbcomment_textview)));
	}

	@Test
	public void reservingPicksCallNumberAndPickupPlaceAndSends() throws Exception {
		logIn();
		final BookDetailActivity detail = open("BookDetail_BookSearch", searched("0000004002", "算法导论"));
		// Waits for the reviews, so the detail has finished loading before reserve is pressed.
		waitFor("content loaded", () -> rows(detail, R.id.activity_resource_bookdetail_listview_dbcomment) > 0);
		detail.findViewById(R.id.activity_resource_bookdetail_btn_booksubscribe).performClick();
		waitFor("holdings asked", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// follow() brings up the reservation screen that the detail started.
		final BookSubscribeActivity subscribe = (BookSubscribeActivity) follow(detail);
		final GridView table = (GridView) subscribe.findViewById(R.id.activity_resource_booksubscribe_gridview);
		// The reserve button is enabled only once the holdings have arrived.
		waitFor("holdings shown", () -> subscribe.findViewById(R.id.activity_resource_booksubscribe_button_subscribe).isEnabled());
		// Cell 0 holds the call number and cell 6 the pickup place, which the popup below changes.
		assertEquals("TP301.6/C81", value(table, 0));
		assertEquals("2", value(table, 2));
		assertEquals("总馆总服务台", value(table, 6));

		// pick the pickup place 丁家桥分馆服务台
		table.getAdapter().getView(6, null, table).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup's list is found by walking its decor view, since no id is used for it here.
		ListView places = findList(popup.getWindow().getDecorView());
		// A null view with position 2 and id 2 picks the third place in the list.
		places.performItemClick(null, 2, 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("丁家桥分馆服务台", value(table, 6));

		subscribe.findViewById(R.id.activity_resource_booksubscribe_button_subscribe).performClick();
		// A successful reservation finishes the screen.
		waitFor("reserved", () -> subscribe.isFinishing());
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// a second reservation of the same book is refused
		final BookSubscribeActivity again = start(BookSubscribeActivity.class, new Intent().putExtra("IntentParam_User1", "DataStoreId_Key"));
		waitFor("holdings shown", () -> again.findViewById(R.id.activity_resource_booksubscribe_button_subscribe).isEnabled());
		again.findViewById(R.id.activity_resource_booksubscribe_button_subscribe).performClick();
		waitFor("refused", () -> "预约失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String value(GridView table, int row) {
		// The grid's items are SimpleTableItem cells, addressed by position.
		com.gallabex.cmnobject.vo.SimpleTableItem item = (com.gallabex.cmnobject.vo.SimpleTableItem) table.getAdapter().getItem(row);
		return item.getValue();
	}

	@Test
	public void reservingNeedsALoginAndAShelfHandsTheBookToTheShelfList() throws Exception {
		// Not logged in, so pressing reserve goes to the login screen instead.
		final BookDetailActivity detail = open("BookDetail_BookSearch", searched("0000004005", "数据库系统概念"));
		detail.findViewById(R.id.activity_resource_bookdetail_btn_booksubscribe).performClick();
		assertEquals("com.telrofen.activity.LoginActivity", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// Once logged in, adding to a shelf passes only the marc number in IntentParam_User1.
		detail.findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf).performClick();
		Intent shelves = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShelfListActivity.class.getName(), shelves.getComponent().getClassName());
		assertEquals("0000004005", shelves.getStringExtra("IntentParam_User1"));
	}

	@Test
	public void eBookDownloadsOpensAndIsCollectedThenUncollected() throws Exception {
		logIn();
		// on the start's Wi-Fi, with the picture setting at its default
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "SharedPreferences_PicdownloadSetting", "");
		AppStart.Window.onWifi(RuntimeEnvironment.getApplication());
		EBookSearchResult ebook = new EBookSearchResult();
		ebook.setId("E1");
		ebook.setTitle("Java核心技术");
		ebook.setAuthor("Cay S. Horstmann");
		ebook.setPress("电子书出版社");
		ebook.setIsbn("9787000000001");
		ebook.setContents("<p>电子书《Java核心技术》简介。</p>");
		ebook.setFulltext(server.baseUrl() + "files/eres_E1.pdf");
		ebook.setCoverPath("");
		// The file name is eres_ plus the id, as in the fulltext URL. Deleting it first makes the
		// button start as a download.
		new File(TelroFenDefines.Const_Cache_Dir + "eres_E1.pdf").delete();
		final BookDetailActivity detail = open("BookDetail_EBook", ebook);
		final Button read = (Button) detail.findViewById(R.id.activity_resource_bookdetail_btn_booksubscribe);
		assertEquals("下载电子书", read.getText().toString());
		read.performClick();
		// The label changes only once the file is on disk.
		waitFor("downloaded", () -> "打开电子书".equals(read.getText().toString()));
		assertTrue(new File(TelroFenDefines.Const_Cache_Dir + "eres_E1.pdf").length() > 0);
		// a finished download collects the book
		Button collect = (Button) detail.findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf);
		assertEquals("取消收藏", collect.getText().toString());
		// The local collection is a preferences list under the reader-prefixed key, and it holds
		// the fulltext URL.
		assertTrue(SharedPrefsUtil.isArrayListContainItem(detail, "213130001SharedPreferences_BookShelf_EBook", ebook.getFulltext()));

		// opened again, the page knows it is collected
		Button collectedAgain = (Button) open("BookDetail_EBook", ebook).findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf);
		assertEquals("取消收藏", collectedAgain.getText().toString());

		read.performClick();
		// The viewer intent is recorded on the application, so it is read from there rather than
		// from the activity.
		Intent view = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());

		// Uncollecting locally is synchronous: the label and the list change without any wait.
		collect.performClick();
		assertEquals("收藏", collect.getText().toString());
		assertTrue(!SharedPrefsUtil.isArrayListContainItem(detail, "213130001SharedPreferences_BookShelf_EBook", ebook.getFulltext()));
	}

	@Test
	public void njuKeepsCollectedEBooksOnTheServer() throws Exception {
		// For this school the collection is kept on the server, so every label change is awaited
		// instead of checked at once.
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		logIn();
		EBookSearchResult ebook = new EBookSearchResult();
		ebook.setId("E2");
		ebook.setTitle("Python学习手册");
		ebook.setFulltext(server.baseUrl() + "files/eres_E2.pdf");
		ebook.setCoverPath("");
		final BookDetailActivity detail = open("BookDetail_EBook", ebook);
		final Button collect = (Button) detail.findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf);
		// The label settles only after the server's collection list has been read.
		waitFor("cloud list read", () -> "收藏".equals(collect.getText().toString()));
		collect.performClick();
		waitFor("collected", () -> "取消收藏".equals(collect.getText().toString()));
		assertEquals("电子书收藏成功！", ShadowToast.getTextOfLatestToast());

		// A new screen gets its collected state from the server's reply.
		final BookDetailActivity again = open("BookDetail_EBook", ebook);
		final Button collected = (Button) again.findViewById(R.id.activity_resource_bookdetail_btn_addtoshelf);
		waitFor("the server remembers it", () -> "取消收藏".equals(collected.getText().toString()));
		collected.performClick();
		waitFor("uncollected", () -> "收藏".equals(collected.getText().toString()));
		assertEquals("电子书取消收藏成功！", ShadowToast.getTextOfLatestToast());
	}
}
