/*
 * Robolectric tests for the shelf list and the per-shelf book list, driven through touches on the
 * laid-out list rows. When the intent carries a book number in "IntentParam_User1", tapping a
 * shelf puts that book on it; without the extra, tapping a shelf opens ShelfBookListActivity. Rows
 * are read from the list's visible children, each a container holding the row view and its swipe
 * menu. The tap and confirm helpers come from BookShelfFragmentTest. Every test starts logged in
 * through setUp.
 */
package com.telrofen.activity.account;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.R;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.bookshelf.BookShelfSearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.telrofen.activity.bookshelf.BookShelfFragmentTest.confirm;
import static com.telrofen.activity.bookshelf.BookShelfFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfListActivityTest extends ServerTestBase {
    @Before
    public void setUp() {
        logIn("213130001", "123456");
    }

    private static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.activity_cmn_swipelistview_listview);
    }

    /** A row's own view, left of its swipe menu. */
    private static View row(ListView list, int index) {
        // Child 0 of each list child is the row content and child 1 is the swipe menu that
        // swipeDelete opens.
        return ((ViewGroup) list.getChildAt(index)).getChildAt(0);
    }

    /** The texts of the rows' text view with the given id, in order. */
    private static String rows(android.app.Activity activity, int textId) {
        StringBuilder texts = new StringBuilder();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, and the texts are joined by single spaces with the
            // trailing space trimmed, for example "计算机 小说".
            texts.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    /** Swipes a row to the left and taps the 删除 its menu reveals. */
    private static void swipeDelete(ListView list, int index) {
        View row = list.getChildAt(index);
        // The drag runs along the row's vertical middle, so the touch lands on this row and not
        // its neighbours.
        float y = (row.getTop() + row.getBottom()) / 2f;
        float right = list.getWidth();
        // Each step is an action and an offset from the list's right edge: down at right-10, then
        // move and up at right-300, a 290 px drag to the left.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], right - step[1], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first child of the revealed menu is the delete control.
        tap(((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0));
    }

    @Test
    public void aShelfTapPutsTheBookOnItOnceAndShelvesAreManagedHere() {
        // The book number in the extra switches the shelf list into the mode where a shelf tap
        // adds that book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShelfListActivity.class).putExtra("IntentParam_User1", "0000004005");
        ShelfListActivity activity = Robolectric.buildActivity(ShelfListActivity.class, intent).setup().get();
        int name = R.id.listadapter_bookshelf_list_textview_name;
        waitFor("the list", () -> rows(activity, name).equals("计算机 小说"));

        // The first tap on a shelf adds the book; a second tap on the same shelf is refused with
        // 书已存在于书架中！.
        tap(row(list(activity), 0));
        waitFor("the list", () -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        tap(row(list(activity), 0));
        waitFor("the list", () -> "书已存在于书架中！".equals(ShadowToast.getTextOfLatestToast()));

        // The title's right control creates a new shelf, named in the confirm step; the new shelf
        // appears last.
        tap(activity.findViewById(R.id.title_textview_right));
        confirm("期刊");
        waitFor("the list", () -> rows(activity, name).equals("计算机 小说 期刊"));
        // The modify button on the third row renames 期刊 to 杂志.
        tap(list(activity).getChildAt(2).findViewById(R.id.listadapter_bookshelf_list_button_modify));
        confirm("杂志");
        waitFor("the list", () -> rows(activity, name).equals("计算机 小说 杂志"));
        // Deleting row 1 removes 小说 and leaves the other shelves in order.
        swipeDelete(list(activity), 1);
        confirm(null);
        waitFor("the list", () -> rows(activity, name).equals("计算机 杂志"));
    }

    @Test
    public void aShelfListsItsBooksSwipesOneOffAndOpensABook() {
        // Without the book extra, a shelf tap opens that shelf's book list instead of adding
        // anything.
        ShelfListActivity shelves = Robolectric.buildActivity(ShelfListActivity.class).setup().get();
        waitFor("the list", () -> list(shelves).getChildCount() == 2);
        tap(row(list(shelves), 0));
        Intent intent = shadowOf(shelves).getNextStartedActivity();
        assertEquals(ShelfBookListActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is reused to build the book list, so the shelf it carries is the one
        // tapped.
        ShelfBookListActivity activity = Robolectric.buildActivity(ShelfBookListActivity.class, intent).setup().get();
        int title = R.id.listadapter_service_collectionz_textview_name;
        waitFor("the list", () -> rows(activity, title).equals("Java编程思想 算法导论 深入理解计算机系统"));
        assertEquals("计算机", ((TextView) activity.findViewById(R.id.title_textview_title)).getText());

        swipeDelete(list(activity), 1);
        confirm(null);
        waitFor("the list", () -> rows(activity, title).equals("Java编程思想 深入理解计算机系统"));
        // A second instance built from the same intent reloads from the server, and it confirms
        // that the deletion was stored there.
        ShelfBookListActivity again = Robolectric.buildActivity(ShelfBookListActivity.class, intent).setup().get();
        waitFor("the list", () -> rows(again, title).equals("Java编程思想 深入理解计算机系统"));

        // Row 1 is now the last book, and opening it stores that book's BookInfo in DataStoreOpt
        // before the detail screen starts.
        tap(row(list(again), 1));
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BookDetail_Bookshelf", detail.getStringExtra("BookDetail_Key"));
        BookShelfSearchResult.BookInfo book = (BookShelfSearchResult.BookInfo) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book");
        assertEquals("0000004003", book.getMarcNo());
    }

    @Test
    public void aReaderWithNoShelvesIsToldToAddOne() {
        // Clears the session left by setUp before logging in as the second reader, who has no
        // shelves.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, null);
        logIn("213130002", "654321");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShelfListActivity.class).putExtra("IntentParam_User1", "0000004005");
        ShelfListActivity activity = Robolectric.buildActivity(ShelfListActivity.class, intent).setup().get();
        waitFor("the no-shelves toast", () -> "还没有书架，快去添加吧！".equals(ShadowToast.getTextOfLatestToast()));
        // When there are no shelves, the activity shows a toast, closes its dialog and leaves the
        // list empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(activity).getChildCount());
    }
}
