/*
 * Shows the details of one class that was picked on the class-change screen. init takes the
 * ChangeClassInfo extra and looks up the views; getClassInfo then sends its id to the IP.MYUNI
 * endpoint with reply code 1. handleMessage reads the courseClass object with org.json, fills a
 * ClassInfo and its schedule list, and sets the four labels and the adapter before revealing the
 * layout. Any exception while parsing or filling the views is caught and printed, so on failure
 * the screen keeps its initial state.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.ApplyChangeClassDetailInfoAdapter;
import com.ralnoto.wisdomtree.entity.ChangeClassInfo;
import com.ralnoto.wisdomtree.entity.ClassDetailTeach;
import com.ralnoto.wisdomtree.entity.ClassInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名： ApplyChangeClassDetailInfoActivity.java
 * @描述：班级的详细信息
 */

public class ApplyChangeClassDetailInfoActivity extends BaseActivity {

    private ListView listView;
    private ChangeClassInfo courseClass;
    private ClassInfo classInfo;
    private ApplyChangeClassDetailInfoAdapter adapter = null;
    private TextView infoClass, infoCourseName, infoTeach, infoNum;
    /**
     * Made visible only once the reply has been fully parsed and the labels set.
     */
    private LinearLayout llinearLayout;

    public static String urlClassInfo = IP.MYUNI + "/json/courseApp_getCourseClassInfosForApp.action";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_more_applychangeclass_detail_info);
        init();
        getClassInfo();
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

    private void init() {
        classInfo = new ClassInfo();
        // This placeholder is replaced on the next lines by the object from the intent.
        courseClass = new ChangeClassInfo();
        Intent intent = getIntent();
        courseClass = (ChangeClassInfo) intent.getSerializableExtra("courseInfo");
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setText("信息");
        listView = (ListView) findViewById(R.id.listView);

        llinearLayout = (LinearLayout) findViewById(R.id.llinearLayout);

        infoClass = (TextView) findViewById(R.id.infoClass);
        infoCourseName = (TextView) findViewById(R.id.courseName);
        infoTeach = (TextView) findViewById(R.id.teach);
        infoNum = (TextView) findViewById(R.id.num);

    }


    /**
     * 获取course_class信息
     */
    private void getClassInfo() {
        hashMap.clear();
        // The integer id is turned into a string by appending an empty string, so 12 becomes "12".
        hashMap.put("courseClassId", courseClass.id + "");
        // Code 1 is the only case that handleMessage handles.
        ThreadPoolUtils.execute(handler, urlClassInfo, hashMap, 1);
    }


    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    // A missing courseClass object, or any missing key read with getString or
                    // getInt below, throws JSONException, and the catch at the end of the method
                    // handles it.
                    JSONObject json = new JSONObject(msg.obj.toString()).getJSONObject("courseClass");
                    classInfo.courseClassId = json.getString("courseClassId");
                    classInfo.courseClassName = json.getString("courseClassName");
                    classInfo.courseName = json.getString("courseName");
                    classInfo.sum = json.getString("sum");
                    classInfo.teacherName = json.getString("teacherName");
                    JSONArray jsonArray = json.getJSONArray("courseClassSchedule");
                    // Each schedule entry adds one ClassDetailTeach with its room, day and time
                    // strings and an integer type.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject rtOne = jsonArray.getJSONObject(i);
                        ClassDetailTeach CLASS = new ClassDetailTeach();
                        CLASS.classRoom = rtOne.getString("classRoom");
                        CLASS.day = rtOne.getString("day");
                        CLASS.teachTime = rtOne.getString("teachTime");
                        CLASS.type = rtOne.getInt("type");
                        // Appended to the list that the adapter is built over a few lines below.
                        classInfo.classDetailTeachs.add(CLASS);
                    }

                    infoClass.setText(classInfo.courseClassName);
                    infoCourseName.setText("课程：" + classInfo.courseName);
                    infoTeach.setText("教师：" + classInfo.teacherName);
                    infoNum.setText("人数：" + classInfo.sum);
                    // If an exception is thrown earlier, this line is skipped and the layout keeps
                    // its initial visibility.
                    llinearLayout.setVisibility(View.VISIBLE);
                    adapter = new ApplyChangeClassDetailInfoAdapter(this, classInfo.classDetailTeachs);
                    listView.setAdapter(adapter);
                    break;
            }
        } catch (Exception e) {
            // Only the stack trace is printed; the user sees no error message.
            e.printStackTrace();
        }

        return super.handleMessage(msg);
    }

}
