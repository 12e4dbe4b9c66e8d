package com.jalravex.hebeiyidong.pay;

/**
 * 支付方式
 */
public enum PayType {
    ALIPAY,     // 支付宝
    UNIONPAY    // 银联
}
