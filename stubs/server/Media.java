// Part of the stand-in for the app's servers: offline videos, QR scans, pushes, the account check, uploads and video logs.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Seed data (media.json): "videoFiles" (path -> the bytes a lesson video holds, as text), "liveInfos"
 * (liveId, liveName, slogan), "classRooms" (roomCode, returnCode), "pendingCourses" (the courses a
 * school pushes, RecruitList rows; their exam starts a day after the request) and "examQuestions".
 */
class Media {

    static void register(StubServer s) {
        JsonElement files = s.data("videoFiles");
        if (files != null)
            for (Map.Entry<String, JsonElement> f : files.getAsJsonObject().entrySet()) {
                final String body = f.getValue().getAsString();
                s.handle(f.getKey(), (form, server) -> body);
            }
        s.handle("/appstudent/student/tutorial/getSaveLearningRecordToken", Media::token);
        s.handle("/appstudent/student/tutorial/saveLearningRecordByToken", Media::saveRecord);
        s.handle("/openapi/addLetvTattedCode.do", (form, server) -> form.get("key") == null || form.get("key").isEmpty()
                ? StubServer.refuse("300", "二维码已失效") : StubServer.ok("1"));
        s.handle("/onlineSchool/userSignApp/saveOrUpdateSign", (form, server) -> form.get("taskId") == null
                ? StubServer.refuse("300", "签到任务不存在") : StubServer.ok("签到成功"));
        s.handle("/appstudent/appserver/livecourse/zhsLoginCheck", Media::roomLogin);
        s.handle("/appstudent/student/live/getLiveInfoById", Media::liveInfo);
        s.handle("/appstudent/appserver/livecourse/sendLiveMsg", (form, server) -> form.get("msgBody") == null
                ? StubServer.refuse("300", "弹幕内容为空") : StubServer.ok(form.get("msgBody")));
        s.handle("/openapi/userinfo.do", Media::userInfo);
        s.handle("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo", Media::pendingCourses);
        s.handle("/appstudent/appserver/upload/addAttachment", (form, server) -> upload("file"));
        s.handle("/appstudent/appserver/upload/imgUpload", (form, server) -> upload("img"));
        s.handle("/able-videolog/appvideolog/videolog", (form, server) -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", "1");
            return o;
        });
        s.handle("/appstudent/student/tutorial/findQuestionsByIds", (form, server) -> StubServer.ok(server.data("examQuestions")));
    }

    private static int uploads;

    private static Object upload(String kind) {
        Map<String, String> rt = new HashMap<>();
        rt.put("url", "/upload/" + kind + "/" + (++uploads) + ".jpg");
        return StubServer.ok(rt);
    }

    /** The token a user's learning records are saved with, sealed as the app opens it. */
    static String tokenOf(String userId) {
        return "lr-" + userId;
    }

    private static Object token(Map<String, String> form, StubServer server) throws Exception {
        if (form.get("userId") == null || Accounts.user(server, "userId", form.get("userId")) == null)
            return StubServer.refuse("300", "用户不存在");
        return StubServer.ok(Keys.seal(tokenOf(form.get("userId"))));
    }

    private static Object saveRecord(Map<String, String> form, StubServer server) throws Exception {
        String json = form.get("jsonStr");
        if (json == null || form.get("secretStr") == null || !json.equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        JsonObject record = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        String userId = record.get("userId").getAsString();
        if (!record.has("token") || !tokenOf(userId).equals(record.get("token").getAsString()))
            return StubServer.refuse("300", "学习记录令牌无效");
        JsonObject o = StubServer.ok("35%");
        o.addProperty("token", Keys.seal(tokenOf(userId)));
        return o;
    }

    private static Object roomLogin(Map<String, String> form, StubServer server) {
        Map<String, String> rt = new HashMap<>();
        JsonElement rooms = server.data("classRooms");
        if (rooms != null)
            for (JsonElement r : rooms.getAsJsonArray())
                if (r.getAsJsonObject().get("roomCode").getAsString().equals(form.get("roomCode"))) {
                    rt.put("returnCode", r.getAsJsonObject().get("returnCode").getAsString());
                    return StubServer.ok(rt);
                }
        rt.put("returnCode", "0");
        rt.put("message", "教室不存在");
        return StubServer.ok(rt);
    }

    private static Object liveInfo(Map<String, String> form, StubServer server) {
        JsonElement lives = server.data("liveInfos");
        if (lives != null)
            for (JsonElement l : lives.getAsJsonArray())
                if (l.getAsJsonObject().get("liveId").getAsString().equals(form.get("liveId")))
                    return StubServer.ok(l);
        return StubServer.refuse("300", "直播不存在");
    }

    private static Object userInfo(Map<String, String> form, StubServer server) {
        JsonObject u = Accounts.user(server, "mobile", form.get("account"));
        if (u == null)
            return StubServer.refuse("300", "账号不存在");
        Map<String, String> rt = new HashMap<>();
        rt.put("userId", u.get("userId").getAsString());
        rt.put("realName", u.get("realName").getAsString());
        return StubServer.ok(rt);
    }

    private static Object pendingCourses(Map<String, String> form, StubServer server) {
        JsonElement courses = server.data("pendingCourses");
        com.google.gson.JsonArray rt = new com.google.gson.JsonArray();
        if (courses != null && form.get("userId") != null) {
            String exam = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new java.util.Date(System.currentTimeMillis() + 24L * 3600 * 1000));
            for (JsonElement c : courses.getAsJsonArray()) {
                JsonObject row = c.getAsJsonObject().deepCopy();
                row.addProperty("examStartTime", exam);
                rt.add(row);
            }
        }
        return StubServer.ok(rt);
    }
}
