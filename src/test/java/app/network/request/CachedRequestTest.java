/*
 * Robolectric tests of CachedRequest and RequestCache against an HttpServer on a free loopback
 * port. The server records each request and answers by path: /fail with 500, /bad with a non-JSON
 * 200, /file with a fixed 4096-byte body, and any other path with a JSON message. Network answers
 * are delivered on the main looper, so tests run it through await or idle before checking what was
 * reported. The recorded request list tells whether an answer came from the server or from a
 * cache.
 */
package app.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.talrator.freegames.model.MessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CachedRequestTest {

    /**
     * Filled with bytes 0 to 255 repeating, so index 256 holds (byte) 256, which is 0; the saved
     * file is compared with it byte for byte.
     */
    private static final byte[] FILE_BODY = new byte[4096];

    private HttpServer server;
    private String root;
    private Context context;
    /** "METHOD path?query body" of every request the server got. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < FILE_BODY.length; i++) FILE_BODY[i] = (byte) i;
        // Port 0 lets the system choose a free port; root is then built from the chosen port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before answering so the form params of a POST appear in the
            // recorded line.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // getRequestURI keeps the query, so a GET records as GET /user?name=bob followed by an
            // empty body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            int code = 200;
            byte[] answer;
            if (path.equals("/fail")) {
                code = 500;
                answer = "boom".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/bad")) {
                answer = "not json".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/file")) {
                answer = FILE_BODY;
            } else {
                answer = "{\"message\":\"hello\"}".getBytes(StandardCharsets.UTF_8);
            }
            // The length is the exact body size; the 500 answer still carries its body.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper (where android-async-http delivers) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit, so a missing callback fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the server thread time to answer before the looper runs again.
            Thread.sleep(10);
        }
    }

    /** Everything one request reports. */
    private static class Outcome {
        /**
         * CopyOnWriteArrayList tolerates callbacks adding entries while assertions read.
         */
        final List<MessageResponse> models = new CopyOnWriteArrayList<>();
        final List<String> results = new CopyOnWriteArrayList<>();
    }

    private CachedRequest<MessageResponse> request(CacheMode mode, Outcome outcome) {
        CachedRequest<MessageResponse> request = new CachedRequest<>(context, mode);
        // Parsed models are collected as they arrive; results are kept as text such as true 200.
        request.withConverter(MessageResponse.class, model -> outcome.models.add(model));
        request.withResultListener((success, code) -> outcome.results.add(success + " " + code));
        return request;
    }

    @Test
    public void getSendsParamsInUrlAndPostSendsFormParams() throws Exception {
        Outcome get = new Outcome();
        request(CacheMode.NO_CACHE, get).addParam("name", "bob").load(root + "user");
        await(() -> !get.results.isEmpty());
        assertEquals("true 200", get.results.get(0));
        assertEquals("hello", get.models.get(0).getMessage());
        // Checked by prefix, because a GET records an empty body after the URI.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /user?name=bob"));

        Outcome post = new Outcome();
        request(CacheMode.POST, post).addParam("name", "ann").load(root + "user");
        await(() -> !post.results.isEmpty());
        assertEquals("hello", post.models.get(0).getMessage());
        // POST puts name=ann in the body, not the URI, so the whole recorded line matches exactly.
        assertEquals("POST /user name=ann", requests.get(1));
    }

    @Test
    public void softCacheAnswersSecondGetFromCache() throws Exception {
        Outcome first = new Outcome();
        request(CacheMode.SOFT_CACHE, first).addParam("id", 1).load(root + "config");
        await(() -> !first.results.isEmpty());
        // The first SOFT_CACHE load reaches the server and leaves an answer for the same URL and
        // params.
        assertEquals(1, requests.size());

        Outcome second = new Outcome();
        request(CacheMode.SOFT_CACHE, second).addParam("id", 1).load(root + "config");
        // Answered at once from the cache.
        assertEquals("true -1", second.results.get(0));
        // The cached answer reports code -1 and still passes the model to the converter.
        assertEquals("hello", second.models.get(0).getMessage());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first shows that no request follows the cached answer.
        assertEquals(1, requests.size());
    }

    @Test
    public void serverErrorAndBadBodyGiveNoModel() throws Exception {
        Outcome failed = new Outcome();
        request(CacheMode.NO_CACHE, failed).load(root + "fail");
        await(() -> !failed.results.isEmpty());
        // A 500 reports failure with its status, and the converter never runs.
        assertEquals("false 500", failed.results.get(0));
        assertTrue(failed.models.isEmpty());

        Outcome bad = new Outcome();
        request(CacheMode.NO_CACHE, bad).load(root + "bad");
        await(() -> !bad.results.isEmpty());
        // A 200 whose body does not parse still reports success, but no model reaches the
        // converter.
        assertEquals("true 200", bad.results.get(0));
        assertTrue(bad.models.isEmpty());
    }

    @Test
    public void downloadFileSavesBodyOnceAndThenAnswersFromTheFile() throws Exception {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<File> completed = new CopyOnWriteArrayList<>();
        List<Boolean> existed = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(int percent, long totalSize, long downloadedSize) {
                progress.add(percent);
            }

            @Override
            public void onComplete(File file, boolean fromCache) {
                completed.add(file);
                existed.add(fromCache);
            }
        };
        String url = root + "file";

        new CachedRequest<>(context, CacheMode.DOWNLOAD).downloadFile(url, url, listener);
        await(() -> !completed.isEmpty());
        assertNotNull(completed.get(0));
        // The first download comes from the network, so fromCache is false.
        assertFalse(existed.get(0));
        assertArrayEquals(FILE_BODY, Files.readAllBytes(completed.get(0).toPath()));
        // The last progress report is 100 once the whole body is in.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(1, requests.size());

        // The second download of the same URL reports at once, with no looper run, from the saved
        // file.
        new CachedRequest<>(context, CacheMode.DOWNLOAD).downloadFile(url, url, listener);
        assertEquals(2, completed.size());
        assertTrue(existed.get(1));
        // The same File is returned both times.
        assertEquals(completed.get(0), completed.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.size());
    }

    @Test
    public void failedDownloadLeavesNoFileAndIsTriedAgain() throws Exception {
        List<File> completed = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(int percent, long totalSize, long downloadedSize) {
            }

            @Override
            public void onComplete(File file, boolean fromCache) {
                completed.add(file);
            }
        };
        String url = root + "fail";
        new CachedRequest<>(context, CacheMode.DOWNLOAD).downloadFile(url, url, listener);
        await(() -> completed.size() == 1);
        new CachedRequest<>(context, CacheMode.DOWNLOAD).downloadFile(url, url, listener);
        await(() -> completed.size() == 2);
        // A failed download completes with a null file.
        assertNull(completed.get(1));
        // Two server hits show the 500 body was not kept as a download.
        assertEquals(2, requests.size());
    }

    @Test
    public void delayedSaveKeepsTheKeyOfItsUrl() {
        CachedRequest<MessageResponse> request = new CachedRequest<>(context, CacheMode.HARD_CACHE);
        request.setUrl(root + "a");
        request.saveCacheDelayed(120L, "body of a");
        // The URL changes after the delayed save was scheduled for a.
        request.setUrl(root + "b");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run, b has nothing, while switching back to a finds the body.
        assertNull(request.readCache());
        request.setUrl(root + "a");
        assertEquals("body of a", request.readCache());
    }

    @Test
    public void expiredEntriesAreNotServed() {
        RequestCache old = new RequestCache(context);
        ReflectionHelpers.setField(old, "startTime", System.currentTimeMillis() - 120_000L); // made two minutes ago
        old.setKey("k");
        // A start two minutes back against a one-minute timeout: 120000 ms is past 60000 ms, so
        // the entry is already expired when written.
        old.setTimeoutMinutes(1L);
        old.put("v");
        RequestCache fresh = new RequestCache(context);
        fresh.setKey("k");
        // A second instance with the same key also gets null, so expiry holds across instances.
        assertNull(fresh.getCachedValue());

        old.put("v");
        MemoryCache.clear();
        // Even the writing instance returns null once MemoryCache is cleared.
        assertNull(old.getCachedValue());
    }
}
