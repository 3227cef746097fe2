package cc.sp.gamesdk.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The SDK demo screen: init, login, pay, switch account, saved account, session check, back to exit. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {

    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        server.addUser("demo01", "pass1234");
        FloatMenuManager.getInstance().hideFloatMenu();
        WindowUtils.hidePopupWindow();
        // The listener is static, so it is cleared to let the permission test prove that init sets
        // it only after a grant.
        SPGameSDK.listener = null;
        app = RuntimeEnvironment.getApplication();
    }

    private int id(String name) {
        return ResourceUtil.getId(app, name);
    }

    private MainActivity startDemo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Phone state is granted before setup, so the SDK starts without a request.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the layout's button (no id, its android:onClick names the method) with this text. */
    private static void clickButton(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The demo's buttons have no IDs, so they are found by their visible text; the first match
        // is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void login() {
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof CSLogin);
        ((EditText) login.findViewById(id("et_login_username"))).setText("demo01");
        ((EditText) login.findViewById(id("et_login_password"))).setText("pass1234");
        login.findViewById(id("btn_login_login")).performClick();
        // A completed login sends two reports to the server, and these are awaited before the test
        // goes on.
        Screen.until(() -> server.reports().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String check(MainActivity activity) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The login check prints its outcome to stdout, so stdout is redirected to a buffer for
        // this call.
        System.setOut(new PrintStream(buf, true));
        try {
            clickButton(activity, "登录校验");
            Screen.until(() -> buf.toString().contains("校验"));
        } finally {
            // stdout is restored in finally, so even a failed wait does not leave the rest of the
            // run printing into the buffer.
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    @Test
    public void withoutPhoneStateTheDemoAsksAndDoesNotInitWhenDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike the host app, the demo asks for phone state at once with request code 107,
        // without a splash.
        assertEquals(107, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("正在请求权限...", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(107, PHONE,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("无法初始化SDK,请在设置里启用读取手机权限", ShadowToast.getTextOfLatestToast());
        assertNull(SPGameSDK.listener);

        // A later grant for the same request code still starts the SDK and sets the listener.
        activity.onRequestPermissionsResult(107, PHONE,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(SPGameSDK.listener != null);
    }

    @Test
    public void payNeedsLoginWhichRunsAfterStorageDenialThenAccountSessionCheckAndSwitch() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = startDemo();
        // "button5" is pay, and it is refused before any login.
        activity.findViewById(id("button5")).performClick();
        assertEquals("您还没登陆,请登陆后支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // "button2" is login; with storage denied, it first asks for storage with request code
        // 102.
        activity.findViewById(id("button2")).performClick();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("无法自动登陆,若要自动登陆请在设置中开启读写权限", ShadowToast.getTextOfLatestToast());
        login();
        // Both login reports carry the server ID 1, since the demo sets no other.
        assertEquals("1", server.reports().get(0).get("_server"));
        assertEquals("1", server.reports().get(1).get("_server"));
        assertTrue(server.reports().toString().contains("username=demo01"));

        // The queue of started activities is drained, so the next intent read is the one the pay
        // click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(id("button5")).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPayActivity.class.getName(), pay.getComponent().getClassName());
        // With the amount field empty, pay uses 0.01, and the extra info is "eecc".
        assertEquals("0.01", pay.getStringExtra("total_fee"));
        assertEquals("demo01", pay.getStringExtra("userName"));
        assertEquals("eecc", pay.getStringExtra("extra_info"));
        ((EditText) activity.findViewById(id("pay_count"))).setText("6");
        activity.findViewById(id("button5")).performClick();
        assertEquals("6", shadowOf(activity).getNextStartedActivity().getStringExtra("total_fee"));

        clickButton(activity, "获取账号");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号: demo01\n"));
        assertEquals("校验成功!", check(activity));
        server.reset();
        // The same session check prints failure after server.reset(), so the result comes from the
        // server and not from local state.
        assertEquals("校验失败!", check(activity));

        // Switching account reports a logout through the listener's toast and opens a fresh login
        // dialog.
        clickButton(activity, "切换账号");
        assertEquals("登出事件", ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof CSLogin);
        assertTrue(again.isShowing());
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsExits() {
        MainActivity activity = startDemo();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a hint toast; the activity keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // A security manager that throws on checkExit turns System.exit into an exception, so the
        // test JVM survives the second back press. checkPermission is left empty so that every
        // other check, including putting the old manager back, is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // If the second press returns without calling exit, the test fails here.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // exit threw before anything after it could run, so the activity must have been finished
        // before exit was called.
        assertTrue(activity.isFinishing());
    }
}
