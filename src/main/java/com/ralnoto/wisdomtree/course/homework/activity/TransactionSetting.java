package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

/**
 * @Defined TODO<交易设定实体类>
 */

public class TransactionSetting implements Serializable {

    private static final long serialVersionUID = -8685201469692196705L;
    /**
     * Each setting defaults to 3, a value outside the 1, 2 and 4 listed here.
     */
    public Integer reExamSetting = 3;//重考设定//1 允许申请 2 不允许申请  4可拖战
    public Integer redoSetting = 3;//重做设定//1 允许申请 2 不允许申请   4可拖战
    public Integer resubmitSetting = 3;//重交设定//1 允许申请 2 不允许申请   4可拖战
}
