package com.gallabex.cmnobject.bll.func;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/**
	 * A time in epoch seconds as "yyyy-MM-dd HH:mm"; text that is not a number is given back as it is.
	 */
	public static String getStrTime(String time) {
		try {
			long seconds = Long.parseLong(time.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
		} catch (Exception e) {
			return time;
		}
	}
}
