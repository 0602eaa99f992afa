/*
 * Robolectric tests that drive the home screen's resource tab against the stub library API server
 * set up by ResourceTestBase. Each test calls open() first, and later shadowOf(host) checks read
 * the started-intent queue of the activity that call created. Results are checked through grid
 * adapter counts, texts gathered from the view tree, the intents the host records, and objects the
 * app leaves in DataStoreOpt. Loads that arrive over HTTP are awaited with waitFor, while clicks
 * that start activities at once are asserted immediately. Tests that need another school set
 * TelroFenDefines.School_Key before open(), because the tab's layout is chosen from it.
 */
package com.telrofen.activity.resource;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.google.gson.JsonObject;
import com.telrofen.R;
import com.telrofen.activity.HomeActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The resource tab: home grids with their cache and "more" lists, quick search, partner apps. */
@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest extends ResourceTestBase {

	/**
	 * The activity created by the most recent open(); a second open() replaces it, so later shadow
	 * checks refer to the new activity.
	 */
	private HomeActivity host;

	/** Starts the app's home screen: the resource tab is its first tab. */
	private View open() {
		host = start(HomeActivity.class, new Intent());
		// The window's root view is returned rather than the scroll view, so findViewById also
		// reaches title-bar views such as the search box, spinner and search button.
		return host.findViewById(R.id.fragement_resource_scrollview).getRootView();
	}

	/**
	 * Item count of the grid's adapter, or 0 while no adapter is set yet, so waitFor conditions
	 * can poll before the data arrives without a null dereference.
	 */
	private static int count(View root, int gridId) {
		GridView grid = (GridView) root.findViewById(gridId);
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/**
	 * Fakes a downward drag on the view itself: down at y=10, move to y=600 fifty milliseconds
	 * later, up at y=600 after another fifty, all at x=100, a 590-pixel pull that the refresh
	 * check below relies on.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void homeGridsLoadAreCachedForTheNextStartRefreshAndOpenTheirLists() {
		final View root = open();
		// Both grids must report exactly 10 items before any assertion reads their texts.
		waitFor("new books and ranking shown", () -> count(root, R.id.fragment_resource_gridview_newbook) == 10
				&& count(root, R.id.fragment_resource_gridview_bookrank) == 10);
		// the newest arrival comes first
		assertEquals("活着", texts(root.findViewById(R.id.fragment_resource_gridview_newbook)).get(0));

		// a tap on a cover opens its detail as a new book
		root.findViewById(R.id.fragment_resource_gridview_newbook).requestLayout();
		((GridView) root.findViewById(R.id.fragment_resource_gridview_newbook)).getAdapter()
				.getView(0, null, null).performClick();
		// Peeking leaves the intent queued so getNextStartedActivity can take it; it must be taken
		// here, or the "more" assertions below would pop this detail intent instead.
		waitFor("detail opened", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("BookDetail_NewBook", detail.getStringExtra("BookDetail_Key"));

		// "more" opens each list
		root.findViewById(R.id.fragement_resource_tetxview_newbook_more).performClick();
		// "More" clicks start their list at once, so no wait is needed; each
		// getNextStartedActivity pops one intent, which makes the click order matter.
		assertEquals(BookMoreListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.fragement_resource_tetxview_bookrank_more).performClick();
		assertEquals(BookRankListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// pull to refresh asks again: a book that arrived meanwhile comes first
		JsonObject store = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "root");
		// The stub server's store is reached by reflection, and the first book is deep-copied so
		// the original entry is unchanged while the copy gets its own number, title and a later
		// arrival.
		JsonObject arrived = store.getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
		arrived.addProperty("marc_no", "0000009999");
		arrived.addProperty("title", "新到的书");
		arrived.addProperty("arrival", "2017-01-01");
		// The copy is added to the array the server answers from, so only a new request after the
		// pull can show it.
		store.getAsJsonArray("books").add(arrived);
		pullDown(root.findViewById(R.id.fragement_resource_scrollview));
		// indexOf is -1 while the old list is still shown and 0 once the refreshed answer puts the
		// new arrival first.
		waitFor("refreshed", () -> texts(root.findViewById(R.id.fragment_resource_gridview_newbook)).indexOf("新到的书") == 0);

		// next start without the server: the cached answers are shown
		server.stop();
		// With the server stopped, this second HomeActivity can fill both grids with 10 items only
		// from what the first load cached.
		final View again = open();
		waitFor("cached grids shown", () -> count(again, R.id.fragment_resource_gridview_newbook) == 10
				&& count(again, R.id.fragment_resource_gridview_bookrank) == 10);
		// A fresh server goes into the field so the base class's @After has a running instance to
		// stop.
		server = com.telrofen.stub.LibraryApiServer.start(0);
	}

	@Test
	public void njuShowsRecommendedJournalsAndEBooksInsteadOfTheRanking() {
		// Set before open(), because the tab reads the school key while it builds its sections.
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		final View root = open();
		// This school's layout expects 10 e-books, at least one journal and 5 recommendations.
		waitFor("e-books and journals shown", () -> count(root, R.id.fragment_resource_gridview_ebook) == 10
				&& count(root, R.id.fragment_resource_gridview_recommend_qikan) > 0
				&& count(root, R.id.fragment_resource_gridview_recommendbook) == 5);
		// The ranking section is hidden for this school instead of being filled.
		assertEquals(View.GONE, root.findViewById(R.id.fragement_resource_linearlayout_bookrank).getVisibility());
		// a recommended e-journal's tile opens its detail in recommend mode
		((GridView) root.findViewById(R.id.fragment_resource_gridview_recommendbook)).getAdapter().getView(0, null, null).performClick();
		// The start of the journal detail is awaited rather than asserted at once, unlike the
		// "more" links below.
		waitFor("detail opened", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent journal = shadowOf(host).getNextStartedActivity();
		assertEquals(QiKanDetailActivity.class.getName(), journal.getComponent().getClassName());
		assertEquals("BookDetail_RecommendBook", journal.getStringExtra("type"));
		// The tapped recommendation is left in the data store under the shared selection key; its
		// bh identifies the first item.
		assertEquals("QK1", ((RecommendbookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book")).getBh());
		// Each of the three "more" links starts its own list activity, popped here in click order.
		root.findViewById(R.id.fragement_resource_tetxview_ebook_more).performClick();
		assertEquals(EBookMoreListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.fragement_resource_tetxview_recommendbook_more).performClick();
		assertEquals(RecommendBookMoreListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.fragement_resource_tetxview_recommend_qikan_more).performClick();
		assertEquals(RecommendQiKanNewMoreListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickSearchOpensBookOrJournalResultsAndAsksForAKeyword() {
		View root = open();
		// With an empty box the button only shows a toast; assertNull proves no activity was
		// started.
		root.findViewById(R.id.title_fragement_resource_btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());

		((EditText) root.findViewById(R.id.title_fragement_resource_edittext)).setText("Java");
		root.findViewById(R.id.title_fragement_resource_btn_search).performClick();
		assertEquals(BookListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// The keyword travels to BookListActivity through the data store map under "param", not
		// through the intent.
		HashMap<?, ?> param = (HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book");
		assertEquals("Java", param.get("param"));

		((android.widget.Spinner) root.findViewById(R.id.title_fragement_resource_spinner)).setSelection(1);
		// Idling lets the spinner's posted selection callback run before the next click reads the
		// chosen kind.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		root.findViewById(R.id.title_fragement_resource_btn_search).performClick();
		Intent journals = shadowOf(host).getNextStartedActivity();
		assertEquals(QiKanListActivity.class.getName(), journals.getComponent().getClassName());
		// The journal kind reaches QiKanListActivity as the Book_Key extra.
		assertEquals(TelroFenDefines.Book_QiKan, journals.getStringExtra(TelroFenDefines.Book_Key));
	}

	@Test
	public void partnerAppsOpenByPackageOrSayTheyAreMissing() {
		View root = open();
		// The package is installed and given a launcher activity, so the app's launch lookup for
		// it resolves.
		shadowOf(host.getPackageManager()).installPackage(packageInfo("com.superlib"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.superlib");
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(launch, resolveInfo("com.superlib"));
		root.findViewById(R.id.fragment_resource_imagebtn_superstar).performClick();
		// The launch goes through the application context, so it is recorded on the application's
		// shadow, not on host.
		assertEquals("com.superlib", shadowOf(host.getApplication()).getNextStartedActivity().getPackage());

		// From here an intent nothing resolves fails as it would on a device; the second app is
		// not installed, so its button ends in the toast.
		shadowOf(host.getApplication()).checkActivities(true);
		root.findViewById(R.id.fragment_resource_imagebtn_apabi).performClick();
		assertEquals("请先安装此应用", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Minimal PackageInfo: the same package name is set on the info and on its ApplicationInfo.
	 */
	private static android.content.pm.PackageInfo packageInfo(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	/**
	 * Launcher entry for the package, with the activity name built as name + ".Main" and the
	 * package name repeated on the ApplicationInfo.
	 */
	private static android.content.pm.ResolveInfo resolveInfo(String name) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = name;
		info.activityInfo.name = name + ".Main";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = name;
		return info;
	}
}
