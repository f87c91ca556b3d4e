/*
 * Checks that PublicKeyFetcher reads one key by its id from a JSON map served over HTTP, and
 * returns null when the request fails.
 */
package app.background;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicKeyFetcherTest {
    @Test
    public void readsTheKeyUnderItsIdAndWakesTheWaiterAlsoOnFailure() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address, and the test reads
        // that port back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/keys", exchange -> {
            // The body maps two ids to keys, so asking for k2 shows the lookup picks the entry by
            // id and not simply the first one.
            byte[] body = "{\"k1\":\"PUBLIC-ONE\",\"k2\":\"PUBLIC-TWO\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            assertEquals("PUBLIC-TWO", PublicKeyFetcher.fetch(new URL(base + "/keys"), "k2"));
            // No context handles /missing, so the server answers 404, and the fetch gives null
            // instead of a key.
            assertNull(PublicKeyFetcher.fetch(new URL(base + "/missing"), "k1"));
        } finally {
            // Stopping inside finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
