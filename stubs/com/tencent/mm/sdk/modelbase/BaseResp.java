// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): not the real SDK. The
// answer handed to the app's wxapi.WXPayEntryActivity: errCode 0 ok, -1 failed, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
