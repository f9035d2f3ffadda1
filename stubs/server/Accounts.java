// Part of the stand-in for the app's servers: the start's and the log-in's endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Users come from the seed's "users" (mobile, password, userId, realName, sex, introduction, headPic
 * and the school of their authentication: school {id, collegeId, name, image, code, enrollmentYear}).
 */
class Accounts {

    static void register(StubServer s) {
        s.handle("/api/ticket", (form, server) -> StubServer.ok(UUID.randomUUID().toString()));
        s.handle("/api/login", Accounts::login);
        s.handle("/appstudent/student/user/getUserInfoAndAuthentication", Accounts::userInfo);
    }

    static JsonObject user(StubServer server, String key, String value) {
        JsonElement users = server.data("users");
        if (users != null && value != null)
            for (JsonElement u : users.getAsJsonArray())
                if (value.equals(u.getAsJsonObject().get(key).getAsString()))
                    return u.getAsJsonObject();
        return null;
    }

    private static Object login(Map<String, String> form, StubServer server) {
        JsonObject u = user(server, "mobile", form.get("m"));
        if (u == null || !u.get("password").getAsString().equals(form.get("p")))
            return StubServer.refuse("300", "用户名或密码错误");
        Map<String, String> rt = new HashMap<>();
        rt.put("userId", u.get("userId").getAsString());
        rt.put("secret", UUID.randomUUID().toString());
        rt.put("uuid", UUID.nameUUIDFromBytes(rt.get("userId").getBytes()).toString());
        return StubServer.ok(rt);
    }

    private static Object userInfo(Map<String, String> form, StubServer server) throws Exception {
        String userId = form.get("userId");
        if (userId == null || form.get("secretStr") == null || !userId.equals(Keys.open(form.get("secretStr"))))
            return StubServer.refuse("300", "签名错误");
        JsonObject u = user(server, "userId", userId);
        if (u == null)
            return StubServer.refuse("300", "用户不存在");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"sex", "introduction", "mobile", "realName", "headPic"})
            if (u.has(k))
                info.add(k, u.get(k));
        Map<String, String> rt = new HashMap<>();
        rt.put("userInfo", Keys.seal(info.toString()));
        if (u.has("school"))
            rt.put("authInfo", Keys.seal(u.get("school").toString()));
        return StubServer.ok(rt);
    }
}
