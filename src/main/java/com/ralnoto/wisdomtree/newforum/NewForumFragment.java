package com.ralnoto.wisdomtree.newforum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.adapter.MyTreeDownAdapter;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 炫论坛
 */
public class NewForumFragment extends BaseFragment implements Serializable, MyListView.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, MyListView.OnFootClickListener {
    private final String mUrlCourseList = IP.HXAPP + "/appstudent/student/home/getForumList"; //炫论坛获取用户已经报名的全部课程

    /**
     * These static fields are shared by every instance and keep their values for the life of the
     * process. isAdmin and banDay are set from the code9 response.
     */
    public static boolean isAdmin = false;//这一行数据需要根据网络请求获取
    public static int banDay = 0;
    public static int smallTreeCount = 0;
    public static String adminName = "小树";   // 小树侠名字
    public static String adminNameColor = "#00c896";  // 小树侠名字颜色
    public static String adminSchool = "小树林官方护林员"; // 小树侠官方签名

    private final String mTreeDownActivityUrl = IP.HXAPP + "/appstudent/student/club/getActivities";  //获取树下讲文活动列表
    private final String mSmallTreeCountUrl = IP.HXAPP + "/appstudent/student/home/getPostCount";     //获取小树林消息数量

    private View mView;
    private MyListView mListView;
    private MyAdapter mAdapter;
    private View mSmallTreeLayout;
    private RelativeLayout mMsgView;
    private final String mUrlXinXianShi = IP.HXAPP + "/appstudent/student/bbs/findDailyArticlePage";   //获取新鲜事（登录后）
    private final String mUnloginUrlXinXianShi = IP.HXAPP + "/appstudent/student/bbs/findUnLoadDailyArticlePage";  //获取新鲜是（未登录）
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code4 = 4;
    private final int code5 = 5;
    private final int code6 = 6;
    private final int code7 = 7;
    private final int code8 = 8;
    private final int code9 = 9;
    private final int code10 = 10;
    /**
     * This page size applies to both courses and news, and a page shorter than it is taken as the
     * last one.
     */
    private int pageSize = 20;
    private int page = 1;
    private int pageXinXianShi = 1;
    private boolean hasLoadAllCourse = false;
    private SharedPreferences bbsCountSP;
    private TextView mSmallTreeMsgCount;
    private GlideUtils.RoundedCornersTransformation transformation;
    private final String saveScanUrl = IP.HXAPP + "/appstudent/student/bbs/saveDailyArticleRead";
    private long lastLoginReceiveTime;
    private String SMALL_TREE_BAN_ADMIN = IP.HXAPP + "/appstudent/student/bbs/isAdminAndCanSay";    //判断用户是否是小树侠
    private ArrayList<TreeDownDto> treeDownDtoList = new ArrayList<>();

    private String mSchoolId; //当前账户的学校id
    private ArrayList<MyCourse> mMyCourseArrayList = new ArrayList<>();
    private BroadcastReceiver receiver;
    private ArrayList<ArticleDailyDto> mXinXianShiArrayList = new ArrayList<>();
    private boolean isGetingSmallTreeInfo = false;
    /**
     * −2 is outside any list index, so updateZanNum does nothing until a news row has been tapped.
     */
    private int clickIndex = -2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A corner radius of 1.5 dp is converted to pixels for the current screen and used for
        // course and news images.
        transformation = new GlideUtils.RoundedCornersTransformation(getActivity(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()), 0);
        bbsCountSP = getCtx().getSharedPreferences("config_bbs", Context.MODE_PRIVATE);
    }

    private void changeLoginInfo() {
        // When login state changes, the news restarts from page 1 with the URL matching the new
        // state.
        pageXinXianShi = 1;
        loadXinXianShi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog is closed in handleMessage once a course or news response arrives.
        dialog.show();
        initView();
        initListener();
        initData();
        //登录或退出的广播监听器
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long nowTime = System.currentTimeMillis();
                // A login or logout broadcast arriving less than 1000 ms after the last accepted
                // one is ignored, so a burst of them reloads the news and admin state only once.
                if ((nowTime - lastLoginReceiveTime) >= 1000) {
                    lastLoginReceiveTime = nowTime;
                    changeLoginInfo();
                    // A second admin request is skipped while one is still pending; the flag is
                    // cleared when the code9 response arrives.
                    if (!isGetingSmallTreeInfo) {
                        getSmallTreeInfo();
                    }
                }
            }
        };
        Action.setLoginStatusChangeReceiver(ctx, receiver);
        return mView;
    }

    /**
     * This requests admin and ban state, and does nothing for a null or empty userId. The flag is
     * set after dispatch and cleared in handleMessage.
     */
    private void getSmallTreeInfo() {
        if (TextUtils.isEmpty(AbleApplication.userId)) return;
        // hashMap is shared by all requests, so each one clears it before filling in its own
        // parameters.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, SMALL_TREE_BAN_ADMIN, hashMap, code9, code9);
        isGetingSmallTreeInfo = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This redraws rows whose counts changed while another screen was open, such as the like
        // count bumped in updateZanNum, which does not notify the adapter itself.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // This unregisters the receiver handed to Action.setLoginStatusChangeReceiver in
        // onCreateView.
        super.onDestroy();
        ctx.unregisterReceiver(receiver);
    }

    private void initListener() {
        mListView.setonRefreshListener(this);
        mListView.setOnFootClickListener(this);
        mListView.setOnItemClickListener(this);
        mMsgView.setOnClickListener(this);
        mSmallTreeLayout.findViewById(R.id.xiaoshulin).setOnClickListener(this);

    }

    private void initData() {
        mXinXianShiArrayList.clear();
        mMyCourseArrayList.clear();
        mAdapter = new MyAdapter(mMyCourseArrayList);
        mListView.setAdapter(mAdapter);
        getSmallTreeCount();
        getCourseList();
        loadXinXianShi();
    }

    private void getCourseList() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("page", "" + page);
        hashMap.put("pageSize", "" + pageSize);
        ThreadPoolUtils.execute(handler, mUrlCourseList, hashMap, code1, code1);

    }

    private void getSmallTreeCount() {
        hashMap.clear();
        ThreadPoolUtils.execute(handler, mSmallTreeCountUrl, hashMap, code10, code10);
    }

    private void initView() {
        mView = View.inflate(ctx, R.layout.fragment_new_forum, null);
        mListView = (MyListView) mView.findViewById(R.id.new_forum_listview);
        mMsgView = (RelativeLayout) mView.findViewById(R.id.new_forum_msg);

        mSmallTreeLayout = LayoutInflater.from(ctx).inflate(R.layout.fragment_new_forum_tree_item, mListView, false);
        mSmallTreeMsgCount = (TextView) mSmallTreeLayout.findViewById(R.id.small_tree_count);
        ImageView headPic = (ImageView) mSmallTreeLayout.findViewById(R.id.image_view);
        ViewGroup.LayoutParams linearParams =  headPic.getLayoutParams(); //取图片当前的布局参数
        // The banner height is the screen width less 30 dp, divided by 3.7. Example: 1080 px wide
        // at density 3 gives (1080 − 90) / 3.7 = 267.5, truncated to 267 px.
        linearParams.height = (int)((AbleApplication.sWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics())) / 3.7);
        headPic.setLayoutParams(linearParams); //使设置好的布局参数应用到图片
        mListView.addHeaderView(mSmallTreeLayout);
    }

    private void loadTreeDown() {
        hashMap.clear();
        ThreadPoolUtils.execute(handler, mTreeDownActivityUrl, hashMap, code5 ,code5, 10);
    }

    @Override
    public void onRefresh() {

        dialog.show();
        pageXinXianShi = 1;
        loadXinXianShi();
        getSmallTreeCount();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_forum_msg: //右上角的消息提示
                Intent intent2 = new Intent(ctx, MyForumActivity.class);
                startActivity(intent2);
                break;
            case R.id.xiaoshulin: //小树林
                getSmallTreeInfo();
                // A post count of −1 means the area is under maintenance. The admin request above
                // is still sent, but no screen opens.
                if (smallTreeCount == -1) {
                    showToast("小树林正在维护，过几天再来吧");
                    return;
                }
                Intent intent = new Intent(ctx, SmallTreeActivity.class);
                intent.putExtra("postCount", smallTreeCount);
                startActivityForResult(intent, 1002);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0) return;
        // Rows before the courses are header views, which are already subtracted above. A news row
        // sits after the courses and one divider row, plus one activity row when treeDownDtoList
        // is not empty. Example: one header, 3 courses, activities present, tapped position 6
        // gives 6 − 1 = 5, then 5 − 2 = 3, then 3 − 3 = 0, which is the first news item. This must
        // stay in step with getItemViewType and getCount.
        if (mAdapter.getItemViewType(index) == 2) {
            if (treeDownDtoList.size() == 0)
                index = index - 1;
            else
                index = index - 1 - 1;
            index = index - mMyCourseArrayList.size();
            if (index >= mXinXianShiArrayList.size() || index < 0) return;
            ArticleDailyDto articleDailyDto  = mXinXianShiArrayList.get(index);
            if (articleDailyDto == null) return;
            Intent intent = new Intent(ctx, OverseasActivity.class);
            intent.putExtra("from", "4");
            intent.putExtra("articleDailyDto", articleDailyDto);
            intent.putExtra("xinxianshiUrl", articleDailyDto.articleLink);
            if (AbleApplication.userId != null) {
                updateSeeNum(index);
            }
            clickIndex = index;
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000) {
            updateZanNum();

        }else if (requestCode == 1002 && resultCode == 1002) {
            // Returning from the Small Tree screen with 1002 hides the new-post badge.
            mSmallTreeMsgCount.setVisibility(View.GONE);
        }
    }

    private void updateSeeNum(int index) {
        try {
            ArticleDailyDto articleDailyDto  = mXinXianShiArrayList.get(index);
            hashMap.clear();
            if (AbleApplication.userId != null) {
                hashMap.put("userId", AbleApplication.userId);
            }
            hashMap.put("articleId", ""+articleDailyDto.id);
            // The row index rides along as arg1 so the response can bump the read count of the
            // same row.
            ThreadPoolUtils.execute(handler, saveScanUrl, hashMap, code4, index, code4);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 外网跳转新鲜事赞数加一
     */
    public void updateZanNum() {

        try {
            // clickIndex starts at −2 and is bounds-checked, so a result with no tapped row, or
            // one arriving after the list was reloaded shorter, changes nothing.
            if (clickIndex >=0 && clickIndex < mXinXianShiArrayList.size()) {
                mXinXianShiArrayList.get(clickIndex).likeCount += 1;
                mXinXianShiArrayList.get(clickIndex).isDailyArticleLike = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick() {
        // A footer tap moves to the next news page; the net effect of this line is a single
        // increment.
        pageXinXianShi = ++pageXinXianShi;
        loadXinXianShi();
    }

    /**
     * Course and news responses (arg1 code1 to code3) close the loading dialog, and every response
     * except the read-count one ends the pull-to-refresh.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 网络请求成功隐藏等待框
        if (msg.arg1 == code1 || msg.arg1 == code2 || msg.arg1 == code3) {
            closeDialog(dialog);
        }

        // For the read-count request, arg1 carries the tapped list index and arg2 carries code4,
        // so arg2 is what identifies it. That request does not end the pull-to-refresh.
        if (mListView != null && msg.arg2 != code4) {
            mListView.onRefreshComplete();
        }

        // The in-flight flag for the admin request is cleared whether or not its response parses,
        // so the next broadcast can request again.
        if (msg.arg1 == code9) {
            isGetingSmallTreeInfo = false;
        }

        switch (msg.what) {
            case code1:
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    Json json = GsonUtil.parseJsonToBean(jsonStr, Json.class);
                    // studyList and endList are the enrolled courses that MyCourseUtils keeps for the other screens
                    MyCourseUtils.saveMyCourseJson(ctx, jsonStr);
                    if (json != null) {
                        if (json.rt != null) {
                            smallTreeCount = json.rt.postCount;
                            // The badge shows the server count minus the count stored under
                            // "small_tree_count", capped at "99+". Example: 150 against a stored
                            // 30 shows "99+", 35 against 30 shows "5", and zero or less hides it.
                            int lastCount = bbsCountSP.getInt("small_tree_count", 0);
                            int newMsgCount = smallTreeCount - lastCount;
                            if (newMsgCount > 0) {
                                if (newMsgCount > 99) {
                                    mSmallTreeMsgCount.setText("99+");
                                }else {
                                    mSmallTreeMsgCount.setText(newMsgCount +"");
                                }
                                mSmallTreeMsgCount.setVisibility(View.VISIBLE);
                            }else {
                                mSmallTreeMsgCount.setVisibility(View.GONE);
                            }
                        }
                    }
                    handleJson(json);
                }
                break;
            case code2:
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    Json2 json2 = GsonUtil.parseJsonToBean(jsonStr, Json2.class);
                    handleXinXianShiData(json2);
                }
                break;
            case code3:
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    Json3 json3 = GsonUtil.parseJsonToBean(jsonStr, Json3.class);
                    handleXinXianShiData(json3);

                }
                break;

            case code4: //点击新鲜事外网跳转成功的回调
                // The read count rises locally only when the response text contains the success
                // marker. A "保存失败" reply returns false without reaching super.handleMessage.
                if (msg.obj != null && ((String) msg.obj).contains("请求成功")) {
                    try {
                        ArticleDailyDto articleDailyDto  = mXinXianShiArrayList.get(msg.arg1);
                        articleDailyDto.readCount = articleDailyDto.readCount + 1;
                        mAdapter.notifyDataSetChanged();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(msg.obj != null && ((String) msg.obj).contains("保存失败")){
                    return false;
                }
                break;

            case code5:
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    JsonTD jsonTD = GsonUtil.parseJsonToBean((String) msg.obj, JsonTD.class);
                    if (jsonTD != null) {
                        if (jsonTD.rt != null && jsonTD.rt.size() != 0) {
                            // The list is cleared and refilled instead of reassigned, so the field
                            // keeps the list object given to MyTreeDownAdapter in getView. An
                            // empty or missing list keeps the previous activities.
                            treeDownDtoList.clear();
                            treeDownDtoList.addAll(jsonTD.rt);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case code9:
                if (msg.obj != null) {
                    Json4 json4 = GsonUtil.parseJsonToBean((String) msg.obj, Json4.class);
                    if (json4 != null && json4.rt != null) {
                        // Any nonzero isAdmin counts as admin.
                        isAdmin = (json4.rt.isAdmin == 0 ? false : true);
                        if (json4.rt.canSay != null) {
                            // A banDay of −1 is kept as is, and only 7 is converted into days
                            // remaining. Any other value leaves the static banDay unchanged, while
                            // a missing canSay resets it to 0.
                            if (json4.rt.canSay.banDay == -1 ) {
                                banDay = -1;
                            }else if (json4.rt.canSay.banDay == 7) {
                                long millis = 0;
                                try {
                                    String startTime = json4.rt.canSay.startTime;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The ban ends at startTime plus seven days; 1000 * 60 * 60 *
                                    // 24 * 7 = 604,800,000, which still fits in an int. A null or
                                    // unparsable startTime leaves millis at 0, which gives banDay
                                    // 0.
                                    millis = sdf.parse(startTime).getTime() + 1000 * 60 * 60 * 24 * 7 - System.currentTimeMillis();
                                }catch (Exception e) {

                                }
                                if (millis > 0) {
                                    // Partial days round up: 4.5 days left gives 4 + 1 = 5, and
                                    // exactly 3 days left gives 4.
                                    int day = (int)(millis/((long)1000 * 60 * 60 * 24)) + 1;
                                    if (day <= 0) day = 0;
                                    banDay = day;
                                }else {
                                    banDay = 0;
                                }
                            }
                        }else {
                            banDay = 0;
                        }
                        return true;
                    }
                }
                break;
            case code10:
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    Json5 json = GsonUtil.parseJsonToBean(jsonStr, Json5.class);
                    if (json != null) {
                        smallTreeCount = json.rt;
                        int lastCount = bbsCountSP.getInt("small_tree_count", 0);
                        int newMsgCount = smallTreeCount - lastCount;
                        if (newMsgCount > 0) {
                            if (newMsgCount > 99) {
                                mSmallTreeMsgCount.setText("99+");
                            }else {
                                mSmallTreeMsgCount.setText(newMsgCount +"");
                            }
                            mSmallTreeMsgCount.setVisibility(View.VISIBLE);
                        }else {
                            mSmallTreeMsgCount.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
        // Admin and count responses end here and never reach super.handleMessage.
        if (msg.arg1 == code9 || msg.arg1 == code10) {
            return true;
        }
        // The activity list request (code5) only goes out for page 1 of a logged-in user with
        // schoolId "134". The news page is requested here after it returns, so treeDownDtoList is
        // already updated and the row offsets that count the activity strip are in place when the
        // news arrives.
        if (msg.arg1 == code5) {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("page", "" + pageXinXianShi);
            hashMap.put("pageSize", "" + pageSize);
            ThreadPoolUtils.execute(handler, mUrlXinXianShi, hashMap, code3, code3);
            return true;
        }else
            return super.handleMessage(msg);
    }

    /**
     * This handles the logged-out news response: page 1 replaces the list and later pages append
     * to it.
     */
    private void handleXinXianShiData(Json2 json2) {
        if (json2 == null || json2.rt == null) {
            showToast("新鲜事获取失败!");
        }else {
            if (pageXinXianShi == 1) {
                mXinXianShiArrayList.clear();
                mXinXianShiArrayList.addAll(json2.rt);
            }else {
                mXinXianShiArrayList.addAll(json2.rt);
            }
            mAdapter.notifyDataSetChanged();
        }

        if (json2 == null || json2.rt == null) {
            mListView.onLoadFinal();
            mListView.setFootVisibility(View.GONE);
            return;
        }
        // A page shorter than pageSize, or fewer than pageSize items in total, means there is
        // nothing more to load. Example with pageSize 20: page 1 returns 20, so loading can
        // continue; page 2 returns 7, so the list ends at 27. A failed response ends loading and
        // hides the footer.
        if (json2.rt.size() < pageSize || mXinXianShiArrayList.size() < pageSize) {
            mListView.onLoadFinal();
            mListView.setFootVisibility(View.VISIBLE);
        } else {
            if (json2.rt.size() >= pageSize) {
                mListView.onLoadComplete();
                mListView.setFootVisibility(View.VISIBLE);
            }
        }
    }

    private void handleXinXianShiData(Json3 json3) {
        if (json3 == null || json3.rt == null) {
            showToast("新鲜事获取失败!");
            mListView.onLoadFinal();
            mListView.setFootVisibility(View.GONE);
            return;
        }else {
            if (pageXinXianShi == 1) {
                mXinXianShiArrayList.clear();
            }
            for (LoginXinXianShiEntry entry : json3.rt) {
                if (entry == null) continue;
                // Null entries are skipped. The per-user like flag sits beside the article in the
                // response and is copied onto it before the article is listed.
                entry.articleDailyDto.isDailyArticleLike = entry.isDailyArticleLike;
                mXinXianShiArrayList.add(entry.articleDailyDto);
            }
            mAdapter.notifyDataSetChanged();
        }
        if (json3.rt.size() < pageSize || mXinXianShiArrayList.size() < pageSize) {
            mListView.onLoadFinal();
            mListView.setFootVisibility(View.VISIBLE);
        } else {
            if (json3.rt.size() >= pageSize) {
                mListView.onLoadComplete();
                mListView.setFootVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This handles the course list response. A failed response marks all courses as loaded and
     * returns without touching the list.
     */
    private void handleJson(Json json) {
        if (json == null || json.rt == null || json.rt.bbsList == null) {
            showToast("课程加载失败!");
            hasLoadAllCourse = true;
            return;
        }else {
            // Page 1 starts over with both courses and news emptied, while later pages append
            // courses.
            if (page == 1) {
                mXinXianShiArrayList.clear();
                mMyCourseArrayList.clear();
            }
            mMyCourseArrayList.addAll(json.rt.bbsList);
            mAdapter.notifyDataSetChanged();
        }
        // A course page shorter than pageSize, or fewer than pageSize courses in total, ends
        // course loading and starts the news again from page 1.
        if (json.rt.bbsList.size() < pageSize || mMyCourseArrayList.size() < pageSize) {
            hasLoadAllCourse = true;
            mListView.onLoadFinal();
            mListView.setFootVisibility(View.GONE);
            if (hasLoadAllCourse) {
                pageXinXianShi = 1;
                loadXinXianShi();
            }
        } else {
            if (json.rt.bbsList.size() >= pageSize) {
                hasLoadAllCourse = false;
                mListView.onLoadComplete();
                mListView.setFootVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This requests the current news page. The URL, and whether the activity list is fetched
     * first, depend on login state.
     */
    private void loadXinXianShi() {
        // Logged-out users get the unlogged news URL and no activity strip, since treeDownDtoList
        // is emptied.
        if (AbleApplication.userId == null) {
            hashMap.clear();
            hashMap.put("page", "" + pageXinXianShi);
            hashMap.put("pageSize", "" + pageSize);
            ThreadPoolUtils.execute(handler, mUnloginUrlXinXianShi, hashMap, code2, code2);
            treeDownDtoList.clear();
        } else {
            mSchoolId = AbleApplication.config.getUser("schoolId");
            if (TextUtils.equals(mSchoolId, "134") && pageXinXianShi == 1){
                loadTreeDown();
            }else {
                hashMap.clear();
                hashMap.put("userId", AbleApplication.userId);
                hashMap.put("page", "" + pageXinXianShi);
                hashMap.put("pageSize", "" + pageSize);
                ThreadPoolUtils.execute(handler, mUrlXinXianShi, hashMap, code3, code3);
            }
        }
    }

    /**
     * A single adapter serves courses, the activity strip, a divider and news rows; see
     * getItemViewType for their order.
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<MyCourse> myCourseList;

        public MyAdapter(ArrayList<MyCourse> myCourseList) {
            this.myCourseList = myCourseList;
        }
        /**
         * getItemViewType returns types 0 to 3, so this must stay at 4 for recycling to keep each
         * layout separate.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Row order with activities: courses at 0..n−1 (type 0), the activity strip at n (type
            // 3), a divider at n+1 (type 1), then news (type 2). Without activities, the divider
            // is at n and news starts at n+1. mMyCourseArrayList is the same list object as
            // myCourseList, so both sizes agree.
            if (treeDownDtoList.size() != 0) {
                if (position < mMyCourseArrayList.size()) {
                    return 0;
                }else if (position == mMyCourseArrayList.size()){
                    return 3;
                } else if (position == (mMyCourseArrayList.size() + 1)) {
                    return 1;
                } else {
                    return 2;
                }
            } else{

                if (position < mMyCourseArrayList.size()) return 0;
                return (position > (mMyCourseArrayList.size()) ? 2 : 1);
            }
        }

        @Override
        public int getCount() {
            // The count must match the layout in getItemViewType. Example: 3 courses, activities
            // present and 5 news give 3 + 5 + 2 = 10 rows. With no news the divider is left out,
            // so there are n + 1 rows with activities and n rows without.
            if (treeDownDtoList.size() != 0) {
                if (mXinXianShiArrayList.size() == 0) {
                    return myCourseList.size() + 1;
                }else {
                    return myCourseList.size() + mXinXianShiArrayList.size() + 1 + 1;
                }
            }else {
                if (mXinXianShiArrayList.size() == 0) return myCourseList.size();
                return myCourseList.size() + mXinXianShiArrayList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyCourse myCourse;
            ArticleDailyDto xinXianShiEntry = null;
            if (getItemViewType(position) == 0) {
                myCourse = myCourseList.get(position);
            }else {
                myCourse = null;
                if (getItemViewType(position) == 2) {
                    if (treeDownDtoList.size() != 0) {
                        // Two rows, the activity strip and the divider, sit between the courses
                        // and the news when activities exist; otherwise only the divider does.
                        int index = position - myCourseList.size() - 1 - 1;
                        if (index >= 0 && index < mXinXianShiArrayList.size()) {
                            xinXianShiEntry = mXinXianShiArrayList.get(index);
                        }
                    }else {
                        int index = position - myCourseList.size() - 1;
                        if (index >= 0 && index < mXinXianShiArrayList.size()) {
                            xinXianShiEntry = mXinXianShiArrayList.get(position - myCourseList.size() - 1);
                        }
                    }
                }
            }
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                if (getItemViewType(position) == 0) {
                    //课程项
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_new_forum_course_item, parent, false);
                    holder.newMsg = (TextView) convertView.findViewById(R.id.new_msg);
                    holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                    holder.coursePic = (ImageView) convertView.findViewById(R.id.image_view);

                }else if(getItemViewType(position) == 2) {
                    //新鲜事
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_new_forum_news_item_new, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.seeNum = (TextView) convertView.findViewById(R.id.see_num);
                    holder.zanNum = (TextView) convertView.findViewById(R.id.zan_num);
                    holder.xinXianShiPic = (ImageView) convertView.findViewById(R.id.image);

                } else if (getItemViewType(position) == 3){
                    //树下讲文
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_new_forum_tree_down, mListView, false);
                    holder.recyclerView = (RecyclerView)convertView.findViewById(R.id.recycleview);
                    holder.lookMore = (TextView)convertView.findViewById(R.id.look_more);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
                    holder.recyclerView.setLayoutManager(layoutManager);
                    holder.recyclerView.addItemDecoration(new MyTreeDownAdapter.MyItemDecoration(getContext(), 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getContext().getResources().getDisplayMetrics())));
                    MyTreeDownAdapter treeDownAdapter = new MyTreeDownAdapter(getContext(),treeDownDtoList);
                    holder.treeDownAdapter = treeDownAdapter;
                    holder.recyclerView.setAdapter(treeDownAdapter);
                    holder.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    initTreeDownItemListener(holder);

                }else {
                    //分隔View
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_new_forum_news_devide_item, parent, false);
                }
                // Every new row gets a holder, including the divider, whose fields stay null.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (getItemViewType(position) == 0) {
                holder.courseName.setText(myCourse.courseName);
                // The unread count per course is bbsCount minus the value stored under
                // userId_courseId, which defaults to 0. A null bbsCount gives 0, and zero or a
                // negative result shows an empty label.
                int lastCount = bbsCountSP.getInt(AbleApplication.userId+"_"+myCourse.courseId,0);
                int diff = myCourse.bbsCount == null ? 0 : myCourse.bbsCount - lastCount;
                if (diff <= 0) {
                    holder.newMsg.setText("");
                }else {
                    holder.newMsg.setText(diff+"");
                }
                Glide.with(ctx)
                        .load(myCourse.courseImg)
                        .asBitmap()
                        .transform(transformation)
                        .placeholder(R.drawable.xinxianshi_error)
                        .error(R.drawable.xinxianshi_error)
                        .into(holder.coursePic);
            } else if (getItemViewType(position) == 2) {
                //新鲜事
                if (xinXianShiEntry == null) return convertView;
                holder.title.setText(xinXianShiEntry.title);
                holder.seeNum.setText(xinXianShiEntry.readCount + "");
                holder.zanNum.setText(xinXianShiEntry.likeCount + "");
                Glide.with(ctx)
                        .load(xinXianShiEntry.imageAddress)
                        .asBitmap()
                        .transform(transformation)
                        .placeholder(R.drawable.xinxianshi_error)
                        .error(R.drawable.xinxianshi_error)
                        .into(holder.xinXianShiPic);

            }
            else if (getItemViewType(position) == 3){
                // The strip's adapter is refreshed on each bind so it shows the current contents
                // of treeDownDtoList.
                holder.treeDownAdapter.notifyDataSetChanged();
                //树下讲文
            }
            return convertView;
        }


        class ViewHolder {
            //课程项
            public ImageView coursePic;
            public TextView newMsg;
            public TextView courseName;
            //新鲜事
            public TextView title;
            public TextView seeNum;
            public TextView zanNum;
            public ImageView xinXianShiPic;

            //树下讲文
            public RecyclerView recyclerView;
            public MyTreeDownAdapter treeDownAdapter;
            public TextView lookMore;

        }

        private void initTreeDownItemListener(ViewHolder holder){
            holder.treeDownAdapter.setItemClickListener(new MyTreeDownAdapter.RecycleItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    TreeDownDto dto = treeDownDtoList.get(position);
                    Intent intent = new Intent(getContext(),TreeDownDetialActivity.class);
                    intent.putExtra("treedownDto", dto);
                    startActivity(intent);
                }
            });
            holder.lookMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),TreeDownMoreActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
    class Json {
        public Rt rt;
        public String msg;
        public long currentTime;
        public String status;
    }

    class Rt{

        public ArrayList<MyCourse> bbsList;
        public ArrayList<MyCourse> studyList;
        public ArrayList<MyCourse> endList;
        public int postCount;
    }

    class Json2 {
        public ArrayList<ArticleDailyDto> rt;
        public String msg;
        public long currentTime;
        public String status;
    }

    class Json3 {
        public ArrayList<LoginXinXianShiEntry> rt;
        public String msg;
        public long currentTime;
        public String status;
    }

    class LoginXinXianShiEntry {
        public boolean isDailyArticleLike;
        public ArticleDailyDto articleDailyDto;
    }

    class Json5 {
        public int rt;
        public String msg;
        public long currentTime;
        public String status;
    }

    public class Json4  {
        public BanAndAdmin rt;
        public long currentTime;

        public class BanAndAdmin {
            public int isAdmin;
            public CanSay canSay;

            public class CanSay {
                public String startTime;
                public int userId;
                public int banDay;

            }
        }
    }

    public class ArticleDailyDto implements Serializable {
        public long id;
        public String content; //正文
        public String pushTime;  //推送时间
        public String imageAddress; //图片地址
        public String articleLink; //外网跳转的url
        public int readCount;  //浏览量
        public String title;  //标题
        public int likeCount; //点赞数量
        public boolean isDailyArticleLike; //是否点赞了新鲜事
    }

    public class JsonTD {
        public ArrayList<TreeDownDto> rt;
        public long currentTime;
    }

    public static class TreeDownDto implements Serializable{
        public String speaker;
        public String coverUrl; //封面url
        public int applyNum; //报名人数
        public String theme;
        public String activityDetailedUrl; //外网跳转的url
    }

}
