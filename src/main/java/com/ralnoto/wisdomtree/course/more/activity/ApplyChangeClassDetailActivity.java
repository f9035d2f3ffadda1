/*
 * Lists the other classes of a chosen course and submits a request to move into one of them. init
 * reads the CourseInfos extra and sets up the list; getClassList then asks for the classes of its
 * recruitId with reply code 2. handleMessage keeps every class except the current one. The adapter
 * reports taps through applyListener, which either opens class details or records the selection in
 * cci. The title's right button checks the selection and the reason before doEduHandlingForNet
 * posts the request with code 1, and that reply closes the screen.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.ApplyChangeClassDetailAdapter;
import com.ralnoto.wisdomtree.entity.ChangeClassInfo;
import com.ralnoto.wisdomtree.entity.CourseInfos;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * @类名： ApplyChangeClassDetailActivity.java
 * @描述：申请换班详情
 */
public class ApplyChangeClassDetailActivity extends BaseActivity implements View.OnClickListener, ApplyChangeClassDetailAdapter.ApplyListener {
    private ListView listView;
    private TextView curCount;
    private EditText editText;
    private CourseInfos ci;//当前课程
    /**
     * Stays null until the adapter reports a selection; onClick refuses to submit while it is
     * null.
     */
    private ChangeClassInfo cci;//点击选择的班级
    private ArrayList<ChangeClassInfo> ccis;//所有班级
    private ApplyChangeClassDetailAdapter mAdapter;
    public static String urlClassList = IP.ONLINE + "/CreateCourse/app/findPcourseClassList";//查询班级
    public static String doEduHandlingForNet = IP.ONLINE + "/onlineSchool/app/doEduHandlingForNet";//提交换班
    /**
     * Filled from the edit text only when the submit button is pressed, just before it is sent as
     * reson.
     */
    private String reason="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_more_applychangeclass_detail);
        init();
        pd.show();
        getClassList();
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
        // The extra must be present, because ci.courseName is read a few lines below.
        ci = (CourseInfos) getIntent().getSerializableExtra("courseInfo");
        ccis = new ArrayList<ChangeClassInfo>();
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setText("申请换班详情");
        title.setText2(ci.courseName);
        // Clicks on this button go to onClick, which matches them by R.id.rightBtn1.
        title.setRightBtn1(R.drawable.vote_uncheck, this);
        curCount = (TextView) findViewById(R.id.course_apply_exchange_classDetailNum);
        editText = (EditText) findViewById(R.id.course_apply_exchange_class_detailEditText);
        listView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ApplyChangeClassDetailAdapter(this, ccis);
        mAdapter.setListener(this);
        listView.setAdapter(mAdapter);

    }

    /**
     * 查询班级
     */
    private void getClassList() {
        // Clears the map shared with doEduHandlingForNet so that no keys from a previous
        // submission are sent.
        hashMap.clear();
        hashMap.put("recruitId", ci.recruitId);
        ThreadPoolUtils.execute(handler, urlClassList, hashMap, 2);
    }

    /**
     * 提交换班
     */
    private void doEduHandlingForNet() {
        hashMap.clear();
        // Chooses the form of the request from linkId. "0" gives typeId 5 and type 1, targeting
        // the selected class cci.id with the local ids. "15" gives typeId 3 and type 2, targeting
        // linkId with the linked ids, and in that form the selected class is not read.
        if (Integer.parseInt(ci.linkId) <= 0) {
            hashMap.put("targetId", cci.id + "");//目标班级id
            hashMap.put("typeId", "5");
            hashMap.put("type", "1");
            hashMap.put("classid", ci.classId);//本地id
            hashMap.put("recrid", ci.recruitId);//本地招生
            hashMap.put("courseId", ci.courseId);//本地课程id
            hashMap.put("tagerName", cci.name);//所选班级名
        } else {
            hashMap.put("targetId", ci.linkId);
            hashMap.put("typeId", "3");
            hashMap.put("type", "2");
            hashMap.put("classid", ci.linkClassId);
            hashMap.put("linkId", ci.recruitId);//本地招生
            hashMap.put("recrid", ci.linkId);//修课id
            hashMap.put("courseId", ci.linkCourseId);//修课课程id
            hashMap.put("tagerName", ci.className);
        }
        // Sent in both forms, together with the three keys after it.
        hashMap.put("linkCourseId", ci.courseId);
        hashMap.put("reson", reason);//调整原因
        hashMap.put("courseType", ci.courseType);
        hashMap.put("userId", AbleApplication.userId);
        // Reply code 1 routes the reply to handleMessage case 1.
        ThreadPoolUtils.execute(handler, doEduHandlingForNet, hashMap, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn1:
                // Checks the selection first and then the reason; only when both pass is the
                // dialog shown and the request sent.
                if (cci == null) {
                    showToast("请选择班级");
                } else {
                    reason = editText.getText().toString();
                    if (TextUtils.isEmpty(reason)) {
                        showToast("请填写换班原因");
                    } else {
                        pd.show();
                        doEduHandlingForNet();
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                // Shows the success toast and closes the screen without reading the reply body.
                showToast("换班申请成功");
                finish();
                break;
            case 2:
                pd.dismiss();
                ClassData cd = gson.fromJson(msg.obj.toString(), new TypeToken<ClassData>() {
                }.getType());
                // The loop variable shadows the cci field, so listing classes never changes the
                // selection. With current classId "7" and returned ids 5, 7 and 9, only 5 and 9
                // are added.
                for (ChangeClassInfo cci : cd.rt) {
                    if (Integer.parseInt(ci.classId) != cci.id)
                        ccis.add(cci);
                }
                mAdapter.notifyDataSetChanged();
                // Shows how many classes remain after the current one is left out.
                curCount.setText("有 " + ccis.size() + "个班级可以更换，请选择");
                break;
        }


        return super.handleMessage(msg);
    }

    /**
     * Gson target for the class list reply; only rt is read.
     */
    public class ClassData {
        public String status;
        public String msg;
        public ArrayList<ChangeClassInfo> rt;
    }

    @Override
    public void applyListener(boolean isDetail, ChangeClassInfo cci) {
        // true opens the details of the tapped class with request code 0, and false stores it as
        // the class to submit.
        if (isDetail) {
            Intent intent = new Intent(this, ApplyChangeClassDetailInfoActivity.class);
            intent.putExtra("courseInfo", cci);
            startActivityForResult(intent, 0);
        } else {
            this.cci = cci;
        }
    }
}
