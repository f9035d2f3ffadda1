// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.iplay;

import android.os.Bundle;

public interface OnPlayStateListener {
    void videoState(int state, Bundle bundle);
}
