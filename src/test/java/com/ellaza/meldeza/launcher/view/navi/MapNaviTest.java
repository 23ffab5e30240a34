package com.ellaza.meldeza.launcher.view.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.engine.Engine;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.navi.RouteBase;
import com.fgfda.android.launcher.R;
import com.iflytek.tts.TtsService.ShadowTts;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.MapPage;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Map page and navigation on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MapNaviTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The engine and NaviManager (a singleton that initialises once per map) live as long as the
     * process: each test gets fresh ones, as a fresh app process would. Other tests that open the
     * map call this before building MainActivity and after destroying it.
     */
    public static void freshMap() throws Exception {
        Engine.resetAll();
        Constructor<NaviManager> c = NaviManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = NaviManager.class.getDeclaredField("mNaviManager");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    @Before
    public void start() throws Exception {
        freshMap();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device id the signed weather request of each fix carries (Android redirects System reads of it to Secure).
        com.ellaza.meldeza.launcher.StartApp.deviceId(app);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        idle(500);
        freshMap();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MapPage openMap() {
        activity.showPage(1, 20001, null, false, null, null);
        idle(2000);
        assertEquals(20001, activity.getCurrentPagePosition());
        return (MapPage) activity.getCurrentPageObj().getPage();
    }

    @Test
    public void mapPageInitialisesTheEngineAndTheCameraFollowsTheControls() {
        View pageView = openMap().getView();
        NaviManager navi = NaviManager.getNaviManager();
        assertTrue(navi.isMapInitFinish());
        MapController map = navi.getMapController();
        float zoom = map.getZoomLevel();

        // The page's own buttons: zoom on the right, the rest in the settings panel of the top bar.
        assertTrue(click(pageView.findViewById(R.id.rightView), "+"));
        idle(500);
        assertEquals(zoom + 1, map.getZoomLevel(), 0.01);
        assertTrue(click(pageView.findViewById(R.id.topView), "设置"));
        View settings = pageView.findViewById(R.id.naviSetingView);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertTrue(click(settings, "3D"));
        assertTrue(map.getElevation() < 90);
        assertTrue(click(settings, "正北朝上"));
        assertEquals(90, map.getElevation(), 0.01);
        assertEquals(0, map.getHeading(), 0.01);
        assertTrue(click(settings, "黑夜"));
        assertEquals("night", map.getStyleClass());
        assertTrue(click(settings, "关闭"));

        // A tap on a place of the map (Tian'anmen, at the centre) shows its board; so does a long
        // press anywhere, for that point.
        View mapView = navi.getMapView();
        long t = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        MapPage page = (MapPage) activity.getCurrentPageObj().getPage();
        assertTrue(page.isLeftDisplayBoardVisiable());
        assertTrue(hasText(page.getLeftDisplayBoardView(), "天安门"));
        activity.onBackPressed();
        idle(1000);
        longPress(mapView, 300, 200);
        assertTrue(page.isLeftDisplayBoardVisiable());

        // Back closes the board, then leaves the map page.
        activity.onBackPressed();
        idle(1000);
        assertFalse(page.isLeftDisplayBoardVisiable());
        activity.onBackPressed();
        idle(1000);
        assertEquals(1, activity.getCurrentPagePosition());
    }
    private static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private static Poi poi(String name, String lonLat) {
        Poi poi = new Poi();
        poi.setName(name);
        poi.setNaviLocation(lonLat);
        return poi;
    }

    private static boolean hasText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.getVisibility() == View.VISIBLE;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean click(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Plans from the car (the default position) to a point 1.7 km east; returns the map page view. */
    private View planRoute() {
        View page = openMap().getView();
        OutCallNaviManager.goNaviByPoi(activity, poi("天坛", "116.41750,39.90850"), 1);
        idle(2000);
        return page;
    }

    @Test
    public void aDestinationGetsAStraightRouteAndAnUnreachableOneFails() {
        View page = planRoute();
        View board = page.findViewById(R.id.routesDispalyBoard);
        assertEquals(View.VISIBLE, board.getVisibility());
        RouteBase route = NaviManager.getNaviManager().getmRouteBean().routeBase;
        // 0.02 degrees of longitude at 39.9 N, driven at 50 km/h
        assertEquals(1706, route.getLength(), 5);
        assertEquals(123, route.getEstimatedTime(), 2);

        // A long-pressed point becomes a waypoint: the route is planned again through it.
        longPress(NaviManager.getNaviManager().getMapView(), 500, 150);
        assertTrue(click(page.findViewById(R.id.resetDestView), "设为途经点"));
        idle(2000);
        route = NaviManager.getNaviManager().getmRouteBean().routeBase;
        assertEquals(2, route.getDescriptionNumber());
        assertTrue(route.getLength() > 1706);

        OutCallNaviManager.goNaviByPoi(activity, poi("海上", "10.0,10.0"), 1);
        idle(2000);
        ToastView toast = page.findViewById(R.id.myToastView);
        assertTrue(toast.getText(), toast.getText().contains("算路失败"));
    }

    @Test
    public void simulatedGuidanceShowsLanesMirrorsToTheHomePageArrivesAndOffersTheWalk() throws Exception {
        View page = planRoute();
        assertTrue(click(page.findViewById(R.id.routesDispalyBoard), "模拟导航"));
        // 102 s at 50 km/h: under 300 m to the destination
        idle(104000);
        NaviManager navi = NaviManager.getNaviManager();
        assertTrue(navi.isSimNavi());
        ViewGroup lanes = page.findViewById(R.id.laneView);
        assertEquals(View.VISIBLE, lanes.getVisibility());
        assertEquals(3, lanes.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_navi_top_data).getVisibility());
        assertEquals("天坛", ((TextView) activity.findViewById(R.id.navi_curroad_name)).getText().toString());

        idle(30000);
        assertFalse(navi.isSimNavi());
        assertFalse(navi.isRouteExist());
        assertEquals(View.GONE, lanes.getVisibility());
        // The simulation left the car where it was: the walk there is offered and planned on foot.
        confirm(33);
        assertTrue(navi.isWalkRoute());
        assertEquals(1706, navi.getmRouteBean().routeBase.getLength(), 5);
    }

    @Test
    public void guidanceVoiceIsSpokenAndItsPcmQueuedForTheCar() throws Exception {
        planRoute();
        ShadowTts.clearSpoken();
        Configs.isConnectCar = true;
        try {
            NaviManager.getNaviManager().startNavi();
            List<?> packets = carPackets();
            for (int i = 0; i < 50 && packets.size() < 3; i++) {
                Thread.sleep(100);
                idle(100);
            }
            assertTrue(ShadowTts.spoken().toString(), ShadowTts.spoken().get(0).startsWith("开始导航"));
            assertTrue(packets.size() >= 3);
        } finally {
            Configs.isConnectCar = false;
        }
    }

    /**
     * A card of the home page with no place saved opens the map to choose one: the map is dragged
     * by dx pixels and the board's button saves its centre; the home page comes back.
     */
    private PoiFavorite choose(int card, int dx, String button) {
        activity.findViewById(card).performClick();
        idle(2000);
        View page = activity.getCurrentPageObj().getView();
        View mapView = NaviManager.getNaviManager().getMapView();
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int i = 1; i <= 5; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 500 + dx * i / 5f, 300, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        idle(500);
        PoiDisplayBoardView board = page.findViewById(R.id.poiDisplayBoardView);
        assertTrue(click(board, button));
        idle(1000);
        assertEquals(1, activity.getCurrentPagePosition());
        return board.getPoi();
    }

    /** OK on the navigation dialog queued with that id (the queue's singleton is not tested here). */
    private void confirm(int id) throws Exception {
        PopDialogManager dialogs = PopDialogManager.getInstance(activity);
        Field queue = PopDialogManager.class.getDeclaredField("dialogarr");
        queue.setAccessible(true);
        assertTrue(((List<?>) queue.get(dialogs)).remove(Integer.valueOf(id)));
        Field listener = PopDialogManager.class.getDeclaredField("navlistener");
        listener.setAccessible(true);
        ((OnDialogListener) listener.get(dialogs)).onOk();
        idle(2000);
    }

    /**
     * Home and company are chosen on the map from the home page's cards, which then route
     * there; going to work while simulating asks first (dialog 26).
     */
    @Test
    public void homeCardsChooseHomeAndCompanyThenRouteThere() throws Exception {
        PoiFavorite home = choose(R.id.page_one_gohome, -60, "设为家");
        PoiFavorite company = choose(R.id.page_one_gocompany, 120, "设为公司");
        assertEquals(home.pos, UserMsg.getHomeAddress().pos);
        assertTrue(NaviManager.getNaviManager().getDistance(home.pos, company.pos) > 3000);

        activity.findViewById(R.id.page_one_gohome).performClick();
        idle(2000);
        NaviManager navi = NaviManager.getNaviManager();
        assertEquals(home.pos, navi.getRouteEndPoi().pos);
        View page = activity.getCurrentPageObj().getView();
        assertTrue(click(page.findViewById(R.id.routesDispalyBoard), "模拟导航"));
        idle(2000);
        assertTrue(navi.isSimNavi());

        activity.showPageByMuChannel(1);
        idle(1000);
        activity.findViewById(R.id.page_one_gocompany).performClick();
        confirm(26);
        assertFalse(navi.isSimNavi());
        assertEquals(company.pos, navi.getRouteEndPoi().pos);
        assertEquals(View.VISIBLE, page.findViewById(R.id.routesDispalyBoard).getVisibility());
    }

    /** A GPS fix as the OS delivers it: through LocationManager to the app's location listener. */
    public static void fix(Activity activity, double lon, double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(10);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(500);
    }

    @Test
    public void realGuidanceFollowsGpsFixesReplansOffTheRouteAndArrives() {
        // A fix 0.0025 degrees west of the default point: the route to 天坛 starts there.
        fix(activity, 116.39500, 39.90850, 500);
        View page = planRoute();
        NaviManager navi = NaviManager.getNaviManager();
        assertEquals(1919, navi.getmRouteBean().routeBase.getLength(), 5);
        assertTrue(click(page.findViewById(R.id.routesDispalyBoard), "开始导航"));
        idle(1000);
        assertTrue(navi.isRealNaving());

        fix(activity, 116.41000, 39.90851, 1000);
        assertEquals(11641000, navi.getCarPoint().x, 10);
        assertEquals(View.VISIBLE, page.findViewById(R.id.naviDisplayBoard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_navi_top_data).getVisibility());
        // The bottom bar is gone while guiding; the 定位 button stays below the top bar.
        assertTrue(page.findViewById(R.id.leftView).getTop() >= page.findViewById(R.id.topView).getBottom());

        // 1.3 km north of the line: planned again from there
        fix(activity, 116.41000, 39.92000, 2000);
        assertEquals(1430, navi.getmRouteBean().routeBase.getLength(), 5);

        fix(activity, 116.41750, 39.90850, 3000);
        assertFalse(navi.isRouteExist());
    }

    /** What the navigation voice queued for the car. */
    private List<?> carPackets() throws Exception {
        Object transport = PcmTransportFactory.cratePcmTransport(0, activity);
        Field f = transport.getClass().getDeclaredField("mVector");
        f.setAccessible(true);
        return (List<?>) f.get(transport);
    }
}
