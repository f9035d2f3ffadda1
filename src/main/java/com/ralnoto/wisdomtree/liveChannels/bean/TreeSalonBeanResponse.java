/*
 * Envelope for request code 4; it is cached as treeSalonBeanResponse only when rt contains at
 * least one group.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 树下子列表全部数据
 */
public class TreeSalonBeanResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public List<TreeSalonBean> rt;

}
