/*
 * Shows one salon channel as a pull-to-refresh list, loading pages through ThreadPoolUtils and
 * rendering them with TreeSalonFragmentAdapter. Requests start from setUserVisibleHint, the pull
 * gestures and the two retry labels; replies reach handleMessage as what 6 for list data or a
 * negative code for failure, and page, loadMore and mpullToRefreshLayout decide whether a reply
 * replaces or extends datas. Item taps arrive as EventBus events 34, 36 and 38, which open a live,
 * replay or salon video through LiveJumpUtil, from cached student info or via a findStudent
 * request answered as 35 or 37.
 */
package com.ralnoto.wisdomtree.liveChannels.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeSalonFragmentAdapter;
import com.ralnoto.wisdomtree.liveChannels.base.RequestInter;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.LiveJumpUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayout;
import com.fly.refreshlibrary.view.commonrefresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreeSalonFragment  extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,Handler.Callback {
    PullToRefreshLayout mpullToRefreshLayout;
    /**
     * Static, so shared by every instance: a jump handler proceeds only when it reads 1, and cases
     * 35 and 37 in handleMessage set it back to 1.
     */
    public static int index;
    private static final String TAG = TreeSalonFragment.class.getSimpleName();
    protected View view;
    PullableListView listView;
    List<TreeSalonRecyclerBean> datas = new ArrayList<>();
    int count;
    TreeSalonFragmentAdapter adapter;
    MyProgressDialog md;
    String title;
    TreeSalonBeanResponse treeResponse;
    public LiveJumpUtil liveJumpUtil;
    private TextView noData;
    private TextView noData_one;
    /**
     * Page number of the last list request; starts at 1, is reset to 1 on refresh or retry and is
     * raised by onLoadMore.
     */
    private int page = 1;
    private String pageSize = "20";
    /**
     * True until the first pull gesture; while true, becoming visible triggers a page-1 load.
     */
    private boolean isRefreshLoad = true;
    /**
     * Tells handleMessage whether a list reply appends to datas (true) or replaces it (false).
     */
    private boolean loadMore=false;

    /**
     * Stores title and count in fields and in the arguments Bundle; onViewCreated reads them back
     * from the arguments, which is what carries them over when the system recreates the fragment
     * through the no-argument constructor.
     */
    public static TreeSalonFragment getInstance(String title,int count) {
        TreeSalonFragment sf = new TreeSalonFragment();
        LogUtil.e(TAG,"创建fragment");
        sf.title = title;
        sf.count=count;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("count", count);
        sf.setArguments(args);
        return sf;
    }


    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tree_salon, container, false);
        return view;
    }


    @Override
    @Nullable
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            count = getArguments().getInt("count");
        }
        // Created once and reused if the view is rebuilt; handleMessage and onRefresh call it
        // without a null check.
        if(md==null){
            md=new MyProgressDialog(ctx, R.style.MyProgressDialog);
        }
        md.setMessage("正在加载！");
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void initViewsAndEvents() {
        noData= (TextView) view.findViewById(R.id.noData);
        // Retry from the empty view: restarts at page 1 in replace mode, without the progress
        // dialog.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore=false;
                page=1;
                requestInterface(1);
            }
        });
        noData_one= (TextView) view.findViewById(R.id.noData_one);
        // Same retry, but shows the progress dialog, which handleMessage dismisses about a second
        // after the reply.
        noData_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.show();
                loadMore=false;
                page=1;
                requestInterface(1);
            }
        });
        // The isRegistered check stops a rebuilt view from registering twice, since unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        liveJumpUtil = new LiveJumpUtil(getCtx());
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this page becomes visible before any pull gesture, page 1 is requested again;
        // for example, swiping away and back triggers another load. page and loadMore are left as
        // they are.
        if (isVisibleToUser){
           LogUtil.e("树下沙龙详情",title+"显示");
            if(isRefreshLoad){
                requestInterface(1);
            }
        }else{
            LogUtil.e("树下沙龙详情",title);

        }
    }

    protected void initData(Bundle savedInstanceState) {
        LogUtil.e("树下沙龙详情","initData");
        // The adapter wraps datas itself, so later changes to datas need only
        // notifyDataSetChanged.
        datas.clear();
        adapter = new TreeSalonFragmentAdapter(datas, getCtx());
        listView.setAdapter(adapter);
    }
    private TreeSalonRecyclerBean treeSalonRecyclerBean;
    @Override
    public boolean handleMessage(Message msg) {
        onError(msg.what);
        // Rolls back the increment from onLoadMore when a load-more list request fails. List
        // requests use a fresh Handler made in requestInterface, so the target check keeps
        // failures of the findStudent calls, which go through the inherited handler field, from
        // touching page. Example: page 3 requested, reply -1, page drops to 2 and the next pull
        // asks for 3 again.
        if (msg.what < 0 && loadMore && msg.getTarget() != handler) {
            page--;
        }
        try {
            switch (msg.what) {
                // For -5, -3 and -2 the retry labels appear only when the reply text equals that
                // specific exception message; other replies leave them as they are.
                case -5:
                   showToast("请求失败，请检查网络连接是否正常");
                    if (msg.obj != null ) {
                        if(msg.obj.toString().equals("未知异常")){
                            noData.setVisibility(View.VISIBLE);
                            noData_one.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case -4:
                    showToast("数据解析异常！");
                    break;
                case -3:
                    showToast("当前没有网络！");
                    if (msg.obj != null ) {
                        if(msg.obj.toString().equals("未知异常")){
                            noData.setVisibility(View.VISIBLE);
                            noData_one.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case -2:
                    if (msg.obj != null ) {
                        if(msg.obj.toString().equals("未知异常")){
                            noData.setVisibility(View.VISIBLE);
                            noData_one.setVisibility(View.VISIBLE);
                        }
                    }
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                case -1:
                    showToast("网络超时！");
                    break;
                // List data: in replace mode the list is cleared and redrawn empty before lodeData
                // appends the new page; in append mode lodeData adds to the rows already there.
                // Before any pull gesture, mpullToRefreshLayout is null and only the replace path
                // runs.
                case 6:
                        if (mpullToRefreshLayout!=null){
                            if(loadMore){
                                lodeData(msg);
                            }else{
                                datas.clear();
                                adapter.notifyDataSetChanged();
                                lodeData(msg);
                                if (msg.what == 6) {
                                    if (msg.obj != null){
                                        treeResponse = GsonUtils.toObject(msg.obj.toString(), TreeSalonBeanResponse.class);
                                        if (treeResponse != null && treeResponse.rt != null && treeResponse.rt.size() > 0) {
                                            if (treeResponse.rt.get(0) != null) {
                                                if (treeResponse.rt.get(0).channel != null && treeResponse.rt.get(0).channel.size() > 0) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            if(!loadMore){
                                datas.clear();
                                adapter.notifyDataSetChanged();
                                lodeData(msg);
                                if (msg.what == 6) {
                                    if (msg.obj != null){
                                        treeResponse = GsonUtils.toObject(msg.obj.toString(), TreeSalonBeanResponse.class);
                                        if (treeResponse != null && treeResponse.rt != null && treeResponse.rt.size() > 0) {
                                            if (treeResponse.rt.get(0) != null) {
                                                if (treeResponse.rt.get(0).channel != null && treeResponse.rt.get(0).channel.size() > 0) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    break;
                case 35:
                    msg.arg1 = -1;
                    // Reply to the findStudent request from event 34; treeSalonRecyclerBean is the
                    // item captured when that event was handled.
                    StudentInfoResponse studentInfo = GsonUtils.toObject(msg.obj.toString(), StudentInfoResponse.class);
                    if (studentInfo!=null&&studentInfo.rt!=null){
                        liveJumpUtil.JumpLive(studentInfo,treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId),treeSalonRecyclerBean.liveName,treeSalonRecyclerBean.planStartTime,treeSalonRecyclerBean.planEndTime,treeSalonRecyclerBean.logoPic,treeSalonRecyclerBean.speakerName,treeSalonRecyclerBean.status);
                    }
                    // Reopens the gate for the next tap, whether or not the jump happened.
                    index = 1;
                    break;
                case 37:
                    msg.arg1 = -1;
                    StudentInfoResponse studentInfo1 = GsonUtils.toObject(msg.obj.toString(), StudentInfoResponse.class);
                    if (studentInfo1!=null&&studentInfo1.rt!=null){
                        liveJumpUtil.JumpBack(studentInfo1,treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId),treeSalonRecyclerBean.liveName,treeSalonRecyclerBean.videoSize);
                    }
                    index = 1;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes whichever gesture started the request; both finish calls pass -1.
        if (mpullToRefreshLayout != null) {
            if (loadMore) {
                mpullToRefreshLayout.loadmoreFinish(-1);
            } else {
                mpullToRefreshLayout.refreshFinish(-1);
            }
        }
       // Dismisses the progress dialog one second after each reply, if it is still showing.
       new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (md.isShowing()) {
                    md.dismiss();
                }
            }
        }, 1000);
        return super.handleMessage(msg);
    }

    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        // index only lets one jump through until the pending request resets it
        switch (eventCenter.getEventCode()) {
            case 34:
                // index++ == 1 compares before incrementing, so the first tap sees 1 and moves it
                // to 2; later taps see 2, 3 and so on and do nothing.
                if (index++ == 1) {
                    treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                    // Cached student info keyed by liveId plus "-live" lets the jump skip the
                    // network request; onRefresh clears this cache.
                    String liveInfoJson = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId+"-live");
                    if (!TextUtils.isEmpty(liveInfoJson)) {
                        StudentInfoResponse liveStudentInfo = GsonUtils.toObject(liveInfoJson, StudentInfoResponse.class);
                        liveJumpUtil.JumpLive(liveStudentInfo,treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId),treeSalonRecyclerBean.liveName,treeSalonRecyclerBean.planStartTime,treeSalonRecyclerBean.planEndTime,treeSalonRecyclerBean.logoPic,treeSalonRecyclerBean.speakerName,treeSalonRecyclerBean.status);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", treeSalonRecyclerBean.liveId);
                        hashMap.put("type", "1");
                        // The reply returns to handleMessage as what 35 through the inherited
                        // handler.
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 35, 35);
                    }
                }
                break;
            case 36:
                if (index++ == 1) {
                    treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                    // Unlike case 34, a missing item or empty liveId shows a toast instead of
                    // jumping.
                    if (treeSalonRecyclerBean != null && !TextUtils.isEmpty(treeSalonRecyclerBean.liveId)) {
                        String backInfoJson = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId+"-back");
                        if (!TextUtils.isEmpty(backInfoJson)) {
                            StudentInfoResponse backStudentInfo = GsonUtils.toObject(backInfoJson, StudentInfoResponse.class);
                            liveJumpUtil.JumpBack(backStudentInfo,treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId),treeSalonRecyclerBean.liveName,treeSalonRecyclerBean.videoSize);
                        } else {
                            hashMap.clear();
                            hashMap.put("userId", AbleApplication.userId);
                            hashMap.put("liveId", treeSalonRecyclerBean.liveId);
                            hashMap.put("type", "2");
                            ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 37, 37);
                        }
                    } else {
                        showToast("视频暂未上传，敬请期待哦");
                    }
                }
                break;
            case 38:
                if (index++ == 1) {
                    treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                    if (treeSalonRecyclerBean != null && !TextUtils.isEmpty(treeSalonRecyclerBean.liveId)) {
                        // Salon videos jump directly, with no student-info lookup.
                        liveJumpUtil.JumpShaLong(treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId),treeSalonRecyclerBean.liveName,treeSalonRecyclerBean.duration,treeSalonRecyclerBean.videoSize);
                    }else {
                        showToast("视频暂未上传，敬请期待哦");
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        LogUtil.e("树下二级页面正在刷新");
        // Kept so handleMessage can finish the same gesture when the reply arrives.
        mpullToRefreshLayout = pullToRefreshLayout;
        isRefreshLoad=false;
        loadMore=false;
        md.show();
        page=1;
        // Clearing the cached live info makes later jumps fetch fresh student info.
        AbleApplication.config.clearLiveListInfo();
        requestInterface(page);
        // The gesture is finished at once, before the reply comes; handleMessage finishes it
        // again.
        pullToRefreshLayout.refreshFinish(-1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        LogUtil.e("树下二级页面正在加载更多");
        mpullToRefreshLayout = pullToRefreshLayout;
        // page is raised before the request; if that request fails, handleMessage lowers it again.
        page++;
        loadMore=true;
        isRefreshLoad=false;
        requestInterface(page);
        pullToRefreshLayout.loadmoreFinish(-1);
    }

    private void requestInterface(int page) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("channelName",title);
        hashMap.put("page",""+page);
        hashMap.put("pageSize",pageSize);
        // This Handler has the fragment as its Callback, so messages sent to it reach
        // handleMessage; a new one is made per request.
        Handler handler = new Handler(this);
        ThreadPoolUtils.execute(handler, RequestInter.treeChild, hashMap, 6, 6);
    }

    /**
     * Parses a what-6 reply and appends only the channel list of the first rt entry to datas; a
     * missing or empty list adds nothing. For example, two pages of 20 in append mode leave 40
     * rows.
     */
    private void lodeData(Message msg) {
        if (msg.what == 6) {
            if (msg.obj != null){
                treeResponse = GsonUtils.toObject(msg.obj.toString(), TreeSalonBeanResponse.class);
                if (treeResponse != null && treeResponse.rt != null && treeResponse.rt.size() > 0) {
                    LogUtil.e("树下子列表的数据",GsonUtils.toJson(treeResponse));
                    LogUtil.e("树下子列表原有datas的数据",datas.size()+"");
                    if (treeResponse.rt.get(0) != null) {
                        if (treeResponse.rt.get(0).channel != null && treeResponse.rt.get(0).channel.size() > 0) {
                            for (int i=0;i<treeResponse.rt.get(0).channel.size();i++){
                                datas.add(treeResponse.rt.get(0).channel.get(i));
                            }
                        }
                    }
                    LogUtil.e("树下子列表加载后datas的数据",datas.size()+"");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        LogUtil.e("树下沙龙详情", "handleMessage");
                    }
                }else{
                    LogUtil.e("树下沙龙详情", "返回的json为null");
                }
            }else{
                LogUtil.e("树下沙龙详情", "返回的json为空");
            }
        } else {
            LogUtil.e("树下子列表的数据","获取数据失败");
        }
        LogUtil.e("树下子列表datas的数据大小",datas.size()+"");
        // The empty-view labels are hidden once datas holds anything; this method never shows
        // them.
        if(datas.size()>0){
            noData.setVisibility(View.GONE);
            noData_one.setVisibility(View.GONE);
        }
    }
}
