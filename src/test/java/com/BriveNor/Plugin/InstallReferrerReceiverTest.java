/*
 * Checks that an INSTALL_REFERRER broadcast, routed through the app manifest under Robolectric,
 * reports the referrer's kp to a conversion tracker only when utm_source is kimia and a kp is
 * present. A local HTTP server stands in for the tracker, and the JVM HTTP proxy properties point
 * at it, so each reported kp lands decoded in a queue. Tests deliver broadcasts, then poll that
 * queue with a timeout, since reporting can finish after delivery returns.
 */
package com.BriveNor.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Delivers the broadcast through the manifest; a tracker on a free port records each kp. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private final BlockingQueue<String> kps = new LinkedBlockingQueue<>();
    private HttpServer tracker;

    @Before
    public void startTracker() throws Exception {
        // Port 0 makes the OS pick a free port, read back later for the proxy setting.
        tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/conversion_get/pixel.jpg", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Everything after the first "kp=" is decoded, so a kp holding & or = stays whole, as
            // the second kimia case expects.
            kps.add(URLDecoder.decode(query.substring(query.indexOf("kp=") + 3), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        tracker.start();
        // Routes plain-http requests in this JVM to the local tracker instead of the real host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(tracker.getAddress().getPort()));
    }

    @After
    public void stopTracker() {
        tracker.stop(0);
        // Cleared so later tests in the same JVM are not proxied to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void deliver(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Running queued main-looper work ensures onReceive has run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextKp() throws InterruptedException {
        // Yields null after ten seconds with nothing sent, which fails the caller's assertion.
        return kps.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void kimiaReferrerSendsItsWholeKp() throws Exception {
        deliver("utm_source=kimia&kp=abc");
        assertEquals("abc", nextKp());

        deliver("utm_source=kimia&kp=a b=c&d");
        assertEquals("a b=c&d", nextKp());
    }

    @Test
    public void otherReferrersSendNothing() throws Exception {
        deliver("utm_source=other&kp=abc");
        deliver("utm_source=kimia");
        deliver("utm_source=kimia=abc");
        deliver(null);

        // SendKP runs one task at a time, so anything sent above would arrive before this.
        deliver("utm_source=kimia&kp=last");
        assertEquals("last", nextKp());
        assertNull(kps.poll());
    }
}
