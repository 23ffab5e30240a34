/*
 * Runs a TCP data channel that keeps one active client connection at a time. start() launches an
 * acceptor thread that listens on the fourth port from ServerConfig; each accepted client replaces
 * the previous reader and writer with a new pair bound to that socket. Frames on the wire are a
 * four-byte header (two marker bytes, a type byte, an extension length), then the extension bytes,
 * a four-byte big-endian payload length and the payload. The reader hands type 13 payloads to the
 * DataReceiver and answers type 9 JSON heartbeat requests through writeData, which sends each
 * frame on its own thread through the current writer. The controller's running flag is read by all
 * three inner classes to end their loops; stop() clears it and closes the sockets and streams
 * through the acceptor.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Must be constructed on a thread with a Looper, because the no-argument Handler binds to the
 * constructing thread and connection callbacks are posted there.
 */
public class DataChannelController {
    /**
     * Supplies the listening port, read again each time an acceptor opens its server socket.
     */
    private ServerConfig portConfig;
    /**
     * Controller-wide run flag read by the acceptor, reader and writer loops; start() only
     * launches an acceptor while it is false.
     */
    private boolean running;
    private Handler handler;
    /**
     * Current acceptor; startChannel replaces it and stop() stops it first so its server socket is
     * released.
     */
    private DataChannelAcceptor acceptor;
    /**
     * Cleared on stop and on every new connection; the writer thread's inner loop waits while it
     * holds entries.
     */
    private Vector<String> pending = new Vector<String>();
    /**
     * Writer for the current connection, or null when none is connected; volatile because the
     * acceptor thread replaces it while writeData and the reader read it from other threads.
     */
    private volatile DataChannelController.DataChannelWriter writer;
    /**
     * Gets type 13 payloads on the reader thread and connection notices on the handler's thread;
     * when null, both are skipped.
     */
    DataReceiver receiver;

    public DataChannelController(Context context, DataReceiver receiver) {
        this.receiver = receiver;
        this.handler = new Handler();
        this.portConfig = ServerConfig.getInstance(context);
    }

    public void start() {
        if (GlobalConfig.DEBUG)
        {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "=DataChannelMuController==start---->isRunning--->"+running,
            "/Test/dataChannel.txt", true);
        }
        // A second call while running does nothing; after stop(), or after a failing acceptor
        // cleared the flag, a call starts a fresh acceptor.
        if (!running) {
            running = true;
            startChannel();
        }
    }

    /**
     * The flag is cleared before closing so the reader and writer loops exit, and closing the
     * server socket in acceptor.stop() makes the blocked accept() throw, which ends the acceptor
     * thread.
     */
    public void stop()//dataChannel Stop
    {
        running = false;
        if (acceptor != null) {
            acceptor.stop();
        }
        acceptor = null;
        pending.clear();
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "=DataChannelMuController==stop==",
                "/Test/dataChannel.txt", true);
        }
    }


    //dataChannelWrite
    public void writeData(final byte[] paramArrayOfByte, final int type) {
        // An empty array or no connected writer makes this a no-op, so data sent while no client
        // is connected is dropped rather than queued.
        if (paramArrayOfByte.length <= 0 || paramArrayOfByte == null)
            return;
        // The volatile field is read once, so the thread below uses the writer seen here even if
        // the acceptor replaces or clears the field meanwhile; a writer closed in between has a
        // null stream and its sendFrame fails inside its own catch.
        final DataChannelController.DataChannelWriter currentWriter = writer;
        if (currentWriter == null)
            return;
        // Each call gets a new thread so the caller never blocks on the socket; sendFrame is
        // synchronized on the writer, so concurrent frames go out whole, but their order across
        // threads is not fixed.
        new Thread(new Runnable() {
            public void run() {
                currentWriter.sendFrame(paramArrayOfByte, type);
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelWrite======长度==" + paramArrayOfByte.length + "--type--->" + type + "-----Thread.currentThread()-->" + Thread.currentThread(),
                        "/Test/dataChannel.txt", true);
                }
            }
        }).start();
    }

    /**
     * Synchronized so two callers cannot each build an acceptor; the previous acceptor is stopped
     * first, closing its server socket so the port can be bound again.
     */
    private synchronized void startChannel() {
        if (!running)
            return;
        if (this.acceptor != null)
            this.acceptor.stop();
        this.acceptor = null;
        this.acceptor = new DataChannelAcceptor();
        new Thread(this.acceptor, "StartDataChannelThread").start();
        if (GlobalConfig.DEBUG) {
            Log.e("zcmu", "6821---->startChannel");
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "startChannel-----StartDataChannelThread----->", "/Test/dataChannel.txt", true);
        }
    }

    /**
     * Owns the listening socket and the streams of the latest client; its own running flag,
     * cleared only by stop(), decides in the error path whether this acceptor still has to clean
     * up.
     */
    private class DataChannelAcceptor implements Runnable {
        private OutputStream output = null;
        private InputStream input = null;
        private ServerSocketEx serverSocket;
        private boolean running = false;
        private DataChannelController.DataChannelReader reader;

        public DataChannelAcceptor() {
            running = true;
        }

        /**
         * The flag is cleared before closing, so the exception thrown from the interrupted
         * accept() skips a second cleanup and leaves the controller flag alone.
         */
        public final void stop() {
            this.running = false;
            cancelChannel();

        }

        /**
         * Closes the shared writer, the reader, both streams and the server socket in that order
         * and nulls each, so a second call finds nothing left to close; stream close failures are
         * ignored and only a server socket failure is logged in debug builds.
         */
        private synchronized void cancelChannel() {
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (this.reader != null) {
                this.reader.close();
                this.reader = null;
            }
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (java.lang.Exception e) {
                }
                this.input = null;
            }
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (java.lang.Exception e) {
                }
                this.output = null;
            }
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===111cancelChannel==" + e.getMessage() + "---e-->" + e, "/Test/dataChannel.txt", true);
                    }
                }
                serverSocket = null;

                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===22cancelChannel=====mySocket=null", "/Test/dataChannel.txt", true);
                }
            }
        }

        public void run() {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "run--->isRunning--->" + DataChannelController.this.running + "----isRun----->" + this.running, "/Test/dataChannel.txt", true);
            }

            Socket client = null;
            // Exits at once if stop() ran before this thread was scheduled.
            if ((!DataChannelController.this.running) || (!this.running)) {
                return;
            }

            try {
                if (DataChannelController.this.running) {
                    Thread.sleep(50L);
                    // The port is read here, so a changed port takes effect on the next
                    // startChannel.
                    serverSocket = new ServerSocketEx(portConfig.getFourthPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "Port--->" + portConfig.getFourthPort(), "/Test/dataChannel.txt", true);
                    }
                    this.serverSocket.setReuseAddress(true);
                    while (DataChannelController.this.running) {
                        // Blocks until a client connects; stop() unblocks it by closing the server
                        // socket, which throws into the catch below.
                        client = serverSocket.accept();//accept
                        client.setReuseAddress(true);
                        // With SO_LINGER on and a timeout of 100 seconds, closing this socket can
                        // block while unsent data drains.
                        client.setSoLinger(true, 100);
                        if (GlobalConfig.DEBUG) {
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "ReceiveBufferSize-->" + client.getReceiveBufferSize() + "--setSendBufferSize-->" + client.getSendBufferSize(), "/Test/dataChannel.txt", true);
                        }

                        // A new client replaces the old one: the old writer and reader are closed,
                        // which closes their streams and so the old socket, before the new pair is
                        // created.
                        this.input = client.getInputStream();//DataChannelRead
                        this.output = client.getOutputStream();//DataChannelWrite
                        if (writer != null) {
                            writer.close();
                            writer = null;
                        }
                        if (this.reader != null) {
                            this.reader.close();
                            this.reader = null;
                        }
                        pending.clear();
                        // The writer is published to the volatile field before its thread starts,
                        // so writeData can send on the new connection right away.
                        writer = new DataChannelWriter(this.output);//DataChannelWriter
                        reader = new DataChannelReader(this.input);//DataChannelRead
                        new Thread(writer, "DataChannelWriterThread").start();
                        new Thread(reader, "DataChannelReaderThread").start();
                        if (GlobalConfig.DEBUG) {
                            Log.e("check", "--dataChannel---success-->");
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "dataChannel--success", "/Test/dataChannel.txt", true);
                        }
                        // The callback is posted, not called, so it runs on the handler's thread
                        // while this loop goes straight back to accept().
                        if (receiver != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // tell the receiver on the main thread that a client is connected
                                    receiver.onChannelConnected();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Only an acceptor that was not stopped, such as one whose bind or accept failed,
                // clears the controller flag and cleans up; with running then false, the next
                // start() launches a new acceptor.
                if (this.running) {
                    DataChannelController.this.running = false;
                    cancelChannel();
                }

                if (GlobalConfig.DEBUG) {
                    Log.e("check", "--dataChannel---Exception-->" + e.toString());
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===daaCreate===Exception==" + e.getMessage() + "--e-->" + e, "/Test/dataChannel.txt", true);
                }

                e.printStackTrace();

            }

        }

    }

    /**
     * Reads frames from one client's input stream until close(), stop(), the end of the stream or
     * an exception; frames are handled one after another on this thread.
     */
    private class DataChannelReader implements Runnable {
        private InputStream input = null;
        private boolean running = true;

        public DataChannelReader(InputStream inputStream) {
            this.input = inputStream;
        }

        public final void close(){
            this.running = false;
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception localException) {
                }
                this.input = null;
            }
        }

        /**
         * Both flags must hold: stop() clears the controller flag, and close() clears this one
         * when a newer client replaces this reader.
         */
        private boolean isActive() {
            return (DataChannelController.this.running) && (this.running);
        }

        public void run() {
            if (!isActive())
                return;
            try {
                while (isActive()){
                    // readBytes returns a short array when the stream ends, which ends the loop
                    // and this thread.
                    byte[] fourBytes = readBytes(this.input, 4);
                    if (fourBytes == null || fourBytes.length < 4)
                        break;
                    // A header without the two marker bytes is skipped as a whole, and the next
                    // four bytes are read as a new header.
                    if (fourBytes != null && fourBytes.length == 4)
                        if (fourBytes[0] == 87 && fourBytes[1] == 76) {
                            //WL
                            byte msgType = fourBytes[2];
                            //信息类型
                            int extLength = fourBytes[3] & 0xFF;
                            //扩展区长度
                            if (extLength > 0) {
                                // The extension bytes are read and discarded; masking with 0xFF
                                // makes the length 0 to 255, so a header byte of -1 means 255.
                                readBytes(this.input, extLength);
                            }
                            //扩展区数据
                            fourBytes = readBytes(this.input, 4);
                            //获取数据部分长度
                            if (GlobalConfig.DEBUG) {
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===iType==" + msgType, "/Test/readBuffer.txt", true);
                            }
                            // If the length field is cut short by the end of the stream, the frame
                            // is dropped and the next header read ends the loop.
                            if (fourBytes != null && fourBytes.length == 4) {
                                // Big-endian length: bytes 0, 0, 1, 44 give (1 << 8) + 44 = 300. A
                                // first byte of 128 or more makes the value negative, which the
                                // check below skips like zero.
                                int dataLength = ((fourBytes[0] & 0xFF) << 24)
                                    + ((fourBytes[1] & 0xFF) << 16)
                                    + ((fourBytes[2] & 0xFF) << 8)
                                    + ((fourBytes[3] & 0xFF));
                                if (dataLength > 0) {
                                    // If the stream ends early, the returned array is shorter than
                                    // dataLength and is still passed on.
                                    final byte[] payload = readBytes(this.input, dataLength);
                                    if (GlobalConfig.DEBUG) {
                                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===iType==" + msgType + "===长度==" + payload.length, "/Test/dataChannel.txt", true);
                                    }
                                    //数据部分
                                    if (msgType == 13) {
                                        // Type 13 payloads go to the receiver synchronously on
                                        // this reader thread, so a slow receiver delays reading
                                        // the next frame.
                                        if (receiver != null) {
                                            receiver.onDataReceived(payload);
                                        }
                                    } else if (msgType == 9) {
                                        // Type 9 payloads are parsed as JSON on a separate thread;
                                        // for
                                        // {"command":{"method":"reqHeartbeat","extData":{"heartbeatType":1}}}
                                        // a heartbeat response goes back as type 9 through
                                        // writeData. Payloads of any other type are read and
                                        // dropped.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                String json = null;
                                                if (!(TextUtils.isEmpty(json = new String(payload)))) {
                                                    JSONObject jObject = null;
                                                    try {
                                                        jObject = new JSONObject(json);
                                                        jObject = jObject.getJSONObject("command");
                                                        // Another method falls through, and JSON without a
                                                        // command object throws; both are ignored apart from
                                                        // debug logging.
                                                        if (jObject.getString("method").equals("reqHeartbeat")) {
                                                            JSONObject extData = jObject
                                                                .getJSONObject("extData");
                                                            if (extData.has("heartbeatType")) {
                                                                int heartbeatType = extData
                                                                    .getInt("heartbeatType");
                                                                if (heartbeatType == 1) {// reqHeartbeat
                                                                    writeData(CommandFactory.createHeartbeatResponse().getBytes(),
                                                                        9);
                                                                }
                                                            }
                                                            return;
                                                        }

                                                    } catch (java.lang.Exception e) {
                                                        if (GlobalConfig.DEBUG) {
                                                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===Exception===callBackForReceiveRecordData====" + e.getMessage(), "/Test/dataChannel.txt", true);
                                                        }
                                                    }

                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    // Pauses 1 ms after each header read before the next one.
                    Thread.sleep(1L);

                }
            } catch (java.lang.Exception e) {
                // An exception that escapes the loop ends this reader; only debug builds record
                // the stack trace in the log file.
                if (GlobalConfig.DEBUG) {
                    File localFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
                    try {
                       PrintWriter localPrintWriter = new PrintWriter(new FileOutputStream(localFile.getAbsolutePath(), true));
                        e.printStackTrace(localPrintWriter);
                        localPrintWriter.flush();
                        localPrintWriter.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===Exception=---" + e.toString(), "/Test/dataChannel.txt", true);
                }
                "".getBytes();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads exactly bufferSize bytes unless the stream ends or throws, returning the bytes read so
     * far in that case; a size of zero or less gives an empty array. Each read asks for at most
     * 8192 bytes, so 20000 takes at least three reads: 8192, 8192 and 3616.
     */
    private static byte[] readBytes(InputStream inputStream, int bufferSize) {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        if (bufferSize > 0)
            try {
                byte[] arrayOfByte = new byte[Math.min(bufferSize, 8192)];
                while (localByteArrayOutputStream.size() < bufferSize) {
                    // Each read asks only for what is still missing, so bytes of the next frame
                    // are never consumed.
                    int i = inputStream.read(arrayOfByte, 0, Math.min(arrayOfByte.length,
                        bufferSize - localByteArrayOutputStream.size()));
                    if (i == -1)
                        break;
                    if (i > 0)
                        localByteArrayOutputStream.write(arrayOfByte, 0, i);
                }
            } catch (java.lang.Exception localException) {
                // Exceptions, such as a stream closed by close() during a blocking read, end here;
                // callers see a short array instead.
                if (GlobalConfig.DEBUG) {
                    File localFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
                    try {
                        PrintWriter localPrintWriter = new PrintWriter(
                            new FileOutputStream(localFile.getAbsolutePath(), true));
                        localException.printStackTrace(localPrintWriter);
                        localPrintWriter.flush();
                        localPrintWriter.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "readBufferException--->" + localException.getMessage(), "/Test/dataChannel.txt", true);
                }
                localException.printStackTrace();
            }
        return localByteArrayOutputStream.toByteArray();
    }


    /**
     * Frames data onto one client's output stream; sending happens in sendFrame on the calling
     * threads, while run() only keeps a thread alive as long as the writer is active.
     */
    private class DataChannelWriter implements Runnable {
        /**
         * Reference to the outer controller, used by isActive for its running flag and by run()
         * for its pending queue.
         */
        private DataChannelController owner = DataChannelController.this;
        private OutputStream output = null;
        private boolean running = true;

        public DataChannelWriter(OutputStream paramOutputStream) {
            this.output = paramOutputStream;
        }

        /**
         * Builds the whole frame in memory and writes it in one call, so together with the lock
         * frames never interleave. Only the low 8 bits of type are sent and the extension length
         * is always 0: a 300-byte type 9 payload becomes marker, marker, 9, 0, then 0, 0, 1, 44
         * and the 300 bytes. Failures, including a null stream after close(), are caught and
         * logged.
         */
        private synchronized void sendFrame(byte[] arrayOfByte, int type) {
            try {
                if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
                    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                    localByteArrayOutputStream.write(87);
                    //WL
                    localByteArrayOutputStream.write(76);
                    localByteArrayOutputStream.write(type);//数据类型
                    localByteArrayOutputStream.write(0);//扩展区长度
                    // Each shift keeps one byte of the length, most significant first; the byte
                    // cast drops the higher bits.
                    localByteArrayOutputStream.write(new byte[]{(byte) (arrayOfByte.length >> 24),
                        (byte) (arrayOfByte.length >> 16 & 0xFF), (byte) (arrayOfByte.length >> 8 & 0xFF), (byte) (arrayOfByte.length >> 0)});
                    localByteArrayOutputStream.write(arrayOfByte);
                    arrayOfByte = localByteArrayOutputStream.toByteArray();
                    this.output.write(arrayOfByte);
                    this.output.flush();//flush
                    localByteArrayOutputStream.close();
                }
            } catch (java.lang.Exception localException) {
                if (GlobalConfig.DEBUG) {
                    File localFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
                    try {
                       PrintWriter localPrintWriter = new PrintWriter(
                            new FileOutputStream(localFile.getAbsolutePath(), true));
                        localException.printStackTrace(localPrintWriter);
                        localPrintWriter.flush();
                        localPrintWriter.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    }
                }
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelwriteData===Exception==" + localException.toString(), "/Test/dataChannel.txt", true);
                }
                localException.printStackTrace();
            }
        }

        /**
         * The flag is cleared first so run() ends, and the nulled stream makes later sendFrame
         * calls fail inside their catch.
         */
        public final void close() {
            this.running = false;
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (Exception localException) {
                }
                this.output = null;
            }
        }

        private boolean isActive() {
            return (this.owner.running) && (this.running);
        }

        /**
         * Runs until close() or stop(); the inner loop spins while pending has entries and the
         * outer loop sleeps 10 ms between checks.
         */
        public void run() {
            try {
                if (!isActive()) {
                    return;
                }
                while (isActive()) {
                    // waits until the pending queue is empty
                    while (!owner.pending.isEmpty()) {
                    }
                    Thread.sleep(10L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
