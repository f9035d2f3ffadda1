/*
 * Sends files to two upload endpoints built from IP.APPSTUDENT, attaching the user id and account
 * taken from AbleApplication. Each method fills a fresh parameter map. It then hands the URL,
 * handler, parameters, files, a form field name and the caller's what and type to an
 * UploadFileThread run through ThreadPoolUtils.execute.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.os.Handler;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.network.UploadFileThread;

import java.io.File;
import java.util.HashMap;

public class UpLoadUtils {

    public static final String upFile = IP.APPSTUDENT + "/appstudent/appserver/upload/addAttachment";
    public static final String upImg = IP.APPSTUDENT + "/appstudent/appserver/upload/imgUpload";

    /**
     * 上传附件
     */
    public static void upLoadFile(Context ctx, Handler handler, HashMap<String, File> files, int what, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        // 上传文件要的参数
        params.put("userId", AbleApplication.userId);
        params.put("userName", AbleApplication.config.getUser("account"));
        params.put("send2Audit", "true");
        params.put("comeFromType", "file");
        params.put("appName", "app");


        // Attachments go to upFile under the field name attachment, with send2Audit set to true.
        ThreadPoolUtils.execute(new UploadFileThread(upFile, handler, params,
                files, "attachment", what, type));
    }

    /**
     * 上传头像图片
     */
    public static void upLoadHeader(Context ctx, Handler handler, HashMap<String, File> files, int what, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        // 上传文件要的参数
        params.put("userId", AbleApplication.userId);
        params.put("userName", AbleApplication.config.getUser("account"));
        params.put("comeFromType", "file");
        params.put("approved", "true");
        params.put("modelName", "content");
        params.put("uploadType", "2");
        params.put("smallImgSize", "50:50");
        params.put("bigImgSize", "170:170");
        params.put("middleImgSize", "80:80");
        params.put("waterTxt", "智慧树平台");
        params.put("appName", "app");
        // Header images go to upImg under imgFile, with extra entries for three size pairs, an
        // uploadType and a watermark text, all sent as strings.
        ThreadPoolUtils.execute(new UploadFileThread(upImg, handler, params,
                files, "imgFile", what, type));
    }

}
