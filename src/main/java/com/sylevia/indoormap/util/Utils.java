/*
 * Reads app-level facts from the package manager, namely the map API key in the manifest meta-data
 * and the signing certificate's SHA1 fingerprint, and converts dp to pixels. Both lookups catch
 * every exception and fall back to an empty string.
 */
package com.sylevia.indoormap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class Utils {

	/**
	 * The map API key from the manifest's meta-data "com.sylevia.indoormap.apikey", or "".
	 */
	public static String getKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing meta-data bundle and a missing key both fall through to the empty-string
			// return.
			if (info.metaData != null && info.metaData.getString("com.sylevia.indoormap.apikey") != null) {
				return info.metaData.getString("com.sylevia.indoormap.apikey");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * SHA1 of the app's signing certificate as "AA:BB:...", or "" when there is none.
	 */
	public static String getCertificateSHA1Fingerprint(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			// Only the first signature is fingerprinted; any further signing certificates are
			// ignored.
			byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : sha1) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// %02X prints each byte as two uppercase hex digits, with negative bytes taken as
				// unsigned, so -1 becomes FF; the colon goes before every byte but the first.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(float dp, Context context) {
		// Same rounding as in IndoorUtility: add 0.5, then truncate.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
