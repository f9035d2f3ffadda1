/*
 * Holds a list of title strings that starts empty; the constructor adds nothing to it.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  树下子标题
 */
public class TreeTitle implements Serializable {

    public TreeTitle() {

    }

    public List<String> treeTitles = new ArrayList<>();
}
