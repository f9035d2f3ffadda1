// Part of the stand-in for the app's servers: offline videos, QR scans, pushes, the account check, uploads and video logs.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Seed data (media.json): "files" (path -> the bytes a lesson video, an update apk or patch, or a picture holds, as text; a picture
 * is a WBMP whose bytes are all ASCII), "liveInfos"
 * (liveId, liveName, slogan), "classRooms" (roomCode, returnCode), "users" (a student
 * whose school assigned a course he has not confirmed; Accounts answers for him) and "videoComments" (danmaku: postId, cOMMENT, iD, uSERNAME, vIDEOSIZE).
 */
class Media {

    static void register(StubServer s) {
        JsonElement files = s.data("files");
        if (files != null)
            for (Map.Entry<String, JsonElement> f : files.getAsJsonObject().entrySet()) {
                final String body = f.getValue().getAsString();
                s.handle(f.getKey(), (form, server) -> body);
            }
        s.handle("/appstudent/appserver/upload/imgUpload", (form, server) -> upload("img"));
        s.handle("/openapi/addLetvTattedCode.do", (form, server) -> form.get("key") == null || form.get("key").isEmpty()
                ? StubServer.refuse("300", "二维码已失效") : StubServer.ok("1"));
        s.handle("/onlineSchool/userSignApp/saveOrUpdateSign", (form, server) -> form.get("taskId") == null
                ? StubServer.refuse("300", "签到任务不存在") : StubServer.ok("签到成功"));
        s.handle("/appstudent/appserver/livecourse/zhsLoginCheck", Media::roomLogin);
        s.handle("/appstudent/student/live/getLiveInfoById", Media::liveInfo);
        s.handle("/appstudent/student/live/userMeetCourseSignByQRCode", Media::meetSign);
        s.handle("/appstudent/appserver/livecourse/sendLiveMsg", (form, server) -> form.get("msgBody") == null
                ? StubServer.refuse("300", "弹幕内容为空") : StubServer.ok(form.get("msgBody")));
        s.handle("/openapi/userinfo.do", Media::userInfo);
        s.handle("/able-videolog/appvideolog/videolog", (form, server) -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", "1");
            return o;
        });
        // the older players' saves: the record as signed JSON (VideoPlayerActivity) or as plain fields (VideoPlayerNewActivity)
        s.handle("/app-web-service/student/tutorial/saveLearningRecord", Media::signedRecord);
        s.handle("/CreateCourse/app/saveLearningRecord", Media::plainRecord);
        s.handle("/able-barrage/app/getAppVideoComments", Media::videoComments);
        s.handle("/able-barrage/app/saveAppVideoComment", (form, server) -> form.get("comment") == null || form.get("postId") == null
                ? StubServer.refuse("300", "弹幕内容为空") : StubServer.ok(form.get("comment")));
    }

    private static int uploads;

    /** An uploaded picture: the reply is the address it is kept under. */
    private static synchronized Object upload(String kind) {
        Map<String, String> rt = new HashMap<>();
        rt.put("url", "/upload/" + kind + "/" + (++uploads) + ".jpg");
        return StubServer.ok(rt);
    }

    /** The older players' plain record: the share of the video the seconds sent cover, as the text "35%" (studyPercenter, and rt). */
    private static Object plainRecord(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null || form.get("recruitId") == null)
            return StubServer.refuse("300", "学习记录不完整");
        int size = form.get("videoSize") == null ? 0 : Integer.parseInt(form.get("videoSize"));
        int seconds = form.get("studyTotalTime") == null ? 0 : Integer.parseInt(form.get("studyTotalTime"));
        String per = (size <= 0 ? 0 : Math.min(100, seconds * 100 / size)) + "%";
        JsonObject reply = StubServer.ok(per);
        reply.addProperty("studyPercenter", per);
        return reply;
    }

    private static Object signedRecord(Map<String, String> form, StubServer server) {
        try {
            if (form.get("jsonStr") == null || !form.get("jsonStr").equals(Keys.open(form.get("secretStr"))))
                return StubServer.refuse("300", "签名错误");
            JsonObject record = com.google.gson.JsonParser.parseString(form.get("jsonStr")).getAsJsonObject();
            if (!record.has("userId") || !record.has("recruitId"))
                return StubServer.refuse("300", "学习记录不完整");
        } catch (Exception e) {
            return StubServer.refuse("300", "签名错误");
        }
        JsonObject o = StubServer.ok("35%");
        o.addProperty("studyPercenter", "35%"); // what the study screens read back
        return o;
    }

    /** The danmaku of a video: the seed's and those posted since, as {"comments": [...]}. */
    private static Object videoComments(Map<String, String> form, StubServer server) {
        com.google.gson.JsonArray comments = new com.google.gson.JsonArray();
        JsonElement seeded = server.data("videoComments");
        if (seeded != null)
            for (JsonElement c : seeded.getAsJsonArray())
                if (c.getAsJsonObject().get("postId").getAsString().equals(form.get("postId")))
                    comments.add(c);
        int id = 1000;
        for (Map<String, String> sent : server.posted("/able-barrage/app/saveAppVideoComment"))
            if (sent.get("postId") != null && sent.get("postId").equals(form.get("postId"))) {
                JsonObject c = new JsonObject();
                c.addProperty("cOMMENT", sent.get("comment"));
                c.addProperty("iD", ++id);
                c.addProperty("uSERNAME", sent.get("userName"));
                c.addProperty("vIDEOSIZE", Integer.parseInt(sent.get("duration") == null ? "0" : sent.get("duration")));
                comments.add(c);
            }
        JsonObject o = StubServer.ok(null);
        o.add("comments", comments);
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

    /** A meeting sign-in by QR code: signed with userId+recruitId+liveCourseId+createTime+invalidTime, refused once the code's time is up. */
    private static Object meetSign(Map<String, String> form, StubServer server) {
        try {
            String signed = form.get("userId") + form.get("recruitId") + form.get("liveCourseId") + form.get("createTime") + form.get("invalidTime");
            if (form.get("secretStr") == null || !signed.equals(Keys.open(form.get("secretStr"))))
                return StubServer.refuse("300", "签名错误");
        } catch (Exception e) {
            return StubServer.refuse("300", "签名错误");
        }
        try {
            if (Long.parseLong(form.get("invalidTime")) < System.currentTimeMillis())
                return StubServer.refuse("300", "二维码已失效");
        } catch (NumberFormatException ignored) {
        }
        return StubServer.ok("签到成功");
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
}
