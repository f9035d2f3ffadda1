// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
