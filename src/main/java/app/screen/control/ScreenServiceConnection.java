/*
 * Receives the bind callback for ScreenService, hands the LocalBinder to the owning
 * ScreenController, and registers the controller's orientation listener on the service once the
 * connection is up.
 */
package app.screen.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quatevik.welink.screen.ScreenService;
import com.quatevik.welink.screen.WLScreen;

public class ScreenServiceConnection implements ServiceConnection {
    public final ScreenController controller;

    public ScreenServiceConnection(ScreenController controller)
    {
        this.controller=controller;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The cast holds because ScreenService.onBind returns its LocalBinder, and the bind is to
        // a service in the same process.
        controller.binder = (ScreenService.LocalBinder) iBinder;
        if (controller.orientationListener!=null)
            controller.binder.service.addListener(controller.orientationListener);
        WLScreen.log("LocalService is connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        WLScreen.log("LocalService is disconnected");
    }
}
