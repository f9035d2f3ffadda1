/*
 * Pages through the current user's course badges, twenty at a time. curPage starts at 1, and
 * getBadgeList sends it with the userId and page size using reply code 1. Pull-to-refresh resets
 * curPage to 1 before loading, and a footer click loads the next page. handleMessage stops both
 * list indicators and clears the list only when the reply is for page 1. It then appends the
 * parsed badges, re-enables loading more only after a full page, and advances curPage.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.CourseBadgeAdapter;
import com.ralnoto.wisdomtree.entity.PcourseBadgeInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名： CourseBadgeActivity.java
 * @描述：课程徽章
 */

public class CourseBadgeActivity extends BaseActivity {
    /**
     * The next page to request; it goes up by one after each reply that is parsed without error.
     */
    private int curPage = 1;
    private List<PcourseBadgeInfo> pcourseBadgeInfos;
    private CourseBadgeAdapter mAdapter;
    private MyListView myListView;

    public static String GET_findPcourseBadgeList = IP.ONLINE + "/CreateCourse/app/findPcourseBadgeList";//查询课程徽章

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_more_badge);
        pcourseBadgeInfos = new ArrayList<PcourseBadgeInfo>();
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setText("课程徽章");
        myListView = (MyListView) findViewById(R.id.course_9_xListView);
        mAdapter = new CourseBadgeAdapter(this, pcourseBadgeInfos);
        myListView.setAdapter(mAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reset before the request so that the reply clears the old entries; they stay
                // visible until that reply arrives.
                curPage = 1;
                getBadgeList();
            }
        });
        myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                // Requests whichever page the last parsed reply advanced curPage to.
                getBadgeList();
            }
        });
        getBadgeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * @return void
     * @描述：获取徽章列表
     */
    private void getBadgeList() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("curPage", curPage + "");
        // This page size must match the 20 in handleMessage's full-page check.
        hashMap.put("pageSize", "20");
        ThreadPoolUtils.execute(handler, GET_findPcourseBadgeList, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Called before the switch, so the refresh and load indicators stop for every reply.
        myListView.onRefreshComplete();
        myListView.onLoadFinal();
        switch (msg.what) {
            case 1:
                try {
                    if (curPage == 1) {
                        pcourseBadgeInfos.clear();
                    }
                    // Taken before appending, so the difference counts only this page. Twenty old
                    // items plus twenty new gives 20, so more pages may follow; twenty old plus
                    // seven new gives 7, so the footer is not re-enabled.
                    int count = pcourseBadgeInfos.size();
                    JSONObject msgContent = new JSONObject(msg.obj.toString());
                    JSONArray rtArray = msgContent.getJSONArray("rt");
                    for (int i = 0; i < rtArray.length(); i++) {
                        JSONObject noteJSON = rtArray.getJSONObject(i);
                        PcourseBadgeInfo pBadgeInfo = new PcourseBadgeInfo();
                        pBadgeInfo.createTime = noteJSON.getString("createTime");
                        pBadgeInfo.badgeUrl = noteJSON.getString("badgeUrl");
                        pBadgeInfo.badgeId = noteJSON.getString("badgeId");
                        pBadgeInfo.courseId = noteJSON.getString("courseId");
                        pBadgeInfo.courseName = noteJSON.getString("courseName");
                        pcourseBadgeInfos.add(pBadgeInfo);
                    }
                    // a full page means more may follow
                    if ((pcourseBadgeInfos.size() - count) == 20) {
                        myListView.onLoadComplete();
                    }
                    // Advances even after a short or empty page, so an empty page 2 still moves
                    // curPage to 3.
                    curPage++;
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    // On a parse error curPage does not change, so the same page is requested
                    // again. Badges appended before the failing entry stay in the list, but the
                    // adapter is not notified.
                    ex.printStackTrace();
                }
                break;

        }


        return super.handleMessage(msg);
    }
}
