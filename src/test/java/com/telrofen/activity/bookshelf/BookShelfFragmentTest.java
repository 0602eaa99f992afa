/*
 * Robolectric tests drive the home screen's bookshelf tab against the test server from the base
 * class: shelves in the list are added, renamed, deleted and opened, and the grid tabs show
 * collected journals, literature and e-books. Each test logs a reader in, seeds cloud collections
 * with collect() where it needs them, and then calls open() before reading any view. Helpers
 * return whole ordered lists as space-joined strings (shelfNames, tiles, cloudIds), so one
 * assertEquals checks content and order together. Every tap or synthetic touch idles the main
 * looper afterwards, so posted work finishes before the next check.
 */
package com.telrofen.activity.bookshelf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.ui.DragGridView;
import com.telrofen.R;
import com.telrofen.activity.HomeActivity;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.activity.account.ShelfBookListActivity;
import com.telrofen.activity.resource.QiKanDetailActivity;
import com.telrofen.activity.resource.SearchActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.bll.LoginTask;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;
import com.telrofen.vo.bookshelf.ShelfInfo;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.resource.RecommendbookSearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest extends ServerTestBase {
    /**
     * Gives each test a fresh directory, which setUp makes the cache directory, so downloads from
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by the latest open(), or directly in the auto-login test; the view helpers read from it,
     * so they fail if called before it is set.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The trailing slash matters because cache file paths are built by appending a name to
        // this prefix; the literature test then finds its PDF directly under tmp.
        TelroFenDefines.Const_Cache_Dir = tmp.getRoot().getPath() + "/";
    }

    /** Starts the app and opens its bookshelf tab, after the version check's offer (which stays up, under later dialogs). */
    private void open() {
        // setup() takes the activity through create, start and resume, so its tab host exists when
        // this returns.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Only schools listed in UpdateSchools show the update offer. Waiting for it here makes it
        // appear before any later dialog, so ShadowDialog.getLatestDialog() in confirm() still
        // finds the dialog the test opened.
        if (CmnObjectFuncs.isArrayContainsString(TelroFenDefines.UpdateSchools, TelroFenDefines.School_Key)) {
            waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null);
        }
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The grid can be found only once the tab's fragment view is attached, so its presence
        // marks the tab as ready.
        waitFor("the bookshelf tab", () -> activity.findViewById(R.id.fragment_bookshelf_gridview) != null);
    }

    private ListView shelves() {
        return (ListView) activity.findViewById(R.id.fragement_bookshelf_listview);
    }

    /**
     * Reads only the rows the ListView has laid out, not every adapter item; an empty list gives
     * "".
     */
    private String shelfNames() {
        StringBuilder names = new StringBuilder();
        ListView list = shelves();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.listadapter_bookshelf_list_textview_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * With text it fills the edit dialog's field and presses that dialog's OK; with null it
     * presses OK on a yes/no dialog. Either way it acts on the most recently created dialog, so it
     * must come right after the tap that opened one.
     */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_normal_edit_edittext)).setText(text);
            tap(dialog.findViewById(R.id.dialog_normal_edit_ok_button));
        } else {
            tap(dialog.findViewById(R.id.dialog_normal_ask_ok_button));
        }
    }

    /** Taps a view; the adapters and dialogs answer through Handler messages. */
    public static void tap(View view) {
        // performClick runs the listener at once; idle() then runs everything the listener posted
        // to the main looper before returning.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * index counts visible child rows, so it equals the adapter position only while the list is
     * scrolled to the top.
     */
    private View row(int index, int viewId) {
        return shelves().getChildAt(index).findViewById(viewId);
    }

    /** Collects items of a type (1 journal, 2 literature, 3 e-book) for reader 213130001, as the detail screens do. */
    private void collect(String type, String rent) throws Exception {
        // The body is relaxed JSON with single quotes and unquoted keys. Every BASE in the rent
        // array becomes the test server's base URL, so cover and PDF paths point at that server.
        postCloud("{req_type:'3',username:'213130001',bh:'seu',type:'" + type + "',rent:" + rent.replace("BASE", server.baseUrl()) + "}");
    }

    /** The book_ids of the reader's cloud list of a type, in order. */
    private String cloudIds(String type) throws Exception {
        // Reads the reply's "content" array and joins each entry's book_id with spaces; an empty
        // collection gives "", which the preferences test expects for type 2.
        JSONArray content = new JSONObject(postCloud("{req_type:'4',username:'213130001',bh:'seu',type:'" + type + "',p_num:'100'}")).getJSONArray("content");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            ids.append(content.getJSONObject(i).getString("book_id")).append(' ');
        }
        return ids.toString().trim();
    }

    private DragGridView grid() {
        return (DragGridView) activity.findViewById(R.id.fragment_bookshelf_gridview);
    }

    /** The ids of the grid's tiles, in order. */
    private String tiles() {
        // Takes ids from the adapter for as many positions as the grid has children, so only tiles
        // that are laid out count. In the journal grid the trailing add tile reports the id 00.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid().getChildCount(); i++) {
            ids.append(((ShelfInfo) grid().getAdapter().getItem(i)).getId()).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * The event is placed at the centre of the tile. getLeft and getTop are relative to the grid,
     * so the point is already in the grid's coordinates. recycle() hands the event back once it
     * has been dispatched, and idle() runs whatever the grid posted.
     */
    private void touch(int action, int position) {
        View tile = grid().getChildAt(position);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f, 0);
        grid().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on a grid tile: held past the long-press time, or lifted, or moved to another tile. */
    private void touch(int position, boolean hold) {
        touch(MotionEvent.ACTION_DOWN, position);
        // For a hold the looper clock moves 50 ms past the long-press timeout, so the grid's
        // delayed long-press check fires before the lift. Without a hold it is a plain tap; in
        // edit mode that selects the tile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 50 : 0));
        touch(MotionEvent.ACTION_UP, position);
    }

    /**
     * In edit mode the dragged tile moves to the drop position. For example drag(2, 0) on W3 W1 W2
     * moves W2 to the front and gives W2 W3 W1.
     */
    private void drag(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /** HomeActivity's edit bar: shown while the grid is edited, with 置顶 and 删除. */
    private View homeBar(int button) {
        // Looked up in the activity rather than the fragment, because the edit bar belongs to the
        // home layout.
        return activity.findViewById(button);
    }

    @Test
    public void shelvesAreListedAddedRenamedDeletedAndOpened() throws Exception {
        // This reader's server account starts with the two shelves the next wait expects.
        logIn("213130001", "123456");
        open();
        waitFor("the shelf", () -> shelfNames().equals("计算机 小说"));

        tap(activity.findViewById(R.id.fragement_bookshelf_ll_add));
        confirm("新书架");
        waitFor("the shelf", () -> shelfNames().equals("计算机 小说 新书架"));
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

        // The rename dialog opens pre-filled with the shelf's current name, which the next line
        // checks.
        tap(row(0, R.id.listadapter_bookshelf_list_button_modify));
        assertEquals("计算机", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_edit_edittext)).getText().toString());
        confirm("计算机科学");
        waitFor("the shelf", () -> shelfNames().equals("计算机科学 小说 新书架"));

        // After the rename, row 1 is still 小说, so this deletes the second shelf.
        tap(row(1, R.id.listadapter_bookshelf_list_button_delete));
        confirm(null);
        waitFor("the shelf", () -> shelfNames().equals("计算机科学 新书架"));

        // Opening a shelf hands it over through DataStoreOpt: the intent carries only a store id
        // in IntentParam_User1, and the shelf object is read back under that id.
        tap(shelves().getChildAt(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShelfBookListActivity.class.getName(), started.getComponent().getClassName());
        BookShelfSearchResult shelf = (BookShelfSearchResult) DataStoreOpt.getInstance().getDataStore(started.getStringExtra("IntentParam_User1"));
        // The renamed shelf keeps its class id 1 and carries the new title.
        assertEquals("1 计算机科学", shelf.getClassId() + " " + shelf.getTitle());
    }

    @Test
    public void deletingTheLastShelfEmptiesTheList() {
        logIn("213130001", "123456");
        open();
        waitFor("the shelves", () -> shelfNames().equals("计算机 小说"));
        // Deletes row 0 twice. The expected leftovers are the remaining names, ending with "" once
        // nothing is left.
        for (String left : new String[]{"小说", ""}) {
            tap(row(0, R.id.listadapter_bookshelf_list_button_delete));
            confirm(null);
            // Also waits for the ask dialog to close, so one delete round has fully finished
            // before the next row is tapped.
            waitFor("the delete and the list after it", () -> shelfNames().equals(left) && !ShadowDialog.getLatestDialog().isShowing());
        }
        // The reload of an empty list ends with this toast.
        assertEquals("还没有书架，快去添加吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void journalTilesOpenTheirDetailAndTheAddTileOpensTheSearch() throws Exception {
        logIn("213130001", "123456");
        // J2 alone carries is_recomment '1', which changes how its tile opens.
        collect("1", "[{book_id:'J1',title:'计算机学报',author:'科学出版社',coverPath:'BASEfiles/jour_J1.png'},"
                + "{book_id:'J2',title:'软件学报',author:'科学出版社',coverPath:'BASEfiles/jour_J2.png',is_recomment:'1'}]");
        open();
        tap(activity.findViewById(R.id.title_com_tab2));
        // The two collected journals come first, and the add tile always comes last.
        waitFor("the shelf", () -> tiles().equals("J1 J2 00"));

        // A plain journal goes to QiKanDetailActivity, with its QiKanSearchResult stored under
        // DataStoreId_SearchSelect_QiKan.
        tap(grid().getChildAt(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QiKanDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("J1", ((QiKanSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan")).getId());

        // The recommended journal is handed over instead as a RecommendbookSearchResult under
        // DataStoreId_SearchSelect_Book, with the BookDetail_RecommendBook type extra.
        tap(grid().getChildAt(1));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("BookDetail_RecommendBook", started.getStringExtra("type"));
        assertEquals("J2", ((RecommendbookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book")).getId());

        // The add tile opens the search with the journal category preselected.
        tap(grid().getChildAt(2));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TelroFenDefines.Book_QiKan, started.getStringExtra(TelroFenDefines.Book_Key));
    }

    /** The journal's name in a detail screen once its reply is shown. */
    private static String journalName(FragmentActivity journal) {
        return ((TextView) journal.findViewById(R.id.activity_resource_qikandetail_textview_name)).getText().toString();
    }

    @Test
    public void aRecommendedJournalSubscribedFromItsDetailOpensThatDetailFromItsTile() {
        logIn("213130001", "123456");
        // Only the bh QK1 is set; the detail screen fills in the name from the server's reply,
        // which the wait below looks for.
        RecommendbookSearchResult recommended = new RecommendbookSearchResult();
        recommended.setBh("QK1");
        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Book", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Book", recommended);
        // The type extra tells the detail screen it was reached from a recommendation.
        FragmentActivity journal = Robolectric.buildActivity(QiKanDetailActivity.class,
                new Intent(context, QiKanDetailActivity.class).putExtra("type", "BookDetail_RecommendBook")).setup().get();
        waitFor("the journal", () -> journalName(journal).equals("中国图书馆学报"));
        TextView subscribe = journal.findViewById(R.id.activity_resource_qikandetail_btn_collect);
        tap(subscribe);
        // The button label changes only after the subscription has gone through, so polling it
        // waits for the server.
        waitFor("the subscription", () -> subscribe.getText().toString().equals("取消订阅"));

        open();
        tap(activity.findViewById(R.id.title_com_tab2));
        // The tile's id is Q1, not the bh QK1 that was subscribed, so tile ids come from the
        // collection list rather than from the handed-over item.
        waitFor("the shelf", () -> tiles().equals("Q1 00"));
        tap(grid().getChildAt(0));
        // Replays the started intent into a real activity, so loading from the tile is checked as
        // well as its launch.
        FragmentActivity fromTile = Robolectric.buildActivity(QiKanDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("the journal from its tile", () -> journalName(fromTile).equals("中国图书馆学报"));
    }

    @Test
    public void aDraggedJournalOrderStaysAfterSwitchingTabsAndARestart() throws Exception {
        logIn("213130001", "123456");
        collect("1", "[{book_id:'J1',title:'计算机学报'},{book_id:'J2',title:'软件学报'},{book_id:'J3',title:'自动化学报'}]");
        open();
        tap(activity.findViewById(R.id.title_com_tab2));
        waitFor("the shelf", () -> tiles().equals("J1 J2 J3 00"));
        // The long-press puts the grid into edit mode, which the drag needs.
        touch(0, true);
        // Moves J3 to the front: J1 J2 J3 becomes J3 J1 J2.
        drag(2, 0);
        tap(activity.findViewById(R.id.fragement_bookshelf_button_editdone));
        // a journal subscribed from the search shows as soon as the grid is back
        collect("1", "[{book_id:'J4',title:'数学学报'}]");
        // With three journals, child 3 is the add tile, which starts the search.
        tap(grid().getChildAt(3));
        // Returns from that search with result code 2 and no data, which makes the grid reload and
        // pick up J4.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 2, null);
        // The dragged order is kept, and the new journal is appended after it.
        waitFor("the new journal", () -> tiles().equals("J3 J1 J2 J4 00"));
        tap(activity.findViewById(R.id.title_com_tab3));
        // The literature tab has no add tile, so an empty collection shows no tiles at all.
        waitFor("the literature", () -> tiles().isEmpty());
        tap(activity.findViewById(R.id.title_com_tab2));
        waitFor("the shelf", () -> tiles().equals("J3 J1 J2 J4 00"));
        // open() builds a new HomeActivity, so the order has to outlive the activity and not just
        // a redraw.
        open();
        tap(activity.findViewById(R.id.title_com_tab2));
        waitFor("the shelf after a restart", () -> tiles().equals("J3 J1 J2 J4 00"));
    }

    @Test
    public void literatureIsDownloadedWhenAskedAndThenOpened() throws Exception {
        logIn("213130001", "123456");
        // The size is in bytes; 1572864 / 1048576 = 1.5, which the ask dialog shows as 1.5M.
        collect("2", "[{book_id:'D1',title:'深度学习研究进展（1）',pdfUrl:'BASEfiles/pdf_D1.pdf',size:'1572864'}]");
        open();
        tap(activity.findViewById(R.id.title_com_tab3));
        waitFor("the shelf", () -> tiles().equals("D1"));

        tap(grid().getChildAt(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("文献尚未下载，是否立即下载？文件大小为:1.5M", ((TextView) ask.findViewById(R.id.dialog_normal_ask_textview)).getText().toString());
        confirm(null);
        waitFor("the shelf", () -> "深度学习研究进展（1）下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The download is named after the title plus .pdf and lands in the cache directory under
        // tmp.
        File pdf = new File(tmp.getRoot(), "深度学习研究进展（1）.pdf");
        assertTrue(pdf.length() > 0);

        // Once the file exists, the same tile opens a viewer on it instead of asking.
        tap(grid().getChildAt(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf.getPath(), view.getData().getPath());
    }

    @Test
    public void aLongPressEditsTheGridAndPinAndDeleteActOnTheSelection() throws Exception {
        logIn("213130001", "123456");
        collect("3", "[{book_id:'E1',title:'Java核心技术',pdfUrl:'BASEfiles/E1.pdf'},{book_id:'E2',title:'算法',pdfUrl:'BASEfiles/E2.pdf'},"
                + "{book_id:'E3',title:'操作系统',pdfUrl:'BASEfiles/E3.pdf'}]");
        open();
        tap(activity.findViewById(R.id.title_com_tab4));
        // The e-book grid has no add tile.
        waitFor("the shelf", () -> tiles().equals("E1 E2 E3"));

        // The long-press shows both the fragment's done bar and the home activity's edit bar.
        touch(0, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragement_bookshelf_relativelayout_editdone).getVisibility());
        assertEquals(View.VISIBLE, homeBar(R.id.activity_home_bookshelf_edit_linearlayout_edit).getVisibility());
        // Deleting with nothing selected only shows a toast.
        tap(homeBar(R.id.activity_home_bookshelf_edit_btn_delete));
        assertEquals("未选择", ShadowToast.getTextOfLatestToast());

        // Selects E3; pinning moves the selection to the front, locally and in the server's order.
        touch(2, false);
        tap(homeBar(R.id.activity_home_bookshelf_edit_btn_top));
        waitFor("the shelf", () -> tiles().equals("E3 E1 E2"));
        assertEquals("E3 E1 E2", cloudIds("3"));

        // Tile 2 is now E2. E3 is still selected from before the pin, so deleting removes both and
        // leaves only E1.
        touch(2, false);
        tap(homeBar(R.id.activity_home_bookshelf_edit_btn_delete));
        confirm(null);
        waitFor("the shelf", () -> tiles().equals("E1"));
        assertEquals("E1", cloudIds("3"));

        // Done hides both bars; they become INVISIBLE rather than GONE.
        tap(activity.findViewById(R.id.fragement_bookshelf_button_editdone));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragement_bookshelf_relativelayout_editdone).getVisibility());
        assertEquals(View.INVISIBLE, homeBar(R.id.activity_home_bookshelf_edit_linearlayout_edit).getVisibility());
        tap(grid().getChildAt(0));
        // No size was collected for this e-book, so the question has no size part.
        assertEquals("文献尚未下载，是否立即下载？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_textview)).getText().toString());
    }

    @Test
    public void aSchoolOutsideSchoolsKeepsItsGridsInThePreferences() throws Exception {
        // For this school the literature grid uses shared preferences: each item is stored under
        // its own id as a ShelfInfo string, and the ordered id list is stored under the
        // reader-prefixed key.
        TelroFenDefines.School_Key = TelroFenDefines.School_Njupt;
        logIn("213130001", "123456");
        String key = "213130001SharedPreferences_BookShelf_WenXian";
        for (String id : new String[]{"W1", "W2", "W3"}) {
            SharedPrefsUtil.putValue(context, id, new ShelfInfo(id, "文献" + id, "", "", "").cvtToSharedPrefsString());
        }
        SharedPrefsUtil.putValue(context, key, new ArrayList<String>(Arrays.asList("W1", "W2", "W3")));
        open();
        tap(activity.findViewById(R.id.title_com_tab3));
        // Asserted without waiting, because the preferences are read synchronously when the tab
        // opens.
        assertEquals("W1 W2 W3", tiles());

        touch(0, true);
        touch(2, false);
        tap(homeBar(R.id.activity_home_bookshelf_edit_btn_top));
        // Step by step: pin W3, giving W3 W1 W2; drag W2 to the front, giving W2 W3 W1; the delete
        // then removes W3, which is still selected, leaving W2 W1.
        assertEquals("W3 W1 W2", tiles());
        drag(2, 0);
        assertEquals("W2 W3 W1", tiles());
        tap(homeBar(R.id.activity_home_bookshelf_edit_btn_delete));
        confirm(null);
        assertEquals("W2 W1", tiles());
        tap(activity.findViewById(R.id.fragement_bookshelf_button_editdone));
        // The order is written back when editing is done, and nothing reaches the cloud list for
        // type 2.
        assertEquals("[W2, W1]", SharedPrefsUtil.getValue(context, key).toString());
        assertEquals("", cloudIds("2"));
    }

    @Test
    public void theShelvesShowOnceTheAutoLoginHasFinished() {
        // Stored credentials in the form the auto-login reads, but no login has run yet.
        SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456");
        // A bare FragmentActivity hosts the fragment alone, without the home activity around it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookShelfFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // While no login has finished, the fragment only shows this toast.
        assertEquals("请在设置中重新登录！", ShadowToast.getTextOfLatestToast());
        // Running the login afterwards is enough for the already shown fragment to list the
        // shelves.
        new LoginTask(activity).execute();
        waitFor("the shelf", () -> shelfNames().equals("计算机 小说"));
    }
}
