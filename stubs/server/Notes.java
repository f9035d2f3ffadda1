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
 * Seed data: "noteCourses" (the courses of the note picker), "noteChapters" (the chapter tree of a
 * course), "notes" (each with its notebook noteId, owner and lesson), "noteComments", "noteShare"
 * (notebook id -> share flag) and "noteUsers". A user's notebook id is 500000 + userId's last digits,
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
    private static final Map<String, Map<String, String>> data = new LinkedHashMap<>();

    static void register(StubServer s) {
        for (JsonElement e : s.data("notes").getAsJsonArray())
            notes.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : s.data("noteComments").getAsJsonArray())
            comments.add(e.getAsJsonObject().deepCopy());
        for (Map.Entry<String, JsonElement> e : s.data("noteShare").getAsJsonObject().entrySet())
            share.put(e.getKey(), e.getValue().getAsInt());

        forum(s);
        s.handle("/appstudent/student/home/getOwnAllCourses", (form, server) -> StubServer.ok(server.data("noteCourses")));
        s.handle("/appstudent/appserver/student/getCourseInfo", Notes::courseInfo);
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
        // The upload is a multipart form; the stand-in keeps no file and answers the stored path.
        s.handle("/appstudent/appserver/upload/addAttachment",
                (form, server) -> StubServer.ok("/upload/" + ids.incrementAndGet() + ".jpg"));
    }

    // ---- the course forum: topics ("bbsTopics") and their replies ("bbsReplies") ----

    private static final String BBS = "/onlineSchool/app/";
    private static final List<JsonObject> replies = new ArrayList<>();
    private static final Set<String> bbsPraised = new HashSet<>(), bbsCollected = new HashSet<>(), bbsDeleted = new HashSet<>();

    private static void forum(StubServer s) {
        for (JsonElement e : s.data("bbsReplies").getAsJsonArray())
            replies.add(e.getAsJsonObject().deepCopy());
        s.handle(BBS + "findBBSById", (form, server) -> {
            for (JsonElement e : server.data("bbsTopics").getAsJsonArray())
                if (e.getAsJsonObject().get("id").getAsString().equals(form.get("id"))) {
                    JsonObject o = status(200);
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("isdeleted", bbsDeleted.contains(form.get("id")) ? 1 : 0);
                    o.add("data", t);
                    return o;
                }
            return StubServer.refuse("300", "帖子不存在");
        });
        s.handle(BBS + "saveOrUpdateReader", (form, server) -> status(200));
        s.handle(BBS + "findBBSReplyList", (form, server) -> {
            int page = Integer.parseInt(form.getOrDefault("pageBean.index", "1"));
            int size = Integer.parseInt(form.getOrDefault("pageBean.count", "20"));
            List<JsonObject> found = new ArrayList<>();
            for (int i = replies.size() - 1; i >= 0; i--)
                if (replies.get(i).get("postId").getAsString().equals(form.get("bbsDto.id")))
                    found.add(replies.get(i));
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
        s.handle(BBS + "setOrCancelPraise", (form, server) -> {
            String key = form.get("bbsPraise.userId") + "/" + form.get("bbsPraise.bbs.id");
            if (!bbsPraised.remove(key))
                bbsPraised.add(key);
            return status(200);
        });
        s.handle(BBS + "deleteBBSOrReply2", (form, server) -> {
            bbsDeleted.add(form.get("bbsDto.id"));
            return status(200);
        });
        s.handle(BBS + "grade", (form, server) -> status(200));
        s.handle(BBS + "setTopOrRefined2", (form, server) -> status(200));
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
        rt.add("chapterList", server.data("noteChapters"));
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

    /** Users ranked by how many notes they wrote, with their share flags. */
    private static Object rank(Map<String, String> form, StubServer server) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data("noteUsers").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String book = notebook(u.get("userId").getAsString());
            int count = 0, praise = 0, comment = 0;
            for (JsonObject n : notes)
                if (n.get("noteId").getAsString().equals(book)) {
                    count++;
                    praise += n.get("praiseCount").getAsInt();
                    comment += n.get("noteContentCommentCount").getAsInt();
                }
            JsonObject r = u.deepCopy();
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
