/*
 * Drives the demo MainActivity through SDK init, account login, auto login, logout and switch.
 * Each test starts from LoginRig.demo, which resets the server and the SDK's static screen state.
 * Logins go through the demo's button, the JSInterface bridge or SPGameSDK.login with auto login.
 * The tests check dialogs, toasts, the banner, the float menu and session values. entered counts
 * the server's enter reports and logoutBroadcasts counts sent logout intents, so the tests can
 * wait for or assert cumulative totals.
 */
package cc.sp.gamesdk.login;

import static cc.sp.gamesdk.login.LoginRig.banner;
import static cc.sp.gamesdk.login.LoginRig.click;
import static cc.sp.gamesdk.login.LoginRig.floatMenuShown;
import static cc.sp.gamesdk.login.LoginRig.showing;
import static cc.sp.gamesdk.login.LoginRig.text;
import static cc.sp.gamesdk.login.LoginRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.text.dialog.SPLoadingDialog;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.AutoLoginDialog;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 4, jobs 1-3 and 9: init, account login (demo button, H5 bridge), auto login, logout and switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void initReadsTheManifestAndTheLastAccountIsTheNewestSaved() throws Exception {
        MainActivity demo = LoginRig.demo();
        GameParams p = SPGameSDK.defaultSDK().getGameParams();
        // Joined into one string so a mismatch shows every field at once.
        assertEquals("15 ddcj 1 sp 3 sp 1 " + LoginRig.IMEI, p.getGameId() + " " + p.getGame_alias() + " "
                + p.getDeveloperServer() + " " + p.getUnion() + " " + p.getPlatform() + " " + p.getReferer() + " "
                + p.getJQServer() + " " + p.getDevice_imei());
        // Nothing is saved yet in a fresh test; after two saves, the later one's password comes
        // back.
        assertNull(SPGameSDK.defaultSDK().getLastLoginAccount());
        CommonUtil.saveLoginAccount(demo, "older01", "secret01", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(demo, "newer01", "secret02", Constant.LOGIN_FILE);
        assertEquals("secret02", SPGameSDK.defaultSDK().getLastLoginAccount().getPassword());
    }

    @Test
    public void demoLoginButtonLogsInShowsNoticeAndBannerAndTheGameGetsTheUser() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("tester01", "secret01");
        // button2 is the demo's login button, which opens CSLogin.
        demo.findViewById(ResourceUtil.getId(demo, "button2")).performClick();
        loginIn(showing(CSLogin.class));

        assertNotNull(showing(ToastSuccessDialog.class));
        List<String> texts = Screen.visibleTexts(banner());
        // The texts are the failure message, so a miss shows what was visible.
        assertTrue(texts.toString(), texts.contains("tester01")
                && texts.contains("欢迎来到点点成金，新服火爆开启，登录即送新手礼包！"));
        // the demo's callback: float menu, entering the game with the user name
        assertTrue(floatMenuShown());
        // The enter report comes from the demo's success callback and arrives asynchronously,
        // hence the wait.
        Screen.until(() -> entered("tester01") == 1);
        assertEquals("secret01", CommonUtil.getLastLoginAccount().getPassword());
    }

    @Test
    public void bridgeLoginChecksTheFieldsShowsAWrongPasswordAndStoresTheSessionTheBridgeReads() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("tester01", "secret01");
        // The saved account prefills the dialog, with the password field masked.
        CommonUtil.saveLoginAccount(demo, "tester01", "secret01", Constant.LOGIN_FILE);
        LoginRig.Got got = new LoginRig.Got();
        JSInterface bridge = new JSInterface(demo, null, got);
        bridge.login("onLogin");
        // The bridge passes its method name to onStartLogin before the dialog opens.
        assertEquals("onLogin", got.started);
        CSLogin login = showing(CSLogin.class);
        assertEquals("tester01 *******", text(login, "et_login_username") + " " + text(login, "et_login_password"));

        type(login, "et_login_username", "");
        click(login, "btn_login_login");
        // The username is checked before the password, and neither check shows a loading dialog.
        assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
        type(login, "et_login_username", "tester01");
        click(login, "btn_login_login");
        assertEquals("您还没输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(showing(SPLoadingDialog.class));
        type(login, "et_login_password", "wrong01");
        click(login, "btn_login_login");
        Screen.until(() -> got.failures == 1);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password counts one failure, shows the server's message and leaves the dialog
        // open without a login.
        assertTrue(login.isShowing() && got.login == null);

        type(login, "et_login_password", "secret01");
        click(login, "btn_login_login");
        Screen.until(() -> got.login != null && banner() != null);
        assertEquals("tester01", bridge.getUserName());
        // The bridge's getters read the same session, token and timestamp that the callback
        // received.
        assertEquals(got.login.getSessionId() + got.login.getToken() + got.login.getTimestamp(),
                bridge.getSessionID() + bridge.getToken() + bridge.getTimestamp());
        assertTrue(bridge.getLoginInfo().contains(got.login.getSessionId()));
    }

    @Test
    public void savedAccountAutoLogsInBehindTheSplashAndItsCancelOnlyFillsTheFields() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("tester01", "secret01");
        CommonUtil.saveLoginAccount(demo, "tester01", "secret01", Constant.LOGIN_FILE);
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, true, got);
        AutoLoginDialog splash = showing(AutoLoginDialog.class);
        assertEquals("tester01", text(splash, "txt_autologin_username"));
        // the dots move on each tick while the splash stays, so its cancel can be reached
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isShowing());
        assertNotEquals(ResourceUtil.getId(demo, "radio0"),
                ((RadioGroup) LoginRig.view(splash, "rgp_autologin_progress")).getCheckedRadioButtonId());
        click(splash, "btn_autologin_cancel");
        // One virtual second lets the cancel switch from the splash to the login dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CSLogin login = showing(CSLogin.class);
        assertEquals("tester01 *******", text(login, "et_login_username") + " " + text(login, "et_login_password"));
        assertNull(showing(SPLoadingDialog.class));
        // Cancel only fills the fields: no request starts and no login reaches the callback.
        assertNull(got.login);
        // Dismissed so that the next showing lookup cannot find this dialog.
        login.dismiss();

        // Without a cancel, the second auto login completes behind the splash and CSLogin never
        // shows.
        SPGameSDK.defaultSDK().login(demo, true, got);
        assertNotNull(showing(AutoLoginDialog.class));
        Screen.until(() -> got.login != null && banner() != null);
        assertEquals("tester01", got.login.getUsername());
        assertNull(showing(CSLogin.class));
    }

    @Test
    public void bannerSwitchLogoutAndAccountEndTheSessionAndSwitchShowsTheLoginAgain() throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("tester01", "secret01");
        demo.findViewById(ResourceUtil.getId(demo, "button2")).performClick();
        loginIn(showing(CSLogin.class));
        List<String> events = new ArrayList<>();
        SPGameSDK.defaultSDK().setOnLogoutListener(() -> events.add("logout"));

        banner().findViewById(ResourceUtil.getId(demo, "tv_return_accounts")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // One logout hides the float menu and the banner and sends exactly one logout broadcast.
        assertTrue(!floatMenuShown() && banner() == null && logoutBroadcasts() == 1);

        // A bridge with no callback is enough to read the session fields.
        JSInterface bridge = new JSInterface(demo, null, null);
        SPGameSDK.defaultSDK().logout(demo);
        assertEquals(2, events.size());
        // After logout all three fields are empty strings, so their concatenation is "".
        assertEquals("", bridge.getSessionID() + bridge.getToken() + bridge.getLoginInfo());
        assertEquals(2, logoutBroadcasts());

        // the demo's switch button: logout, then the login dialog again, which logs in for the game's callback
        demo.account(null);
        // The switch logs out once more, so three events in total.
        assertEquals(3, events.size());
        CSLogin login = showing(CSLogin.class);
        assertEquals("tester01", text(login, "et_login_username"));
        // The dialog is prefilled with the account, so a click alone logs in again.
        click(login, "btn_login_login");
        // A second enter report for tester01 proves the game's callback ran again.
        Screen.until(() -> banner() != null && entered("tester01") == 2);
        assertTrue(floatMenuShown());
        assertFalse(bridge.getSessionID().isEmpty());
    }

    private static void loginIn(CSLogin login) {
        type(login, "et_login_username", "tester01");
        type(login, "et_login_password", "secret01");
        click(login, "btn_login_login");
        Screen.until(() -> banner() != null);
    }

    /** The stand-in's enter-game reports for the user (the demo's callback sends one per login). */
    private static int entered(String user) {
        int n = 0;
        for (Map<String, String> r : PlatformServer.start().reports()) {
            // Counts one for each report whose do is "enter" and whose username matches.
            n += "enter".equals(r.get("do")) && user.equals(r.get("username")) ? 1 : 0;
        }
        return n;
    }

    private static int logoutBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Robolectric keeps every broadcast sent in the test, so the count is cumulative.
            n += Constant.LOGOUT_RECEIVER.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }
}
