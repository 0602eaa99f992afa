/*
 * Tests LoginActivity against the local API server. The tests cover the captcha loading and
 * refreshing, a successful login storing the reader in shared preferences and DataStore and
 * setting the push alias, local checks of empty fields, the server refusing a wrong password, and
 * the skip button. Each test starts with no session or user stored.
 */
package com.telrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.account.UserInfoSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	/**
	 * Built through the full lifecycle, so the captcha request starts on creation.
	 */
	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and taps login. The empty-field checks answer at once; the server's answer
	 * arrives later on its own thread.
	 */
	private void type(LoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.activity_login_edittext_user)).setText(user);
		((EditText) activity.findViewById(R.id.activity_login_edittext_password)).setText(password);
		activity.findViewById(R.id.activity_login_btn_login).performClick();
	}

	@Test
	public void captchaIsShownAndRefreshedOnTap() {
		LoginActivity activity = open();
		ImageView captcha = (ImageView) activity.findViewById(R.id.activity_login_iv_verify);
		// The captcha image is fetched from the server in the background, so the drawable stays
		// null until it arrives.
		waitFor("the captcha", () -> captcha.getDrawable() != null);
		Drawable first = captcha.getDrawable();

		activity.findViewById(R.id.activity_login_rl_getVerify).performClick();
		// Compared by identity: a refresh must install a new Drawable object.
		waitFor("a new captcha", () -> captcha.getDrawable() != first);
	}

	@Test
	public void loginStoresTheReaderAndReturns() {
		LoginActivity activity = open();
		type(activity, "213130001", "123456");
		waitFor("the login", activity::isFinishing);

		// The same result code 2 is returned on login and on skip.
		assertEquals(2, shadowOf(activity).getResultCode());
		// This is the user%%password%%name string that HomeActivityTest seeds for its auto-login.
		assertEquals("213130001%%123456%%张三", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));
		assertEquals("213130001", DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
		assertNotNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key));
		assertEquals("张三", ((UserInfoSearchResult) DataStoreOpt.getInstance().getDataStore("Data_UserInfo")).getName());
		assertEquals("seu213130001", JPushInterface.alias);
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity activity = open();
		// The user field is checked first. These toasts are asserted without waiting, so the
		// checks happen before any request is made.
		type(activity, "", "123456");
		assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
		type(activity, "213130001", "");
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());

		// A wrong password is only refused by the server, hence the wait for the toast. No session
		// may be stored afterwards.
		type(activity, "213130001", "000000");
		waitFor("the refusal", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key));
	}

	@Test
	public void skipReturnsWithoutLoggingIn() {
		LoginActivity activity = open();
		// Skip finishes the activity immediately, without a request or a stored user.
		activity.findViewById(R.id.title_textview_right).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
		assertNull(DataStoreOpt.getInstance().getDataStore(TelroFenDefines.User_Key));
	}
}
