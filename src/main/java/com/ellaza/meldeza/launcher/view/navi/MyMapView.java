/*
 * Extends the map view to turn renderer and touch callbacks into MapStatus notifications sent
 * through NaviManager observers. The renderer is a MapController built in createMapRenderer and
 * exposed by getController. mNaviManager is fetched in onSurfaceCreated, and onTouch ignores input
 * until it is set and map initialization has finished. A flag set on POI clicks hides the one
 * center-change notice caused by recentering on that POI. A GestureDetector turns taps, scrolls
 * and flings into touchMap notices unless isInterceptToucnEnvent is set.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.map.Annotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyMapView extends MapView{


	private MapController mapController;
	private NaviManager mNaviManager;
	private MapLoadListener mapLoadListener;
	/**
	 * Cleared by onPoiClicked or setNotifyMapCenterChang(false) to swallow the next center change;
	 * onCameraChanged sets it back to true when it swallows one.
	 */
	private boolean isNotifyMapCenterChang = true;	
	/**
	 * When true, POI clicks and gesture-based touchMap notices are skipped, while the base class
	 * still handles the touch.
	 */
	public boolean isInterceptToucnEnvent;
	
	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, boolean translucent, Rect viewport) {
		super(context, translucent, viewport);
	}

	public MyMapView(Context context, boolean translucent, Rect viewport,
			boolean lockGL) {
		super(context, translucent, viewport, lockGL);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		// Relies on mNaviManager having been assigned in onSurfaceCreated.
		mNaviManager.notifyObservers(MapStatus.onSurfaceChanged, new Point(width, height));
		
	}
	
	

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		mNaviManager = NaviManager.getNaviManager();
		
		// On a surface created before init finishes, the load listener hears loaded and resolution
		// is set from this view's size, so setMapStatuChangeListener must be called first. On
		// later surfaces the expand-view rectangle's left and top each drop by one, e.g. (10,20)
		// becomes (9,19).
		if(!mNaviManager.isMapInitFinish()){
			mapLoadListener.OnMapLoadListener(MapStatus.loaded);
			Commons.setHighResolution(getContext(), getWidth(), getHeight());
		}else{
			Rect newRect = mNaviManager.expandViewRect;
			newRect.left--;
			newRect.top--;
			mNaviManager.expandViewRect = newRect;
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape sets azimuthOffset to 270 when the SDK level is at least 8 and rollAngle is
		// negative, else 90; any other orientation sets 0.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			//横屏
			if(Commons.SDK_INT>=8&&Commons.rollAngle<0){
				Commons.azimuthOffset=270;
			}else{
				Commons.azimuthOffset=90;
			}
		}else{
			//竖屏
			Commons.azimuthOffset = 0;
		}
		
	
	}
	
	//得到地图状态的监听
	public void setMapStatuChangeListener(MapLoadListener mapStatuChange){
			this.mapLoadListener = mapStatuChange;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}
	
	@Override
	public void onCameraChanged(int changeType) {
		// After super, each change bit is tested on its own, so one callback with bits 4, 1 and
		// 0x80 set sends heading, center and zoom notices in that order.
		super.onCameraChanged(changeType);
		
		// 角度变化
		if ((changeType & 4) == 4) {
			mNaviManager.notifyObservers(MapStatus.heading, mapController
					.getHeading());
		}
		// 中心点变化
		if ((changeType & 1) == 1) {
			// Swallowing a change re-arms the flag, so only the first center change after a POI
			// click is hidden.
			if (isNotifyMapCenterChang) {
				mNaviManager.notifyObservers(MapStatus.centerChang, null);
			} else {
				isNotifyMapCenterChang = true;
			}
		}
		// 比例尺变化
		if ((changeType & 0x80) == 0x80) {
			mNaviManager.notifyObservers(MapStatus.zoomChang,
					getMapRenderer().getZoomLevel());
			Log.e("LLLLLLL", "getZoomLevels->"+getMapRenderer().getZoomLevel());
		}
	}

	@Override
	public void onCameraAnimationEnded() {
		super.onCameraAnimationEnded();
		// Zooming is cleared only when the controller reports no animation still running.
		if(!mapController.isInAnimation()){
			mapController.setZooming(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	};
	
	@Override
	protected MapRenderer createMapRenderer(Rect viewport,
			MapRenderer.Listener simpleListener) {
		// If construction throws, the exception is printed and the renderer returned is null,
		// which getController then also returns.
		try {
			mapController = new MapController(viewport, simpleListener, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapController;
		
	}
	 
	public MapController getController() {
		return mapController;
	}
	
	

	@Override
	public void onPoiClicked(String name, Point poiPoint) {
		super.onPoiClicked(name, poiPoint);
		// 地图点击回调
		if(!isInterceptToucnEnvent){
			// Empty names and null points are ignored. The center-change notice is suppressed
			// before recentering, so the move to the POI is not reported as centerChang; a
			// PoiFavorite built from point and name is then sent as onPoiClicked.
			if(name!=null&&!name.equals("")&&null!=poiPoint){
				isNotifyMapCenterChang = false;
				mNaviManager.getMapController().setMapCenter(poiPoint);
				NaviManager.getNaviManager().drawCursorLine();
				PoiFavorite poi = new PoiFavorite(poiPoint);
				poi.name = name;
				mNaviManager.notifyObservers(MapStatus.onPoiClicked,poi);
			}
		}
	}
	
	public void setNotifyMapCenterChang(boolean isNotifyMapCenterChang) {
		this.isNotifyMapCenterChang = isNotifyMapCenterChang;
	}
	
	@Override
	public void onLongPressDown(Point point) {
		super.onLongPressDown(point);
		Log.e("LLL", "onLongPressDown-->"+point);
		if(null!=point){
			mNaviManager.notifyObservers(MapStatus.onLongPressDown,point);
		}
	}

	@Override
	public void onAnnotationClicked(Annotation annotation, int type) {
		super.onAnnotationClicked(annotation, type);
		// Pans to the annotation before notifying, so annotation must be non-null.
		mNaviManager.getMapController().animateTo(annotation.getPosition());
		mNaviManager.notifyObservers(MapStatus.onAnnotationClicked, annotation);
	}

	/**
	 * Runs as a field initializer after the super constructor, so getContext() is already
	 * available.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			// 点按触屏，然后松开，相当于点击事件
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mNaviManager.notifyObservers(MapStatus.touchMap, null);
			return true;
		}
		// 触屏滚动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mNaviManager.notifyObservers(MapStatus.touchMap, null);
		    return true;
		}

		// 快速滑屏，相当于Scroll
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mNaviManager.notifyObservers(MapStatus.touchMap, null);
			// Unlike tap and scroll, the fling result comes from the default listener rather than
			// a forced true.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		// 双击
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
		
	});
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returns true, consuming the touch, while mNaviManager is unset or the map is not ready,
		// so the base class never sees those events.
		boolean flag =true;
		
		//在地图没有初始化完成之前禁止触摸地图
		if(mNaviManager==null||!mNaviManager.isMapInitFinish())return flag;
		
		
		//取消锁图
		NaviManager.getNaviManager().setLockMap(false);
		
		// Any later touch first unlocks the map; the cursor line and gesture detector run only
		// when not intercepting, and the base class handles the touch either way and supplies the
		// result.
		if(!isInterceptToucnEnvent){
			NaviManager.getNaviManager().drawCursorLine(); 
			mGestureDetector.onTouchEvent(event);
		} 
		
		flag = super.onTouch(v, event);
		
		return flag;
	}

	
	/**
	 * Its implementation is passed to setMapStatuChangeListener and receives MapStatus.loaded when
	 * a surface is created before map initialization has finished.
	 */
	public interface MapLoadListener {
		/**地图状态*/
		public void OnMapLoadListener(MapStatus mapStatus);
	}
	
	
	
}
