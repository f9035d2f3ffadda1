/*
 * Shows the signed-in user's ended courses in a paged, pull-to-refresh list and opens certificate
 * screens for courses that have one. Network replies come back through handleMessage, keyed by
 * request code: code1 carries a page of courses, code2 the certificate URL, and code3 the order
 * details. A certificate tap chains the code2 and code3 requests before goNext picks the target
 * screen, and isClick blocks a second tap until the chain ends or fails. Tapping any other row
 * opens the course directory with that course's state set to 3.
 */
package com.ralnoto.wisdomtree.study;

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
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.score.CertificateUtil;
import com.ralnoto.wisdomtree.study.model.OrderInfoBean;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

//已结束课程列表
public class EndCourseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView;
    private MyListView mListView;
    /**
     * getCourseList sends its paged request with type 2 to this endpoint.
     */
    private final String urlCourseList = IP.HXAPP + "/appstudent/student/home/getOwnCourses";
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;

    private LinearLayout noCourseLayout;

    private List<CourseEntity> courseList;
    /**
     * page is reset to 1 by pull-to-refresh, raised by the footer, and rolled back by one when a
     * message arrives with arg1 1.
     */
    private int page = 1;
    /**
     * A reply with exactly pageSize items means more may follow; a shorter reply ends paging.
     */
    private int pageSize = 20;
    private EndCourseAdapter adapter;
    private View.OnClickListener listener;
    /**
     * Set while a certificate lookup is in flight, so repeated taps on courseInfo are ignored.
     */
    private boolean isClick;
    private String certifyUrl;
    private long clickTime;
    private CourseEntity myCourse;
    private OrderInfoBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_course);
        // intDate must run first, because intView hands adapter to the list and adapter would
        // otherwise still be null.
        intDate();
        intView();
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

    private void intView() {
        // Adapter rows register this field, so their courseInfo taps reach this activity's
        // onClick.
        listener = this;
        backImageView = (ImageView) findViewById(R.id.backbtn);
        backImageView.setOnClickListener(this);
        mListView = (MyListView) findViewById(R.id.courseListView);
        noCourseLayout = (LinearLayout) findViewById(R.id.noCourseLayout);

        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getCourseList();
            }
        });

        mListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                page++;
                getCourseList();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and rows are offset by one, so position 1 maps to
                // courseList index 0; a position past the end of the list also returns.
                if (position == 0 || courseList == null || courseList.size() == 0 || courseList.size() <= position - 1) {
                    return;
                }
                CourseEntity myCourse = courseList.get(position - 1);
                Intent intent = new Intent(EndCourseActivity.this, CourseDirectoryVideoActivityNew.class);
                // This changes the entry held in courseList itself before it is put into the
                // intent.
                myCourse.courseState = 3;
                intent.putExtra("studyCourse", myCourse);
                startActivity(intent);
            }
        });


        mListView.setAdapter(adapter);
        mListView.doRefresh();
    }

    private void intDate() {
        courseList = new ArrayList<CourseEntity>();

        adapter = new EndCourseAdapter();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backbtn) {
            finish();
        } else if (v.getId() == R.id.courseInfo) {
            // Ignores the tap while an earlier certificate chain is still running.
            if (isClick) return;
            myCourse = (CourseEntity) v.getTag();
            if (myCourse != null) {
                if (!isFinishing()) {
                    pd.show();
                }
                isClick = true;
                // The reply returns as code2, and the follow-up order request there still reads
                // myCourse.
                CertificateUtil.getCertify(handler, hashMap, myCourse.recruitId, AbleApplication.userId, code2);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {
            // Setting arg1 to -1 stops the shared arg1 checks after these branches from also
            // acting on this reply.
            msg.arg1 = -1;
            mListView.onRefreshComplete();

            StudyFragment.CourseResponse json = gson.fromJson(msg.obj.toString(), StudyFragment.CourseResponse.class);
            if (json != null && json.rt != null && json.rt != null) {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    courseList.clear();
                }
                courseList.addAll(json.rt);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With pageSize 20, a reply of 20 rows keeps the footer able to load more, while 7
                // rows calls onLoadFinal.
                if (json.rt.size() == pageSize) {
                    mListView.onLoadComplete();
                } else {
                    mListView.onLoadFinal();
                }

            } else {
                mListView.onLoadFinal();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The empty-state layout tracks whether any course is loaded after the reply is
            // merged.
            if (courseList.size() == 0) {
                noCourseLayout.setVisibility(View.VISIBLE);
            } else {
                noCourseLayout.setVisibility(View.GONE);
            }
        } else if (msg.what == code2) {
            msg.arg1 = -1;
            CertifyResponse certifyResponse = gson.fromJson(msg.obj.toString(), CertifyResponse.class);
            if (certifyResponse != null) {
                if (!TextUtils.isEmpty(certifyResponse.rt)) {
                    certifyUrl = certifyResponse.rt;
                    // The certificate URL is kept for goNext and the order lookup follows as
                    // code3. Returning false here skips the base handler for this message.
                    CertificateUtil.getOrderDetail(handler, hashMap, myCourse.recruitId, AbleApplication.userId, code3);
                    return false;
                } else {
                    // An empty rt ends the chain and frees isClick for another tap.
                    showToast("证书获取失败");
                    isClick = false;
                }
            }
        } else if (msg.what == code3) {
            msg.arg1 = -1;
            OrderResponse orderResponse = gson.fromJson(msg.obj.toString(), OrderResponse.class);
            if (orderResponse != null) {
                if (orderResponse.rt != null) {
                    // orderInfo keeps its earlier value when rt is null, and goNext runs either
                    // way.
                    orderInfo = orderResponse.rt;
                }
            }
            isClick = false;
            goNext();
        }

        // For a message with arg1 1, any page past the first is rolled back by one so the footer
        // asks for the same page again, and the empty view is updated.
        if (msg.arg1 == 1) {
            mListView.onRefreshComplete();
            if (page != 1) {
                --page;
                mListView.onLoadComplete();
            }
            if (courseList.size() == 0) {
                noCourseLayout.setVisibility(View.VISIBLE);
            } else {
                noCourseLayout.setVisibility(View.GONE);
            }
        } else if (msg.arg1 == 2) {
            // Frees the certificate tap guard for messages with arg1 2.
            isClick = false;
        } else if (msg.arg1 == code2) {
            isClick = false;
        }
        return super.handleMessage(msg);
    }

    private void getCourseList() {
        if (AbleApplication.userId != null) {
            // hashMap is cleared first so entries from an earlier request sent with the same map
            // are not sent again.
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("type", "2");
            hashMap.put("pageSize", "" + pageSize);
            hashMap.put("page", "" + page);
            hashMap.put("isNewApp", "1");
            // The reply is handled as code1 in handleMessage.
            ThreadPoolUtils.execute(handler, urlCourseList, hashMap, code1, 1);
        }
    }

    /**
     * Passes the certificate URL, course ids and any order details on. ORDER_STATUS "9" or "10"
     * opens AlreadyBuyActivity; "1", any other status, or no order at all opens
     * TestCertificateActivity, all with request code 200.
     */
    private void goNext() {
        Intent intent = new Intent();
        intent.putExtra("certifyUrl", certifyUrl);
        intent.putExtra("recruitId", myCourse.recruitId);
        intent.putExtra("courseId", myCourse.courseId);
        intent.putExtra("courseName", myCourse.courseName);
        if (orderInfo != null) {
            intent.putExtra("stuName", orderInfo.STUNAME);
            intent.putExtra("stuPhone", orderInfo.PHONEON);
            intent.putExtra("stuAddress", orderInfo.ADDRESS);
            intent.putExtra("order_no", orderInfo.ORDER_NO);
            intent.putExtra("courierName", orderInfo.SERVICE_NAME);
            intent.putExtra("courierNum", orderInfo.SERVICE_NO);
            if ("1".equals(orderInfo.ORDER_STATUS)) {
                intent.setClass(this, TestCertificateActivity.class);
            } else if ("9".equals(orderInfo.ORDER_STATUS) || "10".equals(orderInfo.ORDER_STATUS)) {
                intent.setClass(this, AlreadyBuyActivity.class);
            } else {
                intent.setClass(EndCourseActivity.this, TestCertificateActivity.class);
            }
        } else {
            intent.setClass(this, TestCertificateActivity.class);
        }
        startActivityForResult(intent, 200);
    }

    private class EndCourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the convertView tag, so child lookups
         * happen only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holer = null;
            if (convertView == null) {
                convertView = View.inflate(EndCourseActivity.this, R.layout.item_end_course, null);
                holer = new ViewHolder();
                holer.courseImg = (ImageView) convertView.findViewById(R.id.courseImg);
                holer.courseName = (TextView) convertView.findViewById(R.id.courseName);
                holer.courseScore = (TextView) convertView.findViewById(R.id.courseScore);
                holer.look_certificate = (ImageView) convertView.findViewById(R.id.look_certificate);
                holer.courseInfo = (LinearLayout) convertView.findViewById(R.id.courseInfo);

                convertView.setTag(holer);
            } else {
                holer = (ViewHolder) convertView.getTag();
            }
            CourseEntity myCourse = courseList.get(position);

            Glide.with(EndCourseActivity.this).load(myCourse.courseImg).asBitmap().centerCrop().placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img).into(holer.courseImg);
            holer.courseName.setText(myCourse.courseName);
            // Only isHasCert "1" makes courseInfo tappable and shows the certificate icon; the tag
            // tells onClick which course was tapped.
            if ("1".equals(myCourse.isHasCert)) {
                holer.courseInfo.setTag(myCourse);
                holer.courseInfo.setOnClickListener(listener);
                holer.look_certificate.setVisibility(View.VISIBLE);
            } else {
                holer.courseInfo.setClickable(false);
                holer.look_certificate.setVisibility(View.GONE);
            }
            // A score of 85.0 prints as "85.0", so the trailing ".0" is cut to show "85", while
            // 85.5 is shown unchanged.
            if ((myCourse.totalScore + "").endsWith(".0")) {
                holer.courseScore.setText((myCourse.totalScore + "").substring(0, (myCourse.totalScore + "").length() - 2));
            } else {
                holer.courseScore.setText(myCourse.totalScore + "");
            }

            return convertView;
        }

    }

    private class ViewHolder {
        public ImageView courseImg;
        private LinearLayout courseInfo;
        private TextView courseName;
        private TextView courseScore;
        private ImageView look_certificate;
    }

    /**
     * Gson target for the code2 reply, where rt holds the certificate URL.
     */
    public class CertifyResponse {
        public String rt;
    }

    /**
     * Gson target for the code3 reply, where rt holds the order details.
     */
    public class OrderResponse {
        public OrderInfoBean rt;
    }

}
