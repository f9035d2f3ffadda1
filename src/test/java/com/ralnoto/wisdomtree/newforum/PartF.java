package com.ralnoto.wisdomtree.newforum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;

import org.robolectric.shadows.ShadowToast;

/** Test helpers of part F: the state the log-in leaves for the seed user, and view look-ups. */
public class PartF {

    /** As login.LoginActivity stores it for mobile 13800000001. */
    public static void login(String schoolId) {
        login("100001", schoolId);
    }

    /**
     * A user of a fresh start: the ban and admin states are known only once the square has asked for them, and
     * no post was sent in the last 30 s (both are statics that outlive a screen).
     */
    public static void login(String userId, String schoolId) {
        // what login.StartActivity (a BaseActivity) leaves before the main screen opens
        com.ralnoto.wisdomtree.base.BaseUtil.initGson();
        NewForumFragment.banDay = 0;
        NewForumFragment.isAdmin = false;
        SmallTreeActivity.lastSendingTime = 0;
        AbleApplication.userId = userId;
        AbleApplication.config.setUser("id", userId);
        AbleApplication.config.setUser("secret", "secret-of-the-login");
        AbleApplication.config.setUser("realName", "林晓");
        AbleApplication.config.setUser("schoolId", schoolId);
        AbleApplication.config.setUser("schoolIdName", "东山大学");
        AbleApplication.config.setUser("isAuth", "1");
        AbleApplication.config.setUser("headPic", "");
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

    /** Scrolls a list until a view showing this text is on screen, and returns that view (or null). */
    public static View scrollTo(Activity a, android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View v = find(a, text);
            if (v != null)
                return v;
            list.setSelection(i);
            com.ralnoto.wisdomtree.AppRun.pump(100);
        }
        return find(a, text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
