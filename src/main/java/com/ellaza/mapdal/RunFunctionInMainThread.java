/*
 * Hands a request to the main thread and blocks the calling thread until the main-thread side
 * reports completion, then returns the integer stored through setReturnValue. Each request is
 * wrapped in a Message whose obj is an array ending with this instance, so the receiver can reach
 * it to store the result and wake the caller.
 */
package com.ellaza.mapdal;

import android.os.Message;

/**
 * 该类用于在Java层，将消息发送到主线程中
 */
final class RunFunctionInMainThread {
	private static final String TAG = "[RunFunctionInMainThread]";
	
	protected boolean mNotified = false;
	private int mReturnValue = 0;
	/**
	 * Chooses the route in sendToMainThread(Object, Object): when true, both arguments go out
	 * through the Java message path; when false, arg1 is cast to long[] and arg2 is dropped.
	 */
	private boolean mInJava = false;
	
	RunFunctionInMainThread() {
		mNotified = false;
		mReturnValue = 0;
		mInJava = false;
	}
	
	RunFunctionInMainThread(boolean inJava) {
		mNotified = false;
		mReturnValue = 0;
		mInJava = inJava;
	}
	
	protected int sendToMainThread(Object arg1, Object arg2) {
		Logger.d(TAG, "Before RunFunctionInMainThread.sendToMainThread(obj)");
		if (mInJava) {
			Message msg = new Message();
			Object[] objs = new Object[] { arg1, arg2, this };
			msg.obj = objs;
		    NativeEnv.sendRunInMainThreadMessageInJava(msg);
		    
			try {
				synchronized (this) {
					// The loop exits only once mNotified is true, so the receiver must set it and
					// notify this object's monitor. An interrupt ends the wait early, and the
					// current return value is returned.
					while (!mNotified) {
						this.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			sendToMainThread((long[]) arg1);
		}
		Logger.d(TAG, "After RunFunctionInMainThread.sendToMainThread(obj)");
		return mReturnValue;
	}
	
	protected int sendToMainThread(long[] obj) {
		Logger.d(TAG, "Before RunFunctionInMainThread.sendToMainThread");
	    Message msg = new Message();
		Object[] objs = new Object[] { obj, this };
		msg.obj = objs;
	    NativeEnv.sendRunInMainThreadMessage(msg);
		try {
			synchronized (this) {
				while (!mNotified) {
					this.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "After RunFunctionInMainThread.sendToMainThread");
		return mReturnValue;
	}
	
	protected int getReturnValue() {
		return mReturnValue;
	}
	
	protected void setReturnValue(int nReturnValue) {
		mReturnValue = nReturnValue;
	}
}
