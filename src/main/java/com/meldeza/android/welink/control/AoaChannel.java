/*
 * Runs a USB accessory-mode data link on the phone. A broadcast receiver and a polling discovery
 * thread find the accessory and get permission for it. openAccessory then opens its descriptor and
 * starts reader, dispatcher and writer threads, which share the accessoryAttached flag and the
 * Vector queues. The reader cuts incoming bytes into packets (two marker bytes, command,
 * additional length, four-byte length, then data), handles control commands itself and queues the
 * rest for the dispatcher to hand to the ChannelCallback. sendData frames outgoing bodies into
 * outgoingQueue for the writer, the Handler drives rediscovery and an inactivity check, and stop()
 * clears the flag so every loop ends.
 */
package com.meldeza.android.welink.control;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.meldeza.android.welink.muapi.DebugLog;
import com.meldeza.android.welink.muapi.DebugTrace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * AOA 通道 - 用于 USB AOA 协议的数据传输
 */
public class AoaChannel {

    /** 配件连接状态 */
    private volatile boolean accessoryAttached = false;
    /** 心跳接收标志 */
    private boolean heartbeatReceived = false;
    /** 命令队列 */
    private Vector<byte[]> outgoingQueue = new Vector<>();
    /**
     * Parallel to channelQueue: entry i here is the body of the packet whose command byte is entry
     * i there. The reader appends to both and the dispatcher removes from both in pairs.
     */
    private Vector<byte[]> payloadQueue = new Vector<>();
    private Vector<Integer> channelQueue = new Vector<>();
    /** 心跳间隔 */
    private int heartbeatInterval = 10000;

    /** USB 管理器 */
    private UsbManager usbManager;
    /** 权限意图 */
    private PendingIntent permissionIntent;
    /** 配件描述符 */
    private ParcelFileDescriptor accessoryDescriptor;
    /**
     * Raw descriptor behind both streams; held until stop() nulls it.
     */
    private FileDescriptor accessoryFileDescriptor;
    /** 输出流 */
    private FileOutputStream outStream;
    /** 输入流 */
    private FileInputStream inStream;
    /** 权限请求被拒绝的计数状态 */
    private int state = 1;

    /**
     * Receives numbered events through onEvent from the receiver, reader and handler, and queued
     * packet bodies through onData from the dispatcher.
     */
    private ChannelCallback listener;

    /** 上下文 */
    private Context context;

    /** 时间格式 */
    private static SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Only resolves the UsbManager; nothing is heard until register() runs. The Handler field is
     * also created during construction, so the constructing thread must have a Looper.
     */
    public AoaChannel(Context context, ChannelCallback listener) {
        this.context = context;
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * 注册广播
     */
    public final void register() {
        // The PendingIntent broadcasts the same custom action the filter below listens for, so the
        // answer to every requestPermission call comes back into usbReceiver.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.ellaza.welink.USB_PERMISSION"), 0);
        IntentFilter permissionFilter = new IntentFilter("com.ellaza.welink.USB_PERMISSION");
        permissionFilter.addAction("permission");
        permissionFilter.addAction("android.hardware.usb.action.USB_STATE");
        permissionFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
        permissionFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        permissionFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        context.registerReceiver(usbReceiver, permissionFilter);
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===initReceiver==", "/Test/destroyReceiver.txt", true);
        }
    }

    /**
     * 销毁广播
     */
    public final void unregister() {
        // Must follow a matching register(); unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        context.unregisterReceiver(usbReceiver);
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===destroyReceiver==", "/Test/destroyReceiver.txt", true);
        }
    }

    /**
     * Setting the flag before opening means a second attach intent is ignored while the link is
     * up. The same flag keeps the reader, writer, dispatcher and discovery loops running.
     */
    void handleAttachIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
            if (accessoryAttached) {
                return;
            }
            accessoryAttached = true;
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            openAccessory(accessory);
        }
        if (GlobalConfig.DEBUG) {
            DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===aoa===start==", "/Test/AoaChannelMuController.txt", true);
        }
    }

    /**
     * 手机端广播接受
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugTrace.trace();
            if (GlobalConfig.DEBUG) {
                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===action=====" + action, "/Test/UsbReceiver.txt", true);
            }
            // Permission answer. A grant re-checks the accessory identity before opening; a denial
            // is counted in state.
            if ("com.ellaza.welink.USB_PERMISSION".equals(action)) {

                synchronized (this) {
                    //如果已经同意配件请求
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        String str[] = { "Mapbar, Inc", "WeLink", "WeLink", "1.0", "Mapbar, url" };
                        //验证
                        boolean isEqual = false;
                        // The accessory must match the expected manufacturer, model and
                        // description, and its URI must equal the fifth entry; the version entry
                        // is not compared.
                        if (accessory.getManufacturer().equals(str[0]) && accessory.getModel().equals(str[1]) && accessory.getDescription().equals(str[2])) {
                            isEqual = accessory.getUri().equals(str[4]);
                        }
                        DebugTrace.trace();
                        if (isEqual) {
                            DebugTrace.trace();
                            // Permission is checked again. If it is still missing, it is requested
                            // again and the answer returns to this receiver.
                            if (usbManager.hasPermission(accessory)) {
                                openAccessory(accessory);
                                if (GlobalConfig.DEBUG) {
                                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "请求配件权限---->" + usbManager.hasPermission(accessory), "/Test/AoaChannelMuController.txt", true);
                                }
                            } else {
                                usbManager.requestPermission(accessory, permissionIntent);
                            }
                        } else {
                            // An accessory with a different identity is reported as event 2 and
                            // not opened.
                            listener.onEvent(2, null);
                        }
                        state = 1;
                    } else {
                        // state counts denials. The first denial (state 1) reports onEvent(6, 1),
                        // restarts discovery and moves to 2. The next one reports onEvent(6, 2)
                        // and resets to 1, so discovery restarts once per two denials.
                        if (state == 2) {
                            listener.onEvent(6, 2);
                            state = 1;
                        } else {
                            listener.onEvent(6, 1);
                            startDiscovery();
                            state++;
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    Log.e("zcmu", "AOA_ACCESSORY_DETACHED------->");
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===AOA_ACCESSORY_DETACHED=====", "/Test/onReceive.txt", true);
                }
                // A detach only reports event 5. The channel is not stopped here, so the streams,
                // threads and flag stay as they are until stop() is called.
                listener.onEvent(5, null);
                if (GlobalConfig.DEBUG) {
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===AOA_ACCESSORY_DETACHED---系统发出aoa断开广播->", "/Test/AOA.txt", true);
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                boolean isConnected = intent.getBooleanExtra("connected", false);
                boolean function_mtp = intent.getBooleanExtra("mtp", false);
                boolean function_ptp = intent.getBooleanExtra("ptp", false);
                boolean function_midi = intent.getBooleanExtra("midi", false);
                boolean function_adb = intent.getBooleanExtra("adb", false);
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===USB_STATE--function_mtp-->" + function_mtp + "--isConnected-->" + isConnected + "--function_ptp-->" + function_ptp + "--function_midi-->" + function_midi + "--function_adb--->" + function_adb, "/Test/onReceive.txt", true);
                }
                // Stops the channel and reports event 9 when the cable is reported disconnected,
                // or when MTP, PTP or MIDI is active. An adb-only state is just logged.
                if (!isConnected) {
                    stop();
                    listener.onEvent(9, null);
                    if (GlobalConfig.DEBUG) {
                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "=aoa==stop===!isConnected==", "/Test/AoaChannelMuController.txt", true);
                    }
                } else if (function_mtp || function_ptp || function_midi) {
                    stop();
                    listener.onEvent(9, null);
                    if (GlobalConfig.DEBUG) {
                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "==切换配件===aoa===stop=====function_mtp--" + function_mtp + "--function_ptp-->" + function_ptp + "--function_midi-->" + function_midi, "/Test/AoaChannelMuController.txt", true);
                    }
                }
            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                // Power loss is only logged; the channel is not touched.
                if (GlobalConfig.DEBUG) {
                    Log.e("zcmu", "ACTION_POWER_DISCONNECTED---拔线---->");
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "ACTION_POWER_DISCONNECTED---拔线---->", "/Test/AOA.txt", true);
                }
            }
        }
    };

    /**
     * 开始发现"USB配件"
     */
    private synchronized void startDiscovery() {
        // Each call starts a new thread that polls once a second while accessoryAttached is true.
        // It takes the first listed accessory, opens it if permitted or else requests permission,
        // and then exits. If the flag is false the thread ends without polling.
        new Thread(new Runnable() {
            public void run() {
                try {
                    UsbAccessory[] accessories = null;
                    while (accessoryAttached) {
                        accessories = usbManager.getAccessoryList();
                        if (accessories != null) {
                            DebugTrace.trace();
                            if (GlobalConfig.DEBUG) {
                                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "startDiscoverAccessory run()" + " ------->轮询查找配件", "/Test/AoaChannelMuController.txt", true);
                            }
                            if (accessories.length > 0) {
                                DebugTrace.trace();
                                if (usbManager.hasPermission(accessories[0])) {
                                    openAccessory(accessories[0]);
                                    if (GlobalConfig.DEBUG) {
                                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "请求配件权限---->" + usbManager.hasPermission(accessories[0]), "/Test/AoaChannelMuController.txt", true);
                                    }
                                } else {
                                    usbManager.requestPermission(accessories[0], permissionIntent);
                                }
                                break;
                            }
                        }
                        // Reached when the list is null or empty, so polling continues.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep, ends this poll with only a
                    // debug log.
                    DebugTrace.trace();
                    if (GlobalConfig.DEBUG) {
                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===QueryRunnalbe==>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
                    }
                }
            }
        }).start();
    }

    /**
     * 处理重新查找配件与心跳超时
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 is posted by openAccessory when the descriptor cannot be opened, so
            // discovery is retried 100 ms later.
            case 1:
                startDiscovery();
                break;
            case 2:

                // Inactivity check. If no complete packet arrived since the last run, event 7 is
                // raised and other pending checks are dropped. Either way one new check is
                // scheduled heartbeatInterval (10000 ms) later and the flag is cleared, so each
                // window needs at least one packet.
                if (!heartbeatReceived) {
                    DebugTrace.trace();
                    AoaChannel.this.listener.onEvent(7, null);
                    handler.removeMessages(2);
                }
                handler.sendEmptyMessageDelayed(2, heartbeatInterval);
                heartbeatReceived = false;
                break;
            }
        }
    };

    /**
     * 打开配件
     */
    private void openAccessory(UsbAccessory accessory) {
        try {
            DebugTrace.trace();
            // 获得文件描述副
            accessoryDescriptor = usbManager.openAccessory(accessory);
            // A null descriptor posts message 1, giving another discovery attempt after 100 ms.
            if (accessoryDescriptor == null) {
                handler.sendEmptyMessageDelayed(1, 100);
                DebugTrace.trace();
            } else {
                // Both streams wrap the same descriptor; stop() closes them and the descriptor.
                accessoryFileDescriptor = accessoryDescriptor.getFileDescriptor();
                outStream = new FileOutputStream(accessoryFileDescriptor);
                inStream = new FileInputStream(accessoryFileDescriptor);
                // 启动回调、读取、写入线程
                new Thread(new CallbackDispatcher()).start();
                // All three loops run only while accessoryAttached is true, so the flag must
                // already be set when the accessory is opened, as handleAttachIntent does.
                new Thread(new ReaderThread()).start();
                new Thread(new WriterThread()).start();
                if (GlobalConfig.DEBUG) {
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "手机端创建aoa通道---->", "/Test/AOA.txt", true);
                }

            }
        } catch (Exception e) {
            // Failure is reported as event 4 carrying the exception message.
            listener.onEvent(4, e.getMessage());
            DebugTrace.trace();
            if (GlobalConfig.DEBUG) {
                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "手机端创建aoa通道失败===openAccessory==>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
    }

    /**
     * 读取命令线程
     *
     */
    private class ReaderThread implements Runnable {
        public void run() {
            // Without an open input stream the reader ends at once.
            if (inStream != null) {
                // buf collects raw bytes across reads. Complete packets are cut from its front,
                // and a partial packet waits for the next read.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                while (accessoryAttached) {
                    try {
                        byte[] rbuf = new byte[1024 * 4];
                        // Blocks until data arrives; end of stream (-1) ends the reader.
                        int len = inStream.read(rbuf);
                        if (len < 0) {
                            break;
                        }
                        DebugTrace.trace();
                        buf.write(rbuf, 0, len);
                        while (accessoryAttached) {
                            // 包头: 'W' 'L' 命令 附加长度, 随后 4 字节长度
                            byte[] head = readBuffer(buf, 0, 4);
                            // Fewer than four bytes are buffered, so wait for the next read.
                            if (head == null || head.length != 4) {
                                break;
                            }
                            // 87 and 76 are 'W' and 'L'. A bad marker throws away the whole
                            // buffer, not just one byte, so parsing restarts with the next read.
                            if (head[0] != 87 || head[1] != 76) {
                                buf.reset();
                                break;
                            }
                            byte cmd = head[2];
                            int addtionLen = head[3] & 0xFF;
                            int offset = 4;
                            byte[] bufLen = readBuffer(buf, offset, 4);
                            if (bufLen == null || bufLen.length != 4) {
                                DebugTrace.trace();
                                break;
                            }
                            offset += 4;
                            if (addtionLen > 0) {
                                offset += addtionLen;
                                byte[] additionBody = readBuffer(buf, 8, addtionLen);
                            }
                            // The four-byte length counts the additional bytes plus the body.
                            // Example: a header with additional length 2 and length 10 gives
                            // realLen 8, the body at offset 10, and a packet 18 bytes long.
                            int realLen = DebugLog.bytesToInt(bufLen, 0) - addtionLen;
                            DebugTrace.trace();
                            byte[] body = null;
                            if (realLen > 0) {
                                // An incomplete body leaves buf untouched, so the same packet is
                                // parsed again after more bytes arrive.
                                body = readBuffer(buf, offset, realLen);
                                if (body == null) {
                                    break;
                                }
                                offset += realLen;
                                // Whatever follows the packet is copied back into the reset
                                // buffer, so the next packet starts at offset 0.
                                byte[] remainBytes = readBuffer(buf, offset, buf.toByteArray().length - offset);
                                buf.reset();
                                if (remainBytes != null) {
                                    buf.write(remainBytes, 0, remainBytes.length);
                                }
                            } else {
                                // With no body, only the header and additional bytes are dropped
                                // from the front.
                                byte[] remainBytes = readBuffer(buf, offset, buf.toByteArray().length - offset);
                                buf.reset();
                                if (remainBytes != null) {
                                    buf.write(remainBytes, 0, remainBytes.length);
                                }
                            }

                            // Any complete packet counts as activity for the Handler's inactivity
                            // check.
                            heartbeatReceived = true;
                            DebugTrace.trace();
                            switch (cmd) {
                            case (byte) 106:
                                DebugTrace.trace();
                                if (body != null) {
                                    int number = DebugLog.bytesToInt(body, 0);
                                    DebugTrace.trace();
                                }
                                break;
                            case (byte) 105:
                                listener.onEvent(8, null);
                                break;
                            case (byte) 104:
                                // The body's first four bytes are read as an int. A value of 1
                                // raises event 0, 0 raises event 3, and any other value raises
                                // nothing.
                                if (body != null) {
                                    int status = DebugLog.bytesToInt(body, 0);
                                    DebugTrace.trace();
                                    if (status == 1) {
                                        listener.onEvent(0, null);
                                    } else if (status == 0) {
                                        listener.onEvent(3, null);
                                    }
                                }
                                break;
                            // Command 103 is answered with an empty packet carrying the same
                            // command, so only an 8-byte header is queued.
                            case (byte) 103:
                                byte[] arry = new byte[0];
                                DebugTrace.trace();
                                sendData((byte) 103, arry);
                                break;
                            // Command 102 raises event 7 and cancels the pending inactivity check.
                            case (byte) 102:
                                listener.onEvent(7, null);
                                handler.removeMessages(2);
                                break;
                            // Command 101 starts the periodic check if none is pending. Later 101
                            // packets do not push the timer back.
                            case (byte) 101:
                                if (!handler.hasMessages(2)) {
                                    handler.sendEmptyMessageDelayed(2, heartbeatInterval);
                                }
                                break;
                            // Any other command with a non-empty body goes to the dispatcher. The
                            // channel is queued before the body, so when the dispatcher sees a
                            // body in payloadQueue its channel is already in channelQueue.
                            default:
                                if (body != null && body.length > 0) {
                                    DebugTrace.trace();
                                    channelQueue.add((int) cmd);
                                    payloadQueue.add(body);
                                }
                                break;
                            }
                        }

                        // Caps unparsed leftovers at 2 MiB (2,097,152 bytes); beyond that every
                        // buffered byte is dropped.
                        if (buf.toByteArray().length > 1024 * 1024 * 2) {
                            buf.reset();
                        }
                    } catch (IOException e) {
                        // An I/O failure ends the reader. Other exceptions are logged and reading
                        // goes on.
                        DebugTrace.trace();
                        break;
                    } catch (Exception e) {
                        DebugTrace.trace();
                        if (GlobalConfig.DEBUG) {
                            DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===WeLinkReader----stopWeLink()--" + e.getMessage() + "----Exception----->" + e + "---e.toString---->" + e.toString(), "/Test/WeLinkReaderException.txt", true);
                        }
                    }
                }
                try {
                    buf.close();
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===WeLinkReader111==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                    }
                }
            }
        }
    }

    /**
     * 回调分发线程
     *
     */
    private class CallbackDispatcher implements Runnable {
        CallbackDispatcher() {
        }

        /**
         * Spins while the link is attached and delivers packets in arrival order on this thread.
         * onData therefore runs off the reader thread, and a slow listener delays only later
         * deliveries.
         */
        public void run() {
            // 回调列队
            while (accessoryAttached) {
                try {
                    while (!payloadQueue.isEmpty() && accessoryAttached) {
                        // Body and channel are removed together so the two queues stay aligned.
                        byte[] body = payloadQueue.remove(0);
                        int channel = channelQueue.remove(0);
                        if (listener != null) {
                            listener.onData(channel, body);
                        }
                    }
                } catch (Exception e) {
                    DebugTrace.trace();
                    if (GlobalConfig.DEBUG) {
                        DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===WeLinkCallBack==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                    }
                }
            }
        }
    }

    /**
     * 写入线程
     *
     */
    private class WriterThread implements Runnable {
        public void run() {
            // Without an open output stream the writer ends at once.
            if (outStream != null) {
                while (accessoryAttached) {
                    try {
                        // Drains outgoingQueue in first-in, first-out order. Each header and each
                        // body is a separate entry, written and flushed on its own.
                        while (!outgoingQueue.isEmpty() && accessoryAttached) {

                            byte[] command = outgoingQueue.remove(0);
                            if (command.length == 8 && command[0] == 87 && command[1] == 76) {
                                try {
                                    byte[] lenBytes = new byte[4];
                                    System.arraycopy(command, 4, lenBytes, 0, 4);
                                } catch (Exception e) {
                                    if (GlobalConfig.DEBUG) {
                                        DebugLog.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===WeLinkWriter==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                                    }
                                }
                            }

                            outStream.write(command);
                            Thread.sleep(1);
                            outStream.flush();

                        }
                    } catch (Exception e) {
                        // A failed write loses that entry, and the loop keeps sending the rest
                        // while attached.
                        if (GlobalConfig.DEBUG) {
                            DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===WeLinkWriterThread==Exception--->" + e.getMessage(), "/Test/WeLinkWriterException.txt", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 写入头信息
     *
     */
    private void writeHead(boolean addtion, int cmd, byte[] body, int len) {
        // Builds an 8-byte header: 'W', 'L', the command, a zero additional length, and len as
        // four big-endian bytes. Example: len 300 gives 0, 0, 1, 44. With a null body or no output
        // stream nothing is queued, so data sent before opening or after stop() is dropped.
        ByteArrayOutputStream head = null;
        try {
            if (body == null || outStream == null) {
                return;
            }
            head = new ByteArrayOutputStream();
            byte[] bufLen = new byte[4];
            bufLen[0] = (byte) (len >> 24);
            bufLen[1] = (byte) ((len >> 16) & 0xff);
            bufLen[2] = (byte) ((len >> 8) & 0xff);
            bufLen[3] = (byte) (len & 0xff);
            head.write('W');
            head.write('L');
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits of cmd.
            head.write(cmd);
            if (addtion) {
                head.write(0);
            } else {
                head.write(0);
            }
            head.write(bufLen);
            // Header and body go in as adjacent entries. Every caller holds sendData's lock, so
            // two senders cannot interleave their pairs.
            outgoingQueue.add(head.toByteArray());
            // An empty body queues the header alone.
            if (body.length != 0) {
                outgoingQueue.add(body);
            }
        } catch (Exception e) {
            if (GlobalConfig.DEBUG) {
                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "---writeHead-->e = [" + e.getMessage() + "]", "/Test/writeHeadException1.txt", true);
            }
        } finally {
            try {
                if (head != null) {
                    head.close();
                }
            } catch (Exception e) {
                if (GlobalConfig.DEBUG) {
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===writeHead==>ex = [" + e.getMessage() + "]", "/Test/writeHeadException2.txt", true);
                }
            }
        }
    }

    /**
     * 发送数据
     *
     */
    public synchronized void sendData(int cmd, byte[] body) {
        // Null bodies are ignored. The method is synchronized so concurrent senders, including the
        // reader's reply to command 103, queue whole header-and-body pairs.
        if (body == null) {
            return;
        }
        int len = body.length;
        if (len == 0) {
            writeHead(true, cmd, body, len);
        } else {
            try {
                // The read buffer is as long as the body, so the loop reads everything in one pass
                // and queues a single packet. Example: a 5000-byte body becomes one header with
                // length 5000 followed by those 5000 bytes.
                final int BUFFER_SIZE = len;
                ByteArrayInputStream input = new ByteArrayInputStream(body);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(buffer, 0, read);
                    writeHead(true, cmd, out.toByteArray(), read);
                }
            } catch (Exception ex) {
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===sendData==>EX = [" + ex.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
                }
            }

        }

    }

    /**
     * Returns a copy of len bytes starting at offset, or null when buf holds fewer than offset +
     * len bytes. A len of 0 at the buffer's end gives an empty array. Each call sleeps 1 ms and
     * copies the whole buffer through toByteArray.
     */
    private static byte[] readBuffer(ByteArrayOutputStream buf, int offset, int len) {
        byte[] bs = null;
        try {
            Thread.sleep(1);
            if (buf != null && buf.toByteArray().length >= len + offset) {
                bs = new byte[len];
                System.arraycopy(buf.toByteArray(), offset, bs, 0, len);
            }
        } catch (Exception e) {
            DebugTrace.trace();
            if (GlobalConfig.DEBUG) {
                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===readBuffer==>EX = [" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
        return bs;
    }

    /**
     * 停止AOA
     *
     */

    public void stop() {
        DebugTrace.trace();
        if (GlobalConfig.DEBUG) {
            DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===aoa===stop==", "/Test/AOA.txt", true);
        }
        // Queued packets, outgoing data and both kinds of pending Handler message are dropped
        // before the flag is cleared.
        if (payloadQueue != null) {
            payloadQueue.clear();
        }
        if (outgoingQueue != null) {
            outgoingQueue.clear();
        }
        if (channelQueue != null) {
            channelQueue.clear();
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        // Clearing the flag ends the reader, writer, dispatcher and discovery loops at their next
        // check, and lets handleAttachIntent accept a new attach intent.
        accessoryAttached = false;
        state = 1;
        try {
            // The streams are nulled after closing, so writeHead stops queuing data and a new
            // openAccessory starts with fresh streams.
            if (outStream != null) {
                outStream.close();
            }
            outStream = null;
            if (inStream != null) {
                inStream.close();
            }
            inStream = null;
            if (accessoryDescriptor != null) {
                accessoryDescriptor.close();
            }
            accessoryDescriptor = null;
            accessoryFileDescriptor = null;
        } catch (Exception e) {
            DebugTrace.trace();
            if (GlobalConfig.DEBUG) {
                DebugLog.writeTxtToFile(DebugLog.formatTime(System.currentTimeMillis()) + "===AoaStop=Exception=>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
    }
}
