/*
 * Checks UpushHttpApi against a local HttpServer that is created for each test. Its catch-all
 * handler records "METHOD URI X-Tag" for every request it handles. It answers /json with a fixed
 * JSON object and any other path with the plain text hello. Async calls go through answer(), which
 * blocks until the callback hands over an object, while sync calls are checked directly. The seen
 * list then shows which requests reached the server and in what order.
 */
package com.elvano.push.util;

import static com.elvano.push.util.UpushHttpApi.UpushHttpMethod.GET;
import static com.elvano.push.util.UpushHttpApi.UpushHttpMethod.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UpushHttpApiTest {

    private HttpServer server;
    private String live;
    private String dead;
    /** "METHOD path X-Tag" of each request the server got. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() below; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // A missing X-Tag header makes getFirst return null, which the concatenation writes as
            // the text null, as the second test expects.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Tag"));
            // Only the exact path /json gets JSON; /text gets hello, which the client cannot
            // parse.
            byte[] body = (ex.getRequestURI().getPath().equals("/json") ? "{\"status\":0,\"gates\":[\"a:1\",\"b:2\"]}"
                    : "hello").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        live = "http://localhost:" + server.getAddress().getPort() + "/json";
        // Closing the socket at the end of the try frees its port, so dead names a port that
        // nothing in this test listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = "http://localhost:" + closed.getLocalPort() + "/json";
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The async answer, which arrives on a background thread. */
    private static JSONObject answer(Consumer<IHttpRequestJsonCallBack> send) throws Exception {
        // Capacity 2 leaves room for a second, unexpected delivery, because add throws
        // IllegalStateException on a full queue.
        BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<>(2);
        send.accept(answers::add);
        // The bounded poll returns null on timeout, so a callback that never comes fails the
        // assertion instead of hanging the run.
        JSONObject got = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        return got;
    }

    @Test
    public void jsonBodyComesBackAsItIs() throws Exception {
        UpushHttpApi api = new UpushHttpApi();
        JSONObject got = answer(cb -> api.send(POST, live, Map.of("X-Tag", "t1"), null, cb));
        assertEquals("0 [\"a:1\",\"b:2\"]", got.get("status") + " " + got.get("gates"));
        got = api.sendSync(GET, live, Map.of("X-Tag", "t2"), null);
        assertEquals("0 [\"a:1\",\"b:2\"]", got.get("status") + " " + got.get("gates"));
        // The overload without a body argument still sends the headers, as t3 in seen shows.
        api.sendSync(GET, live, Map.of("X-Tag", "t3"));
        assertEquals(List.of("POST /json t1", "GET /json t2", "GET /json t3"), seen);
    }

    @Test
    public void badBodyUnreachableUrlAndRetryToTheNextUrl() throws Exception {
        UpushHttpApi api = new UpushHttpApi();
        // The hello body is not JSON, which the API reports as status -100; the refused connection
        // below gives -101, both async and sync.
        assertEquals(-100, answer(cb -> api.send(GET, live.replace("json", "text"), null, cb)).getInt("status"));
        assertEquals(-101, answer(cb -> api.send(GET, dead, null, cb)).getInt("status"));
        assertEquals(-101, api.sendSync(GET, dead, null).getInt("status"));
        String[] urls = { dead, live };
        // The first URL refuses the connection, so status 0 shows the call moved on to the second
        // URL; refused attempts never reach the handler and so are absent from seen.
        assertEquals(0, answer(cb -> api.send(GET, urls, null, cb)).getInt("status"));
        assertEquals(0, api.sendSync(GET, urls, null).getInt("status"));
        assertEquals(List.of("GET /text null", "GET /json null", "GET /json null"), seen);
    }

    @Test
    public void cancelledRequestAnswersNothing() throws Exception {
        // arrived tells the test the request is inside the handler, so the cancel lands
        // mid-request; reply holds the answer back until after cancelHttp.
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch reply = new CountDownLatch(1);
        // Registered after start; the longer prefix /slow wins over /, so these requests are not
        // added to seen.
        server.createContext("/slow", ex -> {
            arrived.countDown();
            try {
                // The wait is bounded and its result ignored, so the handler still answers if it
                // is never released.
                reply.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            byte[] body = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        UpushHttpApi api = new UpushHttpApi();
        BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<>(2);
        api.send(GET, live.replace("json", "slow"), null, answers::add);
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        api.cancelHttp();
        reply.countDown();
        // After the cancel, no callback may arrive at all, not even a failure status; the test
        // allows two seconds for one to show up.
        assertNull(answers.poll(2, TimeUnit.SECONDS));
    }
}
