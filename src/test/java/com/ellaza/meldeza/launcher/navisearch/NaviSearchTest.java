package com.ellaza.meldeza.launcher.navisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.MapPage;
import com.ellaza.meldeza.launcher.view.navi.MapNaviTest;
import com.ellaza.meldeza.launcher.view.navi.ToastView;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineGasSearch;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.fgfda.android.launcher.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Keyword and nearby search (page 100, the map's nearby board) on the map engine stand-in and the
 * local server's search service. The car stands at the default point, Tiananmen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class NaviSearchTest {

    private LocalServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        MapNaviTest.freshMap();
        server = new LocalServer(0).start();
        System.setProperty("launcher.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device id the signed weather request of each fix carries.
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
        MapNaviTest.freshMap();
        server.stop();
        System.clearProperty("launcher.server");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's HTTP threads answer while the main looper runs. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** As a user opens it: the map, then its search button. */
    private View openSearchPage() {
        activity.showPage(1, 20001, null, false, null, null);
        idle(2000);
        child(activity.getCurrentPageObj().getView().findViewById(R.id.bottomView), "搜索").performClick();
        idle(1000);
        assertEquals(100, activity.getCurrentPagePosition());
        return activity.getCurrentPageObj().getView();
    }

    private static List<String> resultNames(View page) {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.listview_search_result)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((PoiObj) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static String pageText(View page) {
        return ((TextView) page.findViewById(R.id.tv_search_result_page)).getText().toString();
    }

    private static void search(View page, String word) {
        EditText edit = page.findViewById(R.id.search_edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Online search: suggestions while typing, then the result list, 4 a page, nearest first. */
    @Test
    public void keywordSearchSuggestsThenListsPagedResults() throws Exception {
        final View page = openSearchPage();
        ((EditText) page.findViewById(R.id.search_edit)).setText("西单");
        final ListView suggestions = (ListView) ((ViewGroup) page.findViewById(R.id.search_suggest_view)).getChildAt(0);
        waitFor(() -> suggestions.getAdapter().getCount() > 0);
        assertTrue(suggestions.getAdapter().getItem(0).toString().startsWith("中石化加油站(西单)"));

        search(page, "加油站");
        waitFor(() -> !resultNames(page).isEmpty());
        // Five stations in Beijing, the city of the car.
        assertEquals("1/2", pageText(page));
        assertEquals(4, resultNames(page).size());
        assertEquals("中石化加油站(东单)", resultNames(page).get(0));
        assertEquals("中石化加油站(西单)", resultNames(page).get(1));

        page.findViewById(R.id.iv_next_page).performClick();
        assertEquals("2/2", pageText(page));
        assertEquals(List.of("中石油加油站(阜成门)"), resultNames(page));
    }

    /** Search: a misspelt word offers corrections, a word found elsewhere offers the cities, and
     * after a switch to that city its corrections are its own places. */
    @Test
    public void correctionAndCityButtonsSearchAgain() throws Exception {
        final View page = openSearchPage();
        search(page, "加由站");
        final TextView correct0 = page.findViewById(R.id.btn_correct0);
        waitFor(() -> correct0.isShown());
        assertEquals("加油站", correct0.getText().toString());
        correct0.performClick();
        waitFor(() -> resultNames(page).contains("中石化加油站(东单)"));

        search(page, "天津站");
        final TextView city0 = page.findViewById(R.id.btn_city0);
        waitFor(() -> city0.isShown());
        assertTrue(city0.getText().toString().contains("天津市"));
        city0.performClick();
        waitFor(() -> resultNames(page).contains("天津站"));
        // Corrections come from the city searched now: 电车 offers a place of 天津.
        activity.onBackPressed();
        idle(500);
        search(page, "电车");
        waitFor(() -> correct0.isShown());
        correct0.performClick();
        waitFor(() -> resultNames(page).equals(List.of("天津站")));
    }

    @Test
    public void backFromTheResultListReturnsToTheSearchPage() throws Exception {
        final View page = openSearchPage();
        search(page, "加油站");
        waitFor(() -> !resultNames(page).isEmpty());
        activity.onBackPressed();
        idle(500);
        assertEquals(100, activity.getCurrentPagePosition());
        assertTrue(page.findViewById(R.id.search_view).isShown());
    }

    /** A word found nowhere (no place, city or correction) takes the no-result path. */
    @Test
    public void aWordWithNoMatchAsksForAnotherWord() throws Exception {
        final View page = openSearchPage();
        final ToastView toast = page.findViewById(R.id.myToastView);
        search(page, "量子");
        waitFor(() -> activity.getString(R.string.navi_try_change_word).equals(toast.getText()));
    }

    /** Pick a city in the city list, filtered by pinyin, then search there. */
    @Test
    public void aCityPickedInTheCityListIsWhereTheNextSearchRuns() throws Exception {
        final View page = openSearchPage();
        page.findViewById(R.id.ll_city_select).performClick();
        ViewGroup cities = page.findViewById(R.id.search_cityselect_view);
        final ListView list = (ListView) cities.getChildAt(1);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("北京市", list.getAdapter().getItem(0));
        EditText cityEdit = (EditText) cities.getChildAt(0);
        for (String letter : new String[] {"s", "h", "i"}) {
            cityEdit.append(letter);
        }
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        idle(500);
        assertTrue(page.findViewById(R.id.search_view).isShown());
        assertEquals("石家庄市", ((TextView) page.findViewById(R.id.tv_select_city)).getText().toString());
        search(page, "火车站");
        waitFor(() -> resultNames(page).equals(List.of("石家庄站")));
    }

    /** Offline search: with the search service unreachable the engine's offline search answers. */
    @Test
    public void offlineSearchAnswersWhenTheServiceIsDown() throws Exception {
        server.stop();
        final View page = openSearchPage();
        search(page, "停车场");
        waitFor(() -> !resultNames(page).isEmpty());
        assertEquals(List.of("前门停车场", "王府井地下停车场", "东方广场停车场", "西单大悦城停车场"), resultNames(page));
        assertEquals("1/1", pageText(page));
        assertEquals(activity.getString(R.string.navi_net_miss_offline),
                ((ToastView) page.findViewById(R.id.myToastView)).getText());
    }

    private static View child(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = child(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Nearby search from page 100: a category around the car (online), the 4S dealers (offline only). */
    @Test
    public void nearbyCategoriesSearchAroundTheCar() throws Exception {
        // From the map page: the map is loaded and the engine's dealer search set up.
        activity.showPage(1, 20001, null, false, null, null);
        idle(2000);
        activity.showPage(20001, 100, null, false, null, null);
        idle(1000);
        final View page = activity.getCurrentPageObj().getView();
        page.findViewById(R.id.ll_search_neary).performClick();
        View nearby = page.findViewById(R.id.search_nearby_view);
        assertTrue(nearby.isShown());
        child(nearby, "充电站").performClick();
        waitFor(() -> !resultNames(page).isEmpty());
        // Within 3 km of the car: not the one at Chaoyangmen.
        assertEquals(List.of("国家电网充电站(东单)", "特来电充电站(西单)"), resultNames(page));

        // The offline dealer search answers a SearchResult like the others (it once sent a List).
        child(nearby, "4S店").performClick();
        waitFor(() -> resultNames(page).size() == 3);
        assertEquals(Set.of("北京奥迪4S店", "北京宝马4S店", "北京大众4S店"), new HashSet<String>(resultNames(page)));
    }

    /** Nearby search by voice: nearby gas on the map, list then details, nearest three. */
    @Test
    public void voiceNearbyGasListsStationsOnTheMap() throws Exception {
        OutCallNaviManager.nearBySerach(activity, 1, "加油站");
        idle(1000);
        assertEquals(20001, activity.getCurrentPagePosition());
        final ViewGroup board = activity.getCurrentPageObj().getView().findViewById(R.id.nearBySearchView);
        final TextView title = (TextView) board.getChildAt(0);
        waitFor(() -> title.getText().toString().equals("附近的加油站（3）"));
        ViewGroup slots = (ViewGroup) board.getChildAt(1);
        assertTrue(((TextView) slots.getChildAt(0)).getText().toString().startsWith("1. 中石化加油站(东单)"));
        assertTrue(((TextView) slots.getChildAt(2)).getText().toString().startsWith("3. 中石油加油站(崇文门)"));

        // GPS fixes with no route move the car, 西单 then 北京站 (4.6 km east): the next nearby
        // search, and a route to its first station, start from 北京站.
        MapNaviTest.fix(activity, 116.37400, 39.91300, 1000);
        MapNaviTest.fix(activity, 116.42700, 39.90300, 2000);
        OutCallNaviManager.nearBySerach(activity, 1, "加油站");
        final TextView first = (TextView) slots.getChildAt(0);
        waitFor(() -> first.getText().toString().startsWith("1. 中石油加油站(崇文门)"));
        OutCallNaviManager.naviPoiByIndex(0);
        idle(2000);
        assertEquals(new Point(11642700, 3990300), NaviManager.getNaviManager().getPoiStart().pos);
    }

    /**
     * Nearby search from the around page (10002, the map's "周边"): parking from its service, then
     * charging. The list replaces the board of the car's place (定位), and Back closes it.
     */
    @Test
    public void aroundPageListsParkingThenChargingOnTheMap() throws Exception {
        activity.showPage(1, 20001, null, false, null, null);
        idle(2000);
        MapPage map = (MapPage) activity.getCurrentPageObj().getPage();
        child(map.getView().findViewById(R.id.leftView), "定位").performClick();
        assertTrue(map.isLeftDisplayBoardVisiable());
        child(map.getView().findViewById(R.id.bottomView), "周边").performClick();
        idle(1000);
        assertEquals(10002, activity.getCurrentPagePosition());
        child(activity.getCurrentPageObj().getView(), "停车场").performClick();
        idle(1000);
        assertEquals(20001, activity.getCurrentPagePosition());
        final ViewGroup board = activity.getCurrentPageObj().getView().findViewById(R.id.nearBySearchView);
        final TextView title = (TextView) board.getChildAt(0);
        final ViewGroup slots = (ViewGroup) board.getChildAt(1);
        waitFor(() -> title.getText().toString().startsWith("附近的停车场（"));
        assertEquals("附近的停车场（3）", title.getText().toString());
        assertTrue(((TextView) slots.getChildAt(0)).getText().toString().startsWith("1. 前门停车场"));
        assertFalse(map.isLeftDisplayBoardVisiable());

        // Back returns to the around page for the next category.
        activity.onBackPressed();
        idle(1000);
        assertEquals(10002, activity.getCurrentPagePosition());
        assertEquals(View.GONE, board.getVisibility());
        child(activity.getCurrentPageObj().getView(), "充电站").performClick();
        waitFor(() -> title.getText().toString().startsWith("附近的充电站（"));
        assertEquals("附近的充电站（3）", title.getText().toString());
        assertTrue(((TextView) slots.getChildAt(0)).getText().toString().startsWith("1. 国家电网充电站(东单)"));
    }

    /**
     * A failed detail request ends the gas search with 200 and the user's keyword, and the next
     * search starts again with the list (it once stayed in detail mode).
     */
    @Test
    public void failedGasDetailLeavesTheNextSearchWithTheList() throws Exception {
        final List<String> paths = new ArrayList<String>();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/opentsp/cms/api/gas/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (paths) {
                paths.add(path.substring(path.lastIndexOf('/') + 1));
            }
            byte[] body = "{\"content\":[{\"id\":\"1006\"}]}".getBytes(StandardCharsets.UTF_8);
            boolean list = path.endsWith("searchGasStation");
            exchange.sendResponseHeaders(list ? 200 : 500, list ? body.length : -1);
            if (list) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        failing.start();
        System.setProperty("launcher.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            final List<Integer> codes = new ArrayList<Integer>();
            OnLineGasSearch gas = new OnLineGasSearch();
            SearchParamBean bean = new SearchParamBean();
            bean.setContext(activity);
            bean.setKeyWord("加油站");
            bean.setLongitude(11639750);
            bean.setLatitude(3990850);
            bean.setiSearchListener((obj, param, code) -> codes.add(code));
            gas.doSearch(bean);
            waitFor(() -> codes.size() == 1);
            assertEquals(Integer.valueOf(200), codes.get(0));
            assertEquals("加油站", bean.getKeyWord());
            gas.doSearch(bean);
            waitFor(() -> codes.size() == 2);
            synchronized (paths) {
                assertEquals(List.of("searchGasStation", "searchGasStationById", "searchGasStation",
                        "searchGasStationById"), paths);
            }
        } finally {
            failing.stop(0);
        }
    }
}
