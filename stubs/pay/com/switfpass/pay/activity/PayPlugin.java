// Stand-in for the SwiftPass (WeChat pay) client SDK's PayPlugin: no payment is made; the result comes back "unpaid" unless a test sets it.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

/**
 * 统一 H5 支付入口（替身）。真实 SDK 打开自己的支付页面，结束后以 onActivityResult 把
 * Intent 附加字段 resultCode（"success" 为支付成功）交回调用的 Activity；这里不打开页面，
 * 在主线程上直接把结果交回，默认未支付。
 */
public class PayPlugin {

    public static final int REQUEST_CODE = 0x5f;
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    private static String nextResult;
    private static RequestMsg lastRequest;

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        final String resultCode;
        synchronized (PayPlugin.class) {
            lastRequest = msg;
            resultCode = nextResult != null ? nextResult : RESULT_FAIL;
            nextResult = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("resultCode", resultCode);
                int code = RESULT_SUCCESS.equals(resultCode) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                deliver(activity, code, data);
            }
        });
    }

    /** 调用 Activity 的 onActivityResult（它是 protected 的，真实 SDK 由系统回调）。 */
    private static void deliver(Activity activity, int resultCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // 到父类里找
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("支付结果无法交回 " + activity, e);
            }
        }
    }

    /** 测试用：下一次支付的结果码（"success" 为支付成功，只用一次）。 */
    public static synchronized void setNextResult(String resultCode) {
        nextResult = resultCode;
    }

    /** 测试用：最近一次 unifiedH5Pay 收到的请求。 */
    public static synchronized RequestMsg lastRequest() {
        return lastRequest;
    }
}
