package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.fgfda.android.launcher.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: MainActivity shows the home page, and the page stack goes forward and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MainActivityTest {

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
        awaitHome(activity);
    }

    /**
     * The start's init runs on a background thread (AsyncTask) before the home page is shown:
     * runs the main looper until it is there.
     */
    public static void awaitHome(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && activity.getPageObjByPos(1) == null; i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        idle(500);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsTheHomePage() {
        assertEquals(1, activity.getCurrentPagePosition());
        View home = activity.getCurrentPageObj().getView();
        assertSame(activity.findViewById(R.id.main_container), home.getParent());
        assertEquals(View.VISIBLE, home.getVisibility());
        // On a first start the home page is behind the disclaimer.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_disclaimer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lay_main_page).getVisibility());
    }

    @Test
    public void backReturnsToThePageBefore() {
        activity.showPage(1, 10020, null, false, null, null);
        idle(1000);
        assertEquals(10020, activity.getCurrentPagePosition());
        View help = activity.getCurrentPageObj().getView();
        assertEquals(View.VISIBLE, help.getVisibility());

        activity.onBackPressed();
        idle(1000);
        assertEquals(1, activity.getCurrentPagePosition());
        assertEquals(View.VISIBLE, activity.getCurrentPageObj().getView().getVisibility());
        assertEquals(View.GONE, help.getVisibility());
    }
}
