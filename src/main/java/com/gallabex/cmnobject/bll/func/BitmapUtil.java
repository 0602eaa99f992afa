package com.gallabex.cmnobject.bll.func;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/**
	 * Downloads and decodes the image at url; null on any failure. Call it off the UI thread.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream inp = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inp);
			inp.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
