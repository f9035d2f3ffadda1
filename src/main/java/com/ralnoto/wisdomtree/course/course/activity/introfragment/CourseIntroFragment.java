/*
 * Shows a course's introduction page: price, name, introduction text, schedule, teacher, school,
 * student count and teacher avatar. The host calls init first to hand over the list entry, context
 * and a LoadNetInfoInter callback. onCreateView then binds the views, and the first onStart posts
 * one request for the course home info through the thread pool. The reply arrives in
 * handleMessage, which parses the JSON, records the course type in the static typecourse and calls
 * initData. initData fills the views from the reply, falls back to the list entry for missing
 * fields and asks the host to load the cover or start video.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.CourseIntroInfo;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"ValidFragment" ,"SimpleDateFormat"})
public class CourseIntroFragment extends BaseFragment {
    // Static, so every instance shares it and the last parsed reply wins; it holds the reply's
    // course type, or 0 when the reply or its courseInfo is missing.
    public static Integer typecourse;
    // List entry handed in by init; initData reads its price, times, teacher, school and name, so
    // init must run before a reply arrives.
    private MainCourseInfoJson.CourseList courseDet;
    // Starts true and is cleared on the first onStart, so the detail request is sent once per
    // instance even when the fragment is started again.
    private boolean isLoaded = true;
    public CourseDetailInfo.CourseDetail cinfo;
    public CourseIntroInfo info;
    // Created in init from the context and reused for every avatar load in initData.
    private GlideUtils.CropCircleTransformation circleTransformation;
    private LoadNetInfoInter loadNetInfoInter;
    private TextView tvCourseName, tvCreditCourse, tv_course_time, tvCoursePrice, tvStucount;
    private RelativeLayout reCoursePrice;
    private ImageView imgCoursePrice;
    private TextView tvTeacherName, tvSchool, tvCourseIntro;
    private ImageView ivTeacherIcon;
    private String introStr;
    // When true, initData shows fixed schedule, teacher and school texts for two specific course
    // names and stops there.
    private boolean isBanner;

    // Must be called before the fragment is shown, because onStart and initData read courseDet,
    // ctx and loadNetInfoInter without setting them, and the crop transformation needs the
    // context.
    public void init(MainCourseInfoJson.CourseList courseDet, Context ctx, LoadNetInfoInter loadNetInfoInter, boolean isBanner) {
        this.courseDet = courseDet;
        this.ctx = ctx;
        this.loadNetInfoInter = loadNetInfoInter;
        this.isBanner = isBanner;
        circleTransformation = new GlideUtils.CropCircleTransformation(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.course_intro_fragment, null);
        tvCourseName = (TextView) view.findViewById(R.id.tv_course_name);
        tvCreditCourse = (TextView) view.findViewById(R.id.tv_credit_course);
        tv_course_time = (TextView) view.findViewById(R.id.tv_course_time);
        tvCoursePrice = (TextView) view.findViewById(R.id.tv_course_price);
        tvStucount = (TextView) view.findViewById(R.id.tv_stu_count);
        reCoursePrice = (RelativeLayout) view.findViewById(R.id.re_course_price);
        imgCoursePrice = (ImageView) view.findViewById(R.id.view_course_price);
        tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
        tvSchool = (TextView) view.findViewById(R.id.tv_school);
        tvCourseIntro = (TextView) view.findViewById(R.id.tv_course_intro);
        ivTeacherIcon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * 首次可见时加载课程详情
         */
        if (isLoaded) {
            isLoaded = false;
            if (courseDet != null && courseDet.recruitId != null) {
                findPCourseDetail(String.valueOf(courseDet.recruitId));
            }
        }

    }

    // Request URL: the fixed path appended to the IP.HXAPP base address.
    private final String COURSEDETAIL = IP.HXAPP + "/appstudent/student/home/getCourseHomeInfo";

    // Shows the loading dialog and clears the shared parameter map so keys from an earlier request
    // cannot leak in. It then hands the URL, parameters and handler to the thread pool, and the
    // response comes back later as a Message on handleMessage.
    private void findPCourseDetail(String recruitId) {
        dialog.show();
        hashMap.clear();
        hashMap.put("recruitId", recruitId);
        hashMap.put("versionCode", "1");
        ThreadPoolUtils.execute(handler, COURSEDETAIL, hashMap, 1, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Set to -1 so the loadCoursePic("") call below does not fire for a detail reply;
                // only other messages that arrive with arg1 equal to 1 reach it.
                msg.arg1 = -1;
                // The parsed object, its rt and its courseInfo may each be null, so the type falls
                // back to 0 and initData is skipped when rt is missing.
                CourseDetailInfo json = gson.fromJson((String) msg.obj, CourseDetailInfo.class);
                cinfo = json != null ? json.rt : null;
                if (cinfo != null && cinfo.courseInfo != null) {
                    typecourse = cinfo.courseInfo.type;

                } else {
                    typecourse = 0;
                }
                if (cinfo != null) {
                    initData(cinfo);
                }
                break;
        }
        if(msg.arg1 == 1){
            loadNetInfoInter.loadCoursePic("");
        }
        return super.handleMessage(msg);
    }

    @SuppressLint("NewApi")
    private void initData(CourseDetailInfo.CourseDetail cinfo) {
        // The credit label is always hidden and the price row always shown before the price text
        // is chosen.
        tvCreditCourse.setVisibility(View.GONE);
        reCoursePrice.setVisibility(View.VISIBLE);
        //如果免费 不显示￥价格符号 。付费显示￥
        if (cinfo.recruitInfo!=null) {
            if (!PriceUtil.noPrice(courseDet.coursePrice)) {
                tvCoursePrice.setText(courseDet.coursePrice);
                imgCoursePrice.setVisibility(View.VISIBLE);
            } else {
                imgCoursePrice.setVisibility(View.GONE);
                tvCoursePrice.setText("免费");
            }
        } else {
            imgCoursePrice.setVisibility(View.GONE);
            tvCoursePrice.setText("免费");
        }
        // Name, cover picture and introduction are applied only when the reply carries an
        // introduction; otherwise those views keep what the layout set.
        if (cinfo.courseInfo != null && cinfo.courseInfo.introduction != null) {
            tvCourseName.setText(cinfo.courseInfo.name);
            if (cinfo.courseInfo.img != null) {
                loadNetInfoInter.loadCoursePic(cinfo.courseInfo.img);
            }
            if (cinfo.courseInfo.introduction != null) {
                // &nbsp; is replaced with a space before the HTML is turned into text, and &quot;
                // with a double quote afterwards; the added newline leaves an empty line below the
                // text.
                introStr = HtmlView.getTextFromHtml(cinfo.courseInfo.introduction.replace("&nbsp;", " "));
                introStr = introStr.replace("&quot;", "\"");
                tvCourseIntro.setText(introStr + "\n");
            }
        }
        // The host is asked to start playback only when the reply has a video with a storage
        // value.
        if(cinfo.courseVideo!=null && cinfo.courseVideo.storage!=null){
            loadNetInfoInter.autoPlayVideo();
        }
        if(cinfo.recruitInfo!=null){
            loadNetInfoInter.norecruitNotice();
        }
        //横幅中的特定课程使用固定的展示信息
        if (isBanner) {
            if (TextUtils.equals("中国经济新常态", courseDet.courseName)) {
                tv_course_time.setText("随到随学");
                tvTeacherName.setText("陈思远");
                tvSchool.setText("精品微课学院");
                ivTeacherIcon.setImageResource(R.drawable.lyn);
                return;
            } else if (TextUtils.equals("互联网金融", courseDet.courseName)) {
                tv_course_time.setText("03/01-06/15");
                tvTeacherName.setText("周立");
                tvSchool.setText("中国银联");
                ivTeacherIcon.setImageResource(R.drawable.fw);
                return;
            }
        }

        // A recruitType of 1 gets the fixed join-anytime text. When recruit info has neither time,
        // the list entry's millisecond timestamps go through getFormatTimeD; otherwise the recruit
        // info's date strings go through getFormatTime. Without recruit info and with both list
        // times null, the time view is left unchanged.
        if (cinfo.recruitInfo != null) {
            if (cinfo.recruitInfo.recruitType != null && cinfo.recruitInfo.recruitType == 1) {
                tv_course_time.setText("随到随学");
            } else if (cinfo.recruitInfo.courseStartTime == null && cinfo.recruitInfo.courseEndTime == null) {
                tv_course_time.setText("课程时间  " + getFormatTimeD(courseDet.courseSTime, courseDet.courseETime));
            } else {
                tv_course_time.setText("课程时间  " + getFormatTime(cinfo.recruitInfo.courseStartTime, cinfo.recruitInfo.courseEndTime));
            }
        } else {
            if (courseDet.courseSTime != null || courseDet.courseETime != null) {
                tv_course_time.setText("课程时间  " + getFormatTimeD(courseDet.courseSTime, courseDet.courseETime));
            }
        }

        if (cinfo.courseInfo != null && cinfo.courseInfo.userName != null) {
            tvTeacherName.setText(cinfo.courseInfo.userName);
        } else {
            tvTeacherName.setText(courseDet.teacherName);
        }
        // The first speaker's jobstatus fills the school line only when courseOpener is 1, neither
        // the reply nor the list entry has a school, and at least one speaker exists. Otherwise
        // the reply's schoolName is used, then the list entry's school.
        if (cinfo.courseInfo != null && cinfo.courseInfo.courseOpener == 1 && TextUtils.isEmpty(cinfo.courseInfo.schoolName) && TextUtils.isEmpty(courseDet.courseSchool)
                && cinfo.courseInfo.speakerInfos != null && cinfo.courseInfo.speakerInfos.size() > 0) {
            tvSchool.setText(cinfo.courseInfo.speakerInfos.get(0).jobstatus);
        } else if (cinfo.courseInfo != null && cinfo.courseInfo.schoolName != null) {
            tvSchool.setText(cinfo.courseInfo.schoolName);
        } else {
            tvSchool.setText(courseDet.courseSchool);
        }
        // A null or negative count leaves the view untouched; a count of 25 shows as 25 followed
        // by the people suffix.
        if (cinfo.courseInfo != null && cinfo.courseInfo.stuCount != null && cinfo.courseInfo.stuCount >= 0) {
             tvStucount.setText(cinfo.courseInfo.stuCount+"人");
        }

        if (cinfo.courseInfo != null && !TextUtils.isEmpty(cinfo.courseInfo.headPicUrl)) {
            if (!cinfo.courseInfo.headPicUrl.startsWith("http://")) {
                cinfo.courseInfo.headPicUrl = IP.BASE_IMG + cinfo.courseInfo.headPicUrl;
            }
            // Glide loads the avatar as a bitmap cropped to a circle and shows the default head
            // while loading; without a URL the default head goes through the same crop, so both
            // cases look alike.
            Glide.with(ctx)
                    .load(cinfo.courseInfo.headPicUrl)
                    .asBitmap()
                    .transform(circleTransformation)
                    .placeholder(R.drawable.unlogin_head).into(ivTeacherIcon);
        } else {
            Glide.with(ctx)
                    .load(R.drawable.unlogin_head)
                    .asBitmap()
                    .transform(circleTransformation)
                    .into(ivTeacherIcon);
        }

        }

    // Measures the single character at index i at the view's text size and multiplies by the
    // view's horizontal scale. A null view gives 0, and i must lie inside the text, or substring
    // throws.
    public float getCharacterWidth(int i, TextView text) {
      float mWidth=0;
      float mRatio=0;
    if (text==null) {
        mWidth = 0;

    }
    else {
        String str = text.getText().toString();
        String str1 = str.substring(i, i + 1);
        mRatio=getCharacterWidth(str1,text.getTextSize());
        mWidth = mRatio * text.getScaleX();
    }
    return mWidth;
}

    // Returns the average advance per character, not each character's exact width: if "ab"
    // measures 20 pixels at this size, the result is 10. Null or empty text gives 0 before any
    // Paint is created.
    public float getCharacterWidth(String text, float size) {
        if (text == null || "".equals(text))
            return 0;
        float width = 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        float text_width = paint.measureText(text);//得到总体长度
        width = text_width / text.length();//每一个字符的长度
        return width;
    }

    // Created lazily by getFormatTimeD and reused for later calls.
    private SimpleDateFormat sf;

    @SuppressLint("SimpleDateFormat")
    private String getFormatTimeD(String startTime, String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return "随时加入";
        }
        if (sf == null) {
            sf = new SimpleDateFormat("MM/dd");
        }
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(startTime)) {
            try {
                sb.append(sf.format(new Date(Long.valueOf(startTime))));
            } catch (Exception e) {
                sb.append("");
            }
        }
        if (!TextUtils.isEmpty(endTime)) {
            try {
                sb.append(" - " + sf.format(new Date(Long.valueOf(endTime))));
            } catch (Exception e) {
                sb.append(" - ");
            }
        }
        return sb.toString();
    }

    // Takes characters 5 to 9 of each string, which is the MM-dd part of a yyyy-MM-dd value, and
    // swaps the dash for a slash. A string shorter than 10 characters throws inside substring, and
    // that side stays empty in " - ". An empty end returns the join-anytime text.
    private String getFormatTime(String startTime, String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return "随时加入";
        }
        String sTime = "";
        String eTime = "";
        if (!TextUtils.isEmpty(startTime)) {
            try {
                sTime = startTime.substring(5, 10).replace("-", "/");
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(endTime)) {
            try {
                eTime = endTime.substring(5, 10).replace("-", "/");
            } catch (Exception e) {
            }
        }
        return sTime + " - " + eTime;
    }


}
