/*
 * Checks the host's main activity: the two-second splash and the start background, the phone-state
 * permission gate before the page loads, the page progress bars, link handling and the refresh
 * button when offline. The tests drive the web view's client callbacks by hand, through the shadow
 * of the platform view inside the wrapper. startHost and page are shared with H5BridgeTest, which
 * calls them after setting permissions itself.
 */
package cc.sp.ddcj.host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cc.sp.ddcj.MainActivity;
import cc.sp.ddcj.R;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The H5 host app: splash, start background, SDK init after the phone permission, page progress, offline refresh. */
@RunWith(RobolectricTestRunner.class)
public class HostAppTest {

    private static final String GAME_URL = "http://127.0.0.1:18480/h5/game.html";
    private Application app;

    @Before
    public void setUp() {
        // The server keeps state between tests, so it is reset before each one.
        PlatformServer.start().reset();
        app = RuntimeEnvironment.getApplication();
    }

    static android.webkit.WebView page(MainActivity activity) {
        // The wrapper's getView() returns the platform WebView here, and only that inner view can
        // be shadowed.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.wb_dream_web)).getView();
    }

    /**
     * The caller must set the phone-state permission first. When it is granted, this returns once
     * the splash is over and a URL has been loaded.
     */
    static MainActivity startHost() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowWebView web = shadowOf(page(activity));
        Screen.until(() -> web.getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void splashForTwoSecondsThenStartBackgroundAndProgressBarsUntil100() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = activity.findViewById(R.id.img_logo);
        // At 1900 ms the logo still has no drawable. The start background is set only when the
        // two-second splash ends, which is checked 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, logo.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.mipmap.start_game_bg, shadowOf(logo.getDrawable()).getCreatedFromResId());
        ShadowWebView web = shadowOf(page(activity));
        Screen.until(() -> GAME_URL.equals(web.getLastLoadedUrl()));

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        View circle = activity.findViewById(R.id.circleProgresBar);
        // A progress of 40 shows both the linear and the circular bar and sets the linear bar to
        // 40.
        web.getWebChromeClient().onProgressChanged(page(activity), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, circle.getVisibility());
        // At 100 both bars are hidden.
        web.getWebChromeClient().onProgressChanged(page(activity), 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, circle.getVisibility());
        // When the page finishes while the network is up, the refresh button stays hidden.
        web.getWebViewClient().onPageFinished(page(activity), GAME_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_game).getVisibility());
    }

    @Test
    public void withoutPhoneStateItAsksAndInitialisesAfterTheAnswer() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The request is made only after the splash, so the test waits for it rather than checking
        // at once.
        Screen.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(107, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("正在请求权限...", ShadowToast.getTextOfLatestToast());
        ShadowWebView web = shadowOf(page(activity));
        // No URL is loaded until the permission is answered.
        assertEquals(null, web.getLastLoadedUrl());

        // Even when phone state is refused, the page is still loaded; only a toast reports that
        // the SDK could not start.
        activity.onRequestPermissionsResult(107, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("无法初始化SDK,请在设置里启用读取手机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(GAME_URL, web.getLastLoadedUrl());
    }

    @Test
    public void linksStayInThePageOnTheGameHostOnlyOthersGoToTheBrowser() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = startHost();
        ShadowWebView web = shadowOf(page(activity));
        String next = "http://127.0.0.1:18480/h5/next.html";
        // A link on the game's own host is loaded in the same web view, which keeps the bridge.
        web.getWebViewClient().shouldOverrideUrlLoading(page(activity), next);
        assertEquals(next, web.getLastLoadedUrl());
        // a page off the game's host gets no SiPuSDKApi: it is not loaded here but handed to the browser
        String other = "http://other.example/news.html";
        // A link to another host returns true, so the web view does not load it; it is sent out as
        // a started activity carrying the URL as its data.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page(activity), other));
        assertEquals(next, web.getLastLoadedUrl());
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineAfterThePageShowsRefreshWhichReloadsOnceOnline() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = startHost();
        ShadowWebView web = shadowOf(page(activity));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Replacing the active network with a disconnected one makes the host see the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The load has to end while offline, so progress 100 and onPageFinished are fired by hand
        // after the network is cut.
        web.getWebChromeClient().onProgressChanged(page(activity), 100);
        web.getWebViewClient().onPageFinished(page(activity), GAME_URL);
        TextView refresh = activity.findViewById(R.id.refresh_game);
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // While still offline, tapping refresh only shows the no-network toast and leaves the
        // button in place.
        refresh.performClick();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Another URL is loaded first, so that the game URL seen afterwards can only come from the
        // refresh.
        page(activity).loadUrl("about:blank");
        // Once online, refresh hides itself, shows the splash logo and loads the game page again.
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(GAME_URL, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_logo).getVisibility());
    }
}
