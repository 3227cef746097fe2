package cc.sp.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面管理(退出时一起关闭)和应用名称
 */
public class SDKManagerUtils {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的界面和传入的界面
     */
    public static synchronized void finishAllActivities(Activity activity) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 应用名称(清单中application的label)
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }
}
