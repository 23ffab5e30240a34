package com.ellaza.meldeza.launcher.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.message.PhonePageTest;
import com.ellaza.meldeza.launcher.message.WeChatTestSupport;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.RecyclerAdapter;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkConstants;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.navi.MapNaviTest;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.mapdal.PoiFavorite;
import com.fgfda.android.launcher.R;
import com.iflytek.aiui.UtteranceSource;
import com.iflytek.tts.TtsService.ShadowTts;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.ShadowRealTimeAudioTrack;

import headunit.HeadUnit;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The voice assistant as a user meets it: MainActivity running, speech given as text lines to the
 * AIUI stand-in (one line per recognition round), answers heard through the TTS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AitalkTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File input;
    private LocalServer server;

    @Before
    public void start() throws Exception {
        input = File.createTempFile("aiui", ".txt");
        System.setProperty(UtteranceSource.PROPERTY, input.getPath());
        UtteranceSource.reset();
        ShadowTts.clearSpoken();
        clearSingletons();
        MapNaviTest.freshMap();
        // No car: the phone speaks itself.
        Configs.isConnectCar = false;
        server = new LocalServer(0).start();
        System.setProperty("launcher.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device id the signed weather request of each fix carries.
        com.ellaza.meldeza.launcher.StartApp.deviceId(app);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        // The phone book, which the assistant uploads when it starts.
        Robolectric.setupContentProvider(PhonePageTest.PhoneData.class, "com.android.contacts");
        PhonePageTest.contact(1, "王小明", "wang xiao ming", "13800000001");
        PhonePageTest.contact(2, "王小红", "wang xiao hong", "13800000002");
        PhonePageTest.contact(3, "张三", "zhang san", "13800000003");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        run(3);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        idle(500);
        server.stop();
        System.clearProperty("launcher.server");
        System.clearProperty(UtteranceSource.PROPERTY);
        input.delete();
        UtteranceSource.reset();
        Configs.isHideDisclaimer = false;
        Configs.isShowAitalkView = false;
        Configs.isShowGuide = false;
        ShadowTts.clearSpoken();
        clearSingletons();
        MapNaviTest.freshMap();
    }

    /** The assistant's singletons outlive an activity; each test starts with new ones. */
    private static void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {SoundRecordManager.class, AitalkParseData.class, AitalkManager.class,
                VoiceBroadcast.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app run: main-looper time, and real time for the TTS and HTTP threads. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(25);
            idle(100);
        }
    }

    /**
     * Runs as run() does until the condition holds, at most three times the given seconds of real
     * time (each of which gives the main looper four), for slow or busy machines; returns whether
     * it does.
     */
    private static boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000L * seconds;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            idle(100);
        }
        return done;
    }

    /** The assistant has said this many lines (the greeting first) and closed. */
    private boolean closedAfter(int lines) {
        return ShadowTts.spoken().size() >= lines && !overlayShown();
    }

    /** What the user says next, one recognition round per line. */
    private void say(String... lines) throws Exception {
        Files.write(input.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
    }

    /** The phone's voice key. */
    private void voiceKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOICE_ASSIST));
    }

    /** The assistant overlay inside the activity, or null. */
    private View overlay() {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root_container);
        return root.getChildCount() == 0 ? null : root.getChildAt(0);
    }

    private boolean overlayShown() {
        View v = overlay();
        return v != null && v.getVisibility() == View.VISIBLE && Configs.isShowAitalkView;
    }

    /** The dialogue bubbles on the overlay, "REQUEST:text" / "RESPONSE:text". */
    private List<String> bubbles() {
        RecyclerView list = (RecyclerView) overlay().findViewById(R.id.list_record);
        List<String> out = new ArrayList<>();
        for (Dialogue d : ((RecyclerAdapter) list.getAdapter()).getDialogues()) {
            out.add(d.getType() + ":" + d.getMessage());
        }
        return out;
    }

    private static String heard() {
        return String.join("|", ShadowTts.spoken());
    }

    // ---------------------------------------------------------------- open, listen, close

    @Test
    public void headUnitVoiceKeyOpensGreetsListensAndGoodbyeCloses() throws Exception {
        activity.dispatchKeyEventFromHu(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST));
        assertTrue(runUntil(this::overlayShown, 1));
        // A greeting is heard, then the microphone round is open.
        assertTrue(runUntil(() -> SoundRecordManager.getSoundRecordManager().isRecording(), 3));
        assertEquals(1, ShadowTts.spoken().size());

        say("再见");
        // What was heard so far shows as the user's bubble.
        assertTrue(bubbles().toString(), runUntil(() -> bubbles().contains("REQUEST:再见"), 1));
        assertTrue(runUntil(() -> closedAfter(2), 4));
        assertTrue(heard(), Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK)
                .contains(ShadowTts.spoken().get(1)));
    }

    @Test
    public void silenceTwiceClosesTheAssistant() throws Exception {
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(3), 25));
        assertEquals(heard(), 3, ShadowTts.spoken().size());
        assertEquals("您好像没说话，请重新说一下", ShadowTts.spoken().get(1));
        assertEquals("您还是没有说话，有需要再叫小新", ShadowTts.spoken().get(2));
    }

    @Test
    public void noNetworkSaysSoAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        say("导航去天安门");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(2), 8));
        assertEquals(heard(), "网络不给力，请稍后再试", ShadowTts.spoken().get(1));
    }

    @Test
    public void wakeWordOpensTheAssistant() throws Exception {
        // The user has accepted the disclaimer, dismissed the guide, and the app is in front.
        activity.findViewById(R.id.btn_agree).performClick();
        activity.findViewById(R.id.main_guide_image).performClick();
        com.ellaza.meldeza.launcher.StartApp.runningTask(activity);
        // a line that holds no wake phrase is passed over; the next one wakes, the third is asked
        say("你好小心", "你好小新", "现在几点");
        // the greeting, then the answer
        assertTrue(heard(), runUntil(() -> ShadowTts.spoken().size() >= 2, 8));
        assertTrue(heard(), ShadowTts.spoken().get(1).startsWith("现在是"));
    }

    // ---------------------------------------------------------------- intents to the app's features

    @Test
    public void navigateToAPlaceConfirmsAndOpensTheMap() throws Exception {
        say("导航去天安门", "确定");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(3) && activity.getCurrentPagePosition() == 20001, 12));
        assertEquals(heard(), "找到1个结果，确认导航吗？不需要请说取消", ShadowTts.spoken().get(1));
        assertEquals("即将为您导航", ShadowTts.spoken().get(2));
    }

    @Test
    public void homeNotSetAndCompanyByVoice() throws Exception {
        // The user sets the company from the home page's shortcut: the map opens to choose a
        // place (the one under the cursor, where the car is now), then "设为公司".
        activity.findViewById(R.id.page_one_gocompany).performClick();
        assertTrue(runUntil(() -> clickButton(activity.getCurrentPageObj().getView(), "设为公司"), 3));
        assertTrue(runUntil(() -> UserMsg.getComAddress() != null, 1));
        PoiFavorite company = UserMsg.getComAddress();
        // Later the car is 1.7 km east of it.
        fix(116.4175, 39.9085);

        say("回家", "去公司");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(3) && NaviManager.getNaviManager().getmRouteBean() != null, 12));
        assertEquals(heard(), "您还未设置家的位置，请直接说导航去某地", ShadowTts.spoken().get(1));
        assertEquals("正在为您导航去公司", ShadowTts.spoken().get(2));
        assertEquals(20001, activity.getCurrentPagePosition());
        assertEquals(company.pos, NaviManager.getNaviManager().getmRouteBean().routeBase.getLastShapePoint());
    }

    private static boolean clickButton(View root, String text) {
        if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickButton(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newsByVoiceOpensTheChannelAndReadsItsTitles() throws Exception {
        // The news service has one sports story (stubs/localserver/pages/news.txt).
        say("体育新闻");
        voiceKey();
        // The page's first channel may be read before it turns to sports; sports is read last.
        assertTrue(heard(), runUntil(() -> closedAfter(2) && activity.getCurrentPagePosition() == 10001
                && heard().contains("体育新闻有"), 10));
        List<String> spoken = ShadowTts.spoken();
        assertEquals(heard(), "体育新闻有：1,主队客场取胜。", spoken.get(spoken.size() - 1));
    }

    @Test
    public void callANumberDials() throws Exception {
        say("打电话给10086");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(2) && startedActivity(), 8));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals(3, activity.getCurrentPagePosition());
    }

    private static boolean startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    @Test
    public void callAContactByNameFromTheUploadedPhoneBook() throws Exception {
        // One contact of that name is called at once; a part of a name shared by two lists them.
        say("呼叫王小明");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(2) && startedActivity(), 8));
        assertEquals(heard(), "好的", ShadowTts.spoken().get(1));
        assertEquals("tel:13800000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        say("打电话给王小", "第二个");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(4) && startedActivity(), 12));
        assertEquals(heard(), "找到2个结果，您要拨打第几个？", ShadowTts.spoken().get(3));
        assertEquals("tel:13800000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void questionAnswersAreSpokenFromTheResult() throws Exception {
        // The phone is in Shanghai; the weather service knows Shanghai (stubs/localserver/pages/weather.txt).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.47);
        here.setLatitude(31.23);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        say("上海天气怎么样", "北京天气怎么样", "现在几点");
        voiceKey();
        assertTrue(heard(), runUntil(() -> ShadowTts.spoken().size() >= 4, 15));
        assertTrue(heard(), ShadowTts.spoken().get(1).matches("上海市今天多云，-?\\d+℃到-?\\d+℃"));
        // No answer for a place the service was not asked about.
        assertEquals("没查到相关天气，您还想查哪儿的？", ShadowTts.spoken().get(2));
        // Other question services say the result's answer text.
        assertTrue(heard(), ShadowTts.spoken().get(3).matches("现在是\\d+点\\d+分"));
    }

    @Test
    public void pagesAndMusicByVoice() throws Exception {
        say("打开通讯录");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(2), 8));
        assertEquals("已打开通讯录", ShadowTts.spoken().get(1));
        assertEquals(3, activity.getCurrentPagePosition());
        // Nothing plays yet: music control answers so; a song search goes to QQ Music, which
        // this phone does not have.
        say("下一首");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(4), 8));
        assertEquals("未找到下一首，请检查播放列表和播放模式", ShadowTts.spoken().get(3));
        say("播放周杰伦的稻香");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(6), 8));
        assertEquals("请先安装QQ音乐再尝试此操作", ShadowTts.spoken().get(5));
    }

    @Test
    public void openMusicOpensTheMusicModule() throws Exception {
        // No source played yet: the music module is the local one (this phone has no songs).
        say("打开音乐");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(2) && activity.getCurrentPagePosition() == 10017, 8));
        assertEquals(heard(), "即将打开音乐", ShadowTts.spoken().get(1));
    }

    /**
     * "讲个笑话" with no joke text in the answer: the assistant lists programmes (the first 30 of
     * stubs/localserver/music/xima.txt, 4 s each, played in real time) and plays the second.
     */
    private XiMaPlayer programmeByVoice() throws Exception {
        ShadowRealTimeAudioTrack.setRealTime(true);
        say("讲个笑话", "第二个");
        voiceKey();
        XiMaPlayer xima = XiMaPlayer.getInstance(activity);
        runUntil(() -> activity.getCurrentPagePosition() == 10018 && xima.isPlaying(), 60);
        return xima;
    }

    private void stopProgrammes() {
        ShadowRealTimeAudioTrack.setRealTime(false);
        XiMaPlayer.getInstance(activity).pause();
        MusicConfigs.recordMusicPlay = 0;
    }

    @Test
    public void jokesAndProgrammesAreSearchedOnXimalaya() throws Exception {
        try {
            XiMaPlayer xima = programmeByVoice();
            assertEquals(heard(), "找到30个相关节目，您要听第几个？", ShadowTts.spoken().get(1));
            assertTrue(xima.isPlaying());
            View page = activity.getCurrentPageObj().getView();
            assertEquals("星空下的故事 第2集", ((TextView) page.findViewById(R.id.xima_song)).getText().toString());
            // A programme nothing matches; then the user closes the music, which the assistant,
            // which paused it to listen, does not resume.
            say("我要听相声", "关闭音乐");
            voiceKey();
            assertTrue(heard(), runUntil(() -> closedAfter(6), 12));
            assertEquals(heard(), "未找到相关节目，请重新说我要听什么节目", ShadowTts.spoken().get(4));
            assertEquals(heard(), "好的", ShadowTts.spoken().get(5));
            assertFalse(xima.isPlaying());
        } finally {
            stopProgrammes();
        }
    }

    // ---------------------------------------------------------------- the parser's rules

    @Test
    public void listPagingAndPickingAnItem() throws Exception {
        // Six stations near the phone: two pages of three.
        say("附近的加油站", "下一页", "第一个");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(4) && activity.getCurrentPagePosition() == 20001, 15));
        List<String> heard = ShadowTts.spoken();
        assertTrue(heard(), heard.get(1).startsWith("找到6个结果"));
        assertEquals("已切换下一页，请选择", heard.get(2));
        assertEquals("已选择第1个，即将为您导航", heard.get(3));
    }

    @Test
    public void nearbySearchIsAroundTheCar() throws Exception {
        // The phone's GPS puts the car in 天津: the nearest station, listed first, is the one there.
        fix(117.2050, 39.1350);
        say("附近的加油站", "第一个");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(3) && NaviManager.getNaviManager().getmRouteBean() != null, 15));
        assertEquals(heard(), "已选择第1个，即将为您导航", ShadowTts.spoken().get(2));
        assertEquals(new Point(11719500, 3912800),
                NaviManager.getNaviManager().getmRouteBean().routeBase.getLastShapePoint());
    }

    /** A GPS fix as the OS delivers it, through LocationManager. */
    private void fix(double lon, double lat) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        run(1);
    }

    @Test
    public void sceneGateNoMeaningAndNoDestination() throws Exception {
        // "导航" names no destination (the first query of the session); rc 4 is no meaning; while
        // a destination waits for confirmation only confirm or cancel is taken; a second other
        // answer ends the question.
        say("导航", "随便说点什么乱七八糟", "导航去天安门", "下一首", "取消", "导航去天安门", "下一首", "下一首", "再见");
        voiceKey();
        assertTrue(heard(), runUntil(() -> closedAfter(10), 35));
        List<String> heard = ShadowTts.spoken();
        List<String> notUnderstood = Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT);
        assertTrue(heard(), notUnderstood.contains(heard.get(1)));
        assertTrue(heard(), notUnderstood.contains(heard.get(2)));
        assertEquals("找到1个结果，确认导航吗？不需要请说取消", heard.get(3));
        assertEquals("请说确认或取消", heard.get(4));
        assertEquals("已为您取消，还有什么需要", heard.get(5));
        assertEquals("请说确认或取消", heard.get(7));
        assertEquals("没听清，您还有什么需要", heard.get(8));
        assertTrue(heard(), Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK).contains(heard.get(9)));
        assertEquals(1, activity.getCurrentPagePosition());
    }

    // ---------------------------------------------------------------- the app's TTS queue

    @Test
    public void weatherAndMessagesAreReadAloud() throws Exception {
        VoiceBroadcast broadcast = VoiceBroadcast.getInstance(activity);
        broadcast.addWeather("北京今天阵雨，2℃到8℃", false);
        assertTrue(runUntil(() -> saidAndDone(1), 4));
        // A WeChat text message as the message broadcast hands it to the TTS queue.
        WeMessage message = new WeMessage();
        message.setPlatform(0);
        message.setContentType(1);
        message.setSource("张三");
        message.setContent("晚上一起吃饭");
        AitalkManager.getInstance(activity).play(message, broadcast);
        assertTrue(heard(), runUntil(() -> saidAndDone(2), 4));
        assertEquals(Arrays.asList("北京今天阵雨，2℃到8℃", "微信好友张三说,晚上一起吃饭"), ShadowTts.spoken());

        // With a car connected the speech goes to the car as PCM packets (TTS channel).
        Object transport = PcmTransportFactory.cratePcmTransport(2, activity);
        Field queue = transport.getClass().getDeclaredField("mVector");
        queue.setAccessible(true);
        List<?> packets = (List<?>) queue.get(transport);
        packets.clear();
        Configs.isConnectCar = true;
        try {
            message.setContent("到了");
            AitalkManager.getInstance(activity).play(message, broadcast);
            assertTrue(heard(), runUntil(() -> ShadowTts.spoken().size() >= 3 && packets.size() >= 3, 3));
            assertEquals("微信好友张三说,到了", ShadowTts.spoken().get(2));
        } finally {
            Configs.isConnectCar = false;
        }
    }

    @Test
    public void inTheCarAVoiceMessageWhoseFileIsMissingIsStillAnnounced() throws Exception {
        WeMessage message = new WeMessage();
        message.setPlatform(0);
        message.setContentType(2);
        message.setSource("王五");
        message.setExtra("wechat_voice/missing.mp3");
        Configs.isConnectCar = true;
        try {
            AitalkManager.getInstance(activity).play(message, VoiceBroadcast.getInstance(activity));
            assertTrue(heard(), runUntil(() -> ShadowTts.spoken().size() >= 1, 3));
            assertEquals("微信好友王五说,", ShadowTts.spoken().get(0));
        } finally {
            Configs.isConnectCar = false;
            // No car reports the end of that speech: the audio state starts afresh for the next test.
            WeChatTestSupport.resetAudioState(activity);
        }
    }

    /** The TTS queue has said this many lines and is quiet. */
    private boolean saidAndDone(int lines) {
        return ShadowTts.spoken().size() >= lines && !AitalkManager.getInstance(activity).isPlaying();
    }

    /** Data bytes of the first whole voice PCM stream (source 4) the car received, else 0. */
    private static int voicePcm(HeadUnit hu) {
        int n = 0;
        for (HeadUnit.Frame f : hu.received()) {
            if (f.port == HeadUnit.PCM && f.type == 17 && f.data[0] == 'P' && f.data[1] == 4) {
                if (f.data.length > 13) {
                    n += f.data.length - 13;
                } else if (n > 0) {
                    return n;
                }
            }
        }
        return 0;
    }

    private static int awaitVoicePcm(HeadUnit hu) throws InterruptedException {
        runUntil(() -> voicePcm(hu) > 0, 20);
        return voicePcm(hu);
    }

    @Test
    public void withACarTheGreetingAndTheAnswerGoToItAsPcm() throws Exception {
        // Real-time sound card: a write to a paused track waits, as on a phone.
        ShadowRealTimeAudioTrack.setRealTime(true);
        HeadUnit hu = new HeadUnit("127.0.0.1");
        try {
            hu.start();
            runUntil(() -> hu.find(HeadUnit.TEXT, 9, "\"state\":0") != null, 5);
            assertTrue(Configs.isConnectCar);
            hu.command("json onHuMicState {\"status\":\"1\"}");
            hu.command("key 231");
            // The greeting is spoken in the car, which then reports its start and end.
            assertTrue(awaitVoicePcm(hu) > 0);
            assertEquals(heard(), 1, ShadowTts.spoken().size());
            hu.clearReceived();
            say("北京天气怎么样");
            hu.command("car 4 40010");
            hu.command("stopvoice 4 40020");
            String answer = "没查到相关天气，您还想查哪儿的？";
            int pcm = awaitVoicePcm(hu);
            assertEquals(hu.received().toString(), answer.length() * ShadowTts.CHAR_MS * 32, pcm);
            assertEquals(heard(), answer, ShadowTts.spoken().get(1));
        } finally {
            ShadowRealTimeAudioTrack.setRealTime(false);
            hu.close();
            // The app sees the link go and the phone speaks for itself again.
            runUntil(() -> !Configs.isConnectCar, 5);
            Configs.isConnectCar = false;
        }
    }
}
