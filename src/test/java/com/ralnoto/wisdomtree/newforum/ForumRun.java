package com.ralnoto.wisdomtree.newforum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;

import org.robolectric.shadows.ShadowToast;

/** Test helpers of the forum tests: a seed user's log-in, and view look-ups. */
public class ForumRun {

    /**
     * A user of a fresh start logs in as a user does: the program's start, 我的 → 登录, the seed account of this
     * mobile (password abc12345); the main screen it leaves. A user already logged in logs out first, from 我的 → 设置.
     * The ban and admin states are known only once the square has asked for them, and no post was sent in the last
     * 30 s (both are statics that outlive a screen, so a fresh process starts with them unset).
     */
    public static com.ralnoto.wisdomtree.login.MainGroupActivity login(String mobile) throws Exception {
        NewForumFragment.banDay = 0;
        NewForumFragment.isAdmin = false;
        SmallTreeActivity.lastSendingTime = 0;
        if (AbleApplication.userId != null)
            logOut();
        return com.ralnoto.wisdomtree.login.AccountJobsTest.logIn(mobile, "abc12345");
    }

    /** 我的 → 设置 → 退出登录, on the main screen the program shows. */
    public static void logOut() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.login.MainGroupActivity.activityInstance;
        if (main == null)
            main = (com.ralnoto.wisdomtree.login.MainGroupActivity) com.ralnoto.wisdomtree.AppRun.launch(3000);
        main.bottom.parent.getChildAt(4).performClick();
        com.ralnoto.wisdomtree.AppRun.pump(1500);
        View item = find(main, "设置");
        while (!item.isClickable())
            item = (View) item.getParent();
        com.ralnoto.wisdomtree.login.AccountJobsTest.tap(item);
        com.ralnoto.wisdomtree.AppRun.pump(500);
        android.content.Intent toSet = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Activity set = org.robolectric.Robolectric.buildActivity(
                Class.forName(toSet.getComponent().getClassName()).asSubclass(Activity.class), toSet).setup().get();
        set.findViewById(com.ralnoto.wisdomtree.R.id.exitlayout).performClick();
        org.junit.Assert.assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> AbleApplication.userId == null));
        org.junit.Assert.assertEquals(null, AbleApplication.userId);
        // The screen it starts is the one main screen, which the host hands the intent (onNewIntent).
        android.content.Intent toMain = org.robolectric.Shadows.shadowOf(set).getNextStartedActivity();
        org.junit.Assert.assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                set.getPackageManager().getActivityInfo(toMain.getComponent(), 0).launchMode);
    }

    /** The first visible view under root showing exactly this text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The texts a user sees scrolling a list from its top to its end; it is left at the top. */
    public static java.util.List<String> scroll(Activity a, android.widget.ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            com.ralnoto.wisdomtree.AppRun.pump(100);
            out.addAll(com.ralnoto.wisdomtree.AppRun.texts(a));
        }
        list.setSelection(0);
        com.ralnoto.wisdomtree.AppRun.pump(100);
        return out;
    }

    /** Scrolls a list until a view of it showing this text is on screen, and returns that view (or null). */
    public static View scrollTo(Activity a, android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View v = find(list, text);
            if (v != null)
                return v;
            list.setSelection(i);
            com.ralnoto.wisdomtree.AppRun.pump(100);
        }
        return find(list, text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
