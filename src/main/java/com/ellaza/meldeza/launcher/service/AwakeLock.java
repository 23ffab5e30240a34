/*
 * Keeps the device's CPU and Wi-Fi active through a foreground service that holds a
 * high-performance Wi-Fi lock and loops a muted sound under a partial wake lock. Objects from
 * create act only as controllers: lock starts the service with a KeepAwake intent carrying a
 * Notification, and unlock stops it. The system-created service instance does the holding in
 * onCreate and onStartCommand and releases everything in onDestroy.
 */
package com.ellaza.meldeza.launcher.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import com.fgfda.android.launcher.R;

/**
 * 防止系统灭屏
 */
public class AwakeLock extends Service {
    /**
     * A process id is positive, which meets startForeground's need for an id above zero.
     */
    private final static int NOTIFICATION_ID = Process.myPid();
    private boolean isLock;
    private Context context;


    /**
     * Builds a controller outside the service lifecycle; it uses only its context and isLock
     * fields, and isLock makes repeated lock or unlock calls do nothing.
     */
    public static AwakeLock create(Context context) {
        AwakeLock awakeLock = new AwakeLock();
        awakeLock.context = context;
        awakeLock.isLock = false;
        return awakeLock;
    }

    public synchronized void lock(Notification notification) {
        if (isLock) {
            return;
        }
        isLock = true;

        Intent intent = new Intent("com.ellaza.meldeza.launcher.KeepAwake")
                .setPackage(context.getPackageName())
                .putExtra("Notification", notification);
        // From API 26 the service must be started with startForegroundService and must then call
        // startForeground promptly, which onStartCommand does with the passed Notification.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public synchronized void unlock() {
        if (!isLock) {
            return;
        }
        isLock = false;

        Intent intent = new Intent("com.ellaza.meldeza.launcher.KeepAwake")
                .setPackage(context.getPackageName());
        context.stopService(intent);
    }

    private WifiManager.WifiLock wifiLock = null;
    private MediaPlayer mediaPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * AndroidO为了能让App在前台保持运行
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 26, or on a sticky restart with a null intent, no foreground state is set up;
        // the loop is just resumed and START_STICKY asks the system to recreate the service if it
        // is killed.
        if (Build.VERSION.SDK_INT < 26 || intent == null || intent.getAction() == null) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying())
                mediaPlayer.start();
            return START_STICKY;
        }

        // 设置App在前台保持运行，NOTIFICATION_ID必须大于0
        if (intent.getAction().equals("com.ellaza.meldeza.launcher.KeepAwake")) {
            Notification notification = intent.getParcelableExtra("Notification");
            if (notification != null)
                startForeground(NOTIFICATION_ID, notification);
            if (wifiLock != null && !wifiLock.isHeld())
                wifiLock.acquire();
            if (mediaPlayer != null)
                mediaPlayer.start();
        }


        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WeLinkPlatform::WifiLock");
            // Held from creation, so the lock is active before any start command; onStartCommand
            // only reacquires it if it was released.
            wifiLock.acquire();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.loud);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            // Zero volume on both channels keeps the loop silent while its wake mode keeps the CPU
            // running.
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if(wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }
}
