/*
 * Checks the notice banner shown after a login, and several dialogs built directly, all on the
 * logged-in host that LoggedInHost sets up. The banner test idles the main looper for 3 s to get
 * past its success part, then removes the banner through WindowUtils and brings it back with
 * startScrollText. The dialog tests compare each dialog's visible texts, in order, through
 * Screen.visibleTexts and click its buttons by resource id.
 */
package cc.sp.gamesdk.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.sp.gamesdk.floatmenu.LoggedInHost;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.text.dialog.SPLoadingDialog;
import cc.sp.gamesdk.util.MarqueeTextView;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.*;
import cc.sp.testsupport.Screen;

/** Issue 7, job 4: the scrolling notice after a login, and the notice and service dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest extends LoggedInHost {

    /**
     * The text the banner is expected to scroll.
     */
    private static final String NOTICE = "欢迎来到点点成金，新服火爆开启，登录即送新手礼包！";

    /**
     * Returns the visible texts of the dialog's whole window, so the assertions check both content
     * and order.
     */
    private static List<String> texts(android.app.Dialog dialog) {
        return Screen.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void loginShowsTheScrollingNoticeWhichStartScrollTextShowsAgain() {
        View banner = banner().get();
        assertEquals("tester01", ((TextView) banner.findViewById(id("login_success_name"))).getText());
        MarqueeTextView notice = (MarqueeTextView) banner.findViewById(id("test"));
        assertEquals(NOTICE, notice.getText().toString());
        assertEquals(TextUtils.TruncateAt.MARQUEE, notice.getEllipsize());
        // TextView scrolls a marquee only with MARQUEE ellipsize and focus, so both are checked.
        assertTrue(notice.isFocused());
        assertNull(shadowOf(host).getNextStartedActivity());
        // After 3 s the relativeLayout part hides while the notice stays on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.findViewById(id("relativeLayout")).getVisibility());
        assertTrue(notice.isShown());

        WindowUtils.hidePopupWindow();
        assertFalse(banner().isPresent());
        SPGameSDK.defaultSDK().startScrollText();
        Screen.until(() -> banner().isPresent());
        assertEquals(NOTICE, ((TextView) banner().get().findViewById(id("test"))).getText().toString());
    }

    @Test
    public void bulletinContactAndServiceDialogsShowWhatTheyAreGiven() throws Exception {
        CSBulletinDialog bulletin = new CSBulletinDialog(host, "点点成金", "http://127.0.0.1:18480/h5/notice.html",
                "<b>新服</b>火爆开启");
        bulletin.show();
        // The title gets a suffix, and the HTML body is shown as plain text without its tags.
        assertEquals(Arrays.asList("点点成金公告", "关闭", "新服火爆开启", "查看详情"), texts(bulletin));
        bulletin.findViewById(id("btn_click")).performClick();
        assertEquals("公告", shadowOf(app).getNextStartedActivity().getStringExtra(CommonWebView.TITLE_TEXT_TAG));
        bulletin.findViewById(id("cs_bulletin_close")).performClick();
        assertFalse(bulletin.isShowing());
        // With no link, the details button is not among the visible texts.
        CSBulletinDialog noLink = new CSBulletinDialog(host, "点点成金", null, "维护公告");
        noLink.show();
        assertFalse(texts(noLink).contains("查看详情"));

        // 服务器不认识这个游戏：客服电话和邮箱留空
        SPGameSDK.defaultSDK().getGameParams().setGameId("99");
        ContactUsDialog contact = new ContactUsDialog(host);
        contact.show();
        // The real sleep lets the contact request finish before idling delivers its reply. The
        // game id is set back to 15 before the assertion, so the change lasts only for this step.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        SPGameSDK.defaultSDK().getGameParams().setGameId("15");
        assertEquals(Arrays.asList("返回", "联系我们", "客服电话：", "客服邮箱："), texts(contact));

        GameService service = new GameService(host, new RequestParams());
        service.show();
        // Robolectric 的 WebView 不记录 postUrl：只看页面的设置
        assertTrue(((WebView) service.findViewById(id("jq_yibaopay_webview"))).getSettings().getJavaScriptEnabled());
        service.findViewById(id("txt_pay_close")).performClick();
        assertFalse(service.isShowing());
    }

    @Test
    public void codeLoadingAndChoiceDialogsShowTheirTextsAndButtons() {
        EntryActivity entry = new EntryActivity(host, "SP-8848-0015");
        entry.show();
        assertTrue(texts(entry).contains("SP-8848-0015"));
        entry.findViewById(id("tv_return")).performClick();
        assertFalse(entry.isShowing());

        SPLoadingDialog loading = new SPLoadingDialog(host);
        loading.setDialogTipText("正在支付...");
        loading.show();
        // The loading image's frame animation runs while the dialog is showing and stops on
        // dismiss.
        AnimationDrawable frames = (AnimationDrawable) loading.findViewById(id("img")).getBackground();
        assertTrue(frames.isRunning());
        assertEquals(Arrays.asList("正在支付..."), texts(loading));
        loading.dismiss();
        assertFalse(frames.isRunning());

        final List<String> clicks = new ArrayList<>();
        PayErrorDialog error = new PayErrorDialog(host);
        error.setTipText("支付失败");
        error.setConfimText("联系客服");
        // With cancel hidden, only the tip and the confirm text stay visible.
        error.setCancelIsGone(true);
        error.setOnConfirmListener(v -> clicks.add("客服"));
        error.show();
        assertEquals(Arrays.asList("支付失败", "联系客服"), texts(error));
        error.findViewById(id("sure")).performClick();

        SPSelectDialog select = new SPSelectDialog(host);
        select.setOnCancelListener((View.OnClickListener) v -> clicks.add("退出"));
        select.setOnConfirmListener(v -> clicks.add("切换"));
        select.setOnContinuePlayListener(v -> select.dismiss());
        select.show();
        assertEquals(Arrays.asList("游戏中还有各种精彩活动，您真的要离开吗？", "退出游戏", "切换账号", "继续游戏"), texts(select));
        select.findViewById(id("sure")).performClick();
        select.findViewById(id("cancel")).performClick();
        select.findViewById(id("continue_play")).performClick();
        // The recorded order is the error dialog's confirm, then the select dialog's sure and then
        // cancel. continue_play only dismisses, so it adds nothing.
        assertEquals(Arrays.asList("客服", "切换", "退出"), clicks);
        assertFalse(select.isShowing());
    }
}
