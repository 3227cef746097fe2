package cc.sp.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备号: 有权限时取手机IMEI(TelephonyManager设备号), 否则取ANDROID_ID
 */
public class DeviceManager {

    private static final String TAG = "DeviceManager";
    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * 设备号, 取不到时返回""
     */
    public String getImei(Context context) {
        return getImei(context, "");
    }

    /**
     * 设备号, 取不到时返回defaultValue
     */
    @SuppressWarnings("deprecation")
    public String getImei(Context context, String defaultValue) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // 没有READ_PHONE_STATE权限, 或系统不再允许读取IMEI
            LogUtil.e(TAG, "无法读取IMEI: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(imei) ? defaultValue : imei;
    }
}
