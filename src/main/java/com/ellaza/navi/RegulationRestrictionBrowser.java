/*
 * Drives a native city regulation browser through a handle created in either constructor. The
 * native side is given the fixed mListenerProxy, which forwards onRefreshed to whatever listener
 * setListener last stored, or drops it when none is set. Each CityRegulation handed out is kept in
 * mCityRegulationPool so that refresh and cleanup can release them together.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

import java.util.ArrayList;

public class RegulationRestrictionBrowser {
	
	private static final String TAG = "[RegulationRestrictionBrowser]";
	
	public interface Listener {
		void onRefreshed();
	}
	
	public class RegulationRestrictionAttribute {
		public static final int none = 0x00;
		public static final int smallPassengerCar = 0x01;
	}
	
	public RegulationRestrictionBrowser() {
		Logger.i(4, TAG, "[RegulationRestrictionBrowser]");
		mHandle = nativeAlloc(mListenerProxy);
	}
	
	public RegulationRestrictionBrowser(String url) {
		Logger.i(4, TAG, "[RegulationRestrictionBrowser] url is " + url);
		mHandle = nativeAllocWithUrl(url, mListenerProxy);
	}
	
	/**
	 * hasCleanup makes this run once; the pooled regulations are released before the native handle
	 * is cleaned up.
	 */
	public void cleanup() {
		Logger.i(4, TAG, "[cleanup]");
		if (!hasCleanup) {
			cleanCityRegulationPool();
			nativeCleanup(mHandle);
			hasCleanup = true;
		}
	}
	
	public void setListener(Listener listener) {
		Logger.i(4, TAG, "[setListener]");
		mListener = listener;
	}
	
	private void cleanCityRegulationPool() {
		for (CityRegulation regulation: mCityRegulationPool) {
			regulation.release();
		}
		mCityRegulationPool.clear();
	}
	
	public void refresh() {
		Logger.i(4, TAG, "[refresh]");
		// Regulations obtained before a refresh are released here, so callers must not keep using
		// them afterwards.
		cleanCityRegulationPool();
		nativeRefreshCityList(mHandle);
	}
	
	public RegulationCityItem[] getCityList() {
		Logger.i(4, TAG, "[getCityList]");
		return nativeGetCityList(mHandle);
	}
	
	public CityRegulation getCityRegulationByIndex(int index) {
		Logger.i(4, TAG, "[getCityList]");
		// Wraps the native pointer for the given index; the new object is pooled and released on
		// the next refresh or cleanup.
		CityRegulation regulation = new CityRegulation(nativeGetCityRegulationByIndex(mHandle, index));
		mCityRegulationPool.add(regulation);
		return regulation;
	}
	
	public void setFilter(int filter) {
		Logger.i(4, TAG, "[setFilter] filter = " + filter);
		nativeSetFilter(mHandle, filter);
	}
	
	private Listener mListener = null;
	/**
	 * Created with the object and passed to native allocation, so the native side keeps one stable
	 * listener while mListener can be swapped or left null.
	 */
	private Listener mListenerProxy = new Listener() {
		
		@Override
		public void onRefreshed() {
			if (mListener != null) {
				mListener.onRefreshed();
			}
		}
	};
	
	private boolean hasCleanup = false;
	private long mHandle = 0;
	private ArrayList<CityRegulation> mCityRegulationPool = new ArrayList<CityRegulation>();
	private native static long nativeAllocWithUrl(String baseUrl, Listener listener);
	private native static long nativeAlloc(Listener listener);
	private native static void nativeRefreshCityList(long handle);
	private native static RegulationCityItem[] nativeGetCityList(long handle);
	private native static void nativeCleanup(long handle);
	private native static void nativeSetFilter(long handle, int filter);
	
	/**
	 * 
	 * @param handle native指针
	 * @param index RegulationCityItem数组的index
	 * @return CityRegulation的native指针
	 */
	private native static long nativeGetCityRegulationByIndex(long handle, int index);
	
}
