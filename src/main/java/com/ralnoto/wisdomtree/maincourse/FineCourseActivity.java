/*
 * Shows a paged list of recommended courses under the fixed title "精选微课". Refresh and footer
 * clicks call MainCourseUtil.getRecommendCourse with pageSize and page. The reply reaches
 * handleMessage under code1, where it is parsed into CourseJson and merged into coursesList, which
 * CourseFragmentAdapter shares by reference. Each row shows the course picture, name, teacher and
 * a price label that depends on whether the signed-in user has already joined. Tapping a row opens
 * CourseInfoNewActivity, and some results from it close this screen with result 99.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FineCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The same list instance as the adapter's courseDetList; a page 1 reply replaces it and later
     * pages append to it.
     */
    private ArrayList<MainCourseInfoJson.CourseList> coursesList;
    private MyListView myListView;
    private CourseFragmentAdapter adapter;
    private final int code1 = 1;
    private int page = 1;
    private int pageSize = 20;
    private TextView courseTypeName;
    private String courseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_coursetype);
        initDate();
        initView();
    }

    private void initView() {
        myListView = (MyListView) findViewById(R.id.lv_course);
        myListView.setBackgroundResource(R.color.white);
        myListView
                .setonRefreshListener(new MyListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A refresh always restarts at page 1, so its reply clears the old rows.
                        page = 1;
                        MainCourseUtil.getRecommendCourse(handler, hashMap,
                                "" + pageSize, "" + page,
                                code1);
                    }
                });
        myListView
                .setOnFootClickListener(new MyListView.OnFootClickListener() {

                    @Override
                    public void onClick() {
                        // Advanced before the request, so the reply is appended as a following
                        // page.
                        page++;
                        MainCourseUtil.getRecommendCourse(handler, hashMap,
                                "" + pageSize, "" + page,
                                code1);
                    }
                });
        adapter = new CourseFragmentAdapter(this, coursesList);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);

        courseTypeName = (TextView) findViewById(R.id.courseTypeName);
        findViewById(R.id.finishView).setOnClickListener(this);
        courseTypeName.setText("精选微课");
        // Sends the first request after the adapter and listeners are attached.
        myListView.doRefresh();
    }

    private void initDate() {
        coursesList = new ArrayList<MainCourseInfoJson.CourseList>();
        courseType = getIntent().getStringExtra("courseType");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row 0 is not a course, so position 1 maps to coursesList.get(0); positions at or past
        // the list size do nothing.
        if (position != 0 && (position - 1) < coursesList.size()) {
            MainCourseInfoJson.CourseList courseDet = coursesList.get(position - 1);

            Intent it = new Intent();
            it.setClass(this, CourseInfoNewActivity.class);
            it.putExtra("CourseDetInfo", courseDet);
            // reportType is also sent as its own extra, alongside the whole course object.
            it.putExtra("reportType", courseDet.reportType);
            startActivityForResult(it, 101);
        }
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
                // Clearing arg1 means the failure block below never acts on a code1 reply.
                msg.arg1 = -1;
                myListView.onRefreshComplete();
                CourseJson courseJson = gson.fromJson(msg.obj.toString(), CourseJson.class);
                if (courseJson != null && courseJson.rt != null) {
                    if (page == 1) {
                        coursesList.clear();
                    }
                    // Fewer rows than pageSize ends paging: 7 rows with pageSize 20 calls
                    // onLoadFinal, while 20 rows keeps the footer active.
                    if (courseJson.rt.size() < pageSize) {
                        myListView.onLoadFinal();
                    } else {
                        myListView.onLoadComplete();
                    }
                    if (courseJson.rt.size() > 0)
                        coursesList.addAll(courseJson.rt);
                } else {
                    // A missing reply or a missing rt list ends paging and keeps the rows already
                    // shown.
                    myListView.onLoadFinal();
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        // A failed later page moves page back by one so the footer retries the same page; a failed
        // first page only ends the refresh.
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

    /**
     * Binds each course to a row with its picture, name, teacher and price label.
     */
    public class CourseFragmentAdapter extends BaseAdapter {

        private Context ctx;
        private ArrayList<MainCourseInfoJson.CourseList> courseDetList;
        private SimpleDateFormat sf;

        @SuppressLint("SimpleDateFormat")
        public CourseFragmentAdapter(Context ctx,
                                     ArrayList<MainCourseInfoJson.CourseList> courseList) {
            this.ctx = ctx;
            this.courseDetList = courseList;
            // Month/day pattern used by getFormatTime.
            sf = new SimpleDateFormat("MM/dd");
        }

        @Override
        public int getCount() {
            return courseDetList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseDetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_type_course, null);
                holder = new ViewHolder();
                holder.picImg = (ImageView) convertView
                        .findViewById(R.id.picImg);
                holder.courseName = (TextView) convertView
                        .findViewById(R.id.courseName);
                holder.nameTv = (TextView) convertView
                        .findViewById(R.id.nameTv);
                holder.timeTv = (TextView) convertView
                        .findViewById(R.id.timeTv);
                holder.tv_course_type = (TextView) convertView
                        .findViewById(R.id.tv_course_type);
                holder.priceTv = (TextView) convertView
                        .findViewById(R.id.priceTv);
                // Hidden once at inflation; recycled views come from this same adapter, so they
                // stay hidden.
                holder.tv_course_type.setVisibility(View.GONE);
                holder.timeTv.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MainCourseInfoJson.CourseList detInfo = courseDetList.get(position);
            // The row's course object is kept as the tag of the price view.
            holder.priceTv.setTag(detInfo);
            holder.nameTv.setText(detInfo.teacherName);
            // 价格
            if (!TextUtils.isEmpty(AbleApplication.userId) && (null != detInfo.isMy) && detInfo.isMy == 1) {
                // 已加入
                holder.priceTv.setText(Html
                        .fromHtml("<font color=#999999>已加入</font>"));
            } else if (!TextUtils.isEmpty(detInfo.coursePrice)
                    && !detInfo.coursePrice.equals("0")
                    && !detInfo.coursePrice.equals("免费")
                    && !detInfo.coursePrice.equals("0.0")) {
                // Reached when the course is not marked joined (isMy 1) for a signed-in user and
                // coursePrice is non-empty and not "0", "免费" or "0.0"; for example "19.9" shows as
                // "￥ 19.9".
                holder.priceTv.setText(Html
                        .fromHtml("<font color=#000000>￥ " + detInfo.coursePrice
                                + "</font>"));

            } else {
                // An empty price, or one of those free values, shows the green "限时免费" label.
                holder.priceTv.setText(Html
                        .fromHtml("<font color=#59a955>限时免费</font>"));
            }

            holder.courseName.setText(detInfo.courseName);

            // Glide loads coursePicUrl center-cropped and shows the default image while loading
            // and on error.
            Glide.with(ctx).load(detInfo.coursePicUrl).asBitmap().centerCrop().placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img).into(holder.picImg);

            return convertView;
        }

        @SuppressLint("SimpleDateFormat")
        private String getFormatTime(String s, String e) {
            String time = "";
            if (TextUtils.isEmpty(e)) {
                time = "随时加入";
            } else {
                // Creates the formatter again if it is null.
                if (sf == null) {
                    sf = new SimpleDateFormat("MM/dd");
                }
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(s)) {
                    String stime = sf
                            .format(new Date(Long.valueOf(s).longValue()));
                    sb.append(stime);
                }
                sb.append("\n" + "-" + "\n");
                String etime = sf
                        .format(new Date(Long.valueOf(e).longValue()));
                sb.append(etime);
                time = sb.toString();
            }

            return time;
        }

        public class ViewHolder {
            public ImageView picImg;
            public TextView courseName, nameTv, timeTv, priceTv, tv_course_type;
        }
    }
    /**
     * Gson target for the reply; rt holds one page of courses.
     */
    private class  CourseJson{
    	public  ArrayList<MainCourseInfoJson.CourseList> rt;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 99 for request 101, or result 1 or 2 for any request, closes this screen and
        // reports 99 to its caller.
        if ((requestCode == 101 && resultCode == 99)
                || resultCode == 1 || resultCode == 2) {
            setResult(99);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
