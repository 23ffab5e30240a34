/*
 * Drives ScreenService from an Activity by sending it intent actions and by binding to it. When
 * horizontal mode is on, the constructor starts the service, binds it, and asks for overlay and
 * write-settings access. startCapture stores the capture size in ScreenService statics, starts the
 * service and opens the system capture consent screen. The host activity must pass its
 * onActivityResult to handleActivityResult, which forwards an accepted consent so the service can
 * build its virtual display. setSurface later redirects that output.
 */
package app.screen.control;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Surface;

import com.quatevik.welink.screen.ScreenService;
import com.quatevik.welink.screen.WLScreen;

public class ScreenController {
    public MediaProjectionManager projectionManager;
    public ScreenService.LocalBinder binder;
    public Activity activity;
    public Notification notification;
    public ServiceConnection serviceConnection;
    public boolean horizontal;
    /**
     * This is read in onServiceConnected, which runs asynchronously after bindService, so
     * assigning it right after construction is still in time. A later change is not passed to the
     * service.
     */
    public ScreenService.OrientationListener orientationListener;

    public ScreenController(Activity activity,boolean enableHorizontal, Notification notification) {
        this.activity = activity;
        this.notification=notification;
        horizontal=enableHorizontal;
        if (enableHorizontal)
        {
            // The service is started before the bind so that onStartCommand can call
            // startForeground with the notification. The binding then hands back the LocalBinder.
            serviceConnection = new ScreenServiceConnection(ScreenController.this);
            sendServiceAction("ScreenHorizontal");
            Intent intent = new Intent(activity, ScreenService.class);
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            // The overlay and write-settings grants are what ScreenService needs to add its
            // landscape window and write the rotation settings. Request codes 1 and 2 fall through
            // handleActivityResult, which returns false for them.
            if (Build.VERSION.SDK_INT >= 23)
            {
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent1, 1);
                }
                if (!Settings.System.canWrite(activity)) {
                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent1, 2);
                }
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        WLScreen.log("onActivityResult " + requestCode + "," + resultCode);
        boolean result=false;
        // 5065 is the request code startCapture uses. A cancelled consent or any other code
        // returns false, so the caller can handle the result itself.
        if (requestCode == 5065 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(activity, ScreenService.class);
            i.setAction("activityResult");
            i.putExtra("resultCode", resultCode);
            // The consent Intent and resultCode are what the service passes to getMediaProjection.
            i.putExtra("data", data);
            WLScreen.log("onActivityResult Agree");
            if (Build.VERSION.SDK_INT >= 26) {
                WLScreen.log("startForegroundService");
                activity.startForegroundService(i);
            } else {
                WLScreen.log("startService");
                activity.startService(i);
            }
            result=true;
        }
        return result;
    }

    /**
     * Pass the activity that bound the service, because unbinding a connection that context never
     * registered throws. The started service keeps running after the unbind.
     */
    public void release(Activity activity) {
        WLScreen.log("release mServiceConnection="+serviceConnection);
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }

    public void sendServiceAction(String action) {
        // This is set before every start so the first onStartCommand finds a notification for
        // startForeground.
        ScreenService.notification = notification;
        Intent msgIntent = new Intent(activity, ScreenService.class);
        msgIntent.setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(msgIntent);
        } else {
            activity.startService(msgIntent);
        }
    }

    /**
     * The size is stored and the service started before consent is asked. For example, 1280, 720,
     * 160 are already in place when the "activityResult" action creates the virtual display.
     */
    public void startCapture(int width, int height, int dpi) {
        WLScreen.log("fullscreen start 1");
        ScreenService.width=width;
        ScreenService.height=height;
        ScreenService.dpi=dpi;
        WLScreen.log("ScreenSrv start "+width+","+height+","+dpi);
        sendServiceAction("start");

        // The result comes back to the activity with request code 5065.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(captureIntent, 5065);
        WLScreen.log("fullscreen start 2");
    }

    /**
     * The static fields change right away. The "setSurface" action then makes the service resize
     * its existing virtual display; if no display exists yet, the values are used when it is
     * created.
     */
    public void setSurface(Surface surface, int width, int height, int dpi)
    {
        ScreenService.setSurface(surface,width,height,dpi);
        sendServiceAction("setSurface");
    }

}
