/*
 * Keeps one shared instance that drives map display, route planning and guidance on top of the
 * navigation session, map controller and TTS layers. init must run first: it binds the map view
 * and its controller, sets this object as the session's event handler, loads styles, sets the
 * first zoom, center and car overlay, and registers GPS and phone-state listeners. Session events
 * arrive in onNaviSessionEvent. It updates route, car-position and waypoint state, then sends
 * MapStatus values to registered observers. Audio focus and call state together decide when the
 * voice player is muted.
 */
package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.map.Annotation;
import com.ellaza.map.Overlay;
import com.ellaza.map.Vector2DF;
import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.GpsTracker;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.TTSManager;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.Eta;
import com.ellaza.navi.ExpandView3;
import com.ellaza.navi.FourServices;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RoutePlan;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.poiquery.PoiTypeManager;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.navi.NaviTTSManager;
import com.ellaza.meldeza.launcher.receive.PhoneReceiver;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.view.MapPage;
import com.ellaza.meldeza.launcher.view.navi.MyMapView;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.RouteBean;
import com.ellaza.meldeza.launcher.view.navi.overlay.CursorLineOverlay;
import com.ellaza.meldeza.launcher.view.navi.overlay.GLAnnotIconInfo;
import com.ellaza.meldeza.launcher.view.navi.overlay.MCarItemizedOverlay;
import com.ellaza.meldeza.launcher.view.navi.overlay.MElectronicEyeOverlay;
import com.ellaza.meldeza.launcher.view.navi.overlay.MMarker;
import com.ellaza.meldeza.launcher.view.navi.overlay.OverLayPoints;
import com.ellaza.meldeza.launcher.view.navi.utils.RouteUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 管理导航相关
 */
public class NaviManager implements NaviSession.EventHandler, MapObservable,
		com.ellaza.meldeza.launcher.receive.PhoneReceiver.DoTelePhonyWorkListener {
	/**
	 * Created eagerly and returned by getNaviManager. The constructor is private, so every caller
	 * shares these fields.
	 */
	private static NaviManager mNaviManager = new NaviManager();
	private Context mContext;
	private ActivityInterface mAif;
	private MyMapView mMapView;
	/**
	 * Controller of mMapView, taken in init. Most map calls below go through it, so they need init
	 * to have run first.
	 */
	private MapController mMapRenderer;
	private NaviSession mNaviSession;
	private MCarItemizedOverlay mMCarItemizedOverlay;
	private boolean isMapInitFinish;
	private boolean isGpsConnected;
	private Eta eta;
	/**
	 * Positions in integer units of degrees times 1E5 (see setLocation and onLocationChanged).
	 * mCarPoint is the real car position; mSimNaviPoint is the last position reported during
	 * simulation.
	 */
	private Point mSimNaviPoint, mCarPoint;
	/**
	 * Screen area that skimRoute and setWorldToRect fit the route into. It stays null until
	 * setRouteRect is called.
	 */
	private Rect mRect;

	private RoutePlan mRoutePlan;
	/**
	 * Starts true. Route success and skimRoute clear it, LockMap sets it again, and drawCursorLine
	 * reads it to decide between clearing and drawing the cursor line.
	 */
	private boolean isLockMap = true;

	private RouteBean mRouteBean;
	private List<RouteBean> mRouteBeans;
	/**
	 * Start and end marker overlays, built in initRoutePlan and refilled by drawRouteLine.
	 */
	private OverLayPoints overlStart, overlEnd;
	private PoiFavorite poiStart, poiEnd;
	private NaviLocation naviLocation;
	private Location mLocation;
	private OverLayPoints pointsOverLay;
	public Rect expandViewRect;
	public int leftDisPlayBoradWidth;
	private MElectronicEyeOverlay mElectronicEyeOverlay;
	private CursorLineOverlay cursorLine;
	private float locationAccuracy;
	private Rect wxGroupRect;// 微信群组那张图所显示的最大区域
	private Rect chargingRect;// 地图渲染器尚未实例化时暂存要显示的区域，在初始化地图引擎之后再画
	/**
	 * startHomeRoutePlan sets exactly one of these flags. planRouteResult consumes and clears it,
	 * so the next routing result goes to the home or company observers instead of the normal route
	 * flow.
	 */
	private boolean isHomeRoutePlan;
	private boolean isComRoutePlan;
	/**
	 * True between session events 21 and 22. Audio focus handling uses it to decide whether to
	 * unmute the player or give focus back.
	 */
	private boolean isPlaying;

	private PoiObj posPoi;
	/**
	 * Waypoints in plan order. The list is kept index-aligned with weyPointAnnotations and with
	 * the waypoints inside mRoutePlan, which remvoeWeyPoint and event 19 rely on.
	 */
	private List<PoiFavorite> WayPoints;
	private List<Annotation> weyPointAnnotations = new ArrayList<Annotation>();
	private boolean isFromMapRoutePlan, isRealNaving;
	private AudioManager mAudioManager;
	private List<MapObserver> mMapObserver = new ArrayList<MapObserver>();
	private boolean reTry;
	private NaviTTSManager naviTTSManager;
	private PhoneReceiver mPhoneReceiver;

	/* 通话状态说明，0 空闲，1 响铃，2 开始通话 */
	private int CALL_STATE = 0;

	private NaviManager() {
	}

	public boolean isMapInitFinish() {
		return isMapInitFinish;
	}

	/**
	 * Handles focus changes while the guidance voice holds focus. On a transient loss, the player
	 * is unmuted if no call is active and voice is playing, and muted while a call rings or is
	 * active. When focus is gained with no voice playing, focus is released again. A permanent
	 * loss is ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (CALL_STATE == 0) {// 来电时，rtk已经做静音处理
					if (isPlaying) {
						setPlayerVolume(false);
					}
				} else {
					setPlayerVolume(true);
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				if (!isPlaying) {
					mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				break;
			}
		}
	};

	public void setMapPage(MapPage mapPage) {
		this.mapPage = mapPage;
	}

	private MapPage mapPage;

	public MapPage getmapPage() {
		return mapPage;
	}

	public boolean isRealNaving() {
		return isRealNaving;
	}

	public boolean isFromMapRoutePlan() {
		return isFromMapRoutePlan;
	}

	public void setFromMapRoutePlan(boolean isFromMapRoutePlan) {
		this.isFromMapRoutePlan = isFromMapRoutePlan;
	}

	private boolean isRouteBoardBackToPioBorad;

	public boolean isRouteBoardBackToPioBorad() {
		return isRouteBoardBackToPioBorad;
	}

	public void setRouteBoardBackToPioBorad(boolean isToPoi) {
		isRouteBoardBackToPioBorad = isToPoi;
	}

	private boolean isRecordHeading;// 是否记录了地图旋转角度
	public float skimPreHeading;// 地图之前旋转的角度

	public MainActivity getMainActivity() {
		return (MainActivity) mContext;
	}

	public void setMainActivity(Context context) {
		this.mContext = context;
	}

	public static NaviManager getNaviManager() {
		return mNaviManager;
	}

	public boolean getreTry() {
		return reTry;
	}

	public void setreTry(boolean b) {
		this.reTry = b;
	}

	/** 接收概略定位的坐标 */
	public void setLocation(Location locaton) {
		// After init, the fix is forwarded to the location helper. Before init, only the car point
		// is updated. Example: longitude 120.123456 becomes 12012345, because the cast truncates.
		if (naviLocation != null) {
			/* 用于让gps位置在真正使用用户最新更新的位置之前使用 */
			naviLocation.onLocationChanged(locaton);
		} else {
			// Reuses the existing Point object when there is one, so any holder of that reference
			// sees the new value.
			if (mCarPoint == null) {
				mCarPoint = new Point((int) (locaton.getLongitude() * 1E5), (int) (locaton.getLatitude() * 1E5));
			} else {
				mCarPoint.set((int) (locaton.getLongitude() * 1E5), (int) (locaton.getLatitude() * 1E5));
			}
		}
	}

	public MapController getMapController() {
		return mMapRenderer;
	}

	/**
	 * The order of steps matters. mMapRenderer must be taken from the view before initNaviSession
	 * loads style sheets through it. initMapParam uses the session for TMC and guidance settings
	 * and creates the car overlay that event 8 reads. The TTS manager and car connection are set
	 * up only on the first call, guarded by isMapInitFinish.
	 */
	public void init(Context context, MyMapView mapView, ActivityInterface aif) {
		mMapView = mapView;
		mAif = aif;
		mMapRenderer = mMapView.getController();
		mContext = context;
		initNaviSession(context);
		initSearch();
		initSearch2();
		initFourServicesSearch();
		initExpandView();
		initMapParam();
		initRoutePlan();
		NaviCore.getVersion();

		naviLocation = new NaviLocation(context);
		cursorLine = new CursorLineOverlay(context);
		mElectronicEyeOverlay = new MElectronicEyeOverlay(mMapRenderer);
		GpsTracker.getInstance().registerGpsTrackerListener(mGPSEventHandler, null);
		if (!isMapInitFinish) {
			isMapInitFinish = true;
			if (naviTTSManager == null) {
				naviTTSManager = new NaviTTSManager(mContext);
			}
			TTSManager.connectCar();
			if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
				connectCar();
			}
		}
		// A stored day/night mode of -1 keeps the mode that initMapParam already chose.
		if (Configs.dayNightMode != (-1)) {
			setMapNightMode(Configs.dayNightMode);
		}
		Logger.setPackage(63);
		IntentFilter intentFilterPhone = new IntentFilter();
		intentFilterPhone.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// A repeated init first unregisters the earlier phone-state receiver, so this manager
		// keeps a single receiver registered on the application context.
		if (mPhoneReceiver != null) {
			mContext.getApplicationContext().unregisterReceiver(mPhoneReceiver);
		}
		mPhoneReceiver = new PhoneReceiver();
		mPhoneReceiver.setTelePhonyWorkListener(this);
		mContext.getApplicationContext().registerReceiver(mPhoneReceiver, intentFilterPhone);
	}

	// 初始化探路画面的区域,init后调引用
	public void setRouteRect(int left, int top, int right, int bottom) {
		// Must be called before skimRoute or setWorldToRect, which pass this rect to
		// fitWorldAreaToRect.
		mRect = new Rect(left, top, right, bottom);
	}

	// 地图收到语音播放结束，重新置为false
	public void resetPCMState() {
		Configs.navi_Brocast = false;
	}

	/** 路线规划相关 */
	private void initRoutePlan() {
		// Creates the one RoutePlan that every plan call reuses. Start, end, rule, avoid flags and
		// waypoints set on it persist between plans until overwritten.
		mRoutePlan = new RoutePlan();
		mRouteBeans = new ArrayList<RouteBean>();
		overlStart = new OverLayPoints(null);
		overlEnd = new OverLayPoints(null);
		WayPoints = new ArrayList<PoiFavorite>();
	}

	public boolean isStartEndAnnotation(Annotation mAnnotation) {
		// Compares by reference against the first marker of each overlay. Returns false while no
		// start marker has been added.
		if (overlStart != null && overlEnd != null && overlStart.mOverlays.size() > 0) {
			if (overlStart.mOverlays.get(0).mAnnot == mAnnotation || overlEnd.mOverlays.get(0).mAnnot == mAnnotation) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public List<PoiFavorite> getWayPoints() {
		return WayPoints;
	}

	/**
	 * The waypoint goes into both the local list and the plan. The route is then re-planned from
	 * the current car point to the existing end poi.
	 */
	public void addWayPoint(PoiFavorite poiFavorite) {
		WayPoints.add(poiFavorite);
		mRoutePlan.addWayPoint(poiFavorite);
		starRoutPlan(poiEnd);
	}

	/**
	 * 设置navisession 相关监听，参数，样式
	 */
	private void initNaviSession(Context context) {
		// With autoTakeRoute off, this class calls takeRoute itself, in startNavi and in the
		// reroute branch of onNaviSessionEvent.
		mNaviSession = NaviSession.getInstance();
		NaviSessionParams nsp = new NaviSessionParams();
		nsp.autoTakeRoute = false;
		nsp.enableOnlineJunctionView = true;
		nsp.modules = 621;
		nsp.useNaviCoreGPS = false;
		// An init failure is only printed, and setup continues with the same session object.
		try {
			mNaviSession.init(context, this, nsp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		eta = new Eta();
		mNaviSession.enableModule(nsp.modules, true);
		mNaviSession.setSignalLostDelay(15000);
		setDataPreference();
		mNaviSession.setSimulationInterval(250);
		// 加载地图样式文件，设置路况更新间隔
		try {
			// Style and TMC setup failures are printed and do not stop init. The small map
			// renderer loads the same style sheet.
			mMapRenderer.loadStyleSheet("map4_style_sheet.json.png");
			mMapRenderer.setTmcRefreshInterval(300000);
			mMapRenderer.enableTmc(UserMsg.getEnableTmc());
			mMapView.getSmallMapRenderer().loadStyleSheet("map4_style_sheet.json.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		NaviCore.setLanguage(0);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// TTS-side focus requests are switched off; focus is requested in setPlayVoies instead.
		TTSManager.enableRequestAudioFocus(false);
		TTSManager.setOnAudioFocusChangeListener(null);
	}

	/**
	 * 离线/在线算路设置
	 */
	public void setDataPreference() {
		// Uses preference 2 when the offline routing setting is on and 3 otherwise. Does nothing
		// before the session exists.
		if (mNaviSession != null) {
			if (UserMsg.getSearchRouteOffline()) {
				mNaviSession.setDataPreference(2);
			} else {
				mNaviSession.setDataPreference(3);
			}
		}
	}

	/**
	 * 设置搜索相关
	 */
	private void initSearch() {
		PoiTypeManager.getInstance();
	}

	/**
	 * 初始化扩展图，设置资源文件，大小
	 * 
	 */
	private void initExpandView() {
		ExpandView3.init();
		// Width and top come from dimension resources and are then scaled; if scaling throws, the
		// unscaled values are kept. The rect spans x from 0 to that width and y from top to the
		// map view's current height.
		leftDisPlayBoradWidth = (int) (mContext.getResources().getDimension(R.dimen.navi_expandview_width));
		int top = (int) (mContext.getResources().getDimension(R.dimen.navi_expandview_top));
		try {
			leftDisPlayBoradWidth = ScaleCalculator.getInstance().scaleWidthOrHeight(leftDisPlayBoradWidth);
			top = ScaleCalculator.getInstance().scaleWidthOrHeight(top);
		} catch (Exception e) {
			e.printStackTrace();
		}
		expandViewRect = new Rect(0, top, leftDisPlayBoradWidth, mMapView.getHeight());
		ExpandView3.loadStyleSheet("ev/v3/expand_view.json.png");
		Log.e("LLL", "initExpandView--000->" + expandViewRect);
	}

	private void initSearch2() {

	}

	private void initFourServicesSearch() {
		try {
			FourServices.getInstance().init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ActivityInterface getActivityInterface() {
		return mAif;
	}

	public Eta getEta() {
		return eta;
	}

	public Rect getRouteRect() {
		return mRect;
	}

	public RouteBean getmRouteBean() {
		return mRouteBean;
	}

	public void setmRouteBean(RouteBean mRouteBean) {
		this.mRouteBean = mRouteBean;
	}

	public void clearElectronicEyeOverlay() {
		mElectronicEyeOverlay.clear();
	}

	public MElectronicEyeOverlay getElectronicEyeOverlay() {
		return mElectronicEyeOverlay;
	}

	public void drawRouteLine() {
		if (WayPoints.size() > 0) {
			addWeyPointsOverLay();
		}
		// Icon ids 2002 and 2003 are used for start and end. addOverlay skips a null poi, so that
		// overlay keeps whatever it already held.
		addOverlay(overlStart, poiStart, 2002);
		addOverlay(overlEnd, poiEnd, 2003);
	}

	/**
	 * Builds one marker anchored at (0.4, 1.0) of the icon and replaces the overlay's contents
	 * with it.
	 */
	private void addOverlay(OverLayPoints overlay, PoiFavorite poi, int icon) {
		if (poi != null) {
			GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
			mIconInfo.iconId = icon;
			mIconInfo.iconPvoit = new PointF(0.4f, 1.0f);
			MMarker mOverlayItem = new MMarker(poi, mIconInfo);
			overlay.clean();
			overlay.addOverlay(mOverlayItem);
		}
	}

	@Override
	public void onNaviSessionEvent(int eventType, Object obj) {
		// Dispatches session events by numeric code. Branches 1 to 33 are labelled by the comments
		// inside them.
		switch (eventType) {
		case 1:
			// 开始算路
			if (!isHomeRoutePlan && isComRoutePlan) {

			}
			break;
		case 3:
			// 算路成功
			isLockMap = false;
			mapPage.hideMapProgress();
			// Any route the session is already following is dropped before the new result is
			// handled.
			if (mNaviSession.getRoute() != null) {
				mNaviSession.removeRoute();
			}
			// planRouteResult returns true when a home or company quick plan consumed this result.
			// Only otherwise is it treated as a user route: observers get routed, the end poi goes
			// into history, and the saved exit flag is set to false.
			if (!planRouteResult(obj)) {
				notifyObservers(MapStatus.routed, obj);
				insertHistoryDest();
				UserMsg.saveExitNaviRoute(false);
			}
			break;
		case 4:
			// 重新算路成功
			RouteBase mRouteBase = (RouteBase) obj;
			// Replaces all alternatives with the single new route, which also becomes mRouteBean.
			mRouteBeans.clear();
			RouteBean routeBean = new RouteBean();
			routeBean.routeBase = mRouteBase;
			mRouteBeans.add(routeBean);

			overlStart.clean();
			overlEnd.clean();
			// The start poi moves to the first shape point of the new route before the markers are
			// redrawn.
			if (poiStart != null) {
				poiStart.pos = routeBean.routeBase.getFirstShapePoint();
			}
			drawRouteLine();
			mNaviSession.takeRoute(mRouteBase);
			mRouteBean = mRouteBeans.get(0);
			RouteUtil.showRoute(routeBean);
			notifyObservers(MapStatus.reRouted, obj);
			break;
		// On failure, planRouteResult(null) lets a pending home or company plan report null. Only
		// a normal plan hides progress and shows the failure toast.
		case 5:
			// 算路失败
			if (!planRouteResult(null)) {
				RouterErrorInfo errInfo = (RouterErrorInfo) obj;
				Log.e("LLL", "算路失败--errCode->" + errInfo.errCode);
				mapPage.hideMapProgress();
				mapPage.showMapPageToast("主人，算路失败，请检查网络\n或下载起终点位置相关的所有城市数据进行重试");
			}
			break;
		case 7:
			// 到达目的地
			notifyObservers(MapStatus.destArrived, poiEnd);
			break;
		case 8:
			// 定位点更新
			// 获取当前位置
			if (mMCarItemizedOverlay.isRunCarGPS()) {
				// Applied only while the car overlay follows GPS. Real and simulated positions go
				// to separate fields, so LockMap can center on the simulated car without losing
				// the real one.
				NaviSessionData data = (NaviSessionData) obj;
				if (!mNaviSession.isInSimulation()) {
					mCarPoint = data.carPos;
				} else {
					mSimNaviPoint = data.carPos;
				}
				notifyObservers(MapStatus.naviDataChange, data);
			}
			break;
		case 16:
			// 模拟导航开始
			OutCallNaviManager.sendStartNavi(mContext);
			notifyObservers(MapStatus.startSimNavi, null);
			break;
		case 17:
			// 模拟导航停止
			mMapRenderer.setMapCenter(mCarPoint);
			// Before this step the map has been recentered on the real car. Guidance is paused if
			// it is not already, and the route is removed.
			if (!mNaviSession.isNaviPaused()) {
				mNaviSession.pauseNavi();
			}
			mNaviSession.removeRoute();
			// When isStopSimRecoveryUI is false, observers are not told this time and the flag is
			// set back to true, so the next stop notifies them.
			if (mapPage.isStopSimRecoveryUI()) {
				notifyObservers(MapStatus.stopSimNavi, null);
			} else {
				mapPage.setIsStopSimRecoveryUI(true);
			}
			OutCallNaviManager.sendStopNavi(mContext);
			break;
		case 19:
			// 到达途径点
			int index = (Integer) obj;
			// Index 0 and index 1 get their own icons (2011, 2012), and every later index shares
			// 2013. This mirrors 2021 to 2023 in addWeyPointsOverLay. The index must exist in
			// weyPointAnnotations, which drawRouteLine fills.
			if (WayPoints.size() > 0) {
				int iconid;
				if (index == 0) {
					iconid = 2011;
				} else if (index == 1) {
					iconid = 2012;
				} else {
					iconid = 2013;
				}
				weyPointAnnotations.get(index).setIcon(iconid, new Vector2DF(0.5f, 1.0f));
			}
			break;
		case 21:
			// Voice start and end events keep isPlaying in step, request or abandon audio focus,
			// and forward a begin or end command.
			isPlaying = true;
			setPlayVoies(true);
			OutCallNaviManager.sendCommadData(mContext, "naviPlaySoundBegin");
			break;
		case 22:
			isPlaying = false;
			setPlayVoies(false);
			OutCallNaviManager.sendCommadData(mContext, "naviPlaySoundEnd");
			break;
		case 23:
			// TMC 请求算路
			notifyObservers(MapStatus.newTmcRoute, obj);
			break;
		case 27:
			// 大图箭头信息更新
			RouteUtil.updataArrow(obj);
			break;
		case 28:
			// 大图箭头信息删除
			RouteUtil.deleteArrow();
			break;
		case 31:
			// 显示车道线
			notifyObservers(MapStatus.naviLaneShow, obj);
			break;
		case 32:
			// 关闭车道线
			notifyObservers(MapStatus.naviLaneClose, obj);
			break;
		case 33:
			// 全程路况信息更新
			notifyObservers(MapStatus.routeTmcUpdated, obj);
			break;
		}
	}

	public MyMapView getMapView() {
		return mMapView;
	}

	/**
	 * 获得地图是否处于锁定
	 * 
	 * @return
	 */
	public boolean isLockMap() {
		return isLockMap;
	}

	public void setLockMap(boolean isLockMap) {
		this.isLockMap = isLockMap;
	}

	public boolean isRouteExist() {
		return mRouteBean != null;
	}

	public boolean isGpsLocationed() {
		return isGpsConnected;
	}

	/**
	 * Tracker event 0 marks GPS connected and event 1 marks it disconnected; each change is
	 * broadcast. onLocationChanged then reads isGpsConnected.
	 */
	private GpsTracker.GPSEventHandler mGPSEventHandler = new GpsTracker.GPSEventHandler() {

		@Override
		public void onGPSEvent(int eventType, Object data) {
			switch (eventType) {
			case 0:
				isGpsConnected = true;
				notifyObservers(MapStatus.gpsConnected, null);
				break;
			case 1:
				isGpsConnected = false;
				notifyObservers(MapStatus.gpsDisConnected, null);
				break;
			}
		}
	};

	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	private boolean hasSpeed;

	/**
	 * 获得两点之间的直线距离
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public int getDistance(PoiFavorite from, PoiFavorite to) {
		// Delegates to the Point overload using each poi's pos, so neither argument may be null.
		return getDistance(from.pos, to.pos);

	}

	/**
	 * 判断是否正在算路
	 * 
	 * @return
	 */
	public boolean isPlanRouting() {
		return mNaviSession.isRouting();
	}

	/**
	 * 取消算路
	 */
	public void canclePlanRouting() {
		mNaviSession.cancelRouting();
	}

	/**
	 * 获得两点之间的直线距离
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public int getDistance(Point from, Point to) {
		return NaviCoreUtil.distance(from, to);

	}

	public void setAutoMapNightMode() {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		int hour = date.getHours();
		int minute = date.getMinutes();
		// Minute of day from the local clock. Example: 12:00 gives 720.
		int minuteOfDay = hour * 60 + minute;
		int sunTime = 0, sunTime2 = 0;
		DateTime[] dateTime = getSunriseSunsetTimeOfDay(mCarPoint);
		// Sun times are shifted by the constants shown. Example: a first entry of 22:10 gives
		// (22+8-24)*60+10 = 370, and a second entry of 10:30 gives (10+8)*60+30 = 1110. At 720,
		// which lies strictly between them, the day style is chosen.
		sunTime = (dateTime[0].hours + 8 - 24) * 60 + dateTime[0].minutes;
		sunTime2 = (dateTime[1].hours + 8) * 60 + dateTime[1].minutes;
		// With a route the navigation style classes are used, otherwise the plain ones. A class is
		// set only when the current one differs.
		if (isRouteExist()) {
			if (minuteOfDay > sunTime && minuteOfDay < sunTime2) {
				if (!mMapRenderer.getStyleClass().equals("navigation")) {
					setMapNaviNightMode(1);
				}
			} else {
				if (!mMapRenderer.getStyleClass().equals("night_navigation")) {
					setMapNaviNightMode(2);
				}
			}
		} else {
			if (minuteOfDay > sunTime && minuteOfDay < sunTime2) {
				if (!mMapRenderer.getStyleClass().equals("DEFAULT")) {
					setMapNightMode(1);
				}
			} else {
				if (!mMapRenderer.getStyleClass().equals("night")) {
					setMapNightMode(2);
				}
			}
		}
	}

	/**
	 * Values other than 1 (day) and 2 (night) change nothing.
	 */
	public void setMapNightMode(int i) {// 切换日夜模式样式
		switch (i) {
		case 1:// 1表示日间模式
			mMapRenderer.setStyleClass("DEFAULT");

			break;
		case 2:// 2表示夜间模式
			mMapRenderer.setStyleClass("night");

			break;
		}
	}

	/**
	 * Also switches the small map and the expand-view class, so all three follow the same day or
	 * night scheme.
	 */
	public void setMapNaviNightMode(int i) {// 切换日夜模式样式
		switch (i) {
		case 1:// 1表示日间模式
			mMapRenderer.setStyleClass("navigation");
			mMapView.getSmallMapRenderer().setStyleClass("route_browse");
			ExpandView3.selectClass("expandviewDay");
			break;
		case 2:// 2表示夜间模式
			mMapRenderer.setStyleClass("night_navigation");
			mMapView.getSmallMapRenderer().setStyleClass("night_route_browse");
			ExpandView3.selectClass("expandviewNight");
			break;
		}
	}

	/**
	 * 初始化地图参数
	 */
	public void initMapParam() {
		// 设置放大等级
		int zoomLevel = UserMsg.getMapZoomLevel();
		// Clamps the stored zoom into 11..13, and a non-positive value falls back to 10. Example:
		// 15 becomes 13, 12 stays 12, 5 becomes 11, and 0 becomes 10.
		if (zoomLevel > 0) {
			if (zoomLevel >= 13)
				mMapRenderer.setZoomLevel(13);
			else if (zoomLevel < 13 && zoomLevel >= 11) {
				mMapRenderer.setZoomLevel(zoomLevel);
			} else
				mMapRenderer.setZoomLevel(11);
		} else {
			mMapRenderer.setZoomLevel(10);
		}
		mMapRenderer.setOffCenterRatio(0, 0);

		// 设置中心点中心
		if (mCarPoint == null)
			mCarPoint = UserMsg.getMyCarPosition();
		// Uses a fix received before init when there is one, otherwise the stored car position.
		mMapRenderer.setMapCenter(mCarPoint);
		// 初始位置标志
		mMCarItemizedOverlay = new MCarItemizedOverlay(mContext);
		mMCarItemizedOverlay.setCarImage(false);
		// 初始电子眼语音
		setEyeSpeker(UserMsg.getEyeSpekerEnable());
		setTmcSpeker(UserMsg.getTmcSpekerEnable());
		// 设置地图的日夜模式
		if (UserMsg.getMapNightMode() == 3) {
			// Mode 3 switches by sun times; onLocationChanged repeats this check on every fix.
			setAutoMapNightMode();
		} else {
			setMapNightMode(UserMsg.getMapNightMode());
		}
		setSpeakMode(UserMsg.getSpekerMode());
		mMCarItemizedOverlay.setNaviType(0);
		// 设置地图显示
		mMapView.setSmallViewVisiable(false);
		Drawable mPoiBg = this.mContext.getResources().getDrawable(R.drawable.navi_map_bubble);
		// The bounds are shifted up by the bubble's full height, so the drawable's bottom edge
		// sits on the anchor point.
		mPoiBg.setBounds(0, -mPoiBg.getIntrinsicHeight(), mPoiBg.getIntrinsicWidth(), 0);
		pointsOverLay = new OverLayPoints(mPoiBg);
	}

	public OverLayPoints getPointsOverLay() {
		return pointsOverLay;
	}

	/**
	 * 锁定地图
	 */
	public void LockMap(boolean isNotifyLockMap) {
		isLockMap = true;
		// Centers on the simulated car only during simulation once a simulated position has
		// arrived; otherwise on the real car. Because isLockMap is now true, drawCursorLine clears
		// the cursor line.
		if (mNaviSession.isInSimulation() && mSimNaviPoint != null) {
			mMapRenderer.setMapCenter(mSimNaviPoint);
		} else {
			mMapRenderer.setMapCenter(mCarPoint);
		}
		drawCursorLine();
		if (isNotifyLockMap) {
			notifyObservers(MapStatus.lockMap, true);
		}
	}

	/**
	 * 
	 * 添加覆盖
	 */
	public void addOverlay(Overlay mOverlay) {
		mMapRenderer.addOverlay(mOverlay);
	}

	/**
	 * 
	 * 移除覆盖
	 */
	public void removeOverlay(Overlay mOverlay) {
		mMapRenderer.removeOverlay(mOverlay);
	}

	/**
	 * 根据当前定位返回城市城市id
	 * 
	 * @return
	 */
	public int getCityCodeByPoint(Point pt) {
		return WorldManager.getInstance().getPedIdByPosition(pt);
	}

	/**
	 * 根据当前定位返回城市名称
	 * 
	 * @return
	 */
	public String getRegionByPoint(Point pt) {
		return WorldManager.getInstance().getRegionNameByPosition(pt, 8);
	}

	/**
	 * 开始算路
	 */
	public void starRoutPlan(PoiFavorite endPoiFavorite) {
		// The start is the current car point. Start and end are kept in fields for redrawing
		// markers and for history.
		PoiFavorite poiStart = new PoiFavorite(mCarPoint);
		this.poiStart = poiStart;
		this.poiEnd = endPoiFavorite;
		mRoutePlan.setStartPoint(poiStart);
		mRoutePlan.setEndPoint(endPoiFavorite);
		// With the congestion option on, preference 3 is forced regardless of the offline setting;
		// otherwise setDataPreference applies the stored choice.
		if (UserMsg.getCongestion())
			mNaviSession.setDataPreference(3);
		else
			setDataPreference();
		mRoutePlan.setUseTmc(UserMsg.getCongestion());
		mRoutePlan.setRule(UserMsg.getRule());
		// Avoid flags are rebuilt from the settings on every plan; see setRouteRule.
		setRouteRule(UserMsg.getHighSpeed(), UserMsg.getFerry());
		// An in-flight plan is cancelled and the home and company flags cleared, so its result is
		// not taken for a quick plan.
		if (mNaviSession.isRouting()) {
			isHomeRoutePlan = false;
			isComRoutePlan = false;
			mNaviSession.cancelRouting();
		}
		mapPage.showMapProgress("路线计算中,请稍候...");
		// The progress stays visible until event 3 or 5 hides it.
		mNaviSession.startRoute(mRoutePlan, 2);
	}

	public void setRoutePlanStartP(PoiFavorite poiStart, PoiFavorite poiEnd) {
		this.poiStart = poiStart;
		this.poiEnd = poiEnd;
	}

	public PoiFavorite getPoiStart() {
		return poiStart;
	}

	public PoiFavorite getRouteEndPoi() {
		return poiEnd;
	}

	public NaviSession getmNaviSession() {
		return mNaviSession;
	}

	/**
	 * 定位坐标回调
	 */
	public void onLocationChanged(Location location) {
		mLocation = location;
		// A fix counts as GPS only when its provider name matches the GPS provider; any other
		// provider is treated as a network fix.
		boolean isGpsLoc = LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider());
		boolean bFirstLocation = false;
		// The first fix creates posPoi and marks itself as the first location.
		if (posPoi == null) {
			posPoi = new PoiObj();
			bFirstLocation = true;
		}
		locationAccuracy = location.getAccuracy();
		Point p = new Point((int) (location.getLongitude() * 1E5), (int) (location.getLatitude() * 1E5));
		// Network fixes move the shown point only while GPS is not connected, so they do not
		// override GPS positions.
		if (isGpsLoc || !isGpsLocationed()) {
			posPoi.setShowPoint(p);
		}
		// Network fixes read city and address from extras, which must be present on that path. GPS
		// fixes clear name and address.
		if (!isGpsLoc && !isGpsLocationed()) {
			posPoi.setCity(location.getExtras().getString("city"));
			posPoi.setName(location.getExtras().getString("address"));
			posPoi.setAddress(location.getExtras().getString("address"));
		}
		if (isGpsLoc) {
			posPoi.setName("");
			posPoi.setAddress("");
		}
		// The car point is taken from the first fix only while no route exists; later fixes do not
		// change mCarPoint here.
		if (bFirstLocation && !isRouteExist()) {
			mCarPoint = p;
			mMCarItemizedOverlay.setCarPoint(mCarPoint);
			notifyObservers(MapStatus.firstLocation, null);
		}
		if (!isLockMap() && !isRouteExist()) {
			drawCursorLine();
		}
		hasSpeed = !hasSpeed && location.hasSpeed() && location.getSpeed() > 3;
		if (UserMsg.getMapNightMode() == 3) {// 自动切换日夜模式
			setAutoMapNightMode();
		}
		// While setWxGroupNaviNeedLocation has turned this on, every fix is also sent to
		// observers.
		if(isWxGroupNaviNeedLocation){
			notifyObservers(MapStatus.wxGroupNavi, location);
		}
	}
	
	private boolean isWxGroupNaviNeedLocation;
	
	public void setWxGroupNaviNeedLocation(boolean isNeed){
		isWxGroupNaviNeedLocation=isNeed;
	}
	/**
	 * 得到一天中日出日落时间
	 * 
	 * @param pos
	 * @return
	 */
	public DateTime[] getSunriseSunsetTimeOfDay(Point pos) {
		// Times for the current date at pos. setAutoMapNightMode uses entry 0 as the lower bound
		// and entry 1 as the upper bound.
		return NaviCoreUtil.getSunriseSunsetTimeOfDay(new DateTime(), pos);
	}

	/**
	 * 高精坐标加密 crypt coordinates (GPS-coordinate -> encrypted GPS-coordinate)
	 * 
	 * @param pt
	 *            the coordinate before encrypt
	 * @return the coordinate after encrypt
	 */
	public Point getMapPoint(Point pt) {
		return NaviCoreUtil.encryptPoint(pt);
	}

	public MCarItemizedOverlay getMCarItemizedOverlay() {
		return mMCarItemizedOverlay;
	}

	// 是否开启声音
	public void enableSound(boolean enable) {
		// Enabling wakes the TTS engine; disabling drops queued PCM data. The TTS manager is told
		// in both cases when it exists.
		mNaviSession.enableSound(enable);
		if (enable) {
			notifyEngine();
		} else {
			if (naviTTSManager != null) {
				naviTTSManager.clearPcmData();
			}
		}
		if (naviTTSManager != null) {
			naviTTSManager.enableSound(enable);
		}
	}

	public List<RouteBean> getRoutes() {
		return mRouteBeans;
	}

	public void drawCursorLine() {
		// A locked map removes the line and an unlocked map draws it. Does nothing before init
		// creates cursorLine.
		if (cursorLine != null) {
			if (isLockMap) {
				cursorLine.clean();
			} else {
				cursorLine.drawLine();
			}
		}
	}

	public float getLocationAccuracy() {
		return locationAccuracy;
	}

	/** 设置车的位置 */
	public void setCarPoint(Point point) {
		mCarPoint = point;
	}

	/** 获取当前车的位置 */
	public Point getCarPoint() {
		// Falls back to the stored position, which appEndSaveNaviData writes on exit.
		if (mCarPoint == null) {
			mCarPoint = UserMsg.getMyCarPosition();
		}
		return mCarPoint;
	}

	/** 获取模拟导航中车的位置 */
	public Point getCarSimPoint() {
		return mSimNaviPoint;
	}

	/**
	 * 停止导航 重新设置路线
	 */
	public void reSetRoute() {
		// Clears the route but keeps poiStart, poiEnd, the WayPoints list and its map annotations;
		// only the plan's waypoints are removed. removeRoute below clears those too.
		if (mNaviSession.isInSimulation()) {
			mNaviSession.pauseSimulation();
		}
		overlStart.clean();
		overlEnd.clean();
		pointsOverLay.clean();
		mNaviSession.removeRoute();
		mRoutePlan.removeAllWayPoint();
		mRouteBean = null;
		RouteUtil.clearRouteOverLay();
		isRealNaving = false;
		// A paused guidance state is resumed, so the next route does not start paused.
		if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
		}
		OutCallNaviManager.sendStopNavi(mContext);
		getNaviManager().notifyObservers(MapStatus.deletRoute, null);
		UserMsg.saveExitNaviRoute(true);// 清空历史路线
	}

	/**
	 * 停止导航
	 */
	public void removeRoute() {
		if (mNaviSession.isInSimulation()) {
			mNaviSession.pauseSimulation();
		}
		overlStart.clean();
		overlEnd.clean();
		// Unlike reSetRoute, this clears the start and end pois and all waypoint state.
		poiStart = null;
		poiEnd = null;
		pointsOverLay.clean();
		WayPoints.clear();
		clearWeyPoints();
		mNaviSession.removeRoute();
		mRoutePlan.removeAllWayPoint();
		mRouteBean = null;
		RouteUtil.clearRouteOverLay();
		isRealNaving = false;
		if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
		}
		OutCallNaviManager.sendStopNavi(mContext);
		getNaviManager().notifyObservers(MapStatus.deletRoute, null);
		UserMsg.saveExitNaviRoute(true);// 清空历史路线
	}

	public void stopNavi() {
		// Records the usage statistic and removes the route only while a route exists, so repeated
		// calls do nothing.
		if (isRouteExist()) {
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_Navigation_Time", false,
					System.currentTimeMillis());
			removeRoute();
		}
	}

	/**
	 * 是模拟导航嘛？
	 * 
	 * @return
	 */
	public boolean isSimNavi() {
		if (mNaviSession == null) {
			return false;
		}
		return mNaviSession.isInSimulation();
	}

	/**
	 * 开始导航
	 */
	public void startNavi() {
		OutCallNaviManager.sendStartNavi(mContext);
		// A paused session is resumed and its old route dropped before the current one is taken.
		// mRouteBean must be non-null here.
		if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
			mNaviSession.removeRoute();
		}
		mAif.popCurrentPage();
		isRealNaving = true;
		notifyObservers(MapStatus.startNavi, null);
		RouteUtil.showRoute(mRouteBean);
		mNaviSession.takeRoute(mRouteBean.routeBase);
		mRouteBean.routeBase.enableTmcColors(true);
		// Recenters on the car, clears the cursor line and notifies observers with lockMap.
		LockMap(true);
		isFromMapRoutePlan = false;
		isRouteBoardBackToPioBorad = false;
	}

	public void setTmcSpeker(boolean enable) {
		// Toggles session module 64 to match the TMC speech setting.
		mNaviSession.enableModule(64, enable);
	}

	// 设置是否开启电子眼语音播报
	public void setEyeSpeker(boolean enable) {
		CameraSystem.enableVoice(enable);
	}

	// 设置电子眼播报模式
	public void setSpeakMode(int mode) {
		// The guidance mode passes through unchanged. The camera filter maps 2 to 3, 1 to 2 and 0
		// to 0; any other mode leaves the filter as it was.
		mNaviSession.setGuidanceMode(mode);
		// 全程
		if (mode == 2) {
			CameraSystem.setFilterMode(3);
		}
		// 高速
		if (mode == 1) {
			CameraSystem.setFilterMode(2);
		}
		// 关闭
		if (mode == 0) {
			CameraSystem.setFilterMode(0);
		}
	}

	public void setNaviSpeaker(String str) {
		if (naviTTSManager != null) {
			naviTTSManager.speakText(str);
		}
	}

	/**
	 * 开始步行导航
	 */
	public void startWalkRoute(PoiFavorite endPoi) {
		// Reuses the shared plan with rule 4, which isWalkRoute checks. Avoid and TMC settings
		// from the previous plan stay on it, and no progress is shown.
		poiStart = new PoiFavorite(mCarPoint);
		poiEnd = endPoi;
		mRoutePlan.setStartPoint(poiStart);
		mRoutePlan.setEndPoint(poiEnd);
		mRoutePlan.setRule(4);
		mNaviSession.startRoute(mRoutePlan, 2);
	}

	public boolean isWalkRoute() {
		return mRoutePlan.getRule() == 4;
	}

	public void takeNewTmcRoute(RouteBase mTmcRoute) {
		// Sends the route through the reroute branch (event 4), so it is drawn and taken the same
		// way.
		onNaviSessionEvent(4, mTmcRoute);
	}

	/**
	 * 重置地图旋转
	 */
	public void resetMapHeading() {
		// Restores the heading that skimRoute saved, once. Later calls do nothing until skimRoute
		// records a heading again.
		if (isRecordHeading) {
			mMapRenderer.setHeading(skimPreHeading);
			isRecordHeading = false;
		}
	}

	/**
	 * 探路画面
	 */
	public void skimRoute(boolean isNotify) {
		// Does nothing without a route. Otherwise it saves the heading for resetMapHeading, turns
		// the map north-up at elevation 90 and shifts the center by ratio 0.18.
		if (mRouteBean == null || mRouteBean.routeBase == null)
			return;
		isLockMap = false;
		skimPreHeading = mMapRenderer.getHeading();
		isRecordHeading = true;
		mMapRenderer.setHeading(0.0f);

		mMapRenderer.setElevation(90.0f);
		mMapRenderer.setOffCenterRatio(0.18f, 0.0f);

		mMCarItemizedOverlay.setNeedRecordZoomLevel(true);
		Rect mCurrentRect = null;
		// A rect set by setSkimWxGroupRoute takes priority over the route bounding box until it is
		// set back to null.
		if (wxGroupRect != null) {
			mCurrentRect = wxGroupRect;
		} else {
			mCurrentRect = getRouteBoundingBox();
		}
		mMapRenderer.fitWorldAreaToRect(mCurrentRect, mRect);
		Point p = getRouteCenter(mCurrentRect);
		// Center-change notification from the view is switched off before the map is recentered.
		mMapView.setNotifyMapCenterChang(false);
		mMapRenderer.setMapCenter(p);
		if (isNotify) {
			notifyObservers(MapStatus.skimRoute, null);
		} else {
			// Without notify, the record-zoom flag set above is turned off again.
			mMCarItemizedOverlay.setNeedRecordZoomLevel(false);
		}
	}

	/**
	 * 将地图显示区域适配到给定范围
	 * 
	 * @param rect
	 */
	public void setWorldToRect(Rect rect) {
		// Before the controller exists, the rect is stored in chargingRect and reTry is set, so a
		// caller can check getreTry and apply it later.
		if (mMapRenderer != null) {
			mMapRenderer.fitWorldAreaToRect(rect, mRect);
			chargingRect = null;
		} else {
			reTry = true;
			chargingRect = rect;
		}
	}

	public Rect getRouteBoundingBox() {
		if (mRouteBean == null || mRouteBean.routeBase == null)
			return null;
		return mRouteBean.routeBase.getBoundingBox();
	}

	/**
	 * 根据所传顶的Rect,返回其中心点
	 * 
	 * @param rect
	 * @return
	 */
	public Point getRouteCenter(Rect rect) {
		if (mRouteBean == null || mRouteBean.routeBase == null)
			return null;
		// Returns null without a route even though a rect is passed in. Bottom is used as north
		// and top as south; east and west are converted with 3 and north and south with 2.
		double east = RouteUtil.intToDouble(rect.right, 3);
		double north = RouteUtil.intToDouble(rect.bottom, 2);
		double west = RouteUtil.intToDouble(rect.left, 3);
		double south = RouteUtil.intToDouble(rect.top, 2);
		return RouteUtil.getCenter(south, west, north, east);
	}

	public void setSkimWxGroupRoute(Rect wxGroupRect2) {
		wxGroupRect = wxGroupRect2;
	}

	/**
	 * 设置路线规则
	 * 
	 * @param roadType
	 *            是否避开高速道路
	 * @param sailingRoute
	 *            轮渡
	 */
	public void setRouteRule(boolean roadType, boolean sailingRoute) {
		// Flags are reset and then ORed: 0x10 for roadType and 4 for sailingRoute. Both true gives
		// 0x14 (20); both false gives 0.
		mRoutePlan.setAvoidRoadType(0);
		if (roadType) {
			mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType() | 0x10);
		}
		if (sailingRoute) {
			// 不走轮渡
			mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType() | 4);
		}
	}

	public void startHomeRoutePlan(PoiFavorite homeOrComPoi, boolean isHome) {
		// Cancels any routing first. This path shows no progress and always uses TMC with data
		// preference 3.
		if (mNaviSession.isRouting()) {
			mNaviSession.cancelRouting();
		}
		if (isHome) {
			isHomeRoutePlan = true;
			isComRoutePlan = false;
		} else {
			isHomeRoutePlan = false;
			isComRoutePlan = true;
		}
		PoiFavorite poiStart = new PoiFavorite(getCarPoint());
		mRoutePlan.setStartPoint(poiStart);
		mRoutePlan.setEndPoint(homeOrComPoi);
		mRoutePlan.setUseTmc(true);
		mNaviSession.setDataPreference(3);
		mNaviSession.startRoute(mRoutePlan, 2);
	}

	/**
	 * 规划完成回调，分别处理 首页一键回家和公司
	 */
	private boolean planRouteResult(Object obj) {
		// While another plan is running, the result is not treated as a quick plan. A flag is
		// cleared on use, so exactly one result reaches planRouteHome or planRouteCom.
		if (mNaviSession.isRouting())
			return false;
		if (isHomeRoutePlan) {
			isHomeRoutePlan = false;
			notifyObservers(MapStatus.planRouteHome, obj);
			return true;
		} else if (isComRoutePlan) {
			isComRoutePlan = false;
			notifyObservers(MapStatus.planRouteCom, obj);
			return true;
		} else {
			return false;
		}
	}

	public List<Annotation> getWeyPointAnnotations() {
		return weyPointAnnotations;
	}

	public void remvoeWeyPoint(int index) {
		// Removes the same index from the map, weyPointAnnotations, WayPoints and the plan,
		// keeping all of them aligned, then re-plans to the same end.
		getMapController().removeAnnotation(weyPointAnnotations.get(index));
		weyPointAnnotations.remove(index);
		WayPoints.remove(index);
		mRoutePlan.removeWayPoint(index);
		starRoutPlan(poiEnd);
	}

	// 添加点的图片
	public void addPointOverLay(Point p) {
		// Shows a single marker with an empty name and no detail tip, replacing any earlier
		// points.
		GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
		mIconInfo.iconId = 2001;
		PoiFavorite poiFavorite = new PoiFavorite(p);
		poiFavorite.name = "";
		MMarker mOverlayItem = new MMarker(poiFavorite, mIconInfo);
		mOverlayItem.mIsDetailTip = false; // 是否显示tip
		mNaviManager.getPointsOverLay().clean();
		mNaviManager.getPointsOverLay().addOverlay(mOverlayItem);
	}

	/**
	 * 清理途径点
	 */
	public void clearWeyPoints() {
		// Removes each annotation from the map before emptying the list.
		for (Annotation annotation : weyPointAnnotations) {
			mNaviManager.getMapController().removeAnnotation(annotation);
		}
		weyPointAnnotations.clear();
	}

	/** 添加途径点图标样式 */
	private void addWeyPointsOverLay() {
		// Clears first, so repeated drawRouteLine calls do not stack annotations. The first two
		// waypoints get 2021 and 2022 and the rest 2023, anchored at bottom center.
		clearWeyPoints();
		for (int i = 0; i < WayPoints.size(); i++) {
			int iconid;
			if (i == 0)
				iconid = 2021;
			else if (i == 1)
				iconid = 2022;
			else
				iconid = 2023;
			Annotation mAnnotChild = new Annotation(2, WayPoints.get(i).pos,
					iconid, new Vector2DF(0.5f, 1.0f));
			mNaviManager.getMapController().addAnnotation(mAnnotChild);
			weyPointAnnotations.add(mAnnotChild);
		}
	}

	/**
	 * Replaces earlier markers with one marker per poi, placed at each poi's show point.
	 */
	public void addPointOverLays(List<PoiObj> poiList) {
		mNaviManager.getPointsOverLay().clean();
		for (int i = 0; i < poiList.size(); i++) {
			GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
			mIconInfo.iconId = 2001;
			PoiFavorite poiFavorite = new PoiFavorite(poiList.get(i).getShowPoint());
			poiFavorite.name = "";
			MMarker mOverlayItem = new MMarker(poiFavorite, mIconInfo);
			mOverlayItem.mIsDetailTip = false; // 是否显示tip
			mNaviManager.getPointsOverLay().addOverlay(mOverlayItem);
		}
	}

	private void insertHistoryDest() {
		// Updates an existing history entry, otherwise adds one. Does nothing when no end is set.
		if (poiEnd != null) {
			if (UserMsg.hasHisDestByPoi(poiEnd)) {
				UserMsg.updateDestPoi(poiEnd);
			} else {
				UserMsg.addHisDest(poiEnd);
			}
		}
	}

	/**
	 * 设置音频
	 */
	public void setPlayVoies(boolean flag) {
		if (flag) {
			// Requests transient, duck-capable focus on the music stream. During a call the player
			// is muted while voice plays; releasing focus leaves the volume unchanged.
			mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			if (CALL_STATE != 0) {
				/* 通话中播报导航语音时静音播放器 */
				setPlayerVolume(true);
			}
		} else {
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
	}

	/**
	 * Volume 0 on both channels mutes and 1 restores. The method is synchronized on the manager
	 * instance.
	 */
	private synchronized void setPlayerVolume(boolean isMute) {
		if (isMute) {
			TTSManager.setPlayerVolume(0.0f, 0.0f);
		} else {
			TTSManager.setPlayerVolume(1.0f, 1.0f);
		}

	}

	/**
	 * 通知观察者导航状态变化
	 */
	@Override
	public void notifyObservers(MapStatus mPoiStatus, Object mPoi) {
		// Observers are called in list order on the calling thread.
		for (int i = 0; i < mMapObserver.size(); i++) {
			mMapObserver.get(i).updata(mPoiStatus, mPoi);
		}
	}

	public List<MapObserver> getObserverContener() {
		return mMapObserver;
	}

	@Override
	public void addObserver(MapObserver mMapObserver) {
		// Duplicates are ignored, so an observer is notified once per event.
		if (!this.mMapObserver.contains(mMapObserver)) {
			this.mMapObserver.add(mMapObserver);
		}
	}

	@Override
	public void deleteObserver(MapObserver mMapObserver) {
		this.mMapObserver.remove(mMapObserver);
	}

	/*
	 * 保存app退出时位置，以便下次再开启时显示
	 */
	public void appEndSaveNaviData() {
		// Nothing is saved until some position is known.
		if (mCarPoint != null) {
			UserMsg.saveMyCarPosition(mCarPoint);
		}
	}

	// 挂断
	@Override
	public void callStateIdle() {
		// Idle unmutes and re-enables navigation sound; ringing and off-hook mute and disable it.
		// CALL_STATE also steers the audio focus listener and setPlayVoies.
		CALL_STATE = 0;
		setPlayerVolume(false);
		LogManager.d("pcm", "callStateIdle: ");
		OutCallNaviManager.naviSoundEnable(true);
	}

	// 来电
	@Override
	public void callStateRinging() {
		CALL_STATE = 1;
		setPlayerVolume(true);
		LogManager.d("pcm", "callStateRinging: ");
		OutCallNaviManager.naviSoundEnable(false);
	}

	// 接听
	@Override
	public void callStateOffHook() {
		CALL_STATE = 2;
		setPlayerVolume(true);
		LogManager.d("pcm", "callStateOffHook: ");
		OutCallNaviManager.naviSoundEnable(false);
	}

	public void connectCar() {
		// Logs first. PCM goes to the car only after init has run and while the config marks the
		// car as connected.
		AppUtils.writeTxtToFile("pcm", "navi _ connectCar: " + isMapInitFinish);
		if (isMapInitFinish) {
			if (Configs.isConnectCar) {
				if (naviTTSManager == null) {
					naviTTSManager = new NaviTTSManager(mContext);
				}

				naviTTSManager.outputPcmToCar(true);
			}
		}
		// If the expand view is showing, it is closed once in the engine and on the left display
		// board.
		if (isMapInitFinish && ExpandView3.shouldDisplay()) {
			ExpandView3.closeOnce();
			mapPage.getLeftDisplayBoardView().closeOnceExpendView();
		}
	}

	public void disconnectCar() {
		AppUtils.writeTxtToFile("pcm",
				"disconnectCar:isMapInitFinish::  " + isMapInitFinish + "naviTTSManager is null  "
						+ (naviTTSManager == null));
		// Stops car PCM output only after init and only when a TTS manager exists.
		if (isMapInitFinish) {
			if (naviTTSManager != null) {
				naviTTSManager.outputPcmToCar(false);
			}
		}
		if (isMapInitFinish && ExpandView3.shouldDisplay()) {
			ExpandView3.closeOnce();
			mapPage.getLeftDisplayBoardView().closeOnceExpendView();
		}
	}

	public void clearNaviPcmData() {
		if (naviTTSManager != null) {
			naviTTSManager.clearPcmData();
		}
	}

	public void notifyEngine() {
		if (isMapInitFinish && naviTTSManager != null) {
			naviTTSManager.notifyEngine();
		}
	}

	public void startNaviPcmThread() {
		// Creates the TTS manager on demand when none exists yet.
		if (naviTTSManager == null) {
			naviTTSManager = new NaviTTSManager(mContext);
		}
		naviTTSManager.startNaviPcmThread();
	}

	public void cancelNaviPcmThread() {
		if (naviTTSManager == null) {
			naviTTSManager = new NaviTTSManager(mContext);
		}
		naviTTSManager.cancelNaviPcmThread();
	}

	public NaviTTSManager getNaviTTSManager() {
		// Equivalent to returning the field, which is null until a TTS manager is created.
		if (naviTTSManager != null) {
			return naviTTSManager;
		}
		return null;
	}

}
