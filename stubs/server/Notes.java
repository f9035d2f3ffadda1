// Part of the stand-in for the app's servers: notes (course notes, comments, praise, ranking, sharing),
// the attachments they carry and the file upload.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Seed data: "noteCourses" (the courses of the note picker), "noteChapters" (courseId -> the chapter
 * tree of that course), "notes" (each with its notebook noteId, owner and lesson), "noteComments", "noteShare"
 * (notebook id -> share flag). A user's notebook id is 500000 + userId's last digits,
 * so that each user reads his own notes. Writes change the lists kept here, so a later read shows them.
 */
class Notes {

    private static final String NOTE = "/onlineSchool/app/noteApp/";
    private static final AtomicInteger ids = new AtomicInteger(8000);

    private static final List<JsonObject> notes = new ArrayList<>();
    private static final List<JsonObject> comments = new ArrayList<>();
    private static final Map<String, Integer> share = new LinkedHashMap<>();
    /** "userId/noteContentId" of praises and of collections. */
    private static final Set<String> praised = new HashSet<>(), collected = new HashSet<>();
    /** addOnlineData: id -> the attachment posted. */
    static final Map<String, Map<String, String>> data = new LinkedHashMap<>();

    static void register(StubServer s) {
        for (JsonElement e : s.data("notes").getAsJsonArray())
            notes.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : s.data("noteComments").getAsJsonArray())
            comments.add(e.getAsJsonObject().deepCopy());
        for (Map.Entry<String, JsonElement> e : s.data("noteShare").getAsJsonObject().entrySet())
            share.put(e.getKey(), e.getValue().getAsInt());

        forum(s);
        notebooks(s);
        notices(s);
        tools(s);
        // the note courses of the user's classes ("classStudents"), then the other courses the user studies
        s.handle("/appstudent/student/home/getOwnAllCourses", (form, server) -> {
            JsonArray mine = server.data("noteCourses").getAsJsonArray().deepCopy();
            Set<String> classes = Community.classes(server, form.get("userId"));
            mine.asList().removeIf(c -> !classes.contains(c.getAsJsonObject().get("classId").getAsString())
                    || dropped(form.get("userId"), c.getAsJsonObject().get("recruitId").getAsString()));
            mine.addAll(Homework.studied(server, "studyCourses", form.get("userId")));
            return StubServer.ok(mine);
        });
        // other endpoint classes answer this path for their courses: answer for the note courses only
        s.handle("/appstudent/appserver/student/getCourseInfo", (form, server) -> {
            for (JsonElement c : server.data("noteCourses").getAsJsonArray())
                if (c.getAsJsonObject().get("courseId").getAsString().equals(form.get("courseId")))
                    return courseInfo(form, server);
            return null;
        });
        // the course catalog as the note screens parse it (CourseDirResult), with the user's course notebook;
        // other courses are left to the other endpoint classes
        s.handle("/CreateCourse/app/findPCourseCatalog2", (form, server) -> {
            JsonElement course = server.data("noteChapters").getAsJsonObject().get(form.get("courseId"));
            if (course == null)
                return null;
            JsonArray chapters = new JsonArray();
            for (JsonElement e : course.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject(), ch = new JsonObject();
                ch.addProperty("chapterId", c.get("id").getAsInt());
                ch.addProperty("chapterName", c.get("name").getAsString());
                ch.addProperty("orderNumber", c.get("rank").getAsInt());
                JsonArray lessons = new JsonArray();
                for (JsonElement le : c.getAsJsonArray("lessonList")) {
                    JsonObject l = le.getAsJsonObject(), li = new JsonObject();
                    li.addProperty("lessonId", l.get("id").getAsInt());
                    li.addProperty("lessonName", l.get("name").getAsString());
                    li.addProperty("orderNumber", l.get("rank").getAsInt());
                    li.addProperty("videoUrl", l.has("videoUrl") ? l.get("videoUrl").getAsString() : "");   // "": no video
                    JsonArray small = new JsonArray();
                    if (l.has("sectionList"))
                        for (JsonElement se : l.getAsJsonArray("sectionList")) {
                            JsonObject sec = se.getAsJsonObject(), si = new JsonObject();
                            si.addProperty("id", sec.get("id").getAsInt());
                            si.addProperty("name", sec.get("name").getAsString());
                            si.addProperty("orderNumber", sec.get("rank").getAsInt());
                            si.addProperty("lessonId", l.get("id").getAsInt());
                            si.addProperty("videoUrl", sec.has("videoUrl") ? sec.get("videoUrl").getAsString() : "");
                            small.add(si);
                        }
                    li.add("childrenLessonApps", small);
                    lessons.add(li);
                }
                ch.add("lessonListApps", lessons);
                chapters.add(ch);
            }
            JsonObject rt = new JsonObject();
            rt.add("chapterWebApps", chapters);
            if (form.get("userId") != null)
                rt.addProperty("noteId", Integer.parseInt(notebook(form.get("userId"))));
            return StubServer.ok(rt);
        });
        s.handle(NOTE + "noteList", Notes::noteList);
        s.handle(NOTE + "findLessonNoteCountByNoteId", Notes::noteCount);
        s.handle(NOTE + "findNoteContentDetial", Notes::detail);
        s.handle(NOTE + "findNoteContentCommentList", Notes::commentList);
        s.handle(NOTE + "commentNoteContent", Notes::comment);
        s.handle(NOTE + "noteContentOpera", Notes::opera);
        s.handle(NOTE + "deleteNoteContent", Notes::delete);
        s.handle(NOTE + "updateNoteContent", Notes::update);
        s.handle(NOTE + "saveNoteContent", Notes::save);
        s.handle(NOTE + "findNoteRank", Notes::rank);
        s.handle(NOTE + "findShareFlagByNoteId", (form, server) -> {
            JsonObject o = result(null);
            o.addProperty("shareFlag", share.getOrDefault(form.get("noteId"), 0));
            return o;
        });
        s.handle(NOTE + "shareNote", (form, server) -> {
            share.put(form.get("noteId"), Integer.parseInt(form.get("shareFlag")));
            return StubServer.ok("");
        });
        s.handle("/onlineSchool/app/addOnlineData", (form, server) -> {
            String id = "" + ids.incrementAndGet();
            data.put(id, form);
            return StubServer.ok(id);
        });
        // The upload is a multipart form; the file is kept and served at the path answered.
        s.handle("/appstudent/appserver/upload/addAttachment", (form, server) -> {
            String path = Media.keepUpload(server, form, "attachment", "/upload/");
            return path == null ? StubServer.refuse("300", "没有上传的文件") : StubServer.ok(path);
        });
    }

    // ---- the course forum: topics ("bbsTopics", the one record of every course board's topics, new ones first)
    // and their replies ("bbsReplies") ----

    private static final String BBS = "/onlineSchool/app/";
    private static final List<JsonObject> replies = new ArrayList<>();
    private static final Set<String> bbsPraised = new HashSet<>(), bbsCollected = new HashSet<>(), bbsDeleted = new HashSet<>();

    private static void forum(StubServer s) {
        for (JsonElement e : s.data("bbsReplies").getAsJsonArray())
            replies.add(e.getAsJsonObject().deepCopy());
        s.handle(BBS + "findBBSById", (form, server) -> {
            for (JsonObject t : topics(server))
                if (t.get("id").getAsString().equals(form.get("id"))) {
                    JsonObject o = status(200);
                    JsonObject d = t.deepCopy();
                    d.addProperty("isdeleted", bbsDeleted.contains(form.get("id")) ? 1 : 0);
                    o.add("data", d);
                    return o;
                }
            return StubServer.refuse("300", "帖子不存在");
        });
        // a new topic of a board (of the class of the board, else the poster's), with its attachments (jsonData)
        s.handle(BBS + "saveOrUpdateBBS2", (form, server) -> {
            if (form.get("bbsDto.title") == null || form.get("bbsDto.user.id") == null)
                return StubServer.refuse("500", "参数错误");
            JsonObject t = new JsonObject();
            t.addProperty("id", ids.incrementAndGet());
            t.addProperty("title", form.get("bbsDto.title"));
            t.addProperty("content", form.getOrDefault("bbsDto.content", ""));
            t.addProperty("isTeacher", Integer.parseInt(form.getOrDefault("bbsDto.isTeacher", "1")));
            t.addProperty("bbsClassId", form.getOrDefault("bbsDto.bbsClass.id", form.getOrDefault("bbsDto.stuClass.id", "")));
            t.addProperty("recruitId", form.getOrDefault("bbsDto.bbsShare.recruit.id", ""));
            JsonObject g = new JsonObject();
            g.addProperty("id", form.getOrDefault("bbsDto.bbsShare.bbsGroup.id", ""));
            g.addProperty("type", 1);
            t.add("bbsGroup", g);
            JsonObject u = new JsonObject();
            JsonObject a = Accounts.user(server, "userId", form.get("bbsDto.user.id"));
            u.addProperty("id", form.get("bbsDto.user.id"));
            u.addProperty("realName", a == null ? "" : a.get("realName").getAsString());
            u.addProperty("headPicUrl", a == null ? "" : a.get("headPic").getAsString());
            t.add("user", u);
            t.addProperty("createTimeLong", System.currentTimeMillis());
            if (form.get("jsonData") != null && !form.get("jsonData").isEmpty())
                t.add("bbsDataApps", JsonParser.parseString(form.get("jsonData")));
            Community.add(server, "bbsTopics", t);
            JsonObject o = status(200);
            o.add("bbsDtoApp", t);
            return o;
        });
        // boards ("bbsBoards": recruitId -> its three fixed groups, and "bbsGroupDtoApps": each class's own boards):
        // the posted recruit's groups and the posted classes' boards, each counting its kept topics (a class's board, of its class)
        JsonObject boards = s.data("bbsBoards").getAsJsonObject().deepCopy();
        s.handle(BBS + "findBBSGroupList2", (form, server) -> {
            JsonObject o = status(200);
            JsonElement fixed = boards.get(form.getOrDefault("bbsGroupDto.recruit.id", ""));
            if (fixed != null)
                for (java.util.Map.Entry<String, JsonElement> e : fixed.getAsJsonObject().entrySet()) {
                    JsonObject b = e.getValue().getAsJsonObject().deepCopy();
                    b.addProperty("count", boardCount(server, b, false));
                    o.add(e.getKey(), b);
                }
            List<String> classes = java.util.Arrays.asList(form.getOrDefault("bbsGroupDto.classIds", "").split(","));
            JsonArray mine = new JsonArray();
            if ("1".equals(form.getOrDefault("pageBean.index", "1")))      // one page of them
                for (JsonElement g : boards.getAsJsonArray("bbsGroupDtoApps"))
                    if (classes.contains(g.getAsJsonObject().get("classId").getAsString())) {
                        JsonObject b = g.getAsJsonObject().deepCopy();
                        b.addProperty("count", boardCount(server, b, true));
                        mine.add(b);
                    }
            o.add("bbsGroupDtoApps", mine);
            return o;
        });
        s.handle(BBS + "saveOrUpdateBBSGroup", (form, server) -> {
            if (form.get("bbsGroupDto.name") == null || form.get("bbsGroupDto.classes.id") == null)
                return StubServer.refuse("500", "参数错误");
            JsonObject g = new JsonObject();
            g.addProperty("id", ids.incrementAndGet());
            g.addProperty("name", form.get("bbsGroupDto.name"));
            g.addProperty("description", form.getOrDefault("bbsDto.content", ""));
            g.addProperty("type", 1);
            g.addProperty("count", 0);
            g.addProperty("classId", Integer.parseInt(form.get("bbsGroupDto.classes.id")));
            JsonObject u = new JsonObject();
            u.addProperty("id", form.get("bbsGroupDto.user.id"));
            g.add("user", u);
            boards.getAsJsonArray("bbsGroupDtoApps").add(g);
            JsonObject o = status(200);
            o.add("bbsGroupDtoApp", g);
            return o;
        });
        s.handle(BBS + "deleteBBSGroup", (form, server) -> {
            JsonArray list = boards.getAsJsonArray("bbsGroupDtoApps");
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(form.get("bbsGroupDto.id")))
                    list.remove(i);
            return status(200);
        });
        // a recruit's topics, of a board or chapter, of the classes asked for when bbsDto.classIds is sent (tabType 1: all,
        // 2: mine, 7: those I collected), pinned ones first, each with the count of its kept replies
        s.handle(BBS + "findBBSList2", (form, server) -> {
            List<String> classes = form.get("bbsDto.classIds") == null ? null : java.util.Arrays.asList(form.get("bbsDto.classIds").split(","));
            int page = Integer.parseInt(form.getOrDefault("pageBean.index", "1"));
            int size = Integer.parseInt(form.getOrDefault("pageBean.count", "20"));
            String group = form.get("bbsDto.bbsShare.bbsGroup.id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : topics(server)) {
                if (bbsDeleted.contains(t.get("id").getAsString()) || !t.get("recruitId").getAsString().equals(form.get("bbsDto.bbsShare.recruit.id"))
                        || classes != null && !classes.contains(t.get("bbsClassId").getAsString()))
                    continue;
                if (group != null && !group.isEmpty() && !group.equals(t.getAsJsonObject("bbsGroup").get("id").getAsString()))
                    continue;
                if ("2".equals(form.get("queryFilterBBS.tabType"))
                        && !t.getAsJsonObject("user").get("id").getAsString().equals(form.get("bbsDto.user.id")))
                    continue;
                if ("7".equals(form.get("queryFilterBBS.tabType")) && !bbsCollected.contains(form.get("bbsDto.user.id") + "/" + t.get("id").getAsString()))
                    continue;
                found.add(t);
            }
            found.sort(java.util.Comparator.comparingInt(t -> t.has("isTop") && t.get("isTop").getAsInt() == 1 ? 0 : 1));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                JsonObject t = found.get(i).deepCopy();
                t.addProperty("praiseState", bbsPraised.contains(form.get("bbsDto.user.id") + "/" + t.get("id").getAsString()) ? 1 : 0);
                int count = 0;
                for (JsonObject r : replies)
                    if (r.get("postId").getAsString().equals(t.get("id").getAsString()) && (!r.has("parentId") || r.get("parentId").getAsInt() == 0)
                            && !bbsDeleted.contains(r.get("id").getAsString()))
                        count++;
                t.addProperty("replayCount", count);
                out.add(t);
            }
            JsonObject o = status(200);
            o.add("bbsDtoApps", out);
            return o;
        });
        // the schools and classes that share a recruit's forum ("bbsSchools": recruitId -> schools)
        s.handle(BBS + "findAllSchoolAndClassByRid2", (form, server) -> {
            JsonElement schools = server.data("bbsSchools").getAsJsonObject().get(form.get("bbsDto.recruit.id"));
            JsonObject o = status(200);
            o.add("schoolBBSDtos", schools == null ? new JsonArray() : schools.deepCopy());
            return o;
        });
        // the chapter boards of a recruit ("bbsChapters": recruitId -> chapters)
        s.handle(BBS + "findChapterList", (form, server) -> {
            JsonElement chapters = server.data("bbsChapters").getAsJsonObject().get(form.get("bbsDto.recruit.id"));
            JsonObject o = status(200);
            o.add("chapterDtoApps", chapters == null ? new JsonArray() : chapters);
            return o;
        });
        s.handle(BBS + "bbsApp/PushMessageOrNotice", (form, server) -> status(200));
        // a read of a topic: one more on its browseCount
        s.handle(BBS + "saveOrUpdateReader", (form, server) -> {
            for (JsonObject t : topics(server))
                if (t.get("id").getAsString().equals(form.get("id")))
                    t.addProperty("browseCount", (t.has("browseCount") ? t.get("browseCount").getAsInt() : 0) + 1);
            return status(200);
        });
        s.handle(BBS + "findBBSReplyList", (form, server) -> {
            int page = Integer.parseInt(form.getOrDefault("pageBean.index", "1"));
            int size = Integer.parseInt(form.getOrDefault("pageBean.count", "20"));
            List<JsonObject> found = new ArrayList<>();
            // a topic's replies, or (with bbsDto.parentId) the replies to one reply
            String parent = form.getOrDefault("bbsDto.parentId", "0");
            for (int i = replies.size() - 1; i >= 0; i--) {
                JsonObject r = replies.get(i);
                String rParent = r.has("parentId") ? r.get("parentId").getAsString() : "0";
                if ((parent.equals("0") ? r.get("postId").getAsString().equals(form.get("bbsDto.id")) && rParent.equals("0")
                        : rParent.equals(parent)) && !bbsDeleted.contains(r.get("id").getAsString()))
                    found.add(r);
            }
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                JsonObject r = found.get(i).deepCopy();
                r.addProperty("praiseState", bbsPraised.contains(form.get("bbsDto.user.id") + "/" + r.get("id").getAsString()) ? 1 : 0);
                out.add(r);
            }
            JsonObject o = status(200);
            o.add("bbsDtoApps", out);
            return o;
        });
        s.handle(BBS + "saveBBSReply", (form, server) -> {
            if (form.get("bbsDto.postId") == null)
                return StubServer.refuse("300", "参数错误");
            JsonObject r = new JsonObject();
            r.addProperty("id", ids.incrementAndGet());
            r.addProperty("postId", Integer.parseInt(form.get("bbsDto.postId")));
            r.addProperty("parentId", Integer.parseInt(form.getOrDefault("bbsDto.parentId", "0")));
            r.addProperty("content", form.getOrDefault("bbsDto.content", ""));
            r.addProperty("createTimeLong", System.currentTimeMillis());
            r.addProperty("isTeacher", Integer.parseInt(form.getOrDefault("bbsDto.isTeacher", "1")));
            r.addProperty("praiseCount", 0);
            JsonObject u = new JsonObject();
            JsonObject a = Accounts.user(server, "userId", form.get("bbsDto.user.id"));
            u.addProperty("id", form.get("bbsDto.user.id"));
            u.addProperty("realName", a == null ? "" : a.get("realName").getAsString());
            u.addProperty("headPicUrl", "");
            r.add("user", u);
            if (form.get("jsonData") != null && !form.get("jsonData").isEmpty())
                r.add("bbsDataApps", JsonParser.parseString(form.get("jsonData")));
            replies.add(r);
            JsonObject o = status(200);
            o.add("bbsDtoApp", r);
            return o;
        });
        // a praise of a topic or a reply: once per user, a second one takes it back
        s.handle(BBS + "setOrCancelPraise", (form, server) -> {
            String key = form.get("bbsPraise.userId") + "/" + form.get("bbsPraise.bbs.id");
            int change = bbsPraised.remove(key) ? -1 : 1;
            if (change == 1)
                bbsPraised.add(key);
            JsonObject r = bbs(server, form.get("bbsPraise.bbs.id"));
            if (r != null)
                r.addProperty("praiseCount", (r.has("praiseCount") ? r.get("praiseCount").getAsInt() : 0) + change);
            return status(200);
        });
        s.handle(BBS + "deleteBBSOrReply2", (form, server) -> {
            bbsDeleted.add(form.get("bbsDto.id"));
            return status(200);
        });
        // a teacher's score of a topic (or reply)
        s.handle(BBS + "grade", (form, server) -> {
            JsonObject t = bbs(server, form.get("bbsDto.id"));
            if (t == null)
                return StubServer.refuse("300", "帖子不存在");
            t.addProperty("score", Integer.parseInt(form.get("bbsDto.score")));
            return status(200);
        });
        // pin or mark essence (a topic or reply): the app sends 1 both to set and to take back, and flips its own flag on success
        s.handle(BBS + "setTopOrRefined2", (form, server) -> {
            JsonObject t = bbs(server, form.get("bbsDto.id"));
            if (t == null)
                return StubServer.refuse("300", "帖子不存在");
            for (String flag : new String[]{"isTop", "isRefined"})
                if (form.get("bbsDto." + flag) != null)
                    t.addProperty(flag, t.has(flag) && t.get(flag).getAsInt() == 1 ? 0 : 1);
            return status(200);
        });
        s.handle(BBS + "bbsApp/checkIfCollection", (form, server) -> {
            JsonObject o = status(200);
            o.addProperty("result", bbsCollected.contains(form.get("userId") + "/" + form.get("bbsId")) ? 1 : 0);
            return o;
        });
        s.handle(BBS + "bbsApp/bbsCollection", (form, server) -> {
            bbsCollected.add(form.get("userId") + "/" + form.get("bbsId"));
            return status(200);
        });
        s.handle(BBS + "bbsApp/bbsCancleCollection", (form, server) -> {
            bbsCollected.remove(form.get("userId") + "/" + form.get("bbsId"));
            return status(200);
        });
    }

    // ---- the older notebook model: notebooks ("notebooks") and their notes ("notebookContents") ----

    private static final List<JsonObject> notebooks = new ArrayList<>();
    private static final List<JsonObject> contents = new ArrayList<>();
    /** "userId/notebookId" of collected notebooks. */
    private static final Set<String> booksCollected = new HashSet<>();

    private static void notebooks(StubServer s) {
        for (JsonElement e : s.data("notebooks").getAsJsonArray())
            notebooks.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : s.data("notebookContents").getAsJsonArray())
            contents.add(e.getAsJsonObject().deepCopy());
        // noteType 1: my notebooks and those I collected; 2: everyone's shared ones (of a course, if given)
        s.handle(BBS + "findNoteList", (form, server) -> {
            String user = form.get("userId");
            int page = Integer.parseInt(form.getOrDefault("offset", "1"));
            int size = Integer.parseInt(form.getOrDefault("pageSize", "27"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : notebooks) {
                boolean mine = b.get("userId").getAsString().equals(user);
                boolean coll = booksCollected.contains(user + "/" + b.get("id").getAsString());
                String course = form.get("courseId");
                if ("1".equals(form.get("noteType")) ? mine || coll
                        : b.get("isShare").getAsInt() == 1 && (course == null || course.isEmpty() || course.equals(b.get("courseId").getAsString()))) {
                    JsonObject o = b.deepCopy();
                    o.addProperty("isCollect", coll ? 1 : 0);
                    o.addProperty("myNote", mine ? 0 : 1);
                    found.add(o);
                }
            }
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++)
                out.add(found.get(i));
            return StubServer.ok(out);
        });
        s.handle(BBS + "addNote", (form, server) -> {
            if (form.get("name") == null || form.get("name").trim().isEmpty())
                return StubServer.refuse("300", "笔记本名称不能为空");
            JsonObject b = new JsonObject();
            String id = "" + ids.incrementAndGet();
            b.addProperty("id", id);
            b.addProperty("name", form.get("name"));
            JsonObject u = Accounts.user(server, "userId", form.get("userId"));
            b.addProperty("userName", u == null ? "" : u.get("realName").getAsString());
            b.addProperty("userId", form.get("userId"));
            b.addProperty("courseId", form.getOrDefault("courseId", ""));
            b.addProperty("courceName", "");
            b.addProperty("coverURL", form.getOrDefault("url", ""));
            b.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            b.addProperty("source", 1);
            b.addProperty("isShare", Integer.parseInt(form.getOrDefault("isShare", "0").isEmpty() ? "0" : form.get("isShare")));
            b.addProperty("collectCount", 0);
            b.addProperty("browseCount", 0);
            notebooks.add(b);
            return StubServer.ok(id);
        });
        s.handle(BBS + "modifyNoteName", (form, server) -> {
            for (JsonObject b : notebooks)
                if (b.get("id").getAsString().equals(form.get("noteId"))) {
                    b.addProperty("name", form.get("name"));
                    b.addProperty("isShare", Integer.parseInt(form.getOrDefault("isShare", "0")));
                    if (form.get("courseId") != null)
                        b.addProperty("courseId", form.get("courseId"));
                    return StubServer.ok("");
                }
            return StubServer.refuse("300", "笔记本不存在");
        });
        s.handle(BBS + "delNote", (form, server) -> {
            if (!booksCollected.remove(form.get("userId") + "/" + form.get("noteId")))
                notebooks.removeIf(b -> b.get("id").getAsString().equals(form.get("noteId")));
            return StubServer.ok("");
        });
        s.handle(BBS + "collectNote", (form, server) -> {
            booksCollected.add(form.get("userId") + "/" + form.get("noteId"));
            return StubServer.ok("");
        });
        s.handle(BBS + "findNoteContentList", (form, server) -> {
            JsonArray out = new JsonArray();
            for (int i = contents.size() - 1; i >= 0; i--)
                if (contents.get(i).get("noteId").getAsString().equals(form.get("noteId")))
                    out.add(contents.get(i));
            return StubServer.ok(out);
        });
        s.handle(BBS + "addContent", (form, server) -> {
            JsonObject c = new JsonObject();
            String id = "" + ids.incrementAndGet();
            c.addProperty("noteId", form.get("noteId"));
            c.addProperty("noteContentId", id);
            c.addProperty("content", form.getOrDefault("content", ""));
            c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.addProperty("updateTime", c.get("createTime").getAsString());
            c.addProperty("praiseCount", "0");
            c.addProperty("treadCount", "0");
            c.addProperty("supplementCount", 0);
            c.addProperty("dataIds", form.getOrDefault("dataIds", ""));
            c.add("noteContentChapterLessonDtos", new JsonArray());
            c.add("noteContentTagDtos", new JsonArray());
            addTags(c, form.get("noteTagIdList"));
            c.add("dataApps", dataApps(c.get("dataIds").getAsString(), server));
            contents.add(c);
            JsonObject rt = c.deepCopy();
            rt.addProperty("id", id);
            rt.addProperty("dataId", c.get("dataIds").getAsString());
            JsonObject o = StubServer.ok("");
            o.add("rt", rt);
            return o;
        });
        // an edit: the text and pictures, the removed tags (by id) and the added custom tags
        s.handle(BBS + "updateNoteContent", (form, server) -> {
            for (JsonObject c : contents)
                if (c.get("noteContentId").getAsString().equals(form.get("noteContentId"))) {
                    c.addProperty("content", form.getOrDefault("content", ""));
                    c.addProperty("dataIds", form.getOrDefault("dataIds", ""));
                    c.add("dataApps", dataApps(c.get("dataIds").getAsString(), server));
                    c.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    String[][] removed = {{"noteContentTagDtos", "delTagIds"}, {"noteContentChapterLessonDtos", "delChapterIdsAndLessonIds"}};
                    for (String[] r : removed) {
                        List<String> gone = List.of(form.getOrDefault(r[1], "").split(","));
                        c.getAsJsonArray(r[0]).asList().removeIf(t -> gone.contains(t.getAsJsonObject().get("id").getAsString()));
                    }
                    addTags(c, form.get("noteTagIdList"));
                    return StubServer.ok("");
                }
            return StubServer.refuse("300", "笔记不存在");
        });
        s.handle(BBS + "moveNote", (form, server) -> {
            for (JsonObject c : contents)
                if (c.get("noteContentId").getAsString().equals(form.get("noteContentId"))) {
                    c.addProperty("noteId", form.get("newNoteId"));
                    return StubServer.ok("");
                }
            return StubServer.refuse("300", "笔记不存在");
        });
    }

    /** The pictures kept by addOnlineData that dataIds (comma-joined) names, as a note's dataApps. */
    private static JsonArray dataApps(String dataIds, StubServer server) {
        JsonArray out = new JsonArray();
        for (String id : dataIds.split(","))
            if (data.containsKey(id)) {
                String url = data.get(id).getOrDefault("url", "");
                // the upload hands out a path on this server
                if (!url.startsWith("http"))
                    url = server.url() + (url.startsWith("/") ? "" : "/") + url;
                JsonObject a = new JsonObject();
                a.addProperty("dataId", id);
                a.addProperty("interfaceDataId", id);
                a.addProperty("url", url);
                a.addProperty("thumbnailUrl", url);
                out.add(a);
            }
        return out;
    }

    /** Custom tags come as names, comma-joined. */
    private static void addTags(JsonObject note, String names) {
        for (String name : (names == null ? "" : names).split(","))
            if (!name.isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("id", "" + ids.incrementAndGet());
                t.addProperty("noteContentId", note.get("noteContentId").getAsString());
                t.addProperty("name", name);
                note.getAsJsonArray("noteContentTagDtos").add(t);
            }
    }

        // ---- notices ("notices") ----

    private static final Set<String> noticesDeleted = new HashSet<>();
    private static final List<JsonObject> published = new ArrayList<>(), noticeComments = new ArrayList<>();

    /** The comments kept for a notice, newest first. */
    private static JsonArray comments(String noticeId) {
        JsonArray out = new JsonArray();
        for (int i = noticeComments.size() - 1; i >= 0; i--)
            if (noticeComments.get(i).get("noticeId").getAsString().equals(noticeId))
                out.add(noticeComments.get(i));
        return out;
    }

    /** Whether a notice reaches the user: the user's own, or sent to one of the user's classes (Community.classes). */
    private static boolean reaches(JsonObject notice, String userId, Set<String> classes) {
        return notice.get("userId").getAsString().equals(userId) || !java.util.Collections.disjoint(
                classes, java.util.Arrays.asList(notice.get("classIds").getAsString().split(",")));
    }

    /** The notices that reach the user, none deleted: the kept ones (saveNotice), newest first, then the seed's. */
    private static List<JsonElement> reaching(StubServer server, String userId) {
        List<JsonElement> all = new ArrayList<>(published), found = new ArrayList<>();
        server.data("notices").getAsJsonArray().forEach(all::add);
        Set<String> classes = Community.classes(server, userId);
        for (JsonElement e : all)
            if (!noticesDeleted.contains(e.getAsJsonObject().get("id").getAsString()) && reaches(e.getAsJsonObject(), userId, classes))
                found.add(e);
        return found;
    }

    private static void notices(StubServer s) {
        s.handle("/app-web-service/appserver/online/findNotice", (form, server) -> {
            int page = Integer.parseInt(form.getOrDefault("pageIndex", "0"));
            int size = Integer.parseInt(form.getOrDefault("size", "20"));
            List<JsonElement> found = reaching(server, form.get("userId"));
            JsonArray out = new JsonArray();
            for (int i = page * size; i < found.size() && i < (page + 1) * size; i++)
                out.add(found.get(i));
            return StubServer.ok(out);
        });
        // teacher notices of the course tools: the same notices, their comments, publishing
        s.handle(BBS + "findTeachingNoticeShares", (form, server) -> {
            JsonArray out = new JsonArray();
            if (Integer.parseInt(form.getOrDefault("pageInfo.pageNo", "0")) == 0)
                for (JsonElement e : reaching(server, form.get("userId")))
                    out.add(e.deepCopy());
            // each with the comments kept for it, and their count
            for (JsonElement e : out) {
                JsonObject kept = new JsonObject();
                kept.add("CList", comments(e.getAsJsonObject().get("id").getAsString()));
                e.getAsJsonObject().add("comments", kept);
                e.getAsJsonObject().addProperty("commentCount", kept.getAsJsonArray("CList").size());
            }
            JsonObject o = StubServer.ok("");
            o.add("noticeShareDtos", out);
            return o;
        });
        s.handle(BBS + "saveNotice", (form, server) -> {
            if (form.get("noticeShareDto.title") == null || form.get("noticeShareDto.content") == null)
                return StubServer.refuse("300", "参数错误");
            JsonObject n = new JsonObject();
            JsonObject u = Accounts.user(server, "userId", form.get("userId"));
            n.addProperty("realName", u == null ? "" : u.get("realName").getAsString());
            n.addProperty("id", "" + ids.incrementAndGet());
            n.addProperty("title", form.get("noticeShareDto.title"));
            n.addProperty("content", form.get("noticeShareDto.content"));
            n.addProperty("recruitId", form.getOrDefault("noticeShareCourseDto.recruitId", ""));
            for (JsonElement c : Homework.studied(server, "teachCourses", form.get("userId")))      // the course of the recruit posted
                if (c.getAsJsonObject().get("recruitId").getAsString().equals(n.get("recruitId").getAsString()))
                    n.add("courseName", c.getAsJsonObject().get("courseName"));
            n.addProperty("classIds", form.getOrDefault("noticeShareDto.classIds", ""));
            n.addProperty("userId", form.get("userId"));
            n.addProperty("userType", "1");
            n.addProperty("days", "刚刚");
            n.addProperty("commentCount", 0);
            published.add(0, n);
            JsonObject o = StubServer.ok("");
            o.add("noticeShareDto", n);
            return o;
        });
        s.handle(BBS + "listComments", (form, server) -> {
            // pages count from 0
            JsonObject o = StubServer.ok("");
            o.add("commentDtos", Integer.parseInt(form.getOrDefault("pageInfo.pageNo", "0")) == 0 ? comments(form.get("noticeShareDto.id")) : new JsonArray());
            return o;
        });
        s.handle(BBS + "addComment", (form, server) -> {
            if (form.get("commentText") == null || form.get("commentText").isEmpty())
                return StubServer.refuse("300", "评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("noticeId", form.get("noticeShareDto.id"));
            c.addProperty("comment", form.get("commentText"));
            JsonObject u = Accounts.user(server, "userId", form.get("userId"));
            c.addProperty("commentRealName", u == null ? "" : u.get("realName").getAsString());
            c.addProperty("photoUrl", "");
            c.addProperty("diffDateTime", "刚刚");
            noticeComments.add(c);
            JsonObject o = StubServer.ok("");
            o.add("commentDto", c);
            return o;
        });
        s.handle(BBS + "deleteNotice", (form, server) -> {
            String id = form.get("noticeShareDto.id");
            if (id == null)
                return StubServer.refuse("300", "参数错误");
            noticesDeleted.add(id);
            return StubServer.ok("");
        });
    }

    // ---- course tools: badges ("badges": userId -> badges), dropping a course or changing class
    // ("studyingClasses": userId -> the classes joined) ----

    private static void tools(StubServer s) {
        s.handle("/CreateCourse/app/findPcourseBadgeList", (form, server) -> {
            int page = Integer.parseInt(form.getOrDefault("curPage", "1"));
            JsonElement mine = server.data("badges").getAsJsonObject().get(String.valueOf(form.get("userId")));
            return StubServer.ok(page == 1 && mine != null ? mine : new JsonArray());
        });
        s.handle("/CreateCourse/app/findStudyingPCourseClass", (form, server) -> {
            JsonElement mine = server.data("studyingClasses").getAsJsonObject().get(String.valueOf(form.get("userId")));
            return StubServer.ok(mine == null ? new JsonArray() : mine);
        });
        s.handle("/CreateCourse/app/findPcourseClassList", (form, server) -> {
            JsonElement classes = server.data("courseClasses").getAsJsonObject().get(form.get("recruitId"));
            return StubServer.ok(classes == null ? new JsonArray() : classes);
        });
        // a class of the course, as the change-class screen shows it: courseClass with its schedule
        s.handle("/json/courseApp_getCourseClassInfosForApp.action", (form, server) -> {
            for (Map.Entry<String, JsonElement> recruit : server.data("courseClasses").getAsJsonObject().entrySet())
            for (JsonElement r : recruit.getValue().getAsJsonArray()) {
                JsonObject c = r.getAsJsonObject();
                if (!c.get("id").getAsString().equals(form.get("courseClassId")))
                    continue;
                JsonObject cc = new JsonObject();
                cc.addProperty("courseClassId", c.get("id").getAsString());
                cc.addProperty("courseClassName", c.get("name").getAsString());
                cc.addProperty("courseName", c.get("courseName").getAsString());
                cc.addProperty("sum", c.get("studentCount").getAsString());
                cc.addProperty("teacherName", c.get("teacherName").getAsString());
                JsonElement sched = server.data("classSchedules").getAsJsonObject().get(c.get("id").getAsString());
                cc.add("courseClassSchedule", sched == null ? new JsonArray() : sched);
                JsonObject o = new JsonObject();
                o.add("courseClass", cc);
                return o;
            }
            return StubServer.refuse("300", "班级不存在");
        });
        // an application to the teaching office (drop a course: typeId 6, or 2 for an organisation's course whose
        // recruit is linkId; change class: 5 or 3); a drop is kept, and the user's course lists leave the course out
        s.handle(BBS + "doEduHandlingForNet", (form, server) -> {
            if (form.get("userId") == null || form.get("targetId") == null)
                return StubServer.refuse("300", "参数错误");
            if ("6".equals(form.get("typeId")) || "2".equals(form.get("typeId")))
                dropped.add(form.get("userId") + "/" + form.get("2".equals(form.get("typeId")) ? "linkId" : "targetId"));
            return StubServer.ok("");
        });
    }

    /** "userId/recruitId" of the courses dropped. */
    private static final Set<String> dropped = new HashSet<>();

    /** Whether the user has dropped the recruit's course. */
    static boolean dropped(String userId, String recruitId) {
        return dropped.contains(userId + "/" + recruitId);
    }

    /** The board topics as the record holds them. */
    private static List<JsonObject> topics(StubServer server) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Community.array(server, "bbsTopics"))
            out.add(e.getAsJsonObject());
        return out;
    }

    /** The count of a recruit's board topics, those deleted left out. */
    static int bbsCount(StubServer server, String recruitId) {
        int count = 0;
        for (JsonObject t : topics(server))
            if (t.get("recruitId").getAsString().equals(recruitId) && !bbsDeleted.contains(t.get("id").getAsString()))
                count++;
        return count;
    }

    /** The count of a board's kept topics, those deleted left out; of the board's class alone for a class's own board. */
    private static long boardCount(StubServer server, JsonObject b, boolean ofItsClass) {
        return topics(server).stream().filter(t -> !bbsDeleted.contains(t.get("id").getAsString())
                && t.getAsJsonObject("bbsGroup").get("id").getAsString().equals(b.get("id").getAsString())
                && (!ofItsClass || t.get("bbsClassId").getAsString().equals(b.get("classId").getAsString()))).count();
    }

    /** A topic or a reply of the forum by id. */
    private static JsonObject bbs(StubServer server, String id) {
        List<JsonObject> rows = topics(server);
        rows.addAll(replies);
        for (JsonObject t : rows)
            if (t.get("id").getAsString().equals(id))
                return t;
        return null;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", "请求成功");
        return o;
    }

    static String notebook(String userId) {
        return "" + (500000 + Integer.parseInt(userId) % 100000);
    }

    static JsonObject result(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        o.addProperty("msg", "请求成功");
        if (result != null)
            o.add("result", result);
        return o;
    }

    private static JsonObject find(String noteContentId) {
        for (JsonObject n : notes)
            if (n.get("noteContentId").getAsString().equals(noteContentId))
                return n;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int video(String lessonVideoId) {
        return lessonVideoId == null || lessonVideoId.isEmpty() ? 0 : Integer.parseInt(lessonVideoId);
    }

    private static Object courseInfo(Map<String, String> form, StubServer server) {
        if (form.get("userId") == null)
            return StubServer.refuse("300", "参数错误");
        JsonObject rt = new JsonObject();
        rt.addProperty("noteId", Integer.parseInt(notebook(form.get("userId"))));
        rt.addProperty("isJumpChapter", 1);
        rt.add("chapterList", server.data("noteChapters").getAsJsonObject().get(form.get("courseId")));
        return StubServer.ok(rt);
    }

    private static Object noteList(Map<String, String> form, StubServer server) {
        int page = Integer.parseInt(form.getOrDefault("pageIndex", "1"));
        int size = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : notes)
            if (n.get("noteId").getAsString().equals(form.get("noteId"))
                    && n.get("lessonId").getAsString().equals(form.get("lessonId"))
                    && n.get("lessonVideoId").getAsInt() == video(form.get("lessonVideoId")))
                found.add(n);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++)
            out.add(found.get(i));
        JsonObject o = result(out);
        o.addProperty("pageIndex", page);
        o.addProperty("count", found.size());
        return o;
    }

    private static Object noteCount(Map<String, String> form, StubServer server) {
        Map<String, JsonObject> counts = new LinkedHashMap<>();
        for (JsonObject n : notes) {
            if (!n.get("noteId").getAsString().equals(form.get("noteId")))
                continue;
            String key = n.get("lessonId").getAsString() + "/" + n.get("lessonVideoId").getAsInt();
            JsonObject c = counts.get(key);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("lessonId", n.get("lessonId").getAsString());
                c.addProperty("lessonVideoId", n.get("lessonVideoId").getAsInt());
                c.addProperty("count", 0);
                counts.put(key, c);
            }
            c.addProperty("count", c.get("count").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : counts.values())
            out.add(c);
        return result(out);
    }

    private static Object detail(Map<String, String> form, StubServer server) {
        JsonObject n = find(form.get("noteContentId"));
        if (n == null)
            return StubServer.refuse("300", "笔记不存在");
        JsonObject d = n.deepCopy();
        String key = form.get("userId") + "/" + form.get("noteContentId");
        d.addProperty("ifPraise", praised.contains(key) ? 1 : 0);
        d.addProperty("ifCollection", collected.contains(key) ? 1 : 0);
        d.addProperty("conmmentCount", n.get("noteContentCommentCount").getAsInt());
        return result(d);
    }

    private static Object commentList(Map<String, String> form, StubServer server) {
        JsonArray out = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--)
            if (comments.get(i).get("noteContentId").getAsString().equals(form.get("noteContentId")))
                out.add(comments.get(i));
        return result(out);
    }

    private static Object comment(Map<String, String> form, StubServer server) {
        JsonObject n = find(form.get("noteContentId"));
        if (n == null)
            return StubServer.refuse("300", "笔记不存在");
        JsonObject c = new JsonObject();
        c.addProperty("noteContentId", form.get("noteContentId"));
        c.addProperty("userId", form.get("userId"));
        JsonObject u = Accounts.user(server, "userId", form.get("userId"));
        c.addProperty("userName", u == null ? "" : u.get("realName").getAsString());
        c.addProperty("content", form.get("content"));
        c.addProperty("createTime", now());
        comments.add(c);
        n.addProperty("noteContentCommentCount", n.get("noteContentCommentCount").getAsInt() + 1);
        return StubServer.ok("");
    }

    private static Object opera(Map<String, String> form, StubServer server) {
        JsonObject n = find(form.get("noteContentId"));
        if (n == null)
            return StubServer.refuse("300", "笔记不存在");
        String key = form.get("userId") + "/" + form.get("noteContentId");
        switch (form.get("operaType")) {
            case "1":
                collected.add(key);
                break;
            case "2":
                collected.remove(key);
                break;
            case "3":
                if (praised.add(key))
                    n.addProperty("praiseCount", n.get("praiseCount").getAsInt() + 1);
                break;
            case "4":
                if (praised.remove(key))
                    n.addProperty("praiseCount", n.get("praiseCount").getAsInt() - 1);
                break;
            default:
                return StubServer.refuse("300", "操作类型错误");
        }
        return StubServer.ok("");
    }

    private static Object delete(Map<String, String> form, StubServer server) {
        JsonObject n = find(form.get("noteContentId"));
        if (n == null)
            return StubServer.refuse("300", "笔记不存在");
        notes.remove(n);
        return StubServer.ok("");
    }

    /** dataDtos: a JSON array of new attachments ({name, url, suffix, interfaceDataId}) and of removed ones ({id}). */
    private static void attach(JsonObject n, String dataDtos) {
        if (!n.has("appDtos"))
            n.add("appDtos", new JsonArray());
        if (dataDtos == null || dataDtos.isEmpty())
            return;
        JsonArray dtos = n.getAsJsonArray("appDtos");
        for (JsonElement e : JsonParser.parseString(dataDtos).getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("url")) {
                JsonObject a = new JsonObject();
                a.addProperty("qDataId", "" + ids.incrementAndGet());
                a.addProperty("qinterfaceDataId", d.get("interfaceDataId").getAsString());
                a.addProperty("qDataName", d.get("name").getAsString());
                a.addProperty("qDataUrl", d.get("url").getAsString());
                a.addProperty("qDataSuffix", d.get("suffix").getAsString());
                dtos.add(a);
            } else {
                for (int i = dtos.size() - 1; i >= 0; i--)
                    if (dtos.get(i).getAsJsonObject().get("qDataId").getAsString().equals(d.get("id").getAsString()))
                        dtos.remove(i);
            }
        }
    }

    private static Object update(Map<String, String> form, StubServer server) {
        JsonObject n = find(form.get("noteContentId"));
        if (n == null)
            return StubServer.refuse("300", "笔记不存在");
        n.addProperty("content", form.getOrDefault("content", ""));
        n.addProperty("updateTime", now());
        attach(n, form.get("dataDtos"));
        JsonObject o = StubServer.ok("");
        o.add("notecontent", n);
        return o;
    }

    private static Object save(Map<String, String> form, StubServer server) {
        if (form.get("noteId") == null || form.get("lessonId") == null)
            return StubServer.refuse("300", "参数错误");
        JsonObject n = new JsonObject();
        String id = "" + ids.incrementAndGet();
        n.addProperty("noteContentId", id);
        n.addProperty("noteId", form.get("noteId"));
        n.addProperty("userId", form.get("userId"));
        JsonObject u = Accounts.user(server, "userId", form.get("userId"));
        n.addProperty("userName", u == null ? "" : u.get("realName").getAsString());
        n.addProperty("userPic", "");
        n.addProperty("lessonId", form.get("lessonId"));
        n.addProperty("lessonVideoId", video(form.get("lessonVideoId")));
        n.addProperty("content", form.getOrDefault("content", ""));
        n.addProperty("noteContentType", "1");
        n.addProperty("praiseCount", 0);
        n.addProperty("createTime", now());
        n.addProperty("updateTime", now());
        n.addProperty("noteContentCommentCount", 0);
        n.addProperty("videoTime", form.getOrDefault("videoTime", ""));
        attach(n, form.get("dataDtos"));
        notes.add(n);
        return result(new com.google.gson.JsonPrimitive(id));
    }

    /** The authors of the course's notes, ranked by how many they wrote in it, with their share flags. */
    private static Object rank(Map<String, String> form, StubServer server) {
        Set<String> lessons = new HashSet<>();
        JsonElement course = server.data("noteChapters").getAsJsonObject().get(form.get("courseId"));
        if (course != null)
            for (JsonElement c : course.getAsJsonArray())
                for (JsonElement l : c.getAsJsonObject().getAsJsonArray("lessonList"))
                    lessons.add(l.getAsJsonObject().get("id").getAsString());
        Map<String, JsonObject> authors = new LinkedHashMap<>();
        for (JsonObject n : notes)
            if (lessons.contains(n.get("lessonId").getAsString()))
                authors.putIfAbsent(n.get("userId").getAsString(), n);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : authors.values()) {
            String book = notebook(a.get("userId").getAsString());
            int count = 0, praise = 0, comment = 0;
            for (JsonObject n : notes)
                if (n.get("noteId").getAsString().equals(book) && lessons.contains(n.get("lessonId").getAsString())) {
                    count++;
                    praise += n.get("praiseCount").getAsInt();
                    comment += n.get("noteContentCommentCount").getAsInt();
                }
            JsonObject r = new JsonObject();
            for (String k : new String[]{"userId", "userName", "userPic"})
                r.add(k, a.get(k));
            r.addProperty("noteContentCount", "" + count);
            r.addProperty("noteContentPraiseCount", "" + praise);
            r.addProperty("noteContentCommentCount", "" + comment);
            r.addProperty("noteContentCollectionCount", "0");
            r.addProperty("shareFlag", share.getOrDefault(book, 0));
            r.addProperty("activityScore", count * 2);
            out.add(r);
        }
        out.sort((a, b) -> Integer.parseInt(b.get("noteContentCount").getAsString())
                - Integer.parseInt(a.get("noteContentCount").getAsString()));
        JsonArray arr = new JsonArray();
        for (JsonObject r : out)
            arr.add(r);
        return result(arr);
    }
}
