/*
 * Registers the account routes on the server. They cover SMS-code sign-in that creates a session
 * token, profiles, follows and fans, visitors, friend requests, certification, messages, feedback,
 * reports, an IM token, and an Upyun-style form upload whose files are kept in memory and served
 * back.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Raw;
import static backend.BackendServer.Req;
import static backend.BackendServer.bool;
import static backend.BackendServer.bytesType;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.page;
import static backend.BackendServer.split;
import static backend.BackendServer.str;
import static backend.BackendServer.utf8;

/**
 * Backend stand-in routes for accounts: SMS sign-in, profiles, follows and fans, visitors,
 * friends (人脉), certification, messages, feedback and reports, the IM token, and the Upyun
 * upload form API with the stored files.
 */
final class UserRoutes {

    /** The certification sections, in the order of CertificationDto, with their titles. */
    private static final String[] SECTIONS = {"identity", "身份认证", "career", "执业资格认证", "company", "企业认证",
            "produce", "生产商认证", "rent", "租赁商认证", "worker", "班组认证", "job", "求职认证"};

    /** certificateType → section, then form key → section key pairs, as CertificationPostDto sends them. */
    private static final String[][] CERTIFY = {
            {"IDCARD", "identity", "realname", "realname", "idcard", "idcard", "idimage", "image", "idimageBack", "imageBack",
                    "idcardProvince", "province", "idcardCity", "city", "idcardSex", "sex"},
            {"CAREER", "career", "career", "certificate", "careerImage", "image", "careerCertificateId", "certificateId"},
            {"COMPANY", "company"}, {"PRODUCE", "produce"}, {"RENT", "rent"},
            {"WORKER", "worker", "workerimage", "image", "workerPosition", "workerPosition", "workerYears", "workerYears",
                    "workerType", "workerType", "workerPersons", "workerPersons", "workerProvince", "province", "workerCity", "city"}};

    private static final String[] COMPANY_KEYS = {"company", "company", "companyCategory", "category", "companyPosition", "position",
            "companyImage", "image", "companyCertificateId", "certificateId", "companyShortName", "shortname"};

    private static final String SECRET = UUID.randomUUID().toString();
    private static final Random RANDOM = new Random();

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.db;
        Map<String, byte[]> uploads = new HashMap<>();

        s.on("/api/sms/{}", r -> {
            String mobile = r.vars.get(0);
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail("ERR_USER_RESET_SMS_MOBILE_WRONG", "手机号码不正确");
            }
            // Unlike a real SMS gateway, no text message is sent: the six-digit code is only
            // stored and printed to standard output, so sign-in depends on reading the server
            // console.
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            db.sms.put(mobile, code);
            System.out.println("[SMS] " + mobile + " 验证码 " + code);
            return null;
        });
        s.on("/api/user/login", r -> {
            String mobile = String.valueOf(r.s("mobile"));
            String code = db.sms.get(mobile);
            if (code == null || !code.equals(r.s("code"))) {
                throw new Fail("ERR_USER_LOGIN_USER_OR_PASSWORD_WRONG", "验证码错误");
            }
            db.sms.remove(mobile);
            JsonObject u = db.userByMobile(mobile);
            if (u == null) {
                u = newUser(db, mobile);
            }
            String token = UUID.randomUUID().toString();
            db.sessions.put(token, (int) num(u, "id"));
            return o("session", token, "user", user(db, u, r));
        });
        s.on("/api/user", r -> o("user", user(db, db.need("U", r.user()), r)));
        s.on("/api/user/heartbeat", r -> {
            db.need("U", r.user()).addProperty("heartbeatTime", System.currentTimeMillis());
            return null;
        });
        s.on("/api/user/update", r -> {
            JsonObject u = db.need("U", r.user());
            for (String k : new String[]{"nickname", "sex", "birthday", "city", "photo", "mood", "introduction", "education",
                    "province", "email", "address", "website", "tagz"}) {
                if (r.s(k) != null) {
                    u.addProperty(k, r.s(k));
                } else if (r.p.containsKey(k)) {
                    u.remove(k);
                }
            }
            return null;
        });
        s.on("/api/user/{}/homepage", r -> {
            JsonObject u = db.need("U", r.id());
            visit(db, u, r);
            return o("homepage", user(db, u, r));
        });
        s.on("/api/user/search", r -> page(new JsonObject(), "users", follows(db, matching(db, r.s("keyword")), r), r));
        s.on("/api/friend/follow/{}", r -> {
            db.need("U", r.id());
            if (r.id() == r.user()) {
                throw new Fail("ERR_FOLLOW_SELF", "不能关注自己");
            }
            db.put("follow:" + r.user(), r.id());
            db.put("fans:" + r.id(), r.user());
            return o("relationship", relation(db, r.id(), r.uid));
        });
        s.on("/api/friend/unfollow/{}", r -> {
            db.set("follow:" + r.user()).remove(r.id());
            db.set("fans:" + r.id()).remove(r.user());
            return o("relationship", relation(db, r.id(), r.uid));
        });
        s.on("/api/friend/{}/follows", r -> page(new JsonObject(), "followUsers", follows(db, db.newest("follow:" + r.id()), r), r));
        s.on("/api/friend/{}/fans", r -> page(new JsonObject(), "fans", follows(db, db.newest("fans:" + r.id()), r), r));
        s.on("/api/user/visitors", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : db.all("V")) {
                if (num(v, "userId") == r.user()) {
                    long t = num(v, "createdTime");
                    out.add(o("id", v.get("id"), "entityId", v.get("userId"), "visitorUser", brief(db, (int) num(v, "visitor"), r),
                            "createdTime", t, "createdTimeFormat", Store.ago(t)));
                }
            }
            out.sort((a, b) -> Long.compare(num(b, "createdTime"), num(a, "createdTime")));
            return page(new JsonObject(), "visitors", out, r);
        });

        // friends (人脉): asks, agreements, the friend list
        s.on("/api/friend", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int id : db.newest("friend:" + r.user())) {
                out.add(friend(db, id, r));
            }
            return o("friends", out);
        });
        s.on("/api/friend/search", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int id : matching(db, r.s("keyword"))) {
                out.add(friend(db, id, r));
            }
            return page(new JsonObject(), "friends", out, r);
        });
        s.on("/api/friend/{}", r -> {
            JsonObject u = db.need("U", r.id());
            visit(db, u, r);
            return o("friend", friend(db, r.id(), r));
        });
        s.on("/api/friend/ask", r -> {
            int to = (int) num(db.need("U", r.i("friendId", 0)), "id");
            if (ask(db, to, r.user()) != null) {
                return answer(db, to, r.user(), "Y");
            }
            if (to != r.user() && !db.in("friend:" + to, r.user()) && ask(db, r.user(), to) == null) {
                db.add("K", o("userId", to, "asker", r.user(), "remarks", r.s("remarks"), "agreed", "N"));
            }
            return null;
        });
        s.on("/api/friend/agree/{}", r -> answer(db, r.id(), r.user(), "Y"));
        s.on("/api/friend/reject/{}", r -> answer(db, r.id(), r.user(), "X"));
        s.on("/api/friend/delete/{}", r -> {
            db.set("friend:" + r.user()).remove(r.id());
            db.set("friend:" + r.id()).remove(r.user());
            return null;
        });
        s.on("/api/friend/askings", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : db.all("K")) {
                if (num(k, "userId") == r.user() && "N".equals(str(k, "agreed"))) {
                    JsonObject a = brief(db, (int) num(k, "asker"), r);
                    a.add("asking", o("remarks", k.get("remarks"), "agreed", k.get("agreed")));
                    out.add(a);
                }
            }
            return o("askings", out);
        });

        // certification, feedback, reports, shares
        s.on("/api/user/getCertifyInfo", r -> o("certification", certification(db, db.need("U", r.user()))));
        s.on("/api/user/doCertify", r -> {
            JsonObject u = db.need("U", r.user());
            for (String[] c : CERTIFY) {
                if (c[0].equals(r.s("certificateType"))) {
                    JsonObject section = o("name", str(u.getAsJsonObject("certification").getAsJsonObject(c[1]), "name"), "status", "O");
                    String[] keys = c.length > 2 ? c : COMPANY_KEYS;
                    for (int i = c.length > 2 ? 2 : 0; i < keys.length; i += 2) {
                        section.addProperty(keys[i + 1], r.s(keys[i]));
                    }
                    u.getAsJsonObject("certification").add(c[1], section);
                    if (c[1].equals("identity")) {
                        u.addProperty("realname", r.s("realname"));
                    }
                    db.message(r.user(), "认证申请已提交", "<p>您的" + str(section, "name") + "申请已提交，请等待审核。</p>");
                    return null;
                }
            }
            throw new Fail("ERR_CERTIFY_TYPE_WRONG", "认证类型不正确");
        });
        s.on("/api/user/feedback", r -> {
            db.add("FB", o("userId", r.uid, "contactWay", r.s("contactWay"), "content", r.s("content"), "imagez", r.s("imagez")));
            return null;
        });
        s.on("/api/user/accusation", r -> {
            db.add("AC", o("userId", r.user(), "entityId", r.any("entityId", "id"), "entityType", r.any("entityType", "type"),
                    "reason", r.any("reason", "content", "remarks")));
            return null;
        });
        s.on("/api/user/share", r -> {
            db.add("SH", o("userId", r.uid, "entityId", r.s("entityId"), "entityType", r.s("entityType")));
            return null;
        });

        // messages
        s.on("/api/message/new/count", r -> o("count", db.unread("M", r.user(), null)));
        s.on("/api/message", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : db.all("M")) {
                if (num(m, "userId") == r.user()) {
                    out.add(message(m));
                }
            }
            return o("messages", out);
        });
        s.on("/api/message/{}", r -> {
            JsonObject m = db.need("M", r.id());
            if (num(m, "userId") != r.user()) {
                throw new Fail("ERR_GLOBAL_NOT_EXIST", "消息不存在");
            }
            JsonObject out = message(m);
            m.addProperty("read", true);
            return o("message", out);
        });

        // IM (the RongCloud stand-in takes any token)
        s.on("/api/im/token", r -> {
            // RongCloud issues tokens from its server API for an app key, but here the token is
            // built locally from the user id and a random number.
            String token = "im-" + r.user() + "-" + Long.toHexString(RANDOM.nextLong());
            return o("token", token, "imToken", token);
        });
        s.on("/api/user/imNeedInfo", r -> o("user", brief(db, (int) num(db.need("U", r.i("id", 0)), "id"), r)));

        // Upyun form API: the token, the upload and the stored files
        s.on("/api/upyun", r -> {
            r.user();
            // Upyun checks a form policy against the bucket's configured secret, but here the
            // secret is a random UUID made once per run, so signatures from an earlier run fail
            // after a restart. The returned host also points at this server instead of Upyun.
            long expiration = System.currentTimeMillis() / 1000 + 1800;
            String policy = Base64.getEncoder().encodeToString(utf8(BackendServer.GSON.toJson(
                    o("bucket", "gch", "expiration", expiration, "save-key", "/upload/{random}{.suffix}"))));
            return o("upyun", o("policy", policy, "signature", md5(policy + "&" + SECRET), "bucket", "gch",
                    "host", r.base + "/upyun/upload", "save-key", "/upload/{random}{.suffix}", "image-prefix", r.base,
                    "expiration", expiration));
        });
        s.on("/upyun/upload", r -> {
            String policy = String.valueOf(r.s("policy"));
            JsonObject reply;
            if (!md5(policy + "&" + SECRET).equals(r.s("signature")) || !r.files.containsKey("file")) {
                reply = o("code", 401, "message", "Unauthorized");
            } else {
                JsonObject p = com.google.gson.JsonParser.parseString(new String(Base64.getDecoder().decode(policy), "UTF-8")).getAsJsonObject();
                String name = r.fileNames.get("file");
                String key = str(p, "save-key").replace("{random}", Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE))
                        .replace("{.suffix}", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                // Unlike Upyun storage, uploaded bytes live only in this map, so every file is
                // lost when the server stops.
                uploads.put(key, r.files.get("file"));
                reply = o("code", 200, "message", "ok", "url", key);
            }
            return new Raw("application/json;charset=UTF-8", utf8(reply.toString()));
        });
        s.on("/upload/{}", r -> {
            byte[] b = uploads.get(r.path);
            if (b == null) {
                throw new Fail("ERR_GLOBAL_NOT_EXIST", "文件不存在");
            }
            return new Raw(bytesType(r.path), b);
        });
        s.on("/files/img/{}", r -> {
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Color.HSBtoRGB((r.vars.get(0).hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
            g.fillRect(0, 0, 240, 160);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Raw("image/png", out.toByteArray());
        });
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(utf8(s))));
    }

    /** The user ids whose nickname, mobile or company holds the keyword. */
    private static List<Integer> matching(Store db, String keyword) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject u : db.all("U")) {
            String text = str(u, "nickname") + " " + str(u, "mobile") + " "
                    + str(u.getAsJsonObject("certification").getAsJsonObject("company"), "company");
            if (keyword == null || text.contains(keyword)) {
                out.add((int) num(u, "id"));
            }
        }
        return out;
    }

    private static void visit(Store db, JsonObject u, Req r) {
        if (r.uid == null || r.uid == num(u, "id")) {
            return;
        }
        for (JsonObject v : db.all("V")) {
            if (num(v, "userId") == num(u, "id") && num(v, "visitor") == r.uid) {
                v.addProperty("createdTime", System.currentTimeMillis());
                return;
            }
        }
        db.add("V", o("userId", u.get("id"), "visitor", r.uid));
    }

    private static JsonObject ask(Store db, int from, int to) {
        for (JsonObject k : db.all("K")) {
            if (num(k, "asker") == from && num(k, "userId") == to && "N".equals(str(k, "agreed"))) {
                return k;
            }
        }
        return null;
    }

    /** The asker's pending request to the user answered: Y agreed (they are friends), X refused. */
    private static Object answer(Store db, int asker, int user, String agreed) {
        JsonObject k = ask(db, asker, user);
        if (k == null) {
            throw new Fail("ERR_GLOBAL_NOT_EXIST", "好友请求不存在");
        }
        k.addProperty("agreed", agreed);
        if (agreed.equals("Y")) {
            db.put("friend:" + user, asker);
            db.put("friend:" + asker, user);
        }
        return null;
    }

    /** M self, F mutual follow, RF the viewer follows, RM follows the viewer, S none. */
    static String relation(Store db, int uid, Integer viewer) {
        if (viewer == null) {
            return "S";
        } else if (viewer == uid) {
            return "M";
        }
        boolean mine = db.in("follow:" + viewer, uid);
        boolean theirs = db.in("follow:" + uid, viewer);
        return mine && theirs ? "F" : mine ? "RF" : theirs ? "RM" : "S";
    }

    private static List<JsonObject> follows(Store db, List<Integer> ids, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) {
            long t = num(db.need("U", id), "createdTime");
            out.add(o("user", brief(db, id, r), "relationship", relation(db, id, r.uid), "createdTime", t,
                    "createdTimeFormat", Store.ago(t)));
        }
        return out;
    }

    /** The short user (DynamicUser) that lists and comments show. */
    /** A new user of the mobile, with no certification asked for yet. */
    static JsonObject newUser(Store db, String mobile) {
        JsonObject cert = new JsonObject();
        for (int i = 0; i < SECTIONS.length; i += 2) {
            cert.add(SECTIONS[i], o("name", SECTIONS[i + 1], "status", "N"));
        }
        return db.add("U", o("mobile", mobile, "certification", cert));
    }

    static JsonObject brief(Store db, int uid, Req r) {
        JsonObject u = db.get("U", uid);
        if (u == null) {
            return o("id", uid, "nickname", "已注销");
        }
        JsonObject cert = u.getAsJsonObject("certification");
        JsonObject company = cert.getAsJsonObject("company");
        JsonObject worker = cert.getAsJsonObject("worker");
        JsonObject out = o("id", uid, "photo", u.get("photo"), "nickname", nickname(u), "mobile", u.get("mobile"),
                "sex", u.get("sex"), "province", u.get("province"), "city", u.get("city"),
                "company", company.get("company"), "position", company.get("position"),
                "fans", String.valueOf(db.set("fans:" + uid).size()), "relationship", relation(db, uid, r.uid),
                "identified", passed(cert, "identity"), "careerd", passed(cert, "career"), "workerd", passed(cert, "worker"),
                "companyd", passed(cert, "company"), "produced", passed(cert, "produce"), "rentd", passed(cert, "rent"),
                "careerCert", cert.getAsJsonObject("career").get("certificate"),
                "workerProvince", worker.get("province"), "workerCity", worker.get("city"),
                "workerPosition", worker.get("workerPosition"), "workerPersons", worker.get("workerPersons"));
        db.format(out, "sex", "GLOBAL_SEX", "province", "AREA", "city", "AREA", "careerCert", "JOB_CERTIFICATE",
                "workerProvince", "AREA", "workerCity", "AREA", "workerPosition", "LABOUR_POSITION", "workerPersons", "LABOUR_PERSONS");
        return out;
    }

    private static boolean passed(JsonObject cert, String section) {
        return "Y".equals(str(cert.getAsJsonObject(section), "status"));
    }

    private static String nickname(JsonObject u) {
        String n = str(u, "nickname");
        return n != null ? n : "用户" + str(u, "mobile").substring(7);
    }

    /**
     * A friend (人脉) as the viewer sees it: STRANGER, REQUEST_FRIEND (the viewer asked), REQUESTED_FRIEND
     * (they asked the viewer: the old person page offers refuse, and add, which agrees) or FRIEND.
     */
    private static JsonObject friend(Store db, int uid, Req r) {
        JsonObject u = db.need("U", uid);
        JsonObject out = brief(db, uid, r);
        out.add("tags", BackendServer.j(split(str(u, "tagz"))));
        out.add("titles", BackendServer.j(new ArrayList<>()));
        out.add("contact", o("mobile", u.get("mobile"), "email", u.get("email"), "address", u.get("address"),
                "website", u.get("website")));
        out.addProperty("relationship", r.uid != null && db.in("friend:" + r.uid, uid) ? "FRIEND"
                : r.uid != null && ask(db, r.uid, uid) != null ? "REQUEST_FRIEND"
                : r.uid != null && ask(db, uid, r.uid) != null ? "REQUESTED_FRIEND" : "STRANGER");
        return out;
    }

    /** Every section, as the app reads them; the job section follows the resume. */
    private static JsonObject certification(Store db, JsonObject u) {
        JsonObject cert = u.getAsJsonObject("certification").deepCopy();
        for (String section : cert.keySet()) {
            db.format(cert.getAsJsonObject(section), "province", "AREA", "city", "AREA", "sex", "GLOBAL_SEX",
                    "certificate", "JOB_CERTIFICATE", "workerPosition", "LABOUR_POSITION", "workerYears", "LABOUR_EXPERIENCE",
                    "workerType", "LABOUR_GROUP_TYPE", "workerPersons", "LABOUR_PERSONS");
        }
        db.format(cert.getAsJsonObject("company"), "category", "COMPANG_CATEGORY");
        db.format(cert.getAsJsonObject("produce"), "category", "PRODUCE_COMPANG_CATEGORY");
        db.format(cert.getAsJsonObject("rent"), "category", "RENT_COMPANG_CATEGORY");
        int complete = MarketRoutes.completeness(db, (int) num(u, "id"));
        cert.getAsJsonObject("job").addProperty("completeness", complete);
        cert.getAsJsonObject("job").addProperty("status", complete == 100 ? "Y" : "N");
        return cert;
    }

    /** The whole user (UserDto) with counts, as the profile and the person page read it; the nickname as set (none until then). */
    static JsonObject user(Store db, JsonObject u, Req r) {
        int uid = (int) num(u, "id");
        JsonObject out = brief(db, uid, r);
        for (String k : new String[]{"nickname", "realname", "introduction", "email", "tagz", "mood", "education", "website", "address"}) {
            out.add(k, u.get(k));
        }
        if (u.has("birthday")) {
            long b = num(u, "birthday");
            out.addProperty("birthday", b);
            out.addProperty("age", Integer.parseInt(Store.day(System.currentTimeMillis()).substring(0, 4))
                    - Integer.parseInt(Store.day(b).substring(0, 4)));
        }
        out.add("tags", BackendServer.j(split(str(u, "tagz"))));
        out.addProperty("alreadyInfo", str(u, "nickname") != null && str(u, "sex") != null);
        out.add("certification", certification(db, u));
        out.addProperty("follows", db.set("follow:" + uid).size());
        out.addProperty("fans", db.set("fans:" + uid).size());
        out.addProperty("registerDay", (System.currentTimeMillis() - num(u, "createdTime")) / 86400000 + 1);
        int replys = 0;
        for (JsonObject c : db.all("C")) {
            replys += num(c, "userId") == uid && !bool(c, "deleted") ? 1 : 0;
        }
        out.addProperty("replys", replys);
        int stars = 0;
        List<JsonObject> recordTweets = new ArrayList<>();
        for (String t : new String[]{"T", "RT"}) {
            int n = 0;
            for (JsonObject x : db.all(t)) {
                if (num(x, "userId") == uid && !bool(x, "deleted")) {
                    n++;
                    stars += db.set("star:" + t + ":" + num(x, "id")).size();
                    if (t.equals("RT") && recordTweets.size() < 3) {
                        recordTweets.add(ContentRoutes.item(db, "RT", x, r));
                    }
                }
            }
            out.addProperty(t.equals("T") ? "tweets" : "recordTweets", n);
        }
        out.addProperty("stars", stars);
        out.add("recordtweets", BackendServer.j(recordTweets));
        for (JsonObject rec : db.all("R")) {
            if (num(rec, "userId") == uid) {
                out.addProperty("hasRecord", true);
                out.addProperty("recordId", num(rec, "id"));
                break;
            }
        }
        return out;
    }

    private static JsonObject message(JsonObject m) {
        long t = num(m, "createdTime");
        return o("id", m.get("id"), "title", m.get("title"), "content", m.get("content"), "createdTime", t,
                "createdTimeFormat", Store.ago(t), "read", m.get("read"));
    }
}
