package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend server, which can't be had here (no part of the app: it builds
 * beside the tests). A plain HTTP server on 127.0.0.1 that keeps what the app sends in memory and
 * answers from it in the app's envelope {code, message, data}, always HTTP 200, with the session
 * taken from the x-session-token header. It also stands for the SMS gateway (codes are printed on
 * the console), for the Upyun upload form API and for the Baidu reverse geocoder, and serves
 * uploaded and downloadable files.
 * Start it with {@code java -cp <classes>:gson.jar backend.BackendServer <port>}, or in-process
 * with {@link #start(int)}.
 */
public final class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** What a handler returns instead of envelope data: a bare body (files, the upload reply). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** An error reply: the envelope's code and the message the app toasts. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: query and form fields merged, path variables, files, the session's user. */
    static final class Req {
        final boolean post;
        final String path;
        final Map<String, String> p;
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final List<String> vars = new ArrayList<>();
        final Integer uid;
        final String base;
        /** The message of a success reply; a route that has words for it sets it. */
        String message = "";

        Req(boolean post, String path, Map<String, String> p, Integer uid, String base) {
            this.post = post;
            this.path = path;
            this.p = p;
            this.uid = uid;
            this.base = base;
        }

        /** The parameter, or null when absent or empty. */
        String s(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The first parameter present among the spellings the app's clients use. */
        String any(String... keys) {
            for (String k : keys) {
                if (s(k) != null) {
                    return s(k);
                }
            }
            return null;
        }

        int i(String key, int def) {
            try {
                return s(key) == null ? def : (int) Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A referenced id among the spellings the app's clients use. */
        int ref(String... keys) {
            try {
                return Integer.parseInt(String.valueOf(any(keys)));
            } catch (NumberFormatException e) {
                throw new Fail("ERR_GLOBAL_NOT_EXIST", "内容不存在");
            }
        }

        int page() {
            return Math.max(1, i("page", 1));
        }

        /** The path variable, as an id. */
        int id(int index) {
            try {
                return Integer.parseInt(vars.get(index));
            } catch (NumberFormatException e) {
                throw new Fail("ERR_GLOBAL_NOT_EXIST", "内容不存在");
            }
        }

        int id() {
            return id(0);
        }

        /** The signed-in user's id; without a live session the app gets the session-expired code. */
        int user() {
            if (uid == null) {
                throw new Fail("ERR_GLOBAL_SESSION_EXPIRED", "登录已过期，请重新登录");
            }
            return uid;
        }

        /** A stored path made absolute on this host. */
        String abs(String url) {
            return url != null && url.startsWith("/") ? base + url : url;
        }
    }

    private static final class Route {
        final String[] parts;
        final Handler h;

        Route(String pattern, Handler h) {
            this.parts = pattern.substring(1).split("/");
            this.h = h;
        }

        /** The number of literal segments matched, or -1; the most literal route wins. */
        int match(String[] segs, List<String> vars) {
            if (segs.length != parts.length) {
                return -1;
            }
            int literal = 0;
            vars.clear();
            for (int i = 0; i < segs.length; i++) {
                if (parts[i].equals("{}")) {
                    vars.add(segs[i]);
                } else if (parts[i].equals(segs[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    final Store db = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    private BackendServer() {
        UserRoutes.register(this);
        ContentRoutes.register(this);
        MarketRoutes.register(this);
    }

    /** Starts the stand-in on 127.0.0.1 at the port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for the mobile and not yet used to sign in, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (db) {
            return db.sms.get(mobile);
        }
    }

    /** When the user's last heartbeat arrived (ms), or 0. */
    public long lastHeartbeat(String mobile) {
        synchronized (db) {
            return num(db.userByMobile(mobile), "heartbeatTime");
        }
    }

    /** The last feedback the user sent, as stored (contactWay, content, imagez), or null. */
    public String lastFeedback(String mobile) {
        synchronized (db) {
            for (JsonObject f : db.all("FB")) {
                if (num(f, "userId") == num(db.userByMobile(mobile), "id")) {
                    return f.toString();
                }
            }
            return null;
        }
    }

    /** The last share the user recorded, as stored (entityId, entityType), or null. */
    public String lastShare(String mobile) {
        synchronized (db) {
            for (JsonObject sh : db.all("SH")) {
                if (num(sh, "userId") == num(db.userByMobile(mobile), "id")) {
                    return sh.toString();
                }
            }
            return null;
        }
    }

    /** The last report the user made, as stored (entityId, entityType, reason), or null. */
    public String lastAccusation(String mobile) {
        synchronized (db) {
            for (JsonObject ac : db.all("AC")) {
                if (num(ac, "userId") == num(db.userByMobile(mobile), "id")) {
                    return ac.toString();
                }
            }
            return null;
        }
    }

    /**
     * Stands for the operator's review: passes the user's pending certifications and listings.
     */
    public void approve(String mobile) {
        synchronized (db) {
            db.approve(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + s.port());
    }

    void on(String pattern, Handler h) {
        routes.add(new Route(pattern, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        if (path.indexOf('!') >= 0) {
            path = path.substring(0, path.indexOf('!'));
        }
        path = path.replaceAll("/{2,}", "/");
        Map<String, String> params = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String host = ex.getRequestHeaders().getFirst("Host");
        Object out;
        synchronized (db) {
            Req r = new Req("POST".equals(ex.getRequestMethod()), path, params, db.sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("x-session-token"))),
                    "http://" + (host != null ? host : "127.0.0.1:" + port()));
            if (type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            out = dispatch(r);
        }
        byte[] bytes = out == null ? new byte[0] : out instanceof Raw ? ((Raw) out).body : utf8(GSON.toJson(out));
        ex.getResponseHeaders().set("Content-Type", out instanceof Raw ? ((Raw) out).type : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object dispatch(Req r) {
        String[] segs = r.path.substring(1).split("/");
        Route best = null;
        int bestScore = -1;
        List<String> vars = new ArrayList<>();
        for (Route route : routes) {
            int score = route.match(segs, vars);
            if (score > bestScore) {
                best = route;
                bestScore = score;
                r.vars.clear();
                r.vars.addAll(vars);
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject env = new JsonObject();
        try {
            Object data = best.h.handle(r);
            if (data instanceof Raw) {
                return data;
            }
            env.addProperty("code", "OK");
            env.addProperty("message", r.message);
            env.add("data", data == null ? new JsonObject() : (JsonElement) data);
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            env.addProperty("code", "exception");
            env.addProperty("message", "服务端网络异常");
        }
        return env;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart/form-data body into the request's fields and files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                r.files.put(name, content);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- JSON helpers shared by the route files ----

    /** An object from key, value pairs; values are turned into JSON by {@link #j(Object)}. */
    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Sets the key, value pairs on the object. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], j(kv[i + 1]));
        }
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(j(x));
            }
            return a;
        }
        throw new IllegalArgumentException(String.valueOf(v));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return str(o, key) == null ? 0 : Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** A comma-joined field as a list, empty parts left out. */
    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    /** Puts one page of the items under the key, with the app's pager (10 a page). */
    static JsonObject page(JsonObject data, String key, List<JsonObject> items, Req r) {
        int size = 10;
        int page = r.page();
        int from = Math.min((page - 1) * size, items.size());
        data.add(key, j(items.subList(from, Math.min(from + size, items.size()))));
        data.add("pager", o("counts", items.size(), "currentPage", page, "pageSize", size,
                "pages", (items.size() + size - 1) / size));
        return data;
    }

    static String bytesType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".html") ? "text/html;charset=UTF-8" : n.endsWith(".txt") ? "text/plain;charset=UTF-8"
                : "application/octet-stream";
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
