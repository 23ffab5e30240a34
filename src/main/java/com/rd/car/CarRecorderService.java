package com.rd.car;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the car recorder's process alive; restarted by the system if killed.
 */
public class CarRecorderService extends Service {

    /** Starts (or restarts) the service after a recording failure. */
    public static void goForce(Context context) {
        context.startService(new Intent(context, CarRecorderService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
