// Part of the stand-in for the app's servers: the community endpoints (square, small-tree forum, course board,
// chat look-ups, messages, sign-in, votes, calendar) where the reply depends on what was posted.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The upload (addAttachment), addOnlineData and the course board (its topics, "bbsTopics") are answered by
 * Notes. Read-only replies are in seed/community.json. Writes here answer with the new row and keep it, so
 * that the next list shows it: small-tree posts ("smallTreePosts"), their comments
 * ("smallTreeComments", by postId), calendar entries ("calendar"), signs
 * ("signHistory"), class votes ("classVotes") and the mail ("baseMsgs"); lists are the user's.
 */
class Community {

    private static int nextId = 9000;

    static void register(StubServer s) {
        // new rows are numbered past every seed post and comment
        for (String key : new String[]{"smallTreePosts", "smallTreeComments"})
            for (JsonElement e : array(s, key))
                nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsInt());
        s.handle("/appstudent/student/bbs/getListPost", (form, server) -> StubServer.ok(posts(server, form.get("userId"))));
        s.handle("/appstudent/student/bbs/praisePost", (form, server) -> like(server, form, "postId", true));
        s.handle("/appstudent/student/bbs/cancelPraisePost", (form, server) -> like(server, form, "postId", false));
        s.handle("/appstudent/student/bbs/praiseComment", (form, server) -> like(server, form, "commentId", true));
        s.handle("/appstudent/student/bbs/cancelPraiseComment", (form, server) -> like(server, form, "commentId", false));
        // the small-tree's admins ("smallTreeAdmins") pin, ban and delete; a user deletes their own posts
        s.handle("/appstudent/student/bbs/delPost", (form, server) -> {
            JsonObject post = post(server, form.get("postId"));
            if (post == null)
                return StubServer.refuse("300", "帖子不存在");
            if (!admin(server, form.get("userId")) && !post.get("userId").getAsString().equals(form.get("userId")))
                return StubServer.refuse("300", "只能删除自己的帖子");
            remove(server, "smallTreePosts", form.get("postId"));
            return StubServer.ok(true);
        });
        s.handle("/appstudent/student/bbs/topPost", (form, server) -> pin(server, form.get("postId"), true));
        s.handle("/appstudent/student/bbs/cancelTopPost", (form, server) -> pin(server, form.get("postId"), false));
        s.handle("/appstudent/student/bbs/banUserTalking", (form, server) -> {
            if (form.get("banUserId") == null || form.get("days") == null)
                return StubServer.refuse("300", "禁言参数不全");
            synchronized (Community.class) {
                JsonObject ban = new JsonObject();
                ban.addProperty("userId", Integer.valueOf(form.get("banUserId")));
                ban.addProperty("banDay", Integer.valueOf(form.get("days")));
                ban.addProperty("startTime", now());
                array(server, "smallTreeBans").add(ban);
            }
            return StubServer.ok(true);
        });
        s.handle("/appstudent/student/bbs/cancelBanUserTalking", (form, server) -> {
            synchronized (Community.class) {
                JsonArray bans = array(server, "smallTreeBans");
                for (int i = bans.size() - 1; i >= 0; i--)
                    if (bans.get(i).getAsJsonObject().get("userId").getAsString().equals(form.get("banUserId")))
                        bans.remove(i);
            }
            return StubServer.ok(true);
        });
        // the days left of a user's ban in a course ("courseBans": userId, recruitId, banDay, startDays from now), 0 if none
        s.handle("/appstudent/student/bbs/findUserBanTaking", (form, server) -> {
            int left = 0;
            for (JsonElement e : array(server, "courseBans")) {
                JsonObject ban = e.getAsJsonObject();
                if (ban.get("userId").getAsString().equals(form.get("userId")) && ban.get("recruitId").getAsString().equals(form.get("recruitId")))
                    left = Math.max(left, ban.get("banDay").getAsInt() + ban.get("startDays").getAsInt());
            }
            return StubServer.ok(left);
        });
        s.handle("/appstudent/student/bbs/savePost", Community::savePost);
        s.handle("/appstudent/student/bbs/findDailyArticlePage",
                (form, server) -> StubServer.ok(page(articles(server, form.get("userId"), true), form, "page", "pageSize")));
        // a read of a daily article: one more on its readCount
        s.handle("/appstudent/student/bbs/saveDailyArticleRead", (form, server) -> {
            for (JsonElement e : list(server, "dailyArticles", "id", form.get("articleId")))
                e.getAsJsonObject().addProperty("readCount", e.getAsJsonObject().get("readCount").getAsInt() + 1);
            return StubServer.ok(true);
        });
        s.handle("/appstudent/student/bbs/findUnLoadDailyArticlePage",
                (form, server) -> StubServer.ok(page(articles(server, null, false), form, "page", "pageSize")));
        s.handle("/appstudent/student/home/getPostCount", (form, server) -> StubServer.ok(array(server, "smallTreePosts").size()));
        s.handle("/appstudent/student/home/getForumList", Community::forumCourses);
        s.handle("/appstudent/student/bbs/isAdminAndCanSay", (form, server) -> {
            JsonObject rt = new JsonObject();
            rt.addProperty("isAdmin", admin(server, form.get("userId")) ? 1 : 0);
            JsonObject ban = ban(server, form.get("userId"));
            if (ban != null)
                rt.add("canSay", ban);
            return StubServer.ok(rt);
        });
        s.handle("/appstudent/student/bbs/getHotCommentList", (form, server) -> StubServer.ok(liked(hot(server, form.get("postId")), form.get("userId"))));
        s.handle("/appstudent/student/bbs/getPostNewCommentList",
                (form, server) -> StubServer.ok(liked(list(server, "smallTreeComments", "postId", form.get("postId")), form.get("userId"))));
        s.handle("/appstudent/student/bbs/saveFirstComment", Community::saveFirstComment);
        s.handle("/appstudent/student/bbs/saveSecondComment", Community::saveSecondComment);
        s.handle("/appstudent/student/bbs/findMoreSecondComment", Community::moreSecondComments);
        s.handle("/app-web-service/student/message/getStudyMessages", (form, server) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : letters(server, list(server, "studyMessages", "userId", form.get("userId")), form.get("userId")))
                if (e.getAsJsonObject().get("isRead").getAsString().equals(form.get("isRead")))
                    out.add(e);
            return StubServer.ok(out);
        });
        s.handle("/app-web-service/student/message/changeIsRead", (form, server) -> {
            for (JsonElement e : list(server, "studyMessages", "id", form.get("id")))
                e.getAsJsonObject().addProperty("isRead", 1);
            return StubServer.ok(1);
        });
        // the chat account of a user: name "hx" + userId, with the do-not-disturb status set in the chat settings
        s.handle("/app-web-service/appserver/openapi/getUserById", (form, server) -> {
            if (form.get("userId") == null)
                return StubServer.refuse("300", "用户不存在");
            JsonObject rt = new JsonObject();
            rt.addProperty("username", "hx" + form.get("userId"));
            rt.addProperty("password", "hx-" + form.get("userId"));
            java.util.List<Map<String, String>> set = server.posted("/app-web-service/appserver/openapi/updateUserStatus");
            int status = 1;
            for (Map<String, String> f : set)
                if (form.get("userId").equals(f.get("userId")))
                    status = Integer.valueOf(f.get("status"));
            rt.addProperty("status", status);
            return StubServer.ok(rt);
        });
        // a class's teachers ("classTeachers") and its chat group ("hxg" and the class id, one for each class asked)
        s.handle("/app-web-service/appserver/openapi/findTeaInfoByClaId", (form, server) -> {
            JsonObject rt = new JsonObject();
            rt.add("assistants", list(server, "classTeachers", "classId", form.get("claId")));
            return StubServer.ok(rt);
        });
        s.handle("/app-web-service/appserver/chat/getGroupIdByClassId", (form, server) -> {
            JsonArray out = new JsonArray();
            for (String classId : form.getOrDefault("classIds", "").split(",")) {
                JsonObject g = new JsonObject();
                g.addProperty("groupId", "hxg" + classId);
                g.addProperty("classId", classId);
                out.add(g);
            }
            return StubServer.ok(out);
        });
        // a class's students ("classStudents"), those whose name holds stuName when the search sends one
        s.handle("/app-web-service/appserver/openapi/findStuInfoByClaId", (form, server) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : list(server, "classStudents", "classId", form.get("claId")))
                if (form.get("stuName") == null || e.getAsJsonObject().get("realName").getAsString().contains(form.get("stuName")))
                    out.add(e);
            return StubServer.ok(out);
        });
        // the users behind chat names ("hx" + userId); the form keeps only the last userName of the query
        s.handle("/app-web-service/appserver/openapi/getEasemobUsersByUserNames", (form, server) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(server, "classStudents"))
                if (("hx" + e.getAsJsonObject().get("userId").getAsString()).equals(form.get("userName")) && out.size() == 0) {
                    JsonObject u = e.getAsJsonObject().deepCopy();
                    u.addProperty("username", form.get("userName"));
                    out.add(u);
                }
            return StubServer.ok(out);
        });
        // the older notification centre: a user's notifications ("notifications") less those deleted, one page
        s.handle("/app/notification/myNotics.do", Community::notices);
        s.handle("/app/notification/updateDelNotics.do", (form, server) -> {
            if (form.get("ids") == null || form.get("ids").isEmpty())
                return StubServer.refuse("300", "请选择消息");
            return StubServer.ok(form.get("ids").split(",").length);
        });
        // the user's class invitations by recruit (0 open; then 1 agreed, 2 refused: "inviteAnswers")
        s.handle("/onlineSchool/app/findStuInviteStatus", (form, server) -> {
            JsonObject out = new JsonObject();
            for (String r : form.getOrDefault("recruitIds", "").split(","))
                if (!r.isEmpty())
                    out.addProperty(r, inviteState(server, form.get("userId"), r));
            return out;
        });
        // an invitation is answered once, in the notification centre (by recruit) or in the mail (which also sends
        // the letter's uuId); both read that one answer
        s.handle("/onlineSchool/app/updateInviteStatus", Community::answerInvite);
        // a location sign-in made without a position (the device found none) is out of the meeting's range
        // the signs made (answered so by the other endpoints of the path) are kept for the history, each with its
        // task and id, which the meeting lists read back
        s.handleFirst(SIGN, SAVE_SIGN);
        // a user's meetings ("meetingTasks") and older sign-in tasks ("signTasks", the tasks set on the PC site, whose
        // code the scanner signs too: Media): those of the user's classes
        // ("classStudents"), each with the id of the user's sign for it (0: not signed)
        s.handle("/onlineSchool/app/listTeachMeetingStuForApp", (form, server) -> {
            JsonArray res = new JsonArray();
            for (JsonObject t : tasks(server, "meetingTasks", form.get("userId"))) {
                t.addProperty("attId", String.valueOf(signId(server, form.get("userId"), t.get("taskId").getAsString())));
                res.add(t);
            }
            JsonObject out = new JsonObject();
            out.addProperty("curDate", System.currentTimeMillis());
            out.add("res", res);
            return out;
        });
        s.handle("/onlineSchool/app/findTeachTaskAppsOnlineByUserId", (form, server) -> {
            JsonArray rt = new JsonArray();
            for (JsonObject t : tasks(server, "signTasks", form.get("userId"))) {
                t.addProperty("signId", signId(server, form.get("userId"), t.get("taskId").getAsString()));
                rt.add(t);
            }
            return StubServer.ok(rt);
        });
        // mail ("baseMsgs" by userId, and the study messages, which are deleted here by their id): one page of
        // the user's; a message read or deleted stays so
        s.handle("/app-web-service/appserver/base/findBaseMsgs",
                (form, server) -> StubServer.ok(page(letters(server, list(server, "baseMsgs", "userId", form.get("userId")), form.get("userId")), form, "page", "pageSize")));
        // a letter's sender: the user of the posted userId
        s.handle("/app-web-service/appserver/base/findUserInfoById", (form, server) -> {
            JsonObject u = Accounts.user(server, "userId", form.get("userId"));
            if (u == null)
                return StubServer.refuse("300", "用户不存在");
            JsonObject rt = new JsonObject();
            rt.add("id", u.get("userId"));
            rt.add("realName", u.get("realName"));
            rt.add("headPicUrl", u.get("headPic"));
            rt.add("introduction", u.get("introduction"));
            return StubServer.ok(rt);
        });
        s.handle("/app-web-service/appserver/base/changeIsRead", (form, server) -> {
            int changed = 0;
            for (String id : form.getOrDefault("groupIds", "").split(","))
                for (JsonElement e : list(server, "baseMsgs", "groupId", id))
                    if (e.getAsJsonObject().get("isRead").getAsInt() == 1) {
                        e.getAsJsonObject().addProperty("isRead", 0);
                        changed++;
                    }
            return StubServer.ok(changed);
        });
        s.handle("/app-web-service/appserver/base/deleteBaseMsgs", (form, server) -> {
            if (form.get("groupIds") == null || form.get("groupIds").isEmpty())
                return StubServer.refuse("300", "请选择消息");
            for (String id : form.get("groupIds").split(",")) {
                remove(server, "baseMsgs", "groupId", id);
                remove(server, "studyMessages", "id", id);
            }
            return StubServer.ok(form.get("groupIds").split(",").length);
        });
        // notices and messages ("inboxNotices", "inboxMessages"): the user's, one page
        s.handle("/appstudent/student/message/findNotice",
                (form, server) -> StubServer.ok(page(list(server, "inboxNotices", "userId", form.get("userId")), form, "page", "pageSize")));
        s.handle("/appstudent/student/message/findMessage",
                (form, server) -> StubServer.ok(page(list(server, "inboxMessages", "userId", form.get("userId")), form, "page", "pageSize")));
        // reading them: the user's rows there now are read ("read"), which the unread count reads; the seed answers
        s.handle("/appstudent/student/message/updateRedisNoticeUserRead", (form, server) -> markRead(server, "inboxNotices", form.get("userId")));
        s.handle("/appstudent/student/message/updateMessageInfoByUserId", (form, server) -> markRead(server, "inboxMessages", form.get("userId")));
        // a first comment is deleted by its author or an admin, a second one (a reply) likewise
        s.handle("/appstudent/student/bbs/delFirstComment", (form, server) -> {
            for (JsonElement e : array(server, "smallTreeComments")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("id").getAsString().equals(form.get("firstCommentId")))
                    continue;
                if (!admin(server, form.get("userId")) && !c.get("userId").getAsString().equals(form.get("userId")))
                    return StubServer.refuse("300", "只能删除自己的评论");
                remove(server, "smallTreeComments", form.get("firstCommentId"));
                JsonObject post = post(server, c.get("postId").getAsString());
                if (post != null)
                    post.addProperty("commentCount", Math.max(0, post.get("commentCount").getAsInt() - 1));
                return StubServer.ok(true);
            }
            return StubServer.refuse("300", "评论不存在");
        });
        s.handle("/appstudent/student/bbs/delSecondComment", (form, server) -> {
            for (JsonElement e : array(server, "smallTreeComments")) {
                JsonArray replies = e.getAsJsonObject().getAsJsonArray("secondCommentList");
                for (int i = 0; i < replies.size(); i++) {
                    JsonObject r = replies.get(i).getAsJsonObject();
                    if (!r.get("commentId").getAsString().equals(form.get("secondCommentId")))
                        continue;
                    if (!admin(server, form.get("userId")) && !r.get("userId").getAsString().equals(form.get("userId")))
                        return StubServer.refuse("300", "只能删除自己的评论");
                    synchronized (Community.class) {
                        replies.remove(i);
                        e.getAsJsonObject().addProperty("secondCommentCount", replies.size());
                    }
                    return StubServer.ok(true);
                }
            }
            return StubServer.refuse("300", "评论不存在");
        });
        // class votes ("classVotes"): those of the user's classes, and those a teacher creates
        s.handle("/onlineSchool/app/stVoteList", Community::votes);
        s.handle("/onlineSchool/app/stCreateVote", Community::createVote);
        s.handle("/onlineSchool/app/stFindQuestionItem", (form, server) -> {
            JsonObject vote = null;
            for (JsonElement e : list(server, "classVotes", "id", form.get("voteId")))
                vote = e.getAsJsonObject();
            JsonObject result = new JsonObject();
            JsonArray items = new JsonArray();
            if (vote != null)
                for (JsonElement q : vote.getAsJsonArray("questions")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", q.getAsString());
                    item.addProperty("stVoteId", form.get("voteId"));
                    items.add(item);
                }
            result.addProperty("totalCount", vote == null ? "0" : String.valueOf(students(server, vote.getAsJsonArray("classIds"))));
            result.add("questionItem", items);
            JsonObject out = new JsonObject();
            out.add("result", result);
            return out;
        });
        // a user's signs, newest first, a page at a time (pageNo from 0); with a course (its task's, "signTasks") or times
        // (beginTime to endTime) sent, only those of that course and signed within them
        s.handle("/onlineSchool/userSignApp/findStuSignHistory", (form, server) -> {
            JsonArray mine = new JsonArray(), page = new JsonArray();
            for (JsonElement e : list(server, "signHistory", "userId", form.get("userId"))) {
                JsonObject row = e.getAsJsonObject();
                String time = row.get("signTime").getAsString(), task = row.has("taskId") ? row.get("taskId").getAsString() : null;
                boolean ofCourse = form.get("courseId") == null;
                for (JsonElement t : list(server, "signTasks", "taskId", task))
                    ofCourse |= t.getAsJsonObject().get("courseId").getAsString().equals(form.get("courseId"));
                if (ofCourse && (form.get("beginTime") == null || time.compareTo(form.get("beginTime")) >= 0)
                        && (form.get("endTime") == null || time.compareTo(form.get("endTime")) <= 0))
                    mine.add(row);
            }
            int pageNo = Integer.parseInt(form.getOrDefault("pageNo", "0")), pageSize = Integer.parseInt(form.getOrDefault("pageSize", "20"));
            for (int i = pageNo * pageSize; i < mine.size() && i < (pageNo + 1) * pageSize; i++)
                page.add(mine.get(i));
            return StubServer.ok(page);
        });
        // the classes of a school ("schoolClasses"); a school with none listed has none
        s.handle("/onlineSchool/app/findClassListBySchoolId", (form, server) -> {
            JsonElement classes = server.data("schoolClasses").getAsJsonObject().get(form.getOrDefault("idsStr", ""));
            JsonObject out = new JsonObject();
            out.add("classList", classes == null ? new JsonArray() : classes);
            return out;
        });
        // a vote question's options and tally ("voteQuestions"), with the answers sent since and the user's own
        s.handle("/onlineSchool/app/stFindQuestionTotalResult", Community::voteResult);
        // the answers sent to a vote question (a class vote's or a live's), a voter's last, each with the voter's name and class in the recruit
        s.handle("/onlineSchool/app/findAnswerInfo", Community::voteAnswers);
        s.handle("/onlineSchool/app/queryCalendar", Community::queryCalendar);
        s.handle("/onlineSchool/app/addCalendar", (form, server) -> saveCalendar(form, server, null));
        s.handle("/onlineSchool/app/updateCalendar", (form, server) -> saveCalendar(form, server, form.get("id")));
        s.handle("/onlineSchool/app/deleteCalendar", (form, server) -> {
            remove(server, "calendar", form.get("id"));
            return StubServer.ok(1);
        });
    }

    static synchronized JsonArray array(StubServer server, String key) {
        JsonElement e = server.data(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The rows of a seed list, newest first, those whose field equals value when a field is given. */
    static JsonArray list(StubServer server, String key, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(server, key))
            if (field == null || (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)))
                out.add(e);
        return out;
    }

    /** Marks the user's rows of an inbox list read; null, so that the seed answers. */
    private static synchronized Object markRead(StubServer server, String key, String userId) {
        for (JsonElement e : list(server, key, "userId", userId))
            e.getAsJsonObject().addProperty("read", true);
        return null;
    }

    /** Puts a new row first in a seed list (created empty when the seed has none). */
    static synchronized void add(StubServer server, String key, JsonObject row) {
        JsonArray rows = array(server, key), old = rows.deepCopy();
        while (rows.size() > 0)
            rows.remove(0);
        rows.add(row);
        rows.addAll(old);
    }

    /**
     * The square's courses of a user: the one record of the courses they study and studied (Homework.studied),
     * as MyCourse rows (studyList and endList, with the progress the learning records give and the count of
     * the course board's posts), a page of those studied as the rows, and the small-tree post count.
     */
    private static Object forumCourses(Map<String, String> form, StubServer server) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject rt = new JsonObject();
        for (String[] key : new String[][]{{"studyList", "studyCourses"}, {"endList", "endCourses"}}) {
            JsonArray out = new JsonArray();
            for (JsonElement e : Homework.studied(server, key[1], form.get("userId"))) {
                JsonObject course = e.getAsJsonObject(), c = new JsonObject();
                for (String k : new String[]{"recruitId", "courseId", "classId", "className", "courseName", "schoolName", "courseImg", "planProgress"})
                    if (course.has(k))
                        c.addProperty(k, course.get(k).getAsString());
                c.addProperty("courseStartTime", time.format(new Date(System.currentTimeMillis() + (long) (course.get("startDays").getAsDouble() * 86400000L))));
                c.addProperty("courseEndTime", time.format(new Date(System.currentTimeMillis() + (long) (course.get("endDays").getAsDouble() * 86400000L))));
                Double progress = Homework.progress(server, course.get("recruitId").getAsString(), form.get("userId"));
                c.addProperty("actualProgress", (progress == null ? 0 : Math.round(progress)) + "%");
                c.addProperty("bbsCount", Notes.bbsCount(server, course.get("recruitId").getAsString()));
                out.add(c);
            }
            rt.add(key[0], out);
        }
        JsonArray studied = rt.getAsJsonArray("studyList"), page = new JsonArray();
        int index = Integer.parseInt(form.getOrDefault("page", "1")), size = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        for (int i = (index - 1) * size; i < studied.size() && i < index * size; i++)
            page.add(studied.get(i));
        rt.add("bbsList", page);
        rt.addProperty("postCount", array(server, "smallTreePosts").size());
        JsonObject reply = StubServer.ok(rt);
        reply.addProperty("currentTime", System.currentTimeMillis());
        return reply;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject author(StubServer server, Map<String, String> form, JsonObject row) {
        JsonObject u = Accounts.user(server, "userId", form.get("userId"));
        row.addProperty("userId", Integer.valueOf(form.get("userId")));
        row.addProperty("userName", u == null ? "" : u.get("realName").getAsString());
        row.addProperty("avatar", u == null ? "" : u.get("headPic").getAsString());
        if (form.get("schoolId") != null)
            row.addProperty("schoolId", Integer.valueOf(form.get("schoolId")));
        if (u != null && u.has("school"))
            row.addProperty("schoolName", u.getAsJsonObject("school").get("name").getAsString());
        row.addProperty("createTime", now());
        row.addProperty("praiseCount", 0);
        row.addProperty("ifPraise", false);
        return row;
    }

    private static Object savePost(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "请先登录");
        if (ban(server, form.get("userId")) != null)
            return StubServer.refuse("300", "你已被禁言，暂时不能发帖");
        JsonObject post = author(server, form, new JsonObject());
        post.addProperty("id", ++nextId);
        post.addProperty("content", form.get("content") == null ? "" : form.get("content"));
        post.addProperty("commentCount", 0);
        post.addProperty("ifTop", false);
        JsonArray data = new JsonArray();
        if (form.get("listDataJsonStr") != null)
            for (JsonElement d : JsonParser.parseString(form.get("listDataJsonStr")).getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("postId", nextId);
                o.addProperty("dataId", Integer.valueOf(d.getAsJsonObject().get("dataId").getAsString()));
                o.addProperty("url", d.getAsJsonObject().get("url").getAsString());
                data.add(o);
            }
        post.add("listData", data);
        add(server, "smallTreePosts", post);
        return StubServer.ok(post);
    }

    /** The small-tree posts, pinned first, each with its author's ban state and whether the user likes it. */
    private static JsonArray posts(StubServer server, String userId) {
        JsonArray top = new JsonArray(), rest = new JsonArray();
        for (JsonElement e : array(server, "smallTreePosts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("banTalkingStatu", ban(server, p.get("userId").getAsString()) != null);
            p.addProperty("ifPraise", likes.contains(userId + "/" + p.get("id").getAsString()));
            (p.has("ifTop") && p.get("ifTop").getAsBoolean() ? top : rest).add(p);
        }
        top.addAll(rest);
        return top;
    }

    /** "userId/id" of the small-tree likes given, of posts and of comments (they share the numbering). */
    private static final java.util.Set<String> likes = new java.util.HashSet<>();

    /**
     * A like of a small-tree post (field postId) or comment (commentId: a comment's id or a reply's commentId), or
     * its withdrawal: kept per user, and counted on the post or comment.
     */
    private static synchronized Object like(StubServer server, Map<String, String> form, String field, boolean like) {
        JsonObject row = field.equals("postId") ? post(server, form.get(field)) : comment(server, form.get(field));
        if (row == null)
            return StubServer.refuse("300", field.equals("postId") ? "帖子不存在" : "评论不存在");
        String key = form.get("userId") + "/" + form.get(field);
        if (like ? likes.add(key) : likes.remove(key))
            row.addProperty("praiseCount", row.get("praiseCount").getAsInt() + (like ? 1 : -1));
        return StubServer.ok(true);
    }

    /** A small-tree comment by its id, or a reply to one by its commentId. */
    private static JsonObject comment(StubServer server, String id) {
        for (JsonElement e : array(server, "smallTreeComments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
                return e.getAsJsonObject();
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("secondCommentList"))
                if (r.getAsJsonObject().get("commentId").getAsString().equals(id))
                    return r.getAsJsonObject();
        }
        return null;
    }

    /**
     * Copies of comments or replies, each with whether the user likes it (ifPraise); a comment with its first three
     * replies (newest first) and the count of all it has (secondCommentCount), from which the post page links the rest.
     */
    private static JsonArray liked(JsonArray comments, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("ifPraise", likes.contains(userId + "/" + c.get(c.has("id") ? "id" : "commentId").getAsString()));
            if (c.has("secondCommentList")) {
                JsonArray replies = c.getAsJsonArray("secondCommentList"), first = new JsonArray();
                for (int i = 0; i < replies.size() && i < 3; i++)
                    first.add(replies.get(i));
                c.addProperty("secondCommentCount", replies.size());
                c.add("secondCommentList", liked(first, userId));
            }
            out.add(c);
        }
        return out;
    }

    private static JsonObject post(StubServer server, String id) {
        for (JsonElement e : array(server, "smallTreePosts"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
                return e.getAsJsonObject();
        return null;
    }

    private static Object pin(StubServer server, String postId, boolean top) {
        JsonObject post = post(server, postId);
        if (post == null)
            return StubServer.refuse("300", "帖子不存在");
        post.addProperty("ifTop", top);
        return StubServer.ok(true);
    }

    static boolean admin(StubServer server, String userId) {
        for (JsonElement e : array(server, "smallTreeAdmins"))
            if (e.getAsString().equals(userId))
                return true;
        return false;
    }

    private static Object voteResult(Map<String, String> form, StubServer server) {
        JsonElement all = server.data("voteQuestions");
        if (all == null || !all.getAsJsonObject().has(form.getOrDefault("questionId", "")))
            return StubServer.refuse("300", "问题不存在");
        JsonObject q = all.getAsJsonObject().getAsJsonObject(form.get("questionId")).deepCopy();
        JsonObject tally = q.getAsJsonObject("answerMaps");
        JsonArray mine = new JsonArray();
        for (Map<String, String> f : server.posted("/onlineSchool/app/stSaveVoteAnswer")) {
            boolean voted = false;
            for (JsonElement e : JsonParser.parseString(f.getOrDefault("jsonPath", "[]")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (!form.get("questionId").equals(a.get("stVoteQuestionId").getAsString()))
                    continue;
                voted = true;
                String letter = letter(a);
                tally.addProperty(letter, (tally.has(letter) ? tally.get(letter).getAsInt() : 0) + 1);
                if (f.get("userId") != null && f.get("userId").equals(form.get("userId"))) {
                    JsonObject answer = a.deepCopy();
                    answer.addProperty("order", letter);
                    answer.addProperty("userId", f.get("userId"));
                    mine.add(answer);
                }
            }
            if (voted)
                q.addProperty("voteUserCount", q.get("voteUserCount").getAsInt() + 1);
        }
        q.add("userAnswer", mine);
        JsonObject out = new JsonObject();
        out.add("result", q);
        return out;
    }

    /** The answers to a question: a class vote's (stSaveVoteAnswer) and a live vote's (saveSurveyAnswer, its options lettered in order). */
    private static Object voteAnswers(Map<String, String> form, StubServer server) {
        java.util.List<String[]> answers = new java.util.ArrayList<>();   // the voter, the letters
        for (Map<String, String> f : server.posted("/onlineSchool/app/stSaveVoteAnswer")) {
            java.util.List<String> letters = new java.util.ArrayList<>();
            for (JsonElement e : JsonParser.parseString(f.getOrDefault("jsonPath", "[]")).getAsJsonArray())
                if (e.getAsJsonObject().get("stVoteQuestionId").getAsString().equals(form.get("probleId")))
                    letters.add(letter(e.getAsJsonObject()));
            answers.add(new String[]{f.get("userId"), String.join(",", letters)});
        }
        Map<String, String> lettered = new java.util.HashMap<>();   // a live vote's options by id, lettered in order
        String survey = null;                                        // and the live vote that asks the question
        for (JsonElement v : array(server, "liveVotes"))
            for (JsonElement p : v.getAsJsonObject().getAsJsonArray("problems"))
                if (p.getAsJsonObject().get("id").getAsString().equals(form.get("probleId"))) {
                    survey = v.getAsJsonObject().get("teachSurveyid").getAsString();
                    JsonArray options = p.getAsJsonObject().getAsJsonArray("options");
                    for (int i = 0; i < options.size(); i++)
                        lettered.put(options.get(i).getAsJsonObject().get("optionId").getAsString(), String.valueOf((char) ('A' + i)));
                }
        for (String[] a : survey == null ? new java.util.ArrayList<String[]>() : Lives.answers(server, survey, null))
            if (a[0].equals(form.get("probleId"))) {
                java.util.List<String> letters = new java.util.ArrayList<>();
                for (String option : a[1].split(","))
                    if (lettered.containsKey(option))
                        letters.add(lettered.get(option));
                answers.add(new String[]{a[2], String.join(",", letters)});
            }
        Map<String, JsonObject> voters = new java.util.LinkedHashMap<>();
        for (String[] a : answers) {
            JsonObject u = Accounts.user(server, "userId", a[0]), row = new JsonObject();
            if (a[1].isEmpty() || u == null)
                continue;
            row.addProperty("answer", a[1]);
            row.add("userName", u.get("realName"));
            for (JsonElement c : Homework.studied(server, "studyCourses", a[0]))
                if (c.getAsJsonObject().get("recruitId").getAsString().equals(form.get("recruitId")))
                    row.add("className", c.getAsJsonObject().get("className"));
            voters.put(a[0], row);
        }
        JsonArray rows = new JsonArray();
        voters.values().forEach(rows::add);
        JsonObject out = new JsonObject();
        out.add("answerInfo", rows);
        return out;
    }

    /** A vote answer's option, lettered by its order: 1 is A. */
    private static String letter(JsonObject answer) {
        return String.valueOf((char) ('A' + Integer.parseInt(answer.get("order").getAsString()) - 1));
    }

    /** The small-tree ban of a user ("smallTreeBans": userId, banDay -1 for ever or 7, startTime), or null. */
    static JsonObject ban(StubServer server, String userId) {
        for (JsonElement e : array(server, "smallTreeBans"))
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId))
                return e.getAsJsonObject();
        return null;
    }

    /** The comments of a post with at least one like, most liked first. */
    private static JsonArray hot(StubServer server, String postId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(server, "smallTreeComments", "postId", postId))
            if (e.getAsJsonObject().get("praiseCount").getAsInt() > 0)
                out.add(e);
        return out;
    }

    private static Object saveFirstComment(Map<String, String> form, StubServer server) {
        JsonObject c = author(server, form, new JsonObject());
        c.addProperty("id", ++nextId);
        c.addProperty("postId", Integer.valueOf(form.get("postId")));
        c.addProperty("content", form.get("content"));
        c.addProperty("secondCommentCount", 0);
        c.add("secondCommentList", new JsonArray());
        add(server, "smallTreeComments", c);
        JsonObject post = post(server, form.get("postId"));
        if (post != null)
            post.addProperty("commentCount", post.get("commentCount").getAsInt() + 1);
        return StubServer.ok(c);
    }

    private static Object saveSecondComment(Map<String, String> form, StubServer server) {
        JsonObject c = author(server, form, new JsonObject());
        c.addProperty("commentId", ++nextId);
        c.addProperty("postId", Integer.valueOf(form.get("postId")));
        c.addProperty("parentId", Integer.valueOf(form.get("parentId")));
        c.addProperty("content", form.get("content"));
        if (form.get("toUserId") != null) {
            c.addProperty("toUserId", Integer.valueOf(form.get("toUserId")));
            JsonObject to = Accounts.user(server, "userId", form.get("toUserId"));
            c.addProperty("toUserName", to == null ? "" : to.get("realName").getAsString());
        }
        for (JsonElement e : array(server, "smallTreeComments")) {
            JsonObject first = e.getAsJsonObject();
            if (first.get("id").getAsString().equals(form.get("parentId"))) {
                JsonArray replies = new JsonArray();    // newest first, as the app adds its own
                replies.add(c);
                replies.addAll(first.getAsJsonArray("secondCommentList"));
                first.add("secondCommentList", replies);
                first.addProperty("secondCommentCount", first.get("secondCommentCount").getAsInt() + 1);
            }
        }
        return StubServer.ok(c);
    }

    private static Object moreSecondComments(Map<String, String> form, StubServer server) {
        for (JsonElement e : array(server, "smallTreeComments"))
            if (e.getAsJsonObject().get("id").getAsString().equals(form.get("commentId")))
                return StubServer.ok(page(liked(e.getAsJsonObject().getAsJsonArray("secondCommentList"), form.get("userId")), form, "page", "pageSize"));
        return StubServer.ok(new JsonArray());
    }

    static synchronized void remove(StubServer server, String key, String id) {
        remove(server, key, "id", id);
    }

    /** Removes the rows of a seed list whose field equals value. */
    static synchronized void remove(StubServer server, String key, String field, String value) {
        JsonArray rows = array(server, key);
        for (int i = rows.size() - 1; i >= 0; i--)
            if (rows.get(i).getAsJsonObject().has(field) && rows.get(i).getAsJsonObject().get(field).getAsString().equals(value))
                rows.remove(i);
    }

    /** One page of rows; the page (from 1) and its size are read from the form's keys. */
    /**
     * The daily articles ("dailyArticles", likeCount: the likes before the run), each with the users who liked it
     * since (saveDailyArticleLike, once a user) counted, and whether this user did; logged in, each as
     * {isDailyArticleLike, articleDailyDto}.
     */
    private static JsonArray articles(StubServer server, String userId, boolean entries) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(server, "dailyArticles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            java.util.Set<String> likers = new java.util.HashSet<>();
            for (Map<String, String> f : server.posted("/appstudent/student/bbs/saveDailyArticleLike"))
                if (a.get("id").getAsString().equals(f.get("articleId")) && f.get("userId") != null)
                    likers.add(f.get("userId"));
            a.addProperty("likeCount", a.get("likeCount").getAsInt() + likers.size());
            a.addProperty("isDailyArticleLike", likers.contains(userId));
            JsonObject entry = new JsonObject();
            entry.add("isDailyArticleLike", a.get("isDailyArticleLike"));
            entry.add("articleDailyDto", a);
            out.add(entries ? entry : a);
        }
        return out;
    }

    static JsonArray page(JsonArray rows, Map<String, String> form, String pageKey, String sizeKey) {
        int page = Integer.parseInt(form.getOrDefault(pageKey, "1")), size = Integer.parseInt(form.getOrDefault(sizeKey, "20"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++)
            out.add(rows.get(i));
        return out;
    }

    static final String SIGN = "/onlineSchool/userSignApp/saveOrUpdateSign";

    /**
     * A sign-in: refused here when made by location without a position; else the other endpoints of the path
     * answer, and a sign they accept is kept (signHistory) with its task and a new id.
     */
    static final StubServer.Endpoint SAVE_SIGN = (form, server) -> {
        if ("1".equals(form.get("signType")) && "0".equals(form.get("gpsJd")) && "0".equals(form.get("gpsWd")))
            return StubServer.refuse("300", "不在签到范围内");
        StubServer.Endpoint rest = server.others(SIGN, Community.SAVE_SIGN);
        Object reply = rest == null ? null : rest.answer(form, server);
        if (reply instanceof JsonObject && "200".equals(((JsonObject) reply).get("status").getAsString())
                && form.get("taskId") != null && form.get("userId") != null) {
            JsonObject row = new JsonObject();
            row.addProperty("id", ++nextId);
            row.addProperty("taskId", form.get("taskId"));
            row.addProperty("userId", form.get("userId"));
            row.addProperty("signTime", now());
            row.addProperty("signPhoto", form.getOrDefault("scenePhotos", ""));
            row.addProperty("gpsWd", form.getOrDefault("gpsWd", ""));
            row.addProperty("gpsJd", form.getOrDefault("gpsJd", ""));
            row.addProperty("signAddr", form.getOrDefault("sceneAddress", ""));
            row.addProperty("courseName", form.getOrDefault("courseName", ""));
            add(server, "signHistory", row);
        }
        return reply;
    };

    /** The id of the user's latest sign for a task, or 0. */
    private static int signId(StubServer server, String userId, String taskId) {
        for (JsonElement e : list(server, "signHistory", "userId", userId))
            if (e.getAsJsonObject().has("taskId") && e.getAsJsonObject().get("taskId").getAsString().equals(taskId))
                return e.getAsJsonObject().get("id").getAsInt();
        return 0;
    }

    /** The ids of the classes a user is in ("classStudents"). */
    static java.util.Set<String> classes(StubServer server, String userId) {
        java.util.Set<String> out = new java.util.HashSet<>();
        for (JsonElement e : list(server, "classStudents", "userId", userId))
            out.add(e.getAsJsonObject().get("classId").getAsString());
        return out;
    }

    /** The students of the given classes. */
    private static int students(StubServer server, JsonArray classIds) {
        int n = 0;
        for (JsonElement c : classIds)
            n += list(server, "classStudents", "classId", c.getAsString()).size();
        return n;
    }

    /** Copies of the tasks of a seed list that belong to the user's classes. */
    private static java.util.List<JsonObject> tasks(StubServer server, String key, String userId) {
        java.util.Set<String> mine = classes(server, userId);
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : array(server, key))
            if (mine.contains(e.getAsJsonObject().get("classId").getAsString()))
                out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /**
     * The answer (result 1 agree, 2 refuse) to the user's invitation to a recruit, sent from a notice (-110) or a
     * letter (its uuId): kept once ("inviteAnswers"); {recruitId: 1} when kept, 0 when already answered.
     */
    private static synchronized Object answerInvite(Map<String, String> form, StubServer server) {
        String userId = form.get("userId"), recruitId = form.get("recruitId"), uuId = form.get("uuId");
        boolean invited = false;
        for (String key : new String[]{"baseMsgs", "studyMessages"})
            for (JsonElement e : list(server, key, "userId", userId)) {
                JsonObject param = invitation(e.getAsJsonObject());
                invited |= param != null && param.get("recruitId").getAsString().equals(recruitId)
                        && (uuId == null || uuId.equals(param.get("uuId").getAsString()));
            }
        for (JsonElement e : list(server, "notifications", "receiverId", userId)) {
            String[] s = e.getAsJsonObject().get("message").getAsString().split("@T@");
            invited |= uuId == null && e.getAsJsonObject().get("type").getAsInt() == -110 && s.length > 1 && s[1].equals(recruitId);
        }
        if (!invited || form.get("result") == null)
            return StubServer.refuse("300", "邀请不存在");
        boolean open = inviteState(server, userId, recruitId) == 0;
        JsonObject out = new JsonObject();
        out.addProperty(recruitId, open ? 1 : 0);
        if (open) {
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", userId);
            answer.addProperty("recruitId", recruitId);
            answer.addProperty("result", Integer.valueOf(form.get("result")));
            add(server, "inviteAnswers", answer);
        }
        return out;
    }

    /** The param of a letter that invites to a class (it has a uuId and a recruitId), else null. */
    private static JsonObject invitation(JsonObject m) {
        if (!m.has("param") || m.get("param").getAsString().isEmpty())
            return null;
        JsonObject param = JsonParser.parseString(m.get("param").getAsString()).getAsJsonObject();
        return param.has("uuId") && param.has("recruitId") ? param : null;
    }

    /** Copies of the user's letters, an invitation's with the user's answer to it as its status (none while open). */
    private static JsonArray letters(StubServer server, JsonArray messages, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject().deepCopy(), param = invitation(m);
            if (param != null) {
                int state = inviteState(server, userId, param.get("recruitId").getAsString());
                param.remove("status");
                if (state != 0)
                    param.addProperty("status", state == 1 ? "已同意" : "已拒绝");
                m.addProperty("param", param.toString());
            }
            out.add(m);
        }
        return out;
    }

    /** The votes of the user's classes, as a student (roleflag 1) or a teacher (2), with isVote 1 once the user has answered. */
    private static Object votes(Map<String, String> form, StubServer server) {
        java.util.List<String> taught = java.util.Arrays.asList(form.getOrDefault("teaClassIds", "").split(",")),
                studied = java.util.Arrays.asList(form.getOrDefault("stuClassIds", "").split(","));
        JsonArray mine = new JsonArray();
        for (JsonElement e : array(server, "classVotes")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            String role = null;
            for (JsonElement c : v.getAsJsonArray("classIds"))
                role = taught.contains(c.getAsString()) ? "2" : role == null && studied.contains(c.getAsString()) ? "1" : role;
            if (role == null)
                continue;
            v.addProperty("roleflag", role);
            v.addProperty("isVote", answered(server, v.getAsJsonArray("questions"), form.get("userId")) ? "1" : "0");
            mine.add(v);
        }
        int size = Integer.parseInt(form.getOrDefault("pagesize", "20"));
        JsonObject result = new JsonObject();
        result.addProperty("totlePage", Math.max(1, (mine.size() + size - 1) / size));
        result.add("list", page(mine, form, "curPage", "pagesize"));
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    /** Whether the user has sent an answer to one of the questions. */
    private static boolean answered(StubServer server, JsonArray questions, String userId) {
        for (Map<String, String> f : server.posted("/onlineSchool/app/stSaveVoteAnswer"))
            if (f.get("userId") != null && f.get("userId").equals(userId))
                for (JsonElement a : JsonParser.parseString(f.getOrDefault("jsonPath", "[]")).getAsJsonArray())
                    if (questions.contains(a.getAsJsonObject().get("stVoteQuestionId")))
                        return true;
        return false;
    }

    /**
     * A vote a teacher starts for the classes picked: questionIndex questions of optionIndex options each (lettered
     * by their order), open at once; it is listed for those classes and its questions are answered and tallied
     * as the seed's ("voteQuestions").
     */
    private static synchronized Object createVote(Map<String, String> form, StubServer server) {
        if (form.get("classIds") == null || form.get("classIds").isEmpty() || form.get("recruitId") == null)
            return StubServer.refuse("300", "请选择招生和班级");
        int id = 0;
        for (JsonElement e : array(server, "classVotes"))
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        String voteId = String.valueOf(id + 1);
        JsonArray classIds = new JsonArray(), questions = new JsonArray();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String c : form.get("classIds").split(",")) {
            classIds.add(c);
            for (JsonElement t : array(server, "teachCourses"))       // the classes of the recruit picked
                if (t.getAsJsonObject().get("recruitId").getAsString().equals(form.get("recruitId")))
                    for (JsonElement k : t.getAsJsonObject().getAsJsonArray("classes"))
                        if (k.getAsJsonObject().get("classId").getAsString().equals(c))
                            names.add(k.getAsJsonObject().get("className").getAsString());
        }
        JsonObject all = server.data("voteQuestions").getAsJsonObject();
        for (int q = 0; q < Integer.parseInt(form.getOrDefault("questionIndex", "1")); q++) {
            String questionId = voteId + "0" + (q + 1);
            JsonObject question = new JsonObject();
            question.addProperty("voteUserCount", 0);
            question.add("answerMaps", new JsonObject());
            JsonArray options = new JsonArray();
            for (int o = 0; o < Integer.parseInt(form.getOrDefault("optionIndex", "2")); o++) {
                JsonObject option = new JsonObject();
                option.addProperty("id", questionId + "0" + (o + 1));
                option.addProperty("order", String.valueOf(o + 1));
                option.addProperty("stVoteQuestionId", questionId);
                options.add(option);
            }
            question.add("stVoteOptionDtos", options);
            all.add(questionId, question);
            questions.add(questionId);
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("id", voteId);
        vote.addProperty("voteName", form.getOrDefault("recruitName", ""));
        vote.addProperty("status", "1");
        vote.addProperty("isMultiple", form.getOrDefault("isMutile", "0"));
        vote.addProperty("className", String.join(",", names));
        vote.addProperty("recruitName", form.getOrDefault("recruitName", ""));
        vote.addProperty("recruitId", form.get("recruitId"));
        vote.addProperty("classSize", String.valueOf(classIds.size()));
        vote.addProperty("startTimeStr", now().substring(0, 16));
        vote.addProperty("optionNumber", Integer.parseInt(form.getOrDefault("optionIndex", "2")));
        vote.addProperty("maxOption", Integer.parseInt(form.getOrDefault("maxOption", "1")));
        vote.addProperty("userId", form.get("userId"));
        vote.add("classIds", classIds);
        vote.add("questions", questions);
        add(server, "classVotes", vote);
        JsonObject result = new JsonObject();
        result.addProperty("state", true);
        result.addProperty("voteId", voteId);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    /** The user's entries from startTime to endTime (yyyy-MM-dd), by day; every day of the range has a list. */
    private static Object queryCalendar(Map<String, String> form, StubServer server) throws Exception {
        JsonObject days = new JsonObject();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.setTime(f.parse(form.get("startTime")));
        if (form.get("recruitId") != null)
            return StubServer.ok(courseCalendar(server, form.get("recruitId"), d, form.get("endTime")));
        for (int i = 0; i < 62 && f.format(d.getTime()).compareTo(form.get("endTime")) <= 0; i++) {
            days.add(f.format(d.getTime()), new JsonArray());
            d.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        for (JsonElement e : array(server, "calendar")) {
            JsonObject c = e.getAsJsonObject();
            String day = c.get("calendarDate").getAsString().substring(0, 10);
            if (!c.get("usersId").getAsString().equals(form.get("usersId"))
                    || day.compareTo(form.get("startTime")) < 0 || day.compareTo(form.get("endTime")) > 0)
                continue;
            days.getAsJsonArray(day).add(c);
        }
        return StubServer.ok(days);
    }

    /**
     * A course's calendar from the day d to endTime: its weekly items ("courseSchedule": recruitId, weekday as
     * Calendar.DAY_OF_WEEK, time HH:mm), by day; only days with items.
     */
    private static JsonObject courseCalendar(StubServer server, String recruitId, java.util.Calendar d, String endTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject days = new JsonObject();
        for (int i = 0; i < 400 && f.format(d.getTime()).compareTo(endTime) <= 0; i++, d.add(java.util.Calendar.DAY_OF_MONTH, 1))
            for (JsonElement e : list(server, "courseSchedule", "recruitId", recruitId)) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("weekday").getAsInt() != d.get(java.util.Calendar.DAY_OF_WEEK))
                    continue;
                String day = f.format(d.getTime());
                JsonObject c = new JsonObject();
                c.addProperty("content", s.get("content").getAsString());
                c.addProperty("calendarDate", day + "T" + s.get("time").getAsString() + ":00");
                c.addProperty("isTimeLimit", 1);
                c.addProperty("repeatType", 2);
                c.addProperty("isImportant", s.get("isImportant").getAsInt());
                c.addProperty("taskType", "0");
                if (!days.has(day))
                    days.add(day, new JsonArray());
                days.getAsJsonArray(day).add(c);
            }
        return days;
    }

    /** A new entry (id null) or a change of one; dates come as "yyyy-MM-dd HH:mm" and go back as "yyyy-MM-ddTHH:mm:ss". */
    private static Object saveCalendar(Map<String, String> form, StubServer server, String id) {
        if (form.get("content") == null || form.get("calendarDate") == null)
            return StubServer.refuse("300", "日程内容不能为空");
        if (id != null)
            remove(server, "calendar", id);
        JsonObject c = new JsonObject();
        c.addProperty("id", id != null ? id : String.valueOf(++nextId));
        c.addProperty("usersId", form.get("usersId"));
        c.addProperty("content", form.get("content"));
        c.addProperty("calendarDate", form.get("calendarDate").replace(' ', 'T') + ":00");
        c.addProperty("isTimeLimit", Integer.valueOf(form.get("isTimeLimit")));
        c.addProperty("repeatType", Integer.valueOf(form.get("repeatType")));
        c.addProperty("isImportant", Integer.valueOf(form.get("isImportant")));
        c.addProperty("taskType", "1");
        add(server, "calendar", c);
        return StubServer.ok(1);
    }
    /** The state of the user's invitation to a recruit: the user's answer ("inviteAnswers"), else 0 (open). */
    private static int inviteState(StubServer server, String userId, String recruitId) {
        for (JsonElement e : list(server, "inviteAnswers", "userId", userId))
            if (e.getAsJsonObject().get("recruitId").getAsString().equals(recruitId))
                return e.getAsJsonObject().get("result").getAsInt();
        return 0;
    }

    private static Object notices(Map<String, String> form, StubServer server) {
        java.util.Set<String> deleted = new java.util.HashSet<>();
        for (Map<String, String> f : server.posted("/app/notification/updateDelNotics.do"))
            if (f.get("ids") != null)
                deleted.addAll(java.util.Arrays.asList(f.get("ids").split(",")));
        JsonArray mine = new JsonArray();
        for (JsonElement e : list(server, "notifications", "receiverId", form.get("userId")))
            if (!deleted.contains(e.getAsJsonObject().get("id").getAsString()))
                mine.add(e);
        int pageNo = Integer.parseInt(form.getOrDefault("pageNo", "1")), pageSize = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < mine.size() && i < pageNo * pageSize; i++)
            page.add(mine.get(i));
        JsonObject pager = new JsonObject();
        pager.addProperty("page", pageNo);
        pager.addProperty("pageSize", pageSize);
        pager.addProperty("totalCount", mine.size());
        JsonObject rt = new JsonObject();
        rt.add("notificationDtos", page);
        rt.add("pagerDto", pager);
        return StubServer.ok(rt);
    }
}
