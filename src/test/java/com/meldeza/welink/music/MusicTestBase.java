package com.meldeza.welink.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.service.QPlayService;
import com.iflytek.aiui.UtteranceSource;
import com.meldeza.welink.music.qq.QPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the start test does, with audio in real time, and afterwards puts back
 * the music singletons and flags, so the next test class starts clean.
 */
public abstract class MusicTestBase {
    static final int RATE = 8000;

    /**
     * Classes whose static fields (singletons, shared flags) a music test changes. Their
     * singletons start afresh for each test (an earlier test's would hold its finished app).
     */
    private static final String[] STATIC_CLASSES = {
            "com.meldeza.welink.music.MusicConfigs",
            "com.ellaza.meldeza.launcher.Configs",
            "com.meldeza.welink.music.local.MusicLoader",
            "com.meldeza.welink.music.local.AudioTrackBase",
            "com.ellaza.meldeza.launcher.manager.LocalMusicPlayer",
            "com.ellaza.meldeza.launcher.manager.XiMaPlayer",
            "com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil",
            "com.ellaza.meldeza.launcher.view.qplaypage.LocalMusicPage",
            "com.tencent.qplayauto.device.QPlayAutoJNI",
            "com.meldeza.welink.music.qq.QPlayer",
            "com.meldeza.welink.music.xima.XMPlayer",
            "com.meldeza.welink.music.xima.stats.XimaStats",
            "com.meldeza.welink.music.xima.manager.XimaStats",
            "com.meldeza.welink.music.utils.PrefsHelper",
            "com.ellaza.meldeza.launcher.manager.MyPreferenceManager",
            "com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager",
            "com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData",
            "com.ellaza.android.aitalk.AitalkManager",
    };
    /** The PCM transports the factory keeps, made with the app of the test that made them. */
    private static final Map<?, ?> TRANSPORTS = ReflectionHelpers.getStaticField(PcmTransportFactory.class, "hashMap");
    private final Map<Field, Object> mStatics = new HashMap<>();

    private ServiceController<QPlayService> mQPlayService;
    /** What the user says to the voice assistant, a line a listening round. */
    private File mSpeech;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        for (String name : STATIC_CLASSES) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    mStatics.put(f, f.get(null));
                    if (f.getType() == f.getDeclaringClass()) {
                        f.set(null, null);
                    }
                }
            }
        }
        TRANSPORTS.clear();
        ShadowRealTimeAudioTrack.setRealTime(true);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Robolectric binds no service by itself: MainActivity's bind gets the real QPlayService
        mQPlayService = Robolectric.buildService(QPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QPlayService.class),
                mQPlayService.get().onBind(null));
        mSpeech = File.createTempFile("aiui", ".txt");
        System.setProperty(UtteranceSource.PROPERTY, mSpeech.getPath());
        UtteranceSource.reset();
        beforeStart();
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
    }

    /** Files and packages to be in place before the app starts. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopApp() throws Exception {
        afterTest();
        controller.pause().stop().destroy();
        idle(500);
        mQPlayService.destroy();
        ShadowRealTimeAudioTrack.setRealTime(false);
        for (Map.Entry<Field, Object> e : mStatics.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        TRANSPORTS.clear();
        MainApplication.isDelectLocalMusicAll = false;
        ((Queue<?>) ReflectionHelpers.getStaticField(QPlayer.class, "songIdQueue")).clear();
        System.clearProperty(UtteranceSource.PROPERTY);
        UtteranceSource.reset();
        mSpeech.delete();
    }

    /** The user presses the phone's voice key and says the line. */
    protected void say(String line) throws IOException {
        Files.write(mSpeech.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOICE_ASSIST));
    }

    protected void afterTest() throws Exception {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the decoder threads run in real time while the main looper follows. */
    static void play(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        playUntil(() -> System.currentTimeMillis() >= end, millis);
    }

    /**
     * Plays on until the condition holds (at most three times the given time, for slow or busy
     * machines); returns whether it does. The main looper's clock moves on as the wall clock does,
     * as a phone's does: the decoders play in real time, and a clock left behind by a busy machine
     * would let the app's half-second checks (the QQ lyric line of the second) skip whole seconds.
     */
    static boolean playUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + 3 * millis;
        long clock = System.currentTimeMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            idle(now - clock);
            clock = now;
        }
        return condition.getAsBoolean();
    }

    /** 16-bit mono PCM of a tone of the given length. */
    static byte[] tone(int hz, int millis) {
        byte[] pcm = new byte[RATE * millis / 1000 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /** A RIFF/WAVE file of 16-bit mono PCM. */
    static byte[] wav(byte[] pcm) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes("US-ASCII"));
        le32(out, 36 + pcm.length);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, RATE);
        le32(out, RATE * 2);
        le16(out, 2);
        le16(out, 16);
        out.write("data".getBytes("US-ASCII"));
        le32(out, pcm.length);
        out.write(pcm);
        return out.toByteArray();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v);
        le16(out, v >> 16);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static File musicDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    static File audioFile(String relPath, byte[] fileBytes) throws IOException {
        File file = new File(musicDir(), relPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fileBytes);
        }
        return file;
    }
}
