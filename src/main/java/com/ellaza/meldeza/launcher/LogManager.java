/*
 * Wraps android.util.Log behind one static switch, and can install a process-wide crash handler
 * that logs uncaught exceptions before passing them to the handler it replaced.
 */
package com.ellaza.meldeza.launcher;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The launcher's log. d/i/v/e are written only while logging is on; ds/is also name the calling
 * method.
 */
public class LogManager {

	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private static boolean mLoggable = true;

	public static boolean isLoggable() {
		return mLoggable;
	}

	public static void setLoggable(boolean loggable) {
		mLoggable = loggable;
	}

	public static void d(String tag, String msg) {
		if (mLoggable) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (mLoggable) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (mLoggable) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (mLoggable) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (mLoggable) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	/** Debug line with the calling method. */
	public static void ds(String tag, String msg) {
		if (mLoggable) {
			Log.d(tag, caller() + " " + msg);
		}
	}

	/** Info line with the calling method. */
	public static void is(String tag, String msg) {
		if (mLoggable) {
			Log.i(tag, caller() + " " + msg);
		}
	}

	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length > 2) {
			StackTraceElement e = trace[2];
			String cls = e.getClassName();
			return "[" + cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + ":" + e.getLineNumber() + "]";
		}
		return "";
	}

	/**
	 * Logs every uncaught exception, then hands it to the handler that was set before.
	 */
	public static void registerUncaughtExceptionHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A second registration would wrap one CrashLogger in another and log each crash twice, so
		// it is skipped.
		if (previous instanceof CrashLogger) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
	}

	private static class CrashLogger implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashLogger(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// This line ignores mLoggable, so crashes are logged even with logging off.
			Log.e("LogManager", "uncaught exception in thread " + t.getName(), e);
			// With no earlier default handler the exception is only logged.
			if (mPrevious != null) {
				mPrevious.uncaughtException(t, e);
			}
		}
	}
}
