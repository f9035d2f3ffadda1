/*
 * Row model holding three item lists, which start as empty ArrayLists rather than null, plus tag,
 * type and image text. type1 and flag are int codes whose meanings the inline comments give.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveListBean implements Serializable {
    public List<HotRecommendBean> hotRecommendLists = new ArrayList<>();
    public List<BackBean> playBackLists = new ArrayList<>();
    public List<TreeSalonRecyclerBean> recyclers = new ArrayList<>();
    public String id;
    public String tag;
    public String type;
    public int type1;//0:树屏风 1：热推 2：精彩回放 3：大家的树
    public String image; //需要跳转详情的封面
    public String count; //直播回放数量
    public int flag; //1.是直播 2.预播
}
