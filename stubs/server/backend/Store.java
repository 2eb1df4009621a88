package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.str;

/**
 * The backend stand-in's memory: what the app sent (tables of JSON objects with ids, relation
 * sets such as follows, stars and favorites), the sessions and SMS codes, and the reference data
 * the app can't send, read from /backend/data/*.json on the class path.
 */
final class Store {

    private int seq;
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> sets = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    /** The code dictionary (storage Code: {code, name, children: [CodeItem {code, name}]}). */
    final JsonArray codes;
    final JsonArray areas;
    final JsonObject foundation;
    private final Map<String, String> names = new HashMap<>();

    Store() {
        codes = data("codes").getAsJsonArray();
        areas = data("areas").getAsJsonArray();
        foundation = data("foundation").getAsJsonObject();
        codes.add(channelCodes("POST_TYPE", "头条分类", foundation.getAsJsonArray("postChannels"), "channelCode", "channelName"));
        codes.add(channelCodes("RESOURCE_TYPE", "资料分类", foundation.getAsJsonArray("resourceChannels"), "code", "cnlabel"));
        for (JsonElement c : codes) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("children")) {
                names.put(str(c.getAsJsonObject(), "code") + ":" + str(i.getAsJsonObject(), "code"), str(i.getAsJsonObject(), "name"));
            }
        }
        nameAreas(areas, "cities");
        for (String table : new String[]{"CI", "N", "RE"}) {
            for (JsonElement e : data(table.equals("CI") ? "circles" : table.equals("N") ? "posts" : "resources").getAsJsonArray()) {
                add(table, e.getAsJsonObject());
            }
        }
    }

    private static JsonElement data(String name) {
        return JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/backend/data/" + name + ".json"), StandardCharsets.UTF_8));
    }

    private static JsonObject channelCodes(String code, String name, JsonArray channels, String key, String label) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement c : channels) {
            items.add(o("code", str(c.getAsJsonObject(), key), "name", str(c.getAsJsonObject(), label)));
        }
        return o("code", code, "name", name, "children", items);
    }

    private void nameAreas(JsonArray list, String child) {
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            names.put("AREA:" + str(a, "code"), str(a, "name"));
            if (a.has(child)) {
                nameAreas(a.getAsJsonArray(child), "districts");
            }
        }
    }

    // ---- tables ----

    /** Stores the object under a new id with its creation time. */
    JsonObject add(String table, JsonObject o) {
        o.addProperty("id", ++seq);
        if (!o.has("createdTime")) {
            o.addProperty("createdTime", System.currentTimeMillis());
        }
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(seq, o);
        return o;
    }

    JsonObject get(String table, int id) {
        return tables.getOrDefault(table, new HashMap<>()).get(id);
    }

    /** The stored object, or the "not found" error the app toasts. */
    JsonObject need(String table, int id) {
        JsonObject o = get(table, id);
        if (o == null || o.has("deleted") && o.get("deleted").getAsBoolean()) {
            throw new BackendServer.Fail(table.equals("U") ? "ERR_GLOBAL_USER_NOT_EXIST" : "ERR_GLOBAL_NOT_EXIST",
                    table.equals("U") ? "用户不存在" : "内容不存在或已删除");
        }
        return o;
    }

    /** All rows, newest first. */
    List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<>(tables.getOrDefault(table, new HashMap<>()).values());
        java.util.Collections.reverse(out);
        return out;
    }

    // ---- relation sets, keyed by a name such as "star:T:5" or "fav:7:B" ----

    Set<Integer> set(String key) {
        return sets.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    boolean in(String key, int id) {
        return set(key).contains(id);
    }

    /** Adds, or moves to the end when present (the newest last). */
    void put(String key, int id) {
        set(key).remove(id);
        set(key).add(id);
    }

    /** Adds when absent, removes when present; true when it is now present. */
    boolean flip(String key, int id) {
        if (!set(key).remove(id)) {
            set(key).add(id);
            return true;
        }
        return false;
    }

    /** The ids in the set, newest first. */
    List<Integer> newest(String key) {
        List<Integer> out = new ArrayList<>(set(key));
        java.util.Collections.reverse(out);
        return out;
    }

    // ---- names of codes and areas, times ----

    /** The names of comma-joined codes of a code-dictionary function (or "AREA"), joined. */
    String name(String function, String codes) {
        if (codes == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String c : BackendServer.split(codes)) {
            out.add(names.getOrDefault(function + ":" + c, c));
        }
        return String.join(",", out);
    }

    List<JsonObject> items(String function, String codes) {
        List<JsonObject> out = new ArrayList<>();
        for (String c : BackendServer.split(codes)) {
            out.add(o("code", c, "name", names.getOrDefault(function + ":" + c, c)));
        }
        return out;
    }

    /** Sets field+"Format" from the codes in each field named in the map (field → function). */
    void format(JsonObject out, String... fieldFunction) {
        for (int i = 0; i < fieldFunction.length; i += 2) {
            String v = str(out, fieldFunction[i]);
            if (v != null) {
                out.addProperty(fieldFunction[i] + "Format", name(fieldFunction[i + 1], v));
            }
        }
    }

    /** "刚刚", "5分钟前", ... as the app's lists show times. */
    static String ago(long ms) {
        long s = (System.currentTimeMillis() - ms) / 1000;
        return s < 60 ? "刚刚" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前"
                : s < 86400 * 30 ? s / 86400 + "天前" : day(ms);
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static String month(long ms) {
        return new SimpleDateFormat("yyyy年M月").format(new Date(ms));
    }

    // ---- users, messages, events ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : all("U")) {
            if (mobile.equals(str(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** A system message to the user (MessageDto). */
    void message(int uid, String title, String content) {
        add("M", o("userId", uid, "title", title, "content", content, "read", false));
    }

    /**
     * An event for the owner of what was commented or starred. The kind is "C" for comments and
     * replies, "S" for stars; the action tells the app which screen opens. The owner's own comments
     * are listed too (the app offers to delete them there); the owner's own stars are not.
     */
    void event(Integer to, int actor, String kind, String type, String action, int resourceId, Integer commentId,
               Integer atCommentId) {
        if (to != null && (to != actor || kind.equals("C"))) {
            add("E", o("userId", to, "actor", actor, "kind", kind, "type", type, "action", action, "resourceId", resourceId,
                    "commentId", commentId, "resourceCommentId", atCommentId, "read", false));
        }
    }

    int unread(String table, int uid, String kind) {
        int n = 0;
        for (JsonObject e : all(table)) {
            if (num(e, "userId") == uid && !e.get("read").getAsBoolean() && (kind == null || kind.equals(str(e, "kind")))) {
                n++;
            }
        }
        return n;
    }

    /** The operator's review: pending certifications and listings under review of the user pass. */
    void approve(String mobile) {
        JsonObject u = userByMobile(mobile);
        if (u == null) {
            return;
        }
        boolean passed = false;
        JsonObject cert = u.getAsJsonObject("certification");
        for (String section : cert.keySet()) {
            if ("O".equals(str(cert.getAsJsonObject(section), "status"))) {
                cert.getAsJsonObject(section).addProperty("status", "Y");
                passed = true;
            }
        }
        for (String table : new String[]{"B", "J", "L", "G"}) {
            for (JsonObject x : all(table)) {
                if (num(x, "userId") == num(u, "id") && "N".equals(str(x, "status"))) {
                    x.addProperty("status", "P");
                    passed = true;
                }
            }
        }
        if (passed) {
            message((int) num(u, "id"), "审核通过", "<p>您提交的认证和发布的信息已审核通过。</p>");
        }
    }
}
