package com.sylevia.indoormap.request;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Builds the query of the building data request, signed with an MD5 security code over the app's
 * package, certificate and key.
 */
public class ClientMD5SDKSCODEMake {

	public static String makeMD5SecurityCode(String pageName, String sha1, String key, String poiId, String source,
			int version) {
		return "poiid=" + encode(poiId) + "&version=" + version + "&from=" + encode(source) + "&key=" + encode(key)
				+ "&scode=" + md5(sha1 + ":" + pageName + ":" + key + ":" + poiId);
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
