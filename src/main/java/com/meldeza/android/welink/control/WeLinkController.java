/*
 * Coordinates the phone side of a link to a car head unit. It owns the text, record, message,
 * head-unit and license channels, plus optional car-data and PCM channels, and starts and stops
 * them together. Each send goes either as a typed raw frame through the USB accessory message
 * channel or through the per-feature socket channels, as useAoaChannel selects. Typed frames come
 * in through onReceiveData and JSON strings through onStringData, where handleHuCommand consumes
 * commands for this module (onHuReady sets huReady, requestWeLink authorizes, reqHeartbeat feeds
 * the watchdog) and forwards everything else to the ControllerListener. The caller thread, a UDP
 * announcement thread, channel callbacks and a heartbeat Timer share plain fields; only destroyed
 * is volatile. The expected order is construct, optionally enableBluetooth and setServerName,
 * startWeLink, pass USB intents to onUsbIntent, and destroy once at the end.
 */
package com.meldeza.android.welink.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.meldeza.android.welink.model.CodecConfig;
import com.meldeza.android.welink.model.HuDeviceInfo;
import com.meldeza.android.welink.muapi.MuApiCallback;
import com.meldeza.android.welink.muapi.WLMuLicenseManager;
import com.meldeza.android.welink.muapi.WLMuParam;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeLink控制类，手机端主要调用该类api
 */

public final class WeLinkController implements ChannelDelegate, DataChannelCallback,
        DataReceiver, DataChannelListener, ChannelCallback2, MsgChannelListener,
        MuApiCallback {
    /**
     * Optional name inserted into the UDP announcement and the destroy broadcast; while it is
     * empty the announcement uses the shorter form without the name and the local address.
     */
    String serverName = "";
    /**
     * Subnet broadcast address worked out by the announcement thread; destroy reuses it as the
     * target when the Wi-Fi hotspot is open, so it stays null until an announcement pass has seen
     * a local address containing "/".
     */
    String hostName;
    private ControllerListener listener;
    // 车机设备信息
    private String platform = "android"; // 车机系统
    /**
     * Set only by enableBluetooth; together with GlobalConfig.BLUETOOTH it decides whether
     * requestWeLink reads the head unit's Bluetooth address and auto-connect flag.
     */
    private boolean bluetoothSupported; // 是否支持蓝牙
    private String bluetoothAddress = ""; // 蓝牙地址
    /**
     * Heartbeat interval in seconds, taken from a "config" frame; the watchdog allows
     * heartbeatInterval / 2 ticks of two seconds each before reconnecting, and replaces 0 with 30.
     */
    private int heartbeatInterval = 30;    //  心跳包间隔
    /**
     * Updated from requestWeLink's extData; 3 selects the USB accessory path and 2 the socket
     * channels, while any other value leaves useAoaChannel as it was.
     */
    private int linkMethod = 1; // 握手方式  2：wifi  3：aoa
    /**
     * Commands whose "moduleName" differs from this value are not handled here but passed to the
     * listener as plain data.
     */
    private String moduleName = ""; // 车机模块名称

    /**
     * Filled from onHuReady's extData; its width and height go to GlobalConfig, and a codec mode
     * of 1 makes requestWeLink reply without authorizing.
     */
    private CodecConfig huScreenInfo; // 车机屏幕参数
    /**
     * Captured once at construction; later rotations update neither this flag nor the stored
     * screen size.
     */
    boolean portrait;
    private HuDeviceInfo huDeviceInfo;
    private Handler handler;
    private int screenWidth, screenHeight;
    private boolean linkStarted; // 是否已启动互联
    private boolean authorized; // 权限认证是否成功
    /**
     * Becomes true on onHuReady and false on every start and stop; sendRawData drops all frames
     * while it is false, so raw sends made before the head unit reports ready are lost.
     */
    private boolean huReady;    // 车机模块，是否完成初始化
    private boolean btAutoConnect = true;  // 是否是蓝牙自动连接模式
    /**
     * Chooses the transport for each send: true sends typed raw frames through msgChannel, false
     * uses the feature channels. It is reset to true on every start and stop, and only a
     * requestWeLink with linkMethod 2 clears it.
     */
    private boolean useAoaChannel = true;  // 使用usb通道传输数据
    private Boolean supportRecord = false;    // 车机是否支持record功能
    private String guid = ""; // 车机guid
    private boolean huSupportCall;
    private int recordDefault = 0;
    private String huLocalDownLoadCode = "";
    private WLMuParam muParam;

    Context appContext;
    private TextChannel textChannel;
    private RecordChannel recordChannel;
    private WLMuLicenseManager muChannel;
    private MsgChannel msgChannel;
    ServerConfig config;
    private CarDataChannel carDataChannel;
    private PcmDataChannel pcmDataChannel;
    HuChannel huChannel;
    private Timer heartbeatTimer;
    /**
     * Watchdog ticks since the last reqHeartbeat; incremented on the Timer thread and reset by
     * command handling and by stopLink.
     */
    int heartbeatCount = 0;// 心跳计数
    private String pendingMessage;
    /**
     * Volatile because the announcement thread polls it; once destroy sets it, that loop exits at
     * its next check.
     */
    private volatile boolean destroyed;

    /**
     * Sets the global socket protocol type, measures the screen, creates the channels with this
     * object as their callback and, when GlobalConfig.isSendUDP is set, starts the announcement
     * thread; no channel is started until startWeLink.
     */
    public WeLinkController(Context context, final ControllerListener listener) {
        // Only protocol values 1 and 2 are copied into SOCKET_PROTOCOL_TYPE; any other value
        // leaves the previous type, which startLinkChannels later hands to msgChannel.
        if (GlobalConfig.SOCKET_PROTOCOL == 1) {
            GlobalConfig.SOCKET_PROTOCOL_TYPE = 1;
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===PROTOCOL_SSL-->", "/Test/SOCKET_PROTOCOL_TYPE.txt", true);
            }
        } else if (GlobalConfig.SOCKET_PROTOCOL == 2) {
            GlobalConfig.SOCKET_PROTOCOL_TYPE = 2;
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===PROTOCOL_TCP-->", "/Test/SOCKET_PROTOCOL_TYPE.txt", true);
            }
        }


        appContext = context.getApplicationContext();

        this.listener = listener;

        portrait = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // needs a thread with a Looper; watchdog reconnects and the delayed projection start run
        // on that thread.
        handler = new Handler();
        //获取服务器配置
        config = ServerConfig.getInstance(context);
        //获取屏幕的真实宽高
        Point point = new Point();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        // Stores the real display size in portrait terms: a display reporting 2400 by 1080 in
        // landscape is swapped to width 1080 and height 2400, the same pair a portrait start
        // gives, and notifyMuReady sends this pair to the head unit.
        if (portrait) {
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = point.y;
            screenHeight = point.x;
        }

        //初始化通道
        textChannel = new TextChannel(context, this);
        recordChannel = new RecordChannel(context, this);
        muChannel = new WLMuLicenseManager(context, this);
        msgChannel = new MsgChannel(context, this);
        huChannel = new HuChannel(context, this);

        // The car-data and PCM channels exist only when their global flags are set, so every later
        // use checks them for null.
        if (GlobalConfig.isUseCarDataChannel) {
            carDataChannel = new CarDataChannel(this, context);
        }
        if (GlobalConfig.isUsePcmDataChannel) {
            pcmDataChannel = new PcmDataChannel(this, context);
        }
        // Taken from the server configuration's host name; handleHuCommand matches incoming
        // commands against it.
        moduleName = ServerConfig.getInstance(context).getHostName();
        huScreenInfo = new CodecConfig();
        huDeviceInfo = new HuDeviceInfo();
        // 注册UDP广播，用来发送手机信息
        if (GlobalConfig.isSendUDP) {
            if (GlobalConfig.DEBUG) {
                Log.e("zcmu", "registerJMDNS--->");
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===注册UDP广播==", "/Test/WIFI.txt", true);
            }
            //启动一个线程，每秒发送一次UDP广播，内容为手机信息
            new Thread() {
                @Override
                public void run() {
                    // Runs until destroy but broadcasts only while a link is started and not yet
                    // authorized, so announcements stop once requestWeLink authorizes and resume
                    // after a stop and restart.
                    while (!destroyed) {
                        try {
                            if (!authorized && linkStarted) {
                                byte[] buffer;
                                DatagramPacket sendPacket;
                                String ss;
                                // The message carries flag "1" with the hardware MAC and the phone
                                // model; with a server name it also includes the name and the
                                // local address. destroy sends the same layout with flag "0".
                                ss = "WLServer_Android_1_" + Utils.getMacFromHardware() + "_" + Utils.getPhoneModel();
                                if (!serverName.isEmpty()) {
                                    ss = "WLServer_" + serverName + "_Android_1_" + Utils.getMacFromHardware() + "_" + Utils.getLocalInetAddress().toString() + "_" + Utils.getPhoneModel();
                                }
                                buffer = new String(ss).getBytes();

                                // Builds a broadcast address from the text of the local address:
                                // "/a.b.c.d" splits into "/a", "b", "c" and "d", giving
                                // "/a.b.c.255", and stripping the slash leaves hostName
                                // "a.b.c.255". Text without a slash leaves hostName at its earlier
                                // value.
                                String[] addressArray = Utils.getLocalInetAddress().toString().split("\\.");
                                String address = addressArray[0] + "." + addressArray[1] + "." + addressArray[2] + ".255";
                                if (address.contains("/")) {
                                    hostName = address.replace("/", "");
                                }
                                if (GlobalConfig.DEBUG) {
                                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "----hostName--->" + hostName + "---SocketAddress---" + Utils.getServerAddress(), "/Test/WIFI.txt", true);
                                    Log.e("wifi", "----hostName--->" + hostName + "---SocketAddress---" + Utils.getServerAddress() + "--Version---" + Build.VERSION.SDK_INT);
                                }
                                // Sent to the sixth configured port; a new DatagramSocket is
                                // opened for each pass and closed in the finally block even when
                                // send throws.
                                sendPacket = new DatagramPacket(buffer, buffer.length,
                                        new InetSocketAddress(hostName, config.getSixthPort()));

                                DatagramSocket socket = new DatagramSocket();
                                try {
                                    // No packet goes out when the hardware MAC reads as all FF
                                    // bytes.
                                    if (!"FF:FF:FF:FF:FF:FF".equals(Utils.getMacFromHardware())) {
                                        socket.send(sendPacket);
                                    }
                                } finally {
                                    socket.close();
                                }
                                if (GlobalConfig.DEBUG) {
                                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "----发送udp广播--->" + new String(sendPacket.getData()) + "--" + Utils.getMacFromHardware() + "--SocketAddress--" + sendPacket.getSocketAddress() + "--Port--" + sendPacket.getPort(), "/Test/WIFI.txt", true);
                                    Log.e("wifi", "----发送udp广播--mac->" + new String(sendPacket.getData()) + "--" + Utils.getMacFromHardware() + "--SocketAddress--" + sendPacket.getSocketAddress() + "--Port--" + sendPacket.getPort()+"----"+sendPacket.getAddress());
                                }
                            }
                            // Exceptions in a pass are logged below, and the loop keeps running
                            // while destroyed is false.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            if (GlobalConfig.DEBUG) {
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===registerJMDNS---Exception==" + e.getMessage(), "/Test/WIFI.txt", true);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
        // Default parameter object; the guid constructor replaces it right afterwards.
        muParam = new WLMuParam();
    }

    /**
     * Runs the two-argument constructor, then replaces the default muParam with one built from the
     * given guid.
     */
    public WeLinkController(Context context, final ControllerListener listener, String guid) {
        this(context, listener);
        muParam = new WLMuParam(guid);
    }

    /**
     * Passes the mode straight to the license manager; nothing else here reads it.
     */
    public final void setMuMode(int mContorllerMode) {
        muChannel.setAuthMode(mContorllerMode);
    }

    /**
     * 启动WeLink
     */
    public final void startWeLink() {
        // Does nothing if a link is already started, because startLinkChannels checks linkStarted;
        // restartWeLink forces a fresh start.
        startLinkChannels();
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "startWeLink", "/Test/link.txt", true);
        }
    }

    /**
     * 重启WeLink
     */
    public final void restartWeLink() {
        // Performs a stop-then-start through reconnect; stopLink is called with exit false, so
        // textChannel, huChannel and the optional channels keep running.
        reconnect();
        if (GlobalConfig.DEBUG) {
            Log.e("check", "reStartWeLink1-->");
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===reStartWeLink==", "/Test/link.txt", true);
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "stopWeLink", "/Test/link.txt", true);
        }
    }

    /**
     * 重新连接：stopLink(false)后再startLinkChannels()
     */
    public final void reconnect() {
        // stopLink(false) clears linkStarted, which is what lets startLinkChannels run again;
        // without the stop, the start would do nothing.
        stopLink(false);
        try {
            // If the pause is interrupted, the channels are not restarted and linkStarted stays
            // false.
            Thread.sleep(10);
            startLinkChannels();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuts down for good: destroyed is set first so the announcement loop ends, then the link is
     * fully stopped, a burst of "unavailable" broadcasts starts on a new thread, and the message
     * channel is closed. No method here recreates the announcement thread afterwards.
     */
    public final void destroy() {
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===destroy===stop==", "/Test/AOA_LOG.txt", true);
        }

        destroyed = true;
        stopLink(true);

        if (GlobalConfig.DEBUG) {
            Log.e("zcmu", "unRegisterJMDNS--->");
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===注销UDP广播==", "/Test/WIFI.txt", true);
        }

        //开启线程，发送注销UDP广播
        if (GlobalConfig.isSendUDP) new Thread() {
            @Override
            public void run() {
                int i = 0;
                // Sends up to ten packets back to back with no pause, stopping early when the
                // network check fails.
                while (Utils.checkNetworkState(appContext) && i < 10) {
                    i++;
                    try {
                        // Same shape as the announcement but with flag "0", which marks the phone
                        // as leaving.
                        String ss = "WLServer_" + serverName + "Android_0_" + Utils.getMacFromHardware() + "_" + Utils.getLocalInetAddress().toString() + "_" + Utils.getPhoneModel();
                        byte[] buffer = new String(ss).getBytes();
                        //根据wifi热点是否打开，选择广播地址
                        DatagramPacket sendPacket = null;
                        // With the hotspot open, the subnet address found by the announcement
                        // thread is used; otherwise the packet goes to the all-ones limited
                        // broadcast address.
                        if (Utils.isWifiApOpen(appContext)) {
                            sendPacket = new DatagramPacket(buffer, buffer.length,
                                    new InetSocketAddress(hostName, config.getSixthPort()));
                        } else {
                            sendPacket = new DatagramPacket(buffer, buffer.length,
                                    new InetSocketAddress("255.255.255.255", config.getSixthPort()));
                        }
                        DatagramSocket socket = new DatagramSocket();
                        socket.send(sendPacket);
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // Runs as soon as the broadcast thread has started and does not wait for the broadcasts to
        // finish.
        closeMsgChannel();
    }

    /**
     * 发送字符串
     *
     * @param message 字符串值
     */
    public final void sendText(String message) {
        // Before authorization the text goes both as a type 9 raw frame and through textChannel,
        // since linkMethod, which decides useAoaChannel, is only read in requestWeLink just before
        // authorizing. Afterwards only the selected path is used. The raw frame is still dropped
        // until huReady.
        if (!authorized) {
            //未授权的发送，以原始字节数组发送
            sendRawData(message.getBytes(), 9);
            if (textChannel != null) {
                textChannel.sendText(message);
            }
        } else {
            if (useAoaChannel) {
                //以原始字节数组发送
                sendRawData(message.getBytes(), 9);
            } else if (textChannel != null) {
                textChannel.sendText(message);
            }
        }
    }

    /**
     * 发送字节数组
     *
     * @param buffer 字节数组值
     * @param type   分类
     */
    public final void sendData(byte[] buffer, int type) {
        // Same routing as sendText, for typed bytes; a null or empty buffer is ignored entirely.
        if (buffer != null && buffer.length > 0) {
            if (!authorized) {
                //未授权的发送，以原始字节数组发送
                sendRawData(buffer, type);
                if (textChannel != null) {
                    textChannel.sendData(buffer, type);
                }
            } else {
                //以原始字节数组发送
                if (useAoaChannel) {
                    sendRawData(buffer, type);
                } else if (textChannel != null) {
                    textChannel.sendData(buffer, type);
                }
            }
        }
    }

    /**
     * Synchronized on the controller, so callers of this method are serialized. what values 0, 1
     * and 2 map to the fixed frame types 0x10, 0x0e and 0x13; any other value is used as the frame
     * type itself, so what 20 goes out as type 20. Unlike sendText, nothing is sent twice before
     * authorization.
     */
    public final synchronized void sendDataToHu(byte[] buffer, int what) {
        // 固定指令发送
        if (what == 0) {
            if (useAoaChannel) {
                sendRawData(buffer, 0x10);
            } else {
                huChannel.send(buffer, 0x10);
            }
        } else if (what == 1) {
            if (useAoaChannel) {
                sendRawData(buffer, 0x0e);
            } else {
                huChannel.send(buffer, 0x0e);
            }
        } else if (what == 2) {
            if (useAoaChannel) {
                sendRawData(buffer, 0x13);
            } else {
                huChannel.send(buffer, 0x13);
            }
        } else { // 非固定指令
            if (useAoaChannel) {
                sendRawData(buffer, what);
            } else {
                if (GlobalConfig.DEBUG) {
                    Log.e("zcmu", "sendDataToHu--->" + buffer.toString()
                            + "---type----" + what);
                }
                huChannel.send(buffer, what);
            }
        }
    }

    /**
     * 启动WeLink连接
     */
    private void startLinkChannels() {
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "startWeLink----->0319", "/Test/AoaSSLChannelMuController.txt", true);
        }
        //初始化参数
        if (!linkStarted) {
            // Sets up a fresh link: not authorized, head unit not ready, USB path assumed, pending
            // message cleared; linkStarted is set here, so a second call finds it true and does
            // nothing.
            platform = "android";
            pendingMessage = null;
            authorized = false;
            huReady = false;
            linkStarted = true;
            btAutoConnect = true;
            useAoaChannel = true;

            // Resets the license manager's stored result for the new link; stopLink calls
            // clearResult instead.
            if (muChannel != null) {
                muChannel.resetResult();
            }
            if (carDataChannel != null) {
                carDataChannel.start();
            }
            if (pcmDataChannel != null) {
                pcmDataChannel.start();
            }
            // 重置传输通道
            if (msgChannel != null) {
                // Reapplies the fifth configured port and the current global protocol and
                // encryption setting on every start, so changes to GlobalConfig between links take
                // effect here.
                msgChannel.setPort(config.getFifthPort());
                msgChannel.setProtocol(GlobalConfig.SOCKET_PROTOCOL_TYPE, GlobalConfig.SOCKET_ENCRYPT);
            }

            if (linkStarted) {
                if (textChannel != null) {
                    textChannel.start();
                }
                onDebugText2("start WeLink.\n");
            }
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===startSendDataToHu------->", "/Test/dataChannel.txt", true);
            }
            // The head-unit channel is started last, after the optional channels and the text
            // channel.
            if (huChannel != null) {
                huChannel.start();
            }
        }
    }

    /**
     * 停止WeLink连接并重置参数
     *
     * @param exit 是否完全退出
     */
    private void stopLink(boolean exit) {
        // Resets the same flags that startLinkChannels sets; huReady false makes sendRawData drop
        // frames, and authorized false returns the send methods to their dual unauthorized
        // routing.
        platform = "android";
        pendingMessage = null;
        authorized = false;
        huReady = false;
        linkStarted = false;
        btAutoConnect = true;
        useAoaChannel = true;

        if (muChannel != null) {
            muChannel.clearResult();
        }
        if (msgChannel != null) {
            msgChannel.disconnect();
        }
        if (GlobalConfig.DEBUG) {
            Log.e("check", "cancelWeLink--closeMsgChannel-->" + exit);
        }
        linkStarted = false;

        // Only a full exit stops textChannel, huChannel and the optional channels and sends
        // startHuChannel with isMuDataCheannelReady false; a reconnect leaves those channels
        // running.
        if (exit) {
            if (textChannel != null) {
                textChannel.stop();
            }

            //构造指令，并发送通信
            sendMuText(buildStartHuChannelMsg(false));
            if (huChannel != null) {
                huChannel.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 300);
            }
            if (carDataChannel != null) {
                carDataChannel.stop();
            }
            if (pcmDataChannel != null) {
                pcmDataChannel.stop();
            }
        }
        // Passes true on a reconnect and false on exit; msgChannel is only disconnected here, and
        // closeMsgChannel is what closes it.
        if (recordChannel != null) {
            recordChannel.stop(!exit);
        }
        // State 7 is reported on every stop, full or partial, and onStatusChanged also reports it
        // for status 9.
        notifyStateChanged(7, null);

        //取消心跳检测计时器（收到config数据时启动）
        if (heartbeatTimer != null) {
            // The timer is started by a "config" frame in onReceiveData; cancelling it and setting
            // it to null here lets the next "config" frame schedule a new one, with the count back
            // at zero.
            heartbeatTimer.cancel();
            heartbeatTimer = null;
            heartbeatCount = 0;
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "cancelTimer----->", "/Test/checkHeartBeat.txt", true);
                Log.e("check", "cancelTimer---->");
            }
        }
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===断开互联---->", "/Test/AOA.txt", true);
        }
    }

    /**
     * 录音数据回调
     *
     * @param data 返回的数据
     */

    @Override
    public final void onRecordData(byte[] data) {
        // Forwards record-channel data unchanged; USB type 13 frames reach the same listener
        // method from onReceiveData.
        if (listener != null) {
            listener.onReceiveRecordDataChanncel(data);
        }
    }

    /**
     * 数据通道就绪回调
     */
    @Override
    public final void onDataChannelReady() {
        // Only logs; nothing here waits on this readiness.
        if (GlobalConfig.DEBUG) {
            Log.e("zcmu", "onDataChannelReady------>");
        }
    }

    /**
     * 车辆数据回调
     *
     * @param data     byte数据
     * @param softwire 附加数据
     */
    @Override
    public final void onCarData(byte[] data, Object softwire) {
        // Passes the socket channel's extra object through, whereas USB car data arrives with 0 in
        // that position.
        if (listener != null) {
            listener.receiveCarDataFromHu(data, softwire);
        }
    }

    /**
     * 停止播放语音回调
     *
     * @param buffer 数据
     */
    @Override
    public final void onStopVoice(byte[] buffer) {
        if (listener != null) {
            listener.onStopPlayVoice(buffer);
        }
    }

    /**
     * listener的回调
     * <p>
     * 通知状态的改变
     *
     * @param state   状态值
     * @param message 附加内容
     */

    private void notifyStateChanged(int state, Object message) {
        // Every state report goes through here and is silently dropped when the controller has no
        // listener.
        if (listener != null)
        {
            listener.onStateChanged(state, message);

            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "onStateChanged----state-->" + state + "---data--->" + message, "/Test/onStateChanged.txt", true);
            }
        }
    }

    /**
     * 向车机发送手机屏幕宽高
     */
    private synchronized void notifyMuReady() {
        // Sends the stored phone size, as measured at construction or set by setPhoneSize, in the
        // MU-ready command; it runs after each onHuReady.
        sendMuText(CommandFactory.buildOnMuReady(screenWidth, screenHeight));
        if (GlobalConfig.DEBUG) {
            Log.e("onMuReady", "onMuReady--mWidth-->" + screenWidth + "--mHeight-->" + screenHeight);
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onMuReady---mWidth->" + screenWidth + "---mHeight--->" + screenHeight, "/Test/AOA.txt", true);
        }
    }

    /**
     * 获取车机平台
     *
     * @return 平台字符串
     */
    public final String getPlatform() {
        // Stays "android" until a head-unit command carries a "platform" field, and is reset on
        // every start and stop.
        return platform;
    }

    /**
     * 获取车机版本
     *
     * @return 车机版本号
     */
    public final String getHuVersion() {
        return huDeviceInfo.getHuVersion();
    }

    /**
     * Overrides the measured size for later notifyMuReady calls; a size already sent is not sent
     * again.
     */
    public final void setPhoneSize(int mWidth, int mHeight) {

        this.screenHeight = mHeight;
        this.screenWidth = mWidth;
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===setPhoneWH---mHeight-->" + screenHeight + "---mWidth--->" + screenWidth, "/Test/AOA.txt", true);
        }
    }


    /**
     * 设置服务名称
     *
     * @param serverName 服务名称
     */
    public final void setServerName(String serverName) {
        // Takes effect on the next announcement pass and in the destroy broadcast.
        this.serverName = serverName;
    }

    /**
     * 处理指令信息
     *
     * @param data json字符串
     * @return false为非本模块指令或json数据解析失败
     */
    private boolean handleHuCommand(String data) {
        // Returns true for a command addressed to this module, including unknown methods, which
        // are accepted and ignored. It returns false for a different moduleName and on any
        // exception, such as invalid JSON or a missing "moduleName", "command" or "method", so
        // onStringData then forwards the text to the listener. Fields already set before an
        // exception keep their new values.
        try {
            JSONObject json = new JSONObject(data);
            String mName = json.getString("moduleName");
            if (!moduleName.equals(mName)) {
                return false;
            }

            // A missing "platform" keeps the current value.
            if (json.has("platform")) {
                platform = json.getString("platform");
            }
            JSONObject command = json.getJSONObject("command");
            String method = command.getString("method");
            // 收到该命令代表车机已准备好
            if (method.equals("onHuReady")) {
                // onHuReady requires extData. Its dimensions become GlobalConfig.phoneWidth and
                // phoneHeight, which later MU info replies report, and state 55 carries them as
                // "mWidth" and "mHeight" before the phone size is sent back.
                JSONObject extData = command.getJSONObject("extData");
                huScreenInfo.applyJson(extData);

                Map<String, Object> datas = new HashMap<>();

                GlobalConfig.phoneWidth = huScreenInfo.getWidth();
                GlobalConfig.phoneHeight = huScreenInfo.getHeight();

                datas.put("mWidth", huScreenInfo.getWidth());
                datas.put("mHeight", huScreenInfo.getHeight());
                notifyStateChanged(55, datas);
                // From here on, sendRawData delivers frames; a repeated onHuReady keeps huReady
                // true and sends the phone size again each time.
                if (!huReady) {
                    huReady = true;
                }
                notifyMuReady();
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onHuReady----mWidth--->" + huScreenInfo.getWidth() + "--mHeight-->" + huScreenInfo.getHeight(), "/Test/AOA.txt", true);
                }
            } else if (method.equals("requestWeLink")) {
                if (GlobalConfig.DEBUG) {
                    Log.e("check", "requestWeLink--->");
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===requestWeLink---->", "/Test/AOA.txt", true);
                }
                // A record-channel state of 0 or 1, or codec mode 1 below, gets an MU info reply
                // and state 33 but no authorization, so the fields below are not read and the link
                // stays unauthorized.
                if (getConnectionState() == 0 || getConnectionState() == 1)
                {
                    notifyStateChanged(33, null);
                    sendMuText(CommandFactory.buildMuInfo(getConnectionState(), 1, 0, true, "", 0, GlobalConfig.phoneWidth, GlobalConfig.phoneHeight));
                    return true;
                }

                if (huScreenInfo.getCodecMode() == 1)
                {
                    notifyStateChanged(33, null);
                    sendMuText(CommandFactory.buildMuInfo(getConnectionState(), 1, 0, true, "", 0, GlobalConfig.phoneWidth, GlobalConfig.phoneHeight));
                    return true;
                }
                // The normal path requires extData; each optional field is read only when present,
                // so an absent key keeps the value from an earlier request.
                JSONObject extData = command.getJSONObject("extData");
                if (extData.has("vers")) {
                    JSONObject vers = extData.getJSONObject("vers");
                    if (vers.has("muVersion")) {
                        String muVersion = vers.getString("muVersion");
                        PackageManager pm = appContext.getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
                        String versionName = pi.versionName;
                    }
                    if (vers.has("huVersion")) {
                        String huVersion = vers.getString("huVersion");
                        huDeviceInfo.setHuVersion(huVersion);
                    }
                }
                // 是否支持蓝牙
                if (GlobalConfig.BLUETOOTH && bluetoothSupported) {
                    // Read only when Bluetooth is enabled both globally and through
                    // enableBluetooth; the address is reported as state 50.
                    if (extData.has("bluetooth_add")) {
                        bluetoothAddress = extData.getString("bluetooth_add");
                        notifyStateChanged(50, bluetoothAddress);
                    }
                    if (extData.has("isBtAutoConnect")) {
                        btAutoConnect = extData.getBoolean("isBtAutoConnect");
                    }
                }

                // 车机是否支持record功能
                if (extData.has("isSupportRecord")) {
                    supportRecord = extData.getBoolean("isSupportRecord");
                }
                // 车机硬件的guid
                if (extData.has("guid")) {
                    guid = extData.getString("guid");
                    huDeviceInfo.setGuid(guid);
                }
                // 车机本地下载码
                if (extData.has("huLocalDownLoadCode")) {
                    huLocalDownLoadCode = extData.getString("huLocalDownLoadCode");
                }
                // 车机是否支持电话功能
                if (extData.has("isHuSupportCall")) {
                    huSupportCall = extData.getBoolean("isHuSupportCall");
                }
                if (extData.has("recordDefault")) {
                    recordDefault = extData.getInt("recordDefault");
                }
                // 握手方式
                if (extData.has("linkMethod")) {
                    // Reported as state 64 before it is mapped to a transport.
                    linkMethod = extData.getInt("linkMethod");
                    notifyStateChanged(64, linkMethod);
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mLinkMethod--->" + linkMethod, "/Test/LinkMethod.txt", true);
                    }

                    if (linkMethod == 3) {
                        //aoa方式，使用aoa通道
                        useAoaChannel = true;
                    } else if (linkMethod == 2) {
                        //wifi方式，不使用aoa通道
                        useAoaChannel = false;
                    }
                }
                if (extData.has("videoShowWidth")) {
                    extData.getInt("videoShowWidth");
                }
                if (extData.has("videoShowHeight")) {
                    extData.getInt("videoShowHeight");
                }
                huDeviceInfo.update(extData);
                // 发送MU信息
                sendMuText(CommandFactory.buildMuInfo(getConnectionState(), 1, 0, true, "", 0, GlobalConfig.phoneWidth, GlobalConfig.phoneHeight));
                // The MU info above is sent while the link is still unauthorized, so it goes out
                // on both transports; only after this call do sends follow useAoaChannel.
                // Authorizing also starts the record channel, and state 38 follows.
                setAuthorized(true);
                notifyStateChanged(38, null);
            } else if (method.equals("onHuSourceChange")) {
                // Status "0" reports state 54 and "1" reports state 53, only on an authorized
                // link; other values and unauthorized links are ignored.
                JSONObject extData = command.getJSONObject("extData");
                if (extData.has("status")) {
                    String status = extData.getString("status");
                    if ("0".equals(status)) {
                        if (authorized) {
                            notifyStateChanged(54, null);
                        }
                    } else if ("1".equals(status)) {
                        if (authorized) {
                            notifyStateChanged(53, null);
                        }
                    }
                }
            } else if (method.equals("reqHeartbeat")) {
                // 车机的心跳检测
                heartbeatCount = 0;
                if (GlobalConfig.DEBUG) {
                    Log.e("check", "reqHeartbeat-->");
                }

                // A missing extData throws here after the count has already been reset, so the
                // watchdog is still fed while the text is also forwarded to the listener.
                JSONObject extData = command.getJSONObject("extData");
                if (extData.has("heartbeatType")) {
                    int heartbeatType = extData.getInt("heartbeatType");
                    // Only heartbeatType 1 gets a reply, sent on the transport chosen by
                    // useAoaChannel.
                    if (heartbeatType == 1) {
                        if (useAoaChannel) {
                            sendRawData(CommandFactory.buildHeartbeat().getBytes(), 9);
                        } else {
                            if (textChannel != null) {
                                textChannel.sendHeartbeat();
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "checkMyCommandData===Exception---->" + e.getMessage(), "/Test/AOA.txt", true);
            }
        }
        return false;
    }

    /**
     * Text that handleHuCommand does not consume, including malformed JSON, reaches the listener
     * unchanged.
     */
    @Override
    public final void onStringData(String message) {
        if (!handleHuCommand(message)) {
            if (listener != null) {
                listener.onDataReceive(message);
            }
        }
    }

    /**
     * 接受到消息，打印消息内容
     */
    @Override
    public final void onDebugText2(String message) {
        if (listener != null) {
            listener.onDebugText(message);
        }
    }

    /**
     * Also reachable by channels through the callback interface; every call, with true or false,
     * starts recordChannel.
     */
    @Override
    public final void setAuthorized(boolean authorized) {
        this.authorized = authorized;
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "----授权---->" + this.authorized, "/Test/AOA.txt", true);
        }

        // 通知录音通道
        if (recordChannel != null) {
            recordChannel.start();
        }
    }

    /**
     * 发送MU指令
     *
     * @param message 指令字符串
     */
    @Override
    public final void sendMuText(String message) {
        // Same routing as sendText; all protocol commands built in this class go out through here.
        if (!authorized) {
            sendRawData(message.getBytes(), 9);
            if (textChannel != null) {
                textChannel.sendText(message);
            }
        } else {
            if (useAoaChannel) {
                sendRawData(message.getBytes(), 9);
            } else if (textChannel != null) {
                textChannel.sendText(message);
            }
        }
    }

    /**
     * listener的回调
     */
    @Override
    public final void onHuEvent() {
        notifyStateChanged(34, null);
    }

    /**
     * 获取当前链接的状态
     */
    @Override
    public final int getConnectionState() {
        // Falls back to 3 when there is no record channel; requestWeLink declines to authorize on
        // 0 or 1.
        return recordChannel != null ? recordChannel.getState() : 3;
    }

    /**
     * 启用蓝牙信息处理
     */
    public final void enableBluetooth() {
        // Must be called before requestWeLink arrives for the Bluetooth fields to be read.
        this.bluetoothSupported = true;
    }

    /**
     * Returns the guid from the last requestWeLink that carried one.
     */
    public final String getDeviceId() {
        return huDeviceInfo.getGuid();
    }

    public final String getDeviceModel() {
        return huDeviceInfo.getModel();
    }

    /**
     * Overwrites the download file with data. It uses the configured root path when the SD card is
     * usable, and otherwise the app's external data path plus the cache path. Every I/O error is
     * swallowed, so the caller gets no sign of failure.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    @Override
    public final void saveDataToFile(byte[] data) {
        if (Utils.isSdCardUse()) {
            try {
                File localFile = new File(config.getRootPath() + File.separator + config.getDownloadPath());
                if (!localFile.exists()) {
                    localFile.getParentFile().mkdirs();
                    localFile.createNewFile();
                }
                // FileOutputStream truncates, so each call replaces the previous contents; the
                // finally block closes the stream even when write fails.
                FileOutputStream fo = new FileOutputStream(localFile);
                try {
                    fo.write(data, 0, data.length);
                } finally {
                    fo.close();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // In this branch the folder that is created and made readable and writable is the
                // parent of the upload path, while the file written is the download path under the
                // cache path.
                File uploadDir = new File(Utils.getExtDataPath(appContext) + config.getCachePath() + File.separator + config.getUploadPath());
                if (!uploadDir.getParentFile().exists()||!uploadDir.getParentFile().isDirectory()) {
                    uploadDir.getParentFile().mkdirs();
                }
                uploadDir.getParentFile().setWritable(true);
                uploadDir.getParentFile().setReadable(true);

                File downloadFile = new File(Utils.getExtDataPath(appContext) + config.getCachePath() + File.separator + config.getDownloadPath());
                FileOutputStream outputStream =new FileOutputStream(downloadFile);
                try {
                    outputStream.write(data, 0, data.length);
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns whether the connected device supports WeLink Record feature.
     */
    public final Boolean getSupportRecord() {
        // Holds requestWeLink's "isSupportRecord"; false until the head unit reports it.
        return supportRecord;
    }

    /**
     * 构建startHuChannel指令
     *
     * @param isConnected 手机数据通道是否就绪
     * @return 组装完成后Json命令
     */
    private static String buildStartHuChannelMsg(Boolean isConnected) {
        // Builds a JSON object with this module's name, version 0, platform "android" and a
        // startHuChannel command whose isMuDataCheannelReady holds the flag; it returns an empty
        // string if building fails.
        String message = "";
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", "WeLink_SDK");
            json.put("version", 0);
            json.put("platform", "android");

            JSONObject command = new JSONObject();
            command.put("method", "startHuChannel");
            command.put("isMuDataCheannelReady", isConnected);

            json.put("command", command);

            message = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 发送命令，通知车机开始录音
     */
    public final void sendStartRecord() {
        // Sent through sendMuText, so before authorization it goes out on both transports.
        String data = buildStartRecordMsg();
        sendMuText(data);
    }

    /**
     * 发送命令，通知车机结束录音
     */
    public final void sendStopRecord() {
        String data = buildStopRecordMsg();
        sendMuText(data);
    }
    /**
     * 构建开始录音命令
     */
    private static String buildStartRecordMsg() {
        // Same layout as the stop message but without a "platform" field.
        String message = "";
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", "WeLink_SDK");
            json.put("version", 0);

            JSONObject command = new JSONObject();
            command.put("method", "startRecord");
            json.put("command", command);

            message = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 构建结束录音命令
     */
    private static String buildStopRecordMsg() {
        String message = "";
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", "WeLink_SDK");
            json.put("version", 0);
            json.put("platform", "android");

            JSONObject command = new JSONObject();
            command.put("method", "stopRecord");
            json.put("command", command);

            message = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * byte字节数组和类型，通过aoa通信出去
     *
     * @param fileBuffer byte字节数组数据
     * @param type       类别
     */
    private void sendRawData(byte[] fileBuffer, final int type) {
        // Every raw send ends up here. The frame reaches msgChannel only when msgChannel exists
        // and huReady is true; otherwise it is dropped without notice. Types 6 and 17, used by
        // sendVoiceData and sendWifiPcmData, are kept out of the content log.
        if (GlobalConfig.DEBUG) {
            if (type != 6 && type != 17) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---发送数据----type--->" + type + "==fileBufferLen==" + fileBuffer.length + "=====" + new String(fileBuffer), "/Test/AOA_LOG.txt", true);
            }
        }
        if (GlobalConfig.DEBUG) {
            if (type == 17) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---发送数据----type--->" + type + "==fileBufferLen==" + fileBuffer.length, "/Test/PCMData.txt", true);
            }
        }
        if (msgChannel != null && huReady) {
            msgChannel.send(type, fileBuffer);
        }
    }

    /**
     * 直接发送录音数据的byte字节数组
     *
     * @param data 录音数据
     */
    public final void sendVoiceData(byte[] data) {
        // Voice goes out as type 6 raw frames on the USB path, and otherwise through
        // recordChannel.
        if (useAoaChannel) {
            sendRawData(data, 6);
        } else {
            recordChannel.sendVoice(data);
        }
    }

    /**
     * 实现USB通信管理器的回调，处理对应的status
     */
    @Override
    public final void onStatusChanged(int status, Object data) {
        // Statuses are ignored entirely while the socket path is selected. Status 5 and 3 restart
        // the link, 6 reports 41 only when data reads "2", 8 reports 49, 9 reports 7 and 4 reports
        // 65; any other status does nothing.
        if (useAoaChannel) {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onStatusCalLBack=====" + status, "/Test/AOA.txt", true);
            }
            switch (status) {
                // Calls reconnect directly on the thread that delivered the status, 10 ms pause
                // included, whereas the heartbeat watchdog posts its reconnect to the handler.
                case 5:
                    reconnect();
                    if (GlobalConfig.DEBUG) {
                        Log.e("check", "reStartWeLink2-->");
                    }
                    if (GlobalConfig.DEBUG) {
                       Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===reStartWeLink==AOA_ACCESSORY_DETACHED-->", "/Test/link.txt", true);
                    }
                    break;
                case 3:
                    reconnect();
                    if (GlobalConfig.DEBUG) {
                        Log.e("check", "reStartWeLink3-->");
                    }
                    if (GlobalConfig.DEBUG) {
                         Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===reStartWeLink==WELINK_DIS_CONNECT", "/Test/link.txt", true);
                    }
                    break;
                case 6:
                    if ("2".equals(data.toString())) {
                        notifyStateChanged(41, null);
                    }
                    break;
                case 8:
                    notifyStateChanged(49, null);
                    break;
                case 9:
                    notifyStateChanged(7, null);
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "STATUS_AOA_STOP--STATUS_DISCONNECTED", "/Test/AOA.txt", true);
                    }
                    break;
                case 4:
                    notifyStateChanged(65, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * USB通信管理器的回调
     * <p>
     * usb通道传输回来byte数据解析
     *
     * @param type 数据类型
     * @param data 数据
     */
    @Override
    public final void onReceiveData(int type, byte[] data) {
        // Dispatches by frame type: 9 (text) and 12 (data) go to textChannel, 8 is a control
        // string handled here, and 13, 18, 16 and 20 go to the listener; any other type is
        // dropped.
        if (GlobalConfig.DEBUG) {
            if (type != 8 && type != 9 && type != 16) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onDataReceive=type====" + type + "   =buffer size====" + data.length, "/Test/AOA_LOG.txt", true);
            } else {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onDataReceive=type====" + type + "   =buffer====" + new String(data) + "-----" + toHexString(data), "/Test/AOA_LOG.txt", true);
            }
        }
        // textChannel needs no null check here because the constructor always creates it.
        if (type == 9) {
            textChannel.handleText(new String(data));
        } else if (type == 8) {
            String msg = new String(data);
            // The substring tests run in order, so a message containing both "config" and
            // "keyevent" is treated as config. A config message must carry the interval as its
            // second space-separated token: "config 30" sets 30, and a missing or non-numeric
            // token throws out of this method.
            if (msg.contains("config")) {
                //获取心跳包时间
                heartbeatInterval = Integer.parseInt(new String(data).split(" ")[1]);
                // Reported as state 2 with the new interval.
                notifyStateChanged(2, heartbeatInterval);
                // Only the first config frame of a link schedules the watchdog; later ones just
                // change the interval it reads.
                if (heartbeatTimer == null) {
                    heartbeatTimer = new Timer();
                    // First check after 3 seconds, then every 2 seconds.
                    heartbeatTimer.schedule(new checkHeartBeat(), 3000, 2000);
                }
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===互联成功---->", "/Test/AOA.txt", true);
                }
            } else if (msg.contains("keyevent")) {
                //按键消息
                notifyStateChanged(52, msg);
            } else if (msg.contains("motionevent")) {
                // 触摸事件
                notifyStateChanged(51, msg);
            } else if (msg.contains("svideo")) {
                notifyStateChanged(56, msg);
            }
        } else if (type == 12) {
            textChannel.handleData(data);
        } else if (type == 13) { // 录音数据
            if (listener != null) {
                listener.onReceiveRecordDataChanncel(data);
            }
        } else if (type == 18) { // 停止播放语音
            if (listener != null) {
                listener.onStopPlayVoice(data);
            }
        } else if (type == 16) {
            // Listeners always receive type 0 from this path.
            if (listener != null) {
                listener.onReceiveDataChanncel(data, 0);
            }
        } else if (type == 20) { // 车辆数据
            if (listener != null) {
                listener.receiveCarDataFromHu(data, 0);
            }
        }
    }

    /**
     * 发送PCM音频数据
     *
     * @param wifiPcmData PCM数据
     */
    public final void sendWifiPcmData(byte[] wifiPcmData) {
        // PCM goes out as type 17 raw frames on the USB path; otherwise it goes through
        // pcmDataChannel if that was created, and is dropped if not.
        if (useAoaChannel) {
            sendRawData(wifiPcmData, 17);
        }
        if (pcmDataChannel != null && !useAoaChannel) {
            //发送WIFI-PCM音频数据至车机
            pcmDataChannel.send(wifiPcmData, 17);
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---wifiPcmData------->" + wifiPcmData.length, "/Test/WifiPCMData.txt", true);
            }
        }
    }

    /**
     * Prepares msgChannel on every call; an accessory-attached intent is passed on only while the
     * USB path is selected, and a null intent or any other action stops after the prepare.
     */
    public final void onUsbIntent(Intent intent) {
        if (msgChannel != null) {
            msgChannel.prepare();
        }

        if (useAoaChannel) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    // USB附件连接广播
                    if (intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
                        if (msgChannel != null) {
                            msgChannel.onAccessoryAttached(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * 关闭USB通信管理器的连接
     */
    public final void closeMsgChannel() {
        // destroy also calls this; stopLink only disconnects the channel.
        if (msgChannel != null) {
            msgChannel.close();
        }
    }

    /**
     * 发送车辆数据
     *
     * @param buffer byte数据
     */
    public final void sendCarData(byte[] buffer) {
        // Car data goes out as type 20 raw frames on the USB path, or through carDataChannel when
        // it exists.
        if (useAoaChannel) {
            sendRawData(buffer, 20);
        } else {
            if (carDataChannel != null) {
                carDataChannel.send(buffer, 20);
            }
        }
    }

    /**
     * 宿主恢复时调用，已授权时延迟1秒通知开始投屏
     *
     * @param isStart 是否开始
     */
    public final void onResume(boolean isStart) {
        // Authorization is checked when onResume is called, not when the task runs one second
        // later, so a link stopped in between still gets the start-projection command.
        if (isStart && authorized) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    sendMuText(CommandFactory.buildStartProjection(""));
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===onResumeWelink--开始投屏-->", "/Test/AOA.txt", true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 屏幕不更新
     */
    public final void onScreenNotUpdate() {
        // The USB path sends a fixed text as a type 255 raw frame; the socket path asks
        // recordChannel to report it.
        if (useAoaChannel) {
            String str = "the screen does not update";
            sendRawData(str.getBytes(), 255);
        } else {
            if (recordChannel != null) {
                recordChannel.notifyScreenNotUpdate();
            }
        }
    }

    public final boolean isHuSupportCall() {
        return huSupportCall;
    }

    public final int getRecordDefault() {
        return recordDefault;
    }

    /**
     * 返回现在车机的信息
     *
     * @return 暂时没有任何数据
     */
    public final String getHuInfo() {
        return null;
    }

    public final String getHuLocalDownLoadCode() {
        return huLocalDownLoadCode;
    }

    public final int getLinkMethod() {
        return linkMethod;
    }

    /**
     * Returns the default object, or the one built from the guid given to the three-argument
     * constructor.
     */
    public final WLMuParam getMuParam() {
        return muParam;
    }

    /**
     * 把字节数组转成十六进制字符串
     *
     * @param b byte数据
     * @return 以空格分隔的十六进制字符串
     */
    private static String toHexString(byte[] b) {
        // Each byte becomes a space followed by two lowercase hex digits, so {10, -1} gives " 0a
        // ff"; only the debug log uses it.
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // The mask stops sign extension; without it, -1 would print as ffffffff.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += " " + hex;
        }
        return ret;
    }

    /**
     * 心跳包检测
     */
    class checkHeartBeat extends TimerTask {

        /**
         * Runs on the Timer's thread every two seconds; reqHeartbeat resets heartbeatCount, so the
         * limit is reached only after the head unit stops sending heartbeats.
         */
        @Override
        public void run() {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "-checkTimer--heartbeatCount-->" + heartbeatCount + "must less then-->" + ((heartbeatInterval / 2)), "/Test/checkHeartBeat.txt", true);
            }
            heartbeatCount++;
            if (heartbeatInterval == 0) {
                heartbeatInterval = 30;
            }
            // With interval 30 the limit is 15 ticks; ticks fall at 3, 5, 7 and so on seconds, so
            // the 15th comes about 31 seconds after scheduling if no heartbeat arrives. An
            // interval of 1 gives a limit of 0, so the first tick triggers.
            if (heartbeatCount >= (heartbeatInterval / 2)) {
                // Cancels only this task, not the Timer; the reconnect is posted to the handler's
                // thread, where stopLink cancels heartbeatTimer and sets it to null.
                cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reconnect();
                    }
                });
            }
        }
    }

    /**
     * Callbacks the controller invokes from whichever thread delivered the event: command
     * handling, channel callbacks, the USB receive path or the handler's thread, so calls may
     * arrive on more than one thread.
     */
    public interface ControllerListener {
        /**
         * 非本模块指令的回调
         */
        void onDataReceive(String data);

        /**
         * 状态回调
         */
        void onStateChanged(int state, Object data);

        /**
         * 调试文本回调
         */
        void onDebugText(String debugText);

        /**
         * softwire is the socket channel's object, or Integer 0 for USB frames.
         */
        void receiveCarDataFromHu(byte[] buffer, Object softwire);

        /**
         * 停止播放语音回调
         */
        void onStopPlayVoice(byte[] buffer);

        /**
         * Called only for USB frame type 16, always with type 0.
         */
        void onReceiveDataChanncel(byte[] buffer, int type);

        /**
         * 车机返回的录音数据
         *
         * @param data 录音数据byte形式
         */
        void onReceiveRecordDataChanncel(byte[] data);

    }
}
