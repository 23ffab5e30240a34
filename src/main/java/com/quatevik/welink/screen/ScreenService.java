/*
 * Foreground service that owns screen capture and forced landscape mode. Commands arrive as intent
 * actions in onStartCommand: "activityResult" turns the consent result into a MediaProjection and
 * a virtual display that mirrors into the static surface, "setSurface" resizes and redirects it,
 * and "stop" releases it. The size, surface and notification are static fields that callers write
 * before sending an action. A ServiceHandler loop every 100 ms reports rotation changes, and in
 * HID mode without the accessibility service it also reports the front package to screenListener.
 * Bound clients reach the service through LocalBinder to register OrientationListeners, which get
 * 1 when landscape is forced and 0 when it is released.
 */
package com.quatevik.welink.screen;

import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScreenService extends Service {
    public LocalBinder binder = new LocalBinder();

    /**
     * needsInit makes initViews run once. needForeground keeps onStartCommand retrying
     * startForeground until a notification is there.
     */
    public boolean needsInit=true,needForeground=true;
    public WindowManager windowManager;
    public LinearLayout layout;
    public WindowManager.LayoutParams layoutParams;

    public boolean horizontalActive =false;
    /**
     * Holds the user's rotation settings from before landscape was forced; stopHorizontalScreen
     * restores them.
     */
    public int savedUserRotation = 0,savedAccelerometer = 0;

    public static ScreenService instance;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public VirtualDisplay virtualDisplay;

    public static WLScreenListener screenListener;
    public static Notification notification;
    public static Surface surface;
    /**
     * Read when the virtual display is created or resized.
     */
    public static int width,height,dpi;
    public ArrayList<OrientationListener> listeners = new ArrayList<>();
    /**
     * On the first poll, the current value is reported even if it has not changed, so the listener
     * gets an initial state.
     */
    public boolean firstRotation = true,firstPackage = true;
    public int lastRotation = 0;
    /**
     * If the usage query finds nothing, the old value comes back, so no change is reported.
     */
    public String topPackage ="";
    /**
     * Kept across calls as the newest record ever seen, so a query that returns only older entries
     * still gives the previous newest package.
     */
    public static UsageStats lastUsedStats;
    public ServiceHandler handler = new ServiceHandler(this);
    public static class ServiceHandler extends Handler
    {
        public WeakReference<ScreenService> service;

        public ServiceHandler(ScreenService service)
        {
            this.service=new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what==1)
            {
                if (service.get()!=null)
                {
                    service.get().checkRotation();
                    if (AutoClickService.hidEnabled && !AutoClickService.accessibilityRunning)
                        service.get().checkTopPackage();
                    // The loop reschedules itself until onDestroy removes the queued messages, or
                    // until the service is collected.
                    sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    }

    public void checkRotation()
    {
        if (screenListener!=null)
        {
            if (firstRotation)
            {
                lastRotation = ((WindowManager) getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                screenListener.onRotation(lastRotation);
                WLScreen.log(" screenListener.onRotation isFirstTime "+lastRotation);
                firstRotation=false;
            }
            int rotation=((WindowManager) getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (lastRotation!=rotation)
            {
                lastRotation =rotation;
                WLScreen.log(" screenListener.onRotation "+lastRotation);
                screenListener.onRotation(lastRotation);
            }
        }
    }
    public void checkTopPackage()
    {
        if (screenListener!=null)
        {
            if (firstPackage)
            {
                // The first lookup uses a 10 s window so it finds an app even if none was used
                // recently. Later polls use 1 s.
                topPackage=getTopPackage(getApplicationContext(),10000,topPackage);
                screenListener.currentAPPPackageName(topPackage);
                firstPackage=false;
            }
            String pkg=getTopPackage(getApplicationContext(),1000,topPackage);
            if (!topPackage.equals(pkg))
            {
                topPackage =pkg;
                WLScreen.log("getTopActivityPackageName="+ topPackage);
                screenListener.currentAPPPackageName(topPackage);
            }
        }
    }

    public void startHorizontalScreen() {

        WLScreen.log("startHorizontalScreen");
        initViews();
        // This check comes after initViews, so a repeated call does not overwrite the saved
        // settings with the forced ones.
        if (horizontalActive)
            return;
        // Defaults apply if the settings are unset: ROTATION_0, and auto-rotate on (1).
        savedUserRotation = Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
        savedAccelerometer = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        horizontalActive =true;
        // A landscape-oriented overlay makes the system show landscape. Writing USER_ROTATION 90
        // with auto-rotate off locks it. This needs the overlay and write-settings grants that
        // ScreenController asks for.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        windowManager.addView(layout, layoutParams);
        layout.setVisibility(View.VISIBLE);

        Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_90);
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        notifyOrientation(1);
    }

    public void stopHorizontalScreen() {
        WLScreen.log("stopHorizontalScreen");
        if (!horizontalActive)
            return;
        horizontalActive =false;
        // The user's settings are restored before the overlay is removed.
        Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, savedUserRotation);
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, savedAccelerometer);

        windowManager.removeView(layout);
        layout.setVisibility(View.GONE);
        notifyOrientation(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        WLScreen.log("ScreenSrv onBind");
        return binder;
    }

    public class LocalBinder extends Binder {
        // Lets a bound client reach the running service.
        public final ScreenService service = ScreenService.this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        WLScreen.log("ScreenSrv onCreate");
        instance=this;
        projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        notifyOrientation(0);
        // Starts the 100 ms polling loop.
        handler.sendEmptyMessageDelayed(1,100);
    }

    @Override
    public void onDestroy()
    {
        WLScreen.log("ScreenSrv onDestroy");
        needForeground=true;
        instance=null;
        screenListener=null;
        // Messages are removed before the handler is dropped, so the loop stops. The overlay and
        // settings are then undone if landscape is still forced.
        handler.removeCallbacksAndMessages(null);
        handler=null;
        stopHorizontalScreen();
        clearListeners();
        releaseProjection();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        WLScreen.log("ScreenSrv onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        WLScreen.log("ScreenSrv onRebind");
        super.onRebind(intent);
    }

    /**
     * Only records the values. They take effect through the "setSurface" action, or when the
     * display is created.
     */
    public static void setSurface(Surface surface1,int width1,int height1,int dpi1)
    {
        WLScreen.log("ScreenSrv setSurface "+width1+","+height1+","+dpi1+","+instance);
        width=width1;
        height=height1;
        dpi=dpi1;
        surface=surface1;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later, a service started with startForegroundService must call
        // startForeground promptly. If no notification is set yet, this only logs and tries again
        // on the next command.
        if (needForeground)
        {
            String str="!!!!error,mNotification=null!";
            if (notification!=null)
            {
                startForeground(210006,notification);
                needForeground=false;
                str="startForeground ok!";
            }
            WLScreen.log(str);
        }
        if(intent != null){
            String action=intent.getAction();
            WLScreen.log("ScreenSrv onStartCommand "+action+","+width+","+height+","+dpi);
            if("activityResult".equals(action))
            {
                int resultCode = intent.getIntExtra("resultCode", -1);
                Intent data = intent.getParcelableExtra("data");
                if(projectionManager != null)
                {
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    // AUTO_MIRROR makes the display mirror the default screen. If surface is still
                    // null, no frames go out until a later "setSurface" action.
                    virtualDisplay = mediaProjection.createVirtualDisplay(
                            "screenrecordservice",
                            width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            surface, null, null);
                }
                WLScreen.log("mediaProjectionManager=" + projectionManager + ",mMediaProjection=" + mediaProjection);
            }
            else if("setSurface".equals(action))
            {
                if (virtualDisplay!=null)
                {
                    // Resize first, then swap the surface, so the new surface gets frames at the
                    // new size.
                    virtualDisplay.resize(width,height,dpi);
                    virtualDisplay.setSurface(surface);
                }
            }
            else if("start".equals(action))
            {

            }
            else if("stop".equals(action))
            {
                releaseProjection();
            }
        }
        // The default return lets the system restart the service with a null intent, which the
        // null check above covers.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The display is released before the projection that backs it is stopped. Both fields are
     * nulled, so a repeated call does nothing.
     */
    private void releaseProjection() {
        if (virtualDisplay!=null)
        {
            virtualDisplay.release();
            virtualDisplay=null;
        }
        if (mediaProjection!=null)
        {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Listeners run on the caller's thread, in the order they were added.
     */
    public final void notifyOrientation(int orientation) {
        for (OrientationListener listener: listeners)
            listener.onOrientationChanged(orientation);
    }

    public void addListener(OrientationListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isHorizontal() {
        return horizontalActive;
    }
    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * Builds the overlay view once. TYPE_APPLICATION_OVERLAY is used on API 26 and later, where
     * apps can no longer use system overlay types. The flags keep the window from taking focus or
     * touches.
     */
    public void initViews()
    {
        if (needsInit)
        {
            needsInit =false;
            layout = new LinearLayout(this);
            if (Build.VERSION.SDK_INT>=26)
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.RGBA_8888);
            else
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.RGBA_8888);
            windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        }
    }

    /**
     * Returns the package with the latest lastTimeUsed within the last interval ms, which needs
     * usage-access permission. For example, entries A at t=100 and B at t=250, with a stored
     * record C at t=200, give B.
     */
    public static String getTopPackage(Context context, int interval, String oldPkg)
    {
        String currentApp = oldPkg;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - interval, time);
        if (stats != null&&!stats.isEmpty())
        {
            for (UsageStats usageStats : stats)
            {
                if (lastUsedStats==null || lastUsedStats.getLastTimeUsed()<usageStats.getLastTimeUsed())
                    lastUsedStats=usageStats;
            }
            currentApp =lastUsedStats.getPackageName();
        }
        return currentApp;
    }
}
