// Part of the stand-in for the app's servers: course discovery, course detail and studying a course.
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
 * Reads the seed's "placards" (topic courses, by type), "recommendCourses" (featured micro-courses),
 * "courseDetails" (detail per recruitId), "chapters" (per courseId: the chapter list the detail
 * and the study screen show), "questions" (pop-up questions per lesson: second -> question ids,
 * and the questions themselves) and "subtitles" (per videoId: language and SRT text).
 * Enrolments, learning records and answers are what was posted before.
 */
class Courses {

    static void register(StubServer s) {
        s.handle("/appstudent/student/home/findPlacard", Courses::placards);
        s.handle("/appstudent/student/home/findRecommendCourse", Courses::recommend);
        s.handle("/appstudent/student/home/isPlacardRegist", Courses::isRegistered);
        s.handle("/appstudent/student/home/placardRegist", Courses::register);
        s.handle("/appstudent/student/home/getCourseHomeInfo", Courses::courseHome);
        s.handle("/appstudent/common/videorelevant/getVideoChapter", Courses::chapters);
        s.handle("/CreateCourse/app/findCourseComment", Courses::comments);
        s.handle("/appstudent/appserver/student/getCourseInfo", Courses::courseInfo);
        s.handle("/appstudent/appserver/student/queryStudiedLessons", Courses::studied);
        s.handle("/appstudent/student/tutorial/getSaveLearningRecordToken", Courses::recordToken);
        s.handle("/appstudent/student/tutorial/saveLearningRecordByToken", Courses::saveRecord);
        s.handle("/appstudent/student/tutorial/getQuestionTimeAndIds", Courses::questionTimes);
        s.handle("/appstudent/student/tutorial/findQuestionsByIds", Courses::questions);
        s.handle("/appstudent/student/tutorial/savePopupQuestionAnswer", Courses::saveAnswer);
        s.handle("/appstudent/common/videorelevant/listVideoSubtitleInfos", Courses::subtitles);
        s.handle("/subtitle", Courses::subtitleFile);
        s.handle("/appstudent/student/live/getLineList", Courses::lines);
        s.handle("/appstudent/student/live/changeLine", Courses::changeLine);
    }

    /** Tokens handed out for saving learning records: userId -> token. */
    private static final Map<String, String> tokens = new HashMap<>();

    private static int page(Map<String, String> form, String key, int dflt) {
        try {
            return Integer.parseInt(form.get(key));
        } catch (Exception e) {
            return dflt;
        }
    }

    private static JsonArray pageOf(List<JsonElement> all, Map<String, String> form) {
        int page = page(form, "page", 1), size = page(form, "pageSize", 20);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++)
            out.add(all.get(i));
        return out;
    }

    private static Object placards(Map<String, String> form, StubServer server) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement p : server.data("placards").getAsJsonArray())
            if (String.valueOf(form.get("type")).equals(p.getAsJsonObject().get("type").getAsString()))
                all.add(p);
        return StubServer.ok(pageOf(all, form));
    }

    private static Object recommend(Map<String, String> form, StubServer server) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement c : server.data("recommendCourses").getAsJsonArray())
            all.add(c);
        return StubServer.ok(pageOf(all, form));
    }

    private static boolean registered(StubServer server, String userId, String placardId) {
        for (Map<String, String> f : server.posted("/appstudent/student/home/placardRegist"))
            if (userId != null && userId.equals(f.get("userId")) && String.valueOf(placardId).equals(f.get("placardId")))
                return true;
        return false;
    }

    private static Object isRegistered(Map<String, String> form, StubServer server) {
        return StubServer.ok(registered(server, form.get("userId"), form.get("placardId")) ? 1 : 0);
    }

    private static Object register(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        return StubServer.ok(1);
    }

    private static JsonObject byKey(StubServer server, String data, String key) {
        JsonElement all = server.data(data);
        if (all == null || key == null || !all.getAsJsonObject().has(key))
            return null;
        return all.getAsJsonObject().get(key).getAsJsonObject();
    }

    private static Object courseHome(Map<String, String> form, StubServer server) {
        JsonObject detail = byKey(server, "courseDetails", form.get("recruitId"));
        return detail == null ? StubServer.refuse("300", "课程不存在") : StubServer.ok(detail);
    }

    private static Object chapters(Map<String, String> form, StubServer server) {
        JsonObject course = byKey(server, "chapters", form.get("courseId"));
        if (course == null)
            return StubServer.refuse("300", "课程不存在");
        JsonObject rt = new JsonObject();
        rt.add("chapterList", course.get("chapterList"));
        return StubServer.ok(rt);
    }

    private static Object comments(Map<String, String> form, StubServer server) {
        JsonObject rt = new JsonObject();
        JsonObject course = byKey(server, "comments", form.get("courseId"));
        rt.add("commentDtos", course == null ? new JsonArray() : course.get("commentDtos"));
        return StubServer.ok(rt);
    }

    /** The study screen's directory: the chapters with each lesson's learning state from the records saved. */
    private static Object courseInfo(Map<String, String> form, StubServer server) {
        JsonObject course = byKey(server, "chapters", form.get("courseId"));
        if (course == null)
            return StubServer.refuse("300", "课程不存在");
        JsonObject rt = course.deepCopy();
        Map<Integer, JsonObject> learnt = learnt(server, form.get("userId"));
        for (JsonElement ch : rt.getAsJsonArray("chapterList"))
            for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList")) {
                JsonObject lesson = l.getAsJsonObject();
                JsonObject state = learnt.get(lesson.get("id").getAsInt());
                if (state != null)
                    lesson.add("studiedLessonDto", state);
            }
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("isInnerSchool", 1);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    private static Object studied(Map<String, String> form, StubServer server) {
        JsonObject infos = new JsonObject();
        for (Map.Entry<Integer, JsonObject> e : learnt(server, form.get("userId")).entrySet())
            infos.add(String.valueOf(e.getKey()), e.getValue());
        JsonObject rt = new JsonObject();
        rt.add("studiedInfos", infos);
        rt.addProperty("isInnerSchool", 1);
        return StubServer.ok(rt);
    }

    /** lessonId -> {lessonId, learnTime, watchState} from the records saved (the latest wins). */
    private static Map<Integer, JsonObject> learnt(StubServer server, String userId) {
        Map<Integer, JsonObject> out = new HashMap<>();
        for (Map<String, String> f : server.posted("/appstudent/student/tutorial/saveLearningRecordByToken")) {
            JsonObject rec = record(f);
            if (rec == null || userId == null || !userId.equals(rec.get("userId").getAsString()))
                continue;
            JsonObject state = new JsonObject();
            state.addProperty("lessonId", rec.get("lessonId").getAsInt());
            state.addProperty("learnTime", rec.has("learnTime") ? rec.get("learnTime").getAsString() : "00:00:00");
            state.addProperty("watchState", percent(server, rec) > 50 ? 1 : 2);
            out.put(rec.get("lessonId").getAsInt(), state);
        }
        return out;
    }

    /** The record a save posted, when its secretStr opens to its jsonStr. */
    private static JsonObject record(Map<String, String> form) {
        try {
            String json = form.get("jsonStr");
            if (json == null || form.get("secretStr") == null || !json.equals(Keys.open(form.get("secretStr"))))
                return null;
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object recordToken(Map<String, String> form, StubServer server) throws Exception {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.put(form.get("userId"), token);
        }
        return StubServer.ok(Keys.seal(token));
    }

    private static Object saveRecord(Map<String, String> form, StubServer server) throws Exception {
        JsonObject rec = record(form);
        if (rec == null)
            return StubServer.refuse("300", "签名错误");
        String userId = rec.get("userId").getAsString();
        String token;
        synchronized (tokens) {
            token = tokens.get(userId);
            if (token == null || !rec.has("token") || !token.equals(rec.get("token").getAsString()))
                return StubServer.refuse("300", "学习记录令牌无效");
            token = UUID.randomUUID().toString();
            tokens.put(userId, token);
        }
        JsonObject reply = StubServer.ok(((int) percent(server, rec)) + "%");
        reply.addProperty("token", Keys.seal(token));
        return reply;
    }

    /** How much of the lesson's video the record's learnTime (hh:mm:ss) covers, in per cent. */
    private static double percent(StubServer server, JsonObject rec) {
        int seconds = 0;
        if (rec.has("learnTime"))
            for (String part : rec.get("learnTime").getAsString().split(":"))
                seconds = seconds * 60 + Integer.parseInt(part.trim());
        JsonElement all = server.data("chapters");
        for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
            for (JsonElement ch : c.getValue().getAsJsonObject().getAsJsonArray("chapterList"))
                for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList"))
                    if (l.getAsJsonObject().get("id").getAsInt() == rec.get("lessonId").getAsInt()) {
                        int total = l.getAsJsonObject().get("videoSec").getAsInt();
                        return total <= 0 ? 0 : Math.min(100, seconds * 100.0 / total);
                    }
        return 0;
    }

    private static Object questionTimes(Map<String, String> form, StubServer server) {
        JsonObject lesson = byKey(server, "questions", form.get("lessonId"));
        return StubServer.ok(lesson == null ? new JsonObject() : lesson.get("times"));
    }

    private static Object questions(Map<String, String> form, StubServer server) {
        JsonObject lesson = byKey(server, "questions", form.get("lessonId"));
        JsonArray out = new JsonArray();
        if (lesson != null && form.get("questionIds") != null)
            for (String id : form.get("questionIds").split(","))
                for (JsonElement q : lesson.getAsJsonArray("list"))
                    if (id.trim().equals(q.getAsJsonObject().get("questionId").getAsString()))
                        out.add(q);
        return StubServer.ok(out);
    }

    private static Object saveAnswer(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null || form.get("jsonString") == null)
            return StubServer.refuse("300", "答案不能为空");
        return StubServer.ok("提交成功");
    }

    private static Object subtitles(Map<String, String> form, StubServer server) {
        JsonObject video = byKey(server, "subtitles", form.get("videoId"));
        JsonArray out = new JsonArray();
        if (video != null) {
            JsonObject track = new JsonObject();
            track.addProperty("id", Long.parseLong(form.get("videoId")));
            track.addProperty("videoId", Integer.parseInt(form.get("videoId")));
            track.addProperty("language", video.get("language").getAsInt());
            track.addProperty("title", video.get("title").getAsString());
            track.addProperty("path", server.url() + "/subtitle?videoId=" + form.get("videoId"));
            out.add(track);
        }
        return StubServer.ok(out);
    }

    /** The SRT text itself (not JSON): the reply's toString is the body. */
    private static Object subtitleFile(Map<String, String> form, StubServer server) {
        final JsonObject video = byKey(server, "subtitles", form.get("videoId"));
        if (video == null)
            return null;
        return new Object() {
            @Override
            public String toString() {
                return video.get("srt").getAsString();
            }
        };
    }

    private static Object lines(Map<String, String> form, StubServer server) {
        JsonObject rt = new JsonObject();
        rt.addProperty("uuid", UUID.nameUUIDFromBytes(String.valueOf(form.get("videoId")).getBytes()).toString());
        JsonArray lines = new JsonArray();
        String[][] named = {{"1", "线路一"}, {"2", "线路二"}};
        for (int i = 0; i < named.length; i++) {
            JsonObject line = new JsonObject();
            line.addProperty("lineID", named[i][0]);
            line.addProperty("lineName", named[i][1]);
            line.addProperty("lineUrl", "http://video.example/line" + named[i][0] + "/" + form.get("videoId") + ".mp4");
            line.addProperty("lineDefault", i == 0);
            lines.add(line);
        }
        rt.add("lines", lines);
        return StubServer.ok(rt);
    }

    private static Object changeLine(Map<String, String> form, StubServer server) {
        if (form.get("uuid") == null || form.get("lineId") == null)
            return StubServer.refuse("300", "线路不存在");
        return StubServer.ok("http://video.example/line" + form.get("lineId") + "/" + form.get("videoId") + ".mp4");
    }
}
