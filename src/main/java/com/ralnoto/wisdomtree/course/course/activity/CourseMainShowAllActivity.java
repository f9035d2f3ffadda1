/*
 * Lists the courses of one category page by page. onCreate requests page 1. Each footer click on
 * MyListView raises page and requests the next one, and handleMessage appends the rt list of the
 * reply to courses and tells the list whether more pages may follow. Tapping a course opens
 * EnrollGroupFragment for result, and a result code 1 from it closes this screen with the same
 * code.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.adapter.CourseMainShowAllAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CourseMainShowAllActivity extends BaseActivity {
    private Intent intent;
    private String categoryId;
    /**
     * One-based page number sent as curPage; it only grows, so each reply is appended and earlier
     * rows stay.
     */
    private int page = 1;
    private int pageSize = 20;
    private PageTop pt;
    private MyListView mlv;
    private ArrayList<RecomCourse> courses;
    private CourseMainShowAllAdapter adapter;
    private String url = IP.ADMIN + "/zhsmanage/json/courseApp_listCategoryCourse.action";
    /**
     * Gson target type for the reply, whose rt array becomes a list of RecomCourse.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_main_show_all);
        intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        String categoryName = intent.getStringExtra("categoryName");
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText(categoryName);
        mlv = (MyListView) findViewById(R.id.mlv);
        mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                page++;
                getAll();
            }
        });
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one more than the index in courses, so the first course
                // arrives as position 1.
                RecomCourse rc = courses.get(position - 1);
                Intent it = new Intent(CourseMainShowAllActivity.this, EnrollGroupFragment.class);
                it.putExtra("courseId", rc.courseId);
                it.putExtra("courseName", rc.courseName);
                it.putExtra("from", "1");
                startActivityForResult(it, 101);
            }

        });
        courses = new ArrayList<RecomCourse>();
        adapter = new CourseMainShowAllAdapter(this, courses);
        mlv.setAdapter(adapter);
        getAll();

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

    private void getAll() {
        hashMap.clear();
        hashMap.put("categoryId", categoryId);
        hashMap.put("curPage", String.valueOf(page));
        hashMap.put("courseName", "");
        hashMap.put("pageSize", String.valueOf(pageSize));
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Json json = gson.fromJson((String) msg.obj, type);
                // A reply without rt ends paging at once, keeping the rows already shown.
                if (json.rt == null) {
                    mlv.onLoadFinal();
                    return super.handleMessage(msg);
                }
                courses.addAll(json.rt);
                adapter.notifyDataSetChanged();
                // A short page marks the end: with pageSize 20, a reply of 20 courses lets the
                // footer load page 2, while a reply of 7 finishes the list.
                if (json.rt.size() < pageSize) {
                    mlv.onLoadFinal();
                } else {
                    mlv.onLoadComplete();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    private class Json {
        /**
         * Filled by Gson from the reply's rt field; null when that field is absent.
         */
        public ArrayList<RecomCourse> rt;

    }

    /**
     * Gson fills these fields by matching names in each rt object; courseId and courseName are
     * passed on when a row is tapped.
     */
    public class RecomCourse {
        public String courseFee;
        public String courseId;
        public String img;
        public String teacherName;
        public String schoolName;
        public String courseName;
        public String type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the one used when opening a course from the list.
        if (requestCode == 101 && resultCode == 1) {
            setResult(1);
            finish();
        }

    }
}
