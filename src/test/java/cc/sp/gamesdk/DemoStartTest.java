package cc.sp.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.Constant;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The SDK demo's start (README: the demo start command runs this test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStartTest {

    @Test
    public void demoStartsWithItsLoginAndPayButtonsAndInitialisesTheSdk() throws Exception {
        PlatformServer.start();
        // Phone state is granted so the SDK starts during setup; DemoScreenTest covers the denied
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Screen.show returns the visible texts, which are used here to find buttons that have no
        // IDs.
        List<String> texts = Screen.show(activity, "sdk-demo");
        assertTrue(texts.contains("登录"));
        assertTrue(texts.contains("支付"));
        assertTrue(texts.contains("(支付金额(默认0.01))"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("15", SPGameSDK.defaultSDK().getGameParams().getGameId());
        assertEquals("http://127.0.0.1:18480/login.php", Constant.LOGIN);
    }
}
