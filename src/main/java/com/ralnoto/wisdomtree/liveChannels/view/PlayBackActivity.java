/*
 * Shows replay videos in a paged grid and opens the replay when an item is tapped. On start, the
 * first page is taken from ACache under "backBeanResponse" when a non-empty one is there, and
 * requested otherwise; lodeData stores each successful first-page reply there for 1800 seconds.
 * Replies reach handleMessage, which branches on what: 5 carries a page, 13 carries student info
 * used by liveJumpUtil.JumpBack, and other codes are failures. After a failed or empty load-more
 * reply, page is stepped back, so the next pull asks for the same page again. The field bb
 * remembers the tapped item until its student info arrives.
 */
package com.ralnoto.wisdomtree.liveChannels.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.liveChannels.adapter.HighlightReplayAdapter;
import com.ralnoto.wisdomtree.liveChannels.base.RequestInter;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBean;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.utils.LiveJumpUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PlayBackActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HighlightReplayAdapter.OnVideoEventListener {
    /**
     * List passed to the adapter. initData may replace it with the cached rt list, and later pages
     * are then appended to that list.
     */
    List<BackBean> playBackLists = new ArrayList<>();
    BackBeanResponse backResponse;
    PullToRefreshLayout mpullToRefreshLayout;
    /**
     * Last requested page: reset to 1 by onRefresh, raised by onLoadMore, and lowered again when a
     * load-more reply fails or is empty.
     */
    private int page = 1;
    private String pageSize = "20";
    private boolean loadMore = false;
    private LiveJumpUtil liveJumpUtil;
    HighlightReplayAdapter adapter;
    ACache cache;
    TextView title;
    GridView gridView;
    /**
     * Item whose replay was tapped; the code-13 reply reads its fields.
     */
    private BackBean bb;
    private TextView noData;
    private TextView noData_one;

    /**
     * initView must come before initData, which binds the adapter to gridView and may request page
     * 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        cache = ACache.get(this, true);
        liveJumpUtil = new LiveJumpUtil(this);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        noData=(TextView)findViewById(R.id.noData);
        noData_one=(TextView)findViewById(R.id.noData_one);
        title = (TextView) findViewById(R.id.live_title_bar_title);
        title.setText("精彩回放");
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        gridView = (GridView) findViewById(R.id.content_view);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initEvent() {
        findViewById(R.id.live_title_bar_back).setOnClickListener(this);
        noData.setOnClickListener(this);
    }

    /**
     * Branches on what, not arg1. A page reply with what 5 clears the list first unless it is a
     * load-more reply, and the clear and lodeData's append both run through runOnUiThread in that
     * order. The progress dialog is dismissed afterwards in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 5) {
            if (mpullToRefreshLayout != null) {
                if (loadMore) {
                    lodeData(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playBackLists.clear();
                            adapter.refreshData(playBackLists);
                        }
                    });
                    lodeData(msg);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playBackLists.clear();
                        adapter.refreshData(playBackLists);
                    }
                });
                lodeData(msg);
            }
        } else if (msg.what == 13) {
            msg.arg1 = -1;
            StudentInfoResponse sir = GsonUtils.toObject(msg.obj.toString(), StudentInfoResponse.class);
            if (sir != null && sir.rt != null) {
                // Integer.parseInt requires a numeric liveId; otherwise NumberFormatException is
                // thrown.
                liveJumpUtil.JumpBack(sir, bb.recruitId, Integer.parseInt(bb.liveId), bb.liveName, bb.videoSize);
            }
        } else {
            // A page reply that arrives with arg1 5 but a different what is treated as failed.
            // During load more, page is stepped back; for example, 3 after the pull returns to 2,
            // so the next pull asks for 3 again.
            if (msg.arg1 == 5 && loadMore) {
                page--;
            }
            if (msg.obj != null && msg.obj.toString().equals("未知异常")) {
                LogUtil.e("未知异常");
            }
        }
        pd.dismiss();
        return super.handleMessage(msg);
    }

    /**
     * The adapter is bound first so the cached rows can be shown straight away; when the cache
     * holds a non-empty rt list, no request is sent.
     */
    private void initData() {
        playBackLists.clear();
        adapter = new HighlightReplayAdapter(this, playBackLists);
        adapter.setOnVideoEventListener(this);
        gridView.setAdapter(adapter);
        BackBeanResponse backBeanResponse = (BackBeanResponse) cache.getAsObject("backBeanResponse");
        if (backBeanResponse != null && backBeanResponse.rt != null && backBeanResponse.rt.size() > 0) {
            Log.e("精彩回放二级页面的缓存数据", GsonUtils.toJson(backBeanResponse));
            playBackLists = backBeanResponse.rt;
            adapter.refreshData(playBackLists);
        } else {
            requestData(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_title_bar_back:
                finish();
                break;
            case R.id.noData:
                requestData(1);
                break;
        }
    }

    /**
     * Resets to page 1 with loadMore false so the reply replaces the grid and, being a first page,
     * is cached again. refreshFinish(-1) is called without waiting for the reply.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.mpullToRefreshLayout = pullToRefreshLayout;
        if (cache == null) {
            cache = ACache.get(this, true);
        }
        loadMore = false;
        page = 1;
        AbleApplication.config.clearLiveListInfo();
        requestData(1);
        pullToRefreshLayout.refreshFinish(-1);
    }

    /**
     * page is raised before the request; lodeData or handleMessage steps it back if the reply
     * fails or holds no items.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.mpullToRefreshLayout = pullToRefreshLayout;
        loadMore = true;
        page++;
        requestData(page);
        pullToRefreshLayout.loadmoreFinish(-1);
    }

    /**
     * hashMap is cleared so keys from the student-info request are not sent along. Codes 5/5 route
     * the reply to handleMessage's page branch.
     */
    private void requestData(int p) {
        if (!isFinishing()) {
            pd.show();
        }
        LogUtil.e("请求的页面数 = " + p);
        hashMap.clear();
        hashMap.put("page", p + "");
        hashMap.put("pageSize", pageSize);
        LogUtil.e("PlayBackActivity", "精彩回放请求参数 = " + RequestInter.backLive);
        ThreadPoolUtils.execute(handler, RequestInter.backLive, hashMap, 5, 5);
    }

    /**
     * Acts only on arg1 5. For example, after a pull to page 3 returns an empty rt list, page goes
     * back to 2. The empty-state views are then set from the current list size.
     */
    private void lodeData(Message msg) {
        if (msg.arg1 == 5) {
            if (msg.what == 5 && msg.obj != null) {
                LogUtil.e("精彩回放二级页面的数据", msg.obj.toString());
                backResponse = GsonUtils.toObject(msg.obj.toString(), BackBeanResponse.class);
                if (backResponse != null && backResponse.rt != null && backResponse.rt.size() > 0) {
                    // A load-more reply does not overwrite the cache. The first page is stored
                    // with an 1800-second lifetime.
                    if (!loadMore) {
                        cache.put("backBeanResponse", backResponse, 1800);
                    }
                    LogUtil.e("精彩回放二级页面加载前的数据大小 = ", playBackLists.size() + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < backResponse.rt.size(); i++) {
                                playBackLists.add(backResponse.rt.get(i));
                            }
                            adapter.refreshData(playBackLists);
                        }
                    });
                    LogUtil.e("精彩回放二级页面加载后的数据大小 = ", playBackLists.size() + "");
                } else if (loadMore) {
                    page--;
                }
            } else {
                Log.e("精彩回放的数据", "获取数据失败");
            }
            if (playBackLists.size() <= 0) {
                noData.setVisibility(View.VISIBLE);
                noData_one.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
                noData_one.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An item with an empty liveId only shows the not-yet-uploaded toast. Otherwise stored student
     * info under liveId plus "-back" opens the replay at once; if nothing is stored there, it is
     * requested with code 13.
     */
    @Override
    public void onVideoEvent(BackBean backBean, Object... o) {
        if (backBean != null) {
            bb = backBean;
            if (!TextUtils.isEmpty(bb.liveId)) {
                String StudentInfoJson = AbleApplication.config.getLiveListInfo(bb.liveId + "-back");
                if (!TextUtils.isEmpty(StudentInfoJson)) {
                    StudentInfoResponse sir = GsonUtils.toObject(StudentInfoJson, StudentInfoResponse.class);
                    if (sir != null && sir.rt != null) {
                        liveJumpUtil.JumpBack(sir, bb.recruitId, Integer.parseInt(bb.liveId), bb.liveName, bb.videoSize);
                    }
                } else {
                    requestStudentInfo(bb.liveId);
                }
            } else {
                showToast("视频暂未上传，敬请期待哦");
            }
        }
    }

    /**
     * Same request shape as the live list, but with type "2" and codes 13/13.
     */
    private void requestStudentInfo(String liveId) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("liveId", liveId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 13, 13);
    }
}
