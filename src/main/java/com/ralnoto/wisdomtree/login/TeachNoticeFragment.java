/*
 * Shows a paged, pull-to-refresh list of teaching notices, or a login and register prompt when no
 * user is signed in. onCreate builds the Request (URL, notice type, page size, cache key), fills
 * the list from any cached response, creates the adapter and registers a receiver for login status
 * changes. onCreateView inflates the layout and then calls changeLoginInfo, which either clears
 * the list or adds the userId parameter and starts a refresh. Server responses, cached or live,
 * all pass through handleJsonString. Detail, new-notice, login and register screens are all
 * started with request code 2001, and onActivityResult updates, removes or prepends notices in
 * place from their result codes.
 */
package com.ralnoto.wisdomtree.login;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.more.activity.NewNoticeActivity;
import com.ralnoto.wisdomtree.course.more.activity.NoticeCommentActivity;
import com.ralnoto.wisdomtree.course.more.adapter.TeachNoticeAdapter;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.frame.Request;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View parent, loginView;
    private PageTop pt;
    private MyListView listView;
    private ArrayList<TeachNoticeInfo> infos;
    private TeachNoticeAdapter adapter;
    private Request request;
    /**
     * Endpoint for the notice list; the same path name, without the base, is used as the cache key
     * below.
     */
    private final String url = IP.ONLINE + "/onlineSchool/app/findTeachingNoticeShares";
    private final String cacheKey = "findTeachingNoticeShares";
    private BroadcastReceiver receiver;
    /**
     * Gson type token for the private Json wrapper that handleJsonString parses into.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the cache is read, because handleJsonString calls request.isFirstPage().
        initRequest();
        infos = new ArrayList<TeachNoticeInfo>();
        // Any stored response under cacheKey fills infos before the network is contacted, so the
        // list can show content right away.
        String json = request.getCache(cacheKey, null);
        if (!TextUtils.isEmpty(json)) {
            handleJsonString(json);
        }
        adapter = new TeachNoticeAdapter(ctx, infos, null);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // A login or logout broadcast re-runs changeLoginInfo, which switches between the
                // login prompt and the notice list.
                changeLoginInfo();
            }
        };
        Action.setLoginStatusChangeReceiver(ctx, receiver);
    }

    private void initRequest() {
        request = new Request(ctx, getClass().getName(), new Request.OnResultBackListener() {
            public void onSuccess(Message msg) {
                listView.onRefreshComplete();
                // 清除通知
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
                handleJsonString(msg.obj.toString());
                // If fewer notices are held than the total the request reports, onLoadFinal is
                // called, otherwise onLoadComplete. For example, a total of 45 with 40 loaded
                // after two pages of 20 takes the onLoadFinal branch.
                if (infos.size() < request.getTatol()) {
                    listView.onLoadFinal();
                } else {
                    listView.onLoadComplete();
                }
                adapter.notifyDataSetChanged();
            }

            public boolean onFail(Message msg) {
                // Both list states are reset on failure so the refresh header and load footer do
                // not stay active.
                listView.onRefreshComplete();
                listView.onLoadFinal();
                return true;
            }
        });
        request.setUrl(url);
        request.setParam("noticeShareDto.noticeType", "0");
        // Paging uses pageNo starting at 0 with 20 results per page, sent under the pageInfo
        // parameter names.
        request.setPageInfo("pageInfo.pageNo", "pageInfo.maxResults", 0, 20);
        request.openCache(cacheKey);
    }

    private void initView() {
        parent = View.inflate(ctx, R.layout.course_more_teachnotice, null);
        pt = (PageTop) parent.findViewById(R.id.pt);
        pt.getLeftBtn().setVisibility(View.GONE);
        pt.setText("通知");
        loginView = parent.findViewById(R.id.loginView);
        listView = (MyListView) parent.findViewById(R.id.mlv);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh sends with true and the footer click sends with false.
                // handleJsonString only clears infos when the request reports the first page, and
                // otherwise appends to them.
                request.sendRequest(true);
            }
        });
        listView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            public void onClick() {
                request.sendRequest(false);
            }
        });
        listView.setOnItemClickListener(this);

        loginView.findViewById(R.id.loginBtn).setOnClickListener(this);
        loginView.findViewById(R.id.regBtn).setOnClickListener(this);
    }

    private void changeLoginInfo() {
        // With no user signed in, the list is emptied and hidden and the login prompt is shown.
        if (AbleApplication.userId == null) {
            pt.getLeftBtn().setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            infos.clear();
            adapter.notifyDataSetChanged();
        } else {
            // userId is set as a parameter on the existing request, so every later page request
            // carries it.
            request.setParam("userId", AbleApplication.userId);
            if (AbleApplication.ciList != null && AbleApplication.ciList.size() != 0) {
                boolean isTeacher = false;
                for (MyCourse mc : AbleApplication.ciList) {
                    // The user counts as a teacher if any of their courses has roleFlag 2 and
                    // courseState 2. Only then is the add-notice button set on the title bar.
                    if (mc.roleFlag == 2 && mc.courseState == 2) {
                        isTeacher = true;
                        break;
                    }
                }
                if (isTeacher) {
                    pt.setRightBtn1(R.drawable.btn_add_white, this);
                }
            }
            loginView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // 通过handler发送消息触发刷新
            new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            listView.doRefresh();
                            break;
                    }
                    return false;
                }
            }).sendEmptyMessage(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must come before changeLoginInfo, because the latter uses pt, loginView and
        // listView.
        initView();
        changeLoginInfo();
        return parent;
    }

    @Override
    public boolean changeStateListener(boolean show) {
        return false;
    }

    private class Json {
        public ArrayList<TeachNoticeInfo> noticeShareDtos;
    }

    /**
     * 解析通知列表并填充infos，第一页时先清空
     */
    private void handleJsonString(String jsonStr) {
        // Parses the response with the shared gson instance into the Json wrapper.
        Json json = gson.fromJson(jsonStr, type);
        if (request.isFirstPage()) {
            infos.clear();
        }
        for (TeachNoticeInfo info : json.noticeShareDtos) {
            // Image sources and plain text are taken from each notice's HTML content, so the
            // adapter does not have to parse HTML.
            info.imgs = HtmlView.getImgSrcs(info.content);
            info.text = HtmlView.getTextFromHtml(info.content);
            infos.add(info);
        }
    }

    public boolean onMqttMessageReceived(String topic, String message) {
        try {
            // Parse errors, such as a missing functionName, are printed. The message is still
            // passed to the base class, whose result is returned.
            JSONObject json = new JSONObject(message);
            String function = json.getString("functionName");
            if ("notify".equals(function)) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onMqttMessageReceived(topic, message);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to no notice, and row n opens infos[n - 1]. For example, tapping
        // position 3 opens infos.get(2).
        if (position != 0) {
            TeachNoticeInfo info = infos.get(position - 1);
            Intent intent = new Intent(ctx, NoticeCommentActivity.class);
            intent.putExtra("TeachNoticeInfo", info);
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2001 replaces the first notice whose id matches the returned one.
        if (requestCode == 2001 && resultCode == 2001) {
            //更新
            TeachNoticeInfo info = (TeachNoticeInfo) data.getSerializableExtra("TeachNoticeInfo");
            for (int i = 0; i < infos.size(); i++) {
                if (info.id.equals(infos.get(i).id)) {
                    infos.set(i, info);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Result 2002 removes the first notice whose id equals the returned "id" extra.
        if (requestCode == 2001 && resultCode == 2002) {
            //删除
            String id = data.getStringExtra("id");
            for (int i = 0; i < infos.size(); i++) {
                if (id.equals(infos.get(i).id)) {
                    infos.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Result 2003 puts a newly posted notice at the top. It uses the stored user head picture
        // when the notice has no photo, and derives imgs and text the same way handleJsonString
        // does.
        if (requestCode == 2001 && resultCode == 2003) {
            //发表新公告
            TeachNoticeInfo info = (TeachNoticeInfo) data.getSerializableExtra("TeachNoticeInfo");
            if (TextUtils.isEmpty(info.photoUrl)) {
                info.photoUrl = AbleApplication.config.getUser("headPic");
            }
            info.imgs = HtmlView.getImgSrcs(info.content);
            info.text = HtmlView.getTextFromHtml(info.content);
            infos.add(0, info);
            adapter.notifyDataSetChanged();
        }
        // Result -100 is handled for any request code: it hides the login prompt and sends a
        // first-page request.
        if (resultCode == -100) {
            loginView.setVisibility(View.GONE);
            request.sendRequest(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Every screen is started with request code 2001, so its result goes through the 2001
            // branches or the -100 branch in onActivityResult.
            case R.id.rightBtn1:// 标题右侧的按钮
                intent.setClass(ctx, NewNoticeActivity.class);
                startActivityForResult(intent, 2001);
                break;
            case R.id.loginBtn:
                intent.setClass(ctx, LoginActivity.class);
                startActivityForResult(intent, 2001);
                break;
            case R.id.regBtn:
                intent.setClass(ctx, RegisterActivity.class);
                startActivityForResult(intent, 2001);
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Page statistics are reported in pairs, with StatService.onResume here and
        // StatService.onPause when the fragment pauses.
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onDestroy() {
        // Unregisters, from ctx, the receiver that onCreate passed to
        // Action.setLoginStatusChangeReceiver, before the base class's own teardown runs.
        ctx.unregisterReceiver(receiver);
        super.onDestroy();
    }

}
