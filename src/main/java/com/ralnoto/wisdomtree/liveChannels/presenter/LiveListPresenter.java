/*
 * Receives network results through the OnResponse callback and turns each into cached data for the
 * live list screen. initialize registers this presenter with the view and opens an ACache, which
 * success then uses for every write. success dispatches on requestCode, parses the JSON body with
 * GsonUtils into the matching response class, and stores it under a fixed key when it has content.
 * It then calls postEventBus with the same code. Request codes not listed in the switch are
 * ignored and post no event.
 */
package com.ralnoto.wisdomtree.liveChannels.presenter;

import android.util.Log;

import com.ralnoto.wisdomtree.liveChannels.base.BasePresenter;
import com.ralnoto.wisdomtree.liveChannels.base.GroupFragmentChannel;
import com.ralnoto.wisdomtree.liveChannels.base.OnResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.HotBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveCountResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeImageresponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;

/**
 * 直播列表
 */
public class LiveListPresenter extends BasePresenter<GroupFragmentChannel> implements OnResponse {


    /**
     * Set in initialize and null until then, so success must not run before initialize.
     */
    ACache cache;

    @Override
    public void initialize() {
        // Registering here routes the view's response callbacks to success.
        getView().setOnResponse(this);
        cache = ACache.get(getView().context, true);
    }

    @Override
    public void getRequestData() {
    }

    /**
     * Each case treats the body as valid only when what equals that case's request code; otherwise
     * it logs an interface error. Either way the case ends with postEventBus, so the event fires
     * even when nothing was cached.
     */
    @Override
    public void success(int requestCode, String data, int what) {
        switch (requestCode) {
            case 2://直播次数
                if (what == 2) {
                    LiveCountResponse liveCountBean = GsonUtils.toObject(data, LiveCountResponse.class);
                    if (liveCountBean != null && liveCountBean.rt != null) {
                        // A null parse result or null rt skips this write, which leaves any
                        // earlier liveCountResponse entry in place instead of clearing it.
                        cache.put("liveCountResponse", liveCountBean, 3600);
                        Log.e("直播次数的数据", GsonUtils.toJson(liveCountBean));
                    } else {
                        LogUtil.e("LiveListPresenter", "直播（预播）次数位空");
                    }
                } else {
                    LogUtil.e("直播次数接口异常");
                }
                postEventBus(2);
                break;
            case 3://热推
                if (what == 3) {
                    HotRecommendBeanResponse hotResponse = GsonUtils.toObject(data, HotRecommendBeanResponse.class);
                    // Three fresh pages are built for each response, so no page carries items from
                    // an earlier call.
                    HotBean mHotBean = new HotBean();
                    mHotBean.hot.clear();
                    HotBean mHotBean1 = new HotBean();
                    mHotBean1.hot.clear();
                    HotBean mHotBean2 = new HotBean();
                    mHotBean2.hot.clear();
                    // Items go to pages by index: 0-3, 4-7, 8-11. A page fills only when the list
                    // has at least 4, at least 8, or at least 12 items. With 10 items, page
                    // three stays empty. Items past index 11 go into no page.
                    if (hotResponse != null && hotResponse.rt != null && hotResponse.rt.size() > 0) {
                        // The full list is cached before splitting, so readers can still reach
                        // items the pages drop, such as index 12 and beyond.
                        cache.put("hotRecommendBeanResponse", hotResponse, 3600);
                        LogUtil.e("LiveListPresenter", "热门推荐的数据大小 = " + hotResponse.rt.size());
                        for (int i = 0; i < hotResponse.rt.size(); i++) {
                            if (hotResponse.rt.size() >= 4) {
                                if (i < 4) {
                                    HotRecommendBean mHotRecommendBean = hotResponse.rt.get(i);
                                    mHotBean.hot.add(mHotRecommendBean);
                                }
                            }

                            if (hotResponse.rt.size() >= 8) {
                                if (i >= 4 && i < 8) {
                                    HotRecommendBean mHotRecommendBean = hotResponse.rt.get(i);
                                    mHotBean1.hot.add(mHotRecommendBean);
                                }
                            }

                            if (hotResponse.rt.size() >= 12) {
                                if (i >= 8 && i < 12) {
                                    HotRecommendBean mHotRecommendBean = hotResponse.rt.get(i);
                                    mHotBean2.hot.add(mHotRecommendBean);
                                }
                            }
                        }

                        // All three pages are cached even when empty. With 6 items, the first page
                        // holds items 0 to 3, items 4 and 5 are dropped, and hotRecommendBean1 is
                        // cached as an empty page.
                        cache.put("hotRecommendBean", mHotBean, 3600);
                        cache.put("hotRecommendBean1", mHotBean1, 3600);
                        cache.put("hotRecommendBean2", mHotBean2, 3600);
                        LogUtil.e("热门推荐的数据", GsonUtils.toJson(hotResponse));
                    } else {
                        LogUtil.e("热门推荐的数据", GsonUtils.toJson(hotResponse));
                    }
                } else {
                    LogUtil.e("热门推荐接口异常");
                }

                postEventBus(3);
                break;
            case 4://树下子
                if (what == 4) {
                    TreeSalonBeanResponse salonBeanResponse = GsonUtils.toObject(data, TreeSalonBeanResponse.class);
                    if (salonBeanResponse != null && salonBeanResponse.rt != null && salonBeanResponse.rt.size() > 0) {
                        // Empty or unparsable data logs nothing here and leaves any earlier
                        // treeSalonBeanResponse entry untouched.
                        cache.put("treeSalonBeanResponse", salonBeanResponse, 3600);
                        LogUtil.e("树下子列表的数据", GsonUtils.toJson(salonBeanResponse));
                    }
                } else {
                    LogUtil.e("树下子列表接口异常");
                }
                postEventBus(4);
                break;
            case 5://精彩回放
                if (what == 5) {
                    BackBeanResponse backResponse = GsonUtils.toObject(data, BackBeanResponse.class);
                    if (backResponse != null && backResponse.rt != null && backResponse.rt.size() > 0) {
                        // An empty rt list skips this write and keeps any earlier
                        // backBeanResponse1 entry.
                        cache.put("backBeanResponse1", backResponse, 3600);
                        LogUtil.e("精彩回放的数据", GsonUtils.toJson(backResponse));
                    }
                } else {
                    LogUtil.e("精彩回放接口异常" + data);
                }
                postEventBus(5);
                break;
            case 7://树下图片
                if (what == 7) {
                    TreeImageresponse imageResponse = GsonUtils.toObject(data, TreeImageresponse.class);
                    // Only rt must be non-null here; there is no size check as in the list
                    // responses, because rt is a single object.
                    if (imageResponse != null && imageResponse.rt != null) {
                        cache.put("treeImageresponse", imageResponse, 3600);
                        Log.e("树下图片的数据", GsonUtils.toJson(imageResponse));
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
                        LogUtil.e("banner的数据", GsonUtils.toJson(bannnerBeanResponse));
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
                // These six codes share one response type, and what must equal the exact code that
                // triggered this call.
                if (what == requestCode) {
                    cache.remove("StudentInfoResponse");//每次请求，先删除，然后，重新生成缓存
                    // Because the old entry was removed first, a null parse result or null rt
                    // leaves no StudentInfoResponse entry at all, so readers cannot pick up an
                    // earlier request's data. A mismatched what skips the removal, so the earlier
                    // entry survives in that case.
                    StudentInfoResponse studentInfoResponse = GsonUtils.toObject(data, StudentInfoResponse.class);
                    if (studentInfoResponse != null && studentInfoResponse.rt != null) {
                        // Unlike every other write in this method, this put passes no 3600
                        // argument.
                        cache.put("StudentInfoResponse", studentInfoResponse);
                    }
                } else {
                    LogUtil.e("见面课信息接口异常" + data);
                }
                // Posts the specific code received, so listeners can tell which of the six
                // requests finished.
                postEventBus(requestCode);
                break;

        }

    }


}
