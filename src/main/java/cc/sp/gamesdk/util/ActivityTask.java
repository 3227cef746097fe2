/*
 * Process-wide singleton that holds Activities in insertion order. addTask appends under the
 * instance lock and keeps duplicates.
 */
package cc.sp.gamesdk.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 支付流程中打开的Activity列表
 */
public class ActivityTask {

    private static ActivityTask instance;
    private final List<Activity> activities = new LinkedList<Activity>();

    private ActivityTask() {
    }

    public static synchronized ActivityTask getInstance() {
        if (instance == null) {
            instance = new ActivityTask();
        }
        return instance;
    }

    public synchronized void addTask(Activity activity) {
        activities.add(activity);
    }
}
