/*
 * Covers the forgot-password flow. It runs from the login dialog to the chooser activity and then
 * to FindPasswordActivity, whose phone and security-question pages sit in a ViewPager kept in step
 * with a RadioGroup. Each test prepares alice01 on PlatformServer through its HTTP API, drives the
 * pages by resource name and reads issued codes back from the server. The password is checked both
 * on the server and in CommonUtil's local store. The static id, text, click and server-setup
 * helpers are also imported by the other recovery tests, so their signatures are shared.
 */
package cc.sp.gamesdk.findpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.ui.AccountFindFragment;
import cc.sp.gamesdk.ui.FindPasswordActivity;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CSFindPasswordActivity;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.LoginDialog;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Password recovery (issue 6): the forgot-password choice, then the phone and security-question pages. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    /**
     * The number bound to alice01; the same value is the key passed to issuedCode.
     */
    static final String PHONE = "13800138000";
    private PlatformServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        server.addUser("alice01", "oldpass1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.reset();
        ShadowToast.reset();
    }

    @Test
    public void loginForgetLinkOpensPasswordRecoveryWithTheNameAndAccountRecovery() {
        SPGameSDK.defaultSDK().login(main, false, null);
        // The SDK's login call shows the login form, which is the latest dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        text(login.getWindow().getDecorView(), "et_login_username").setText("alice01");
        // The typed name travels with the link: through the chooser's password option it ends up
        // in the recovery page's name field.
        click(login.getWindow().getDecorView(), "txt_login_forget_password");

        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(CSFindPasswordActivity.class.getName(), choose.getComponent().getClassName());
        CSFindPasswordActivity chooser = Robolectric.buildActivity(CSFindPasswordActivity.class, choose).setup().get();
        click(chooser, "im_forget_name");
        assertEquals(AccountFindFragment.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        click(chooser, "im_forget_password");
        Intent find = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), find.getComponent().getClassName());
        // Choosing password recovery finishes the chooser.
        assertTrue(chooser.isFinishing());
        FindPasswordActivity pages = Robolectric.buildActivity(FindPasswordActivity.class, find).setup().get();
        assertEquals("alice01", text(pages, "et_mobilefindpwd_username").getText().toString());
    }

    @Test
    public void phoneRecoveryFromLoginDialogResetsPasswordAndTellsTheDialog() throws IOException {
        bindPhone("alice01", "oldpass1", PHONE);
        CommonUtil.saveLoginAccount(main, "alice01", "oldpass1", Constant.LOGIN_FILE);
        // A LoginDialog built directly on main fills in the saved password for alice01; the same
        // field is later checked for the new one.
        LoginDialog login = new LoginDialog(main);
        login.show();
        View form = login.getWindow().getDecorView();
        assertEquals("oldpass1", text(form, "et_login_password").getText().toString());
        click(form, "txt_login_forget_password");
        FindPasswordActivity pages = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // 页签和单选按钮同步
        ViewPager pager = (ViewPager) pages.findViewById("cs_vpager");
        RadioGroup tabs = (RadioGroup) pages.findViewById("cs_findpwd_rgroup");
        // The sync runs both ways: checking the question tab moves the pager to page 1, and
        // setting page 0 checks the phone tab.
        tabs.check(id("cs_findpwd_questionfindpwd"));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(id("cs_findpwd_mobilefindpwd"), tabs.getCheckedRadioButtonId());
        // The user name from the intent fills the name field on both pages.
        assertEquals("alice01", text(pages, "et_questionfindpwd_username").getText().toString());

        click(pages, "btn_mobilefindpwd_validatecode");
        Screen.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the code button stays disabled; the refusal test shows it
        // enabled again after a failed send.
        assertFalse(pages.findViewById("btn_mobilefindpwd_validatecode").isEnabled());
        text(pages, "et_mobilefindpwd_validatacode").setText(server.issuedCode(PHONE));
        text(pages, "et_mobilefindpwd_newpwd").setText("newpass2");
        click(pages, "btn_mobilefindpwd_submit");
        Screen.until(pages::isFinishing);
        // Once the recovery page finishes, the still-open login dialog's password field receives
        // the new password.
        Screen.until(() -> "newpass2".equals(text(form, "et_login_password").getText().toString()));
        // This toast has a space on each side while the question page's success toast has none, so
        // each is matched exactly as shown.
        assertEquals(" 密码修改成功 ", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", server.user("alice01").get("password"));
        assertEquals("newpass2", CommonUtil.getLoginAccount("alice01").getPassword());
    }

    @Test
    public void phoneRecoveryRefusesBadNameUnboundAccountWrongCodeAndBadPassword() throws IOException {
        // "x" is shorter than the 4-20 character rule, so the name check refuses it before any
        // request and no code is issued for PHONE.
        FindPasswordActivity pages = open("x");
        click(pages, "btn_mobilefindpwd_validatecode");
        assertEquals("用户名4-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertNull(server.issuedCode(PHONE));

        text(pages, "et_mobilefindpwd_username").setText("alice01");
        click(pages, "btn_mobilefindpwd_validatecode");
        Screen.until(() -> "没有绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        // The server refused because no phone is bound, and the button is enabled again so the
        // user can retry.
        assertTrue(pages.findViewById("btn_mobilefindpwd_validatecode").isEnabled());

        bindPhone("alice01", "oldpass1", PHONE);
        click(pages, "btn_mobilefindpwd_validatecode");
        Screen.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.issuedCode(PHONE);
        // The typed code always differs from the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        text(pages, "et_mobilefindpwd_validatacode").setText(code.equals("000000") ? "111111" : "000000");
        text(pages, "et_mobilefindpwd_newpwd").setText("newpass2");
        click(pages, "btn_mobilefindpwd_submit");
        Screen.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        text(pages, "et_mobilefindpwd_validatacode").setText(code);
        // "new" has 3 characters, below the 6-20 rule, so submit is refused even with the right
        // code.
        text(pages, "et_mobilefindpwd_newpwd").setText("new");
        click(pages, "btn_mobilefindpwd_submit");
        Screen.until(() -> "密码6-20位字母 数字 下划线".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pages.isFinishing());
        // None of the refused attempts reached the server's password.
        assertEquals("oldpass1", server.user("alice01").get("password"));
        // the checked code still sets a well-formed password
        text(pages, "et_mobilefindpwd_newpwd").setText("newpass2");
        click(pages, "btn_mobilefindpwd_submit");
        Screen.until(pages::isFinishing);
        assertEquals("newpass2", server.user("alice01").get("password"));
    }

    @Test
    public void questionRecoveryPicksTheQuestionAndChecksTheAnswer() throws IOException {
        // Sets the question and answer on the server, and saves the account locally so the store's
        // password can be checked after the reset.
        setQuestion("alice01", "oldpass1", "我最喜欢的运动员是谁？", "姚明");
        CommonUtil.saveLoginAccount(main, "alice01", "oldpass1", Constant.LOGIN_FILE);
        FindPasswordActivity pages = open("alice01");
        ((RadioGroup) pages.findViewById("cs_findpwd_rgroup")).check(id("cs_findpwd_questionfindpwd"));
        assertEquals(1, ((ViewPager) pages.findViewById("cs_vpager")).getCurrentItem());

        text(pages, "et_questionfindpwd_newpassword").setText("newpass3");
        click(pages, "btn_questionfindpwd_submit");
        // With no question chosen, submit is refused at once with a toast, without waiting on any
        // request.
        assertEquals("请选择一个问题", ShadowToast.getTextOfLatestToast());

        click(pages, "img_questionfindpwd_questionoptions");
        Dialog questions = ShadowDialog.getLatestDialog();
        // lly_question2 is the option whose text equals the question set above; picking it closes
        // the list dialog and copies the text to the page.
        click(questions.getWindow().getDecorView(), "lly_question2");
        assertFalse(questions.isShowing());
        assertEquals("我最喜欢的运动员是谁？", text(pages, "txt_questionfindpwd_question").getText().toString());

        text(pages, "et_questionfindpwd_answer").setText("刘翔");
        click(pages, "btn_questionfindpwd_submit");
        // A wrong answer keeps the page open and leaves oldpass1 on the server.
        Screen.until(() -> "密保问题或答案错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pages.isFinishing());
        assertEquals("oldpass1", server.user("alice01").get("password"));

        text(pages, "et_questionfindpwd_answer").setText("姚明");
        click(pages, "btn_questionfindpwd_submit");
        Screen.until(pages::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass3", server.user("alice01").get("password"));
        assertEquals("newpass3", CommonUtil.getLoginAccount("alice01").getPassword());
    }

    @Test
    public void serviceLinksOfBothPagesOpenTheSupportPage() {
        FindPasswordActivity pages = open("alice01");
        for (String field : new String[] {"et_mobilefindpwd_username", "et_questionfindpwd_username"}) {
            // Each page is reached two parents up from its own name field, so the two same-named
            // cs_service links are told apart by searching inside one page.
            View page = (View) pages.findViewById(id(field)).getParent().getParent();
            click(page, "cs_service");
            Intent web = shadowOf(pages).getNextStartedActivity();
            assertEquals(CommonWebView.class.getName(), web.getComponent().getClassName());
            CommonWebView support = Robolectric.buildActivity(CommonWebView.class, web).setup().get();
            assertEquals("客服中心", text(support, "title_text").getText().toString());
            com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) support.findViewById("game_server_webview");
            // The X5 view exposes an android WebView through getView, and Robolectric's shadow of
            // that view records the last loaded URL.
            assertEquals(Constant.SPECIAL_KEFU_URL, shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl());
        }
    }

    // ------------------------------------------------------------------ helpers

    private FindPasswordActivity open(String userName) {
        // Builds the recovery activity directly with the "userName" extra that the login dialog's
        // link would pass.
        Intent intent = new Intent(main, FindPasswordActivity.class).putExtra("userName", userName);
        return Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    static int id(String name) {
        // Looks the id up by name through ResourceUtil against the test application, so views are
        // found by the same names the layouts use.
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    static TextView text(Activity a, String name) {
        return (TextView) a.findViewById(id(name));
    }

    static TextView text(View root, String name) {
        return (TextView) root.findViewById(id(name));
    }

    /**
     * findViewById gives null for a name absent from the tree, and performClick on it then throws
     * NullPointerException, failing the test at that step.
     */
    static void click(Activity a, String name) {
        a.findViewById(id(name)).performClick();
    }

    static void click(View root, String name) {
        root.findViewById(id(name)).performClick();
    }

    /** Test setup through the stand-in's own HTTP API: the user logs in and binds a phone. */
    static void bindPhone(String name, String password, String phone) throws IOException {
        // Binding takes two requests in order on one logged-in session: step 1 makes the server
        // issue a code to the phone, and step 2 sends that code back read from PlatformServer.
        String[] cookie = login(name, password);
        post("/users/users_do.php", cookie, "do", "bind_cellphone", "step", "1", "cellphone", phone);
        post("/users/users_do.php", cookie, "do", "bind_cellphone", "step", "2", "cellphone", phone,
                "captcha", PlatformServer.start().issuedCode(phone), "unbind", "0");
    }

    static void setQuestion(String name, String password, String question, String answer) throws IOException {
        // Logs in afresh and sets the question and answer in one pwd_bh request.
        post("/users/users_do.php", login(name, password), "do", "pwd_bh", "question", question, "answer", answer);
    }

    static void bindEmail(String name, String password, String email) throws IOException {
        // Logs in afresh and sets the account's email through the userinfo_up action.
        post("/users/users_do.php", login(name, password), "do", "userinfo_up", "email", email);
    }

    private static String[] login(String name, String password) throws IOException {
        // The one-element array lets post hand the session cookie back; it starts null, so the
        // login request goes out without a Cookie header.
        String[] cookie = new String[1];
        post("/login.php", cookie, "do", "login", "username", name, "password", password);
        return cookie;
    }

    private static String post(String path, String[] cookie, String... kv) throws IOException {
        // Every call opens a new connection to PlatformServer.BASE_URL plus the path and sends a
        // form-encoded POST.
        HttpURLConnection c = (HttpURLConnection) new URL(PlatformServer.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie[0] != null) {
            c.setRequestProperty("Cookie", cookie[0]);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys are written as given and only values are URL-encoded in UTF-8, joined by &;
            // "do","login","username","alice01" gives do=login&username=alice01. kv must hold
            // pairs, or kv[i + 1] throws.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) {
            // Keeps only the name=value part before the first semicolon; a reply without
            // Set-Cookie leaves the earlier cookie in place.
            cookie[0] = set.split(";")[0];
        }
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Each reply must contain "status":"0", or the test fails with the whole reply as its
            // message.
            assertTrue(reply, reply.contains("\"status\":\"0\""));
            return reply;
        }
    }
}
