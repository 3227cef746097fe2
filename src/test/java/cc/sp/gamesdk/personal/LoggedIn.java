/*
 * Helpers shared by the personal-package tests. login() resets PlatformServer to a single user and
 * clears SDK statics left by earlier tests. It then builds MainActivity and logs in through
 * CSLogin, waiting until ACache holds a session id. The other helpers find views by resource name
 * in an activity, dialog or view, find the newest shown dialog of a class, and find the FloatMenu
 * among the window manager's views. requests() counts loading dialogs as a request counter. Tests
 * call login() first and cleanUp() in @After; click() idles the main looper so handlers posted by
 * the click run before the next assertion.
 */
package cc.sp.gamesdk.personal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.util.*;

import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.account.PersonalActivity;
import cc.sp.gamesdk.sdk.*;
import cc.sp.gamesdk.text.dialog.SPLoadingDialog;
import cc.sp.gamesdk.util.*;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** A user logged in through the demo's login button and CSLogin, as a player does; the float menu then shows. */
final class LoggedIn {

    /**
     * The account login() registers; tests compare server records and the login dialog against
     * these values.
     */
    static final String NAME = "player01";
    static final String PASSWORD = "pass1234";

    private LoggedIn() {
    }

    /** Fresh stand-in with NAME/PASSWORD, the demo started and logged in (pages it opened consumed). */
    static MainActivity login() {
        PlatformServer.start().reset();
        PlatformServer.start().addUser(NAME, PASSWORD);
        // Done before the demo is built, so it does not reuse a float menu or flags left by a
        // previous test's activity.
        forgetWindowsOfEarlierTests();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(demo, "button2");
        CSLogin login = dialog(CSLogin.class);
        type(login, "et_login_username", NAME);
        type(login, "et_login_password", PASSWORD);
        click(login, "btn_login_login");
        ACache cache = ACache.get(demo);
        // Both checks are needed: after an account switch the session id is "" rather than null.
        Screen.until(() -> cache.getAsString("sessionId") != null && !cache.getAsString("sessionId").isEmpty());
        // Drains every activity the login started, so a test's getNextStartedActivity sees only
        // its own launches.
        while (shadowOf(demo).getNextStartedActivity() != null) {
            // 登录后打开的滚动公告
        }
        return demo;
    }

    /** Starts the personal centre the float menu's account item asks for. */
    static PersonalActivity personal(MainActivity demo) {
        icon(demo).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                "txt_floatmenu_account");
        return Robolectric.buildActivity(PersonalActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
    }

    /** Forgets what an earlier test's (gone) windows left in the SDK's statics: float menu, banner, settings. */
    private static void forgetWindowsOfEarlierTests() {
        try {
            // mFloatMenu is private, so it is cleared by reflection; a missing field fails the
            // test with an AssertionError.
            Field menu = FloatMenuManager.class.getDeclaredField("mFloatMenu");
            menu.setAccessible(true);
            menu.set(FloatMenuManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WindowUtils.isShown = false;
        SPGameSDK.vouchersStatus = 0;
        SPGameSDK.listener = null;
    }

    static void cleanUp() {
        FloatMenuManager.getInstance().hideFloatMenu();
        WindowUtils.hidePopupWindow();
    }

    /** How many loading dialogs have shown so far: each request the SDK sends shows one while it runs. */
    static long requests() {
        try {
            // The pause lets requests running on other threads post their results, which the idle
            // then runs; the count covers every loading dialog shown so far, so it is only useful
            // as a before-and-after difference.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SPLoadingDialog).count();
    }

    static List<View> windowViews(Activity a) {
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static FloatMenu icon(Activity a) {
        // get() throws if no FloatMenu has been added, so this must follow a login.
        return (FloatMenu) windowViews(a).stream().filter(v -> v instanceof FloatMenu).findFirst().get();
    }

    /** The newest shown dialog of this class. */
    static <T extends Dialog> T dialog(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Shown dialogs are kept in order, so the last match is the newest; the result is null
            // if none matches.
            found = cls.isInstance(d) ? cls.cast(d) : found;
        }
        return found;
    }

    static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** The view named in an activity, dialog or view. */
    static View view(Object in, String name) {
        return in instanceof Activity ? ((Activity) in).findViewById(id(name))
                : in instanceof Dialog ? ((Dialog) in).findViewById(id(name)) : ((View) in).findViewById(id(name));
    }

    static String text(Object in, String name) {
        return ((TextView) view(in, name)).getText().toString();
    }

    static void type(Object in, String name, String s) {
        ((TextView) view(in, name)).setText(s);
    }

    static void click(Object in, String name) {
        view(in, name).performClick();
        // Idling runs whatever the click posted to the main looper, such as dialogs and toasts,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
