/*
 * Part of the local server stand-in (see LocalServer).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

final class NaviEndpoints {

    private NaviEndpoints() {
    }

    static void register(HttpServer server) {
    }
}
