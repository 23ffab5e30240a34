/*
 * Opens another installed app from the launcher. startThirdApp first checks that the package is
 * installed. The first time any external app is opened, it shows a one-time prompt, tracked by the
 * "FirstOpenOtherApp" preference. After that it either hands the package to the video-record
 * component's full-screen mode while connected to a car, or starts the app directly. The class is
 * a lazily created singleton whose only state is the instance itself, which clear drops.
 */
package com.ellaza.meldeza.launcher.util;

import android.app.Activity;
import android.content.Context;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.widget.AOAToast;

public class FullScreenUtil {
    private static FullScreenUtil fullScreenUtil;
    public static final String[] NO_SHOW_APPS={
            "com.baidu.carlife","net.easyconn.carman","net.easyconn.carman.neutral","net.easyconn.carman.ec01",
            "net.easyconn.carman.gwm","com.fgfavn.android.launcher","com.fgfda.android.launcher",
            "com.navinfo.ebo.wedrivelauncher","com.fvwcrs.android.launcher",
            "com.saic.android.launcher", "com.ip31.android.launcher", "com.gacnelink.android.launcher",
            "com.skoda.sc.mos","com.svw.sc.mos","com.qinggan.app.arielapp"};

    private FullScreenUtil(){

    }

    /**
     * Creates the instance on the first call, and again on the next call after clear has reset it.
     */
    public static FullScreenUtil getInstance() {
        if (fullScreenUtil == null) {
            fullScreenUtil = new FullScreenUtil();
        }

        return fullScreenUtil;
    }

    public void startThirdApp(final MainActivity activity, final String packageName) {
        if (AppUtils.isAppInstalled(activity, packageName)) {
            // A true result means the first-open dialog has just been shown, so nothing launches
            // now; the launch happens later through the dialog's cancel callback.
            if (!checkPrompt(activity, packageName)) {
                if (Configs.isConnectCar) {
                    activity.getVideoRecord().startFullScreen(packageName);
                } else {
                    startApp(activity, packageName);
                }
            }

        } else {
            AOAToast.makeText(activity, R.string.toast_uninstalled_app_prompt,
                    3500).show();
        }
    }

    /**
     * Returns true only while the stored flag is still 0; once the flag is 1, every call returns
     * false and shows nothing.
     */
    private boolean checkPrompt(final Context context, final String pkgName) {
        boolean isShowPrompt = true;
        int isFirstOpenApp = MyPreferenceManager.getInstance(context).getInt("FirstOpenOtherApp", 0);
        if (isFirstOpenApp == 0) {
            // The flag is written before the dialog is shown, so the re-entry from onCancel reads
            // 1 and goes on to launch instead of prompting again.
            MyPreferenceManager.getInstance(context).commitInt("FirstOpenOtherApp", 1);
            PopDialogManager.getInstance(context).showFirstOpenOtherAppDialog(new OnDialogListener() {
                @Override
                public void onOk() {


                }

                @Override
                public void onCancel() {
                    // The context here is the activity passed into startThirdApp, so the cast
                    // matches; onOk is empty, so only cancel leads to the app being opened.
                    startThirdApp((MainActivity) context, pkgName);
                }
            });
        } else {
            isShowPrompt = false;
        }

        return isShowPrompt;
    }

    private void startApp(Activity activity, String packageName) {
        AppUtils.startApp4PackageName(activity, packageName);
    }

    private void setSwitchToHorizontal(MainActivity activity, boolean switchHorizontal) {
        if (GlobalConfig.isForceLandscapeSupport()) {
            activity.getVideoRecord().setSwitchToHorizontal(switchHorizontal);
        }
    }

    /**
     * The next getInstance call then builds a fresh instance.
     */
    public void clear() {
        fullScreenUtil = null;
    }
}
