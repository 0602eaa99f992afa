package com.sylevia.indoormap.util;

/**
 * Where the indoor-map server is. IndoorMapUrl is a setting: whoever starts the app points it at
 * the server it uses (no trailing "/").
 */
public class IndoorServer {
	public static String IndoorMapUrl = "http://indoor.mobile.campuslib.example";

	/**
	 * The building data request path starts with "/".
	 */
	public static String getIndoorMapRequestURL() {
		return IndoorMapUrl;
	}

	/**
	 * The route request path has no leading "/".
	 */
	public static String getINDOORMAP_ROUTE_SERVER_ADDRESS() {
		return IndoorMapUrl + "/";
	}
}
