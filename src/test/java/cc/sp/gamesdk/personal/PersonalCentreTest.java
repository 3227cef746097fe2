/*
 * Robolectric tests that log in through LoggedIn, open PersonalActivity from the resulting
 * MainActivity, and click its widgets by resource name using the helpers imported statically from
 * LoggedIn. The greeting is filled in asynchronously, so each test waits with Screen.until, which
 * runs the main looper until the condition holds. Started activities are read from the shadow in
 * the same order as the clicks. The tests write to static fields shared across tests
 * (SPGameSDK.vouchersStatus, SPGameSDK.listener, WindowUtils.isShown), which is why
 * LoggedIn.cleanUp runs after each one.
 */
package cc.sp.gamesdk.personal;

import static cc.sp.gamesdk.personal.LoggedIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.account.PersonalActivity;
import cc.sp.gamesdk.sdk.*;
import cc.sp.gamesdk.util.*;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Job 2: the personal centre, opened from the float menu's account item. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * JUnit runs this after every test, including one whose assert failed, so whatever
     * LoggedIn.cleanUp resets is reset before the next test.
     */
    @After
    public void tearDown() {
        LoggedIn.cleanUp();
    }

    @Test
    public void greetsTheUserOpensItsPagesAndLogsOut() {
        MainActivity demo = LoggedIn.login();
        // Set before the page opens. The test later expects the lly_vouchers entry to be shown and
        // to start the voucher page.
        SPGameSDK.vouchersStatus = 1;
        // The session id is read from the cache before the page opens, so the expected page URLs
        // below can be built with it.
        String session = ACache.get(demo).getAsString("sessionId");
        PersonalActivity p = LoggedIn.personal(demo);
        // The greeting arrives through a main-looper callback, so it is empty until the looper has
        // run.
        Screen.until(() -> !text(p, "tv_username").isEmpty());
        assertEquals("用户player01,您好!", text(p, "tv_username"));
        assertEquals("未绑定", text(p, "text_security"));

        // 返回图标在头像和两行入口之间切换
        click(p, "img_return");
        // After one click on the return icon the greeting is hidden and both rows of entries are
        // shown. The second click at the next step swaps them back.
        assertFalse(view(p, "tv_username").isShown());
        assertTrue(view(p, "lly1_personal").isShown() && view(p, "lly_vouchers").isShown());
        click(p, "img_return");
        assertTrue(view(p, "tv_username").isShown());
        assertFalse(view(p, "lly1_personal").isShown());

        click(p, "lly_personal_package");
        // Each assertPage takes the next started intent, so every click must be followed at once
        // by its own check. Otherwise the intents pair up with the wrong pages.
        assertPage(p, "礼包", Constant.NO_LOGO_GAME_CARD_URL + "&session_id=" + session + "&gid=15&system=android");
        click(p, "pay_record");
        assertPage(p, "充值记录", Constant.BROADCAST + "?do=pay_logs&session_id=" + session + "&gid=15");
        click(p, "lly_personal_server");
        // Unlike the gift and pay-record pages, the customer-service URL is expected without a
        // session id appended.
        assertPage(p, "客服中心", Constant.SPECIAL_KEFU_URL);
        click(p, "lly_vouchers");
        // Only a prefix is checked because the idfa value that ends the URL is not fixed by the
        // test.
        assertTrue(shadowOf(p).getNextStartedActivity().getStringExtra(CommonWebView.URL_TAG)
                .startsWith(Constant.VOUCHER_URL + "&session_id=" + session + "&gid=15&_server=1&idfa="));

        // 自动登录开关翻转保存的标记
        CheckBox auto = (CheckBox) view(p, "cb_login");
        // The box starts unchecked. Each click flips both the box and the saved "autologin"
        // preference, so two clicks return both to false.
        assertFalse(auto.isChecked());
        click(p, "cb_login");
        assertTrue(auto.isChecked() && SharedPreferenceUtil.getPreference(p, "autologin", false));
        click(p, "cb_login");
        assertFalse(auto.isChecked() || SharedPreferenceUtil.getPreference(p, "autologin", false));

        // 退出：通知游戏、广播、隐藏悬浮菜单和公告条，关闭
        boolean[] loggedOut = {false};
        // A one-element array is used because a lambda may only capture effectively final locals,
        // but it may still write into the array.
        SPGameSDK.listener = () -> loggedOut[0] = true;
        // The float menu must be shown before exit, so that the later false check proves the exit
        // hid it.
        assertTrue(WindowUtils.isShown);
        click(p, "cs_exit");
        assertTrue(loggedOut[0]);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since the list holds every broadcast sent so far in
        // the test.
        assertEquals("com.cs.csgamesdk.logout", sent.get(sent.size() - 1).getAction());
        assertTrue(LoggedIn.windowViews(demo).stream().noneMatch(v -> v instanceof FloatMenu));
        assertFalse(WindowUtils.isShown);
        assertTrue(p.isFinishing());
    }

    @Test
    public void qqGroupStartsTheGroupLinkOrSaysThereIsNone() {
        PersonalActivity p = LoggedIn.personal(LoggedIn.login());
        click(p, "txt_group");
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity on
        // the next line still finds it.
        Screen.until(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp"
                + "%26p%3Dandroid%26k%3D6a1f3c9e0b7d4e25a8c1f0d3b6e9a274",
                shadowOf(p).getNextStartedActivity().getDataString());

        // With the cached game set to "mhxd", the same click is expected to show a toast and start
        // nothing.
        ACache.get(p).put("game", "mhxd");
        click(p, "txt_group");
        Screen.until(() -> "游戏暂未创建QQ群".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void fallsBackToTheSavedAccountWhenTheServerRefuses() {
        MainActivity demo = LoggedIn.login();
        CommonUtil.saveLoginAccount(demo, "guest007", "abc123", Constant.LOGIN_FILE);
        PlatformServer.start().reset();
        PersonalActivity p = LoggedIn.personal(demo);
        Screen.until(() -> !text(p, "tv_username").isEmpty());
        assertEquals("用户guest007,您好!", text(p, "tv_username"));
    }

    /**
     * Consumes the next started intent and checks that it targets CommonWebView with the given
     * title and URL extras.
     */
    private static void assertPage(PersonalActivity p, String title, String url) {
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra(CommonWebView.TITLE_TEXT_TAG));
        assertEquals(url, i.getStringExtra(CommonWebView.URL_TAG));
    }
}
