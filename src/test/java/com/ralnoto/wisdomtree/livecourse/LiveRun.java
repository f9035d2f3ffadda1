package com.ralnoto.wisdomtree.livecourse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;

/** Test helpers of part E: the state a log-in leaves, and clicks on what shows. */
public class LiveRun {

    /** What login.LoginActivity stores for the seed user 100001. */
    public static void login() {
        AbleApplication.userId = "100001";
        AbleApplication.config.setUser("id", "100001");
        AbleApplication.config.setUser("realName", "林晓");
        AbleApplication.config.setUser("schoolId", "3001");
        AbleApplication.config.setUser("isAuth", "1");
    }

    /** Clicks the first visible view showing {@code text} (or its nearest clickable parent). */
    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
