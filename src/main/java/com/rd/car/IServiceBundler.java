/*
 * Binder interface for calling a remote camera and recording service across processes. A service
 * subclasses Stub, whose onTransact reads each incoming parcel and calls the matching method.
 * Clients get an object from asInterface. Within the same process this is the service object
 * itself; otherwise it is a Proxy that writes each call into a parcel and sends it. Proxy and Stub
 * share the descriptor string, a transaction code per method (1 to 14, in declaration order), and
 * the order in which arguments are written. Changing any one of these on only one side breaks the
 * call.
 */
package com.rd.car;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceBundler extends IInterface {
   /**
    * Both arguments travel as ints, with the boolean sent as 1 or 0; the boolean result comes back
    * the same way.
    */
   boolean checkInitialized(int cameraId, boolean timeVideo) throws RemoteException;

   void liveStart(int cameraId) throws RemoteException;

   void liveStop(int cameraId) throws RemoteException;

   boolean setLiveMute(boolean mute) throws RemoteException;

   void localStart(int handle, int fps, String outputPath) throws RemoteException;

   void localStop() throws RemoteException;

   boolean setLocalMute(boolean mute) throws RemoteException;

   void recycle() throws RemoteException;

   void gotoBack() throws RemoteException;

   void gotoFore() throws RemoteException;

   void onConfigChanged() throws RemoteException;

   void cameraAutoFocus() throws RemoteException;

   void screenshot(boolean outputLiveView, String outputPath, int jpgQuality, int outWidth, int outHeight, boolean outputVideoView) throws RemoteException;

   boolean isRTSPLiving() throws RemoteException;

   /**
    * Service-side base class. A subclass supplies the interface methods, and this class turns
    * incoming transactions into calls on them.
    */
   public abstract static class Stub extends Binder implements IServiceBundler {

      /**
       * Registering this object under the descriptor lets queryLocalInterface in the same process
       * return it directly.
       */
      public Stub() {
         this.attachInterface(this, "com.rd.car.IServiceBundler");
      }

      /**
       * Returns null for a null binder. A local object registered under the descriptor is returned
       * as is, so calls skip parceling; any other binder is wrapped in a Proxy.
       */
      public static IServiceBundler asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.rd.car.IServiceBundler");
            return (IServiceBundler)(iin != null && iin instanceof IServiceBundler?(IServiceBundler)iin:new Stub.Proxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case checks the token the Proxy wrote, reads the arguments in the order they were
       * written, and calls the implementation. It then writes the no-exception header and any
       * boolean result as 1 or 0. Returning true marks the code as handled.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // enforceInterface throws if the parcel's token differs from this descriptor, so the
            // arguments are never read.
            data.enforceInterface("com.rd.car.IServiceBundler");
            // Java evaluates arguments left to right, so cameraId is read before the flag,
            // matching the order in which checkInitialized writes them.
            boolean result = this.checkInitialized(data.readInt(), 0 != data.readInt());
            reply.writeNoException();
            reply.writeInt(result?1:0);
            return true;
         case 2:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.liveStart(data.readInt());
            reply.writeNoException();
            return true;
         case 3:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.liveStop(data.readInt());
            reply.writeNoException();
            return true;
         case 4:
            data.enforceInterface("com.rd.car.IServiceBundler");
            boolean result1 = this.setLiveMute(0 != data.readInt());
            reply.writeNoException();
            reply.writeInt(result1?1:0);
            return true;
         case 5:
            data.enforceInterface("com.rd.car.IServiceBundler");
            // Reads handle, fps, then the path string, the same order localStart writes them.
            this.localStart(data.readInt(), data.readInt(), data.readString());
            reply.writeNoException();
            return true;
         case 6:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.localStop();
            reply.writeNoException();
            return true;
         case 7:
            data.enforceInterface("com.rd.car.IServiceBundler");
            boolean result2 = this.setLocalMute(0 != data.readInt());
            reply.writeNoException();
            reply.writeInt(result2?1:0);
            return true;
         case 8:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.recycle();
            reply.writeNoException();
            return true;
         case 9:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.gotoBack();
            reply.writeNoException();
            return true;
         case 10:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.gotoFore();
            reply.writeNoException();
            return true;
         case 11:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.onConfigChanged();
            reply.writeNoException();
            return true;
         case 12:
            data.enforceInterface("com.rd.car.IServiceBundler");
            this.cameraAutoFocus();
            reply.writeNoException();
            return true;
         case 13:
            data.enforceInterface("com.rd.car.IServiceBundler");
            // Six values are read in the order screenshot writes them: flag, path, quality, width,
            // height, flag.
            this.screenshot(0 != data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readInt(), 0 != data.readInt());
            reply.writeNoException();
            return true;
         case 14:
            data.enforceInterface("com.rd.car.IServiceBundler");
            boolean _result = this.isRTSPLiving();
            reply.writeNoException();
            reply.writeInt(_result?1:0);
            return true;
         // This code comes from the Binder framework asking for the interface descriptor. It is
         // answered with the descriptor alone, without a token check.
         case 1598968902:
            reply.writeString("com.rd.car.IServiceBundler");
            return true;
         default:
            // Codes not listed here are passed to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client-side implementation that holds the remote binder. Each method writes the token and
       * its arguments, sends them under its code, and reads back the outcome.
       */
      private static class Proxy implements IServiceBundler {
         private IBinder remote;

         Proxy(IBinder binder) {
            this.remote = binder;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         /**
          * Two pooled parcels are obtained per call. The call is synchronous because flags are 0,
          * so the reply is filled before transact returns. The finally block returns both parcels
          * to the pool even when transact or readException throws.
          */
         public boolean checkInitialized(int cameraId, boolean timeVideo) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            boolean result;
            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(cameraId);
               mData.writeInt(timeVideo?1:0);
               // Code 1 must match case 1 in onTransact.
               this.remote.transact(1, mData, mReply, 0);
               // readException rethrows an exception the service wrote into the reply; otherwise
               // it moves past the header to the result.
               mReply.readException();
               result = 0 != mReply.readInt();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

            return result;
         }

         public void liveStart(int cameraId) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(cameraId);
               this.remote.transact(2, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void liveStop(int cameraId) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(cameraId);
               this.remote.transact(3, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public boolean setLiveMute(boolean mute) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            boolean result;
            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(mute?1:0);
               this.remote.transact(4, mData, mReply, 0);
               mReply.readException();
               // Any nonzero int becomes true, mirroring how the Stub writes 1 or 0.
               result = 0 != mReply.readInt();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

            return result;
         }

         public void localStart(int handle, int fps, String outputPath) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(handle);
               mData.writeInt(fps);
               // The string goes last, after the two ints, as case 5 expects.
               mData.writeString(outputPath);
               this.remote.transact(5, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void localStop() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(6, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public boolean setLocalMute(boolean mute) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            boolean result;
            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               mData.writeInt(mute?1:0);
               this.remote.transact(7, mData, mReply, 0);
               mReply.readException();
               result = 0 != mReply.readInt();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

            return result;
         }

         /**
          * This sends the remote recycle call; it is separate from the Parcel.recycle calls in the
          * finally block.
          */
         public void recycle() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(8, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void gotoBack() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(9, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void gotoFore() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(10, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void onConfigChanged() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(11, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void cameraAutoFocus() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(12, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public void screenshot(boolean outputLiveView, String outputPath, int jpgQuality, int outWidth, int outHeight, boolean outputVideoView) throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               // The write order must match the reads in case 13, and the path string sits between
               // the first flag and the three ints.
               mData.writeInt(outputLiveView? 1 : 0);
               mData.writeString(outputPath);
               mData.writeInt(jpgQuality);
               mData.writeInt(outWidth);
               mData.writeInt(outHeight);
               mData.writeInt(outputVideoView?1:0);
               this.remote.transact(13, mData, mReply, 0);
               mReply.readException();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

         }

         public boolean isRTSPLiving() throws RemoteException {
            Parcel mData = Parcel.obtain();
            Parcel mReply = Parcel.obtain();

            boolean result;
            try {
               mData.writeInterfaceToken("com.rd.car.IServiceBundler");
               this.remote.transact(14, mData, mReply, 0);
               mReply.readException();
               // The result is read only after readException, because the reply starts with the
               // exception header.
               result = 0 != mReply.readInt();
            } finally {
               mReply.recycle();
               mData.recycle();
            }

            return result;
         }
      }
   }
}
