package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Rt rt;
    public String msg;

    public class Rt implements Serializable {
        public String zhsOrderNo;
        /**
         * Boxed, so null if the server omits it. Only 1 means the order was created.
         */
        public Integer orderResult;//1 创建成功 2 订单创建失败 3 当前订单已没有报名中批次 4 当前报名批次剩余名额不足 5 不能重复报名 6 已经订购的限制 7 该报名批次未开始 8 订单已付款
    }
}
