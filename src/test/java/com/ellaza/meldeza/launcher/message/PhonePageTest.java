package com.ellaza.meldeza.launcher.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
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

/** Issue 8, job 5: the phone page (page 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PhonePageTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;

    @Before
    public void start() throws Exception {
        WeChatTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        activity.getCurrentPageObj().getView().findViewById(R.id.btn_agree).performClick();
        idle(500);
    }

    @After
    public void stop() {
        WeChatTestSupport.resetAudioState(activity);
        controller.pause().stop().destroy();
        idle(500);
        WeChatTestSupport.reset();
        Configs.isHideDisclaimer = false;
        Configs.isShowWXSendView = false;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void dialPadDialsTheTypedNumber() {
        activity.showPage(3);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        page.findViewById(R.id.phone_tab_dialpad).performClick();
        idle(200);
        GridView pad = page.findViewById(R.id.girdview_play);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 400);
        for (char digit : "10086".toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                View button = key.findViewWithTag(String.valueOf(digit));
                if (button != null) {
                    button.performClick();
                    break;
                }
            }
        }
        TextView number = page.findViewById(R.id.tv_dialp);
        assertEquals("10086", number.getText().toString());
        page.findViewById(R.id.btn_call).performClick();
        idle(500);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals("", number.getText().toString());
    }
}
