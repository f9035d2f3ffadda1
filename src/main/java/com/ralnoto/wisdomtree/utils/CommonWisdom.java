/*
 * Helpers around the user's course list kept in AbleApplication.ciList. They turn a course-list
 * response into a list, find one course in that shared list, and open a course's directory screen
 * unless the course hasn't started.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程（AbleApplication.ciList）的通用方法
 */
public class CommonWisdom {

    /**
     * 我的课程接口返回的课程列表，没有时为空列表
     */
    public static List<MyCourse> getList(MyFragment.CourseListResponse response) {
        // A new list is built, so callers get an empty list they can modify instead of null when
        // the response or its rt is missing.
        List<MyCourse> list = new ArrayList<MyCourse>();
        if (response != null && response.rt != null)
            list.addAll(response.rt);
        return list;
    }

    /**
     * 在我的课程中按课程id（recruitId不为空时也比对招生id）查找，不是我的课程时为null
     */
    public static MyCourse isMyCourse(String courseId, String recruitId) {
        if (AbleApplication.ciList == null || TextUtils.isEmpty(courseId))
            return null;
        for (MyCourse mc : AbleApplication.ciList) {
            // A null recruitId matches any recruit of that course, and the first match in list
            // order wins.
            if (courseId.equals(mc.courseId) && (recruitId == null || recruitId.equals(mc.recruitId)))
                return mc;
        }
        return null;
    }

    /**
     * 进入我的课程的目录；it为空时新建
     */
    public static void toActivity(Fragment fragment, Intent it, MyCourse mc) {
        // A course in state 1 only shows a toast and opens nothing.
        if (mc.courseState == 1) {
            Toast.makeText(fragment.getActivity(), "请等待课程开课！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (it == null)
            it = new Intent();
        // Reusing the caller's intent keeps any extras it already carries. Only its target class
        // and the MyCourse extra are set here.
        it.setClass(fragment.getActivity(), CourseDirectoryNewActivity.class);
        it.putExtra("MyCourse", mc);
        fragment.startActivity(it);
    }
}
