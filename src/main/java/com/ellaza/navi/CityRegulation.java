/*
 * Wraps a native city regulation object, addressed by a handle given at construction, and reads
 * the city name, admin code and indexed restrictions from it. The constructor registers a fixed
 * proxy listener natively and keeps the returned delegate, which release needs. setListener only
 * changes the target of the proxy, so listeners can be swapped without registering again.
 * isReleased makes release free the delegate only once.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

public class CityRegulation {

	private static final String TAG = "[CityRegulation]";
	/**
	 * Field initializers run before this body, so mListenerProxy already exists when it is passed
	 * to nativeInit.
	 */
	protected CityRegulation(long handle) {
		this.mHandle = handle;
        this.mDelegate = nativeInit(this.mHandle, this.mListenerProxy);
	}
	protected void release() {
		Logger.i(4, TAG, "[release]");
		if (!this.isReleased) {
			nativeRelease(this.mHandle, this.mDelegate);
			this.isReleased = true;
		}
	}
	private boolean isReleased = false;
	
	public interface Listener {
		public void onRegulationRefreshed();
	}
	
	private long mHandle = 0;
	private long mDelegate = 0;
	private Listener mListener = null;
	/**
	 * Forwards refresh notifications to mListener. While mListener is null, notifications are
	 * dropped.
	 */
	private Listener mListenerProxy = new Listener() {
		@Override
		public void onRegulationRefreshed() {
			if (mListener != null) {
				mListener.onRegulationRefreshed();
			}
		}
	};
	
	public void setListener(Listener listener) {
		Logger.i(4, TAG, "[refresh]");
		this.mListener = listener;
	}
	public void refresh() {
		Logger.i(4, TAG, "[refresh]");
		nativeRefresh(this.mHandle);
	}
	public String getCityName() {
		Logger.i(4, TAG, "[getCityName]");
		return nativeGetCityName(this.mHandle);
	}
	public int getAdminCode() {
		Logger.i(4, TAG, "[getAdminCode]");
		return nativeGetAdminCode(this.mHandle);
	}
	public int getRegulationNum() {
		int t = nativeGetRegulationNum(this.mHandle);
		Logger.i(4, TAG, "[getRegulationNum] " + t);
		return t;
	}
	/**
	 * Valid indexes are the range given by getRegulationNum.
	 */
	public RegulationRestriction getRegulationRestrictionByIndex(int index) {
		Logger.i(4, TAG, "[getRegulationRetriction] index is " + index);
		return nativeGetRegulationRestrictionByIndex(this.mHandle, index);
	}
	
	static private native long nativeInit(long handle, Listener listener);
	static private native void nativeRelease(long handle, long delegate);
	static private native void nativeRefresh(long handle);
	static private native String nativeGetCityName(long handle);
	static private native int nativeGetAdminCode(long handle);
	static private native int nativeGetRegulationNum(long handle);
	static private native RegulationRestriction nativeGetRegulationRestrictionByIndex(long handle, int index);
}
