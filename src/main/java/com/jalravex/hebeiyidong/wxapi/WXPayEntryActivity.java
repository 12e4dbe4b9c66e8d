/*
 * Both ways this activity can receive an intent hand it to the SDK's handleIntent, which calls
 * onResp back on this activity. onResp records the result code and finishes, so the screen
 * underneath comes back to the foreground.
 */
package com.jalravex.hebeiyidong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页: 把结果码存入 weixinErrCode (0 成功, -1 失败, -2 取消),
 * 由下单页/订单页在 onResume 时读取处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // The SDK makes no callback for an intent it cannot handle, so the activity closes at once
        // instead of staying open and blank.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the newest intent when this activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("weixin", "onPayFinish, errCode = " + resp.errCode);
        SharedPreferencesHelper.getInstance(this).putIntegerValue("weixinErrCode", resp.errCode);
        finish();
    }
}
