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
 * whose school assigned a course he has not confirmed; Accounts answers for him), "videoComments" (danmaku: postId, cOMMENT, iD, uSERNAME, vIDEOSIZE),
 * "pcLoginKeys" (the keys the PC site's login page shows as QR codes); the sign-in tasks a teacher set on the PC site
 * are community.json's "signTasks" (taskId, recruitId, classId). Uploads are kept and served (StubServer.keep).
 */
class Media {

    static void register(StubServer s) {
        JsonElement files = s.data("files");
        if (files != null)
            for (Map.Entry<String, JsonElement> f : files.getAsJsonObject().entrySet()) {
                final String body = f.getValue().getAsString();
                s.handle(f.getKey(), (form, server) -> body);
            }
        s.handle("/appstudent/appserver/upload/imgUpload", (form, server) -> {
            String path = keepUpload(server, form, "imgFile", "/upload/img/");
            if (path == null)
                return StubServer.refuse("300", "没有上传的图片");
            Map<String, String> rt = new HashMap<>();
            rt.put("url", server.url() + path);
            return StubServer.ok(rt);
        });
        s.handle("/openapi/addLetvTattedCode.do", Media::scanLogin);
        s.handle("/onlineSchool/userSignApp/saveOrUpdateSign", Media::pcSign);
        s.handle("/appstudent/appserver/livecourse/zhsLoginCheck", Media::roomLogin);
        s.handle("/appstudent/student/live/getLiveInfoById", Media::liveInfo);
        s.handle("/appstudent/student/live/userMeetCourseSignByQRCode", Media::meetSign);
        s.handle("/appstudent/appserver/livecourse/sendLiveMsg", (form, server) -> form.get("msgBody") == null
                ? StubServer.refuse("300", "弹幕内容为空") : StubServer.ok(form.get("msgBody")));
        s.handle("/openapi/userinfo.do", Media::userInfo);
        s.handle("/able-videolog/appvideolog/videolog", Media::videoLog);
        // the older players' saves: the record as signed JSON (VideoPlayerActivity) or as plain fields (VideoPlayerNewActivity)
        s.handle("/app-web-service/student/tutorial/saveLearningRecord", Media::signedRecord);
        s.handle("/CreateCourse/app/saveLearningRecord", Media::plainRecord);
        s.handle("/able-barrage/app/getAppVideoComments", Media::videoComments);
        s.handle("/able-barrage/app/saveAppVideoComment", (form, server) -> form.get("comment") == null || form.get("postId") == null
                ? StubServer.refuse("300", "弹幕内容为空") : StubServer.ok(form.get("comment")));
    }

    private static int uploads;

    /**
     * Keeps the file sent in the part {@code field} and answers the path it is served at (under {@code dir},
     * numbered, with the sent file's extension); null when no file was sent.
     */
    static synchronized String keepUpload(StubServer server, Map<String, String> form, String field, String dir) {
        byte[] bytes = server.fileSent(field);
        if (bytes == null)
            return null;
        String name = form.get(field);
        String path = dir + (++uploads) + (name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
        server.keep(path, bytes);
        return path;
    }

    /** Scan-login: a key a PC showed ("pcLoginKeys") is confirmed once, by the account of a user; a PC then finds it taken. */
    private static synchronized Object scanLogin(Map<String, String> form, StubServer server) {
        String key = form.get("key");
        boolean shown = false;
        JsonElement keys = server.data("pcLoginKeys");
        if (keys != null)
            for (JsonElement k : keys.getAsJsonArray())
                shown |= k.getAsString().equals(key);
        if (!shown || scanLogins.containsKey(key))
            return StubServer.refuse("300", "二维码已失效");
        JsonObject u = Accounts.user(server, "mobile", form.get("value"));
        if (u == null)
            return StubServer.refuse("300", "账号不存在");
        scanLogins.put(key, u.get("userId").getAsString());
        return StubServer.ok("1");
    }

    /** The keys confirmed by scanning: key -> userId. */
    private static final Map<String, String> scanLogins = new HashMap<>();

    /**
     * A sign-in by the code a PC shows (the scanner's: signType 3, no signId) on a task a teacher set there
     * ("signTasks": taskId, recruitId, classId): the task must exist, be of the course
     * sent, and the user be one of its class. The signs are kept; a second sign of a task answers that it
     * is done. The other sign-ins (meetings, lives) are answered as before: by their taskId.
     */
    private static synchronized Object pcSign(Map<String, String> form, StubServer server) {
        if (!"3".equals(form.get("signType")) || form.containsKey("signId"))
            return form.get("taskId") == null ? StubServer.refuse("300", "签到任务不存在") : StubServer.ok("签到成功");
        JsonObject task = null;
        JsonElement tasks = server.data("signTasks");
        if (tasks != null && form.get("taskId") != null)
            for (JsonElement t : tasks.getAsJsonArray())
                if (t.getAsJsonObject().get("taskId").getAsString().equals(form.get("taskId")))
                    task = t.getAsJsonObject();
        if (task == null || !task.get("recruitId").getAsString().equals(form.get("recruitId")))
            return StubServer.refuse("300", "签到任务不存在");
        if (!Community.classes(server, form.get("userId")).contains(task.get("classId").getAsString()))
            return StubServer.refuse("300", "您不在该课程的班级中");
        if (!signs.add(form.get("taskId") + "/" + form.get("userId")))
            return StubServer.ok("已签到");
        return StubServer.ok("签到成功");
    }

    /** Signs made: taskId/userId. */
    private static final java.util.Set<String> signs = new java.util.HashSet<>();

    /**
     * A video log file: named random digits and time (20 digits) _userId_videoId, its first line those
     * digits + videoId + userId + the address. Code 1 keeps it (by name, per user, "videoLogs"); 0 refuses it.
     */
    private static Object videoLog(Map<String, String> form, StubServer server) {
        JsonObject o = new JsonObject();
        String name = form.get("f"), content = form.get("c");
        String[] parts = name == null ? new String[0] : name.split("_");
        boolean valid = parts.length == 3 && parts[0].matches("\\d{20}") && Accounts.user(server, "userId", parts[1]) != null
                && content != null && content.startsWith(parts[0] + "+" + parts[2] + "+" + parts[1] + "+");
        if (valid)
            synchronized (videoLogs) {
                videoLogs.computeIfAbsent(parts[1], k -> new java.util.LinkedHashMap<>()).put(name, content);
            }
        o.addProperty("code", valid ? "1" : "0");
        return o;
    }

    /** The video logs kept: userId -> file name -> content. */
    private static final Map<String, Map<String, String>> videoLogs = new HashMap<>();

    /**
     * The older players' plain record: the seconds sent add to the lesson's learnt time, kept with the study screen's
     * records; answers the share of the video that time covers, as text such as "35%" (studyPercenter, and rt).
     */
    private static Object plainRecord(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null || form.get("recruitId") == null || form.get("lessonId") == null)
            return StubServer.refuse("300", "学习记录不完整");
        int size = form.get("videoSize") == null ? 0 : Integer.parseInt(form.get("videoSize"));
        JsonObject learnt = Courses.learnt(server, form.get("userId")).get(Integer.valueOf(form.get("lessonId")));
        int seconds = (learnt == null ? 0 : Courses.seconds(learnt.get("learnTime").getAsString()))
                + (form.get("studyTotalTime") == null ? 0 : Integer.parseInt(form.get("studyTotalTime")));
        JsonObject record = new JsonObject();
        for (String k : new String[]{"userId", "recruitId", "lessonId"})
            record.addProperty(k, form.get(k));
        record.addProperty("learnTime", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        synchronized (Courses.records) {
            Courses.records.add(record);
        }
        String per = (size <= 0 ? 0 : Math.min(100, seconds * 100 / size)) + "%";
        JsonObject reply = StubServer.ok(per);
        reply.addProperty("studyPercenter", per);
        return reply;
    }

    /** The older players' signed record: the share of the lesson's video its learnTime covers, kept for the directory. */
    private static Object signedRecord(Map<String, String> form, StubServer server) {
        JsonObject record;
        try {
            if (form.get("jsonStr") == null || !form.get("jsonStr").equals(Keys.open(form.get("secretStr"))))
                return StubServer.refuse("300", "签名错误");
            record = com.google.gson.JsonParser.parseString(form.get("jsonStr")).getAsJsonObject();
            if (!record.has("userId") || !record.has("recruitId") || !record.has("lessonId"))
                return StubServer.refuse("300", "学习记录不完整");
        } catch (Exception e) {
            return StubServer.refuse("300", "签名错误");
        }
        // kept with the study screen's records, which its directory (getCourseInfo) reads back
        synchronized (Courses.records) {
            Courses.records.add(record);
        }
        String per = ((int) Courses.reached(server, record)) + "%";
        JsonObject o = StubServer.ok(per);
        o.addProperty("studyPercenter", per); // what the study screens read back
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
        meetSigns.add(form);
        return StubServer.ok("签到成功");
    }

    /** The meeting sign-ins by QR code accepted, as posted: Lives.withSign counts them. */
    static final java.util.List<Map<String, String>> meetSigns = new java.util.concurrent.CopyOnWriteArrayList<>();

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
