/*
 * Tests the search screen opened per tab through the Book_Key extra, the search history it keeps
 * in SharedPreferences for each tab, and the book result list with its count, paging and no-result
 * panel. It also covers the search built into HomeActivity for one school and the login step in
 * front of the literature and thesis tabs. A search click starts its list activity at once and
 * leaves the query in DataStoreOpt under a key per kind; follow() then starts that list so its
 * HTTP load can be awaited with waitFor. Because history lives in SharedPreferences, tests start a
 * second screen to check that it is replayed.
 */
package com.telrofen.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.R;
import com.telrofen.activity.HomeActivity;
import com.telrofen.base.TelroFenDefines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen (kind, field, keyword, history per tab) and the book results with their count and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ResourceTestBase {

	/**
	 * Clicks a freshly built row view; this reaches only a click listener set on the row view
	 * itself, not the list's item click listener.
	 */
	private static void tapRow(ListAdapter adapter, int position) {
		adapter.getView(position, null, null).performClick();
	}

	private static SearchActivity open(String tab) {
		// The tab to show is chosen by the Book_Key extra.
		return start(SearchActivity.class, new Intent().putExtra(TelroFenDefines.Book_Key, tab));
	}

	@Test
	public void searchByKindAndFieldKeepsAHistoryThatReplaysAndClears() {
		SearchActivity search = open(TelroFenDefines.Book_Tushu);
		// kind 中文图书, field 作者
		ListView kinds = (ListView) search.findViewById(R.id.activity_resource_search_listview_selectsub);
		// Kind row 1 and field cell 1 are chosen, then the looper is idled so the posted updates
		// apply before the kind label is read.
		tapRow(kinds.getAdapter(), 1);
		GridView fields = (GridView) search.findViewById(R.id.activity_resource_search_gridview_type);
		tapRow(fields.getAdapter(), 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("中文图书", ((TextView) search.findViewById(R.id.activity_resource_search_textview_selectsub)).getText().toString());

		((EditText) search.findViewById(R.id.activity_resource_search_edittext_search)).setText("Bruce Eckel");
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		HashMap<?, ?> param = (HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book");
		// Both stored indexes are 1, matching the two rows tapped above.
		assertEquals(1, param.get("src_type"));
		assertEquals(1, param.get("type"));
		assertEquals("Bruce Eckel", param.get("param"));
		// follow() starts the recorded BookListActivity, so its request to the stub server
		// actually runs.
		final Activity results = follow(search);
		waitFor("the author's books listed", () -> listed(results) > 0);
		assertTrue(texts(results.getWindow().getDecorView()).contains("Java编程思想"));
		// The header shows the field label and the keyword with its space removed.
		assertEquals("作者：BruceEckel", ((TextView) results.findViewById(R.id.activity_cmn_xlist_textview_name)).getText().toString());

		// the history row replays the search
		SearchActivity again = open(TelroFenDefines.Book_Tushu);
		// A new screen reads the stored history, which holds one entry from the search above.
		ListView history = (ListView) again.findViewById(R.id.activity_resource_search_listview_history);
		assertEquals(1, history.getAdapter().getCount());
		tapRow(history.getAdapter(), 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(BookListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Bruce Eckel", ((HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book")).get("param"));

		// each tab keeps its own history; clearing empties the current one
		again.findViewById(R.id.title_com_tab2).performClick();
		// The journal tab shows its own, empty history and hides the field grid.
		assertEquals(0, ((ListView) again.findViewById(R.id.activity_resource_search_listview_history)).getAdapter().getCount());
		assertEquals(View.GONE, again.findViewById(R.id.activity_resource_search_linearlayout_type).getVisibility());
		// clearing the journal tab's history leaves the book tab's stored history alone
		((EditText) again.findViewById(R.id.activity_resource_search_edittext_search)).setText("学报");
		again.findViewById(R.id.activity_resource_search_btn_search).performClick();
		again.findViewById(R.id.activity_resource_search_imagebtn_clearhistory).performClick();
		// Clearing on the journal tab empties only the journal history key.
		assertEquals(0, SharedPrefsUtil.getValue(again, "SharedPreferences_SearchHistory_QiKan").size());
		again.findViewById(R.id.title_com_tab1).performClick();
		((EditText) again.findViewById(R.id.activity_resource_search_edittext_search)).setText("C++");
		again.findViewById(R.id.activity_resource_search_btn_search).performClick();
		// The book history now holds two entries, the earlier search and "C++", so the journal
		// clear left it alone.
		assertEquals(2, SharedPrefsUtil.getValue(again, "SharedPreferences_SearchHistory_Book").size());
		again.findViewById(R.id.activity_resource_search_imagebtn_clearhistory).performClick();
		// The history list captured earlier belongs to this same screen and is emptied as well as
		// the stored key.
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, SharedPrefsUtil.getValue(again, "SharedPreferences_SearchHistory_Book").size());
	}

	@Test
	public void journalTabSearchesJournalsAndAnEmptyKeywordIsRefused() {
		SearchActivity search = open(TelroFenDefines.Book_QiKan);
		// With an empty keyword only a toast appears and nothing starts.
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.activity_resource_search_edittext_search)).setText("学报");
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(QiKanListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("学报", ((HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_QiKan")).get("param"));
		// A journal search writes one entry to the journal history key.
		assertEquals(1, SharedPrefsUtil.getValue(search, "SharedPreferences_SearchHistory_QiKan").size());

		search.findViewById(R.id.title_com_tab_backbtn).performClick();
		// The back button finishes the screen with result code 2.
		assertEquals(2, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
	}

	private static int listed(Activity results) {
		// Counts the rows of the list inside the pull-to-refresh wrapper, or 0 before its adapter
		// is set.
		ListView list = ((PullToRefreshListView) results.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Scrolls the list to its end and lets it come to rest, as a reader's fling does. */
	private static void scrollToEnd(Activity results) {
		PullToRefreshListView ptr = (PullToRefreshListView) results.findViewById(R.id.activity_cmn_xlist_listview);
		ListView list = ptr.getRefreshableView();
		// Selecting the last row and idling lays the list out at its end; setSelection itself does
		// not report a scroll state.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The list's own scroll listener is read by reflection and sent the idle state directly,
		// which is what starts the next page load.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void bookResultsShowTheCountPageToTheLastPageAndOpenTheDetail() {
		// The query is placed in the data store by hand: page 1, kind 0, field 0 and an empty
		// keyword.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "get_book_search_detail");
		param.put("school_bh", TelroFenDefines.School_Key);
		param.put("src_type", 0);
		param.put("type", 0);
		param.put("page", 1);
		param.put("param", "");
		DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchParam_Book", "Object");
		DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchParam_Book", param);
		final BookListActivity results = start(BookListActivity.class, new Intent().putExtra("IntentParam_User1", true));
		// With 24 records and 10 per page, paging gives 10, then 20, then 24 rows, the last page
		// holding 4.
		waitFor("first page", () -> listed(results) == 10);
		assertEquals("记录数：24", ((TextView) results.findViewById(R.id.activity_cmn_xlist_textview_recordNum)).getText().toString());

		scrollToEnd(results);
		waitFor("second page", () -> listed(results) == 20);
		scrollToEnd(results);
		waitFor("last page", () -> listed(results) == 24);
		scrollToEnd(results);
		// A scroll past the last page must leave the wrapper's loading flag false with the count
		// still at 24.
		waitFor("nothing after the last page", () -> !ReflectionHelpers.<Boolean>getField(
				results.findViewById(R.id.activity_cmn_xlist_listview), "mLoading"));
		assertEquals(24, listed(results));

		ListView list = ((PullToRefreshListView) results.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		// The first result row opens the book detail in search mode.
		tapRow(list.getAdapter(), 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("BookDetail_BookSearch", detail.getStringExtra("BookDetail_Key"));

		// a search without hits shows the no-result panel
		param.put("param", "没有这本书");
		final BookListActivity none = start(BookListActivity.class, new Intent());
		// The no-result panel is awaited; the list stays empty.
		waitFor("no result", () -> none.findViewById(R.id.activity_cmn_xlist_relativelayout_noresult).getVisibility() == View.VISIBLE);
		assertEquals(0, listed(none));
	}

	@Test
	public void shiftSearchesFromItsTabWithThreeKinds() {
		// For this school the search form is part of HomeActivity, so the screen is reached there
		// instead of through SearchActivity.
		TelroFenDefines.School_Key = TelroFenDefines.School_Shift;
		HomeActivity host = start(HomeActivity.class, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = host.findViewById(R.id.activity_resource_search_edittext_search).getRootView();
		// The fourth tab is hidden here, and the first tab is labelled as books.
		assertEquals(View.GONE, root.findViewById(R.id.title_com_tab4).getVisibility());
		assertEquals("图书", ((TextView) root.findViewById(R.id.title_com_tab1).findViewById(R.id.tabitem_vertical_textimage_textview)).getText().toString());
		root.findViewById(R.id.activity_resource_search_btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		// by 出版社, the fifth field
		tapRow(((GridView) root.findViewById(R.id.activity_resource_search_gridview_type)).getAdapter(), 4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) root.findViewById(R.id.activity_resource_search_edittext_search)).setText("高等教育出版社");
		root.findViewById(R.id.activity_resource_search_btn_search).performClick();
		assertEquals(BookListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals("高等教育出版社", ((HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book")).get("param"));
		// One history entry is stored for the book tab.
		assertEquals(1, SharedPrefsUtil.getValue(host, "SharedPreferences_SearchHistory_Book").size());

		// next start: the history row replayed with 出版社 chosen finds the publisher's books
		HomeActivity again = start(HomeActivity.class, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root2 = again.findViewById(R.id.activity_resource_search_edittext_search).getRootView();
		// The same field is chosen again on the new screen before the history row is tapped, so
		// the replayed search runs on that field.
		tapRow(((GridView) root2.findViewById(R.id.activity_resource_search_gridview_type)).getAdapter(), 4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tapRow(((ListView) root2.findViewById(R.id.activity_resource_search_listview_history)).getAdapter(), 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Activity results = follow(again);
		// The replay lists exactly 4 of the publisher's books.
		waitFor("the publisher's books", () -> listed(results) == 4);
	}

	@Test
	public void literatureAndThesisTabsNeedALoginThenSearchTheChosenDatabase() throws Exception {
		final SearchActivity search = open(TelroFenDefines.Book_WenXian);
		final TextView database = (TextView) search.findViewById(R.id.activity_resource_search_textview_selectsub);
		// The database names load over HTTP; the first one is shown once they arrive.
		waitFor("databases loaded, the first chosen", () -> database.getText().length() > 0);
		((EditText) search.findViewById(R.id.activity_resource_search_edittext_search)).setText("图书馆");
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		// Without a session the search click sends the reader to the login screen instead.
		assertEquals("com.telrofen.activity.LoginActivity", shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// After logIn stores a session, the same click starts the literature list for the shown
		// database.
		logIn();
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Intent literature = shadowOf(search).getNextStartedActivity();
		assertEquals(WenXianListActivity.class.getName(), literature.getComponent().getClassName());
		assertEquals(database.getText().toString(), literature.getStringExtra("DB_Name"));

		search.findViewById(R.id.title_com_tab4).performClick();
		// Switching to the fourth tab changes the chosen database name.
		assertEquals("博士论文", database.getText().toString());
		search.findViewById(R.id.activity_resource_search_btn_search).performClick();
		Intent theses = shadowOf(search).getNextStartedActivity();
		assertEquals(QiKanListActivity.class.getName(), theses.getComponent().getClassName());
		assertEquals(TelroFenDefines.Book_LunWen, theses.getStringExtra(TelroFenDefines.Book_Key));
		// The thesis search stores its database id in the thesis parameter map; 60 is the value
		// this tab sends.
		assertEquals(60, ((HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_LunWen")).get("db_id"));
	}
}
