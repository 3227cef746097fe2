/*
 * Shows a post-login banner as a window added straight to the WindowManager at the top of the
 * screen. The banner holds the username, a title that opens a web page, and a switch-account
 * button. The static mView, mWindowManager and isShown are shared between showPopupWindow and
 * hidePopupWindow, so only one banner exists at a time. Because hidePopupWindow uses the stored
 * manager and view, it must follow a show. After three seconds a timer hides the inner layout, but
 * the window stays attached until hidePopupWindow runs.
 */
package cc.sp.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.FloatMenuManager;

/**
 * Description: 登录成功悬浮提示
 */
public class WindowUtils {

    private static final String LOG_TAG = "WindowUtils";
    private static View mView = null;
    private static WindowManager mWindowManager = null;
    private static Context mContext = null;
    /**
     * Stays true from show until hidePopupWindow, even after the timer has hidden the inner
     * layout.
     */
    public static Boolean isShown = false;

    /**
     * 显示弹出框
     */
    public static void showPopupWindow(final Context context, String username,
                                       final String title, final String url ) {

        // While a banner is attached, further show calls do nothing, so the view is never added
        // twice.
        if (isShown) {
            return;
        }

        // The flag is set before the view is built, so a re-entrant call made during setup also
        // returns early.
        isShown = true;
        mContext = context.getApplicationContext();

        // 获取WindowManager
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Built before the LayoutParams so the click handlers and the timer are in place when the
        // view is added.
        mView = setUpView(context, username, title, url);

        // FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        WindowManager.LayoutParams params = new WindowManager.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ,PixelFormat.TRANSLUCENT);
        params.x = 0;
        params.y = 0;
        // 窗口背景透明，默认不透明，用TRANSLUCENT可以设置为透明状态
        params.format = PixelFormat.TRANSLUCENT;
        // 宽高
        params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        // These overwrite the WRAP_CONTENT width and height given to the constructor, giving a
        // full-width strip whose height fits its content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //弹窗放置位置
        params.gravity = Gravity.TOP;

        // 添加显示View
        mWindowManager.addView(mView, params);
    }

    @NonNull
    private static View setUpView(final Context context, String username, final String title,
                                  final String url) {

        // 填充布局
        View myView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "cs_dialog_login_success"), null);
        // Keep this reference for the timer: only this inner layout is hidden, not the window
        // itself.
        final RelativeLayout rl = (RelativeLayout) myView.findViewById(ResourceUtil.getId(context, "relativeLayout"));

        // 初始化View
        TextView tvTitle = (TextView) myView.findViewById(ResourceUtil.getId(context, "test"));
        TextView tvUserName = (TextView) myView.findViewById(ResourceUtil.getId(context, "login_success_name"));
        tvUserName.setText(username);
        tvTitle.setText(title);
        // url 为 "#" 时内容不可点击
        if (!url.equals("#")) {
            // The listener is attached only when url is not "#"; a null url would throw at the
            // equals check above.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonWebView.startCommonWebView(context, context.getString(ResourceUtil.getStringId(context, "broadcast")), url, "copyCard");
                }
            });
        }

        //切换账号
        TextView bt = (TextView) myView.findViewById(ResourceUtil.getId(context, "tv_return_accounts"));
        // Logs the user out in this order: tell the game's listener, hide the float menu,
        // broadcast LOGOUT_RECEIVER, then detach the banner.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, so the check avoids calling through null.
                if (SPGameSDK.listener != null) {
                        SPGameSDK.listener.onLogout();
                }
                FloatMenuManager.getInstance().hideFloatMenu();
                // 注销登录发送广播
                Intent logout = new Intent(Constant.LOGOUT_RECEIVER);
                // Sends an implicit broadcast with the LOGOUT_RECEIVER action, so any receiver
                // registered for that action is told.
                context.sendBroadcast(logout);
                // Detaches the banner and clears isShown, so a later login can show it again.
                WindowUtils.hidePopupWindow();

            }
        });
        // The interval equals the total time, so onFinish fires once after 3000 ms and onTick does
        // nothing.
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // GONE collapses the content only; isShown stays true until hidePopupWindow is
                // called.
                rl.setVisibility(View.GONE);
            }
        }.start();
        return myView;
    }

    public static void hidePopupWindow() {
        // Checking both the flag and the view makes repeated or early hide calls a no-op instead
        // of calling removeView with nothing attached.
        if (isShown && null != mView) {
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }
}
