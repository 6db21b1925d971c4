// Stand-in of the app's API server (not part of the app): one parsed request (form fields,
// query, multipart parts, token) with the field helpers the handlers use.
package apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** An uploaded file part. */
    public static final class Upload {
        public final String fileName, contentType;
        public final byte[] bytes;
        Upload(String fileName, String contentType, byte[] bytes) { this.fileName = fileName; this.contentType = contentType; this.bytes = bytes; }
    }

    public final String method, path;
    final Map<String, List<String>> fields = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    /** The sender's address (the client's IP). */
    String remote = "";
    /** The body of an application/octet-stream request (the statistics report), else empty. */
    byte[] raw = new byte[0];
    private final Store store;

    Req(String method, String path, Store store) { this.method = method; this.path = path; this.store = store; }

    static Req parse(HttpExchange ex, String path, Store store) throws IOException {
        Req r = new Req(ex.getRequestMethod(), path, store);
        if (ex.getRemoteAddress() != null && ex.getRemoteAddress().getAddress() != null) r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) r.addForm(q);
        byte[] body = ApiServer.readAll(ex.getRequestBody());
        String ct = r.headers.getOrDefault("content-type", "");
        if (ct.toLowerCase().startsWith("multipart/")) r.addMultipart(body, ct);
        else if (ct.toLowerCase().startsWith("application/octet-stream")) r.raw = body;
        else if (body.length > 0) r.addForm(new String(body, StandardCharsets.UTF_8));
        return r;
    }

    void add(String k, String v) {
        if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
        fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void addForm(String s) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(k, v);
        }
    }

    private void addMultipart(byte[] body, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name"), fileName = attr(head, "filename"), type = "application/octet-stream";
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            if (name != null) {
                if (fileName != null) files.put(name, new Upload(fileName, type, data));
                else add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = key + "=\"";
        int i = head.indexOf("; " + k);
        if (i < 0) i = head.indexOf(";" + k);
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1, e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- field helpers ----

    /** The first value of a field, trimmed; "" when absent. */
    public String str(String k) {
        List<String> v = fields.get(k);
        return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
    }

    public boolean has(String k) { return !str(k).isEmpty(); }

    /** A required field: refuses with "请填写<label>" when empty. */
    public String need(String k, String label) {
        String v = str(k);
        if (v.isEmpty()) throw ApiServer.refuse("请填写" + label);
        return v;
    }

    public int intOf(String k, int def) {
        String v = str(k);
        if (v.isEmpty()) return def;
        try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw ApiServer.refuse("参数" + k + "格式错误"); }
    }

    public long longOf(String k, long def) {
        String v = str(k);
        if (v.isEmpty() || "null".equals(v)) return def;
        try { return (long) Double.parseDouble(v); } catch (NumberFormatException e) { throw ApiServer.refuse("参数" + k + "格式错误"); }
    }

    /** All values of a field: repeated keys ("k=1&k=2", "k[]=1") and comma-joined lists ("k=1,2,") alike. */
    public List<String> list(String k) {
        List<String> out = new ArrayList<>();
        List<String> v = fields.get(k);
        if (v != null) for (String one : v) for (String p : one.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    public Upload file(String part) { return files.get(part); }

    public String header(String name) { return headers.get(name.toLowerCase()); }

    /** The session token: form field {@code token}, else header OI-AUTH. */
    public String token() {
        String t = str("token");
        if (t.isEmpty() || "null".equals(t)) t = header("OI-AUTH") == null ? "" : header("OI-AUTH").trim();
        return "null".equals(t) ? "" : t;
    }

    /** The logged-in user; status 400 ("login expired") when the token is missing, unknown or expired. */
    public JsonObject user() {
        JsonObject u = store.userByToken(token());
        if (u == null) throw new ApiServer.ApiError(400, "登录过期,请重新登录!");
        return u;
    }

    public long uid() { return user().get("uid").getAsLong(); }

    /** The user when a token is sent (400 when it is unknown), null when none is sent. */
    public JsonObject optUser() {
        return token().isEmpty() ? null : user();
    }

    public long optUid() { JsonObject u = optUser(); return u == null ? 0 : u.get("uid").getAsLong(); }

    @Override public String toString() { return method + " " + path + " " + fields; }
}
