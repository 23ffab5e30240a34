/*
 * Base class for map overlays that stand for a native overlay object through the mHandle and
 * mCreated fields inherited from Mark. It provides shared accessors for color, layer, index,
 * selection, z-level, bounding box and hit testing. Each one checks the handle, calls a static
 * native method under NativeEnv.SyncObject and logs, and returns 0 or null when the handle is
 * zero. Subclasses pass the handle from their own native create call to the package-level
 * constructor and set mCreated when they own it. release, or finalize as a fallback, destroys the
 * native object only in that case and then zeroes the handle, so later calls only log.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;

/*
 * 覆盖物的抽象接口基类
 * Overlay生成一个透明的不可见的矩形区域,该区域包含属于自己Layer层中的ModelInstance,Icon,TextInfo以及ModelInstance.
 * 同样，Overlay也支持自定义渲染.
 * Overlay本身也支持删除,修改Z方向高度,以及获得矩形区域.
 */

/**
 * 覆盖物的抽象接口基类
 * 
 */
public abstract class Overlay extends Mark {
	private final static String TAG = "[Overlay]";

	 /**
     * 图层枚举接口
     * 地图的图层按照从下到上的顺序将要进行渲染,以形成一幅完整的地图.
     * */
	public class Layer {
		public static final int aboveBase = 0;
		public static final int abovePoi = 2;
		public static final int aboveBuilding = 3;
		public static final int aboveAnnotation = 4;
	}

	 /**
     * 线型枚举
     * 用来表示实线,铁路线,隧道线,路线等
     * */
	public class StrokeStyle {
		public static final int solid = 0;
		public static final int solidWithButt = 1;
		public static final int l10 = 2;
		public static final int l63 = 3;
		public static final int railway = 4;
		public static final int tunnel = 5;
		public static final int route = 6;
		public static final int unknown = 7;
	}

	/**
	 * 获得Overlay,返回内部引用的handle,以后就可以用NativeOverlay native接口操作
	 *   
	 * @return 返回内部引用的handle
	 * */
	long getOverlay() {
		return this.mHandle;
	}

	/**
	 * Stores the handle and marks it as not owned. A subclass that created the native object must
	 * set mCreated to true after calling this.
	 */
	Overlay(long overlayProxy) {
		this.mHandle = overlayProxy;
		this.mCreated = false;
	}

	/**
	 * 设置Overlay的颜色
	 *@param color 颜色
	 * */
	public void setColor(int color) {
		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[setColor] -> color = "
					+ color);

			synchronized (NativeEnv.SyncObject) {
				nativeSetColor(this.mHandle, color);
			}
		} else {
			Logger.e(TAG, "[setColor] -> Native Object is null!");
		}

	}

	/**
	 * 获得Overlay的颜色
	 * @retrun 颜色
	 * */
	public int getColor() {
		int color = 0;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				color = nativeGetColor(this.mHandle);
			}

			Logger.i(2, TAG, "[getColor] -> color = "
					+ color);
		} else {
			Logger.e(TAG, "[getColor] -> Native Object is null!");
		}

		return color;
	}

	/**
	 * 获得Overlay所在的层
	 * @return 图层枚举
	 * */
	public int getLayer() {
		int layer = 0;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				layer = nativeGetLayer(this.mHandle);
			}

			Logger.i(2, TAG, "[getLayer] -> layer = "
					+ layer);
		} else {
			Logger.e(TAG, "[getLayer] -> Native Object is null!");
		}

		return layer;
	}

	/**
	 * 设置Overlay所在的层
	 * @param layer 图层枚举
	 * */
	public void setLayer(int layer) {

		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[setLayer] -> layer = "
					+ layer);

			synchronized (NativeEnv.SyncObject) {
				nativeSetLayer(this.mHandle, layer);
			}
		} else {
			Logger.e(TAG, "[setLayer] -> Native Object is null!");
		}
	}

	/**
	 * 获得Overlay的索引
	 * @return 索引
	 * */
	public int getIndex() {
		int index = 0;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				index = nativeGetIndex(this.mHandle);
			}

			Logger.i(2, TAG, "[getIndex] -> index = "
					+ index);

		} else {
			Logger.e(TAG, "[getIndex] -> Native Object is null!");
		}

		return index;
	}

	/**
	 * 点选地图上某一个点是否还在有效区域中
	 * @param map_position 地图界面坐标
	 * @param grabbed_point 在点选区域中
	 * @return 点选结果,无有效句柄时为0
	 * */
	public int hitTest(Point map_position, Point grabbed_point) {
		// Returns 0 with no handle. Both points must be non-null, since they are logged before the
		// native call. grabbed_point goes to the native side as the output argument, with inNds
		// false selecting the Point form.
		int result = 0;
		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[hitTest] -> clickPoint is "
					+ map_position.toString() + ", grabbedPoint is "
					+ grabbed_point.toString());
			synchronized (NativeEnv.SyncObject) {
				result = nativeHitTest(this.mHandle, map_position.x,
						map_position.y, grabbed_point, false);
			}
		} else {
			Logger.e(TAG, "[hitTest] -> Native Object is null!");
		}

		return result;
	}
	
	/**
	 * 点选地图上某一个点是否还在有效区域中<P>
	 * @param  map_position  Point types the map_position to be hit testing
	 * @param  grabbed_point <code>NdsPoint</code> types, return point if the point in grabbed area
	 * @return int, hit test result, 0 if there is no native object
	 * */
	public int hitTestNds(Point map_position, NdsPoint grabbed_point){
		// Same native call as hitTest, but inNds true tells it the output object is an NdsPoint
		// rather than a Point.
		int result = 0;
		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[hitTestNds] -> clickPoint is "
					+ map_position.toString() + ", grabbedPoint is "
					+ grabbed_point.toString());
			synchronized (NativeEnv.SyncObject) {
				result = nativeHitTest(this.mHandle, map_position.x,
						map_position.y, grabbed_point, true);
			}
		} else {
			Logger.e(TAG, "[hitTestNds] -> Native Object is null!");
		}

		return result;
	}

	/**
	 * 设置Overlay是否被选中
	 * @param selected true 被选中.false 没有被选中.
	 * */
	public void setSelected(boolean selected) {
		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[setSelected] -> selected = "
					+ selected);

			synchronized (NativeEnv.SyncObject) {
				nativeSetSelected(this.mHandle, selected);
			}
		} else {
			Logger.e(TAG, "[setSelected] -> Native Object is NULL!");
		}
	}

	/**
	 * 获得BoundingBox
	 * @return BoundingBox
	 * */
	public Rect getBoundingBox() {
		// The native method returns Object, and with inNds false the result is cast to Rect. null
		// is returned when the handle is zero, and this case is logged at debug level rather than
		// as an error.
		Rect bounding = null;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				bounding = (Rect) nativeGetBoundingBox(this.mHandle, false);
			}

			Logger.i(2, TAG, "[getBoundingBox] -> box is "
					+ bounding.toShortString());

		} else {
			Logger.d(TAG, "[getBoundingBox] -> Native Object is null!");
		}

		return bounding;
	}

	/**
	 * 获得地图的NDSBoundingBox
	 * @return NDS BoundingBox
	 * */
	public NdsRect getBoundingBoxNds() {
		// inNds true makes the same native call return an NdsRect, so the cast here must match
		// that flag.
		NdsRect bounding = null;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				bounding = (NdsRect) nativeGetBoundingBox(this.mHandle, true);
			}

			Logger.i(2, TAG,
					"[getBoundingBoxNds] -> box is "
							+ bounding.toShortString());

		} else {
			Logger.d(TAG, "[getBoundingBoxNds] -> Native Object is null!");
		}

		return bounding;
	}

	 /**
     * 设置zlevel
     * @param zlevel zlevel
     * */
	public void setZLevel(int zlevel) {
		if (this.mHandle != 0) {
			Logger.i(2, TAG, "[setZLevel] -> zlevel = "
					+ zlevel);

			synchronized (NativeEnv.SyncObject) {
				nativeSetZLevel(this.mHandle, zlevel);
			}
		} else {
			Logger.e(TAG, "[setZlevel] -> Native Object is NULL!");
		}
	}

	/**
	 * 获得zlevel
	 * @retrun zlevel
	 * */
	public int getZLevel() {
		int zlevel = 0;
		if (this.mHandle != 0) {

			synchronized (NativeEnv.SyncObject) {
				zlevel = nativeGetZLevel(this.mHandle);
			}

			Logger.i(2, TAG, "[getZLevel] -> zlevel = "
					+ zlevel);

		} else {
			Logger.e(TAG, "[getZlevel] -> Native Object is NULL!");
		}

		return zlevel;
	}

	/**
	 * Fallback cleanup if release was never called. It destroys the native object only when this
	 * instance owns it and zeroes the handle either way. super.finalize still runs in the finally
	 * block even if nativeDestroy throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		try {
			if (this.mHandle != 0) {
				if (this.mCreated) {
					Logger.i(2, TAG,
							"[finalize] -> handle = " + this.mHandle);

					nativeDestroy(this.mHandle);
					this.mCreated = false;
				}
				this.mHandle = 0;
			}
		} finally {
			super.finalize();
		}
		
	}
	
	/**
	 * Explicit cleanup under the same rules as finalize. Clearing mCreated and zeroing the handle
	 * means a later finalize or a second release does nothing, so the native object is destroyed
	 * at most once. After this call every accessor logs and returns its default.
	 */
	public void release() {
		
		if (this.mHandle != 0) {
			if (this.mCreated) {
				Logger.i(TAG, this + "[release] -> handle = " + this.mHandle);

				nativeDestroy(this.mHandle);
				this.mCreated = false;
			}
			this.mHandle = 0;
		}
		
	}

	private static native void nativeDestroy(long overlayProxy);

	private static native void nativeSetColor(long overlayProxy, int color);

	private static native int nativeGetColor(long overlayProxy);

	private static native int nativeGetLayer(long overlayProxy);

	private static native void nativeSetLayer(long overlayProxy, int layer);

	private static native int nativeGetIndex(long overlayProxy);

	private static native int nativeHitTest(long overlayProxy, int screen_x,
			int screen_y, Object point_out, boolean inNds);

	private static native void nativeSetSelected(long overlayProxy,
			boolean selected);

	private static native Object nativeGetBoundingBox(long overlayProxy,
			boolean inNds);

	private static native void nativeSetZLevel(long overlayProxy, int zlevel);

	private static native int nativeGetZLevel(long overlayProxy);
}
