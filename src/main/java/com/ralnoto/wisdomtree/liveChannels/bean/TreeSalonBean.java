/*
 * One titled group: channelName plus its channel list of TreeSalonRecyclerBean items, which may be
 * null.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  子列表标题
 */
public class TreeSalonBean implements Serializable {

    public String channelName;
    public List<TreeSalonRecyclerBean> channel;
}
