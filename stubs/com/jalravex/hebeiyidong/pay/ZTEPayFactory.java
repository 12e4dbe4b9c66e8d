// Stand-in for the ZTE pay wrapper (com.jalravex.hebeiyidong.pay.ZTEPayFactory), which hands an order
// to the payment providers Alipay and UnionPay. They are billing and cannot be had, so this is a
// plain stand-in that never pays: it answers "unpaid" in the forms the callers read
// (activity/ConfirmOrderActivity, activity/OrderFragment):
//   Alipay   -> a message what=100 on the given handler, arg2 = status (9000 would be paid), obj = text;
//   UnionPay -> onActivityResult(requestCode 10) with extra pay_result = "success" | "fail" | "cancel",
//               through UnionPayStandInActivity.
// Test seam: ZTEPayFactory.answer decides the result; a test may put its own Answer there (the paid
// answer lives in tests only).
package com.jalravex.hebeiyidong.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ZTEPayFactory {

    /** 支付宝结果消息的 what */
    public static final int ALIPAY_RESULT = 100;
    /** 银联结果的 requestCode */
    public static final int UNIONPAY_REQUEST = 10;

    /** 一种支付方式 */
    public interface Pay {
        void pay(Activity activity, WeakReference<Handler> resultHandler, PayOrder order, boolean debug);
    }

    /** 决定支付结果的对象 */
    public interface Answer {
        /** 支付宝结果状态码 (消息的 arg2): 9000 成功, 6001 取消, 4000 失败 */
        int alipayStatus(PayOrder order);

        /** 支付宝结果文字 (消息的 obj) */
        String alipayMemo(PayOrder order);

        /** 银联结果 (extra pay_result): success, fail 或 cancel */
        String unionPayResult(PayOrder order);
    }

    /** 默认: 一律未支付 (失败), 从不答"已支付" */
    public static final Answer UNPAID = new Answer() {
        @Override
        public int alipayStatus(PayOrder order) {
            return 4000;
        }

        @Override
        public String alipayMemo(PayOrder order) {
            return "支付宝支付不可用";
        }

        @Override
        public String unionPayResult(PayOrder order) {
            return "fail";
        }
    };

    public static Answer answer = UNPAID;

    private static final Pay ALIPAY = new Pay() {
        @Override
        public void pay(Activity activity, WeakReference<Handler> resultHandler, PayOrder order, boolean debug) {
            Handler handler = resultHandler == null ? null : resultHandler.get();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(ALIPAY_RESULT, 0,
                        answer.alipayStatus(order), answer.alipayMemo(order)));
            }
        }
    };

    private static final Pay UNIONPAY = new Pay() {
        @Override
        public void pay(Activity activity, WeakReference<Handler> resultHandler, PayOrder order, boolean debug) {
            Intent intent = new Intent(activity, UnionPayStandInActivity.class);
            intent.putExtra("pay_result", answer.unionPayResult(order));
            activity.startActivityForResult(intent, UNIONPAY_REQUEST);
        }
    };

    public static Pay getPay(PayType type) {
        return type == PayType.UNIONPAY ? UNIONPAY : ALIPAY;
    }
}
