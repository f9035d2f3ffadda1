package com.ralnoto.wisdomtree.maincourse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;

import org.robolectric.Robolectric;

/** Clicks as a user does, and the state a log-in leaves, for part B's tests. */
public class CourseUi {

    /** The values login.LoginActivity stores for the seed user. */
    public static void logIn() {
        AbleApplication.userId = "100001";
        AbleApplication.config.setUser("id", "100001");
        AbleApplication.config.setUser("secret", "s");
        AbleApplication.config.setUser("schoolId", "3001");
        AbleApplication.config.setUser("realName", "林晓");
    }

    public static View find(View v, String text, int skip) {
        int[] left = {skip};
        return find(v, text, left);
    }

    private static View find(View v, String text, int[] left) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && left[0]-- == 0)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, left);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the (skip+1)-th visible text: the view itself, the list row holding it, or the nearest clickable parent. */
    public static void click(Activity a, String text, int skip) {
        View v = find(a.getWindow().getDecorView(), text, skip);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" in " + com.ralnoto.wisdomtree.AppRun.texts(a));
        View child = v;
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            child = v;
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }

    public static void click(Activity a, String text) {
        click(a, text, 0);
    }

    /** Opens the screen the front screen started last (null if none). */
    public static Activity next(Activity front) {
        Intent next = shadowOf(front).getNextStartedActivity();
        if (next == null || next.getComponent() == null)
            return null;
        try {
            return Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
