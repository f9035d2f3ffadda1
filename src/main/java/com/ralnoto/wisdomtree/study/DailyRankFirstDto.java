/*
 * Serializable holder for a ranked user's id, avatar URL and real name.
 */
package com.ralnoto.wisdomtree.study;

import java.io.Serializable;

public class DailyRankFirstDto implements Serializable {

    public String rankUserId;
    public String rankUserHeadPicUrl;
    public String rankUserRealName;

}
