package cc.sp.ddcj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The H5 host app's start (README: the host start command runs this test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStartTest {

    @Test
    public void hostShowsItsSplashThenLoadsTheGameUrlFromTheServerWithTheBridge() throws Exception {
        PlatformServer.start();
        // The phone-state permission is granted up front so the SDK starts without a permission
        // request. HostAppTest shows that a denial makes the page load wait for the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_logo).getVisibility());

        // The splash lasts two seconds on the main looper, so the clock is advanced past it before
        // the page is looked at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        com.tencent.smtt.sdk.WebView x5 = activity.findViewById(R.id.wb_dream_web);
        // Robolectric shadows the platform WebView that the wrapper holds, so the loaded URL and
        // the bridge objects are read from that inner view.
        ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
        // The URL load is not finished once the looper has idled, so the test hands the condition
        // to Screen.until before it compares the URL.
        Screen.until(() -> web.getLastLoadedUrl() != null);

        assertEquals("http://127.0.0.1:18480/h5/game.html", web.getLastLoadedUrl());
        // The page reaches the SDK through an object registered under the name "SiPuSDKApi". Its
        // type is checked here, and H5BridgeTest calls it directly.
        assertTrue(web.getJavascriptInterface("SiPuSDKApi") instanceof JSInterface);
        Screen.show(activity, "h5-host");
    }
}
