// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

import org.videolan.vlc.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<Media> list = new ArrayList<Media>();

    public synchronized void add(Media media) {
        list.add(media);
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized Media get(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }
}
