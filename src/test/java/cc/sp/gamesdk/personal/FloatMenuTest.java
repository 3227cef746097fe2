/*
 * Checks the float icon that the SDK adds to the window manager after LoggedIn.login(). It covers
 * parking at the screen edges after idle time, dragging with synthetic MotionEvents, and which
 * menu layout opens on each side. The second test clicks each menu item and checks the
 * CommonWebView intents built from Constant URLs, the ACache session id and the device id. Time
 * moves through the main looper's idleFor, so the three-second timers run without real waiting.
 */
package cc.sp.gamesdk.personal;

import static cc.sp.gamesdk.personal.LoggedIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.time.Duration;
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
        FloatMenu icon = LoggedIn.icon(demo);
        int w = icon.getWidth();
        int screen = demo.getResources().getDisplayMetrics().widthPixels;
        assertTrue(icon.isShown() && w > 0);
        // x of 0 means the icon starts flush with the left edge.
        assertEquals(0, icon.getParams().x);

        // 3秒后靠到左边，露出一部分
        idle(3);
        // Parking hides half the width plus 20 px off the left edge; with w = 100 that gives x =
        // -70.
        int parkedLeft = -(w / 2) - 20;
        assertEquals(parkedLeft, icon.getParams().x);

        // 点一下：拉出来，向右展开左侧布局的菜单
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, icon.getParams().x);
        PopupWindow menu = latestPopup();
        assertTrue(menu instanceof NewFloatMenuItem && menu.isShowing());
        assertEquals(id("txt_floatmenu_account"), ((ViewGroup) menu.getContentView()).getChildAt(0).getId());
        assertEquals(Arrays.asList("账号", "礼包", "游戏", "客服"), Screen.visibleTexts(menu.getContentView()));

        // 3秒后又靠回左边并收起菜单；从那里拖到右半边：不算点击，停在松手处，3秒后靠到右边
        idle(3);
        // The same timer parks the icon again and dismisses its menu.
        assertEquals(parkedLeft, icon.getParams().x);
        assertFalse(menu.isShowing());
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 60);
        touch(icon, MotionEvent.ACTION_MOVE, screen - 60, 205);
        touch(icon, MotionEvent.ACTION_UP, screen - 60, 205);
        // The icon follows the finger's travel from the DOWN point. x moves from parkedLeft by
        // (screen-60)-5 = screen-65, and y moves by 205-5 = 200 from its start.
        assertEquals(parkedLeft + screen - 65, icon.getParams().x);
        assertEquals(200, icon.getParams().y);
        // No new popup was created, so the drag was not treated as a click.
        assertTrue(latestPopup() == menu);
        idle(3);
        // Right parking mirrors the left: with screen = 480 and w = 100, x = 480 - 50 + 20 = 450,
        // leaving half the icon minus 20 px visible.
        assertEquals(screen - w / 2 + 20, icon.getParams().x);

        // 右边的图标向左展开右侧布局
        touch(icon, MotionEvent.ACTION_DOWN, screen - 5, 205);
        touch(icon, MotionEvent.ACTION_UP, screen - 5, 205);
        // A click on the right side pulls the icon fully on screen at screen - w, and the menu
        // uses the right layout, whose first child is txt_vouchers.
        assertEquals(screen - w, icon.getParams().x);
        assertTrue(latestPopup().isShowing());
        assertEquals(id("txt_vouchers"), ((ViewGroup) latestPopup().getContentView()).getChildAt(0).getId());

        FloatMenuManager.getInstance().hideFloatMenu();
        assertFalse(LoggedIn.windowViews(demo).contains(icon));
    }

    @Test
    public void itemsOpenTheirPagesWithTheSessionInTheUrl() {
        MainActivity demo = LoggedIn.login();
        // vouchersStatus 1 adds the voucher item as a fifth entry.
        SPGameSDK.vouchersStatus = 1;
        String session = ACache.get(demo).getAsString("sessionId");
        LoggedIn.icon(demo).performClick();
        assertEquals(Arrays.asList("账号", "礼包", "游戏", "客服", "代金券"),
                Screen.visibleTexts(latestPopup().getContentView()));

        clickItem(demo, "txt_floatmenu_account");
        assertEquals(PersonalActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        // Item ids do not match their labels: txt_floatmenu_service opens the gift page and
        // txt_floatmenu_hide opens the service centre.
        clickItem(demo, "txt_floatmenu_service");
        Intent pack = shadowOf(demo).getNextStartedActivity();
        assertPage(pack, "礼包", Constant.NO_LOGO_GAME_CARD_URL + "&session_id=" + session + "&gid=15&system=android", "copyCard");
        clickItem(demo, "txt_floatmenu_hide");
        assertPage(shadowOf(demo).getNextStartedActivity(), "客服中心", Constant.SPECIAL_KEFU_URL, "SPApi");
        clickItem(demo, "txt_vouchers");
        // The voucher URL also carries the device IMEI from DeviceManager as idfa, with idfv and
        // uuid left empty.
        assertPage(shadowOf(demo).getNextStartedActivity(), "代金券", Constant.VOUCHER_URL + "&session_id=" + session
                + "&gid=15&_server=1&idfa=" + DeviceManager.getInstance().getImei(demo, "") + "&idfv=&uuid=", "SPApi");
        // The game item only shows a toast and starts nothing.
        clickItem(demo, "txt_floatmenu_game");
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());

        // 打开的网页：标题、地址和页面用的JS对象
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, pack).setup().get();
        assertEquals("礼包", LoggedIn.text(page, "title_text"));
        // The page's view is the com.tencent.smtt WebView wrapper; its getView() gives the
        // android.webkit.WebView whose shadow records the loaded URL and the JS interfaces.
        android.webkit.WebView web = (android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) LoggedIn.view(page, "game_server_webview")).getView();
        assertEquals(pack.getStringExtra(CommonWebView.URL_TAG), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("copyCard") instanceof JSMethod);
    }

    private static void assertPage(Intent intent, String title, String url, String js) {
        assertEquals(CommonWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra(CommonWebView.TITLE_TEXT_TAG));
        assertEquals(url, intent.getStringExtra(CommonWebView.URL_TAG));
        assertEquals(js, intent.getStringExtra(CommonWebView.JAVASCRIPT_INTERFACE_TAG));
    }

    /** Opens the menu and clicks the item; every item closes the menu. */
    private static void clickItem(MainActivity demo, String item) {
        LoggedIn.icon(demo).performClick();
        PopupWindow menu = latestPopup();
        LoggedIn.click(menu.getContentView(), item);
        assertFalse(menu.isShowing());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each event is stamped with the current uptime, dispatched, recycled, and followed by a
     * looper idle so any work the touch posted runs before the next assertion.
     */
    private static void touch(FloatMenu v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
