/*
 * Reads and writes typed values in the private preferences file "cs_preference_file". The value's
 * runtime class picks which typed putter or getter is used. Unsupported types, including null,
 * throw IllegalArgumentException. Writes use commit(), which blocks until the file is written.
 */
package cc.sp.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences sharePreferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		// The instanceof chain dispatches on the runtime type; a null value matches none of the
		// branches and reaches the throw.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, String.valueOf(value));
		} else {
			throw new IllegalArgumentException("不能存储这种类型");
		}
		// commit() writes synchronously; its boolean success result is ignored.
		editor.commit();
	}


	/**
	 * Called when the argument is a primitive boolean, skipping the type dispatch.
	 */
	public static void savePreference(Context context, String key, boolean value) {
		SharedPreferences sharePreferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static Object getPreference(Context context, String key,
	                                   Object defaultObject) {
		SharedPreferences sharePreferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		// The default's type decides which getter is used. If the stored entry has a different
		// type, SharedPreferences throws ClassCastException; for example, a key saved as Long and
		// read with an Integer default.
		if (defaultObject instanceof Integer) {
			return sharePreferences.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sharePreferences.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sharePreferences.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sharePreferences.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof String) {
			return sharePreferences.getString(key, String.valueOf(defaultObject));
		} else {
			throw new IllegalArgumentException("不能得到这种类型");
		}
	}

	/**
	 * Boolean-only read for a primitive default; it returns defaultObject when the key is absent.
	 */
	public static boolean getPreference(Context context, String key, boolean defaultObject) {
		SharedPreferences sharePreferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		return sharePreferences.getBoolean(key, defaultObject);
	}
}
