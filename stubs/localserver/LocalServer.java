/*
 * Stand-in for the HTTP servers the app calls (news, weather, car limit, login token, avatar,
 * campaigns, online search, Ximalaya, web WeChat, voice upload, group share, device binding):
 * one small server on this machine, on the JDK's com.sun.net.httpserver. Replies are computed
 * from the request and the data files beside this class. The app reaches it through the
 * launcher.server system property. Plain JDK only, so it runs without Android:
 *
 *   mvn -q compile && java -cp target/classes localserver.LocalServer [port]
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LocalServer {

    private final HttpServer mServer;

    public LocalServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PagesEndpoints.register(mServer);
        NaviEndpoints.register(mServer);
        MusicEndpoints.register(mServer);
        WeChatEndpoints.register(mServer);
    }

    public LocalServer start() {
        mServer.start();
        return this;
    }

    /** The value for the app's launcher.server property. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        LocalServer server = new LocalServer(port).start();
        System.out.println("LocalServer: " + server.url());
    }
}
