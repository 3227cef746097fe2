/*
 * Drives EmailFragment inside a plain FragmentActivity, the way a caller would host it, against a
 * PlatformServer that holds alice01. The main path binds an email through the server's HTTP API,
 * requests a code, reads that code back from the server and submits a new password. It then
 * expects the host to finish, the new password on the server and in the local store, and an
 * auto-login splash for that account. The refusal path checks the unbound-email hint and that a
 * wrong code changes nothing. Screen.until waits out the asynchronous server calls.
 */
package cc.sp.gamesdk.findpwd;

import static cc.sp.gamesdk.findpwd.FindPasswordTest.bindEmail;
import static cc.sp.gamesdk.findpwd.FindPasswordTest.click;
import static cc.sp.gamesdk.findpwd.FindPasswordTest.id;
import static cc.sp.gamesdk.findpwd.FindPasswordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.ui.EmailFragment;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Password recovery by email (issue 6): EmailFragment on a caller's own FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class EmailFindTest {

    private PlatformServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // reset follows start, so each test begins with only alice01 on the server and no codes
        // issued.
        server.reset();
        server.addUser("alice01", "oldpass1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialog and toast records are cleared after MainActivity setup, so the assertions see
        // only what each test shows.
        ShadowDialog.reset();
        ShadowToast.reset();
    }

    /** What a caller does: its own FragmentActivity holds the page, with the user name as argument. */
    private FragmentActivity host(String userName) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmailFragment page = new EmailFragment();
        Bundle args = new Bundle();
        args.putString("userName", userName);
        page.setArguments(args);
        // commitNow makes the fragment's views exist as soon as host returns; the "userName"
        // argument is what fills the page's name field.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Test
    public void mailsACodeChecksItSetsTheNewPasswordAndAutoLogsIn() throws Exception {
        bindEmail("alice01", "oldpass1", "alice01@qq.com");
        // other001 is saved last, so the final check can tell the recovered account apart from the
        // most recently saved one.
        CommonUtil.saveLoginAccount(main, "alice01", "oldpass1", Constant.LOGIN_FILE);
        CommonUtil.saveLoginAccount(main, "other001", "otherpw1", Constant.LOGIN_FILE);
        FragmentActivity host = host("alice01");
        assertEquals("alice01", text(host, "et_emailfindpwd_username").getText().toString());

        click(host, "btn_emailfindpwd_validatecode");
        // The code request is asynchronous, so the test waits for the toast that names the bound
        // address.
        Screen.until(() -> "验证码已发送至邮箱alice01@qq.com".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, host.findViewById(id("cs_ly_emailfind")).getVisibility());
        assertEquals("验证码已发送至您的邮箱alice01@qq.com", text(host, "cs_emailfind_prompt").getText().toString());
        // With this address the mailbox link opens a CommonWebView; with the example.org address
        // in the refusal test the same link is GONE.
        click(host, "cs_account");
        Intent mailbox = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), mailbox.getComponent().getClassName());
        assertEquals("https://mail.qq.com/", mailbox.getStringExtra(CommonWebView.URL_TAG));
        click(host, "cs_service");
        assertEquals(Constant.KEFU_URL, shadowOf(host).getNextStartedActivity().getStringExtra(CommonWebView.URL_TAG));

        // The code is read from the server's record for the address, standing in for the user
        // reading the mail.
        text(host, "et_emailfindpwd_validatacode").setText(server.issuedCode("alice01@qq.com"));
        text(host, "et_emailfindpwd_newpwd").setText("newpass4");
        click(host, "btn_emailfindpwd_submit");
        Screen.until(host::isFinishing);
        assertEquals("newpass4", server.user("alice01").get("password"));
        assertEquals("newpass4", CommonUtil.getLoginAccount("alice01").getPassword());
        // The auto-login splash is picked out among all shown dialogs by its username view.
        Dialog splash = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(id("txt_autologin_username")) != null).findFirst().get();
        assertEquals("alice01", text(splash.getWindow().getDecorView(), "txt_autologin_username").getText().toString());
        // the recovered account, not the last saved one, logs in with its new password
        Screen.until(() -> "alice01".equals(CommonUtil.getLastLoginAccount().getUserName()));
    }

    @Test
    public void refusesUnboundAccountAndWrongCode() throws Exception {
        FragmentActivity host = host("alice01");
        // No email is bound yet, so the request is refused and the panel cs_ly_emailfind1 with the
        // other-method hint appears.
        click(host, "btn_emailfindpwd_validatecode");
        Screen.until(() -> "没有绑定邮箱".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, host.findViewById(id("cs_ly_emailfind1")).getVisibility());
        assertEquals("您的账号没有进行邮箱绑定，请使用其他方式找回！", text(host, "cs_choice").getText().toString());

        bindEmail("alice01", "oldpass1", "alice01@example.org");
        click(host, "btn_emailfindpwd_validatecode");
        // Waiting for the issued code first ensures that the toast matched next belongs to this
        // second request.
        Screen.until(() -> server.issuedCode("alice01@example.org") != null);
        Screen.until(() -> ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
        assertEquals(View.GONE, host.findViewById(id("cs_account")).getVisibility());
        String code = server.issuedCode("alice01@example.org");
        // The typed code always differs from the issued one: if the server issued 000000 the test
        // types 111111, otherwise it types 000000.
        text(host, "et_emailfindpwd_validatacode").setText(code.equals("000000") ? "111111" : "000000");
        text(host, "et_emailfindpwd_newpwd").setText("newpass4");
        click(host, "btn_emailfindpwd_submit");
        Screen.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the page stays open, the server keeps oldpass1 and no auto-login
        // splash is showing.
        assertFalse(host.isFinishing());
        assertEquals("oldpass1", server.user("alice01").get("password"));
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(id("txt_autologin_username")) != null));
    }
}
