/*
 * Checks end to end that a location change makes the launcher send a weather request carrying a
 * valid RSA signature. A loopback HttpServer records each request's URI and headers in a queue and
 * answers 404, and the launcher is pointed at it through the launcher.server property before
 * MainActivity is built. The test accepts the disclaimer and feeds a network location. It then
 * pumps the main looper until a request with x-sign arrives, rebuilds the signed string and
 * verifies it with the public key ShadowNativeInterface gives for SIGN_ALIAS.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.fgfda.android.launcher.R;
import com.quatetix.engine.ShadowNativeInterface;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The weather requests a location change sends carry a signature the whitebox made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SigningTest {

    /**
     * Filled from the server's thread and drained by the test; offer drops a request when 16 are
     * already waiting instead of blocking the server.
     */
    private final BlockingQueue<Object[]> mRequests = new ArrayBlockingQueue<>(16);
    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so any request the app makes is recorded, whatever
        // endpoint it targets.
        server.createContext("/", ex -> {
            mRequests.offer(new Object[] {ex.getRequestURI(), ex.getRequestHeaders()});
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        // Set before the activity is built, so the app reads the loopback address from the start.
        System.setProperty("launcher.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Gives the device the ANDROID_ID that the x-cid header is compared with below.
        StartApp.deviceId(app);
        com.meldeza.android.welink.control.GlobalConfig.isSendUDP = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.clearProperty("launcher.server");
        server.stop(0);
        // Clears the static manager instance so the next test does not reuse the one built against
        // this test's server.
        java.lang.reflect.Field f = com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager.class
                .getDeclaredField("mWeatherManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void locationChangeSendsSignedWeatherRequest() throws Exception {
        MainActivity activity = controller.get();
        // Agrees to the disclaimer the home page shows on a first start, before any location is
        // fed.
        activity.getPageObjByPos(1).getView().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Location loc = new Location("network");
        loc.setLongitude(116.40);
        loc.setLatitude(39.90);
        Bundle extras = new Bundle();
        extras.putString("city", "北京市");
        loc.setExtras(extras);
        activity.onLocationChanged(loc);

        Object[] req = null;
        // Waits up to 10 s of wall-clock time, advancing the looper 50 ms per round so the app's
        // posted work and callbacks run.
        for (long end = System.currentTimeMillis() + 10000; req == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Object[] r = mRequests.poll(50, TimeUnit.MILLISECONDS);
            // Requests without x-sign are read and dropped, so only a signed request ends the
            // wait.
            if (r != null && ((Headers) r[1]).getFirst("x-sign") != null) {
                req = r;
            }
        }
        assertNotNull("no signed request reached the server", req);
        URI uri = (URI) req[0];
        Headers headers = (Headers) req[1];
        // The longitude 116.40 is expected to appear in the query as 116.4.
        assertTrue(uri.getRawQuery(), uri.getRawQuery().contains("lng=116.4"));
        assertEquals("5f2c8e1a9b3d4076", headers.getFirst("x-cid"));
        // What a server checks: the x- headers and the lowercased query, sorted, SHA-256 hex, RSA.
        Map<String, String> signed = new TreeMap<>();
        // TreeMap keeps keys in sorted order, which fixes the order of the joined string whatever
        // order the headers arrive in.
        for (String k : new String[] {"x-apikey", "x-v", "x-cid", "x-ts"}) {
            signed.put(k, headers.getFirst(k));
        }
        // Query pairs are lowercased and merged into the same map; a query key equal to a header
        // name would replace that header's value.
        for (String kv : uri.getRawQuery().toLowerCase().split("&")) {
            String[] p = kv.split("=");
            signed.put(p[0], p[1]);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        // Two lowercase hex digits per byte give a 64-character string; that text, not the raw
        // digest, is what was signed.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(query.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // SHA256withRSA hashes the hex text again before checking the decoded x-sign bytes against
        // it.
        verifier.initVerify(ShadowNativeInterface.publicKey("SIGN_ALIAS"));
        verifier.update(hex.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(headers.getFirst("x-sign"))));
    }
}
