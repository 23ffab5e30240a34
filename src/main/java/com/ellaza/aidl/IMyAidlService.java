/*
 * Carries commands between clients and the hub over Binder. A client gets the hub from asInterface
 * and registers an AIDLCallback under its id. It then sends commands to all clients, to one
 * client, or to one client along with its own id as sender. Proxy packs each call: the string-only
 * calls go through call, and the two client calls go through client, which adds the callback's
 * binder. Stub's onTransact checks the interface token, unpacks the values in the same order and
 * calls the hub's implementation.
 */
package com.ellaza.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The assistant hub's interface: clients register a callback under an id and send commands to
 * all clients or to one (Binder code as the aidl tool would write it).
 */
public interface IMyAidlService extends IInterface {

	void registerClient(String clientId, AIDLCallback callback) throws RemoteException;

	void unRegisterClient(String clientId, AIDLCallback callback) throws RemoteException;

	void sendCommandToAll(String commandData) throws RemoteException;

	void sendCommandToApp(String receiveId, String commandData) throws RemoteException;

	void sendCommandToAndBackApp(String receiveId, String sendId, String commandData)
			throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlService {
		private static final String DESCRIPTOR = "com.ellaza.aidl.IMyAidlService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order; Proxy and Stub must
		 * keep the same numbering, or a call lands on the wrong method.
		 */
		static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unRegisterClient = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendCommandToAll = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendCommandToApp = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_sendCommandToAndBackApp = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null. The hub's own Stub in this process is returned directly; any other
		 * binder is wrapped in a new Proxy.
		 */
		public static IMyAidlService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMyAidlService) {
				return (IMyAidlService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION :
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_registerClient : {
					data.enforceInterface(DESCRIPTOR);
					String clientId = data.readString();
					// The callback arrives as a binder and is turned back into an AIDLCallback.
					// Null stays null, and an object in this process is returned as it is. A
					// remote one is wrapped in a fresh Proxy on each call, so the callbacks passed
					// to registerClient and unRegisterClient for one client are not the same
					// instance.
					AIDLCallback callback = AIDLCallback.Stub.asInterface(data.readStrongBinder());
					registerClient(clientId, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unRegisterClient : {
					data.enforceInterface(DESCRIPTOR);
					String clientId = data.readString();
					AIDLCallback callback = AIDLCallback.Stub.asInterface(data.readStrongBinder());
					unRegisterClient(clientId, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sendCommandToAll :
					data.enforceInterface(DESCRIPTOR);
					sendCommandToAll(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_sendCommandToApp : {
					data.enforceInterface(DESCRIPTOR);
					String receiveId = data.readString();
					String commandData = data.readString();
					sendCommandToApp(receiveId, commandData);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sendCommandToAndBackApp : {
					data.enforceInterface(DESCRIPTOR);
					// Read as receiveId, sendId, commandData, the same order in which
					// sendCommandToAndBackApp passes them to call.
					String receiveId = data.readString();
					String sendId = data.readString();
					String commandData = data.readString();
					sendCommandToAndBackApp(receiveId, sendId, commandData);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyAidlService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends the string arguments in order. */
			private void call(int code, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String arg : args) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/** Sends the client id and its callback's binder. */
			private void client(int code, String clientId, AIDLCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(clientId);
					// A null callback goes out as a null binder, which Stub turns back into a null
					// callback.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerClient(String clientId, AIDLCallback callback)
					throws RemoteException {
				client(TRANSACTION_registerClient, clientId, callback);
			}

			@Override
			public void unRegisterClient(String clientId, AIDLCallback callback)
					throws RemoteException {
				client(TRANSACTION_unRegisterClient, clientId, callback);
			}

			@Override
			public void sendCommandToAll(String commandData) throws RemoteException {
				call(TRANSACTION_sendCommandToAll, commandData);
			}

			@Override
			public void sendCommandToApp(String receiveId, String commandData)
					throws RemoteException {
				call(TRANSACTION_sendCommandToApp, receiveId, commandData);
			}

			@Override
			public void sendCommandToAndBackApp(String receiveId, String sendId,
					String commandData) throws RemoteException {
				call(TRANSACTION_sendCommandToAndBackApp, receiveId, sendId, commandData);
			}
		}
	}
}
