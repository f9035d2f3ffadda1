/*
 * Handles the replies for the live home screen. Each request code selects a response type, the
 * JSON in data is parsed with GsonUtils and, when usable, stored in ACache under a fixed key. The
 * same code is then posted on EventBus so the fragment can reload from the cache. A reply counts
 * as successful only when what equals requestCode; otherwise only a log line is written.
 * initialize needs the view set by attachView; it registers this presenter as the fragment's
 * OnResponse and opens the cache.
 */
package com.ralnoto.wisdomtree.liveChannels.presenter;

import com.ralnoto.wisdomtree.liveChannels.base.BasePresenter;
import com.ralnoto.wisdomtree.liveChannels.base.GroupFragmentChannel_Test;
import com.ralnoto.wisdomtree.liveChannels.base.OnResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.HotBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveCountResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeImageresponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;

/**
 * 直播首页 (GroupFragmentChannel_Test): turns each reply into the ACache entry the fragment reads
 * and posts the request code, as LiveListPresenter does for GroupFragmentChannel.
 */
public class LiveListPresenter_Test extends BasePresenter<GroupFragmentChannel_Test> implements OnResponse {

    ACache cache;

    @Override
    public void initialize() {
        getView().setOnResponse(this);
        cache = ACache.get(getView().context, true);
    }

    @Override
    public void getRequestData() {
    }

    @Override
    public void success(int requestCode, String data, int what) {
        // Every branch posts its event even on failure. For codes 2 to 11, a failed or empty reply
        // leaves the cache untouched, so the fragment still reads the last stored entry, which
        // ACache keeps for 3600 seconds.
        switch (requestCode) {
            case 2://直播次数
                if (what == 2) {
                    LiveCountResponse liveCountBean = GsonUtils.toObject(data, LiveCountResponse.class);
                    // The count reply needs only a non-null rt, unlike the list replies below,
                    // which also need it to be non-empty.
                    if (liveCountBean != null && liveCountBean.rt != null) {
                        cache.put("liveCountResponse", liveCountBean, 3600);
                    } else {
                        LogUtil.e("LiveListPresenter_Test", "直播（预播）次数位空");
                    }
                } else {
                    LogUtil.e("直播次数接口异常");
                }
                postEventBus(2);
                break;
            case 3://热推，每组四个
                if (what == 3) {
                    HotRecommendBeanResponse hotResponse = GsonUtils.toObject(data, HotRecommendBeanResponse.class);
                    if (hotResponse != null && hotResponse.rt != null && hotResponse.rt.size() > 0) {
                        cache.put("hotRecommendBeanResponse", hotResponse, 3600);
                        // Splits the list into up to three pages of four for the three cached page
                        // keys; items past the twelfth are dropped.
                        HotBean[] pages = {new HotBean(), new HotBean(), new HotBean()};
                        int size = hotResponse.rt.size();
                        for (int i = 0; i < size && i < 12; i++) {
                            // A page is filled only when the list fills it: at least 4, at least
                            // 8, or at least 12 items.
                            if ((i < 4 && size >= 4) || (i >= 4 && i < 8 && size >= 8) || (i >= 8 && size >= 12)) {
                                // Example: 10 items fill page 0 with items 0–3 and page 1 with
                                // items 4–7, and leave page 2 empty. 3 items leave all pages
                                // empty, though the whole response is still cached.
                                pages[i / 4].hot.add(hotResponse.rt.get(i));
                            }
                        }
                        // All three pages are written every time, so an empty page replaces an
                        // older full one.
                        cache.put("hotRecommendBean", pages[0], 3600);
                        cache.put("hotRecommendBean1", pages[1], 3600);
                        cache.put("hotRecommendBean2", pages[2], 3600);
                    }
                    LogUtil.e("热门推荐的数据", GsonUtils.toJson(hotResponse));
                } else {
                    LogUtil.e("热门推荐接口异常");
                }
                postEventBus(3);
                break;
            case 4://树下沙龙
                if (what == 4) {
                    TreeSalonBeanResponse salonBeanResponse = GsonUtils.toObject(data, TreeSalonBeanResponse.class);
                    if (salonBeanResponse != null && salonBeanResponse.rt != null && salonBeanResponse.rt.size() > 0) {
                        cache.put("treeSalonBeanResponse", salonBeanResponse, 3600);
                    }
                } else {
                    LogUtil.e("树下沙龙列表接口异常");
                }
                postEventBus(4);
                break;
            case 5://精彩回放
                if (what == 5) {
                    BackBeanResponse backResponse = GsonUtils.toObject(data, BackBeanResponse.class);
                    if (backResponse != null && backResponse.rt != null && backResponse.rt.size() > 0) {
                        cache.put("backBeanResponse1", backResponse, 3600);
                    }
                } else {
                    LogUtil.e("精彩回放接口异常" + data);
                }
                postEventBus(5);
                break;
            case 7://树下图片
                if (what == 7) {
                    TreeImageresponse imageResponse = GsonUtils.toObject(data, TreeImageresponse.class);
                    // Like the count reply, the image reply is kept with any non-null rt.
                    if (imageResponse != null && imageResponse.rt != null) {
                        cache.put("treeImageresponse", imageResponse, 3600);
                    }
                } else {
                    LogUtil.e("树下图片接口异常");
                }
                postEventBus(7);
                break;
            case 11://直播banner
                if (what == 11) {
                    BannnerBeanResponse bannnerBeanResponse = GsonUtils.toObject(data, BannnerBeanResponse.class);
                    if (bannnerBeanResponse != null && bannnerBeanResponse.rt != null && bannnerBeanResponse.rt.size() > 0) {
                        cache.put("bannnerBean", bannnerBeanResponse, 3600);
                    } else {
                        LogUtil.e("直播banner数据为空");
                    }
                } else {
                    LogUtil.e("直播banner接口异常");
                }
                postEventBus(11);
                break;
            //见面课信息返回
            case 13:
            case 17:
            case 18:
            case 22:
            case 24:
            case 26:
                if (what == requestCode) {
                    // Removed before parsing, so a reply that parses to nothing leaves no earlier
                    // student info behind.
                    cache.remove("StudentInfoResponse");
                    StudentInfoResponse studentInfoResponse = GsonUtils.toObject(data, StudentInfoResponse.class);
                    if (studentInfoResponse != null && studentInfoResponse.rt != null) {
                        // Stored without a lifetime, unlike the other entries.
                        cache.put("StudentInfoResponse", studentInfoResponse);
                    }
                } else {
                    LogUtil.e("见面课信息接口异常" + data);
                }
                // The event carries the specific code, so the fragment can tell which of the six
                // requests finished.
                postEventBus(requestCode);
                break;
        }
    }
}
