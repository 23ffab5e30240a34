/*
 * Wraps a native map renderer, held as a long handle, behind a Java API for drawing, camera
 * control, coordinate conversion, touch input, styling and layer switches. Nearly every method
 * enters the shared NativeEnv.SyncObject monitor before calling its native counterpart, so calls
 * from different renderers and threads never reach native code at the same time. Two maps keyed by
 * native handle record which Annotation and Overlay objects are attached. An internal callback
 * object uses them to turn handle-based native events into calls on the caller's Listener. A
 * renderer can only be built after NativeEnv reports it is initialised; clearAll, also run from
 * finalize, invalidates everything tracked and destroys the native object once.
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most int parameters are passed to native code unchanged; the nested constant classes at the end
 * of the class declare the int codes that go with several of them.
 */
public class MapRenderer {
	private static final String TAG = "[MapRenderer]";

	/**
	 * Native renderer handle. It is 0 before nativeCreate returns and after clearAll. Only
	 * clearAll tests it; every other method passes it to native code as it is.
	 */
	private long					mMapRenderer		= 0;
	/**
	 * Maps each native overlay handle (Overlay.getOverlay()) to its Java wrapper. addOverlay and
	 * insertOverlayAtIndex add entries; removeOverlay, detachOverlay, removeAllOverlays and
	 * clearAll take them out. Being concurrent, it can be read and iterated without the NativeEnv
	 * lock and without ConcurrentModificationException.
	 */
	private ConcurrentHashMap<Long, Overlay> mInternalOverlays = null;
	/**
	 * Same role as mInternalOverlays, but for annotations keyed by Annotation.getAnnotation(). The
	 * callbacks and hitTestAnnotations read it to turn native handles back into Java objects.
	 */
	private ConcurrentHashMap<Long, Annotation> mInternalAnnotations = null;
	/**
	 * The callback object given to nativeCreate. Keeping it in a field keeps it reachable for as
	 * long as this renderer is.
	 */
	private InternalListener 				mInternalListener   = null;
	/**
	 * The caller's listener. Every forwarding callback calls it directly, so it must be non-null
	 * before native events start to arrive.
	 */
	private Listener						mListener 			= null;

	/**
	 * draw takes the mask path only when this flag is true and mMaskDrawer is non-null.
	 */
	private boolean							mEnableMaskDraw		= false;
	private MaskDrawer 						mMaskDrawer 		= null;
	/**
	 * Fails fast with InitializationException when NativeEnv is not initialised, before any state
	 * is allocated. The maps start with capacity 4 and grow as objects are added. The native
	 * renderer is created last, after the callback object exists, because nativeCreate needs that
	 * object.
	 */
	public MapRenderer(Listener listener) throws Exception {
		if (!NativeEnv.isInited())
			throw new InitializationException("NativeEnv is not initialized, so that MapRenderer cann't be initialized!");

		// Both maps must exist before nativeCreate, because every object callback below reads one
		// of them.
		mInternalOverlays = new ConcurrentHashMap<Long, Overlay>(4);
		mInternalAnnotations = new ConcurrentHashMap<Long, Annotation>(4);

		mListener = listener;
		// Adapts native callbacks to Listener. Annotation and overlay events arrive as long
		// handles and are resolved through the maps. Coordinates arrive as two ints and are
		// wrapped in Point or NdsPoint. All other events are forwarded unchanged.
		mInternalListener = new InternalListener() {

			public void onNeedsDisplay() {
				mListener.onNeedsDisplay();
			}

			// A handle with no map entry is logged and dropped, so the listener never receives a
			// null annotation. Such a handle may never have been added, or may have been removed
			// or detached. For example, after removeAnnotation(a), a click carrying a's handle
			// produces only the error log.
			public void onAnnotationClicked(long handle, int bClicked) {
				 Annotation ann = mInternalAnnotations.get(handle);
				 if(ann != null)
					 mListener.onAnnotationClicked(ann, bClicked);
				 else
					 Logger.e(TAG, "[onAnnotationClicked] -> Annotation is null " + handle);
			}

			// Resolved the same way as onAnnotationClicked. An unknown handle is logged and not
			// forwarded.
			public void onAnnotationSelected(long handle) {
				 Annotation ann = mInternalAnnotations.get(handle);
				 if(ann != null)
					 mListener.onAnnotationSelected(ann);
				 else
					 Logger.e(TAG, "[onAnnotationSelected] -> Annotation is null");
			}

			public void onAnnotationDeselected(long handle) {
				 Annotation ann = mInternalAnnotations.get(handle);
				 if(ann != null)
					 mListener.onAnnotationDeselected(ann);
				 else
					 Logger.e(TAG, "[onAnnotationDeselected] -> Annotation is null");
			}

			// Unlike the object events, focus changes forward the raw int handle with no map
			// lookup. The focusType codes are declared in FocusedObjType.
			public void onFocusChanged(int focusType, int handle) {
				mListener.onFocusChanged(focusType, handle);
			}

			// Overlay events mirror the annotation events, but look the handle up in
			// mInternalOverlays.
			public void onOverlayClicked(long handle, int bClicked) {
				Overlay ovly = mInternalOverlays.get(handle);
				if(ovly != null)
					mListener.onOverlayClicked(ovly, bClicked);
				else
					 Logger.e(TAG, "[onOverlayClicked] -> Overlay is null");
			}

			// Builds a new Point from the two ints on every event. A listener may keep it without
			// it changing later.
			public void onOverlaySelected(long handle, int x, int y) {
				Overlay ovly = mInternalOverlays.get(handle);
				if(ovly != null)
					mListener.onOverlaySelected(ovly, new Point(x, y));
				else
					 Logger.e(TAG, "[onOverlaySelected] -> Overlay is null");
			}

			public void onOverlayDeselected(long handle) {
				Overlay ovly = mInternalOverlays.get(handle);
				if(ovly != null)
					mListener.onOverlayDeselected(ovly);
				else
					 Logger.e(TAG, "[onOverlayDeselected] -> Overlay is null");
			}

			// Same lookup as onOverlaySelected. The same two ints are wrapped as an NdsPoint
			// instead of a Point.
			public void onOverlaySelectedNds(long handle, int x, int y) {
				Overlay ovly = mInternalOverlays.get(handle);
				if(ovly != null)
					mListener.onOverlaySelectedNds(ovly, new NdsPoint(x, y));
				else
					 Logger.e(TAG, "[onOverlaySelectedNds] -> Overlay is null");
			}

			// POIs have no Java registry here; the name and position are passed straight on.
			public void onPoiSelected(String name, int x, int y) {
				mListener.onPoiSelected(name, new Point(x, y));
			}

			public void onPoiDeselected(String name, int x, int y) {
				mListener.onPoiDeselected(name, new Point(x, y));
			}

			public void onPoiSelectedNds(String name, int x, int y) {
				mListener.onPoiSelectedNds(name, new NdsPoint(x, y));
			}

			public void onPoiDeselectedNds(String name, int x, int y) {
				mListener.onPoiDeselectedNds(name, new NdsPoint(x, y));
			}

			public void onPoiClicked(String name, int x, int y) {
				mListener.onPoiClicked(name, new Point(x, y));
			}

			public void onCameraChanged(int changes) {
				mListener.onCameraChanged(changes);
			}

			public void onCameraAnimationEnded() {
				mListener.onCameraAnimationEnded();
			}

			public void onGestureAnimationEvent(boolean begin) {
				mListener.onGestureAnimationEvent(begin);
			}

			public void onTileLoadingFinished() {
				mListener.onTileLoadingFinished();
			}

			// The layer array from native code is passed on as it is, without copying.
			public void onLayerTilesLoaded(int[] layers) {
				mListener.onLayerTilesLoaded(layers);
			}

			public void onLayerTilesReadyForDraw(int[] layers) {
				mListener.onLayerTilesReadyForDraw(layers);
			}

			public void onOnlineDataVersionChecked(boolean noNewVersion) {
				mListener.onOnlineDataVersionChecked(noNewVersion);
			}

			public void onUserRasterDataUpdated(int retCode) 
			{
				mListener.onUserRasterDataUpdated(retCode);
			}

			public void onTrafficEventIconClicked(int type, TrafficEventInfo info) {
				mListener.onTrafficEventIconClicked(type, info);
			}
		};

		// Native creation happens under the shared lock like every other native call. The handle
		// is stored before the constructor returns, so every later method sees a non-zero value
		// unless clearAll has run.
		synchronized (NativeEnv.SyncObject) {
			mMapRenderer = nativeCreate(mInternalListener);
		}

	}


	/**
	 * Only records the flag; it takes effect at the next draw. It also needs setMaskDrawer to have
	 * supplied a drawer.
	 */
	public void enableMaskDraw(boolean enable)
	{
		Logger.d(TAG, "enableMaskDraw " + enable);
		mEnableMaskDraw = enable;
	}


	/**
	 * Setting null makes draw use the plain path even while mask drawing is enabled.
	 */
	public void setMaskDrawer(MaskDrawer maskDrawer)
	{
		Logger.d(TAG, "setStencilWriter");
		mMaskDrawer = maskDrawer;
	}



	/**
	 * Marks every tracked overlay and annotation invalid, empties both maps, destroys the native
	 * renderer under the lock, then resets the handle to 0. The guard makes repeat calls,
	 * including the one from finalize, do nothing. After the maps are cleared, any callback
	 * carrying an old handle is logged and dropped.
	 */
	public void clearAll() {
		if (mMapRenderer != 0) 
		{
			// Invalidating the Java wrappers tells each Overlay that it no longer belongs to a
			// live renderer. They are not removed natively one by one, because nativeDestroy
			// follows.
			for (Map.Entry<Long, Overlay> entry : mInternalOverlays.entrySet()) 
			{
				entry.getValue().setInvalid();
			}
			mInternalOverlays.clear();

			for (Map.Entry<Long, Annotation> entry : mInternalAnnotations.entrySet()) 
			{
				entry.getValue().setInvalid();
			}
			mInternalAnnotations.clear();

			Logger.i(TAG, "Before - nativeDestroy");
			synchronized (NativeEnv.SyncObject) {
				nativeDestroy(mMapRenderer);
			}
			Logger.i(TAG, "After - nativeDestroy");
			// Resetting to 0 is what stops a second nativeDestroy on the same handle.
			mMapRenderer = 0;
		}
		return;
	}


	/**
	 * The only method here that calls NativeEnv.enforceMainThread before doing its work. urlType
	 * is passed through unchanged; UrlType declares the codes 0 to 7.
	 */
	public void setDataUrlPrefix(int urlType, String val) {
		NativeEnv.enforceMainThread();
		Logger.i(2, TAG, "[setDataUrlPrefix] -> urlType = " + urlType + ", value = " + val);
		synchronized (NativeEnv.SyncObject) {
			nativeSetDataUrlPrefix(mMapRenderer, urlType, val);
		}
	}

	/**
	 * layerType is passed through unchanged; MapLayerType declares the codes 0 to 5.
	 */
	public void enableMapLayer(int layerType, boolean enable) {
		Logger.i(TAG, "[enableMapLayer] -> layerId = " + layerType + ", enable = " + enable);
		synchronized (NativeEnv.SyncObject) {
			nativeEnableMapLayer(mMapRenderer, layerType, enable);
		}
	}

	/**
	 * The false starting value is always overwritten by the native result. Logging happens after
	 * the lock is released.
	 */
	public boolean isMapLayerEnabled(int layerType) {
		boolean result = false;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsMapLayerEnabled(mMapRenderer, layerType);
		}
		Logger.i(2, TAG, "[isMapLayerEnabled] -> enable = " + result);
		return result;
	}

	public void enableSatelliteLayer(boolean enable) {
		synchronized (NativeEnv.SyncObject) {
			nativeEnableSatelliteLayer(mMapRenderer, enable);
		}
		Logger.i(2, TAG, "[enableSatelliteLayer] -> enable= " + enable);
	}

	public boolean isSatelliteLayerEnabled() {
		boolean result = false;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsSatelliteLayerEnabled(mMapRenderer);
		}
		Logger.i(2, TAG, "[isSatelliteLayerEnabled] -> " + result);
		return result;
	}

	/**
	 * imgType is passed to native code unchanged.
	 */
	public void setSatelliteImageType(int imgType) {
		synchronized (NativeEnv.SyncObject) {
			nativeSetSatelliteImageType(mMapRenderer, imgType);
		}
		Logger.i(2, TAG, "[setSatelliteImageType]");
	}
	 public void enableTrafficEventLayer(boolean enable)
	 {
		 synchronized (NativeEnv.SyncObject) {
			 nativeEnableTrafficEventLayer(mMapRenderer, enable);
		 }
		 Logger.i(2, TAG, "[enableTrafficEventLayer] -> enable= " + enable);
	 }
	 public boolean isTrafficEventLayerEnable()
	 {
		 boolean result = false;
		 synchronized (NativeEnv.SyncObject) {
			 result = nativeIsTrafficEventLayerEnable(mMapRenderer);
		 }
		 Logger.i(2, TAG, "[isTrafficEventLayerEnable] -> " + result);
		 return result;
	 }



	/**
	 * Chooses between the two draw paths while holding the lock. The mask path passes the drawer's
	 * native handle and its method code from MaskDrawer.getHandle() and getMethod(). The plain
	 * path passes only the renderer handle.
	 */
	public void draw() {

		synchronized (NativeEnv.SyncObject) {

			if(mEnableMaskDraw &&  mMaskDrawer != null)
			{
				nativeMaskDraw(mMapRenderer, mMaskDrawer.getHandle(), mMaskDrawer.getMethod());
			}
			else
			{
				nativeDraw(mMapRenderer);
			}

		}

		return;
	}

	/**
	 * A null texture is sent as a null object with handle 0, so texture.getHandle() is never
	 * called on null.
	 */
	public void setRenderTarget(Texture texture) {
		synchronized (NativeEnv.SyncObject) {
			if(texture != null)
				nativeSetRenderTarget(mMapRenderer, texture, texture.getHandle());
			else 
				nativeSetRenderTarget(mMapRenderer, null, 0);
		}
	}

	/**
	 * Both switches log before and after the native call, so a hang inside native code shows up as
	 * a "before" entry with no matching "after".
	 */
	public void switchToBackground() {
		Logger.d(TAG, "before switchToBackground");

		synchronized (NativeEnv.SyncObject) {

			nativeSwitchToBackground(mMapRenderer);
		}
		Logger.d(TAG, "after switchToBackground");
		return;
	}

	public void switchToForeground() {
		Logger.d(TAG, "before switchToForeground");

		synchronized (NativeEnv.SyncObject) {

			nativeSwitchToForeground(mMapRenderer);
		}
		Logger.d(TAG, "after switchToForeground");
		return;
	}

	/**
	 * Both flags are passed to native code together. Changing one means passing the current value
	 * of the other as well.
	 */
	public void enableCameraEvents(boolean bEnableOnCameraChanged, boolean bEnableOnNeedsDisplay) {
		Logger.d(2, TAG, "[enableCameraEvents] enableOnCameraChanged = "  + bEnableOnCameraChanged + ", enableOnNeedsDisplay = " + bEnableOnNeedsDisplay);
		synchronized (NativeEnv.SyncObject) {

			nativeEnableCameraEvents(mMapRenderer, bEnableOnCameraChanged, bEnableOnNeedsDisplay);
		}
		return;
	}

	/**
	 * Returns the native success flag unchanged. The url string is passed as given.
	 */
	public boolean loadStyleSheet(String url) {
		Logger.i(TAG, "[loadStyleSheet] -> filePath = " + url);

		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeLoadStyleSheet(mMapRenderer, url);
		}
		return result;
	}

	public boolean setStyleClass(String clsName) {

		Logger.i(TAG, "[setStyleClass] -> styleClass = " + clsName);

		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeSetStyleClass(mMapRenderer, clsName);
		}
		return result;
	}

	public String getStyleClass() {
		String value;
		synchronized (NativeEnv.SyncObject) {
			value = nativeGetStyleClass(mMapRenderer);
		}

		Logger.i(2, TAG, "[getStyleClass] -> styleClass = " + value);

		return value;
	}

	/**
	 * Same as setViewport(viewport, true). The Rect is unpacked as left, top, right, bottom.
	 */
	public void setViewport(Rect viewport) {
		Logger.i(TAG, "[setViewport] -> viewport is " + viewport.toShortString());

		synchronized (NativeEnv.SyncObject) {
			nativeSetViewport(mMapRenderer, viewport.left, viewport.top, viewport.right, viewport.bottom, true);
		}
		return;
	}

	public void setViewport(Rect viewport, boolean resetCenter) {
		Logger.i(TAG, "[setViewport] -> viewport is " + viewport.toShortString() + ", reset = " + resetCenter);

		synchronized (NativeEnv.SyncObject) {
			nativeSetViewport(mMapRenderer, viewport.left, viewport.top, viewport.right, viewport.bottom, resetCenter);
		}
	}

	/**
	 * Returns the Rect built by native code directly to the caller.
	 */
	public Rect getViewport() {
		Rect result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetViewport(mMapRenderer);
		}
		Logger.i(TAG, "[getViewport] -> viewport is " + result.toShortString());
		return result;
	}

	/**
	 * pan sends a relative offset and panTo sends an absolute position. Both widen the int
	 * coordinates to float for the native call.
	 */
	public void pan(Point offset) {
		Logger.i(2, TAG, "[pan] -> offset is " + offset.toString());
		synchronized (NativeEnv.SyncObject) {
			nativePan(mMapRenderer, offset.x, offset.y);
		}
		return;
	}

	public void panTo(Point pos){
		Logger.i(2, TAG, "[panTo] -> position is " + pos.toString());
		synchronized (NativeEnv.SyncObject) {
			nativePanTo(mMapRenderer, pos.x, pos.y);
		}
		return;
	}

	public void setDpiFactor(float dpiFactor) {
		Logger.i(TAG, "[setDpiFactor] -> factor = " + dpiFactor );
		synchronized (NativeEnv.SyncObject) {
			nativeSetDpiFactor(mMapRenderer, dpiFactor);
		}
		return;
	}

	public float getDpiFactor() {
		float dpiFactor;
		synchronized (NativeEnv.SyncObject) {
			dpiFactor = nativeGetDpiFactor(mMapRenderer);
		}

		Logger.i(TAG, "[getDpiFactor] -> factor = " + dpiFactor);
		return dpiFactor;
	}

	/**
	 * One native getter serves both coordinate kinds. With false it is expected to return a Point,
	 * and the cast throws ClassCastException if it returns another type.
	 */
	public Point getWorldCenter() {
		Point result;
		synchronized (NativeEnv.SyncObject) {
			result = (Point) nativeGetCenter(mMapRenderer, false);
		}
		Logger.i(2, TAG, "[getWorldCenter] -> center is " + result.toString());
		return result;
	}

	/**
	 * The int fields of Point are sent with the flag false. setWorldCenterNds sends an NdsPoint
	 * with the flag true.
	 */
	public void setWorldCenter(Point pos) {
		Logger.i(2, TAG, "[setWorldCenter] -> center is " + pos.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeSetCenter(mMapRenderer, (int) pos.x, (int) pos.y, false);
		}
	}

	/**
	 * Same native call as getWorldCenter, but with the flag true, and the result is cast to
	 * NdsPoint.
	 */
	public NdsPoint getWorldCenterNds() {
		NdsPoint result;
		synchronized (NativeEnv.SyncObject) {
			result = (NdsPoint) nativeGetCenter(mMapRenderer, true);
		}
		Logger.i(2, TAG, "[getWorldCenterNds] -> center is " + result.toString());
		return result;

	}

	public void setWorldCenterNds(NdsPoint pos) {
		Logger.i(2, TAG, "[setWorldCenterNds] -> center is " + pos.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeSetCenter(mMapRenderer, (int) pos.x, (int) pos.y, true);
		}
	}

	/**
	 * The area is unpacked as left, top, right, bottom. getBoundArea returns the native Rect
	 * without logging.
	 */
	public void setBoundArea(Rect area) {

		Logger.i(2, TAG, "[setBoundArea] -> area is " + area);

		synchronized (NativeEnv.SyncObject) {
			nativeSetBoundArea(mMapRenderer, area.left, area.top, area.right, area.bottom);
		}
		return;
	}

	public Rect getBoundArea() {
		Rect result;

		synchronized (NativeEnv.SyncObject) {
			result = nativeGetBoundArea(mMapRenderer);
		}

		return result;
	}

	public void setScale(float scale) {
		Logger.i(2, TAG, "[setScale] -> scale = " + scale);
		synchronized (NativeEnv.SyncObject) {
			nativeSetScale(mMapRenderer, scale);
		}
		return;
	}

	public float getScale() {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetScale(mMapRenderer);
		}

		Logger.i(2, TAG, "[getScale] -> scale = " + result);

		return result;
	}

	/**
	 * The -1 starting value never reaches the caller, because the native result always replaces
	 * it.
	 */
	public float getZoomLevel() {
		float result = -1.f;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetZoomLevel(mMapRenderer);
		}

		Logger.i(2, TAG, "[getZoomLevel] -> zoomlevel = " + result);

		return result;
	}

	public void setZoomLevel(float level) {
		Logger.i(2, TAG, "[setZoomLevel] -> zoomlevel = " +  level);

		synchronized (NativeEnv.SyncObject) {
			nativeSetZoomLevel(mMapRenderer, level);
		}
		return;
	}

	public void zoomIn(float level) {
		Logger.i(2, TAG, "[zoomIn] -> zoomlevel = " + level);

		synchronized (NativeEnv.SyncObject) {
			nativeZoomIn(mMapRenderer, level);
		}
		return;
	}

	public void zoomOut(float level) {
		Logger.i(2, TAG, "[zoomOut] -> zoomlevel = " + level);

		synchronized (NativeEnv.SyncObject) {
			nativeZoomOut(mMapRenderer, level);
		}
		return;
	}

	/**
	 * Static, so it needs no renderer instance and passes no handle, but it still takes the shared
	 * lock. levelCase is passed through unchanged; LevelCase declares the codes 0 to 4.
	 */
	public static float getZoomLevelOf(int levelCase) {
		Logger.i(2, TAG, "[getZoomLevelOf] -> levelCase is " + levelCase);

		float result = 0;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetZoomLevelOf(levelCase);
		}
		return result;

	}

	/**
	 * Static conversion from zoom level to scale. scale2ZoomLevel below converts the other way, so
	 * the two can move values between the setScale and setZoomLevel forms.
	 */
	public static float zoomLevel2Scale(float zoomLevel) {
		Logger.i(2, TAG, "[zoomLevel2Scale] -> zoomLevel is " + zoomLevel);

		float result = -1;
		synchronized (NativeEnv.SyncObject) {
			result = nativeZoomLevel2Scale(zoomLevel);
		}
		return result;

	}

	public static float scale2ZoomLevel(float scale) {
		Logger.i(2, TAG, "[scale2ZoomLevel] -> scale is " + scale);

		float result = -1;
		synchronized (NativeEnv.SyncObject) {
			result = nativeScale2ZoomLevel(scale);
		}
		return result;
	}

	/**
	 * getX() is sent as the minimum and getY() as the maximum. For example, a Vector2DF of (3, 18)
	 * sets the range 3 to 18.
	 */
	public void setZoomLevelRange(Vector2DF range) {
		Logger.i(TAG, "[setZoomLevelRange] -> range is " + range.toString());

		synchronized (NativeEnv.SyncObject) {
			nativeSetZoomLevelRange(mMapRenderer, range.getX(), range.getY());
		}
	}

	public Vector2DF getZoomLevelRange() {
		Vector2DF result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetZoomLevelRange(mMapRenderer);
		}

		Logger.i(TAG, "[getZoomLevelRange] -> range is " + result.toString());
		return result;
	}

	/**
	 * Both pos coordinates are passed as ints alongside the level.
	 */
	public void setZoomLevelAtPoint(float level, Point pos){

		Logger.i(2, TAG, "[setZoomLevelFixedTo] -> level = " + level + ", pos is " + pos.toString());

		synchronized (NativeEnv.SyncObject) {
			nativeSetZoomLevelAtPoint(mMapRenderer, level, (int) pos.x, (int) pos.y);
		}
	}

	public float getElevation() {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetElevation(mMapRenderer);
		}

		Logger.i(2, TAG, "[getElevation] -> elevation = " + result);
		return result;
	}

	public void setElevation(float elevation) {
		Logger.i(2, TAG, "[setElevation] -> elevation = " + elevation);
		synchronized (NativeEnv.SyncObject) {
			nativeSetElevation(mMapRenderer, elevation);
		}
		return;
	}

	public float getHeading() {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetHeading(mMapRenderer);

		}
		Logger.i(2, TAG, "[getHeading] -> heading = " + result);

		return result;
	}

	public void setHeading(float heading) {
		Logger.i(2, TAG, "[setHeading] -> heaindg = " + heading);

		synchronized (NativeEnv.SyncObject) {
			nativeSetHeading(mMapRenderer, heading);
		}
		return;
	}

	/**
	 * Unlike the static zoom conversions, this one passes the renderer handle, so its result may
	 * depend on this renderer's state.
	 */
	public float zoomLevel2MinElevation(float zoomLevel) {

		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeZoomLevel2MinElevation(mMapRenderer, zoomLevel);
		}
		Logger.i(2, TAG, "[zoomLevel2MinElevation] -> elevation = " + result);

		return result;
	}

	public void fitWorldArea(Rect area) {
		Logger.d(TAG, "[fitWorldArea] -> area is " + area.toShortString());
		synchronized (NativeEnv.SyncObject) {
			nativeFitWorldArea(mMapRenderer, area.left, area.top, area.right, area.bottom);
		}
	}

	/**
	 * Shares nativeFitWorldAreaToRect with fitWorldAreaToRect. The final flag is true here and
	 * false there. Both take the same eight edges from two Rects in left, top, right, bottom
	 * order.
	 */
	public void fitWorldAreaToRectNds(Rect area, Rect fitToRect) {

		Logger.i(TAG, "[fitWorldAreaToRectNds] -> area is " + area.toShortString() + ", fitToRect is " + fitToRect.toShortString());

		synchronized (NativeEnv.SyncObject) {
			nativeFitWorldAreaToRect(mMapRenderer, area.left, area.top, area.right, area.bottom, fitToRect.left, fitToRect.top, fitToRect.right, fitToRect.bottom, true);
		}
	}

	public void fitWorldAreaToRect(Rect area, Rect fitToRect) {
		Logger.i(TAG, "[fitWorldAreaToRect] -> area is " + area.toShortString() + ", fitToRect is " + fitToRect.toShortString());

		synchronized (NativeEnv.SyncObject) {
			nativeFitWorldAreaToRect(mMapRenderer, area.left, area.top, area.right, area.bottom, fitToRect.left, fitToRect.top, fitToRect.right, fitToRect.bottom, false);
		}
	}

	/**
	 * setViewShift sends one ratio. setViewShiftXY below sends separate x and y values, and
	 * getViewShiftXY returns them as a Vector2DF.
	 */
	public void setViewShift(float offsetRatio) {
		Logger.i(TAG, "[setViewShift] -> ratioBelowCenter = " + offsetRatio);

		synchronized (NativeEnv.SyncObject) {
			nativeSetViewShift(mMapRenderer, offsetRatio);
		}
	}

	public float getViewShift() {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetViewShift(mMapRenderer);
		}

		Logger.i(2, TAG, "[getViewShift] -> viewShift = " + result);

		return result;

	}

	public void setViewShiftXY(float viewShiftX, float viewShiftY) {
		Logger.i(TAG, "[setViewShiftXY] -> x = " + viewShiftX + ", y = " + viewShiftY);
		synchronized (NativeEnv.SyncObject) {
			nativeSetViewShiftXY(mMapRenderer, viewShiftX, viewShiftY);
		}
	}

	public Vector2DF getViewShiftXY() {
		Vector2DF resultPoint;
		synchronized (NativeEnv.SyncObject) {
			resultPoint = nativeGetViewShiftXY(mMapRenderer);
		}

		Logger.i(2, TAG, "[getViewShiftXY] -> viewShift is " + resultPoint.toString());

		return resultPoint;

	}

	/**
	 * Shares nativeGetWorldRect with getWorldRectNds. The flag selects the result type, here cast
	 * to Rect and there to NdsRect.
	 */
	public Rect getWorldRect() {
		Rect result;
		synchronized (NativeEnv.SyncObject) {
			result = (Rect)nativeGetWorldRect(mMapRenderer, false);
		}

		Logger.i(TAG, "[getWorldRect] -> rect is " + result.toShortString());
		return result;
	}

	public NdsRect getWorldRectNds() {
		NdsRect result;
		synchronized (NativeEnv.SyncObject) {
			result = (NdsRect)nativeGetWorldRect(mMapRenderer, true);
		}

		Logger.i(TAG, "[getWorldRectNds] -> rect is " + result.toShortString());
		return result;
	}

	public MapState getMapState() {

		MapState result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetMapState(mMapRenderer);
		}
		Logger.i(2, TAG, "[getMapState] -> state is " + result.toString());
		return result;

	}


	/**
	 * Only these MapState fields are sent: the world centre x and y, heading, zoom level,
	 * elevation, the four viewport edges, and view shift. Any other field of the state object is
	 * ignored.
	 */
	public void setMapState(MapState mapState) {
		Logger.i(2, TAG, "[setMapState] -> state is " + mapState.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeSetMapState(mMapRenderer, mapState.worldCenter.x, mapState.worldCenter.y, mapState.heading, mapState.zoomLevel, mapState.elevation, mapState.viewport.left, mapState.viewport.top, mapState.viewport.right, mapState.viewport.bottom, mapState.viewShift );
		}
	}

	/**
	 * Reads the other renderer's private handle directly; Java allows this because both objects
	 * are of the same class. The whole copy runs under one lock hold.
	 */
	public void copyMapState(MapRenderer srcMapRenderer) {
		synchronized (NativeEnv.SyncObject) {
			nativeCopyMapState(mMapRenderer, srcMapRenderer.mMapRenderer);
		}
	}


	public void beginAnimations() {
		Logger.i(2, TAG, "[beginAnimations]");
		synchronized (NativeEnv.SyncObject) {
			nativeBeginAnimations(mMapRenderer);
		}
	}

	/**
	 * Sends the duration after applying the 100 ms floor. A negative or zero duration also becomes
	 * 100, while 250 is sent as 250. animationType is passed through unchanged; Animation declares
	 * the codes 0 and 1.
	 */
	public void commitAnimations(int duration, int animationType) {
		Logger.i(2, TAG, "[commitAnimations] -> duration = " + duration + ", type = " + animationType);

		// animations shorter than 100 ms are stretched to 100 ms
		duration=(duration < 100)?100:duration;

		synchronized (NativeEnv.SyncObject) {
			nativeCommitAnimations(mMapRenderer, duration, animationType);
		}

	}

	public void cancelAnimations() {
		Logger.i(2, TAG, "[cancelAnimations]");
		synchronized (NativeEnv.SyncObject) {
			nativeCancelAnimations(mMapRenderer);
		}
	}

	public boolean isInAnimation() {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsInAnimation(mMapRenderer);
		}
		Logger.i(2, TAG, "[isInAnimation] -> " + result);
		return result;
	}

	/**
	 * xs, ys and tids are parallel arrays, and numPoint says how many entries native code reads.
	 * The boolean result comes from native code; the log line calls it whether an annotation was
	 * clicked.
	 */
	public boolean onTouchDown(int numPoint, int[] tids, int[] xs, int[] ys) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeOnTouchDown(mMapRenderer, numPoint, tids, xs, ys);
		}

		Logger.i(2, TAG, "[onTouchDown] -> Annotation clicked is " + result);
		return result;
	}

	public void onTouchMove(int numPoint, int[] tids, int[] xs, int[] ys) {
		Logger.i(2, TAG, "[onTouchMove]");
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchMove(mMapRenderer, numPoint, tids, xs, ys);
		}
	}

	public void onTouchUp(int numPoint, int[] tids, int[] xs, int[] ys) {
		Logger.i(2, TAG, "[onTouchUp]");
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchUp(mMapRenderer, numPoint, tids, xs, ys);
		}
	}

	public void onTouchCancelled(int numPoint, int[] tids, int[] xs, int[] ys) {
		Logger.i(2, TAG, "[onTouchCancelled]");
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchCancelled(mMapRenderer, numPoint, tids, xs, ys);
		}
	}

	/**
	 * onTap sends float coordinates. onTouchClicked and onTouchDoubleClicked below send the int
	 * fields of a Point.
	 */
	public void onTap(Point pos) {
		Logger.i(2, TAG, "[onTap]");
		synchronized (NativeEnv.SyncObject) {
			nativeOnTap(mMapRenderer, pos.x, pos.y);
		}
	}

	public void resetTouch() {
		Logger.i(2, TAG, "[resetTouch]");
		synchronized (NativeEnv.SyncObject) {
			nativeResetTouch(mMapRenderer);
		}
		return;
	}

	public void onTouchClicked(Point point) {
		Logger.i(2, TAG, "[onTouchClicked] -> pos is " + point.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchClicked(mMapRenderer, point.x, point.y);
		}
	}

	public void onTouchDoubleClicked(Point point) {
		Logger.i(2, TAG, "[onTouchDoubleClicked] -> pos is " + point.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchDoubleClicked(mMapRenderer, point.x, point.y);
		}
	}

	/**
	 * gesture is passed through unchanged; OptionalGesture declares the codes 1 to 3.
	 */
	public void enableOptionalGesture(int gesture, boolean enable) {
		Logger.i(TAG, "[enableOptionalGesture] -> gesture is " + gesture + ", enable is " + enable);
		synchronized (NativeEnv.SyncObject) {
			nativeEnableOptionalGesture(mMapRenderer, gesture, enable);
		}
	}

	public boolean isOptionalGestureEnabled(int gesture) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsOptionalGestureEnabled(mMapRenderer, gesture);
		}

		return result;
	}


	/**
	 * Takes float screen coordinates and casts the native result to Point. screen2WorldNds uses
	 * the same call with the flag true and casts to NdsPoint.
	 */
	public Point screen2World(PointF screenPos) {
		Point result;
		synchronized (NativeEnv.SyncObject) {
			result = (Point) nativeScreen2World(mMapRenderer, screenPos.x, screenPos.y, false);
		}
		Logger.i(2, TAG, "[screen2World] -> world position is " + result.toString());
		return result;
	}

	/**
	 * world2screen and world2screenNds share one native call. The flag tells it whether the x and
	 * y ints are in the Point or the NdsPoint coordinate kind.
	 */
	public PointF world2screen(Point woldPos) {
		PointF result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeWorld2screen(mMapRenderer, woldPos.x, woldPos.y, false);
		}

		Logger.i(2, TAG, "[world2screen] -> screen position X = " + result.x + ", Y = " + result.y);

		return result;
	}

	public PointF world2screenNds(NdsPoint worldPos) {
		PointF result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeWorld2screen(mMapRenderer, worldPos.x, worldPos.y, true);
		}
		Logger.i(2, TAG, "[world2screenNds] -> screen position X = " + result.x + ", Y = " + result.y);
		return result;
	}

	public NdsPoint screen2WorldNds(PointF screenpos) {
		NdsPoint result;
		synchronized (NativeEnv.SyncObject) {
			result = (NdsPoint) nativeScreen2World(mMapRenderer, screenpos.x, screenpos.y, true);
		}

		Logger.i(2, TAG, "[screen2WorldNds] -> world position is " + result.toString());
		return result;
	}

	/**
	 * The point and rect visibility checks follow the same flag pattern. false is used for Point
	 * and Rect input, true for NdsPoint and NdsRect.
	 */
	public boolean isPointVisible(Point woldPos) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsPointVisible(mMapRenderer, woldPos.x, woldPos.y, false);
		}
		Logger.i(2, TAG, "[isPointVisible] -> point " +woldPos.toString()+" visible is " + result);
		return result;
	}

	public boolean isRectVisible(Rect woldRect) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsRectVisible(mMapRenderer, woldRect.left, woldRect.top, woldRect.right, woldRect.bottom, false);
		}
		Logger.i(2, TAG, "[isRectVisible] -> rect " +woldRect.toShortString()+" visible is " + result);
		return result;
	}

	public boolean isPointVisibleNds(NdsPoint woldPos) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsPointVisible(mMapRenderer, woldPos.x, woldPos.y, true);
		}
		Logger.i(2, TAG, "[isPointVisibleNds] -> point " +woldPos.toString()+" visible is " + result);
		return result;
	}

	public boolean isRectVisibleNds(NdsRect woldRect) {
		boolean result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeIsRectVisible(mMapRenderer, woldRect.left, woldRect.top, woldRect.right, woldRect.bottom, true);
		}
		Logger.i(2, TAG, "[isRectVisibleNds] -> rect " +woldRect.toShortString()+" visible is " + result);
		return result;
	}

	/**
	 * Converts a length rather than a position, so only the renderer's current scale matters, not
	 * the centre. The Nds variants pass true.
	 */
	public float unitWorld2Screen(float worldUnit) {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeUnitWorld2Screen(mMapRenderer, worldUnit, false);
		}
		Logger.i(2, TAG, "[unitWorld2Screen] -> world unit = " + worldUnit + ", screen Unit = " + result);
		return result;
	}
	public float unitScreen2World(float screenUnit) {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeUnitScreen2World(mMapRenderer, screenUnit, false);
		}
		Logger.i(2, TAG, "[unitScreen2World] -> world unit = " + result + ", screen Unit = " + screenUnit);
		return result;
	}

	public float unitWorld2ScreenNds(float worldNdsUnit) {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeUnitWorld2Screen(mMapRenderer, worldNdsUnit, true);
		}
		Logger.i(2, TAG, "[unitWorld2ScreenNds] -> world unit = " + worldNdsUnit + ", screen Unit = " + result);
		return result;
	}

	public float unitScreen2WorldNds(float screenUnit) {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeUnitScreen2World(mMapRenderer, screenUnit, true);
		}
		Logger.i(2, TAG, "[unitScreen2WorldNds] -> world unit = " + result + ", screen Unit = " + screenUnit);
		return result;
	}

	/**
	 * Both input and result are ints, so any fractional pixel count from native code is lost
	 * before it gets here.
	 */
	public int meter2Pixel(int meters) {
		int result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeMeter2Pixel(mMapRenderer, meters);
		}

		Logger.i(2, TAG, "[meter2Pixel] -> pixel = " + result);
		return result;
	}

	public float getTraditionalMapScale() {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetTraditionalMapScale(mMapRenderer);
		}
		Logger.i(2, TAG, "[getTraditionalMapScale] -> scale = " + result);

		return result;
	}

	public float getTraditionalMapScaleOf(float zoomLevel) {
		float result;
		synchronized (NativeEnv.SyncObject) {
			result = nativeGetTraditionalMapScaleOf(mMapRenderer, zoomLevel);
		}
		Logger.i(2, TAG, "[getTraditionalMapScaleOf] -> zoomLevel = " + zoomLevel + ", scale = " + result);

		return result;
	}



	/**
	 * A zero handle is rejected. A handle already in the map is logged and ignored, so adding the
	 * same annotation twice does not add it natively twice. The map entry is made before
	 * nativeAddAnnotation, so any callback that call raises for this handle already resolves.
	 * setCreated(false) is the counterpart of the setCreated(true) in detachAnnotation.
	 */
	public void addAnnotation(Annotation ann) {

		Logger.i(TAG, "[addAnnotation] -> annotation is " + ann + ", handle is " + ann.getAnnotation());
		
		if(ann.getAnnotation() == 0)
		{
			Logger.e(TAG, "[addAnnotation] -> Annotation handle is NULL");
			return;
		}

		if(mInternalAnnotations.get(ann.getAnnotation()) == null)
		{
			mInternalAnnotations.put(ann.getAnnotation(), ann);
			ann.setCreated(false);
			synchronized (NativeEnv.SyncObject) {
				nativeAddAnnotation(mMapRenderer, ann, ann.getAnnotation());
			}
		}
		else
		{
			Logger.i(TAG, "[addAnnotation] -> Annotation has exist");
		}

	}

	/**
	 * The annotation is marked invalid whenever its handle is non-zero, even if this renderer
	 * never tracked it. nativeRemoveAnnotation runs only when the map actually held the handle.
	 * For example, a second removeAnnotation(a) invalidates a again, logs "has removed" and makes
	 * no native call.
	 */
	public void removeAnnotation(Annotation ann) {

		long handle = ann.getAnnotation();		
		Logger.i(TAG, "[removeAnnotation] -> annotation is " + ann + ", handle is " + handle);

		if(handle != 0)
		{
			Annotation annotation = mInternalAnnotations.remove(handle);
			ann.setInvalid();
			if (annotation != null) {
				synchronized (NativeEnv.SyncObject) {
					nativeRemoveAnnotation(mMapRenderer, ann, handle);
				}
			}
			else
			{
				Logger.e(TAG, "[removeAnnotation] -> Annotation has removed");
			}
		}
		else
		{
			Logger.e(TAG, "[removeAnnotation] -> Annotation has removed");
		}
		return;
	}

	/**
	 * The whole loop runs under one lock hold, so no other renderer call interleaves between the
	 * individual native removals. The map is cleared only after every entry has been invalidated
	 * and removed natively.
	 */
	public void removeAllAnnotations() {
		Logger.d(TAG, "[removeAllAnnotations] -> before");
		synchronized (NativeEnv.SyncObject) {
			for (Map.Entry<Long, Annotation> entry : mInternalAnnotations.entrySet()) 
			{
				Annotation ann = entry.getValue();
				ann.setInvalid();
				nativeRemoveAnnotation(mMapRenderer, ann, entry.getKey());
			}
			mInternalAnnotations.clear();
		}
		Logger.d(TAG, "[removeAllAnnotations] -> after");
	}

	/**
	 * Unlike removeAnnotation, this does not call setInvalid, so the object can be added again
	 * later. setCreated(true) is applied for any non-zero handle, whether or not the map held it.
	 * The native detach runs only for a tracked handle.
	 */
	public void detachAnnotation(Annotation ann) {
		long handle = ann.getAnnotation();
		Logger.i(TAG, "[detachAnnotation] -> annotation is " + ann + ", handle is " + handle);

		if(handle != 0)
		{
			Annotation annotation = mInternalAnnotations.remove(handle);

			if (annotation != null) {
				synchronized (NativeEnv.SyncObject) {
					nativeDetachAnnotation(mMapRenderer, handle);
				}
			}
			else
			{
				Logger.e(TAG, "[detachAnnotation] -> Annotation has removed or returned");			
			}
			ann.setCreated(true);
		}
		else
		{
			Logger.e(TAG, "[detachAnnotation] -> Annotation has removed");
		}

		return;
	}

	/**
	 * Only the native side is involved. The Java handle maps of both renderers stay as they were.
	 */
	public void moveAnnotations(MapRenderer src) {
		synchronized (NativeEnv.SyncObject) {
			nativeMoveAnnotations(mMapRenderer, src.mMapRenderer);
		}
	}

	public void moveOverlays(MapRenderer src) {
		synchronized (NativeEnv.SyncObject) {
			nativeMoveOverlays(mMapRenderer, src.mMapRenderer);
		}

		return;
	}

	/**
	 * Passes the handle without checking the map, so an annotation never added here still reaches
	 * native code.
	 */
	public void selectAnnotation(Annotation ann) {
		Logger.i(2, TAG, "[selectAnnotation] -> annotation is " + ann.getAnnotation());
		synchronized (NativeEnv.SyncObject) {
			nativeSelectAnnotation(mMapRenderer, ann.getAnnotation());
		}
	}

	/**
	 * The result has one slot per native handle, in native order. A slot is null when its handle
	 * is not tracked here. For example, handles {a, b} with only a registered give {annA, null}.
	 * The lookups happen after the lock is released.
	 */
	public Annotation[] hitTestAnnotations(Point point) {
		long[] handles;

		synchronized (NativeEnv.SyncObject) {
			handles = nativeHitTestAnnotations(mMapRenderer, point.x, point.y);
		}

		Annotation[] result = new Annotation[handles.length];
		for (int i = 0; i < handles.length; i++) {
			result[i] = mInternalAnnotations.get(handles[i]);
		}

		return result;
	}


	/**
	 * Same rules as addAnnotation: a zero handle is rejected, a duplicate is logged and ignored,
	 * and the entry is registered before the native call.
	 */
	public void addOverlay(Overlay ovly) {
		Logger.i(TAG, "[addOverlay] -> overlay is " + ovly + ", handle is " + ovly.getOverlay());

		if(ovly.getOverlay() == 0)
		{
			Logger.e(TAG, "[addOverlay] -> Overlay handle is NULL");
			return;
		}

		if(mInternalOverlays.get(ovly.getOverlay()) == null)
		{
			mInternalOverlays.put(ovly.getOverlay(), ovly);
			ovly.setCreated(false);
			synchronized (NativeEnv.SyncObject) {
				nativeAddOverlay(mMapRenderer, ovly, ovly.getOverlay());
			}
		}
		else
		{
			Logger.e(TAG, "[addOverlay] -> Overlay has exist");			
		}
	}

	/**
	 * Same registration rules as addOverlay; index is passed to native code unchanged. An overlay
	 * already tracked is not moved to the new index; use the bring, send or exchange methods
	 * instead.
	 */
	public void insertOverlayAtIndex(Overlay ovly, int index) {
		Logger.i(2, TAG, "[insertOverlayAtIndex] overlay is " + ovly.getOverlay() + ", index = " + index);

		if(ovly.getOverlay() == 0)
		{
			Logger.e(TAG, "[insertOverlayAtIndex] -> Overlay handle is NULL");
			return;
		}

		if(mInternalOverlays.get(ovly.getOverlay()) == null)
		{
			mInternalOverlays.put(ovly.getOverlay(), ovly);
			ovly.setCreated(false);

			synchronized (NativeEnv.SyncObject) {
				nativeInsertOverlayAtIndex(mMapRenderer, ovly, ovly.getOverlay(), index);
			}
		}
		else
		{
			Logger.e(TAG, "[insertOverlayAtIndex] -> Overlay has exist");
		}
	}

	/**
	 * Same rules as removeAnnotation: invalidated for any non-zero handle, removed natively only
	 * when the map held it.
	 */
	public void removeOverlay(Overlay ovly) {
		long handle = ovly.getOverlay();

		Logger.i(TAG, "[removeOverlay] -> overlay is " + ovly + ", handle is " + handle);

		if(handle != 0)
		{
			Overlay overlay = mInternalOverlays.remove(handle);
			ovly.setInvalid();
			if (overlay != null) {
				synchronized (NativeEnv.SyncObject) {
					nativeRemoveOverlay(mMapRenderer, ovly, handle);
				}
			}
			else
			{
				Logger.e(TAG, "[removeOverlay] -> Overlay has removed!");
			}
		}
		else
		{
			Logger.e(TAG, "[removeOverlay] -> Overlay has removed!");
		}


	}

	/**
	 * Invalidates and removes each tracked overlay natively under a single lock hold, then empties
	 * the map.
	 */
	public void removeAllOverlays() {
		Logger.d(TAG, "[removeAllOverlays] -> before");
		synchronized (NativeEnv.SyncObject) {
			for (Map.Entry<Long, Overlay> entry : mInternalOverlays.entrySet()) 
			{
				Overlay ovly = entry.getValue();
				ovly.setInvalid();
				nativeRemoveOverlay(mMapRenderer, ovly, entry.getKey());
			}
			mInternalOverlays.clear();
		}

		Logger.d(TAG, "[removeAllOverlays] -> after");
	}

	/**
	 * Unlike detachAnnotation, setCreated(true) runs only when the map held the handle. An
	 * untracked overlay is just logged. setInvalid is not called, so the overlay can be added
	 * again.
	 */
	public void detachOverlay(Overlay ovly) {
		long handle = ovly.getOverlay();

		Logger.i(TAG, "[detachOverlay] -> overlay is " + ovly + ", handle is " + handle);

		if(handle != 0)
		{
			Overlay overlay = mInternalOverlays.remove(handle);

			if (overlay != null) 
			{
				synchronized (NativeEnv.SyncObject) {
					nativeDetachOverlay(mMapRenderer, handle);
				}
				ovly.setCreated(true);
			}
			else
			{
				Logger.e(TAG, "[detachOverlay] -> Overlay has removed or returned!");
			}
		}
		else
		{
			Logger.e(TAG, "[detachOverlay] -> Overlay has removed!");
		}
		return;
	}

	/**
	 * These reordering calls pass handles straight to native code without checking
	 * mInternalOverlays.
	 */
	public void bringOverlayToTop(Overlay ovly) {
		Logger.i(TAG, "[bringOverlayToTop] -> overlay is " + ovly + ", handle is " + ovly.getOverlay());

		synchronized (NativeEnv.SyncObject) {
			nativeBringOverlayToTop(mMapRenderer, ovly.getOverlay());
		}
		return;
	}

	public void sendOverlayToBack(Overlay ovly) {
		Logger.i(TAG, "[sendOverlayToBack] -> overlay is " + ovly + ", handle is " + ovly.getOverlay());

		synchronized (NativeEnv.SyncObject) {
			nativeSendOverlayToBack(mMapRenderer, ovly.getOverlay());
		}
		return;
	}

	public void exchangeOverlayIndices(Overlay ovlL, Overlay ovlR) {
		Logger.i(2, TAG, "[exchangeOverlayIndices] -> overlayL is " + ovlL.getOverlay() + "overlayR is " + ovlR.getOverlay());

		synchronized (NativeEnv.SyncObject) {
			nativeExchangeOverlayIndices(mMapRenderer, ovlL.getOverlay(), ovlR.getOverlay());
		}
	}


	/**
	 * Logged before and after like the background switches, so a stalled native reload shows up as
	 * an unmatched "before" entry.
	 */
	public void reload() {
		Logger.d(TAG, "[reload] before");
		synchronized (NativeEnv.SyncObject) {
			nativeReload(mMapRenderer);
		}

		Logger.d(TAG, "[reload] after");
	}

	public void clearCache() {
		Logger.d(TAG, "[clearCache]");
		synchronized (NativeEnv.SyncObject) {
			nativeClearCache(mMapRenderer);
		}

		return;
	}

	public void compactCache() {
		Logger.d(TAG, "[compactCache]");

		synchronized (NativeEnv.SyncObject) {
			nativeCompactCache(mMapRenderer);
		}
	}


	public void enableBasicMap(boolean enable) {
		Logger.i(TAG, "[enableBasicMap] " + enable);
		synchronized (NativeEnv.SyncObject) {
			nativeEnableBasicMap(mMapRenderer, enable);
		}

	}

	public boolean isBasicMapEnabled() {
		boolean attr;
		synchronized (NativeEnv.SyncObject) {
			attr = nativeIsBasicMapEnabled(mMapRenderer);
		}
		Logger.i(2, TAG, "[isBasicMapEnabled] -> enable = " + attr);
		return attr;
	}

	public void enableTmc(boolean enable) {
		Logger.i(TAG, "[enableTmc] -> enable = " + enable);
		synchronized (NativeEnv.SyncObject) {
			nativeEnableTmc(mMapRenderer, enable);
		}
	}

	public boolean isTmcEnabled() {
		boolean attr;
		synchronized (NativeEnv.SyncObject) {
			attr = nativeIsTmcEnabled(mMapRenderer);
		}
		Logger.i(2, TAG, "[isTmcEnabled] -> enable = " + attr);
		return attr;
	}

	public void setLanguage(int language) {
		synchronized (NativeEnv.SyncObject) {
			nativeSetLanguage(mMapRenderer, language);
		}
	}

	public int getLanguage() {
		int language;
		synchronized (NativeEnv.SyncObject) {
			language = nativeGetLanguage(mMapRenderer);
		}
		return language;
	}

	/**
	 * configType and data are passed through unchanged. RenderConfig declares the codes 1 to 7 and
	 * 9.
	 */
	public void setConfigInt(int configType, int data) {
		Logger.d(TAG, "[setConfigInt] configType = " + configType + ", value = " + data);
		synchronized (NativeEnv.SyncObject) {
			nativeSetConfigInt(mMapRenderer, configType, data);
		}
	}

	/**
	 * The two-value overload uses a separate native entry, nativeSetConfigInt2, rather than
	 * packing both values into one int.
	 */
	public void setConfigInt(int configType, int data0, int data1) {
		Logger.d(TAG, "[setConfigInt] configType = " + configType + ", value1 = " + data0 + ", value2 = "
				+ data1);
		synchronized (NativeEnv.SyncObject) {
			nativeSetConfigInt2(mMapRenderer, configType, data0, data1);
		}
	}

	public void setConfigBoolean(int configType, boolean bEnabled) {
		Logger.d(TAG, "[setConfigBoolean] configType = " + configType + ", value " + bEnabled);

		synchronized (NativeEnv.SyncObject) {
			nativeSetConfigBoolean(mMapRenderer, configType, bEnabled);
		}
	}

	/**
	 * The -1 starting value is replaced by the native result before it is logged and returned.
	 */
	public int getTmcRefreshInterval() {
		int interval = -1;
		synchronized (NativeEnv.SyncObject) {
			interval = nativeGetTmcRefreshInterval(mMapRenderer);
		}

		Logger.i(2, TAG, "[getTmcRefreshInterval] -> interval = " + interval);

		return interval;
	}

	public void setTmcRefreshInterval(int time) {

		Logger.i(TAG, "[setTmcRefreshInterval] -> interval = " + time);
		synchronized (NativeEnv.SyncObject) {
			nativeSetTmcRefreshInterval(mMapRenderer, time);
		}
	}

	public void setDataPreference(int mode) {
		Logger.i(TAG, "[setDataPreference] -> mode = " + mode);
		synchronized (NativeEnv.SyncObject) {
			nativeSetDataPreference(mMapRenderer, mode);
		}
	}

	public int getDataPreference() {
		int mode;

		synchronized (NativeEnv.SyncObject) {
			mode = nativeGetDataPreference(mMapRenderer);
		}
		Logger.i(TAG, "[getDataPreference] -> mode = " + mode);
		return mode;
	}

	public void enableBuilding(boolean enable) {

		Logger.i(TAG, "[enableBuilding] -> enable = " + enable);
		synchronized (NativeEnv.SyncObject) {
			nativeEnableBuilding(mMapRenderer, enable);
		}
	}

	public boolean isBuildingEnabled() {
		boolean enable;
		synchronized (NativeEnv.SyncObject) {
			enable = nativeIsBuildingEnabled(mMapRenderer);
		}
		Logger.i(2, TAG, "[isBuildingEnabled] -> enable = " + enable);
		return enable;
	}

	public int getRenderQuality() {
		int quality;
		synchronized (NativeEnv.SyncObject) {
			quality = nativeGetRenderQuality(mMapRenderer);
		}

		Logger.i(2, TAG, "[getRenderQuality] -> quality = " + quality);

		return quality;
	}

	public void setRenderQuality(int quality) {
		Logger.i(2, TAG, "[setRenderQuality] -> quality = " + quality);

		synchronized (NativeEnv.SyncObject) {
			nativeSetRenderQuality(mMapRenderer, quality);
		}
	}

	public void setHighestBuildingZoom(float zoomLevel) {
		Logger.i(2, TAG, "[setHighestBuildingZoom] -> zoomLevel = " + zoomLevel);
		synchronized (NativeEnv.SyncObject) {
			nativeSetHighestBuildingZoom(mMapRenderer, zoomLevel);
		}
	}

	public float getHighestBuildingZoom() {
		float zoomLevel;
		synchronized (NativeEnv.SyncObject) {
			zoomLevel = nativeGetHighestBuildingZoom(mMapRenderer);
		}

		Logger.i(2, TAG, "[getHighestBuildingZoom] -> quality = " + zoomLevel);

		return zoomLevel;
	}

	/**
	 * Native code builds the FpsCounter through its public three-argument constructor. Each call
	 * returns the object native code made for that call.
	 */
	public FpsCounter getFpsCounter() {
		FpsCounter counter;
		synchronized (NativeEnv.SyncObject) {
			counter = nativeGetFpsCounter(mMapRenderer);
		}
		return counter;
	}

	public void setSkyFactor(float fRatioFactor) {
		Logger.i(2, TAG, "[setSkyFactor] -> RatioFactor = " + fRatioFactor);

		synchronized (NativeEnv.SyncObject) {
			nativeSetSkyFactor(mMapRenderer, fRatioFactor);
		}
	}

	public float getSkyFactor() {
		float fRatioFactor = 0;
		synchronized (NativeEnv.SyncObject) {
			fRatioFactor = nativeGetSkyFactor(mMapRenderer);
		}
		Logger.i(2, TAG, "[getSkyFactor] -> RatioFactor = " + fRatioFactor);
		return fRatioFactor;
	}

	/**
	 * The 0 starting value is always replaced by the native result.
	 */
	public int getSkyBottomPosition() {
		int nPosition = 0;
		synchronized (NativeEnv.SyncObject) {
			nPosition = nativeGetSkyBottomPosition(mMapRenderer);
		}
		Logger.i(2, TAG, "[getSkyBottomPosition] -> SkyBottomPosition = " + nPosition);
		return nPosition;
	}

	public void enableBackground(boolean enable) {
		Logger.i(TAG, "[enableBackground] -> enable = " + enable);

		synchronized (NativeEnv.SyncObject) {
			nativeEnableBackground(mMapRenderer, enable);
		}
	}

	public boolean isBackgroundEnabled() {
		boolean enable;
		synchronized (NativeEnv.SyncObject) {
			enable = nativeIsBackgroundEnabled(mMapRenderer);
		}
		Logger.i(2, TAG, "[isBackgroundEnabled] -> enable = " + enable);
		return enable;
	}

	public void monitorDataReadiness() {
		Logger.d(TAG, "[monitorDataReadiness]");
		synchronized (NativeEnv.SyncObject) {
			nativeMonitorDataReadiness(mMapRenderer);
		}
	}

	/**
	 * Runs the caller's transaction while holding NativeEnv.SyncObject. Renderer calls made inside
	 * it re-enter the same monitor, because Java monitors are reentrant. Renderer calls from other
	 * threads wait until the whole transaction finishes, so a group of changes is never split by
	 * another thread's calls. userData is passed on unchanged.
	 */
	public void commitDrawTransaction(DrawTransaction transaction, Object userData){
		Logger.i(2, TAG, "[commitDrawTransaction] called");

		synchronized (NativeEnv.SyncObject) {
			transaction.doTransaction(this, userData);
		}
	}

	
	/**
	 * Same as the two-argument form, with userData passed as null.
	 */
	public void commitDrawTransaction(DrawTransaction transaction)
	{
		Logger.i(2, TAG, "[commitDrawTransaction] called");

		synchronized (NativeEnv.SyncObject) {
			transaction.doTransaction(this, null);
		}
	}

	/**
	 * Static, so icons are registered without a renderer handle. The id returned from native code
	 * is the value to pass to unregisterCustomIcon. The -1 starting value is always overwritten.
	 */
	public static int registerCustomIcon(Bitmap imageURL) {
		Logger.i(2, TAG, "[RegisterCustomIconWithBuffer] called");
		int iconID = -1;
		synchronized (NativeEnv.SyncObject) {
			iconID = nativeRegisterCustomIconWithBuffer(imageURL);
		}
		return iconID;
	}
	/**
	 * File-path variant of registerCustomIcon; it returns an id in the same way.
	 */
	public static int registerCustomIcon(String filePath) {
		Logger.i(2, TAG, "[RegisterCustomIconWithFile] called");
		int iconID = -1;
		synchronized (NativeEnv.SyncObject) {
			iconID = nativeRegisterCustomIconWithFile(filePath);
		}
		return iconID;
	}

	public static void unregisterCustomIcon(int iconId) {
		Logger.i(2, TAG, "[unRegisterCustomIcons] called");
		synchronized (NativeEnv.SyncObject) {
			nativeUnregisterCustomIcon(iconId);
		}
	}


	/**
	 * The int casts do nothing, because the fields of Rect are already ints. The edges are sent as
	 * left, top, right, bottom.
	 */
	public void setClipRect(Rect rect) {
		Logger.i(2, TAG, "[setClipRect] clipRect: " + rect.toString());
		synchronized (NativeEnv.SyncObject) {
			nativeSetClipRect(mMapRenderer, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		}
	}



	/**
	 * Static and handle-free. All six arguments are forwarded unchanged.
	 */
	public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
                nativeGlReadPixels(x, y, width, height, format, type);          
        }

	/**
	 * restoreStates and resetBindings are static, take no handle, and log before and after the
	 * native call.
	 */
	public static void restoreStates() {
		Logger.d(TAG, "[restoreStates] before");
		synchronized (NativeEnv.SyncObject) {
			nativeRestoreStates();
		}
		Logger.d(TAG, "[restoreStates] after");
	}

	public static void resetBindings() {
		Logger.d(TAG, "[resetBindings] before");
		synchronized (NativeEnv.SyncObject) {
			nativeResetBindings();
		}
		Logger.d(TAG, "[resetBindings] after");
	}

	/**
	 * Destroys the native renderer if the owner never called clearAll. The finally block makes
	 * sure the superclass finalizer runs even if clearAll throws.
	 */
	protected void finalize() throws Throwable {
		Logger.i(TAG, "[finalize]");
		try {
			this.clearAll();
		} finally {
			super.finalize();
		}
	}


	/**
	 * The interface native code calls through. Objects appear only as long handles and positions
	 * as pairs of ints; the adapter in the constructor turns them into Java types.
	 */
	private interface InternalListener {

		void onNeedsDisplay();

		void onAnnotationClicked(long ann, int bClicked);

		void onAnnotationSelected(long ann);

		void onAnnotationDeselected(long ann);

		void onFocusChanged(int type, int obj);

		void onOverlayClicked(long ovly, int bClicked);

		void onOverlaySelected(long ovly, int x, int y);

		void onOverlayDeselected(long ovly);

		void onOverlaySelectedNds(long ovly, int x, int y);

		void onPoiSelected(String name, int x, int y);

		void onPoiDeselected(String name, int x, int y);

		void onPoiSelectedNds(String name, int x, int y);

		void onPoiDeselectedNds(String name, int x, int y);

		void onPoiClicked(String name, int x, int y);

		void onCameraChanged(int changes);

		void onCameraAnimationEnded();

		void onGestureAnimationEvent(boolean begin);

		void onTileLoadingFinished();

		void onLayerTilesLoaded(int[] layers);

		void onLayerTilesReadyForDraw(int[] layers);

		void onOnlineDataVersionChecked(boolean noNewVersion);

		void onUserRasterDataUpdated(int retCode);

		void onTrafficEventIconClicked(int type, TrafficEventInfo info);
	};

	/**
	 * The public counterpart of InternalListener. Handles arrive already resolved to Annotation or
	 * Overlay, and positions as Point or NdsPoint.
	 */
	public interface Listener {
		void onNeedsDisplay();

		void onAnnotationClicked(Annotation annotation, int type);

		void onAnnotationSelected(Annotation annotation);

		void onAnnotationDeselected(Annotation annotation);

		void onFocusChanged(int type, int obj);

		void onOverlayClicked(Overlay overlay, int type);

		void onOverlaySelected(Overlay overlay, Point touch);

		void onOverlayDeselected(Overlay overlay);

		void onOverlaySelectedNds(Overlay overlay, NdsPoint pos);

		void onPoiSelected(String name, Point pos);

		void onPoiDeselected(String name, Point pos);

		void onPoiSelectedNds(String name, NdsPoint pos);

		void onPoiDeselectedNds(String name, NdsPoint pos);

		void onPoiClicked(String name, Point pos);

		void onCameraChanged(int changes);

		void onCameraAnimationEnded();

		void onGestureAnimationEvent(boolean begin);

		void onTileLoadingFinished();

		void onLayerTilesLoaded(int[] layers);

		void onLayerTilesReadyForDraw(int[] layers);

		void onOnlineDataVersionChecked(boolean bLatestVersion);


		void onUserRasterDataUpdated(int floorID);

		void onTrafficEventIconClicked(int type, TrafficEventInfo info);
	}

	/**
	 * An inner, non-static class, but its members are compile-time constants, so they are read
	 * through the class name without an instance.
	 */
	public class Animation {
		public static final int linear   = 0;
		public static final int flyOver  = 1;
	};

	/**
	 * Each value is a distinct single bit, so they combine with |. For example, worldCenter |
	 * heading gives 0x05, and (changes & zoomLevel) != 0 tests for the 0x80 bit.
	 */
	public class CameraSetting {
		public static final int worldCenter = 0x00000001;
		public static final int scale       = 0x00000002;
		public static final int heading     = 0x00000004;
		public static final int elevation   = 0x00000008;
		public static final int viewport    = 0x00000010;
		public static final int viewShift   = 0x00000020;
		public static final int DpiFactor   = 0x00000040;
		public static final int zoomLevel   = 0x00000080;
	};

	/**
	 * Int codes 0 to 7 in the parameter range of setDataUrlPrefix's urlType.
	 */
	public class UrlType {
		public static final int basicMap   = 0;
		public static final int tmcRoadShape = 1;
		public static final int model3d     = 2;
		public static final int panorama    = 3;
		public static final int tmcTraffic  = 4;	
		public static final int tmcProvinceList	   = 5;	
		public static final int satellite   = 6;		
		public static final int userRaster = 7;
	};

	/**
	 * Single-bit flags combined with |. none is 0, and all sets all 32 bits, so (all & f) == f for
	 * any flag f. For example, airport | park gives 0x82.
	 */
	public class PoiType {
		public static final int none           = 0x00000000;
		public static final int all            = 0xFFFFFFFF;

		public static final int railwayStation = 0x00000001;
		public static final int airport        = 0x00000002;
		public static final int dock           = 0x00000004;
		public static final int subwayStation  = 0x00000008;
		public static final int community     = 0x00000010;
		public static final int school        = 0x00000020;
		public static final int hospital       = 0x00000040;
		public static final int park           = 0x00000080;

		public static final int hotel          = 0x00000100;
		public static final int seeingSite     = 0x00000200;
		public static final int toilet         = 0x00000400;
		public static final int gasStation     = 0x00000800;
		public static final int parkingLot     = 0x00001000;
		public static final int trafficLight   = 0x00002000;

		public static final int bank           = 0x00008000;
		public static final int chinaPost      = 0x00010000;
		public static final int McDonald       = 0x00020000;
		public static final int KFC            = 0x00040000;

		public static final int others         = 0x00100000;
		public static final int subwayExit	   = 0x00080000;


	};

	/**
	 * Each constant's value equals the number in its name, from 10 up to 20 in steps of 2.
	 */
	public class TextSizeLevel {
		public static final int text10     = 10;
		public static final int text12     = 12;
		public static final int text14	   = 14;
		public static final int text16     = 16;
		public static final int text18     = 18;
		public static final int text20     = 20;
	};

	public class TouchUpType {
		public static final int others             = 0;
		public static final int singleClicked      = 1;
		public static final int doubleClicked      = 2;
	};


	/**
	 * Codes 0 to 5 for enableMapLayer and isMapLayerEnabled.
	 */
	public static class MapLayerType {
		public static final int BASIC				= 0;
		public static final int TMC					= 1;
		public static final int SATELLITE			= 2;
		public static final int SATELLITE_BING		= 3;
		public static final int USER_RASTER			= 4;
		public static final int MCM					= 5;
	};

	/**
	 * Codes 1 to 3 for enableOptionalGesture and isOptionalGestureEnabled.
	 */
	public static class OptionalGesture {
		public static final int singleTouchZoom     = 1;
		public static final int doubleTouchesElevate= 2;
		public static final int doubleTouchesRotate = 3;
	};

	/**
	 * Codes 0 to 4 for getZoomLevelOf's levelCase parameter.
	 */
	public static class LevelCase {
		public static final int maxIndoor  = 0;

		public static final int maxMap     = 1;

		public static final int maxCountryMap = 2;

		public static final int maxWorldMap = 3;

		public static final int highest  = 4;
	};

	/**
	 * Codes accepted as configType by setConfigInt and setConfigBoolean. The value 8 is not
	 * declared.
	 */
	public static class RenderConfig {
		public static final int maxCustomIconSize      = 1;
		public static final int orderAnnotDynamically  = 2;
		public static final int keepCurPoiInRefreshingDraw  = 3;
		public static final int textTextureSize			= 4;
		public static final int annotationDropInterval = 5;
		public static final int annotationDropFrameNum = 6;
		public static final int enableAnnotationDrop   = 7;
		public static final int forceRefreshPoiTime	   = 9;
	};

	/**
	 * Codes for the focusType argument of onFocusChanged, from 0 for none to 3.
	 */
	public static class FocusedObjType {
		public final static int none         = 0;
		public final static int annoatation  = 1;
		public final static int overLay      = 2;
		public final static int poi          = 3;
	}

	/**
	 * The constructor is private, so Java code outside MapRenderer cannot create one. The areas
	 * array is stored as given.
	 */
	public static class URasterData {
		public int state;

		public URasterArea [] areas;

		private URasterData(int state, URasterArea[] areas) {
			this.state = state;
			this.areas = areas;
		}
	};

	/**
	 * Int codes 0 to 3. The declaration order here differs from numeric order.
	 */
	public static class URasterState {
		public static final int bothSame         = 2;
		public static final int onlyOtherZoom    = 1;
		public static final int bothDifferent    = 3;
		public static final int none             = 0;
	}

	/**
	 * The constructor builds bounds and both ranges from the flat ints, and splits floorName on
	 * ';'. For example, "B1;F1;F2" becomes {"B1", "F1", "F2"}. floorName must be non-null, or
	 * split throws NullPointerException.
	 */
	public static class URasterArea {
		public Rect bounds;
		public Vector2D zoomLevelRange;
		public Vector2D floorRange;
		public int floorCount;
		public String areaName;
		public String [] floorNames;
		
		private URasterArea(int left, int top, int right, int bottom,
				int zoomLevelRangeMin, int zoomLevelRangeMax,
				int floorRangeMin, int floorRangeMax,
				int floorCount,
				String areaName, String floorName
			){
			this.bounds = new Rect(left, top, right, bottom);
			this.zoomLevelRange = new Vector2D(zoomLevelRangeMin, zoomLevelRangeMax);
			this.floorRange = new Vector2D(floorRangeMin, floorRangeMax);
			this.floorCount = floorCount;
			this.areaName = areaName;
			this.floorNames = floorName.split(";");
		}

		/**
		 * Leaves out floorNames, so two areas that print the same may still differ in their floor
		 * name lists.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("URasterArea [bounds=");
			builder.append(bounds);
			builder.append(", zoomLevelRange=");
			builder.append(zoomLevelRange);
			builder.append(", floorRange=");
			builder.append(floorRange);
			builder.append(", floorCount=");
			builder.append(floorCount);
			builder.append(", areaName=");
			builder.append(areaName);
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Uses the same three fields as equals: areaName, bounds and floorCount. This keeps equal
		 * objects with equal hashes. zoomLevelRange, floorRange and floorNames do not affect
		 * either method.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((areaName == null) ? 0 : areaName.hashCode());
			result = prime * result
					+ ((bounds == null) ? 0 : bounds.hashCode());
			result = prime * result + floorCount;
			return result;
		}

		/**
		 * Two areas with the same name, bounds and floor count are equal even if their ranges or
		 * floor names differ. The null checks let a null areaName or bounds equal only another
		 * null.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			URasterArea other = (URasterArea) obj;
			if (areaName == null) {
				if (other.areaName != null)
					return false;
			} else if (!areaName.equals(other.areaName))
				return false;
			if (bounds == null) {
				if (other.bounds != null)
					return false;
			} else if (!bounds.equals(other.bounds))
				return false;
			if (floorCount != other.floorCount)
				return false;
			return true;
		}
		
		
	}
	
	/**
	 * An inner, non-static class whose constants are read through the class name, like Animation.
	 */
	public class SatellitePicProvider {
		public final static int Default	= 1;
		public final static int Bing	= 2;
	};

	public static class RenderMode
	{
		public final static int map = 0;
		public final static int navi = 1;
	};


	/**
	 * A plain holder whose public fields are set once through the constructor. getFpsCounter
	 * returns a new one built by native code.
	 */
	public static class FpsCounter {
	  public float averageFps;
	  public float lastFrameFps;
	  public int  lastRenderTime;

	  public FpsCounter(float averageFps, float lastFrameFps, int lastRenderTime) {
	    this.averageFps = averageFps;
	    this.lastFrameFps = lastFrameFps;
	    this.lastRenderTime = lastRenderTime;
	  }

	  @Override
	  public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("FpsCounter ");
	    builder.append("[averageFps=");
	    builder.append(averageFps);
	    builder.append(", lastFrameFps=");
	    builder.append(lastFrameFps);
	    builder.append(", lastRenderTime=");
	    builder.append(lastRenderTime);
	    builder.append("]");
	    return builder.toString();
	  }

	}

        /**
         * Quality codes 1 to 3, in the same int form that getRenderQuality returns and
         * setRenderQuality takes.
         */
        public static class RenderQuality {

          public final static int low = 1;
          public final static int medium = 2;
          public final static int high = 3;
        }

	/**
	 * Implemented by callers of commitDrawTransaction. doTransaction runs with the shared native
	 * lock already held, receiving this renderer and the given userData.
	 */
	public interface DrawTransaction
	{
		void doTransaction(MapRenderer renderer, Object userData);
	}
	

	/**
	 * Codes 0 to 4, with max equal to 5, the number of codes before it. That lets max serve as a
	 * count or an exclusive upper bound.
	 */
	public static class SatelliteImageSource {
	
		public final static int bing			= 0;
		public final static int google			= 1;
		public final static int googleTerrain	= 2;
		public final static int greatWallMotor	= 3;
		public final static int xinjiang		= 4;
		public final static int max				= 5;
	};

	/**
	 * Returns the handle stored in mMapRenderer. The listener passed in becomes the target of
	 * every native event for this renderer.
	 */
	private native static long nativeCreate(InternalListener listener);

	private native static void nativeDestroy(long mapRenderer);
	
	private native static int nativeRegisterCustomIconWithBuffer(Bitmap imageURL);
	private native static int nativeRegisterCustomIconWithFile(String filePath);
	private native static void nativeUnregisterCustomIcon(int iconId);
	private native static void nativeSetWindowHeight(int height);
	
	private native static void nativeSetDataUrlPrefix(long mapRenderer, int type, String urlPrefix);

	/**
	 * Every per-renderer native entry takes the handle as its first argument. The static ones that
	 * take none act without a specific renderer.
	 */
	private native static void nativeDraw(long mapRenderer);
        private native static void nativeMaskDraw(long mapRenderer, long maskDrawerHandle, int method);

	private native static void nativeEnableMapLayer(long mapRenderer, int layertype, boolean enable);
	private native static boolean nativeIsMapLayerEnabled(long mapRenderer, int layerType);

	private native static void nativeEnableSatelliteLayer(long mapRenderer, boolean enable);
	private native static boolean nativeIsSatelliteLayerEnabled(long mapRenderer);
	private native static void nativeSetSatelliteImageType(long mapRenderer, int imgType);
	
	private native static void nativeEnableTrafficEventLayer(long mapRenderer, boolean enable);
	private native static boolean nativeIsTrafficEventLayerEnable(long mapRenderer);
	private native static void nativeSetRenderTarget(long mapRenderer, Texture tex, long dwTextureHandle);
	private native static void nativeSwitchToBackground(long mapRenderer);
	private native static void nativeSwitchToForeground(long mapRenderer);
	private native static void nativeEnableCameraEvents(long mapRenderer, boolean enableOnCameraChanged, boolean enableOnNeedsDisplay);
	private native static boolean	nativeLoadStyleSheet(long mapRenderer, String cssFile);
	private native static boolean nativeSetStyleClass(long mapRenderer, String styleClass);
	private native static String nativeGetStyleClass(long mapRenderer);

	private native static void nativeSetViewport(long mapRenderer, int left, int top, int right, int bottom, boolean resetCenter);
	private native static Rect nativeGetViewport(long mapRenderer);
	private native static void nativePan(long mapRenderer, float x, float y);
	private native static void nativePanTo(long mapRenderer, float x, float y);

	private native static void nativeSetDpiFactor(long mapRenderer, float dpiFactor);
	private native static float nativeGetDpiFactor(long mapRenderer);

	/**
	 * Returns Object because the flag decides whether native code builds a Point or an NdsPoint.
	 * Callers cast to match the flag they pass.
	 */
	private native static Object nativeGetCenter(long mapRenderer, boolean bNdsPoint);
	private native static void nativeSetCenter(long mapRenderer, int x, int y, boolean bNdsPoint);
	private native static void nativeSetBoundArea(long mapRenderer, int left, int top, int right, int bottom);
	private native static Rect  nativeGetBoundArea(long mapRenderer);

	private native static void nativeSetScale(long mapRenderer, float scale);
	private native static float nativeGetScale(long mapRenderer);

	private native static float nativeGetZoomLevel(long mapRenderer);
	private native static void nativeSetZoomLevel(long mapRenderer, float zoomLevel);
	private native static void nativeZoomIn(long mapRenderer, float factor);
	private native static void nativeZoomOut(long mapRenderer, float factor);
        private native static float nativeGetZoomLevelOf(int levelCase);
	private native static float nativeZoomLevel2Scale(float zoomLevel);
	private native static float nativeScale2ZoomLevel(float scale);
	private native static void nativeSetZoomLevelRange(long mapRenderer, float minZoomLevel, float maxZoomLevel);
	private native static Vector2DF nativeGetZoomLevelRange(long mapRenderer);
	private native static void nativeSetZoomLevelAtPoint(long mapRenderer, float level, int x, int y);
	private native static float nativeGetElevation(long mapRenderer);
	private native static void nativeSetElevation(long mapRenderer, float elevation);
	private native static float nativeGetHeading(long mapRenderer);
	private native static void nativeSetHeading(long mapRenderer, float heading);
	private native static float nativeZoomLevel2MinElevation(long mapRenderer, float zoomLevel);
	private native static void nativeFitWorldArea(long mapRenderer, int left, int top, int right, int bottom);
	private native static void nativeFitWorldAreaToRect(long mapRenderer, int left, int top, int right, int bottom, int toleft, int totop, int toright, int tobottom,boolean bToWorldRect);
	private native static void nativeSetViewShift(long mapRenderer, float fShift);
	private native static float nativeGetViewShift(long mapRenderer);
	private native static void nativeSetViewShiftXY(long mapRenderer, float fShiftX, float fShiftY);
	private native static Vector2DF nativeGetViewShiftXY(long mapRenderer);
	private native static Object nativeGetWorldRect(long mapRenderer, boolean bNdsRect);
	private native static MapState nativeGetMapState(long mapRenderer);
	/**
	 * Parameter order matches setMapState's unpacking: centre x and y, heading, zoom level,
	 * elevation, the viewport as x1, y1, x2, y2, then the view shift ratio.
	 */
	private native static void nativeSetMapState(long mapRenderer,int centerX, int centerY,float heading,float zoomLevel,float elevation ,int x1,int y1,int x2,int y2 , float viewShiftRatio);
        private native static float nativeGetTraditionalMapScale(long mapRenderer);
        private native static float nativeGetTraditionalMapScaleOf(long mapRenderer,float zoomLevel);

	private native static void nativeCopyMapState(long dstMapRenderer, long srcMapRenderer);
	private native static void nativeMoveAnnotations(long mapRenderer, long srcMapRenderer);
	private native static void nativeMoveOverlays(long mapRenderer, long srcMapRenderer);

	private native static void nativeBeginAnimations(long mapRenderer);
	private native static void nativeCommitAnimations(long mapRenderer, int duration, int type);
	private native static void nativeCancelAnimations(long mapRenderer);
	private native static boolean	nativeIsInAnimation(long mapRenderer);
	private native static boolean nativeOnTouchDown( long mapRenderer, int num , int[] pTouchID, int[] pX, int[] pY);
	private native static void nativeOnTouchMove(long mapRenderer, int num , int[] pTouchID, int[] pX, int[] pY);
	private native static void nativeOnTouchUp(long mapRenderer, int num , int[] pTouchID, int[] pX, int[] pY);
	private native static void nativeOnTouchCancelled(long mapRenderer, int num , int[] pTouchID, int[] pX, int[] pY);
	private native static void nativeOnTap( long mapRenderer, float x, float y);
	private native static void nativeResetTouch( long mapRenderer);
	private native static void nativeOnTouchClicked(long mapRenderer, int x, int y);
	private native static void nativeOnTouchDoubleClicked(long mapRenderer, int x, int y);
	private native static void nativeEnableOptionalGesture( long mapRenderer, int gesture, boolean enable);
	private native static boolean nativeIsOptionalGestureEnabled(long mapRenderer, int gesture);

	private native static Object nativeScreen2World(long mapRenderer, float x, float y, boolean bNdsCoord);
	private native static PointF nativeWorld2screen( long mapRenderer, int x, int y, boolean bNdsCoord);
	private native static boolean nativeIsPointVisible(long mapRenderer, int x, int y, boolean bNdsCoord);
	private native static boolean nativeIsRectVisible(long mapRenderer,int left, int top, int right, int bottom, boolean bNdsCoord);
	private native static float nativeUnitWorld2Screen(long mapRenderer, float unit, boolean bNdsCoord);
	private native static float nativeUnitScreen2World(long mapRenderer, float unit, boolean bNdsCoord);
	
	private native static int nativeMeter2Pixel( long mapRenderer, int meter);

	private native static void  nativeAddAnnotation(long mapRenderer, Annotation ann, long handle);
	private native static void  nativeRemoveAnnotation(long mapRenderer, Annotation ann, long handle);
	private native static void  nativeDetachAnnotation(long mapRenderer, long handle);
	private native static void  nativeSelectAnnotation(long mapRenderer, long handle);
	/**
	 * Returns native annotation handles. hitTestAnnotations maps them to Java objects through
	 * mInternalAnnotations.
	 */
	private native static long[]  nativeHitTestAnnotations(long mapRenderer,int x, int y);


	private native static void  nativeAddOverlay(long mapRenderer, Overlay ovly, long handle);
	private native static void  nativeInsertOverlayAtIndex(long mapRenderer, Overlay ovly, long handle, int index);
	private native static void  nativeRemoveOverlay(long mapRenderer, Overlay ovly, long handle);
	private native static void  nativeDetachOverlay(long mapRenderer, long handle);
	private native static void  nativeBringOverlayToTop(long mapRenderer, long handle);
	private native static void	 nativeSendOverlayToBack(long mapRenderer, long handle);
	private native static void	 nativeExchangeOverlayIndices(long mapRenderer, long handleL, long handleR);

	private native static void nativeReload(long mapRenderer);
	private native static void nativeClearCache(long mapRenderer);
	private native static void nativeCompactCache(long mapRenderer);

	private native static boolean	nativeIsBasicMapEnabled(long mapRenderer);
	private native static void nativeEnableBasicMap(long mapRenderer, boolean bOn);
	private native static boolean nativeIsTmcEnabled(long mapRenderer);
	private native static void nativeEnableTmc(long mapRenderer, boolean bOn);
	private native static void nativeSetLanguage(long mapRenderer, int language);
	private native static int nativeGetLanguage(long mapRenderer);
	private native static void nativeSetConfigInt( long mapRenderer, int configType, int data );
	private native static void nativeSetConfigInt2( long mapRenderer, int configType, int data0, int data1 );
	private native static void nativeSetConfigBoolean(long mapRenderer, int configType, boolean value);
	private native static int nativeGetTmcRefreshInterval(long mapRenderer);
	private native static void nativeSetTmcRefreshInterval(long mapRenderer, int interval);
	private native static int nativeGetDataPreference(long mapRenderer);
	private native static void nativeSetDataPreference(long mapRenderer, int mode);
	private native static void nativeEnableBuilding(long mapRenderer, boolean bOn);
	private native static boolean nativeIsBuildingEnabled(long mapRenderer);
	private native static int nativeGetRenderQuality(long mapRenderer);
	private native static void nativeSetRenderQuality(long mapRenderer, int quality);
	private native static void nativeSetHighestBuildingZoom(long mapRenderer, float zoomLevel);
	private native static float nativeGetHighestBuildingZoom(long mapRenderer);
	private native static FpsCounter   nativeGetFpsCounter(long mapRenderer);
	private native static void nativeSetSkyFactor(long mapRenderer, float fRatioFactor);
	private native static float nativeGetSkyFactor(long mapRenderer);
	private native static int nativeGetSkyBottomPosition(long mapRenderer);
	private native static void nativeEnableBackground(long mapRenderer, boolean bOnOff);
	private native static boolean nativeIsBackgroundEnabled(long mapRenderer);
	private native static void nativeMonitorDataReadiness(long mapRenderer);

	private native static void nativeGlReadPixels(int x, int y, int width, int height, int format, int type);
	private native static void nativeSetClipRect(long mapRenderer, int left, int top, int right, int bottom);
	private native static void nativeRestoreStates();
	private native static void nativeResetBindings();

	private static native void nativeMakeCurrentRenderThread();
}
