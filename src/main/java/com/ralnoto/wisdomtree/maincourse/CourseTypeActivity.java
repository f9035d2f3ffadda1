/*
 * Shows a paged list of courses for one course type, which is taken from the launching Intent.
 * Pull-to-refresh goes back to page 1 and a footer click asks for the next page, both through
 * MainCourseUtil.getPlacardCourse. The JSON reply arrives in handleMessage under code1, where it
 * is parsed and merged into courseList. The adapter holds that same list object, so changes appear
 * after notifyDataSetChanged. Tapping a row opens the course page, and a result of 101 from it
 * reloads the list and is passed up as result 300.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class  CourseTypeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared with CourseTypeAdapter by reference; a page 1 reply replaces its contents and later
     * pages append to it.
     */
    private List<BCCourseInfo> courseList;
    private MyListView myListView;
    private CourseTypeAdapter adapter;
    /**
     * Request id passed to getPlacardCourse and matched against msg.what in handleMessage.
     */
    private final int code1 = 1;
    /**
     * One-based number of the last page requested; it is changed before each request is sent.
     */
    private int page = 1;
    private int pageSize = 20;
    private TextView courseTypeName;
    private String courseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_coursetype);
        // initDate must run first, because initView hands courseList to the adapter and reads
        // courseType for the title.
        initDate();
        initView();
    }

    private void initView() {
        myListView = (MyListView) findViewById(R.id.lv_course);
        myListView
                .setonRefreshListener(new MyListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        page = 1;
                    	MainCourseUtil.getPlacardCourse(handler, hashMap,
                            "" + pageSize, "" + page,
                            courseType, code1);
                    }
                });
        myListView
                .setOnFootClickListener(new MyListView.OnFootClickListener() {

                    @Override
                    public void onClick() {
                        // The page is advanced before the request, so the reply is treated as a
                        // following page and appended instead of replacing the list.
                        page++;
                    	MainCourseUtil.getPlacardCourse(handler, hashMap,
                                "" + pageSize, "" + page,
                                courseType, code1);
                    }
                });
        adapter = new CourseTypeAdapter(courseList);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);

        courseTypeName = (TextView) findViewById(R.id.courseTypeName);
        findViewById(R.id.finishView).setOnClickListener(this);
        // Only types "3", "4" and "5" get a title here; any other value leaves the title from the
        // layout.
        if ("3".equals(courseType)) {
            courseTypeName.setText("职场直通车");
        } else if ("4".equals(courseType)) {
            courseTypeName.setText("出国留学");
        } else if ("5".equals(courseType)) {
            courseTypeName.setText("四六级/考研");
        }
        // Starts the first load once the listeners and the adapter are attached.
        myListView.doRefresh();
    }

    private void initDate() {
        courseList = new ArrayList<BCCourseInfo>();
        courseType = getIntent().getStringExtra("courseType");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finishView) {
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case code1:
                // Resetting arg1 here means the failure block below is skipped for code1 replies;
                // it only acts on messages whose arg1 is still 1.
                msg.arg1 = -1;
                myListView.onRefreshComplete();
                TravelActivity.CourseJson courseJson = gson.fromJson(msg.obj.toString(), TravelActivity.CourseJson.class);
                if (courseJson != null && courseJson.rt != null) {
                    if (page == 1) {
                        courseList.clear();
                    }
                    // A short page ends paging: with pageSize 20, a reply of 12 rows calls
                    // onLoadFinal, while exactly 20 rows keeps loading more possible.
                    if (courseJson.rt.size() < pageSize) {
                        myListView.onLoadFinal();
                    } else {
                        myListView.onLoadComplete();
                    }
                    courseList.addAll(courseJson.rt);
                } else {
                    // A missing reply or a missing rt list stops further loading but keeps the
                    // rows already shown.
                    myListView.onLoadFinal();
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        // A failed first page only ends the refresh, while a failed later page undoes the page++
        // so the next footer click asks for the same page again.
        if (msg.arg1 == 1) {
            // 请求失败
            if (page == 1) {
                myListView.onRefreshComplete();
            } else {
                page--;
                myListView.onLoadComplete();
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row 0 is not a course, so the list index is position minus one: position 3 opens
        // courseList.get(2), and positions at or past the list size are ignored.
        if (position != 0 && (position - 1) < courseList.size()) {
            BCCourseInfo mBCCourseInfo = courseList.get(position - 1);

                Intent it = new Intent();
                it.setClass(this, MainCourseHtmlActivity.class);
                it.putExtra("mBCCourseInfo", mBCCourseInfo);
                it.putExtra("courseType", courseType);
                startActivityForResult(it, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 with result 101 reloads from page 1 and reports result 300 to this screen's
        // own caller.
        if (requestCode == 101
                && resultCode == 101) {
            myListView.doRefresh();
            setResult(300);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class CourseTypeAdapter extends BaseAdapter {
        private List<BCCourseInfo> list;

        public CourseTypeAdapter(List<BCCourseInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The holder is built once for each inflated row and stored as the view's tag, so
            // recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CourseTypeActivity.this,
                        R.layout.item_course_type, null);
                holder.courseName = (TextView) convertView
                        .findViewById(R.id.courseName);
                holder.courseImage = (ImageView) convertView
                        .findViewById(R.id.courseImage);
                holder.courseInfo = (TextView) convertView
                        .findViewById(R.id.courseInfo);
                holder.studyCount = (TextView) convertView
                        .findViewById(R.id.studyNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BCCourseInfo info = list.get(position);
            holder.courseName.setText(info.name);
            holder.courseInfo.setText(info.brief);
            // A null count is written back into the model as 0, then shown in red and followed by
            // "人".
            if (null == info.studentCount)
                info.studentCount = 0;
            holder.studyCount
                    .setText(Html
                            .fromHtml("<font color=#e60012>" + info.studentCount + "</font>人"));
            // Glide loads detailImage as a center-cropped bitmap and shows the default image while
            // loading and on error.
            Glide.with(CourseTypeActivity.this).load(info.detailImage).asBitmap().centerCrop().placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img).into(holder.courseImage);
            return convertView;
        }

    }

    private class ViewHolder {
        private TextView courseName;
        private ImageView courseImage;
        private TextView courseInfo;
        private TextView studyCount;
    }
}
