/*
 * Checks how ThreadPoolUtils.execute reports an HTTP form post back to the caller's Handler. A
 * successful call keeps the caller's what and arg1 and carries the body in obj. A refused login
 * arrives as BaseUtil.not200, with the server's message in obj and the raw JSON under "json" in
 * the data bundle. A failed connection arrives as BaseUtil.connectException with arg1 kept. The
 * class runs on a plain Application, so no app start or login happens, and it only needs the
 * StubServer's base URL.
 */
package com.ralnoto.wisdomtree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnoto.wisdomtree.base.BaseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashMap;

import server.StubServer;

/** Requests through ThreadPoolUtils come back to their handler as the screens expect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadPoolUtilsTest {

    /**
     * Base URL of the running StubServer, set once before any test runs.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start().url();
    }

    /**
     * Posts the form and polls until the main-looper handler has seen a reply. It returns a copy
     * of that reply, or null if the wait runs out.
     */
    static Message await(String url, HashMap<String, String> form, int what, int arg1) throws Exception {
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // A copy is kept because the original message is recycled once the callback returns.
            got[0] = Message.obtain(msg);
            return true;
        });
        // The caller's what and arg1 are handed over here and are expected to come back on the
        // reply.
        ThreadPoolUtils.execute(handler, url, form, what, arg1);
        com.ralnoto.wisdomtree.AppRun.until(() -> got[0] != null);
        return got[0];
    }

    /**
     * Builds the login form from the seed phone number under "m" and the given password under "p".
     */
    private static HashMap<String, String> login(String password) {
        HashMap<String, String> form = new HashMap<>();
        form.put("m", "13800000001");
        form.put("p", password);
        return form;
    }

    @Test
    public void successCarriesTheWholeBodyAndTheCallersArgs() throws Exception {
        Message msg = await(base + "/api/login", login("abc12345"), 7, 3);
        assertEquals(7, msg.what);
        assertEquals(3, msg.arg1);
        // obj holds the whole response body, so a key from deep inside it can be found there.
        assertTrue(msg.obj.toString().contains("\"secret\""));
    }

    @Test
    public void refusedBodyIsNot200WithMessageAndJson() throws Exception {
        Message msg = await(base + "/api/login", login("wrong"), 7, 3);
        assertEquals(BaseUtil.not200, msg.what);
        assertEquals(3, msg.arg1);
        // For a refused login, obj is the server's message text instead of the body.
        assertEquals("用户名或密码错误", msg.obj);
        // The full refused body stays available under "json" in the message's data bundle.
        assertTrue(msg.getData().getString("json").contains("\"300\""));
    }

    @Test
    public void failedConnectionIsNegativeAndKeepsArg1() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; closing the socket right away leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Message msg = await("http://127.0.0.1:" + port + "/api/login", login("x"), 7, 5);
        assertEquals(BaseUtil.connectException, msg.what);
        assertEquals(5, msg.arg1);
    }
}
