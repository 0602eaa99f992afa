package com.gallabex.cmnobject.bll;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An in-memory store shared by all screens for the life of the process, keyed by id.
 */
public class DataStoreOpt {
	private static DataStoreOpt sInstance = null;
	private HashMap<String, Object> mDataStore = new HashMap<String, Object>();

	public static synchronized DataStoreOpt getInstance() {
		if (null == sInstance) {
			sInstance = new DataStoreOpt();
		}
		return sInstance;
	}

	/**
	 * type "ArrayList" starts the id with an empty list, any other type with null; a value that is
	 * already stored is kept.
	 */
	public synchronized void createDataStore(String id, String type) {
		if (!mDataStore.containsKey(id)) {
			mDataStore.put(id, "ArrayList".equals(type) ? new ArrayList<Object>() : null);
		}
	}

	public synchronized void updateDataStore(String id, Object value) {
		mDataStore.put(id, value);
	}

	public synchronized Object getDataStore(String id) {
		return mDataStore.get(id);
	}
}
