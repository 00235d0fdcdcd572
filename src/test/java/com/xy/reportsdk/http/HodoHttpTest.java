/*
 * Robolectric tests of a HodoHttp request queue over real connections: to BackEnd's init route, to
 * a com.sun.net.httpserver server on a free local port, and to a raw socket that cuts its reply.
 * fetch adds a request and keeps idling the main looper until the listener records something. got
 * stores the response, or "off main" when it ran on another thread, so each equality check also
 * proves main-looper delivery. Error listeners are got as well, so a failure arrives as the
 * HodoError itself.
 */
package com.xy.reportsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackEnd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.reportsdk.http.toolbox.HodoHttp;
import com.xy.reportsdk.http.toolbox.JsonObjectRequest;
import com.xy.reportsdk.http.toolbox.StringRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HodoHttpTest {
    private final RequestQueue queue = HodoHttp.newRequestQueue(RuntimeEnvironment.getApplication());
    private final List<Object> got = new ArrayList<>();
    private int notModified;

    private void got(Object response) {
        got.add(Looper.myLooper() == Looper.getMainLooper() ? response : "off main");
    }

    /** Adds the request; returns what its listener got, "off main" if not on the main looper. */
    private Object fetch(Request<?> request) throws Exception {
        int n = got.size();
        queue.add(request);
        // Up to 500 rounds of idling and 20 ms sleeps; main-looper delivery needs the idling under
        // Robolectric, and if nothing arrives got.get(n) throws.
        for (int i = 0; i < 500 && got.size() == n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got.get(n);
    }

    @Test
    public void stringAndJsonRequestsDeliverOnMainLooper() throws Exception {
        BackEnd.start();
        String url = "http://api.sdk.example/index.php?r=sdk/init&game_id=g1&package_id=p1";
        // The JSON request has a null body; code 1 in the init answer shows it was parsed to a
        // JSONObject.
        assertEquals(1, ((JSONObject) fetch(new JsonObjectRequest(url, null, this::got, null))).getInt("code"));
        assertEquals("success", new JSONObject((String) fetch(new StringRequest(0, url, this::got, null))).getString("message"));
    }

    @Test
    public void notModifiedGivesCachedBodyAndRedirectIsFollowed() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/etag", ex -> {
            // The second fetch sends back the ETag v1; the 304 with no body must give the body
            // cached from the first fetch, and notModified reaching 1 shows that fetch did go to
            // the server.
            if ("v1".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                notModified++;
                ex.sendResponseHeaders(304, -1);
                ex.close();
            } else {
                ex.getResponseHeaders().set("ETag", "v1");
                send(ex, "cached body");
            }
        });
        server.createContext("/old", ex -> {
            // A 302 to /new, whose body the queue must reach.
            ex.getResponseHeaders().set("Location", base + "/new");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/new", ex -> send(ex, "moved"));
        server.start();
        try {
            String etag = base + "/etag";
            assertEquals("cached body", fetch(new StringRequest(0, etag, this::got, null)));
            assertEquals("cached body", fetch(new StringRequest(0, etag, this::got, null)));
            assertEquals(1, notModified);
            assertEquals("moved", fetch(new StringRequest(0, base + "/old", this::got, null)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void missingPagesAndCutBodiesAreErrors() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing", ex -> {
            byte[] page = "no such page".getBytes("UTF-8");
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        // each try gets the head and one chunk of a body, then the connection drops
        final ServerSocket cut = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = cut.accept()) {
                        // Reads the request once, writes a head and a single 5-byte chunk with no
                        // final chunk, and closing the socket cuts the body; closing cut in the
                        // finally block makes accept throw and ends the loop.
                        socket.getInputStream().read(new byte[4096]);
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes("UTF-8"));
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        try {
            String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
            assertTrue(fetch(new StringRequest(0, missing, this::got, this::got)) instanceof HodoError);
            assertTrue(fetch(new StringRequest(0, "http://127.0.0.1:" + cut.getLocalPort() + "/", this::got, this::got)) instanceof HodoError);
        } finally {
            server.stop(0);
            cut.close();
        }
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
