/*
 * Drives a live-channel search screen: it shows a hot-recommendation list (from ACache or a
 * RequestInter.hot request), runs paged keyword searches against RequestInter.search, and opens a
 * chosen item through LiveJumpUtil. Requests go out through ThreadPoolUtils.execute with the
 * shared hashMap and come back to handleMessage, where the paired numbers 9, 3 and 31 pick search,
 * hot-list or student-info handling. The datas list is shared with SearchAdapter and is cleared
 * and refilled in place; updateListView mode 1 is used for the hot list and mode 3 for search
 * results. The isSearch flag records whether results are on screen, and it decides whether cancel
 * or back returns to the hot list or closes the activity. Item taps arrive as EventBus events, so
 * the registration in onCreate must be paired with the unregister in onDestroy.
 */
package com.ralnoto.wisdomtree.liveChannels.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.liveChannels.adapter.SearchAdapter;
import com.ralnoto.wisdomtree.liveChannels.base.RequestInter;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.SearchBean;
import com.ralnoto.wisdomtree.liveChannels.bean.SearchBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.LiveJumpUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.liveChannels.view.dialog.CustomToastLive;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayout;
import com.fly.refreshlibrary.view.commonrefresh.PullableListView;
import com.fly.refreshlibrary.view.searchSort.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Stays null until the first pull or load-more, because only onRefresh and onLoadMore assign
     * it; handleMessage checks for null before finishing the refresh animation.
     */
    PullToRefreshLayout mpullToRefreshLayout;
    PullableListView listView;
    ClearEditText mClearEditText;
    TextView cancel;
    TextView reminder;
    TextView hint;
    View hintview;
    /**
     * The same list object is handed to SearchAdapter, so every clear or add here changes what the
     * adapter shows once updateListView is called.
     */
    List<SearchBean> datas = new ArrayList<>();
    SearchAdapter adapter;
    public ACache cache;
    /**
     * Rank icons for the hot list, one per position; defaultData never shows more than six hot
     * items, so index i always stays within these six entries.
     */
    private final int[] mTitles = {R.mipmap.one, R.mipmap.two, R.mipmap.three, R.mipmap.fore, R.mipmap.five, R.mipmap.six};
    public LiveJumpUtil liveJumpUtil;
    /**
     * The next search page to request, starting at 1; a new search or a refresh resets it to 1,
     * and each load-more adds one.
     */
    private int page = 1;
    /**
     * Tells handleMessage and responseData whether the pending reply is an extra page to append
     * (true) or a fresh first page that replaces the list (false).
     */
    private boolean loadMore = false;
    /**
     * The item from the last tap event; the findStudent reply handled in handleMessage reads it,
     * so it must be set before that request is sent.
     */
    private SearchBean searchBean;
    /**
     * True while search results fill the list; it lets cancel and back return to the hot list
     * instead of closing, and it stops a late hot-list reply from replacing results.
     */
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must come before any tap event can be delivered; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        cache = ACache.get(this, true);
        liveJumpUtil = new LiveJumpUtil(this);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        hint = genericFindViewById(R.id.activity_search_filter_edit_hint);
        hintview = genericFindViewById(R.id.activity_search_view);
        reminder = genericFindViewById(R.id.activity_search__hint_reminder);
        ((PullToRefreshLayout) findViewById(R.id.activity_search_refresh_view)).setOnRefreshListener(this);
        listView = genericFindViewById(R.id.activity_search_content_view);

        mClearEditText = genericFindViewById(R.id.activity_search_filter_edit);
        // The soft keyboard is opened 300 ms later instead of during onCreate; the TimerTask
        // cancels its own Timer after the first run, so it fires only once.
        mClearEditText.setFocusable(true);
        // 延迟弹出软键盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // TimerTask runs on the Timer's background thread, so the call that shows the
                // keyboard is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mClearEditText, 0);
                    }
                });
            }
        }, 300);
        cancel = genericFindViewById(R.id.activity_search_filter_edit_cancel);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Pull-to-refresh and load-more stay off while the hot list is shown; responseData turns
        // them on once results arrive.
        listView.setLoad(false);
        listView.setPull(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the EventBus would keep a reference to the destroyed activity and keep
        // sending it tap events.
        EventBus.getDefault().unregister(this);
    }

    private void initEvent() {
        cancel.setOnClickListener(this);
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key and the "搜索" button run the same three-way check: empty text
                // shows a toast; text that clearStringNum1 reduces to nothing shows the no-result
                // hints and the hot list without a request; any other text clears the list and
                // asks for page 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtil.hideSoftInput(getApplicationContext(), mClearEditText);
                    LogUtil.e("搜索的长度 = " + mClearEditText.getText().toString().length());
                    LogUtil.e("搜索的内容 = " + mClearEditText.getText().toString());
                    LogUtil.e("搜索的内容1 = " + CommonUtil.clearStringNum1(mClearEditText.getText().toString().trim()));
                    if (TextUtils.isEmpty(mClearEditText.getText().toString())) {
                        CustomToastLive.showToast2(SearchActivity.this, "请输入搜索内容");
                    } else if (TextUtils.isEmpty(CommonUtil.clearStringNum1(mClearEditText.getText().toString().trim()))) {
                        hintview.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.VISIBLE);
                        reminder.setVisibility(View.VISIBLE);
                        filterData1("");
                    } else {
                        datas.clear();
                        adapter.updateListView(datas, 3);
                        page = 1;
                        loadMore = false;
                        requestData(1);
                    }
                    // Returning true marks the search action as handled here.
                    return true;
                }
                return false;
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every keystroke and only switches the cancel button between "取消" and
                // "搜索" and the hint views; the search itself is not started from here.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        adapter = new SearchAdapter(datas, this);
        listView.setAdapter(adapter);
        // Mode 1 is the hot-list mode; the list is emptied first because defaultData appends to
        // datas and does not clear it.
        datas.clear();
        adapter.updateListView(datas, 1);
        HotRecommendBeanResponse hotRecommendBeanResponse=(HotRecommendBeanResponse) ACache.get(this, true)
                .getAsObject("hotRecommendBeanResponse");
        // A cached hot list with at least one entry is shown at once; otherwise the list is
        // requested, and the reply arrives in handleMessage under arg1 3.
        if (hotRecommendBeanResponse!=null&&hotRecommendBeanResponse.rt!=null&&hotRecommendBeanResponse.rt.size()>0){
            defaultData(hotRecommendBeanResponse);
        }else {
            hashMap.clear();
            ThreadPoolUtils.execute(handler, RequestInter.hot, hashMap, 3, 3);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_filter_edit_cancel:
                CommonUtil.hideSoftInput(getApplicationContext(), mClearEditText);
                // The button label chooses what a tap does: "取消" either leaves results (when
                // isSearch) or closes the screen with the close animation, and "搜索" starts a
                // search with the same checks as the IME search key.
                if ("取消".equals(cancel.getText().toString().trim())) {
                    if (isSearch) {
                        filterData1("");
                        isSearch = false;
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.activity_close);
                    }
                } else {
                    LogUtil.e("搜索的长度 = " + mClearEditText.getText().toString().length());
                    if (TextUtils.isEmpty(mClearEditText.getText().toString())) {
                        CustomToastLive.showToast2(this, "请输入搜索内容");
                    } else if (TextUtils.isEmpty(CommonUtil.clearStringNum1(mClearEditText.getText().toString().trim()))) {
                        hintview.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.VISIBLE);
                        reminder.setVisibility(View.VISIBLE);
                        filterData1("");
                    } else {
                        datas.clear();
                        adapter.updateListView(datas, 3);
                        page = 1;
                        loadMore = false;
                        requestData(1);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The two numbers passed last to ThreadPoolUtils.execute come back here: 9 for search, 3
        // for the hot list and 31 for student info; the first two branches test arg1 first and
        // then what, the last tests only what.
        if (msg.arg1 == 9) {
            if (msg.what == 9 && msg.obj != null) {
                LogUtil.e("搜索 = " + msg.obj.toString());
                if (mpullToRefreshLayout != null) {
                    // A load-more reply keeps the rows already shown so responseData can append to
                    // them; any other reply empties the list first, so a new search or a refresh
                    // starts from an empty list.
                    if (loadMore) {
                        mpullToRefreshLayout.loadmoreFinish(-1);
                    } else {
                        mpullToRefreshLayout.refreshFinish(-1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                datas.clear();
                                adapter.updateListView(datas, 3);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            adapter.updateListView(datas, 3);
                        }
                    });
                }
                responseData(msg);
            } else {
                // A failed or empty search reply falls back to the no-result hints and the hot
                // list.
                Log.e("搜索的数据", "获取数据失败");
                hintview.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                reminder.setVisibility(View.VISIBLE);
                filterData1("");
            }
        } else if (msg.arg1 == 3) {
            if (msg.what == 3 && msg.obj != null) {
                HotRecommendBeanResponse hotRecommendBeanResponse = GsonUtils.toObject(msg.obj.toString(), HotRecommendBeanResponse.class);
                // The hot list is applied only while no search results are shown, so a slow
                // hot-list reply cannot overwrite results that arrived first.
                if (hotRecommendBeanResponse != null && hotRecommendBeanResponse.rt != null && hotRecommendBeanResponse.rt.size() > 0 && !isSearch) {
                    datas.clear();
                    defaultData(hotRecommendBeanResponse);
                }

            }
        } else if (msg.what == 31) {
            msg.arg1 = -1;
            StudentInfoResponse sir = GsonUtils.toObject(msg.obj.toString(), StudentInfoResponse.class);
            if (sir != null && sir.rt != null) {
                // Uses searchBean from the last tap event, the one that sent this findStudent
                // request.
                liveJumpUtil.JumpBack(sir, searchBean.recruitId, searchBean.liveId, searchBean.title, searchBean.videoSize1);
            }
        }
        // Runs for every message, so the progress dialog shown by requestData is closed whatever
        // the reply was.
        pd.dismiss();
        return super.handleMessage(msg);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down reloads page 1 and replaces the list; the live-list info in
        // AbleApplication.config, which the tap handler for event code 30 reads, is cleared before
        // the request.
        loadMore = false;
        mpullToRefreshLayout = pullToRefreshLayout;
        page = 1;
        AbleApplication.config.clearLiveListInfo();
        requestData(1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        mpullToRefreshLayout = pullToRefreshLayout;
        // Example: after the first page, page is 1, so the first load-more asks for page 2 and the
        // next for page 3; loadMore true makes the reply append instead of replace.
        ++page;
        requestData(page);
    }

    /**
     * The parameter hides the page field; callers pass either 1 or the already incremented field.
     */
    private void requestData(int page) {
        // The progress dialog is not shown on an activity that is finishing; handleMessage closes
        // it when the reply comes in.
        if (!isFinishing()) {
            pd.show();
        }
        LogUtil.e("请求的页面数 = " + page);
        // hashMap is shared by every request in this class, so it is cleared before each one to
        // drop parameters from the last request.
        hashMap.clear();
        hashMap.put("pageSize", "20");
        // All spaces are removed from the query, not only the outer ones; for example " live  show
        // " is sent as "liveshow". Each page asks for 20 rows.
        hashMap.put("info", mClearEditText.getText().toString().trim().replaceAll(" ", ""));
        hashMap.put("page", "" + page);
        LogUtil.e("请求的参数 = " + RequestInter.search + " " + mClearEditText.getText().toString().trim().replaceAll(" ", ""));
        ThreadPoolUtils.execute(handler, RequestInter.search, hashMap, 9, 9);
    }

    /**
     * Casts the view to whatever type the caller assigns it to; a wrong target type fails with
     * ClassCastException at the call site.
     */
    protected <T extends View> T genericFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * 根据编辑框的内容来进行搜索符合要求的内容
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SearchBean> filterDateList = new ArrayList<SearchBean>();
        // Empty text means nothing to search: the button reads "取消", the hints are hidden, paging
        // is turned off, and the reminder stays visible only when no results are shown.
        if (TextUtils.isEmpty(filterStr)) {
            cancel.setText("取消");
            cancel.setTextColor(this.getResources().getColor(R.color.color_373737));
            hintview.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
            if (isSearch) {
                reminder.setVisibility(View.GONE);
            } else {
                reminder.setVisibility(View.VISIBLE);
            }
            listView.setLoad(false);
            listView.setPull(false);
        } else {
            // Any text at all turns the button into the green "搜索" action.
            cancel.setText("搜索");
            cancel.setTextColor(this.getResources().getColor(R.color.color_00c87f));
        }
    }

    /**
     * @param hotRecommendBeanResponse
     */
    private void defaultData(HotRecommendBeanResponse hotRecommendBeanResponse) {
        LogUtil.e("SearchActivity", "热门推荐的数据大小 = " + hotRecommendBeanResponse.rt.size());
        // At most six hot items are shown: for example 10 entries give items 0 to 5, and 4 entries
        // give items 0 to 3, each with the rank icon at the same index.
        if (hotRecommendBeanResponse.rt.size() >= 6) {
            reminder.setVisibility(View.VISIBLE);
            for (int i = 0; i < 6; i++) {
                SearchBean mSearchBean = new SearchBean();
                mSearchBean.date = "";
                mSearchBean.sort = "";
                mSearchBean.title = hotRecommendBeanResponse.rt.get(i).liveName;
                mSearchBean.imageDefault = mTitles[i];
                mSearchBean.name = "";
                mSearchBean.image = "";
                mSearchBean.videoSize1 = hotRecommendBeanResponse.rt.get(i).videoSize;
                mSearchBean.videoSource1 = hotRecommendBeanResponse.rt.get(i).videoSource;
                // An empty duration or liveId string becomes 0 instead of going to
                // Integer.parseInt; an item with liveId 0 later shows the "not uploaded" toast
                // when tapped.
                if (!TextUtils.isEmpty(hotRecommendBeanResponse.rt.get(i).duration)) {
                    mSearchBean.duration = Integer.parseInt(hotRecommendBeanResponse.rt.get(i).duration);
                } else {
                    mSearchBean.duration = 0;
                }
                if (!TextUtils.isEmpty(hotRecommendBeanResponse.rt.get(i).liveId)) {
                    mSearchBean.liveId = Integer.parseInt(hotRecommendBeanResponse.rt.get(i).liveId);
                } else {
                    mSearchBean.liveId = 0;
                }
                datas.add(mSearchBean);
            }
            Log.e("SearchActivity", hotRecommendBeanResponse.rt.size() + "");
        } else if (hotRecommendBeanResponse.rt.size() > 0) {
            reminder.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotRecommendBeanResponse.rt.size(); i++) {
                SearchBean mSearchBean = new SearchBean();
                mSearchBean.date = "";
                mSearchBean.sort = "";
                mSearchBean.title = hotRecommendBeanResponse.rt.get(i).liveName;
                mSearchBean.imageDefault = mTitles[i];
                mSearchBean.name = "";
                mSearchBean.image = "";
                mSearchBean.videoSize1 = hotRecommendBeanResponse.rt.get(i).videoSize;
                mSearchBean.videoSource1 = hotRecommendBeanResponse.rt.get(i).videoSource;
                if (!TextUtils.isEmpty(hotRecommendBeanResponse.rt.get(i).duration)) {
                    mSearchBean.duration = Integer.parseInt(hotRecommendBeanResponse.rt.get(i).duration);
                } else {
                    mSearchBean.duration = 0;
                }
                if (!TextUtils.isEmpty(hotRecommendBeanResponse.rt.get(i).liveId)) {
                    mSearchBean.liveId = Integer.parseInt(hotRecommendBeanResponse.rt.get(i).liveId);
                } else {
                    mSearchBean.liveId = 0;
                }
                datas.add(mSearchBean);
            }
            Log.e("SearchActivity", hotRecommendBeanResponse.rt.size() + "");
        } else {
            // With no hot entries the reminder is hidden and the list stays empty.
            reminder.setVisibility(View.GONE);
        }
        // Items are appended to datas, so callers empty the list before calling this to avoid
        // duplicate hot entries.
        adapter.updateListView(datas, 1);
    }

    /**
     * 搜索返回的数据处理
     *
     * @param msg
     */
    private void responseData(Message msg) {
        // Rows are appended to whatever datas already holds. Any non-empty page switches to result
        // mode: isSearch becomes true, paging is turned on and the hint views are hidden. An empty
        // reply clears isSearch and swaps back to the hot list only outside load-more.
        SearchBeanResponse searchBeanResponse = GsonUtils.toObject(msg.obj.toString(), SearchBeanResponse.class);
        if (searchBeanResponse != null && searchBeanResponse.rt != null && searchBeanResponse.rt.size() > 0) {
            Log.e("搜索的数据", GsonUtils.toJson(searchBeanResponse));
            for (int i = 0; i < searchBeanResponse.rt.size(); i++) {
                SearchBean mSearchBean = new SearchBean();
                mSearchBean.date = CommonUtil.formatDateTime3(searchBeanResponse.rt.get(i).uploadTime);
                mSearchBean.title = searchBeanResponse.rt.get(i).liveName;
                mSearchBean.name = searchBeanResponse.rt.get(i).speakerName;
                mSearchBean.image = searchBeanResponse.rt.get(i).logoPic;
                mSearchBean.liveId = searchBeanResponse.rt.get(i).liveId;
                mSearchBean.duration = searchBeanResponse.rt.get(i).duration;
                // The reply's video source and size are stored as strings to match the fields that
                // the hot list fills from its own strings.
                mSearchBean.videoSource1 = String.valueOf(searchBeanResponse.rt.get(i).videoSource);
                mSearchBean.videoSize1 = String.valueOf(searchBeanResponse.rt.get(i).videoSize);
                datas.add(mSearchBean);
            }
            // Paging is turned on only once a page with rows has arrived; filterData and
            // filterData1 turn it off again.
            listView.setLoad(true);
            listView.setPull(true);
            adapter.updateListView(datas, 3);

            reminder.setVisibility(View.GONE);
            hintview.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
            isSearch = true;
        } else {
            // An empty reply to load-more only means there are no more pages, so the rows already
            // shown are kept.
            if (!loadMore) {
                isSearch = false;
                Log.e("搜索的数据", "获取数据为空");
                hintview.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                reminder.setVisibility(View.VISIBLE);
                filterData1("");
            }
        }
    }


    /**
     * 搜索不到内容
     *
     * @param filterStr
     */
    private void filterData1(String filterStr) {
        List<SearchBean> filterDateList = new ArrayList<SearchBean>();
        // Every caller in this class passes "", so the first branch always runs: it clears the
        // list and reloads the hot list from the cache or by a request.
        if (TextUtils.isEmpty(filterStr)) {
            // The label goes back to "取消" only when the edit box is empty, so a query that found
            // nothing keeps the "搜索" action for another try.
            if (TextUtils.isEmpty(mClearEditText.getText().toString())) {
                cancel.setText("取消");
                cancel.setTextColor(this.getResources().getColor(R.color.color_373737));
            }
            filterDateList.clear();
            datas.clear();
            adapter.updateListView(datas, 1);
            HotRecommendBeanResponse hotRecommendBeanResponse=(HotRecommendBeanResponse) ACache.get(this, true)
                    .getAsObject("hotRecommendBeanResponse");
            if (hotRecommendBeanResponse!=null&&hotRecommendBeanResponse.rt!=null&&hotRecommendBeanResponse.rt.size()>0){
                defaultData(hotRecommendBeanResponse);
            }else {
                hashMap.clear();
                // When the hot list must be fetched, the list stays empty until the reply reaches
                // handleMessage, and that reply is applied only if isSearch is false by then.
                ThreadPoolUtils.execute(handler, RequestInter.hot, hashMap, 3, 3);
            }
            // filterDateList now points at datas itself, so the adapter is refreshed with the same
            // shared list.
            filterDateList = datas;
            reminder.setVisibility(View.VISIBLE);
            adapter.updateListView(filterDateList, 1);
            listView.setLoad(false);
            listView.setPull(false);
        } else {
            cancel.setText("搜索");
            cancel.setTextColor(this.getResources().getColor(R.color.color_00c87f));
        }
    }

    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            // Code 30 opens a playback item: saved student info for liveId + "-back" is used
            // directly, and without it a findStudent request is sent whose reply goes to
            // handleMessage under 31.
            case 30:
                searchBean = (SearchBean) eventCenter.getData();
                // liveId 0 is treated as a video not yet uploaded, and a toast is shown instead of
                // a jump.
                if (searchBean != null && searchBean.liveId != 0) {
                    String json = AbleApplication.config.getLiveListInfo(searchBean.liveId + "-back");
                    if (!TextUtils.isEmpty(json)) {
                        StudentInfoResponse sir = GsonUtils.toObject(json, StudentInfoResponse.class);
                        if (sir != null && sir.rt != null) {
                            liveJumpUtil.JumpBack(sir, searchBean.recruitId, searchBean.liveId, searchBean.title, searchBean.videoSize1);
                        }
                    } else {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("liveId", searchBean.liveId + "");
                        hashMap.put("type", "2");
                        ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 31, 31);
                    }
                } else {
                    showToast("视频暂未上传，敬请期待哦");
                }
                break;
            // Code 32 jumps straight through JumpShaLong without fetching student info, passing
            // the duration as a string.
            case 32:
                searchBean = (SearchBean) eventCenter.getData();
                if (searchBean != null && searchBean.liveId != 0) {
                    liveJumpUtil.JumpShaLong(searchBean.recruitId, searchBean.liveId, searchBean.title, searchBean.duration + "", searchBean.videoSize1);
                } else {
                    showToast("视频暂未上传，敬请期待哦");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the cache lazily if onCreate has not set it yet, then returns the same instance on
     * later calls.
     */
    public ACache getCache() {
        if (cache == null) {
            cache = ACache.get(this, true);
            return cache;
        } else {
            return cache;
        }
    }

    @Override
    public void onBackPressed() {
        // Back works like the "取消" button: from results it returns to the hot list, and only from
        // the hot list does it close the screen with the close animation.
        if (isSearch) {
            filterData1("");
            isSearch = false;
        } else {
            finish();
            overridePendingTransition(0, R.anim.activity_close);
        }
    }
}
