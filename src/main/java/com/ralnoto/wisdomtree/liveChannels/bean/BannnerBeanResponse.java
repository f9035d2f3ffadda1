/*
 * Envelope that LiveListPresenter parses for request code 11 and caches under bannnerBean only
 * when rt holds at least one item.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页banner
 */
public class BannnerBeanResponse implements Serializable{

    public long currentTime;
    public String status;
    public String msg;
    public List<BannnerBean> rt;

}
