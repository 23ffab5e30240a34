/*
 * Part of the local server stand-in (see LocalServer). Stands in for the web-WeChat servers
 * (login.weixin.qq.com and the wx host of the web protocol that WeChatApi/HttpDispatcher speak),
 * the vendor's voice-upload server (FileUploader), group-share server (GroupShareClient) and
 * WeChat device server (HttpClient2).
 *
 * Real state: one account with the contacts of wechat_contacts.txt (property
 * localserver.wechat.contacts, default stubs/localserver/wechat_contacts.txt); QR logins that wait,
 * are scanned and confirmed (or refused / expired) through the control endpoints; sessions;
 * incoming messages injected through /wxctl/message; messages the app sends, stored and listed.
 * The login poll and the sync check are long polls: held until something changes or HOLD_MS pass.
 *
 * Control (GET, from a browser or curl):
 *   /wxctl/scan[?uuid=]            the phone scans the newest (or given) QR code
 *   /wxctl/confirm[?uuid=]         the phone confirms the login (scans first if needed)
 *   /wxctl/refuse[?uuid=]          confirms, but the login page answers ret 1203
 *   /wxctl/expire[?uuid=]          the QR code expires (code 400)
 *   /wxctl/message?from=&type=text|voice|location[&member=][&text=][&ms=][&lat=&lng=&poi=&label=]
 *                                  a message from a friend or a group (member = who speaks);
 *                                  names or nicknames; a POST body is used as the voice audio
 *   /wxctl/rename?user=&nick=      a contact or group changes its name (ModContactList)
 *   /wxctl/profile?nick=           the own profile changes (Profile)
 *   /wxctl/kickout?group=          system message: the account was removed from the group
 *   /wxctl/kick                    every session ends (sync check retcode 1101)
 *   /wxctl/devicebind?mlink_id=&lat=&lng=&label=   the WeChat user binds the device and sends a place
 *   /wxctl/state                   logins, sessions, received and sent messages as text
 */
package localserver;

import static localserver.LocalServer.png;
import static localserver.LocalServer.query;
import static localserver.LocalServer.send;
import static localserver.LocalServer.str;
import static localserver.LocalServer.tone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers, from one in-memory state, the web-WeChat login and session calls, the control calls
 * that change that state, and the voice-upload, group-share, device and phone-book calls. A QR
 * login moves through the states of Login by /wxctl calls; the login page then turns a confirmed
 * ticket into a Session. Each change to messages, contacts or the profile becomes an Entry with a
 * rising sequence number, and webwxsync hands out the entries above the client's sync key. The
 * login poll and the sync check go through hold, which answers at once or parks the exchange until
 * wake finds a reply or the timer sends the timeout reply. All state is guarded by the instance
 * lock.
 */
final class WeChatEndpoints {

    private static final String CGI = "/cgi-bin/mmwebwx-bin/";
    /** How long a login poll or sync check is held when nothing happens. */
    private static final long HOLD_MS = Long.getLong("localserver.wechat.hold", 25000L);
    /** A QR code expires after this long. */
    private static final long QR_LIFETIME_MS = 300000L;

    /** One daemon thread ends held polls for every server instance. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wechat-stand-in-timer");
        t.setDaemon(true);
        return t;
    });

    static final class Contact {
        String kind;
        String userName;
        String nickName;
        int flag;
        final Map<String, String> members = new LinkedHashMap<>();

        boolean isGroup() {
            return userName.startsWith("@@");
        }
    }

    static final class Login {
        final String uuid;
        final long created = System.currentTimeMillis();
        /** 0 waiting, 1 scanned, 2 confirmed, 3 refused, 4 expired */
        int state;
        boolean scanReported;
        String ticket;

        Login(String uuid) {
            this.uuid = uuid;
        }
    }

    static final class Session {
        String sid;
        String skey;
        String uin;
        String passTicket;
        boolean alive = true;
    }

    /** Something the sync hands out: an AddMsg, a ModContact or a Profile, for one or all sessions. */
    static final class Entry {
        long seq;
        String list;
        String json;
        String onlySid;
        String text;
    }

    /** A held request: answered once check gives a reply, or with timeout's reply at the deadline. */
    interface Check {
        byte[] reply();
    }

    final class Held {
        final HttpExchange exchange;
        final Check check;
        final Check timeout;
        final String type;

        Held(HttpExchange exchange, String type, Check check, Check timeout) {
            this.exchange = exchange;
            this.type = type;
            this.check = check;
            this.timeout = timeout;
        }
    }

    private final Map<String, Contact> mContacts = new LinkedHashMap<>();
    private Contact mSelf;
    private final Map<String, Login> mLogins = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new LinkedHashMap<>();
    private final List<Entry> mEntries = new ArrayList<>();
    private final List<String> mSent = new ArrayList<>();
    private final Map<String, byte[]> mVoices = new LinkedHashMap<>();
    private final Map<String, byte[]> mUploads = new LinkedHashMap<>();
    private final List<Held> mHeld = new ArrayList<>();
    private final Map<String, String> mGroupPositions = new LinkedHashMap<>();
    private final Map<String, String> mDeviceBinds = new LinkedHashMap<>();
    private final Map<String, List<String>> mDeviceMsgs = new LinkedHashMap<>();
    /** The phone book last uploaded: name and phone of each contact. */
    private final List<String[]> mPhoneBook = new ArrayList<>();
    private long mSeq = 1000;
    private long mMsgId = 5000000000000000000L;

    private WeChatEndpoints() {
        loadContacts();
    }

    static void register(HttpServer server) {
        WeChatEndpoints w = new WeChatEndpoints();
        server.createContext("/jslogin", w::safe);
        server.createContext("/qrcode/", w::safe);
        server.createContext(CGI, w::safe);
        server.createContext("/wxctl/", w::safe);
        server.createContext("/welink/uploadAudio", w::safe);
        server.createContext("/welink/getWelinkJsp", w::safe);
        server.createContext("/welink/group/", w::safe);
        server.createContext("/welink/device/", w::safe);
        server.createContext("/welink/aitalk/phonebook/", w::safe);
    }

    // ------------------------------------------------------------------ data

    private void loadContacts() {
        File file = new File(System.getProperty("localserver.wechat.contacts", "stubs/localserver/wechat_contacts.txt"));
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("WeChat contacts file missing: " + file.getAbsolutePath(), e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Contact c = new Contact();
            c.kind = f[0];
            c.userName = f[1];
            c.nickName = f[2];
            c.flag = f.length > 3 ? Integer.parseInt(f[3]) : 0;
            if (f.length > 4) {
                for (String m : f[4].split(",")) {
                    String[] kv = m.split("=", 2);
                    c.members.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            if ("self".equals(c.kind)) {
                mSelf = c;
            } else {
                mContacts.put(c.userName, c);
            }
        }
    }

    /** A contact by user name or nickname (members of groups too, as plain entries). */
    private Contact find(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals(mSelf.userName) || name.equals(mSelf.nickName)) {
            return mSelf;
        }
        for (Contact c : mContacts.values()) {
            if (c.userName.equals(name) || c.nickName.equals(name)) {
                return c;
            }
        }
        for (Contact g : mContacts.values()) {
            for (Map.Entry<String, String> m : g.members.entrySet()) {
                if (m.getKey().equals(name) || m.getValue().equals(name)) {
                    Contact c = new Contact();
                    c.kind = "member";
                    c.userName = m.getKey();
                    c.nickName = m.getValue();
                    return c;
                }
            }
        }
        return null;
    }

    private String headUrl(Contact c) {
        return CGI + (c.isGroup() ? "webwxgetheadimg" : "webwxgeticon") + "?seq=" + Math.abs(c.userName.hashCode())
                + "&username=" + c.userName + "&skey=";
    }

    private static String chatroomId(Contact g) {
        return "@" + Integer.toHexString(g.userName.hashCode());
    }

    private String contactJson(Contact c, boolean withMembers) {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"UserName\":").append(str(c.userName)).append(",\"NickName\":").append(str(c.nickName))
                .append(",\"RemarkName\":\"\",\"HeadImgUrl\":").append(str(headUrl(c)))
                .append(",\"ContactFlag\":").append(c.isGroup() ? 3 : ("self".equals(c.kind) ? 0 : c.flag))
                .append(",\"VerifyFlag\":0,\"Statues\":").append(c.isGroup() ? c.flag : 0);
        if (c.isGroup() && withMembers) {
            sb.append(",\"EncryChatRoomId\":").append(str(chatroomId(c))).append(",\"MemberCount\":").append(c.members.size())
                    .append(",\"MemberList\":[");
            int i = 0;
            for (Map.Entry<String, String> m : c.members.entrySet()) {
                sb.append(i++ > 0 ? "," : "").append("{\"UserName\":").append(str(m.getKey()))
                        .append(",\"NickName\":").append(str(m.getValue())).append(",\"DisplayName\":\"\"}");
            }
            sb.append("]");
        } else {
            sb.append(",\"EncryChatRoomId\":\"\",\"MemberCount\":0,\"MemberList\":[]");
        }
        return sb.append("}").toString();
    }

    // ------------------------------------------------------------------ dispatch

    private void safe(HttpExchange ex) {
        try {
            handle(ex);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/jslogin")) {
            jslogin(ex);
        } else if (path.startsWith("/qrcode/")) {
            Login login;
            synchronized (this) {
                login = mLogins.get(path.substring("/qrcode/".length()));
            }
            if (login == null) {
                send(ex, 404, "text/plain", bytes("unknown uuid"));
            } else {
                // The login image is pattern's seeded grid rather than an encoded QR code, so a
                // phone cannot scan it, unlike the real login page; the scan and confirm steps
                // come only from /wxctl.
                send(ex, 200, "image/png", pattern(login.uuid, 300, Color.BLACK));
            }
        } else if (path.startsWith(CGI)) {
            wx(ex, path.substring(CGI.length()), query, text, body);
        } else if (path.startsWith("/wxctl/")) {
            control(ex, path.substring("/wxctl/".length()), query, body);
        } else if (path.equals("/welink/uploadAudio")) {
            upload(ex, ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("/welink/getWelinkJsp")) {
            byte[] audio;
            synchronized (this) {
                audio = mUploads.get(query.get("vk"));
            }
            if (audio == null) {
                send(ex, 404, "text/plain", bytes("no such voice message"));
            } else {
                send(ex, 200, "audio/amr", audio);
            }
        } else if (path.startsWith("/welink/group/")) {
            group(ex, path.substring("/welink/group/".length()), text);
        } else if (path.startsWith("/welink/device/")) {
            device(ex, path.substring("/welink/device/".length()), query);
        } else if (path.startsWith("/welink/aitalk/phonebook/")) {
            phoneBook(ex, path.substring("/welink/aitalk/phonebook/".length()), query);
        } else {
            send(ex, 404, "text/plain", bytes("not found"));
        }
    }

    // ------------------------------------------------------------------ login

    private void jslogin(HttpExchange ex) throws IOException {
        String uuid;
        synchronized (this) {
            uuid = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(Long.toHexString(System.nanoTime() ^ mSeq++).getBytes(StandardCharsets.UTF_8)).substring(0, 10) + "==";
            mLogins.put(uuid, new Login(uuid));
        }
        sendText(ex, "window.QRLogin.code = 200; window.QRLogin.uuid = \"" + uuid + "\";");
    }

    private synchronized Login latestLogin(String uuid) {
        if (uuid != null) {
            return mLogins.get(uuid);
        }
        Login last = null;
        for (Login l : mLogins.values()) {
            last = l;
        }
        return last;
    }

    /** The answer of the login poll for its current state, or null while nothing is to report. */
    private synchronized byte[] loginReply(Login login, String host) {
        if (login.state == 0 && System.currentTimeMillis() - login.created > QR_LIFETIME_MS) {
            login.state = 4;
        }
        switch (login.state) {
        case 1:
            if (!login.scanReported) {
                login.scanReported = true;
                String avatar = Base64.getEncoder().encodeToString(pattern(mSelf.userName, 64, new Color(0x2a7d2e)));
                return bytes("window.code=201;window.userAvatar = 'data:img/jpg;base64," + avatar + "';");
            }
            return null;
        case 2:
        case 3:
            if (login.ticket == null) {
                login.ticket = Long.toHexString(Double.doubleToLongBits(Math.random()));
            }
            return bytes("window.code=200;\nwindow.redirect_uri=\"http://" + host + CGI + "webwxnewloginpage?ticket="
                    + login.ticket + "&uuid=" + login.uuid + "&lang=zh_CN&scan=" + (login.created / 1000) + "\";");
        case 4:
            return bytes("window.code=400;");
        default:
            return null;
        }
    }

    private void loginPoll(HttpExchange ex, Map<String, String> query) throws IOException {
        final Login login = latestLogin(query.get("uuid"));
        if (login == null || query.get("uuid") == null) {
            sendText(ex, "window.code=400;");
            return;
        }
        final String host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        hold(ex, "login", () -> loginReply(login, host),
                () -> bytes(login.state == 1 ? "window.code=201;" : "window.code=408;"));
    }

    private void newLoginPage(HttpExchange ex, Map<String, String> query) throws IOException {
        Session s = null;
        boolean refused = false;
        synchronized (this) {
            Login login = mLogins.get(query.get("uuid"));
            if (login != null && login.ticket != null && login.ticket.equals(query.get("ticket"))) {
                login.ticket = "";
                refused = login.state == 3;
                if (!refused) {
                    s = new Session();
                    s.sid = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 16);
                    s.skey = "@crypt_" + Integer.toHexString(s.sid.hashCode()) + "_" + Long.toHexString(mSeq++);
                    s.uin = String.valueOf(1000000000L + Math.abs(mSelf.userName.hashCode() % 100000000));
                    s.passTicket = Base64.getEncoder().encodeToString(s.sid.getBytes(StandardCharsets.UTF_8));
                    mSessions.put(s.sid, s);
                }
            } else {
                refused = true;
            }
        }
        if (s == null) {
            sendText(ex, "<error><ret>1203</ret><message>"
                    + (refused ? "为了你的帐号安全，此微信号不能登录网页微信。" : "") + "</message></error>");
            return;
        }
        ex.getResponseHeaders().add("Set-Cookie", "wxsid=" + s.sid + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "wxuin=" + s.uin + "; Path=/");
        sendText(ex, "<error><ret>0</ret><message></message><skey>" + s.skey + "</skey><wxsid>" + s.sid
                + "</wxsid><wxuin>" + s.uin + "</wxuin><pass_ticket>" + s.passTicket
                + "</pass_ticket><isgrayscale>1</isgrayscale></error>");
    }

    // ------------------------------------------------------------------ session requests

    private synchronized Session session(String sid) {
        Session s = sid == null ? null : mSessions.get(sid);
        return s != null && s.alive ? s : null;
    }

    private static final Pattern SID = Pattern.compile("\"Sid\"\\s*:\\s*\"([^\"]*)\"");

    private void wx(HttpExchange ex, String cmd, Map<String, String> query, String text, byte[] body) throws IOException {
        switch (cmd) {
        case "login":
            loginPoll(ex, query);
            return;
        case "webwxnewloginpage":
            newLoginPage(ex, query);
            return;
        case "webwxgeticon":
        case "webwxgetheadimg":
            // Any user name gets a generated pattern here instead of the contact's own photo as on
            // the real server, and the skey argument is not checked.
            send(ex, 200, "image/png", pattern(String.valueOf(query.get("username")), 96, new Color(0x1f5fa8)));
            return;
        case "webwxgetpubliclinkimg":
            // A map preview is replaced by a pattern seeded from the url argument; no real map
            // image is fetched.
            send(ex, 200, "image/png", pattern(String.valueOf(query.get("url")), 200, new Color(0x8a5a00)));
            return;
        default:
            break;
        }
        // The session: BaseRequest.Sid of a JSON body, sid of the query or form, the wxsid cookie
        // of the login page, else the skey of the query.
        String sid = first(SID, text);
        if (sid == null) {
            sid = query.containsKey("sid") ? query.get("sid") : query(text).get("sid");
        }
        if (sid == null) {
            sid = first(Pattern.compile("wxsid=([^;\\s\\]]+)"), String.valueOf(ex.getRequestHeaders().get("Cookie")));
        }
        final Session s = sid != null ? session(sid) : bySkey(query.get("skey"));
        switch (cmd) {
        case "synccheck":
            if (s == null) {
                sendText(ex, "window.synccheck={retcode:\"1101\",selector:\"0\"}");
                return;
            }
            final long val = maxVal(SYNCCHECK_KEY, query.get("synckey"));
            hold(ex, "sync", () -> {
                if (!s.alive) {
                    return bytes("window.synccheck={retcode:\"1101\",selector:\"0\"}");
                }
                return pending(s, val).isEmpty() ? null : bytes("window.synccheck={retcode:\"0\",selector:\"2\"}");
            }, () -> bytes(s.alive ? "window.synccheck={retcode:\"0\",selector:\"0\"}"
                    : "window.synccheck={retcode:\"1101\",selector:\"0\"}"));
            return;
        case "webwxlogout":
            if (s != null) {
                synchronized (this) {
                    s.alive = false;
                    mSessions.remove(s.sid);
                }
                wake();
            }
            sendText(ex, "");
            return;
        case "webwxgetvoice": {
            byte[] voice;
            synchronized (this) {
                voice = s == null ? null : mVoices.get(query.get("msgid"));
            }
            if (voice == null) {
                send(ex, 404, "text/plain", bytes("no voice"));
            } else {
                send(ex, 200, "audio/mp3", voice);
            }
            return;
        }
        default:
            break;
        }
        if (s == null) {
            sendJson(ex, "{\"BaseResponse\":{\"Ret\":1101,\"ErrMsg\":\"\"}}");
            return;
        }
        switch (cmd) {
        case "webwxinit":
            sendJson(ex, init(s));
            break;
        case "webwxstatusnotify":
            synchronized (this) {
                StringBuilder chats = new StringBuilder();
                for (Contact c : mContacts.values()) {
                    chats.append(chats.length() > 0 ? "," : "").append(c.userName);
                }
                addEntry("AddMsgList", message(mSelf.userName, mSelf.userName, 51, 0, "", "", "", 0, 4, chats.toString()),
                        s.sid, null);
            }
            wake();
            sendJson(ex, "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"MsgID\":\"" + (mMsgId++) + "\"}");
            break;
        case "webwxsync":
            sendJson(ex, sync(s, maxVal(SYNC_KEY, text)));
            break;
        case "webwxgetcontact": {
            StringBuilder sb = new StringBuilder();
            synchronized (this) {
                sb.append(contactJson(mSelf, false));
                for (Contact c : mContacts.values()) {
                    sb.append(",").append(contactJson(c, false));
                }
            }
            sendJson(ex, "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"MemberCount\":" + (mContacts.size() + 1)
                    + ",\"MemberList\":[" + sb + "],\"Seq\":0}");
            break;
        }
        case "webwxbatchgetcontact": {
            StringBuilder sb = new StringBuilder();
            int n = 0;
            Matcher m = Pattern.compile("\"UserName\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
            synchronized (this) {
                while (m.find()) {
                    Contact c = find(m.group(1));
                    if (c != null) {
                        sb.append(n++ > 0 ? "," : "").append(contactJson(c, true));
                    }
                }
            }
            sendJson(ex, "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"Count\":" + n + ",\"ContactList\":[" + sb + "]}");
            break;
        }
        case "webwxsendmsg":
            sendJson(ex, sendMsg(text));
            break;
        default:
            send(ex, 404, "text/plain", bytes("unknown " + cmd));
            break;
        }
    }

    private synchronized Session bySkey(String skey) {
        for (Session s : mSessions.values()) {
            if (s.skey.equals(skey)) {
                return s;
            }
        }
        return null;
    }

    private synchronized String init(Session s) {
        StringBuilder list = new StringBuilder();
        StringBuilder chatSet = new StringBuilder();
        for (Contact c : mContacts.values()) {
            list.append(list.length() > 0 ? "," : "").append(contactJson(c, false));
            chatSet.append(c.userName).append(",");
        }
        return "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"Count\":" + mContacts.size() + ",\"ContactList\":[" + list
                + "],\"SyncKey\":" + syncKey(mSeq) + ",\"User\":" + contactJson(mSelf, false) + ",\"ChatSet\":"
                + str(chatSet.toString()) + ",\"SKey\":" + str(s.skey) + ",\"ClientVersion\":0,\"SystemTime\":"
                + System.currentTimeMillis() / 1000 + "}";
    }

    private static String syncKey(long val) {
        return "{\"Count\":2,\"List\":[{\"Key\":1,\"Val\":" + val + "},{\"Key\":2,\"Val\":" + val + "}]}";
    }

    /** The largest sync key value in the text (query "1_5|2_5" or the JSON SyncKey). */
    private static final Pattern SYNCCHECK_KEY = Pattern.compile("(?:^|\\|)\\d+_(\\d+)");
    private static final Pattern SYNC_KEY = Pattern.compile("\"Val\"\\s*:\\s*(\\d+)");

    private static long maxVal(Pattern p, String text) {
        long max = 0;
        if (text == null) {
            return max;
        }
        Matcher m = p.matcher(text);
        while (m.find()) {
            max = Math.max(max, Long.parseLong(m.group(1)));
        }
        return max;
    }

    private synchronized List<Entry> pending(Session s, long val) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : mEntries) {
            if (e.seq > val && (e.onlySid == null || e.onlySid.equals(s.sid))) {
                out.add(e);
            }
        }
        return out;
    }

    private synchronized String sync(Session s, long val) {
        Map<String, StringBuilder> lists = new LinkedHashMap<>();
        lists.put("AddMsgList", new StringBuilder());
        lists.put("ModContactList", new StringBuilder());
        lists.put("DelContactList", new StringBuilder());
        String profile = "{}";
        int[] counts = new int[3];
        for (Entry e : pending(s, val)) {
            if (e.list.equals("Profile")) {
                profile = e.json;
                continue;
            }
            StringBuilder sb = lists.get(e.list);
            sb.append(sb.length() > 0 ? "," : "").append(e.json);
            counts[e.list.equals("AddMsgList") ? 0 : e.list.equals("ModContactList") ? 1 : 2]++;
        }
        return "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"AddMsgCount\":" + counts[0] + ",\"AddMsgList\":["
                + lists.get("AddMsgList") + "],\"ModContactCount\":" + counts[1] + ",\"ModContactList\":["
                + lists.get("ModContactList") + "],\"DelContactCount\":" + counts[2] + ",\"DelContactList\":["
                + lists.get("DelContactList") + "],\"Profile\":" + profile + ",\"SyncKey\":" + syncKey(mSeq)
                + ",\"SKey\":" + str(s.skey) + "}";
    }

    private synchronized String sendMsg(String text) {
        String to = first(Pattern.compile("\"ToUserName\"\\s*:\\s*\"([^\"]*)\""), text);
        String type = first(Pattern.compile("\"Type\"\\s*:\\s*\"?(\\d+)"), text);
        String content = unescape(first(Pattern.compile("\"Content\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\""), text));
        String localId = first(Pattern.compile("\"LocalID\"\\s*:\\s*\"?(\\d+)"), text);
        Contact c = find(to);
        if (c == null || c == mSelf || content == null || content.isEmpty()) {
            return "{\"BaseResponse\":{\"Ret\":1204,\"ErrMsg\":\"\"},\"MsgID\":\"\",\"LocalID\":\"\"}";
        }
        long id = mMsgId++;
        mSent.add(id + "\t" + System.currentTimeMillis() + "\tto=" + c.userName + "\t" + c.nickName + "\ttype=" + type
                + "\t" + content.replace("\n", "\\n"));
        return "{\"BaseResponse\":{\"Ret\":0,\"ErrMsg\":\"\"},\"MsgID\":\"" + id + "\",\"LocalID\":\"" + localId + "\"}";
    }

    private String message(String from, String to, int type, int subType, String content, String oriContent, String url,
            int voiceLength, int notifyCode, String notifyUsers) {
        return "{\"MsgId\":\"" + (mMsgId++) + "\",\"FromUserName\":" + str(from) + ",\"ToUserName\":" + str(to)
                + ",\"MsgType\":" + type + ",\"SubMsgType\":" + subType + ",\"AppMsgType\":0,\"Content\":" + str(content)
                + ",\"OriContent\":" + str(oriContent) + ",\"Url\":" + str(url) + ",\"StatusNotifyCode\":" + notifyCode
                + ",\"StatusNotifyUserName\":" + str(notifyUsers) + ",\"CreateTime\":" + System.currentTimeMillis() / 1000
                + ",\"VoiceLength\":" + voiceLength + "}";
    }

    private void addEntry(String list, String json, String onlySid, String text) {
        Entry e = new Entry();
        e.seq = ++mSeq;
        e.list = list;
        e.json = json;
        e.onlySid = onlySid;
        e.text = text;
        mEntries.add(e);
    }

    // ------------------------------------------------------------------ control

    private void control(HttpExchange ex, String cmd, Map<String, String> query, byte[] body) throws IOException {
        String reply;
        synchronized (this) {
            reply = controlLocked(ex, cmd, query, body);
        }
        wake();
        sendText(ex, reply + "\n");
    }

    private String controlLocked(HttpExchange ex, String cmd, Map<String, String> query, byte[] body) {
        Login login = latestLogin(query.get("uuid"));
        switch (cmd) {
        case "scan":
        case "confirm":
        case "refuse":
        case "expire":
            if (login == null) {
                return "no QR login is waiting";
            }
            if (cmd.equals("scan") && login.state == 0) {
                login.state = 1;
            } else if (cmd.equals("expire")) {
                login.state = 4;
            } else if (!cmd.equals("scan")) {
                if (login.state == 0) {
                    login.state = 1;
                }
                login.state = cmd.equals("confirm") ? 2 : 3;
            }
            return "uuid " + login.uuid + " state " + new String[] {"waiting", "scanned", "confirmed", "refused", "expired"}[login.state];
        case "message":
            return inject(query, body);
        case "rename": {
            Contact c = find(query.get("user"));
            if (c == null || c == mSelf || query.get("nick") == null) {
                return "unknown contact " + query.get("user");
            }
            c.nickName = query.get("nick");
            addEntry("ModContactList", contactJson(c, true), null, "renamed " + c.userName + " to " + c.nickName);
            return "renamed " + c.userName + " to " + c.nickName;
        }
        case "profile":
            if (query.get("nick") != null) {
                mSelf.nickName = query.get("nick");
            }
            addEntry("Profile", "{\"BitFlag\":190,\"UserName\":{\"Buff\":" + str(mSelf.userName) + "},\"NickName\":{\"Buff\":"
                    + str(mSelf.nickName) + "},\"HeadImgUrl\":" + str(headUrl(mSelf) + "&v=" + mSeq) + "}", null, "profile");
            return "profile " + mSelf.nickName;
        case "kickout": {
            Contact g = find(query.get("group"));
            if (g == null || !g.isGroup()) {
                return "unknown group " + query.get("group");
            }
            addEntry("AddMsgList", message(g.userName, mSelf.userName, 10000, 0, "你被\"" + g.nickName + "\"移出群聊", "", "", 0, 0, ""),
                    null, "removed from " + g.nickName);
            return "removed from " + g.nickName;
        }
        case "kick": {
            int n = 0;
            for (Session s : mSessions.values()) {
                s.alive = false;
                n++;
            }
            mSessions.clear();
            return n + " session(s) ended";
        }
        case "devicebind": {
            String id = query.get("mlink_id");
            if (id == null) {
                return "mlink_id missing";
            }
            mDeviceBinds.put(id, "o" + Integer.toHexString(id.hashCode()));
            if (query.get("lat") != null) {
                mDeviceMsgs.computeIfAbsent(id, k -> new ArrayList<>()).add("{\"msg_id\":" + (mMsgId++)
                        + ",\"msg_type\":\"notify\",\"device_id\":" + str(deviceId(id)) + ",\"device_type\":\"gh_welink\",\"user\":"
                        + str(mDeviceBinds.get(id)) + ",\"services\":{\"wxmsg_poi\":{\"label\":" + str(query.getOrDefault("label", ""))
                        + ",\"latitude\":" + query.get("lat") + ",\"longitude\":" + query.getOrDefault("lng", "0")
                        + ",\"scale\":16}}}");
            }
            return "device " + id + " bound to " + mDeviceBinds.get(id);
        }
        case "state":
            return state();
        default:
            return "unknown control " + cmd;
        }
    }

    private String inject(Map<String, String> query, byte[] body) {
        Contact from = find(query.get("from"));
        if (from == null || from == mSelf || "member".equals(from.kind)) {
            return "unknown sender " + query.get("from") + " (a friend or group of the contacts file)";
        }
        String type = query.getOrDefault("type", "text");
        String prefix = "";
        String speaker = from.nickName;
        if (from.isGroup()) {
            Contact member = find(query.get("member"));
            if (member == null || !from.members.containsKey(member.userName)) {
                member = null;
                for (String m : from.members.keySet()) {
                    if (!m.equals(mSelf.userName)) {
                        member = find(m);
                        break;
                    }
                }
            }
            prefix = member.userName + ":<br/>";
            speaker = member.nickName + "@" + from.nickName;
        }
        String json;
        String text;
        long msgId = mMsgId;
        switch (type) {
        case "text":
            text = query.getOrDefault("text", "");
            json = message(from.userName, mSelf.userName, 1, 0, prefix + text, "", "", 0, 0, "");
            break;
        case "voice": {
            int ms = Integer.parseInt(query.getOrDefault("ms", "2000"));
            byte[] audio = body.length > 0 ? body : tone(8000, 440, 8 * ms, 8000);
            long id = mMsgId;
            json = message(from.userName, mSelf.userName, 34, 0, prefix, "", "", ms, 0, "");
            mVoices.put(String.valueOf(id), audio);
            text = "voice " + ms + " ms, " + audio.length + " bytes";
            break;
        }
        case "location": {
            String lat = query.getOrDefault("lat", "39.908823");
            String lng = query.getOrDefault("lng", "116.397470");
            String poi = query.getOrDefault("poi", "天安门");
            String label = query.getOrDefault("label", "北京市东城区东长安街");
            String xml = "<?xml version=\"1.0\"?><br/><msg><br/>\t<location x=\"" + lat + "\" y=\"" + lng
                    + "\" scale=\"16\" label=\"" + label + "\" maptype=\"0\" poiname=\"" + poi + "\" /><br/></msg><br/>";
            String escaped = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                    .replace("&lt;br/&gt;", "<br/>");
            String img = "/cgi-bin/mmwebwx-bin/webwxgetpubliclinkimg?url=" + Integer.toHexString((lat + lng).hashCode())
                    + "&msgid=" + mMsgId + "&pictype=location";
            json = message(from.userName, mSelf.userName, 1, 48, prefix + poi + ":<br/>" + img, escaped,
                    "http://apis.map.qq.com/uri/v1/geocoder?coord=" + lat + "," + lng, 0, 0, "");
            text = "location " + poi + " " + lat + "," + lng;
            break;
        }
        default:
            return "unknown type " + type + " (text, voice or location)";
        }
        addEntry("AddMsgList", json, null, speaker + ": " + text);
        return "queued " + type + " from " + speaker + " (msgid " + msgId + ", seq " + mSeq + ", " + mSessions.size() + " session(s))";
    }

    private String state() {
        StringBuilder sb = new StringBuilder("logins:\n");
        for (Login l : mLogins.values()) {
            sb.append("  ").append(l.uuid).append(' ').append(new String[] {"waiting", "scanned", "confirmed", "refused", "expired"}[l.state]).append('\n');
        }
        sb.append("sessions: ").append(mSessions.keySet()).append("\nreceived (injected):\n");
        for (Entry e : mEntries) {
            if (e.text != null) {
                sb.append("  ").append(e.seq).append(' ').append(e.text).append('\n');
            }
        }
        sb.append("sent by the app:\n");
        for (String s : mSent) {
            sb.append("  ").append(s).append('\n');
        }
        sb.append("voice uploads: ").append(mUploads.keySet()).append("\ngroup positions: ").append(mGroupPositions)
                .append("\ndevices: ").append(mDeviceBinds);
        return sb.toString();
    }

    // ------------------------------------------------------------------ vendor servers

    /** FileUploader: multipart with audioFormat, type, timeLong and the file; answers the key of the stored voice. */
    private void upload(HttpExchange ex, String contentType, byte[] body) throws IOException {
        String boundary = contentType == null ? null : first(Pattern.compile("boundary=(\\S+)"), contentType);
        byte[] file = boundary == null ? null : multipartFile(body, boundary);
        if (file == null || file.length == 0) {
            sendJson(ex, "{\"status\":400,\"msg\":\"\"}");
            return;
        }
        String vk;
        synchronized (this) {
            vk = Long.toHexString(mMsgId++);
            mUploads.put(vk, file);
        }
        sendJson(ex, "{\"status\":200,\"data\":" + str(vk) + "}");
    }

    private static byte[] multipartFile(byte[] body, String boundary) {
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int part = latin.indexOf("name=\"file\"");
        if (part < 0) {
            return null;
        }
        int start = latin.indexOf("\r\n\r\n", part) + 4;
        int end = latin.indexOf("\r\n--" + boundary, start);
        return start < 4 || end < 0 ? null : latin.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** GroupShareClient: login (group and members), location, stop, bind, invitecode. */
    private void group(HttpExchange ex, String cmd, String text) throws IOException {
        String group = first(Pattern.compile("\"group\"\\s*:\\s*\"([^\"]*)\""), text);
        String self = first(Pattern.compile("\"self\"\\s*:\\s*\"([^\"]*)\""), text);
        String reply;
        synchronized (this) {
            switch (cmd) {
            case "login":
            case "location":
                if (group == null || group.isEmpty()) {
                    reply = "{\"status\":1,\"msg\":\"no group\"}";
                    break;
                }
                if (cmd.equals("location")) {
                    mGroupPositions.put(group + "/" + self, first(Pattern.compile("\"lat\"\\s*:\\s*([-\\d.]+)"), text) + ","
                            + first(Pattern.compile("\"lng\"\\s*:\\s*([-\\d.]+)"), text));
                }
                StringBuilder members = new StringBuilder();
                for (Map.Entry<String, String> p : mGroupPositions.entrySet()) {
                    if (p.getKey().startsWith(group + "/")) {
                        String[] ll = p.getValue().split(",");
                        members.append(members.length() > 0 ? "," : "").append("{\"userName\":")
                                .append(str(p.getKey().substring(group.length() + 1))).append(",\"lat\":").append(ll[0])
                                .append(",\"lng\":").append(ll[1]).append("}");
                    }
                }
                reply = "{\"status\":0,\"content\":{\"group\":" + str(group) + ",\"members\":[" + members + "]}}";
                break;
            case "stop":
                mGroupPositions.remove(group + "/" + self);
                reply = "{\"status\":0,\"content\":{}}";
                break;
            case "bind": {
                String id = first(Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\""), text);
                Contact c = find(id);
                reply = c == null ? "{\"status\":2,\"msg\":\"unknown id\"}"
                        : "{\"status\":0,\"content\":{\"user\":{\"userName\":" + str(c.userName) + ",\"nickName\":"
                                + str(c.nickName) + ",\"headUrl\":" + str(headUrl(c)) + "}}}";
                break;
            }
            case "invitecode":
                reply = "{\"status\":0,\"content\":{\"code\":\"" + String.format("%06d", Math.abs((group + self).hashCode() % 1000000)) + "\"}}";
                break;
            default:
                reply = "{\"status\":404,\"msg\":\"unknown\"}";
                break;
            }
        }
        sendJson(ex, reply);
    }

    private static String deviceId(String mlinkId) {
        return "gh_dev_" + Integer.toHexString(mlinkId.hashCode());
    }

    /** HttpClient2 / WechatDeviceManager: device QR ticket, binding state, messages, user info. */
    private void device(HttpExchange ex, String cmd, Map<String, String> query) throws IOException {
        String id = query.getOrDefault("mlink_id", "");
        String reply;
        synchronized (this) {
            switch (cmd) {
            case "getqrcode":
                reply = "{\"status\":0,\"content\":{\"deviceid\":" + str(deviceId(id)) + ",\"qrticket\":"
                        + str("http://we.qq.com/d/" + Integer.toHexString(id.hashCode() * 31)) + "}}";
                break;
            case "getstate":
                reply = "{\"status\":0,\"content\":{\"status\":" + (mDeviceBinds.containsKey(id) ? 1 : 0) + ",\"open_id\":"
                        + str(mDeviceBinds.getOrDefault(id, "")) + "}}";
                break;
            case "getmsg": {
                List<String> msgs = mDeviceMsgs.remove(id);
                reply = "{\"status\":0,\"megs\":[" + (msgs == null ? "" : String.join(",", msgs)) + "]}";
                break;
            }
            case "getuserinfo": {
                String openId = query.getOrDefault("openid", "");
                // Whatever openid is asked for, the reply carries the own account's nickname and
                // avatar with fixed other fields, whereas the real user-info call describes the
                // user of that openid.
                reply = "{\"subscribe\":1,\"openid\":" + str(openId) + ",\"nickname\":" + str(mSelf.nickName)
                        + ",\"sex\":1,\"language\":\"zh_CN\",\"city\":\"\",\"province\":\"\",\"country\":\"中国\",\"headimgurl\":"
                        + str(headUrl(mSelf)) + ",\"subscribe_time\":" + System.currentTimeMillis() / 1000
                        + ",\"unionid\":" + str("u" + openId) + ",\"remark\":\"\",\"groupid\":0}";
                break;
            }
            default:
                reply = "{\"status\":404}";
                break;
            }
        }
        sendJson(ex, reply);
    }

    private static final Pattern CONTACT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern CONTACT_NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern CONTACT_PHONE = Pattern.compile("\"phone\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /**
     * upload?contacts=[{"name":..,"phone":..},..] keeps the phone book; search?text= answers
     * {"data":[{"name":..,"phone":..},..]}: the contacts named exactly so first, then those whose
     * name holds the text or is held in it.
     */
    private void phoneBook(HttpExchange ex, String cmd, Map<String, String> query) throws IOException {
        StringBuilder reply = new StringBuilder();
        synchronized (this) {
            if (cmd.equals("upload")) {
                mPhoneBook.clear();
                Matcher m = CONTACT.matcher(query.getOrDefault("contacts", ""));
                while (m.find()) {
                    String name = unescape(first(CONTACT_NAME, m.group()));
                    String phone = unescape(first(CONTACT_PHONE, m.group()));
                    if (name != null && phone != null) {
                        mPhoneBook.add(new String[] {name, phone});
                    }
                }
                reply.append("{\"status\":0,\"count\":").append(mPhoneBook.size()).append('}');
            } else if (cmd.equals("search")) {
                String text = query.getOrDefault("text", "").trim();
                List<String[]> found = new ArrayList<>();
                int exact = 0;
                for (String[] c : mPhoneBook) {
                    if (c[0].equals(text)) {
                        found.add(exact++, c);
                    } else if (!text.isEmpty() && (c[0].contains(text) || text.contains(c[0]))) {
                        found.add(c);
                    }
                }
                for (String[] c : found) {
                    reply.append(reply.length() > 0 ? "," : "").append("{\"name\":").append(str(c[0]))
                            .append(",\"phone\":").append(str(c[1])).append('}');
                }
                reply.insert(0, "{\"status\":0,\"data\":[").append("]}");
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
                return;
            }
        }
        sendJson(ex, reply.toString());
    }

    // ------------------------------------------------------------------ long polls

    private void hold(HttpExchange ex, String type, Check check, Check timeout) throws IOException {
        byte[] now = check.reply();
        if (now != null) {
            sendText(ex, now);
            return;
        }
        final Held held = new Held(ex, type, check, timeout);
        synchronized (this) {
            mHeld.add(held);
        }
        TIMER.schedule(() -> finish(held, held.timeout.reply()), HOLD_MS, TimeUnit.MILLISECONDS);
    }

    /** Re-checks every held request after a change. */
    private void wake() {
        TIMER.execute(() -> {
            List<Held> all;
            synchronized (this) {
                all = new ArrayList<>(mHeld);
            }
            for (Held h : all) {
                byte[] reply = h.check.reply();
                if (reply != null) {
                    finish(h, reply);
                }
            }
        });
    }

    private void finish(Held held, byte[] reply) {
        synchronized (this) {
            if (!mHeld.remove(held)) {
                return;
            }
        }
        try {
            sendText(held.exchange, reply);
        } catch (Exception e) {
            held.exchange.close();
        }
    }

    // ------------------------------------------------------------------ media

    /** A PNG of a pattern derived from the seed (the QR code, avatars, map images). */
    private static byte[] pattern(String seed, int size, Color color) {
        int cells = 25;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(color);
        long h = seed.hashCode() * 0x9E3779B97F4A7C15L;
        int cell = size / (cells + 2);
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                h ^= h << 13;
                h ^= h >>> 7;
                h ^= h << 17;
                boolean finder = (x < 7 || x >= cells - 7) && y < 7 || x < 7 && y >= cells - 7;
                boolean on = finder ? (Math.max(Math.abs(x % (cells - 7) - 3), Math.abs(y % (cells - 7) - 3)) != 2)
                        : (h & 1) == 1;
                if (on) {
                    g.fillRect(cell * (x + 1), cell * (y + 1), cell, cell);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    // ------------------------------------------------------------------ plumbing

    private static String first(Pattern p, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String unescape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
            case 'n':
                sb.append('\n');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 'u':
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
                break;
            default:
                sb.append(n);
                break;
            }
        }
        return sb.toString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", bytes(text));
    }

    private static void sendText(HttpExchange ex, byte[] text) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", text);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", bytes(json));
    }
}
