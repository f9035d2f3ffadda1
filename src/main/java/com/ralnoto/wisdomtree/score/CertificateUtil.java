/*
 * Builds the query for three certificate requests and hands it to ThreadPoolUtils.execute with the
 * caller's Handler. Each method empties the caller's map before putting in userId and recruitId,
 * so anything already in that map is lost. The caller's `what` code goes in both code arguments,
 * and the caller's handler uses that code to tell the replies apart.
 */
package com.ralnoto.wisdomtree.score;

import android.os.Handler;

import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

/*
*
 * 获取证书图片工具类
 *
 *
*/
public class CertificateUtil {

    //获取证书图片
    private static final String urlCertify = IP.ONLINE + "/onlineSchool/app/getCertifyImg";

    //校验是否有证书图片
    private static final String urlIsHaveCertify = IP.HXAPP + "/appstudent/student/StuResultManage/getIfHasCertifyImg";

    //获取证书订单详情
    private static final String urlOrderDetail = IP.HXAPP + "/appstudent/student/StuResultManage/findCertificateOrderDetail";

    /**
     * 获取证书图片
     */
    public static void getCertify(Handler handler, HashMap<String, String> hashMap, String recruitId, String userId, int what) {
        hashMap.clear();
        hashMap.put("userId", userId);
        hashMap.put("recruitId", recruitId);
        // The same caller-chosen code fills both code arguments. If a screen shares one handler
        // across several requests, it must pass a different `what` to each one.
        ThreadPoolUtils.execute(handler, urlCertify, hashMap, what, what);
    }

    /**
     * 校验是否有证书图片
     */
    public static void getIsHaveCertify(Handler handler, HashMap<String, String> hashMap, String recruitId, String userId, int what) {
        hashMap.clear();
        hashMap.put("userId", userId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, urlIsHaveCertify, hashMap, what, what);
    }


    /**
     *  获取证书订单详情
     * */
    public static void getOrderDetail(Handler handler, HashMap<String, String> hashMap, String recruitId, String userId, int what) {
        hashMap.clear();
        hashMap.put("userId", userId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, urlOrderDetail, hashMap, what, what);
    }
}
