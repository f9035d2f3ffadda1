/*
 * Envelope parsed for request code 3; its rt list is cached whole and then split into HotBean
 * pages.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 热门推荐
 */
public class HotRecommendBeanResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public List<HotRecommendBean> rt;

}
