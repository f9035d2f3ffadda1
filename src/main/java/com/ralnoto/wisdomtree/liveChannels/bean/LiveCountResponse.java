/*
 * Count envelope for request code 2, which LiveListPresenter caches only when rt is non-null; both
 * counts in Rt are Strings.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

public class LiveCountResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public Rt rt;

    public class Rt implements Serializable {
        public String preLiveCount;
        public String liveCount;
    }
}
