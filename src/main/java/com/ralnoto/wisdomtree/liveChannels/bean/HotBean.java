/*
 * One page of up to four hot items, filled and cached by LiveListPresenter.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotBean implements Serializable {
    public List<HotRecommendBean> hot = new ArrayList<>();
}
