/*
 * Part of the local server stand-in (see LocalServer).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

final class WeChatEndpoints {

    private WeChatEndpoints() {
    }

    static void register(HttpServer server) {
    }
}
