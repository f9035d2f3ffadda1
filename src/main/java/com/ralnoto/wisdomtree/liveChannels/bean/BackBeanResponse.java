/*
 * Envelope whose rt list LiveListPresenter parses for request code 5 and caches as
 * backBeanResponse1.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

public class BackBeanResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public List<BackBean> rt;

}
