/*
 * Keys and settings shared across the SDK, including preference and manifest metadata names.
 */
package cc.sp.gamesdk.sdk;

public interface Constants {
	String URL = "http://stats.example/api/tj.php";
	String CHANNEL = "channel";
	String AD_PARAM = "ad_param";
	boolean DEBUG = false;
	String KEY = "YOUR_KEY";
	String ISFIRST = "isfirst";
	
	String APP_ID = "app_id";
}
