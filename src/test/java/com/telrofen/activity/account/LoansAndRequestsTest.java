/*
 * Robolectric tests for the reader's loans, comments, purchase recommendations and new-book
 * subscriptions, each driven through its activity against the test server. The small helpers build
 * fresh row views from list adapters and read their texts. The tab helper clicks a selector tab in
 * a grid, and the detail helper checks that a row tap started BookDetailActivity. Each test logs
 * in first, and the subscription test seeds the cloud before logging in. The tests poll adapter
 * counts with waitFor, because data arrives asynchronously.
 */
package com.telrofen.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.R;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.activity.resource.BookDetailActivity;
import com.telrofen.base.TelroFenDefines;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loans with their covers and renewing, the reader's comments, purchase recommendations and new-book subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class LoansAndRequestsTest extends ServerTestBase {

	private static int count(ListView list) {
		// Reports 0 while the adapter hasn't been set yet, so a wait can poll before the first
		// load without a null dereference.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view for the position, so the buttons and labels on it reflect the
		// adapter's data at the moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the selector tab {@code index} of a SelectorGridAdapter grid. */
	private static void tab(Activity activity, int gridId, int index) {
		GridView grid = (GridView) activity.findViewById(gridId);
		// Clicking the adapter-built tab view relies on the selector adapter putting its click
		// listener on that view.
		grid.getAdapter().getView(index, null, grid).performClick();
	}

	private static Intent detail(Activity activity) {
		// Running the main looper's pending work first makes sure a click that posts its
		// startActivity has completed before the intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loansWithCoversRenewUntilNoneLeftHistoryAndDetail() {
		logIn("213130001", "123456");
		// Enables picture download, so the loan rows fetch and show covers.
		SharedPrefsUtil.putValue(context, TelroFenDefines.SharedPreferences_PicDownloadSetting, TelroFenDefines.Const_PicDownloadSetting_Can);
		BorrowQueryActivity activity = Robolectric.buildActivity(BorrowQueryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.activity_account_borrowquery_listview_now);
		waitFor("the loans", () -> count(list) == 3);
		// Waits for both the cover file in the cache directory and the drawable on the first row,
		// because the image is written to disk and bound separately.
		waitFor("the covers", () -> new File(TelroFenDefines.Const_Cache_Dir + "0000004001.jpg").exists()
				&& ((ImageView) row(list, 0).findViewById(R.id.listadapter_account_borrowcurrent_imageview_cover)).getDrawable() != null);
		int rentNumId = R.id.listadapter_account_borrowcurrent_textview_rentnum;
		assertEquals("不可续借", text(row(list, 2), rentNumId));
		// The third loan has no renewals left, so its label reads 不可续借 and its renew button is
		// invisible.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow).getVisibility());

		// This button comes from a row view built while renewals were still left, and it is tapped
		// again after they run out.
		View staleRenew = row(list, 0).findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow);
		// Starts at 2 renewals: the label reads 可以续借2次, a tap drops it to 可以续借1次, and the next tap
		// drops it to 不可续借.
		for (int left = 2; left > 0; left--) {
			assertEquals("可以续借" + left + "次", text(row(list, 0), rentNumId));
			row(list, 0).findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow).performClick();
			// next is a fixed copy of the expected count for the lambda, because left changes.
			int next = left - 1;
			waitFor("the renewal", () -> "续借成功".equals(ShadowToast.getTextOfLatestToast())
					&& text(row(list, 0), rentNumId).equals(next == 0 ? "不可续借" : "可以续借" + next + "次"));
			// Clears the toast, so the next round's wait can't be satisfied by this round's 续借成功.
			ShadowToast.reset();
		}
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.listadapter_account_borrowcurrent_btn_borrow).getVisibility());
		// A tap on a button drawn before the renewals ran out: the server refuses, and the loans stay shown.
		staleRenew.performClick();
		// The refusal must also close the latest dialog, and the checks after it confirm the list
		// and the no-network view are unchanged.
		waitFor("the refused renewal", () -> "续借失败！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, count(list));
		assertEquals(View.GONE, activity.findViewById(R.id.activity_cmn_xlist_relativelayout_nonetwork).getVisibility());

		row(list, 0).performClick();
		// A current loan opens the detail screen with the BorrowDetail key.
		assertEquals("BookDetail_BorrowDetail", detail(activity).getStringExtra("BookDetail_Key"));

		// Tab 1 switches the same list to the loan history, which has 8 entries on the server.
		tab(activity, R.id.activity_account_borrowquery_gridview_type, 1);
		waitFor("the history", () -> count(list) == 8);
		assertEquals("2015-04-05", text(row(list, 0), R.id.listadapter_account_borrowcurrent_textview_borrowtime));
		assertEquals("2015-04-28", text(row(list, 0), R.id.listadapter_account_borrowcurrent_textview_expiretime));
		row(list, 0).performClick();
		assertEquals("BookDetail_BorrowHistoryDetail", detail(activity).getStringExtra("BookDetail_Key"));
	}

	@Test
	public void myCommentsPageAndOpenTheBook() {
		logIn("213130001", "123456");
		BookCommentListActivity activity = Robolectric.buildActivity(BookCommentListActivity.class).setup().get();
		// The refreshable list inside PullToRefreshListView is the one that holds the adapter.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		waitFor("page 1", () -> count(list) == 10);
		// Scrolling to the last of the 10 rows and then reporting an idle scroll state triggers
		// loading the next page, which adds 3 rows for a total of 13.
		list.setSelection(9);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == 9);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2", () -> count(list) == 13);

		row(list, 0).performClick();
		assertEquals("BookComment", detail(activity).getStringExtra("BookDetail_Key"));
	}

	private static EditText field(Activity activity, int row) {
		GridView form = (GridView) activity.findViewById(R.id.activity_account_userrecommend_gridview_info);
		// Each form cell is a SimpleTableItem whose value view is an EditText; in these tests cell
		// 0 holds the title and cell 4 the ISBN.
		return (EditText) ((SimpleTableItem) form.getAdapter().getItem(row)).getValueView();
	}

	@Test
	public void recommendationFormHistoryAndScannedIsbn() {
		logIn("213130001", "123456");
		UserRecommendActivity activity = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
		// Submitting an empty form only shows a toast.
		activity.findViewById(R.id.activity_account_userrecommend_button_ok).performClick();
		assertEquals("还未填写信息。。", ShadowToast.getTextOfLatestToast());

		field(activity, 0).setText("算法导论");
		activity.findViewById(R.id.activity_account_userrecommend_button_ok).performClick();
		waitFor("the recommendation", () -> "推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful recommendation clears the title field.
		assertEquals("", field(activity, 0).getText().toString());

		tab(activity, R.id.activity_account_userrecommend_gridview_type, 1);
		ListView history = (ListView) activity.findViewById(R.id.activity_account_userrecommend_listview_history);
		waitFor("the history", () -> count(history) == 2);

		// Feeds a scan result for request code 1 straight in, with the ISBN in the DataStoreId_Key
		// extra; an ISBN already held in the library only produces a toast.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("DataStoreId_Key", "9787111213826"));
		waitFor("the holding", () -> "馆藏中已有这本书！".equals(ShadowToast.getTextOfLatestToast()));
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("DataStoreId_Key", "9787115546081"));
		// An ISBN not held fills the form from the server's book data, putting the title in cell 0
		// and the ISBN in cell 4.
		waitFor("the form filled from the ISBN", () -> "Effective Java".equals(field(activity, 0).getText().toString()));
		assertEquals("9787115546081", field(activity, 4).getText().toString());
	}

	@Test
	public void newBookSubscriptionsListAndCancel() throws Exception {
		for (String[] sub : new String[][]{{"TP", "计算机"}, {"O1", "数学"}}) {
			// Seeds two subscriptions for the reader in the request format the test server's cloud
			// endpoint accepts.
			postCloud("{\"req_type\":\"5\",\"type\":\"0\",\"username\":\"213130001\",\"bh\":\"seu\",\"sub_id\":\"" + sub[0] + "\",\"sub_name\":\"" + sub[1] + "\"}");
		}
		logIn("213130001", "123456");
		NewBookOrderListActivity activity = Robolectric.buildActivity(NewBookOrderListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.activity_cmn_list_listview);
		waitFor("the subscriptions", () -> count(list) == 2);
		assertEquals("计算机", text(row(list, 0), R.id.iob_tv_title));

		// The delete control asks for confirmation in a dialog, and the cancel is sent only after
		// its OK button is pressed.
		row(list, 0).findViewById(R.id.iob_ll_del).performClick();
		waitFor("the ask dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
		waitFor("the cancel", () -> "已取消订阅！".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 1);
	}
}
