/*
 * Robolectric tests for the account tab, the settings screens and the cloud notification settings,
 * run against the test server that ServerTestBase provides. The host helper attaches a fragment to
 * a bare FragmentActivity. The started helper pops the next started activity's class name, so each
 * tap's intent is consumed before the next tap. Logged-in state is shared across the helpers
 * through static stores: the DataStoreOpt singleton, the "SharedPreferences_LoginInfo" preference
 * and JPushInterface.alias. Logout is checked by reading those same stores back. One test also
 * switches the static TelroFenDefines.School_Key.
 */
package com.telrofen.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.vo.SimpleTableItem2;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.base.TelroFenDefines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account tab and the settings behind it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest extends ServerTestBase {

	/**
	 * Builds and sets up an empty FragmentActivity, adds the fragment to the content root and then
	 * waits until the fragment's view exists, so callers can look up views on it at once.
	 */
	private FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// A commit is only queued, and running the pending transactions here makes the fragment's
		// onCreateView happen before the wait starts.
		activity.getSupportFragmentManager().executePendingTransactions();
		waitFor("the tab", () -> fragment.getView() != null);
		return activity;
	}

	/**
	 * Returns null when nothing was started. getNextStartedActivity removes the intent it returns,
	 * so a waitFor that polls this discards any intents that don't match until the expected one
	 * appears.
	 */
	private static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Taps row {@code row} of the account tab's list {@code listId}. */
	private static void tapRow(View tab, int listId, int row) {
		ListView list = (ListView) tab.findViewById(listId);
		// The row view is built fresh from the adapter rather than taken from the laid-out list,
		// so the click reaches only a listener the adapter sets on the row view itself.
		list.getAdapter().getView(row, null, list).performClick();
	}

	@Test
	public void cardInfoOpensFromTheUserIcon() {
		// Logs in through the server first, because the name and card fields are filled from the
		// logged-in reader's data.
		logIn("213130001", "123456");
		AccountFragment tab = new AccountFragment();
		FragmentActivity activity = host(tab);
		tab.getView().findViewById(R.id.fragment_account_imageview_usericon).performClick();
		waitFor("the card screen", () -> UserInfoActivity.class.getName().equals(started(activity)));
		// The name label on the tab is checked only after the started intent shows the icon tap
		// was handled.
		assertEquals("张三", ((TextView) tab.getView().findViewById(R.id.fragment_account_textview_username)).getText().toString());

		// The card screen is built on its own, because a started intent is only recorded and not
		// launched by Robolectric.
		UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		GridView first = (GridView) card.findViewById(R.id.activity_account_userinfo_gridview1);
		assertEquals("213130001", ((SimpleTableItem2) first.getAdapter().getItem(0)).getValue());
		// Item 5 holds a value shown with only its first and last characters, the rest replaced by
		// asterisks.
		assertEquals("3****************1", ((SimpleTableItem2) first.getAdapter().getItem(5)).getValue());
	}

	@Test
	public void rowsOpenTheirScreensOrTheLoginWhenLoggedOut() {
		AccountFragment tab = new AccountFragment();
		FragmentActivity activity = host(tab);
		// With no login stored, the first row of the third list leads to LoginActivity instead of
		// its own screen.
		tapRow(tab.getView(), R.id.fragment_account_listview_3, 0);
		waitFor("the login screen", () -> LoginActivity.class.getName().equals(started(activity)));

		// Setting the stored login string ("number%%password%%name", separated by %%) without a
		// server login is enough for the rows to open their own screens.
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456%%张三");
		// Each pair is a list id and a row position, and screens holds the expected activity at
		// the same index; both arrays have nine entries.
		int[][] rows = {{R.id.fragment_account_listview_1, 0}, {R.id.fragment_account_listview_2, 0}, {R.id.fragment_account_listview_3, 0},
				{R.id.fragment_account_listview_3, 1}, {R.id.fragment_account_listview_3, 2}, {R.id.fragment_account_listview_4, 0},
				{R.id.fragment_account_listview_5, 0}, {R.id.fragment_account_listview_5, 1}, {R.id.fragment_account_listview_5, 2}};
		Class<?>[] screens = {ModifyPwdActivity.class, MessageListActivity.class, BorrowQueryActivity.class, SubscribeInfoActivity.class,
				UserRecommendActivity.class, BookCommentListActivity.class, PayRecordActivity.class, BillsListActivity.class, BorrowRulesActivity.class};
		for (int i = 0; i < rows.length; i++) {
			tapRow(tab.getView(), rows[i][0], rows[i][1]);
			Class<?> screen = screens[i];
			// screen is copied into a local because the lambda can't capture the changing loop
			// index.
			waitFor(screen.getSimpleName(), () -> screen.getName().equals(started(activity)));
		}
		// This click starts SettingActivity synchronously, so the check is made without waiting.
		tab.getView().findViewById(R.id.title_imagebutton_right).performClick();
		assertEquals(SettingActivity.class.getName(), started(activity));
	}

	@Test
	public void logOutFromSettings() {
		logIn("213130001", "123456");
		// The alias is preset so that the logout can be seen clearing it.
		JPushInterface.alias = "seu213130001";
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Button button = (Button) settings.findViewById(R.id.activity_account_setting_button_logout);
		// While a reader is logged in the button reads 安全退出; the same button later reads 登录 and
		// leads to login.
		assertEquals("安全退出", button.getText().toString());
		button.performClick();

		// Logout clears four stores: the push alias becomes empty, the session and user entries in
		// DataStoreOpt become null, and the stored login string becomes empty.
		assertEquals("", JPushInterface.alias);
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key));
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
		assertEquals("", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));
		assertEquals("登录", button.getText().toString());
		// A second tap on the same button, now logged out, opens LoginActivity.
		button.performClick();
		assertEquals(LoginActivity.class.getName(), started(settings));
	}

	@Test
	public void logOutFromTheSettingTabOfCcsu() {
		// School_Key is static, and it is switched before logging in and hosting SettingFragment,
		// whose logout button has its own id.
		TelroFenDefines.School_Key = TelroFenDefines.School_Ccsu;
		logIn("213130001", "123456");
		SettingFragment tab = new SettingFragment();
		host(tab);
		Button button = (Button) tab.getView().findViewById(R.id.activity_cmn_setting_button_logout);
		button.performClick();
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
		assertEquals("", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));
		assertEquals("登录", button.getText().toString());
	}

	@Test
	public void settingsSwitchCacheAboutFeedbackNotifyAndUpdate() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Switch pictures = (Switch) settings.findViewById(R.id.activity_account_setting_switchbtn_downloadpic);
		// The stored value is inverted against the switch: checked stores the "Cannot" constant
		// and unchecked stores "Can".
		pictures.setChecked(true);
		assertEquals("Const_PicDownloadSetting_Cannot", SharedPrefsUtil.getValue(context, TelroFenDefines.SharedPreferences_PicDownloadSetting, ""));
		pictures.setChecked(false);
		assertEquals("Const_PicDownloadSetting_Can", SharedPrefsUtil.getValue(context, TelroFenDefines.SharedPreferences_PicDownloadSetting, ""));

		settings.findViewById(R.id.clean_data).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		// The four row ids line up by index with the four screens they start; each click starts
		// its activity synchronously.
		int[] rows = {R.id.activity_account_setting_relativelayout_about, R.id.activity_account_setting_relativelayout_suggest,
				R.id.activity_receiver_new_notify, R.id.activity_account_setting_relativelayout_update};
		Class<?>[] screens = {AboutActivity.class, FeedbackActivity.class, ReceiveNotifyActivity.class, VersionUpdateActivity.class};
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(settings));
		}

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("图书馆 V1.8.5", ((TextView) about.findViewById(R.id.activity_about_textview_version)).getText().toString());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Sending with an empty content field only shows a toast and starts nothing.
		feedback.findViewById(R.id.activity_feedback_button_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.activity_feedback_edittext_content)).setText("希望延长开馆时间");
		feedback.findViewById(R.id.activity_feedback_button_send).performClick();
		// With content, the screen starts a chooser whose EXTRA_INTENT carries the text, and then
		// the screen finishes itself.
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("希望延长开馆时间", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void notificationSettingsAreSavedInTheCloud() {
		// Notification settings are loaded from the cloud for the logged-in reader; the day count
		// shows 7 once they arrive.
		logIn("213130001", "123456");
		ReceiveNotifyActivity first = Robolectric.buildActivity(ReceiveNotifyActivity.class).setup().get();
		TextView days = (TextView) first.findViewById(R.id.activity_receiver_textview_backday);
		waitFor("the cloud settings", () -> "7".equals(days.getText().toString()));
		Switch returns = (Switch) first.findViewById(R.id.activity_account_setting_switchbtn_backbook);
		assertTrue(returns.isChecked());
		returns.setChecked(false);
		// Turning the return reminder off is also written to the local preference as the text
		// 还书提醒关闭.
		assertEquals("还书提醒关闭", SharedPrefsUtil.getValue(context, "SharedPreferences_NotifySetting_BackBook", ""));

		first.findViewById(R.id.activity_receiver_relativeLayout_backday).performClick();
		// The day picker is a popup window, which is found through the application's shadow rather
		// than the activity.
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView dayList = (ListView) popup.findViewById(R.id.pcl_lv_list);
		// Choosing position 7 in the picker sets the label to 10.
		dayList.getAdapter().getView(7, null, dayList).performClick();
		waitFor("the chosen day", () -> "10".equals(days.getText().toString()));

		// A new instance reloads from the cloud, and it shows both the chosen day and the
		// switched-off reminder, which proves that both were saved.
		ReceiveNotifyActivity again = Robolectric.buildActivity(ReceiveNotifyActivity.class).setup().get();
		TextView savedDays = (TextView) again.findViewById(R.id.activity_receiver_textview_backday);
		waitFor("the saved settings", () -> "10".equals(savedDays.getText().toString()));
		assertFalse(((Switch) again.findViewById(R.id.activity_account_setting_switchbtn_backbook)).isChecked());
	}
}
