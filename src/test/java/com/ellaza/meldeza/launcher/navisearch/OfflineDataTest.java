package com.ellaza.meldeza.launcher.navisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.model.OnDialogListener;
import com.ellaza.engine.ShadowDatastore;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.offlineMapPage.DatastoreController;
import com.ellaza.meldeza.launcher.view.offlineMapPage.DatastoreInfo;
import com.ellaza.meldeza.launcher.view.offlineMapPage.DownLoadPage;
import com.fgfda.android.launcher.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline map data (page 101) on the engine's data store stand-in, and the home page's location
 * row fed by the engine's reverse geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class OfflineDataTest {

    private static final int TIANJIN = 120000;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
    }

    @After
    public void stop() {
        // The data store would go on downloading into the next test.
        ShadowDatastore.reset();
        idle(100);
        controller.pause().stop().destroy();
        idle(500);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (at most 10 s of its time). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Free space on the data folder's volume, in 4 KB blocks. */
    private static void freeBlocks(int blocks) {
        File dataFolder = new File(Commons.naviPath);
        dataFolder.mkdirs();
        ShadowStatFs.registerStats(dataFolder, 1 << 20, blocks, blocks);
    }

    /** The row of the list showing the item name. */
    private static View row(View root, String name) {
        if (root.getId() == R.id.data_store_con_layout) {
            TextView label = root.findViewById(R.id.tv_content);
            return label != null && name.equals(label.getText().toString()) ? root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DatastoreInfo listed(String name) {
        for (DatastoreInfo info : DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas()) {
            if (name.equals(info.getItemName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * OK on the navigation dialog the page asked for (30 delete, 31 mobile data). The dialog queue
     * of PopDialogManager (a singleton bound to the first activity) is not what is tested here.
     */
    private void confirmDialog() {
        try {
            Field field = PopDialogManager.class.getDeclaredField("navlistener");
            field.setAccessible(true);
            ((OnDialogListener) field.get(PopDialogManager.getInstance(activity))).onOk();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private DownLoadPage openDataPage() {
        activity.showPage(1, 101, null, false, null, null);
        idle(1000);
        assertEquals(101, activity.getCurrentPagePosition());
        return (DownLoadPage) activity.getCurrentPageObj().getPage();
    }

    /** A city downloads (with the base and camera data), pauses, resumes, installs, deletes. */
    @Test
    public void cityDownloadsPausesResumesAndDeletes() {
        network(ConnectivityManager.TYPE_WIFI);
        freeBlocks(1 << 18);
        DownLoadPage page = openDataPage();
        View view = activity.getCurrentPageObj().getView();
        assertFalse(WorldManager.getInstance().dataExist(TIANJIN));

        row(view.findViewById(R.id.city_list), "天津市").performClick();
        idle(100);
        assertTrue(listed("天津市").isWaiting());
        assertTrue(listed("电子眼数据").isDownLoading());

        // From the voice/head unit: the page switches to its download list.
        OutCallNaviManager.openDataUpdatePageDownList(activity);
        idle(500);
        assertEquals(1, page.getCurrentPositon());
        View downloads = view.findViewById(R.id.datastore_download_list);
        // The camera data goes first, then Tianjin.
        until(() -> listed("电子眼数据").isDownLoadedAndUpdate() && listed("天津市").getDownLoadProgress() > 0f);
        assertTrue(listed("天津市").isRealDownLoading());

        row(downloads, "天津市").performClick();
        idle(100);
        assertTrue(listed("天津市").isPaused());
        float progress = listed("天津市").getDownLoadProgress();
        idle(1000);
        assertEquals(progress, listed("天津市").getDownLoadProgress(), 0f);

        row(downloads, "天津市").performClick();
        until(() -> listed("天津市").isDownLoadedAndUpdate());
        assertTrue(WorldManager.getInstance().dataExist(TIANJIN));

        row(downloads, "天津市").findViewById(R.id.btn_download_delete).performClick();
        idle(200);
        // The delete prompt (dialog 30), not a refusal.
        assertEquals(activity.getString(R.string.datastore_tips_delete_data).replace("%s", "天津市"),
                Configs.NAV_DELETECITY_TIP_CONTENT);
        confirmDialog();
        idle(500);
        assertNull(listed("天津市"));
        assertFalse(WorldManager.getInstance().dataExist(TIANJIN));
    }

    /** Offline data download rules: on mobile data the user is asked first; without the space nothing starts. */
    @Test
    public void mobileDataAsksFirstAndShortSpaceRefuses() {
        network(ConnectivityManager.TYPE_MOBILE);
        freeBlocks(1 << 18);
        openDataPage();
        View cities = activity.getCurrentPageObj().getView().findViewById(R.id.city_list);
        row(cities, "天津市").performClick();
        idle(500);
        assertNull(listed("天津市"));
        assertEquals("\u4e0d\u662fWiFi\u72b6\u6001", ShadowToast.getTextOfLatestToast());
        confirmDialog();
        idle(100);
        assertNotNull(listed("天津市"));

        // 20 MB free: Shijiazhuang needs 25 MB.
        network(ConnectivityManager.TYPE_WIFI);
        freeBlocks(5120);
        row(cities, "河北省").performClick();
        idle(200);
        row(cities, "石家庄市").performClick();
        idle(200);
        assertNull(listed("石家庄市"));
        assertEquals(activity.getString(R.string.datastore_nospace), ShadowToast.getTextOfLatestToast());
    }

    private void fix(double lon, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // What MainActivity.onLocationChanged hands the home page.
        activity.sendToPage(1, 47, location);
        idle(1000);
    }

    /**
     * A GPS fix names the nearest place in the home page's location row. Without the city's
     * offline data the lookup goes online; where nothing is near, the row says so.
     */
    @Test
    public void gpsFixNamesThePlaceOnTheHomePage() {
        TextView row = activity.getCurrentPageObj().getView().findViewById(R.id.page_one_dingwei_city);
        fix(116.3980, 39.9160);
        assertEquals("故宫博物院", row.getText().toString());

        fix(100.0, 30.0);
        assertEquals(activity.getString(R.string.home_location_failed_two), row.getText().toString());
    }
}
