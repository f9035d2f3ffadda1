/*
 * Shows the courses the current user is studying and lets them pick one to request a class change.
 * onCreate builds the list over the courseInfos list, shows the progress dialog and calls
 * getPersonList, which posts the userId with reply code 2. handleMessage parses that reply with
 * Gson into PersonClassInfos, turns each PersonClassInfo into a CourseInfos, and appends it to the
 * same list the adapter holds before refreshing it and the count label. Tapping a row sends the
 * chosen CourseInfos as a Serializable extra to ApplyChangeClassDetailActivity. The file also
 * declares a set of public nested field-holder classes.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.ApplyChangeClassAdapter;
import com.ralnoto.wisdomtree.entity.CourseInfos;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @类名： ApplyChangeClassActivity.java
 * @描述：申请换班界面
 */
public class ApplyChangeClassActivity extends BaseActivity {
    private MyListView listView;
    private TextView curCount;
    /**
     * The adapter is given this exact list instance, so new courses must be added to it rather
     * than assigned as a new list, or the adapter would keep showing the old one.
     */
    private List<CourseInfos> courseInfos = new ArrayList<CourseInfos>();//所有在这个学校在读课程
    private ApplyChangeClassAdapter mAdapter;
    /**
     * Built once when the class loads, by appending the path to IP.ONLINE.
     */
    private static String urlPerson = IP.ONLINE + "/CreateCourse/app/findStudyingPCourseClass";//查看   个人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_more_applychangeclass);
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setText("申请换班");
        curCount = (TextView) findViewById(R.id.course_apply_exchange_classNum);
        listView = (MyListView) findViewById(R.id.xListView);
        // The footer is hidden because getPersonList sends no page number and all courses arrive
        // in one reply.
        listView.setFootVisibility(View.GONE);
        mAdapter = new ApplyChangeClassAdapter(this, courseInfos);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApplyChangeClassActivity.this, ApplyChangeClassDetailActivity.class);
                // The row position is shifted down by one before indexing courseInfos, so position
                // 1 sends the first course and position 3 sends the third.
                intent.putExtra("courseInfo", (Serializable) courseInfos.get(position - 1));
                startActivity(intent);
            }
        });
        // Shown before the request; handleMessage case 2 dismisses it before any parsing, so it
        // also closes when the reply cannot be parsed.
        pd.show();
        getPersonList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService onResume and onPause are called as a pair so that page-visit statistics are
        // recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 个人
     */
    private void getPersonList() {
        // hashMap is shared by every request in the activity, so it is cleared first so that no
        // keys from an earlier request are sent.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        // The trailing 2 is the reply code that handleMessage matches in its case 2.
        ThreadPoolUtils.execute(handler, urlPerson, hashMap, 2);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Dismissed first so that none of the early breaks below leave the dialog on
                // screen.
                pd.dismiss();
                PersonClassInfos pcis;
                try {
                    // Malformed JSON throws JsonSyntaxException, which is caught; the list then
                    // stays as it was and the label is not updated.
                    pcis = gson.fromJson(msg.obj.toString(), new TypeToken<PersonClassInfos>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    break;
                }
                // A null result, for example from an empty body, or a reply without an rt array,
                // adds nothing.
                if (pcis == null || pcis.rt == null) {
                    break;
                }
                for (PersonClassInfo pci : pcis.rt) {
                    CourseInfos course = new CourseInfos();
                    // Integer ids become strings, so courseId 42 gives "42". An int field that is
                    // absent from the JSON stays 0 under Gson and becomes "0".
                    course.courseId = pci.courseId + "";
                    course.courseName = pci.courseName;
                    course.classId = pci.classId + "";
                    course.className = pci.className;
                    course.recruitId = pci.recruitId + "";
                    course.courseImg = pci.img;
                    course.courseType = pci.courseSource + "";
                    course.linkCourseId = pci.myuniCourseId + "";
                    course.linkClassId = pci.myuniClassId;
                    // linkId comes from myuniRecruId; a value of "0" makes the detail screen
                    // submit the local-class form of the request, and any positive value selects
                    // the linked form.
                    course.linkId = pci.myuniRecruId + "";
                    course.type = "1";
                    courseInfos.add(course);
                }
                mAdapter.notifyDataSetChanged();
                // Counts every entry in the list, so three courses give "已加入3个正在运行的班级".
                curCount.setText("已加入" + courseInfos.size() + "个正在运行的班级");
                break;
        }


        // Every message, including case 2, is passed on to the base class handler.
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the whole reply; only rt is read, and its entries are mapped one by one in
     * handleMessage.
     */
    public class PersonClassInfos {
        public String msg;
        public String status;
        public ArrayList<PersonClassInfo> rt;
    }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：个人课程列表
     */
    public class  PersonClassInfo{
         /**
          * Of these fields, handleMessage reads courseId, courseName, classId, className,
          * recruitId, img, courseSource and the three myuni fields.
          */
         public  String     createTime;
       public String          img;
         public  int       isFree;
         public  String     updateTime;
         public  String          courseTypeName;
         public  int     recruitFor;
        public   ArrayList<ChapterWebApp1>       chapterWebApps;
         public  String     teacherName;
        public   String          schoolName;
         public  String          recruitName;
         public  int     price;
        public   String          courseName;
         public  int     classId;
      public  String          className;
         public  int     courseSource;
         public  int     recruitId;
         public  String         examScore;
         public  int     isJumpChapter;
         public   int      courseId;
         public  int     myuniCourseId;
        public  int     myuniRecruId;
         public  String         myuniClassId;
    }

   public class ChapterWebApp1{

   }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：班级轮播广告
     */
    public class CourseManagementAppDto{

    }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：正在运行的课程
     */
    public class CourseManage{
        public String courseManageId;
        public   String      beginDate;
        public   String      courseName;
        public   String      endDate;
        public  String     className;
        public   int     score;
        public   int     credit;
        public   String   schoolName;
        public   String      teacheName;
        public   String       hour;
        public   String      typeName;
      public   String      courseId;
        public  int     teachMode;
    }

    public class CourseLearned {

    }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：课程信息
     */
    public class CourseSimple{

    }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：课程信息
     */
    public class Course{

    }

    /**
     * @类名： ApplyChangeClassActivity.java
     * @描述：换班
     */
    public class ChangeCourseClass{
      public   String courseId;
        public  String         img;
        public  String         name;
      public   String         courseClassId;
        public  String         courseClassName;
        public  String         courseSource;
    }

    public class OnlineCourseApp{

    }

    public class OpenCoursePlanAppDto{


    }

    public class OpenCoursePlan{

    }

    public class CourseListOfPlan{

    }

    public class CourseLearning{
        public  ChangeCourseClass courseClass;
    }

    /**
     * Flat holder that combines paging counts, class and course identifiers, status text and
     * several nested lists of the other holder classes.
     */
    public class  SchoolClassInfos{
        public  int   pageCount;
        public   String courseManageId;
          public ArrayList<CourseManagementAppDto> courseManagementAppDtoList;
         public  String courseId;
        public  String    courseType;
          public    ArrayList<CourseSimple>      courseSimpleList;
        public   int     result;
        public  String oldCourseClassId;
       public   String   destClassId;
        public   String   shareCourseRecutitId;
        public   String    originalId;
        public   String        sourClassId;
        public   String    status;
          public  String msg;
         public   String     state;
               public   ArrayList<OnlineCourseApp>      onlineCourseAppList;
         public   String        planCourseTypeId;
         public    OpenCoursePlanAppDto      openCoursePlanAppDto;
          public   ArrayList<OpenCoursePlan>      openCoursePlanList;
         public   String        openCoursePlanId;
          public   ArrayList<CourseListOfPlan>      courseListOfPlan;
         public   String    reason;
         public   ArrayList<CourseLearning>      courseLearningList;
        public    ArrayList<CourseLearned>      courseLearnedList;
        public    String schoolId;
        public    CourseManage      courseManage;
        public    String newCourseClassId;
          public  int    totalCount;
        public ArrayList<Course> courseList;
        public ArrayList<ChangeCourseClass>courseClassList;
        public String typeId;
        public String planId;
        public String course;
        public String courseClass;
        public int userId;
        public String     courseClassId;
    }
}
