/*
 * Envelope for request code 7; LiveListPresenter caches it whenever rt is non-null, even if both
 * of rt's fields are null.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 * 树下图片
 */
public class TreeImageresponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public Rt rt;

    public class Rt implements Serializable {
        public String logoPic;
        public String watchCount;
    }
}
