package com.ellaza.meldeza.launcher.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;

/**
 * Message pair between the settings page and the update side. what 5 asks whether the car has a
 * new version; the reply (what 5, arg1 1 = yes) goes to the settings page as code 502.
 */
public class UpdateProcessManager {
	private static final String TAG = "UpdateProcessManager";
	private static final int MSG_QUERY_CAR_VERSION = 5;

	private static UpdateProcessManager mInstance;
	private MainActivity mActivity;

	/** Receives the requests. */
	public Messenger mServiceMessenger;
	/** Receives the replies. */
	public Messenger mClientMessenger;

	private UpdateProcessManager(MainActivity activity) {
		mActivity = activity;
		mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_QUERY_CAR_VERSION && msg.replyTo != null) {
					Message reply = Message.obtain(null, MSG_QUERY_CAR_VERSION,
							CarUpdateManager.getInstance(mActivity).getCarHasNewVersion() ? 1 : 0, 0);
					try {
						msg.replyTo.send(reply);
					} catch (RemoteException e) {
						LogManager.e(TAG, "reply failed: " + e.getMessage());
					}
				}
			}
		});
		mClientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_QUERY_CAR_VERSION) {
					mActivity.sendToPage(10014, 502, Integer.valueOf(msg.arg1));
				}
			}
		});
	}

	public static synchronized UpdateProcessManager getInstance(MainActivity activity) {
		if (mInstance == null) {
			mInstance = new UpdateProcessManager(activity);
		} else if (activity != null) {
			mInstance.mActivity = activity;
		}
		return mInstance;
	}
}
