/*
 * Changes the password through ModifyPasswordDialog, opened from the personal centre and from
 * AccountManagerFragment hosted in a plain FragmentActivity. Mismatched or badly formed passwords
 * are shown to send nothing, because LoggedIn.requests() stays unchanged. A successful change
 * updates both the server record and the saved last-login account, and after an account switch
 * only the new password logs in. The second test shows that the old password is taken from the
 * saved login account, so a stale or deleted entry gets the server's refusal.
 */
package cc.sp.gamesdk.personal;

import static cc.sp.gamesdk.personal.LoggedIn.*;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.sdk.*;
import cc.sp.gamesdk.ui.AccountManagerFragment;
import cc.sp.gamesdk.util.*;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Job 4: modify password, from the personal centre and from the account manager. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

    /**
     * Nine characters, inside the 6-20 range the format check allows; "abc" below falls short.
     */
    private static final String NEW = "newpass99";

    @After
    public void tearDown() {
        LoggedIn.cleanUp();
    }

    @Test
    public void changesThePasswordSoOnlyTheNewOneLogsIn() {
        MainActivity demo = LoggedIn.login();
        click(LoggedIn.personal(demo), "modifypwd");
        ModifyPasswordDialog dialog = dialog(ModifyPasswordDialog.class);
        assertEquals(LoggedIn.NAME, text(dialog, "txt_modifypwd_username"));

        // 两次不一致、格式不对：发送前拒绝
        long sent = LoggedIn.requests();
        submit(dialog, NEW, "newpass98");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        submit(dialog, "abc", "abc");
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, LoggedIn.requests());

        submit(dialog, NEW, NEW);
        Screen.until(() -> !dialog.isShowing());
        // Exactly one request went out, for the valid submit.
        assertEquals(sent + 1, LoggedIn.requests());
        assertEquals("修改密码成功", text(dialog(CSSafetyResult.class), "cs_bind_text"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW, PlatformServer.start().user(LoggedIn.NAME).get("password"));
        assertEquals(NEW, CommonUtil.getLastLoginAccount().getPassword());

        // 切换账号后再登录：旧密码不行，新密码可以
        SPGameSDK.defaultSDK().account(demo);
        ACache cache = ACache.get(demo);
        assertEquals("", cache.getAsString("sessionId"));
        CSLogin login = dialog(CSLogin.class);
        assertEquals(LoggedIn.NAME, text(login, "et_login_username"));
        type(login, "et_login_password", LoggedIn.PASSWORD);
        click(login, "btn_login_login");
        Screen.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", cache.getAsString("sessionId"));
        type(login, "et_login_password", NEW);
        click(login, "btn_login_login");
        Screen.until(() -> !cache.getAsString("sessionId").isEmpty());
    }

    @Test
    public void accountManagerShowsTheServersRefusalOfAStaleOldPassword() {
        LoggedIn.login();
        // The saved password now differs from the server's, which is still PASSWORD.
        CommonUtil.updateLoginAccount(LoggedIn.NAME, "stale999", Constant.LOGIN_FILE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist before the click.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AccountManagerFragment()).commitNow();
        click(host, "rlayout_accountmanager_modifypassword");
        ModifyPasswordDialog dialog = dialog(ModifyPasswordDialog.class);
        submit(dialog, NEW, NEW);
        Screen.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(LoggedIn.PASSWORD, PlatformServer.start().user(LoggedIn.NAME).get("password"));
        assertEquals("stale999", CommonUtil.getLastLoginAccount().getPassword());

        // 本机没有登录过的账号：照样发出请求，服务器拒绝
        dialog.dismiss();
        CommonUtil.deleteLoginAccount(LoggedIn.NAME);
        click(host, "rlayout_accountmanager_modifypassword");
        ModifyPasswordDialog none = dialog(ModifyPasswordDialog.class);
        // Clearing toasts makes the wait see a new refusal, not the identical toast from the first
        // attempt.
        ShadowToast.reset();
        submit(none, NEW, NEW);
        Screen.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(none.isShowing());
    }

    /**
     * Fills both password fields and presses modify; the click also idles the looper.
     */
    private static void submit(ModifyPasswordDialog d, String password, String again) {
        type(d, "et_modifypwd_newpassword", password);
        type(d, "et_modifypwd_repeatpassword", again);
        click(d, "btn_modifypwd_modify");
    }
}
