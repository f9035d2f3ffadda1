// Stand-in for the LeCloud VOD player SDK: no cloud or decoding; playVideo takes the video id and reports init, play, pause, seek, completion and stop to the callback on a clock.
package com.lecloud.common.cde;

import android.content.Context;

public class LeCloud {
    /** Starts the SDK's local streaming service; there is none here. */
    public static void init(Context context) {
    }

    public static void destory() {
    }
}
