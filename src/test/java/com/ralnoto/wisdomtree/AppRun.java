package com.ralnoto.wisdomtree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user meets it: the manifest's launcher first, then each screen that the front
 * screen starts, with the main looper and the clock let run between steps.
 */
public class AppRun {

    /** Lets background requests answer and delayed messages fire for up to {@code ms}. */
    public static void pump(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Pumps as {@link #pump} does until {@code done} holds (a check that throws counts as not yet), for up to
     * a minute of wall-clock time, however busy the machine: a test waits for what it reads, not a fixed time.
     * Returns whether it holds.
     */
    public static boolean until(BooleanSupplier done) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (true) {
            try {
                if (done.getAsBoolean())
                    return true;
            } catch (RuntimeException | AssertionError notYet) {
            }
            if (System.nanoTime() > end)
                return false;
            pump(100);
        }
    }

    /** Starts the launcher activity of the manifest and follows the screens it opens. */
    public static Activity launch(long ms) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String cls = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity front = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), main)
                .setup().get();
        until(() -> front.isFinishing());     // the launcher moves on once the server answers
        return follow(front, ms);
    }

    /** The host's controller of the screen that {@link #follow} opened last, which turns it as the phone turns. */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    /** Pumps the front screen and opens whatever it starts, until nothing new is started. */
    public static Activity follow(Activity front, long ms) throws Exception {
        for (int step = 0; step < 10; step++) {
            pump(ms);
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
                return front;
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            front = controller.get();
        }
        return front;
    }

    /** The texts that show on the screen, in view order: only views laid out within the window. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        View decor = a.getWindow().getDecorView();
        if (decor.isLayoutRequested() && decor.getWidth() > 0) {        // as the next frame lays it out
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        }
        collect(decor, decor, out);
        return out;
    }

    private static void collect(View v, View decor, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && within(v, decor))
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), decor, out);
    }

    /** Whether v shows whole within its window (dialog or screen) with a width and height, where a user can tap it. */
    public static boolean onScreen(View v) {
        int[] at = new int[2], window = new int[2];
        v.getLocationOnScreen(at);
        v.getRootView().getLocationOnScreen(window);
        int x = at[0] - window[0], y = at[1] - window[1];
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && x >= 0 && y >= 0
                && x + v.getWidth() <= v.getRootView().getWidth() && y + v.getHeight() <= v.getRootView().getHeight();
    }

    /** Whether some of v is drawn within the window: inside each parent's bounds up to the decor view. */
    private static boolean within(View v, View decor) {
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        for (View child = v; child != decor; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            r.offset(Math.round(child.getX()) - parent.getScrollX(), Math.round(child.getY()) - parent.getScrollY());
            if (!r.intersect(0, 0, parent.getWidth(), parent.getHeight()))
                return false;
        }
        return true;
    }

    /** Prints the front screen's class and texts and writes a PNG of it to target/. */
    public static File show(Activity a, String name) throws Exception {
        System.out.println("== " + a.getClass().getName());
        for (String t : texts(a))
            System.out.println("   " + t);
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
        return png;
    }
}
