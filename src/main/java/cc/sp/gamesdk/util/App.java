/*
 * Application subclass exposing one static Context field shared process-wide.
 */
package cc.sp.gamesdk.util;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    public static Context mContext;
}
