package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST server (dev.test-server.example) and its file host (apitest.example)
 * on one port. Every answer comes from the in-memory {@link Store}; reference lists come from the
 * JSON files under resources/server/.
 *
 * Routing: the app builds its URLs as PREFIX + path (PREFIX / PREFIX_V2 end in an API path that
 * the stand-in does not need to know), so the router tries the request path from its first
 * segment on and drops leading segments until a route matches.
 */
public class StubServer {

    public static final String FILE_HOST = "http://apitest.example/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer running;

    final HttpServer http;
    final Store store = new Store();
    final Ref ref = new Ref();
    final Views views = new Views(this);
    final List<Route> routes = new ArrayList<>();
    private volatile String audit = System.getProperty("stub.audit", "approve");

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 64);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AccountRoutes.register(this);
        SeekerRoutes.register(this);
        JobRoutes.register(this);
        CompanyRoutes.register(this);
        MiscRoutes.register(this);
        http.start();
    }

    /** Starts the stand-in on the port, or returns the one already running in this JVM. */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            running = new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        log("stub server listening on port " + running.port());
        try {
            // the chat server stand-in (XMPP, STARTTLS) shares this store
            server.xmpp.XmppServer.start(Integer.getInteger("stub.xmppPort", 5222), running);
        } catch (RuntimeException e) {
            log("xmpp server not started: " + e.getMessage());
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.xmpp.XmppServer.stopRunning();
            http.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    /** The last SMS code made for the mobile (login, change-mobile or reset), or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSms.get(mobile);
    }

    /** The feedback sent so far, as a JSON array. */
    public String feedback() {
        synchronized (store) {
            return GSON.toJson(store.feedback);
        }
    }

    /** The push registrations (device/register) so far, as a JSON array. */
    public String devices() {
        synchronized (store) {
            return GSON.toJson(store.devices);
        }
    }

    /** A system notice from staff to the account's seeker (1) or recruiter (2) side. */
    public void notice(String uuid, int role, String title, String content) {
        synchronized (store) {
            store.notify(store.account(uuid), role, title, content);
        }
    }

    /** Company audit decision: "approve", "reject" or "pending" (stays under review). */
    public void setAudit(String mode) {
        audit = mode;
    }

    public String audit() {
        return audit == null ? "approve" : audit;
    }

    public Store store() {
        return store;
    }

    /**
     * For the chat stand-in: keeps an interview that travelled in a chat message (the
     * chat_interview JSON) and answers it as stored, with its id.
     */
    public String putInterview(String interviewJson) {
        synchronized (store) {
            return GSON.toJson(MiscRoutes.putInterview(store, interviewJson));
        }
    }

    /** For the chat stand-in: the seeker sent an attachment resume for the position. */
    public void resumeDelivered(String userUuid, int positionId) {
        synchronized (store) {
            Store.Account a = store.accounts.get(userUuid);
            if (a != null) {
                a.deliveredPositions.add(positionId);
            }
        }
    }

    /** For the chat stand-in: is this the token of the account. */
    public boolean checkToken(String uuid, String token) {
        synchronized (store) {
            return store.checkToken(uuid, token);
        }
    }

    // ---------------------------------------------------------------- for the chat stand-in (server.xmpp)

    /**
     * A seeker and a recruiter start (or move on) their conversation, as REST POST
     * {user|recruiter}/{uuid}/conversation does: one conversation per pair, un-deleted on both
     * sides. Returns {createdTime, 1 if it was created now else 0}, or null for an unknown account.
     */
    public long[] chatOpenConversation(String userUuid, String recruiterUuid, int positionId, boolean userStarted) {
        synchronized (store) {
            if (!store.accounts.containsKey(userUuid) || !store.accounts.containsKey(recruiterUuid)
                    || userUuid.equals(recruiterUuid)) {
                return null;
            }
            long now = System.currentTimeMillis();
            JsonObject c = chatConv(userUuid, recruiterUuid);
            boolean created = c == null;
            if (created) {
                c = Json.obj("id", String.valueOf(store.id()), "_user", userUuid, "_recruiter", recruiterUuid,
                        "sponsor", userStarted ? 1 : 2, "createdTime", now, "status", 1);
                store.conversations.put(Json.s(c, "id"), c);
                if (store.positions.containsKey(positionId)) {
                    store.stats(positionId)[0]++;
                }
            }
            if (positionId != 0) {
                Json.put(c, "positionId", positionId);
            }
            Json.put(c, "updatedTime", now);
            c.remove("_userDeleted");
            c.remove("_recruiterDeleted");
            return new long[]{c.get("createdTime").getAsLong(), created ? 1 : 0};
        }
    }

    /** The stored conversation of a seeker and a recruiter as JSON (positionId, sponsor, createdTime...), or null. */
    public String chatConversation(String userUuid, String recruiterUuid) {
        synchronized (store) {
            JsonObject c = chatConv(userUuid, recruiterUuid);
            return c == null ? null : GSON.toJson(c);
        }
    }

    /** One side deletes (chat_delete) or gets back (conv_recover) the conversation in its own list. */
    public void chatSetDeleted(String userUuid, String recruiterUuid, boolean seekerSide, boolean deleted) {
        synchronized (store) {
            JsonObject c = chatConv(userUuid, recruiterUuid);
            if (c != null) {
                String k = seekerSide ? "_userDeleted" : "_recruiterDeleted";
                if (deleted) {
                    Json.put(c, k, true);
                } else {
                    c.remove(k);
                }
            }
        }
    }

    /** Phone (101) or WeChat (201) exchanged in the chat: the conversation shows them from now on. */
    public void chatExchanged(String userUuid, String recruiterUuid, int code) {
        synchronized (store) {
            JsonObject c = chatConv(userUuid, recruiterUuid);
            if (c != null) {
                Json.put(c, code == 101 ? "_phone" : "_wechat", true);
            }
        }
    }

    /** One side's conversation status (0..3) as the chat moves it; the REST views read it. */
    public void chatSetStatus(String userUuid, String recruiterUuid, boolean seekerSide, int status) {
        synchronized (store) {
            JsonObject c = chatConv(userUuid, recruiterUuid);
            if (c != null) {
                Json.put(c, seekerSide ? "_userStatus" : "_recruiterStatus", status);
            }
        }
    }

    /** A stored interview as JSON, or null. */
    public String interviewJson(int id) {
        synchronized (store) {
            JsonObject i = store.interviews.get(id);
            return i == null ? null : GSON.toJson(MiscRoutes.byClock(i));
        }
    }

    private JsonObject chatConv(String userUuid, String recruiterUuid) {
        for (JsonObject x : store.conversations.values()) {
            if (userUuid.equals(Json.s(x, "_user")) && recruiterUuid.equals(Json.s(x, "_recruiter"))) {
                return x;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
    }

    static final boolean QUIET = Boolean.getBoolean("stub.quiet");

    /** Request log on System.out; -Dstub.quiet=true silences it (the SMS code line always shows). */
    static void log(String s) {
        if (!QUIET) {
            System.out.println("[stub-server] " + s);
        }
    }

    // ---------------------------------------------------------------- routing

    enum Auth { NONE, OPTIONAL, REQUIRED }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        List<String> match(List<String> segs, int from) {
            if (segs.size() - from != parts.length) {
                return null;
            }
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                String s = segs.get(from + i);
                if ("{}".equals(parts[i])) {
                    vars.add(s);
                } else if (!parts[i].equals(s)) {
                    return null;
                }
            }
            return vars;
        }
    }

    void route(String method, String pattern, Auth auth, Handler h) {
        routes.add(new Route(method, pattern, auth, h));
    }

    /** An error: sent with this code as HTTP status and as the envelope's code, with the message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A handler result that is sent with this body code instead of 200 (e.g. 201, 202). */
    static final class Coded {
        final int code;
        final Object data;
        final String message;

        Coded(int code, Object data, String message) {
            this.code = code;
            this.data = data;
            this.message = message;
        }
    }

    /** A raw (non-envelope) answer, for served files. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String hostName = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        try {
            byte[] body = readAll(ex.getRequestBody());
            // files host: apitest.example/<key> (also reachable as /files/<key> on any host)
            if (hostName.startsWith("apitest.")) {
                String key = URLDecoder.decode(rawPath.replaceFirst("^/+", ""), "UTF-8");
                send(ex, key.startsWith("resource/") && !store.files.containsKey(key)
                        ? new Raw(200, "image/png", MiscRoutes.pngBytes()) : serveFile(key));
                return;
            }
            List<String> segs = new ArrayList<>();
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            if (segs.size() >= 2 && "stub-files".equals(segs.get(0))) {
                send(ex, serveFile(String.join("/", segs.subList(1, segs.size()))));
                return;
            }
            for (int from = 0; from < segs.size(); from++) {
                // of the routes that match here, the one with the fewest path variables wins
                Route rt = null;
                List<String> vars = null;
                for (Route cand : routes) {
                    List<String> v = cand.method.equals(method) ? cand.match(segs, from) : null;
                    if (v != null && (vars == null || v.size() < vars.size())) {
                        rt = cand;
                        vars = v;
                    }
                }
                if (rt != null) {
                    Req r = new Req(this, method, vars, ex, body);
                    log(method + " " + ex.getRequestURI() + (body.length > 0 && body.length < 2000
                            && !r.isMultipart() ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                    send(ex, run(rt, r));
                    return;
                }
            }
            log(method + " " + ex.getRequestURI() + " -> 404 (no route)");
            sendJson(ex, 404, envelope(404, "接口不存在: " + rawPath, null));
        } catch (Throwable t) {
            t.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器错误: " + t, null));
        } finally {
            ex.close();
        }
    }

    private Object run(Route rt, Req r) {
        try {
            synchronized (store) {
                return runLocked(rt, r);
            }
        } catch (ApiError e) {
            return new Coded(e.code, null, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return new Coded(500, null, "服务器错误: " + e);
        }
    }

    private Object runLocked(Route rt, Req r) throws Exception {
        if (rt.auth != Auth.NONE) {
            String token = r.header("access-token");
            if (token != null && !token.isEmpty()) {
                r.account = store.byToken(token);
                if (r.account == null) {
                    throw new ApiError(401, "登录已失效，请重新登录");
                }
            } else if (rt.auth == Auth.REQUIRED) {
                throw new ApiError(401, "请先登录");
            }
        }
        Object out = rt.handler.handle(r);
        if (out instanceof Raw || out instanceof Coded) {
            return out;
        }
        return new Coded(200, out, "success");
    }

    private Raw serveFile(String key) {
        Store.StoredFile f = store.files.get(key);
        if (f == null) {
            return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, f.type, f.bytes);
    }

    static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        JsonElement d = data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        o.add("data", d);
        return o;
    }

    private void send(HttpExchange ex, Object out) throws IOException {
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            if (raw.bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw.bytes);
                }
            }
            return;
        }
        Coded c = (Coded) out;
        // errors go out with their status too (the app's faultResponse takes the HTTP code and the
        // body's message); success codes (200, 201, 202) always as HTTP 200
        sendJson(ex, c.code >= 400 && c.code < 600 ? c.code : 200, envelope(c.code, c.message, c.data));
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- request

    /** One request: path variables, query, headers, JSON / form / multipart body, caller's account. */
    static final class Req {
        final StubServer server;
        final String method;
        final List<String> vars;
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        Store.Account account;
        private Map<String, String> form;
        private Map<String, Store.StoredFile> parts;

        Req(StubServer server, String method, List<String> vars, HttpExchange ex, byte[] body) {
            this.server = server;
            this.method = method;
            this.vars = vars;
            this.ex = ex;
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                parseUrlEncoded(q, query);
            }
        }

        String var(int i) {
            return vars.get(i);
        }

        int intVar(int i) {
            try {
                return Integer.parseInt(vars.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数错误: " + vars.get(i));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        int qi(String name, int def) {
            String v = q(name);
            if (v == null) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String t = text().trim();
            if (t.isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(t);
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    e = JsonParser.parseString(e.getAsString());
                }
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (Exception ignored) {
                // fall through
            }
            throw new ApiError(400, "请求体格式错误");
        }

        boolean isMultipart() {
            String ct = header("Content-Type");
            return ct != null && ct.toLowerCase().startsWith("multipart/");
        }

        /** Form fields of an urlencoded or multipart body; names are trimmed (the app sends " userUuid"). */
        Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<>();
                parts = new LinkedHashMap<>();
                if (isMultipart()) {
                    Multipart.parse(header("Content-Type"), body, form, parts);
                } else {
                    parseUrlEncoded(text(), form);
                }
            }
            return form;
        }

        Map<String, Store.StoredFile> files() {
            form();
            return parts;
        }

        /** The caller's account, or 401. */
        Store.Account me() {
            if (account == null) {
                throw new ApiError(401, "请先登录");
            }
            return account;
        }

        /** The account named in the path, which must be the caller's own. */
        Store.Account own(String uuid) {
            Store.Account a = me();
            if (!a.uuid.equals(uuid)) {
                throw new ApiError(403, "无权操作该账号");
            }
            return a;
        }

        private static void parseUrlEncoded(String s, Map<String, String> into) {
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                try {
                    k = URLDecoder.decode(k, "UTF-8").trim();
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                    // keep raw
                }
                if (into.containsKey(k) && k.endsWith("[]")) {
                    into.put(k, into.get(k) + "," + v);
                } else {
                    into.put(k, v);
                }
            }
        }
    }

    /** Minimal multipart/form-data reader: text fields into the form, file parts kept as bytes. */
    static final class Multipart {
        static void parse(String contentType, byte[] body, Map<String, String> form,
                          Map<String, Store.StoredFile> files) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attr(headers, "name");
                String filename = attr(headers, "filename");
                String type = "application/octet-stream";
                for (String h : headers.split("\r\n")) {
                    if (h.toLowerCase().startsWith("content-type:")) {
                        type = h.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        files.put(name.trim(), new Store.StoredFile(filename, type, content));
                    } else {
                        form.put(name.trim(), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
