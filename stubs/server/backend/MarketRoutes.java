package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.bool;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.page;
import static backend.BackendServer.put;
import static backend.BackendServer.split;
import static backend.BackendServer.str;

/**
 * Backend stand-in routes for the listings (buildings/projects, job postings, labour posts,
 * second-hand goods) with their review, settling in, job applications and resumes, and the
 * reference data the pickers use (code dictionary, areas, banners, articles, version).
 */
final class MarketRoutes {

    /**
     * Per listing type: path, list key, item key, "my listings" path and key, the field that
     * names it, the search filters (a request parameter matching the field of that name, or
     * param=field), then field → code-dictionary function pairs for the *Format fields.
     */
    private static final String[][] LISTINGS = {
            {"B", "/api/building", "buildings", "building", "/api/user/building", "buildings", "name",
                    "height structure area province region district urgent",
                    "structure", "PROJECT_STRUCTURE", "area", "PROJECT_AREA", "height", "PROJECT_HEIGHT", "urgent", "PROJECT_URGENT"},
            {"J", "/api/job", "jobs", "job", "/api/user/myJob", "buildings", "title",
                    "position persons education experience salary certificate province region district tryoutDuration tryoutSalary",
                    "position", "JOB_POSITION", "experience", "JOB_EXPERIENCE", "certificate", "JOB_CERTIFICATE",
                    "education", "JOB_EDUCATION", "persons", "JOB_PERSONS", "salary", "JOB_SALARY",
                    "tryoutDuration", "TRYOUT_DURATION", "tryoutSalary", "TRYOUT_SALARY"},
            {"L", "/api/labour", "labours", "labour", "/api/user/labour", "labours", "title",
                    "position groupType groupPersons experience salaryType part=position salaryPaid salaryProportion region section=district province proxy age",
                    "position", "LABOUR_POSITION", "groupType", "LABOUR_GROUP_TYPE", "groupPersons", "LABOUR_PERSONS",
                    "experience", "LABOUR_EXPERIENCE", "age", "LABOUR_AGE", "salaryType", "LABOUR_SALARY_TYPE",
                    "salaryUnit", "LABOUR_SALARY_UNIT", "salaryPaid", "LABOUR_SALARY_PAID", "salaryProportion", "LABOUR_SALARY_PROPORTION"},
            {"G", "/api/goods", "goodss", "goods", "/api/user/goods", "goodss", "title",
                    "region section district category province newLevel",
                    "category", "SECONDHAND_CATEGORY", "newLevel", "SECONDHAND_NEW_LEVEL", "priceUnit", "SECONDHAND_PRICE_UNIT",
                    "quantityUnit", "SECONDHAND_QUANTITY_UNIT"}};

    /** Resume sections kept as one document each, with their field → code-dictionary function pairs. */
    private static final String[][] RESUME = {
            {"basic", "sex", "GLOBAL_SEX", "province", "AREA", "city", "AREA", "experience", "RESUME_EXPERIENCE"},
            {"education", "degree", "RESUME_EDUCATION"},
            {"expect", "position", "JOB_POSITION", "salary", "JOB_SALARY", "province", "AREA", "city", "AREA",
                    "status", "RESUME_WORK_STATUS"},
            {"skill", "drawing", "RESUME_DRAWING", "standard", "RESUME_STANDARD"}};

    private static final List<String> SERVER_KEYS = java.util.Arrays.asList("id", "page", "userId", "status",
            "createdTime", "refreshTime", "views", "claims", "deleted");

    private static final String[] STATUS = {"N", "已投递", "Y", "已查看", "P", "通过初筛", "X", "不合适"};

    private MarketRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.db;
        for (String[] k : LISTINGS) {
            String type = k[0];
            s.on(k[1], r -> {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject x : db.all(type)) {
                    if (!bool(x, "deleted") && "P".equals(str(x, "status")) && matches(k, x, r)) {
                        out.add(item(db, type, x, r));
                    }
                }
                return page(new JsonObject(), k[2], out, r);
            });
            s.on(k[1] + "/{}", r -> {
                JsonObject x = db.need(type, r.id());
                x.addProperty("views", num(x, "views") + 1);
                if (r.uid != null) {
                    db.put("his:" + r.uid + ":" + type, r.id());
                }
                JsonObject out = item(db, type, x, r);
                if (type.equals("B")) {
                    put(out, "jobs", published(db, "J", r), "labours", published(db, "L", r));
                }
                return o(k[3], out);
            });
            s.on(k[1] + "/new", r -> {
                if (r.s(k[6]) == null) {
                    throw new Fail("ERR_LISTING_EMPTY", "请填写" + (type.equals("B") ? "项目名称" : "标题"));
                }
                JsonObject x = o("userId", r.user(), "status", "N", "refreshTime", System.currentTimeMillis());
                merge(x, r);
                db.add(type, x);
                if (type.equals("J") || type.equals("G")) {
                    r.message = "发布成功，请等待审核";
                }
                return null;
            });
            s.on(k[1] + "/edit", r -> {
                JsonObject x = db.need(type, r.i("id", 0));
                if (num(x, "userId") != r.user()) {
                    throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
                }
                merge(x, r);
                return null;
            });
            if (!type.equals("B")) {
                s.on(k[1] + "/refresh/{}", r -> {
                    JsonObject x = db.need(type, r.id());
                    if (num(x, "userId") != r.user()) {
                        throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
                    }
                    x.addProperty("refreshTime", System.currentTimeMillis());
                    return null;
                });
            }
            s.on(k[4], r -> {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject x : db.all(type)) {
                    if (num(x, "userId") == r.user() && !bool(x, "deleted")) {
                        out.add(item(db, type, x, r));
                    }
                }
                return page(new JsonObject(), k[5], out, r);
            });
        }

        // settling a company in a building
        s.on("/api/building/settle-in/{}/{}", r -> {
            JsonObject b = db.need("B", r.id());
            if (!b.has("claims")) {
                b.add("claims", new JsonObject());
            }
            b.getAsJsonObject("claims").addProperty(String.valueOf(r.user()), r.vars.get(1));
            return null;
        });
        s.on("/api/building/settled", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : db.all("B")) {
                if (!bool(b, "deleted") && (num(b, "userId") == r.user()
                        || b.has("claims") && b.getAsJsonObject("claims").has(String.valueOf(r.user())))) {
                    out.add(item(db, "B", b, r));
                }
            }
            return o("buildings", out);
        });

        s.on("/api/labour/call/{}", r -> {
            db.add("CL", o("userId", r.uid, "labourId", num(db.need("L", r.id()), "id")));
            return null;
        });

        // job applications
        s.on("/api/job/send/{}", r -> {
            JsonObject job = db.need("J", r.id());
            if (num(job, "userId") == r.user() || application(db, r.id(), r.user()) != null) {
                throw new Fail("ERR_JOB_APPLIED", num(job, "userId") == r.user() ? "不能投递自己的职位" : "您已投递过该职位");
            }
            db.add("A", o("jobId", r.id(), "userId", r.user(), "status", "N"));
            db.message((int) num(job, "userId"), "收到新的简历", "<p>您发布的职位“" + str(job, "title") + "”收到一份新的简历。</p>");
            return null;
        });
        s.on("/api/job/application/{}", r -> {
            JsonObject job = db.need("J", r.id());
            if (num(job, "userId") != r.user()) {
                throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : db.all("A")) {
                if (num(a, "jobId") == r.id()) {
                    out.add(applicant(db, a));
                }
            }
            return page(new JsonObject(), "applications", out, r);
        });
        s.on("/api/user/job", r -> {
            int me = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : db.all("A")) {
                if (num(a, "userId") == me && (r.s("status") == null || r.s("status").equals(str(a, "status")))) {
                    JsonObject job = item(db, "J", db.get("J", (int) num(a, "jobId")), r);
                    put(job, "status", a.get("status"), "statusFormat", status(str(a, "status")));
                    out.add(job);
                }
            }
            return page(new JsonObject(), "jobs", out, r);
        });
        s.on("/api/resume/application/reject.do", r -> {
            JsonObject a = db.need("A", r.i("id", 0));
            JsonObject job = db.get("J", (int) num(a, "jobId"));
            if (num(job, "userId") != r.user() || !"X".equals(r.s("status")) && !"P".equals(r.s("status"))) {
                throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
            }
            a.addProperty("status", r.s("status"));
            db.message((int) num(a, "userId"), "简历状态更新", "<p>您投递的职位“" + str(job, "title") + "”：" + status(r.s("status")) + "。</p>");
            return null;
        });

        // resume sections
        for (String[] section : RESUME) {
            s.on("/api/resume/" + section[0], r -> {
                JsonObject doc = resume(db, r.user(), r.post).getAsJsonObject(section[0]);
                if (r.post) {
                    merge(doc, r);
                    if (r.s("status") != null) { // the work status of the job intention, kept as sent
                        doc.addProperty("status", r.s("status"));
                    }
                    return null;
                }
                return o(section[0], section(db, section, doc, r.user()));
            });
        }
        s.on("/api/resume/intro", r -> {
            JsonObject doc = resume(db, r.user(), r.post);
            if (r.post) {
                doc.addProperty("introduction", r.s("introduction"));
                return null;
            }
            return o("introduction", doc.get("introduction"));
        });
        s.on("/api/resume/experience", r -> {
            if (r.post) {
                JsonObject x = r.s("id") == null ? db.add("X", o("userId", r.user())) : db.need("X", r.i("id", 0));
                if (num(x, "userId") != r.user()) {
                    throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
                }
                merge(x, r);
                return null;
            }
            return o("experiences", experiences(db, r.user()));
        });
        s.on("/api/resume/experience/{}", r -> o("experience", experience(db.need("X", r.id()))));
        s.on("/api/resume", r -> {
            int uid = r.user();
            JsonObject doc = resume(db, uid, false);
            JsonObject complete = new JsonObject();
            int done = 0;
            String[] parts = {"basic", "基本信息", "expect", "求职意向", "education", "教育背景", "skill", "专业技能",
                    "experience", "工作经历", "introduction", "自我介绍"};
            for (int i = 0; i < parts.length; i += 2) {
                boolean ok = filled(db, doc, parts[i], uid);
                done += ok ? 1 : 0;
                complete.add(parts[i], o("code", parts[i], "name", parts[i + 1], "completeness", ok ? 100 : 0,
                        "status", ok ? "已完善" : "未完善"));
            }
            int total = done * 100 / 6;
            complete.add("total", o("code", "total", "name", "简历完整度", "completeness", total, "status", total >= 80 ? "良好" : "待完善"));
            JsonObject u = db.need("U", uid);
            String status = str(doc.getAsJsonObject("expect"), "status");
            return o("resume", o("completeness", complete, "realname", str(doc.getAsJsonObject("basic"), "realname"),
                    "photo", u.get("photo"), "status", status, "statusFormat", db.name("RESUME_WORK_STATUS", status)));
        });
        s.on("/api/resume/view", r -> {
            int owner = r.s("userId") == null ? r.user() : r.i("userId", 0);
            JsonObject a = r.s("entityId") == null ? null : application(db, r.i("entityId", 0), owner);
            if (owner != r.user()) {
                if (a == null || num(db.get("J", (int) num(a, "jobId")), "userId") != r.user()) {
                    throw new Fail("ERR_GLOBAL_NO_PERMISSION", "没有权限");
                }
                if ("N".equals(str(a, "status"))) {
                    a.addProperty("status", "Y");
                }
            }
            JsonObject doc = resume(db, owner, false);
            JsonObject view = o("userId", owner, "entityId", r.s("entityId"), "photo", db.need("U", owner).get("photo"),
                    "introduction", doc.get("introduction"), "experiences", experiences(db, owner));
            for (String[] section : RESUME) {
                view.add(section[0], section(db, section, doc.getAsJsonObject(section[0]), owner));
            }
            view.add("realname", view.getAsJsonObject("basic").get("realname"));
            view.add("statusFormat", view.getAsJsonObject("expect").get("statusFormat"));
            long t = num(a, "createdTime");
            return o("resume", view, "user", UserRoutes.user(db, db.need("U", owner), r), "application", a == null ? null
                    : o("id", a.get("id"), "createdTime", t, "createdTimeFormat", Store.ago(t), "status", a.get("status"),
                    "statusFormat", status(str(a, "status"))));
        });

        // reference data the app can't send
        s.on("/api/code/android", r -> o("codes", db.codes));
        s.on("/api/code/provinceCity", r -> o("provincesCitys", db.areas));
        s.on("/api/code/district", r -> {
            List<String> pc = split(r.s("provinceCity"));
            for (JsonElement p : db.areas) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                    if (pc.size() == 2 && pc.get(1).equals(str(c.getAsJsonObject(), "code"))) {
                        return o("districts", c.getAsJsonObject().get("districts"));
                    }
                }
            }
            return o("districts", new ArrayList<>());
        });
        s.on("/api/banner", r -> {
            List<JsonObject> out = new ArrayList<>();
            int n = 0;
            for (JsonElement e : db.foundation.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                n++;
                if (r.s("channel") == null || r.s("channel").equals(str(b, "channel"))) {
                    out.add(put(b, "id", n, "image", r.abs(str(b, "image")), "url", r.abs(str(b, "url"))));
                }
            }
            return o("banners", out);
        });
        for (String article : new String[]{"about", "agreement"}) {
            s.on("/api/article/" + article, r -> {
                JsonObject a = db.foundation.getAsJsonObject("articles").getAsJsonObject(article).deepCopy();
                return o("banners", put(a, "url", r.base + "/page/article/" + article));
            });
        }
        s.on("/api/version", r -> {
            JsonObject versions = db.foundation.getAsJsonObject("version").deepCopy();
            JsonObject android = versions.getAsJsonObject("Android");
            return o("versions", put(versions, "Android", put(android, "url", r.abs(str(android, "url")))));
        });
    }

    /** Form fields into a stored document: an empty field clears; what the server keeps is not taken. */
    private static void merge(JsonObject x, Req r) {
        for (String key : r.p.keySet()) {
            if (SERVER_KEYS.contains(key)) {
                continue;
            }
            if (r.s(key) == null) {
                x.remove(key);
            } else {
                x.addProperty(key, r.s(key));
            }
        }
    }

    private static boolean matches(String[] k, JsonObject x, Req r) {
        for (String f : k[7].split(" ")) {
            if (!ContentRoutes.eq(r, f.replaceAll("=.*", ""), x, f.replaceAll(".*=", ""))) {
                return false;
            }
        }
        String keyword = r.s("keyword") != null ? r.s("keyword") : r.s("name");
        boolean text = keyword == null;
        for (String f : new String[]{"name", "title", "address", "descriptions", "buildingName"}) {
            text |= ContentRoutes.has(keyword, x, f);
        }
        String tags = r.any("tagz", "tags");
        if (tags != null && !split(str(x, x.has("tagz") ? "tagz" : "tags")).containsAll(split(tags))) {
            return false;
        }
        Double km = distance(x, r);
        return text && (r.s("distance") == null || km != null && km <= Double.parseDouble(r.s("distance")));
    }

    /** Kilometres from the request's position, when both have one. */
    private static Double distance(JsonObject x, Req r) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(r.s("latitude")));
            double lat2 = Math.toRadians(Double.parseDouble(str(x, "latitude")));
            double dLon = Math.toRadians(Double.parseDouble(str(x, "longitude")) - Double.parseDouble(r.s("longitude")));
            return 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static String[] listing(String type) {
        for (String[] k : LISTINGS) {
            if (k[0].equals(type)) {
                return k;
            }
        }
        throw new IllegalArgumentException(type);
    }

    /** A listing for lists and details (BuildingEntity/Project, JobEntity/Job, LabourEntity/LabourVO, SecondHandEntity/Goods). */
    static JsonObject item(Store db, String type, JsonObject x, Req r) {
        String[] k = listing(type);
        int id = (int) num(x, "id");
        JsonObject out = x.deepCopy();
        out.remove("claims");
        db.format(out, java.util.Arrays.copyOfRange(k, 8, k.length));
        db.format(out, "province", "AREA", "region", "AREA", "district", "AREA", "section", "AREA");
        String location = "";
        for (String f : new String[]{"provinceFormat", "regionFormat", type.equals("G") ? "sectionFormat" : "districtFormat"}) {
            location += str(out, f) == null ? "" : str(out, f);
        }
        long refresh = num(x, "refreshTime");
        List<JsonObject> images = new ArrayList<>();
        for (String url : split(str(x, "imagez"))) {
            images.add(o("url", r.abs(url), "image", r.abs(url)));
        }
        JsonObject building = type.equals("B") ? null : db.get("B", (int) num(x, "buildingId"));
        JsonObject owner = db.get("U", (int) num(x, "userId"));
        JsonObject company = owner == null ? new JsonObject() : owner.getAsJsonObject("certification").getAsJsonObject("company");
        Double km = distance(x, r);
        put(out, "entityId", id, "views", num(x, "views"), "refreshTime", refresh, "refreshTimeFormat", Store.ago(refresh),
                "locationFormat", location, "favorite", r.uid != null && db.in("fav:" + r.uid + ":" + type, id),
                "distance", km == null ? null : String.format("%.1fkm", km), "images", images, "shareUrl", r.base + "/page/" + type + "/" + id,
                "image", !images.isEmpty() ? r.abs(str(images.get(0), "url")) : building != null ? item(db, "B", building, r).get("image")
                        : owner == null ? null : owner.get("photo"),
                "company", company.get("company"), "buildingName", building == null ? str(x, "buildingName") : str(building, "name"),
                "user", owner == null ? null : o("id", owner.get("id"), "userId", owner.get("id"), "mobile", owner.get("mobile"),
                        "photo", owner.get("photo"), "realname", owner.get("realname"), "username", owner.get("nickname"),
                        "company", company.get("company"), "companyPosition", company.get("position"), "position", company.get("position")));
        if (building != null) {
            out.add("buildingDto", item(db, "B", building, r));
        }
        if (type.equals("B")) {
            long start = num(x, "startDate");
            long end = num(x, "endDate");
            long now = System.currentTimeMillis();
            List<JsonObject> claims = new ArrayList<>();
            if (x.has("claims")) {
                for (String uid : x.getAsJsonObject("claims").keySet()) {
                    JsonObject u = UserRoutes.brief(db, Integer.parseInt(uid), r);
                    claims.add(o("userId", uid, "username", u.get("nickname"), "photo", u.get("photo"), "company", u.get("company"),
                            "position", u.get("position")));
                }
            }
            put(out, "tags", db.items("PROJECT_TAGS", str(x, "tagz")), "claims", claims, "claimed", r.uid != null
                    && (num(x, "userId") == r.uid || x.has("claims") && x.getAsJsonObject("claims").has(String.valueOf(r.uid))),
                    "startDateFormat", start == 0 ? null : Store.day(start), "endDateFormat", end == 0 ? null : Store.day(end),
                    "startEndDateFormat", (start == 0 ? "" : Store.day(start)) + "至" + (end == 0 ? "" : Store.day(end)),
                    "buildStatusFormat", start == 0 || now < start ? "未开工" : end != 0 && now > end ? "已竣工" : "在建",
                    "buildingQuantityFormat", x.has("buildingQuantity") ? str(x, "buildingQuantity") + "栋" : null);
        } else if (type.equals("J")) {
            put(out, "tags", db.items("JOB_TAGS", str(x, "tagz")), "jobStatusFormat", "招聘中", "name", out.get("buildingName"),
                    "entryTimeFormat", month(str(x, "entryTime")));
        } else if (type.equals("L")) {
            put(out, "tagz", db.items("JOB_TAGS", str(x, "tags")), "labourTitle", out.get("title"),
                    "buildingImage", out.get("image"), "labourStatusFormat", "招工中", "entryTimeFormat", month(str(x, "entryTime")),
                    "salaryStandardFormat", x.has("salaryStandard") ? str(x, "salaryStandard") + str(out, "salaryUnitFormat") : null);
            out.add("standardFormat", out.get("salaryStandardFormat"));
        } else {
            String price = x.has("salePrice") ? str(x, "salePrice") + (x.has("priceUnit") ? str(out, "priceUnitFormat") : "元") : "面议";
            put(out, "goodsTitle", out.get("title"), "goodsName", out.get("name"), "goodsStatusFormat", "出售中",
                    "quantityFormat", x.has("quantity") ? str(x, "quantity") + (x.has("quantityUnit") ? str(out, "quantityUnitFormat") : "") : null,
                    "salePriceFormat", price, "priceFormat", price);
        }
        if (type.equals("J")) {
            int[] counts = new int[5];
            for (JsonObject a : db.all("A")) {
                if (num(a, "jobId") == id) {
                    counts[0]++;
                    counts["NYPX".indexOf(str(a, "status")) + 1]++;
                }
            }
            put(out, "statusAll", counts[0], "statusN", counts[1], "statusY", counts[2], "statusP", counts[3], "statusX", counts[4]);
        }
        return out;
    }

    /** The passed job or labour posts at the building of the request. */
    private static List<JsonObject> published(Store db, String type, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : db.all(type)) {
            if (num(x, "buildingId") == r.id() && "P".equals(str(x, "status")) && !bool(x, "deleted")) {
                out.add(item(db, type, x, r));
            }
        }
        return out;
    }

    /** "2024年5月" from epoch milliseconds or from the picker's "2024-05"; null, so left out, when none was given. */
    private static String month(String v) {
        if (v == null) {
            return null;
        } else if (v.matches("\\d{4}-\\d{1,2}.*")) {
            return v.substring(0, 4) + "年" + Integer.parseInt(v.split("-")[1].replaceAll("\\D.*", "")) + "月";
        }
        return v.matches("\\d+") ? Store.month(Long.parseLong(v)) : v;
    }

    private static String status(String code) {
        for (int i = 0; i < STATUS.length; i += 2) {
            if (STATUS[i].equals(code)) {
                return STATUS[i + 1];
            }
        }
        return code;
    }

    private static JsonObject application(Store db, int job, int uid) {
        for (JsonObject a : db.all("A")) {
            if (num(a, "jobId") == job && num(a, "userId") == uid) {
                return a;
            }
        }
        return null;
    }

    /** An application as the job's poster sees it (MyJobResumeEntity). */
    private static JsonObject applicant(Store db, JsonObject a) {
        int uid = (int) num(a, "userId");
        JsonObject u = db.need("U", uid);
        JsonObject doc = resume(db, uid, false);
        JsonObject basic = section(db, RESUME[0], doc.getAsJsonObject("basic"), uid);
        JsonObject education = section(db, RESUME[1], doc.getAsJsonObject("education"), uid);
        List<JsonObject> experiences = experiences(db, uid);
        JsonObject cert = u.getAsJsonObject("certification");
        JsonObject out = o("id", a.get("id"), "userId", uid, "entityId", a.get("jobId"), "status", a.get("status"),
                "mobile", u.get("mobile"), "photo", u.get("photo"), "realName", basic.get("realname"), "age", basic.get("age"),
                "birthday", basic.get("birthday"), "educationDegree", education.get("degree"),
                "educationDegreeFormat", education.get("degreeFormat"), "workYears", basic.get("experience"),
                "workYearsFormat", basic.get("experienceFormat"), "workProjects", basic.get("projects"),
                "lastWorkPosition", experiences.isEmpty() ? null : experiences.get(0).get("position"),
                "lastWorkSalary", experiences.isEmpty() ? null : experiences.get(0).get("salary"));
        String[] certs = {"Worker", "worker", "ProduceCompany", "produce", "RentCompany", "rent", "Career", "career",
                "Company", "company", "Identity", "identity"};
        for (int i = 0; i < certs.length; i += 2) {
            out.add("certified" + certs[i], cert.getAsJsonObject(certs[i + 1]).get("status"));
        }
        return out;
    }

    /** The user's resume document; an empty one is stored on the first write. */
    private static JsonObject resume(Store db, int uid, boolean write) {
        for (JsonObject doc : db.all("RS")) {
            if (num(doc, "userId") == uid) {
                return doc;
            }
        }
        JsonObject doc = o("userId", uid, "basic", new JsonObject(), "education", new JsonObject(), "expect", new JsonObject(),
                "skill", new JsonObject());
        return write ? db.add("RS", doc) : doc;
    }

    private static JsonObject section(Store db, String[] section, JsonObject doc, int uid) {
        JsonObject out = doc.deepCopy();
        db.format(out, java.util.Arrays.copyOfRange(section, 1, section.length));
        if (section[0].equals("basic")) {
            JsonObject u = db.need("U", uid);
            if (!out.has("mobile")) {
                out.add("mobile", u.get("mobile"));
            }
            if (!out.has("realname")) {
                out.add("realname", u.get("realname"));
            }
            if (out.has("birthday")) {
                out.addProperty("age", Integer.parseInt(Store.day(System.currentTimeMillis()).substring(0, 4))
                        - Integer.parseInt(Store.day(num(out, "birthday")).substring(0, 4)));
            }
        } else if (section[0].equals("skill")) {
            put(out, "instruments", db.items("RESUME_INSTRUMENT", str(doc, "instrumentz")),
                    "sofewares", db.items("RESUME_SOFTWARE", str(doc, "sofewarez")));
        }
        dates(out);
        return out;
    }

    private static void dates(JsonObject out) {
        for (String f : new String[]{"from", "to"}) {
            if (out.has(f)) {
                out.addProperty(f + "Format", Store.month(num(out, f)));
            }
        }
    }

    private static JsonObject experience(JsonObject x) {
        JsonObject out = x.deepCopy();
        dates(out);
        return out;
    }

    private static List<JsonObject> experiences(Store db, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : db.all("X")) {
            if (num(x, "userId") == uid) {
                out.add(experience(x));
            }
        }
        return out;
    }

    private static boolean filled(Store db, JsonObject doc, String part, int uid) {
        switch (part) {
            case "experience":
                return !experiences(db, uid).isEmpty();
            case "introduction":
                return str(doc, "introduction") != null;
            default:
                return doc.getAsJsonObject(part).size() > 0;
        }
    }

    /** The resume's completeness in percent, which the job certification shows. */
    static int completeness(Store db, int uid) {
        JsonObject doc = resume(db, uid, false);
        int done = 0;
        for (String part : new String[]{"basic", "expect", "education", "skill", "experience", "introduction"}) {
            done += filled(db, doc, part, uid) ? 1 : 0;
        }
        return done * 100 / 6;
    }
}
