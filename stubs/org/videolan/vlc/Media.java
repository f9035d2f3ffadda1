// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.vlc;

public class Media {
    private final String location;

    /** parse asks libVLC to read the media's tags at once, which is not done here. */
    public Media(String location, boolean parse) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
