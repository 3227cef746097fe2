/*
 * Stores and reads the channel referer and the ad parameter, preferring values saved in shared
 * preferences over the app's manifest metadata.
 */
package cc.sp.gamesdk.sdk;

import android.content.Context;

import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;

public class StatisticsManager {
	private static StatisticsManager statisticsManager = null ;
	/**
	 * Creates the single instance lazily with a double check, so concurrent first calls share one
	 * object.
	 */
	public static StatisticsManager getInstance() {
		if (statisticsManager == null) {
			synchronized (StatisticsManager.class) {
				if (statisticsManager == null) {
					statisticsManager = new StatisticsManager();
				}
			}
		}
		return statisticsManager;
	}
	
	public void setReferer(Context context,String newReferer){
		SharedPreferenceUtil.savePreference(context, Constants.CHANNEL, newReferer);
	}
	
	/**
	 * A missing or empty preference falls back to metadata under the same key, so a value saved by
	 * setReferer overrides the manifest; saving "" brings the fallback back.
	 */
	public static String getReferer(Context context){
		String referer = (String) SharedPreferenceUtil.getPreference(context, Constants.CHANNEL, "");
		if (referer == null || referer.equals("")) {
			referer = AppUtil.getMetaValue(context, Constants.CHANNEL);
		}
	return referer;
	}
	
	public void setAdParam(Context context,String adParam){
		SharedPreferenceUtil.savePreference(context, Constants.AD_PARAM, adParam);
	}
	
	/**
	 * Same preference-then-metadata lookup as getReferer, keyed by AD_PARAM.
	 */
	public static String getAdParam(Context context){
		String ad_param = (String) SharedPreferenceUtil.getPreference(context, Constants.AD_PARAM, "");
		if (ad_param == null || ad_param.equals("")) {
			ad_param = AppUtil.getMetaValue(context, Constants.AD_PARAM);
		}
	return ad_param;
	}
}
