/*
 * Carries results from the hub back to a client that registered with it, over Binder. The client
 * implements Stub, and the hub gets an AIDLCallback for it from asInterface and calls it. Proxy
 * packs each call into a Parcel after the interface token and runs a blocking transact. Stub's
 * onTransact checks the token, reads the strings in the same order, calls the implementation and
 * writes a reply with no exception.
 */
package com.ellaza.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback a client registers with IMyAidlService (Binder code as the aidl tool would write it). */
public interface AIDLCallback extends IInterface {

	void callBackResult(String data) throws RemoteException;

	void callBackResultAndBack(String appId, String data) throws RemoteException;

	abstract class Stub extends Binder implements AIDLCallback {
		/**
		 * Attached in the constructor and also written and checked as the interface token, so both
		 * sides must use the same text.
		 */
		private static final String DESCRIPTOR = "com.ellaza.aidl.AIDLCallback";
		static final int TRANSACTION_callBackResult = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_callBackResultAndBack = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null. A Stub living in this process is found by queryLocalInterface and
		 * returned as it is, so its calls skip Parcels. Any other binder is wrapped in a new
		 * Proxy.
		 */
		public static AIDLCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AIDLCallback) {
				return (AIDLCallback) local;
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
				case TRANSACTION_callBackResult :
					data.enforceInterface(DESCRIPTOR);
					callBackResult(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_callBackResultAndBack : {
					data.enforceInterface(DESCRIPTOR);
					// Read in the order Proxy writes them, appId first; changing the order on one
					// side only would swap the two values.
					String appId = data.readString();
					String str = data.readString();
					callBackResultAndBack(appId, str);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AIDLCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void callBackResult(String str) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(str);
					// Flags 0 makes the call block until the client returns, and readException
					// rethrows an exception the other side wrote into the reply.
					mRemote.transact(TRANSACTION_callBackResult, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void callBackResultAndBack(String appId, String str) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(appId);
					data.writeString(str);
					mRemote.transact(TRANSACTION_callBackResultAndBack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
