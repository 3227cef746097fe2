/*
 * Wraps Android runtime-permission checks and requests for an Activity. Each check goes through
 * ContextCompat. Missing permissions are requested through ActivityCompat, whose answer arrives
 * asynchronously in the Activity's onRequestPermissionsResult with the given request code. The
 * PERMISSIONS sweep requests one missing dangerous permission per call, so a caller can step
 * through the list by calling it again after each result. The targeted methods request every
 * missing permission at once.
 */
package cc.sp.gamesdk.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 * android 6.0 以后 需要动态申请权限
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PermissionUtils {
    /**
     * 权限请求码
     */
    public final static int REQUEST_LOCATION        = 101;
    /**
     * Request codes are echoed back in onRequestPermissionsResult so the Activity can tell which
     * request answered.
     */
    public final static int REQUEST_EXTERNAL_STORAGE= 102;
    public final static int REQUEST_CALL_PHONE      = 103;
    public final static int REQUEST_CAMERA          = 104;
    public final static int REQUEST_READ_CONTACTS   = 105;
    public final static int REQUEST_RECORD_AUDIO    = 106;
    public final static int REQUEST_READ_PHONE_STATE= 107;
    public final static int REQUEST_MORE_PERMISSIONS_CODE_VIDEO = 108;

    /**
     * The order here sets which missing permission cheackAllPermissionAndRequest asks for first.
     */
    public final static String[] PERMISSIONS                = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    /**
     * 检测SDK指定权限
     */
    public static boolean cheackPermission(Context mContext,String checkPermission){
        // True only when the permission is currently granted to this app; it never prompts.
        return ContextCompat.checkSelfPermission(mContext, checkPermission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 只有危险权限能弹框申请；READ_LOGS、SYSTEM_ALERT_WINDOW、WRITE_SETTINGS 这类权限申请了也不会被授予
     */
    private static boolean isRuntimePermission(Context mContext, String permission) {
        // A permission name the system does not know throws NameNotFoundException and is treated
        // as not runtime-requestable, so the sweep skips it.
        try {
            PermissionInfo info = mContext.getPackageManager().getPermissionInfo(permission, 0);
            // Masking with PROTECTION_MASK_BASE strips flag bits, so a dangerous permission with
            // extra flags still compares equal to PROTECTION_DANGEROUS.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检测整个SDK有没有缺少权限，每次只申请第一个缺少的、能弹框申请的权限
     */
    public static void cheackAllPermissionAndRequest(Activity activity, int REQUEST_CODE){

        // Walks PERMISSIONS in order. For example, if the location permissions are granted but
        // CALL_PHONE is not, only CALL_PHONE is requested.
        for (String str : PERMISSIONS) {
            boolean granted = cheackPermission(activity, str);
            if (!granted && isRuntimePermission(activity, str)) {
                requestPermissions(activity, str , REQUEST_CODE);
                // Returning right away keeps a single dialog per call; the remaining gaps wait for
                // a later call.
                return;
            }
        }
    }

    /**
     * 当前权限未授权，向用户请求权限
     * @return  true 表示权限已授予
     */
    public static boolean cheackPermissionAndRequest(Activity activity,String reqPermission,int REQUEST_CODE){

        // Wraps the single permission so the multi-permission path handles the check and request.
        String[] strArray = {reqPermission};

        return cheackMorePermissionAndRequest(activity, strArray, REQUEST_CODE);

    }



    /**
     * 向用户请求一个权限
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String permission,int REQUEST_CODE) {
        requestPermissions(activity, new String[]{permission},REQUEST_CODE);
    }


    /**
     * 检查整个SDK指定权限，缺少的一并请求
     * @param request_permissions 可以检查多个，也可以单个
     * @return true 表示权限均已授予
     */
    public static boolean cheackMorePermissionAndRequest(Activity activity,@NonNull String[] request_permissions,int REQUEST_CODE){

        // Collects only the permissions not yet granted, so already-granted ones are not asked
        // again.
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : request_permissions) {
            boolean granted = cheackPermission(activity, permission);
            if(!granted){
                deniedPermissionList.add(permission);
            }
        }

        // When nothing is missing, the method returns true without any request.
        if (deniedPermissionList.size() == 0) {
            return true;
        }

        // This line is reached only with at least one entry, so toArray returns an array sized to
        // the list.
        String[] deniedPermissions = deniedPermissionList.toArray(new String[1]);

        requestPermissions(activity, deniedPermissions, REQUEST_CODE);

        // False means a request dialog was started, not that the user refused. For example, with
        // CAMERA granted and RECORD_AUDIO missing, only RECORD_AUDIO is requested and false is
        // returned.
        return false;

    }


    /**
     * Every request path ends here; the result goes to the Activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,int REQUEST_CODE) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
