/*
 * Builds a course's teaching-plan screen as one vertical timeline of views. onCreate reads the
 * course ids from the launching intent and calls getPlan, which posts a request through the shared
 * thread pool. The reply comes back through handleMessage, where Gson fills the private Json
 * classes. It then appends, in order, a start title, each chapter's content card followed by its
 * assignment title and its own tasks, the first task list, the exam title, the second task list
 * and an end title.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 教学计划
 */
public class CourseTeachPlanActivity extends BaseActivity {

    private LayoutInflater inflater;
    private LinearLayout plan_container;

    /**
     * Endpoint that getPlan posts the course and recruit ids to.
     */
    private String teachPlanUrl = IP.ONLINE + "/onlineSchool/app/findCourseTeachingPlan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_teach_plan);
        // Kept in a field because creatTitleView and creatContentView inflate every timeline row
        // with it.
        inflater = LayoutInflater.from(this);

        PageTop pt = (PageTop) findViewById(R.id.pt);
        pt.setText("教学计划");
        Intent intent = getIntent();
        pt.setText2(intent.getStringExtra("courseName"));
        String courseId = intent.getStringExtra("courseId");
        String recruitId = intent.getStringExtra("recruitId");
        plan_container = (LinearLayout) findViewById(R.id.plan_container);
        getPlan(courseId, recruitId);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 标题
     */
    private View creatTitleView(String text) {
        View view = inflater.inflate(R.layout.course_teach_plan_item_title, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(text);
        return view;
    }

    /**
     * 内容
     *
     * @param ct 任务
     */
    private View creatContentView(CourseTask ct) {
        View view = inflater.inflate(R.layout.course_teach_plan_item_content, null);
        LinearLayout parent_max = (LinearLayout) view.findViewById(R.id.parent_max);
        TextView day = (TextView) view.findViewById(R.id.day);
        // The newline puts the day count on one line and the 天 unit below it.
        day.setText(ct.limitDay + "\n天");

        // 封面加内容
        LinearLayout capCon = new LinearLayout(this);
        capCon.setOrientation(LinearLayout.VERTICAL);
        capCon.setBackgroundColor(0xffe5e5e5);
        // 20 dp is converted to pixels so the padding looks the same across screen densities.
        int pading = AbleApplication.disUtil.dip2px(20);
        capCon.setPadding(pading, pading, pading, pading);

        TextView cap = new TextView(this);
        cap.setTextSize(14f);
        cap.setText("第" + ct.orderNumber + "章\t" + ct.name + "(最低学时" + ct.studyHour + "h)");
        capCon.addView(cap);

        // A chapter with no lesson array from the server still gets its heading, just no lesson
        // rows.
        if (ct.lesson != null) {
            for (Lesson l : ct.lesson) {
                TextView les = new TextView(this);
                les.setTextSize(14f);
                les.setText(l.index + ":" + l.name + "\t\t" + l.videoSize);
                capCon.addView(les);
            }
        }
        // The grey chapter block is added before the counts row, so the counts sit below it inside
        // parent_max.
        parent_max.addView(capCon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 底部设置信息
        View capData = inflater.inflate(R.layout.course_teach_plan_item_content_container, null);
        setTv(capData, R.id.video, "视频" + ct.videoCount);
        setTv(capData, R.id.data, "资料" + ct.CourseDataCount);
        setTv(capData, R.id.text, "文本" + ct.textDataCount);
        setTv(capData, R.id.knowlege, "知识卡" + ct.cardCount);
        setTv(capData, R.id.test, "测试" + ct.testCount);
        parent_max.addView(capData);
        return view;
    }

    private void setTv(View view, int tvId, String text) {
        TextView tv = (TextView) view.findViewById(tvId);
        tv.setText(text);
    }


    private void getPlan(String courseId, String recruitId) {
        pd.show();
        // hashMap is shared with the base class, so it is cleared first and then holds only these
        // two keys for this request.
        hashMap.clear();
        hashMap.put("courseId", courseId);
        hashMap.put("recruitId", recruitId);
        // The final 1 is the message code that handleMessage's case 1 handles.
        ThreadPoolUtils.execute(handler, teachPlanUrl, hashMap, 1);
    }

    /**
     * 处理教学计划数据
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only code 1 is handled here, and every message still goes on to the base class handler.
        switch (msg.what) {
            case 1:
                pd.dismiss();
                // The reply body arrives as a JSON string in msg.obj.
                String json = (String) msg.obj;

                // 处理得到的数据
                Json j = gson.fromJson(json, new TypeToken<Json>() {
                }.getType());
                // 开始学习
                if (j.courseStartTime != null && !"".equals(j.courseStartTime)) {
                    // substring(2, 10) keeps the eight characters at indexes 2 to 9, so any time
                    // string used this way must be at least 10 characters long. Empty or absent
                    // times fall back to a title with no date.
                    plan_container.addView(creatTitleView(j.courseStartTime.substring(2, 10) + "\t开始学习"));
                } else {
                    plan_container.addView(creatTitleView("开始学习"));
                }
                // 任务内容
                setViews(j.courseTaskList);
                // 教学任务
                if (j.teachingTaskListOneMap != null) {
                    for (TeachingTask tt : j.teachingTaskListOneMap) {
                        plan_container.addView(creatTitleView(tt.executeTime.substring(2, 10) + "\t" + tt.taskType + "：" + tt.taskName));
                    }
                }
                // 结业考试
                if (j.examTime != null && !"".equals(j.examTime)) {
                    plan_container.addView(creatTitleView(j.examTime.substring(2, 10) + "\t教程结业考试"));
                } else {
                    plan_container.addView(creatTitleView("教程结业考试"));
                }
                // 教学任务
                if (j.teachingTaskListTwoMap != null) {
                    for (TeachingTask tt : j.teachingTaskListTwoMap) {
                        plan_container.addView(creatTitleView(tt.executeTime.substring(2, 10) + "\t" + tt.taskType + "：" + tt.taskName));
                    }
                }
                if (j.courseEndTime!=null&&!"".equals(j.courseEndTime)) {
                    plan_container.addView(creatTitleView(j.courseEndTime.substring(2, 10) + "\t结束学习"));
                } else {
                    plan_container.addView(creatTitleView("结束学习"));
                }
                break;
        }
        return super.handleMessage(msg);
    }

    private void setViews(ArrayList<CourseTask> list) {
        // A missing courseTaskList adds no chapter views, and the rest of the timeline is still
        // built.
        if (list == null) {
            return;
        }
        for (CourseTask ct : list) {
            plan_container.addView(creatContentView(ct));

            // 作业测试
            if (ct.endTime != null && !"".equals(ct.endTime)) {
                // Each chapter is followed by its assignment/test title, which shows the chapter
                // number and the shortened endTime when one is present.
                plan_container.addView(creatTitleView(ct.endTime.substring(2, 10) + "\t第" + ct.orderNumber + "章作业/测试"));
            } else {
                plan_container.addView(creatTitleView("第" + ct.orderNumber + "章作业/测试"));
            }

            // 添加其他
            if (ct.teachingTaskMapList != null && ct.teachingTaskMapList.size() != 0) {
                for (TeachingTask tt : ct.teachingTaskMapList) {
                    plan_container.addView(creatTitleView(tt.executeTime.substring(2, 10) + "\t" + tt.taskType + "：" + tt.taskName));
                }
            }
        }
    }

    // json 对象

    private class Json {
        public String courseStartTime;
        public String courseEndTime;
        public String examTime;
        public ArrayList<CourseTask> courseTaskList;
        public ArrayList<TeachingTask> teachingTaskListOneMap;
        public ArrayList<TeachingTask> teachingTaskListTwoMap;
    }

    /**
     * 这里包含lesson
     */
    private class CourseTask {
        public String orderNumber;
        public String limitDay;
        public String name;
        public String studyHour;
        public ArrayList<Lesson> lesson;
        public String videoCount;
        public String CourseDataCount;
        public String textDataCount;
        public String cardCount;
        public String testCount;
        public String endTime;
        public ArrayList<TeachingTask> teachingTaskMapList;
    }

    private class Lesson {
        public String name;
        public String index;
        public String videoSize;
    }

    /**
     * Used by both course-level and chapter-level task lists, and shown as "date type：name".
     */
    private class TeachingTask {
        public String taskType;
        public String taskName;
        public String executeTime;
    }
}
