// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.play.util;

import com.letv.universal.iplay.ISplayer;

public class PlayerParamsHelper {
    /** Tells the decoder the new view size; there is no decoder here. */
    public static void setViewSizeChange(ISplayer player, int width, int height) {
    }
}
