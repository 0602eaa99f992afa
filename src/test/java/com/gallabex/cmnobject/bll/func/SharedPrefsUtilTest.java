/*
 * Checks SharedPrefsUtil against Robolectric's application context. A string key returns the
 * caller's default until it is set, and again after removal. A list key round-trips its items in
 * order, including items that contain commas and quotes, and lookups match whole items.
 */
package com.gallabex.cmnobject.bll.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilTest {

	@Test
	public void stringAndOrderedListValues() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001&&123456");
		assertEquals("213130001&&123456", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));
		SharedPrefsUtil.removeValue(context, "SharedPreferences_LoginInfo");
		assertEquals("", SharedPrefsUtil.getValue(context, "SharedPreferences_LoginInfo", ""));

		// An unset list key reads as an empty list rather than null.
		assertTrue(SharedPrefsUtil.getValue(context, "history").isEmpty());
		ArrayList<String> history = new ArrayList<String>(Arrays.asList("数据库", "a,b", "\"x\""));
		SharedPrefsUtil.putValue(context, "history", history);
		assertEquals(history, SharedPrefsUtil.getValue(context, "history"));
		assertTrue(SharedPrefsUtil.isArrayListContainItem(context, "history", "a,b"));
		// "a" is only part of the stored "a,b", so the lookup matches whole items, not substrings.
		assertFalse(SharedPrefsUtil.isArrayListContainItem(context, "history", "a"));
	}
}
