package com.ralnoto.wisdomtree.maincourse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.AppRun;

import org.robolectric.Robolectric;

/** Clicks as a user does, and the seed user's log-in, for the course tests. */
public class CourseUi {

    /** The user's 大学生心理健康 (recruit 6001), as the older course intro's "去学习" and the hot-word search send it. */
    public static com.ralnoto.wisdomtree.entity.MyCourse enrolledCourse() {
        com.ralnoto.wisdomtree.entity.MyCourse mine = new com.ralnoto.wisdomtree.entity.MyCourse();
        mine.courseId = "5001";
        mine.recruitId = "6001";
        mine.courseName = "大学生心理健康";
        mine.courseState = 2;
        mine.roleFlag = 1;
        return mine;
    }

    /** From the start, the seed user (13800000001) logs in from 我的 (login.AccountJobsTest.logIn); then the 发现 tab, where the app opens. */
    public static com.ralnoto.wisdomtree.login.MainGroupActivity logIn() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
        main.bottom.parent.getChildAt(2).performClick();
        AppRun.pump(2000);
        return main;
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

    /** How long the platform reads a streamed video to be (the player's stand-in asks it). */
    public static void videoLength(String url, long ms) {
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(url, new java.util.HashMap<String, String>()),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Clicks an entry of the pop-up window shown last. */
    public static void clickPopup(String text) {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (w == null || !w.isShowing())
            throw new AssertionError("no pop-up");
        View v = find(w.getContentView(), text, 0);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" in the pop-up");
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            throw new AssertionError("no dialog");
        View v = find(d.getWindow().getDecorView(), text, 0);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" in the dialog");
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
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
