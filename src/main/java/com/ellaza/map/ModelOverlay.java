/*
 * Wraps a native overlay that shows a model loaded from a model file, and lets callers set its
 * keep-scale size, horizontal heading and scale factor. Every accessor checks the native handle
 * inherited from Overlay and calls the native layer while holding NativeEnv.SyncObject. With no
 * handle, setters only log and getters return 0. Ownership follows mCreated, so Overlay's release
 * and finalize destroy only models created through the public constructor.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 模型覆盖物类
 *
 */
/**
*  模型覆盖物类对应一个给定的ModelInstance加以,并且通过模型覆盖物可以为模型实例加以操作控制
*  ModelOverlay对应一张给定的Model,其中Model加载的是N3D文件.
*  
*/
public class ModelOverlay extends Overlay {

	private final static String TAG = "[ModelOverlay]";
	
	/**
	 * Wraps an existing handle without taking ownership, because the Overlay constructor leaves
	 * mCreated false.
	 */
	private ModelOverlay(long handle) {
		super(handle);
	}
	
	 /**
    * 构造函数
    * @param modelFile 模型文件
    * */
	public ModelOverlay(String modelFile) {
		// mCreated is set after super because the base constructor resets it to false. With it
		// true, Overlay.release destroys the native model.
		super(nativeCreate(modelFile));
		this.mCreated = true;
	}

	 /**
    * 设置保持比例尺(大小)
    * @param size 保持比例尺
    * */
	public void setKeepScaleSize(int size) {
		
		Logger.i(2, TAG, "[setKeepScaleSize] -> size = " + size);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// The int size is widened to float to match the native signature.
				nativeSetKeepScaleSize(this.mHandle, size);
			}
		} else {
			Logger.e(TAG, "[setKeepScaleSize] Native object is NULL");
		}
	}
	
	 /**
    * 返回维持比例尺
    * @return 比例尺
    * */
	public float getKeepScaleSize() {
		float size = 0.0f;

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				size = nativeGetKeepScaleSize(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[setKeepScaleSize] Native object is NULL");
		}
		return size;
	}
	
	/**
	 * 设置图像水平旋转角度
	 * @param heading 旋转角度
	 * */
	public void setHeading(int heading) {
		
		// Logs through the Logger.i overload without a level and includes this object's toString,
		// unlike the other accessors.
		Logger.i(TAG, this + "[setHeading] -> heading = " + heading);

		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetHeading(this.mHandle, heading);
			}
		} else {
			Logger.e(TAG, "[setHeading] Native object is NULL");
		}
	}

	/**
	 * 获取图像水平旋转角度
	 * @retrun 图片水平旋转角度
	 * */
	public int getHeading() {
		
		// Zero is both the fallback for a missing handle and a valid heading, so a 0 result does
		// not show whether the native object exists.
		int heading = 0;
		
		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				heading = nativeGetHeading(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[getHeading] Native object is NULL");
		}		
		Logger.i(2, TAG, "[getHeading] -> heading = "
				+ heading);
		
		return heading;
	}

	  /**
     * 设置模型缩放系数
     * @param scaleFactor 设置模型缩放系数(大于0) 1代表原始尺寸
     * */
	public void setScaleFactor(float scaleFactor) {
		
		Logger.i(2, TAG,
				"[setScaleFactor] -> scaleFactor = " + scaleFactor);
		
		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetScaleFactor(this.mHandle, scaleFactor);
			}
		} else {
			Logger.e(TAG, "[setScaleFactor] Native object is NULL");
		}
	}
	
	 /**
    * 获得模型缩放系数
    * @return 模型缩放系数
    * */

	public float getScaleFactor() {
		
		// With a zero handle, the 0.0f fallback is still logged at info level after the error
		// line.
		float scaleFactor = 0.0f;
		
		if (this.mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				scaleFactor = nativeGetScaleFactor(this.mHandle);
			}
		} else {
			Logger.e(TAG, "[getScaleFactor] Native object is NULL");
		}
		Logger.i(2, TAG,
				"[getScaleFactor] -> scaleFactor = " + scaleFactor);
		
		return scaleFactor;
	}

	private static native long nativeCreate(String modelFile);

	private static native long nativeSetKeepScaleSize(long modelProxy);

	private static native void nativeSetKeepScaleSize(long modelProxy, float size);
	
	private static native float nativeGetKeepScaleSize(long modelProxy);

	private static native void nativeSetHeading(long modelProxy, int heading);

	private static native int nativeGetHeading(long modelProxy);

	private static native void nativeSetScaleFactor(long modelProxy, float scaleFactor);

	private static native float nativeGetScaleFactor(long modelProxy);
}
