/*
 * Lists the user's courses, taken from AbleApplication.ciList when the screen is created. Tapping
 * a course opens CourseManagerDetailActivity and passes that MyCourse under the extra key
 * "MyCourse". Entering and leaving the page are reported to Baidu StatService in onResume and
 * onPause.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.CourseManagerAdapter;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 课程管理：我的课程列表，点击进入课程详情
 */
public class CourseManagerActivity extends BaseActivity {
    private ArrayList<MyCourse> courses = new ArrayList<MyCourse>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_more_manager);
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setText(getString(R.string.course_more3));
        if (AbleApplication.ciList != null) {
            // Copied once, so later changes to ciList show only when the activity is recreated; a
            // null list leaves the screen empty.
            courses.addAll(AbleApplication.ciList);
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new CourseManagerAdapter(this, courses));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CourseManagerActivity.this, CourseManagerDetailActivity.class);
                // position indexes courses, the same list the adapter was given.
                intent.putExtra("MyCourse", courses.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the StatService.onPause call below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
