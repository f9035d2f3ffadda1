package com.ralnoto.wisdomtree.signin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared elements for a scene transition that keep the system bars out of the animation.
 */
public class TransitionHelper {

    /**
     * Pairs the status bar (when includeStatusBar is set) and the navigation bar of the activity
     * with their transition names, leaving out a bar the window does not have, so that they stay
     * in place while the next screen animates in.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar) {
        View decor = activity.getWindow().getDecorView();
        List<Pair<View, String>> participants = new ArrayList<>();
        if (includeStatusBar) {
            View statusBar = decor.findViewById(android.R.id.statusBarBackground);
            if (statusBar != null) {
                participants.add(new Pair<>(statusBar, statusBar.getTransitionName()));
            }
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);
        if (navBar != null) {
            participants.add(new Pair<>(navBar, navBar.getTransitionName()));
        }
        return participants.toArray(new Pair[participants.size()]);
    }
}
