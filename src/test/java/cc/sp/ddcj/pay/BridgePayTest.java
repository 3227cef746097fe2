/*
 * Checks that the bridge's two pay calls refuse to pay with no saved account. Once an account is
 * saved they open the pay screen with the user, game, server ID and extra info in the intent. It
 * then starts that pay screen from the same intent and checks the amount and game name it shows.
 */
package cc.sp.ddcj.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cc.sp.ddcj.MainActivity;
import cc.sp.ddcj.R;
import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.widget.NewPayActivity;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Job 1 from the H5 game: the bridge's SiPuPay / pay open the pay centre for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BridgePayTest {

    @Test
    public void bridgePayRefusesWithoutAccountAndOpensThePayCentreForTheLoggedInUser() {
        PlatformServer server = PlatformServer.start();
        server.reset();
        server.addUser("player01", "secret01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowWebView web = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                host.findViewById(R.id.wb_dream_web)).getView());
        // The bridge is attached only after the splash and SDK start, so the test waits until the
        // object is there.
        Screen.until(() -> web.getJavascriptInterface("SiPuSDKApi") != null);
        JSInterface bridge = (JSInterface) web.getJavascriptInterface("SiPuSDKApi");

        // The bridge is called directly on the test thread here, unlike H5BridgeTest, which uses a
        // JavaBridge thread.
        bridge.SiPuPay("p1", "6", "role1");
        assertEquals("您还没登陆,请登陆后支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Saving an account to the login file is enough for the bridge to treat the user as logged
        // in; no login dialog is involved.
        CommonUtil.saveLoginAccount(host, "player01", "secret01", Constant.LOGIN_FILE);
        // The server ID set here is carried into the pay intent as "_server".
        bridge.setServerId("2");
        bridge.pay("p1", "6", "role1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("player01", intent.getStringExtra("userName"));
        assertEquals("ddcj", intent.getStringExtra("game"));
        assertEquals("2", intent.getStringExtra("_server"));
        assertEquals("role1", intent.getStringExtra("extra_info"));
        // The pay screen is built from the captured intent, so it receives the same extras the
        // bridge put in.
        NewPayActivity pay = Robolectric.buildActivity(NewPayActivity.class, intent).setup().get();
        TextView amount = (TextView) pay.findViewById(R.id.tv_amount);
        // The amount field is filled in after setup, so the test waits for it before reading it.
        Screen.until(() -> amount.length() > 0);
        // The amount is shown as the total_fee value followed by a currency unit.
        assertEquals("6元", amount.getText().toString());
        assertEquals("点点成金", ((TextView) pay.findViewById(R.id.tv_gamename)).getText().toString());
    }
}
