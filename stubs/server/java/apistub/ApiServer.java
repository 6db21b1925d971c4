// Stand-in of the app's API server (not part of the app): a small HTTP server on 127.0.0.1
// that answers the app's "v1/..." and "v2/..." paths from an in-memory store (see Store).
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API server stand-in. {@code ApiServer.start()} binds a free port on 127.0.0.1;
 * paths are dispatched through a map (path -> handler; a key ending in "*" matches a prefix),
 * so more paths can be added with {@link #register}.
 */
public final class ApiServer {

    /** Status for a refused request (wrong password, wrong code, empty field...). 400 means "login expired". */
    public static final int REFUSED = 300;

    /** A handler returns the envelope's {@code data} (any Gson-serialisable value), a {@link Reply} or a {@link Raw}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A full envelope, for answers other than a plain 200. */
    public static final class Reply {
        final int status; final String msg; final Object data;
        public Reply(int status, String msg, Object data) { this.status = status; this.msg = msg; this.data = data; }
    }

    /** A non-JSON answer (files, H5 pages). */
    public static final class Raw {
        final int code; final String type; final byte[] body;
        public Raw(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /** Thrown by handlers to refuse a request; the message is shown by the app. */
    public static final class ApiError extends RuntimeException {
        final int status;
        public ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    public static ApiError refuse(String msg) { return new ApiError(REFUSED, msg); }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String base;
    /** Calls seen, in order ("POST v1/login"), for tests that want to know what the app asked. */
    private final List<String> calls = new ArrayList<>();
    /** Requests taken and not yet answered. */
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base);
        AccountHandlers.register(this, store);
        CatalogHandlers.register(this, store);
        ShopHandlers.register(this, store);
        SocialHandlers.register(this, store);
        AHandlers.register(this, store);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "apistub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ApiServer start() {
        try {
            ApiServer s = new ApiServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** "http://127.0.0.1:&lt;port&gt;/" (trailing slash; app paths are relative like "v1/sms"). */
    public String baseUrl() { return base; }

    public Store store() { return store; }

    /** The last SMS code "sent" to this phone number, or null. */
    public String smsCode(String phone) { return store.smsCode(phone); }

    /** Marks an order paid, as the payment provider's callback would (only a test's own call does this). */
    public boolean setPaid(String orderId) { return store.setPaid(Long.parseLong(orderId.trim())); }

    public boolean setPaid(long orderId) { return store.setPaid(orderId); }

    /** Moves a paid order on: to ship -> shipped -> done (what the shop's back office does). */
    public boolean advanceOrder(long orderId) { return store.advanceOrder(orderId); }

    /** Makes a token unknown, as when a session expires. */
    public void expireToken(String token) { store.expireToken(token); }

    /** Requests being answered right now. */
    public int busy() { return busy.get(); }

    /** Paths asked so far, as "METHOD path". */
    public List<String> calls() { synchronized (calls) { return new ArrayList<>(calls); } }

    /** Adds (or replaces) a path; a path ending in "*" matches every path with that prefix. */
    public void register(String path, Handler h) {
        if (path.endsWith("*")) prefixes.put(path.substring(0, path.length() - 1), h);
        else exact.put(path, h);
    }

    Handler find(String path) {
        Handler h = exact.get(path);
        if (h == null && path.endsWith("/")) h = exact.get(path.substring(0, path.length() - 1));
        if (h != null) return h;
        String best = null;
        for (String p : prefixes.keySet()) if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        return best == null ? null : prefixes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            path = URLDecoder.decode(path, "UTF-8");
            synchronized (calls) { calls.add(ex.getRequestMethod() + " " + path); }
            Req req = Req.parse(ex, path, store);
            Handler h = find(path);
            Object out;
            if (h == null) {
                out = new Raw(404, "application/json;charset=utf-8",
                        envelope(404, "接口不存在: " + path, null).getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    synchronized (store) {   // one request at a time; the answer is serialised before the next write
                        Object res = h.handle(req);
                        if (res instanceof Raw) out = res;
                        else if (res instanceof Reply) {
                            Reply rp = (Reply) res;
                            out = envelope(rp.status, rp.msg, rp.data == null && rp.status == 200 ? new JsonObject() : rp.data);
                        }
                        else out = envelope(200, "成功", res == null ? new JsonObject() : res);
                    }
                } catch (ApiError e) {
                    out = envelope(e.status, e.getMessage(), null);
                } catch (NumberFormatException e) {
                    out = envelope(REFUSED, "参数格式错误", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    out = envelope(500, "服务器开小差了,请稍后再试", null);
                }
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                ex.getResponseHeaders().set("Content-Type", raw.type);
                send(ex, raw.code, raw.body);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                send(ex, 200, ((String) out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
            busy.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static String envelope(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg == null ? "" : msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    /** Starts the server alone and prints its base URL (for trying it by hand). */
    public static void main(String[] args) throws Exception {
        ApiServer s = start();
        System.out.println("API stand-in at " + s.baseUrl());
        Thread.currentThread().join();
    }

    /** Ordered map helper for building answers: {@code map("a", 1, "b", "x")}. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
