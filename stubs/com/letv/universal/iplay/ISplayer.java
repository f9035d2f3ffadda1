// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.iplay;

import android.os.Bundle;
import android.view.Surface;

import com.letv.controller.PlayContext;

import java.util.Observable;

public interface ISplayer {
    /** videoState events */
    int PLAYER_EVENT_COMPLETION = 1;
    int PLAYER_EVENT_PLAYING = 2;
    int PLAYER_EVENT_PREPARED = 4;
    int PLAYER_EVENT_ERROR = 100;

    /** getStatus values */
    int STATUS_IDLE = 0;
    int STATUS_PREPARED = 1;
    int STATUS_PLAYING = 2;
    int STATUS_PAUSED = 3;
    int STATUS_STOPPED = 4;
    int STATUS_COMPLETED = 5;
    int STATUS_ERROR = 6;

    void setPlayContext(PlayContext playContext);

    void init();

    int getPlayerId();

    void setParameter(int playerId, Bundle bundle);

    void setOnPlayStateListener(OnPlayStateListener listener);

    Observable getPlayObservable();

    void setDataSource(String path);

    void setDisplay(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void resetPlay(String path);

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    int getStatus();

    int getVideoWidth();

    int getVideoHeight();

    void playedByDefination(int defination);
}
