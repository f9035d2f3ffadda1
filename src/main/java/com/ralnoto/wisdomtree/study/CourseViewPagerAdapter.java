/*
 * Builds the pages of a course carousel. Each page shows one CourseEntity's image, name, study or
 * exam times, lock state and progress, and its tappable areas go to a single click listener
 * supplied by the caller. instantiateItem inflates a page the first time its position is
 * requested, stores it in viewMap under "key" plus the position, and returns that cached view on
 * later requests, while destroyItem only detaches it from the container. setStudyInfo then writes
 * progress text into the cached page, so it must run after the page has been stored.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseViewPagerAdapter extends PagerAdapter {

    private List<CourseEntity> courseList;
    private Context context;
    /**
     * Page cache keyed by "key" + position, e.g. "key0". Entries are never removed, so a page
     * built once is reused even after it is destroyed, and later changes to its CourseEntity are
     * not redrawn by instantiateItem.
     */
    private Map<String, View> viewMap;
    private View.OnClickListener clickListener;

    public CourseViewPagerAdapter(Context context, List<CourseEntity> courseList,View.OnClickListener clickListener) {
        this.context = context;
        this.courseList = courseList;
        this.clickListener=clickListener;
        if (viewMap != null) {
            viewMap.clear();
        } else {
            viewMap = new HashMap<String, View>();
        }
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final CourseEntity myCourse = courseList.get(position);

        View view = null;
        if (viewMap == null) {
            viewMap = new HashMap<String, View>();
        }
        if (viewMap.get("key" + position) == null) {
            view = View.inflate(context, R.layout.item_course_viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.courseImg);
            TextView courseName = (TextView) view.findViewById(R.id.courseName);
            TextView studyProgress = (TextView) view.findViewById(R.id.studyProgress);
            RelativeLayout courseLock = (RelativeLayout) view.findViewById(R.id.courseLock);
            RelativeLayout courseRe = (RelativeLayout) view.findViewById(R.id.courseRe);
            LinearLayout forumLayout = (LinearLayout) view.findViewById(R.id.forumLayout);
            LinearLayout liveLayout = (LinearLayout) view.findViewById(R.id.liveLayout);
            RelativeLayout live = (RelativeLayout) view.findViewById(R.id.live);
            LinearLayout examLayout = (LinearLayout) view.findViewById(R.id.examLayout);

            TextView goStudy = (TextView) view.findViewById(R.id.goStudy);
            TextView exam_time = (TextView) view.findViewById(R.id.exam_time);
            TextView exam_important = (TextView) view.findViewById(R.id.exam_important);

            TextView studyTime = (TextView) view.findViewById(R.id.studyTime);
            TextView noStudyName = (TextView) view.findViewById(R.id.noStudyName);
            courseName.setText(myCourse.courseName);

            Glide.with(context).load(myCourse.courseImg).asBitmap().centerCrop().placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img).into(imageView);
            // Tagging each clickable area with the course lets the one shared listener tell which
            // course was tapped.
            courseRe.setTag(myCourse);
            forumLayout.setTag(myCourse);
            liveLayout.setTag(myCourse);
            examLayout.setTag(myCourse);
            goStudy.setTag(myCourse);
            // setStudyInfo uses this tag as its lookup key with findViewWithTag, e.g.
            // "3studyProgress" for position 3.
            studyProgress.setTag(position + "studyProgress");

            goStudy.setOnClickListener(clickListener);
            courseRe.setOnClickListener(clickListener);
            forumLayout.setOnClickListener(clickListener);
            liveLayout.setOnClickListener(clickListener);
            examLayout.setOnClickListener(clickListener);


            // courseType is checked against null first, because unboxing a null would throw. Type
            // 2 shows only the study period in the progress line and hides the live and exam
            // areas.
            if (myCourse.courseType != null && myCourse.courseType == 2) {
                studyProgress.setText("学习时间:" + TimeHelper.timeString(myCourse.startTime, myCourse.endTime));
                live.setVisibility(View.GONE);
                exam_time.setVisibility(View.GONE);
                exam_important.setVisibility(View.GONE);
            } else {
                live.setVisibility(View.VISIBLE);
                // The exam line appears only when both exam start and end are non-empty; otherwise
                // both exam views are hidden.
                if (!TextUtils.isEmpty(myCourse.examStartTime) && !TextUtils.isEmpty(myCourse.examEndTime)) {
                    exam_time.setVisibility(View.VISIBLE);
                    exam_important.setVisibility(View.VISIBLE);
                    exam_time.setText("考试时间：" + TimeHelper.timeString(myCourse.examStartTime, myCourse.examEndTime));
                } else {
                    exam_time.setVisibility(View.GONE);
                    exam_important.setVisibility(View.GONE);
                }
            }

            // State 1 shows the lock overlay with the course name and study period. setStudyInfo
            // skips such courses, so their progress text stays the study period.
            if (myCourse.courseState == 1) {
                courseLock.setVisibility(View.VISIBLE);
                noStudyName.setText(myCourse.courseName);
                studyProgress.setText("学习时间:" + TimeHelper.timeString(myCourse.startTime, myCourse.endTime));
                studyTime.setText("学习时间：" + TimeHelper.timeString(myCourse.startTime, myCourse.endTime));
            } else {
                courseLock.setVisibility(View.GONE);
            }

            // The page must be stored before setStudyInfo runs, because that method finds the page
            // through viewMap and does nothing when it is missing.
            viewMap.put("key" + position, view);
            setStudyInfo(position, myCourse);
        } else {
            // A cached page is returned as built, without rebinding its data.
            view = viewMap.get("key" + position);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in viewMap, so the same instance is added back the next time this
        // position is instantiated.
        container.removeView((View) object);
    }

    /**
     * Overwrites the progress text of a cached page, but only for type-1 courses that have
     * onlineProcess set and are not in state 1; it does nothing when the page has not been built.
     * A blank planProgress is replaced with "0%" on the entity itself, so with onlineProcess "45"
     * and no plan, the line shows current progress 45% and standard progress 0%.
     */
    public void setStudyInfo(int position, CourseEntity course) {
        if (null != course) {
            if (null != course.onlineProcess) {
                if (course.courseState == 1) {
                    return;
                } else {
                    View view = viewMap.get("key" + position);
                    if (null != view) {
                        TextView studyProgress = (TextView) view.findViewWithTag(position + "studyProgress");
                        if (null != studyProgress && null != course.courseType) {
                            if (course.courseType == 1) {
                                if (TextUtils.isEmpty(course.planProgress)) {
                                    course.planProgress = "0%";
                                }
                                studyProgress.setText("当前进度" + course.onlineProcess + "%   " + "标准进度" + course.planProgress);
                            }
                        }
                    }
                }
            }
        }
    }
}
