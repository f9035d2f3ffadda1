// Part of the stand-in for the app's servers: the start's, the account's and the authentication's endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users come from the seed's "users" (mobile, password, userId, realName, sex (男 or 女, as the profile shows it), introduction, headPic
 * and the school of their authentication: school {id, collegeId, name, image, code, enrollmentYear}).
 * Registration adds to them, a password change or a profile edit changes them, an authentication
 * gives them a school: what a job writes, the next request reads. Schools come from the seed's
 * "schools" (schoolId, name, image, colleges {id, name}, students {code, name}: the roster the
 * authentication checks against, courses {inner, share}: the course counts). Each SMS code the
 * stand-in "sends" is new, kept for its mobile in "smsCodes" until the next send to it. A user with "locked" is refused at log-in with the lock status
 * 2012. The unread counts are the user's notices and messages (the inbox's rows, see Community) not yet read.
 */
class Accounts {

    private static final String AS = "/appstudent/student/";

    static void register(StubServer s) {
        s.handle("/api/ticket", (form, server) -> StubServer.ok(UUID.randomUUID().toString()));
        s.handle("/api/login", Accounts::login);
        s.handle(AS + "user/getUserInfoAndAuthentication", Accounts::userInfo);
        s.handle(AS + "user/getByMobile", (form, server) -> StubServer.ok(user(server, "mobile", form.get("mobile")) == null ? 0 : 1));
        s.handle(AS + "user/sendCode", (form, server) -> StubServer.ok(sendCode(server, form.get("mobile")) == null ? 0 : 1));
        s.handle(AS + "user/validateCode", Accounts::validateCode);
        s.handle(AS + "user/createUser", Accounts::createUser);
        s.handle(AS + "user/checkUserPasswordForUserId", Accounts::checkPassword);
        s.handle(AS + "user/updateUserPassword", Accounts::updatePassword);
        s.handle(AS + "user/updateUser", Accounts::updateUser);
        s.handle("/appstudent/appserver/studentRegister/findSchool", Accounts::findSchool);
        s.handle(AS + "Certification/getColleges", (form, server) -> {
            JsonObject school = school(server, form.get("schoolId"));
            return StubServer.ok(school == null || !school.has("colleges") ? new JsonArray() : school.get("colleges"));
        });
        s.handle(AS + "Certification/checkMyuniStudent", Accounts::checkStudent);
        s.handle(AS + "Certification/authentication", Accounts::authenticate);
        s.handle(AS + "home/getShareAndInnerCourse", (form, server) -> {
            JsonObject school = school(server, form.get("schoolId"));
            return school == null ? StubServer.refuse("300", "学校不存在") : StubServer.ok(school.get("courses"));
        });
        s.handle("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo", Accounts::pendingCourses);
        s.handle("/onlineSchool/app/addStuForShareRecruit", Accounts::confirmCourses);
        s.handle("/openapi/mobileCourseReg.do", Accounts::registerCourses);
        s.handle(AS + "message/getStudyUnreadMessageCount", Accounts::unreadCount);
        s.handle("/appstudent/appserver/admin/findNewVersion", Accounts::newVersion);
        s.handle("/app-web-service/appserver/admin/findNewVersion", Accounts::newVersion);
        s.handle("/download/wisdomtree.apk", (form, server) -> {
            JsonObject apk = new JsonObject();
            apk.addProperty("verName", server.data("version").getAsJsonObject().get("verName").getAsString());
            return apk;
        });
        s.handle(AS + "user/updateMobile", Accounts::updateMobile);
        s.handle("/openapi/updatePassword.do", Accounts::oldUpdatePassword);
        s.handle("/onlineSchool/app/inviteObserveTeacher", (form, server) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("res", user(server, "mobile", form.get("phoneNum")) != null ? "1" : "0");
            return reply;
        });
        s.handle("/onlineSchool/app/inviteObserveTeacherSMS", (form, server) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("res", form.get("phoneNum") != null && form.get("phoneNum").matches("1\\d{10}"));
            return reply;
        });
        s.handle("/json/otherInterface_importSchools.action", (form, server) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.data("schools").getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("schoolId", e.getAsJsonObject().get("schoolId"));
                o.add("name", e.getAsJsonObject().get("name"));
                o.addProperty("letter", "");
                list.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });
        s.handle("/openapi/findCourseCountByStudentInfo.do", Accounts::studentCourseCount);
        s.handle("/openapi/getProvince.do", (form, server) -> {
            JsonArray rt = new JsonArray();
            for (JsonElement a : server.data("areas").getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("id", a.getAsJsonObject().get("id"));
                o.add("areaName", a.getAsJsonObject().get("areaName"));
                rt.add(o);
            }
            return StubServer.ok(rt);
        });
        s.handle("/openapi/getDistrictByProvinceId.do", (form, server) -> {
            for (JsonElement a : server.data("areas").getAsJsonArray())
                if (a.getAsJsonObject().get("id").getAsString().equals(form.get("provinceId")))
                    return StubServer.ok(a.getAsJsonObject().get("districts"));
            return StubServer.ok(new JsonArray());
        });
        s.handle("/openapi/updateUser.do", Accounts::oldUpdateUser);
        s.handle(AS + "home/getCourseTypes", (form, server) -> StubServer.ok(server.data("courseTypes").getAsString()));
        // the public courses, isMy 1 on those the user studies, studied or joined
        s.handle(AS + "home/getPublicCourse", (form, server) -> {
            JsonArray rt = new JsonArray();
            for (JsonElement e : server.data("publicCourses").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("isMy", Homework.course(server, c.get("recruitId").getAsString(), form.get("userId")) == null ? 0 : 1);
                rt.add(c);
            }
            return StubServer.ok(rt);
        });
        s.handle("/appstudent/appserver/base/loginApp", Accounts::loginApp);
        s.handle("/json/appInterface_listNoneCheckRecruitInfo.action", (form, server) -> {
            JsonObject reply = new JsonObject();
            reply.add("recruitStudentList", ((JsonObject) pendingCourses(form, server)).get("rt"));
            return reply;
        });
        s.handle("/app-web-service/appserver/admin/getRecommendCourses", (form, server) -> {
            JsonArray rt = new JsonArray();
            for (JsonElement e : server.data("publicCourses").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("courseId", c.get("courseId").getAsString());
                o.add("courseName", c.get("courseName"));
                o.add("img", c.get("coursePicUrl"));
                o.add("teacherName", c.get("teacherName"));
                o.add("schoolName", c.get("courseSchool"));
                o.add("courseFee", c.get("coursePrice"));
                o.add("courseLable", c.get("lessType"));
                o.addProperty("type", "1");
                rt.add(o);
            }
            return StubServer.ok(rt);
        });
        // the older course detail of the catalogue's courses this class's seed holds ("catalogCourseDetails"); others: null
        s.handle("/CreateCourse/app/findPCourseDetail", (form, server) -> {
            JsonElement all = server.data("catalogCourseDetails");
            String id = form.get("courseId");
            return id != null && all.getAsJsonObject().has(id) ? StubServer.ok(all.getAsJsonObject().get(id)) : null;
        });
        s.handle("/openapi/getMobileCaptcha.do", (form, server) -> StubServer.ok(sendCode(server, form.get("mobile"))));
        // the new-student check: the account a mobile already has (rt null when none), and the code sent to that account
        s.handle("/appstudent/appserver/studentRegister/findUserInfoByMobile", (form, server) -> {
            JsonObject u = user(server, "mobile", form.get("phoneNumber"));
            if (u == null)
                return StubServer.ok(null);
            JsonObject rt = new JsonObject();
            rt.add("phoneNumber", u.get("mobile"));
            rt.addProperty("userId", u.get("userId").getAsInt());
            return StubServer.ok(rt);
        });
        s.handle("/openapi/getCaptcha.do", (form, server) -> {
            if (user(server, "mobile", form.get("account")) == null)
                return StubServer.refuse("300", "账号不存在");
            JsonObject rt = new JsonObject();
            rt.addProperty("captcha", sendCode(server, form.get("account")));
            return StubServer.ok(rt);
        });
        s.handle("/appstudent/appserver/studentRegister/createUserInfo", Accounts::createStudentAccount);
        s.handle("/openapi/reg.do", (form, server) -> {
            if (form.get("mobile") == null || form.get("password") == null)
                return StubServer.refuse("300", "参数错误");
            synchronized (Accounts.class) {
                if (user(server, "mobile", form.get("mobile")) != null)
                    return StubServer.refuse("300", "手机号已存在");
                addUser(server, form.get("mobile"), form.get("password"), form.getOrDefault("realName", ""));
            }
            return StubServer.ok(1);
        });
    }

    /**
     * The share courses a school assigned to an authenticated user (the seed user's "pendingCourses")
     * that the user has not confirmed yet; their exams start in 30 days.
     */
    private static Object pendingCourses(Map<String, String> form, StubServer server) {
        JsonArray rt = new JsonArray();
        JsonObject u = user(server, "userId", form.get("userId"));
        if (u == null || !u.has("school") || !u.has("pendingCourses"))
            return StubServer.ok(rt);
        List<String> confirmed = new ArrayList<>();
        for (Map<String, String> f : server.posted("/onlineSchool/app/addStuForShareRecruit"))
            for (JsonElement e : JsonParser.parseString(f.getOrDefault("checkInJsonInfo", "[]")).getAsJsonArray())
                if (form.get("userId").equals(e.getAsJsonObject().get("userId").getAsString()))
                    confirmed.add(e.getAsJsonObject().get("recruitId").getAsString());
        String exam = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        JsonObject school = u.getAsJsonObject("school");
        for (JsonElement e : u.get("pendingCourses").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (confirmed.contains(c.get("recruitId").getAsString()))
                continue;
            c.addProperty("examStartTime", exam);
            c.addProperty("schoolId", school.get("id").getAsString());
            c.addProperty("schoolNameForStudent", school.get("name").getAsString());
            c.addProperty("code", school.get("code").getAsString());
            rt.add(c);
        }
        return StubServer.ok(rt);
    }

    /** Answers {"result": 1} when every entry is a pending course of an authenticated user with the right student number. */
    private static Object confirmCourses(Map<String, String> form, StubServer server) {
        JsonObject reply = new JsonObject();
        int result = 0;
        JsonArray in = JsonParser.parseString(form.getOrDefault("checkInJsonInfo", "[]")).getAsJsonArray();
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = user(server, "userId", c.get("userId").getAsString());
            result = u != null && u.has("school") && u.getAsJsonObject("school").get("code").getAsString().equals(c.get("code").getAsString()) ? 1 : 0;
            if (result == 0)
                break;
        }
        reply.addProperty("result", result);
        return reply;
    }

    /** How many of the user's rows of the inbox list ("inboxNotices", "inboxMessages") are not read. */
    private static int unread(StubServer server, String userId, String key) {
        int n = 0;
        for (JsonElement e : Community.list(server, key, "userId", userId))
            if (!e.getAsJsonObject().has("read"))
                n++;
        return n;
    }

    /** The user's unread messages (msgCount) and notices (notiCount), and both (rt). */
    private static Object unreadCount(Map<String, String> form, StubServer server) throws Exception {
        if (user(server, "userId", form.get("userId")) == null)
            return StubServer.refuse("300", "用户不存在");
        int messages = unread(server, form.get("userId"), "inboxMessages"), notices = unread(server, form.get("userId"), "inboxNotices");
        JsonObject reply = StubServer.ok(messages + notices);
        reply.addProperty("msgCount", messages);
        reply.addProperty("notiCount", notices);
        return reply;
    }

    /** Registers the courses the user confirmed (addStuForShareRecruit, accepted): rt is how many; none confirmed is refused. */
    private static Object registerCourses(Map<String, String> form, StubServer server) {
        if (user(server, "userId", form.get("userId")) == null)
            return StubServer.refuse("300", "用户不存在");
        java.util.Set<String> confirmed = new java.util.HashSet<>();
        for (Map<String, String> f : server.posted("/onlineSchool/app/addStuForShareRecruit"))
            if (((JsonObject) confirmCourses(f, server)).get("result").getAsInt() == 1)
                for (JsonElement e : JsonParser.parseString(f.getOrDefault("checkInJsonInfo", "[]")).getAsJsonArray())
                    if (form.get("userId").equals(e.getAsJsonObject().get("userId").getAsString()))
                        confirmed.add(e.getAsJsonObject().get("recruitId").getAsString());
        return confirmed.isEmpty() ? StubServer.refuse("300", "没有确认的课程") : StubServer.ok(confirmed.size());
    }

    static JsonObject user(StubServer server, String key, String value) {
        JsonElement users = server.data("users");
        if (users != null && value != null)
            for (JsonElement u : users.getAsJsonArray())
                if (u.getAsJsonObject().has(key) && value.equals(u.getAsJsonObject().get(key).getAsString()))
                    return u.getAsJsonObject();
        return null;
    }

    static JsonObject school(StubServer server, String schoolId) {
        JsonElement schools = server.data("schools");
        if (schools != null && schoolId != null)
            for (JsonElement s : schools.getAsJsonArray())
                if (schoolId.equals(s.getAsJsonObject().get("schoolId").getAsString()))
                    return s.getAsJsonObject();
        return null;
    }

    /**
     * The login screens send the password as typed; the start's silent login sends the MD5 (hex) that
     * AppSystem.loginSuccess keeps. Both are accepted.
     */
    private static Object login(Map<String, String> form, StubServer server) throws Exception {
        JsonObject u = user(server, "mobile", form.get("m"));
        String password = u == null ? null : u.get("password").getAsString();
        if (u == null || !(password.equals(form.get("p")) || md5(password).equals(form.get("p"))))
            return StubServer.refuse("300", "用户名或密码错误");
        if (u.has("locked") && u.get("locked").getAsBoolean())
            return StubServer.refuse("2012", "账号已被锁定");
        Map<String, String> rt = new HashMap<>();
        rt.put("userId", u.get("userId").getAsString());
        rt.put("secret", UUID.randomUUID().toString());
        rt.put("uuid", UUID.nameUUIDFromBytes(rt.get("userId").getBytes()).toString());
        return StubServer.ok(rt);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Object userInfo(Map<String, String> form, StubServer server) throws Exception {
        String userId = form.get("userId");
        if (userId == null || form.get("secretStr") == null || !userId.equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        JsonObject u = user(server, "userId", userId);
        if (u == null)
            return StubServer.refuse("300", "用户不存在");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"sex", "introduction", "mobile", "realName", "headPic"})
            if (u.has(k))
                info.add(k, u.get(k));
        Map<String, String> rt = new HashMap<>();
        rt.put("userInfo", Keys.seal(info.toString()));
        if (u.has("school"))
            rt.put("authInfo", Keys.seal(u.get("school").toString()));
        return StubServer.ok(rt);
    }

    /** "Sends" a new six-digit code to a mobile: kept for it, in place of the one sent before. Null when no mobile. */
    private static synchronized String sendCode(StubServer server, String mobile) {
        if (mobile == null)
            return null;
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        server.data("smsCodes").getAsJsonObject().addProperty(mobile, code);
        return code;
    }

    /** 1 when the code is the latest one "sent" to this mobile. */
    private static synchronized Object validateCode(Map<String, String> form, StubServer server) {
        JsonElement sent = server.data("smsCodes").getAsJsonObject().get(form.get("mobile"));
        return StubServer.ok(sent != null && sent.getAsString().equals(form.get("code")) ? 1 : 0);
    }

    private static synchronized Object createUser(Map<String, String> form, StubServer server) throws Exception {
        String mobile = form.get("mobile"), password = form.get("password");
        String name = form.get("realname") == null ? "" : form.get("realname");
        if (mobile == null || password == null || form.get("secretStr") == null
                || !(name + mobile + password).equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        if (user(server, "mobile", mobile) != null)
            return StubServer.refuse("300", "手机号已存在");
        addUser(server, mobile, password, name);
        return StubServer.ok(1);
    }

    private static void addUser(StubServer server, String mobile, String password, String name) {
        JsonArray users = server.data("users").getAsJsonArray();
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(100001 + users.size() + 1000));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("realName", name);
        users.add(u);
    }

    private static Object checkPassword(Map<String, String> form, StubServer server) {
        JsonObject u = user(server, "userId", form.get("userId"));
        return StubServer.ok(u != null && u.get("password").getAsString().equals(form.get("password")) ? 1 : 0);
    }

    /** By mobile (forgotten password: secretStr = mobile + password) or by userId (change: userId + password). */
    private static synchronized Object updatePassword(Map<String, String> form, StubServer server) throws Exception {
        String key = form.containsKey("userId") ? "userId" : "mobile";
        JsonObject u = user(server, key, form.get(key));
        String password = form.get("password");
        if (u == null || password == null || form.get("secretStr") == null
                || !(form.get(key) + password).equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "修改密码失败");
        u.addProperty("password", password);
        return StubServer.ok(1);
    }

    /** secretStr is userId followed by the sent fields in the order realName, headPic, sex, signature. */
    private static synchronized Object updateUser(Map<String, String> form, StubServer server) throws Exception {
        JsonObject u = user(server, "userId", form.get("userId"));
        StringBuilder signed = new StringBuilder(String.valueOf(form.get("userId")));
        for (String k : new String[]{"realName", "headPic", "sex", "signature"})
            if (form.containsKey(k))
                signed.append(form.get(k));
        if (u == null || form.get("secretStr") == null || !signed.toString().equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "修改失败");
        for (String k : new String[]{"realName", "headPic"})
            if (form.containsKey(k))
                u.addProperty(k, form.get(k));
        // the code sent (1 for 男) is kept as the text the profile shows and compares
        if (form.containsKey("sex"))
            u.addProperty("sex", "1".equals(form.get("sex")) ? "男" : "女");
        if (form.containsKey("signature"))
            u.addProperty("introduction", form.get("signature"));
        return StubServer.ok(1);
    }

    private static Object findSchool(Map<String, String> form, StubServer server) {
        List<JsonElement> found = new ArrayList<>();
        String key = form.get("schoolNameKey");
        for (JsonElement s : server.data("schools").getAsJsonArray())
            if (key == null || s.getAsJsonObject().get("name").getAsString().contains(key)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"schoolId", "name", "image"})
                    o.add(k, s.getAsJsonObject().get(k));
                found.add(o);
            }
        int page = Integer.parseInt(form.getOrDefault("page", "1")), size = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        int from = Math.min((page - 1) * size, found.size());
        return StubServer.ok(found.subList(from, Math.min(from + size, found.size())));
    }

    /** 1: on the roster and free; 2: the number is already bound to another account; 3: no such number or name. */
    private static Object checkStudent(Map<String, String> form, StubServer server) {
        if (!onRoster(school(server, form.get("schoolId")), form.get("code"), form.get("realname")))
            return StubServer.ok(3);
        return StubServer.ok(boundTo(server, form.get("schoolId"), form.get("code")) != null ? 2 : 1);
    }

    /** Whether the school's roster lists this student number under this name. */
    private static boolean onRoster(JsonObject school, String code, String name) {
        String listed = rosterName(school, code);
        return listed != null && listed.equals(name);
    }

    /** The name the school's roster lists this student number under, else null. */
    private static String rosterName(JsonObject school, String code) {
        String listed = null;
        for (JsonElement st : school == null ? new JsonArray() : school.get("students").getAsJsonArray())
            if (st.getAsJsonObject().get("code").getAsString().equals(code))
                listed = st.getAsJsonObject().get("name").getAsString();
        return listed;
    }

    /** The account the school's student number is bound to, else null. */
    private static JsonObject boundTo(StubServer server, String schoolId, String code) {
        JsonObject found = null;
        for (JsonElement u : server.data("users").getAsJsonArray()) {
            JsonObject bound = u.getAsJsonObject().getAsJsonObject("school");
            if (bound != null && bound.get("id").getAsString().equals(schoolId) && bound.get("code").getAsString().equals(code))
                found = u.getAsJsonObject();
        }
        return found;
    }

    /** The school an account is authenticated at (id, name, image) with its student number. */
    private static JsonObject schoolAuth(JsonObject school, String code) {
        JsonObject auth = new JsonObject();
        auth.addProperty("id", school.get("schoolId").getAsInt());
        auth.addProperty("name", school.get("name").getAsString());
        auth.addProperty("image", school.get("image").getAsString());
        auth.addProperty("code", code);
        return auth;
    }

    private static synchronized Object authenticate(Map<String, String> form, StubServer server) throws Exception {
        String json = form.get("jsonStr");
        if (json == null || form.get("secretStr") == null || !json.equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        JsonObject u = user(server, "userId", in.get("userId").getAsString());
        JsonObject school = school(server, in.get("schoolId").getAsString());
        if (u == null || school == null)
            return StubServer.ok(0);
        JsonObject auth = schoolAuth(school, in.get("code").getAsString());
        if (in.has("collegeId"))
            auth.addProperty("collegeId", in.get("collegeId").getAsInt());
        auth.addProperty("enrollmentYear", in.get("enrollmentYear").getAsInt());
        u.add("school", auth);
        u.addProperty("realName", in.get("realName").getAsString());
        return StubServer.ok(1);
    }

    /** The published version (seed "version"); its apkUrl, a path, is served here. */
    private static Object newVersion(Map<String, String> form, StubServer server) {
        JsonObject v = server.data("version").getAsJsonObject().deepCopy();
        if (v.get("apkUrl").getAsString().startsWith("/"))
            v.addProperty("apkUrl", server.url() + v.get("apkUrl").getAsString());
        return StubServer.ok(v);
    }

    /** secretStr is userId followed by the new mobile; a mobile another account holds is refused. */
    private static synchronized Object updateMobile(Map<String, String> form, StubServer server) throws Exception {
        JsonObject u = user(server, "userId", form.get("userId"));
        String mobile = form.get("mobile");
        if (u == null || mobile == null || form.get("secretStr") == null
                || !(form.get("userId") + mobile).equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        if (user(server, "mobile", mobile) != null)
            return StubServer.ok(0);
        u.addProperty("mobile", mobile);
        return StubServer.ok(1);
    }

    /** The older settings' password change: the old password must match. */
    private static synchronized Object oldUpdatePassword(Map<String, String> form, StubServer server) {
        JsonObject u = user(server, "userId", form.get("userId"));
        if (u == null || !u.get("password").getAsString().equals(form.get("prePassword")))
            return StubServer.refuse("300", "原密码错误");
        u.addProperty("password", form.get("newPassword"));
        return StubServer.ok(1);
    }

    /**
     * The new-student check: when the student is on the school's roster, the account's username, email and mobile
     * (all empty when no account is bound to that student number yet) and as status how many courses the bound
     * account has still to confirm (its listNoneCheckRecruitInfo), -1 when none; 1 with no account bound yet;
     * -2 when the roster holds the student number under another name; 0 when not on the roster.
     */
    private static Object studentCourseCount(Map<String, String> form, StubServer server) {
        JsonObject rt = new JsonObject();
        JsonObject school = school(server, form.get("schoolId"));
        rt.addProperty("status", rosterName(school, form.get("code")) == null ? 0 : -2);
        if (onRoster(school, form.get("code"), form.get("realName"))) {
            JsonObject bound = boundTo(server, form.get("schoolId"), form.get("code"));
            int pending = bound == null ? 1 : ((JsonObject) pendingCourses(Map.of("userId", bound.get("userId").getAsString()), server)).getAsJsonArray("rt").size();
            rt.addProperty("status", pending > 0 ? pending : -1);
            rt.addProperty("username", "");
            rt.addProperty("email", "");
            rt.addProperty("mobile", bound == null ? "" : bound.get("mobile").getAsString());
        }
        return StubServer.ok(rt);
    }

    /**
     * The new-student check's last step: binds the student (on the school's roster by studentCode and realName)
     * to the mobile's account, made here with the password when the mobile has none. rt.status 0 with the
     * userId; -1 this account has the student already, -2 another account has, -3 a wrong password, -4 the
     * account has another student.
     */
    private static synchronized Object createStudentAccount(Map<String, String> form, StubServer server) {
        JsonObject school = school(server, form.get("schoolId"));
        if (!onRoster(school, form.get("studentCode"), form.get("realName")) || form.get("phoneNumber") == null || form.get("password") == null)
            return StubServer.refuse("300", "学生信息不存在");
        JsonObject bound = boundTo(server, form.get("schoolId"), form.get("studentCode")),
                u = user(server, "mobile", form.get("phoneNumber")), rt = new JsonObject();
        int status = u != null && !u.get("password").getAsString().equals(form.get("password")) ? -3
                : bound != null ? (bound == u ? -1 : -2) : u != null && u.has("school") ? -4 : 0;
        if (status == 0) {
            if (u == null)
                addUser(server, form.get("phoneNumber"), form.get("password"), form.get("realName"));
            u = user(server, "mobile", form.get("phoneNumber"));
            u.add("school", schoolAuth(school, form.get("studentCode")));
            rt.addProperty("userId", u.get("userId").getAsInt());
        }
        rt.addProperty("status", status);
        return StubServer.ok(rt);
    }

    /** The older profile screen: name, introduction, sex (1 for 男), home place ids and the avatar's address. */
    private static synchronized Object oldUpdateUser(Map<String, String> form, StubServer server) {
        JsonObject u = user(server, "userId", form.get("userId"));
        if (u == null)
            return StubServer.refuse("300", "用户不存在");
        u.addProperty("realName", form.getOrDefault("realName", ""));
        u.addProperty("introduction", form.getOrDefault("introduction", ""));
        u.addProperty("sex", "1".equals(form.get("sex")) ? "男" : "女");
        for (String k : new String[]{"locationId", "hometownId"})
            if (form.containsKey(k))
                u.addProperty(k, form.get(k));
        if (form.containsKey("headPicUrl"))
            u.addProperty("headPic", form.get("headPicUrl"));
        return StubServer.ok(1);
    }

    /** The new-student check-in's login, by mobile and password as typed; rt is the profile Config.setUser reads. */
    private static Object loginApp(Map<String, String> form, StubServer server) {
        JsonObject u = user(server, "mobile", form.get("account"));
        if (u == null || !u.get("password").getAsString().equals(form.get("password")))
            return StubServer.refuse("300", "用户名或密码错误");
        JsonObject rt = new JsonObject();
        rt.add("id", u.get("userId"));
        rt.add("account", u.get("mobile"));
        rt.add("phone", u.get("mobile"));
        for (String k : new String[]{"realName", "sex", "introduction", "headPic"})
            if (u.has(k))
                rt.add(k, u.get(k));
        rt.addProperty("isAuth", u.has("school") ? "1" : "0");
        return StubServer.ok(rt);
    }
}
