/*
 * Robolectric tests that drive the launcher's MainActivity through WeChat sign-in, contact and
 * group sync, reading messages aloud, the dialog queue, voice replies and sends, with a
 * LocalServer on loopback answering as web WeChat. start() resets shared state, publishes the
 * server URL in the "launcher.server" property, grants permissions, builds the activity and
 * accepts the first-start disclaimer. Tests steer the server through control() on /wxctl/ paths
 * such as confirm, expire, kick or message, and read its "state" report. They wait with until(),
 * because the HTTP work runs off the main thread. stop() undoes everything, including the static
 * Configs flags, so later tests start clean.
 */
package com.ellaza.meldeza.launcher.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.db.DatabaseManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.view.message.MessageAction;
import com.ellaza.meldeza.launcher.view.message.MessageRecord;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.navi.MapNaviTest;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.fgfda.android.launcher.R;
import com.meldeza.android.welink.wechat.api.WechatLog;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;
import com.meldeza.android.welink.wechat.model.LocMsgBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Web WeChat through page 4 and WechatManager against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class WeChatTest {

    /**
     * Owns the activity's lifecycle; stop() drives it through pause, stop and destroy before the
     * server goes down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LocalServer server;

    @Before
    public void start() throws Exception {
        WeChatTestSupport.reset();
        MapNaviTest.freshMap();
        // The server is started and its URL published before the activity is built, so start-up
        // code that reads "launcher.server" already sees it.
        server = new LocalServer(0).start();
        System.setProperty("launcher.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so permission checks during setup() and
        // later location and phone-state access pass.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device id the signed weather request of each fix carries (Android redirects System reads of it to Secure).
        com.ellaza.meldeza.launcher.StartApp.deviceId(app);
        // The car link announces itself by UDP broadcast unless told not to; tests stay on loopback.
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        com.ellaza.meldeza.launcher.LogManager.setLoggable(true);
        // Two seconds of looper time let the tasks posted during setup() run before awaitHome
        // checks the home page.
        idle(2000);
        com.ellaza.meldeza.launcher.MainActivityTest.awaitHome(activity);
        // The user accepts the disclaimer of the first start (dialogs wait behind it).
        activity.getCurrentPageObj().getView().findViewById(R.id.btn_agree).performClick();
        idle(500);
    }

    @After
    public void stop() throws Exception {
        // Audio state is reset while the activity still exists, because it takes the activity as
        // its argument; the activity is torn down after that.
        WeChatTestSupport.resetAudioState(activity);
        controller.pause().stop().destroy();
        idle(500);
        WeChatTestSupport.reset();
        MapNaviTest.freshMap();
        server.stop();
        System.clearProperty("launcher.server");
        // The Configs fields are static and outlive the activity in the same JVM, so each flag a
        // test can set is put back to false here.
        Configs.isHideDisclaimer = false;
        Configs.isShowWXSendView = false;
        Configs.isTelphoneState = false;
        Configs.huMicState = false;
        WechatLog.enabled = false;
    }

    /**
     * Advances Robolectric's main-looper clock by the given time and runs every task that falls
     * due, with no real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the main looper until the condition holds (the HTTP runs on worker threads). */
    static void until(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked before any waiting, so one that already holds returns at once.
        // Otherwise the loop gives up after 800 rounds, which is about 16 s of real sleep and 80 s
        // of looper time.
        for (int i = 0; i < 800; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives worker threads time to finish their requests, and the idle then
            // runs the callbacks they posted to the main looper.
            Thread.sleep(20);
            idle(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    String control(String path) {
        // Each call opens a fresh connection and reads the whole body as UTF-8. Any failure is
        // wrapped unchecked so that BooleanSupplier lambdas in until() can call this method.
        try (InputStream in = new URL(server.url() + "/wxctl/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Injects a message as from a contact or group; returns its message id. */
    String inject(String query) throws Exception {
        String reply = control("message?" + query);
        // The server's reply becomes the assertion message, so a rejected query shows why it
        // failed.
        assertTrue(reply, reply.startsWith("queued"));
        // (?s) lets '.' cross newlines, so the digits after "msgid " are found anywhere in the
        // reply; for example "queued\nmsgid 42" gives "42". Without a match, replaceAll returns
        // the whole reply unchanged.
        return reply.replaceAll("(?s).*msgid (\\d+).*", "$1");
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static List<String> spoken() {
        List<String> out = new ArrayList<>();
        // Collects what the TTS player was asked to say, in log order, by stripping the fixed
        // prefix from the TTS_PCM log lines. Entries in other formats are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTS_PCM")) {
            if (item.msg.startsWith("TTSPlayerImpl play : ")) {
                out.add(item.msg.substring("TTSPlayerImpl play : ".length()));
            }
        }
        return out;
    }

    PlatformManager platform() {
        // Looked up on each call rather than cached in a field.
        return PlatformManager.getInstance(activity);
    }

    /** Opens page 4, which starts the sign-in, and confirms the QR scan on the "phone". */
    View signIn() throws Exception {
        activity.showPage(4);
        idle(500);
        // The server reports "waiting" once it has issued a QR code; only then does a confirm have
        // something to act on.
        until("QR code", () -> control("state").contains("waiting"));
        control("confirm");
        until("signed in", () -> platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        // Waits for the full fixture (five contacts, and a group with four members), because later
        // steps look up GROUP and its member map directly.
        until("contacts", () -> platform().getWebWXPlatform().getContactsMap().size() == 5
                && platform().getWebWXPlatform().getContactsMap().get(GROUP).getMemberMaps().size() == 4);
        return activity.getCurrentPageObj().getView();
    }

    /**
     * The server's user names for contact 张三 and for the group; they match contacts map keys and
     * getUserName().
     */
    static final String ZHANGSAN = "@b1d2e3f4000000000000000000000b01";
    static final String GROUP = "@@c9e8d7c600000000000000000000000000000000000000000000000000000c01";

    // ------------------------------------------------------------------ sign-in

    @Test
    public void signInByQrThenFromSavedSessionThenSignOut() throws Exception {
        activity.showPage(4);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        ImageView qr = page.findViewById(R.id.message_qr_image);
        TextView status = page.findViewById(R.id.message_login_status);
        // The QR code counts as shown once the image holds a BitmapDrawable.
        until("QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, page.findViewById(R.id.message_login_layout).getVisibility());
        // Scanning before confirming lets the test check the intermediate "scanned" status text.
        control("scan");
        until("scanned", () -> status.getText().toString().equals(activity.getString(R.string.message_login_scanned)));
        control("confirm");
        until("signed in", () -> platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        assertEquals(View.GONE, page.findViewById(R.id.message_login_layout).getVisibility());
        assertEquals("车主小王", platform().getWebWXPlatform().getUserInfo().getNickName());

        // A restart: the client forgets the session in memory and signs in from the saved one.
        platform().getWebWXPlatform().release();
        WeChatVerifyData.reset();
        // The number of lines in the state report is the gauge here: an unchanged count after
        // login() means the saved session was reused and no new QR login was added.
        int logins = control("state").split("\n").length;
        platform().getWebWXPlatform().login();
        until("signed in again", () -> platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        assertEquals("no new QR code", logins, control("state").split("\n").length);

        platform().logout(PlatformManager.PLATFORM_WECHAT);
        until("signed out", () -> !platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        // Signing out must also remove the session on the server side.
        assertTrue(control("state").contains("sessions: []"));
        assertEquals(activity.getString(R.string.message_logged_out), status.getText().toString());
    }

    @Test
    public void refusedExpiredAndEndedSessions() throws Exception {
        activity.showPage(4);
        idle(500);
        View page = activity.getCurrentPageObj().getView();
        TextView status = page.findViewById(R.id.message_login_status);
        until("QR code", () -> control("state").contains("waiting"));
        // An expired QR code is replaced by a new one.
        control("expire");
        until("expired", () -> status.getText().toString().equals(activity.getString(R.string.message_login_expired)));
        until("new QR code", () -> control("state").contains("waiting"));
        // ret 1203: the login page refuses the account.
        control("refuse");
        // The refused text is a format string; "" fills its placeholder, matching what the page
        // shows when no reason is given.
        until("refused", () -> status.getText().toString().equals(activity.getString(R.string.message_login_refused, "")));
        assertFalse(platform().isLogin(PlatformManager.PLATFORM_WECHAT));

        // After a refusal nothing restarts the login automatically, so the test restarts it.
        platform().getWebWXPlatform().login();
        until("QR code", () -> control("state").contains("waiting"));
        control("confirm");
        until("signed in", () -> platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        // The session ends on the server: the sync check answers 1101 and a new QR code comes.
        control("kick");
        until("session expired", () -> !platform().isLogin(PlatformManager.PLATFORM_WECHAT));
        until("new QR code", () -> control("state").contains("waiting"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.message_login_layout).getVisibility());
    }

    // ------------------------------------------------------------------ contacts and groups

    @Test
    public void profileAndGroupChangesArriveBySync() throws Exception {
        signIn();
        // The current head image URL is captured before the profile event so that a change can be
        // detected.
        String head = platform().getWebWXPlatform().getUserInfo().getHeadImgUrl();
        control("rename?user=" + enc("周末自驾群") + "&nick=" + enc("周末自驾二群"));
        until("group renamed", () -> "周末自驾二群".equals(platform().getWebWXPlatform().getContactsMap().get(GROUP).getNickName()));
        // A rename must keep the group's member map intact.
        assertEquals(4, platform().getWebWXPlatform().getContactsMap().get(GROUP).getMemberMaps().size());
        // A new head image of the own account (event 34).
        control("profile");
        until("profile changed", () -> !head.equals(platform().getWebWXPlatform().getUserInfo().getHeadImgUrl()));
        // Removed from the group (event 33).
        control("kickout?group=" + enc("周末自驾二群"));
        until("group gone", () -> !platform().getWebWXPlatform().getContactsMap().containsKey(GROUP));
    }

    /** Group navigation share and device binding, through WechatManager against their stand-ins. */
    @Test
    public void groupShareAndDeviceBinding() throws Exception {
        signIn();
        WechatManager wx = WechatManager.getInstance(activity);
        // Group navigation from the group's dialog: the map shows the group, each fix is shared.
        OutCallNaviManager.wxGroupNavi(activity, null, platform().getWebWXPlatform().getContactsMap().get(GROUP));
        // The group counts as shown once its four members are the current group members.
        until("group shown", () -> wx.getCurrGroupMembers().size() == 4);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.39);
        // Pushes the fix to the registered location listeners as if it came from GPS.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The server records positions keyed by group user name followed by '/'; the map reads
        // "{}" again once sharing stops.
        until("own position shared", () -> control("state").contains("group positions: {" + GROUP + "/"));
        OutCallNaviManager.exitWxGroupNavi();
        until("share stopped", () -> control("state").contains("group positions: {}"));
        // Binding by the nickname must resolve to the contact's user name, which is checked
        // against ZHANGSAN.
        wx.bindById("张三");
        until("bound by id", wx::isBindLogin);
        assertEquals(ZHANGSAN, wx.getCurrentUserInfo().getUserName());

        // The car's WeChat device: QR ticket, then bound on the phone, its user and a shared place.
        wx.initDevice("mlink-7");
        // Device status codes are read back from the WebWXPlatform log, because the test has no
        // other view of the device flow.
        until("device QR", () -> deviceEvents().contains("4"));
        control("devicebind?mlink_id=mlink-7&lat=39.99&lng=116.39&label=" + enc("奥森南门"));
        // containsAll does not care about order, so the three statuses may arrive in any sequence.
        until("bound, user and place", () -> deviceEvents().containsAll(Arrays.asList("6", "8", "5")));
        // Releases the device so it does not carry into teardown.
        wx.devRelease();
    }

    /**
     * Extracts each status value logged after "onDeviceResponse status=", in log order.
     */
    static List<String> deviceEvents() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebWXPlatform")) {
            if (item.msg.startsWith("onDeviceResponse status=")) {
                out.add(item.msg.substring("onDeviceResponse status=".length()));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ receive

    @Test
    public void messagesFromContactAndGroupAreReadAloudInOrder() throws Exception {
        signIn();
        String voiceId;
        inject("from=" + enc("张三") + "&type=text&text=" + enc("晚上一起吃饭"));
        inject("from=" + enc("周末自驾群") + "&member=" + enc("老赵") + "&type=text&text=" + enc("出发了吗"));
        // Only the voice message's id is kept, because the voice file is named after it.
        voiceId = inject("from=" + enc("王五") + "&type=voice&ms=1500");
        File voice = new File(activity.getCacheDir(), "wechat_voice/" + voiceId + ".mp3");
        // Registers the cached file with ShadowMediaPlayer under a 1500 ms duration, matching
        // ms=1500, so Robolectric's player can handle it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Waits for at least three, then compares the exact list, so an extra or reordered
        // announcement still fails.
        until("three spoken", () -> spoken().size() >= 3);
        // A voice message is announced with an empty text after the comma; group messages name the
        // group and then the member.
        assertEquals(Arrays.asList("微信好友张三说,晚上一起吃饭", "微信周末自驾群好友老赵说,出发了吗", "微信好友王五说,"),
                spoken());
        // The voice download must have been saved to the cache, not just announced.
        assertTrue("voice saved", voice.length() > 1000);
        // Read messages leave the list and the database.
        until("list emptied", () -> platform().getInterceptManager().getMessageList().stream()
                .allMatch(conversation -> conversation.values().iterator().next().isEmpty()));
        assertTrue(DatabaseManager.getInstance(activity).getWeMessageDB().getAll().isEmpty());
    }

    @Test
    public void mutedMessagesAreSavedAndListedButNotSpoken() throws Exception {
        View page = signIn();
        // 李四 switched notifications off, the fishing group is muted.
        inject("from=" + enc("李四") + "&type=text&text=" + enc("在吗"));
        inject("from=" + enc("钓鱼群") + "&type=text&text=" + enc("明早五点"));
        // Muted senders still reach the database: two saved messages even though nothing is
        // spoken.
        until("two saved", () -> DatabaseManager.getInstance(activity).getWeMessageDB().getAll().size() == 2);
        // Do-not-disturb by voice command (the message settings' mute): only the alert tone.
        OutRecordingManager.messageDisturb(activity, true);
        inject("from=" + enc("张三") + "&type=text&text=" + enc("到哪了"));
        until("three saved", () -> DatabaseManager.getInstance(activity).getWeMessageDB().getAll().size() == 3);
        // Three seconds give any queued speech time to start before asserting that nothing was
        // spoken.
        idle(3000);
        assertTrue(spoken().toString(), spoken().isEmpty());
        assertTrue("muted messages left the read-aloud queue", VoiceBroadcast.getInstance(activity).getLiveBroadcastQueue().isEmpty());
        // All three conversations stay listed for the user even though none was read aloud.
        assertEquals(3, platform().getInterceptManager().getMessageList().size());
        ListView list = page.findViewById(R.id.list_message_view);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void backOnTheDeleteDialogLeavesTheDialogQueueRunning() throws Exception {
        View page = signIn();
        inject("from=" + enc("李四") + "&type=text&text=" + enc("在吗"));
        ListView list = page.findViewById(R.id.list_message_view);
        until("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Without measure and layout the ListView creates no child views, and getChildAt(0) would
        // be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 500);
        PopDialogManager dialogs = PopDialogManager.getInstance(activity);
        // Back on the wake-word tip that follows the disclaimer.
        for (int i = 0; i < 3 && dialogs.isShowing(); i++) {
            ShadowDialog.getLatestDialog().cancel();
            idle(300);
        }
        list.getChildAt(0).findViewById(R.id.action_message_delete).performClick();
        idle(500);
        assertTrue("dialog 38", dialogs.isShowing());
        ShadowDialog.getLatestDialog().cancel();
        idle(500);
        assertFalse(dialogs.isShowing());
        // The next dialog (no network, 2) is shown, not stuck behind 38.
        dialogs.addDialogID(2);
        idle(500);
        assertTrue(dialogs.isShowing());
        // currdialogID is private, so it is read by reflection to see which dialog the queue
        // holds.
        java.lang.reflect.Field current = PopDialogManager.class.getDeclaredField("currdialogID");
        current.setAccessible(true);
        assertEquals(2, current.getInt(dialogs));
        // Cancelling the delete dialog must leave the message in the list.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void cancellingTheLoginTimeoutDialogKeepsTheNextDialogsQueued() throws Exception {
        signIn();
        PopDialogManager dialogs = PopDialogManager.getInstance(activity);
        for (int i = 0; i < 3 && dialogs.isShowing(); i++) {
            ShadowDialog.getLatestDialog().cancel();
            idle(300);
        }
        // Login timeout (18), then the hotline tip (4) and the copied-address tip (5) wait their turn.
        dialogs.addDialogID(18);
        dialogs.addDialogID(4);
        dialogs.addDialogID(5);
        idle(500);
        java.lang.reflect.Field current = PopDialogManager.class.getDeclaredField("currdialogID");
        current.setAccessible(true);
        assertEquals(18, current.getInt(dialogs));
        // The dialog's own cancel button is pressed, not the Dialog.cancel() used by the other
        // dialog test.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle(500);
        assertEquals(4, current.getInt(dialogs));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle(500);
        // Pressing cancel on 4 must hand over to 5 rather than empty the queue.
        assertTrue("dialog 5 was dropped unseen", dialogs.isShowing());
        assertEquals(5, current.getInt(dialogs));
    }

    @Test
    public void locationRaisesDialog17AndStartsRoutePlanning() throws Exception {
        // With the client's debug log on, a group location logs its sender from the member map.
        WechatLog.enabled = true;
        signIn();
        // This location carries only a place name, without lat and lng.
        inject("from=" + enc("周末自驾群") + "&member=" + enc("张三") + "&type=location&poi=" + enc("奥森南门"));
        until("group location dialog", () -> PopDialogManager.getInstance(activity).isWXLocationShowing());
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.location_source_description);
        assertEquals("来自微信群: 周末自驾群", description.getText().toString());
        until("prompt spoken", () -> spoken().toString().contains("微信周末自驾群好友张三发来一条位置分享消息,奥森南门"));
        // Declining closes the dialog so the second location can raise its own.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_location_nagetive).performClick();
        idle(1000);

        inject("from=" + enc("张三") + "&type=location&poi=" + enc("天安门") + "&lat=39.908823&lng=116.397470");
        until("location dialog", () -> PopDialogManager.getInstance(activity).isWXLocationShowing());
        // The current page is recorded before the confirm to show that pressing it changes the
        // page.
        int before = activity.getCurrentPagePosition();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_location_positive).performClick();
        idle(2000);
        // Route planning: the map page opens with the shared place.
        assertNotEquals(before, 20001);
        assertEquals(20001, activity.getCurrentPagePosition());
        assertFalse(PopDialogManager.getInstance(activity).isWXLocationShowing());
    }

    @Test
    public void voiceReplyIsRecordedUploadedAndSentAsALink() throws Exception {
        View page = signIn();
        // 李四 is muted, so his message stays listed.
        inject("from=" + enc("李四") + "&type=text&text=" + enc("在吗"));
        ListView list = page.findViewById(R.id.list_message_view);
        until("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 500);
        // Opens the reply flow for the first listed message.
        list.getChildAt(0).findViewById(R.id.action_message_reply).performClick();
        // Recording waits 2 s for the head unit to answer the mic request (onApplyMic).
        activity.onDataReceive("{\"moduleName\":\"hu\",\"command\":{\"method\":\"onHuMicState\","
                + "\"extData\":{\"status\":\"1\"}}}");
        // The prepare screen, then the recording screen; the recording counts whole seconds.
        idle(2500);
        assertTrue(Configs.isShowWXSendView);
        idle(2500);
        // Robolectric's recorder writes nothing: the test speaks into the "microphone" by filling
        // the AMR file the recorder was given.
        File amr = new File(MessageRecord.getInstance().getAMRFilePath());
        // 1606 bytes: a 6-byte "#!AMR\n" header followed by 32 × 50 = 1600 zero bytes.
        byte[] frames = new byte[6 + 32 * 50];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, frames, 0, 6);
        Files.write(amr.toPath(), frames);
        // The send button is looked up on the activity, not the page, because the send view is
        // shown there.
        activity.findViewById(R.id.action_message_send).performClick();
        until("voice link sent", () -> control("state").contains("发送语音消息"));
        String state = control("state");
        // The text message to 李四 (type=1) holds a link with a vk key under which the recording was
        // uploaded.
        assertTrue(state, state.contains("李四\ttype=1\t车主小王正在使用趣驾微信给你发送语音消息：https://wdservice.example/welink/getWelinkJsp?vk="));
        // Pulls the hex vk value out of the state report.
        String vk = state.replaceAll("(?s).*getWelinkJsp\\?vk=([0-9a-f]+).*", "$1");
        try (InputStream in = new URL(server.url() + "/welink/getWelinkJsp?vk=" + vk).openStream()) {
            // The download has the same 1606 bytes that were written, so the upload kept the whole
            // file.
            assertEquals(frames.length, in.readAllBytes().length);
        }
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void messageSettingsTabFollowsTheVoiceMuteCommand() throws Exception {
        // Opens the settings page; its left list holds the tabs.
        activity.showPage(1, 10014, null, false, null, null);
        idle(1000);
        View page = activity.getCurrentPageObj().getView();
        ListView tabs = page.findViewById(R.id.main_leftlist);
        assertEquals(3, tabs.getAdapter().getCount());
        // On the navigation tab the mute command (voice scene 370/372) leaves the page alone.
        tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
        idle(300);
        OutRecordingManager.messageDisturb(activity, true);
        // Item 2 is the message settings tab, where the mute button lives.
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
        idle(300);
        View button = page.findViewById(R.id.message_btn_auto_adjust);
        OutRecordingManager.messageDisturb(activity, true);
        // The button's background records the drawable resource it was created from, so on and off
        // can be told apart.
        assertEquals(R.drawable.setting_btn_on, shadowOf(button.getBackground()).getCreatedFromResId());
        OutRecordingManager.messageDisturb(activity, false);
        assertEquals(R.drawable.setting_btn_off, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ call states

    @Test
    public void aCallHoldsReadingAloudUntilItEnds() throws Exception {
        signIn();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle(200);
        // A ringing call must set Configs.isTelphoneState before the message comes in.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        until("call state", () -> Configs.isTelphoneState);
        inject("from=" + enc("张三") + "&type=text&text=" + enc("回电话"));
        until("saved", () -> DatabaseManager.getInstance(activity).getWeMessageDB().getAll().size() == 1);
        // The message was saved, and two seconds later nothing was spoken because the call holds
        // reading aloud.
        idle(2000);
        assertTrue(spoken().toString(), spoken().isEmpty());
        // The receiver takes a second idle only a second after the first.
        Thread.sleep(1100);
        // Going idle must clear the call flag, and the held message is then read aloud.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        until("call ended", () -> !Configs.isTelphoneState);
        until("spoken after the call", () -> spoken().contains("微信好友张三说,回电话"));
    }

    // ------------------------------------------------------------------ send

    @Test
    public void sendTextAndLocation() throws Exception {
        signIn();
        // Atomic counters, because the send callbacks may run on worker threads.
        AtomicInteger ok = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        MessageAction.SendCallback callback = new MessageAction.SendCallback() {
            @Override
            public void onSuccess() {
                ok.incrementAndGet();
            }

            @Override
            public void onFailure() {
                failed.incrementAndGet();
            }
        };
        // The same WeMessage is reused later for the send that fails.
        WeMessage reply = new WeMessage();
        reply.setDestinationId(ZHANGSAN);
        reply.setContent("马上到");
        platform().sendMessage(reply, callback);
        until("sent", () -> ok.get() == 1);
        LocMsgBean place = new LocMsgBean();
        // X holds the latitude and Y the longitude, matching the coordinates used by the other
        // tests.
        place.setX(39.9);
        place.setY(116.3);
        place.setPoiname("奥森南门");
        place.setLabel("北京市朝阳区");
        WechatManager.getInstance(activity).sendLocation(GROUP, place);
        // Location messages appear in the state report as type=48.
        until("location listed", () -> control("state").contains("type=48"));
        // Its answer (event 17) comes before the next send is made.
        Thread.sleep(300);
        idle(500);
        // Both sends are checked in a single state report: the text to 张三 and the location with
        // its poiname.
        String state = control("state");
        assertTrue(state, state.contains("张三\ttype=1\t马上到"));
        assertTrue(state, state.contains("周末自驾群\ttype=48") && state.contains("poiname=\"奥森南门\""));

        // ret 1101: the session ended elsewhere, the send fails.
        control("kick");
        // After the kick the session is gone, so this send goes to onFailure.
        reply.setContent("收到");
        platform().sendMessage(reply, callback);
        until("failed", () -> failed.get() == 1);
        // The earlier success count is unchanged, so the failed send did not also report success.
        assertEquals(1, ok.get());
    }
}
