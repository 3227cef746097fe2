/*
 * Checks how the float menu's items lead into FloatButtonOptionsActivity. The account item opens
 * the screen with its header and its tabs kept in step with the pager, and a phone can be bound
 * from the account page. The game-service page handles the online and contact links, and the hide
 * item asks for confirmation first. The tests rely on LoggedInHost for the logged-in host
 * activity, the server and helpers such as showMenu, open and windows. Started activities are
 * rebuilt from the intent the host records.
 */
package cc.sp.gamesdk.floatmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;

/** Issue 7, job 1: the float menu's items open the options screen with its three pages. */
@RunWith(RobolectricTestRunner.class)
public class FloatOptionsTest extends LoggedInHost {

    private TextView text(FloatButtonOptionsActivity options, String name) {
        return (TextView) options.findViewById(id(name));
    }

    @Test
    public void menuItemOpensOptionsScreenWithUserInfoAndPagesInStepWithTabs() {
        ViewGroup items = (ViewGroup) showMenu().getContentView();
        // The second item is placed two first-item widths to the right, so a 40-pixel item puts it
        // at 80; 0.5 allows for float rounding.
        assertEquals(items.getChildAt(0).getWidth() * 2, items.getChildAt(1).getTranslationX(), 0.5f);
        items.getChildAt(FloatMenuItem.ACCOUNT_MANAGER).performClick();
        // The item click only records an intent on host; the test builds the options screen from
        // that intent.
        FloatButtonOptionsActivity options = Robolectric.buildActivity(FloatButtonOptionsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The user name arrives asynchronously, so the test waits for it instead of asserting at
        // once.
        Screen.until(() -> "tester01".contentEquals(text(options, "txt_floatoptions_username").getText()));
        assertEquals("账号管理", text(options, "txt_floatoptions_title").getText());
        TextView phone = text(options, "txt_floatoptions_bindphone");
        assertEquals("未绑定手机号码", phone.getText().toString());
        ImageView head = (ImageView) options.findViewById(id("img_floatoptions_head"));
        // The head image also loads asynchronously; loaded compares it against the sp_ph_avatar
        // drawable.
        Screen.until(() -> loaded(head, "sp_ph_avatar"));

        RadioGroup tabs = (RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"));
        ViewPager pager = (ViewPager) options.findViewById(id("cs_floatoptions_vpager"));
        assertEquals(id("cs_floatoptions_account"), tabs.getCheckedRadioButtonId());
        tabs.check(id("cs_floatoptions_moregame"));
        // The sync runs both ways: checking more-game moves the pager to page 2, and setting page
        // 1 checks the service tab.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(id("cs_floatoptions_service"), tabs.getCheckedRadioButtonId());

        // 在账号页绑定手机：绑定成功的广播更新手机号，再点不再打开绑定框
        options.findViewById(id("rlayout_accountmanager_bindphone")).performClick();
        BindPhoneDialog bind = (BindPhoneDialog) ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(id("et_bindphone_phonenumber"))).setText("13800138000");
        bind.findViewById(id("btn_bindphone_validatecode")).performClick();
        // The code is typed only after the server has issued it.
        Screen.until(() -> server.issuedCode("13800138000") != null);
        ((EditText) bind.findViewById(id("et_bindphone_validate"))).setText(server.issuedCode("13800138000"));
        bind.findViewById(id("btn_bindphone_bind")).performClick();
        // The phone view captured before binding is the one that updates, so the screen does not
        // need to be reopened.
        Screen.until(() -> "13800138000".equals(phone.getText().toString()));
        options.findViewById(id("rlayout_accountmanager_bindphone")).performClick();
        assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());
        // Once a phone is bound, a second click only shows a toast and opens no new
        // BindPhoneDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);

        options.findViewById(id("img_floatoptions_back")).performClick();
        assertTrue(options.isFinishing());
    }

    @Test
    public void gameServicePageOpensOnlineServiceOrSaysComingSoonAndShowsContacts() {
        FloatButtonOptionsActivity options = open(FloatMenuItem.GAME_SERVICE);
        assertEquals("游戏客服", text(options, "txt_floatoptions_title").getText());
        RadioGroup tabs = (RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"));
        // Opening with GAME_SERVICE selects the service tab, but only after an asynchronous step,
        // so the test waits for it.
        Screen.until(() -> tabs.getCheckedRadioButtonId() == id("cs_floatoptions_service"));

        options.findViewById(id("rlayout_gameservice_online")).performClick();
        // The online link starts its view intent asynchronously, so the test waits with peek
        // before taking the intent.
        Screen.until(() -> shadowOf(options).peekNextStartedActivity() != null);
        Intent online = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertTrue(online.getDataString().startsWith("http://www15.53kf.com/webCompany.php"));

        // 在线客服关闭时提示敬请期待；一秒内的第二次点击不算
        server.setOnlineService(false);
        // Idling two seconds moves the clock past the one-second window of the earlier click, so
        // this online click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        options.findViewById(id("rlayout_gameservice_online")).performClick();
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        Screen.until(() -> "敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        // The contact click came within one second of the online click, so it was ignored and no
        // ContactUsDialog opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContactUsDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After another two seconds, the contact click counts and opens the dialog.
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        ContactUsDialog contact = (ContactUsDialog) ShadowDialog.getLatestDialog();
        // The contact details load asynchronously; once the phone line shows, the email is
        // expected beside it.
        Screen.until(() -> Screen.visibleTexts(contact.getWindow().getDecorView()).contains("400-820-0015"));
        assertTrue(Screen.visibleTexts(contact.getWindow().getDecorView()).contains("kefu@example.com"));
        contact.findViewById(id("img_contactus_back")).performClick();
        assertFalse(contact.isShowing());
    }

    private boolean floatMenuShown() {
        // The float menu counts as shown while any window is a FloatMenu view.
        return windows().stream().anyMatch(v -> v instanceof FloatMenu);
    }

    @Test
    public void hideItemAsksBeforeHidingTheFloatMenu() {
        // The float menu is placed at 0,0 first, so hiding it has something to remove.
        FloatMenuManager.getInstance().showFloatMenu(host, 0, 0);
        assertTrue(floatMenuShown());
        ViewGroup items = (ViewGroup) showMenu().getContentView();

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.visibleTexts(dialog).contains("确定要隐藏悬浮菜单吗？"));
        dialog.findViewById(id("btn_closefloat_cancel")).performClick();
        // Cancel closes the confirmation and leaves the float menu in place.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(floatMenuShown());

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btn_closefloat_positive")).performClick();
        assertFalse(floatMenuShown());
        // Confirming removes the float menu and starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
