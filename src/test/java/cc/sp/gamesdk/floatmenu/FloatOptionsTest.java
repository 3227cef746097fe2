package cc.sp.gamesdk.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.download.service.DownloadService;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.JSCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.ContactUsDialog;
import cc.sp.gamesdk.widget.FloatMenu;
import cc.sp.gamesdk.widget.FloatMenuItem;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 7, job 1: the float menu's items open the options screen with its three pages. */
@RunWith(RobolectricTestRunner.class)
public class FloatOptionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private ServiceController<DownloadService> service;
    private MainActivity host;

    @Before
    public void logIn() {
        server = PlatformServer.start();
        server.reset();
        server.addUser("tester01", "pass123");
        WindowUtils.isShown = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LoginResponse[] result = new LoginResponse[1];
        SPGameSDK.defaultSDK().login(host, false, new JSCallback<LoginResponse>() {
            public void onStartLogin(int status, String msg) {
            }

            public void onSuccess(int status, LoginResponse data) {
                result[0] = data;
            }

            public void onFailure() {
            }
        });
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(id("et_login_username"))).setText("tester01");
        ((EditText) login.findViewById(id("et_login_password"))).setText("pass123");
        login.findViewById(id("btn_login_login")).performClick();
        Screen.until(() -> result[0] != null);
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        // 下载服务由选项页绑定
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private int id(String name) {
        return ResourceUtil.getId(app, name);
    }

    private FloatMenuItem showMenu() {
        FloatMenuItem menu = new FloatMenuItem(host, FloatMenuItem.LEFT, 400);
        menu.showAtLocation(host.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        menu.showAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    private boolean floatMenuShown() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        return views.stream().anyMatch(v -> v instanceof FloatMenu);
    }

    @Test
    public void menuItemOpensOptionsScreenWithUserInfoAndPagesInStepWithTabs() {
        FloatMenuItem menu = showMenu();
        ViewGroup items = (ViewGroup) menu.getContentView();
        View first = items.getChildAt(0);
        assertTrue(first.getWidth() > 0);
        assertEquals(first.getWidth() * 2, items.getChildAt(1).getTranslationX(), 0.5f);
        items.getChildAt(FloatMenuItem.ACCOUNT_MANAGER).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("float_menu_index", -1));

        FloatButtonOptionsActivity options = Robolectric.buildActivity(FloatButtonOptionsActivity.class, intent)
                .setup().get();
        TextView name = (TextView) options.findViewById(id("txt_floatoptions_username"));
        Screen.until(() -> "tester01".contentEquals(name.getText()));
        assertEquals("账号管理", ((TextView) options.findViewById(id("txt_floatoptions_title"))).getText());
        TextView phone = (TextView) options.findViewById(id("txt_floatoptions_bindphone"));
        assertEquals("未绑定手机号码", phone.getText().toString());
        ImageView head = (ImageView) options.findViewById(id("img_floatoptions_head"));
        Screen.until(() -> head.getDrawable() instanceof BitmapDrawable);
        assertNotNull(options.getService());

        RadioGroup tabs = (RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"));
        ViewPager pager = (ViewPager) options.findViewById(id("cs_floatoptions_vpager"));
        assertEquals(id("cs_floatoptions_account"), tabs.getCheckedRadioButtonId());
        tabs.check(id("cs_floatoptions_moregame"));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(id("cs_floatoptions_service"), tabs.getCheckedRadioButtonId());

        // 账号管理页：绑定手机的广播更新手机号，之后绑定手机只提示已绑定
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
        FloatMenuItem menu = showMenu();
        ((ViewGroup) menu.getContentView()).getChildAt(FloatMenuItem.GAME_SERVICE).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        FloatButtonOptionsActivity options = Robolectric.buildActivity(FloatButtonOptionsActivity.class, intent)
                .setup().get();
        assertEquals("游戏客服", ((TextView) options.findViewById(id("txt_floatoptions_title"))).getText());
        Screen.until(() -> options.findViewById(id("rlayout_gameservice_online")) != null
                && ((RadioGroup) options.findViewById(id("cs_floatoptions_rgroup"))).getCheckedRadioButtonId()
                == id("cs_floatoptions_service"));

        options.findViewById(id("rlayout_gameservice_online")).performClick();
        Screen.until(() -> shadowOf(options).peekNextStartedActivity() != null);
        Intent online = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertTrue(online.getDataString().startsWith("http://www15.53kf.com/webCompany.php"));

        // 在线客服关闭时提示敬请期待；连续点击只算一次
        server.setOnlineService(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        options.findViewById(id("rlayout_gameservice_online")).performClick();
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        Screen.until(() -> "敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContactUsDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        options.findViewById(id("rlayout_gameservice_contactus")).performClick();
        ContactUsDialog contact = (ContactUsDialog) ShadowDialog.getLatestDialog();
        TextView phone = contact.findViewById(id("txt_contactus_phone"));
        Screen.until(() -> phone.getText().length() > 0);
        assertEquals("400-820-0015", phone.getText().toString());
        assertEquals("kefu@example.com", ((TextView) contact.findViewById(id("txt_contactus_email"))).getText());
        contact.findViewById(id("img_contactus_back")).performClick();
        assertFalse(contact.isShowing());
    }

    @Test
    public void hideItemAsksBeforeHidingTheFloatMenu() {
        FloatMenuManager.getInstance().showFloatMenu(host, 0, 0);
        assertTrue(floatMenuShown());
        FloatMenuItem menu = showMenu();
        ViewGroup items = (ViewGroup) menu.getContentView();

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.visibleTexts(dialog).contains("确定要隐藏悬浮菜单吗？"));
        dialog.findViewById(id("btn_closefloat_cancel")).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(floatMenuShown());

        items.getChildAt(FloatMenuItem.HIDE_ICON).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btn_closefloat_positive")).performClick();
        assertFalse(floatMenuShown());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
