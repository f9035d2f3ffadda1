/*
 * Shows a paged list of courses for one course type, grouped by school, and opens a course's page
 * when a row is tapped. Pulling to refresh or tapping the list footer calls
 * MainCourseUtil.getPlacardCourse with the page number and code1, and handleMessage receives the
 * reply. The reply's courses are sorted into EMLYON, BPP and other buckets that persist across
 * pages, then rebuilt into coursesList in that order. TravelAdapter reads that same list and draws
 * a school header wherever the school changes, so the bucket order keeps each school's rows
 * together.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TravelActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private MyListView    myListView;
    private TravelAdapter adapter;

    /**
     * The adapter keeps this exact list object, so it must be cleared and refilled in place, never
     * reassigned, for notifyDataSetChanged to show new data.
     */
    private List<BCCourseInfo> coursesList;
    /**
     * Buckets keep the courses from every page loaded since the last refresh, so a later page's
     * rows join their school's group instead of trailing at the end.
     */
    private List<BCCourseInfo> bppList;
    private List<BCCourseInfo> liList;
    private List<BCCourseInfo> otherList;
    private TextView           courseTypeName;
    private String             courseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_coursetype);
        // Must run before initView, which passes coursesList to the adapter and reads courseType;
        // in the other order the adapter would get a null list.
        initDate();
        initView();
    }

    private void initView() {
        myListView = (MyListView) findViewById(R.id.lv_course);
        myListView
                .setonRefreshListener(new MyListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Resetting to page 1 makes handleMessage empty the school buckets, so a
                        // refresh replaces the list rather than adding to it.
                        page = 1;
                        MainCourseUtil.getPlacardCourse(handler, hashMap,
                                "" + pageSize, "" + page, courseType, code1);
                    }
                });
        myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {

            @Override
            public void onClick() {
                // The footer asks for the next page; handleMessage merges its courses into the
                // existing buckets.
                page = page + 1;
                MainCourseUtil.getPlacardCourse(handler, hashMap,
                        "" + pageSize, "" + page, courseType, code1);
            }
        });
        adapter = new TravelAdapter(coursesList);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);
        courseTypeName = (TextView) findViewById(R.id.courseTypeName);
        findViewById(R.id.finishView).setOnClickListener(this);

        if ("1".equals(courseType)) {
            courseTypeName.setText("海外学历");
        } else {
            courseTypeName.setText("海外学历");
        }
        // Starts the list's refresh only after the listeners and adapter are attached.
        myListView.doRefresh();
    }

    private void initDate() {
        coursesList = new ArrayList<BCCourseInfo>();
        bppList = new ArrayList<>();
        liList = new ArrayList<>();
        otherList = new ArrayList<>();
        courseType = getIntent().getStringExtra("courseType");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishView:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is not a course row, so course rows are shifted by one: position 3 maps to
        // coursesList index 2.
        if (position == 0) {
            return;
        }
        // Guards against positions past the last course, such as a footer row.
        if (position - 1 < coursesList.size()) {
            BCCourseInfo mBCCourseInfo = coursesList.get(position - 1);
            Intent intent = new Intent();
            intent.setClass(this, MainCourseHtmlActivity.class);
            intent.putExtra("mBCCourseInfo", mBCCourseInfo);
            intent.putExtra("courseType", courseType);
            // The chosen course and the current courseType are passed to MainCourseHtmlActivity
            // under request code 101.
            startActivityForResult(
                    intent,
                    101);
        }
    }

    /**
     * 课程列表适配器，按学校分组显示
     */
    private class TravelAdapter extends BaseAdapter {

        private List<BCCourseInfo> list;

        public TravelAdapter(List<BCCourseInfo> list) {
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View
                        .inflate(TravelActivity.this, R.layout.item_travel, null);
                holder.schoolName = (TextView) convertView
                        .findViewById(R.id.schoolName);
                holder.courseImage = (ImageView) convertView
                        .findViewById(R.id.courseImage);
                holder.schoolImage = (ImageView) convertView
                        .findViewById(R.id.schoolImage);
                holder.schoolLayout = (LinearLayout) convertView
                        .findViewById(R.id.schoolLayout);
                holder.nameInfo = (TextView) convertView
                        .findViewById(R.id.nameInfo);
                holder.personInfo = (TextView) convertView
                        .findViewById(R.id.personInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BCCourseInfo course = list.get(position);

            // Stays null on the first row; the check below tests position == 0 first, so
            // coursePrev is only read when it exists.
            BCCourseInfo coursePrev = null;
            if (position > 0) {
                coursePrev = list.get(position - 1);
            }
            // The school header shows on the first row and wherever schoolAbbr differs from the
            // row above. A null schoolAbbr counts as its own group.
            if (position == 0 || !TextUtils.equals(course.schoolAbbr, coursePrev.schoolAbbr)) {
                // The label and icon follow the row's schoolAbbr. Other schools show their
                // abbreviation without an icon.
                if ("EMLYON".equals(course.schoolAbbr)) {
                    holder.schoolName.setText("里昂商学院");
                    holder.schoolImage.setBackgroundResource(R.drawable.icon_liang);
                    // The EMLYON icon is sized 45 by 26 dp, converted to pixels for the screen
                    // density.
                    holder.schoolImage.setLayoutParams(new LinearLayout.LayoutParams(
                            DisplayUtil.dip2px(TravelActivity.this, 45), DisplayUtil
                            .dip2px(TravelActivity.this, 26)));
                } else if ("BPP".equals(course.schoolAbbr)) {
                    holder.schoolName.setText("BPP");
                    // The BPP icon is sized 25 by 30 dp.
                    holder.schoolImage.setLayoutParams(new LinearLayout.LayoutParams(
                            DisplayUtil.dip2px(TravelActivity.this, 25), DisplayUtil
                            .dip2px(TravelActivity.this, 30)));
                    holder.schoolImage.setBackgroundResource(R.drawable.icon_bpp);
                } else {
                    holder.schoolName.setText(course.schoolAbbr);
                    // Resource 0 removes any icon left on a recycled row by an earlier EMLYON or
                    // BPP header.
                    holder.schoolImage.setBackgroundResource(0);
                }
                holder.schoolLayout.setVisibility(View.VISIBLE);
            } else {
                // Hidden with GONE rather than INVISIBLE, so rows inside a group take no header
                // space.
                holder.schoolLayout.setVisibility(View.GONE);
            }
            holder.nameInfo.setText(course.name);
            holder.personInfo.setText(course.targetScope);
            // The same placeholder image shows while the course image loads and when loading
            // fails.
            Glide.with(TravelActivity.this).load(course.detailImage)
                    .asBitmap().centerCrop().placeholder(R.drawable.load_default_img)
                    .error(R.drawable.load_default_img).into(holder.courseImage);
            return convertView;
        }

    }

    private class ViewHolder {
        private ImageView courseImage;
        private ImageView schoolImage;
        private TextView nameInfo;
        private TextView personInfo;
        private TextView schoolName;
        private LinearLayout schoolLayout;
    }

    /**
     * Gson target for the course reply; rt holds the courses of one page.
     */
    public class CourseJson {
        public List<BCCourseInfo> rt;
    }

    /**
     * Used both as the request id passed to getPlacardCourse and as the msg.what that
     * handleMessage matches.
     */
    private final int code1    = 1;
    private       int page     = 1;
    /**
     * A page shorter than this is taken as the last one.
     */
    private int pageSize = 20;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case code1:
                // Setting arg1 to -1 keeps the arg1 == 1 block below from running for this reply.
                msg.arg1 = -1;
                myListView.onRefreshComplete();
                // The reply text in msg.obj is parsed with the inherited gson; a null result or a
                // missing rt ends paging without touching the shown list.
                CourseJson json = gson.fromJson(msg.obj.toString(), CourseJson.class);
                if (json != null && json.rt != null) {
                    // The shown list is rebuilt from the buckets each time, so the new page is
                    // merged into the school order instead of appended.
                    coursesList.clear();
                    if (page == 1) {
                        liList.clear();
                        bppList.clear();
                        otherList.clear();
                    }
                    if (!json.rt.isEmpty()) {
                        for (BCCourseInfo course : json.rt) {
                            if (course != null) {
                                if ("EMLYON".equals(course.schoolAbbr)) {
                                    liList.add(course);
                                } else if ("BPP".equals(course.schoolAbbr)) {
                                    bppList.add(course);
                                } else {
                                    otherList.add(course);
                                }
                            }
                        }
                    }
                    // The fixed order EMLYON, BPP, others keeps each school's rows next to each
                    // other, which the adapter's header check relies on.
                    coursesList.addAll(liList);
                    coursesList.addAll(bppList);
                    coursesList.addAll(otherList);

                    // Example with pageSize 20: a reply of 12 courses marks the list as fully
                    // loaded, and a reply of 20 leaves the footer able to load more.
                    if (json.rt.size() < pageSize) {
                        myListView.onLoadFinal();
                    } else {
                        myListView.onLoadComplete();
                    }
                } else {
                    myListView.onLoadFinal();
                }
                adapter.notifyDataSetChanged();
                break;

        }
        // Runs only for messages other than code1 that carry arg1 == 1. On page 1 it just ends the
        // refresh; on later pages it steps page back by one so the next footer tap asks for the
        // same page again.
        if (msg.arg1 == 1) {
            if (page == 1) {
                myListView.onRefreshComplete();
            } else {
                page--;
                myListView.onLoadComplete();
            }
        }
        return super.handleMessage(msg);
    }
}
