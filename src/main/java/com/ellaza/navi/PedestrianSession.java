/*
 * Exposes a process-wide pedestrian guidance session as a lazily created singleton whose methods
 * forward straight to static native calls. The holder class defers construction, and with it
 * nativeInit, until the first getInstance call. cleanUp does not discard the instance, so later
 * getInstance calls return the same object without running nativeInit again.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

public class PedestrianSession
{
	public static final String TAG = "[PedestrianSession]";

	private PedestrianSession() {
	  nativeInit();
	}
	
	public static PedestrianSession getInstance() {
		return SingletonHolder.instance;
	}
	

	public interface EventHandler
	{
		void onPedestrianGuide(int what, String Speech);
	}
	
	public class PedestrianEvent {
		public static final int action = 0;
		public static final int speak = 1;
	}
	
	public void setHandler(EventHandler handler) {
		Logger.d(4, TAG, "[setHandler]");
		nativeSetHandler(handler);
	}
	
	public void enableVoice(boolean enable) {
		Logger.d(4, TAG, "[enableVoice] " + enable);
		nativeEnableVoice(enable);
	}
	
	public boolean isVoiceEnabled() {
		
		boolean value = nativeIsVoiceEnabled();
		Logger.d(4, TAG, "[isVoiceEnabled] " + value);
		
		return value;
	}
	
	public void cleanUp() {
		Logger.d(4, TAG, "[cleanUp] ");
		nativeCleanUp();
	}
	
	
	private native static void nativeSetHandler(EventHandler handler);
	private native static void nativeEnableVoice(boolean enable);
	private native static void nativeInit();
	private native static void nativeCleanUp();
	private native static boolean nativeIsVoiceEnabled();
	
	private static class SingletonHolder
	{
		public static final PedestrianSession instance = new PedestrianSession();
	}
}
