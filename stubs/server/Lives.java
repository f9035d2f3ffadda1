// Part of the stand-in for the app's servers: live classes, salon channels, replays and bookings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lives come from the seed's "lives" (status 0 not started, 1 on air, 2 ended; liveType 4 and 5 are
 * salon lives, grouped by channelName). A booking or cancellation changes the upcoming live's watchCount.
 */
class Lives {

    static final String P = "/appstudent/student/live/";

    static void register(StubServer s) {
        s.handle(P + "findLiveBanner", (form, server) -> StubServer.ok(first(lives(server, null), 3)));
        s.handle(P + "liveCounts", (form, server) -> {
            Map<String, String> rt = new LinkedHashMap<>();
            rt.put("liveCount", String.valueOf(lives(server, "1").size()));
            rt.put("preLiveCount", String.valueOf(lives(server, "0").size()));
            return StubServer.ok(rt);
        });
        // hot picks open as replays (HotRecommendAdapter posts 14, LiveJumpUtil.JumpBack): the ended lives
        // with replay videos, most watched first
        s.handle(P + "hotRecommendList", (form, server) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : lives(server, "2"))
                if (l.has("backVideos") && l.getAsJsonArray("backVideos").size() > 0)
                    out.add(l);
            out.sort((a, b) -> Long.compare(b.get("watchCount").getAsLong(), a.get("watchCount").getAsLong()));
            return StubServer.ok(out);
        });
        s.handle(P + "treeSalon", (form, server) -> {
            long watch = 0;
            for (JsonObject l : salon(server, null))
                watch += l.get("watchCount").getAsLong();
            Map<String, String> rt = new LinkedHashMap<>();
            rt.put("logoPic", "");
            rt.put("watchCount", String.valueOf(watch));
            return StubServer.ok(rt);
        });
        s.handle(P + "treeSalonChannel", Lives::salonChannels);
        s.handle(P + "findNewLiveBackList", (form, server) -> StubServer.ok(page(lives(server, "2"), form)));
        s.handle(P + "findLiveList", Lives::liveList);
        // a booking raises the live's count of bookings (an upcoming live's watchCount, shown as 人预约), a
        // cancellation lowers it; the requests carry only the live, so the count is kept by live
        s.handle(P + "reservationCount", (form, server) -> book(server, form.get("liveId"), 1, "预约成功"));
        s.handle(P + "delReservationCount", (form, server) -> book(server, form.get("liveId"), -1, "取消成功"));
        s.handle(P + "searchList", Lives::search);
        s.handle(P + "findStudentInfo", Lives::studentInfo);
        s.handle(P + "getZoomInfo", Lives::zoomInfo);
        s.handle(P + "getMeetCourseListByRecruitidAndUserId", Lives::meetCourses);
        // the older live tab: lives not ended, and ended lives with their replay videos
        s.handle(P + "getLiveList", Lives::oldLiveList);
        s.handle(P + "getLiveBackList", (form, server) -> StubServer.ok(page(withStudent(server, form, lives(server, "2")), form)));
        // the older admin portal's recommended lives (status 0 not started, 1 on air, -1 ended)
        s.handle("/zhsmanage/json/vedioApp_listRecommendVedio.action", (form, server) -> StubServer.ok(portal(server, null)));
        s.handle("/zhsmanage/json/vedioApp_listLiveVedio.action", (form, server) -> StubServer.ok(page(portal(server, form.get("liveTime")),
                java.util.Collections.singletonMap("page", form.get("curPage") == null ? "1" : form.get("curPage")))));
        // the older portal's categories (one per course of the lives) and its list of all lives (one page), by category or keyword
        s.handle("/zhsmanage/json/vedioApp_findCategoryVideo.action", Lives::categories);
        s.handle("/zhsmanage/json/vedioApp_findHistoryLiveVideo.action", (form, server) -> {
            List<JsonObject> out = new ArrayList<>();
            if ("0".equals(form.get("curPage")) || form.get("curPage") == null)
                for (JsonObject o : portal(server, null))
                    // the list sends an empty liveType for 全部 and an empty keyword when none is typed
                    if ((form.getOrDefault("liveType", "").isEmpty() || form.get("liveType").equals(live(server, o.get("liveId").getAsString()).get("courseId").getAsString()))
                            && (form.get("keyword") == null || o.get("liveName").getAsString().contains(form.get("keyword"))))
                        out.add(o);
            return StubServer.ok(out);
        });
        // auditing a live of a course one does not study: every live on the portal (task 6000 + liveId) takes
        // up to ALLOW_NUM auditors without review; the applications accepted are read back from applyTaskAudit
        s.handle("/onlineSchool/app/findTaskAudit", (form, server) -> {
            JsonObject map = new JsonObject();
            for (String id : (form.get("liveCourseIds") == null ? "" : form.get("liveCourseIds")).split(",")) {
                if (live(server, id) == null)
                    continue;
                List<String> auditors = auditors(server, String.valueOf(6000 + Integer.parseInt(id)), null);
                JsonObject state = new JsonObject();
                state.addProperty("taskId", 6000 + Integer.parseInt(id));
                state.addProperty("liveCourseId", Integer.parseInt(id));
                state.addProperty("allowJoin", "1");
                state.addProperty("allowType", "0");
                state.addProperty("applyStatus", auditors.contains(form.get("userId")) ? "2" : "");
                state.addProperty("allowNum", ALLOW_NUM);
                state.addProperty("applyAgreeNum", auditors.size());
                map.addProperty(id, state.toString());
            }
            JsonObject o = new JsonObject();
            o.add("map", map);
            return o;
        });
        // res 1 accepted, 3 full, 4 no such task (no auditing), 5 applied before
        s.handle("/onlineSchool/app/applyTaskAudit", (form, server) -> {
            String task = form.getOrDefault("taskId", "");
            List<String> before = auditors(server, task, form);
            JsonObject o = new JsonObject();
            o.addProperty("res", !task.matches("\\d+") || live(server, String.valueOf(Integer.parseInt(task) - 6000)) == null ? 4
                    : before.contains(form.get("userId")) ? 5 : before.size() >= ALLOW_NUM ? 3 : 1);
            return o;
        });
        // the virtual classroom: its stream and the whiteboard page shown now
        s.handle("/liveteaching/getLiveCourseInfo", (form, server) -> {
            for (JsonElement e : server.data("virtualRooms").getAsJsonArray())
                if (e.getAsJsonObject().get("course_id").getAsString().equals(form.get("course_id")))
                    return e.getAsJsonObject();
            return StubServer.refuse("300", "直播课不存在");
        });
        // the older player's questions: those asked so far (type 0) and those the teacher pushed (type 1, none here),
        // while there are none a reply without the list (rt null: the player checks for it before reading it);
        // without a type, the history of the questions sent for the live, newest first: each one's msgBody as sent
        // over IM (its text, then the sender's details), in rt as a string
        s.handle(P + "getQuestionsById", (form, server) -> {
            List<Map<String, Object>> rt = new ArrayList<>();
            if (form.get("type") == null) {
                JsonArray sent = new JsonArray();
                for (Map<String, String> f : server.posted(P + "sendLiveQuestions"))
                    if (form.get("liveId").equals(f.get("courseId")) && f.containsKey("sender")) {
                        JsonObject who = new JsonObject(), text = new JsonObject(), m = new JsonObject();
                        text.addProperty("Text", f.get("sender"));
                        who.addProperty("MsgType", "TIMTextElem");
                        who.add("MsgContent", text);
                        JsonArray body = com.google.gson.JsonParser.parseString(f.get("msgBody")).getAsJsonArray();
                        body.add(who);
                        m.addProperty("msgBody", body.toString());
                        sent.add(m);
                    }
                java.util.Collections.reverse(sent.asList());
                return StubServer.ok(sent.toString());
            }
            if ("0".equals(form.get("type")))
                for (Map<String, Object> q : questions(server))
                    if (String.valueOf(q.get("liveId")).equals(form.get("liveId")))
                        rt.add(q);
            return StubServer.ok(rt.isEmpty() ? null : rt);
        });
        s.handle(P + "addQuestion", (form, server) -> {
            List<Map<String, Object>> asked = questions(server);
            JsonObject o = StubServer.ok(0);
            o.add("liveProblomDto", new com.google.gson.Gson().toJsonTree(asked.get(asked.size() - 1)));
            return o;
        });
        // the older player asks the address it is seen from (sent with its watch reports)
        s.handle("/app-web-service/appserver/base/getAddress", (form, server) -> StubServer.ok("127.0.0.1"));
        // watching a live
        s.handle(P + "courseInit", Lives::courseInit);
        s.handle(P + "getLineList", Lives::lines);
        s.handle(P + "changeLine", (form, server) -> StubServer.ok(lineUrl(stream(form), form.get("lineId"))));
        s.handle(P + "findUserSatisfactByIds", Lives::satisfaction);
        s.handle(P + "getMeetCourseWatchTimesByLiveIdAndUserId", Lives::watchTimes);
        s.handle(P + "updateMeetCourseProcess", (form, server) -> StubServer.ok("1"));
        // the players' heartbeats (the older player's each minute; the newer one's reports, user g and live l in
        // msg), kept as posted: rt is how many the user has sent for the live
        s.handle("/message/liveHeartbeat", (form, server) -> beats(server, "/message/liveHeartbeat", form, f -> f.get("userID") + "," + f.get("liveID")));
        s.handle("/sendMsgPost", (form, server) -> beats(server, "/sendMsgPost", form, f -> {
            JsonObject m = com.google.gson.JsonParser.parseString(f.get("msg")).getAsJsonObject();
            return m.get("g").getAsString() + "," + m.get("l").getAsString();
        }));
        s.handle(P + "userMeetCourseSign", (form, server) -> {
            String refused = signRefused(server, form);
            return refused == null ? StubServer.ok("签到成功") : StubServer.refuse("300", refused);
        });
        // userMeetCourseSignByQRCode (the scanner's meeting sign-in) is answered by Media
        s.handle(P + "sendLiveBarrage", (form, server) -> broadcast(form, "1"));
        s.handle(P + "sendLiveQuestions", (form, server) -> broadcast(form, "2"));
        s.handle("/appstudent/appserver/online/saveLivecourseSatisfactionSurvey", (form, server) -> StubServer.ok("1"));
        s.handle("/app-web-service/appserver/online/saveLivecourseSatisfactionSurvey", (form, server) -> StubServer.ok("1"));
        // a live's votes (the online school's survey service); answers are read back from saveSurveyAnswer
        s.handle("/onlineSchool/app/findTaskVoteForApp", Lives::votes);
        s.handle("/onlineSchool/app/findSurveyProblem", (form, server) -> {
            JsonObject v = vote(server, form.get("surveyId"));
            if (v == null)
                return null;
            List<String> ids = new ArrayList<>();
            for (JsonElement p : v.getAsJsonArray("problems"))
                ids.add(p.getAsJsonObject().get("id").getAsString());
            JsonObject problems = new JsonObject();
            problems.addProperty("problemIds", String.join(",", ids));
            problems.addProperty("num", String.valueOf(ids.size()));
            JsonObject o = new JsonObject();
            o.add("problems", problems);
            return o;
        });
        s.handle("/onlineSchool/app/findOptionInfo", Lives::voteOptions);
        s.handle("/onlineSchool/app/saveSurveyAnswer", (form, server) -> {
            if (vote(server, form.get("surveyAnswerDto.teachSurveyId")) == null)
                return null;
            JsonObject o = new JsonObject();
            o.addProperty("type", true);
            return o;
        });
    }

    /** How many forms the sender of {@code form} has posted to {@code path} for its live ({@code who}: a form's user and live). */
    private static Object beats(StubServer server, String path, Map<String, String> form, java.util.function.Function<Map<String, String>, String> who) {
        return StubServer.ok(server.posted(path).stream().filter(f -> who.apply(f).equals(who.apply(form))).count());
    }

    /** The auditors a live's task takes. */
    static final int ALLOW_NUM = 50;
    /** How long before its start a live may be entered (s), as the live lists tell the app. */
    static final int ADVANCE_JOIN = 600;

    /** The users accepted as auditors of a task, in the order they applied, from the applications before {@code upTo} (null: all). */
    private static List<String> auditors(StubServer server, String taskId, Map<String, String> upTo) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> f : server.posted("/onlineSchool/app/applyTaskAudit")) {
            if (f == upTo)
                break;
            if (taskId.equals(f.get("taskId")) && f.get("userId") != null && !out.contains(f.get("userId")) && out.size() < ALLOW_NUM)
                out.add(f.get("userId"));
        }
        return out;
    }

    /** Books (+1) or cancels (-1) a seat at an upcoming live: its watchCount is the number of bookings. */
    private static synchronized Object book(StubServer server, String liveId, int change, String done) {
        JsonObject l = live(server, liveId);
        if (l == null || !"0".equals(l.get("status").getAsString()))
            return StubServer.refuse("300", "直播不可预约");
        l.addProperty("watchCount", String.valueOf(Math.max(0, l.get("watchCount").getAsLong() + change)));
        return StubServer.ok(done);
    }

    /**
     * Why a meeting-course sign-in is refused, or null: the live must be of the recruit sent, the user its
     * student, and secretStr the user, recruit and live joined.
     */
    private static String signRefused(StubServer server, Map<String, String> form) throws Exception {
        JsonObject l = live(server, form.get("liveCourseId"));
        if (l == null || !l.get("recruitId").getAsString().equals(form.get("recruitId")))
            return "直播不存在";
        if (student(server, form.get("userId"), form.get("recruitId")) == null)
            return "不是该见面课的学生";
        if (form.get("secretStr") == null
                || !(form.get("userId") + form.get("recruitId") + form.get("liveCourseId")).equals(Keys.open(form.get("secretStr"))))
            return "签名错误";
        return null;
    }

    /** The user's place in a meeting course with isDoAttendance 1 once the user has signed in for this live (either way). */
    private static JsonObject withSign(StubServer server, JsonObject student, String userId, String liveId) throws Exception {
        if (student != null) {
            for (Map<String, String> f : server.posted(P + "userMeetCourseSign"))
                if (userId.equals(f.get("userId")) && liveId.equals(f.get("liveCourseId")) && signRefused(server, f) == null)
                    student.addProperty("isDoAttendance", 1);
            for (Map<String, String> f : Media.meetSigns)
                if (userId.equals(f.get("userId")) && liveId.equals(f.get("liveCourseId")))
                    student.addProperty("isDoAttendance", 1);
        }
        return student;
    }

    /**
     * The seed's lives with the given status (null: all). A live on air began 50 minutes ago and
     * ends in 10, whatever the seed's dates say; one with startsIn begins that many seconds from now.
     */
    static List<JsonObject> lives(StubServer server, String status) {
        List<JsonObject> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        for (JsonElement e : server.data("lives").getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            if ("1".equals(l.get("status").getAsString())) {
                l.addProperty("planStartTime", f.format(new Date(now - 50 * 60000L)));
                l.addProperty("planEndTime", f.format(new Date(now + 10 * 60000L)));
            }
            if (l.has("startsIn"))
                l.addProperty("planStartTime", f.format(new Date(now + l.get("startsIn").getAsLong() * 1000)));
            if (status == null || status.equals(l.get("status").getAsString()))
                out.add(l);
        }
        return out;
    }

    /** The questions posted to addQuestion, oldest first, with the asker's name and the question's id (in "score"). */
    private static List<Map<String, Object>> questions(StubServer server) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> f : server.posted(P + "addQuestion")) {
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("liveId", f.get("liveId"));
            q.put("userId", f.get("userId"));
            for (JsonElement u : server.data("users").getAsJsonArray())
                if (u.getAsJsonObject().get("userId").getAsString().equals(f.get("userId")))
                    q.put("realName", u.getAsJsonObject().get("realName").getAsString());
            q.put("content", f.get("content"));
            q.put("score", String.valueOf(9000 + out.size() + 1));
            q.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            out.add(q);
        }
        return out;
    }

    private static JsonObject vote(StubServer server, String surveyId) {
        for (JsonElement e : server.data("liveVotes").getAsJsonArray())
            if (e.getAsJsonObject().get("teachSurveyid").getAsString().equals(surveyId))
                return e.getAsJsonObject();
        return null;
    }

    /** The answers given to a survey: problem id, the answer (option ids joined by ","), its user; one per posted form. */
    static List<String[]> answers(StubServer server, String surveyId, String userId) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, String> f : server.posted("/onlineSchool/app/saveSurveyAnswer"))
            if (surveyId.equals(f.get("surveyAnswerDto.teachSurveyId")) && (userId == null || userId.equals(f.get("surveyAnswerDto.userId"))))
                for (JsonElement a : com.google.gson.JsonParser.parseString(f.get("jsonPath")).getAsJsonArray())
                    out.add(new String[]{a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().get("answerId").getAsString(), f.get("surveyAnswerDto.userId")});
        return out;
    }

    /** The votes of a live: isVote "1" once the user has answered; stuOrTea "0" (the teacher's view) for a teacher of its course, else "1". */
    private static Object votes(Map<String, String> form, StubServer server) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.data("liveVotes").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("liveId").getAsString().equals(form.get("liveCourseId")))
                continue;
            JsonObject m = v.deepCopy();
            m.remove("problems");
            m.addProperty("isVote", answers(server, v.get("teachSurveyid").getAsString(), form.get("userId")).isEmpty() ? "0" : "1");
            m.addProperty("stuOrTea", "1");
            for (JsonElement c : Homework.studied(server, "teachCourses", form.get("userId")))
                if (c.getAsJsonObject().get("recruitId").equals(v.get("recruitId")))
                    m.addProperty("stuOrTea", "0");
            list.add(m);
        }
        if (list.size() == 0)
            return null;
        JsonObject o = new JsonObject();
        o.addProperty("systemTime", System.currentTimeMillis());
        o.add("voteList", list);
        return o;
    }

    /** One problem with its options; the counts per option (by option id) and the user's own answer. */
    private static Object voteOptions(Map<String, String> form, StubServer server) {
        String id = form.get("surveyProblemDto.id");
        for (JsonElement e : server.data("liveVotes").getAsJsonArray())
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("problems")) {
                JsonObject p = pe.getAsJsonObject();
                if (!p.get("id").getAsString().equals(id))
                    continue;
                String survey = e.getAsJsonObject().get("teachSurveyid").getAsString();
                JsonObject answers = new JsonObject();
                int voters = 0;
                for (JsonElement oe : p.getAsJsonArray("options"))
                    answers.addProperty(oe.getAsJsonObject().get("optionId").getAsString(), 0);
                for (String[] a : answers(server, survey, null)) {
                    if (!a[0].equals(id) || a[1].isEmpty())
                        continue;
                    voters++;
                    for (String option : a[1].split(","))
                        if (answers.has(option))
                            answers.addProperty(option, answers.get(option).getAsInt() + 1);
                }
                for (String[] a : answers(server, survey, form.get("userId")))
                    if (a[0].equals(id))
                        answers.addProperty("userAnswer", a[1]);
                JsonObject option = new JsonObject();
                option.addProperty("problemTitle", p.get("problemTitle").getAsString());
                option.addProperty("problemType", p.get("problemType").getAsString());
                option.add("optionInfo", p.get("options"));
                option.addProperty("voteNum", String.valueOf(voters));
                option.add("answers", answers);
                JsonObject o = new JsonObject();
                o.add("optionList", option);
                return o;
            }
        return null;
    }

    static JsonObject live(StubServer server, String liveId) {
        for (JsonObject l : lives(server, null))
            if (l.get("liveId").getAsString().equals(liveId))
                return l;
        return null;
    }

    private static List<JsonObject> salon(StubServer server, String channel) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lives(server, null))
            if (!l.get("channelName").getAsString().isEmpty()
                    && (channel == null || channel.equals(l.get("channelName").getAsString())))
                out.add(l);
        return out;
    }

    private static List<JsonObject> first(List<JsonObject> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> form) {
        int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
        int size = form.containsKey("pageSize") ? Integer.parseInt(form.get("pageSize")) : list.size();
        int from = Math.min((page - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    /** channelName "1" lists every channel with its lives; a channel's name lists that one. */
    private static Object salonChannels(Map<String, String> form, StubServer server) {
        String name = form.get("channelName");
        Map<String, JsonArray> channels = new LinkedHashMap<>();
        for (JsonObject l : salon(server, "1".equals(name) ? null : name))
            channels.computeIfAbsent(l.get("channelName").getAsString(), k -> new JsonArray()).add(l);
        JsonArray rt = new JsonArray();
        for (Map.Entry<String, JsonArray> c : channels.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("channelName", c.getKey());
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : c.getValue())
                items.add(e.getAsJsonObject());
            JsonArray shown = new JsonArray();
            for (JsonObject e : "1".equals(name) ? items : page(items, form))
                shown.add(e);
            o.add("channel", shown);
            rt.add(o);
        }
        return StubServer.ok(rt);
    }

    /** Upcoming and current lives: type 2 on air, 1 upcoming. */
    private static Object liveList(Map<String, String> form, StubServer server) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lives(server, null)) {
            String status = l.get("status").getAsString();
            if ("2".equals(status))
                continue;
            JsonObject o = l.deepCopy();
            o.addProperty("type", "1".equals(status) ? 2 : 1);
            o.addProperty("isLive", 1);
            list.add(o);
        }
        return StubServer.ok(page(list, form));
    }

    /** "info" matches a live's or its course's name. */
    private static Object search(Map<String, String> form, StubServer server) {
        String info = form.get("info") == null ? "" : form.get("info");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lives(server, null)) {
            if (!l.get("liveName").getAsString().contains(info) && !l.get("courseName").getAsString().contains(info))
                continue;
            JsonObject o = l.deepCopy();
            o.addProperty("id", l.get("liveId").getAsString());
            o.addProperty("name", l.get("liveName").getAsString());
            o.addProperty("title", l.get("liveName").getAsString());
            o.addProperty("duration", l.get("duration").getAsInt());
            o.addProperty("videoSize", l.get("videoSize").getAsLong());
            o.addProperty("videoSource", l.get("videoSource").getAsInt());
            o.addProperty("liveId", l.get("liveId").getAsInt());
            o.addProperty("sort", "2".equals(l.get("status").getAsString()) ? "2" : "1");
            list.add(o);
        }
        return StubServer.ok(page(list, form));
    }

    /** The user's place in a meeting course (seed "liveStudents"), or null if not its student. */
    static JsonObject student(StubServer server, String userId, String recruitId) {
        for (JsonElement e : server.data("liveStudents").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userId").getAsString().equals(userId) && s.get("recruitId").getAsString().equals(recruitId)) {
                JsonObject o = s.deepCopy();
                o.remove("userId");
                o.remove("recruitId");
                return o;
            }
        }
        return null;
    }

    /**
     * A course's meeting classes (its lives), each with the user's place in it and the minutes
     * watched of each replay video (seed "replayWatch").
     */
    private static Object meetCourses(Map<String, String> form, StubServer server) throws Exception {
        JsonArray rt = new JsonArray();
        for (JsonObject l : lives(server, null)) {
            if (!l.get("recruitId").getAsString().equals(form.get("recruitId")))
                continue;
            JsonObject o = l.deepCopy();
            o.addProperty("liveId", l.get("liveId").getAsInt());
            JsonObject s = withSign(server, student(server, form.get("userId"), form.get("recruitId")), form.get("userId"), l.get("liveId").getAsString());
            if (s != null)
                for (String k : new String[]{"isWatchOnline", "isDoAttendance", "isAgreeLeave"})
                    o.add(k, s.get(k));
            if (o.has("backVideos"))
                for (JsonElement v : o.getAsJsonArray("backVideos")) {
                    int watched = 0;
                    for (JsonElement w : server.data("replayWatch").getAsJsonArray())
                        if (w.getAsJsonObject().get("userId").getAsString().equals(form.get("userId"))
                                && w.getAsJsonObject().get("videoId").getAsInt() == v.getAsJsonObject().get("id").getAsInt())
                            watched = w.getAsJsonObject().get("watchTime").getAsInt();
                    v.getAsJsonObject().addProperty("watchTime", watched);
                }
            rt.add(o);
        }
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("advanceJoinTime", String.valueOf(ADVANCE_JOIN));
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    /** Each live with the user's place in its meeting course (isStudent 1 and studentInfo) if any. */
    private static List<JsonObject> withStudent(StubServer server, Map<String, String> form, List<JsonObject> list) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list) {
            JsonObject o = l.deepCopy();
            o.addProperty("liveId", l.get("liveId").getAsInt());
            JsonObject s = withSign(server, student(server, form.get("userId"), l.get("recruitId").getAsString()), form.get("userId"), l.get("liveId").getAsString());
            o.addProperty("isStudent", s == null ? 0 : 1);
            if (s != null)
                o.add("studentInfo", s);
            if (l.has("permissionMge"))
                o.addProperty("isNeedIdentifyingCode", 1);
            out.add(o);
        }
        return out;
    }

    private static Object oldLiveList(Map<String, String> form, StubServer server) throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lives(server, null))
            if (!"2".equals(l.get("status").getAsString()))
                list.add(l);
        JsonObject reply = StubServer.ok(withStudent(server, form, list));
        reply.addProperty("isTestAccount", 0);
        reply.addProperty("isInnerSchool", 0);
        reply.addProperty("advanceJoinTime", String.valueOf(ADVANCE_JOIN));
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    /**
     * The lives in the older portal's form, those of one day ("yyyy-MM-dd") or all. One that starts
     * within ADVANCE_JOIN may be entered: on air (status 1).
     * A live's streams are its portalLines (line ids, in that order) if it has them, else every line.
     */
    private static List<JsonObject> portal(StubServer server, String day) {
        List<JsonObject> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject l : lives(server, null)) {
            String start = l.get("planStartTime").getAsString(), end = l.has("planEndTime") ? l.get("planEndTime").getAsString() : null;
            // a day's lives: those that run on it (one on air since before midnight too)
            if (day != null && (start.substring(0, 10).compareTo(day) > 0 || (end == null ? start : end).substring(0, 10).compareTo(day) < 0))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("liveId", l.get("liveId").getAsInt());
            o.addProperty("liveName", l.get("liveName").getAsString());
            o.addProperty("img", l.get("logoPic").getAsString());
            o.addProperty("liveTime", start);
            o.addProperty("livePlanEndTime", end);
            o.addProperty("speakerName", l.get("speakerName").getAsString());
            o.addProperty("schoolName", "东山大学");
            o.addProperty("livePath", lineUrl(l.get("liveId").getAsString(), "1"));
            String status = l.get("status").getAsString();
            boolean soon = f.parse(start, new java.text.ParsePosition(0)).getTime() - System.currentTimeMillis() <= ADVANCE_JOIN * 1000L;
            o.addProperty("status", "2".equals(status) ? "-1" : "0".equals(status) && soon ? "1" : status);
            o.addProperty("recruitId", l.get("recruitId").getAsString());
            o.addProperty("isTestAccount", 0);
            o.addProperty("isSchoolUrl", 0);
            o.addProperty("schoolCourseType", 0);
            JsonArray urls = new JsonArray(), lines = server.data("liveLines").getAsJsonArray();
            if (l.has("portalLines")) {
                lines = new JsonArray();
                for (JsonElement id : l.getAsJsonArray("portalLines"))
                    for (JsonElement le : server.data("liveLines").getAsJsonArray())
                        if (le.getAsJsonObject().get("lineID").equals(id))
                            lines.add(le);
            }
            for (JsonElement le : lines) {
                JsonObject u = new JsonObject();
                u.addProperty("url", lineUrl(l.get("liveId").getAsString(), le.getAsJsonObject().get("lineID").getAsString()));
                u.addProperty("title", le.getAsJsonObject().get("lineName").getAsString());
                u.addProperty("kind", le.getAsJsonObject().get("lineDefault").getAsBoolean() ? "b" : "a");
                urls.add(u);
            }
            o.add("liveUrlList", urls);
            out.add(o);
        }
        return out;
    }

    private static Object categories(Map<String, String> form, StubServer server) {
        Map<String, Map<String, Object>> byCourse = new LinkedHashMap<>();
        for (JsonObject l : lives(server, null)) {
            Map<String, Object> c = byCourse.computeIfAbsent(l.get("courseId").getAsString(), k -> new LinkedHashMap<>());
            c.put("name", l.get("courseName").getAsString());
            c.put("type", l.get("courseId").getAsString());
            c.put("count", String.valueOf(Integer.parseInt((String) c.getOrDefault("count", "0")) + 1));
        }
        return StubServer.ok(new ArrayList<>(byCourse.values()));
    }

    /** The live's IM group and the user's IM sign-in. */
    private static Object courseInit(Map<String, String> form, StubServer server) {
        if (live(server, form.get("courseId")) == null)
            return StubServer.refuse("300", "直播不存在");
        Map<String, Object> rt = new LinkedHashMap<>();
        rt.put("userSig", "sig-" + form.get("userId"));
        rt.put("identifier", form.get("userId"));
        rt.put("accountType", "36862");
        rt.put("groupId", "live-" + form.get("courseId"));
        rt.put("sdkAppID", "1400000001");
        rt.put("courseState", "1");
        rt.put("bannedType", false);
        return StubServer.ok(rt);
    }

    static String lineUrl(String liveId, String lineId) {
        return "http://stream.example/live/" + liveId + "/line" + lineId + ".m3u8";
    }

    /** The stream a form asks for: its live's, or a replay's video's (a replay posts no live). */
    private static String stream(Map<String, String> form) {
        return form.get("liveId") != null ? form.get("liveId") : "back" + form.get("videoId");
    }

    /** The seed's "liveLines", each with its stream address for this live (or replay video). */
    private static Object lines(Map<String, String> form, StubServer server) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : server.data("liveLines").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("lineUrl", lineUrl(stream(form), o.get("lineID").getAsString()));
            lines.add(o);
        }
        JsonObject rt = new JsonObject();
        rt.add("lines", lines);
        rt.addProperty("uuid", UUID.randomUUID().toString());
        return StubServer.ok(rt);
    }

    /** rt 1 once the user has sent the survey of this live, else 0; sharing is on; the live's introduction. */
    private static Object satisfaction(Map<String, String> form, StubServer server) {
        int done = 0;
        for (String player : new String[]{"/appstudent", "/app-web-service"})   // the older and the newer player
            for (Map<String, String> f : server.posted(player + "/appserver/online/saveLivecourseSatisfactionSurvey"))
                if (form.get("liveId").equals(f.get("liveId")) && form.get("userId").equals(f.get("userId")))
                    done = 1;
        JsonObject l = live(server, form.get("liveId"));
        JsonObject o = StubServer.ok(done);
        o.addProperty("isShare", 1);
        o.addProperty("introduce", l != null && l.has("introduce") ? l.get("introduce").getAsString() : "");
        return o;
    }

    /**
     * The minutes of the live the user has watched, comma-separated: the seed's watchedMinutes
     * (minutes 0 to n-1) and each minute reported since through updateMeetCourseProcess.
     */
    private static Object watchTimes(Map<String, String> form, StubServer server) {
        JsonObject l = live(server, form.get("liveId"));
        java.util.Set<String> minutes = new java.util.TreeSet<>();
        JsonObject s = l == null ? null : student(server, form.get("userId"), l.get("recruitId").getAsString());
        if (s != null && s.has("watchedMinutes"))
            for (int i = 0; i < s.get("watchedMinutes").getAsInt(); i++)
                minutes.add(String.valueOf(i));
        for (Map<String, String> f : server.posted(P + "updateMeetCourseProcess"))
            if (form.get("liveId").equals(f.get("liveCourseId")) && form.get("userId").equals(f.get("userId")))
                minutes.add(f.get("relativeTime"));
        return StubServer.ok(String.join(",", minutes));
    }

    /**
     * A barrage (msgType 1) or a question (2) goes to the live's IM group: the text first, then
     * the sender's details, as the app's clients read them.
     */
    private static Object broadcast(Map<String, String> form, String msgType) throws Exception {
        JsonArray body = com.google.gson.JsonParser.parseString(form.get("msgBody")).getAsJsonArray();
        String text = body.get(0).getAsJsonObject().getAsJsonObject("MsgContent").get("Text").getAsString();
        JsonObject sender = new JsonObject();
        for (String k : new String[]{"userId", "userPhotoPath", "realName", "schoolName", "className"})
            if (form.get(k) != null)
                sender.addProperty(k, form.get(k));
        sender.addProperty("msgType", msgType);
        sender.addProperty("msgUUID", UUID.randomUUID().toString());
        sender.addProperty("qId", String.valueOf(System.nanoTime()));
        sender.addProperty("msgTime", System.currentTimeMillis());
        TIMMessage m = new TIMMessage();
        TIMTextElem t = new TIMTextElem();
        t.setText(text);
        m.addElement(t);
        TIMTextElem who = new TIMTextElem();
        who.setText("[" + sender + "]");
        form.put("sender", who.getText());   // kept with the form: the question history sends it again
        m.addElement(who);
        TIMManager.getInstance().deliver("live-" + form.get("courseId"), m);
        return StubServer.ok("1");
    }

    /** The interactive room of a live (meetingId in the seed); isEnter 1 once the user was in. */
    private static Object zoomInfo(Map<String, String> form, StubServer server) {
        JsonObject l = live(server, form.get("liveId"));
        if (l == null || !l.has("meetingId"))
            return StubServer.ok(null);
        int before = 0;
        for (Map<String, String> f : server.posted(P + "getZoomInfo"))
            if (form.get("liveId").equals(f.get("liveId")) && form.get("userId").equals(f.get("userId")))
                before++;
        Map<String, Object> rt = new LinkedHashMap<>();
        rt.put("isEnter", before > 1 ? 1 : 0);
        rt.put("meetingId", l.get("meetingId").getAsString());
        rt.put("totalCount", l.get("totalCount").getAsInt());
        rt.put("currentCount", l.get("currentCount").getAsInt());
        return StubServer.ok(rt);
    }

    /** What the app needs before it opens a live (type 1) or a replay (type 2). */
    private static Object studentInfo(Map<String, String> form, StubServer server) throws Exception {
        JsonObject l = live(server, form.get("liveId"));
        if (l == null)
            return StubServer.refuse("300", "直播不存在");
        JsonObject rt = new JsonObject();
        JsonObject student = withSign(server, student(server, form.get("userId"), l.get("recruitId").getAsString()), form.get("userId"), form.get("liveId"));
        if (student != null)
            rt.add("studentInfo", student);
        rt.add("backVideos", l.has("backVideos") ? l.get("backVideos") : new JsonArray());
        rt.addProperty("advanceJoinTime", "600");
        rt.addProperty("liveBear", "1");
        rt.addProperty("liveType", l.get("liveType").getAsString());
        if (l.has("permissionMge"))
            rt.addProperty("permissionMge", l.get("permissionMge").getAsString());
        rt.addProperty("liveBaerTimeInterval", "0");
        return StubServer.ok(rt);
    }
}
