// Part of the stand-in for the app's servers: live classes, salon channels, replays and bookings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lives come from the seed's "lives" (status 0 not started, 1 on air, 2 ended; liveType 4 and 5 are
 * salon lives, grouped by channelName). Bookings and cancellations are read back from the posted
 * forms of reservationCount and delReservationCount.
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
        s.handle(P + "hotRecommendList", (form, server) -> StubServer.ok(lives(server, null)));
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
        s.handle(P + "reservationCount", (form, server) -> StubServer.ok("预约成功"));
        s.handle(P + "delReservationCount", (form, server) -> StubServer.ok("取消成功"));
        s.handle(P + "searchList", Lives::search);
        s.handle(P + "findStudentInfo", Lives::studentInfo);
        s.handle(P + "getZoomInfo", Lives::zoomInfo);
    }

    /** The seed's lives with the given status (null: all). */
    static List<JsonObject> lives(StubServer server, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data("lives").getAsJsonArray())
            if (status == null || status.equals(e.getAsJsonObject().get("status").getAsString()))
                out.add(e.getAsJsonObject());
        return out;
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
    private static Object studentInfo(Map<String, String> form, StubServer server) {
        JsonObject l = live(server, form.get("liveId"));
        if (l == null)
            return StubServer.refuse("300", "直播不存在");
        JsonObject rt = new JsonObject();
        JsonObject student = student(server, form.get("userId"), l.get("recruitId").getAsString());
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
