/*
 * Hosts a left-side panel that stacks several child boards (POI, route list, navigation, route
 * detail, expanded route, GPS state, reset destination, charging) and switches which of them is
 * visible through setContentView. updata receives map status events, picks a board type from the
 * event and the current route or navigation state, and forwards the event data to the chosen
 * board. A location-settings observer, registered only while the view is attached, posts to a
 * handler that shows or hides the GPS warning during real navigation. Visibility changes of the
 * panel itself are reported back through NaviManager, and the back key goes to the first visible
 * board in a fixed order. The methods dereference the child fields assigned in initView, so they
 * rely on initView having run first.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.map.Annotation;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.ExpandView3;
import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

public class LeftDisplayBoard extends BaseView {
	
	/**
	 * Board type codes passed to setContentView and kept in currentType; each code selects which
	 * child board is made visible.
	 */
	private static final int poiType = 1;
	private static final int naviType = 2;
	private static final int routeType = 3;
	private static final int skimRouteType = 4;
	private static final int expandViewType = 5;
	private static final int gpsViewType = 6;
	
	/**
	 * In updata the case label chargingSearch is the MapStatus constant, but inside that case body
	 * the simple name resolves to this int field, so setContentView receives code 7.
	 */
	private static final int chargingSearch = 7;
	
	/**
	 * Stays -1 until the first setContentView call, so carGoLimit reaches no board before then.
	 */
	private int currentType = -1;
	
	private LocationManager mLocationManager;
	private ContentObserver mGpsMonitor;
	private RoutesDispalyBoard routesDispalyBoard;
	private PoiDisplayBoardView poiDisplayBoardView;
	private NaviDisplayBoard naviDisplayBoard;
	private CheckRouteDetailView checkRouteDetailView;
	private ExpandRouteView expandRouteView;
	private GpsStateDisplayBoard gpsStateDisplayBoard;
	private ResetDestView resetDestView; 
	private ChargingView chargingView;
	
	/**
	 * Set true when real or simulated navigation starts, and cleared on route deletion or just
	 * before the walk-route dialog is offered.
	 */
	private boolean isShowWalkRouteDailog;

	public LeftDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// This observer has no handler, so onChange may run off the UI thread. It only posts to
		// mhandler, which changes the views. The observer is registered only while this view is
		// attached to a window.
		mGpsMonitor = new ContentObserver(null) {
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				mhandler.sendEmptyMessage(0);
			}
		};
		// Used to read the GPS provider state in checkGPSenable, the handler and the startNavi
		// case.
		mLocationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The false argument means only a change to this exact settings URI, not to its
		// descendants, triggers onChange.
		getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Balances the registration in onAttachedToWindow so repeated attach and detach cycles do
		// not stack observers.
		getContext().getContentResolver().unregisterContentObserver(mGpsMonitor);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Asks the GPS board for its dialog only when the GPS provider is off; with GPS on nothing
	 * happens.
	 */
	public void checkGPSenable(){
		if(!mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			gpsStateDisplayBoard.gpsDailog();
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor during view construction, so messages run on
	 * that thread's looper. Each message re-reads the provider state instead of relying on the
	 * setting change, and the GPS board is toggled only while real navigation runs; otherwise the
	 * message is ignored.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mNaviManager.isRealNaving()){
				boolean enabledGps = mLocationManager
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
				if (enabledGps) {
					gpsStateDisplayBoard.setVisibility(View.GONE);
				} else {
					gpsStateDisplayBoard.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	
	
	/**
	 * Also false before initView has assigned the field.
	 */
	public boolean isShowCheckRouteDetailView(){
		return checkRouteDetailView!=null&&checkRouteDetailView.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * The old visibility is read before super so observers hear only real changes: GONE to GONE
	 * sends nothing, GONE to VISIBLE sends leftDisplayBoardChang once.
	 */
	@Override
	public void setVisibility(int visibility) {
		boolean isChange = false ;
		if(getVisibility()!= visibility){
			isChange = true;
		}
		super.setVisibility(visibility);
		if(isChange){
			mNaviManager.notifyObservers(MapStatus.leftDisplayBoardChang, null);
		}
	}
	
	@Override
	public void updata(MapStatus status, Object data) {
		
		// Each case maps a status to a board type; statuses without a case change nothing.
		switch (status) {
		case onAnnotationClicked:
			// Annotation taps matter only while a route exists, and the route's start and end
			// annotations are excluded, so only other points open the reset-destination view.
			if(mNaviManager.isRouteExist()){
				Annotation annotation = (Annotation) data;
				if(!mNaviManager.isStartEndAnnotation(annotation)){
					resetDestView.setVisibility(View.VISIBLE);
					resetDestView.updata(status, data);
				}
				
			
			}
		break;
		case centerChang:
		case touchMap:
			// Applies only in POI browsing (no route, POI board visible). If the POI board reports
			// that touches dismiss it, a tap or scroll hides the whole panel while a center change
			// does nothing; otherwise both are forwarded to the POI board.
			if(!mNaviManager.isRouteExist()&&poiDisplayBoardView.getVisibility()==View.VISIBLE){
				if(poiDisplayBoardView.isTouchMapGone()){
					if(status==MapStatus.touchMap){
						this.setVisibility(View.GONE);
					}
				}else{
					poiDisplayBoardView.updata(status,data);
				}
			}
			break;
		case onPoiClicked:
		case onLongPressDown:
		case setHome:
		case setCom:
		case setFav:
			// Nothing happens under the IS_LIMIT setting. With a route, the reset view is updated
			// only when route detail is hidden and no simulated or real navigation runs; without a
			// route the POI board is shown. The panel becomes visible in both branches.
			if(!Configs.IS_LIMIT){
				if(mNaviManager.isRouteExist()){
					if(checkRouteDetailView.getVisibility()!=View.VISIBLE){
						if(!mNaviManager.isSimNavi()&&!mNaviManager.isRealNaving()){
							resetDestView.updata(status, data);
						}
					}
				}else{
					setContentView(poiType, status, data);
				}
				setVisibility(View.VISIBLE);
			}
		break;
		case checkNewTmcRoute:
		case routed:
			// The points overlay is cleared before the route list shows the new route.
			mNaviManager.getPointsOverLay().clean();
			setContentView(routeType, status, data);
			setVisibility(View.VISIBLE);
			// setContentView leaves resetDestView alone for route types, so an open reset view is
			// refreshed here to follow the new route.
			if(resetDestView.getVisibility()==View.VISIBLE)
			resetDestView.updata(status, data);
			break;
		case startNavi:
			boolean enabledGps = mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
			// With GPS off, gpsViewType shows the navigation board and the GPS warning together;
			// with GPS on, only the navigation board.
			if(MapStatus.startNavi==status&&!enabledGps){
				setContentView(gpsViewType, status, data);
			}else{
				setContentView(naviType, status, data);
			}
			isShowWalkRouteDailog=true;
			if(resetDestView.getVisibility()==View.VISIBLE)
			resetDestView.updata(status, data);
			break;
		case startSimNavi:
			setContentView(naviType, status, data);
			isShowWalkRouteDailog=true;
			if(resetDestView.getVisibility()==View.VISIBLE)
			resetDestView.updata(status, data);
			break;
		case routeDetail:
			setContentView(routeType, status, data);
			setVisibility(View.VISIBLE);
			break;
		case resumeNavi:
			if(resetDestView.getVisibility()==View.VISIBLE)
				resetDestView.updata(status, data);
			break;
		case exitCheckRoute:
			setContentView(routeType, status, data);
			break;
		case cancleColloct:
			if(poiDisplayBoardView.getVisibility() == View.VISIBLE){
				poiDisplayBoardView.updata(status, data);
			}
			break;
		case checkRouteDetail:
		case checkNextRoute:
		case checkPreRoute:
			setContentView(skimRouteType, status, data);
			setVisibility(View.VISIBLE);
			break;
		case naviDataChange:
			// Stores the latest data in trackData so closeOnceExpendView can later redraw the
			// navigation board. The expanded view wins when ExpandView3 asks to be displayed;
			// otherwise the navigation board is refreshed only during simulated or real
			// navigation.
			if(mNaviManager.isRouteExist()){
				trackData = data;
				if(ExpandView3.shouldDisplay()){ 
					setContentView(expandViewType, status, data);
				}else
				if(mNaviManager.isSimNavi()||mNaviManager.isRealNaving()){
					setContentView(naviType, status, data);
				}
			}
			break;
		case destArrived:
			setVisibility(View.GONE);
			PoiFavorite endPoi = (PoiFavorite) data;
			mNaviManager.removeRoute();
			// The route is removed first. data must be a PoiFavorite; the walk dialog is offered
			// only when getDistance from car to destination exceeds 20 and the finished route was
			// not a walk route, e.g. 35 shows it and 20 does not.
			if(mNaviManager.getDistance(mNaviManager.getCarPoint(),endPoi.pos) > 20 && !mNaviManager.isWalkRoute() ){
				isShowWalkRouteDailog = false;
				walkRoutePopWindow(endPoi);
			}
			break;
		case stopSimNavi:
			setContentView(routeType, status, data);
			setVisibility(View.VISIBLE);
			mNaviManager.clearElectronicEyeOverlay();
			break;
		case checkPoiList:
		case checkNextPoi:
		case checkPrePoi:
			setContentView(poiType, status, data);
			setVisibility(View.VISIBLE);
			break;
		case naviToHome:
		case naviToCom:
			setContentView(routeType, status, data);
			break;
		case newTmcRoute:
			newTmcRoutePopWindow((RouteBase) data);
			break;
		case deletRoute:
			isShowWalkRouteDailog=false;
			setVisibility(View.GONE);
			mNaviManager.clearElectronicEyeOverlay();
			break;
		case naviCloseMap:
			if(getVisibility()!=View.GONE){
				setVisibility(View.GONE);
			}
			break;
		case lockMap:
			if(!NaviManager.getNaviManager().isRouteExist()){
				setContentView(poiType, status, data);
				setVisibility(View.VISIBLE);
			}
			break;
		case chargingSearch:
			setContentView(chargingSearch, status, data);
			setVisibility(View.VISIBLE);
			break;
		case carGoLimit:
			// Forwards only to the board matching the last type passed to setContentView; any
			// other type ignores the event.
			if(currentType == poiType){
				poiDisplayBoardView.updata(status, data);
			}
			if(currentType == routeType ){
				routesDispalyBoard.updata(status, data);
			}
			break;
		case cancleSet:
			// Goes through poiType first so the POI board receives cancleSet, then hides that
			// board and the panel and clears both back-page flags on the map page.
			setContentView(poiType, status, data);
			poiDisplayBoardView.setVisibility(View.GONE);
			setVisibility(View.GONE);
			mNaviManager.getmapPage().setNeedBackMyTripPage(false);
			mNaviManager.getmapPage().setNeedBackLightNaviPage(false);
			break;
		}
	}
	/**
	 * Last navigation data seen while a route existed; null until the first naviDataChange.
	 */
	private Object trackData;
	/**
	 * 关闭单次扩展偏航界面
	 */
	public void closeOnceExpendView() {
		// Redraws the navigation board from trackData as if a naviDataChange had arrived; does
		// nothing without stored data or when no navigation is running.
		if(trackData!=null&&(mNaviManager.isSimNavi()||mNaviManager.isRealNaving())){
			setContentView(naviType, MapStatus.naviDataChange, trackData);
		}
	}
	
	public boolean onBackKey(int keyCode, KeyEvent event) {
		
		// Checks boards in a fixed priority (reset destination, POI, route list, route detail,
		// charging); the first visible one handles the key and its result is returned. If none is
		// visible, false lets the key propagate.
		return resetDestView.getVisibility()==View.VISIBLE?resetDestView.onKeyDown(keyCode, event):poiDisplayBoardView.getVisibility()==View.VISIBLE?poiDisplayBoardView.onKeyDown(keyCode, event)
				:routesDispalyBoard.getVisibility()==View.VISIBLE?routesDispalyBoard.onKeyDown(keyCode, event)
				:checkRouteDetailView.getVisibility()==View.VISIBLE?checkRouteDetailView.onKeyDown(keyCode, event)
				: chargingView.getVisibility()==View.VISIBLE?chargingView.onKeyDown(keyCode, event):false;
	}
	/**
	 * 步行引导
	 * @param endPoi
	 */
	private void walkRoutePopWindow(final PoiFavorite endPoi) {
		// The prompt is spoken before the dialog listener is set; OK starts a walk route to the
		// same end POI.
		mNaviManager.setNaviSpeaker("已到达目的地附近，您要使用步行引导吗？");
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {
			@Override
			public void onOk() {
				NaviManager.getNaviManager().startWalkRoute(endPoi);
				mNaviManager.setNaviSpeaker("即将开始步行引导");
			}
			@Override
			public void onCancel() {
				mNaviManager.setNaviSpeaker("您已取消步行引导"); 
			}
		},null);
		PopDialogManager.getInstance(getContext()).addDialogID(33);
	}

	private void newTmcRoutePopWindow(final RouteBase routeBase) {
		// Besides OK and cancel, passes a click listener that re-sends newTmcRoute with the same
		// route through NaviManager; updata handles that status by calling this method again.
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {
			@Override
			public void onOk() {
				NaviManager.getNaviManager().takeNewTmcRoute(routeBase);
				mNaviManager.setNaviSpeaker("您已选择使用优化路线进行导航，请按路线方案行驶");
			}
			@Override
			public void onCancel() {
				mNaviManager.setNaviSpeaker("您已取消使用优化路线进行导航，请按之前的规划路线行驶");
			}
		},new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviManager.getNaviManager().notifyObservers(MapStatus.newTmcRoute, routeBase);
			}
		});
		PopDialogManager.getInstance(getContext()).addDialogID(25);
		// Here the prompt is spoken after the dialog is set up, the reverse of walkRoutePopWindow.
		mNaviManager.setNaviSpeaker("检测到有新的优化路线，您要使用该路线进行导航吗？");
		
	}

	@Override
	public void initView(Context context) {
		// Inflated with a null root and then added with MATCH_PARENT in both directions, so layout
		// params declared on the XML root are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.navi_left_display_borad_layout,null);
		// Consuming every touch on the panel background stops taps on empty panel areas from
		// falling through to views behind it.
		view.findViewById(R.id.leftBoradParent).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		resetDestView = (ResetDestView) view.findViewById(R.id.resetDestView);
		gpsStateDisplayBoard = (GpsStateDisplayBoard) view.findViewById(R.id.gpsStateDisplayBoard);
		routesDispalyBoard = (RoutesDispalyBoard) view.findViewById(R.id.routesDispalyBoard);
		poiDisplayBoardView = (PoiDisplayBoardView) view.findViewById(R.id.poiDisplayBoardView);
		naviDisplayBoard = (NaviDisplayBoard) view.findViewById(R.id.naviDisplayBoard);
		checkRouteDetailView = (CheckRouteDetailView) view.findViewById(R.id.checkRouteDetailView);
		chargingView = (ChargingView) view.findViewById(R.id.left_chargingview);
		expandRouteView = (ExpandRouteView) view.findViewById(R.id.expandViewLayout);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	
	/**
	 * Records the type first, then shows the chosen board, hides the others and forwards status
	 * and data to it; an unknown code only changes currentType. resetDestView is hidden only for
	 * poiType, which is why updata refreshes it after other types.
	 */
	public void setContentView(int flag,MapStatus status,Object data){
		currentType = flag;
		
		
		
		switch (flag) {
		case poiType:
			poiDisplayBoardView.setVisibility(View.VISIBLE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			resetDestView.setVisibility(View.GONE);
			chargingView.setVisibility(View.GONE);
			poiDisplayBoardView.updata(status, data);
			break;
		case naviType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.VISIBLE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			chargingView.setVisibility(View.GONE);
			naviDisplayBoard.updata(status, data);
			break;
		case routeType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.VISIBLE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			chargingView.setVisibility(View.GONE);
			routesDispalyBoard.updata(status, data);
			break;
		case skimRouteType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.VISIBLE);
			chargingView.setVisibility(View.GONE);
			checkRouteDetailView.updata(status, data);
			break;
		case expandViewType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.VISIBLE);
			chargingView.setVisibility(View.GONE);
			expandRouteView.updata(status, data);
			break;
		case gpsViewType:
			poiDisplayBoardView.setVisibility(View.GONE);
			// The GPS type keeps the navigation board visible beneath the GPS warning and updates
			// both boards.
			naviDisplayBoard.setVisibility(View.VISIBLE);
			naviDisplayBoard.updata(status, data);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.VISIBLE);
			chargingView.setVisibility(View.GONE);
			gpsStateDisplayBoard.updata(status, data);
			break;
		case chargingSearch:
			chargingView.setVisibility(View.VISIBLE);
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			chargingView.updata(status, data);
			break;
		}
	}
	/**
	 * Reads the charging board's isBackThis flag directly.
	 */
	public boolean isBackToChargingView(){
		return chargingView.isBackThis;
	}
    /**
     * Shows the panel with the charging board reset, then calls the map page's top, left and
     * bottom views directly with these statuses rather than through NaviManager observers.
     */
    public void resetChargingView(){
		setVisibility(View.VISIBLE);
		poiDisplayBoardView.setVisibility(View.GONE);
		chargingView.setVisibility(View.VISIBLE);
		chargingView.reSet();
		naviDisplayBoard.setVisibility(View.GONE);
	    mNaviManager.getmapPage().getTopView().updata(MapStatus.chargingSearch, null);
	    mNaviManager.getmapPage().getLeftView().updata(MapStatus.chargingSearch, null);
	    mNaviManager.getmapPage().getBottomView().updata(MapStatus.cancleSet, null);
	}
    /**
     * Delegates to the POI board's poiBack.
     */
    public void backToFav(){
		poiDisplayBoardView.poiBack();
	}
}
