package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.screen.control.FileLogger;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateListener;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.fgfda.android.launcher.R;
import com.meldeza.android.welink.a.BaseRecorder;
import com.meldeza.android.welink.a.MirrorPresentation;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.quatevik.welink.screen.AutoClickService;
import com.quatevik.welink.screen.ScreenService;

import com.meldeza.android.welink.control.GlobalConfig;

import headunit.HeadUnit;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

/** The car link: MainActivity running, the stand-in head unit connected on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class CarLinkTest {

    /** One I420 frame of the car's 800x480 screen. */
    private static final int FRAME = 800 * 480 * 3 / 2;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HeadUnit hu;

    @Before
    public void start() throws Exception {
        GlobalConfig.SOCKET_PROTOCOL = 2;
        GlobalConfig.isSendUDP = false;
        // Robolectric's MediaCodec is the H.264 encoder: frames pass through it unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                FRAME, FRAME, (in, out) -> out.put(in)));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        MainActivityTest.awaitHome(activity);
    }

    @After
    public void stop() {
        if (hu != null) {
            hu.close();
        }
        controller.pause().stop().destroy();
        idle(500);
        Configs.isConnectCar = false;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            idle(10);
        }
        return true;
    }

    private void link(int configSeconds) throws Exception {
        hu = new HeadUnit("127.0.0.1").setConfigSeconds(configSeconds);
        hu.start();
        assertTrue("linked", waitUntil(() -> Configs.isConnectCar, 5000));
        // Linking runs the licence check; its (refused) result must not be left pending at teardown.
        assertTrue("licence", waitUntil(() -> hu.find(HeadUnit.TEXT, 9, "\"state\":0") != null, 5000));
    }

    /**
     * A USB accessory attached. Robolectric's accessory is a file: the app reads the head
     * unit's frames from its start and writes its own after them.
     */
    @Test
    public void usbAccessoryCarriesTheHandshake() throws Exception {
        java.io.File usb = new java.io.File(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(aoaFrame(103, new byte[0]));
        in.write(aoaFrame(9, ("{\"moduleName\":\"\",\"version\":0,\"platform\":\"car\",\"command\":"
                + "{\"method\":\"onHuReady\",\"extData\":{\"width\":800,\"height\":480,\"codecMode\":2}}}")
                .getBytes("UTF-8")));
        java.nio.file.Files.write(usb.toPath(), in.toByteArray());
        android.hardware.usb.UsbAccessory accessory = org.robolectric.util.ReflectionHelpers.callConstructor(
                android.hardware.usb.UsbAccessory.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "Mapbar, Inc"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "WeLink"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "WeLink"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "1.0"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "Mapbar, url"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "1"));
        controller.newIntent(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                .putExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY, accessory));
        // The ping (103) comes back empty; onHuReady is answered with onMuReady.
        assertTrue(waitUntil(() -> aoaFrames(usb, in.size()).contains("103:"), 5000));
        assertTrue(waitUntil(() -> aoaFrames(usb, in.size()).matches("(?s).*9:[^\n]*\"onMuReady\".*"), 5000));
    }

    private static byte[] aoaFrame(int type, byte[] body) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write('W');
        f.write('L');
        f.write(type);
        f.write(0);
        f.write(body.length >> 24);
        f.write(body.length >> 16);
        f.write(body.length >> 8);
        f.write(body.length);
        f.write(body, 0, body.length);
        return f.toByteArray();
    }

    /** The frames written to the accessory after offset, one "type:text" a line. */
    private static String aoaFrames(java.io.File usb, int offset) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] d = java.nio.file.Files.readAllBytes(usb.toPath());
            for (int i = offset; i + 8 <= d.length && d[i] == 'W' && d[i + 1] == 'L'; ) {
                int len = java.nio.ByteBuffer.wrap(d, i + 4, 4).getInt();
                if (i + 8 + len > d.length) {
                    break;
                }
                sb.append(d[i + 2] & 0xff).append(':').append(new String(d, i + 8, len, "UTF-8")).append('\n');
                i += 8 + len;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /** Handshake, heartbeat replies, and a reconnect when the heartbeat stops. */
    @Test
    public void linkUpHeartbeatAndReconnect() throws Exception {
        link(6);
        assertNotNull(hu.find(HeadUnit.TEXT, 9, "\"onMuReady\""));
        assertNotNull(hu.find(HeadUnit.TEXT, 9, "\"muInfo\""));
        assertTrue(waitUntil(() -> hu.find(HeadUnit.TEXT, 9, "resHeartbeat") != null, 3000));
        // Heartbeats keep the link up past the 6 s limit.
        waitUntil(() -> false, 8000);
        assertTrue(Configs.isConnectCar);

        hu.command("heartbeat off");
        assertTrue("dropped", waitUntil(() -> !Configs.isConnectCar, 12000));
        hu.command("heartbeat on");
        hu.command("link");
        assertTrue("linked again", waitUntil(() -> Configs.isConnectCar, 5000));
        assertTrue(waitUntil(() -> hu.received().stream().filter(f -> f.text().contains("\"state\":0")).count() == 2, 5000));
    }

    /**
     * Framing on the text channel: extension bytes announced in a header are skipped, and a frame
     * that arrives in pieces is read whole (here the car's heartbeat request, answered either way).
     */
    @Test
    public void framesWithExtensionBytesOrInPieces() throws Exception {
        link(10);
        hu.command("heartbeat off");
        waitUntil(() -> false, 500);
        hu.clearReceived();
        hu.sendRaw(HeadUnit.TEXT, heartbeatFrame(3));
        assertNotNull("extension", hu.await(HeadUnit.TEXT, 9, "resHeartbeat", 3000));
        hu.clearReceived();
        byte[] f = heartbeatFrame(0);
        hu.sendRaw(HeadUnit.TEXT, Arrays.copyOf(f, 6));
        waitUntil(() -> false, 300);
        assertNull(hu.find(HeadUnit.TEXT, 9, "resHeartbeat"));
        hu.sendRaw(HeadUnit.TEXT, Arrays.copyOfRange(f, 6, f.length));
        assertNotNull("in pieces", hu.await(HeadUnit.TEXT, 9, "resHeartbeat", 3000));
    }

    /** reqHeartbeat as a type-9 frame with ext extension bytes after the header's first 4. */
    private static byte[] heartbeatFrame(int ext) {
        byte[] json = ("{\"moduleName\":\"\",\"version\":0,\"platform\":\"car\",\"command\":{\"method\":"
                + "\"reqHeartbeat\",\"extData\":{\"heartbeatType\":1}}}").getBytes();
        java.nio.ByteBuffer f = java.nio.ByteBuffer.allocate(8 + ext + json.length);
        f.put((byte) 'W').put((byte) 'L').put((byte) 9).put((byte) ext).put(new byte[ext]).putInt(json.length).put(json);
        return f.array();
    }

    /** What the app's pages send reaches the head unit as JSON on the text channel. */
    @Test
    public void appJsonReachesTheCar() throws Exception {
        link(10);
        // On link the app tells the car the tab it shows and the touch mode.
        assertNotNull(hu.await(HeadUnit.TEXT, 9, "\"onMuChannel\"", 3000));
        assertNotNull(hu.find(HeadUnit.TEXT, 9, "\"onHidTouch\""));
        // The phone page dials through the car; the head unit said it supports calls.
        AppUtils.sendToCarTelphone(activity, "4000000000");
        assertNotNull(hu.await(HeadUnit.TEXT, 9, "\"number\":\"4000000000\"", 3000));
        // Media state of the phone's players.
        PCMManager.getInstance(activity).notifyCarMediaState(1, 1);
        assertNotNull(hu.await(HeadUnit.TEXT, 9, "\"onMediaState\"", 3000));
    }

    /**
     * The head unit's commands for the app, under the app's module name: it grants its microphone
     * (and takes it back) and switches the app's page.
     */
    @Test
    public void headUnitCommandsReachTheApp() throws Exception {
        link(10);
        hu.command("json onHuMicState {\"status\":\"1\"}");
        assertTrue("mic", waitUntil(() -> Configs.huMicState, 3000));
        hu.command("json onMuChannel {\"channel\":3}");
        assertTrue("phone page", waitUntil(() -> activity.getCurrentPagePosition() == 3, 3000));
        hu.command("json onHuMicState {\"status\":\"0\"}");
        assertTrue("busy", waitUntil(() -> !Configs.huMicState, 3000));
    }

    /** A tap and a key from the head unit act on the app's views (projected or not). */
    @Test
    public void carTouchAndKeysReachTheApp() throws Exception {
        link(10);
        waitUntil(() -> false, 500);
        CheckBox noHint = (CheckBox) MirrorPresentation.sharedSwapView.findViewById(R.id.chkbx_nothint);
        assertFalse(noHint.isChecked());
        int[] at = new int[2];
        noHint.getLocationInWindow(at);
        // The car's 800x480 screen shows the phone's 1024x600.
        int x = (at[0] + noHint.getWidth() / 2) * 800 / 1024;
        int y = (at[1] + noHint.getHeight() / 2) * 480 / 600;
        hu.command("tap " + x + " " + y);
        assertTrue("tapped", waitUntil(noHint::isChecked, 3000));

        // Back on a page goes back to the page before.
        activity.showPage(1, 10020, null, false, null, null);
        idle(1000);
        assertEquals(10020, activity.getCurrentPagePosition());
        hu.command("key " + KeyEvent.KEYCODE_BACK);
        assertTrue("back", waitUntil(() -> activity.getCurrentPagePosition() == 1, 3000));
    }

    /** Car mic audio reaches the record listener; phone PCM and car data go both ways. */
    @Test
    public void audioAndCarDataBothWays() throws Exception {
        link(10);
        ByteArrayOutputStream mic = new ByteArrayOutputStream();
        activity.setRecordListener(mic::writeBytes);
        hu.command("mic 3200");
        assertTrue("mic", waitUntil(() -> mic.size() == 3200, 3000));

        // A navigation prompt as PCM: the 'P' packet with its 13-byte head, whole, in one frame.
        byte[] pcm = new byte[4000];
        PCMManager.getInstance(activity).sendPackageToCar(pcm, 16000, 16, 1, 0, 1);
        HeadUnit.Frame f = hu.await(HeadUnit.PCM, 17, "P", 3000);
        assertNotNull(f);
        assertEquals(13 + 4000, f.data.length);

        // Play reports of the car (car-data and stop-voice channels) reach the audio listeners.
        List<String> heard = new ArrayList<>();
        AudioStateManager.getInstance().registerAudioStateListener(new AudioStateListener() {
            public void soundStart(int sourceId) { heard.add("start " + sourceId); }
            public void soundEnd(int sourceId) { heard.add("end " + sourceId); }
            public void soundPause(int sourceId) { }
            public void soundResume(int sourceId) { }
        }, AudioStateManager.TypeEnum.SOUND_MUSIC);
        try {
            hu.command("car 1 40010");
            assertTrue(waitUntil(() -> heard.size() == 1, 3000));
            hu.command("stopvoice 1 40020");
            assertTrue(waitUntil(() -> heard.size() == 2, 3000));
            assertEquals(Arrays.asList("start 1", "end 1"), heard);
        } finally {
            AudioStateManager.getInstance().unRegisterAudioStateListener(AudioStateManager.TypeEnum.SOUND_MUSIC);
        }

        WLMuManager.getInstance(activity).sendCarDataToHu(new byte[]{1, 2, 3});
        f = hu.await(HeadUnit.CAR, 20, null, 3000);
        assertNotNull(f);
        assertArrayEquals(new byte[]{1, 2, 3}, f.data);
    }

    /** The licence check refuses, the car is told (state 0), and the link goes on. */
    @Test
    public void licenceRefusalIsReportedAndTheLinkGoesOn() throws Exception {
        link(10);
        HeadUnit.Frame refusal = hu.find(HeadUnit.TEXT, 9, "\"state\":0");
        assertTrue(refusal.text().contains("\"muInfo\""));
        AppUtils.sendToCarTelphone(activity, "4000000000");
        assertNotNull(hu.await(HeadUnit.TEXT, 9, "\"onTelphone\"", 3000));
    }

    /** The app's view is projected: encoded frames of it go out on the image channel. */
    @Test
    public void projectionSendsFramesOfTheAppView() throws Exception {
        link(10);
        HeadUnit.Frame frame = null;
        long end = System.currentTimeMillis() + 8000;
        while (frame == null && System.currentTimeMillis() < end) {
            waitUntil(() -> false, 100);
            frame = hu.find(HeadUnit.IMAGE, 6, null);
        }
        assertNotNull("no frame", frame);
        assertEquals(FRAME, frame.data.length);
        // The luma plane shows the home page, not a blank picture.
        int min = 255, max = 0;
        for (int i = 0; i < 800 * 480; i++) {
            min = Math.min(min, frame.data[i] & 0xff);
            max = Math.max(max, frame.data[i] & 0xff);
        }
        assertTrue("picture " + min + ".." + max, max - min > 50);
    }

    /**
     * Full-screen projection: the user opens another app while linked. The car shows the consent
     * prompt, the user agrees (the system hands back a projection token), the capture service
     * mirrors the screen into the encoder's surface, car touches reach AutoClickService, and
     * unlinking stops the mirror.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullScreenProjectionOfAnotherApp() throws Exception {
        link(6);
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.example.radio";
        StartApp.installApp(pkg);
        MyPreferenceManager.getInstance(activity).commitInt("FirstOpenOtherApp", 1);
        // The user has switched the app's accessibility service on.
        ServiceController<AutoClickService> clicks = Robolectric.buildService(AutoClickService.class).create();
        ServiceController<ScreenService> screen = Robolectric.buildService(ScreenService.class);
        try {
            FullScreenUtil.getInstance().startThirdApp(activity, pkg);
            assertTrue("prompt on the car", Configs.isShowFSPrompt);
            // The user agrees to the capture, as the start's system part does.
            // The rule "register a callback before capture" binds apps targeting SDK 34+ (this one
            // targets 30); Robolectric turns every such rule on.
            android.app.AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
            StartApp.PROJECTION_CALLS.clear();
            List<String> actions = deliver(screen);
            assertFalse("prompt gone", Configs.isShowFSPrompt);
            assertNotNull(ScreenService.instance.virtualDisplay);
            assertNotNull(ScreenService.instance.mediaProjection);
            assertTrue(StartApp.PROJECTION_CALLS.toString(), StartApp.PROJECTION_CALLS.contains("start"));
            // The car's Bluetooth is not linked: the app asks; the user goes on without it.
            android.app.Dialog bt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            bt.findViewById(R.id.btn_cancel).performClick();
            idle(200);
            actions.addAll(deliver(screen));
            assertEquals(Arrays.asList("start", "setSurface", "activityResult", "setSurface"), actions);
            assertNotNull(ScreenService.surface);
            assertSame(BaseRecorder.sharedSurface, ScreenService.surface);
            // Landscape is not forced (VideoRecord keeps isSwitchToHorizontal false).
            assertFalse(ScreenService.instance.isHorizontal());
            assertEquals(pkg, shadowOf(app).getNextStartedActivity().getPackage());
            assertNotNull(hu.await(HeadUnit.TEXT, 9, "\"onRecordingScreenState\",\"extData\":{\"state\":1", 3000));
            assertTrue(activity.getVideoRecord().isFullScreen());

            // The car is told to drive the mirrored app by Bluetooth HID, in the phone picture's area
            // (landscape: the capture service reports rotation 1). A touch sent over the link reaches
            // AutoClickService at the phone's point and is not replayed as a gesture while HID is on.
            assertNotNull(hu.find(HeadUnit.TEXT, 9, "{\"enabled\":true,\"angle\":90,\"x\":0,\"y\":6,\"w\":800,\"h\":468}"));
            FileLogger.logEnabled = true;
            hu.command("tap 400 240");
            assertTrue("touch", waitUntil(() -> ShadowLog.getLogsForTag("WLScreen").stream().anyMatch(l -> l.msg.contains(
                    "enableHID=true,MotionEvent { action=ACTION_UP") && l.msg.contains("x[0]=512.0, y[0]=300.0")), 3000));
            idle(500);
            assertTrue(shadowOf(clicks.get()).getGesturesDispatched().isEmpty());

            // Unlinked: projection ends, the app's own view is projected again.
            hu.command("heartbeat off");
            assertTrue(waitUntil(() -> !Configs.isConnectCar, 12000));
            assertEquals(Arrays.asList("stop"), deliver(screen));
            assertFalse(activity.getVideoRecord().isFullScreen());
            assertNull(ScreenService.instance.mediaProjection);
            assertTrue(StartApp.PROJECTION_CALLS.toString(), StartApp.PROJECTION_CALLS.contains("stop"));
        } finally {
            FileLogger.logEnabled = false;
            AutoClickService.hidEnabled = false;
            screen.destroy();
            clicks.destroy();
        }
    }

    /** The system's part in screen capture, as the start does it; returns the service's actions. */
    private List<String> deliver(ServiceController<ScreenService> screen) {
        List<String> actions = StartApp.screenCapture(activity, screen);
        idle(100);
        return actions;
    }
}
