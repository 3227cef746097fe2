package cc.sp.gamesdk.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.widget.ContactUsDialog;
import cc.sp.gamesdk.widget.FloatMenu;
import cc.sp.gamesdk.widget.FloatMenuItem;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.testsupport.Screen;

/** Issue 7, job 1: the float menu's items open the options screen with its three pages. */
@RunWith(RobolectricTestRunner.class)
public class FloatOptionsTest extends LoggedInHost {

    private TextView text(FloatButtonOptionsActivity options, String name) {
        return (TextView) options.findViewById(id(name));
    }

    @Test
    public void menuItemOpensOptionsScreenWithUserInfoAndPagesInStepWithTabs() {
        FloatMenuItem menu = showMenu();
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertTrue(items.getChildAt(0).getWidth() > 0);
        assertEquals(items.getChildAt(0).getWidth() * 2, items.getChildAt(1).getTranslationX(), 0.5f);
        items.getChildAt(FloatMenuItem.ACCOUNT_MANAGER).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("float_menu_index", -1));

        FloatButtonOptionsActivity options = Robolectric.buildActivity(FloatButtonOptionsActivity.class, intent)
                .setup().get();
        Screen.until(() -> "tester01".contentEquals(text(options, "txt_floatoptions_username").getText()));
        assertEquals("账号管理", text(options, "txt_floatoptions_title").getText());
        TextView phone = text(options, "txt_floatoptions_bindphone");
        assertEquals("未绑定手机号码", phone.getText().toString());
        ImageView head = (ImageView) options.findViewById(id("img_floatoptions_head"));
        Screen.until(() -> loaded(head, "sp_ph_avatar"));
        assertNotNull(options.getService());

        RadioGroup tabs = (RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"));
        ViewPager pager = (ViewPager) options.findViewById(id("cs_floatoptions_vpager"));
        assertEquals(id("cs_floatoptions_account"), tabs.getCheckedRadioButtonId());
        tabs.check(id("cs_floatoptions_moregame"));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(id("cs_floatoptions_service"), tabs.getCheckedRadioButtonId());

        // 绑定手机的广播更新手机号，之后账号管理页的绑定手机只提示已绑定
        options.sendBroadcast(new Intent("com.cs.csgamesdk.bindphonereceiver").putExtra("phoneNumber", "13800138000"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800138000", phone.getText().toString());
        pager.setCurrentItem(0);
        options.findViewById(id("rlayout_accountmanager_bindphone")).performClick();
        assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());

        options.findViewById(id("img_floatoptions_back")).performClick();
        assertTrue(options.isFinishing());
    }

    @Test
    public void gameServicePageOpensOnlineServiceOrSaysComingSoonAndShowsContacts() {
        FloatButtonOptionsActivity options = open(FloatMenuItem.GAME_SERVICE);
        assertEquals("游戏客服", text(options, "txt_floatoptions_title").getText());
        RadioGroup tabs = (RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"));
        Screen.until(() -> tabs.getCheckedRadioButtonId() == id("cs_floatoptions_service"));

        options.findViewById(id("rlayout_gameservice_online")).performClick();
        Screen.until(() -> shadowOf(options).peekNextStartedActivity() != null);
        Intent online = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertTrue(online.getDataString().startsWith("http://www15.53kf.com/webCompany.php"));

        // 在线客服关闭时提示敬请期待；一秒内的第二次点击不算
        server.setOnlineService(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        options.findViewById(id("rlayout_gameservice_online")).performClick();
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        Screen.until(() -> "敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContactUsDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        ContactUsDialog contact = (ContactUsDialog) ShadowDialog.getLatestDialog();
        TextView contactPhone = (TextView) contact.findViewById(id("txt_contactus_phone"));
        Screen.until(() -> contactPhone.getText().length() > 0);
        assertEquals("400-820-0015", contactPhone.getText().toString());
        assertEquals("kefu@example.com", ((TextView) contact.findViewById(id("txt_contactus_email"))).getText());
        contact.findViewById(id("img_contactus_back")).performClick();
        assertFalse(contact.isShowing());
    }

    private boolean floatMenuShown() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        return views.stream().anyMatch(v -> v instanceof FloatMenu);
    }

    @Test
    public void hideItemAsksBeforeHidingTheFloatMenu() {
        FloatMenuManager.getInstance().showFloatMenu(host, 0, 0);
        assertTrue(floatMenuShown());
        ViewGroup items = (ViewGroup) showMenu().getContentView();

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.visibleTexts(dialog).contains("确定要隐藏悬浮菜单吗？"));
        dialog.findViewById(id("btn_closefloat_cancel")).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(floatMenuShown());

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btn_closefloat_positive")).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(floatMenuShown());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
