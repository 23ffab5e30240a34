/*
 * Singleton front end over native update code. The first getInstance call creates the native side.
 * Each TiListener creates a native peer when it is constructed and keeps its handle, and
 * addListener and removeListener pass that handle to native code. onTiUpdate receives an int
 * argument, and TiEvent holds named int constants.
 */
package com.ellaza.mapdal;

public class TiUpdater {

	private static final String TAG = "[TiUpdater]";

	public static final class TiEvent {
		public static final int update = 0;
		public static final int undateFailed = 1;
		public static final int Obsolete = 2;
	}

	public static abstract class TiListener {
		/**
		 * Native handle returned by nativeCreateListener. It is 0 only until the constructor
		 * assigns it.
		 */
		private long pointer = 0;

		public TiListener() {
			Logger.e(TAG, "[TiListener]<init>");
			pointer = nativeCreateListener(this);
		}

		protected long getPointer() {
			return pointer;
		}

		public abstract void onTiUpdate(int arg);
	}

	/**
	 * Holder idiom: the instance, and with it nativeCreate, is made on the first getInstance call,
	 * under the JVM's thread-safe class initialization.
	 */
	static private class SingletonHolder {
		static public final TiUpdater instance = new TiUpdater();
	}

	static public TiUpdater getInstance() {
		return SingletonHolder.instance;
	}

	private TiUpdater() {
		Logger.e(TAG, "[nativeCreate] started");
		nativeCreate();
	}

	public void addListener(TiListener listener) {
		Logger.e(TAG, "[nativeAddListener] listener " + listener);
		nativeAddListener(listener.getPointer());
	}

	public void removeListener(TiListener listener) {
		Logger.e(TAG, "[nativeRemoveListener] listener " + listener);
		nativeRemoveListener(listener.getPointer());
	}

	public void setUrlHost(String urlBase) {
		Logger.e(TAG, "[setUrlBase] urlBase is " + urlBase);
		nativeSetUrlHost(urlBase);
	}

	public long getTimestamp() {
		long timestamp = nativeGetTimestamp();
		Logger.e(TAG, "[getTimestamp] timestamp is " + timestamp);
		return timestamp;
	}

	static private native void nativeCreate();

	static private native long nativeCreateListener(TiListener jlistener);

	static private native void nativeAddListener(long pointer);

	static private native void nativeRemoveListener(long pointer);

	static private native void nativeSetUrlHost(String urlHost);

	static private native long nativeGetTimestamp();
}
