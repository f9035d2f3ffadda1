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
 * "discoverHome" (the Discover tab: banner, courses, topics; a course's isMy is the user's),
 * "courseDetails" (detail per recruitId), "courseChapters" (per courseId: the chapter list the detail
 * and the study screen show), "popupQuestions" (pop-up questions per lesson: second -> question ids,
 * and the questions themselves), "videoSubtitles" (per videoId: language and SRT text), "courseComments"
 * and "courseData" (materials, per courseId), "learningRecords" (records saved before the run: userId,
 * lessonId, learnTime). The lessons' video files and subtitle files are served here too. Enrolments,
 * likes, learning records and answers are what was posted before.
 */
class Courses {

    static void register(StubServer s) {
        if (s.data("learningRecords") != null)
            synchronized (records) {
                for (JsonElement r : s.data("learningRecords").getAsJsonArray())
                    records.add(r.getAsJsonObject().deepCopy());
            }
        s.handle("/appstudent/student/home/findPlacard", Courses::placards);
        s.handle("/appstudent/student/home/findRecommendCourse", Courses::recommend);
        s.handle("/appstudent/student/home/findNewHomeData", (form, server) -> {
            JsonObject rt = server.data("discoverHome").getAsJsonObject().deepCopy();
            for (JsonElement c : rt.getAsJsonArray("course"))
                mine(server, c.getAsJsonObject(), form.get("userId"));
            return StubServer.ok(rt);
        });
        s.handle("/appstudent/student/home/isPlacardRegist", Courses::isRegistered);
        s.handle("/appstudent/student/home/placardRegist", Courses::register);
        s.handle("/appstudent/student/home/getCourseHomeInfo", Courses::courseHome);
        s.handle("/appstudent/common/videorelevant/getVideoChapter", Courses::chapters);
        s.handle("/CreateCourse/app/findCourseComment", Courses::comments);
        s.handle("/appstudent/student/bbs/saveDailyArticleLike", Courses::like);
        s.handle("/appstudent/student/tutorial/findPCourseDataList", Courses::dataCounts);
        s.handle("/appstudent/student/tutorial/findDataByCourseId", Courses::dataList);
        s.handle("/appstudent/appserver/base/findAttachmentById", Courses::attachment);
        share(s, "/appstudent/appserver/student/getCourseInfo", Courses::courseInfo);
        share(s, "/app-web-service/appserver/student/getCourseInfo", Courses::courseInfo);
        share(s, "/appstudent/appserver/student/queryStudiedLessons", Courses::studied);
        share(s, "/appstudent/student/tutorial/getSaveLearningRecordToken", Courses::recordToken);
        share(s, "/appstudent/student/tutorial/saveLearningRecordByToken", Courses::saveRecord);
        share(s, "/appstudent/student/tutorial/getQuestionTimeAndIds", Courses::questionTimes);
        share(s, "/appstudent/student/tutorial/findQuestionsByIds", Courses::questions);
        share(s, "/appstudent/student/tutorial/savePopupQuestionAnswer", Courses::saveAnswer);
        share(s, "/appstudent/common/videorelevant/listVideoSubtitleInfos", Courses::subtitles);
        if (s.data("videoSubtitles") != null)
            for (String videoId : s.data("videoSubtitles").getAsJsonObject().keySet())
                s.handle("/subtitle/" + videoId + ".srt", (form, server) -> subtitleFile(videoId, server));
        if (s.data("courseChapters") != null)
            for (Map.Entry<String, JsonElement> c : s.data("courseChapters").getAsJsonObject().entrySet())
                for (JsonElement ch : c.getValue().getAsJsonObject().getAsJsonArray("chapterList"))
                    for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList")) {
                        final String videoId = l.getAsJsonObject().get("videoId").getAsString();
                        s.handle("/video/" + videoId + ".mp4", (form, server) -> videoFile(videoId));
                        for (String line : new String[]{"1", "2"})
                            s.handle("/line" + line + "/" + videoId + ".mp4", (form, server) -> videoFile(videoId));
                    }
        s.handle("/zhsuser/restapi/authorize/token", Courses::token);
        s.handle("/app-web-service/appserver/student/getMainKeywords", Courses::hotWords);
        s.handle("/CreateCourse/app/findCourseLable", Courses::labels);
        s.handle("/CreateCourse/app/queryHaveSchool", (form, server) -> StubServer.ok(server.data("catalogSchools")));
        s.handle("/CreateCourse/app/querySchoolAllCourseBySidOrSNameOrCName", (form, server) -> catalog(form, server, "schoolId", form.get("schoolId")));
        s.handle("/CreateCourse/app/queryCourseByNameOrLableId", (form, server) -> catalog(form, server, "labelId", form.get("lableId")));
        s.handle("/zhsmanage/json/courseApp_listCategoryCourse.action", Courses::categoryCourses);
        s.handle("/CreateCourse/app/findLearningCards", Courses::cards);
        s.handle("/CreateCourse/app/findPCourseDetail", Courses::pcourseDetail);
        s.handle("/CreateCourse/app/findCourseIntroduction", (form, server) -> {
            JsonElement all = server.data("courseIntroductions");
            String id = form.get("courseId");
            return StubServer.ok(id != null && all.getAsJsonObject().has(id) ? all.getAsJsonObject().get(id).getAsString() : "");
        });
        s.handle("/CreateCourse/app/saveComment", Courses::saveComment);
        share(s, "/onlineSchool/app/findCourseByUserId", Courses::myCourses);
        s.handle("/onlineSchool/app/findRecruitsInfo", Courses::schoolRecruits);
        s.handle("/CreateCourse/app/findPCourseCatalog2", Courses::catalog2);
        s.handle("/onlineSchool/app/findCourseTeachingPlan", Courses::teachingPlan);
        s.handle("/app-web-service/appserver/base/findVideoById", Courses::videoById);
        s.handle("/CreateCourse/app/applyRecruitForNothing", (form, server) -> enrol(form, server, null));
        s.handle("/CreateCourse/app/applyRecruitForAuthCode", (form, server) -> enrol(form, server, form.get("authCode") == null ? "" : form.get("authCode")));
        s.handle("/CreateCourse/app/applyRecruitForSignUp", (form, server) -> form.get("realName") == null || form.get("realName").trim().isEmpty()
                ? StubServer.refuse("300", "请填写姓名") : enrol(form, server, null));
        s.handle("/app-web-service/appserver/student/wordsSearch", Courses::wordsSearch);
        share(s, "/appstudent/student/live/getLineList", Courses::lines);
        share(s, "/appstudent/student/live/changeLine", Courses::changeLine);
    }

    /**
     * Paths other screens call too (the study screen's directory, learning records, lines...):
     * this class answers first, for its own courses and lessons, and hands every other request to the
     * other endpoints of the path.
     */
    private static void share(StubServer s, String path, Shared mine) {
        final StubServer.Endpoint[] self = new StubServer.Endpoint[1];
        self[0] = (form, server) -> mine.answer(form, server, server.others(path, self[0]));
        s.handleFirst(path, self[0]);
    }

    interface Shared {
        Object answer(Map<String, String> form, StubServer server, StubServer.Endpoint before) throws Exception;
    }

    /** Whether a course (by courseId) is one of this class's. */
    private static boolean ourCourse(StubServer server, String courseId) {
        return byKey(server, "courseChapters", courseId) != null;
    }

    /** Whether a lesson (by lessonId) is one of this class's courses' lessons. */
    private static boolean ourLesson(StubServer server, String lessonId) {
        return lesson(server, lessonId) != null;
    }

    private static JsonObject lesson(StubServer server, String lessonId) {
        JsonElement all = server.data("courseChapters");
        if (all == null || lessonId == null)
            return null;
        for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
            for (JsonElement ch : c.getValue().getAsJsonObject().getAsJsonArray("chapterList"))
                for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList"))
                    if (lessonId.equals(l.getAsJsonObject().get("id").getAsString()))
                        return l.getAsJsonObject();
        return null;
    }

    /** The video ids of this class's lessons. */
    private static boolean ourVideo(StubServer server, String videoId) {
        JsonElement all = server.data("courseChapters");
        if (all == null || videoId == null)
            return false;
        for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
            for (JsonElement ch : c.getValue().getAsJsonObject().getAsJsonArray("chapterList"))
                for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList"))
                    if (videoId.equals(l.getAsJsonObject().get("videoId").getAsString()))
                        return true;
        return false;
    }

    /** Tokens handed out for saving learning records (by this class or the endpoint before it), not yet used. */
    private static final java.util.Set<String> tokens = new java.util.HashSet<>();

    /** The learning records saved (here and by the older players, Media), oldest first. */
    static final List<JsonObject> records = new ArrayList<>();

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
            all.add(mine(server, c.getAsJsonObject().deepCopy(), form.get("userId")));
        return StubServer.ok(pageOf(all, form));
    }

    /** A Discover course, isMy 1 when its recruit is one of the user's courses (studied, finished or joined), with its times. */
    private static JsonObject mine(StubServer server, JsonObject course, String userId) {
        course.addProperty("isMy", Homework.course(server, course.get("recruitId").getAsString(), userId) == null ? 0 : 1);
        return times(server, course);
    }

    /**
     * A Discover course with its recruit's start and end (offered): startTime and endTime (yyyy-MM-dd HH:mm:ss) as
     * the course page reads them, courseSTime and courseETime in milliseconds as the lists and the search read them.
     */
    private static JsonObject times(StubServer server, JsonObject course) {
        for (JsonObject o : offered(server))
            if (o.get("recruitId").getAsString().equals(course.get("recruitId").getAsString()))
                for (String[] k : new String[][]{{"courseStartTime", "startTime", "courseSTime"}, {"courseEndTime", "endTime", "courseETime"}}) {
                    String day = o.getAsJsonObject("recruit").get(k[0]).getAsString();
                    course.addProperty(k[1], day + " 00:00:00");
                    course.addProperty(k[2], String.valueOf(java.sql.Date.valueOf(day).getTime()));
                }
        return course;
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
        JsonObject course = byKey(server, "courseChapters", form.get("courseId"));
        if (course == null)
            return StubServer.refuse("300", "课程不存在");
        JsonObject rt = new JsonObject();
        rt.add("chapterList", course.get("chapterList"));
        return StubServer.ok(rt);
    }

    private static Object comments(Map<String, String> form, StubServer server) {
        JsonObject rt = new JsonObject();
        JsonObject course = byKey(server, "courseComments", form.get("courseId"));
        JsonArray dtos = new JsonArray();
        List<Map<String, String>> posted = server.posted("/CreateCourse/app/saveComment");
        for (int i = posted.size() - 1; i >= 0; i--)
            if (String.valueOf(form.get("courseId")).equals(posted.get(i).get("courseId")) && posted.get(i).get("createTimeStr") != null) {
                JsonObject c = new JsonObject();
                c.addProperty("comment", posted.get(i).get("commentContent"));
                c.addProperty("createTimeStr", posted.get(i).get("createTimeStr"));
                JsonObject dto = new JsonObject();
                JsonObject author = Accounts.user(server, "userId", posted.get(i).get("userId"));
                dto.add("commentRealName", author == null ? null : author.get("realName"));
                dto.addProperty("photoUrl", "");
                dto.add("comment", c);
                dtos.add(dto);
            }
        if (course != null)
            dtos.addAll(course.getAsJsonArray("commentDtos"));
        rt.add("commentDtos", dtos);
        return StubServer.ok(rt);
    }

    /** A like of a daily article, once per user. */
    private static Object like(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null || form.get("articleId") == null)
            return StubServer.refuse("300", "参数错误");
        int times = 0;
        for (Map<String, String> f : server.posted("/appstudent/student/bbs/saveDailyArticleLike"))
            if (form.get("userId").equals(f.get("userId")) && form.get("articleId").equals(f.get("articleId")))
                times++;
        return times > 1 ? StubServer.refuse("300", "已经赞过了") : StubServer.ok(1);
    }

    /** A course's materials (seed "courseData" per courseId). */
    private static List<JsonElement> courseData(StubServer server, String courseId) {
        List<JsonElement> out = new ArrayList<>();
        JsonElement all = server.data("courseData");
        if (all != null && courseId != null && all.getAsJsonObject().has(courseId))
            for (JsonElement e : all.getAsJsonObject().getAsJsonArray(courseId))
                out.add(e);
        return out;
    }

    private static Object dataCounts(Map<String, String> form, StubServer server) {
        JsonArray rt = new JsonArray();
        for (int type = 1; type <= 3; type++) {
            int count = 0;
            for (JsonElement e : courseData(server, form.get("courseId")))
                if (e.getAsJsonObject().get("dataType").getAsInt() == type)
                    count++;
            JsonObject n = new JsonObject();
            n.addProperty("dataType", type);
            n.addProperty("dataCount", count);
            rt.add(n);
        }
        return StubServer.ok(rt);
    }

    /** Materials of a type (0: all) whose name holds the keywords, a page at a time. */
    private static Object dataList(Map<String, String> form, StubServer server) {
        String type = form.get("type"), keywords = form.get("keywords");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : courseData(server, form.get("courseId"))) {
            JsonObject d = e.getAsJsonObject();
            if ((type == null || "0".equals(type) || type.equals(d.get("dataType").getAsString()))
                    && (keywords == null || keywords.isEmpty() || d.get("dataName").getAsString().contains(keywords)))
                found.add(d);
        }
        return StubServer.ok(pageOf(found, form));
    }

    private static Object attachment(Map<String, String> form, StubServer server) {
        JsonElement all = server.data("courseData");
        if (all != null)
            for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
                for (JsonElement e : c.getValue().getAsJsonArray())
                    if (e.getAsJsonObject().get("dataId").getAsString().equals(form.get("attachmentId"))) {
                        JsonObject rt = new JsonObject();
                        rt.addProperty("url", e.getAsJsonObject().get("dataSrc").getAsString());
                        return StubServer.ok(rt);
                    }
        return StubServer.refuse("300", "资料不存在");
    }

    /** The study screen's directory: the chapters with each lesson's learning state from the records saved. */
    private static Object courseInfo(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        JsonObject course = byKey(server, "courseChapters", form.get("courseId"));
        if (course == null)
            return before != null ? null : StubServer.refuse("300", "课程不存在");
        JsonObject rt = course.deepCopy();
        if (!form.getOrDefault("userId", "").isEmpty())
            rt.addProperty("noteId", Integer.parseInt(Notes.notebook(form.get("userId"))));
        Map<Integer, JsonObject> learnt = learnt(server, form.get("userId"));
        for (JsonElement ch : rt.getAsJsonArray("chapterList"))
            for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList")) {
                JsonObject lesson = l.getAsJsonObject();
                JsonObject video = lesson.getAsJsonObject("videoDto");
                if (video != null) {
                    video.addProperty("videoUrl", server.url() + "/video/" + video.get("videoId").getAsString() + ".mp4");
                    video.addProperty("convertUrl", server.url() + "/video/" + video.get("videoId").getAsString() + ".mp4");
                }
                JsonObject state = learnt.get(lesson.get("id").getAsInt());
                if (state != null)
                    lesson.add("studiedLessonDto", state);
            }
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("isInnerSchool", 1);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    private static Object studied(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourCourse(server, form.get("courseId")) && before != null)
            return null;
        JsonObject infos = new JsonObject();
        for (Map.Entry<Integer, JsonObject> e : learnt(server, form.get("userId")).entrySet())
            infos.add("L" + e.getKey(), e.getValue());
        JsonObject rt = new JsonObject();
        rt.add("studiedInfos", infos);
        rt.addProperty("isInnerSchool", 1);
        return StubServer.ok(rt);
    }

    /** lessonId -> {lessonId, learnTime, watchState} from the records saved (the longest learnTime wins). */
    static Map<Integer, JsonObject> learnt(StubServer server, String userId) {
        Map<Integer, JsonObject> out = new HashMap<>();
        List<JsonObject> saved;
        synchronized (records) {
            saved = new ArrayList<>(records);
        }
        for (JsonObject rec : saved) {
            if (userId == null || !userId.equals(rec.get("userId").getAsString()))
                continue;
            JsonObject state = new JsonObject();
            state.addProperty("lessonId", rec.get("lessonId").getAsInt());
            state.addProperty("learnTime", rec.has("learnTime") ? rec.get("learnTime").getAsString() : "00:00:00");
            state.addProperty("watchState", percent(server, rec) > 50 ? 1 : 2);
            JsonObject had = out.get(rec.get("lessonId").getAsInt());
            if (had == null || seconds(had.get("learnTime").getAsString()) <= seconds(state.get("learnTime").getAsString()))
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

    private static Object recordToken(Map<String, String> form, StubServer server, StubServer.Endpoint before) throws Exception {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        if (before != null) {
            // The endpoint before hands out the token; this class learns it, to accept it for its lessons.
            Object reply = before.answer(form, server);
            if (reply instanceof JsonObject && ((JsonObject) reply).has("rt"))
                synchronized (tokens) {
                    tokens.add(Keys.open(((JsonObject) reply).get("rt").getAsString()));
                }
            return reply;
        }
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.add(token);
        }
        return StubServer.ok(Keys.seal(token));
    }

    private static Object saveRecord(Map<String, String> form, StubServer server, StubServer.Endpoint before) throws Exception {
        JsonObject rec = record(form);
        if (rec == null)
            return before != null ? null : StubServer.refuse("300", "签名错误");
        if (!ourLesson(server, rec.get("lessonId").getAsString()) && before != null)
            return null;
        String token;
        synchronized (tokens) {
            if (!rec.has("token") || !tokens.remove(rec.get("token").getAsString()))
                return StubServer.refuse("300", "学习记录令牌无效");
            token = UUID.randomUUID().toString();
            tokens.add(token);
        }
        synchronized (records) {
            records.add(rec);
        }
        JsonObject reply = StubServer.ok(((int) reached(server, rec)) + "%");
        reply.addProperty("token", Keys.seal(token));
        return reply;
    }

    /** A learnTime (hh:mm:ss) in seconds. */
    static int seconds(String learnTime) {
        int seconds = 0;
        for (String part : learnTime.split(":"))
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        return seconds;
    }

    /** The share of its lesson that the user of a record has reached: that of the lesson's kept record (learnt). */
    static double reached(StubServer server, JsonObject rec) {
        return percent(server, learnt(server, rec.get("userId").getAsString()).get(rec.get("lessonId").getAsInt()));
    }

    /** How much of the lesson's video the record's learnTime (hh:mm:ss) covers, in per cent. */
    static double percent(StubServer server, JsonObject rec) {
        int seconds = rec.has("learnTime") ? seconds(rec.get("learnTime").getAsString()) : 0;
        JsonObject l = lesson(server, rec.get("lessonId").getAsString());
        int total = l == null ? 0 : l.get("videoSec").getAsInt();
        return total <= 0 ? 0 : Math.min(100, seconds * 100.0 / total);
    }

    private static Object questionTimes(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourLesson(server, form.get("lessonId")) && before != null)
            return null;
        JsonObject lesson = byKey(server, "popupQuestions", form.get("lessonId"));
        return StubServer.ok(lesson == null ? new JsonObject() : lesson.get("times"));
    }

    private static Object questions(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourLesson(server, form.get("lessonId")) && before != null)
            return null;
        JsonObject lesson = byKey(server, "popupQuestions", form.get("lessonId"));
        JsonArray out = new JsonArray();
        if (lesson != null && form.get("questionIds") != null)
            for (String id : form.get("questionIds").split(","))
                for (JsonElement q : lesson.getAsJsonArray("list"))
                    if (id.trim().equals(q.getAsJsonObject().get("questionId").getAsString())) {
                        JsonObject mine = q.getAsJsonObject().deepCopy();
                        synchronized (answers) {
                            if (answers.containsKey(form.get("userId") + "/" + id.trim()))
                                mine.addProperty("userAnswerIds", answers.get(form.get("userId") + "/" + id.trim()));
                        }
                        out.add(mine);
                    }
        return StubServer.ok(out);
    }

    /** "userId/questionId" -> the option ids (comma list) of the user's last answer to the pop-up question. */
    private static final Map<String, String> answers = new HashMap<>();

    private static Object saveAnswer(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourLesson(server, form.get("lessonId")) && before != null)
            return null;
        if (form.get("userId") == null || form.get("jsonString") == null)
            return StubServer.refuse("300", "答案不能为空");
        synchronized (answers) {
            for (JsonElement a : JsonParser.parseString(form.get("jsonString")).getAsJsonArray())
                answers.put(form.get("userId") + "/" + a.getAsJsonObject().get("questionId").getAsString(),
                        a.getAsJsonObject().get("optionIds").getAsString());
        }
        return StubServer.ok("提交成功");
    }

    private static Object subtitles(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourVideo(server, form.get("videoId")) && before != null)
            return null;
        JsonObject video = byKey(server, "videoSubtitles", form.get("videoId"));
        JsonArray out = new JsonArray();
        if (video != null) {
            JsonObject track = new JsonObject();
            track.addProperty("id", Long.parseLong(form.get("videoId")));
            track.addProperty("videoId", Integer.parseInt(form.get("videoId")));
            track.addProperty("language", video.get("language").getAsInt());
            track.addProperty("title", video.get("title").getAsString());
            track.addProperty("path", server.url() + "/subtitle/" + form.get("videoId") + ".srt");
            out.add(track);
        }
        return StubServer.ok(out);
    }

    /** The SRT text itself (not JSON): the reply's toString is the body. */
    private static Object subtitleFile(String videoId, StubServer server) {
        final JsonObject video = byKey(server, "videoSubtitles", videoId);
        if (video == null)
            return null;
        return new Object() {
            @Override
            public String toString() {
                return video.get("srt").getAsString();
            }
        };
    }

    /** A lesson's video file as the stand-in holds it: a few bytes, no real picture. */
    private static Object videoFile(final String videoId) {
        return new Object() {
            @Override
            public String toString() {
                return "video " + videoId;
            }
        };
    }

    private static Object lines(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourVideo(server, form.get("videoId")) && before != null)
            return null;
        JsonObject rt = new JsonObject();
        rt.addProperty("uuid", UUID.nameUUIDFromBytes(String.valueOf(form.get("videoId")).getBytes()).toString());
        JsonArray lines = new JsonArray();
        String[][] named = {{"1", "线路一"}, {"2", "线路二"}};
        for (int i = 0; i < named.length; i++) {
            JsonObject line = new JsonObject();
            line.addProperty("lineID", named[i][0]);
            line.addProperty("lineName", named[i][1]);
            line.addProperty("lineUrl", server.url() + "/line" + named[i][0] + "/" + form.get("videoId") + ".mp4");
            line.addProperty("lineDefault", i == 0);
            lines.add(line);
        }
        rt.add("lines", lines);
        return StubServer.ok(rt);
    }

    private static Object changeLine(Map<String, String> form, StubServer server, StubServer.Endpoint before) {
        if (!ourVideo(server, form.get("videoId")) && before != null)
            return null;
        if (form.get("uuid") == null || form.get("lineId") == null)
            return StubServer.refuse("300", "线路不存在");
        return StubServer.ok(server.url() + "/line" + form.get("lineId") + "/" + form.get("videoId") + ".mp4");
    }

    /** The course-selection system's token for a signed-in user (TokenJson: "result"). */
    private static Object token(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        JsonObject reply = StubServer.refuse("200", "请求成功");
        reply.addProperty("result", UUID.nameUUIDFromBytes(("token" + form.get("userId")).getBytes()).toString());
        return reply;
    }

    /** The search page's hot words (HotWords.Rt: "hotWords"). */
    private static Object hotWords(Map<String, String> form, StubServer server) {
        JsonArray out = new JsonArray();
        for (JsonElement w : server.data("hotWords").getAsJsonArray()) {
            JsonObject o = new JsonObject();
            o.addProperty("hotWords", w.getAsString());
            out.add(o);
        }
        return StubServer.ok(out);
    }

    /** Discover's courses (the featured ones, then the home's others) whose name, teacher or school holds the keywords. */
    private static Object wordsSearch(Map<String, String> form, StubServer server) {
        String words = form.get("keywords");
        JsonArray out = new JsonArray(), all = server.data("recommendCourses").getAsJsonArray().deepCopy();
        all.addAll(server.data("discoverHome").getAsJsonObject().getAsJsonArray("course").deepCopy());
        java.util.Set<String> seen = new java.util.HashSet<>();
        if (words != null && !words.trim().isEmpty())
            for (JsonElement c : all) {
                JsonObject o = times(server, c.getAsJsonObject());
                if (!seen.add(o.get("recruitId").getAsString()))
                    continue;
                o.add("convertCoursePicUrl", o.get("coursePicUrl"));
                for (String key : new String[]{"courseName", "teacherName", "courseSchool"})
                    if (o.has(key) && o.get(key).getAsString().contains(words.trim())) {
                        out.add(o);
                        break;
                    }
            }
        return StubServer.ok(out);
    }

    /** The catalogue's labels under a parent ("" for the top). */
    private static Object labels(Map<String, String> form, StubServer server) {
        JsonObject all = server.data("courseLabels").getAsJsonObject();
        String parent = form.get("parentId") == null ? "" : form.get("parentId");
        return StubServer.ok(all.has(parent) ? all.get(parent) : new JsonArray());
    }

    /** Catalogue courses whose {@code key} is {@code value} (any when empty) and whose name holds courseName, a page at a time. */
    private static Object catalog(Map<String, String> form, StubServer server, String key, String value) {
        String name = form.get("courseName");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement c : server.data("catalogCourses").getAsJsonArray()) {
            JsonObject o = c.getAsJsonObject();
            if ((value == null || value.isEmpty() || value.equals(o.get(key).getAsString()))
                    && (name == null || o.get("courseName").getAsString().contains(name)))
                found.add(o);
        }
        Map<String, String> paging = new HashMap<>();
        paging.put("page", form.get("pageNo"));
        paging.put("pageSize", form.get("pageSize"));
        return StubServer.ok(pageOf(found, paging));
    }

    /** A category's courses (RecomCourse), a page at a time. */
    private static Object categoryCourses(Map<String, String> form, StubServer server) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement c : server.data("catalogCourses").getAsJsonArray()) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("categoryId").getAsString().equals(form.get("categoryId"))) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"courseId", "img", "teacherName", "schoolName", "courseName", "type"})
                    r.add(k, o.get(k));
                r.add("courseFee", o.get("price"));
                found.add(r);
            }
        }
        Map<String, String> paging = new HashMap<>();
        paging.put("page", form.get("curPage"));
        paging.put("pageSize", form.get("pageSize"));
        return StubServer.ok(pageOf(found, paging));
    }

    /** A lesson's knowledge cards: the course's, the chapter's and the lesson's own. */
    private static Object cards(Map<String, String> form, StubServer server) {
        JsonObject lesson = byKey(server, "learningCards", form.get("lessonId"));
        return StubServer.ok(lesson == null ? new JsonObject() : lesson);
    }

    /** An online course's detail (CourseInfo with its recruits) and its labels. */
    private static Object pcourseDetail(Map<String, String> form, StubServer server) {
        JsonObject course = byKey(server, "pcourseDetails", form.get("courseId"));
        if (course == null)
            return StubServer.refuse("300", "课程不存在");
        // each recruit's 已录 and 报名 count, past the seed's, the users enrolled in it at run time
        JsonObject rt = course.getAsJsonObject("rt").deepCopy();
        java.util.Set<String> users = new java.util.HashSet<>();
        for (String path : ENROL)
            for (Map<String, String> f : server.posted(path))
                users.add(f.get("userId"));
        for (String user : users)
            for (JsonObject e : enrolments(server, user))
                for (JsonElement r : rt.getAsJsonArray("recruits"))
                    if (r.getAsJsonObject().has("alreadyEnroll") && r.getAsJsonObject().get("recruitId").getAsString().equals(e.get("recruitId").getAsString()))
                        for (String k : new String[]{"alreadyEnroll", "applyNUmber"})
                            r.getAsJsonObject().addProperty(k, r.getAsJsonObject().get(k).getAsInt() + 1);
        JsonObject reply = StubServer.ok(rt);
        reply.add("courseLabelStr", course.get("courseLabelStr"));
        return reply;
    }

    private static Object saveComment(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null || form.get("userId").isEmpty())
            return StubServer.refuse("300", "请先登录");
        if (form.get("commentContent") == null || form.get("commentContent").trim().isEmpty())
            return StubServer.refuse("300", "评论内容不能为空");
        form.put("createTimeStr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return StubServer.ok("评论成功");
    }

    /** Enrolment in a recruit; with a code ({@code authCode} not null) the recruit's code must match. */
    private static Object enrol(Map<String, String> form, StubServer server, String authCode) {
        if (form.get("userId") == null || form.get("userId").isEmpty())
            return StubServer.refuse("300", "请先登录");
        for (JsonObject o : offered(server)) {
            JsonObject recruit = o.getAsJsonObject("recruit");
            if (!o.get("recruitId").getAsString().equals(form.get("recruitId")))
                continue;
            if (authCode != null && !(recruit.has("authCode") && recruit.get("authCode").getAsString().equals(authCode)))
                return StubServer.refuse("300", "验证码错误");
            return StubServer.ok(1);
        }
        return StubServer.refuse("300", "招生不存在");
    }

    /**
     * The recruits this class's seed offers, in its order: those of the online courses ("pcourseDetails") and
     * then those of the courses Discover shows ("courseDetails", by recruitId) that are not among them: each
     * {courseId, recruitId, course {courseName, schoolName, courseImg}, recruit {courseStartTime, courseEndTime, ...}}.
     */
    private static List<JsonObject> offered(StubServer server) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> c : server.data("pcourseDetails").getAsJsonObject().entrySet())
            for (JsonElement r : c.getValue().getAsJsonObject().getAsJsonObject("rt").getAsJsonArray("recruits"))
                offer(all, c.getKey(), c.getValue().getAsJsonObject().getAsJsonObject("rt"), r.getAsJsonObject());
        for (Map.Entry<String, JsonElement> d : server.data("courseDetails").getAsJsonObject().entrySet()) {
            JsonObject info = d.getValue().getAsJsonObject().getAsJsonObject("courseInfo"), course = new JsonObject();
            course.add("courseName", info.get("name"));
            course.add("schoolName", info.get("schoolName"));
            course.add("courseImg", info.get("img"));
            offer(all, info.get("courseId").getAsString(), course, d.getValue().getAsJsonObject().getAsJsonObject("recruitInfo"));
        }
        return all;
    }

    /** Adds one recruit offered, unless a recruit of that id is offered already. */
    private static void offer(List<JsonObject> all, String courseId, JsonObject course, JsonObject recruit) {
        for (JsonObject o : all)
            if (o.get("recruitId").getAsString().equals(recruit.get("recruitId").getAsString()))
                return;
        JsonObject o = new JsonObject();
        o.addProperty("courseId", courseId);
        o.add("recruitId", recruit.get("recruitId"));
        o.add("course", course);
        o.add("recruit", recruit);
        all.add(o);
    }

    /** The paths of an enrolment in a recruit. */
    private static final String[] ENROL = {"/CreateCourse/app/applyRecruitForNothing", "/CreateCourse/app/applyRecruitForAuthCode", "/CreateCourse/app/applyRecruitForSignUp"};

    /**
     * The recruits offered here (offered) the user enrolled in (applyRecruit..., with the recruit's code where
     * it has one), in the order of the seed: each {courseId, recruitId, course, recruit}.
     */
    static List<JsonObject> enrolments(StubServer server, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : offered(server)) {
            JsonObject recruit = o.getAsJsonObject("recruit");
            boolean enrolled = false;
            for (String path : ENROL)
                for (Map<String, String> f : server.posted(path))
                    if (userId != null && userId.equals(f.get("userId")) && o.get("recruitId").getAsString().equals(f.get("recruitId"))
                            && (f.get("authCode") == null || f.get("authCode").equals(recruit.has("authCode") ? recruit.get("authCode").getAsString() : null)))
                        enrolled = true;
            if (enrolled)
                mine.add(o);
        }
        return mine;
    }

    /**
     * The user's courses (as MyCourse): the one record of the courses they study, studied and teach
     * (Homework.studied, with the recruits enrolled in at run time), each with its classes; roleFlag 1 for
     * a course studied, 2 for one taught; courseState 1 before the course starts, 2 once it has;
     * studyStatus 1 once it has ended; isvisit "0" (an enrolment, not an audit) unless the card says. After those, any endpoint before this one lists.
     */
    private static Object myCourses(Map<String, String> form, StubServer server, StubServer.Endpoint before) throws Exception {
        JsonArray mine = new JsonArray();
        for (String key : new String[]{"studyCourses", "endCourses", "teachCourses"})
            for (JsonElement e : Homework.studied(server, key, form.get("userId"))) {
                JsonObject card = e.getAsJsonObject(), mc = new JsonObject();
                for (String k : new String[]{"courseId", "recruitId", "courseName", "schoolName", "courseImg", "classId", "className"})
                    if (card.has(k))
                        mc.addProperty(k, card.get(k).getAsString());
                if (card.has("className"))
                    mc.addProperty("claName", card.get("className").getAsString());
                mc.addProperty("recruitName", (card.has("recruitName") ? card.get("recruitName") : card.get("courseName")).getAsString());
                mc.addProperty("roleFlag", key.equals("teachCourses") ? 2 : 1);
                mc.addProperty("courseState", card.get("startDays").getAsDouble() > 0 ? 1 : 2);
                mc.addProperty("studyStatus", key.equals("endCourses") ? 1 : 0);
                mc.addProperty("isvisit", card.has("isvisit") ? card.get("isvisit").getAsString() : "0");
                JsonArray classes = new JsonArray(), own = card.has("classes") ? card.getAsJsonArray("classes") : new JsonArray();
                if (card.has("classId"))
                    own.add(card);
                for (JsonElement c : own) {
                    JsonObject cl = new JsonObject();
                    cl.addProperty("recruitId", card.get("recruitId").getAsString());
                    cl.addProperty("classId", c.getAsJsonObject().get("classId").getAsString());
                    cl.addProperty("className", c.getAsJsonObject().get("className").getAsString());
                    if (card.has("schoolId"))
                        cl.addProperty("schoolId", card.get("schoolId").getAsString());
                    classes.add(cl);
                }
                mc.add("classes", classes);
                mine.add(mc);
            }
        Object other = before == null ? null : before.answer(form, server);
        if (mine.size() == 0 && other != null)
            return other;
        if (other instanceof JsonObject && ((JsonObject) other).get("rt") instanceof JsonArray)
            mine.addAll(((JsonObject) other).getAsJsonArray("rt"));
        JsonObject reply = StubServer.ok(mine);
        reply.addProperty("curTime", String.valueOf(System.currentTimeMillis()));
        return reply;
    }

    /**
     * The older home's 校内选课: the online courses of the user's school (that of their authentication) that
     * still recruit, one row each with its first open recruit (InternalRecruitDtoApps, beside rt).
     */
    private static Object schoolRecruits(Map<String, String> form, StubServer server) {
        JsonObject user = Accounts.user(server, "userId", form.get("userId"));
        if (user == null)
            return StubServer.refuse("300", "请先登录");
        JsonArray rows = new JsonArray();
        JsonObject school = user.getAsJsonObject("school");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (Map.Entry<String, JsonElement> c : server.data("pcourseDetails").getAsJsonObject().entrySet()) {
            JsonObject detail = c.getValue().getAsJsonObject(), course = detail.getAsJsonObject("rt");
            if (school == null || !school.get("name").getAsString().equals(course.get("schoolName").getAsString()))
                continue;
            for (JsonElement r : course.getAsJsonArray("recruits")) {
                JsonObject recruit = r.getAsJsonObject();
                if ("0".equals(recruit.get("recruitId").getAsString()) || recruit.get("courseEndTime").getAsString().compareTo(today) < 0)
                    continue;
                JsonObject row = new JsonObject();
                row.addProperty("courseId", c.getKey());
                row.addProperty("schoolId", school.get("id").getAsString());
                for (String[] k : new String[][]{{"schoolName", "schoolName"}, {"courseName", "courseName"}, {"coursePic", "courseImg"},
                        {"teacherName", "teacherName"}, {"teacherPic", "teacherHeadPic"}})
                    row.addProperty(k[0], course.get(k[1]).getAsString());
                for (String[] k : new String[][]{{"recruitId", "recruitId"}, {"payMoney", "courseCharge"}, {"studyCount", "alreadyEnroll"}})
                    row.addProperty(k[0], recruit.get(k[1]).getAsString());
                row.addProperty("courseTag", detail.get("courseLabelStr").getAsString());
                rows.add(row);
                break;
            }
        }
        JsonObject reply = StubServer.ok(null);
        reply.add("InternalRecruitDtoApps", rows);
        return reply;
    }

    /** The older study screen's directory of one of this class's courses (chapterWebApps); other courses: null. */
    private static Object catalog2(Map<String, String> form, StubServer server) {
        JsonObject course = byKey(server, "courseChapters", form.get("courseId"));
        if (course == null)
            return null;
        Map<Integer, JsonObject> learnt = learnt(server, form.get("userId"));
        JsonArray chapters = new JsonArray();
        for (JsonElement c : course.getAsJsonArray("chapterList")) {
            JsonObject ch = c.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("chapterId", ch.get("id"));
            out.add("chapterName", ch.get("name"));
            out.add("orderNumber", ch.get("rank"));
            JsonArray lessons = new JsonArray();
            for (JsonElement l : ch.getAsJsonArray("lessonList")) {
                JsonObject lesson = l.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("lessonId", lesson.get("id"));
                o.add("lessonName", lesson.get("name"));
                o.add("orderNumber", lesson.get("rank"));
                o.add("videoId", lesson.get("videoId"));
                o.addProperty("videoUrl", server.url() + "/video/" + lesson.get("videoId").getAsString() + ".mp4");
                int sec = lesson.get("videoSec").getAsInt();
                o.addProperty("lessonVideoSize", String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60));
                JsonObject state = learnt.get(lesson.get("id").getAsInt());
                o.addProperty("learnStatus", state == null ? 0 : state.get("watchState").getAsInt() == 1 ? 2 : 1);
                o.addProperty("learnTime", state == null ? "00:00:00" : state.get("learnTime").getAsString());
                lessons.add(o);
            }
            out.add("lessonListApps", lessons);
            chapters.add(out);
        }
        JsonObject rt = new JsonObject();
        rt.add("chapterWebApps", chapters);
        rt.add("isJumpChapter", course.get("isJumpChapter"));
        if (!form.getOrDefault("userId", "").isEmpty())
            rt.addProperty("noteId", Integer.parseInt(Notes.notebook(form.get("userId"))));
        rt.add("pcourseId", course.get("linkCourseId"));
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("courseType", 2);
        return reply;
    }

    /** A lesson video's cloud id for the older player (VideoInfo); other videos: null. */
    private static Object videoById(Map<String, String> form, StubServer server) {
        if (!ourVideo(server, form.get("videoId")))
            return null;
        JsonObject rt = new JsonObject();
        rt.addProperty("videoId", Integer.parseInt(form.get("videoId")));
        rt.addProperty("videoUrl", server.url() + "/video/" + form.get("videoId") + ".mp4");
        rt.addProperty("letvUnique", "vu" + form.get("videoId"));
        rt.addProperty("leTvStatus", "10");
        return StubServer.ok(rt);
    }

    /** A recruit's teaching plan, from its course's chapters (the reply's fields sit at the top, not under rt). */
    private static Object teachingPlan(Map<String, String> form, StubServer server) {
        JsonObject course = byKey(server, "courseChapters", form.get("courseId"));
        if (course == null)
            return StubServer.refuse("300", "课程不存在");
        JsonArray tasks = new JsonArray();
        int day = 0;
        for (JsonElement c : course.getAsJsonArray("chapterList")) {
            JsonObject ch = c.getAsJsonObject();
            JsonObject task = new JsonObject();
            task.addProperty("orderNumber", ch.get("rank").getAsString());
            task.addProperty("limitDay", String.valueOf(day += 30));
            task.addProperty("name", ch.get("name").getAsString());
            JsonArray lessons = new JsonArray();
            int n = 0, seconds = 0;
            for (JsonElement l : ch.getAsJsonArray("lessonList")) {
                JsonObject lesson = l.getAsJsonObject();
                int sec = lesson.get("videoSec").getAsInt();
                seconds += sec;
                JsonObject o = new JsonObject();
                o.addProperty("name", lesson.get("name").getAsString());
                o.addProperty("index", ch.get("rank").getAsString() + "." + (++n));
                o.addProperty("videoSize", String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60));
                lessons.add(o);
            }
            task.add("lesson", lessons);
            task.addProperty("studyHour", String.valueOf((seconds + 3599) / 3600));
            task.addProperty("videoCount", String.valueOf(n));
            task.addProperty("CourseDataCount", "0");
            task.addProperty("textDataCount", "0");
            task.addProperty("cardCount", "0");
            task.addProperty("testCount", "0");
            tasks.add(task);
        }
        JsonObject reply = StubServer.ok(null);
        // the recruit's dates, as its course card gives them: the card of the users' courses (Homework's days from
        // now), else the recruit offered
        for (String key : new String[]{"studyCourses", "endCourses", "teachCourses"})
            for (JsonElement e : server.data(key).getAsJsonArray()) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("recruitId").getAsString().equals(form.get("recruitId")))
                    for (String[] k : new String[][]{{"startDays", "courseStartTime"}, {"examStartDays", "examTime"}, {"endDays", "courseEndTime"}})
                        if (card.has(k[0]) && !reply.has(k[1]))
                            reply.addProperty(k[1], Homework.time(card.get(k[0]).getAsDouble() * Homework.DAY));
            }
        for (JsonObject o : offered(server))
            if (o.get("recruitId").getAsString().equals(form.get("recruitId")) && !reply.has("courseStartTime"))
                for (String k : new String[]{"courseStartTime", "courseEndTime"})
                    reply.addProperty(k, o.getAsJsonObject("recruit").get(k).getAsString() + " 00:00:00");
        reply.add("courseTaskList", tasks);
        return reply;
    }
}
