/*
 * Runs MainActivity under Robolectric in a landscape tablet configuration and checks its pages,
 * dialogs, receivers and services against a LocalServer on a free port, whose address reaches the
 * app through the "launcher.server" system property. Each test begins in start(), which resets
 * static flags, grants every requested permission, builds the activity and waits for home. stop()
 * undoes this and nulls singletons by reflection so the next test gets new ones bound to its own
 * activity. Time moves by idling the paused main looper, and await() also sleeps real time because
 * HTTP replies come from other threads. Helpers fake swipes, GPS fixes, voice commands and package
 * events, and read rows, dialogs and started services.
 */
package com.ellaza.meldeza.launcher.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.ellaza.aidl.MyAidlService;
import com.ellaza.aidl.ServiceManager;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.receive.GeneralReceive;
import com.ellaza.meldeza.launcher.service.AwakeLock;
import com.ellaza.meldeza.launcher.service.PageChangedService;
import com.ellaza.meldeza.launcher.util.PropertiesUtil;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.fgfda.android.launcher.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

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

/** Home, weather, news, more/help/settings, campaign and dialogs, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PagesTest {

    /**
     * Started fresh for each test and stopped in stop(), after the activity is destroyed so late
     * requests still find it.
     */
    private LocalServer server;
    /**
     * Replaced in the token test, so stop() always tears down whichever activity is current.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Statics survive between tests in one run, so the flags are reset both before building
        // the activity and after destroying it.
        resetFlags();
        // Port 0 lets the OS pick a free port; url() then reports the address actually bound.
        server = new LocalServer(0).start();
        // Set before the activity is built, so any request made while it starts already goes to
        // the local server.
        System.setProperty("launcher.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with the manifest's list, so every permission
        // the app asks for is granted and no test takes a denied path.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device id the signed weather requests carry (Android redirects System reads of it to Secure).
        com.ellaza.meldeza.launcher.StartApp.deviceId(app);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        // setup() drives create, start, resume and makes the window visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Two seconds of looper time let work posted during startup run before home is awaited.
        idle(2000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
    }

    @After
    public void stop() throws Exception {
        // Lifecycle steps must follow this order; the idle lets tasks posted during teardown run
        // while the server is still up.
        controller.pause().stop().destroy();
        idle(500);
        // Cleared so nothing later in the run reads the address of a stopped server.
        System.clearProperty("launcher.server");
        server.stop();
        // The singletons and flags these jobs set, back to a fresh start.
        resetFlags();
        // The token test fills this list on the application object, which outlives the activity,
        // and asserts its size is 1, so it is emptied here.
        MainApplication.getInstance().getActionBeanArrayList().clear();
        // A null instance makes the next getInstance build a new object tied to the next test's
        // activity.
        clearStatic(PopDialogManager.class, "instance");
        clearStatic(ServiceManager.class, "instance");
        clearStatic(WeatherNewManager.class, "mWeatherManager");
    }

    /** Flags of a fresh start (not linked to a car) that these jobs read or set. */
    private static void resetFlags() {
        Configs.isConnectCar = false;
        Configs.isShowAitalkView = false;
        Configs.IS_LIMIT = false;
        Configs.isSettingExit = false;
        Configs.isHideDisclaimer = false;
        MainApplication.actionNoLoad = false;
        MainApplication.isShouDongClickActionIcon = false;
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, and a wrong name throws
     * NoSuchFieldException, which fails the teardown; set(null, ...) requires the field to be
     * static, and setAccessible allows private fields.
     */
    private static void clearStatic(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs every task due within the period and moves the looper clock forward; the test thread
     * does not really sleep here.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (HTTP replies come from other threads). */
    static boolean await(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds, that is 20 s of looper time and about 10 s of real sleep; it returns
        // false rather than throwing so the caller's assertTrue reports the failure.
        for (int i = 0; i < 200; i++) {
            idle(100);
            // Checked after idling, so even a condition that already holds costs one 100 ms idle.
            if (cond.getAsBoolean()) {
                return true;
            }
            // Real sleep gives the HTTP threads time to deliver replies, which they post to the
            // main looper for the next round.
            Thread.sleep(50);
        }
        return false;
    }

    private View home() {
        // The page object held at position 1; every home lookup in this file goes through this
        // view.
        return activity.getPageObjByPos(1).getView();
    }

    private void agreeDisclaimer() {
        // The agree button sits on the home page's disclaimer; the half-second idle lets the
        // layouts switch before the caller reads them.
        home().findViewById(R.id.btn_agree).performClick();
        idle(500);
    }

    /**
     * The weather test expects the home page to show the "address" extra exactly as given here.
     */
    private static Location beijing() {
        Location loc = new Location("network");
        loc.setLongitude(116.40);
        loc.setLatitude(39.90);
        Bundle extras = new Bundle();
        extras.putString("city", "北京市");
        extras.putString("address", "北京市东城区");
        loc.setExtras(extras);
        return loc;
    }

    @Test
    public void homeAfterDisclaimerShowsStatusFromBroadcastsAndBackExits() {
        // Before agreeing, only the disclaimer is shown; the main layout is GONE.
        assertEquals(View.GONE, home().findViewById(R.id.lay_main_page).getVisibility());
        // The clock is set from the first display on.
        assertTrue(((TextView) home().findViewById(R.id.tv_user_time)).getText().toString().matches("\\d{1,2}:\\d{2}"));
        // The clause page from the disclaimer, then back to it.
        home().findViewById(R.id.tv_clause).performClick();
        idle(1000);
        // getCurrentPagePosition returns the id of the page now in front.
        assertEquals(10022, activity.getCurrentPagePosition());
        assertEquals(activity.getString(R.string.str_clause_content), ((TextView) activity.getCurrentPageObj().getView()
                .findViewById(R.id.tv_article_content)).getText().toString());
        // The idle lets the switch back to home finish before the agree button is looked up on it.
        activity.onBackPressed();
        idle(1000);
        agreeDisclaimer();
        assertEquals(View.VISIBLE, home().findViewById(R.id.lay_main_page).getVisibility());
        assertEquals(View.GONE, home().findViewById(R.id.lay_disclaimer).getVisibility());

        // Level 42 of scale 100 shows as "42%"; status 2 is
        // BatteryManager.BATTERY_STATUS_CHARGING, which is why the bolt icon must be visible.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100)
                .putExtra("status", 2);
        activity.sendBroadcast(battery);
        idle(3500); // the first battery report is delayed 3 s
        assertEquals("42%", ((TextView) home().findViewById(R.id.tv_home_state_electric)).getText().toString());
        assertEquals(View.VISIBLE, home().findViewById(R.id.iv_home_state_bolt).getVisibility());

        // The action and extra are the A2DP connection-state names written as strings;
        // STATE_CONNECTED turns the Bluetooth icon on.
        activity.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_CONNECTED));
        idle(200);
        assertEquals(View.VISIBLE, home().findViewById(R.id.iv_home_state_bluetooth).getVisibility());

        // The app grid on page two holds the nine apps and "More".
        // The widget pager turns only for a swipe over 30% of its width.
        ViewPager pager = home().findViewById(R.id.widget_viewpager);
        // A swipe over 20% of the width stays below the threshold and the pager keeps item 0; the
        // 50% swipe below turns it to item 1.
        swipe(pager, 0.2f);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, 0.5f);
        assertEquals(1, pager.getCurrentItem());
        GridView grid = home().findViewById(R.id.grid_view_app);
        assertEquals(10, grid.getAdapter().getCount());
        // "More" opens the dialog of all installed apps; Close dismisses it.
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 9);
        idle(300);
        // getLatestDialog returns the dialog most recently shown, here the all-apps one opened by
        // the tap.
        Dialog all = ShadowDialog.getLatestDialog();
        assertTrue(all.isShowing());
        all.findViewById(R.id.close).performClick();
        idle(300);
        assertTrue(!all.isShowing());

        activity.onBackPressed();
        idle(300);
        // Back on home finishes the activity instead of switching to another page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appGridAndAllAppsFollowPackageInstallAndRemoval() throws Exception {
        agreeDisclaimer();
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.autonavi.minimap"; // the app of the grid's first tile
        // The grid lives on the pager's second item, so the test swipes there first.
        swipe(home().findViewById(R.id.widget_viewpager), 0.5f);
        GridView grid = home().findViewById(R.id.grid_view_app);
        // The drawable's source resource id tells the two states apart: the "_unin" icon while the
        // package is absent, the plain one once installed.
        assertEquals(R.drawable.more_icon_gaode_unin, gridIcon(grid, 0));
        assertTrue(!allApps(grid).contains(pkg));

        // The app is installed; the OS announces it.
        PackageInfo info = new PackageInfo();
        // The ApplicationInfo carries the same package name, so lookups by package find a complete
        // entry.
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER activity makes the package launchable as well as installed.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Robolectric registers manifest receivers by action only, so an intent with data does not
        // reach them: the manifest's receiver gets it as the system hands it on.
        new GeneralReceive().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle(300);
        assertEquals(R.drawable.more_icon_gaode, gridIcon(grid, 0));
        assertTrue(allApps(grid).contains(pkg));

        // Deleting the package and sending PACKAGE_REMOVED should put the grid back to the "_unin"
        // icon and drop the package from the list.
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        new GeneralReceive().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        idle(300);
        assertEquals(R.drawable.more_icon_gaode_unin, gridIcon(grid, 0));
        assertTrue(!allApps(grid).contains(pkg));
    }

    private static int gridIcon(GridView grid, int position) {
        // getChildAt takes the index among laid-out children, which matches the adapter position
        // here because the grid shows from its first item.
        ImageView icon = grid.getChildAt(position).findViewById(R.id.iv_more_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Opens "More" (the grid's last tile), reads the packages it lists once filled, closes it. */
    private static List<String> allApps(GridView grid) throws InterruptedException {
        // With ten tiles, count 10 gives index 9, the "More" tile.
        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(more, null, grid), more, more);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView apps = dialog.findViewById(R.id.grid_view_app);
        // A one-element array, because the anonymous observer can only capture effectively final
        // locals yet must flip the flag.
        boolean[] filled = {false};
        // The observer is registered after the click, so this relies on the dialog filling its
        // list later; an adapter already filled at that point sends no change and await times out.
        apps.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                filled[0] = true;
            }
        });
        assertTrue(await(() -> filled[0]));
        List<String> packages = new ArrayList<>();
        // Every item is cast to MoreAppBean; an item of another type would throw
        // ClassCastException.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            packages.add(((MoreAppBean) apps.getAdapter().getItem(i)).getPackageName());
        }
        // Closing leaves no dialog open, so the next call's getLatestDialog picks the newly opened
        // one.
        dialog.findViewById(R.id.close).performClick();
        idle(300);
        return packages;
    }

    @Test
    public void weatherFromLocationOnHomeAndWeatherPageWithAlarmAndLimit() throws Exception {
        agreeDisclaimer();
        // Calls the activity's listener directly, skipping LocationManager, unlike fix() below.
        activity.onLocationChanged(beijing());
        TextView tv = home().findViewById(R.id.tv_new_weather_message);
        // Non-empty text means a weather reply from the server has reached the view.
        assertTrue(await(() -> tv.getText().length() > 0));
        assertEquals("北京市东城区", ((TextView) home().findViewById(R.id.page_one_dingwei_city)).getText().toString());

        // In every showPage call in this file the first argument is the page in front: 1 here, 5
        // and 10020 in the more-page test.
        activity.showPage(1, 10023, null, false, null, null);
        View weather = activity.getCurrentPageObj().getView();
        TextView city = weather.findViewById(R.id.tv_weather_city);
        TextView temp = weather.findViewById(R.id.tv_temperature);
        assertTrue(await(() -> city.getText().toString().contains("北京")));
        assertEquals("3°C", temp.getText().toString());
        // Alarm: the label and one tag per alarm of the city.
        ViewGroup alarms = weather.findViewById(R.id.lnlyt_weather_alarm);
        // Two children are the label plus exactly one alarm tag.
        assertTrue(await(() -> alarms.getChildCount() == 2));
        // Car limit of the day: a number pair on weekdays, none at the weekend.
        TextView limit = weather.findViewById(R.id.tv_weather_traffic_num);
        assertTrue(await(() -> limit.getText().length() > 0));
    }

    @Test
    public void weatherFollowsTheFixToANewCityAndOfflineShowsTheSavedReply() throws Exception {
        agreeDisclaimer();
        fix(116.40, 39.90);
        TextView tv = home().findViewById(R.id.tv_new_weather_message);
        assertTrue(await(() -> tv.getText().length() > 0));
        activity.showPage(1, 10023, null, false, null, null);
        TextView city = activity.getCurrentPageObj().getView().findViewById(R.id.tv_weather_city);
        assertTrue(await(() -> city.getText().toString().contains("北京")));
        // A fix in Shanghai: the open page turns to Shanghai's weather.
        fix(121.47, 31.23);
        assertTrue(await(() -> city.getText().toString().contains("上海")));

        // Network off: the page opened again shows the saved reply.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(none);
        // Leaving and reopening the page makes it load again, this time while offline.
        activity.onBackPressed();
        idle(1000);
        activity.showPage(1, 10023, null, false, null, null);
        idle(1000);
        View weather = activity.getCurrentPageObj().getView();
        assertTrue(((TextView) weather.findViewById(R.id.tv_weather_city)).getText().toString().contains("上海"));
        // The empty view stays GONE, so the saved reply fills the page instead.
        assertEquals(View.GONE, weather.findViewById(R.id.lnlyt_weather_empty).getVisibility());
    }

    /** A GPS fix as the location service hands it to the app, a second after the last one. */
    private void fix(double lng, double lat) {
        // Moves the looper clock a second on first, so the elapsed-realtime stamp below is at
        // least one second after any earlier fix.
        idle(1000);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(lng);
        loc.setLatitude(lat);
        // Both the wall-clock time and the elapsed-realtime stamp are current, so the fix is not
        // old on either clock.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix to the listeners registered with LocationManager, as
        // the OS would.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    @Test
    public void newsListArticleReadAloudAndVoiceBack() throws Exception {
        agreeDisclaimer();
        activity.showPage(1, 10001, null, false, null, null);
        ListView list = activity.getCurrentPageObj().getView().findViewById(R.id.main_rightlist);
        // The adapter is set only once the server's list arrives, hence the null check before
        // counting its four rows.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        // getView with a null convertView builds a fresh row from the adapter, whether or not that
        // row is on screen.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新能源汽车销量再创新高",
                ((TextView) row.findViewById(R.id.listitem_imageandtext_content)).getText().toString());

        // Channel customisation: the server's 8 channels, 4 a page, named by their ids.
        ListView channels = activity.getCurrentPageObj().getView().findViewById(R.id.main_leftlist);
        // Eight channels at four per page make two pages, hence "1/2" and then "2/2" after the
        // next-page button.
        channels.performItemClick(channels.getAdapter().getView(2, null, channels), 2, 2);
        TextView pageIndex = activity.getCurrentPageObj().getView().findViewById(R.id.main_pageindex);
        assertTrue(await(() -> "1/2".contentEquals(pageIndex.getText())));
        assertEquals(activity.getString(R.string.str_sports), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.listitem_checkbox_name)).getText().toString());
        activity.getCurrentPageObj().getView().findViewById(R.id.main_nextpage).performClick();
        idle(300);
        assertEquals("2/2", pageIndex.getText().toString());
        // The first channel returns to the news rows, which are awaited again before the first row
        // is opened.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        assertTrue(await(() -> list.getAdapter().getCount() == 4));
        row = list.getAdapter().getView(0, null, list);

        // Opening the first row switches the page to 10019, the page addressed by the voice
        // command below.
        list.performItemClick(row, 0, 0);
        idle(1000);
        assertEquals(10019, activity.getCurrentPagePosition());
        View article = activity.getCurrentPageObj().getView();
        ViewGroup content = article.findViewById(R.id.newscontent_content);
        // The article is read aloud; at its end the next one opens: title, text, picture 1, text.
        assertTrue(await(() -> content.getChildCount() == 4
                && "今冬首场寒潮来袭".contentEquals(((TextView) content.getChildAt(0)).getText())));
        assertTrue(content.getChildAt(2) instanceof ImageView);

        // Driving: the text is hidden while the car moves.
        activity.onStateChanged(56, "svideo 1");
        idle(200);
        assertEquals(View.VISIBLE, article.findViewById(R.id.tv_limit).getVisibility());
        // Sending "svideo 0" puts the state back, so the rest of the test runs on an ordinary
        // article page.
        activity.onStateChanged(56, "svideo 0");
        idle(200);

        // Voice "back" (63) leaves the article once, back to the list.
        activity.sendToPage(10019, 25, 63);
        idle(1000);
        assertEquals(10001, activity.getCurrentPagePosition());
    }

    @Test
    public void morePageHelpAndSettingsOpenAndSwitchTabs() {
        agreeDisclaimer();
        activity.showPage(1, 5, null, false, null, null);
        idle(1000);
        GridView grid = activity.getCurrentPageObj().getView().findViewById(R.id.grid_view_app);
        // At least ten tiles; the exact number is not fixed here.
        assertTrue(grid.getAdapter().getCount() >= 10);

        activity.showPage(5, 10020, null, false, null, null);
        idle(1000);
        ListView tabs = activity.getCurrentPageObj().getView().findViewById(R.id.main_leftlist);
        assertEquals(3, tabs.getAdapter().getCount());
        // Tab 2 in the list moves the content pager to item 2, so list position and pager item
        // match.
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
        idle(300);
        assertEquals(2, ((ViewPager) activity.getCurrentPageObj().getView().findViewById(R.id.vp_main_content))
                .getCurrentItem());

        // Settings opened from the campaign switch (flag 3) and the link-state commands keep three tabs.
        FilterObj flag3 = new FilterObj();
        flag3.setFlag(3);
        activity.showPage(10020, 10014, flag3, false, null, null);
        idle(1000);
        assertEquals(10014, activity.getCurrentPagePosition());
        activity.sendToPage(10014, 213, null);
        idle(300);
        ViewPager settings = activity.getCurrentPageObj().getView().findViewById(R.id.vp_main_content);
        assertEquals(3, settings.getAdapter().getCount());
        ListView settingTabs = activity.getCurrentPageObj().getView().findViewById(R.id.main_leftlist);
        // Tab 1 moves the settings pager to item 1, the same position-to-item match as on the help
        // page.
        settingTabs.performItemClick(settingTabs.getAdapter().getView(1, null, settingTabs), 1, 1);
        idle(300);
        assertEquals(1, settings.getCurrentItem());
    }

    @Test
    public void voiceHelpTopicsOpenTheirAnswerInTheHelpPage() throws Exception {
        agreeDisclaimer();
        // Phone adaptation (204) opens the help page with the answer on the phone's permissions.
        voiceIndex(204);
        assertEquals(10020, activity.getCurrentPagePosition());
        View help = activity.getCurrentPageObj().getView();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_help_info).getVisibility());
        assertEquals(activity.getString(R.string.help_phone_permissions),
                ((TextView) help.findViewById(R.id.tv_problem_title)).getText().toString());
        // Common problems (205) while the page is open: the question list.
        voiceIndex(205);
        assertEquals(View.GONE, help.findViewById(R.id.ll_help_info).getVisibility());
        // Asking topic 204 again while the list shows brings the answer back, so the page switches
        // both ways.
        voiceIndex(204);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_help_info).getVisibility());
    }

    /** A recognised voice command as the assistant hands it on in-process. */
    private void voiceIndex(int index) throws Exception {
        // Builds the command as the voice path delivers it: method "onDiscernResult" with ext data
        // {"index": n}, handed to the application's handler with the activity.
        CommandInfo command = new CommandInfo();
        command.setMethod("onDiscernResult");
        command.setExtData(new JSONObject().put("index", index));
        MainApplication.getInstance().onCommandReceiveVoice(activity, command);
        // A second of looper time lets the page switch the command causes finish before the caller
        // reads it.
        idle(1000);
    }

    @Test
    public void tokenRefreshShowsTheNicknameAndCampaignPopsUp() throws Exception {
        // The stored login must exist before the activity starts, so the one from start() is
        // destroyed and a new one built after saving it.
        controller.pause().stop().destroy();
        idle(500);
        // Nulled so the rebuilt activity gets its own dialog manager instead of one tied to the
        // destroyed activity.
        clearStatic(PopDialogManager.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        // User id and token as the app stores them; the refresh at startup reads them.
        PropertiesUtil.addProperties(app, "MeldeZa_Login_User_ID", "10001");
        PropertiesUtil.addProperties(app, "MeldeZa_Login_Token", "tk-10001");
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
        agreeDisclaimer();
        TextView name = home().findViewById(R.id.tv_user_name);
        assertTrue(await(() -> "小明".contentEquals(name.getText())));
        // The saved token now begins with the old one plus a hyphen, which shows the refresh reply
        // was stored.
        assertTrue(PropertiesUtil.getProperties(app, "MeldeZa_Login_Token").startsWith("tk-10001-"));

        // Campaign: the icon from the entry config, a tap shows the campaign list in the slide show.
        View icon = home().findViewById(R.id.iv_action_icon);
        assertTrue(await(() -> icon.getVisibility() == View.VISIBLE));
        icon.performClick();
        View overlay = home().findViewById(R.id.action_framelayout);
        assertTrue(await(() -> overlay.getVisibility() == View.VISIBLE));
        // One campaign from the entry config, kept on the application object; stop() clears this
        // list.
        assertEquals(1, MainApplication.getInstance().getActionBeanArrayList().size());
        // A tap on the campaign's picture opens its page in the campaign dialog.
        ViewGroup slides = home().findViewById(R.id.action_lunbo);
        slides.getChildAt(0).performClick();
        idle(300);
        // getLatestDialog is the campaign dialog opened by the slide tap, and its WebView holds
        // the campaign page.
        android.webkit.WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.duiba_webview);
        // The page it loads (with the user's id added) is the campaign's.
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.contains("&uid="));
        // Fetched over real HTTP from the local server; try-with-resources closes the stream, and
        // readAllBytes needs Java 9 or later.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("<h1>冬季出行</h1>"));
        }
    }

    @Test
    public void popupDialogsQueueWithUpdatesLastAndShowOneAfterTheOther() throws Exception {
        agreeDisclaimer();
        // The same singleton the app uses, so dialogs queued here join its own queue.
        PopDialogManager pop = PopDialogManager.getInstance(activity);
        pop.addDialogID(2);  // network settings: shows at once
        pop.addDialogID(50); // car update: kept behind the others
        pop.addDialogID(14); // Bluetooth tip: goes before the update
        idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_set_neirong), text(dialog, R.id.tv_desc));

        // Cancel does not close the dialog: the same Dialog object stays showing with new content,
        // so dialog 14 came before 50 though added after it.
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle(200);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_bluetooth_ok), text(dialog, R.id.one_tv_desc));

        // The one-button tip closes itself after 3 s; then the update dialog follows.
        assertTrue(await(() -> dialog.findViewById(R.id.dialog_update_title) != null));
        assertEquals(activity.getString(R.string.title_car_update), text(dialog, R.id.dialog_update_title));
    }

    private static void swipe(View v, float share) {
        // Starts at mid-height and 80% of the width and moves left by share times the width; on a
        // 1000 px view with share 0.5, x goes 800, 550, 300.
        float y = v.getHeight() / 2f;
        float x0 = v.getWidth() * 0.8f;
        float x1 = x0 - v.getWidth() * share;
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; all events
        // share down time t and are 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
        // The idle lets the pager's settle animation finish before the caller reads the current
        // item.
        idle(300);
    }

    /** The next started service with that class name or action. */
    private static Intent nextService(String name) {
        // Each call takes services off the queue, so services started before the match are gone
        // for later calls too.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // && binds tighter than ||, so a match is either the action or, for an intent with a
            // component, its class name.
            if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not started");
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the view is not a TextView, and a NullPointerException if
        // the dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void systemBroadcastsNotificationClickAwakeLockAndAidl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getWeLinkState is answered by a COMMAND_RESULT broadcast.
        activity.sendBroadcast(new Intent("com.meldeza.action.COMMAND_SEND").putExtra("com.meldeza.extra.COMMAND_DATA",
                "{\"command\":{\"method\":\"getWeLinkState\"}}"));
        idle(200);
        // getBroadcastIntents lists every broadcast sent so far in order, so the loop keeps the
        // last COMMAND_RESULT.
        Intent result = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.meldeza.action.COMMAND_RESULT".equals(i.getAction())) {
                result = i;
            }
        }
        assertTrue(result != null && result.getStringExtra("com.meldeza.extra.COMMAND_DATA").contains("onWeLinkState"));

        // Network lost: the network icon goes.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        cm.setActiveNetworkInfo(none);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        assertEquals(View.GONE, home().findViewById(R.id.iv_home_state_netWork).getVisibility());

        // Notification click -> PageChangedService -> the launcher brought to the front.
        new GeneralReceive().onReceive(app, new Intent("com.ellaza.meldeza.launcher.notification_clicked"));
        Intent service = nextService(PageChangedService.class.getName());
        // The service is built with the intent actually started, then created and started with
        // flags 0 and start id 1.
        PageChangedService pcs = Robolectric.buildService(PageChangedService.class, service).create().startCommand(0, 1).get();
        Intent front = shadowOf(pcs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The default of -1 makes a missing PAGE_POSITION extra fail the check instead of passing
        // by chance.
        assertEquals(11, front.getIntExtra("PAGE_POSITION", -1));

        // Keep-awake: the service runs in the foreground with the given notification until unlocked.
        AwakeLock lock = AwakeLock.create(activity);
        Notification notification = new Notification();
        lock.lock(notification);
        Intent awake = nextService("com.ellaza.meldeza.launcher.KeepAwake");
        AwakeLock awakeService = Robolectric.buildService(AwakeLock.class, awake).create().startCommand(0, 1).get();
        // assertSame checks identity: the service must use the very Notification passed to lock().
        assertSame(notification, shadowOf(awakeService).getLastForegroundNotification());
        lock.unlock();
        // unlock() stops the service started by lock(), whose action is the same KeepAwake string.
        assertEquals("com.ellaza.meldeza.launcher.KeepAwake", shadowOf(app).getNextStoppedService().getAction());

        // AIDL hub: a client bound through ServiceManager gets commands sent to it.
        MyAidlService hub = Robolectric.buildService(MyAidlService.class).create().get();
        ComponentName hubName = new ComponentName(app, MyAidlService.class);
        // Registers the hub's binder for an intent with this action and component, so the client's
        // bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.ellaza.aidl.assistant.MyAidlService").setComponent(hubName), hubName, hub.onBind(null));
        // A singleton, cleared in stop() so the next test does not reuse this binding.
        ServiceManager client = ServiceManager.getInstance(app);
        List<String> got = new ArrayList<>();
        client.addResultCallback(new ServiceManager.ResultCallback() {
            @Override
            public void callBack(String data) {
                got.add(data);
            }

            @Override
            public void onDataReceive(String appId, String data) {
                got.add(appId + ":" + data);
            }
        });
        // The idle lets the binding connect before the client is asked whether the service is
        // available.
        client.startAssistantService("assistant");
        idle(200);
        assertTrue(client.isServiceAvailable());
        assertTrue(client.sendAIDLCommandToApp("assistant", "{\"m\":1}"));
        // The expected entry has no "appId:" prefix, so the command comes back through callBack,
        // not onDataReceive.
        assertTrue(await(() -> got.contains("{\"m\":1}")));
    }
}
