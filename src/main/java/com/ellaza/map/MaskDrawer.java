/*
 * Holds a native stencil mask, created with one of the Method constants and bound to a Texture at
 * construction. Later calls change the mask's rectangle and alpha through the stored handle. These
 * native calls are not wrapped in NativeEnv.SyncObject, unlike those of the overlay classes.
 */
package com.ellaza.map;

import android.graphics.Rect;

import com.ellaza.mapdal.Logger;

/**
*  遮罩类
*该类用于计算机图形学中的帧缓存Stencil Buffer中的区域。给出一个和地图一样大小的缓存对象Texture,在p范围内的就是有效区域。
* @see Texture
*
*/
public class MaskDrawer {
	private final static String TAG = "[MaskDrawer]";
	private long mHandle = 0;
	private Texture mTexture = null;
	private int mMethod;

	/**
	 * 构造函数
	 * @param texture 用于遮罩的纹理
	 * @param method 遮罩的创建方式，取值见 {@link Method}
	 * */
	public MaskDrawer(Texture texture, int method) {
		// The handle must exist before the texture can be attached, so creation comes first.
		// texture must be non-null, since getHandle is called on it.
		mHandle = nativeCreate(method);
		mTexture = texture;
		//设置Stencil buffer 的范围
		//将和地图一样大小的Texture的值加减或取代帧缓存saencil buffer中的值,使它符合预期的操作
		nativeSetMaskWithTexture(mHandle, mTexture.getHandle());
		this.mMethod = method;
	}

	/**
	 * 设置双指点选的区域
	 * 将Stencil buffer 中指定范围内的值加1
	 * @param rect 双指的区域
	 * */
	public void setRect(Rect rect) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setRect] -> rect = " + rect);
			// The Rect is passed to the native side as its four edges: left, top, right, bottom.
			nativeSetRect(mHandle, rect.left, rect.top, rect.right, rect.bottom);
		} else {
			Logger.i(TAG, "[setRect] -> mHandle is 0L");
		}
	}

	/**
	 * 设置透明度
	 * @param alpha 透明度
	 * */
	public void setAlpha(float alpha) {
		if (mHandle != 0) {
			nativeSetAlpha(mHandle, alpha);
		} else {
			Logger.e(TAG, "[setAlpha] -> mHandle is 0L");
		}
	}

	/**
	 * 获得句柄
	 * @retrun 句柄
	 * */
	public long getHandle() {
		return mHandle;
	}

	/**
	 * 获得遮罩创建的方式
	 * */
	public int getMethod() {
		return mMethod;
	}

	/**
	 * These ints are the values passed as method to the constructor and returned by getMethod.
	 */
	public class Method {
		public static final int none = 0;
		public static final int stencil = 1;
		public static final int fbo = 2;
		public static final int clear = 3;
	};
	private static native long nativeCreate(int method);
	private static native void nativeSetMaskWithTexture(long handle,long texture);
	private static native void nativeSetAlpha(long handle,float alpha);
	private static native void nativeSetRect(long handle,int left,int top,int right,int bottom);
}
