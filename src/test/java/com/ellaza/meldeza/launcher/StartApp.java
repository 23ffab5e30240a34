package com.ellaza.meldeza.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.quatevik.welink.screen.ScreenService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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
        // Android holds an app to the compatibility rules of the SDK it targets: this one (30) need
        // not register a callback before a screen capture (a rule of 34); Robolectric applies all.
        android.app.AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
        // Other apps installed on the device (the home page's app grid opens them).
        for (String pkg : System.getProperty("start.apps", "").split(",")) {
            if (!pkg.isEmpty()) {
                installApp(pkg);
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.setup();
        runningTask(controller.get());
        runFor(Long.getLong("start.seconds", 5) * 1000, controller.get(), Robolectric.buildService(ScreenService.class));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        capture(controller.get().getWindow().getDecorView(), png);
        System.out.println("StartApp: screenshot " + png.getAbsolutePath());
    }

    /** Gives the device an ANDROID_ID, readable through Settings.Secure and Settings.System. */
    public static void deviceId(Application app) {
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4076");
        android.provider.Settings.System.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4076");
    }

    /**
     * A device reports the app's task, with the activity in front on top, to getRunningTasks (the
     * voice assistant's wake word checks it); Robolectric reports no task.
     */
    public static void runningTask(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the main looper in real time (the clock moves on as the wall clock does), with the
     * system's part in screen capture and the GPS fixes of -Dstart.fixes.
     */
    static void runFor(long millis, Activity activity, ServiceController<ScreenService> screen)
            throws InterruptedException, IOException {
        String fixFile = System.getProperty("start.fixes");
        BufferedReader fixes = fixFile == null ? null : new BufferedReader(new FileReader(fixFile, StandardCharsets.UTF_8));
        long last = System.currentTimeMillis();
        long end = last + millis;
        long nextFix = 0;
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            screenCapture(activity, screen);
            if (fixes != null && System.currentTimeMillis() >= nextFix) {
                nextFix = System.currentTimeMillis() + 1000;
                fix(activity, fixes.readLine());
            }
        }
    }

    /**
     * The GPS receiver: a line of -Dstart.fixes ("lat,lng[,speed m/s[,bearing]]") each second, as
     * a fix through LocationManager; lines added to the file while the app runs are read in turn.
     */
    static void fix(Activity activity, String line) {
        if (line == null || line.isBlank()) {
            return;
        }
        String[] f = line.trim().split("\\s*,\\s*");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(f[0]));
        location.setLongitude(Double.parseDouble(f[1]));
        location.setSpeed(f.length > 2 ? Float.parseFloat(f[2]) : 0);
        location.setBearing(f.length > 3 ? Float.parseFloat(f[3]) : 0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Installs another app, with a launcher activity. */
    static void installApp(String pkg) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(pkg), launcher);
    }

    /**
     * The system's part in screen capture, which Robolectric lacks: the consent the app asks for is
     * given as the user gives it, with a projection token, and the capture service gets the
     * commands the app starts it with (Robolectric starts no services). Returns their actions.
     */
    static List<String> screenCapture(Activity activity, ServiceController<ScreenService> screen) {
        Intent consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (consent.filterEquals(request.intent)) {
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                        new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken()));
            }
        }
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && ScreenService.class.getName().equals(i.getComponent().getClassName())) {
                if (ScreenService.instance == null) {
                    screen.create();
                }
                screen.withIntent(i).startCommand(0, actions.size());
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    /** The calls the app made on the projection tokens ("start", "stop", ...), in turn. */
    static final List<String> PROJECTION_CALLS = Collections.synchronizedList(new ArrayList<>());

    /** The system's projection token: its calls succeed. */
    private static IBinder projectionToken() {
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(StartApp.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                    if (m.getName().equals("asBinder")) {
                        return token;
                    }
                    PROJECTION_CALLS.add(m.getName());
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
                }), IMediaProjection.class.getName());
        return token;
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
