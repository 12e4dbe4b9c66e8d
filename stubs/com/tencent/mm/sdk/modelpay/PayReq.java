// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): not the real SDK. The pay
// request fields the app fills in from the server's ExtendData.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
