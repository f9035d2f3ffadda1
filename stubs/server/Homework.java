// Part of the stand-in for the app's servers: the study tab, homework and exams, scores and certificates.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Seed data (homework.json): "studyCourses" and "endCourses" (the courses studied and the finished
 * courses, each listing its "students", times as day offsets from now: startDays, endDays, examStartDays,
 * examEndDays) and "teachCourses" (the courses taught, each listing its "teachers" and the "classes" they
 * teach); with the recruits enrolled in at run time they are the one record of a user's courses that
 * the study tab, the square and the older screens' course list read, and of a recruit's students that the
 * teacher's progress lists read; a course's progress is computed from the learning records Courses keeps
 * against its directory), "exams" (recruitId -> rows {examInfoDto, studentExamInfoDto, ...}, each for all
 * the recruit's students or, with "userId", one student's own, the student's times as hour offsets
 * startHours/endHours), "homeworkQuestions" (examId -> questions in order,
 * each a QuestionInfo), "scoreRules" and "scores" (recruitId -> the rule; the meeting-class and forum
 * scores, the rest is computed), "examSeats" (the exam channel's seats), "certificates" (userId -> recruitId -> image
 * url), "adverts" (userId -> the study tab's advert), "survey" (recruitId -> questions), "scoreList" (userId -> the
 * rows of the user's course scores: state 1 survey first, 2 score shown, 3 being counted), "dailyRank"
 * (recruitId -> rows), "transactionSetting" (the redo settings sent with the exam list), and "users": a
 * user of this class's own (a new student with a course waiting for confirmation and an advert).
 * What the app writes is read back, per user: a submitted homework moves to the submitted list (objective
 * work scored), saved answers come back from getUserAnswer, a redo request reaches the teacher's list and
 * the teacher's verdict the student's row, an approved redo moves it back, the teacher's grade comes back
 * on the paper and on the student's row, a complete survey counts as done.
 */
class Homework {

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    static void register(StubServer s) {
        s.handle("/appstudent/student/tutorial/getStudyingCourseList", (f, sv) -> courses(sv, "studyCourses", f.get("userId")));
        s.handle("/appstudent/student/home/getOwnCourses", (f, sv) -> courses(sv, "endCourses", f.get("userId")));
        s.handle("/appstudent/student/tutorial/getOnlineProcess", Homework::onlineProgress);
        s.handle("/onlineSchool/app/findProgressStudents", Homework::progressStudents);
        s.handle("/appstudent/student/home/getStudentAdvertisement", Homework::advert);

        s.handle("/appstudent/appserver/exam/findAllExamInfo", Homework::examList);
        s.handle("/appstudent/student/exam/getExamQuestionId", Homework::questionIds);
        s.handle("/appstudent/student/exam/getQuestionDetailInfo", Homework::questionInfos);
        s.handle("/appstudent/student/exam/getUserAnswer", Homework::userAnswers);
        s.handle("/appstudent/student/exam/saveExamAnswer", (f, sv) -> signed(f) ? StubServer.ok(true)
                : StubServer.refuse("300", "签名错误"));
        s.handle("/appstudent/student/exam/submitExamInfo", (f, sv) -> signed(stamp(f)) ? StubServer.ok(true)
                : StubServer.refuse("300", "签名错误"));
        s.handle("/appstudent/student/exam/examUpdateTime", Homework::remainingTime);
        s.handle("/appstudent/student/exam/appleyRedo", Homework::applyRedo);
        s.handle("/appstudent/student/exam/canIntoExam", Homework::canIntoExam);
        s.handle("/appstudent/appserver/exam/checkAnswerStatus", (f, sv) -> StubServer.ok(f.get("stuExamId") != null
                && count(sv, "/appstudent/student/exam/submitExamInfo", "stuExamId", f.get("stuExamId"), f.get("userId")) > 0 ? 1 : 0));
        s.handle("/onlineSchool/app/deleteAnswerData", Homework::deleteAnswerData);

        s.handle("/appstudent/student/tutorial/getStudentScoreDetail", Homework::scoreRule);
        s.handle("/appstudent/student/tutorial/getStudentScore", Homework::studentScore);
        s.handle("/appstudent/student/tutorial/hasStudentFinishedSystemSurvey", Homework::surveyDone);
        s.handle("/onlineSchool/teachSurveyApp/findSurveyDetails", (f, sv) -> byRecruit(sv, "survey", f));
        s.handle("/onlineSchool/teachSurveyApp/saveSurveyAnswer", Homework::saveSurvey);
        s.handle("/onlineSchool/app/stuResult/resultList", Homework::scoreList);
        s.handle("/onlineSchool/app/getCertifyImg", (f, sv) -> certificate(sv, f) == null
                ? StubServer.refuse("300", "没有找到该课程") : StubServer.ok(certificate(sv, f)));
        for (String path : new String[]{"/appstudent/student/StuResultManage/getIfHasCertifyImg",
                "/app-web-service/student/StuResultManage/getIfHasCertifyImg"})
            s.handle(path, (f, sv) -> StubServer.ok(certificate(sv, f) != null ? "1" : "0"));
        s.handle("/app-web-service/student/StuResultManage/findCertificateOrderDetail", (f, sv) ->
                sv.reply("/appstudent/student/StuResultManage/findCertificateOrderDetail", f));
        s.handle("/app-web-service/student/home/findDailyRankList", Homework::dailyRank);

        // the older homework flow: the list tab, doing, grade, redo
        s.handle("/onlineExam/app/examlist", Homework::oldExamList);
        s.handle("/onlineExam/app/examQuestionIdList", Homework::oldQuestionIds);
        s.handle("/onlineExam/app/questionInfo", Homework::oldQuestion);
        s.handle("/app-web-service/appserver/exam/saveExamAnswer", (f, sv) -> {
            JsonObject rt = new JsonObject();
            rt.addProperty("status", f.get("json") == null ? "300" : "200");
            return StubServer.ok(rt);
        });
        s.handle("/app-web-service/appserver/exam/submitStudentExamInfo", Homework::oldSubmit);
        s.handle("/onlineExam/app/findExamResultById", Homework::oldResult);
        s.handle("/app-web-service/appserver/exam/updateCheckAnswer", (f, sv) -> StubServer.ok(f.get("stuExamId") == null ? 0 : 1));
        s.handle("/onlineExam/app/applyRedo", Homework::oldApplyRedo);

        s.handle("/onlineExam/app/paperSec", (f, sv) -> paper(sv, f, false));
        s.handle("/onlineExam/app/paperFirst", (f, sv) -> paper(sv, f, true));
        s.handle("/onlineExam/app/saveExamInfo", (f, sv) -> f.get("examId") == null || f.get("saveType") == null
                ? StubServer.refuse("300", "参数错误") : StubServer.ok(f.get("saveType")));

        // the teacher's tools: grading and requests
        s.handle("/onlineSchool/app/examListTeach", Homework::teachExams);
        s.handle("/onlineSchool/app/clearStuExamIdsCache", (f, sv) -> StubServer.ok(f.get("examId") != null));
        s.handle("/onlineSchool/app/consult", (f, sv) -> submission(sv, f.get("examId"), f.get("stuExamId")));
        s.handle("/onlineSchool/app/saveConsult", (f, sv) -> submission(sv, stamp(f).get("examId"), f.get("viewStuExamId")));
        s.handle("/onlineSchool/app/examStuListTeach", Homework::submissionList);
        s.handle("/onlineSchool/app/consultDetail", Homework::submissionInfo);
        s.handle("/onlineSchool/app/redoExam", (f, sv) -> stamp(f).get("stuExamId") == null || f.get("endDate") == null
                ? StubServer.refuse("300", "参数错误") : StubServer.ok(1));
        s.handle("/onlineSchool/app/findCourseTranList", Homework::courseTrans);
        s.handle("/onlineSchool/app/agreedOrRefuse", (f, sv) -> stamp(f).get("id") == null || f.get("flag") == null
                ? StubServer.refuse("300", "参数错误") : StubServer.ok(1));
        s.handle("/onlineSchool/app/findExaminationList", (f, sv) -> {
            JsonObject reply = StubServer.ok(null);
            reply.add("examList", has(sv, "makeUpPapers", f.get("examId"))
                    ? sv.data("makeUpPapers").getAsJsonObject().get(f.get("examId")) : new JsonArray());
            return reply;
        });

        s.handle("/app-web-service/appserver/base/loginApp", Homework::loginApp);
        s.handle("/app-web-service/appserver/studentRegister/loginByStudentCode", Homework::loginByCode);
    }

    /** secretStr is jsonStr sealed with the app's private key. */
    private static boolean signed(Map<String, String> form) {
        try {
            return form.get("jsonStr") != null && form.get("jsonStr").equals(Keys.open(form.get("secretStr")));
        } catch (Exception e) {
            return false;
        }
    }

    static String time(double offsetMs) {
        synchronized (TIME) {
            return TIME.format(new java.util.Date(System.currentTimeMillis() + (long) offsetMs));
        }
    }

    static final double DAY = 24 * 3600 * 1000.0, HOUR = 3600 * 1000.0;

    /**
     * The one record of the courses a user studies (key "studyCourses"), studied ("endCourses") or teaches
     * ("teachCourses"), times as day offsets from now: the seed's cards that list the user among their
     * "students" (or "teachers"), then, studied, the recruits the user enrolled in at run time
     * (Courses.enrolments), by whether the recruit has ended. The study tab, the square (Community's
     * getForumList) and the older screens' course list (Courses' findCourseByUserId) read it.
     */
    static JsonArray studied(StubServer server, String key, String userId) {
        JsonArray out = new JsonArray();
        if (userId == null)
            return out;
        Set<String> listed = new HashSet<>();
        for (String k : new String[]{"studyCourses", "endCourses", "teachCourses"})
            if (server.data(k) != null)
                for (JsonElement e : server.data(k).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    if (!c.remove(k.equals("teachCourses") ? "teachers" : "students").getAsJsonArray().contains(new JsonPrimitive(userId)))
                        continue;
                    listed.add(c.get("recruitId").getAsString());
                    if (k.equals(key))
                        out.add(c);
                }
        if ("teachCourses".equals(key))
            return out;
        for (JsonObject e : Courses.enrolments(server, userId)) {
            JsonObject course = e.getAsJsonObject("course"), recruit = e.getAsJsonObject("recruit");
            double start = days(recruit.get("courseStartTime").getAsString()), end = days(recruit.get("courseEndTime").getAsString());
            if (!listed.add(e.get("recruitId").getAsString()) || (end < 0) != "endCourses".equals(key))
                continue;
            JsonObject c = new JsonObject();
            c.add("recruitId", e.get("recruitId"));
            c.add("courseId", e.get("courseId"));
            c.add("courseName", course.get("courseName"));
            c.add("schoolName", course.get("schoolName"));
            c.add("courseImg", course.get("courseImg"));
            c.addProperty("courseType", 1);
            c.addProperty("startDays", start);
            c.addProperty("endDays", end);
            c.addProperty("turnType", 0);
            c.addProperty("totalScore", 0);
            out.add(c);
        }
        // less the courses the user dropped
        out.asList().removeIf(c -> Notes.dropped(userId, c.getAsJsonObject().get("recruitId").getAsString()));
        return out;
    }

    /** A day (yyyy-MM-dd) as days from now. */
    private static double days(String day) {
        try {
            return (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime() - System.currentTimeMillis()) / DAY;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }

    /** The study tab's cards of one list of the user's record. */
    private static Object courses(StubServer server, String key, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : studied(server, key, userId)) {
            JsonObject c = e.getAsJsonObject();
            for (String[] k : new String[][]{{"startDays", "startTime"}, {"endDays", "endTime"},
                    {"examStartDays", "examStartTime"}, {"examEndDays", "examEndTime"}})
                if (c.has(k[0]))
                    c.addProperty(k[1], time(c.remove(k[0]).getAsDouble() * DAY));
            out.add(c);
        }
        JsonObject reply = StubServer.ok(out);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    private static boolean has(StubServer server, String key, String recruitId) {
        JsonElement map = server.data(key);
        return recruitId != null && map != null && map.getAsJsonObject().has(recruitId);
    }

    /** The user's certificate of a recruit ("certificates": userId -> recruitId -> image url), or null. */
    private static JsonElement certificate(StubServer server, Map<String, String> form) {
        return has(server, "certificates", form.get("userId")) && form.get("recruitId") != null
                ? server.data("certificates").getAsJsonObject().getAsJsonObject(form.get("userId")).get(form.get("recruitId")) : null;
    }

    private static Object byRecruit(StubServer server, String key, Map<String, String> form) {
        if (!has(server, key, form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        return StubServer.ok(server.data(key).getAsJsonObject().get(form.get("recruitId")));
    }

    /**
     * The advert of a user ("adverts": userId -> {adImg, adUrl}); the stand-in serves JSON only, so an
     * image named by file name is one shipped beside the seed, given as a file: URL. Other users get
     * the seed's reply (no advert).
     */
    private static Object advert(Map<String, String> form, StubServer server) throws Exception {
        if (!has(server, "adverts", form.get("userId")))
            return null;
        JsonObject ad = server.data("adverts").getAsJsonObject().getAsJsonObject(form.get("userId")).deepCopy();
        String img = ad.get("adImg").getAsString();
        if (!img.contains(":"))
            ad.addProperty("adImg", StubServer.class.getResource("seed/" + img).toURI().toString());
        return StubServer.ok(ad);
    }

    /** The score rule of a course, with the exam times of its card. */
    private static Object scoreRule(Map<String, String> form, StubServer server) {
        if (!has(server, "scoreRules", form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        JsonObject rule = server.data("scoreRules").getAsJsonObject().getAsJsonObject(form.get("recruitId")).deepCopy();
        for (String key : new String[]{"studyCourses", "endCourses"})
            for (JsonElement c : server.data(key).getAsJsonArray()) {
                JsonObject course = c.getAsJsonObject();
                if (form.get("recruitId").equals(course.get("recruitId").getAsString()) && course.has("examStartDays")) {
                    rule.addProperty("examStartTime", time(course.get("examStartDays").getAsDouble() * DAY));
                    rule.addProperty("examEndTime", time(course.get("examEndDays").getAsDouble() * DAY));
                }
            }
        return StubServer.ok(rule);
    }

    /**
     * The student exam rows of a course: a submitted homework is listed as submitted (state 4), a redo
     * approved after that as pending again, a redo that waits for the teacher as applied for.
     */
    private static Object examList(Map<String, String> form, StubServer server) {
        JsonElement all = server.data("exams");
        if (form.get("recruitId") == null || all == null || !all.getAsJsonObject().has(form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        boolean unsubmitted = "1".equals(form.get("examType"));
        JsonArray rows = new JsonArray();
        for (JsonObject row : rows(server, form.get("recruitId"), form.get("userId"))) {
            JsonObject stu = row.getAsJsonObject("studentExamInfoDto");
            int state = stu.get("state").getAsInt();
            if ((state == 3 || state == 4) != unsubmitted)
                rows.add(row);
        }
        JsonObject rt = new JsonObject();
        rt.add("transactionSettingDto", server.data("transactionSetting"));
        rt.add("stuExamDtoList", rows);
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    /**
     * A user's exam row as it stands now, by what happened to it last (the seed's state before anything):
     * handed in (objective work scored at once, state 4; other work waits for the teacher, state 3),
     * graded by the teacher (state 4, the teacher's score), sent back by the teacher (state 5), or a redo
     * approved (pending again: objective work at once, other work once the teacher agrees). A redo request
     * still waiting shows as applied for, one the teacher refused as refused; answers looked at are shown.
     */
    private static JsonObject current(StubServer server, JsonObject seedRow, String userId) {
        JsonObject row = seedRow.deepCopy();
        row.remove("userId");
        JsonObject stu = row.getAsJsonObject("studentExamInfoDto");
        String id = stu.get("id").getAsString();
        boolean objective = row.getAsJsonObject("examInfoDto").get("isObject").getAsInt() == 1;
        long handedIn = latest(server, "/appstudent/student/exam/submitExamInfo", id, userId), approved = 0, asked = 0;
        int redos = 0;
        String verdict = null, deadline = null;
        for (Map<String, String> f : requests(server, id, userId)) {
            Map<String, String> answer = objective ? f : verdict(server, requestId(f));
            asked = at(f);
            verdict = answer == null ? null : answer.get("flag");
            if (objective || "0".equals(verdict)) {
                redos++;
                approved = at(answer);
                deadline = answer.get("examSubTime");
            }
        }
        Map<String, String> grade = grade(server, id);
        long graded = grade == null ? -1 : at(grade), returned = latest(server, "/onlineSchool/app/redoExam", id, null);
        long last = Math.max(Math.max(handedIn, approved), Math.max(graded, returned));
        if (last > 0 && last == handedIn) {
            stu.addProperty("state", objective ? 4 : 3);
            if (objective)
                stu.addProperty("score", score(server, row, userId));
            else
                stu.remove("score");
        } else if (last > 0 && last == graded) {
            stu.addProperty("state", 4);
            stu.addProperty("score", grade.get("totalScore"));
        } else if (last > 0 && last == returned)
            stu.addProperty("state", 5);
        else if (last > 0)
            stu.addProperty("state", 1);
        if (count(server, "/appstudent/appserver/exam/checkAnswerStatus", "stuExamId", id, userId) > 0 && handedIn > 0)
            stu.addProperty("isCheckAnswer", 1);
        stu.addProperty("isMarking", stu.has("isMarking") ? stu.get("isMarking").getAsInt() + redos : redos);
        if (asked > approved) {
            JsonObject tran = new JsonObject();
            tran.addProperty("transactionType", 1);
            tran.addProperty("transactionResult", verdict == null ? 1 : 3);
            row.add("transactionInfoDto", tran);
        }
        if (stu.has("startHours"))
            stu.addProperty("startTime", time(stu.remove("startHours").getAsDouble() * HOUR));
        if (stu.has("endHours"))
            stu.addProperty("endDate", time(stu.remove("endHours").getAsDouble() * HOUR));
        if (deadline != null && last == approved)
            stu.addProperty("endDate", deadline);
        for (Map<String, String> f : forms(server, "/onlineSchool/app/redoExam", "stuExamId", id, null))
            if (at(f) == last)      // sent back last: the deadline the teacher picked
                stu.addProperty("endDate", f.get("endDate"));
        return row;
    }

    /** A recruit's exam rows of one user as they stand now: the rows for all its students and those of the user's own ("userId"). */
    private static java.util.List<JsonObject> rows(StubServer server, String recruitId, String userId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : server.data("exams").getAsJsonObject().getAsJsonArray(recruitId))
            if (!e.getAsJsonObject().has("userId") || e.getAsJsonObject().get("userId").getAsString().equals(userId))
                out.add(current(server, e.getAsJsonObject(), userId));
        return out;
    }

    /** The order of the forms whose order against other paths' forms counts: hand-ins, redo requests, verdicts, grades, work sent back. */
    private static final java.util.concurrent.atomic.AtomicLong clock = new java.util.concurrent.atomic.AtomicLong();

    private static Map<String, String> stamp(Map<String, String> form) {
        form.put("at", String.valueOf(clock.incrementAndGet()));
        return form;
    }

    private static long at(Map<String, String> form) {
        return form == null || form.get("at") == null ? 0 : Long.parseLong(form.get("at"));
    }

    /** The forms posted to a path for a student's exam (by key, or in its jsonStr), of one user (any when null), oldest first. */
    private static java.util.List<Map<String, String>> forms(StubServer server, String path, String key, String value, String userId) {
        java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, String> f : server.posted(path)) {
            String v = f.get(key);
            if (v == null && f.get("jsonStr") != null && f.get("jsonStr").startsWith("{"))
                v = JsonParser.parseString(f.get("jsonStr")).getAsJsonObject().get(key).getAsString();
            if (value.equals(v) && (userId == null || userId.equals(f.get("userId"))))
                out.add(f);
        }
        return out;
    }

    private static int count(StubServer server, String path, String key, String value) {
        return count(server, path, key, value, null);
    }

    private static int count(StubServer server, String path, String key, String value, String userId) {
        return forms(server, path, key, value, userId).size();
    }

    /** When a student's exam was last posted to a path (0: never). */
    private static long latest(StubServer server, String path, String stuExamId, String userId) {
        long last = 0;
        for (Map<String, String> f : forms(server, path, "stuExamId", stuExamId, userId))
            last = Math.max(last, at(f));
        return last;
    }

    /** A user's redo requests for a student's exam, oldest first. */
    private static java.util.List<Map<String, String>> requests(StubServer server, String stuExamId, String userId) {
        java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, String> f : forms(server, "/appstudent/student/exam/appleyRedo", "stuExamId", stuExamId, userId))
            if (f.get("description") != null && !f.get("description").isEmpty())
                out.add(f);
        return out;
    }

    /** The id the teacher's list gives a redo request. */
    private static String requestId(Map<String, String> request) {
        return request.get("stuExamId") + "-" + request.get("at");
    }

    /** The teacher's last verdict (agreedOrRefuse) on a request, or null while it waits. */
    private static Map<String, String> verdict(StubServer server, String requestId) {
        Map<String, String> last = null;
        for (Map<String, String> f : server.posted("/onlineSchool/app/agreedOrRefuse"))
            if (f.get("id") != null && f.get("id").equals(requestId) && f.get("flag") != null)
                last = f;
        return last;
    }

    /** Objective-only work is redone at once; other work waits for the teacher. */
    private static Object applyRedo(Map<String, String> form, StubServer server) {
        if (form.get("stuExamId") == null || form.get("description") == null || form.get("description").isEmpty())
            return StubServer.refuse("300", "参数错误");
        JsonObject row = row(server, form.get("stuExamId"));
        if (row == null)
            return StubServer.refuse("300", "没有找到该作业");
        stamp(form).put("createTime", time(0));
        JsonObject reply = StubServer.ok(null);
        reply.addProperty("type", row.getAsJsonObject("examInfoDto").get("isObject").getAsInt() == 1 ? 1 : 2);
        return reply;
    }
    private static JsonObject row(StubServer server, String stuExamId) {
        JsonElement all = server.data("exams");
        if (all != null && stuExamId != null)
            for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
                for (JsonElement e : c.getValue().getAsJsonArray())
                    if (stuExamId.equals(e.getAsJsonObject().getAsJsonObject("studentExamInfoDto").get("id").getAsString()))
                        return e.getAsJsonObject();
        return null;
    }

    private static JsonArray questions(StubServer server, String examId) {
        JsonElement all = server.data("homeworkQuestions");
        if (examId == null || all == null || !all.getAsJsonObject().has(examId))
            return null;
        return all.getAsJsonObject().getAsJsonArray(examId);
    }

    private static Object questionIds(Map<String, String> form, StubServer server) {
        JsonArray qs = questions(server, form.get("examId"));
        if (qs == null)
            return StubServer.refuse("300", "没有找到该作业");
        JsonArray ids = new JsonArray();
        for (JsonElement q : qs) {
            JsonObject id = new JsonObject();
            id.add("questionId", q.getAsJsonObject().get("firstid"));
            id.add("type", q.getAsJsonObject().get("firsttype"));
            ids.add(id);
        }
        JsonObject rt = new JsonObject();
        rt.add("examList", ids);
        return StubServer.ok(rt);
    }

    private static Object questionInfos(Map<String, String> form, StubServer server) {
        JsonArray qs = questions(server, form.get("examId"));
        if (qs == null)
            return StubServer.refuse("300", "没有找到该作业");
        JsonArray wanted = JsonParser.parseString(form.get("questionIds")).getAsJsonArray();
        JsonObject rt = new JsonObject();
        for (JsonElement q : qs)
            if (wanted.contains(q.getAsJsonObject().get("firstid")))
                rt.add(q.getAsJsonObject().get("firstid").getAsString(), q);
        return StubServer.ok(rt);
    }

    /** The last saved answer of each asked id, and the score of a choice once the work is submitted. */
    private static Object userAnswers(Map<String, String> form, StubServer server) {
        JsonArray wanted = JsonParser.parseString(form.get("questionIds")).getAsJsonArray();
        String stuExamId = form.get("stuExamId");
        Map<String, String> last = answers(server, stuExamId, form.get("userId")), kept = answers(server, stuExamId, form.get("userId"), "dataIds");
        boolean submitted = count(server, "/appstudent/student/exam/submitExamInfo", "stuExamId", stuExamId, form.get("userId")) > 0;
        JsonArray qs = questions(server, form.get("examId"));
        JsonObject rt = new JsonObject();
        for (JsonElement id : wanted) {
            String answer = last.get(id.getAsString());
            if (answer == null)
                continue;
            JsonObject dto = new JsonObject();
            dto.addProperty("userAnswer", answer);
            dto.addProperty("done", answer.length() > 0 ? 1 : 0);
            dto.add("dataList", files(kept.get(id.getAsString()), "id", "name", "suffix", "url"));
            if (submitted && qs != null)
                for (JsonElement q : qs) {
                    JsonObject qo = q.getAsJsonObject();
                    if (qo.get("firstid").getAsString().equals(id.getAsString()) && qo.has("realAnswer"))
                        dto.addProperty("acquire", qo.get("realAnswer").getAsString().equals(answer)
                                ? qo.get("qscore").getAsString() : "0");
                }
            rt.add(id.getAsString(), dto);
        }
        return StubServer.ok(rt);
    }

    /** The answer saved last (signed) by a user (any when null) for each question of a student's exam, its answer ids joined by commas. */
    private static Map<String, String> answers(StubServer server, String stuExamId, String userId) {
        return answers(server, stuExamId, userId, "answerIds");
    }

    /** As answers, the ids of field ("answerIds", "dataIds": the files kept by addOnlineData) joined by commas. */
    private static Map<String, String> answers(StubServer server, String stuExamId, String userId, String field) {
        Map<String, String> last = new HashMap<>();
        for (Map<String, String> f : server.posted("/appstudent/student/exam/saveExamAnswer")) {
            if (!signed(f))
                continue;
            for (JsonElement a : JsonParser.parseString(f.get("jsonStr")).getAsJsonArray()) {
                JsonObject o = a.getAsJsonObject();
                if (stuExamId != null && stuExamId.equals(o.get("stuExamId").getAsString())
                        && (userId == null || userId.equals(o.get("userId").getAsString()))) {
                    StringBuilder answer = new StringBuilder();
                    for (JsonElement id : o.getAsJsonArray(field))
                        answer.append(answer.length() > 0 ? "," : "").append(id.getAsString());
                    last.put(o.get("questionId").getAsString(), answer.toString());
                }
            }
        }
        return last;
    }

    /** The files kept by addOnlineData that dataIds (comma-joined; none when null) names, each with its id, name, suffix and served address under keys. */
    private static JsonArray files(String dataIds, String... keys) {
        JsonArray out = new JsonArray();
        for (String id : dataIds == null ? new String[0] : dataIds.split(","))
            if (Notes.data.containsKey(id)) {
                JsonObject f = new JsonObject();
                f.addProperty(keys[0], id);
                f.addProperty(keys[1], Notes.data.get(id).get("name"));
                f.addProperty(keys[2], Notes.data.get(id).get("suffix"));
                f.addProperty(keys[3], Notes.data.get(id).get("url"));
                out.add(f);
            }
        return out;
    }

    /** The score of handed-in objective work: the qscore of each question whose saved answer is its realAnswer. */
    private static String score(StubServer server, JsonObject row, String userId) {
        Map<String, String> answers = answers(server, row.getAsJsonObject("studentExamInfoDto").get("id").getAsString(), userId);
        double sum = 0;
        JsonArray qs = questions(server, row.getAsJsonObject("examInfoDto").get("examId").getAsString());
        if (qs != null)
            for (JsonElement q : qs) {
                JsonObject o = q.getAsJsonObject();
                String real = o.has("realAnswer") ? o.get("realAnswer").getAsString() : "";
                if (!real.isEmpty() && real.equals(answers.get(o.get("firstid").getAsString())))
                    sum += o.get("qscore").getAsDouble();
            }
        return sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
    }

    /** The course card of a recruit that the user studies or studied (with its key: studyCourses or endCourses). */
    static String[] course(StubServer server, String recruitId, String userId) {
        for (String key : new String[]{"studyCourses", "endCourses"})
            for (JsonElement e : studied(server, key, userId)) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("recruitId").getAsString().equals(recruitId))
                    return new String[]{key, c.get("courseId").getAsString()};
            }
        return null;
    }

    /** How much of the course's video time (its directory, "courseChapters") the user's learning records cover, in per cent. */
    static Double progress(StubServer server, String recruitId, String userId) {
        String[] course = course(server, recruitId, userId);
        JsonElement all = server.data("courseChapters");
        if (course == null || all == null || !all.getAsJsonObject().has(course[1]))
            return null;
        Map<Integer, JsonObject> learnt = Courses.learnt(server, userId);
        double total = 0, studied = 0;
        for (JsonElement ch : all.getAsJsonObject().getAsJsonObject(course[1]).getAsJsonArray("chapterList"))
            for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessonList")) {
                JsonObject lesson = l.getAsJsonObject();
                int seconds = lesson.get("videoSec").getAsInt();
                total += seconds;
                JsonObject state = learnt.get(lesson.get("id").getAsInt());
                if (state != null)
                    studied += Math.min(seconds, Courses.seconds(state.get("learnTime").getAsString()));
            }
        return total == 0 ? 0 : studied * 100 / total;
    }

    private static Object onlineProgress(Map<String, String> form, StubServer server) {
        Double progress = progress(server, form.get("recruitId"), form.get("userId"));
        return progress == null ? StubServer.refuse("300", "没有找到该课程") : StubServer.ok(String.valueOf(Math.round(progress)));
    }

    /**
     * The students of a recruit (the users whose course cards hold it) of one kind, by their progress against
     * the card's plan: type 1 all, 2 not studied, 3 behind the plan, 4 ahead of it.
     */
    private static Object progressStudents(Map<String, String> form, StubServer server) {
        String recruitId = form.get("recruitId"), type = form.getOrDefault("type", "1");
        JsonArray out = new JsonArray();
        boolean known = false;
        for (JsonElement u : server.data("users").getAsJsonArray())
            for (JsonElement c : studied(server, "studyCourses", u.getAsJsonObject().get("userId").getAsString())) {
                JsonObject card = c.getAsJsonObject();
                if (!card.get("recruitId").getAsString().equals(recruitId))
                    continue;
                known = true;
                String userId = u.getAsJsonObject().get("userId").getAsString();
                double progress = progress(server, recruitId, userId);
                double plan = card.has("planProgress") ? Double.parseDouble(card.get("planProgress").getAsString().replace("%", "")) : 0;
                if ("2".equals(type) && progress > 0 || "3".equals(type) && progress >= plan || "4".equals(type) && progress <= plan)
                    continue;
                JsonObject row = new JsonObject();
                row.addProperty("userId", userId);
                row.add("realName", u.getAsJsonObject().get("realName"));
                row.add("className", card.get("className"));
                row.addProperty("progress", Math.round(progress));
                out.add(row);
            }
        return known ? StubServer.ok(out) : StubServer.refuse("300", "没有找到该课程");
    }

    private static double tenths(double d) {
        return Math.round(d * 10) / 10.0;
    }

    /**
     * The user's score in a course by its rule: progress from the learning records, homework (type 1)
     * and exams (type 2) from the work handed in and scored; meeting classes and forum as the seed
     * has them ("scores"); a finished course has its final score.
     */
    private static Object studentScore(Map<String, String> form, StubServer server) {
        String recruitId = form.get("recruitId");
        Double progress = progress(server, recruitId, form.get("userId"));
        if (progress == null || !has(server, "scoreRules", recruitId))
            return StubServer.refuse("300", "没有找到该课程");
        JsonObject rule = server.data("scoreRules").getAsJsonObject().getAsJsonObject(recruitId);
        double[] work = new double[2], exam = new double[2];
        if (has(server, "exams", recruitId))
            for (JsonObject row : rows(server, recruitId, form.get("userId"))) {
                JsonObject stu = row.getAsJsonObject("studentExamInfoDto");
                double[] sums = row.getAsJsonObject("examInfoDto").get("type").getAsInt() == 2 ? exam : work;
                sums[1] += row.getAsJsonObject("examInfoDto").get("totalScore").getAsDouble();
                if (stu.get("state").getAsInt() == 4 && stu.has("score"))
                    sums[0] += stu.get("score").getAsDouble();
            }
        JsonObject score = has(server, "scores", recruitId)
                ? server.data("scores").getAsJsonObject().getAsJsonObject(recruitId).deepCopy() : new JsonObject();
        double process = tenths(rule.get("progressScoreShare").getAsDouble() * progress / 100);
        double workScore = work[1] == 0 ? 0 : tenths(rule.get("chapterExamScoreShare").getAsDouble() * work[0] / work[1]);
        double examScore = exam[1] == 0 ? 0 : tenths(rule.get("finalExamScoreShare").getAsDouble() * exam[0] / exam[1]);
        double total = process + workScore + examScore;
        for (String k : new String[]{"meetScore", "bbsScore"})
            total += score.has(k) ? score.get(k).getAsDouble() : 0;
        score.addProperty("processScore", process);
        score.addProperty("workScore", workScore);
        score.addProperty("examScore", examScore);
        score.addProperty("totalScore", tenths(total));
        if ("endCourses".equals(course(server, recruitId, form.get("userId"))[0]))
            score.addProperty("finalScore", Math.round(total));
        return StubServer.ok(score);
    }

    /**
     * The exam channel has seats ("examSeats"): a student sitting an exam (its time asked for,
     * not yet handed in) goes on; another gets in while a seat is free (rt 0: the channel is full).
     */
    private static Object canIntoExam(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        Set<String> sitting = new HashSet<>();
        for (Map<String, String> f : server.posted("/appstudent/student/exam/examUpdateTime"))
            if (f.get("stuExamId") != null && f.get("userId") != null
                    && count(server, "/appstudent/student/exam/submitExamInfo", "stuExamId", f.get("stuExamId"), f.get("userId")) == 0)
                sitting.add(f.get("userId"));
        return StubServer.ok(sitting.contains(form.get("userId")) || sitting.size() < server.data("examSeats").getAsInt() ? 1 : 0);
    }

    /** Attachment ids deleted from saved answers. */
    private static final Set<String> deletedData = new HashSet<>();

    /** An attachment that a saved answer names (its dataIds), once. */
    private static Object deleteAnswerData(Map<String, String> form, StubServer server) {
        String id = form.get("dataId");
        boolean named = false;
        for (Map<String, String> f : server.posted("/appstudent/student/exam/saveExamAnswer"))
            if (id != null && signed(f))
                for (JsonElement a : JsonParser.parseString(f.get("jsonStr")).getAsJsonArray())
                    if (a.getAsJsonObject().has("dataIds"))
                        for (JsonElement d : a.getAsJsonObject().getAsJsonArray("dataIds"))
                            named |= id.equals(d.getAsString());
        synchronized (deletedData) {
            if (!named || !deletedData.add(id))
                return StubServer.refuse("300", "附件不存在");
        }
        return StubServer.ok(true);
    }

    /** Whether a posted survey answers every question of its survey ("survey"). */
    private static boolean complete(StubServer server, Map<String, String> form) {
        String answers = form.get("answerJsonObj");
        if (form.get("userId") == null || answers == null)
            return false;
        boolean known = false;
        for (Map.Entry<String, JsonElement> c : server.data("survey").getAsJsonObject().entrySet())
            for (JsonElement e : c.getValue().getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                if (!q.get("teachSurveyId").getAsString().equals(form.get("teachSurveyId")))
                    continue;
                known = true;
                if (!answers.contains("\"problemId\":\"" + q.get("problemId").getAsString() + "\""))
                    return false;
            }
        return known;
    }

    private static Object saveSurvey(Map<String, String> form, StubServer server) {
        return StubServer.ok(complete(server, form));
    }

    /**
     * The older redo, make-up or late hand-in of a student's exam: refused with no reason, for work
     * not known or once its answers were looked at; otherwise it waits for the teacher.
     */
    private static Object oldApplyRedo(Map<String, String> form, StubServer server) {
        String id = form.get("studenteExamId");
        boolean refused = form.get("description") == null || form.get("description").isEmpty() || oldRow(server, id) == null
                || count(server, "/app-web-service/appserver/exam/updateCheckAnswer", "stuExamId", id) > 0;
        JsonObject reply = new JsonObject();
        reply.addProperty("type", refused ? 0 : 2);
        return reply;
    }

    /** When each user first entered each exam (userId,stuExamId -> ms; an older paper's examId-userId alone): the exam's time runs from then. */
    private static final Map<String, Long> examEntries = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whole seconds since the first entry under key, which this call records when there is none. */
    private static int secondsIn(String key) {
        return (int) ((System.currentTimeMillis() - examEntries.computeIfAbsent(key, k -> System.currentTimeMillis())) / 1000);
    }

    private static Object remainingTime(Map<String, String> form, StubServer server) {
        JsonObject row = row(server, form.get("stuExamId"));
        if (row == null)
            return StubServer.refuse("300", "没有找到该考试");
        JsonObject rt = new JsonObject();
        JsonObject stu = row.getAsJsonObject("studentExamInfoDto");
        rt.addProperty("remainingTime", Math.max(0, (stu.has("remainingTime") ? stu.get("remainingTime").getAsInt() : 0) - secondsIn(form.get("userId") + "," + form.get("stuExamId"))));
        return StubServer.ok(rt);
    }

    private static Object surveyDone(Map<String, String> form, StubServer server) {
        JsonElement survey = server.data("survey");
        if (!has(server, "survey", form.get("recruitId")))
            return StubServer.ok(true);
        String id = survey.getAsJsonObject().getAsJsonArray(form.get("recruitId")).get(0).getAsJsonObject()
                .get("teachSurveyId").getAsString();
        for (Map<String, String> f : server.posted("/onlineSchool/teachSurveyApp/saveSurveyAnswer"))
            if (id.equals(f.get("teachSurveyId")) && form.get("userId") != null && form.get("userId").equals(f.get("userId")) && complete(server, f))
                return StubServer.ok(true);
        return StubServer.ok(false);
    }

    /** The user's course results ("scoreList"); a row waiting for its survey shows its score once the survey is saved. */
    private static Object scoreList(Map<String, String> form, StubServer server) {
        JsonArray rows = new JsonArray();
        JsonElement all = has(server, "scoreList", form.get("loginUserId")) ? server.data("scoreList").getAsJsonObject().get(form.get("loginUserId")) : null;
        if (all != null)
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if ("1".equals(row.get("state").getAsString()))
                    for (Map<String, String> f : server.posted("/onlineSchool/teachSurveyApp/saveSurveyAnswer"))
                        if (form.get("loginUserId").equals(f.get("userId")) && complete(server, f)
                                && f.get("answerJsonObj").contains("\"recruitId\":\"" + row.get("recruitId").getAsString() + "\""))
                            row.addProperty("state", "2");
                rows.add(row);
            }
        JsonObject reply = StubServer.ok(null);
        reply.add("courseList", rows);
        return reply;
    }

    private static Object dailyRank(Map<String, String> form, StubServer server) {
        if (!has(server, "dailyRank", form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        JsonArray rows = server.data("dailyRank").getAsJsonObject().getAsJsonArray(form.get("recruitId"));
        JsonObject rt = new JsonObject();
        rt.add("rankList", rows);
        JsonObject mine = null;
        for (JsonElement r : rows)
            if (r.getAsJsonObject().get("userId").getAsString().equals(form.get("userId")))
                mine = r.getAsJsonObject();
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("rank", -1);
            mine.addProperty("score", 0);
        }
        rt.add("myRank", mine);
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    private static Object loginApp(Map<String, String> form, StubServer server) {
        JsonObject u = Accounts.user(server, "mobile", form.get("account"));
        if (u == null || !u.get("password").getAsString().equals(form.get("password")))
            return StubServer.refuse("300", "用户名或密码错误");
        Map<String, String> rt = new HashMap<>();
        rt.put("userId", u.get("userId").getAsString());
        rt.put("realName", u.get("realName").getAsString());
        return StubServer.ok(rt);
    }

    /** A student number is known within its school: school.id and school.code of the seed users. */
    private static Object loginByCode(Map<String, String> form, StubServer server) {
        JsonElement users = server.data("users");
        if (users != null)
            for (JsonElement e : users.getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                JsonObject school = u.getAsJsonObject("school");
                if (school != null && school.get("id").getAsString().equals(form.get("schoolId"))
                        && school.get("code").getAsString().equals(form.get("studentCode"))) {
                    if (!u.get("password").getAsString().equals(form.get("password")))
                        return StubServer.refuse("300", "学号或密码错误");
                    Map<String, String> rt = new HashMap<>();
                    rt.put("userId", u.get("userId").getAsString());
                    rt.put("realName", u.get("realName").getAsString());
                    return StubServer.ok(rt);
                }
            }
        return StubServer.refuse("300", "学号或密码错误");
    }

    // ---- the older homework flow: "oldExams" (recruitId -> the recruit's papers as rows of HomeworkResult.ExamInfo,
    // for all its students; beginHours/endHours are hour offsets; the list hands each student his own exam as the
    // row's examId: the paper's examId and his userId joined by "-"), "oldQuestions" (a paper's examId -> the
    // questions in order, each an entity.QuestionInfo with the score it got as "acquire").

    private static JsonObject oldRow(StubServer server, String stuExamId) {
        JsonElement all = server.data("oldExams");
        if (all != null && stuExamId != null)
            for (Map.Entry<String, JsonElement> c : all.getAsJsonObject().entrySet())
                for (JsonElement e : c.getValue().getAsJsonArray())
                    if (stuExamId.startsWith(e.getAsJsonObject().get("examId").getAsString() + "-"))
                        return e.getAsJsonObject();
        return null;
    }

    private static boolean oldSubmitted(StubServer server, String stuExamId) {
        for (Map<String, String> f : server.posted("/app-web-service/appserver/exam/submitStudentExamInfo"))
            if (f.get("json") != null && stuExamId.equals(JsonParser.parseString(f.get("json")).getAsJsonObject().get("stuExamId").getAsString()))
                return true;
        return false;
    }

    /** state 1 asks for the work still to do, state 4 for what is handed in (a submitted row is state 3, waiting for marking). */
    private static Object oldExamList(Map<String, String> form, StubServer server) {
        JsonElement all = server.data("oldExams");
        if (form.get("recruitId") == null || all == null || !all.getAsJsonObject().has(form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        boolean done = "4".equals(form.get("state"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : all.getAsJsonObject().getAsJsonArray(form.get("recruitId"))) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("examId", row.get("examId").getAsString() + "-" + form.get("loginUserId"));
            if (oldSubmitted(server, row.get("examId").getAsString()))
                row.addProperty("state", "3");
            for (String[] k : new String[][]{{"beginHours", "beginTime"}, {"endHours", "endTime"}})
                if (row.has(k[0]))
                    row.addProperty(k[1], time(row.remove(k[0]).getAsDouble() * HOUR));
            String state = row.get("state").getAsString();
            if (done == ("3".equals(state) || "4".equals(state)))
                rows.add(row);
        }
        JsonObject rt = new JsonObject();
        rt.add("examList", rows);
        rt.addProperty("examCount", String.valueOf(rows.size()));
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("count", String.valueOf(rows.size()));
        reply.addProperty("nowTime", time(0));
        return reply;
    }

    private static JsonArray oldQuestions(StubServer server, String stuExamId) {
        JsonElement all = server.data("oldQuestions");
        JsonObject row = oldRow(server, stuExamId);
        return row == null || all == null || !all.getAsJsonObject().has(row.get("examId").getAsString()) ? null
                : all.getAsJsonObject().getAsJsonArray(row.get("examId").getAsString());
    }

    private static Object oldQuestionIds(Map<String, String> form, StubServer server) {
        JsonArray qs = oldQuestions(server, form.get("examId"));
        JsonObject row = oldRow(server, form.get("examId"));
        if (qs == null || row == null)
            return StubServer.refuse("300", "没有找到该作业");
        Map<String, String> saved = oldAnswers(server, form.get("examId"));
        JsonArray ids = new JsonArray();
        for (JsonElement q : qs) {
            JsonObject id = new JsonObject();
            id.add("questionId", q.getAsJsonObject().get("firstid"));
            id.add("type", q.getAsJsonObject().get("firsttype"));
            String answer = saved.get(q.getAsJsonObject().get("firstid").getAsString());
            id.addProperty("done", answer == null || answer.isEmpty() ? "0" : "1");
            ids.add(id);
        }
        JsonObject rt = new JsonObject();
        rt.add("examList", ids);
        rt.addProperty("endDate", time(row.has("endHours") ? row.get("endHours").getAsDouble() * HOUR : 0));
        rt.addProperty("remainingTime", row.has("limitTime") ? String.valueOf(Math.max(0, row.get("limitTime").getAsInt() * 60 - secondsIn(form.get("examId")))) : "0");
        return StubServer.ok(rt);
    }

    /** One question, with the answer saved last for it. */
    private static Object oldQuestion(Map<String, String> form, StubServer server) {
        JsonArray qs = oldQuestions(server, form.get("examId"));
        if (qs == null)
            return StubServer.refuse("300", "没有找到该作业");
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (!q.get("firstid").getAsString().equals(form.get("questionId")))
                continue;
            q.remove("acquire");
            String answer = oldAnswers(server, form.get("examId")).get(form.get("questionId"));
            if (answer != null)
                q.addProperty("userAnswer", answer);
            return StubServer.ok(q);
        }
        return StubServer.refuse("300", "没有找到该题");
    }

    /** As answers, for an older paper: the answer saved last for each question of the student's exam, its answer ids joined by commas. */
    private static Map<String, String> oldAnswers(StubServer server, String stuExamId) {
        Map<String, String> last = new HashMap<>();
        for (Map<String, String> f : server.posted("/app-web-service/appserver/exam/saveExamAnswer"))
            if (f.get("json") != null)
                for (JsonElement a : JsonParser.parseString(f.get("json")).getAsJsonArray()) {
                    JsonObject o = a.getAsJsonObject();
                    if (stuExamId.equals(o.get("stuExamId").getAsString())) {
                        StringBuilder answer = new StringBuilder();
                        for (JsonElement id : o.getAsJsonArray("answerIds"))
                            answer.append(answer.length() > 0 && id.getAsString().length() > 0 ? "," : "").append(id.getAsString());
                        last.put(o.get("questionId").getAsString(), answer.toString());
                    }
                }
        return last;
    }

    /** Handed in: waiting for the teacher (state 3, no score yet). */
    private static Object oldSubmit(Map<String, String> form, StubServer server) {
        if (form.get("json") == null || oldRow(server, JsonParser.parseString(form.get("json")).getAsJsonObject().get("stuExamId").getAsString()) == null)
            return StubServer.refuse("300", "没有找到该作业");
        JsonObject info = new JsonObject();
        info.addProperty("state", "3");
        info.addProperty("score", "");
        info.addProperty("lateState", "0");
        JsonObject rt = new JsonObject();
        rt.addProperty("status", "3005");
        rt.addProperty("errorInfo", info.toString());
        return StubServer.ok(rt);
    }

    /** The marked work: its score, and each question with the score it got and its details as a JSON text. */
    private static Object oldResult(Map<String, String> form, StubServer server) {
        JsonObject row = oldRow(server, form.get("examId"));
        JsonArray qs = oldQuestions(server, form.get("examId"));
        if (row == null || qs == null)
            return StubServer.refuse("300", "没有找到该作业");
        JsonArray list = new JsonArray();
        int sort = 1;
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", q.get("firstid"));
            item.addProperty("sort", String.valueOf(sort++));
            item.add("qscore", q.get("qscore"));
            item.addProperty("acquire", q.has("acquire") ? q.get("acquire").getAsString() : "");
            item.addProperty("questionDetails", StubServer.ok(q).toString());
            list.add(item);
        }
        JsonObject part = new JsonObject();
        part.addProperty("sort", "1");
        part.add("questionlist", list);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject rt = new JsonObject();
        rt.addProperty("score", row.has("score") ? row.get("score").getAsString() : "");
        rt.addProperty("isCheckAnswer", count(server, "/app-web-service/appserver/exam/updateCheckAnswer", "stuExamId",
                form.get("examId")) > 0 ? "1" : "0");
        rt.add("partList", parts);
        return StubServer.ok(rt);
    }

    /**
     * The oldest answer-card ("paperSec") and text-input ("paperFirst") papers ("papers": examId -> the paper,
     * remainingTime in seconds); a text answer saved before comes back as yourAnswer.
     */
    private static Object paper(StubServer server, Map<String, String> form, boolean text) {
        if (!has(server, "papers", form.get("examId")))
            return StubServer.refuse("300", "没有找到该作业");
        JsonObject paper = server.data("papers").getAsJsonObject().getAsJsonObject(form.get("examId")).deepCopy();
        if (text)
            for (Map<String, String> f : server.posted("/onlineExam/app/saveExamInfo"))
                if (form.get("examId").equals(f.get("examId")) && f.get("data") != null)
                    paper.addProperty("yourAnswer", f.get("data"));
        return StubServer.ok(paper);
    }

    // ---- the teacher's tools: "teachExams" (recruitId -> exams to grade {id, name}), "submissions"
    // (exam id -> the students' work in order, each {stuExamId, stuRealName, stuClassName, questions}: a
    // ReadExam's questions, a question scored by the seed with its qStuScore), "courseTrans" (recruitId -> the
    // students' requests besides the redo requests sent for the recruit's exams), "makeUpPapers" (exam id ->
    // papers for a make-up exam). A submission shows the answers its student saved last; it counts as graded
    // once saveConsult keeps its scores after the last hand-in; a request posted to agreedOrRefuse is handled
    // and moves to the history (flag 2).

    /** The teacher's last grade (saveConsult with its total) of a student's exam, unless it was handed in again since. */
    private static Map<String, String> grade(StubServer server, String stuExamId) {
        Map<String, String> last = null;
        for (Map<String, String> f : server.posted("/onlineSchool/app/saveConsult"))
            if (stuExamId.equals(f.get("stuExamId")) && f.get("totalScore") != null)
                last = f;
        return last == null || at(last) < latest(server, "/appstudent/student/exam/submitExamInfo", stuExamId, null) ? null : last;
    }

    /** Graded: by the teacher since the last hand-in, or by the seed when it was not handed in again. */
    private static boolean graded(StubServer server, JsonObject sub) {
        String id = sub.get("stuExamId").getAsString();
        if (grade(server, id) != null)
            return true;
        return latest(server, "/appstudent/student/exam/submitExamInfo", id, null) == 0
                && !sub.getAsJsonArray("questions").get(0).getAsJsonObject().get("qStuScore").getAsString().isEmpty();
    }

    private static JsonArray submissions(StubServer server, String examId) {
        return has(server, "submissions", examId) ? server.data("submissions").getAsJsonObject().getAsJsonArray(examId) : null;
    }

    /**
     * A submission as it stands: each question with the answer its student saved last, and the score and
     * comment the teacher's last grade gave it (itemParams: "qid@discussId#comment@answerId#score" joined by ";").
     */
    private static JsonObject current(StubServer server, JsonObject seedSub) {
        JsonObject sub = seedSub.deepCopy();
        String id = sub.get("stuExamId").getAsString();
        Map<String, String> grade = grade(server, id), saved = answers(server, id, null), kept = answers(server, id, null, "dataIds");
        boolean again = latest(server, "/appstudent/student/exam/submitExamInfo", id, null) > 0;
        int sum = 0;
        for (JsonElement e : sub.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (saved.containsKey(q.get("qid").getAsString()))
                q.addProperty("stuResult", saved.get(q.get("qid").getAsString()));
            q.add("qstuDatas", files(kept.get(q.get("qid").getAsString()), "qDataId", "qDataName", "qDataSuffix", "qDataUrl"));
            if (again)
                q.addProperty("qStuScore", "");
            if (grade != null && grade.get("itemParams") != null)
                for (String item : grade.get("itemParams").split(";")) {
                    int tail = item.lastIndexOf('@');
                    String[] answer = item.substring(tail + 1).split("#", 2), head = item.substring(0, tail).split("#", 2);
                    if (answer[0].equals(q.get("answerId").getAsString()) && answer.length == 2) {
                        q.addProperty("qStuScore", answer[1]);
                        q.addProperty("discuss", head.length == 2 ? head[1] : "");
                    }
                }
            sum += q.get("qStuScore").getAsString().isEmpty() ? 0 : Integer.parseInt(q.get("qStuScore").getAsString());
        }
        sub.addProperty("stuScore", grade != null ? grade.get("totalScore") : graded(server, seedSub) ? String.valueOf(sum) : "");
        return sub;
    }

    private static Object teachExams(Map<String, String> form, StubServer server) {
        if (!has(server, "teachExams", form.get("recruitId")))
            return StubServer.refuse("300", "没有找到该课程");
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("teachExams").getAsJsonObject().getAsJsonArray(form.get("recruitId"))) {
            JsonObject exam = e.getAsJsonObject().deepCopy();
            int read = 0, unread = 0;
            JsonArray subs = submissions(server, exam.get("id").getAsString());
            if (subs != null)
                for (JsonElement sub : subs)
                    if (!handedIn(server, row(server, sub.getAsJsonObject().get("stuExamId").getAsString())))
                        continue;
                    else if (graded(server, sub.getAsJsonObject()))
                        read++;
                    else
                        unread++;
            exam.addProperty("consNum", read);
            exam.addProperty("disConsultNum", unread);
            exam.addProperty("noSubNum", unsent(server, form.get("recruitId"), exam.get("id").getAsString()));
            out.add(exam);
        }
        return StubServer.ok(out);
    }

    /** How many of the recruit's students have an exam's work of their own ("userId" rows) not handed in now. */
    private static int unsent(StubServer server, String recruitId, String examId) {
        int n = 0;
        if (has(server, "exams", recruitId))
            for (JsonElement e : server.data("exams").getAsJsonObject().getAsJsonArray(recruitId)) {
                JsonObject row = e.getAsJsonObject();
                if (row.has("userId") && row.getAsJsonObject("examInfoDto").get("examId").getAsString().equals(examId))
                    n += handedIn(server, row) ? 0 : 1;
            }
        return n;
    }

    /** Whether a student's own row ("userId") is handed in now (a row of all the recruit's students counts as handed in). */
    private static boolean handedIn(StubServer server, JsonObject seedRow) {
        if (seedRow == null || !seedRow.has("userId"))
            return true;
        int state = current(server, seedRow, seedRow.get("userId").getAsString()).getAsJsonObject("studentExamInfoDto").get("state").getAsInt();
        return state == 3 || state == 4;
    }

    /** One submission as a ReadExam (top-level, with its place among the exam's submissions); the first ungraded one when none is named. */
    private static Object submission(StubServer server, String examId, String stuExamId) {
        JsonArray subs = submissions(server, examId);
        if (subs == null || subs.size() == 0)
            return StubServer.refuse("300", "没有找到该考试");
        int index = -1;
        for (int i = 0; i < subs.size() && index < 0; i++) {
            String id = subs.get(i).getAsJsonObject().get("stuExamId").getAsString();
            if (stuExamId == null || stuExamId.isEmpty() ? !graded(server, subs.get(i).getAsJsonObject()) : id.equals(stuExamId))
                index = i;
        }
        if (index < 0)
            index = 0;
        JsonObject sub = current(server, subs.get(index).getAsJsonObject());
        JsonObject re = new JsonObject();
        re.addProperty("result", "1");
        re.addProperty("size", String.valueOf(subs.size()));
        re.addProperty("index", String.valueOf(index));
        re.add("stuExamId", sub.get("stuExamId"));
        re.addProperty("beforeStuExamId", index > 0 ? subs.get(index - 1).getAsJsonObject().get("stuExamId").getAsString() : "");
        re.addProperty("nextStuExamId", index + 1 < subs.size() ? subs.get(index + 1).getAsJsonObject().get("stuExamId").getAsString() : "");
        JsonObject dto = new JsonObject();
        dto.addProperty("examId", examId);
        dto.add("name", sub.get("examName"));
        dto.addProperty("type", "1");
        dto.addProperty("problemNum", String.valueOf(sub.getAsJsonArray("questions").size()));
        dto.add("totalScore", sub.get("totalScore"));
        dto.add("stuScore", sub.get("stuScore"));
        dto.add("questions", sub.get("questions"));
        re.add("examDto", dto);
        return re;
    }

    private static Object submissionList(Map<String, String> form, StubServer server) {
        JsonArray subs = submissions(server, form.get("examId"));
        if (subs == null)
            return StubServer.refuse("300", "没有找到该考试");
        JsonArray out = new JsonArray();
        for (JsonElement e : subs) {
            JsonObject sub = current(server, e.getAsJsonObject());
            JsonObject row = new JsonObject();
            for (String k : new String[]{"stuExamId", "stuRealName", "stuClassName", "stuScore"})
                row.add(k, sub.get(k));
            out.add(row);
        }
        return StubServer.ok(out);
    }

    /**
     * flag 1: the requests still waiting; flag 2: those handled. Besides the seed's, the redo requests that
     * students sent for the recruit's work that waits for the teacher (not objective-only work, redone at once).
     */
    private static Object courseTrans(Map<String, String> form, StubServer server) {
        String recruitId = form.get("recruitId");
        if (!has(server, "courseTrans", recruitId) && !has(server, "exams", recruitId))
            return StubServer.refuse("300", "没有找到该课程");
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        if (has(server, "courseTrans", recruitId))
            for (JsonElement e : server.data("courseTrans").getAsJsonObject().getAsJsonArray(recruitId))
                all.add(e.getAsJsonObject().deepCopy());
        if (has(server, "exams", recruitId))
            for (JsonElement e : server.data("exams").getAsJsonObject().getAsJsonArray(recruitId)) {
                JsonObject exam = e.getAsJsonObject().getAsJsonObject("examInfoDto");
                if (exam.get("isObject").getAsInt() == 1)
                    continue;
                for (Map<String, String> f : requests(server, e.getAsJsonObject().getAsJsonObject("studentExamInfoDto").get("id").getAsString(), null))
                    all.add(request(server, recruitId, exam, f));
            }
        boolean history = "2".equals(form.get("flag"));
        JsonArray out = new JsonArray();
        for (JsonObject ct : all) {
            Map<String, String> verdict = verdict(server, ct.get("id").getAsString());
            if (verdict != null)
                ct.addProperty("applyResult", "0".equals(verdict.get("flag")) ? "1" : "2");
            if (history == (verdict != null))
                out.add(ct);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("auto", "1");
        reply.add("courseTranList", out);
        return reply;
    }

    /** A student's redo request as the teacher's list shows it: the student, the class of the student's course card, the work. */
    private static JsonObject request(StubServer server, String recruitId, JsonObject exam, Map<String, String> f) {
        JsonObject ct = new JsonObject();
        ct.addProperty("id", requestId(f));
        ct.addProperty("tranType", Integer.parseInt(f.getOrDefault("courseTranType", "12")));
        ct.addProperty("examId", exam.get("examId").getAsString());
        ct.addProperty("type", "1");
        ct.addProperty("studentId", f.get("userId"));
        JsonObject user = Accounts.user(server, "userId", f.get("userId"));
        ct.addProperty("realName", user == null ? "" : user.get("realName").getAsString());
        for (JsonElement c : studied(server, "studyCourses", f.get("userId")))
            if (recruitId.equals(c.getAsJsonObject().get("recruitId").getAsString())) {
                ct.add("courseId", c.getAsJsonObject().get("courseId"));
                ct.add("name", c.getAsJsonObject().get("className"));
            }
        ct.add("rname", exam.get("name"));
        ct.addProperty("description", f.get("description"));
        ct.addProperty("createTime", f.get("createTime"));
        ct.addProperty("applyResult", "1");
        ct.addProperty("courseState", 2);
        ct.addProperty("targetId", "");
        return ct;
    }

    /** The student and state of one submission (ReadExamInfo): handed in, graded once saved, returned once sent back. */
    private static Object submissionInfo(Map<String, String> form, StubServer server) {
        JsonElement all = server.data("submissions");
        String stuExamId = form.get("stuExamId");
        if (all != null && stuExamId != null)
            for (Map.Entry<String, JsonElement> exam : all.getAsJsonObject().entrySet())
                for (JsonElement e : exam.getValue().getAsJsonArray()) {
                    JsonObject sub = current(server, e.getAsJsonObject());
                    if (!stuExamId.equals(sub.get("stuExamId").getAsString()))
                        continue;
                    JsonObject dto = new JsonObject();
                    dto.addProperty("type", "1");
                    dto.addProperty("examId", exam.getKey());
                    dto.add("name", sub.get("examName"));
                    dto.addProperty("isEnd", 0);
                    dto.add("totalScore", sub.get("totalScore"));
                    dto.add("stuScore", sub.get("stuScore"));
                    dto.add("stuRealName", sub.get("stuRealName"));
                    dto.add("stuClassName", sub.get("stuClassName"));
                    dto.addProperty("stuSmallPicUrl", "");
                    dto.addProperty("stuState", latest(server, "/onlineSchool/app/redoExam", stuExamId, null) > Math.max(
                            latest(server, "/appstudent/student/exam/submitExamInfo", stuExamId, null), at(grade(server, stuExamId))) ? "5"
                            : graded(server, e.getAsJsonObject()) ? "4" : "3");
                    dto.addProperty("problemNum", String.valueOf(sub.getAsJsonArray("questions").size()));
                    JsonArray qs = new JsonArray();
                    for (JsonElement q : sub.getAsJsonArray("questions")) {
                        JsonObject info = new JsonObject();
                        for (String k : new String[]{"qid", "qTypeId", "qTypeName", "qName", "qScore", "qStuScore"})
                            info.add(k, q.getAsJsonObject().get(k));
                        qs.add(info);
                    }
                    dto.add("questions", qs);
                    JsonObject reply = new JsonObject();
                    reply.add("examDto", dto);
                    return reply;
                }
        return StubServer.refuse("300", "没有找到该作业");
    }
}
