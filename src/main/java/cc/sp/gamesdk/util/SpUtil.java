/*
 * Stores single string values in three separate private preference files. Facebook user id lives
 * in FACEBOOK_INFO, email in EMAIL_ID, and free-form payment data in PAY. Getters return an empty
 * string when nothing is stored, so callers test for "" rather than null. Setters commit
 * synchronously.
 */
package cc.sp.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    /**
     * FACEBOOK_INFO, EMAIL_ID and PAY are preference file names; the other constants here are keys
     * inside those files.
     */
    public static final String FACEBOOK_INFO = "facebook_info";
    public static final String FACEBOOK_USER_ID = "facebook_user_id";
    public static final String EMAIL_ID = "email_id";
    public static final String E_MAIL = "e_mail";
    public static final String PAY = "pay";
    public static final String WX_PAY = "wx_pay";

    public static String getFacebookId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FACEBOOK_INFO, Context.MODE_PRIVATE);
        return sp.getString(FACEBOOK_USER_ID, "");
    }

    public static   void setFacebookId(Context context, String facebookId) {
        SharedPreferences sp = context.getSharedPreferences(FACEBOOK_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(FACEBOOK_USER_ID, facebookId);
        edit.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(EMAIL_ID, Context.MODE_PRIVATE);
        return sp.getString(E_MAIL, "");
    }

    public static   void setEmail(Context context, String email) {
        SharedPreferences sp = context.getSharedPreferences(EMAIL_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(E_MAIL, email);
        edit.commit();
    }

    /**支付相关数据*/
    public static   void setData(Context context, String key,String value) {
        // Any key may be written into the PAY file; setting the same key again overwrites the
        // previous value.
        SharedPreferences sp = context.getSharedPreferences(PAY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**支付相关数据*/
    public static String getData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PAY, Context.MODE_PRIVATE);
        // A missing key returns "", the same as a stored empty string.
        return sp.getString(key, "");

    }
}
