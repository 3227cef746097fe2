package cc.sp.gamesdk.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.entity.Entrydata;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Server id, game entry and role data go to the statistics operation; referer and ad param rules. */
@RunWith(RobolectricTestRunner.class)
public class GameDataReportTest {

    private Application app;
    private PlatformServer server;
    private MainActivity demo;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // The reset runs before the demo activity is built, so the first SDK call below is
        // expected to leave exactly one report.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before MainActivity is built, so its setup runs with it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void serverEntryAndRoleDataReachTheStatisticsOperation() {
        SPGameSDK sdk = SPGameSDK.defaultSDK();
        // The server id "2" set here is expected again as _server in the later enter report, so it
        // is kept between calls.
        sdk.SdkSetServerID(demo, "2");
        Screen.until(() -> server.reports().size() == 1);
        sdk.enterdata(demo, new Entrydata("hero01"));
        Screen.until(() -> server.reports().size() == 2);
        sdk.setGameData("createRole", "2", "二区", "r77", "小明", "5", "天盟", "点点成金", "法师", "1", "300",
                "1700000123");
        Screen.until(() -> server.reports().size() == 3);

        List<Map<String, String>> reports = server.reports();
        // Map equality means each report must have exactly these keys, with no extra parameters.
        assertEquals(Map.of("do", "server", "game_id", "15", "_server", "2"), reports.get(0));
        assertEquals(Map.of("do", "enter", "game_id", "15", "_server", "2", "username", "hero01"), reports.get(1));
        // TreeMap sorts the keys so that toString is stable. The positional arguments map in order
        // to updateType, serviceid, serviceName, roleId, roleName, level, partyName, gameName,
        // roleType, vip, gamemoney and roleCTime, so "createRole" becomes updateType=createRole
        // and "300" becomes gamemoney=300. The role report carries no _server key.
        assertEquals("{do=role, gameName=点点成金, game_id=15, gamemoney=300, level=5, partyName=天盟, "
                + "roleCTime=1700000123, roleId=r77, roleName=小明, roleType=法师, serviceName=二区, serviceid=2, "
                + "updateType=createRole, vip=1}", new TreeMap<>(reports.get(2)).toString());
    }

    @Test
    public void refererAndAdParamAreKeptAndFallBackToTheManifest() throws Exception {
        // Writes the ad param into the package's manifest meta-data, the source getAdParam falls
        // back to when nothing is stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(Constants.AD_PARAM, "meta-ad");
        // the demo's init stored an empty referer: the manifest's channel answers
        assertEquals("sp", StatisticsManager.getReferer(app));
        assertEquals("meta-ad", StatisticsManager.getAdParam(app));

        // Values set here take precedence over the manifest for both getters.
        StatisticsManager.getInstance().setReferer(app, "toutiao");
        StatisticsManager.getInstance().setAdParam(app, "ad-77");
        assertEquals("toutiao", StatisticsManager.getReferer(app));
        assertEquals("ad-77", StatisticsManager.getAdParam(app));
        // init runs again so that the stored referer and ad param are read into a new GameParams.
        SPGameSDK.defaultSDK().init(demo, "1", false);
        GameParams params = SPGameSDK.defaultSDK().getGameParams();
        assertEquals("toutiao", params.getReferer());
        assertEquals("ad-77", params.getAd_param());

        // An empty stored ad param counts as unset, so the manifest value "meta-ad" answers again.
        StatisticsManager.getInstance().setAdParam(app, "");
        assertEquals("meta-ad", StatisticsManager.getAdParam(app));
    }
}
