/*
 * Envelope parsed for request codes 13, 17, 18, 22, 24 and 26 and cached under the key
 * StudentInfoResponse.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 * 学员状态直播信息请求实体
 */

public class StudentInfoResponse implements Serializable {

    public long currentTime;
    public String status;
    public String msg;
    public StudentInfoBean rt;
}
