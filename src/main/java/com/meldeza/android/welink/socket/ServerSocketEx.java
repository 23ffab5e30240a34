/*
 * Wraps one server socket, either a TLS socket built through TlsServerSocketFactory or a plain TCP
 * socket, chosen by the protocol code passed to the constructor. Each constructor picks the kind
 * once and stores it in the single field. For TLS it also turns on required client certificates
 * when SocketConfig holds a client keystore. Every other method forwards straight to that stored
 * socket, so callers use it like a ServerSocket: construct, optionally set options, accept
 * connections, then close. A protocol code other than the two constants, or a failure while
 * building TLS keys, ends construction with an IOException.
 */
package com.meldeza.android.welink.socket;

import com.meldeza.android.welink.control.GlobalConfig;
import com.meldeza.android.welink.control.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * 双向认证ssl校验
 *
 */
public class ServerSocketEx {

    /**
     * Protocol codes accepted by the constructors; any other value makes them throw IOException.
     */
    public static final int PROTOCOL_SSL = 1;
    public static final int PROTOCOL_TCP = 2;

    /**
     * Assigned once by whichever constructor runs and never replaced; the delegating methods rely
     * on it being non-null, which holds because each constructor either assigns it or throws.
     */
    private ServerSocket serverSocket;

    /**
     * Asks for a socket without a port, so the caller must call bind before accept.
     */
    public ServerSocketEx(int protocol) throws IOException {
        if (protocol == PROTOCOL_SSL) {
            serverSocket = createSslFactory().createServerSocket();
            if (serverSocket instanceof SSLServerSocket && SocketConfig.getInstance().getClientKs() != null) {
                ((SSLServerSocket) serverSocket).setNeedClientAuth(true);
            }

        } else if (protocol == PROTOCOL_TCP) {
            serverSocket = new ServerSocket();

        } else {
            throw new IOException("error protocol type");
        }
    }

    /**
     * Binds to the given port at once; when GlobalConfig.DEBUG is set, each stage appends a
     * timestamped marker to a trace file, and the last marker written shows how far setup got.
     */
    public ServerSocketEx(int port, int protocol) throws IOException {
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "111111111111-->", "/Test/ssl.txt", true);
        }

        if (protocol == PROTOCOL_SSL) {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "222222222222-->", "/Test/ssl.txt", true);
            }

            // Building the factory reads the keystores from SocketConfig; a missing server
            // keystore or password throws here, before any port is opened.
            SSLServerSocketFactory factory = createSslFactory();

            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "33333333333-->", "/Test/ssl.txt", true);
            }

            serverSocket = factory.createServerSocket(port);

            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "444444444444-->", "/Test/ssl.txt", true);
            }

            // Only logs the suites the TLS context supports; it does not restrict which ones are
            // used.
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "支持的解密套件-->" + Arrays.toString(factory.getSupportedCipherSuites()), "/Test/ssl.txt", true);
            }

            // The factory's return type is plain ServerSocket, so the cast is guarded. Client
            // certificates are required only when a client keystore exists, which matches when
            // TlsServerSocketFactory installs trust managers from it. The other SSL constructors
            // apply the same rule.
            if (serverSocket instanceof SSLServerSocket) {
                // 设置服务器socket要求客户端提供证书
                if (SocketConfig.getInstance().getClientKs() != null) {

                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                + "555555555555-->", "/Test/ssl.txt", true);
                    }

                    ((SSLServerSocket) serverSocket).setNeedClientAuth(true);

                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                                + "66666666666-->", "/Test/ssl.txt", true);
                    }
                }
            }
        } else if (protocol == PROTOCOL_TCP) {

            // Port 0 lets the system pick a free port, which getLocalPort then reports.
            serverSocket = new ServerSocket(port);

        } else {

            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                        + "77777777-->error protocol type", "/Test/ssl.txt", true);
            }

            throw new IOException("error protocol type");
        }
    }

    /**
     * Same as the port-only constructor but also passes the backlog, the queue length for pending
     * connections; zero or less lets the platform choose.
     */
    public ServerSocketEx(int port, int backlog, int protocol) throws IOException {
        if (protocol == PROTOCOL_SSL) {
            serverSocket = createSslFactory().createServerSocket(port, backlog);
            if (serverSocket instanceof SSLServerSocket && SocketConfig.getInstance().getClientKs() != null) {
                ((SSLServerSocket) serverSocket).setNeedClientAuth(true);
            }

        } else if (protocol == PROTOCOL_TCP) {

            serverSocket = new ServerSocket(port, backlog);

        } else {
            throw new IOException("error protocol type");
        }
    }

    /**
     * Also limits listening to one local address; a null address listens on all local addresses.
     */
    public ServerSocketEx(int port, int backlog, InetAddress address, int protocol) throws IOException {
        if (protocol == PROTOCOL_SSL) {
            serverSocket = createSslFactory().createServerSocket(port, backlog, address);
            if (serverSocket instanceof SSLServerSocket && SocketConfig.getInstance().getClientKs() != null) {
                ((SSLServerSocket) serverSocket).setNeedClientAuth(true);
            }

        } else if (protocol == PROTOCOL_TCP) {
            serverSocket = new ServerSocket(port, backlog, address);

        } else {
            throw new IOException("error protocol type");
        }

    }

    /**
     * Blocks until a client connects; if a timeout was set through setSoTimeout and runs out
     * first, SocketTimeoutException is thrown, while zero means wait forever.
     */
    public Socket accept() throws IOException {
        return serverSocket.accept();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public InetAddress getInetAddress() {
        return serverSocket.getInetAddress();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public int getSoTimeout() throws IOException {
        return serverSocket.getSoTimeout();
    }

    /**
     * Takes effect only for accept calls started after it is set.
     */
    public void setSoTimeout(int timeout) throws SocketException {
        serverSocket.setSoTimeout(timeout);
    }

    @Override
    public String toString() {
        return serverSocket.toString();
    }

    /**
     * Meant for the no-port constructor; the other constructors already bind, and binding again
     * throws.
     */
    public void bind(SocketAddress local) throws IOException {
        serverSocket.bind(local);
    }

    public void bind(SocketAddress local, int backlog) throws IOException {
        serverSocket.bind(local, backlog);
    }

    public SocketAddress getLocalSocketAddress() {
        return serverSocket.getLocalSocketAddress();
    }

    public boolean isBound() {
        return serverSocket.isBound();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    /**
     * Only has a defined effect when set before binding, so it is useful only with the no-port
     * constructor.
     */
    public void setReuseAddress(boolean on) throws SocketException {
        serverSocket.setReuseAddress(on);
    }

    public boolean getReuseAddress() throws SocketException {
        return serverSocket.getReuseAddress();
    }

    /**
     * Applies to accepted sockets; sizes above 64 KB must be set before binding to take effect.
     */
    public void setReceiveBufferSize(int size) throws SocketException {
        serverSocket.setReceiveBufferSize(size);
    }

    public int getReceiveBufferSize() throws SocketException {
        return serverSocket.getReceiveBufferSize();
    }

    /**
     * Returns null here, since the socket was not opened through a ServerSocketChannel.
     */
    public ServerSocketChannel getChannel() {
        return serverSocket.getChannel();
    }

    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        serverSocket.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    /**
     * 创建TLS, 即加密连接
     */
    private static SSLServerSocketFactory createSslFactory() throws IOException {

        // Each checked setup exception is printed and rethrown as IOException, so the constructors
        // only need to declare IOException.
        try {
            return new TlsServerSocketFactory();

        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            throw new IOException("create SSLServerSocket failed,cause by " + e);
        }
    }

}
