/*
 * Derives a course's study state from its start and end time strings and stores it in courseState:
 * 1 means not started, 2 in progress and 3 ended. Both handleStudyState overloads read differently
 * named fields but share getStudyState and one lazily created formatter.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.text.TextUtils;

import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.MyCourse;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CourseStatusUtil {

    private static SimpleDateFormat format = null;

    public static void handleStudyState(MainCourseInfoJson.CourseList course, long currentTime) {
        course.courseState = getStudyState(course.startTime, course.endTime, currentTime);
    }

    public static void handleStudyState(MyCourse course, long currentTime) {
        course.courseState = getStudyState(course.courseStartTime, course.courseEndTime, currentTime);
    }

    /**
     * The result is 2 only when both times parse and currentTime lies between them. An end already
     * passed gives 3 even when the start failed to parse. An empty start or end, a future start,
     * or a parse failure without a past end gives 1.
     */
    private static int getStudyState(String startTime, String endTime, long currentTime) {
            boolean trueTime = true;
            initFormat();
        if (!TextUtils.isEmpty(startTime)) {

            try {
                // 课程开始时间
                long courseStartTime = format.parse(startTime).getTime();
                // 当前时间是否在课程开课时间之前
                if (currentTime < courseStartTime) {
                    // 课程未开课
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                //format 解析数据时出错
                trueTime = false;
            }

            if (!TextUtils.isEmpty(endTime)) {
                // 课程结束时间
                try {
                    long courseEndTime = format.parse(endTime).getTime();
                    // 当前时间是否在课程结束时间之后
                    if (currentTime > courseEndTime) {
                        // 课程已结束
                        return 3;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    trueTime = false;
                }
                if (trueTime) {
                    // 课程学习中
                    return 2;
                } else {
                    // 课程未开课
                    return 1;
                }
            } else {
                // 课程未开课
                return 1;
            }
        } else {
            // 课程未开课
            return 1;
        }

    }

    private static void initFormat() {
        if (format == null) {
            // The kk pattern reads hours as 1 to 24, and the fixed Locale keeps parsing
            // independent of the device language.
            format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
        }
    }
}
