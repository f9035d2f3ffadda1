// Stand-in for the LeCloud VOD player SDK: no cloud or decoding; playVideo takes the video id and reports init, play, pause, seek, completion and stop to the callback on a clock.
package com.lecloud.skin;

public interface PlayerStateCallback {
    int PLAYER_ERROR = -1;
    int PLAYER_IDLE = 0;
    int PLAYER_INIT = 1;
    int PLAYER_VIDEO_PLAY = 2;
    int PLAYER_VIDEO_PAUSE = 3;
    int PLAYER_SEEK_FINISH = 4;
    int PLAYER_VIDEO_COMPLETE = 5;
    int PLAYER_STOP = 6;
    int PLAYER_VIDEO_RESUME = 7;

    void onStateChange(int state, Object... objs);
}
