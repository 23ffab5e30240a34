/*
 * Part of the local server stand-in (see LocalServer).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

final class PagesEndpoints {

    private PagesEndpoints() {
    }

    static void register(HttpServer server) {
    }
}
