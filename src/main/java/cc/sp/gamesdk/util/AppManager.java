/*
 * Process-wide singleton stack of Activities. add pushes an Activity, and finish removes the given
 * Activity and finishes it unless it is already finishing. Both methods use the instance lock.
 */
package cc.sp.gamesdk.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void add(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity并移出栈
     */
    public synchronized void finish(Activity activity) {
        // Null is ignored. An Activity that was never added is still finished.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
