/*
 * Plain holder for one payment whose fields are all public and set by the constructor; only the
 * payment type and tn have setters, so those two can be replaced after construction.
 */
package com.jalravex.hebeiyidong.pay;

/**
 * 支付订单
 */
public class PayOrder {
    public String payOrdeNo;   // 订单号
    public String payTitle;    // 标题
    /**
     * Held in yuan, so 12.5 means twelve yuan fifty.
     */
    public double payAmount;   // 金额(元)
    public String payRemark;   // 备注
    public String payBody;     // 描述
    public PayType payType;    // 支付方式
    public String tn;          // 银联流水号
    public String frontUrl;    // 前台通知地址
    public String backUrl;     // 后台通知地址

    public PayOrder(String payOrdeNo, String payTitle, double payAmount, String payRemark, String payBody,
                    PayType payType, String tn, String frontUrl, String backUrl) {
        this.payOrdeNo = payOrdeNo;
        this.payTitle = payTitle;
        this.payAmount = payAmount;
        this.payRemark = payRemark;
        this.payBody = payBody;
        this.payType = payType;
        this.tn = tn;
        this.frontUrl = frontUrl;
        this.backUrl = backUrl;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
