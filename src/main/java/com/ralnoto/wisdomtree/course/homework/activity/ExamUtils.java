/*
 * Sends a redo request for a student exam. It packs the caller's ids, the description and the
 * current user id into a form map and passes the map to ThreadPoolUtils with the caller's Handler
 * and message code.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.os.Handler;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class ExamUtils {
    private static String urlApplyRedo = IP.HXAPP + "/appstudent/student/exam/appleyRedo";


    /**
     * 申请重做
     */
    public static void applyRedo(Handler handler, String courseTranType, String description, String examId, String recruitId, String studentExamId, int what) {
        {
            HashMap<String, String> hashMap = new HashMap<>();
            // Appending "" turns a null courseTranType into the string "null" instead of leaving
            // the value null.
            hashMap.put("courseTranType", courseTranType + "");
            hashMap.put("description", description);
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("examId", examId);
            hashMap.put("recruitId", recruitId);
            hashMap.put("stuExamId", studentExamId);
            // The same what value is passed in both code positions, so the caller's Handler sees
            // one message code.
            ThreadPoolUtils.execute(handler, urlApplyRedo, hashMap, what, what);
        }
    }
}
