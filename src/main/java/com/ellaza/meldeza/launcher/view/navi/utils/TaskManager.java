package com.ellaza.meldeza.launcher.view.navi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work (requests, engine queries, TTS playback) off the main thread. Tasks may
 * block, so each gets a pooled thread of its own.
 */
public class TaskManager {
	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	private static class InstanceHolder {
		private static final TaskManager taskManager = new TaskManager();
	}

	public static TaskManager getInstance() {
		return InstanceHolder.taskManager;
	}

	public void addTask(Runnable task) {
		mExecutor.execute(task);
	}
}
