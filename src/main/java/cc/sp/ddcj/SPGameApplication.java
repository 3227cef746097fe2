package cc.sp.ddcj;

import cc.sp.gamesdk.GameAplication;

import com.tencent.bugly.crashreport.CrashReport;

public class SPGameApplication extends GameAplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
