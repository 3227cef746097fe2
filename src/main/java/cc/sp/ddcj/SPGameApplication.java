/*
 * Application subclass that runs GameAplication's setup, points Bugly crash reporting at the
 * server named in the bugly_server_url meta-data, and then starts Bugly with the given app id.
 */
package cc.sp.ddcj;

import cc.sp.gamesdk.GameAplication;
import cc.sp.gamesdk.http.utils.AppUtil;

import com.tencent.bugly.crashreport.CrashReport;

public class SPGameApplication extends GameAplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 崩溃上报的服务器地址取自meta-data(bugly_server_url)
        CrashReport.setServerUrl(AppUtil.getMetaValue(this, "bugly_server_url"));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
