package com.ralnoto.wisdomtree.study;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;


import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The seed user's log-in, and view look-ups for the study tests. */
public class StudyRun {

    /** From the start, the seed user (mobile 13800000001) logs in from 我的 (login.AccountJobsTest.logIn). */
    public static void login() throws Exception {
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
    }

    /** The last form posted to path (the stand-in keeps every test's posts). */
    public static java.util.Map<String, String> last(server.StubServer server, String path) {
        List<java.util.Map<String, String>> posts = server.posted(path);
        return posts.isEmpty() ? null : posts.get(posts.size() - 1);
    }

    /** Whether a visible text holds s (texts from HTML keep their trailing line breaks). */
    public static boolean shows(List<String> texts, String s) {
        for (String t : texts)
            if (t.contains(s))
                return true;
        return false;
    }

    /** Visible views with this id under root, in view order. */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    public static View view(Activity a, int id) {
        List<View> v = views(a.getWindow().getDecorView(), id);
        return v.isEmpty() ? null : v.get(0);
    }

    /** The dialog on top and its view with this id. */
    public static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            texts(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v.getId() == id)
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
