package com.ellaza.meldeza.launcher.view.message;

import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands message events to the views that show them: received and finished messages, mute
 * changes, which group member is being read aloud, and the WeChat sign-in state.
 */
public class MessageListenerManager {

	public interface OnReceiverListener {
		/** code 0: message finished and removed, 1: new message, 2: contacts or mute state changed. */
		void onReceive(WeMessage wMessage, int code);
	}

	public interface OnDisturbListener {
		void onMute(boolean isMute);
	}

	public interface OnGlobeBroadcastListener {
		/** status 0: a group message of member starts being read. member may be null. */
		void onGlobeBroadcast(ContactInfo group, MemberBean member, int status);
	}

	public interface OnSignStatusListener {
		/**
		 * The WeChat sign-in state: a Bitmap is a QR code to show, an Integer one of the client's
		 * event codes (WebWXPlatform), null that the client was stopped and is signed out.
		 */
		void onSignStatus(Object status);
	}

	private final Map<Integer, OnReceiverListener> mReceiverListeners = new LinkedHashMap<Integer, OnReceiverListener>();
	private final List<OnDisturbListener> mDisturbListeners = new ArrayList<OnDisturbListener>();
	private final List<OnGlobeBroadcastListener> mGlobeBroadcastListeners = new ArrayList<OnGlobeBroadcastListener>();
	private final List<OnSignStatusListener> mSignStatusListeners = new ArrayList<OnSignStatusListener>();

	/** One listener per key; a new one replaces the old. */
	public synchronized void addReceiverListener(int key, OnReceiverListener listener) {
		mReceiverListeners.put(key, listener);
	}

	public synchronized void addDisturbListener(OnDisturbListener listener) {
		if (!mDisturbListeners.contains(listener)) {
			mDisturbListeners.add(listener);
		}
	}

	public synchronized void clearDisturbListener() {
		mDisturbListeners.clear();
	}

	public synchronized void addGlobeBroadcastListener(OnGlobeBroadcastListener listener) {
		if (!mGlobeBroadcastListeners.contains(listener)) {
			mGlobeBroadcastListeners.add(listener);
		}
	}

	public synchronized void removeGlobeBroadcastListener(OnGlobeBroadcastListener listener) {
		mGlobeBroadcastListeners.remove(listener);
	}

	public synchronized void addSignStatusListener(OnSignStatusListener listener) {
		if (!mSignStatusListeners.contains(listener)) {
			mSignStatusListeners.add(listener);
		}
	}

	public synchronized void removeSignStatusListener(OnSignStatusListener listener) {
		mSignStatusListeners.remove(listener);
	}

	public void onReceive(WeMessage wMessage, int code) {
		List<OnReceiverListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnReceiverListener>(mReceiverListeners.values());
		}
		for (OnReceiverListener listener : listeners) {
			listener.onReceive(wMessage, code);
		}
	}

	public void onMute(boolean isMute) {
		List<OnDisturbListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnDisturbListener>(mDisturbListeners);
		}
		for (OnDisturbListener listener : listeners) {
			listener.onMute(isMute);
		}
	}

	public void onGlobeBroadcastListener(ContactInfo group, MemberBean member, int status) {
		List<OnGlobeBroadcastListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnGlobeBroadcastListener>(mGlobeBroadcastListeners);
		}
		for (OnGlobeBroadcastListener listener : listeners) {
			listener.onGlobeBroadcast(group, member, status);
		}
	}

	public void onSignStatus(Object status) {
		List<OnSignStatusListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnSignStatusListener>(mSignStatusListeners);
		}
		for (OnSignStatusListener listener : listeners) {
			listener.onSignStatus(status);
		}
	}
}
