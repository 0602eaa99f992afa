/*
 * Loads a text asset from the indoor3d asset folder in one call by copying its stream into memory
 * and decoding the bytes as UTF-8.
 */
package com.sylevia.indoormap.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Reads assets/indoor3d/name as UTF-8 text; null when it cannot be read.
	 */
	public static String readIndoor3DFileStr(Context ctx, String name) {
		InputStream is = null;
		try {
			is = ctx.getAssets().open("indoor3d/" + name);
			// Reading until read returns -1 collects the whole asset whatever its size; any open,
			// read or decode failure lands in the catch and yields null.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int n;
			while ((n = is.read(buff)) != -1) {
				bos.write(buff, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
