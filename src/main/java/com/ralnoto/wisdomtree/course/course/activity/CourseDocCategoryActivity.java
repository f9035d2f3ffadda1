/*
 * Shows four material category tiles (all, video, images, documents) with counts, and opens the
 * material search screen for the tapped category. onCreate wires up the tiles, then chooses a
 * request from the launch extras. With a courseId it asks the course endpoint and stores the id on
 * the shared intent; otherwise it hides the title bar and asks the user-library endpoint. The
 * reply arrives in handleMessage, which fills the counts and switches between the tile container
 * and the empty view. The intent field is built up across onCreate and onClick, so extras set
 * earlier go with every launch.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 文件资料/附件一级获取页面
 * 
 */
public class CourseDocCategoryActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView allNum, videoNum, imgNum, docNum;
    /**
     * Reused for every tile tap: onCreate adds courseId once, and each onClick overwrites title,
     * dataType and flag on this same object before starting it.
     */
    private Intent intent;
    private String courseName;
    private String courseId;
    private LinearLayout container;
    private LinearLayout noData;
    /**
     * Request code passed to ThreadPoolUtils for both count requests; handleMessage only parses
     * replies whose what equals it.
     */
    private final int code1 = 1;
    /**
     * Course-scoped count endpoint, used when the launch intent supplies a courseId.
     */
    private String url = IP.HXAPP + "/appstudent/student/tutorial/findPCourseDataList";
    /**
     * User-library count endpoint, used when no courseId arrives.
     */
    private String mUrl = IP.ONLINE + "/CreateCourse/app/findUserDataList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail_doc_category);
        intent = new Intent();
        PageTop pt = (PageTop) findViewById(R.id.pt);
        allNum = getNumView(R.id.course_lib_all, "全部");
        videoNum = getNumView(R.id.course_lib_video, "视频");
        imgNum = getNumView(R.id.course_lib_img, "图片");
        docNum = getNumView(R.id.course_lib_doc, "文档");
        noData = (LinearLayout) findViewById(R.id.nodata);
        container = (LinearLayout) findViewById(R.id.container);

        // The screen starts with the tiles shown and the empty view hidden; handleMessage may swap
        // them once the counts arrive.
        container.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        setPicView(R.id.course_lib_all, R.drawable.category_all);
        setPicView(R.id.course_lib_video, R.drawable.category_voide);
        setPicView(R.id.course_lib_img, R.drawable.category_pic);
        setPicView(R.id.course_lib_doc, R.drawable.category_doc);

        Intent in = getIntent();
        courseId = in.getStringExtra("courseId");
        courseName = in.getStringExtra("courseName");
        pt.setText(courseName);
        String userId = in.getStringExtra("userId");
        // courseId decides the data source: a null id means the screen lists the user's own
        // library, keyed by userId, and the title bar is hidden.
        if (null != courseId) {
            getCourseList(courseId);
            intent.putExtra("courseId", courseId);
        } else {
            pt.setVisibility(View.GONE);
            getMyLibList(userId);
        }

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
     * Sets the tile's label and resets its count to "0", so a type missing from the reply shows
     * zero. It registers the click and returns the count TextView for handleMessage to update.
     */
    private TextView getNumView(int resId, String name) {
        View parent = findViewById(resId);
        TextView title = (TextView) parent.findViewById(R.id.text1);
        title.setText(name);
        TextView num = (TextView) parent.findViewById(R.id.text2);
        num.setText("0");
        parent.setOnClickListener(this);
        return num;
    }

    private void setPicView(int resId, int picId) {
        View parent = findViewById(resId);
        View icon_pic = parent.findViewById(R.id.icon_pic);
        icon_pic.setBackgroundResource(picId);
        parent.setOnClickListener(this);
    }

    /**
     * Each tile opens CourseMaterialSearchActivity with a dataType that matches the codes
     * handleMessage reads: 1 documents, 2 images, 3 video, and 0 for all. flag is false only for
     * the all tile.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_lib_all:
                intent.setClass(CourseDocCategoryActivity.this,
                        CourseMaterialSearchActivity.class);
                intent.putExtra("title", "全部资料");
                intent.putExtra("dataType", 0);
                intent.putExtra("flag", false);
                break;
            case R.id.course_lib_video:
                intent.setClass(CourseDocCategoryActivity.this,
                        CourseMaterialSearchActivity.class);
                intent.putExtra("title", "视频资料");
                intent.putExtra("dataType", 3);
                intent.putExtra("flag", true);
                break;
            case R.id.course_lib_img:
                intent.setClass(CourseDocCategoryActivity.this,
                        CourseMaterialSearchActivity.class);
                intent.putExtra("title", "图片资料");
                intent.putExtra("dataType", 2);
                intent.putExtra("flag", true);
                break;
            case R.id.course_lib_doc:
                intent.setClass(CourseDocCategoryActivity.this,
                        CourseMaterialSearchActivity.class);
                intent.putExtra("title", "文档资料");
                intent.putExtra("dataType", 1);
                intent.putExtra("flag", true);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Gson shape of the count reply: rt holds one entry per material type.
     */
    private class Json {
        ArrayList<DataNum> rt;
    }

    private class DataNum {
        public Integer dataType;
        public Integer dataCount;
    }

    /**
     * 获取教程数量列表
     */
    public void getCourseList(String courseId) {
        pd.show();
        // hashMap is shared with other requests, so it is cleared first to drop stale parameters.
        hashMap.clear();
        hashMap.put("courseId", courseId);
        ThreadPoolUtils.execute(handler, url, hashMap, code1, 1);
    }

    public void getMyLibList(String userId) {
        pd.show();
        hashMap.clear();
        hashMap.put("userId", userId);
        ThreadPoolUtils.execute(handler, mUrl, hashMap, code1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (pd.isShowing())
            pd.dismiss();
        // A message whose what is -2 skips parsing and only goes through the arg1 check and the
        // base handler.
        if (msg.what != -2) {
            if (msg.what == code1) {
                // Resets arg1 so the empty-view branch below does not fire for a reply parsed
                // here; the counts alone decide what is shown.
                msg.arg1 = -1;
                Json json = gson.fromJson(msg.obj.toString(), Json.class);
                if (json != null && json.rt != null && json.rt.size() > 0) {
                    int all = 0;
                    int num = 0, j = 0;
                    // Entries that are null or lack a dataCount are skipped, and types other than
                    // 1, 2 and 3 add nothing. Example: [{1,4},{3,2},{5,7}] gives documents 4,
                    // video 2, images still 0 and all 6. A repeated type adds to all each time,
                    // while its tile keeps the last count.
                    for (int i = 0; i < json.rt.size(); i++) {
                        if (json.rt.get(i) != null
                                && json.rt.get(i).dataCount != null) {
                            j = json.rt.get(i).dataType;
                            num = json.rt.get(i).dataCount;
                        } else {
                            continue;
                        }
                        switch (j) {
                            case 1:
                                all += num;
                                docNum.setText(num + "");
                                break;
                            case 2:
                                all += num;
                                imgNum.setText(num + "");
                                break;
                            case 3:
                                all += num;
                                videoNum.setText(num + "");
                                break;
                        }
                    }
                    allNum.setText(all + "");
                    // The empty view replaces the tiles when the known types sum to zero, even if
                    // the reply had entries.
                    if (all == 0) {
                        container.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        container.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    }

                } else {
                    container.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
                pd.dismiss();
            }
        }
        // An arg1 of 1 forces the empty view, whatever was parsed above.
        if (msg.arg1 == 1) {
            container.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
        return super.handleMessage(msg);
    }

}
