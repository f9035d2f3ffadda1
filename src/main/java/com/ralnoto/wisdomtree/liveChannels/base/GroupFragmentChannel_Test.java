/*
 * Drives a live-course home screen with a banner carousel, a live-count reminder, a
 * hot-recommendation grid with rotating pages, a four-slot salon section and a replay grid.
 * Loading runs as a chain of numbered events. initData or a pull-to-refresh sends a banner request
 * tagged 11, and each onEventMainThread case reads a cached response, fills its part of the screen
 * and sends the next request, in the order 11, 2, 3, 7, 4, 5. Hot and replay data are reused from
 * the cache when they were fetched under 30 minutes ago. A tap on an item arrives as an event
 * carrying its bean, which is kept in a field until a jump can be made. If student info is not
 * stored locally, the jump waits for a follow-up case that reads it from the cache.
 */
package com.ralnoto.wisdomtree.liveChannels.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.liveChannels.adapter.HotRecommendAdapter;
import com.ralnoto.wisdomtree.liveChannels.adapter.LiveBannerAdapter;
import com.ralnoto.wisdomtree.liveChannels.adapter.PlayBackAdapter;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeRecyclerViewAdapterAudit;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeRecyclerViewAdapterListener;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeRecyclerViewAdapterRead;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeRecyclerViewAdapterSee;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBean;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBean;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.HotBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBean;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveCountResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveListBean;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeImageresponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.liveChannels.presenter.LiveListPresenter_Test;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.MyViewpager;
import com.ralnoto.wisdomtree.liveChannels.utils.SharedPreferencesUtils;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.liveChannels.view.SearchActivity;
import com.ralnoto.wisdomtree.liveChannels.view.TreeSalonActivity;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.bumptech.glide.Glide;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayoutOne;
import com.fly.refreshlibrary.view.scrollview.BounceGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles its own clicks and pull-to-refresh gestures, and keeps every list, view and tapped bean
 * in fields that onEventMainThread updates as each step of the loading chain completes.
 */
public class GroupFragmentChannel_Test extends CommonFragment<GroupFragmentChannel_Test, LiveListPresenter_Test> implements View.OnClickListener, PullToRefreshLayoutOne.OnRefreshListener {
    /**
     * Tag used when logging the cache-versus-request decisions in onEventMainThread.
     */
    private static final String TAG = GroupFragmentChannel_Test.class.getSimpleName();
    //直播列表
    public List<HotRecommendBean> hotRecommendLists = new ArrayList<HotRecommendBean>();//所有实体类

    /**
     * Names of the salon channels that have at least one item, in response order. Case 4 rebuilds
     * it, and every salon click passes it as "infoList". Channels without items are left out, so a
     * position here can differ from the same channel's position in liveLists.
     */
    public ArrayList<String> treeTitles = new ArrayList<String>();//树下沙龙title


    /**
     * Built in initData over hotRecommendLists. hotData and onClickLookListener change that list
     * in place and then notify this adapter.
     */
    public HotRecommendAdapter mHotRecommendAdapter;
    /**
     * One entry per salon channel, rebuilt by case 4. Each entry's recyclers holds only that
     * channel's items whose recommendedVideo is "1". treeRecyclerView reads the first four
     * entries, and showImage searches it by type.
     */
    List<LiveListBean> liveLists = new ArrayList<LiveListBean>();//树下沙龙总的实体类
    /**
     * The four slot lists take liveLists entries 0, 1, 2 and 3, in the order sees, audits, reads,
     * listeners. treeRecyclerView clears and refills them in place and never reassigns them,
     * because each one was handed to its adapter in initViewsAndEvents.
     */
    private List<TreeSalonRecyclerBean> sees = new ArrayList<TreeSalonRecyclerBean>();//所见子的实体类
    private List<TreeSalonRecyclerBean> audits = new ArrayList<TreeSalonRecyclerBean>();//听课子的实体类
    private List<TreeSalonRecyclerBean> reads = new ArrayList<TreeSalonRecyclerBean>();//阅读子的实体类
    private List<TreeSalonRecyclerBean> listeners = new ArrayList<TreeSalonRecyclerBean>();//倾听子的实体类

    /**
     * Button that shows the next hot page. hotData hides it when the cached hot data is empty and
     * shows it again when data is present.
     */
    public TextView look_look;
    /**
     * Shows the salon watch count after case 7 formats it with digit delimiters.
     */
    public TextView countHot;
    /**
     * Salon background image, loaded with Glide in case 7 and showing a placeholder until the load
     * finishes.
     */
    public ImageView image;
    //点击更换直播 判断

    int count = 1;
    //精彩回放
    List<BackBean> playBackLists = new ArrayList<BackBean>();
    /**
     * Replaced with a new adapter on every initDataFoot call, bound to whatever playBackLists
     * refers to at that moment.
     */
    PlayBackAdapter mPlayBackAdapter = null;

    //轮播图
    private MyViewpager mViewPager;
    /**
     * Created in initDataHead only when bannerlists has entries. If it is not created, the pager
     * keeps its previous adapter.
     */
    private LiveBannerAdapter bannerAdapter;
    /**
     * Both timer fields are null while the carousel is stopped. stopTimer sets them to null
     * because a cancelled java.util.Timer cannot schedule again and a cancelled TimerTask cannot
     * be rescheduled, so startTimer must build fresh ones.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    //点击跳转时选中的条目
    private HotRecommendBean hrb;
    /**
     * Last tapped banner bean, set by cases 16, 19 and 20. Cases 17 and 18 read it after the
     * student-info request returns, so it must not change between the tap and that follow-up.
     */
    private BannnerBean bannerBean;
    /**
     * Set by case 21 and read again by case 22 when the student info has to be fetched first.
     */
    private BackBean backBean;
    /**
     * Set by cases 23, 25 and 27. Cases 24 and 26 read it later to finish a live or replay jump
     * once the student info is cached.
     */
    private TreeSalonRecyclerBean treeSalonRecyclerBean;

    //直播提醒
    TextView live_list_count_noti;   //直播场数
    /**
     * Message beside the live count. initDataHeadLiveCount picks one text for live sessions and
     * another for upcoming ones.
     */
    TextView live_list_count_noti_text;
    /**
     * Reminder icon: live_n when sessions are live, live_none when they are only upcoming.
     */
    ImageView live_noti;              //图标

    /**
     * Horizontal lists for slots 0 to 3. showhideTreeRecyclerView only ever makes them visible, so
     * once shown they stay visible.
     */
    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    RecyclerView recyclerView3;
    RecyclerView recyclerView4;
    /**
     * Slot headers. Header 1 is shown only inside treeRecyclerView; headers 2 to 4 are hidden at
     * the start of each treeRecyclerView run and shown again only when their channel has items.
     */
    RelativeLayout rl1;
    RelativeLayout rl2;
    RelativeLayout rl3;
    RelativeLayout rl4;
    /**
     * Header titles, set to the channel name of the slot's liveLists entry.
     */
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    /**
     * "More" links. Each opens TreeSalonActivity with a "type" extra of 0, 1, 2 or 3 that matches
     * its slot.
     */
    TextView tvMore1;
    TextView tvMore2;
    TextView tvMore3;
    TextView tvMore4;
    /**
     * Header icons; showImage chooses the drawable from the channel name.
     */
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image4;
    /**
     * Separators around the salon entry, shown in case 7 together with live_list_tree_salon.
     */
    View live_list_change_see_view11;
    View live_list_change_see_view12;
    private TreeRecyclerViewAdapterSee    mTreeRecyclerViewAdapterSee;
    private TreeRecyclerViewAdapterAudit  mTreeRecyclerViewAdapterAudit;
    private TreeRecyclerViewAdapterRead   mTreeRecyclerViewAdapterRead;
    private TreeRecyclerViewAdapterListener mTreeRecyclerViewAdapterListener;

    //精彩回放
    TextView live_list_see_all;
    /**
     * Replay header. initDataFoot shows or hides it together with its two separators and the
     * see-all link, depending on whether cached replay data exists.
     */
    TextView foot_high_back; //精彩回放

    /**
     * Hot-recommendation grid, made non-focusable in initViewsAndEvents and given its adapter in
     * initData.
     */
    public BounceGridView gridView; //直播推荐
    /**
     * Replay grid. initDataFoot gives it a new PlayBackAdapter on each call.
     */
    BounceGridView live_list_grid_playback;//精彩回放

    /**
     * Salon entry row. It opens TreeSalonActivity without a "type" extra and is shown only once
     * case 7 finds a non-empty watch count.
     */
    RelativeLayout live_list_tree_salon;

    /**
     * "Hot" section title, shown or hidden by hotData along with look_look.
     */
    TextView head_hot_title;//热门推荐

    /**
     * Separators that showHideLiveCount shows and hides together with the live-count row.
     */
    View  view_one;//分隔线
    View  view_two;
    /**
     * Replay-section separators, toggled by initDataFoot.
     */
    View foot_high_back_view1;//分割线
    View foot_high_back_view2;
    /**
     * Live-count reminder row. A click opens LivePreviewListActivity; showHideLiveCount toggles
     * its visibility.
     */
    RelativeLayout live_list_count_noti_rl;
    /**
     * Loading dialog. It is created once, shown by initData and onRefresh, and dismissed when case
     * 3 runs, so it stays up through the banner, live-count and hot steps of the chain.
     */
    MyProgressDialog md;

    /**
     * Supplies the presenter type declared in the CommonFragment type arguments.
     */
    @Override
    protected LiveListPresenter_Test createPresent() {
        return new LiveListPresenter_Test();
    }
    /**
     * Inflates with attachToRoot false, so container only supplies layout parameters and the
     * returned view is not yet added to it.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.live_list_activity1, container, false);
    }

    /**
     * Looks up every view, wires clicks and binds the four slot adapters to their still-empty
     * lists. initData depends on md and gridView, so this method must run before it.
     */
    @Override
    protected void initViewsAndEvents() {
        // Creates the dialog only when it is null, so a second call reuses the existing dialog and
        // only resets its message.
        if (md == null) md = new MyProgressDialog(ctx, R.style.MyProgressDialog);
        md.setMessage("正在加载！");
        PullToRefreshLayoutOne mPullToRefreshLayoutOne = (PullToRefreshLayoutOne) view.findViewById(R.id.live_list_scroll_pull);
        // This fragment receives both onRefresh and onLoadMore from the pull layout.
        mPullToRefreshLayoutOne.setOnRefreshListener(this);
        //head
        initHead();
        //精彩回放
        initFoot();

       // Search bar. onClick opens SearchActivity with the activity_open enter animation.
       genericFindViewById( R.id.live_banner_title_bar_search).setOnClickListener(this);
        gridView = (BounceGridView)  view.findViewById(R.id.live_list_grid);
        // The grid is marked non-focusable, so it is not a focus target inside the scrolling
        // layout.
        gridView.setFocusable(false);
        look_look = (TextView)  view.findViewById(R.id.live_list_change_see);
        look_look.setOnClickListener(this);

        //树下沙龙
        image = (ImageView) view.findViewById(R.id.live_list_tree_image);
        countHot= (TextView) view.findViewById(R.id.live_list_tree_salon_count);
        live_list_tree_salon = (RelativeLayout) view.findViewById(R.id.live_list_tree_salon);
        // A click on the whole salon row goes to the live_list_tree_salon case in onClick.
        live_list_tree_salon.setOnClickListener(this);

        live_list_change_see_view11 = view.findViewById(R.id.live_list_change_see_view11);
        live_list_change_see_view12 = view.findViewById(R.id.live_list_change_see_view12);

        rl1 = (RelativeLayout) view.findViewById(R.id.adapter_tree_salon_item_rl_see);
        rl2 = (RelativeLayout) view.findViewById(R.id.adapter_tree_salon_item_rl_ra);
        rl3 = (RelativeLayout) view.findViewById(R.id.adapter_tree_salon_item_rl_re);
        rl4 = (RelativeLayout) view.findViewById(R.id.adapter_tree_salon_item_rl_li);


        tv1 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_type_see);
        tvMore1 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_more);
        // The four "more" links share onClick, which tells them apart by view id and sends their
        // slot index as "type".
        tvMore1.setOnClickListener(this);
        tv2 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_type_ra);
        tvMore2 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_more1);
        tvMore2.setOnClickListener(this);
        tv3 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_type_re);
        tvMore3 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_more2);
        tvMore3.setOnClickListener(this);
        tv4 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_type_li);
        tvMore4 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title_more3);
        tvMore4.setOnClickListener(this);

        recyclerView1 = (RecyclerView) view.findViewById(R.id.adapter_tree_salon_item_recycler_o);
        // Each slot repeats the same three steps: find the RecyclerView, make it scroll
        // horizontally, and bind an adapter over that slot's list.
        setRecyclerViewLayout(recyclerView1);
        mTreeRecyclerViewAdapterSee = new TreeRecyclerViewAdapterSee(context, sees);
        recyclerView1.setAdapter(mTreeRecyclerViewAdapterSee);

        recyclerView2 = (RecyclerView) view.findViewById(R.id.adapter_tree_salon_item_recycler_t);
        setRecyclerViewLayout(recyclerView2);
        mTreeRecyclerViewAdapterAudit = new TreeRecyclerViewAdapterAudit(context, audits);
        recyclerView2.setAdapter(mTreeRecyclerViewAdapterAudit);

        recyclerView3 = (RecyclerView) view.findViewById(R.id.adapter_tree_salon_item_recycler_th);
        setRecyclerViewLayout(recyclerView3);
        mTreeRecyclerViewAdapterRead = new TreeRecyclerViewAdapterRead(context, reads);
        recyclerView3.setAdapter(mTreeRecyclerViewAdapterRead);

        recyclerView4 = (RecyclerView) view.findViewById(R.id.adapter_tree_salon_item_recycler_for);
        setRecyclerViewLayout(recyclerView4);
        mTreeRecyclerViewAdapterListener = new TreeRecyclerViewAdapterListener(context, listeners);
        recyclerView4.setAdapter(mTreeRecyclerViewAdapterListener);

        image1 = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_title_tag);
        image2 = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_title_tag1);
        image3 = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_title_tag2);
        image4 = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_title_tag3);
    }

    /**
     * 水平
     */
    private void setRecyclerViewLayout(RecyclerView mRecyclerView) {
        // Horizontal, not reversed, so item 0 is at the start edge.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        // OVER_SCROLL_NEVER turns off the edge glow when the list is dragged past either end.
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Scrolls by zero pixels in both directions, which leaves the list where it is.
        mRecyclerView.smoothScrollBy(0, 0);
    }

    /**
     * Builds the hot adapter, then starts the loading chain with the banner request tagged 11,
     * which case 11 continues.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mHotRecommendAdapter = new HotRecommendAdapter(getActivity(), hotRecommendLists);
        gridView.setAdapter(mHotRecommendAdapter);
        //查询轮播图
        md.show();
        // hashMap is shared by every request in this fragment. Clearing it first keeps keys from
        // an earlier request, such as page or pageSize, out of a request that does not take them.
        hashMap.clear();
        ThreadPoolUtils.execute(handler, RequestInter.banner, hashMap, 11, 11);
        // Empties liveLists. Case 4 refills it once the chain reaches that step.
        liveLists.clear();
    }

    @Override
    public void onPause() {
        // Stops the carousel while the fragment is not visible. onResume starts a fresh timer.
        super.onPause();
        Log.e("live", "**********onPause***********");
        stopTimer();
    }

    @Override
    public void onResume() {
        // startTimer creates a new Timer and TimerTask here because onPause cancelled and nulled
        // the previous ones.
        super.onResume();
        Log.e("live", "**********onResume***********");
        startTimer();
    }

    /**
     * Dispatches by view id. Tree-salon screens receive treeTitles so they can show the channel
     * names.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adapter_tree_salon_item_title_more:
                //树下沙龙 跳转页面更多（加载更多）
                Intent intent = new Intent(context, TreeSalonActivity.class);
                // The first slot's link sends type 0; the other three links send 1, 2 and 3.
                intent.putExtra("type",0);
                intent.putStringArrayListExtra("infoList",treeTitles);
                context.startActivity(intent);
                break;
            case R.id.live_list_see_all:
                //启动精彩回放的activity
                startActivity(new Intent(context, PlayBackActivity.class));
                break;
            case R.id.live_list_change_see:
                // onClickLookListener refills hotRecommendLists in place. The adapter is notified
                // only after that, so the grid redraws from the new page.
                onClickLookListener();
                mHotRecommendAdapter.notifyDataSetChanged();
                break;
            case R.id.live_list_tree_salon:
                //树下沙龙
                Intent i = new Intent(context, TreeSalonActivity.class);
                i.putStringArrayListExtra("infoList",treeTitles);
                startActivity(i);
                break;
            case R.id.live_list_count_noti_rl:
                //直播列表的预提醒界面
                startActivity(new Intent(context, LivePreviewListActivity.class));
                break;
            case R.id.live_banner_title_bar_search:
                startActivity(new Intent(context, SearchActivity.class));
                // The search screen opens with activity_open as the enter animation; 0 means no
                // exit animation for this screen.
                getActivity().overridePendingTransition(R.anim.activity_open,0);
                break;
            case R.id.adapter_tree_salon_item_title_more1:
                Intent intent1 = new Intent(context, TreeSalonActivity.class);
                intent1.putExtra("type",1);//不为0
                intent1.putStringArrayListExtra("infoList",treeTitles);
                context.startActivity(intent1);
                break;
            case R.id.adapter_tree_salon_item_title_more2:
                Intent intent2 = new Intent(context, TreeSalonActivity.class);
                intent2.putExtra("type",2);//不为0
                intent2.putStringArrayListExtra("infoList",treeTitles);
                context.startActivity(intent2);
                break;
            case R.id.adapter_tree_salon_item_title_more3:
                Intent intent3 = new Intent(context, TreeSalonActivity.class);
                intent3.putExtra("type",3);//不为0
                intent3.putStringArrayListExtra("infoList",treeTitles);
                context.startActivity(intent3);
                break;
            default:
                break;
        }
    }


    /**
     * Moves to the next hot page and copies it into hotRecommendLists. count cycles 1, 2, 3, 1;
     * for example, count 3 becomes 4 and is reset to 1. change(count) supplies the page. The
     * caller notifies the adapter.
     */
    public void onClickLookListener() {
        count++;
        LogUtil.e("count = " + count);
        if (count > 3)
            count = 1;
        // The list is cleared before the page is fetched, so a shorter page leaves no old items
        // behind.
        hotRecommendLists.clear();
        List<HotRecommendBean> changeLists = change(count);
        if (changeLists != null && changeLists.size() > 0)
            for (int i = 0; i < changeLists.size(); i++) {
                // Copies duration into backDuration, or stores "" when duration is null or empty,
                // so the adapter always finds a string in backDuration.
                if (!TextUtils.isEmpty(changeLists.get(i).duration)) {
                    changeLists.get(i).backDuration = changeLists.get(i).duration;
                } else {
                    changeLists.get(i).backDuration = "";
                }
                hotRecommendLists.add(changeLists.get(i));
            }
        else {
            LogUtil.e("递归一遍 = " + count);
            // An empty or null page makes the method call itself. That advances count once more
            // and tries the following page; for example, an empty page 2 leads straight to page 3.
            onClickLookListener();
        }
        if (hotRecommendLists != null)
            LogUtil.e("推荐大小", "" + hotRecommendLists.size());
    }

    /**
     * 每次++的时候筛选对应的数据
     */
    private HotBean whereHotCount() {
        // Maps count to a cache key: 1 to "hotRecommendBean", 2 to "hotRecommendBean1", 3 to
        // "hotRecommendBean2". Any other count gives null.
        return 1 == count ? (HotBean) getCache().getAsObject("hotRecommendBean") : 2 == count ? (HotBean) getCache().getAsObject("hotRecommendBean1") : 3 == count ? (HotBean) getCache().getAsObject("hotRecommendBean2") : null;
    }


    /**
     * 底部的精彩回放
     */
    private void initFoot() {
        // Finds the replay views and wires the see-all link. The replay data itself arrives later
        // through initDataFoot in case 5.
        live_list_grid_playback = (BounceGridView) view.findViewById(R.id.live_list_grid_playback);
        live_list_grid_playback.setFocusable(false);
        foot_high_back_view1 = view.findViewById(R.id.foot_high_back_view1);
        foot_high_back_view2 = view.findViewById(R.id.foot_high_back_view2);
        foot_high_back = (TextView)view.findViewById(R.id.foot_high_back);
        live_list_see_all = (TextView) view.findViewById(R.id.live_list_see_all);
        live_list_see_all.setOnClickListener(this);
    }

    /**
     * Reads the cached replay response "backBeanResponse1". When it exists, the grid shows its rt
     * list and the section header appears. When it does not, the header, separators and see-all
     * link are hidden and the grid keeps the current list.
     */
    private void initDataFoot() {
        BackBeanResponse backBeanResponse = (BackBeanResponse) getCache().getAsObject("backBeanResponse1");
        if (backBeanResponse != null) {
            // clear() empties the list object handed to the previous PlayBackAdapter before
            // playBackLists is pointed at the response's rt list.
            playBackLists.clear();
           playBackLists = backBeanResponse.rt;
            foot_high_back_view1.setVisibility(View.VISIBLE);
            foot_high_back_view2.setVisibility(View.VISIBLE);
            foot_high_back.setVisibility(View.VISIBLE);
            live_list_see_all.setVisibility(View.VISIBLE);
        } else {
            foot_high_back_view1.setVisibility(View.GONE);
            foot_high_back_view2.setVisibility(View.GONE);
            foot_high_back.setVisibility(View.GONE);
            live_list_see_all.setVisibility(View.GONE);
        }
        Log.e("精彩回放的数据*********", "" + playBackLists.size());
        // A new adapter is built on every call instead of notifying the old one, because
        // playBackLists may now refer to a different list object.
        mPlayBackAdapter = new PlayBackAdapter(context, playBackLists);
        live_list_grid_playback.setAdapter(mPlayBackAdapter);
    }

    /**
     * 头部组件
     */
    private void initHead() {
        // initViewHead must run first: it assigns mViewPager, which initEventHead then uses to
        // register the page listener.
        initViewHead();
        initEventHead();
    }

    /**
     * 轮播图翻页监听
     */
    private void initEventHead() {
        // Only onPageSelected does work. It keeps the timer's position in step with pages the user
        // swipes to.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saves the page the user settled on, so the next timer tick moves on from there
                // and does not jump back to the timer's old position.
                mBannerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 头部的直播提醒和轮播图
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initViewHead() {
        //直播提醒
        live_list_count_noti_rl = (RelativeLayout) view.findViewById(R.id.live_list_count_noti_rl);
       //直播数目
        live_list_count_noti = (TextView) view.findViewById(R.id.live_list_count_noti);
        live_list_count_noti_text = (TextView) view.findViewById(R.id.live_list_count_noti_text);
        head_hot_title = (TextView) view.findViewById(R.id.head_hot_title);
        live_noti = (ImageView) view.findViewById(R.id.live_list_count_noti_image);
        view_one = view.findViewById(R.id.activity_banner_view_one);
        view_two = view.findViewById(R.id.activity_banner_view_two);
        //查看所有的直播节点
        live_list_count_noti_rl.setOnClickListener(this);
        mViewPager = (MyViewpager) view.findViewById(R.id.view_pager);
        // With clipping off, a child page can draw outside the pager's padding, which lets
        // neighbouring banners show at the sides.
        mViewPager.setClipChildren(false);
        mViewPager.setClipToPadding(false);
        // Keeps two pages on each side of the current one built, and leaves 15 pixels between
        // pages.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(15);
        mViewPager.setScrollable(true);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving, mIsUserTouched makes the carousel timer skip
                // its ticks. Lifting the finger or a cancelled gesture lets the ticks resume.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsUserTouched = false;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });
    }

    /**
     * Chooses the reminder from the cached "liveCountResponse". A positive liveCount wins.
     * Otherwise a positive preLiveCount is shown, and in every other case the row is hidden. For
     * example, liveCount "0" with preLiveCount "3" shows 3 with the upcoming text and the
     * live_none icon, while liveCount "2" shows 2 with live_n and ignores preLiveCount.
     */
    private void initDataHeadLiveCount() {
        LiveCountResponse liveCountResponse = (LiveCountResponse) getCache().getAsObject("liveCountResponse");
        if (liveCountResponse != null && liveCountResponse.rt != null) {
            //正在直播
            if (!TextUtils.isEmpty(liveCountResponse.rt.liveCount)) {
                // Reached only when liveCount is non-empty; the string is parsed as a decimal int.
                int liveCount = Integer.parseInt(liveCountResponse.rt.liveCount);
                if (liveCount > 0) {
                    showHideLiveCount(true);
                    live_list_count_noti.setText(liveCountResponse.rt.liveCount);
                    live_list_count_noti_text.setText("场直播已经开始，赶快去占座！");
                    live_noti.setImageResource(R.mipmap.live_n);
                } else {
                    // With liveCount at zero or below, the upcoming count is checked exactly as in
                    // the branch for an empty liveCount.
                    if (!TextUtils.isEmpty(liveCountResponse.rt.preLiveCount)) {
                        int preCount = Integer.parseInt(liveCountResponse.rt.preLiveCount);
                        if (preCount > 0) {
                            showHideLiveCount(true);
                            live_list_count_noti.setText(liveCountResponse.rt.preLiveCount);
                            live_list_count_noti_text.setText("场直播即将开始，去尝鲜！");
                            live_noti.setImageResource(R.mipmap.live_none);
                        } else {
                            showHideLiveCount(false);
                        }
                    } else {
                        showHideLiveCount(false);
                    }

                }
            } else {
                //即将开始

                if (!TextUtils.isEmpty(liveCountResponse.rt.preLiveCount)) {
                    int preCount = Integer.parseInt(liveCountResponse.rt.preLiveCount);
                    if (preCount > 0) {
                        showHideLiveCount(true);
                        live_list_count_noti.setText(liveCountResponse.rt.preLiveCount);
                        live_list_count_noti_text.setText("场直播即将开始，去尝鲜！");
                        live_noti.setImageResource(R.mipmap.live_none);
                    } else {
                        showHideLiveCount(false);
                    }
                } else {
                    showHideLiveCount(false);
                }
            }
        } else {
            //什么也都没有
            showHideLiveCount(false);
        }
    }

    /**
     * The row and both separators always share one visibility, so the header never shows
     * separators around a hidden row.
     */
    private void showHideLiveCount(boolean isLiveCount) {
        if (isLiveCount) {
            live_list_count_noti_rl.setVisibility(View.VISIBLE);
            view_two.setVisibility(View.VISIBLE);
            view_one.setVisibility(View.VISIBLE);
        } else {
            live_list_count_noti_rl.setVisibility(View.GONE);
            view_two.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the cached banners into bannerlists and sets the pager's adapter. If the cache is
     * missing or empty, bannerlists and DEFAULT_BANNER_SIZE keep their earlier values, and an
     * adapter is still built from those when bannerlists is non-empty.
     */
    private void initDataHead() {
        BannnerBeanResponse bannnerBeanResponse = (BannnerBeanResponse) getCache().getAsObject("bannnerBean");
        if (bannnerBeanResponse != null) {
            if (bannnerBeanResponse.rt != null && bannnerBeanResponse.rt.size() > 0) {
                // Number of real banners. The timer uses it as the wrap target, and the adapter
                // receives it next to the virtual count of 100000.
                DEFAULT_BANNER_SIZE = bannnerBeanResponse.rt.size();
                bannerlists.clear();
                for (int j = 0; j < bannnerBeanResponse.rt.size(); j++) {
                    bannerlists.add(bannnerBeanResponse.rt.get(j));
                }
            }
        }
        if (bannerlists != null && bannerlists.size() > 0) {
            // Passes 100000 as the virtual page count, the same modulus the timer uses for
            // mBannerPosition.
            bannerAdapter = new LiveBannerAdapter(getActivity(), bannerlists, DEFAULT_BANNER_SIZE, 100000, mViewPager);
            mViewPager.setAdapter(bannerAdapter);
        }
    }

    /**
     * 开始轮播
     */
    private void startTimer() {
        // Builds the Timer and TimerTask only when they are null, which is the case after
        // stopTimer or on the first call.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks that fall while the user is touching do nothing. The next tick, five
                    // seconds later, checks again.
                    if (!mIsUserTouched) {
                        // The TimerTask runs on the Timer's background thread, so the page change
                        // is posted to the UI thread, where the ViewPager may be changed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Steps the position and wraps it below 100000. For example,
                                // position 99998 becomes 99999, which jumps without animation to
                                // page DEFAULT_BANNER_SIZE - 1 (page 2 for three banners).
                                // Position 99999 becomes 0.
                                mBannerPosition = (mBannerPosition + 1) % 100000;
                                if (mBannerPosition == 99999) {
                                    mViewPager.setCurrentItem(DEFAULT_BANNER_SIZE - 1, false);
                                } else {
                                    mViewPager.setCurrentItem(mBannerPosition);
                                }
                            }
                        });
                    }
                }
            };
        }
        if (mTimer == null || mTimerTask == null)
            return;
        // First tick after 5000 ms, then one tick every 5000 ms.
        mTimer.schedule(mTimerTask, 5000, 5000);//每5秒轮播一次
    }

    /**
     * 停止轮播
     */
    private void stopTimer() {
        // Cancels and clears both timer objects so that the next startTimer builds new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /*** 树下沙龙 按分类显示对应的图标
     ***/
    private void showImage(String type) {
        // Picks the icon by channel name and sets it on the row that shows that channel in
        // liveLists. An unknown or empty name changes nothing.
        if (!TextUtils.isEmpty(type)) {
            // Linear search for the first entry whose type equals the name. With duplicate channel
            // names, every call for that name lands on the first matching row.
            int row = 0;
            while (row < liveLists.size() && !type.equals(liveLists.get(row).type)) row++;
            // Rows 0 to 3 map to image1 to image4. Row 4 or beyond, or no match in a list of four
            // or more, gives null, and nothing is set.
            ImageView target = row == 0 ? image1 : row == 1 ? image2 : row == 2 ? image3 : row == 3 ? image4 : null;
            if (target == null) return;
            if ("洞见".equals(type)) {
                target.setImageResource(R.mipmap.tree_two);
            } else if ("蹭课".equals(type)) {
                target.setImageResource(R.mipmap.tree_four);
            } else if ("读书".equals(type)) {
                target.setImageResource(R.mipmap.tree_three);
            } else if ("倾听".equals(type)) {
                target.setImageResource(R.mipmap.tree_one);
            }
        }
    }

    /**
     * Loads the first hot page straight from the "hotRecommendBean" cache entry, without going
     * through change(count). It shows the title and button only when that page has items;
     * otherwise it empties the grid and hides both.
     */
    private void hotData() {
        hotRecommendLists.clear();
        mHotRecommendAdapter.notifyDataSetChanged();
        HotBean hotBean = (HotBean) getCache().getAsObject("hotRecommendBean");
        if (hotBean != null && hotBean.hot != null && hotBean.hot.size() > 0) {
            for (int i = 0; i < hotBean.hot.size(); i++) {
                // Unlike onClickLookListener, which stores "" for an empty duration, this copies
                // duration as is, even when it is null.
                hotBean.hot.get(i).backDuration = hotBean.hot.get(i).duration;
                hotRecommendLists.add(hotBean.hot.get(i));
            }
            mHotRecommendAdapter.notifyDataSetChanged();
            LogUtil.e("热门推荐的户数大小 = " + hotBean.hot.size());
            head_hot_title.setVisibility(View.VISIBLE);
            look_look.setVisibility(View.VISIBLE);
        } else {
            hotRecommendLists.clear();
            mHotRecommendAdapter.notifyDataSetChanged();
            look_look.setVisibility(View.GONE);
            head_hot_title.setVisibility(View.GONE);
        }
    }
    /**
     * Makes the first i slot lists visible; for example, i = 2 shows recyclerView1 and
     * recyclerView2. Values outside 1 to 4 change nothing, and no list is hidden here.
     */
    private void showhideTreeRecyclerView(int i){
        if(i == 1){
            recyclerView1.setVisibility(View.VISIBLE);
        }else if(i == 2){
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
        }else if(i == 3){
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
            recyclerView3.setVisibility(View.VISIBLE);
        }else if(i == 4) {
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
            recyclerView3.setVisibility(View.VISIBLE);
            recyclerView4.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fills up to four slots from liveLists, in order. Index 0 goes to sees, 1 to audits, 2 to
     * reads and 3 to listeners. Channels beyond the fourth are not shown. A slot's header is only
     * shown when its channel has recommended items. Every adapter is notified, so a cleared list
     * also shows empty, and the headers of slots 2 to 4 are hidden until refilled. With an empty
     * liveLists nothing changes.
     */
    private void treeRecyclerView(){
        if (liveLists != null && liveLists.size() > 0) {
            sees.clear();
            audits.clear();
            reads.clear();
            listeners.clear();
            // The sees adapter is not notified here because every branch below refills slot 0 and
            // notifies it.
            mTreeRecyclerViewAdapterAudit.notifyDataSetChanged();
            mTreeRecyclerViewAdapterRead.notifyDataSetChanged();
            mTreeRecyclerViewAdapterListener.notifyDataSetChanged();
            // Only headers 2 to 4 are reset. rl1 keeps whatever visibility it had until a branch
            // shows it.
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            rl4.setVisibility(View.GONE);
            // The four branches differ only in how many slots they fill. For example, with five
            // channels the first branch fills all four slots. With two channels the size >= 2
            // branch fills sees and audits, and reads and listeners stay empty after the clear
            // above.
            if (liveLists.size() >= 4) {
                LogUtil.e("树下沙龙大小test" + "xy" + " = " + liveLists.size());
                showhideTreeRecyclerView(4);
                // A channel with null or empty recyclers leaves its header untouched and its slot
                // list empty. The adapter is still notified.
                if (liveLists.get(0).recyclers != null && liveLists.get(0).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(0).recyclers.size(); i++) {
                        sees.add(liveLists.get(0).recyclers.get(i));
                    }
                    rl1.setVisibility(View.VISIBLE);
                    tv1.setText(liveLists.get(0).type);
                    showImage(liveLists.get(0).type);
                }
                mTreeRecyclerViewAdapterSee.notifyDataSetChanged();
                if (liveLists.get(1).recyclers != null && liveLists.get(1).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(1).recyclers.size(); i++) {
                        audits.add(liveLists.get(1).recyclers.get(i));
                    }
                    rl2.setVisibility(View.VISIBLE);
                    tv2.setText(liveLists.get(1).type);
                    showImage(liveLists.get(1).type);
                }
                mTreeRecyclerViewAdapterAudit.notifyDataSetChanged();
                if (liveLists.get(2).recyclers != null && liveLists.get(2).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(2).recyclers.size(); i++) {
                        reads.add(liveLists.get(2).recyclers.get(i));
                    }
                    rl3.setVisibility(View.VISIBLE);
                    tv3.setText(liveLists.get(2).type);
                    showImage(liveLists.get(2).type);
                }
                mTreeRecyclerViewAdapterRead.notifyDataSetChanged();
                if (liveLists.get(3).recyclers != null && liveLists.get(3).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(3).recyclers.size(); i++) {
                        listeners.add(liveLists.get(3).recyclers.get(i));
                    }
                    rl4.setVisibility(View.VISIBLE);
                    tv4.setText(liveLists.get(3).type);
                    showImage(liveLists.get(3).type);
                }
                mTreeRecyclerViewAdapterListener.notifyDataSetChanged();
            } else if (liveLists.size() >= 3) {
                LogUtil.e("树下沙龙大小test" + "xy" + " = " + liveLists.size());
                showhideTreeRecyclerView(3);
                if (liveLists.get(0).recyclers != null && liveLists.get(0).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(0).recyclers.size(); i++) {
                        sees.add(liveLists.get(0).recyclers.get(i));
                    }
                    rl1.setVisibility(View.VISIBLE);
                    tv1.setText(liveLists.get(0).type);
                    showImage(liveLists.get(0).type);
                }
                mTreeRecyclerViewAdapterSee.notifyDataSetChanged();
                if (liveLists.get(1).recyclers != null && liveLists.get(1).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(1).recyclers.size(); i++) {
                        audits.add(liveLists.get(1).recyclers.get(i));
                    }
                    rl2.setVisibility(View.VISIBLE);
                    tv2.setText(liveLists.get(1).type);
                    showImage(liveLists.get(1).type);
                }
                mTreeRecyclerViewAdapterAudit.notifyDataSetChanged();
                if (liveLists.get(2).recyclers != null && liveLists.get(2).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(2).recyclers.size(); i++) {
                        reads.add(liveLists.get(2).recyclers.get(i));
                    }
                    rl3.setVisibility(View.VISIBLE);
                    tv3.setText(liveLists.get(2).type);
                    showImage(liveLists.get(2).type);
                }
                mTreeRecyclerViewAdapterRead.notifyDataSetChanged();
            } else if (liveLists.size() >= 2) {
                LogUtil.e("树下沙龙大小test" + "xy" + " = " + liveLists.size());
                showhideTreeRecyclerView(2);
                if (liveLists.get(0).recyclers != null && liveLists.get(0).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(0).recyclers.size(); i++) {
                        sees.add(liveLists.get(0).recyclers.get(i));
                    }
                    rl1.setVisibility(View.VISIBLE);
                    tv1.setText(liveLists.get(0).type);
                    showImage(liveLists.get(0).type);
                }
                mTreeRecyclerViewAdapterSee.notifyDataSetChanged();
                if (liveLists.get(1).recyclers != null && liveLists.get(1).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(1).recyclers.size(); i++) {
                        audits.add(liveLists.get(1).recyclers.get(i));
                    }
                    rl2.setVisibility(View.VISIBLE);
                    tv2.setText(liveLists.get(1).type);
                    showImage(liveLists.get(1).type);
                }
                mTreeRecyclerViewAdapterAudit.notifyDataSetChanged();
            } else if (liveLists.size() >= 1) {
                LogUtil.e("树下沙龙大小test" + "xy" + " = " + liveLists.size());
                showhideTreeRecyclerView(1);
                if (liveLists.get(0).recyclers != null && liveLists.get(0).recyclers.size() > 0) {
                    for (int i = 0; i < liveLists.get(0).recyclers.size(); i++) {
                        sees.add(liveLists.get(0).recyclers.get(i));
                    }
                    rl1.setVisibility(View.VISIBLE);
                    tv1.setText(liveLists.get(0).type);
                    showImage(liveLists.get(0).type);
                }
                mTreeRecyclerViewAdapterSee.notifyDataSetChanged();
            }
        }
    }
    /***
     * 处理数据加载和跳转事件
     */

    @Override
    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        // Each number is either a step of the loading chain (11, 2, 3, 7, 4, 5), a tap carrying a
        // bean (14, 15, 16, 19, 20, 21, 23, 25, 27), or a follow-up that finishes a tap after
        // student info is fetched (13, 17, 18, 22, 24, 26).
        switch (eventCenter.getEventCode()) {
            case 2:
                //热门推荐的数据
                HotBean cachedHotBean = (HotBean) getCache().getAsObject("hotRecommendBean");
                // Minutes since "time_o" was last stored, with the difference divided by 1000 and
                // then 60. For example, a stored 1,000,000 and a current 2,800,000 give 30, which
                // is not below 30, so the hot data is requested again. A first run reads the
                // default 0 and always requests.
                long timeoHot = (CommonUtil.currentTime1() - SharedPreferencesUtils.getSharePrefLong("time_o", 0) )/ 1000 / 60;
                if (timeoHot < 30) {
                    Log.e(TAG, "热门推荐走的缓存");
                    if (cachedHotBean != null && cachedHotBean.hot != null && cachedHotBean.hot.size() > 0) {
                        // Fresh cached data skips the network and posts event 3 directly, so the
                        // hot step continues exactly as it would after a request.
                        EventBus.getDefault().post(new EventCenter<>(3));
                    }else {
                        // The timestamp is stored before the request is sent, so the 30-minute
                        // window starts when the request is made.
                        SharedPreferencesUtils.putSharePrefLong("time_o", CommonUtil.currentTime1());
                        hashMap.clear();
                        ThreadPoolUtils.execute(handler, RequestInter.hot, hashMap, 3, 3);
                    }
                } else {
                        SharedPreferencesUtils.putSharePrefLong("time_o", CommonUtil.currentTime1());
                        hashMap.clear();
                        ThreadPoolUtils.execute(handler, RequestInter.hot, hashMap, 3, 3);
                }
                // Runs on both paths and reads whatever live-count response is cached when this
                // case runs.
                initDataHeadLiveCount();
                break;
            case 3:
                //热门推荐的数据
                if (md.isShowing()) md.dismiss();
                hashMap.clear();
                // The next step is the salon image request, tagged 7. hotData then fills the grid
                // from the cache.
                ThreadPoolUtils.execute(handler, RequestInter.treeImage, hashMap, 7, 7);
                hotData();
                break;
            case 4:
                //精彩回放的数据
                BackBeanResponse cachedBackBeanResponse = (BackBeanResponse) getCache().getAsObject("backBeanResponse1");
                // Same 30-minute rule as case 2, using "time_p" and the replay cache. A refetch
                // asks for page 1 with four items.
                long timeoRe = (CommonUtil.currentTime1() - SharedPreferencesUtils.getSharePrefLong("time_p", 0)) / 1000 / 60;
                if (timeoRe < 30) {
                    if (cachedBackBeanResponse != null && cachedBackBeanResponse.rt != null && cachedBackBeanResponse.rt.size() > 0) {
                            LogUtil.e(TAG, "精彩回放走的缓存");
                            EventBus.getDefault().post(new EventCenter<>(5));
                    }else {
                        SharedPreferencesUtils.putSharePrefLong("time_p", CommonUtil.currentTime1());
                        hashMap.clear();
                        hashMap.put("page", "1");
                        hashMap.put("pageSize", "4");
                        LogUtil.e(TAG, "精彩回放请求参数 = " + RequestInter.backLive);
                        ThreadPoolUtils.execute(handler, RequestInter.backLive, hashMap, 5, 5);
                    }

                } else {
                    SharedPreferencesUtils.putSharePrefLong("time_p", CommonUtil.currentTime1());
                    hashMap.clear();
                    hashMap.put("page", "1");
                    hashMap.put("pageSize", "4");
                    LogUtil.e(TAG, "精彩回放请求参数 = " + RequestInter.backLive);
                    ThreadPoolUtils.execute(handler, RequestInter.backLive, hashMap, 5, 5);
                }
                //树下沙龙的数据
                TreeSalonBeanResponse treeSalonBeanResponse = (TreeSalonBeanResponse) getCache().getAsObject("treeSalonBeanResponse");
                if (treeSalonBeanResponse != null) {
                    // The titles and rows are rebuilt only when a cached salon response exists.
                    // Without one, the previous salon section stays as it is.
                    treeTitles.clear();
                    liveLists.clear();
                    if (treeSalonBeanResponse.rt != null && treeSalonBeanResponse.rt.size() > 0) {
                        for (int i = 0; i < treeSalonBeanResponse.rt.size(); i++) {
                            LiveListBean mLiveListBean = new LiveListBean();
                            // Each row carries flag 1, the channel name as type, its response
                            // index as type1, and the maps entry for that name as tag.
                            mLiveListBean.flag = 1;
                            mLiveListBean.type = treeSalonBeanResponse.rt.get(i).channelName;
                            mLiveListBean.type1 = i;
                            mLiveListBean.tag = maps.get(treeSalonBeanResponse.rt.get(i).channelName);
                            // Only channels with items get a title. Their items' backDuration is
                            // set to duration, or to "" when duration is empty.
                            if(treeSalonBeanResponse.rt.get(i) != null && treeSalonBeanResponse.rt.get(i).channel != null
                                    && treeSalonBeanResponse.rt.get(i).channel.size() > 0 ){
                                treeTitles.add(treeSalonBeanResponse.rt.get(i).channelName);
                                for (int j = 0; j < treeSalonBeanResponse.rt.get(i).channel.size(); j++) {
                                    if (!TextUtils.isEmpty(treeSalonBeanResponse.rt.get(i).channel.get(j).duration)) {
                                        treeSalonBeanResponse.rt.get(i).channel.get(j).backDuration = treeSalonBeanResponse.rt.get(i).channel.get(j).duration;
                                    } else {
                                        treeSalonBeanResponse.rt.get(i).channel.get(j).backDuration = "";
                                    }
                                }
                            }
                            // Keeps only the items marked recommendedVideo "1". A channel with
                            // items but none recommended still gets a row, with empty recyclers.
                            mLiveListBean.recyclers.clear();
                            if (treeSalonBeanResponse.rt.get(i).channel != null && treeSalonBeanResponse.rt.get(i).channel.size() > 0) {
                                for (int j = 0; j < treeSalonBeanResponse.rt.get(i).channel.size(); j++) {
                                    if ("1".equals(treeSalonBeanResponse.rt.get(i).channel.get(j).recommendedVideo)) {
                                        mLiveListBean.recyclers.add(treeSalonBeanResponse.rt.get(i).channel.get(j));
                                    }
                                }
                            }
                            liveLists.add(mLiveListBean);
                        }
                        LogUtil.e("树下沙龙数据不为空", "*&&*&" + "*****" + treeSalonBeanResponse.rt.size());
                    } else {
                        LogUtil.e("树下沙龙数据为空", "树下沙龙数据为空");
                    }
                    LogUtil.e(liveLists.size() + " = " + "大小");
                    // Redraws the four slots from the rows just built.
                    treeRecyclerView();
                }
                break;
            case 5:
                //精彩回放
                initDataFoot();
                break;
            case 7:
                //树下沙龙
                hashMap.clear();
                // Requests salon data for channelName "1", page 1, seven items, tagged 4. The
                // image below comes from whatever salon-image response is already cached.
                hashMap.put("channelName", "1");
                hashMap.put("page", "1");
                hashMap.put("pageSize", "7");
                ThreadPoolUtils.execute(handler, RequestInter.tree, hashMap, 4, 4);
                //树下沙龙背景图片
                TreeImageresponse treeImageresponse = (TreeImageresponse)getCache().getAsObject("treeImageresponse");
                // The salon entry and its separators are shown only for a non-empty watchCount.
                // This case never hides them.
                if(treeImageresponse != null && treeImageresponse != null && treeImageresponse.rt != null && !TextUtils.isEmpty(treeImageresponse.rt.watchCount)){
                    live_list_change_see_view11.setVisibility(View.VISIBLE);
                    live_list_change_see_view12.setVisibility(View.VISIBLE);
                    live_list_tree_salon.setVisibility(View.VISIBLE);
                    // Parses watchCount as a decimal long before formatting it with delimiters.
                    countHot.setText(CommonUtil.numberWithDelimiter(Long.valueOf(treeImageresponse.rt.watchCount).longValue()));
                    Glide.with(context).load(treeImageresponse.rt.logoPic).placeholder(R.mipmap.tree_banner_image).into(image);
                }
                break;
            case 11:
                //直播几场
                hashMap.clear();
                // Asks for the live count, tagged 2, then fills the banner from the cache right
                // away.
                ThreadPoolUtils.execute(handler, RequestInter.liveCount, hashMap, 2, 2);
                //轮播
                initDataHead();
                break;

            case 13:
                //回放
            {
                // Follow-up to case 14. hrb still holds the bean saved there, and the student info
                // comes from the response cache.
                StudentInfoResponse studentInfo = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                liveJumpUtil.JumpBack(studentInfo, hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.videoSize);
            }
            break;
            case 14:
                //最近视频回放
                hrb = (HotRecommendBean) eventCenter.getData();
                if (!TextUtils.isEmpty(hrb.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(hrb.liveId + "-back");
                    if (!TextUtils.isEmpty(result)) {
                        StudentInfoResponse studentInfo = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpBack(studentInfo, hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.videoSize);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", hrb.liveId);
                        hashMap.put("type", "2");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 13, 13);
                    }
                } else showToast("视频暂未上传，敬请期待哦");
                break;
            case 15:
                //精彩回放
                hrb = (HotRecommendBean) eventCenter.getData();
                if (!TextUtils.isEmpty(hrb.liveId)) {
                    liveJumpUtil.JumpShaLong(hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.backDuration, hrb.videoSize);
                } else showToast("视频暂未上传，敬请期待哦");
                break;
            case 16:
                //banner轮播
                bannerBean = (BannnerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(bannerBean.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(bannerBean.liveId + "-live");
                    if (!TextUtils.isEmpty(result)) {
                        StudentInfoResponse studentInfo1 = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpLive(studentInfo1, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.planStartTime, bannerBean.planEndTime, bannerBean.logoPic, bannerBean.speakerName, bannerBean.status);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", bannerBean.liveId);
                        hashMap.put("type", "1");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 17, 17);
                    }
                }
                break;
            case 17:
            {
                // Follow-up to case 16: jumps with the cached student info and the bannerBean
                // saved there.
                StudentInfoResponse studentInfo1 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                liveJumpUtil.JumpLive(studentInfo1, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.planStartTime, bannerBean.planEndTime, bannerBean.logoPic, bannerBean.speakerName, bannerBean.status);
            }
                break;

            //************课程回放
            case 18:
                StudentInfoResponse studentInfo2 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                // Uses bannerBean saved by case 19.
                liveJumpUtil.JumpBack(studentInfo2, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.videoSize);
                break;
            case 19:
                //回放
                bannerBean = (BannnerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(bannerBean.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(bannerBean.liveId + "-back");
                    if (!TextUtils.isEmpty(result)) {
                        StudentInfoResponse studentInfo3 = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpBack(studentInfo3, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.videoSize);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", bannerBean.liveId);
                        hashMap.put("type", "2");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 18, 18);
                    }
                } else showToast("视频暂未上传，敬请期待哦");
                break;

            case 20:
                //精彩回放
                bannerBean = (BannnerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(bannerBean.liveId)) {
                    liveJumpUtil.JumpShaLong(bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.duration, bannerBean.videoSize);
                } else showToast("视频暂未上传，敬请期待哦");
                break;
            case 21:
                //精彩回放
                backBean = (BackBean) eventCenter.getData();
                if (!TextUtils.isEmpty(backBean.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(backBean.liveId + "-back");
                    if (!TextUtils.isEmpty(result)) {
                       StudentInfoResponse studentInfo5 = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpBack(studentInfo5, backBean.recruitId, Integer.parseInt(backBean.liveId), backBean.liveName, backBean.videoSize);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", backBean.liveId);
                        hashMap.put("type", "2");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 22, 22);
                    }
                } else showToast("视频暂未上传，敬请期待哦");
                break;

            case 22:

                // Follow-up to case 21, using the backBean saved there.
                StudentInfoResponse studentInfo6 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                liveJumpUtil.JumpBack(studentInfo6, backBean.recruitId, Integer.parseInt(backBean.liveId), backBean.liveName, backBean.videoSize);
                break;
            // **************树下沙龙****************
            case 23:
                //直播
                treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(treeSalonRecyclerBean.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId + "-live");
                    if (!TextUtils.isEmpty(result)) {
                        StudentInfoResponse studentInfo1 = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpLive(studentInfo1, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.planStartTime, treeSalonRecyclerBean.planEndTime, treeSalonRecyclerBean.logoPic, treeSalonRecyclerBean.speakerName, treeSalonRecyclerBean.status);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", treeSalonRecyclerBean.liveId);
                        hashMap.put("type", "1");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 24, 24);
                    }
                }
                break;
            case 24:

               // Follow-up to case 23: jumps live with the cached student info.
               StudentInfoResponse studentInfo7 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                liveJumpUtil.JumpLive(studentInfo7, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.planStartTime, treeSalonRecyclerBean.planEndTime, treeSalonRecyclerBean.logoPic, treeSalonRecyclerBean.speakerName, treeSalonRecyclerBean.status);
                break;
            case 25:
                //回放
                treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(treeSalonRecyclerBean.liveId)) {
                    String result = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId + "-back");
                    if (!TextUtils.isEmpty(result)) {
                        StudentInfoResponse studentInfo3 = GsonUtils.toObject(result, StudentInfoResponse.class);
                        liveJumpUtil.JumpBack(studentInfo3, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.videoSize);
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", treeSalonRecyclerBean.liveId);
                        hashMap.put("type", "2");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 26, 26);
                    }
                } else showToast("视频暂未上传，敬请期待哦");
                break;

            case 26:

                // Follow-up to case 25, using the treeSalonRecyclerBean saved there.
                StudentInfoResponse studentInfo8 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
                liveJumpUtil.JumpBack(studentInfo8, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.videoSize);
                break;
            case 27:
                //精彩回放
                treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
                if (!TextUtils.isEmpty(treeSalonRecyclerBean.liveId)) {
                    liveJumpUtil.JumpShaLong(treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.backDuration, treeSalonRecyclerBean.videoSize);
                } else showToast("视频暂未上传，敬请期待哦");
                break;
            default:
                break;
        }
    }

    /**
     * Closes the pull indicator at once and shows the dialog instead, then restarts the whole
     * chain from the banner request tagged 11.
     */
    @Override
    public void onRefresh(PullToRefreshLayoutOne pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(-1);
        md.show();
        // Resets the hot page, so the next look_look click moves to page 2.
        count = 1;
        hashMap.clear();
        ThreadPoolUtils.execute(handler, RequestInter.banner, hashMap, 11, 11);
    }

    /**
     * There is no paging on this screen, so load-more just closes its indicator.
     */
    @Override
    public void onLoadMore(PullToRefreshLayoutOne pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(-1);
    }
}
