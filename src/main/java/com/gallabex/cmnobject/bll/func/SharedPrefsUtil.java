package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One preferences file for the app. A list value is kept in order as one JSON array string.
 */
public class SharedPrefsUtil {
	private static final String PREFS_NAME = "cmnobject_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Never null: a key without a value gives an empty list.
	 */
	public static ArrayList<String> getValue(Context context, String key) {
		ArrayList<String> arrayList = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(getPrefs(context).getString(key, "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				arrayList.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	public static void putValue(Context context, String key, ArrayList<String> arrayList) {
		putValue(context, key, new JSONArray(arrayList).toString());
	}

	public static void removeValue(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	public static boolean isArrayListContainItem(Context context, String key, String item) {
		return getValue(context, key).contains(item);
	}
}
