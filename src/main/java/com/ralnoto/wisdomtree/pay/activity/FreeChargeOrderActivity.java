package com.ralnoto.wisdomtree.pay.activity;

/**
 * 确认订单 (免费课程)
 * 与收费订单走同一下单流程：没有接入订单服务，确认后不返回 99，课程不开通。
 */
public class FreeChargeOrderActivity extends ConfirmOrderActivity {
}
