/*
 * Reads application meta-data through the package manager.
 */
package cc.sp.gamesdk.http.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/**
	 * 读取AndroidManifest.xml里application下的meta-data
	 * @param context
	 * @param metaKey meta-data的name
	 * @return meta-data的值(数字等也转成文字)，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// 纯数字的值(如"1001")打包后是Integer，不能用getString
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					// String.valueOf turns an Integer 1001 into "1001" and leaves strings
					// unchanged.
					return String.valueOf(value);
				}
			}
		} catch (NameNotFoundException e) {
			// An unknown package name is only logged; the method then returns null, as for a
			// missing key.
			e.printStackTrace();
		}
		return null;
	}
}
