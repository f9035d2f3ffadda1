/*
 * Envelope whose rt list holds LivePreviewListBean items; currentTime is a long and the other
 * header fields are Strings.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 直播预览列表
 */
public class LivePreviewListBeanResponse  implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public List<LivePreviewListBean> rt;

}
