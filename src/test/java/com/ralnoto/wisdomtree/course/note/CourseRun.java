package com.ralnoto.wisdomtree.course.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.base.AbleApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test plumbing of the course-tool tests: the logged-in seed user, starting a screen, list rows, toasts. */
public class CourseRun {

    private static com.ralnoto.wisdomtree.login.MainGroupActivity main;

    /** From the start, the seed user 13800000001 logs in from 我的 (login.AccountJobsTest.logIn). */
    public static void login() throws Exception {
        main = com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
    }

    /** The main screen that login() left, on 我的, the seed user 13800000001 logged in from the start. */
    public static com.ralnoto.wisdomtree.login.MainGroupActivity fromStart() {
        return main;
    }

    public static <T extends Activity> T start(Class<T> c, Intent it) {
        if (it == null)
            it = new Intent();
        it.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), c.getName());
        T a = Robolectric.buildActivity(c, it).setup().get();
        AppRun.pump(1500);
        return a;
    }

    /** The intent the screen started last, or null. */
    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the screen that a started with startActivity(ForResult). */
    public static Activity open(Intent next) {
        try {
            Activity b = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppRun.pump(1500);
            return b;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks row i of a list as a user would (the view the list shows for it). */
    public static void clickRow(AbsListView lv, int i) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
        lv.performItemClick(v, i, lv.getItemIdAtPosition(i));
        AppRun.pump(1500);
    }

    /** Lays a list out tall so all its rows exist, then lists the screen's texts. */
    public static List<String> texts(Activity a) {
        layout(a.getWindow().getDecorView());
        return AppRun.texts(a);
    }

    /** The texts of a view and all inside it (a list row), shown or not. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** Clicks group g of an expandable list (the group row it shows). */
    public static void clickGroup(ExpandableListView lv, int g) {
        clickFlat(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
    }

    /** Clicks child c of group g of an expandable list. */
    public static void clickChild(ExpandableListView lv, int g, int c) {
        clickFlat(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
    }

    private static void clickFlat(ExpandableListView lv, int flat) {
        layout(lv.getRootView());
        View v = lv.getChildAt(flat - lv.getFirstVisiblePosition());
        lv.performItemClick(v, flat, lv.getItemIdAtPosition(flat));
        AppRun.pump(1500);
        layout(lv.getRootView());
    }

    /** Clicks the button of the front dialog that shows the given text. */
    public static void clickDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View b = find(d.getWindow().getDecorView(), text);
        if (b == null)
            throw new AssertionError("no " + text + " in the dialog");
        b.performClick();
        AppRun.pump(1500);
    }

    public static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The user taps a field: it takes the focus (Robolectric's activity keeps its own record of it). */
    public static void focus(Activity a, View v) {
        v.requestFocus();
        shadowOf(a).setCurrentFocus(v);
    }

    /** The colour of the photo the camera takes. */
    public static final int PHOTO = 0xffcc6633;

    /**
     * The user takes a photo (a JPEG of one colour, PHOTO): the screen's camera button starts the camera, which
     * writes the picture where the screen asks (EXTRA_OUTPUT) or else where the app's picture settings point
     * (Config "imagePath", "imageName", "imageNameSuffix", "imageSuffix") and answers RESULT_OK.
     */
    public static void takePicture(Activity a, int cameraButton) throws Exception {
        takePicture(a, cameraButton, PHOTO);
    }

    /** As takePicture, a photo of the given colour. */
    public static void takePicture(Activity a, int cameraButton, int colour) throws Exception {
        // a device with its SD card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File f = com.ralnoto.wisdomtree.newforum.CommunityTest.picture("IMG_" + System.nanoTime() + ".jpg", colour);
        AbleApplication.config.setPicMess("imagePath", f.getPath());
        AbleApplication.config.setPicMess("imageName", f.getName());
        AbleApplication.config.setPicMess("imageNameSuffix", ".jpg");
        AbleApplication.config.setPicMess("imageSuffix", ".jpg");
        a.findViewById(cameraButton).performClick();
        Intent camera = next(a);
        if (camera == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            throw new AssertionError("the camera did not start");
        // the camera writes the photo where the screen asks for it
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out != null)
            java.nio.file.Files.copy(f.toPath(), new java.io.File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppRun.pump(500);
    }

    /** The list position of the row showing the text. */
    public static int row(AbsListView lv, String text) {
        layout(lv.getRootView());
        for (int i = 0; i < lv.getChildCount(); i++)
            if (find(lv.getChildAt(i), text) != null)
                return lv.getFirstVisiblePosition() + i;
        throw new AssertionError("no row " + text);
    }

    /** A private field of the screen (a popup the code keeps, ...). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The user scrolls the chapter list until group g is pinned on top (its header shows), then taps
     * the header's add button.
     */
    public static void tapPinnedAdd(ExpandableListView lv, int g) {
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), h = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        lv.measure(w, h);
        lv.layout(0, 0, 480, 40);
        lv.setSelectedGroup(g);
        lv.measure(w, h);
        lv.layout(0, 0, 480, 40);
        View header = field(lv, "headerView");
        View add = field(lv, "clickView");
        float x = header.getLeft() + add.getLeft() + add.getWidth() / 2f, y = header.getTop() + add.getTop() + add.getHeight() / 2f;
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.pump(300);
    }
}
