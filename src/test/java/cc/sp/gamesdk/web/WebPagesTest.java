/*
 * Robolectric test that clicks the login notice banner from LoggedInHost, then builds
 * CommonWebView from the intent that click started. The X5 WebView is unwrapped to the system
 * WebView so that ShadowWebView can report the loaded URL, the registered JS object, the extra
 * headers and goBack calls. The test then calls the page's copyCard object directly, as page
 * script would. Finally it walks back through history until the page finishes.
 */
package cc.sp.gamesdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cc.sp.gamesdk.floatmenu.LoggedInHost;
import cc.sp.gamesdk.widget.*;
import standin.PlatformServer;

/** Issue 7, job 3: in-app pages open with their title, URL and JS object; back and close. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends LoggedInHost {

    /** The system WebView that X5 falls back to. */
    private android.webkit.WebView view(CommonWebView page) {
        // getView of the X5 WebView is expected to be the system android.webkit.WebView here; the
        // cast fails otherwise.
        return (android.webkit.WebView) ((WebView) page.findViewById(id("game_server_webview"))).getView();
    }

    private static void back(CommonWebView page) {
        // Sends a full press, down then up, so the page sees back whichever of the two events it
        // acts on.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loginNoticeOpensItsPageWithTheJsObjectAndBackWalksHistoryThenCloses() {
        banner().get().findViewById(id("test")).performClick();
        // The activity is built from the banner's own intent, so the title and URL extras it reads
        // are the ones the banner sent.
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals("公告", ((TextView) page.findViewById(id("title_text"))).getText());
        ShadowWebView web = shadowOf(view(page));
        assertEquals(PlatformServer.BASE_URL + "/h5/notice.html?game_id=15", web.getLastLoadedUrl());

        // 页面脚本调用 copyCard 对象
        JSMethod js = (JSMethod) web.getJavascriptInterface("copyCard");
        // copy both puts the text on the system clipboard and toasts, so the clipboard is read
        // back through the application's ClipboardManager.
        js.copy("SP-GIFT-0015");
        assertEquals("已经复制在剪切板中了哦！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SP-GIFT-0015", clipboard.getText().toString());
        // startQQ builds a mqqwpa chat URI with the given number as uin and starts it.
        js.startQQ("800015");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800015",
                shadowOf(app).getNextStartedActivity().getDataString());
        js.setReferer("http://game.example/pay");
        // 之后转到微信支付页时带上这个Referer
        web.getWebViewClient().shouldOverrideUrlLoading(view(page), "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb");
        assertEquals("http://game.example/pay", web.getLastAdditionalHttpHeaders().get("Referer"));

        // With history available, back only calls goBack and leaves the page open. Without history
        // the same key finishes the activity.
        web.setCanGoBack(true);
        back(page);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        back(page);
        assertTrue(page.isFinishing());
    }
}
