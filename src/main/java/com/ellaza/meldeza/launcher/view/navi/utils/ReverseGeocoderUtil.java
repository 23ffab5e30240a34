package com.ellaza.meldeza.launcher.view.navi.utils;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.poiquery.ReverseGeocoder;
import com.ellaza.poiquery.ReverseGeocoderDetail;

/**
 * Turns a point (degrees x 100000) into an address with the engine's reverse geocoder, offline
 * or online. The callback gets the ReverseGeocoderDetail and 200, or null and the engine's error.
 */
public class ReverseGeocoderUtil {
	private static final String TAG = "ReverseGeocoderUtil";
	/** Data preference of the engine: offline data only / online service. */
	private static final int PREFERENCE_OFFLINE = 2;
	private static final int PREFERENCE_ONLINE = 3;

	public interface ReverseGeocoderCallBack {
		void onReverseGeocoderCallBack(Object obj, int status);
	}

	private static class InstanceHolder {
		private static final ReverseGeocoderUtil reverseGeocoderUtil = new ReverseGeocoderUtil();
	}

	public static ReverseGeocoderUtil getInstance() {
		return InstanceHolder.reverseGeocoderUtil;
	}

	private ReverseGeocoder mGeocoder;
	private ReverseGeocoderCallBack mCallBack;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ReverseGeocoder.EventHandler mEventHandler = new ReverseGeocoder.EventHandler() {
		@Override
		public void onReverseGeoRequest(ReverseGeocoder geocoder, final int error, int event,
				final ReverseGeocoderDetail detail) {
			LogManager.d(TAG, "onReverseGeoRequest error=" + error + " event=" + event);
			final ReverseGeocoderCallBack callBack = mCallBack;
			if (callBack == null || event == ReverseGeocoder.Event.started || event == ReverseGeocoder.Event.canceled) {
				return;
			}
			mCallBack = null;
			final boolean ok = event == ReverseGeocoder.Event.succeeded && detail != null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onReverseGeocoderCallBack(ok ? detail : null, ok ? 200 : error);
				}
			});
		}
	};

	/** Starts a lookup; a running one is cancelled first. */
	public void getGeocoding(ReverseGeocoderCallBack callBack, Point point, boolean offline) {
		if (mGeocoder == null) {
			mGeocoder = new ReverseGeocoder(mEventHandler);
		} else {
			mGeocoder.cancel();
		}
		mCallBack = callBack;
		mGeocoder.setDataPreference(offline ? PREFERENCE_OFFLINE : PREFERENCE_ONLINE);
		if (!mGeocoder.start(point)) {
			mCallBack = null;
			callBack.onReverseGeocoderCallBack(null, ReverseGeocoder.Error.noData);
		}
	}
}
