/*
 * Drives the service tab under Robolectric. Each test hosts ServiceFragment (or NewsFragment, or a
 * full-screen list) in a bare activity, selects a page through its tile grid, and waits for rows
 * loaded from the base class's server. It then clicks a row and builds the started screen from the
 * captured intent to check its title and content. The static TelroFenDefines settings School_Key
 * and HttpUrl choose which school's pages appear and where requests go, and drainRequests puts
 * School_Key back after each test.
 */
package com.telrofen.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.R;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.indoormap.IndoorMapActivity;
import com.telrofen.vo.service.ServiceInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service tab and the screens it opens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest extends ServerTestBase {
	/**
	 * Every server started by answering() is kept here so drainRequests can stop it once the app's
	 * queued requests are done.
	 */
	private final List<HttpServer> answering = new ArrayList<HttpServer>();

	/** The app's request queue is one FIFO worker: once a request queued now is answered, all earlier ones are. */
	@After
	public void drainRequests() {
		// A one-element array lets the anonymous listener set the flag, since a captured local
		// must stay effectively final.
		boolean[] answered = {false};
		// Empty parameters are enough: success and failure both set the flag, so the wait ends
		// even if the server rejects this request.
		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(server.apiUrl(), new HashMap<String, String>(),
				new IHttpRequestListener() {
					@Override
					public void onSuccess(String value) {
						answered[0] = true;
					}

					@Override
					public void onFailure(String value) {
						answered[0] = true;
					}
				}));
		waitFor("the app's requests", () -> answered[0]);
		// Servers are stopped only after the drain, so no earlier request still queued against one
		// of them is cut off mid-reply.
		for (HttpServer s : answering) {
			s.stop(0);
		}
		// School_Key is static and outlives the activity, so a test that switched schools would
		// otherwise change the tile count the next test sees.
		TelroFenDefines.School_Key = TelroFenDefines.School_Seu;
	}

	private FragmentActivity startServiceTab() {
		// setup() takes the activity through create, start and resume, so the fragment is added to
		// a live activity.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The commit does not run at once, which is why the grid is waited for instead of read
		// immediately.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commit();
		waitFor("the tab", () -> activity.findViewById(R.id.fragment_service_gridview) != null);
		return activity;
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.fragement_service_viewpager);
	}

	/** Selects page i by its tile and returns the page's list once it holds n rows. */
	private static ListView page(Activity activity, int i, int n) {
		GridView grid = (GridView) activity.findViewById(R.id.fragment_service_gridview);
		// The tile click is what moves the pager; the first test checks that clicking tile 2 makes
		// page 2 current.
		grid.getChildAt(i).performClick();
		// The wait below only ends if getItem(i) returns the fragment the pager shows, because the
		// list is looked up in that fragment's view.
		Fragment page = ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(i);
		waitFor("page " + i, () -> page.getView() != null);
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.fragment_fcl_listview)).getRefreshableView();
		// Checking laid-out children as well as the adapter count makes sure getChildAt in
		// clickRow does not return null.
		waitFor(n + " rows on page " + i, () -> list.getAdapter().getCount() == n && list.getChildCount() > 0);
		return list;
	}

	private static Intent clickRow(Activity activity, ListView list, int row) {
		list.getChildAt(row).performClick();
		// peek leaves the intent in place, and the following get removes it, so a later click in
		// the same test sees only its own screen.
		waitFor("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_textview_title)).getText().toString();
	}

	/** A drag of dy pixels on the pull-to-refresh widget, as a finger makes it. */
	private static void pull(View view, float dy) {
		// All four events share down time t and are 10 ms apart, and the halfway move makes the
		// drag gradual. Positive dy drags down (refresh at the top) and negative dy drags up (load
		// more at the end): with dy = -2000 the finger goes from y 300 to -700 and then to -1700.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** A local server that answers every request with the same status and body. */
	private HttpServer answering(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which tests read back with
		// getAddress().getPort(); a backlog of 0 means the default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// For an empty body b.length is 0, which this server takes as a chunked reply, so the
			// client still gets the status and an empty body.
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		s.start();
		answering.add(s);
		return s;
	}

	@Test
	public void aTileSelectsItsPageAndASwipeHighlightsItsTile() {
		FragmentActivity activity = startServiceTab();
		GridView grid = (GridView) activity.findViewById(R.id.fragment_service_gridview);
		assertEquals("资讯", title(activity));
		// Each tile has its own page, so the grid and the pager report the same count.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(4, pager(activity).getAdapter().getCount());

		// Page 2 must show its 4 rows before the pager index is read, so the tile click has taken
		// effect.
		page(activity, 2, 4);
		assertEquals(2, pager(activity).getCurrentItem());
		// Setting the pager directly stands for a swipe; the selection flag on each ServiceInfo in
		// the grid must follow it from tile 2 to tile 3.
		pager(activity).setCurrentItem(3);
		assertTrue(((ServiceInfo) grid.getAdapter().getItem(3)).isSelected());
		assertFalse(((ServiceInfo) grid.getAdapter().getItem(2)).isSelected());
	}

	@Test
	public void nuaaHasNoNavigationPage() {
		TelroFenDefines.School_Key = TelroFenDefines.School_Nuaa;
		FragmentActivity activity = startServiceTab();
		// Under this school both counts drop to 3 together, so tiles and pages stay matched.
		assertEquals(3, ((GridView) activity.findViewById(R.id.fragment_service_gridview)).getAdapter().getCount());
		assertEquals(3, pager(activity).getAdapter().getCount());
	}

	@Test
	public void aLectureRowOpensItsArticle() {
		FragmentActivity activity = startServiceTab();
		// Page 0 lists 6 lectures; row 0's article is the one checked below.
		ListView lectures = page(activity, 0, 6);
		Intent intent = clickRow(activity, lectures, 0);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The detail screen is built from the captured intent, because Robolectric records started
		// activities without launching them.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals("讲座：SCI收录与引用分析", title(detail));
		WebView web = (WebView) detail.findViewById(R.id.activity_cmn_webview_webview);
		// The article arrives after the screen starts, so the shadow WebView's last
		// loadDataWithBaseURL call is waited for before its data is compared.
		waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>讲座：SCI收录与引用分析，地点：图书馆报告厅。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void newsPageByPull() {
		FragmentActivity activity = startServiceTab();
		// Page 1 starts with 20 rows.
		ListView news = page(activity, 1, 20);
		// The drag goes to the list's parent, the pull-to-refresh widget, not to the inner list.
		View widget = (View) news.getParent();
		// Loading more needs the last row on screen, hence the scroll to row 19 and the wait for
		// it to be the last visible row.
		news.setSelection(19);
		waitFor("the end of the list", () -> news.getLastVisiblePosition() == 19);
		pull(widget, -2000);
		// 23 rows means 3 more rows were appended to the first 20.
		waitFor("page 2", () -> news.getAdapter().getCount() == 23);

		news.setSelection(0);
		waitFor("the top of the list", () -> news.getFirstVisiblePosition() == 0);
		// Pulling down at the top reloads the first page and replaces the list, so the count falls
		// back from 23 to 20.
		pull(widget, 2000);
		waitFor("page 1 again", () -> news.getAdapter().getCount() == 20);
	}

	@Test
	public void aFailedRequestShowsNoNetworkAndAPullRetries() throws Exception {
		// Every request, whatever its path, gets status 500 with no body, so the first load of
		// page 0 fails.
		HttpServer failing = answering(500, "");
		TelroFenDefines.HttpUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/api.php";
		FragmentActivity activity = startServiceTab();
		// Page 0 is used without clicking a tile, as it is the page shown first.
		View page = ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(0).getView();
		waitFor("the no-network panel", () -> page.findViewById(R.id.fragment_fcl_relativelayout_nonetwork).isShown());

		// Pointing HttpUrl back at the working server before the pull lets the retry succeed.
		TelroFenDefines.HttpUrl = server.apiUrl();
		// While the no-network panel shows, the pull is made on the page's scroll view instead of
		// the list.
		pull(page.findViewById(R.id.fragment_fcl_scrollview), 2000);
		waitFor("the lectures", () -> page.findViewById(R.id.fragment_fcl_listview).isShown());
		// A successful retry must hide the panel, not just show the list.
		assertFalse(page.findViewById(R.id.fragment_fcl_relativelayout_nonetwork).isShown());
	}

	@Test
	public void anEmptyPageShowsNoResult() throws Exception {
		// A successful reply with error_code 0 and an empty content array, sent for every request.
		HttpServer empty = answering(200, "{\"error_code\":0,\"content\":[]}");
		TelroFenDefines.HttpUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/api.php";
		FragmentActivity activity = startServiceTab();
		View page = ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(1).getView();
		waitFor("the no-result panel", () -> page.findViewById(R.id.fragment_fcl_relativelayout_noresult).isShown());
		// The no-result panel takes the list's place instead of showing beside it.
		assertFalse(page.findViewById(R.id.fragment_fcl_listview).isShown());
	}

	@Test
	public void otherSchoolsNewsTabShowsTheItemsOwnContent() {
		// Under School_Shift, NewsFragment is hosted on its own instead of through
		// ServiceFragment, and its list uses the shared full-screen list id.
		TelroFenDefines.School_Key = TelroFenDefines.School_Shift;
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commit();
		waitFor("the news tab", () -> activity.findViewById(R.id.activity_cmn_xlist_listview) != null);
		assertEquals("新闻", title(activity));
		ListView news = ((PullToRefreshListView) activity.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		// The list must have 20 laid-out rows before row 0 is clicked.
		waitFor("the news", () -> news.getAdapter().getCount() == 20 && news.getChildCount() > 0);
		Intent intent = clickRow(activity, news, 0);

		// set in onCreate: no request is made for this school
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		// Unlike the lecture test, no wait comes before these reads; the screen shows the row's
		// own title and content straight away.
		assertEquals("新书展示活动预告（23）", title(detail));
		assertEquals("<p>新书展示活动预告。详情请咨询总服务台。</p>",
				shadowOf((WebView) detail.findViewById(R.id.activity_cmn_webview_webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aLibraryInfoRowOpensItsDetail() {
		FragmentActivity activity = startServiceTab();
		// Page 2 holds 4 library-info rows, and row 1 is clicked.
		Intent intent = clickRow(activity, page(activity, 2, 4), 1);
		assertEquals(LibraryInfoDetailActivity.class.getName(), intent.getComponent().getClassName());

		LibraryInfoDetailActivity detail = Robolectric.buildActivity(LibraryInfoDetailActivity.class, intent).setup().get();
		// The detail content is read straight after setup, with no wait.
		assertEquals("开馆时间", title(detail));
		assertEquals("<p>周一至周日 8:00-22:00</p>",
				shadowOf((WebView) detail.findViewById(R.id.activity_cmn_webview_webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aCampusRowOpensItsFloorPlans() {
		FragmentActivity activity = startServiceTab();
		// Page 3 holds 3 campus rows, and row 0 is clicked.
		Intent intent = clickRow(activity, page(activity, 3, 3), 0);
		assertEquals(NavigationDetailActivity.class.getName(), intent.getComponent().getClassName());

		NavigationDetailActivity detail = Robolectric.buildActivity(NavigationDetailActivity.class, intent).setup().get();
		assertEquals("九龙湖校区", title(detail));
		GridView floors = (GridView) detail.findViewById(R.id.activity_news_navigationdetail_gridview_type);
		ImageView plan = (ImageView) detail.findViewById(R.id.activity_news_navigationdetail_imageview);
		// The floor plan arrives after the screen starts, so the image view is waited on before
		// the floor grid is counted.
		waitFor("the floor plans", () -> plan.getDrawable() != null);
		assertEquals(3, floors.getAdapter().getCount());
		for (String floor : new String[]{"11", "12", "13"}) {
			// Each of the three floor images must also be written to the cache directory, named by
			// campus 1 and its floor number.
			assertTrue(floor, new File(TelroFenDefines.Const_Cache_Dir + "campus_1_floor_" + floor + ".png").exists());
		}
		// The tabs must be laid out before getChildAt(2) can be clicked.
		waitFor("the floor tabs", () -> floors.getChildCount() == 3);
		// The drawable is compared by reference: any new object means the plan was replaced for
		// the chosen floor.
		Object groundFloor = plan.getDrawable();
		floors.getChildAt(2).performClick();
		waitFor("the third floor", () -> plan.getDrawable() != groundFloor);
		// The adapter's selection must move to the third tab as well.
		assertEquals("三层", ((SelectorGridAdapter) floors.getAdapter()).getSelectedSelectorInfo().getName());
	}

	@Test
	public void njuCampusesOpenTheIndoorMap() {
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		FragmentActivity activity = startServiceTab();
		// For School_Nju the campus page has 2 rows, and a row opens the indoor map instead of
		// NavigationDetailActivity.
		Intent intent = clickRow(activity, page(activity, 3, 2), 0);
		assertEquals(IndoorMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("B00190Z024", intent.getStringExtra("BundleId_BuildingID"));
		assertEquals("仙林校区", intent.getStringExtra("BundleId_BuildingName"));
		// getIntExtra falls back to 0, so reading 2 shows the floor-index extra really was set.
		assertEquals(2, intent.getIntExtra("BundleId_FloorIndex", 0));
	}

	@Test
	public void fullScreenListsLoadWhenStarted() {
		// Screens and expected counts are paired by index: 6, 20, 4 and 3 rows, the same counts as
		// tab pages 0 to 3.
		Class<?>[] screens = {LectureActivity.class, NewsListActivity.class, LibraryInfoActivity.class, NavigationListActivity.class};
		int[] rows = {6, 20, 4, 3};
		for (int i = 0; i < screens.length; i++) {
			// The cast is unchecked because the array holds Class<?>, though each entry is an
			// Activity subclass.
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			ListView list = ((PullToRefreshListView) screen.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
			// The count is copied to a local so the lambda captures an effectively final value.
			int n = rows[i];
			waitFor(screens[i].getSimpleName(), () -> list.getAdapter().getCount() == n);
		}
	}

	@Test
	public void favouritesAndAddServiceDoWhatTheirCodeDoes() {
		// Both lists are read at once with no wait, so they must be filled by the end of setup.
		CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertEquals("收藏夹", title(favourites));
		ListView rows = (ListView) favourites.findViewById(R.id.activity_service_collection_listview);
		assertEquals(3, rows.getAdapter().getCount());
		// The right title text switches the list into selection mode and shows the select bar.
		favourites.findViewById(R.id.title_textview_right).performClick();
		assertTrue(favourites.findViewById(R.id.activity_service_collection_linearlayout_select).isShown());
		rows.getChildAt(0).performClick();
		// In selection mode, a row click shows that row's check image.
		assertTrue(rows.getChildAt(0).findViewById(R.id.listadapter_service_collectionz_imageview).isShown());
		// Finish leaves selection mode and hides the bar again.
		favourites.findViewById(R.id.activity_service_collection_btn_finish).performClick();
		assertFalse(favourites.findViewById(R.id.activity_service_collection_linearlayout_select).isShown());

		ServiceAddActivity add = Robolectric.buildActivity(ServiceAddActivity.class).setup().get();
		assertEquals("添加服务", title(add));
		ListView services = (ListView) add.findViewById(R.id.activity_service_serviceadd_listview);
		assertEquals(3, services.getAdapter().getCount());
		ImageView icon = (ImageView) services.getChildAt(1).findViewById(R.id.listadapter_service_serviceadd_imageview);
		// getCreatedFromResId names the resource a drawable was made from, so the icon is checked
		// by resource id, not by pixels.
		assertEquals(R.drawable.activity_service_serviceadd_add, shadowOf(icon.getDrawable()).getCreatedFromResId());
		services.getChildAt(1).performClick();
		// Clicking the row swaps that same row's icon from the add image to the added image.
		assertEquals(R.drawable.activity_service_serviceadd_added, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
