/*
 * Covers registration in two UIs against PlatformServer: the CSRegister page reached from CSLogin,
 * including quick register by device, and the older LoginDialog and RegisterDialog pair. The tests
 * check that format errors are caught locally and never reach the server, and that server refusals
 * show as toasts. They also check that a successful registration logs in, saves the account and
 * reports through the LoginRig.Got callback. LoginRig.requestLines returns a list that fills as
 * requests go out, so a test can prove the register call was really sent.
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

import android.content.Intent;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.text.dialog.SPLoadingDialog;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.widget.AutoLoginDialog;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.gamesdk.widget.CSRegister;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.LoginDialog;
import cc.sp.gamesdk.widget.RegisterDialog;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 4, jobs 4 and 8: CSRegister (with quick register) and the older LoginDialog / RegisterDialog pair. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerChecksTheFormatShowsATakenNameOpensTheAgreementAndANewNameRegistersAndLogsIn()
            throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("taken01", "secret01");
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, true, got);
        click(showing(CSLogin.class), "txt_register");
        CSRegister register = showing(CSRegister.class);
        // A two-character name breaks the 4-20 rule locally. The toast appears at once and no
        // loading dialog opens, so nothing was sent.
        type(register, "et_register_username", "ab");
        click(register, "btn_register_register");
        assertEquals("用户名4-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertNull(showing(SPLoadingDialog.class));
        // taken01 was added to the server at the start. This attempt reaches the server and is
        // refused, and the page stays open with no login.
        type(register, "et_register_username", "taken01");
        type(register, "et_register_password", "secret99");
        click(register, "btn_register_register");
        Screen.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(got.login == null && register.isShowing());
        click(register, "txt_user_agreement");
        // The agreement link must start CommonWebView with the agreement page address in its URL
        // extra.
        Intent page = shadowOf(demo).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.portal.example/html/usersProtocol_other.html", page.getStringExtra(CommonWebView.URL_TAG));

        // Taken before the click, so the list shows this registration's requests. The password
        // typed earlier stays in its field.
        List<String> sent = LoginRig.requestLines();
        type(register, "et_register_username", "newbie01");
        click(register, "btn_register_register");
        Screen.until(() -> got.login != null);
        assertTrue(sent.toString(), sent.stream().anyMatch(l -> l.startsWith("POST /api/register.php ")));
        assertEquals("newbie01", got.login.getUsername());
        // The typed password must reach the server and be saved locally in full, unlike the masked
        // password that quick register saves.
        assertEquals("secret99", PlatformServer.start().user("newbie01").get("password"));
        assertEquals("secret99", CommonUtil.getLastLoginAccount().getPassword());
        assertEquals("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!",
                ShadowToast.getTextOfLatestToast());
        // On success the register page closes, a success dialog shows and the notice banner
        // appears afterwards.
        assertTrue(!register.isShowing() && showing(ToastSuccessDialog.class) != null);
        Screen.until(() -> LoginRig.banner() != null);
    }

    @Test
    public void quickRegisterMakesTheDeviceAccountAndTheSameDeviceLogsInAgain() throws Exception {
        MainActivity demo = LoginRig.demo();
        ACache.get(demo).put("sign", "1"); // left by an earlier phone login
        LoginRig.Got got = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, true, got);
        click(showing(CSLogin.class), "quick_register");
        Screen.until(() -> got.login != null && LoginRig.banner() != null);

        assertEquals(LoginRig.IMEI, got.login.getUsername());
        // The server must store the IMEI from its eighth character on as the password, while the
        // local copy holds only a seven-star mask.
        assertEquals(LoginRig.IMEI.substring(7), PlatformServer.start().user(LoginRig.IMEI).get("password"));
        assertEquals("*******", CommonUtil.getLastLoginAccount().getPassword());
        String userId = PlatformServer.start().user(LoginRig.IMEI).get("user_id");
        // Quick register moves the cached sign value from 1 to 2.
        assertEquals("2", ACache.get(demo).getAsString("sign"));

        // the saved quick account: auto login runs quick register again, which the server takes as a login
        LoginRig.Got again = new LoginRig.Got();
        SPGameSDK.defaultSDK().login(demo, true, again);
        // With a saved quick account, login opens AutoLoginDialog instead of the login page.
        assertNotNull(showing(AutoLoginDialog.class));
        Screen.until(() -> again.login != null);
        assertEquals(LoginRig.IMEI + " 登录成功", again.login.getUsername() + " " + again.login.getMsg());
        // The user_id is unchanged after the second run, so no new account was created.
        assertEquals(userId, PlatformServer.start().user(LoginRig.IMEI).get("user_id"));
        LoginRig.settle();
    }

    @Test
    public void olderLoginAndRegisterDialogsCheckTheirInputAndARegisteredAccountLogsInThroughThem()
            throws Exception {
        MainActivity demo = LoginRig.demo();
        PlatformServer.start().addUser("tester01", "secret01");
        LoginRig.Got got = new LoginRig.Got();
        LoginDialog login = new LoginDialog(demo);
        login.setCallback(got);
        login.show();
        // LoginDialog checks the name format before sending anything. A wrong password then gives
        // one failure with its toast.
        type(login, "et_login_username", "ab");
        type(login, "et_login_password", "secret01");
        click(login, "btn_login_login");
        assertEquals("用户名4-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertNull(showing(SPLoadingDialog.class));
        type(login, "et_login_username", "tester01");
        type(login, "et_login_password", "wrong01");
        click(login, "btn_login_login");
        Screen.until(() -> got.failures == 1);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        click(login, "txt_login_register");
        RegisterDialog register = showing(RegisterDialog.class);
        // Switching to RegisterDialog hides the login dialog and fills in a six-digit numeric
        // password.
        assertTrue(!login.isShowing() && text(register, "et_register_password").matches("[0-9]{6}"));
        type(register, "et_register_username", "tester01");
        // One tap on the label leaves the protocol box unchecked, which shows it started checked.
        // Registering is then refused until it is ticked again.
        click(register, "txt_register_agree_protocol");
        assertFalse(((CheckBox) LoginRig.view(register, "cbx_register_protocol")).isChecked());
        click(register, "btn_register_register");
        assertEquals("请选择示例用户协议", ShadowToast.getTextOfLatestToast());
        click(register, "txt_register_agree_protocol");
        click(register, "btn_register_register");
        Screen.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());

        // a new name registers, and the login dialog it hands back to logs in with it
        List<String> sent = LoginRig.requestLines();
        type(register, "et_register_username", "older001");
        click(register, "btn_register_register");
        Screen.until(() -> got.login != null);
        assertTrue(sent.toString(), sent.stream().anyMatch(l -> l.startsWith("POST /api/register.php ")));
        assertEquals("older001", got.login.getUsername());
        // The saved password must be the one filled into the register form, since the test never
        // typed a password there.
        assertEquals(text(register, "et_register_password"), CommonUtil.getLoginAccount("older001").getPassword());
        assertTrue(showing(LoginDialog.class) == null && LoginRig.floatMenuShown());
    }
}
