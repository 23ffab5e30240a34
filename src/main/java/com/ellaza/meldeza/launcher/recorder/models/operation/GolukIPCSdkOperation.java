package com.ellaza.meldeza.launcher.recorder.models.operation;

import android.content.Context;

import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.recorder.presenters.listeners.IRecorderDownFileListener;
import com.goluk.ipcsdk.main.GolukIPCSdk;

/**
 * The app's side of the dash cam: connects over the camera's Wi-Fi and opens the recorder pages
 * (10100-10121) on voice commands.
 */
public class GolukIPCSdkOperation {
    private static final String TAG = "GolukIPCSdkOperation";

    public static final int PAGE_HOME_STATUS = 10100;
    public static final int PAGE_SETTING = 10101;
    public static final int PAGE_REAL_TIME_VIDEO = 10115;
    public static final int PAGE_SD_VIDEO = 10117;
    public static final int PAGE_LOCAL_VIDEO = 10119;
    private static final int PAGE_FIRST = 10100;
    private static final int PAGE_LAST = 10121;
    private static final int PAGE_MAIN = 1;

    private static GolukIPCSdkOperation instance;
    private Context mContext;

    private GolukIPCSdkOperation(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GolukIPCSdkOperation getInstance(Context context) {
        if (instance == null) {
            instance = new GolukIPCSdkOperation(context);
        }
        return instance;
    }

    /** The phone joined the camera's Wi-Fi: connect to the camera. */
    public void connectIPC() {
        boolean connected = GolukIPCSdk.getInstance().connect();
        LogManager.d(TAG, "connectIPC connected=" + connected);
    }

    /** The phone left the camera's Wi-Fi. */
    public void callWifiDisconnected() {
        GolukIPCSdk.getInstance().disconnect();
        LogManager.d(TAG, "callWifiDisconnected");
    }

    /**
     * Asks the camera to record an urgent clip. Without a camera the home status page is shown,
     * which tells the user so.
     *
     * @param listener download progress of the clip, may be null
     */
    public boolean captureVideo(IRecorderDownFileListener listener) {
        if (!GolukIPCSdk.getInstance().getConnectState()) {
            showHomeStatusPage();
            return false;
        }
        return GolukIPCSdk.getInstance().captureVideo();
    }

    public void showHomeStatusPage() {
        showRecorderPage(PAGE_HOME_STATUS, null);
    }

    public void showRealTimeVideoPage() {
        showRecorderPage(PAGE_REAL_TIME_VIDEO, null);
    }

    public void colseRealTimeVideoPage() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null && activity.getCurrentPagePosition() == PAGE_REAL_TIME_VIDEO) {
            activity.showPrevious();
        }
    }

    /**
     * @param type which videos of the camera's SD card: 1, 2 or 3 as the voice command names them
     */
    public void showSDVideoPage(int type) {
        showRecorderPage(PAGE_SD_VIDEO, new FilterObj(type));
    }

    public void showLocalVideoPage() {
        showRecorderPage(PAGE_LOCAL_VIDEO, null);
    }

    public void showSettingPage() {
        showRecorderPage(PAGE_SETTING, null);
    }

    /** Leaves the recorder pages for the main page. */
    public void exitRecorderPage() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            int position = activity.getCurrentPagePosition();
            if (position >= PAGE_FIRST && position <= PAGE_LAST) {
                activity.showJumpFirstPage(-1, PAGE_MAIN, null);
            }
        }
    }

    private void showRecorderPage(int position, FilterObj obj) {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null && activity.getCurrentPagePosition() != position) {
            activity.showPage(-1, position, obj);
        }
    }
}
