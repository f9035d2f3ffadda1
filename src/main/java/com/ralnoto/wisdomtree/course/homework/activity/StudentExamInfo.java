package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

/**
 * @Defined TODO<学生考试信息实体类>
 */

public class StudentExamInfo implements Serializable {

    private static final long serialVersionUID = -5826233846933949330L;
    /**
     * Boxed fields stay null when absent. The int fields isMarking and backNum default to 0
     * instead.
     */
    public Integer examType;//考场类型 0：正常考场，
    public Long remainingTime;//还剩余时间
    public Long id;//考场id
    public int isMarking;//是否有批阅详情，1是，0否
    public String score;//分数
    public Integer state;//考试状态，-1：未生成考场（前端合并请求中没有该字段），0：未开始，1：进行中，2：已结束，3:已放弃，4：已提交， 测试4种场景考试状态 -----考试服务  前后端接口字段为 “考试状态”
    public int backNum;//退回次数
    public String endDate;//考试结束时间，精确到年月日时分秒，考试用
    public Long parentId;//所属考试id
    public Integer passPont;//及格/通过分数    考试用
    public String roomName;//考场名称   考试用
    public Integer isCheckAnswer;//测试用是否查看答案 0 不查看 1查看
    public Integer retakeStatus;//重考状态//1 申请重考 2 通过 3驳回
    public String startTime;//开始时间
    /**
     * Until set, these defaults mean not yet started and already past the end.
     */
    public boolean isTimeToStartTime = false;//当前时间是否满足在开始时间
    public boolean isTimeOverEndTime = true;//当前时间是否超过此场次结束时间
}
