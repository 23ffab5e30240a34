/*
 * Wraps a native image overlay drawn on the map, created from an image file or a Bitmap, with a
 * flag for high-quality rendering. Every setter and getter follows one pattern: check the native
 * handle inherited from Overlay, then call the matching static native method while holding
 * NativeEnv.SyncObject, so these calls never run at the same time as other locked native calls.
 * With a zero handle a method only logs an error, and getters fall back to 0.0f or null.
 * Destroying the native object is left to Overlay's release and finalize.
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 图片覆盖物类
 * 图片覆盖物用来描述显示图片(Image)
 * 
 */

public class IconOverlay extends Overlay {
	
	private final static String TAG = "[IconOverlay]";

	/**
	 * Wraps an existing native handle. The Overlay constructor leaves mCreated false, so release
	 * and finalize only zero the handle and never destroy a native object this instance did not
	 * create.
	 */
	protected IconOverlay(long handle) {
		super(handle);
	}
	
	 /**
     * 构造函数
     * @param imageFile 图片名称
     * @param highQuality 是否进行高画质渲染
     * */
	public IconOverlay(String imageFile, boolean highQuality) {
		// nativeCreate runs before the Overlay constructor stores its result. The base constructor
		// resets mCreated to false, so it is set to true afterwards, and that makes this instance
		// the owner that release or finalize will destroy.
		super(nativeCreate(imageFile, highQuality));
		this.mCreated = true;
	}
	
	 /**
     * 构造函数
     * @param bitmap 图片
     * @param highQuality 是否进行高画质渲染
     * */
	public IconOverlay(Bitmap bitmap, boolean highQuality) {
		// Same ownership rule as the file-based constructor, with the Bitmap handed to the native
		// side instead of a file name.
		super(nativeCreateWithBitmap(bitmap, highQuality));
		this.mCreated = true;
	}


    /**
     * 设置图片
     * @param imageFile 图片名称
     */
	public void setImage(String imageFile) {
		
		Logger.i(2, TAG, "[setImage] -> imageFile path = " + imageFile);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetImage(this.mHandle, imageFile);
			}
		} else {
			Logger.e(TAG, "[setImage] Native Object is NULL");
		}
	}
	
    /**
     * 设置图片动态效果显示
     * @param subimageNumber 图片总帧数
     * @param flashPattern 闪烁模式
     */
	public void markAsAnimated(int subimageNumber, String flashPattern) {
		
		Logger.i(2, TAG,
				"[markAsAnimated] -> subimageNumber = " + subimageNumber + " flashPattern = " + flashPattern);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeMarkAsAnimated(this.mHandle, subimageNumber, flashPattern);
			}
		} else {
			Logger.e(TAG, "[markAsAnimated] Native Object is NULL");
		}
	}

    /**
     * 设置图片缩放系数
     * @param scale 图片缩放系数(大于0) 1代表原始尺寸
     */
	public void setScaleFactor(float scale) {
		
		Logger.i(2, TAG, "[setScaleFactor] -> scale = " + scale);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetScaleFactor(this.mHandle, scale);
			}
		} else {
			Logger.e(TAG, "[setScaleFactor] Native Object is NULL");
		}
	}

    /**
     * 获取图片缩放系数
     * @return 图片缩放系数(大于0) 1代表原始尺寸
     */
	public float getScaleFactor() {
		
		// Stays 0.0f when the handle is zero. A valid scale is documented as above 0, so a 0
		// result marks a missing native object.
		float scale = 0.0f;

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				scale = nativeGetScaleFactor(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[getScaleFactor] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getScaleFactor] -> scale = " + scale);

		return scale;
	}

	/**
	 * Only the integer x and y of point reach the native layer. point must be non-null, because
	 * toString is called on it before the handle check.
	 */
	@Override
	public void setPosition(Point point) {
		
		Logger.i(2, TAG, "[setPosition] -> " + point.toString());

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetPosition(this.mHandle, point.x, point.y);
			}
		} else {
			Logger.e(TAG, "[setPosition] Native Object is NULL");
		}
	}

	@Override
	public Point getPosition() {
		
		// Remains null when the handle is zero. The log line still prints it as "null" through
		// string concatenation.
		Point point = null;

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				point = nativeGetPosition(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[getPosition] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getPosition] -> " + point);

		return point;
	}
	
    /**
     * 设置图片方向
     * @param oriAngle 图片旋转角度
     */
	public void setOrientAngle(float oriAngle) {
		
		Logger.i(2, TAG, "[setOrientAngle] -> oriAngle = " + oriAngle);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetOrientAngle(this.mHandle, oriAngle);
			}
		} else {
			Logger.e(TAG, "[setOrientAngle] Native Object is NULL");
		}
	}

    /**
     * 获取图片方向
     * @return 图片旋转角度
     */
	public float getOrientAngle() {
		
		// Falls back to 0.0f, which cannot be told apart from a real angle of 0.
		float oriAngle = 0.0f;
		
		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				oriAngle = nativeGetOrientAngle(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[getOrientAngle] Native Object is NULL");
		}
		Logger.i(2, TAG, "[setOrientAngle] -> oriAngle = " + oriAngle);
		
		return oriAngle;
	}

    /**
     * 设置图片中心点
     * @param pivotX X坐标百分比
     * @param pivotY Y坐标百分比
     */
	public void setPivot(float pivotX, float pivotY) {
		
		// Here the log call sits inside the handle check and the lock, so with a zero handle only
		// the error line is written.
		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				Logger.i(2, TAG, "[setPivot] pivotX = " + pivotX + "，pivotY = " + pivotY);
				nativeSetPivot(this.mHandle, pivotX, pivotY);
			}
		} else {
			Logger.e(TAG, "[setPivot] Native Object is NULL");
		}
	}

	private static native long nativeCreate(String imageFile, boolean highQuality);
	
	private static native long nativeCreateWithBitmap(Bitmap bitmap1 , boolean highQuality);

	private static native void nativeSetImage(long imageProxy, String imageFile);

	private static native void nativeMarkAsAnimated(long imageProxy, int subimageNumber, String flashPattern);

	private static native void nativeSetScaleFactor(long imageProxy, float scale);

	private static native float nativeGetScaleFactor(long imageProxy);

	private static native void nativeSetPosition(long imageProxy, int x, int y);

	private static native Point nativeGetPosition(long imageProxy);

	private static native void nativeSetOrientAngle(long imageProxy, float oriAngle);

	private static native float nativeGetOrientAngle(long imageProxy);
	
	private static native void nativeSetPivot(long imageProxy, float pivotX, float pivotY);
}
