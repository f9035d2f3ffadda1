/*
 * Envelope whose rt list carries SearchBean results alongside currentTime, status and msg.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.List;

public class SearchBeanResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public List<SearchBean> rt;

}
