package com.ellaza.meldeza.launcher.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared worker threads. The PCM transports run long loops here, so every task gets a thread at
 * once; idle threads end after a minute.
 */
public class ThreadPoolUtil {
	private static volatile ThreadPoolUtil sInstance;
	private final ThreadPoolExecutor mExecutor;

	private ThreadPoolUtil() {
		mExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>());
	}

	public static ThreadPoolUtil getsInstance() {
		if (sInstance == null) {
			synchronized (ThreadPoolUtil.class) {
				if (sInstance == null) {
					sInstance = new ThreadPoolUtil();
				}
			}
		}
		return sInstance;
	}

	public void execute(Runnable runnable) {
		if (runnable != null) {
			mExecutor.execute(runnable);
		}
	}

	/** Drops the task if it has not started; a running task stops through its own flag. */
	public void cancel(Runnable runnable) {
		if (runnable != null) {
			mExecutor.remove(runnable);
		}
	}
}
