// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): not the real SDK. WeChat
// Pay is billing and cannot be had, so this stand-in never pays: sendReq answers "failed" (-1).
// The answer reaches the app as WeChat's does: <app package>.wxapi.WXPayEntryActivity is started,
// and its handleIntent(...) passes a BaseResp with the errCode to the activity's onResp.
// Test seam: WXAPIFactory.answer decides whether WeChat counts as installed and which errCode a
// pay request gets; a test may put its own Answer there (the paid answer lives in tests only).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** 决定支付结果的对象 */
    public interface Answer {
        boolean isWXAppInstalled();

        /** 支付请求的结果码: 0 成功, -1 失败, -2 取消 */
        int errCode(PayReq req);
    }

    /** 默认: 视为已安装, 支付一律失败 (-1), 从不答"已支付" */
    public static final Answer UNPAID = new Answer() {
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int errCode(PayReq req) {
            return -1;
        }
    };

    public static Answer answer = UNPAID;

    static final String EXTRA_ERR_CODE = "wxapi_standin_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return answer.isWXAppInstalled();
            }

            @Override
            public boolean sendReq(PayReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, answer.errCode(req));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
