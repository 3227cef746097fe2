/*
 * Drives the SDK's login screens under Robolectric against PlatformServer: phone login with an SMS
 * code and then automatic re-login, QQ login through its WebView page and JavaScript bridge, and
 * the saved-account dropdown with its delete confirmation. Each test builds the demo activity
 * through LoginRig, clicks and types by resource-id name, and uses Screen.until to wait for
 * background replies to reach the main thread. State carries from step to step inside a test. The
 * account saved by the first login is the one the second login picks up, so the steps must stay in
 * this order.
 */
package cc.sp.gamesdk.login;

import static cc.sp.gamesdk.login.LoginRig.click;
import static cc.sp.gamesdk.login.LoginRig.showing;
import static cc.sp.gamesdk.login.LoginRig.text;
import static cc.sp.gamesdk.login.LoginRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.js.QQLoginJSObject;
import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.text.dialog.LoginSuccessDialog;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.widget.AutoMobileLogin;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.gamesdk.widget.CSMobileLogin;
import cc.sp.gamesdk.widget.LoginDialog;
import cc.sp.gamesdk.widget.QQLoginDialog;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 4, jobs 5-7: phone login with an SMS code (and its auto login), QQ login, the saved-account list. */
@RunWith(RobolectricTestRunner.class)
public class PhoneQqAccountsTest {

    /**
     * Used as the login name and as the key for PlatformServer.issuedCode; the sent-code toast
     * shows it with only the first three and last four digits.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void phoneCodeLogsInSavesThePhoneAccountWhichLogsInAgainAutomatically() throws Exception {
        MainActivity demo = LoginRig.demo();
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, true, got);
        click(showing(CSLogin.class), "txt_login_phone");
        CSMobileLogin phone = showing(CSMobileLogin.class);
        type(phone, "et_login_phone", PHONE);
        click(phone, "txt_login_forget_code");
        // The code request runs in the background. Waiting for its toast makes sure the server has
        // issued a code before any guess is typed.
        Screen.until(() -> "验证码已发送至138****8000".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code must count exactly one failure on the callback and leave the phone dialog
        // open for another try.
        type(phone, "et_login_code", "wrong1");
        click(phone, "btn_login_phone");
        Screen.until(() -> got.failures == 1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());

        // Reads the code the server actually issued for this number, so the test relies on no
        // fixed code.
        type(phone, "et_login_code", PlatformServer.start().issuedCode(PHONE));
        click(phone, "btn_login_phone");
        Screen.until(() -> got.login != null);
        assertEquals(PHONE, got.login.getUsername());
        // the session is kept where the vouchers page and the H5 bridge read it
        JSInterface bridge = new JSInterface(demo, null, null);
        // Joining the three values lets one assertion compare them all; a mismatch in any of them
        // fails it.
        assertEquals(got.login.getSessionId() + got.login.getToken() + got.login.getTimestamp(),
                bridge.getSessionID() + bridge.getToken() + bridge.getTimestamp());
        assertTrue(bridge.getLoginInfo().contains(got.login.getSessionId()));
        assertFalse(phone.isShowing());
        assertEquals(PHONE, text(showing(LoginSuccessDialog.class), "login_success_name"));
        // the auto-login token is saved once the server's time arrives
        Screen.until(() -> CommonUtil.getLastLoginAccount() != null);
        assertEquals(PHONE, CommonUtil.getLastLoginAccount().getUserName());
        // the success popup closes after 3 s and shows the float menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Both conditions are required: the popup must be gone and the float menu must be up, so a
        // popup that closes without handing over still fails.
        assertTrue(showing(LoginSuccessDialog.class) == null && LoginRig.floatMenuShown());

        LoginRig.Got again = new LoginRig.Got();
        // A second login on the same SDK, with the phone account now saved, opens the
        // AutoMobileLogin splash instead of CSLogin.
        SPGameSDK.defaultSDK().login(demo, true, again);
        AutoMobileLogin splash = showing(AutoMobileLogin.class);
        // The splash waits on wall-clock time. A real 600 ms sleep followed by idling the looper
        // checks that it has not handed over early.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isShowing());
        // ticks queued behind a busy main thread hand over once
        long before = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CSMobileLogin).count();
        Thread.sleep(3000);
        Screen.until(() -> again.login != null);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CSMobileLogin).count());
        // The auto login must come back as the same phone user and leave its new token where the
        // bridge reads it. One string checks both.
        assertEquals(PHONE + again.login.getToken(), again.login.getUsername() + bridge.getToken());
    }

    @Test
    public void qqPageCallbackLogsInTheDevicesQqUserAndSavesAQqAccount() throws Exception {
        MainActivity demo = LoginRig.demo();
        LoginRig.Got got = new LoginRig.Got();
        LoginDialog login = new LoginDialog(demo);
        login.setCallback(got);
        login.show();
        // Tapping QQ login must hide LoginDialog and open QQLoginDialog. Its WebView loads the QQ
        // login address with the device IMEI URL-encoded in the query; %3D is the encoded equals
        // sign.
        click(login, "img_login_qqlogin");
        QQLoginDialog qq = showing(QQLoginDialog.class);
        assertFalse(login.isShowing());
        ShadowWebView web = shadowOf((WebView) LoginRig.view(qq, "wv_qqlogin"));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.QQ_LOGIN) && url.contains("device_imei%3D" + LoginRig.IMEI));

        // the page as the WebView gets it: its login cookie, and what its script hands to android.qqCallback
        URLConnection http = new URL(url).openConnection();
        String page;
        try (InputStream in = http.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Stores the server's Set-Cookie header for the page address, as the WebView would. The
        // test later expects the qqCookie preference to hold that cookie name with the session id.
        CookieManager.getInstance().setCookie(url, http.getHeaderField("Set-Cookie"));
        // Pulls out the JSON string that the page's script passes to android.qqCallback. If the
        // pattern is missing, the page text appears in the failure message.
        Matcher json = Pattern.compile("var result = '(.*)';").matcher(page);
        assertTrue(page, json.find());
        // a page of another site, reached from the login page, gets no login through the bridge
        WebView view = (WebView) LoginRig.view(qq, "wv_qqlogin");
        // After the WebView moves to another host, the qqCallback below counts as coming from a
        // foreign page. After idling, the dialog must still be open and no login delivered.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html");
        ((QQLoginJSObject) web.getJavascriptInterface("android")).qqCallback(json.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qq.isShowing() && got.login == null);
        // Moving back to the login address restores the page that the bridge accepts calls from.
        web.getWebViewClient().shouldOverrideUrlLoading(view, url);
        // the WebView calls back on its JavaBridge thread
        Thread bridge = new Thread(() -> ((QQLoginJSObject) web.getJavascriptInterface("android")).qqCallback(json.group(1)));
        bridge.start();
        // join makes sure the callback has returned on its own thread. The dialog closes later, so
        // Screen.until waits for that.
        bridge.join();
        Screen.until(() -> !qq.isShowing());

        assertEquals(0, got.failures);
        Account saved = CommonUtil.getLastLoginAccount();
        assertEquals(got.login.getUsername(), saved.getUserName());
        assertEquals(Account.TYPE_QQ, saved.getType());
        // The server must record the account with type qq, matching the TYPE_QQ saved locally.
        assertEquals("qq", PlatformServer.start().user(saved.getUserName()).get("type"));
        assertEquals(PlatformServer.LOGIN_COOKIE + "=" + got.login.getSessionId(),
                SharedPreferenceUtil.getPreference(demo, "qqCookie", ""));
        assertTrue(!qq.isShowing() && LoginRig.floatMenuShown());
    }

    @Test
    public void qqLoginOpensItsPageBeforeTheGameParametersAreSet() throws Exception {
        MainActivity demo = LoginRig.demo();
        // Clears SPGameSDK's private mGameParams by reflection. The QQ page must then still open,
        // at the bare QQ_LOGIN address with no query.
        Field params = SPGameSDK.class.getDeclaredField("mGameParams");
        params.setAccessible(true);
        params.set(SPGameSDK.defaultSDK(), null);
        LoginDialog login = new LoginDialog(demo);
        login.show();
        click(login, "img_login_qqlogin");
        QQLoginDialog qq = showing(QQLoginDialog.class);
        assertEquals(Constant.QQ_LOGIN, shadowOf((WebView) LoginRig.view(qq, "wv_qqlogin")).getLastLoadedUrl());
    }

    @Test
    public void arrowListsSavedAccountsAPickFillsTheFieldsAndDeleteAsksFirst() throws Exception {
        MainActivity demo = LoginRig.demo();
        // Saved in this order, the later account is expected first in the list: position 0 is
        // second01 and position 1 is first001.
        CommonUtil.saveLoginAccount(demo, "first001", "secret01", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(demo, "second01", "secret02", Constant.LOGIN_FILE);
        SPGameSDK.defaultSDK().login(demo, false, new LoginRig.Got());
        CSLogin login = showing(CSLogin.class);
        ListView list = openList(login);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second01", ((Account) list.getAdapter().getItem(0)).getUserName());
        // Picking row 1 must fill first001 with a seven-star masked password and close the popup.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("first001 *******", text(login, "et_login_username") + " " + text(login, "et_login_password"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // delete second01: cancel keeps it, confirm removes it and fills in the newest one left
        list = openList(login);
        // Each tap on delete asks first. Cancelling leaves both accounts, and confirming removes
        // the row-0 account.
        delete(row(list, 0), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, CommonUtil.getEffectiveAccount().size());
        delete(row(list, 0), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, CommonUtil.getEffectiveAccount().size());
        assertEquals("first001", text(login, "et_login_username"));

        // delete the last one: nothing is left and the fields are cleared
        delete(row(openList(login), 0), AlertDialog.BUTTON_POSITIVE);
        // With the last account deleted, nothing saved is left and both fields end up empty.
        assertNull(CommonUtil.getLastLoginAccount());
        assertEquals("", text(login, "et_login_username") + text(login, "et_login_password"));
    }

    /**
     * Each call taps the arrow again, so the adapter it returns lists the accounts saved at that
     * moment. The list is read from the newest PopupWindow, which must be showing.
     */
    private static ListView openList(CSLogin login) {
        click(login, "img_login_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(ResourceUtil.getId(login.getContext(), "cs_lv_miltiaccount"));
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the test can click the row's
     * children without the ListView laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's delete image and answers its confirm dialog. */
    private static void delete(View row, int button) {
        row.findViewById(ResourceUtil.getId(row.getContext(), "img_multiaccount_delete")).performClick();
        // The confirm dialog is taken as the latest AlertDialog, so no other alert may open
        // between the tap and this line.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除历史账号？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(button).performClick();
        // Waits for the dialog to close, so the account change it makes is done before the caller
        // checks.
        Screen.until(() -> !confirm.isShowing());
    }
}
