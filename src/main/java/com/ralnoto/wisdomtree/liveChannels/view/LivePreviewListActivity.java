/*
 * Shows a paged list of live broadcasts, lets the user book or cancel a booking for one, and opens
 * a broadcast when a row's video is tapped. Each network call goes through ThreadPoolUtils.execute
 * with a pair of codes, and its reply comes back to handleMessage, which branches on arg1: 8 loads
 * a list page, 10 and 12 update a row's booking state, 33 carries student info for opening a
 * broadcast. The datas list is shared with the adapter and is only changed inside runOnUiThread
 * blocks. The fields position and livePreviewListBean remember which row a booking reply belongs
 * to, and lplb remembers which row is being opened. The fields page and loadMore, set by the pull
 * gestures, decide whether a new page replaces the rows or is appended to them.
 */
package com.ralnoto.wisdomtree.liveChannels.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.liveChannels.adapter.LivePreviewListAdapter;
import com.ralnoto.wisdomtree.liveChannels.base.RequestInter;
import com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBean;
import com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LiveJumpUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.liveChannels.view.dialog.CustomToastLive;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayout;
import com.fly.refreshlibrary.view.commonrefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         直播--直播列表；
 */

public class LivePreviewListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, LivePreviewListAdapter.OnPreListener, LivePreviewListAdapter.OnVideoEventListener {
    /**
     * Backing list handed to the adapter in initData; every later adapterRefresh passes this same
     * list, so rows are appended to it rather than replaced.
     */
    List<LivePreviewListBean> datas = new ArrayList<>();
    LivePreviewListAdapter adapter;
    ACache cache;
    PullableListView listView;
    PullToRefreshLayout mpullToRefreshLayout;
    /**
     * Last parsed page reply, kept in a field because the UI-thread runnable in lodeData reads its
     * rt list after lodeData returns.
     */
    LivePreviewListBeanResponse livePreviewResponse;

    /**
     * Page number of the last list request: reset to 1 by onRefresh, incremented by onLoadMore.
     */
    private int page = 1;
    private String pageSize = "20";
    /**
     * True after a load-more gesture, so the next page reply is appended; false after a refresh,
     * so the old rows are cleared first.
     */
    private boolean loadMore = false;
    private LivePreviewListBean livePreviewListBean;
    private boolean isLive = false;
    /**
     * Index into datas of the row whose booking or cancel request is pending; set together with
     * livePreviewListBean in onPreListener.
     */
    private int position;
    private LiveJumpUtil liveJumpUtil;
    private TextView noData;
    private TextView noData_one;
    /**
     * liveIds booked from this screen; lodeData checks each reloaded row against it, so a booked
     * row still shows as booked after a refresh or another page load.
     */
    List<String> preIds = new ArrayList<>();
    /**
     * Row whose video was tapped; the code-33 reply reads its fields to open the broadcast.
     */
    private LivePreviewListBean lplb;

    /**
     * initView must run before initData, because initData binds the adapter to listView and
     * lodeData later toggles noData and noData_one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview_list);
        cache = ACache.get(this, true);
        liveJumpUtil = new LiveJumpUtil(this);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        TextView title = (TextView) genericFindViewById(R.id.live_title_bar_title);
        noData = (TextView) genericFindViewById(R.id.noData);
        noData_one = (TextView) genericFindViewById(R.id.noData_one);
        title.setText("直播");
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_live_preview_list_refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) genericFindViewById(R.id.activity_live_preview_list_content_view);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initEvent() {
        genericFindViewById(R.id.live_title_bar_back).setOnClickListener(this);
        noData.setOnClickListener(this);
    }


    /**
     * Sends the request for page 1, then creates the adapter over the shared datas list and
     * attaches it to listView.
     */
    private void initData() {
        requestData(1);
        datas.clear();
        adapter = new LivePreviewListAdapter(datas, this, this);
        adapter.setOnVideoEventListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reply codes match the pairs passed to ThreadPoolUtils.execute: 8 is a list page, 10 a
     * booking, 12 a cancel, and 33 student info. Any other arg1 only logs a reply whose text
     * equals the unknown-error message. In every branch the progress dialog is dismissed
     * afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only a load-more reply keeps the current rows. The first load and taps on noData (no
        // pull gesture yet, so mpullToRefreshLayout is null) and pull-to-refresh all clear them.
        // For example, after onLoadMore requests page 2, its rows are added after page 1's.
        if (msg.arg1 == 8) {
            if (mpullToRefreshLayout != null) {
                if (loadMore) {
                    lodeData(msg);
                } else {
                    // The clear and lodeData's append both go through runOnUiThread in this order,
                    // so the old rows are dropped before the new page is added.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            adapter.adapterRefresh(datas);
                        }
                    });
                    lodeData(msg);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        adapter.adapterRefresh(datas);
                    }
                });
                lodeData(msg);
            }
        } else if (msg.arg1 == 10) {//预约
            // A reply with status "200" counts as success. The stored row is marked booked
            // (isPreview false), its liveId is added to preIds, and the row is written back at
            // position. Any other status shows the failure toast.
            if (msg.what == 10 && msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String status = jsonObject.optString("status");
                    if ("200".equals(status)) {
                        preIds.add(livePreviewListBean.liveId);
                        livePreviewListBean.isPreview = false;
                        datas.set(position, livePreviewListBean);
                        adapter.notifyDataSetChanged();
                        CustomToastLive.showToast(this, 0);
                    } else {
                        CustomToastLive.showToast(this, 2);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.arg1 == 12) {//取消预约
            // Mirror of the booking branch: on status "200" the liveId leaves preIds and the row
            // returns to bookable (isPreview true).
            if (msg.what == 12 && msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String status = jsonObject.optString("status");
                    if ("200".equals(status)) {
                        preIds.remove(livePreviewListBean.liveId);
                        livePreviewListBean.isPreview = true;
                        datas.set(position, livePreviewListBean);
                        adapter.notifyDataSetChanged();
                        CustomToastLive.showToast1(this, "取消预约");
                    } else {
                        CustomToastLive.showToast1(this, "取消失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.arg1 == 33) {
            if (msg.what == 33 && msg.obj != null) {
                msg.arg1 = -1;
                StudentInfoResponse sir = GsonUtils.toObject(msg.obj.toString(), StudentInfoResponse.class);
                if (sir != null && sir.rt != null) {
                    // liveId goes through Integer.parseInt, so it must be numeric here; otherwise
                    // NumberFormatException is thrown.
                    liveJumpUtil.JumpLive(sir, lplb.recruitId, Integer.parseInt(lplb.liveId), lplb.liveName, lplb.planStartTime, lplb.planEndTime, lplb.logoPic, lplb.speakerName, lplb.status);
                }
            }
        } else {
            if (msg.obj != null && msg.obj.toString().equals("未知异常")) {
                LogUtil.e("未知异常");
            }
        }
        // Dismissed for every message, including failed and unmatched replies.
        pd.dismiss();
        return super.handleMessage(msg);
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
     * Starts over from page 1 with loadMore false, so the reply replaces the list. The stored
     * live-list info in AbleApplication.config is cleared before the request, and
     * refreshFinish(-1) is called at once without waiting for the reply.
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
     * Advances page before the request, so two pulls in a row ask for pages 2 and then 3.
     * loadmoreFinish(-1) is called without waiting for the reply.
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
     * Unchecked cast: the caller's target type decides T, and a wrong type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T genericFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * hashMap is cleared first so keys such as liveId or userId from earlier requests are not sent
     * along. The page number goes as a string with the fixed pageSize "20", and codes 8/8 route
     * the reply to the list branch of handleMessage.
     */
    private void requestData(int p) {
        if (!isFinishing()) {
            pd.show();
        }
        LogUtil.e("请求的页面数 = " + p);
        hashMap.clear();
        hashMap.put("page", p + "");
        hashMap.put("pageSize", pageSize);
        LogUtil.e("请求的参数 = " + RequestInter.live + p + pageSize);
        ThreadPoolUtils.execute(handler, RequestInter.live, hashMap, 8, 8);
    }

    /**
     * Parses the reply into LivePreviewListBeanResponse. A null or empty rt list adds nothing, and
     * the empty-state views are then decided from the current datas size.
     */
    private void lodeData(Message msg) {
        if (msg.what == 8 && msg.obj != null) {
            livePreviewResponse = GsonUtils.toObject(msg.obj.toString(), LivePreviewListBeanResponse.class);
            if (livePreviewResponse != null) {
                LogUtil.e("直播列表的数据", GsonUtils.toJson(livePreviewResponse));
                if (livePreviewResponse.rt != null && livePreviewResponse.rt.size() > 0) {
                    for (int i = 0; i < livePreviewResponse.rt.size(); i++) {
                        // Booking state comes only from preIds, not from the reply. For example, a
                        // row whose liveId was booked earlier on this screen gets isPreview false.
                        if (preIds.contains(livePreviewResponse.rt.get(i).liveId)) {
                            livePreviewResponse.rt.get(i).isPreview = false;
                        } else {
                            livePreviewResponse.rt.get(i).isPreview = true;
                        }
                        // Status "1" maps to type 0 and sets isLive; "0" maps to type 1; any other
                        // status leaves type as parsed.
                        if ("1".equals(livePreviewResponse.rt.get(i).status)) {
                            livePreviewResponse.rt.get(i).type = 0;
                            isLive = true;
                        } else if ("0".equals(livePreviewResponse.rt.get(i).status)) {
                            livePreviewResponse.rt.get(i).type = 1;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("直播列表原有datas的数据", datas.size() + "");
                            for (int i = 0; i < livePreviewResponse.rt.size(); i++) {
                                datas.add(livePreviewResponse.rt.get(i));
                            }
                            LogUtil.e("直播列表加载后datas的数据", datas.size() + "");
                            adapter.adapterRefresh(datas);
                        }
                    });
                }
            }
        } else {
            LogUtil.e("直播列表的数据", "获取数据失败");
        }
        if (datas.size() <= 0) {
            noData.setVisibility(View.VISIBLE);
            noData_one.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
            noData_one.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the row and its index for the code-10 or code-12 reply. A bookable row (isPreview
     * true) sends a booking request; a booked row sends a cancel request. Both carry only its
     * liveId.
     */
    @Override
    public void onPreListener(int position) {
        livePreviewListBean = datas.get(position);
        this.position = position;
        // When CommonUtil.isLogin() returns true, LoginActivity is opened and no request is sent.
        if (CommonUtil.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (livePreviewListBean.isPreview) {
                if (!isFinishing()) {
                    pd.show();
                }
                hashMap.clear();
                hashMap.put("liveId", livePreviewListBean.liveId);
                LogUtil.e("请求的参数 = " + RequestInter.pre);
                ThreadPoolUtils.execute(handler, RequestInter.pre, hashMap, 10, 10);//预约
            } else {
                if (!isFinishing()) {
                    pd.show();
                }
                hashMap.clear();
                hashMap.put("liveId", livePreviewListBean.liveId);
                LogUtil.e("请求的参数 = " + RequestInter.CanclePre);
                ThreadPoolUtils.execute(handler, RequestInter.CanclePre, hashMap, 12, 12);//直播列表取消预约
            }
        }
    }

    /**
     * Rows with an empty liveId are ignored. Otherwise stored student info is looked up under
     * liveId plus "-live" (for example "57-live"). If that info is found and parses with a
     * non-null rt, the broadcast opens at once. If nothing is stored, the info is requested and
     * the code-33 reply opens it using lplb.
     */
    @Override
    public void onVideoEvent(LivePreviewListBean livePreviewListBean, Object... o) {
        if (livePreviewListBean != null) {
            lplb = livePreviewListBean;
            if (!TextUtils.isEmpty(lplb.liveId)) {
                String StudentInfoJson = AbleApplication.config.getLiveListInfo(lplb.liveId + "-live");
                if (!TextUtils.isEmpty(StudentInfoJson)) {
                    StudentInfoResponse sir = GsonUtils.toObject(StudentInfoJson, StudentInfoResponse.class);
                    if (sir != null && sir.rt != null) {
                        liveJumpUtil.JumpLive(sir, lplb.recruitId, Integer.parseInt(lplb.liveId), lplb.liveName, lplb.planStartTime, lplb.planEndTime, lplb.logoPic, lplb.speakerName, lplb.status);
                    }
                } else {
                    requestStudentInfo(livePreviewListBean.liveId);
                }
            }
        }
    }

    /**
     * Sends the current AbleApplication.userId and the liveId with type "1", and codes 33/33 route
     * the reply to handleMessage's student-info branch.
     */
    private void requestStudentInfo(String liveId) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("liveId", liveId);
        hashMap.put("type", "1");
        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 33, 33);
    }
}
