/*
 * Describes a toast that can be shown and cancelled, with setters that return IToast so calls can
 * be chained.
 */
package com.ralnoto.wisdomtree.widget;

import android.view.View;

public interface IToast {

    void show();

    void cancel();

    IToast setDuration(long duration);

    IToast setText(CharSequence s);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    IToast setMargin(float horizontalMargin, float verticalMargin);

    IToast setView(View view);
}
