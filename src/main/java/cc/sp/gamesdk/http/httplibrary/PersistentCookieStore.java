/*
 * Thin subclass that passes the Context to the library cookie store and adds no behavior.
 */
package cc.sp.gamesdk.http.httplibrary;

import android.content.Context;

/**
 * 保存在SharedPreferences里的Cookie，重新打开应用后仍然有效
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

	public PersistentCookieStore(Context context) {
		super(context);
	}
}
