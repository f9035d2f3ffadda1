/*
 * Drives the log-in flow under Robolectric: the app is launched to its main screen, the Mine tab's
 * login button starts LoginActivity for a result, and that activity is built from the captured
 * intent so its fields can be filled and submitted. openLogin and type are the shared steps. After
 * each submit the looper is pumped so prompts and server replies are handled before the
 * assertions. The server is started once for the class, and the requests it records are used to
 * prove when nothing was sent.
 */
package com.ralnoto.wisdomtree.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Logging in from the "Mine" tab against the stand-in's seed user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is up before any test launches the app, because the tests read the requests
        // it has received.
        StubServer.start();
    }

    /** From the start: tab "我的", its login button, then LoginActivity with the given phone and password. */
    private static Intent openLogin(MainGroupActivity main) throws Exception {
        // Child 4 of the bottom bar is the Mine tab. The pump lets its content, including the
        // login button, attach before the lookup below.
        main.bottom.parent.getChildAt(4).performClick();
        AppRun.pump(1000);
        main.findViewById(R.id.login).performClick();
        // The button starts its screen for a result, so the intent comes from the for-result
        // queue. The returned intent is used both to build LoginActivity and to send its result
        // back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /**
     * An empty string leaves that field blank, which is how the prompt checks are driven.
     */
    private static void type(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.userPassword)).setText(password);
        login.findViewById(R.id.next_btn).performClick();
        // The 2 s pump gives any toast or network reply time to be handled before the caller
        // asserts.
        AppRun.pump(2000);
    }

    @Test
    public void loginFromMineShowsNameAndSchool_refusalAndEmptyFieldsShowTheirPrompts() throws Exception {
        // Drops any queued started-activity intents, so openLogin reads the one made by this
        // test's click.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(10000);
        // The log-in posts are counted before typing, so the check further down can prove that the
        // two blank-field submits sent no request.
        int logins = StubServer.start().posted("/api/login").size();
        Intent toLogin = openLogin(main);
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        type(login, "", "abc12345");
        assertEquals("用户名不能空", ShadowToast.getTextOfLatestToast());
        type(login, "13800000001", "");
        assertEquals("密码不能空", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, StubServer.start().posted("/api/login").size());

        type(login, "13800000001", "wrong000");
        // The refusal arrives asynchronously, so until() polls for its toast. The screen must stay
        // open afterwards so the user can retry.
        assertTrue(AppRun.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, "13800000001", "abc12345");
        assertTrue(AppRun.until(() -> login.isFinishing()));
        // Success finishes LoginActivity with result code 99. receiveResult passes that code to
        // main with null data, matched by the same intent.
        assertEquals(99, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // Main refreshes the Mine tab after the result, and both the user's name and school must
        // appear.
        assertTrue(AppRun.until(() -> AppRun.texts(main).containsAll(java.util.Arrays.asList("林晓", "东山大学"))));
        AppRun.show(main, "mine-logged-in");
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.toString(), texts.contains("林晓"));
        assertTrue(texts.toString(), texts.contains("东山大学"));
    }

    @Test
    public void aLockedAccountSeesTheLockDialog() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(10000);
        Activity login = Robolectric.buildActivity(LoginActivity.class, openLogin(main)).setup().get();

        type(login, "13800000016", "abc12345");
        // The wait requires the cancel button's id, so an older dialog without it can't end the
        // wait.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancle) != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock != null && lock.isShowing());
        List<String> texts = new java.util.ArrayList<>();
        // The dialog has its own view tree, so its texts are gathered from its window by collect.
        collect(lock.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("账号已被锁定") && texts.contains("联系客服"));
        AppRun.show(login, "login-locked");
        assertFalse(login.isFinishing());

        // "取消" closes it and the user may try again
        lock.findViewById(R.id.cancle).performClick();
        assertFalse(lock.isShowing());
        // After the dialog closes, the submit button must still be clickable for another try.
        assertTrue(login.findViewById(R.id.next_btn).isClickable());
    }

    /**
     * Walks depth-first and adds each TextView's text in tree order. Buttons are TextViews, so
     * their labels are included too.
     */
    private static void collect(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
