package cc.sp.gamesdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.sp.gamesdk.floatmenu.LoggedInHost;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.text.dialog.SPLoadingDialog;
import cc.sp.gamesdk.util.MarqueeTextView;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.CSBulletinDialog;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.ContactUsDialog;
import cc.sp.gamesdk.widget.EntryActivity;
import cc.sp.gamesdk.widget.GameService;
import cc.sp.gamesdk.widget.PayErrorDialog;
import cc.sp.gamesdk.widget.SPSelectDialog;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 7, job 4: the scrolling notice after a login, and the notice and service dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest extends LoggedInHost {

    private static final String NOTICE = "欢迎来到点点成金，新服火爆开启，登录即送新手礼包！";

    private Optional<View> banner() {
        return ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews().stream()
                .filter(v -> v.findViewById(id("login_success_name")) != null).findFirst();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loginShowsTheScrollingNoticeWhichStartScrollTextShowsAgain() {
        View banner = banner().get();
        assertEquals("tester01", text(banner, id("login_success_name")));
        MarqueeTextView notice = (MarqueeTextView) banner.findViewById(id("test"));
        assertEquals(NOTICE, notice.getText().toString());
        assertEquals(TextUtils.TruncateAt.MARQUEE, notice.getEllipsize());
        assertTrue(notice.isFocused());
        assertNull(shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.findViewById(id("relativeLayout")).getVisibility());
        assertTrue(notice.isShown());

        WindowUtils.hidePopupWindow();
        assertFalse(banner().isPresent());
        SPGameSDK.defaultSDK().startScrollText();
        Screen.until(() -> banner().isPresent());
        assertEquals(NOTICE, text(banner().get(), id("test")));
    }

    @Test
    public void bulletinContactAndServiceDialogsShowWhatTheyAreGiven() throws Exception {
        String url = PlatformServer.BASE_URL + "/h5/notice.html?game_id=15";
        CSBulletinDialog bulletin = new CSBulletinDialog(host, "点点成金", url, "<b>新服</b>火爆开启");
        bulletin.show();
        assertEquals("点点成金公告", text(bulletin.getWindow().getDecorView(), id("txt_bulletin_title")));
        assertEquals("新服火爆开启", text(bulletin.getWindow().getDecorView(), id("txt_bulletin")));
        bulletin.findViewById(id("btn_click")).performClick();
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals("公告", text(page.getWindow().getDecorView(), id("title_text")));
        bulletin.findViewById(id("cs_bulletin_close")).performClick();
        assertFalse(bulletin.isShowing());
        CSBulletinDialog noLink = new CSBulletinDialog(host, "点点成金", null, "维护公告");
        noLink.show();
        assertEquals(View.GONE, noLink.findViewById(id("btn_click")).getVisibility());

        // 服务器不认识这个游戏：客服电话和邮箱留空
        SPGameSDK.defaultSDK().getGameParams().setGameId("99");
        ContactUsDialog contact = new ContactUsDialog(host);
        contact.show();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        SPGameSDK.defaultSDK().getGameParams().setGameId("15");
        assertEquals("", text(contact.getWindow().getDecorView(), id("txt_contactus_phone")));

        RequestParams params = new RequestParams();
        params.put("username", "tester01");
        GameService service = new GameService(host, params);
        service.show();
        android.webkit.WebView web = (android.webkit.WebView) service.findViewById(id("jq_yibaopay_webview"));
        // Robolectric 的 WebView 不记录 postUrl：只看页面的设置
        assertTrue(web.getSettings().getJavaScriptEnabled());
        service.findViewById(id("txt_pay_close")).performClick();
        assertFalse(service.isShowing());
    }

    @Test
    public void codeLoadingAndChoiceDialogsShowTheirTextsAndButtons() {
        EntryActivity entry = new EntryActivity(host, "SP-8848-0015");
        entry.show();
        assertEquals("SP-8848-0015", text(entry.getWindow().getDecorView(), id("tv_pay_success")));
        entry.findViewById(id("tv_return")).performClick();
        assertFalse(entry.isShowing());

        SPLoadingDialog loading = new SPLoadingDialog(host);
        loading.setDialogTipText("正在支付...");
        loading.show();
        ImageView img = (ImageView) loading.findViewById(id("img"));
        assertTrue(((AnimationDrawable) img.getBackground()).isRunning());
        assertEquals("正在支付...", text(loading.getWindow().getDecorView(), id("tipTextView")));
        loading.dismiss();
        assertFalse(((AnimationDrawable) img.getBackground()).isRunning());

        PayErrorDialog error = new PayErrorDialog(host);
        error.setTipText("支付失败，是否联系客服？");
        error.setConfimText("联系客服");
        error.setCancelIsGone(true);
        final boolean[] confirmed = new boolean[1];
        error.setOnConfirmListener(v -> confirmed[0] = true);
        error.show();
        assertEquals(View.GONE, error.findViewById(id("cancel")).getVisibility());
        assertEquals("联系客服", text(error.getWindow().getDecorView(), id("sure")));
        error.findViewById(id("sure")).performClick();
        assertTrue(confirmed[0]);

        SPSelectDialog select = new SPSelectDialog(host);
        final String[] chosen = new String[1];
        select.setOnCancelListener((View.OnClickListener) v -> chosen[0] = "exit");
        select.setOnConfirmListener(v -> chosen[0] = "switch");
        select.setOnContinuePlayListener(v -> select.dismiss());
        select.show();
        assertTrue(Screen.visibleTexts(select.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("游戏中还有各种精彩活动，您真的要离开吗？", "退出游戏", "切换账号", "继续游戏")));
        select.findViewById(id("sure")).performClick();
        assertEquals("switch", chosen[0]);
        select.findViewById(id("cancel")).performClick();
        assertEquals("exit", chosen[0]);
        select.findViewById(id("continue_play")).performClick();
        assertFalse(select.isShowing());
    }
}
