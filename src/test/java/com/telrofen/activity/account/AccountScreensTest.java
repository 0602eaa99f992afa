/*
 * Tests the reader's account screens after logging in through ServerTestBase.logIn. The password
 * test runs through the change checks in order and then logs in again with the new password. The
 * contact test loads, changes and reloads the contact data. Other tests count the rows of four
 * list screens, page through push messages and delete them, and open screens with their intent
 * extras. The server is restarted for every test, so changes only last within one test.
 */
package com.telrofen.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.base.TelroFenDefines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The reader's own screens against the API stand-in, logged in as the sample reader 213130001. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestBase {

	/**
	 * An explicit intent gives the activity a launch intent as if it had been started normally.
	 */
	private <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(context, type)).setup().get();
	}

	/**
	 * Returns 0 while no adapter is set yet, so waitFor can poll before the data arrives.
	 */
	private static int rows(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void enter(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	@Test
	public void passwordChecksInOrderThenChange() {
		logIn("213130001", "123456");
		ModifyPwdActivity activity = open(ModifyPwdActivity.class);
		// Each row is old, new, repeat, expected toast. The rows trigger one check each: current
		// empty, new empty, repeat empty, new equal to current, new different from repeat, and
		// wrong current password.
		String[][] steps = {
				{"", "", "", "请输入当前密码"},
				{"123456", "", "", "请输入新密码"},
				{"123456", "abcdef", "", "请确认新密码"},
				{"123456", "123456", "123456", "新密码与当前密码一致"},
				{"123456", "abcdef", "abcdeg", "新密码与确认密码不一致"},
				{"654321", "abcdef", "abcdef", "当前密码输入不正确"}};
		// Each toast is asserted right after the click, so all six checks answer without waiting
		// for the server.
		for (String[] step : steps) {
			enter(activity, R.id.activity_account_modifypwd_edittext_oldpwd, step[0]);
			enter(activity, R.id.activity_account_modifypwd_edittext_newpwd, step[1]);
			enter(activity, R.id.activity_account_modifypwd_edittext_repeat, step[2]);
			activity.findViewById(R.id.activity_account_modifypwd_button_ok).performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}

		// The new and repeat fields still hold abcdef from the last step, so only the current
		// password needs correcting.
		enter(activity, R.id.activity_account_modifypwd_edittext_oldpwd, "123456");
		activity.findViewById(R.id.activity_account_modifypwd_button_ok).performClick();
		waitFor("the change", activity::isFinishing);
		assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
		// After a successful change the screen finishes and sends the reader to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The session is cleared so that logIn's wait cannot pass on the old session. A login with
		// abcdef then shows that the server really changed the password.
		DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.Session_Key, null);
		logIn("213130001", "abcdef");
	}

	@Test
	public void contactIsLoadedAndChanged() {
		logIn("213130001", "123456");
		ModifyPhoneActivity activity = open(ModifyPhoneActivity.class);
		// The contact data loads asynchronously, so the test waits for the phone number before
		// reading the email.
		waitFor("the contact", () -> text(activity, R.id.activity_account_modifyphone_edittext_mobilephone).equals("13800000001"));
		assertEquals("zhangsan@example.edu.cn", text(activity, R.id.activity_account_modifyphone_edittext_email));

		enter(activity, R.id.activity_account_modifyphone_edittext_mobilephone, "13900000009");
		activity.findViewById(R.id.activity_account_modifyphone_button_ok).performClick();
		waitFor("the change", () -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));

		// A new screen reloads from the server, showing that the change was saved and not just
		// kept in the form.
		ModifyPhoneActivity again = open(ModifyPhoneActivity.class);
		waitFor("the new contact", () -> text(again, R.id.activity_account_modifyphone_edittext_mobilephone).equals("13900000009"));
	}

	@Test
	public void reservationsPaymentsBillsAndRulesAreListed() {
		logIn("213130001", "123456");
		SubscribeInfoActivity reservations = open(SubscribeInfoActivity.class);
		PayRecordActivity payments = open(PayRecordActivity.class);
		BillsListActivity bills = open(BillsListActivity.class);
		BorrowRulesActivity rules = open(BorrowRulesActivity.class);
		// All four screens load at once; the counts 1, 2, 3 and 2 come from the server's sample
		// data for this reader.
		waitFor("the lists", () -> rows(reservations, R.id.activity_cmn_list_listview) == 1
				&& rows(payments, R.id.activity_cmn_gridview_listview) == 2
				&& rows(bills, R.id.activity_cmn_list_listview) == 3
				&& rows(rules, R.id.activity_cmn_list_listview) == 2);
	}

	/** Stores a push message for the reader, as JPushReceiver does when a push arrives. */
	private void storeMessage(String text) throws Exception {
		// The text goes into the JSON unescaped, so a message must not contain quotes or
		// backslashes.
		postCloud("{\"req_type\":\"6\",\"type\":\"2\",\"username\":\"213130001\",\"bh\":\"seu\",\"message\":\"" + text + "\",\"push_type\":\"0\"}");
	}

	/**
	 * Down at y 0, a move to y 600, then up, all with the same time stamps: a 600-pixel pull at x
	 * 10 that asks the list to refresh.
	 */
	private static void pullDown(android.view.View view) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
	}

	/**
	 * Taps OK on the most recently shown dialog, which is the delete confirmation here.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_normal_ask_ok_button).performClick();
	}

	@Test
	public void messagesPageDeleteOneAndDeleteAll() throws Exception {
		// 25 messages are stored before login, so the first page holds 20 and the second page adds
		// the remaining 5.
		for (int i = 1; i <= 25; i++) {
			storeMessage("消息" + i);
		}
		logIn("213130001", "123456");
		MessageListActivity activity = open(MessageListActivity.class);
		ListView list = ((com.lee.pullrefresh.ui.PullToRefreshListView) activity.findViewById(R.id.activity_cmn_xlist_listview)).getRefreshableView();
		waitFor("page 1", () -> list.getAdapter().getCount() == 20);

		// Robolectric does not scroll by itself: the test selects the last row and then calls the
		// scroll listener's idle callback directly. That callback loads the next page when the end
		// of the list is visible.
		list.setSelection(19);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == 19);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2", () -> list.getAdapter().getCount() == 25);

		// The delete button of the first row; the looper must run once so the confirmation dialog
		// exists before it is confirmed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.listadapter_message_collectionz_linearlayout_del).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		confirm();
		waitFor("one deleted", () -> list.getAdapter().getCount() == 24);
		// With 24 rows left, scrolling to the end asks for a third page. The loading dialog shows
		// until it is answered, and the page adds no row back.
		list.setSelection(23);
		waitFor("the new end of the list", () -> list.getLastVisiblePosition() == 23);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("page 3", () -> !loading.isShowing());
		assertEquals("the deleted message stays deleted", 24, list.getAdapter().getCount());

		// The new message is stored before the pull, so the refresh must reload page 1 with the
		// newest message first and 20 rows.
		storeMessage("新消息");
		list.setSelection(0);
		waitFor("the top of the list", () -> list.getFirstVisiblePosition() == 0);
		pullDown(activity.findViewById(R.id.activity_cmn_xlist_listview));
		waitFor("the refreshed list", () -> list.getAdapter().getCount() == 20);
		assertEquals("新消息", ((com.telrofen.vo.service.CollectionInfo) list.getAdapter().getItem(0)).getName());

		// The title's right button asks to delete all messages. After confirming, the list is
		// empty and the no-result hint is visible.
		activity.findViewById(R.id.title_imagebutton_right).performClick();
		confirm();
		waitFor("all deleted", () -> list.getAdapter().getCount() == 0);
		assertTrue("the no-result hint", activity.findViewById(R.id.activity_cmn_xlist_relativelayout_noresult).isShown());
	}

	@Test
	public void screensNothingOpensDoTheirJobWithTheirExtras() {
		// The extra is the seat area's title. The WebView is expected to load the URL the activity
		// derives from it.
		Intent seats = new Intent(context, com.telrofen.activity.order.SeatOrderDetailsActivity.class).putExtra("IntentParam_User1", "北馆座位预约");
		Activity seatPage = Robolectric.buildActivity(com.telrofen.activity.order.SeatOrderDetailsActivity.class, seats).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) seatPage.findViewById(R.id.activity_cmn_webview_webview);
		assertEquals("http://library.example/do/list.php?fid=176", shadowOf(web).getLastLoadedUrl());

		// The e-book list opens with its title even though no other screen starts it.
		Activity ebooks = open(EBookListActivity.class);
		assertEquals("电子书", ((android.widget.TextView) ebooks.findViewById(R.id.title_textview_title)).getText().toString());
	}
}
