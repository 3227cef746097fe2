/*
 * Checks the CSSecurity dialog reached from the personal centre, and its phone, email and
 * security-question bind dialogs. Each result is checked against the user record held by
 * PlatformServer. Rejections made before sending are proven by LoggedIn.requests(), a count of
 * loading dialogs, staying unchanged. Server refusals are shown by a toast while the bind dialog
 * stays open. The security dialog is reopened after each bind because its labels come from freshly
 * fetched user info. The @After cleanup removes the float menu and popup that each login leaves
 * behind.
 */
package cc.sp.gamesdk.personal;

import static cc.sp.gamesdk.personal.LoggedIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.account.PersonalActivity;
import cc.sp.gamesdk.text.dialog.CS_QuestionDialog;
import cc.sp.gamesdk.util.*;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Job 3: account security from the personal centre, and its bind dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Eleven digits; the first wrong input drops the last digit to get a ten-digit number.
     */
    private static final String PHONE = "13800138000";

    @After
    public void tearDown() {
        LoggedIn.cleanUp();
    }

    @Test
    public void bindsThePhoneWithTheCodeAndShowsItAsBound() {
        MainActivity demo = LoggedIn.login();
        PersonalActivity p = LoggedIn.personal(demo);
        CSSecurity security = security(p);
        assertEquals("密保手机(未绑定)", text(security, "tv_security_mobile"));
        assertEquals("密保问题(未设置)", text(security, "tv_security_question"));
        assertEquals("密保邮箱(未绑定)", text(security, "tv_security_email"));
        click(security, "cs_ly_security_mobile");
        // Picking a row closes the security dialog; dialog() then returns the newest shown bind
        // dialog.
        assertFalse(security.isShowing());
        BindPhoneDialog bind = dialog(BindPhoneDialog.class);
        assertEquals(LoggedIn.NAME, text(bind, "txt_bindphone_username"));

        // 号码不对：发送前拒绝
        long sent = LoggedIn.requests();
        type(bind, "et_bindphone_phonenumber", "1380013800");
        click(bind, "btn_bindphone_validatecode");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, LoggedIn.requests());

        type(bind, "et_bindphone_phonenumber", PHONE);
        click(bind, "btn_bindphone_validatecode");
        // The toast masks the middle four digits, so 13800138000 shows as 138****8000; the send
        // button then stays disabled.
        Screen.until(() -> "验证码已发送至138****8000".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoggedIn.view(bind, "btn_bindphone_validatecode").isEnabled());
        // issuedCode reads the code the server issued for this phone. The wrong code is chosen so
        // it always differs: "111111" if the issued code is "000000", otherwise "000000".
        String code = PlatformServer.start().issuedCode(PHONE);

        // 验证码不对：服务器拒绝，仍未绑定
        type(bind, "et_bindphone_validate", code.equals("000000") ? "111111" : "000000");
        click(bind, "btn_bindphone_bind");
        Screen.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        // The rejected code leaves the server's phone field empty.
        assertEquals("", PlatformServer.start().user(LoggedIn.NAME).get("phone"));

        type(bind, "et_bindphone_validate", code);
        click(bind, "btn_bindphone_bind");
        Screen.until(() -> !bind.isShowing());
        assertEquals("恭喜绑定手机成功", text(dialog(CSSafetyResult.class), "cs_bind_text"));
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, PlatformServer.start().user(LoggedIn.NAME).get("phone"));

        // 再进安全中心：已绑定，点开是绑定详情，申诉链接打开客服页
        security = security(p);
        assertEquals("密保手机(已绑定)", text(security, "tv_security_mobile"));
        click(security, "cs_ly_security_mobile");
        CSBindDetailDialog detail = dialog(CSBindDetailDialog.class);
        assertEquals("您的帐号：" + LoggedIn.NAME, text(detail, "tv_username"));
        assertEquals("您绑定的手机：" + PHONE, text(detail, "tv_bind_number"));
        click(detail, "cs_server");
        // The appeal link starts CommonWebView on the personal activity with the special
        // customer-service URL.
        assertEquals(Constant.SPECIAL_KEFU_URL, shadowOf(p).getNextStartedActivity().getStringExtra(CommonWebView.URL_TAG));

        // 个人中心显示已绑定手机
        PersonalActivity again = LoggedIn.personal(demo);
        // A newly built personal centre fills its security label asynchronously, so this waits for
        // the bound phone to appear.
        Screen.until(() -> "手机".equals(text(again, "text_security")));
    }

    @Test
    public void bindsEmailAndSecurityQuestion() {
        PersonalActivity p = LoggedIn.personal(LoggedIn.login());
        click(security(p), "cs_ly_security_email");
        BindEmailDialog email = dialog(BindEmailDialog.class);
        assertEquals(LoggedIn.NAME, text(email, "txt_bindemail_username"));
        // 服务器拒绝的地址：对话框不关，显示服务器的提示
        type(email, "et_bind_email", "player01");
        click(email, "btn_bindemail_bind");
        Screen.until(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(email.isShowing());
        // The stored email has no surrounding spaces, so the padding is stripped before it reaches
        // the record.
        type(email, "et_bind_email", " player01@example.com ");
        click(email, "btn_bindemail_bind");
        Screen.until(() -> !email.isShowing());
        assertEquals("恭喜绑定邮箱成功", text(dialog(CSSafetyResult.class), "cs_bind_text"));
        assertEquals("player01@example.com", PlatformServer.start().user(LoggedIn.NAME).get("email"));

        click(security(p), "cs_ly_security_question");
        BindQuestionDialog question = dialog(BindQuestionDialog.class);
        click(question, "btn_bindquestion_bind");
        assertEquals("请选择一个问题", ShadowToast.getTextOfLatestToast());
        // 填了答案没选问题、选了问题没填答案：发送前拒绝
        long sent = LoggedIn.requests();
        type(question, "et_bind_answer", "小熊");
        click(question, "btn_bindquestion_bind");
        type(question, "et_bind_answer", "");
        click(question, "img_bind_questionoptions");
        CS_QuestionDialog picker = dialog(CS_QuestionDialog.class);
        // Choosing an entry closes the picker and copies its question text into the bind dialog.
        click(picker, "lly_question3");
        assertFalse(picker.isShowing());
        assertEquals("我最喜欢的物品的名称？", text(question, "txt_bind_question"));

        click(question, "btn_bindquestion_bind");
        // Neither rejected submit sent a request, and the dialog stays open for another try.
        assertEquals(sent, LoggedIn.requests());
        assertTrue(question.isShowing());
        type(question, "et_bind_answer", "小熊");
        click(question, "btn_bindquestion_bind");
        Screen.until(() -> !question.isShowing());
        assertEquals("恭喜设置密保成功", text(dialog(CSSafetyResult.class), "cs_bind_text"));
        Map<String, String> user = PlatformServer.start().user(LoggedIn.NAME);
        assertEquals("我最喜欢的物品的名称？", user.get("question"));
        assertEquals("小熊", user.get("answer"));

        CSSecurity security = security(p);
        assertEquals("密保邮箱(已绑定)", text(security, "tv_security_email"));
        assertEquals("密保问题(已设置)", text(security, "tv_security_question"));
        click(security, "cs_ly_security_question");
        assertEquals("您设置的密保：我最喜欢的物品的名称？", text(dialog(CSBindDetailDialog.class), "tv_bind_number"));
        click(security(p), "cs_ly_security_email");
        assertEquals("您绑定的邮箱：player01@example.com", text(dialog(CSBindDetailDialog.class), "tv_bind_number"));
    }

    /** Opens account security from the personal centre and waits for the user info. */
    private static CSSecurity security(PersonalActivity p) {
        click(p, "personal_ll");
        CSSecurity s = dialog(CSSecurity.class);
        // The email label gains a "(" only once the user info has arrived and its bound or unbound
        // state is filled in.
        Screen.until(() -> text(s, "tv_security_email").contains("("));
        return s;
    }
}
