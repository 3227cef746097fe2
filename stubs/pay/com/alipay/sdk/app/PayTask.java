// Stand-in for the Alipay client SDK's PayTask: no payment is made; it answers "unpaid" unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付入口（替身）。pay() 在调用线程里同步返回结果串
 * （resultStatus={..};memo={..};result={..}），默认是用户取消（6001）。
 */
public class PayTask {

    /** 用户中途取消时支付宝返回的结果 */
    public static final String RESULT_CANCELED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult;
    private static String lastOrderInfo;

    /** 替身不显示支付界面，activity 只是调用方的上下文 */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            // Answers at once with the queued result or cancellation; the real Alipay pay() blocks
            // while the user pays.
            String result = nextResult != null ? nextResult : RESULT_CANCELED;
            nextResult = null;
            return result;
        }
    }

    /** 测试用：下一次 pay() 的返回结果（只用一次）。 */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** 测试用：最近一次 pay() 收到的订单串（含 sign 与 sign_type）。 */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }
}
