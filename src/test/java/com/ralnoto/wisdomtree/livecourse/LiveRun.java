package com.ralnoto.wisdomtree.livecourse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.login.AccountJobsTest;
import com.ralnoto.wisdomtree.login.MainGroupActivity;

import org.robolectric.Robolectric;

/** Test helpers of the live tests: the state a log-in leaves, and clicks on what shows. */
public class LiveRun {

    /** The program's start, then the seed user 100001 logs in from 我的; the main screen it leaves. */
    public static MainGroupActivity login() throws Exception {
        return AccountJobsTest.logIn("13800000001", "abc12345");
    }

    /** Logged in, a screen opened as the app opens it (no extras), its first requests answered. */
    public static Activity open(Class<? extends Activity> c) throws Exception {
        login();
        Activity a = Robolectric.buildActivity(c, new Intent()).setup().get();
        AppRun.pump(3000);
        return a;
    }

    /** Clicks the first visible view showing {@code text} (or its nearest clickable parent). */
    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the first visible view under {@code root} showing {@code text} (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks the view {@code id} in the row (nearest parent) of the view showing {@code text}. */
    public static void clickIn(Activity a, String text, int id) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (v.findViewById(id) == null)
            v = (View) v.getParent();
        v.findViewById(id).performClick();
    }

    /** Taps the list row that shows {@code text}, as the list's item click. */
    public static void clickItem(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no view shows " + text);
        while (!(v.getParent() instanceof android.widget.AbsListView))
            v = (View) v.getParent();
        android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    public static android.widget.EditText editText(View v) {
        if (v instanceof android.widget.EditText)
            return (android.widget.EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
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

    /** The texts of the dialog shown last. */
    public static java.util.List<String> dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<String> out = new java.util.ArrayList<>();
        if (d != null && d.isShowing())
            collect(d.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks what shows {@code text} in the dialog shown last. */
    public static void clickDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("the dialog shows no " + text + ": " + dialogTexts());
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    static void collect(View v, java.util.List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
