package cc.sp.gamesdk.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.account.PersonalActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.FloatMenu;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.JSMethod;
import cc.sp.gamesdk.widget.NewFloatMenuItem;
import cc.sp.testsupport.Screen;

/** Job 1: the float menu the demo shows after a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    @After
    public void tearDown() {
        LoggedIn.cleanUp();
    }

    @Test
    public void iconIsDraggedSlidesToTheNearerEdgeAndOpensItsMenuOnThatSide() {
        MainActivity demo = LoggedIn.login();
        FloatMenu icon = icon(demo);
        assertTrue(icon.isShown());
        assertEquals(0, icon.getParams().x);
        int w = icon.getWidth();
        int screen = demo.getResources().getDisplayMetrics().widthPixels;
        assertTrue(w > 0);

        // 3秒后滑到左边，露出一部分
        idle(3);
        assertEquals(-(w / 2) - 20, icon.getParams().x);

        // 点一下：拉出来，在右侧展开左侧布局的菜单
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, icon.getParams().x);
        PopupWindow menu = latestPopup();
        assertTrue(menu instanceof NewFloatMenuItem && menu.isShowing());
        assertEquals(id("txt_floatmenu_account"), ((ViewGroup) menu.getContentView()).getChildAt(0).getId());
        assertEquals(Arrays.asList("账号", "礼包", "游戏", "客服"), Screen.visibleTexts(menu.getContentView()));

        // 3秒后又靠回左边并收起菜单；从那里拖到屏幕右半边：不算点击，松手后滑到右边
        idle(3);
        assertEquals(-(w / 2) - 20, icon.getParams().x);
        assertFalse(menu.isShowing());
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 60);
        touch(icon, MotionEvent.ACTION_MOVE, screen - 60, 205);
        touch(icon, MotionEvent.ACTION_UP, screen - 60, 205);
        assertEquals(screen - 65 - (w / 2) - 20, icon.getParams().x);
        assertEquals(200, icon.getParams().y);
        assertTrue(latestPopup() == menu);
        idle(3);
        assertEquals(screen - w / 2 + 20, icon.getParams().x);

        // 右边的图标向左展开右侧布局
        touch(icon, MotionEvent.ACTION_DOWN, screen - 5, 205);
        touch(icon, MotionEvent.ACTION_UP, screen - 5, 205);
        assertEquals(screen - w, icon.getParams().x);
        menu = latestPopup();
        assertTrue(menu.isShowing());
        assertEquals(id("txt_vouchers"), ((ViewGroup) menu.getContentView()).getChildAt(0).getId());

        FloatMenuManager.getInstance().hideFloatMenu();
        assertFalse(windowViews(demo).contains(icon));
    }

    @Test
    public void itemsOpenTheirPagesWithTheSessionInTheUrl() {
        MainActivity demo = LoggedIn.login();
        SPGameSDK.vouchersStatus = 1;
        String session = ACache.get(demo).getAsString("sessionId");

        assertEquals(Arrays.asList("账号", "礼包", "游戏", "客服", "代金券"),
                Screen.visibleTexts(openMenu(demo).getContentView()));
        clickItem(demo, "txt_floatmenu_account");
        assertEquals(PersonalActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        clickItem(demo, "txt_floatmenu_service");
        Intent pack = shadowOf(demo).getNextStartedActivity();
        assertPage(pack, "礼包", Constant.NO_LOGO_GAME_CARD_URL + "&session_id=" + session + "&gid=15&system=android", "copyCard");

        clickItem(demo, "txt_floatmenu_hide");
        assertPage(shadowOf(demo).getNextStartedActivity(), "客服中心", Constant.SPECIAL_KEFU_URL, "SPApi");

        clickItem(demo, "txt_vouchers");
        assertPage(shadowOf(demo).getNextStartedActivity(), "代金券", Constant.VOUCHER_URL + "&session_id=" + session
                + "&gid=15&_server=1&idfa=" + DeviceManager.getInstance().getImei(demo, "") + "&idfv=&uuid=", "SPApi");

        clickItem(demo, "txt_floatmenu_game");
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());

        // 打开的网页：标题、地址和页面用的JS对象
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, pack).setup().get();
        assertEquals("礼包", ((TextView) page.findViewById(id("title_text"))).getText().toString());
        android.webkit.WebView web = (android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) page.findViewById(id("game_server_webview"))).getView();
        assertEquals(pack.getStringExtra(CommonWebView.URL_TAG), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("copyCard") instanceof JSMethod);
    }

    private static void assertPage(Intent intent, String title, String url, String js) {
        assertEquals(CommonWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra(CommonWebView.TITLE_TEXT_TAG));
        assertEquals(url, intent.getStringExtra(CommonWebView.URL_TAG));
        assertEquals(js, intent.getStringExtra(CommonWebView.JAVASCRIPT_INTERFACE_TAG));
    }

    private static PopupWindow openMenu(Activity demo) {
        icon(demo).performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Opens the menu, clicks the item; every item closes the menu. */
    private static void clickItem(Activity demo, String item) {
        PopupWindow menu = openMenu(demo);
        menu.getContentView().findViewById(id(item)).performClick();
        assertFalse(menu.isShowing());
    }

    static FloatMenu icon(Activity a) {
        for (View v : windowViews(a)) {
            if (v instanceof FloatMenu) {
                return (FloatMenu) v;
            }
        }
        throw new AssertionError("no float menu in the window");
    }

    static List<View> windowViews(Activity a) {
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }
}
