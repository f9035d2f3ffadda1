// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.controller;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayContext {
    private View videoContentView;
    private final Map<Integer, String> definations = new LinkedHashMap<Integer, String>();
    private int currentDefinationType;

    public PlayContext(Context context) {
    }

    public void setVideoContentView(View view) {
        videoContentView = view;
    }

    /** The rates a cloud video offers; the cloud is not here, so none are known. */
    public Map<Integer, String> getDefinationsMap() {
        return definations;
    }

    public int getCurrentDefinationType() {
        return currentDefinationType;
    }

    void setCurrentDefinationType(int type) {
        currentDefinationType = type;
    }

    public void destory() {
        videoContentView = null;
    }
}
