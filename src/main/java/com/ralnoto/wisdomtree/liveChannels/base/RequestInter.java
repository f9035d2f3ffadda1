package com.ralnoto.wisdomtree.liveChannels.base;

import com.ralnoto.wisdomtree.network.IP;

/**
 * Request URLs, each built by appending a path to IP.HXAPP, plus a run of int codes. tree and
 * treeChild hold the same URL, so either one reaches the same endpoint.
 */
public interface RequestInter {
    /**
     * 轮播图
     */
    String banner = IP.HXAPP + "/appstudent/student/live/findLiveBanner";
    /**
     * 直播数量
     */
    String liveCount = IP.HXAPP + "/appstudent/student/live/liveCounts";
    /**
     * 回播
     */
    String backLive = IP.HXAPP + "/appstudent/student/live/findNewLiveBackList";
    /**
     * 回播 直播热荐
     */
    String hot = IP.HXAPP + "/appstudent/student/live/hotRecommendList";
    /**
     * 树人学堂 标题栏
     */
    String treeImage = IP.HXAPP + "/appstudent/student/live/treeSalon";
    /**
     * 树人学堂 侧边栏
     */
    String tree = IP.HXAPP + "/appstudent/student/live/treeSalonChannel";
    /**
     * 树人学堂 内容
     */
    String treeChild = IP.HXAPP + "/appstudent/student/live/treeSalonChannel";
    /**
     * 直播
     */
    String live = IP.HXAPP + "/appstudent/student/live/findLiveList";
    /**
     * 预约直播
     */
    String pre = IP.HXAPP + "/appstudent/student/live/reservationCount";
    /**
     * 取消预约直播
     */
    String CanclePre = IP.HXAPP + "/appstudent/student/live/delReservationCount";
    /**
     * 搜索
     */
    String search = IP.HXAPP + "/appstudent/student/live/searchList";
    /**
     * Uses the same IP.HXAPP base as the URLs above, pointing at the student info path.
     */
    String findStudent = IP.HXAPP + "/appstudent/student/live/findStudentInfo";

    /**
     * Values rise by one from 2 to 38. From ONR_CODE on, each value is one more than the number in
     * its name (ELEVEN_CODE is 12, Thirtyseven_CODE is 38), so use the constants rather than
     * reading numbers off the names.
     */
    int TWO_CODE = 2;
    int THREE_CODE = 3;
    int FOUR_CODE = 4;
    int FIVE_CODE = 5;
    int FIX_CODE = 6;
    int SEVEN_CODE = 7;
    int EIGHT_CODE = 8;
    int NINE_CODE = 9;
    int TEN_CODE = 10;
    int ONR_CODE = 11;
    int ELEVEN_CODE = 12;
    int TWELVE_CODE = 13;
    int Thirteen_CODE = 14;
    int FourTeen_CODE = 15;
    int Fifteen_CODE = 16;
    int Sixteen_CODE = 17;
    int Seventeen_CODE = 18;
    int Eighteen_CODE = 19;
    int Nineteen_CODE = 20;
    int Twenty_CODE = 21;
    int Twentyone_CODE = 22;
    int Twentytwo_CODE = 23;
    int Twentythree_CODE = 24;
    int Twentyfour_CODE = 25;
    int Twentyfive_CODE = 26;
    int Twentysix_CODE = 27;
    int Twentyseven_CODE = 28;
    int Twentyeight_CODE = 29;
    int Twentynine_CODE = 30;
    int Thirty_CODE = 31;
    int Thirtyone_CODE = 32;
    int Thirtytwo_CODE = 33;
    /**
     * Thirtythree_CODE, Thirtyfive_CODE and Thirtyseven_CODE equal 34, 36 and 38, the event codes
     * that TreeSalonFragmentAdapter posts as literals.
     */
    int Thirtythree_CODE = 34;
    int Thirtyfour_CODE = 35;
    int Thirtyfive_CODE = 36;
    int Thirtysix_CODE = 37;
    int Thirtyseven_CODE = 38;
}
