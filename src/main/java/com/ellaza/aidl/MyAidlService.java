/*
 * Bound service that relays string commands between client apps, each registered under a string
 * id. Clients register an AIDLCallback through the binder. Send calls arrive on binder threads and
 * are packed into Messages with what 10, 11 or 12, which the handler turns into calls to the
 * matching callBackResult overload on its own thread. Callbacks are held twice in static state: a
 * RemoteCallbackList used to broadcast to everyone, and a map from client id used for addressed
 * delivery. Each delivery brackets its work with beginBroadcast and finishBroadcast on that shared
 * list.
 */
package com.ellaza.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class MyAidlService extends Service {

	/**
	 * Maps a client id to its callback for addressed delivery. It is static so that the static
	 * removeCallback can reach it, and a repeated client id replaces the earlier callback.
	 */
	private static HashMap<String, AIDLCallback> clientCallbacks = new HashMap<String, AIDLCallback>();
	/**
	 * Holds every registered callback for the send-to-all path. Only one broadcast may be open on
	 * it at a time, which is why the delivery methods are synchronized.
	 */
	private static RemoteCallbackList<AIDLCallback> callbackList = new RemoteCallbackList<AIDLCallback>();

	/**
	 * Created with no explicit Looper, so it runs on the looper of the thread that creates the
	 * service. Binder calls are handed to this thread rather than calling clients directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			// The what codes match the send methods below: 10 is send-to-all, 11 is addressed, and
			// 12 is addressed with a sender id. Any other code is ignored.
			switch (msg.what) {
				case 10 :
					String commandData = bundle.getString("commandData");
					MyAidlService.this.callBackResult(commandData);
					break;

				case 11 :
					String receiveId = bundle.getString("receiveId");
					commandData = bundle.getString("commandData");
					MyAidlService.this.callBackResult(receiveId, commandData);
					break;

				case 12 :
					receiveId = bundle.getString("receiveId");
					String sendId = bundle.getString("sendId");
					commandData = bundle.getString("commandData");
					MyAidlService.this.callBackResult(receiveId, sendId, commandData);
					break;
			}
		}
	};

	public MyAidlService() {

	}

	@Override
	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		if (AidlDebugConfig.enabled) {
			Log.d("MyAidlService", "onStartCommand!!!!!!!!!!!");
		}
		return super.onStartCommand(paramIntent, Service.START_STICKY,
				paramInt2);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (AidlDebugConfig.enabled) {
			Log.d("MyAidlService", "onCreate!!!!!!!!!!!");
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		if (AidlDebugConfig.enabled) {
			Log.d("MyAidlService", "onBind!!!!!!!!!!!");
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		if (AidlDebugConfig.enabled) {
			Log.d("MyAidlService", "onUnbind!!!!!!!!!!!");
		}
		return super.onUnbind(arg0);
	}

	@Override
	public void onDestroy() {
		if (AidlDebugConfig.enabled) {
			Log.d("MyAidlService", "onDestroy!!!!!!!!!!!");
		}
		super.onDestroy();
		// kill unregisters every callback and leaves the list unusable. Clearing the map
		// afterwards keeps the two structures consistent.
		callbackList.kill();
		clientCallbacks.clear();
	}

	/**
	 * Binder implementation handed to clients by onBind. Its methods run on binder threads and
	 * only queue work for the handler; they never call back into clients.
	 */
	private final IMyAidlService.Stub binder = new IMyAidlService.Stub() {
		@Override
		public void registerClient(String clientId, AIDLCallback callback)
				throws RemoteException {
			if (callback != null) {
				// Locks on the service instance, the same lock the synchronized callBackResult
				// methods hold. Registration cannot interleave with a broadcast in progress.
				synchronized (MyAidlService.this) {
					callbackList.register(callback);
					// A null callback never reaches the map, so a null value in it can only come
					// from a missing key.
					clientCallbacks.put(clientId, callback);
				}
			}
		}

		@Override
		public void unRegisterClient(String clientId, AIDLCallback callback)
				throws RemoteException {
			if (callback != null) {
				synchronized (MyAidlService.this) {
					callbackList.unregister(callback);
					// The entry is removed by client id alone, whichever callback it currently
					// maps to.
					clientCallbacks.remove(clientId);
				}
			}
		}

		@Override
		public void sendCommandToAll(String commandData) throws RemoteException {
			if (AidlDebugConfig.enabled) {
				Log.e("message", "sendCommandToAll commandData:" + commandData);
			}
			
			// Values travel in a Bundle under fixed keys that the handler reads back:
			// "commandData", "receiveId" and "sendId".
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("commandData", commandData);
			msg.setData(bundle);
			msg.what = 10;
			handler.sendMessage(msg);
		}

		@Override
		public void sendCommandToApp(String receiveId, String commandData)
				throws RemoteException {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("receiveId", receiveId);
				bundle.putString("commandData", commandData);
				msg.setData(bundle);
				msg.what = 11;
				handler.sendMessage(msg);
		}

		@Override
		public void sendCommandToAndBackApp(String receiveId, String sendId,
				String commandData) throws RemoteException {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("receiveId", receiveId);
				bundle.putString("sendId", sendId);
				bundle.putString("commandData", commandData);
				msg.setData(bundle);
				msg.what = 12;
				handler.sendMessage(msg);
		}
	};

	/**
	 * Static and not synchronized; ServiceManager calls it when its connection drops. If the id is
	 * unknown, get returns null, containsValue(null) is false, and nothing changes.
	 */
	public static void removeCallback(String clientId) {
		AIDLCallback callback = clientCallbacks.get(clientId);
		if (clientCallbacks.containsValue(callback)) {
			boolean result = callbackList.unregister(callback);
			// The map entry is dropped only if the list actually held the callback, so a failed
			// unregister leaves both structures untouched.
			if (result) {
				clientCallbacks.remove(clientId);
			}
		}
	}

	/**
	 * Delivers commandData to every registered callback. beginBroadcast returns the count N and
	 * snapshots the list, so items are read by index 0 to N-1.
	 */
	public synchronized void callBackResult(String commandData) {
		int N = callbackList.beginBroadcast();
		try {
			for (int i = 0; i < N; i++) {
				try {
					callbackList.getBroadcastItem(i).callBackResult(commandData);
				} catch (RemoteException e) {
					if (AidlDebugConfig.enabled) {
						Log.d("MyAidlService", "callBackResult exception:"
								+ e.getMessage());
					}
					// A RemoteException, for example from a client process that has died, skips
					// only that client; the loop goes on to the rest.
					continue;
				}
			}
		} finally {
			// In finally, so the broadcast is always closed. A later beginBroadcast would fail if
			// an earlier one were left open.
			callbackList.finishBroadcast();
		}
	}

	/**
	 * Delivers commandData to the single client mapped to receiveId, and also to its paired alias.
	 * For example, receiveId "launcher" reaches both the "launcher" entry and the longer
	 * package-style entry, and the reverse holds too.
	 */
	public synchronized void callBackResult(String receiveId, String commandData) {
		// The count is not used here, but the broadcast is still opened and closed around the map
		// lookups.
		callbackList.beginBroadcast();
		try {
			AIDLCallback callback = clientCallbacks.get(receiveId);
			if (callback != null) {
				callback.callBackResult(commandData);
			}
			// The four checks cover two alias pairs, each with a short id and a package-style id.
			// At most one check matches a given receiveId, so a client gets at most two
			// deliveries.
			if ("launcher".equals(receiveId)) {
				callback = clientCallbacks.get("com.meldeza.welink.launcher");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			if ("com.meldeza.welink.launcher".equals(receiveId)) {
				callback = clientCallbacks.get("launcher");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			
			if ("aitalk".equals(receiveId)) {
				callback = clientCallbacks.get("com.meldeza.welink.aitalk");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			if ("com.meldeza.welink.aitalk".equals(receiveId)) {
				callback = clientCallbacks.get("aitalk");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			
		} catch (RemoteException e) {
			// All deliveries share one try block, so a RemoteException from the first call skips
			// the alias delivery that follows it.
			if (AidlDebugConfig.enabled) {
				Log.e("MyAidlService",
						"callBackAppResult exception:" + e.getMessage());
			}
		} finally {
			callbackList.finishBroadcast();
		}
	}

	/**
	 * Uses the same lookup and alias routing as the two-argument overload, and calls
	 * callBackResult on the found callbacks.
	 */
	public synchronized void callBackResult(String receiveId, String sendId,
			String commandData) {
		callbackList.beginBroadcast();
		try {
			AIDLCallback callback = clientCallbacks.get(receiveId);
			if (callback != null) {
				callback.callBackResult(commandData);
			}
			if ("launcher".equals(receiveId)) {
				callback = clientCallbacks.get("com.meldeza.welink.launcher");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			if ("com.meldeza.welink.launcher".equals(receiveId)) {
				callback = clientCallbacks.get("launcher");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			
			if ("aitalk".equals(receiveId)) {
				callback = clientCallbacks.get("com.meldeza.welink.aitalk");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
			if ("com.meldeza.welink.aitalk".equals(receiveId)) {
				callback = clientCallbacks.get("aitalk");
				if (callback != null) {
					callback.callBackResult(commandData);
				}
			}
		} catch (RemoteException e) {
			if (AidlDebugConfig.enabled) {
				Log.e("MyAidlService",
						"callBackAppResult exception:" + e.getMessage());
			}
		} finally {
			callbackList.finishBroadcast();
		}
	}
}
