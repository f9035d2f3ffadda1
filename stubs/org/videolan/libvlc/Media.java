// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    final String location;
    private final List<String> options = new ArrayList<String>();

    public Media(LibVLC libVLC, String path) {
        location = path;
    }

    public Media(LibVLC libVLC, Uri uri) {
        location = uri.toString();
    }

    /** Options such as ":video-paused" tune libVLC's decoder, which is not here; they are kept only. */
    public void addOption(String option) {
        options.add(option);
    }

    /** libVLC frees the native media here; this stand-in holds none, so only the options go. */
    public void release() {
        options.clear();
    }
}
