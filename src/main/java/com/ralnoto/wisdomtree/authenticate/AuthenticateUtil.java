/*
 * Builds the request parameters for the student certification screens and hands each request to
 * ThreadPoolUtils.execute, together with the caller's Handler and the caller's `what` code. Every
 * request method first clears the map the caller passes in, so a reused map never carries keys
 * over from an earlier request. The endpoints are fixed URLs on the IP.HXAPP host, except the
 * token URL, which is on IP.USER. getCourseList works on the response side instead: it parses a
 * course list with Gson and keeps only the courses whose exam starts more than one second from
 * now.
 */
package com.ralnoto.wisdomtree.authenticate;

import android.os.Handler;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthenticateUtil {

    private static final String urlCode = IP.HXAPP + "/appstudent/student/Certification/getVerificationCode";

    private static final String urlCheckMyuniStudent = IP.HXAPP + "/appstudent/student/Certification/checkMyuniStudent";

    private static final String urlIsUseableEduWeb = IP.HXAPP + "/appstudent/student/Certification/isUseableEduWeb";

    private static final String urCourseMode = IP.HXAPP + "/appstudent/student/Certification/getCourseModeBySchoolId";

    private static final String urGoAuthenticate = IP.HXAPP + "/appstudent/student/Certification/authentication";

    private static final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";

    private static final String urlUploadInfo = IP.HXAPP + "/appstudent/student/Certification/saveStudentAuthApply";

    private static final String urlCertificate = IP.HXAPP + "/appstudent/student/Certification/isPassCertification";

    private static final String urlCollege = IP.HXAPP + "/appstudent/student/Certification/getColleges";

    private static final String UserInfoUrl = IP.HXAPP + "/appstudent/student/home/getShareAndInnerCourse";


    private static final String tokenUrl = IP.USER + "/zhsuser/restapi/authorize/token";

    /**
     * Takes the user id from AbleApplication rather than from a parameter and sends appType fixed
     * to "1".
     */
    public static void getSignCourse(final Handler handler, HashMap<String, String> params, final int what) {
        params.clear();
        params.put("userId", AbleApplication.userId);
        params.put("appType", "1");
        ThreadPoolUtils.execute(handler, cUrl, params, what, what);
    }

    public static void getVerificationCode(Handler handler, HashMap<String, String> params, String schoolId, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        ThreadPoolUtils.execute(handler, urlCode, params, what, what);
    }

    public static void getCourseMode(Handler handler, HashMap<String, String> params, String schoolId, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        ThreadPoolUtils.execute(handler, urCourseMode, params, what, what);
    }


    /**
     * Sends the same JSON twice, once as plain text in jsonStr and once encrypted by
     * LocalRSAHelper in secretStr, with versionKey "1". collegeId is left out when collegeInfo is
     * null. Any exception from building the JSON or from encrypting it is printed and no request
     * is sent.
     */
    public static void goAuthenticate(Handler handler, HashMap<String, String> params, String schoolId, String studentCode, String studentName, String studentYear, AuthenticateActivity.CollegeInfo collegeInfo, int what) {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", AbleApplication.userId);
            json.put("schoolId", schoolId);
            json.put("code", studentCode);
            json.put("realName", studentName);
            if (collegeInfo != null) {
                json.put("collegeId", collegeInfo.id);
            }
            json.put("enrollmentYear", studentYear);
            params.clear();
            params.put("jsonStr", json.toString());
            params.put("secretStr", LocalRSAHelper.encrypt(json.toString()));
            params.put("versionKey", "1");
            ThreadPoolUtils.execute(handler, urGoAuthenticate, params, what, what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This endpoint takes the name under the key realname, in lower case, while goAuthenticate
     * puts it under realName.
     */
    public static void checkMyuniStudent(Handler handler, HashMap<String, String> params, String schoolId, String studentCode, String studentName, int what) {
        params.clear();
        params.put("realname", studentName);
        params.put("schoolId", schoolId);
        params.put("code", studentCode);
        ThreadPoolUtils.execute(handler, urlCheckMyuniStudent, params, what, what);
    }


    public static void isUseableEduWeb(Handler handler, HashMap<String, String> params, String schoolId, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        ThreadPoolUtils.execute(handler, urlIsUseableEduWeb, params, what, what);
    }


    /**
     * schoolInfo must be non-null because its name and schoolId are read directly. The mobile
     * number is read from the stored user config, not passed in, and the college fields are sent
     * only when collegeInfo is given.
     */
    public static void uploadInfo(Handler handler, HashMap<String, String> params, SchoolActivity.SchoolInfo schoolInfo, String studentCode, String studentName, String studentYear, String imgCardUrl, String imgPersonUrl, AuthenticateActivity.CollegeInfo collegeInfo, int what) {
        params.clear();
        params.put("userId", AbleApplication.userId);
        params.put("name", studentName);
        params.put("code", studentCode);
        params.put("mobile", AbleApplication.config.getUser("phone"));
        params.put("schoolName", schoolInfo.name);
        params.put("schoolId", schoolInfo.schoolId);
        if (collegeInfo != null) {
            params.put("collegeName", collegeInfo.name);
            params.put("collegeId", collegeInfo.id);
        }
        params.put("schoolYear", studentYear);
        params.put("imgCardUrl",  imgCardUrl);
        params.put("imgPersonUrl", imgPersonUrl);
        ThreadPoolUtils.execute(handler, urlUploadInfo, params, what, what);
    }

    /**
     * Sends the uuid and the typed captcha text together with the student code and password in a
     * single form request.
     */
    public static void doCertificate(Handler handler, HashMap<String, String> params, String schoolId, String studentCode, String uuid, String password, String input_captchaText, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        params.put("uuid", uuid);
        params.put("code", studentCode);
        params.put("password", password);
        params.put("captchaText", input_captchaText);
        ThreadPoolUtils.execute(handler, urlCertificate, params, what, what);
    }

    public static void getCollege(Handler handler, HashMap<String, String> params, String schoolId, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        ThreadPoolUtils.execute(handler, urlCollege, params, what, what);
    }
    public static void getUserInfo(Handler handler, HashMap<String, String> params, String schoolId, int what) {
        params.clear();
        params.put("schoolId", schoolId);
        ThreadPoolUtils.execute(handler, UserInfoUrl, params, what, what);
    }

    /**
     * Uses the longer overload of execute with an extra -1000 argument and targets the IP.USER
     * host, unlike every other request here.
     */
    public static void getToken(Handler handler, HashMap<String, String> params, int what) {
        params.clear();
        params.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, tokenUrl, params, what, what, -1000);

    }

    /**
     * Returns null when the response has no rt entries; otherwise it returns a list that can still
     * be empty if no exam is far enough ahead.
     */
    public static ArrayList<RecruitList> getCourseList(Gson gson, String respons) {
        CourseListActivity.DoClassCourseJson dccJson = gson.fromJson(respons, CourseListActivity.DoClassCourseJson.class);
        ArrayList<RecruitList> tList = null;
        if (dccJson.rt != null && dccJson.rt.size() > 0) {
            tList = new ArrayList<RecruitList>();
            for (int i = 0; i < dccJson.rt.size(); i++) {

                // Entries with an empty examStartTime are skipped. An entry whose time cannot be
                // parsed is also skipped, after its stack trace is printed.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!TextUtils.isEmpty(dccJson.rt.get(i).examStartTime)) {
                    try {
                        Date date = df.parse(dccJson.rt.get(i).examStartTime);
                        // Formatting the current time and parsing it back drops the milliseconds,
                        // so the comparison works in whole seconds. For example, at 10:00:00.700
                        // the value of now becomes 10:00:00.000. An exam at 10:00:01 is then
                        // exactly 1000 ms ahead and is dropped, while one at 10:00:02 is kept.
                        String strDate = df.format(new java.util.Date(System.currentTimeMillis()));
                        Date nowdate = df.parse(strDate);
                        if (date.getTime() > nowdate.getTime() && (date.getTime() - nowdate.getTime()) > 1
                                * 1000) {
                            tList.add(dccJson.rt.get((i)));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return tList;
    }
}
