package com.ellaza.meldeza.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android does, with Robolectric as its host: the manifest's application
 * and launcher activity, the manifest's permissions granted, the main looper kept running in real
 * time for -Dstart.seconds (default 5), then a screenshot of the window to -Dstart.png (default
 * target/start.png). The app's log goes to stdout.
 *
 *   mvn -q test-compile exec:java -Dstart.seconds=30 -Dstart.png=target/start.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // A device has an ANDROID_ID, and its Settings.System reads of it return the Secure value
        // (the signed weather requests read it there); Robolectric has none and does not redirect.
        deviceId(app);
        // Car link over TCP on this machine, no UDP announcement (stubs/headunit connects to it);
        // Robolectric's MediaCodec is the encoder of the projection (frames up to 1280x720).
        com.meldeza.android.welink.control.GlobalConfig.SOCKET_PROTOCOL = 2;
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_VIDEO_AVC,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2,
                        (in, out) -> out.put(in)));
        // MainActivity binds the app's QQ music service (Robolectric binds none by itself); music
        // plays in real time.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.ellaza.meldeza.launcher.service.QPlayService.class),
                Robolectric.buildService(com.ellaza.meldeza.launcher.service.QPlayService.class).create().get().onBind(null));
        com.meldeza.welink.music.ShadowRealTimeAudioTrack.setRealTime(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.setup();
        runFor(Long.getLong("start.seconds", 5) * 1000);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        capture(controller.get().getWindow().getDecorView(), png);
        System.out.println("StartApp: screenshot " + png.getAbsolutePath());
    }

    /** Gives the device an ANDROID_ID, readable through Settings.Secure and Settings.System. */
    static void deviceId(Application app) {
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4076");
        android.provider.Settings.System.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4076");
    }

    /** Runs the main looper in real time: the clock moves on as the wall clock does. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void capture(View view, File out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = out.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(StartApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.out.println("StartApp: " + (r.wasSuccessful() ? "OK" : "FAILED") + " in " + r.getRunTime() + " ms");
        // Robolectric leaves a non-daemon looper thread behind; exec:java would wait for it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
