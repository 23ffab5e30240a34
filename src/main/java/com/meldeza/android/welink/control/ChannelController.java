/*
 * Moves data between a ControlReceiver and a ChannelDelegate, either directly or through local
 * sockets, as chosen by setSocketProtocol. With any protocol other than 1, sendData hands buffers
 * to the delegate and sendToClient hands them to the receiver. With protocol 1, a server thread
 * listens on channelPort through ServerSocketEx and a client thread connects to that port on
 * localhost. sendData bytes go out raw on the client socket, the server side parses frames from
 * its accepted socket for the delegate, and sendToClient packets are framed by the server writer
 * while the client reader relays raw bytes to the receiver as type 0x6B. Vector queues and flags
 * are shared by these threads, and reset stops them all.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meldeza.android.welink.muapi.DebugTrace;
import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class ChannelController implements ChannelCallback {
    private Context context;
    private ChannelDelegate callback;
    private ServerAcceptor channelThread;
    private ClientConnector clientConnector;
    private ControlReceiver connection;
    private Handler handler;
    /**
     * Port for both the server bind and the client's localhost connect. The threads read it when
     * they run, so set it before setSocketProtocol(1).
     */
    private int channelPort;
    /**
     * Set by the first setSocketProtocol call and cleared by reset; the accept loop, its retry and
     * both server-side loops run only while it is true.
     */
    private boolean connected;
    /**
     * Packets from sendToClient awaiting ServerWriter. It is a Vector, so the caller's add and the
     * writer's remove(0) are synchronized. It is cleared on each accepted socket and on reset.
     */
    private Vector<Packet> serverQueue = new Vector<Packet>();
    /**
     * Set by ServerWriter to the packet it is framing, and read back in the same loop.
     */
    Packet currentPacket = null;
    /**
     * A value of 1 selects the socket path; every other value, including the default 2, selects
     * the direct path.
     */
    private int socketProtocol = 2;
    /**
     * Gates sendToClient. It is true at once for the direct path; in protocol 1 it becomes true
     * only after ClientConnector has connected.
     */
    private boolean channelReady = false;
    /**
     * Set before the write, so after a failure it still holds the packet that failed.
     */
    Packet lastSentPacket = null;
    /**
     * Packets from sendData awaiting ClientWriter; a failed packet goes back at index 0 to keep
     * the order.
     */
    private Vector<Packet> clientQueue = new Vector<Packet>();
    /**
     * Set by startClientThread so a second call starts no client, and checked by
     * ClientConnector.run so that retries stop once reset clears it.
     */
    private boolean clientStarted = false;

    public ChannelController(Context context, ChannelDelegate callback) {
        this.context = context;
        this.callback = callback;
        // new Handler() binds to the calling thread's Looper, so construct this on a thread that
        // has one; both socket retries are posted there.
        handler = new Handler();
        this.connection = new ControlReceiver(this.context, this);
    }

    /**
     * 启动channel连接处理
     */
    public void handleIntent(Intent intent) {
        if (null != this.connection) {
            this.connection.handleIntent(intent);
        }

    }

    public void startChannel() {
        if (null != this.connection) {
            this.connection.start();
        }
    }

    public final void stopChannel() {
        if (null != this.connection) {
            this.connection.stop();
        }
    }

    public void setChannelPort(int port) {
        this.channelPort = port;
    }

    /** 设置连接方式 **/
    public void setSocketProtocol(int socketProtocol, boolean isSingleAuth) {
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "socketProtocol-->" + socketProtocol + "--isSingleAuth-->" + isSingleAuth, "/Test/AoaSSLChannelMuController.txt", true);
        }
        // Protocol 1 clears readiness unless the client has already started, so sendToClient drops
        // packets until ClientConnector sets it after connecting. Other protocols are ready at
        // once.
        this.socketProtocol = socketProtocol;
        if (this.socketProtocol == 1) {
            if (!this.clientStarted) {
                this.channelReady = false;
            }
        } else {
            this.channelReady = true;
        }
        // Only the first call after construction or reset gets past here; later calls change the
        // protocol and readiness but start no threads.
        if (connected) {
            return;
        }
        this.connected = true;
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "mSocketProtocol-->" + this.socketProtocol, "/Test/AoaSSLChannelMuController.txt", true);
        }
        // Both threads start at once. If the client tries before the server listens, its connect
        // fails and it retries after one second.
        if (this.socketProtocol == 1) {
            startChannelThread();
            startClientThread();
        }
    }

    public void reset() {
        // Flags are cleared before the threads are stopped, so every loop that checks connected,
        // running or clientStarted ends, and posted retries return at once when they run.
        channelReady = false;
        socketProtocol = 2;
        connected = false;
        clientStarted = false;
        if (null != this.connection) {
            this.connection.reset();
        }
        if (null != this.channelThread) {
            this.channelThread.stop();
        }
        this.channelThread = null;
        // Queued packets are dropped so that they are not sent after a later start.
        this.serverQueue.clear();
        if (null != this.clientConnector) {
            this.clientConnector.stop();
        }
        this.clientConnector = null;
        this.clientQueue.clear();
    }

    @Override
    public final void onMessage(int what, Object msg) {
        if (null != this.callback) {
            this.callback.onMessage(what, msg);
        }
    }

    /**
     * ChannelCallback entry point. On the direct path the buffer goes to the delegate unchanged.
     * In protocol 1 it is queued for ClientWriter, which writes only the data bytes, so the type
     * is kept on the packet but never sent.
     */
    @Override
    public final void sendData(int type, byte[] fileBuffer) {
        if (this.socketProtocol != 1) {
            if (null != this.callback) {
                this.callback.onData(type, fileBuffer);
            }
        } else {
            // sendDataToServer
            DebugTrace.trace();
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "SSLSocket - sendDataToServer---> type=" + type
                        + " fileBuffer=" + fileBuffer.length, "/Test/AoaSSLChannelMuController.txt", true);
            }
            Packet packet = new Packet();
            packet.setData(fileBuffer);
            packet.setType(type);
            this.clientQueue.add(packet);
        }

    }

    /**
     * Works in the opposite direction to sendData and is dropped silently while channelReady is
     * false. The direct path hands the buffer to the receiver; protocol 1 queues it for
     * ServerWriter, which adds the frame header.
     */
    void sendToClient(int type, byte[] fileBuffer) {
        if (!this.channelReady) {
            return;
        }
        if (this.socketProtocol != 1) {
            if (null != this.connection) {
                this.connection.sendData(type, fileBuffer);
            }
        } else {
            // sendDataToClient
            Packet packet = new Packet();
            packet.setData(fileBuffer);
            packet.setType(type);
            this.serverQueue.add(packet);
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "SSLServerSocket - sendDataToClient---> type=" + type + " fileBuffer=" + fileBuffer.length,
                        "/Test/AoaSSLChannelMuController.txt", true);
            }

        }

    }

    /**
     * Synchronized so two callers cannot both replace channelThread. Any old acceptor is stopped,
     * closing its socket and streams, before the new one starts.
     */
    private synchronized void startChannelThread() {
        if (!this.connected) {
            return;
        }
        if (null != this.channelThread) {
            this.channelThread.stop();
        }
        this.channelThread = null;
        this.channelThread = new ServerAcceptor();
        new Thread(this.channelThread, "StartAoaSSLChannelThread").start();
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "StartAoaSSLChannelThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
        }
    }

    /**
     * Runs the accept loop for protocol 1. Each accepted socket gets a fresh ServerWriter and
     * ServerReader that replace the pair for the previous socket, so only the newest connection is
     * served.
     */
    private class ServerAcceptor implements Runnable {
        private ChannelController outer = ChannelController.this;
        private ServerSocketEx serverSocket;
        private OutputStream output = null;
        private InputStream input = null;
        private boolean running = false;
        private ServerWriter writer;
        private ServerReader reader;

        public ServerAcceptor() {
            this.running = true;
        }

        /**
         * Clears running first so a pending retry's run returns, then closes everything.
         */
        public final void stop() {
            this.running = false;
            this.closeAll();
        }

        /**
         * Synchronized so stop and the failure path cannot close the same streams at once. Each
         * close error is ignored so the remaining closes still happen.
         */
        private synchronized void closeAll() {
            if (null != this.writer) {
                this.writer.stop();
                this.writer = null;
            }
            if (null != this.reader) {
                this.reader.stop();
                this.reader = null;
            }
            if (null != this.input) {
                try {
                    this.input.close();
                } catch (Exception e) {
                }
                this.input = null;
            }
            if (null != this.output) {
                try {
                    this.output.close();
                } catch (Exception e) {
                }
                this.output = null;
            }
            if (null != this.serverSocket) {
                try {
                    this.serverSocket.close();
                } catch (Exception e) {
                }
                this.serverSocket = null;
            }
        }

        @Override
        public void run() {
            // This is also the check that ends a posted retry after stop or reset.
            if (!(this.outer.connected && this.running)) {
                return;
            }
            try {
                if (this.outer.connected) {
                    // Port and protocol are read here at run time, not when the acceptor was
                    // built.
                    this.serverSocket = new ServerSocketEx(this.outer.channelPort, this.outer.socketProtocol);
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mChannelPort-->" + this.outer.channelPort + "--mSocketProtocol---->" + this.outer.socketProtocol,
                                "/Test/AoaSSLChannelMuController.txt", true);
                    }
                    this.serverSocket.setReuseAddress(true);
                    DebugTrace.trace();
                    while (this.outer.connected) {
                        Socket socket = this.serverSocket.accept();
                        socket.setReuseAddress(true);
                        // With linger on, close waits up to 100 seconds for unsent data instead of
                        // discarding it.
                        socket.setSoLinger(true, 100);
                        this.input = socket.getInputStream();
                        this.output = socket.getOutputStream();
                        // Stopping the previous pair closes its streams, which ends their loops.
                        if (null != writer) {
                            writer.stop();
                            this.writer = null;
                        }
                        if (null != reader) {
                            reader.stop();
                            this.reader = null;
                        }
                        // Packets queued for the previous socket are dropped, so the new peer only
                        // gets what is sent after it connected.
                        outer.serverQueue.clear();
                        this.writer = outer.new ServerWriter(this.output);
                        this.reader = outer.new ServerReader(this.input);

                        new Thread(this.writer, "AoaChannelSSLWriterThread").start();
                        new Thread(this.reader, "AoaChannelSSLReaderThread").start();
                        if (GlobalConfig.DEBUG) {
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                    + "SSLServer---AoaChannelSSLWriterThread - AoaChannelSSLReaderThread ---> start", "/Test/AoaSSLChannelMuController.txt", true);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, from creating ServerSocketEx to accept, closes everything, waits
                // one second on this thread and posts a restart of this same acceptor to the
                // handler. The restarted run returns at once if reset or stop has run in the
                // meantime.
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                            + "SSLServerSocket - create Exception---> " + e.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);

                }
                e.printStackTrace();
                this.closeAll();
                try {
                    Thread.sleep(1000);
                } catch (Exception e2) {
                }
                final ServerAcceptor connector = this;
                this.outer.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (connector != null) {
                            new Thread(connector, "StartAoaSSLChannelThread").start();
                            if (GlobalConfig.DEBUG) {
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                        + "异常重启服务端-StartAoaSSLChannelThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
                            }
                        }

                    }
                });
            }
        }

    }

    /**
     * Polls serverQueue every millisecond while connected and not stopped, and writes each packet
     * as one frame.
     */
    private class ServerWriter implements Runnable {
        private ChannelController outer = ChannelController.this;
        private OutputStream output = null;
        private boolean running = true;

        public ServerWriter(OutputStream stream) {
            this.output = stream;
        }

        public final void stop() {
            this.running = false;
            if (null != this.output) {
                try {
                    this.output.close();
                } catch (Exception e) {
                }
                this.output = null;
            }
        }

        private boolean isActive() {
            return this.outer.connected && this.running;
        }

        @Override
        public void run() {
            if (!this.isActive()) {
                return;
            }
            try {
                while (this.isActive()) {
                    if (outer.serverQueue.isEmpty()) {
                        Thread.sleep(1);
                        continue;
                    }
                    outer.currentPacket = outer.serverQueue.remove(0);
                    byte[] data = outer.currentPacket.getData();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Frame layout: 0x57 0x4C, type, a zero extra-length byte, a 4-byte big-endian
                    // length, then the data. Type 3 with 5 bytes gives 57 4C 03 00 00 00 00 05
                    // followed by the 5 bytes, 13 bytes in all.
                    outputStream.write(0x57);
                    outputStream.write(0x4C);
                    // write(int) keeps only the low 8 bits, so types above 255 wrap.
                    outputStream.write(outer.currentPacket.getType());
                    outputStream.write(0x00);
                    byte[] intInByte = new byte[4];
                    // The cast to byte keeps the low 8 bits, so the top byte needs no mask.
                    intInByte[0] = (byte) (data.length >> 24);
                    intInByte[1] = (byte) (data.length >> 16 & 0xFF);
                    intInByte[2] = (byte) (data.length >> 8 & 0xFF);
                    intInByte[3] = (byte) (data.length & 0xFF);
                    outputStream.write(intInByte);
                    outputStream.write(data);
                    // The frame is built in memory first so the header and data go out in one
                    // write.
                    this.output.write(outputStream.toByteArray());
                    this.output.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                // A write error ends this writer, and the packet it held is not queued again. A
                // new writer starts only when the acceptor accepts another socket.
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                            + "SSLSocket - sendDataToClient-Exception--> e= " + e.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses frames from the accepted socket and hands each body to the delegate with the frame's
     * type.
     */
    private class ServerReader implements Runnable {
        private InputStream input = null;
        private boolean running = true;
        private ChannelController outer = ChannelController.this;

        public ServerReader(InputStream stream) {
            this.input = stream;
        }

        public final void stop() {
            this.running = false;
            if (null != this.input) {
                try {
                    this.input.close();
                } catch (Exception e) {
                }
                this.input = null;
            }
        }

        private boolean isActive() {
            return this.outer.connected && this.running;
        }

        @Override
        public void run() {
            if (!this.isActive()) {
                return;
            }
            try {
                byte[] buffer = null;
                while (this.isActive()) {
                    // A short header means end of stream or a read error, so reading stops.
                    buffer = readFully(this.input, 4);
                    if (null == buffer || buffer.length != 4) {
                        break;
                    }
                    // Without the 0x57 0x4C marker the 4 bytes are discarded and the next 4 are
                    // tried, so resync happens only in 4-byte steps.
                    if (!(buffer[0] == 0x57 && buffer[1] == 0x4C)) {
                        Thread.sleep(10);
                        continue;
                    }
                    int bType = buffer[2] & 0xFF;
                    // Byte 3 counts extra header bytes, which are read and discarded. Example: 57
                    // 4C 02 03 aa bb cc 00 00 01 00 gives type 2, skips aa bb cc and then reads a
                    // 256-byte body.
                    int bLen = buffer[3] & 0xFF;
                    if (bLen > 0) {
                        readFully(this.input, ((bLen & 0xFF)));
                    }
                    buffer = readFully(this.input, 4);
                    // A short length field starts over at the header. At end of stream that next
                    // header read fails and ends the loop.
                    if (null == buffer || buffer.length != 4) {
                        Thread.sleep(10);
                        continue;
                    }
                    // The length is big-endian. A top byte of 0x80 or more makes it negative, and
                    // like zero it delivers nothing.
                    int nLen = ((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16) + ((buffer[2] & 0xFF) << 8) + ((buffer[3] & 0xFF) << 0);
                    DebugTrace.trace();
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                + "解密后的数据长度 ---> nLen = " + nLen, "/Test/AoaSSLChannelMuController.txt", true);
                    }
                    if (nLen > 0) {
                        byte[] fileBuffer = readFully(this.input, (nLen));
                        // A body cut short by end of stream ends the loop, so no partial body is
                        // delivered.
                        if (fileBuffer.length != nLen) {
                            break;
                        }
                        outer.callback.onData(bType, fileBuffer);
                        DebugTrace.trace();
                        if (GlobalConfig.DEBUG) {
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                    + "SSLServerSocket - readData---> type=" + bType + " buffer=" + new String(fileBuffer), "/Test/AoaSSLChannelMuController.txt", true);
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects to channelPort on localhost for protocol 1, starts a raw ClientWriter and
     * ClientReader on that socket and marks the channel ready.
     */
    private class ClientConnector implements Runnable {
        private ClientWriter writer;
        private ClientReader reader;
        private boolean running = false;

        private Socket socket = null;
        private OutputStream output = null;
        private InputStream input = null;

        public ClientConnector() {
            this.running = true;
        }

        /**
         * Clears running so that queued retries of this connector return without connecting.
         */
        public final void stop() {
            this.running = false;
            this.closeStreams();
        }

        private synchronized void closeStreams() {
            if (null != this.writer) {
                this.writer.stop();
                this.writer = null;
            }
            if (null != this.reader) {
                this.reader.stop();
                this.reader = null;
            }

            if (null != this.input) {
                try {
                    this.input.close();
                } catch (Exception e) {
                }
                this.input = null;
            }
            if (null != this.output) {
                try {
                    this.output.close();
                } catch (Exception e) {
                }
                this.output = null;
            }
            if (null != this.socket) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                }
                this.socket = null;
            }
        }

        @Override
        public void run() {
            // This check also ends retries after reset, which clears clientStarted.
            if (!(ChannelController.this.clientStarted && this.running)) {
                return;
            }
            try {
                this.socket = new Socket();
                InetSocketAddress remoteAddr = new InetSocketAddress("localhost", ChannelController.this.channelPort);
                // The connect waits at most 5000 ms; a refused or timed-out attempt goes to the
                // retry below.
                this.socket.connect(remoteAddr, 5000);
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mChannelPort--->" + ChannelController.this.channelPort,
                            "/Test/AoaSSLChannelMuController.txt", true);
                }
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                if (null != this.writer) {
                    this.writer.stop();
                    this.writer = null;
                }
                if (null != this.reader) {
                    this.reader.stop();
                    this.reader = null;
                }
                this.writer = new ClientWriter(this.output);
                this.reader = new ClientReader(this.input);
                new Thread(this.writer, "AoaChannelSSLClientWriterThread").start();
                new Thread(this.reader, "AoaChannelSSLServerReaderThread").start();
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                            + "ClientChanne---AoaChannelSSLClientWriterThread - AoaChannelSSLServerReaderThread ---> start", "/Test/AoaSSLChannelMuController.txt", true);
                }
                // Set only after both threads have started; sendToClient starts queueing for
                // ServerWriter only from here.
                ChannelController.this.channelReady = true;
                DebugTrace.trace();
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - create--->",
                            "/Test/AoaSSLChannelMuController.txt", true);
                }
            } catch (Exception e) {
                // The retry after 1 s runs only while this object is still the current
                // clientConnector. After reset it is not, so retrying stops.
                ChannelController.this.channelReady = false;
                DebugTrace.trace();

                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                            + "SSLSocket - create  Exception--->" + e.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                }
                // Closes the half-open socket and streams before the retry opens new ones.
                this.closeStreams();
                try {
                    Thread.sleep(1000);
                } catch (Exception e2) {
                }
                final ClientConnector connector = this;
                ChannelController.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connector.getOuter().clientConnector == connector) {
                            new Thread(connector, "StartAoaSSLChannelClientThread").start();
                        }
                        if (GlobalConfig.DEBUG) {
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                    + "异常重启客户端-StartAoaSSLChannelClientThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
                        }
                    }

                });
            }
        }

        /**
         * Lets the posted retry compare this connector with the controller's current one.
         */
        final ChannelController getOuter() {
            return ChannelController.this;
        }
    }

    /**
     * Writes each queued buffer as is. A write error is logged, the packet is queued again, this
     * loop ends and the connector connects again.
     */
    private class ClientWriter implements Runnable {
        private ChannelController outer = ChannelController.this;
        private OutputStream output;
        private boolean running = true;

        public ClientWriter(OutputStream stream) {
            this.output = stream;
        }

        public final void stop() {
            this.running = false;
            if (null != this.output) {
                try {
                    this.output.close();
                } catch (Exception e) {
                }
                this.output = null;
            }
        }

        @Override
        public void run() {
            // Unlike ServerWriter, this does not check connected; it polls every millisecond until
            // stop or a write failure clears running.
            while (running) {
                Packet packet = null;
                try {
                    if (this.outer.clientQueue.isEmpty()) {
                        Thread.sleep(1);
                        continue;
                    }
                    packet = this.outer.clientQueue.remove(0);
                    this.outer.lastSentPacket = packet;
                    byte[] packetBuffer = this.outer.lastSentPacket.getData();
                    // Writes only the data bytes, with no header and no type.
                    this.output.write(packetBuffer);
                    this.output.flush();
                } catch (Exception e) {
                    DebugTrace.trace();
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                + "SSLSocket - sendDataToServer-Exception--> e=" + e.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                    }
                    e.printStackTrace();
                    // When stop closed the stream, running is already false, so the packet is not
                    // put back and no reconnect starts. An interrupted sleep has no packet, so the
                    // loop just continues.
                    if (null != packet && this.running) {
                        this.outer.clientQueue.add(0, packet);
                        this.running = false;
                        ClientConnector connector = this.outer.clientConnector;
                        // Reconnects only if this writer still belongs to the current connector.
                        // closeStreams stops this writer and the paired reader, then the
                        // connector's run connects again on a new thread.
                        if (null != connector && connector.writer == this) {
                            connector.closeStreams();
                            new Thread(connector, "StartAoaSSLChannelClientThread").start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays raw bytes from the client socket to the receiver, each read as one type 0x6B buffer,
     * so buffer boundaries follow the socket reads rather than any framing.
     */
    private class ClientReader implements Runnable {
        private InputStream input;
        private boolean running = true;
        private ChannelController outer = ChannelController.this;

        public ClientReader(InputStream stream) {
            this.input = stream;
        }

        public final void stop() {
            this.running = false;
            if (null != this.input) {
                try {
                    this.input.close();
                } catch (Exception e) {
                }
                this.input = null;
            }
        }

        @Override
        public void run() {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Each read takes at most 524288 bytes (512 KiB).
                int dataLen = (1024 * 1024) / 2;
                byte[] data = new byte[dataLen];
                int nLen = 0;
                while (this.running) {
                    nLen = this.input.read(data);
                    // End of stream ends the relay; this reader starts no reconnect.
                    if (-1 == nLen) {
                        break;
                    }
                    // The stream copies exactly nLen bytes out of the reused read buffer, and
                    // reset empties it for the next read.
                    outputStream.write(data, 0, nLen);
                    byte[] packetBuffer = outputStream.toByteArray();
                    outer.connection.sendData(0x6B, packetBuffer);
                    outputStream.reset();
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                // Errors, including those from stop closing the input, are only logged, and only
                // in debug mode.
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                            + "SSLSocket - ClientChannelReader--Exception->" + e.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                }
            }
        }
    }

    /**
     * Returns at most maxAllowedLength bytes, and fewer on end of stream or a read error. It
     * returns an empty array when the length is zero or less. Callers must check the length.
     */
    private static byte[] readFully(InputStream input, int maxAllowedLength) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (maxAllowedLength <= 0) {
            return baos.toByteArray();
        }
        try {
            // The buffer is capped at 524288 bytes, and longer reads loop. For 700000 the first
            // read takes up to 524288 bytes and the next up to 175712.
            byte[] buf = new byte[Math.min(maxAllowedLength, (1024 * 1024) / 2)];
            int count;
            while (baos.size() < maxAllowedLength) {
                // Never asks for more than what is left, so no bytes past maxAllowedLength are
                // taken from the stream.
                count = input.read(buf, 0, Math.min(buf.length, maxAllowedLength - baos.size()));
                if (count == -1) {
                    break;
                }
                if (count > 0) {
                    baos.write(buf, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Synchronized and guarded by clientStarted, so only one connector starts until reset clears
     * the flag. Any earlier connector is stopped first.
     */
    private synchronized void startClientThread() {
        if (this.clientStarted) {
            return;
        }
        this.clientStarted = true;
        if (null != this.clientConnector) {
            this.clientConnector.stop();
        }
        this.clientConnector = null;
        this.clientConnector = new ClientConnector();
        new Thread(this.clientConnector, "StartAoaSSLChannelClientThread").start();
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "StartAoaSSLChannelClientThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
        }
    }

    /**
     * Mutable holder for one queued buffer and its type; setData keeps the caller's array, not a
     * copy.
     */
    public class Packet {
        private byte[] data = null;
        private int type = 0;

        public final byte[] getData() {
            return this.data;
        }

        public final void setData(byte[] data) {
            this.data = data;
        }

        public final int getType() {
            return this.type;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }
}
