/*
 * Serializable holder for grading progress: sessions left to grade, exams graded and the grading
 * deadline.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

/**
 * @Defined TODO<学生考试终端显示学生批阅情况信息实体类>
 */

public class StuCorrectInfo implements Serializable {

    private static final long serialVersionUID = -5363032874534285729L;
    public Integer toCorrectCountTotal;//待批阅学生场次总数量
    public Integer doCorrectCount;//已批阅考试数
    public String endTime;//批阅截止时间
}
