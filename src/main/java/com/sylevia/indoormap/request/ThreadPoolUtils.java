package com.sylevia.indoormap.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads of the map requests.
 */
public class ThreadPoolUtils {
	private static ExecutorService sPool = Executors.newFixedThreadPool(3);

	public static void execute(Runnable runnable) {
		sPool.execute(runnable);
	}
}
