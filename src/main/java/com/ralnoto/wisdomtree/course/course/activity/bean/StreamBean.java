/*
 * Data holder for a stream reply: a status, a time value, and an rt block that holds a uuid and a
 * list of playback lines, each with an id, name, URL and default flag.
 */
package com.ralnoto.wisdomtree.course.course.activity.bean;

import java.util.ArrayList;

public class StreamBean {


    public String status;
    public long currentTime;
    public RT rt;

    public class RT{
        public String uuid;
        public ArrayList<StreamLine> lines;
    }

    public class StreamLine{
        public String lineID;
        public String lineName;
        public String lineUrl;
        public boolean lineDefault;
    }
}
