/*
 * Hosts the map and navigation page: it finds the overlay panels, registers each with the shared
 * NaviManager singleton so that notifyObservers broadcasts reach them, and turns requests from
 * other pages (FilterObj deliveries) into navigation commands. A request that arrives before the
 * map has loaded is parked in outCallEvent, together with outCallQuickNaviPoi or poisFilterObj,
 * and is replayed by doOutCallEvent when the map view reports loaded through handler message 0.
 * The same handler schedules a redraw 200 ms after drawing stops (message 2) and hides the data
 * toast after 5 s (message 1). initNivaEngine must run before a MapPage is built, because initLogs
 * and the native engine both use Commons.naviPath.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.ExpandView3;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.ChargingManager;
import com.ellaza.meldeza.launcher.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.navi.BottomView;
import com.ellaza.meldeza.launcher.view.navi.LaneView;
import com.ellaza.meldeza.launcher.view.navi.LeftDisplayBoard;
import com.ellaza.meldeza.launcher.view.navi.LeftView;
import com.ellaza.meldeza.launcher.view.navi.MyMapView;
import com.ellaza.meldeza.launcher.view.navi.NaviSetingView;
import com.ellaza.meldeza.launcher.view.navi.NearBySearchView;
import com.ellaza.meldeza.launcher.view.navi.ProgressDailogView;
import com.ellaza.meldeza.launcher.view.navi.RightView;
import com.ellaza.meldeza.launcher.view.navi.RouteDetailView;
import com.ellaza.meldeza.launcher.view.navi.RouteSetingView;
import com.ellaza.meldeza.launcher.view.navi.SimMapView;
import com.ellaza.meldeza.launcher.view.navi.ToastView;
import com.ellaza.meldeza.launcher.view.navi.TopView;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

import java.io.IOException;
import java.util.List;

/**
 * Serves as the map view's load listener and as the click listener for the data toast. Its page
 * position is fixed at 20001, which is the value used in showPage, goMapPage,
 * sendMuChannelByViewPos and onReceiveData.
 */
public class MapPage extends BasePage implements MyMapView.MapLoadListener, View.OnClickListener {

    /**
     * Set together with the next flag by setBackParam. onReceiveData and outside callers read them
     * to decide where the user returns after setting home, company or a favorite.
     */
    private boolean isNeedBackLightNaviPage;  //是否需要返回到轻车快导页面
    private boolean isNeedBackMyTripPage; //是否需要返回到我的行程页面

    FilterObj filterObj;
    /**
     * Starts true and is cleared by outCallRemoveRoute before a running simulation is ended; other
     * code reads and resets it through the getter and setter.
     */
    private boolean isStopSimRecoveryUI = true;
    /**
     * -1 means nothing is pending. Only one deferred request is kept, so a second early request
     * overwrites the first one's type, and poisFilterObj is shared by several event types.
     */
    private int outCallEvent = -1;
    private FilterObj poisFilterObj;

    /**
     * All codes are positive, so the outCallEvent > 0 test in handler message 0 tells a pending
     * request apart from the -1 idle value.
     */
    private final int outCallEventPlan = 1; // 普通外对规划
    private final int outCallEventPois = 2;// pois外对规划
    private final int outCallEventSearch = 3;// 周边查询
    private final int outCallEventSetHome = 4;// 设置家
    private final int outCallEventSetCom = 5;// 设置公司
    private final int outCallEventSetFav = 6;// 设置收藏
    private final int outCallEventWxGroupNavi = 7; // 微信导航
    private final int outCallEventLowElectric = 8;// 低电量充电站搜索

    /**
     * 保存用于OutCall规划的POI
     */
    private PoiFavorite outCallQuickNaviPoi;


    private ProgressDailogView mapProgress;
    private MyMapView mMapView;
    private NaviManager mNaviManager;
    private RouteDetailView routeDetailView;
    private View mapBackground;
    private ActivityInterface aif;
    private NearBySearchView nearBySearchView;
    private NaviSetingView naviSetingView;
    private TopView topView;
    private LeftView leftView;
    private LeftDisplayBoard leftDisplayBoard;
    private BottomView bottomView;
    private RightView rightView;
    private LaneView laneView;
    private SimMapView simMapView;
    private ToastView myToastView;// 自定义提示View
    private RelativeLayout dataToastLayout;
    private ImageView dataToastClose;
    private RouteSetingView routeSetingView;

    private Context mContext;
    private View mView;

    /**
     * initLogs runs first, so each new page instance starts a fresh logcat file. mView is assigned
     * before initView, so lookups through mView and through v inside initView hit the same
     * hierarchy.
     */
    public MapPage(final Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        MapPage.initLogs();
        this.mView = view;
        this.mContext = context;
        this.aif = aif;
        Tools.setViewLanguage(mContext, Configs.isZh);
        initView(view);
    }

    /**
     * Static, so at most one logcat child started here is kept referenced across all MapPage
     * instances; initLogs destroys the old one before it starts a new one.
     */
    private static Process sLogcatProcess;

    public static void initLogs() {
        // Relies on initNivaEngine having set Commons.naviPath beforehand. Each MapPage
        // construction replaces the previous logcat process with one writing to a new file.
        final String sdcardPath = Commons.naviPath;
        try {
            Time t = new Time();
            t.setToNow();
            // The name has no month or year and no zero padding: on the 5th at 14:03:09 it yields
            // "5d14h3m9", giving naviPath + "5d14h3m9.txt". Two calls in the same second target
            // the same file.
            String time = t.monthDay + "d" + t.hour + "h" + t.minute + "m" + t.second;
            String filePath = sdcardPath + time + ".txt";
            if (sLogcatProcess != null) {
                sLogcatProcess.destroy();
            }
            // Runtime.exec(String) splits the command on whitespace, so naviPath must contain no
            // spaces for -f to receive the whole path.
            sLogcatProcess = Runtime.getRuntime().exec("logcat -v long -f " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean isStopSimRecoveryUI() {
        return isStopSimRecoveryUI;
    }

    public void setIsStopSimRecoveryUI(boolean isStopSimRecoveryUI) {
        this.isStopSimRecoveryUI = isStopSimRecoveryUI;
    }

    @Override
    public void setFilterObj(int sourcePageId, FilterObj filterObj) {
        super.setFilterObj(sourcePageId, filterObj);
        // Stored before dispatch because onReceiveData later reads its action to decide on
        // backToFav and showPrevious.
        this.filterObj = filterObj;
        if (filterObj != null && filterObj.getAction() == 13) {
            lowElectric(filterObj);
        } else if (filterObj != null && filterObj.getFlag() == 20006) {// 语音微信导航相关需求
            wxGroupEvent(filterObj);
        } else if (sourcePageId == 102) {// 我的行程对应统一接口
            myTripEvent(filterObj, "myTripEvent");
        } else if (sourcePageId == 10002 && filterObj != null && filterObj.getKey() != null) {
            nearBySearch(filterObj);
        } else if (filterObj != null && filterObj.getTag() != null && filterObj.getTag() instanceof PoiFavorite) {
            // 20001 is this page's own position, so a request from the map page itself is flagged
            // on the manager before planning.
            if (sourcePageId == 20001) {
                mNaviManager.setFromMapRoutePlan(true);
            }

            outCallPlan((PoiFavorite) filterObj.getTag());

        } else if (filterObj != null && filterObj.getKey() != null && filterObj.getAction() == 12) {
            nearBySearch(filterObj);
        } else if (sourcePageId == 1 && filterObj != null && filterObj.getType() == -100) {
            myTripEvent(filterObj, "lightNavi");
        } else if (filterObj != null) {
            setHomeCom(filterObj, "other");
        }
    }

    /**
     * When the map is ready, any set mode is cancelled before chargingSearch is broadcast.
     * Otherwise the whole FilterObj is parked, and doOutCallEvent later calls this method again
     * with it.
     */
    private void lowElectric(FilterObj filterObj) {
        if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
            mNaviManager.notifyObservers(MapStatus.cancleSet, null);
            mNaviManager.notifyObservers(MapStatus.chargingSearch, filterObj);
        } else {
            outCallEvent = outCallEventLowElectric;
            poisFilterObj = filterObj;
        }
    }

    /**
     * 首页外对搜索
     *
     * @param filterObj
     */
    private void nearBySearch(FilterObj filterObj) {
        // A search popup left open is dismissed before the new keyword is broadcast. When
        // deferred, the key is checked again at replay.
        if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
            if (nearBySearchView != null) {
                nearBySearchView.dismissPopwindow();
            }
            if (filterObj != null && filterObj.getKey() != null) {
                mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, filterObj.getKey());
            }
        } else {
            outCallEvent = outCallEventSearch;
            poisFilterObj = filterObj;
        }
    }

    /**
     * 我的行程
     */
    private void myTripEvent(FilterObj filterObj, String pageName) {
        // Clearing this flag stops handler message 0 from showing the data toast when the map
        // finishes loading after this request.
        isShowDataToastView = false;
        if (filterObj != null) {
            // Any existing route, and a running simulation, are dropped first. A PoiFavorite tag
            // then reaches outCallPlan with no route present and takes its "map ready" branch.
            if (mNaviManager != null && mNaviManager.isRouteExist()) {
                outCallRemoveRoute();
            }
            if (filterObj.getTag() instanceof List) {
                if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
                    mNaviManager.notifyObservers(MapStatus.checkPoiList, filterObj);
                    // Kept even when sent immediately, so poisFilterObj always holds the latest
                    // POI list request.
                    poisFilterObj = filterObj;
                } else {
                    outCallEvent = outCallEventPois;
                    poisFilterObj = filterObj;
                }

            } else if (filterObj.getTag() instanceof PoiFavorite) {
                outCallPlan((PoiFavorite) filterObj.getTag());
            } else if (filterObj.getAction() == 1 || filterObj.getAction() == 2) {
                setHomeCom(filterObj, pageName);

            } else if (filterObj.getAction() == 3) {
                setBackParam(pageName);
                if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
                    mNaviManager.notifyObservers(MapStatus.setFav, pageName);
                } else {
                    outCallEvent = outCallEventSetFav;
                }
            }
        }
    }

    /**
     * Any name other than "lightNavi" or "other" counts as the my-trip page, for example
     * "myTripEvent". Callers in this class always pass a literal, so equals is never called on
     * null.
     */
    private void setBackParam(String pageName) {
        if(pageName.equals("lightNavi")){//轻车快导页面跳转
            isNeedBackLightNaviPage = true;
            isNeedBackMyTripPage = false;
        }else if(pageName.equals("other")){
            //该分支表示未从我的行程或者轻车快导进入设置
            isNeedBackLightNaviPage = false;
            isNeedBackMyTripPage = false;
        }else{//我的行程页面跳转
            isNeedBackLightNaviPage = false;
            isNeedBackMyTripPage = true;
        }
    }

    /**
     * 设置家和公司
     * @param filterObj
     * @param pageName
     */
    private void setHomeCom(FilterObj filterObj, String pageName) {
        // Only actions 1 and 2 do anything. On deferral the pageName is not kept, and
        // doOutCallEvent later sends null as the argument, while the back flags set here stay in
        // effect.
        if (filterObj.getAction() == 1) {
            setBackParam(pageName);
            if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
                mNaviManager.notifyObservers(MapStatus.setHome, pageName);
            } else {
                outCallEvent = outCallEventSetHome;
            }

        } else if (filterObj.getAction() == 2) {
            setBackParam(pageName);
            if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
                mNaviManager.notifyObservers(MapStatus.setCom, pageName);
            } else {
                outCallEvent = outCallEventSetCom;
            }
        }
    }
    /**
     * onReceiveData uses this flag to return to the previous page when a home or company setting
     * ends without a saved address.
     */
    public boolean isNeedBackMyTripPage() {
        return isNeedBackMyTripPage;
    }

    public void setNeedBackMyTripPage(boolean isNeedBackMyTripPage) {
        this.isNeedBackMyTripPage = isNeedBackMyTripPage;
    }

    public boolean isNeedBackLightNaviPage() {
        return isNeedBackLightNaviPage;
    }

    public void setNeedBackLightNaviPage(boolean isNeedBackLightNaviPage) {
        this.isNeedBackLightNaviPage = isNeedBackLightNaviPage;
    }

    /**
     * 微信导航
     *
     * @param filterObj
     */
    private void wxGroupEvent(FilterObj filterObj) {

        // For type 20007, a route is planned to the first object when it is a PoiFavorite. The
        // wxGroupNavi broadcast with the tag is sent in every ready case, whether or not a route
        // was planned.
        if (mNaviManager.isMapInitFinish()) {
            if (filterObj.getType() == 20007 && filterObj.getObjs() != null && filterObj.getObjs().size() > 0) {
                if (filterObj.getObjs().get(0) instanceof PoiFavorite) {
                    PoiFavorite poi = (PoiFavorite) filterObj.getObjs().get(0);
                    outCallPlan(poi);
                }
            }
            mNaviManager.notifyObservers(MapStatus.wxGroupNavi, filterObj.getTag());
        } else {
            poisFilterObj = filterObj;
            outCallEvent = outCallEventWxGroupNavi;
        }

    }

    private void outCallRemoveRoute() {
        // The steps run in order: the flag is cleared, any running simulation is ended, and then
        // the route is removed.
        isStopSimRecoveryUI = false;
        if (mNaviManager.getmNaviSession().isInSimulation()) {
            mNaviManager.getmNaviSession().endSimulation();
        }
        mNaviManager.removeRoute();
    }

    /**
     * 外对规划线路
     *
     * @param endPoi
     */
    private void outCallPlan(PoiFavorite endPoi) {
        isShowDataToastView = false;
        // A new route is planned only if the destination passes the distance check; a destination
        // that is too close leaves the current route in place. When the map is not ready, only the
        // latest POI is remembered.
        if (mNaviManager != null && mNaviManager.isRouteExist()) {
            // 删除当前路线,规划新线路
            if (isCanPlanRoute(endPoi)) {
                outCallRemoveRoute();
                mNaviManager.starRoutPlan(endPoi);
            }

        } else if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
            // 未生成路线,规划新线路
            if (isCanPlanRoute(endPoi)) {
                mNaviManager.starRoutPlan(endPoi);
            }

        } else {
            // 地图未初始化完成,地图初始化完成后规划新路线
            outCallEvent = outCallEventPlan;
            outCallQuickNaviPoi = endPoi;

        }
    }

    /**
     * 是否可以规划路线
     *
     * @param endPoi
     * @return
     */
    private boolean isCanPlanRoute(PoiFavorite endPoi) {
        // A destination closer than 50 in getDistance units to the car is refused with a toast.
        // For example, 30 returns false, while exactly 50 passes because the test is strict.
        if (mNaviManager.getDistance(endPoi.pos,
                mNaviManager.getCarPoint()) < 50) {
            showMapPageToast(mContext.getResources().getString(
                    R.string.start_end_distance_too_short));
            return false;
        }
        return true;
    }

    private void initView(View v) {
        // Every panel added as an observer receives each notifyObservers broadcast. The progress
        // view, toast view, background and route settings view are not registered and are driven
        // directly.
        mNaviManager = NaviManager.getNaviManager();

        mMapView = (MyMapView) v.findViewById(R.id.mapview);
        mMapView.setMapStatuChangeListener(this);

        bottomView = (BottomView) v.findViewById(R.id.bottomView);
        mNaviManager.addObserver(bottomView);

        rightView = (RightView) v.findViewById(R.id.rightView);
        mNaviManager.addObserver(rightView);

        leftView = (LeftView) v.findViewById(R.id.leftView);
        mNaviManager.addObserver(leftView);

        leftDisplayBoard = (LeftDisplayBoard) v.findViewById(R.id.leftDisplayBoard);
        mNaviManager.addObserver(leftDisplayBoard);

        routeDetailView = (RouteDetailView) v.findViewById(R.id.routeDetailView);
        mNaviManager.addObserver(routeDetailView);

        simMapView = (SimMapView) v.findViewById(R.id.smallmap);
        mNaviManager.addObserver(simMapView);

        naviSetingView = (NaviSetingView) v.findViewById(R.id.naviSetingView);
        mNaviManager.addObserver(naviSetingView);

        topView = (TopView) v.findViewById(R.id.topView);
        mNaviManager.addObserver(topView);

        nearBySearchView = (NearBySearchView) v.findViewById(R.id.nearBySearchView);
        mNaviManager.addObserver(nearBySearchView);

        mapProgress = (ProgressDailogView) v.findViewById(R.id.mapPage_progress_bar);

        myToastView = (ToastView) v.findViewById(R.id.myToastView);

        mapBackground = v.findViewById(R.id.mapBackground);

        dataToastLayout = (RelativeLayout) mView.findViewById(R.id.dataToastLayout);
        dataToastLayout.setOnClickListener(this);

        dataToastClose = (ImageView) mView.findViewById(R.id.dataToastClose);
        dataToastClose.setOnClickListener(this);

        routeSetingView = (RouteSetingView) mView.findViewById(R.id.naviPreferenceSetingView);

        laneView = (LaneView) mView.findViewById(R.id.laneView);
        mNaviManager.addObserver(laneView);

        // Each finished frame cancels the pending redraw and schedules a new one 200 ms later.
        // While frames keep arriving, message 2 keeps moving back; once drawing stops for 200 ms,
        // one more display is requested.
        mMapView.addOnDrawListener(new MapView.OnDrawListener() {

            @Override
            public void onDrawEnd() {
                mHandler.removeMessages(2);

                if (ExpandView3.shouldDisplay()) {
                    // The expanded view is drawn only when it should display and the manager
                    // already has a rectangle for it. Renderer state is then restored and reset
                    // after this extra drawing.
                    if (mNaviManager.expandViewRect != null) {
                        ExpandView3.render(mNaviManager.expandViewRect);
                    }
                }
                MapRenderer.restoreStates();
                MapRenderer.resetBindings();
                MapRenderer.restoreStates();
                mHandler.sendEmptyMessageDelayed(2, 200);

            }

            @Override
            public void onDrawBegin() {

            }
        });

    }

    public void showMapPageToast(String txt) {
        myToastView.showToast(txt);
    }

    /**
     * 初始化导航引擎
     *
     * @param context
     */
    public static void initNivaEngine(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Commons.mWight = dm.widthPixels;
        Commons.mHeight = dm.heightPixels;
        Commons.densityDpi = dm.densityDpi;
        // The trailing slash matters because initLogs appends the file name directly, giving a
        // path such as <storage>/mcarnavi/5d14h3m9.txt.
        Commons.naviPath = Environment.getExternalStorageDirectory().getPath() + "/mcarnavi/";

        Log.e("LLLLLL", "naviPath-->" + Commons.naviPath);

        NativeEnvParams params = new NativeEnvParams(Commons.naviPath, "mapbar_carnavi", Commons.densityDpi, "", null);

        params.packetLoc = 0;
        NativeEnv.init(context, params);
        WorldManager.getInstance().init();
        Auth auth = Auth.getInstance();
        auth.enable(7);

        // Authorization failures are only printed, and engine startup continues to the manager
        // setup.
        try {
            auth.init("YOUR_MAPBAR_AUTH_KEY", "");
            auth.reloadLicense("license.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NaviManager.getNaviManager().setMainActivity(context);
        Log.e("LLLLLLL", "NaviCore.getVersion()--->" + NaviCore.getVersion());

    }

    public boolean isLeftDisplayBoardVisiable() {
        return leftDisplayBoard.getVisibility() == View.VISIBLE;
    }

    public LeftDisplayBoard getLeftDisplayBoardView() {
        return leftDisplayBoard;
    }

    public NearBySearchView getNearBySearchView() {
        return nearBySearchView;
    }

    public BottomView getBottomView() {
        return bottomView;
    }

    public LeftView getLeftView() {
        return leftView;
    }

    public RightView getRightView() {
        return rightView;
    }

    public TopView getTopView() {
        return topView;
    }

    public RouteSetingView getRouteSetingView() {
        return routeSetingView;
    }

    @Override
    public void OnMapLoadListener(MapStatus state) {
        switch (state) {
            case loaded:
                mHandler.sendEmptyMessage(0);
                break;

            default:
                break;
        }
    }

    /**
     * Returns screen coordinates, which are meaningful only once the view is laid out;
     * setRouteRect is called from the load handler.
     */
    private int[] getLocationByView(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy;
    }

    private void setRouteRect() {
        // 实景图
        final int[] tmcXY = getLocationByView(rightView.getTmcButton());
        final int right = tmcXY[0];
        final int top = tmcXY[1] + rightView.getTmcButton().getWidth();
        // 路线重算
        final int[] zoomXy = getLocationByView(leftView.getLockButton());
        final int bottom = zoomXy[1];
        int left = 0;
        try {
            int left_padding = (int) mContext.getResources().getDimension(R.dimen.navi_route_rect_left);
            int width = ScaleCalculator.getInstance().scaleWidthOrHeight(left_padding);
            left += width;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNaviManager.setRouteRect(left, top, right, bottom);
    }

    private boolean isNaviSetingViewVisiable() {
        return naviSetingView.getVisibility() == View.VISIBLE;
    }

    public RouteDetailView getRouteDetailView() {
        return routeDetailView;
    }

    public boolean isRouteDetailViewVisiable() {
        return routeDetailView.getVisibility() == View.VISIBLE;
    }

    public void setRouteDetailView(int i) {
        routeDetailView.setVisibility(i);
    }

    public ActivityInterface getAif() {
        return aif;
    }

    public void showPage(int pageId) {
        showPage(pageId, null);
    }

    /**
     * showPage and goMapPage pass 20001 and pageId to aif.showPage in opposite argument positions.
     */
    public void showPage(int pageId, FilterObj filterObj) {

        aif.showPage(20001, pageId, filterObj);
    }

    public void goMapPage(int pageId) {
        goMapPage(pageId, null);
    }

    public void goMapPage(int pageId, FilterObj filterObj) {
        aif.showPage(pageId, 20001, filterObj);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nearBySearchView != null) {
            nearBySearchView.dismissPopwindow();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void viewDidAppear(int pageIndex) {
        mView.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);
        mView.setKeepScreenOn(true);
        onResume();
        super.viewDidAppear(pageIndex);
        ((MainActivity) mContext).sendMuChannelByViewPos(20001);
    }

    @Override
    public void viewWillAppear(int pageIndex) {
        super.viewWillAppear(pageIndex);
        topView.carGoLimit(Configs.IS_LIMIT);
        requestLocationPermission();
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Uses request code 105. When permission is permanently denied, a dialog offers the system
        // settings page. Tips are shown only when a car is connected and tips are wanted; when
        // tips are not wanted they are dismissed, and otherwise existing tips are left as they
        // are. mContext must be an AppActivity.
        XPermissionManager.getInstance((AppActivity) mContext).requestPermissions(105, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(String[] permissions, boolean alwaysDenied, String permissionNames) {
                if (alwaysDenied) {//多次拒绝后
                    PopDialogManager.getInstance(mContext).showPermissionDialog(103, permissionNames, new OnDialogListener() {


                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            XPermissionManager.getInstance((AppActivity) mContext).openSettingsPage();

                        }
                    });
                }
            }

            @Override
            public void onShowTips(int requestCode, boolean shouldShowTips) {
                if (shouldShowTips) {
                    if (Configs.isConnectCar) {
                        PermissionLimitViewManager.getInstance((AppActivity) mContext).showPermissonTips(requestCode);
                    }
                } else {
                    PermissionLimitViewManager.getInstance((AppActivity) mContext).dismissPermissionTips();
                }
            }
        });
    }

    @Override
    public void viewDidDisappear(int pageIndex) {
        super.viewDidDisappear(pageIndex);
    }

    @Override
    public void viewWillDisappear(int pageIndex) {
        super.viewWillDisappear(pageIndex);
        if (nearBySearchView != null) {
            nearBySearchView.dismissPopwindow();
        }

    }

    @Override
    public boolean destoryFlag() {
        return false;
    }

    public View getView() {
        return mView;
    }

    @Override
    public int getMyViewPosition() {
        return 20001;
    }

    /**
     * While this progress view is visible, onKeyDown treats the back key as a request to cancel
     * route planning.
     */
    public void showMapProgress(String des) {
        mapProgress.setVisibility(View.VISIBLE);
        mapProgress.setDes(des);
    }

    public void hideMapProgress() {
        mapProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mapProgress.getVisibility() == View.VISIBLE) {
                hideMapProgress();
                if (mNaviManager.isPlanRouting()) {
                    mNaviManager.canclePlanRouting();
                }
            } else if (isNaviSetingViewVisiable()) {
                naviSetingView.onKeyDown();
            } else if (routeSetingView.getVisibility() == View.VISIBLE) {
                routeSetingView.exitRouteSeting();
            } else if (isLeftDisplayBoardVisiable() && leftDisplayBoard.onBackKey(keyCode, event)) {
                // 已由左侧面板处理
            } else {
                if (mNaviManager.isRouteExist()) {
                    leftView.onkeyDown();
                } else {
                    topView.onKeyDown();
                }
            }

        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Replays the one parked request with the data stored for it. Set home, company and favorite
     * send null instead of a page name. Low-electric also calls the charging manager's changeMap.
     * The final reset stops the same request from running again on a later load.
     */
    private void doOutCallEvent(int outCallEventType) {
        switch (outCallEventType) {
            case outCallEventPlan:
                if (outCallQuickNaviPoi != null) {
                    if (isCanPlanRoute(outCallQuickNaviPoi)) {
                        mNaviManager.starRoutPlan(outCallQuickNaviPoi);
                    }

                }
                break;
            case outCallEventPois:
                mNaviManager.notifyObservers(MapStatus.checkPoiList, poisFilterObj);
                break;
            case outCallEventSearch:
                if (poisFilterObj != null && poisFilterObj.getKey() != null) {
                    mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, poisFilterObj.getKey());
                }
                break;
            case outCallEventSetHome:
                mNaviManager.notifyObservers(MapStatus.setHome, null);
                break;
            case outCallEventSetCom:
                mNaviManager.notifyObservers(MapStatus.setCom, null);
                break;
            case outCallEventSetFav:
                mNaviManager.notifyObservers(MapStatus.setFav, null);
                break;
            case outCallEventLowElectric:
                lowElectric(poisFilterObj);
                ChargingManager.InstanceHolder.chargingManager.changeMap();
                break;
            case outCallEventWxGroupNavi:
                if (poisFilterObj.getType() == 20007 && poisFilterObj.getObjs() != null && poisFilterObj.getObjs().size() > 0) {
                    if (poisFilterObj.getObjs().get(0) instanceof PoiFavorite) {
                        PoiFavorite poi = (PoiFavorite) poisFilterObj.getObjs().get(0);
                        outCallPlan(poi);
                    }
                }
                mNaviManager.notifyObservers(MapStatus.wxGroupNavi, poisFilterObj.getTag());
                break;
            default:

                break;
        }
        outCallEvent = -1;

    }

    /**
     * Created by a field initializer during construction, so it is bound to the constructing
     * thread's looper and runs every message on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    leftDisplayBoard.checkGPSenable();
                    mapBackground.setVisibility(View.GONE);
                    // The singleton is fetched again and given this page and the map view before
                    // the small map, the route rectangle and the parked request use it.
                    mNaviManager = NaviManager.getNaviManager();
                    mNaviManager.setMapPage(MapPage.this);
                    mNaviManager.init(mContext, mMapView, aif);
                    simMapView.loadNaviSmallMap(null);
                    setRouteRect();// 设置路线重算和实景图位置
                    if (outCallEvent > 0) {
                        doOutCallEvent(outCallEvent);
                        outCallEvent = -1;
                    }
                    // Starts true. myTripEvent and outCallPlan clear it, so a page opened for a
                    // trip or a route does not show the toast on load.
                    if (isShowDataToastView) {
                        showDataToastLayout();
                    }
                    // Drops any redraw queued by frames drawn during setup.
                    mHandler.removeMessages(2);
                    break;
                case 2:
                    mNaviManager.getMapView().onNeedsDisplay();
                    break;
                case 1:
                    dataToastLayout.setVisibility(View.GONE);
                    break;
            }

        }

    };
    /**
     * Field initializers run in order before the constructor body, so this flag is already true
     * when initView and the handler are first used.
     */
    private boolean isShowDataToastView = true;


    @Override
    public void onClick(View v) {
        // Tapping the toast body opens page 101 through the manager's activity interface, and
        // tapping the close icon hides the toast. A pending message 1 still fires later and sets
        // GONE again.
        switch (v.getId()) {
            case R.id.dataToastLayout:
                mNaviManager.getActivityInterface().showPage(20001, 101, null);
                break;
            case R.id.dataToastClose:
                dataToastLayout.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Each call queues its own hide message 5000 ms later, so after repeated calls the earliest
     * message hides the toast.
     */
    public void showDataToastLayout() {
        dataToastLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onReceiveData(int fromPageId, int what, Object obj) {
        super.onReceiveData(fromPageId, what, obj);
        if (what == 56 && getMyViewPosition() == aif.getCurrentPagePosition()) {
            boolean isLimit = (Boolean) obj;
            if (filterObj != null) {
                AppUtils.writeTxtToFile("q", "filterObj.getAction()==Commons.SET_FAV" + (filterObj.getAction() == 3));
                if (isLimit) {
                    if (filterObj.getAction() == 3) {
                        leftDisplayBoard.backToFav();
                    }
                }
            }
            mNaviManager.notifyObservers(MapStatus.carGoLimit, isLimit);
            if (routeSetingView.getVisibility() == View.VISIBLE) {
                if (isLimit) {
                    routeSetingView.exitRouteSeting();
                }
            }
            if (filterObj != null) {
                if (filterObj.getAction() == 1) {//设置home
                    PoiFavorite homeAddress = UserMsg.getHomeAddress();//查询设置Home的结果
                    if (isNeedBackMyTripPage) {
                        if (isLimit) {
                            if (homeAddress == null) {
                                aif.showPrevious();//home没有设置成功，返回上级页面
                            }
                        }
                    }
                }
                if (filterObj.getAction() == 2) {//设置com
                    PoiFavorite comAddress = UserMsg.getComAddress();//查询设置Com的结果
                    if (isNeedBackMyTripPage) {
                        if (isLimit) {
                            if (comAddress == null) {
                                //com没有设置成功，返回上级页面
                                aif.showPrevious();
                            }
                        }
                    }
                }

            }
        }
    }

}
