/*
 * Walks an activity's view tree depth-first from the window's decor view, and for each SurfaceView
 * found calls surfaceCreated on every callback registered with its Robolectric fake holder.
 */
package com.ralnoto.wisdomtree.videocache;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/** What the device's window does for a shown screen: its SurfaceViews get their surfaces. */
public class Surfaces {

    public static void create(Activity a) {
        create(a.getWindow().getDecorView());
    }

    private static void create(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // Loops over a copy, so a callback that adds or removes callbacks while it runs
            // changes the holder's list and not the one being walked.
            for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
                c.surfaceCreated(holder);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                create(((ViewGroup) v).getChildAt(i));
    }
}
