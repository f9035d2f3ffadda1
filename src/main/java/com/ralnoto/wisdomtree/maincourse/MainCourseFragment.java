/*
 * Shows the home course tab: a banner pager as the list header above a list of course groups.
 * getBannerAndCourse asks MainCourseUtil for the data, and the reply comes back through
 * handleMessage. There the JSON is parsed, cached in SharedPreferences with a timestamp, and
 * handed to goHandle, which fills the shared banner and group lists. A pull to refresh reuses the
 * cache while it is under an hour old, and a login-status broadcast forces a reload. Clicks on
 * banners, list items and "load more" views open other activities, and onActivityResult reloads
 * the data for some request and result pairs.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.login.CourseDetailFromViewPagerActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PointViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainCourseFragment extends BaseFragment implements View.OnClickListener, MainCourseRecyclerAdapter.RecycleItemClickListener{

    private View heardViewPager;
    private MyListView courseListView;
    private PointViewPager mViewPager;
    private ArrayList<MainCourseInfoJson.Banner> vpList;
    private boolean isClick;
    private BroadcastReceiver isLoginReceiver;
    private String schoolId;
    private MainCourseAdapter mCourseAdapter;
    /**
     * Set in initData to the most recently created instance, so other code can reach the fragment
     * statically.
     */
    public static MainCourseFragment mainCourseFragment;
    /**
     * The adapter holds this same list, so goHandle rebuilds it in place and never replaces the
     * reference.
     */
    private ArrayList<MainCourseInfoJson.CourseTypeDto> mainCourseList;
    private String tokenUrl = IP.USER + "/zhsuser/restapi/authorize/token";
    private final int code1 = 1;
    private final int code2 = 2;
    /**
     * Written together with cacheKeyTime only when a response has status "200", and read by the
     * refresh listener and by the fallback paths in handleMessage.
     */
    private final String cacheKey = "newAllCourseList";
    private final String cacheKeyTime = "newAllCourseListTime";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before onCreateView, because the list and adapter it creates are
        // attached to the list view there.
        super.onCreate(savedInstanceState);
        initData();
        isLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getBannerAndCourse();
            }
        };
        // Registered with ctx, and unregistered with the same ctx in onDestroy.
        Action.setLoginStatusChangeReceiver(ctx, isLoginReceiver);
    }

    private void initData() {
        mainCourseFragment = this;
        mainCourseList = new ArrayList<>();
        // The fragment is passed twice, and it implements both View.OnClickListener and the
        // adapter's RecycleItemClickListener.
        mCourseAdapter = new MainCourseAdapter(ctx,mainCourseList,this,this);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isClick){
            isClick = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(ctx, R.layout.fragment_main_course, null);
        // 头部的viewpager
        heardViewPager = View.inflate(ctx, R.layout.listview_heard_viewpager, null);
        // 绑定viewpager
        mViewPager = (PointViewPager) heardViewPager.findViewById(R.id.pvp_listview_heard);
        // 设置图片轮播大小
        int width = AbleApplication.sWidth;
        // The height follows from the screen width, e.g. 1080 px / 1.80288... = 599.04, which the
        // cast below truncates to 599.
        float height = (float) (width / 1.8028846153846154);
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(width, (int) height));
        // 绑定课程列表
        courseListView = (MyListView) view.findViewById(R.id.lv_course);

        // 加上头布局
        courseListView.addHeaderView(heardViewPager);
        // 设置课程列表条目监听
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // 刷新监听
        courseListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh can arrive after the fragment is detached, and the cache reads below
                // use ctx.
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    //一小时内有缓存时加载缓存数据，否则请求网络
                    String cache = SharedPreferenceUtil.getString(cacheKey,null,ctx);
                    long time = SharedPreferenceUtil.getLong(cacheKeyTime,0L,ctx);
                    // The window is 3,600,000 ms. A cache written 1,800,000 ms ago that is not
                    // empty is parsed and rendered without a network call. An older or empty cache
                    // triggers a fetch. A missing time reads as 0, so it always fetches.
                    if (System.currentTimeMillis()-time < 60 * 60 * 1000 && !TextUtils.isEmpty(cache)){
                        MainCourseInfoJson json = gson.fromJson(cache,MainCourseInfoJson.class);
                        schoolId = AbleApplication.config.getUser("schoolId");
                        goHandle(json);
                    }else {

                        getBannerAndCourse();
                    }
                }
            }
        });

        // 显示脚布局
        courseListView.setFootVisibility(View.VISIBLE);
        //设置banner的集合
        vpList = new ArrayList<>();
        mViewPager.setWidth(DisplayUtil.dip2px(getContext(), 6));
        // The pager gets the same vpList that handleJsonString1 later clears and refills in place,
        // so tag indexes stay in line with the pages.
        mViewPager.setViews(vpList, new PointViewPager.OnVPItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The tag is the banner's index in vpList. For type 1, Integer.parseInt throws
                // NumberFormatException if courseId or recruitId is not numeric.
                int tag = (int) view.getTag();

                MainCourseInfoJson.Banner liveInfo = vpList.get(tag);
                Intent intent = new Intent();
                if (liveInfo.type == 1) {
                    MainCourseInfoJson.CourseList info = new MainCourseInfoJson.CourseList();

                    info.courseId = Integer.parseInt(liveInfo.courseId);
                    info.coursePicUrl = liveInfo.img;
                    info.courseName = liveInfo.courseName;
                    info.recruitId = Integer.parseInt(liveInfo.recruitId);
                    info.coursePrice = liveInfo.price;
                    intent.setClass(ctx, CourseInfoNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CourseDetInfo", info);
                    intent.putExtra("reportType", liveInfo.reportType);
                    intent.putExtra("isBanner", true);
                    intent.putExtras(bundle);
                    // startActivityForResult needs an attached fragment. Request 101 is handled in
                    // onActivityResult.
                    if (isAdded()) {
                        startActivityForResult(intent, 101);

                    }

                } else if (liveInfo.type == 2) {
                    // A type 2 banner opens only when htmlFive is non-empty and lacks that
                    // literal. The type 3 placeholder from handleJsonString1 matches neither
                    // branch, so tapping it does nothing.
                    if (liveInfo!=null&&!TextUtils.isEmpty(liveInfo.htmlFive) && !liveInfo.htmlFive.contains("http://abc.com") && liveInfo != null && liveInfo.htmlFive != null) {
                        Bundle bundle = new Bundle();

                        bundle.putSerializable("vpInfo", liveInfo);
                        intent.putExtras(bundle);
                        intent.setClass(ctx, CourseDetailFromViewPagerActivity.class);
                        ctx.startActivity(intent);
                    }

                }
            }
        });
        mViewPager.setPointPosition();


        courseListView.setAdapter(mCourseAdapter);
        courseListView.moveFootView();
        courseListView.doRefresh();

        return view;
    }

    public void getBannerAndCourse() {
        // A schoolId that is the literal text "null" counts as absent, so null is sent instead.
        // The trailing 2 is the value handleMessage switches on and compares arg1 with.
        schoolId = AbleApplication.config.getUser("schoolId");
        if (!TextUtils.isEmpty(schoolId) && !"null".equals(schoolId)) {
            MainCourseUtil.getAllCourse(handler,hashMap,schoolId,2);
        } else {

            MainCourseUtil.getAllCourse(handler,hashMap,null,2);
        }
    }



    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:

                // arg1 is overwritten so the block after the switch does not render the cache
                // again on top of the fresh response.
                msg.arg1 = -1;
                courseListView.onLoadFinal();
                courseListView.onRefreshComplete();
                MainCourseInfoJson mainCourseJson = gson.fromJson(msg.obj.toString(), MainCourseInfoJson.class);
                // A response without status "200" leaves the old cache and timestamp as they were
                // and renders nothing.
                if (mainCourseJson != null&&mainCourseJson.status!=null && "200".equals(mainCourseJson.status)) {
                    //保存整个json信息
                    SharedPreferenceUtil.putString(cacheKey, msg.obj.toString(), ctx);
                    //缓存的时间
                    SharedPreferenceUtil.putLong(cacheKeyTime,System.currentTimeMillis(),ctx);
                    if (mainCourseJson.rt != null) {
                        goHandle(mainCourseJson);
                    }

                }
                break;

            case -1:
                // When a request fails and arg1 is 2, the last cached response is shown instead.
                if (msg.arg1 == 2) {
                    String cache = SharedPreferenceUtil.getString(cacheKey,null,ctx);
                    if (!TextUtils.isEmpty(cache)){
                        MainCourseInfoJson json = gson.fromJson(cache,MainCourseInfoJson.class);
                        goHandle(json);
                    }
                }
                break;

        }
        // Only messages other than a successful case 2 can still have arg1 2 here. They stop the
        // loading indicators, and if a cache exists they render it and return false without
        // calling super. With no cache they fall through to super.
        if (msg.arg1 == 2) {
            courseListView.onLoadFinal();
            courseListView.onRefreshComplete();
            String cache = SharedPreferenceUtil.getString(cacheKey,null,ctx);
            if (!TextUtils.isEmpty(cache)){
                MainCourseInfoJson json = gson.fromJson(cache,MainCourseInfoJson.class);
                goHandle(json);
                return false;
            }
        }
        return super.handleMessage(msg);
    }
    //拿到json之后对数据进行处理
    private void goHandle(MainCourseInfoJson mainCourseJson) {
        // A null json or null rt leaves the lists and loading indicators untouched.
        if (mainCourseJson != null && mainCourseJson.rt != null ) {
            handleJsonString1(mainCourseJson.rt.banner);

            mainCourseList.clear();
            if (mainCourseJson.rt.bcCourse!=null) {
                // Each bcCourse entry becomes one group, keyed by its map key, added in the map's
                // iteration order.
                for (Map.Entry<Integer,List<BCCourseInfo>> map : mainCourseJson.rt.bcCourse.entrySet()){
                    MainCourseInfoJson.CourseTypeDto dto = new MainCourseInfoJson.CourseTypeDto();
                    dto.courseType = map.getKey();
                    dto.bccList = map.getValue();
                    mainCourseList.add(dto);
                }
            }

            if (mainCourseJson.rt.course!=null&&!mainCourseJson.rt.course.isEmpty()) {
                MainCourseInfoJson.CourseTypeDto dto = new MainCourseInfoJson.CourseTypeDto();
                dto.courseType = 2;
                dto.courseList = mainCourseJson.rt.course;
                // The regular course group (type 2) goes second when key 1 exists, otherwise
                // first. With keys 1 and 3 iterated in that order, the result is [1, 2, 3]. With
                // keys 3 and 5, it is [2, 3, 5]. containsKey(1) guarantees at least one group
                // already exists, so add(1, dto) stays in bounds.
                if (mainCourseJson.rt.bcCourse!=null&&mainCourseJson.rt.bcCourse.containsKey(1)){
                    mainCourseList.add(1,dto);
                }else{
                    mainCourseList.add(0,dto);
                }

            }

            mCourseAdapter.notifyDataSetChanged();
            courseListView.onLoadFinal();
            courseListView.onRefreshComplete();
        }

    }

    //填充轮播图数据，没有数据时使用默认图片
    private void handleJsonString1(ArrayList<MainCourseInfoJson.Banner> banner) {
        // 先清空集合
        vpList.clear();
        // A null or empty banner list is replaced by a single type 3 placeholder, so the pager
        // always has at least one page.
        if (banner != null && banner.size() > 0) {
            for (int m = 0; m < banner.size(); m++) {
                MainCourseInfoJson.Banner bn = banner.get(m);
                vpList.add(bn);
            }
        } else {
            MainCourseInfoJson.Banner bn = new MainCourseInfoJson.Banner();
            bn.img = "http://images.example/demo/banner_default.jpg";
            bn.type = 3;
            vpList.add(bn);
        }
        mViewPager.updateData(vpList);
    }


    @Override
    public void onClick(View v) {
        // The loadMore tag must be a String, or the cast throws. "1" opens TravelActivity (request
        // 22), "2" opens FineCourseActivity (request 101), and any other value, including null,
        // opens CourseTypeActivity (request 300) with that value as courseType.
        switch (v.getId()) {

            case R.id.loadMore:
                String s = (String) v.getTag();
                if ("1".equals(s)){
                    Intent intent = new Intent(ctx,TravelActivity.class);
                    intent.putExtra("courseType",s);
                    startActivityForResult(intent,22);
                }else{
                    if ("2".equals(s)){
                        Intent intent = new Intent(ctx,FineCourseActivity.class);
                        startActivityForResult(intent,101);
                    }else{
                        Intent intent = new Intent(ctx,CourseTypeActivity.class);
                        intent.putExtra("courseType",s);
                        startActivityForResult(intent,300);
                    }

                }
                break;
        }
    }
    //获取接口鉴权
    private void getToken() {
        // hashMap is shared with the course requests, so it is cleared first to keep earlier
        // parameters out of the token request.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, tokenUrl, hashMap, 1, code1, -1000);
    }

    public class TokenJson {
        public String result;

    }


    private void changeTab() {
        // The cast assumes the host is MainGroupActivity. isGoMainCourse is set before the tab
        // switch so it is already true when onCheckedChange(0) runs.
        MainGroupActivity mainActivity = (MainGroupActivity) getActivity();
        mainActivity.isGoMainCourse = true;
        mainActivity.onCheckedChange(0);
        mainActivity.bottom.setCheckedItem(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isLoginReceiver != null) {
            // Matches the registration made through Action in onCreate.
            ctx.unregisterReceiver(isLoginReceiver);
        }

        if (mViewPager != null) {
            // Drops every pending callback and message on the pager's handler, so none runs after
            // the fragment is destroyed.
            mViewPager.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are tested in order, so result 100 ends handling for any request except 101
        // with result 1, 2 or 99. Request 101 with 99 reloads and switches to tab 0. Request 99
        // with 99 marks the user logged in before reloading. Request 300 reloads on 101 or 300.
        if (requestCode == 101 && (resultCode == 1 || resultCode == 2)) {
        } else if (requestCode == 101 && resultCode == 99) {

            getBannerAndCourse();
            changeTab();
        } else if (resultCode == 100) {
        } else if (requestCode == 99 && resultCode == 99) {
            AbleApplication.isLogin = true;
            getBannerAndCourse();
        }else if (requestCode == 300 && (resultCode == 101 || resultCode == 300)){

            getBannerAndCourse();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(int type, Object object) {
        // Type 2 items are regular courses and open the detail screen (request 101). Every other
        // type is cast to BCCourseInfo and sent with the type as text, e.g. 3 becomes "3", under
        // request 300, which onActivityResult reloads on.
        if (type == 2) {
                    MainCourseInfoJson.CourseList courseInfo = (MainCourseInfoJson.CourseList) object;

                    if (courseInfo != null) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, CourseInfoNewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CourseDetInfo", courseInfo);
                        intent.putExtra("reportType", courseInfo.reportType);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 101);

                    }


        } else {
            BCCourseInfo mBCCourseInfo = (BCCourseInfo) object;
            if (mBCCourseInfo != null) {
                Intent intent = new Intent();
                intent.setClass(ctx, MainCourseHtmlActivity.class);
                intent.putExtra("mBCCourseInfo", mBCCourseInfo);
                intent.putExtra("courseType", type + "");
                startActivityForResult(intent, 300);
            }
        }
    }

    public class UuidJson{
        public String rt;
    }
}
