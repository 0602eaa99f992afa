package com.gallabex.cmnobject.bll.func;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Handlers registered by name, so one screen can message another.
 */
public class HandlerOpt {
	private static HandlerOpt sInstance = null;
	private HashMap<String, Handler> mHandlers = new HashMap<String, Handler>();

	public static synchronized HandlerOpt getInstance() {
		if (null == sInstance) {
			sInstance = new HandlerOpt();
		}
		return sInstance;
	}

	public synchronized void setHandler(String id, Handler handler) {
		mHandlers.put(id, handler);
	}

	/**
	 * A name that nothing has registered yet gives a Handler that drops its messages.
	 */
	public synchronized Handler getHandler(String id) {
		Handler handler = mHandlers.get(id);
		return handler != null ? handler : new Handler(Looper.getMainLooper());
	}
}
