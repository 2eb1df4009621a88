/*
 * Registers content handlers on one BackendServer and answers them from its Store, so every
 * handler reads and changes the same in-memory rows and id sets. One loop over KINDS wires the
 * detail, comment and star routes for each kind, and the other routes are wired one by one.
 * Handlers keep only rows not marked deleted, order them by the tab, and reshape each into its
 * reply form through item, commentView, record or circle. Where a route pages, it hands the result
 * to page, ten to a page. Stars, favorites, history, follows and downloads are per-user id sets
 * named by string keys such as star:T:7, and comments and stars also add events for the owner.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Raw;
import static backend.BackendServer.Req;
import static backend.BackendServer.bool;
import static backend.BackendServer.bytesType;
import static backend.BackendServer.j;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.page;
import static backend.BackendServer.put;
import static backend.BackendServer.dbl;
import static backend.BackendServer.split;
import static backend.BackendServer.str;
import static backend.BackendServer.utf8;

/**
 * Backend stand-in routes for the shared content: tweets (动态), record projects with stages and
 * record tweets (实录), posts (头条), resources (资料) with downloads and ratings, and circles. One
 * mechanism serves comments, stars, favorites, history, deletion and events for every kind. The
 * Baidu reverse geocoder the old publish screen calls answers from the places given to dynamics.
 */
final class ContentRoutes {

    /**
     * Per kind: entity type (= table), path, event action prefix, its letter in a user's comment
     * list, then the reply keys for the list, the item, the comment page and the hot comments.
     */
    private static final String[][] KINDS = {
            {"T", "/api/tweet", "TWEET", "T", "tweets", "tweet", "comments", "hotComments"},
            {"RT", "/api/record/tweet", "RECORD_TWEET", "R", "recordtweets", "recordtweet", "recordcomments", "recordHotComments"},
            {"N", "/api/post", "POST", "P", "posts", "post", "comments", "hotComments"},
            {"RE", "/api/resource", "RESOURCE", "S", "resources", "resource", "comments", "hotComments"}};

    private ContentRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.db;
        // The admins that the circles of the data name are users of the stand-in.
        for (JsonObject c : db.all("CI")) {
            for (JsonElement a : c.getAsJsonArray("admins")) {
                JsonObject u = UserRoutes.newUser(db, str(a.getAsJsonObject(), "mobile"));
                u.add("nickname", a.getAsJsonObject().get("nickname"));
                db.put("admins:" + num(c, "id"), (int) num(u, "id"));
            }
        }
        for (String[] k : KINDS) {
            String type = k[0];
            s.on(k[1] + "/{}", r -> {
                JsonObject x = db.need(type, r.id());
                x.addProperty("views", num(x, "views") + 1);
                if (r.uid != null) {
                    db.put("his:" + r.uid + ":" + type, r.id());
                }
                JsonObject data = o(k[5], item(db, type, x, r));
                if (type.equals("RT")) {
                    data.add("relationTweets", j(show(db, "RT", limit(filter(db, "RT", t -> num(t, "recordId") == num(x, "recordId")
                            && num(t, "id") != num(x, "id")), 5), r)));
                }
                return data;
            });
            s.on(k[1] + "/comment", r -> comment(db, k, r));
            s.on(k[1] + "/{}/comment", r -> {
                List<JsonObject> cs = comments(db, type, (int) num(db.need(type, r.id()), "id"));
                if (r.i("orderFlag", 2) == 1) {
                    java.util.Collections.reverse(cs);
                }
                return page(new JsonObject(), k[6], views(db, cs, r), r);
            });
            s.on(k[1] + "/{}/hotComment", r -> o(k[7], views(db, hot(db, type, r.id()), r)));
            s.on(k[1] + "/comment/star/{}", r -> starComment(db, k, r, true));
            s.on(k[1] + "/comment/" + (type.equals("N") ? "cancelStar" : "unstar") + "/{}", r -> starComment(db, k, r, false));
            if (!type.equals("RE")) {
                s.on(k[1] + "/star/{}", r -> star(db, k, r, true));
                s.on(k[1] + (type.equals("N") ? "/cancelStar/{}" : "/unstar/{}"), r -> star(db, k, r, false));
            }
            if (type.equals("T") || type.equals("RT")) {
                s.on(k[1] + "/{}/stars", r -> {
                    List<JsonObject> users = new ArrayList<>();
                    for (int uid : db.newest("star:" + type + ":" + num(db.need(type, r.id()), "id"))) {
                        users.add(UserRoutes.brief(db, uid, r));
                    }
                    return page(new JsonObject(), "stars", users, r);
                });
            }
        }
        s.on("/api/post/comment/unstar/{}", r -> starComment(db, KINDS[2], r, false));

        // tweets
        s.on("/api/tweet", r -> {
            List<JsonObject> xs = filter(db, "T", t -> eq(r, "uid", t, "userId") && eq(r, "cid", t, "circleId")
                    && has(r.s("keyword"), t, "content")
                    && (!"F".equals(r.s("tab")) || db.in("follow:" + r.user(), (int) num(t, "userId"))
                    || db.in("circle:" + num(t, "circleId"), r.user())));
            return page(new JsonObject(), "tweets", show(db, "T", sort(xs, r.s("tab")), r), r);
        });
        s.on("/api/tweet/new", r -> {
            if (r.s("content") == null && r.s("imagez") == null) {
                throw new Fail("ERR_TWEET_EMPTY", "请输入动态内容");
            }
            if (r.s("circleId") != null) {
                db.need("CI", r.i("circleId", 0));
            }
            db.add("T", o("userId", r.user(), "content", r.s("content"), "circleId", r.s("circleId"), "tagz", r.s("tagz"),
                    "imagez", r.s("imagez"), "longitude", r.s("longitude"), "latitude", r.s("latitude"), "address", r.s("address")));
            return null;
        });
        s.on("/api/tweet/friends", r -> {
            return page(new JsonObject(), "tweets", show(db, "T", filter(db, "T", t -> db.in("friend:" + r.user(), (int) num(t, "userId"))), r), r);
        });
        s.on("/api/tweet/tags", r -> o("tags", db.foundation.get("tweetTags")));
        // the Baidu reverse geocoder (JSONP): the places users gave their dynamics, within 5 km, nearest first
        s.on("/geocoder/v2", r -> {
            String[] at = String.valueOf(r.s("location")).split(",");
            double lat = Double.parseDouble(at[0]);
            double lng = Double.parseDouble(at[1]);
            List<JsonObject> pois = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject t : filter(db, "T", t -> str(t, "address") != null)) {
                double d = meters(lat, lng, dbl(t, "latitude"), dbl(t, "longitude"));
                if (d < 5000 && !seen.contains(str(t, "address"))) {
                    seen.add(str(t, "address"));
                    pois.add(o("name", t.get("address"), "addr", t.get("address"), "distance", String.valueOf(Math.round(d)),
                            "point", o("x", dbl(t, "longitude"), "y", dbl(t, "latitude"))));
                }
            }
            pois.sort(Comparator.comparingLong(p -> num(p, "distance")));
            // Unlike Baidu's reverse geocoder, which builds formatted_address, business and pois
            // from its own map data and reports errors through a nonzero status, this reply always
            // has status 0 and an empty business. Its formatted_address is the address of the
            // nearest stored dynamic, or empty when none lies within 5 km.
            JsonObject result = o("location", o("lat", lat, "lng", lng), "business", "", "pois", pois,
                    "formatted_address", pois.isEmpty() ? "" : str(pois.get(0), "addr"));
            return new Raw("text/javascript;charset=UTF-8",
                    utf8(r.s("callback") + "&&" + r.s("callback") + "(" + o("status", 0, "result", result) + ")"));
        });

        // record projects, stages and record tweets
        s.on("/api/record", r -> page(new JsonObject(), "records", records(db, sort(filter(db, "R", x -> eq(r, "structure", x, "structure")
                && eq(r, "region", x, "region") && (has(r.s("keyword"), x, "name") || has(r.s("keyword"), x, "descriptions"))),
                r.s("tab")), r), r));
        s.on("/api/record/all", r -> o("records", records(db, filter(db, "R", x -> num(x, "userId") == r.user()), r)));
        s.on("/api/record/nofinish", r -> {
            List<JsonObject> open = filter(db, "R", x -> num(x, "userId") == r.user() && "N".equals(str(x, "finish")));
            return o("record", open.isEmpty() ? null : record(db, open.get(0), r));
        });
        s.on("/api/record/{}", r -> o("record", record(db, db.need("R", r.id()), r)));
        s.on("/api/record/new", r -> {
            if (r.s("name") == null || r.s("stageName") == null) {
                throw new Fail("ERR_RECORD_EMPTY", "请填写实录名称和阶段");
            }
            for (JsonObject x : filter(db, "R", x -> num(x, "userId") == r.user())) {
                finish(db, x);
            }
            JsonObject rec = db.add("R", o("userId", r.user(), "name", r.s("name"), "structure", r.s("structure"),
                    "image", r.s("image"), "descriptions", r.s("descriptions"), "region", r.s("region"), "finish", "N"));
            db.add("S", o("recordId", rec.get("id"), "name", r.s("stageName"), "finish", "N"));
            return null;
        });
        s.on("/api/record/stage/new", r -> {
            JsonObject rec = mine(db, "R", r.i("recordId", 0), r);
            if ("Y".equals(str(rec, "finish")) || r.s("name") == null) {
                throw new Fail("ERR_RECORD_FINISHED", r.s("name") == null ? "请填写阶段名称" : "实录已完成");
            }
            for (JsonObject st : stages(db, rec)) {
                st.addProperty("finish", "Y");
            }
            db.add("S", o("recordId", rec.get("id"), "name", r.s("name"), "finish", "N"));
            return null;
        });
        s.on("/api/record/tweet", r -> {
            List<JsonObject> xs = filter(db, "RT", t -> {
                JsonObject rec = db.get("R", (int) num(t, "recordId"));
                return eq(r, "recordId", t, "recordId") && eq(r, "uid", t, "userId") && eq(r, "stageId", t, "stageId")
                        && eq(r, "structure", rec, "structure") && eq(r, "region", rec, "region")
                        && (has(r.s("keyword"), t, "content") || has(r.s("keyword"), rec, "name"));
            });
            return page(new JsonObject(), "recordtweets", show(db, "RT", sort(xs, r.s("tab")), r), r);
        });
        s.on("/api/record/tweet/new", r -> {
            JsonObject rec = mine(db, "R", r.i("recordId", 0), r);
            JsonObject stage = db.need("S", r.i("stageId", 0));
            if (num(stage, "recordId") != num(rec, "id") || r.s("imagez") == null) {
                throw new Fail("ERR_RECORD_TWEET_WRONG", r.s("imagez") == null ? "请至少上传一张图片" : "阶段不属于该实录");
            }
            db.add("RT", o("userId", r.user(), "recordId", rec.get("id"), "stageId", stage.get("id"), "content", r.s("content"),
                    "imagez", r.s("imagez")));
            rec.addProperty("activeTime", System.currentTimeMillis());
            return null;
        });

        // posts
        s.on("/api/post", r -> page(new JsonObject(), "posts", show(db, "N", filter(db, "N",
                x -> (r.s("channel") == null || split(str(x, "channel")).contains(r.s("channel")))
                        && (has(r.s("keyword"), x, "title") || has(r.s("keyword"), x, "abstracts"))), r), r));
        s.on("/api/post/channel", r -> o("channels", db.foundation.get("postChannels")));
        s.on("/api/post/morePostComment/{}", r -> page(new JsonObject(), "postComments",
                views(db, comments(db, "N", (int) num(db.need("N", r.id()), "id")), r), r));

        // resources: channels, downloads, ratings and the files themselves
        s.on("/api/resource/channels", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement c : db.foundation.getAsJsonArray("resourceChannels")) {
                JsonObject ch = c.getAsJsonObject().deepCopy();
                ch.addProperty("image", r.abs(str(ch, "image")));
                out.add(ch);
            }
            return o("channels", out);
        });
        s.on("/api/resource", r -> {
            // tab: R recommended, H hot; order: H time (newest first), S stars, C comments, D downloads
            String flag = "R".equals(r.s("tab")) ? "recommend" : "H".equals(r.s("tab")) ? "hot" : null;
            List<JsonObject> xs = show(db, "RE", filter(db, "RE", x -> eq(r, "channel", x, "channel")
                    && (flag == null || "Y".equals(str(x, flag)))
                    && (has(r.s("keyword"), x, "title") || has(r.s("keyword"), x, "abstracts"))), r);
            String by = "S".equals(r.s("order")) ? "starLevel" : "C".equals(r.s("order")) ? "comments"
                    : "D".equals(r.s("order")) ? "downloads" : null;
            if (by != null) {
                xs.sort(Comparator.comparingDouble((JsonObject x) -> -x.get(by).getAsDouble()));
            }
            return page(new JsonObject(), "resources", xs, r);
        });
        s.on("/api/resource/download/{}", r -> {
            JsonObject x = db.need("RE", r.id());
            if (!db.in("dl:" + r.user(), r.id())) {
                x.addProperty("downloads", num(x, "downloads") + 1);
            }
            db.put("dl:" + r.user(), r.id());
            return o("resource", item(db, "RE", x, r));
        });
        s.on("/api/resource/downloads", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int id : db.newest("dl:" + r.user())) {
                out.add(db.get("RE", id));
            }
            return page(new JsonObject(), "resources", show(db, "RE", out, r), r);
        });
        s.on("/api/resource/delete/download", r -> {
            db.set("dl:" + r.user()).remove(r.i("id", 0));
            return null;
        });
        s.on("/api/resource/{}/starlevel", r -> {
            JsonObject x = db.need("RE", r.id());
            int level = r.i("starlevel", 0);
            if (level < 1 || level > 5) {
                throw new Fail("ERR_STARLEVEL_WRONG", "请选择评分");
            }
            if (!x.has("ratings")) {
                x.add("ratings", new JsonObject());
            }
            x.getAsJsonObject("ratings").addProperty(String.valueOf(r.user()), level);
            return o("resource", item(db, "RE", x, r));
        });
        s.on("/files/resource/{}/{}", r -> {
            JsonObject file = db.need("RE", r.id()).getAsJsonObject("file");
            return new Raw(bytesType(str(file, "name")), utf8(str(file, "text")));
        });
        s.on("/page/{}/{}", r -> {
            JsonObject x = r.vars.get(0).equals("article") ? db.foundation.getAsJsonObject("articles").getAsJsonObject(r.vars.get(1))
                    : db.need(r.vars.get(0), r.id(1));
            String title = x.has("title") ? str(x, "title") : x.has("name") ? str(x, "name") : "工程汇";
            String body = x.has("content") ? str(x, "content") : x.has("descriptions") ? str(x, "descriptions") : str(x, "introduction");
            return new Raw("text/html;charset=UTF-8", utf8("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>" + (body == null ? "" : body) + "</body></html>"));
        });

        // circles and memberships
        s.on("/api/circle", r -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonElement t : db.foundation.getAsJsonArray("circleTypes")) {
                String code = str(t.getAsJsonObject(), "code");
                List<JsonObject> cs = circles(db, c -> code.equals(str(c, "category")), r);
                types.add(o("code", code, "name", t.getAsJsonObject().get("name"), "total", cs.size(), "circles", cs));
            }
            List<JsonObject> mine = circles(db, c -> r.uid != null && db.in("circle:" + num(c, "id"), r.uid), r);
            return o("follows", o("code", "F", "name", "我的圈子", "total", mine.size(), "circles", mine), "allCircles", types,
                    "total", db.all("CI").size());
        });
        s.on("/api/circle/category/list", r -> {
            String type = r.s("type");
            return page(new JsonObject(), "F".equals(type) ? "follows" : "T".equals(type) ? "cities" : "projects",
                    circles(db, c -> "F".equals(type) ? db.in("circle:" + num(c, "id"), r.user()) : str(c, "category").equals(type), r), r);
        });
        s.on("/api/circle/follows", r -> o("circles", circles(db, c -> db.in("circle:" + num(c, "id"), r.user()), r)));
        s.on("/api/circle/{}", r -> o("circle", circle(db, db.need("CI", r.id()), r, true)));
        s.on("/api/circle/intro/{}", r -> page(o("circle", circle(db, db.need("CI", r.id()), r, true)), "users",
                members(db, "circle:" + r.id(), r), r));
        s.on("/api/circle/{}/users", r -> o("users", members(db, "circle:" + num(db.need("CI", r.id()), "id"), r)));
        s.on("/api/circle/follow/{}", r -> {
            db.put("circle:" + num(db.need("CI", r.id()), "id"), r.user());
            return null;
        });
        s.on("/api/circle/unfollow/{}", r -> {
            db.set("circle:" + r.id()).remove(r.user());
            return null;
        });

        // favorites, history, deletion, a user's comments, events
        s.on("/api/user/favorite", r -> {
            String type = String.valueOf(r.any("entityType", "type"));
            int id = r.ref("entityId", "id");
            db.need(type, id);
            return o("favorite", db.flip("fav:" + r.user() + ":" + type, id));
        });
        s.on("/api/user/myFavorite", r -> saved(db, "fav", "favorites", r));
        s.on("/api/user/myHistory", r -> saved(db, "his", "historys", r));
        s.on("/api/user/delete/entity/{}", r -> {
            String type = String.valueOf(r.s("entityType"));
            JsonObject x = mine(db, type.endsWith("C") ? "C" : type, r.id(), r);
            x.addProperty("deleted", true);
            return null;
        });
        s.on("/api/user/{}/comments", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : filter(db, "C", c -> num(c, "userId") == r.id())) {
                out.add(userComment(db, c, r));
            }
            return page(new JsonObject(), "commentz", out, r);
        });
        s.on("/api/event/new/count", r -> {
            List<JsonObject> unread = filter(db, "M", m -> num(m, "userId") == r.user() && !bool(m, "read"));
            int messages = unread.size();
            int stars = db.unread("E", r.user(), "S");
            int comments = db.unread("E", r.user(), "C");
            return o("newCounts", o("newMessage", messages == 0 ? "" : str(unread.get(0), "title"), "messageCount", messages,
                    "starCount", stars, "commentCount", comments, "allCount", messages + stars + comments));
        });
        s.on("/api/event", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : db.all("E")) {
                if (num(e, "userId") == r.user() && str(e, "kind").equals(r.s("tab"))) {
                    out.add(event(db, e, r));
                    e.addProperty("read", true);
                }
            }
            return page(new JsonObject(), "events", out, r);
        });
    }

    // ---- the shared mechanism ----

    /** The distance on the earth between two places, in meters. */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<JsonObject> limit(List<JsonObject> xs, int n) {
        return xs.subList(0, Math.min(n, xs.size()));
    }

    /** The live rows of a table, newest first, that pass the test. */
    private static List<JsonObject> filter(Store db, String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : db.all(table)) {
            if (!bool(x, "deleted") && test.test(x)) {
                out.add(x);
            }
        }
        return out;
    }

    /** True when the request has no such filter, or the field holds the same value. */
    static boolean eq(Req r, String param, JsonObject x, String field) {
        return r.s(param) == null || r.s(param).equals(str(x, field));
    }

    /** True when there is no keyword, or the field holds it. */
    static boolean has(String keyword, JsonObject x, String field) {
        return keyword == null || str(x, field) != null && str(x, field).contains(keyword);
    }

    /** Orders by the list tab: H/RH hot, C/U latest activity, anything else newest first. */
    private static List<JsonObject> sort(List<JsonObject> xs, String tab) {
        if ("H".equals(tab) || "RH".equals(tab)) {
            xs.sort(Comparator.comparingLong(x -> -num(x, "score")));
        } else if ("C".equals(tab) || "U".equals(tab)) {
            xs.sort(Comparator.comparingLong(x -> -Math.max(num(x, "activeTime"), num(x, "createdTime"))));
        }
        return xs;
    }

    /** The row when it exists and belongs to the signed-in user. */
    private static JsonObject mine(Store db, String table, int id, Req r) {
        JsonObject x = db.need(table, id);
        if (num(x, "userId") != r.user()) {
            throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
        }
        return x;
    }

    static List<JsonObject> show(Store db, String type, List<JsonObject> xs, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : xs) {
            out.add(item(db, type, x, r));
        }
        return out;
    }

    private static List<JsonObject> comments(Store db, String type, int target) {
        return filter(db, "C", c -> type.equals(str(c, "type")) && num(c, "targetId") == target);
    }

    private static List<JsonObject> hot(Store db, String type, int target) {
        List<JsonObject> cs = filter(db, "C", c -> type.equals(str(c, "type")) && num(c, "targetId") == target
                && !db.set("star:C:" + num(c, "id")).isEmpty());
        cs.sort(Comparator.comparingInt(c -> -db.set("star:C:" + num(c, "id")).size()));
        return limit(cs, 3);
    }

    private static List<JsonObject> views(Store db, List<JsonObject> cs, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cs) {
            out.add(commentView(db, c, r));
        }
        return out;
    }

    private static Object comment(Store db, String[] k, Req r) {
        int target = r.ref("id", "postId");
        JsonObject x = db.need(k[0], target);
        if (r.s("content") == null) {
            throw new Fail("ERR_COMMENT_EMPTY", "请输入评论内容");
        }
        JsonObject at = r.any("atId", "atCommentId") == null ? null : db.need("C", r.ref("atId", "atCommentId"));
        Integer atUser = at != null ? Integer.valueOf((int) num(at, "userId"))
                : r.any("at", "atUser") == null ? null : Integer.valueOf(r.ref("at", "atUser"));
        JsonObject c = db.add("C", o("type", k[0], "targetId", target, "userId", r.user(), "content", r.s("content"),
                "atUserId", atUser, "atCommentId", at == null ? null : at.get("id")));
        x.addProperty("activeTime", System.currentTimeMillis());
        score(x, 1);
        Integer owner = x.has("userId") ? Integer.valueOf((int) num(x, "userId")) : null;
        db.event(atUser != null ? atUser : owner, r.user(), "C", k[0], k[2] + (atUser != null ? "_COMMENT_REPLY" : "_COMMENT"),
                target, (int) num(c, "id"), at == null ? null : (int) num(at, "id"));
        return null;
    }

    private static void score(JsonObject x, int by) {
        x.addProperty("score", num(x, "score") + by);
    }

    private static Object star(Store db, String[] k, Req r, boolean on) {
        JsonObject x = db.need(k[0], r.id());
        String key = "star:" + k[0] + ":" + r.id();
        if (on != db.in(key, r.user())) {
            db.flip(key, r.user());
            score(x, on ? 1 : -1);
            if (on && x.has("userId")) {
                db.event((int) num(x, "userId"), r.user(), "S", k[0], k[2] + "_STAR", r.id(), null, null);
            }
        }
        return null;
    }

    private static Object starComment(Store db, String[] k, Req r, boolean on) {
        JsonObject c = db.need("C", r.id());
        String key = "star:C:" + r.id();
        if (on != db.in(key, r.user())) {
            db.flip(key, r.user());
            if (on) {
                db.event((int) num(c, "userId"), r.user(), "S", k[0], k[2] + "_COMMENT_STAR", (int) num(c, "targetId"), r.id(), null);
            }
        }
        return null;
    }

    /** A comment (DynamicCommentz, RecordComment, and the old post Comment) for the viewer. */
    private static JsonObject commentView(Store db, JsonObject c, Req r) {
        int id = (int) num(c, "id");
        long t = num(c, "createdTime");
        JsonObject user = UserRoutes.brief(db, (int) num(c, "userId"), r);
        JsonObject at = c.has("atUserId") && !c.get("atUserId").isJsonNull() ? UserRoutes.brief(db, (int) num(c, "atUserId"), r) : null;
        JsonObject atComment = num(c, "atCommentId") > 0 ? db.get("C", (int) num(c, "atCommentId")) : null;
        int stars = db.set("star:C:" + id).size();
        boolean stared = r.uid != null && db.in("star:C:" + id, r.uid);
        String content = str(c, "content");
        return o("id", id, "commentId", id, "content", content, "createdTime", t, "createdTimeFormat", Store.ago(t),
                "user", user, "at", at, "atid", num(c, "atCommentId"), "atContent", str(atComment, "content"),
                "atDeleted", bool(atComment, "deleted"), "stars", stars, "stared", stared, "star", stared,
                "hiddened", false, "hot", stars > 0 ? "Y" : "N",
                "resourceId", c.get("targetId"), "postId", c.get("targetId"), "userId", user.get("id"),
                "realName", user.get("nickname"), "photo", user.get("photo"),
                "replies", filter(db, "C", x -> num(x, "atCommentId") == id).size(),
                "contentFormat", at == null ? content : "回复" + str(at, "nickname") + "：" + content);
    }

    /**
     * A row of a user's comment list: T/P/R/S for a comment on the item (starring it stars the
     * item), TC/PC/RC/SC for a reply (starring it stars the reply).
     */
    private static JsonObject userComment(Store db, JsonObject c, Req r) {
        String[] k = kind(str(c, "type"));
        JsonObject x = db.get(k[0], (int) num(c, "targetId"));
        JsonObject out = commentView(db, c, r);
        boolean reply = num(c, "atCommentId") > 0;
        out.addProperty("type", k[3] + (reply ? "C" : ""));
        if (!reply) {
            String key = "star:" + k[0] + ":" + num(x, "id");
            out.addProperty("stars", db.set(key).size());
            out.addProperty("stared", r.uid != null && db.in(key, r.uid));
        } else {
            out.add("resourceId", out.get("id"));
        }
        out.addProperty("resourceContent", text(k[0], x));
        out.addProperty("resourceDeleted", bool(x, "deleted"));
        out.addProperty("resourceResourceDeleted", bool(x, "deleted"));
        JsonObject circle = x.has("circleId") ? db.get("CI", (int) num(x, "circleId")) : null;
        JsonObject rec = k[0].equals("RT") ? db.get("R", (int) num(x, "recordId")) : null;
        out.add("circleId", circle == null ? null : circle.get("id"));
        out.add("circleName", circle == null ? null : circle.get("name"));
        out.add("recordName", rec == null ? null : rec.get("name"));
        return out;
    }

    private static String[] kind(String type) {
        for (String[] k : KINDS) {
            if (k[0].equals(type)) {
                return k;
            }
        }
        throw new Fail("ERR_ENTITY_TYPE_WRONG", "类型不正确");
    }

    private static String text(String type, JsonObject x) {
        return x == null ? null : type.equals("T") || type.equals("RT") ? str(x, "content") : str(x, "title");
    }

    /** An event (Comments) as the message screens read it. */
    private static JsonObject event(Store db, JsonObject e, Req r) {
        String type = str(e, "type");
        JsonObject x = db.get(type, (int) num(e, "resourceId"));
        JsonObject c = num(e, "commentId") > 0 ? db.get("C", (int) num(e, "commentId")) : null;
        JsonObject at = num(e, "resourceCommentId") > 0 ? db.get("C", (int) num(e, "resourceCommentId")) : null;
        long t = num(e, "createdTime");
        JsonObject shown = item(db, type, x, r);
        List<String> images = new ArrayList<>();
        if (shown.get("imagez") != null && shown.get("imagez").isJsonArray() && shown.getAsJsonArray("imagez").size() > 0) {
            images.add(str(shown.getAsJsonArray("imagez").get(0).getAsJsonObject(), "url"));
        }
        return o("id", e.get("id"), "action", e.get("action"), "commentId", e.get("commentId"),
                "resourceId", e.get("resourceId"), "resourceCommentId", e.get("resourceCommentId"),
                "content", c == null ? null : c.get("content"), "deleted", bool(c, "deleted"), "hiddened", false,
                "createdTime", t, "createdTimeFormat", Store.ago(t), "user", UserRoutes.brief(db, (int) num(e, "actor"), r),
                "resourceContent", at != null ? str(at, "content") : text(type, x),
                "resourceImage", images.isEmpty() ? shown.get("image") : images.get(0),
                "resourceResourceDeleted", bool(x, "deleted"), "resourceHiddened", false, "resourceResourceHiddened", false);
    }

    private static Object saved(Store db, String set, String key, Req r) {
        String type = String.valueOf(r.s("entityType"));
        List<JsonObject> out = new ArrayList<>();
        for (int id : db.newest(set + ":" + r.user() + ":" + type)) {
            JsonObject x = db.get(type, id);
            if (x != null && !bool(x, "deleted")) {
                out.add(item(db, type, x, r));
            }
        }
        return page(new JsonObject(), key, out, r);
    }

    /** An item of any entity type, for the viewer, as lists and details show it. */
    static JsonObject item(Store db, String type, JsonObject x, Req r) {
        if (type.matches("[BJLG]")) {
            return MarketRoutes.item(db, type, x, r);
        }
        int id = (int) num(x, "id");
        JsonObject out = x.deepCopy();
        out.remove("ratings");
        out.remove("file");
        long t = num(x, "createdTime");
        List<JsonObject> cs = comments(db, type, id);
        String starKey = "star:" + type + ":" + id;
        List<JsonObject> starz = new ArrayList<>();
        for (int uid : db.newest(starKey)) {
            starz.add(UserRoutes.brief(db, uid, r));
        }
        List<JsonObject> images = new ArrayList<>();
        for (String url : split(str(x, "imagez"))) {
            images.add(o("url", r.abs(url), "itemType", 2));
        }
        boolean favorited = r.uid != null && db.in("fav:" + r.uid + ":" + type, id);
        int shares = filter(db, "SH", sh -> type.equals(str(sh, "entityType")) && num(sh, "entityId") == id).size();
        for (String flag : new String[]{"hot", "pin", "recommend"}) {
            if (!x.has(flag)) {
                out.addProperty(flag, "N");
            }
        }
        put(out, "comments", cs.size(), "shares", shares, "stars", starz.size(), "stared", r.uid != null && db.in(starKey, r.uid),
                "favorited", favorited, "starz", starz, "views", num(x, "views"), "createdTimeFormat", Store.ago(t),
                "shareUrl", r.base + "/page/" + type + "/" + id, "deleted", bool(x, "deleted"), "hiddened", false,
                "image", r.abs(images.isEmpty() ? str(x, "image") : str(images.get(0), "url")),
                "commentz", views(db, limit(cs, 3), r),
                "hotCommentz", views(db, hot(db, type, id), r));
        if (x.has("userId")) {
            out.add("user", UserRoutes.brief(db, (int) num(x, "userId"), r));
        }
        if (type.equals("T") || type.equals("RT")) {
            out.add("imagez", j(images));
            out.add("tagz", j(split(str(x, "tagz"))));
        }
        if (type.equals("T")) {
            JsonObject circle = num(x, "circleId") > 0 ? db.get("CI", (int) num(x, "circleId")) : null;
            out.add("circleName", circle == null ? null : circle.get("name"));
            out.add("circle", circle == null ? null : o("id", circle.get("id"), "name", circle.get("name")));
            out.add("location", str(x, "address") == null ? null
                    : o("address", x.get("address"), "latitude", dbl(x, "latitude"), "longitude", dbl(x, "longitude")));
        } else if (type.equals("RT")) {
            JsonObject rec = db.get("R", (int) num(x, "recordId"));
            JsonObject stage = db.get("S", (int) num(x, "stageId"));
            out.addProperty("stageId", num(x, "stageId"));
            out.add("record", record(db, rec, r));
            out.add("recordName", rec.get("name"));
            out.add("recordFinish", rec.get("finish"));
            out.add("stageName", stage.get("name"));
            out.add("stageFinish", stage.get("finish"));
            out.addProperty("hotComments", hot(db, type, id).size());
            long last = cs.isEmpty() ? t : num(cs.get(0), "createdTime");
            out.addProperty("commentTime", last);
            out.addProperty("commentTimeFormat", Store.ago(last));
        } else if (type.equals("N")) {
            out.addProperty("updatedTime", t);
            out.addProperty("updatedTimeFormat", Store.ago(t));
            out.addProperty("favorite", favorited);
            out.add("star", out.get("stared"));
            out.add("postHotComment", out.get("hotCommentz"));
            out.add("postComment", j(views(db, cs, r)));
            out.addProperty("detailsUrl", str(out, "shareUrl"));
            out.add("recommendPosts", j(new ArrayList<>()));
            out.add("shareUsers", j(new ArrayList<>()));
        } else {
            JsonObject ratings = x.has("ratings") ? x.getAsJsonObject("ratings") : new JsonObject();
            float sum = 0;
            for (String k : ratings.keySet()) {
                sum += ratings.get(k).getAsInt();
            }
            String mine = r.uid == null ? null : String.valueOf(r.uid);
            out.addProperty("starLevel", ratings.size() == 0 ? 0 : sum / ratings.size());
            out.addProperty("starLeveled", mine != null && ratings.has(mine));
            out.addProperty("userStarLevel", mine != null && ratings.has(mine) ? ratings.get(mine).getAsInt() : 0);
            out.addProperty("downloads", num(x, "downloads"));
            out.addProperty("url", r.base + "/files/resource/" + id + "/" + str(x.getAsJsonObject("file"), "name"));
            out.addProperty("detailsUrl", str(out, "shareUrl"));
            out.addProperty("updatedTime", t);
            out.addProperty("updatedTimeFormat", Store.ago(t));
            out.add("resourceHotComment", out.get("hotCommentz"));
            out.addProperty("resourceHotComments", hot(db, type, id).size());
        }
        return out;
    }

    private static List<JsonObject> stages(Store db, JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : db.all("S")) {
            if (num(st, "recordId") == num(rec, "id")) {
                out.add(0, st);
            }
        }
        return out;
    }

    private static void finish(Store db, JsonObject rec) {
        rec.addProperty("finish", "Y");
        for (JsonObject st : stages(db, rec)) {
            st.addProperty("finish", "Y");
        }
    }

    private static List<JsonObject> records(Store db, List<JsonObject> recs, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : recs) {
            out.add(record(db, rec, r));
        }
        return out;
    }

    /** A record project (RecordProject) with its stages, the current stage and its counts. */
    private static JsonObject record(Store db, JsonObject rec, Req r) {
        JsonObject out = rec.deepCopy();
        long t = num(rec, "createdTime");
        long updated = Math.max(t, num(rec, "activeTime"));
        List<JsonObject> stages = new ArrayList<>();
        JsonObject current = null;
        for (JsonObject st : stages(db, rec)) {
            stages.add(o("id", st.get("id"), "name", st.get("name"), "recordId", rec.get("id"), "finish", st.get("finish")));
            if (current == null || "N".equals(str(st, "finish"))) {
                current = st;
            }
        }
        List<JsonObject> tweets = filter(db, "RT", x -> num(x, "recordId") == num(rec, "id"));
        int comments = 0;
        for (JsonObject x : tweets) {
            comments += comments(db, "RT", (int) num(x, "id")).size();
        }
        put(out, "stages", stages, "stageId", current == null ? null : current.get("id"),
                "stageName", current == null ? null : current.get("name"), "tweets", tweets.size(), "comments", comments,
                "user", UserRoutes.brief(db, (int) num(rec, "userId"), r), "hot", "N", "pin", "N", "recommend", "N",
                "hiddened", false, "createdTimeFormat", Store.ago(t), "updatedTime", updated,
                "updatedTimeFormat", Store.ago(updated), "shareUrl", r.base + "/page/R/" + num(rec, "id"));
        db.format(out, "structure", "RECODE_BUILDING_TYPE", "region", "RECORD_REGION");
        return out;
    }

    private static List<JsonObject> circles(Store db, Predicate<JsonObject> test, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : filter(db, "CI", test)) {
            out.add(0, circle(db, c, r, false));
        }
        return out;
    }

    /** The users of the set: a circle's followers ("circle:" + id) or its admins ("admins:" + id). */
    private static List<JsonObject> members(Store db, String set, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (int uid : db.newest(set)) {
            out.add(UserRoutes.brief(db, uid, r));
        }
        return out;
    }

    /** A circle with its counts; the detail adds members, admins and notices. */
    private static JsonObject circle(Store db, JsonObject c, Req r, boolean detail) {
        int id = (int) num(c, "id");
        boolean followed = r.uid != null && db.in("circle:" + id, r.uid);
        JsonObject out = o("id", id, "name", c.get("name"), "image", r.abs(str(c, "image")), "introduction", c.get("introduction"),
                "category", c.get("category"), "persons", db.set("circle:" + id).size(),
                "tweets", filter(db, "T", t -> num(t, "circleId") == id).size(), "followed", followed, "ischecked", followed,
                "shareUrl", r.base + "/page/CI/" + id);
        if (detail) {
            List<JsonObject> notices = new ArrayList<>();
            int n = 0;
            for (JsonElement e : c.getAsJsonArray("notices")) {
                JsonObject notice = e.getAsJsonObject().deepCopy();
                notice.addProperty("id", id * 100 + ++n);
                notices.add(notice);
            }
            put(out, "users", members(db, "circle:" + id, r), "admins", members(db, "admins:" + id, r), "notices", notices);
        }
        return out;
    }
}
