package com.gallabex.cmnobject.bll.func;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a map into one string and back, for keeping it in the preferences.
 */
public class ConvertOpt {
	private static ConvertOpt sInstance = null;

	public static synchronized ConvertOpt getInstance() {
		if (null == sInstance) {
			sInstance = new ConvertOpt();
		}
		return sInstance;
	}

	/**
	 * The string is a JSON object, so values may hold any text; each value is kept as its
	 * toString().
	 */
	public String convertHashMapToString(HashMap<String, ?> hashMap) {
		JSONObject jsonObject = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : hashMap.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public HashMap<String, String> convertHashMapFromString(String str) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				hashMap.put(key, jsonObject.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Entries are joined with entrySeparator, and each key and value with valueSeparator.
	 */
	public String convertHashMapToString2(HashMap<String, String> hashMap, String entrySeparator, String valueSeparator) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			if (sb.length() > 0) {
				sb.append(entrySeparator);
			}
			sb.append(entry.getKey()).append(valueSeparator).append(entry.getValue());
		}
		return sb.toString();
	}

	public HashMap<String, String> convertHashMapFromString2(String str, String entrySeparator, String valueSeparator) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (str == null || str.length() == 0) {
			return hashMap;
		}
		for (String entry : str.split(Pattern.quote(entrySeparator), -1)) {
			int nIndex = entry.indexOf(valueSeparator);
			if (nIndex >= 0) {
				hashMap.put(entry.substring(0, nIndex), entry.substring(nIndex + valueSeparator.length()));
			}
		}
		return hashMap;
	}
}
