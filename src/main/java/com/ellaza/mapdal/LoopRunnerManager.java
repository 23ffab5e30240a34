package com.ellaza.mapdal;

import android.os.Handler;
import android.os.Looper;

/**
 * Nested message loops on the main thread, for engine calls that must wait for events while
 * keeping the UI alive. quitLoop ends the innermost loop.
 */
final class LoopRunnerManager {
	private static final String TAG = "[LoopRunnerManager]";

	/** Thrown from a posted task to leave Looper.loop(). */
	private static final class QuitLoop extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int depth;
		final boolean byRequest;

		QuitLoop(int depth, boolean byRequest) {
			this.depth = depth;
			this.byRequest = byRequest;
		}
	}

	private int mDepth = 0;
	private Handler mHandler = null;

	private LoopRunnerManager() {
	}

	private static class InstanceHolder {
		private static final LoopRunnerManager instance = new LoopRunnerManager();
	}

	static LoopRunnerManager getInstance() {
		return InstanceHolder.instance;
	}

	void runLoop() {
		runLoopTimeout(-1);
	}

	/**
	 * @param timeout milliseconds; negative waits for quitLoop
	 * @return true when quitLoop ended the loop, false on timeout
	 */
	boolean runLoopTimeout(int timeout) {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		final int depth = ++mDepth;
		Runnable timer = null;
		if (timeout >= 0) {
			timer = new Runnable() {
				@Override
				public void run() {
					throw new QuitLoop(depth, false);
				}
			};
			mHandler.postDelayed(timer, timeout);
		}
		boolean byRequest = false;
		QuitLoop outerQuit = null;
		try {
			while (true) {
				try {
					Looper.loop();
				} catch (QuitLoop quit) {
					if (quit.depth < depth) {
						outerQuit = quit;
						continue;
					}
					if (quit.depth != depth) {
						Logger.w(TAG, "[runLoopTimeout] quit of depth " + quit.depth + " reached depth " + depth);
					}
					byRequest = quit.byRequest;
					break;
				}
			}
		} finally {
			if (timer != null) {
				mHandler.removeCallbacks(timer);
			}
			--mDepth;
		}
		if (outerQuit != null) {
			final QuitLoop pending = outerQuit;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					throw pending;
				}
			});
		}
		return byRequest;
	}

	void quitLoop() {
		if (mDepth == 0) {
			Logger.w(TAG, "[quitLoop] no loop is running");
			return;
		}
		final int depth = mDepth;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				throw new QuitLoop(depth, true);
			}
		});
	}
}
