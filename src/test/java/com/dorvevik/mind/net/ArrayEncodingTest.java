package com.dorvevik.mind.net;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The two clients send arrays differently: OkHttp repeats the key, Volley joins the values. A call
 * posted with a tag is cancelled by that tag. The disk cache's calls leave no file open. An empty or cut-off answer,
 * a download answered with an error status or cut off, and a picture that cannot be written for upload, are errors.
 * Each picture for upload gets a file of its own. */
public class ArrayEncodingTest extends AppTest {

    @Test
    public void okHttpRepeatsTheKeyAndVolleyJoinsTheValues() throws Exception {
        final Map<String, String> bodies = new ConcurrentHashMap<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bodies.put(exchange.getRequestURI().getPath(), URLDecoder.decode(out.toString("UTF-8"), "UTF-8"));
            byte[] answer = "{\"status\":200,\"msg\":\"\",\"data\":{}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        String saved = ApiConfig.getBaseUrl();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        try {
            Map<String, Object> ids = new HashMap<>();
            ids.put("goods_id", new int[]{1, 2});
            ApiClient.postParams(app(), "v1/a", false, "a", ids, new RequestCallback() {
                public void requestSuccess(JSONObject json) {
                }

                public void requestError(RequestError error) {
                }
            });
            Map<String, Object> coupons = new HashMap<>();
            coupons.put("coupon_id", new int[]{3, 15});
            RequestManager.postArray(app(), "v1/b", false, "b", coupons, new RequestListener() {
                public void requestSuccess(JSONObject response) {
                }

                public void requestError(VolleyError error) {
                }
            });
            for (int i = 0; i < 100 && bodies.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals("goods_id=1&goods_id=2", bodies.get("/v1/a"));
            assertEquals("coupon_id=3,15", bodies.get("/v1/b"));
        } finally {
            ApiConfig.setBaseUrl(saved);
            http.stop(0);
        }
    }

    @Test
    public void cancelRequestsCancelsTheCallPostedWithThatTag() throws Exception {
        final CountDownLatch taken = new CountDownLatch(1);
        final CountDownLatch hold = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            taken.countDown();
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            byte[] answer = "{\"status\":200,\"msg\":\"\",\"data\":{}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        String saved = ApiConfig.getBaseUrl();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        final List<String> results = new CopyOnWriteArrayList<>();
        try {
            ApiClient.get(app(), "v1/c", false, "screen", recording(results));
            taken.await(5, TimeUnit.SECONDS);
            ApiClient.cancelRequests("screen");
            hold.countDown();
            awaitResults(results, 1);
            assertEquals("[error]", results.toString());
        } finally {
            hold.countDown();
            ApiConfig.setBaseUrl(saved);
            http.stop(0);
        }
    }

    @Test
    public void diskCacheCallsLeaveNoFileOfTheCacheOpen() throws Exception {
        File dir = app().getExternalCacheDir();
        List<String> before = openUnder(dir);
        String url = ApiClient.buildUrl("v1/nothing/cached");
        DiskCache.removeCache(app(), url);
        DiskCache.readCacheString(url, app());
        assertEquals(null, DiskCache.getCachedStream(url, app()));
        assertEquals(before, openUnder(dir));
    }

    @Test
    public void readingACachedAnswerLeavesItsFilesClosed() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        ApiClient.get(app(), "v1/layout/index", true, "home", recording(results));
        awaitResults(results, 1);
        File dir = app().getExternalCacheDir();
        List<String> before = openUnder(dir);
        String layout = DiskCache.readCacheString(ApiClient.buildUrl("v1/layout/index"), app());
        assertEquals(200, new JSONObject(layout).getInt("status"));
        assertEquals(before, openUnder(dir));
    }

    @Test
    public void anEmptyOrCutOffAnswerIsAnError() throws Exception {
        HttpServer http = answering(200, "");
        http.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write("{\"status\"".getBytes("UTF-8"));
            exchange.getHttpContext().getServer().stop(0);
        });
        final List<String> results = new CopyOnWriteArrayList<>();
        RequestCallback callback = recording(results);
        try {
            ApiClient.postWithUrl(app(), "", false, "screen", null, url(http), callback);
            awaitResults(results, 1);
            assertEquals("[error]", results.toString());
            ApiClient.postWithUrl(app(), "", false, "screen", null, url(http) + "cut", callback);
            awaitResults(results, 2);
            assertEquals("[error, error]", results.toString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aDownloadAnsweredWithAnErrorStatusOrCutOffIsAnError() throws Exception {
        HttpServer http = answering(404, "<html>Not Found</html>");
        http.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getHttpContext().getServer().stop(0);
        });
        final List<String> results = new CopyOnWriteArrayList<>();
        RequestCallback callback = recording(results);
        try {
            ApiClient.download(url(http) + "giftapp.apk", callback, (downloaded, total, done) -> { });
            awaitResults(results, 1);
            assertEquals("[error]", results.toString());
            assertEquals(false, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "giftapp.apk").exists());
            ApiClient.download(url(http) + "cut", callback, (downloaded, total, done) -> { });
            awaitResults(results, 2);
            assertEquals("[error, error]", results.toString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aPictureThatCannotBeWrittenForUploadIsAnError() throws Exception {
        File folder = new File((String) ReflectionHelpers.getStaticField(ApiClient.class, "imageDir"));
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        final List<String> results = new CopyOnWriteArrayList<>();
        try {
            ApiClient.saveAndUploadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new HashMap<>(), recording(results));
            awaitResults(results, 1);
            assertEquals("[error]", results.toString());
        } finally {
            folder.delete();
        }
    }

    @Test
    public void aSecondPictureForUploadIsWrittenBesideTheFirst() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        Thread uploads = new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                ApiClient.saveAndUploadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new HashMap<>(), recording(results));
            }
        });
        uploads.setDaemon(true);
        uploads.start();
        uploads.join(5000);
        assertFalse("the second picture found no free name", uploads.isAlive());
        awaitResults(results, 2);
        assertEquals(2, results.size());
    }

    /** A callback that adds "success" or "error" to the list as it is answered. */
    private static RequestCallback recording(final List<String> results) {
        return new RequestCallback() {
            public void requestSuccess(JSONObject json) {
                results.add("success");
            }

            public void requestError(RequestError error) {
                results.add("error");
            }
        };
    }

    /** Runs the main looper until the list holds that many answers, for about two seconds at most. */
    private static void awaitResults(List<String> results, int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** A started server on a free port that answers every request with the status and body. */
    private static HttpServer answering(int status, String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] answer = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        return http;
    }

    private static String url(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The files under the folder that this process holds open. */
    private static List<String> openUnder(File dir) throws IOException {
        List<String> open = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String file = Files.readSymbolicLink(fd.toPath()).toString();
                if (file.startsWith(dir.getCanonicalPath())) {
                    open.add(file);
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }
}
