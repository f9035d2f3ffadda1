/*
 * Serializable holder for one request's type, its result and any refusal reason; every field may
 * be null.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

/**
 * @Defined TODO<交易信息实体类>
 */

public class TransactionInfo implements Serializable {

    private static final long serialVersionUID = 8947186633631402164L;
    public Integer transactionType;//交易类型，1：重考，2：重做，3：重交
    public Integer transactionResult;//申请结果，1：同意，2：拒绝
    public String refuseReason;//拒绝原因
}
