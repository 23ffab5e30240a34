package com.ellaza.android.control;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.model.AsyncTaskInterface;

/**
 * Runs the app's start-up work: doInBackground on a worker thread, then onPostExecute with its
 * result on the main thread. May be executed again after it has finished.
 */
public class SystemInit {
	private final AsyncTaskInterface mTask;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SystemInit(AsyncTaskInterface task) {
		mTask = task;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Boolean result = mTask.doInBackground();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mTask.onPostExecute(result);
					}
				});
			}
		}, "SystemInit").start();
	}
}
