package cc.sp.ddcj.host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import cc.sp.ddcj.MainActivity;
import cc.sp.ddcj.R;
import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The page's SiPuSDKApi bridge, and the host's back-press dialog after a login through it. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    /**
     * Both storage permissions are requested together, so every permission answer below passes two
     * results in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private PlatformServer server;
    private MainActivity activity;
    private ShadowWebView web;
    private JSInterface js;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        server.addUser("h5player", "secret88");
        // The float menu manager is a single shared instance and the popup is static, so one
        // test's menu or popup would otherwise still be shown in the next.
        FloatMenuManager.getInstance().hideFloatMenu();
        WindowUtils.hidePopupWindow();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Storage is denied so that login always asks for it with request code 102. The one test
        // that skips the request grants storage itself first.
        shadowOf(app).denyPermissions(STORAGE);
        activity = HostAppTest.startHost();
        web = shadowOf(HostAppTest.page(activity));
        js = (JSInterface) web.getJavascriptInterface("SiPuSDKApi");
    }

    /** Makes a call the way the page does: on the WebView's JavaBridge thread; then runs the main looper. */
    private <T> T page(Callable<T> call) throws Exception {
        // The call runs on a separate thread named like the platform's bridge thread, so any code
        // that checks it is off the main thread sees what it sees in a page.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        // get() blocks until the call returns and rethrows anything it threw, wrapped in an
        // ExecutionException.
        T result = task.get();
        // Work that the bridge posts to the main thread runs only when the looper is idled, so
        // assertions after page() see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private void page(Runnable call) throws Exception {
        // Void calls are wrapped as Callables that return null, so they go through the same
        // thread-and-idle path.
        page(Executors.callable(call));
    }

    private boolean floatMenuShown() {
        // The float menu is added straight to the window manager rather than to the activity's
        // layout, so it is found in the shadow window manager's list of added views.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        return wm.getViews().stream().anyMatch(v -> v instanceof FloatMenu);
    }

    /** The page calls login(methodName); storage is asked for (102), then the login dialog is filled in. */
    private void loginThroughPage(boolean grant) throws Exception {
        page(() -> js.login("onSdkLogin"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertEquals("正在请求权限...", ShadowToast.getTextOfLatestToast());
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // The grant is recorded before the answer is delivered, so a later permission check by
            // the SDK agrees with the answer.
            shadowOf(app).grantPermissions(STORAGE);
        }
        // Robolectric does not answer permission requests, so the result is delivered by calling
        // the callback directly with one result for each storage permission.
        activity.onRequestPermissionsResult(102, STORAGE, new int[] {answer, answer});
        if (!grant) {
            // refused: the login goes on without storage, and storage is not asked for again
            assertEquals("无法自动登陆,若要自动登陆请在设置中开启读写权限", ShadowToast.getTextOfLatestToast());
            // The same request object is still the latest, which proves that no second request was
            // made after the refusal.
            assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        }
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("h5player");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret88");
        login.findViewById(R.id.btn_login_login).performClick();
        // The splash logo is hidden only after the login completes, so that is the signal that
        // login succeeded.
        Screen.until(() -> activity.findViewById(R.id.img_logo).getVisibility() == View.GONE);
        // One more idle runs the main-thread work queued by the login, such as the page callback
        // and the float menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLogsInThenReadsTheLoginReportsAndPays() throws Exception {
        loginThroughPage(true);
        // The method name passed to login comes back to the page as a javascript: URL that calls
        // it with no arguments.
        assertEquals("javascript:onSdkLogin();", web.getLastLoadedUrl());
        assertTrue(floatMenuShown());
        assertEquals(View.GONE, activity.findViewById(R.id.start_game).getVisibility());

        assertEquals("h5player", page(js::getUserName));
        assertTrue(page(js::getLoginInfo).contains("\"username\":\"h5player\""));
        // The token is expected to be 32 characters long.
        assertEquals(32, page(js::getToken).length());
        // The timestamp is in seconds, not milliseconds, and must be within a minute of the test's
        // own clock.
        assertTrue(Math.abs(Long.parseLong(page(js::getTimestamp)) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("15", page(js::getGameId));
        String info = new String(new URL(PlatformServer.BASE_URL + "/api/user_info_jsonp.php?session_id="
                + page(js::getSessionID)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(info, info.contains("\"user_id\":\"" + server.user("h5player").get("user_id") + "\""));

        page(() -> js.setServerId("7"));
        page(() -> js.setGameData("levelUp", "7", "七区", "r1", "阿甘", "12", "无", "点点成金", "战士", "3", "500",
                "1700000000"));
        // The server ID and the game data together produce three reports: server, enter and role.
        // They arrive asynchronously, so the test waits for all three before checking their
        // fields.
        Screen.until(() -> server.reports().size() == 3);
        String reports = server.reports().toString();
        for (String part : new String[] {"do=server", "do=enter", "do=role", "_server=7", "username=h5player", "roleName=阿甘"}) {
            assertTrue(reports, reports.contains(part));
        }

        page(() -> js.pay("p1", "6", "order-9"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started since login, so the queue is drained until the
        // pay screen's intent turns up.
        while (!NewPayActivity.class.getName().equals(pay.getComponent().getClassName())) {
            pay = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("6", pay.getStringExtra("total_fee"));
        assertEquals("h5player", pay.getStringExtra("userName"));
        assertEquals("order-9", pay.getStringExtra("extra_info"));
        // SiPuPay is a second bridge entry that opens the same pay screen, here with a different
        // amount.
        page(() -> js.SiPuPay("p2", "30", "order-10"));
        assertEquals("30", shadowOf(activity).getNextStartedActivity().getStringExtra("total_fee"));
    }

    @Test
    public void loginNeedsAMethodNameAndACancelledLoginOffersTheStartButton() throws Exception {
        // An empty callback name is refused before anything else, with no permission request and
        // no login dialog.
        page(() -> js.login(""));
        assertEquals("没有初始化回调函数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
        // Paying before any login shows a toast and starts nothing.
        page(() -> js.pay("p1", "6", "order-1"));
        assertEquals("您还没登陆,请登陆后支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With storage already granted, login opens its dialog at once without a permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        page(() -> js.login("onSdkLogin"));
        Dialog login = ShadowDialog.getLatestDialog();
        // Backing out of the login dialog dismisses it and shows the start button in place of the
        // float menu.
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        View start = activity.findViewById(R.id.start_game);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(floatMenuShown());
        // The start button hides itself and opens a new login dialog.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, start.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backPressDialogKeepsPlayingSwitchesAccountOrExits() throws Exception {
        // This test takes the storage-refused path, so it also checks that login still completes
        // without storage.
        loginThroughPage(false);
        assertEquals("javascript:onSdkLogin();", web.getLastLoadedUrl());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SPSelectDialog);
        assertEquals("  游戏中还有各种精彩活动和超值大礼包元大礼包 , 您真的要离开吗？",
                ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString());
        // "continue_play" only dismisses the dialog; the game keeps running.
        dialog.findViewById(R.id.continue_play).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // "sure" logs out: the session ID becomes empty, the float menu goes, the game URL is
        // reloaded and the splash logo is shown again.
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("", page(js::getSessionID));
        assertFalse(floatMenuShown());
        assertEquals("http://127.0.0.1:18480/h5/game.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_logo).getVisibility());

        // A separate SDK activity is started so the test can show that choosing "cancel" finishes
        // it along with the host.
        Activity sdkScreen = Robolectric.buildActivity(MarqueeActivity.class).setup().get();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(sdkScreen.isFinishing());
    }
}
