/*
 * Keeps a dialog's content above the soft keyboard. The constructor finds the first child of the
 * window's content view, remembers its layout height and registers a global layout listener. On
 * each layout pass, possiblyResizeChildOfContent measures the visible frame. When the usable
 * height has changed, it sets the child's height either to that usable height or back to the
 * original height.
 */
package cc.sp.gamesdk.util;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏窗口中adjustResize不起作用(Android bug 5497)的处理:
 * 软键盘弹出时把窗口内容的高度改成可见区域的高度, 收起时恢复
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    private int usableHeightPrevious;
    private final int originalHeight;

    /**
     * 在setContentView之后调用
     */
    public static void asActivity(Dialog dialog) {
        new AndroidBug5497Workaround(dialog);
    }

    private AndroidBug5497Workaround(Dialog dialog) {
        ViewGroup content = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Saved once, for example MATCH_PARENT (-1), and restored whenever the keyboard is judged
        // hidden.
        originalHeight = mChildOfContent.getLayoutParams().height;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        mChildOfContent.getLocationOnScreen(location);
        // 内容顶部到可见区域底部的高度
        int usableHeightNow = visible.bottom - location[1];
        if (usableHeightNow != usableHeightPrevious) {
            View root = mChildOfContent.getRootView();
            root.getLocationOnScreen(location);
            // Height of the part of the root view below the visible frame. For example, a root top
            // of 0, a height of 1920 and a visible bottom of 1200 give 720.
            int keyboardHeight = location[1] + root.getHeight() - visible.bottom;
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // More than a quarter of the root height counts as a keyboard. With a 1920 root, 720 >
            // 480, so the content shrinks to the usable height.
            if (keyboardHeight > root.getHeight() / 4) {
                // 软键盘弹出
                params.height = usableHeightNow;
            } else {
                // 软键盘收起, 恢复布局原来的高度
                params.height = originalHeight;
            }
            mChildOfContent.requestLayout();
            // Recording the handled height stops the layout pass triggered by requestLayout from
            // resizing again.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
