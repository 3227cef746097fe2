/*
 * Exercises the pay flow from the demo's pay button and SPGameSDK.pay through NewPayActivity to
 * the result screens, against PlatformServer, PayTask and PayPlugin. setUp resets the server,
 * grants the phone-state permission and builds a fresh MainActivity with server id 1. payButton
 * saves a logged-in account, enters an amount and waits until the pay centre has filled in its
 * game name and amount. Each test then picks a pay way and pays with btn_return. It follows the
 * started activity with next and checks the order the server recorded and what the plugin
 * received.
 */
package cc.sp.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLDecoder;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.entity.PayInfo;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CSProblemWebView;
import cc.sp.gamesdk.widget.NewPayActivity;
import cc.sp.gamesdk.widget.PayActivity;
import cc.sp.gamesdk.widget.PayEntryActivity;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

/** Jobs 1-2: the demo's pay button and SPGameSDK.pay open the pay centre; each pay way against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayCentreTest {

    private PlatformServer server;
    private Application app;
    private MainActivity demo;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // reset clears the users and orders left by earlier tests, so server.orders().get(0) is
        // always this test's order.
        server.reset();
        server.addUser("payer01", "secret01");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the demo's login callback sets
        SPGameSDK.defaultSDK().SdkSetServerID(demo, "1");
    }

    static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Waits until an activity has been started, checks its class and builds it from that same
     * intent so its extras arrive. The intent is used up, so a later getNextStartedActivity sees
     * only newer starts.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Screen.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private NewPayActivity payButton(String amount) {
        CommonUtil.saveLoginAccount(app, "payer01", "secret01", Constant.LOGIN_FILE);
        ((EditText) view(demo, "pay_count")).setText(amount);
        view(demo, "button5").performClick();
        NewPayActivity pay = next(demo, NewPayActivity.class);
        // The pay centre fills in the game name and amount only after a server reply, so the wait
        // is needed before reading them.
        Screen.until(() -> text(pay, "tv_gamename").length() > 0 && text(pay, "tv_amount").length() > 0);
        return pay;
    }

    private static void click(Activity a, String... ids) {
        for (String id : ids) {
            view(a, id).performClick();
        }
    }

    @Test
    public void demoPayButtonOpensThePayCentreForTheUserWithWaysAndDiscount() {
        NewPayActivity pay = payButton("120");
        Intent in = pay.getIntent();
        assertEquals("payer01", in.getStringExtra("userName"));
        assertEquals("ddcj", in.getStringExtra("game"));
        assertEquals("1", in.getStringExtra("_server"));
        assertEquals("eecc", in.getStringExtra("extra_info"));
        assertEquals("点点成金", text(pay, "tv_gamename"));
        assertEquals("120元", text(pay, "tv_amount"));
        // A 9.5 discount on 120 gives 120 × 0.95 = 114.
        assertEquals("9.5折:", text(pay, "tv_discount"));
        assertEquals("114元", text(pay, "tv_discount_amount"));
        assertEquals(View.VISIBLE, view(pay, "ly_wx").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "ly_zfb").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "ly_platform").getVisibility());
        assertEquals(View.GONE, view(pay, "ly_yinlian").getVisibility());
    }

    @Test
    public void payWithoutLoggedInAccountIsRefused() {
        view(demo, "button5").performClick();
        assertEquals("您还没登陆,请登陆后支付", ShadowToast.getTextOfLatestToast());
        // SPGameSDK.pay is refused the same way, making two toasts and starting no activity.
        SPGameSDK.defaultSDK().pay(demo, "6", "x");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void alipayOrderIsSignedForPayTaskAndTheUnpaidAnswerShowsFailure() throws Exception {
        NewPayActivity pay = payButton("6");
        // No pay way is clicked, so this order goes through the default channel, which the server
        // records as alipay.
        click(pay, "btn_return");
        PayEntryActivity result = next(pay, PayEntryActivity.class);
        assertEquals("支付失败", text(result, "tv_pay_success"));
        assertEquals(View.VISIBLE, view(result, "img_login_dnsuccess").getVisibility());
        assertEquals(View.GONE, view(result, "img_login_success").getVisibility());
        assertTrue(pay.isFinishing());

        Map<String, String> order = server.orders().get(0);
        assertEquals("alipay", order.get("channel"));
        assertEquals("6", order.get("pay_amount"));
        assertEquals("eecc", order.get("extra_info"));
        assertEquals("0", order.get("paid"));
        String info = PayTask.lastOrderInfo();
        assertTrue(info.contains("out_trade_no=\"" + order.get("order_id") + "\""));
        assertTrue(info.endsWith("\"&sign_type=\"RSA\""));
        // Splits the order string at the &sign=" marker. Its 7 characters are skipped, the
        // signature runs to the next quote, and everything before the marker is the text that was
        // signed.
        int at = info.indexOf("&sign=\"");
        String sign = URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8");
        // Verifying SHA1withRSA with the server's public key proves the order was signed with the
        // matching private key.
        Signature rsa = Signature.getInstance("SHA1WithRSA");
        rsa.initVerify(server.alipayPublicKey());
        rsa.update(info.substring(0, at).getBytes("UTF-8"));
        assertTrue(rsa.verify(Base64.getDecoder().decode(sign)));

        click(result, "btn_return");
        assertTrue(result.isFinishing());
    }

    @Test
    public void wechatOrderGoesThroughTheGatewayToPayPluginWhichAnswersUnpaid() {
        NewPayActivity pay = payButton("6");
        click(pay, "cs_pay_wxpay");
        assertEquals("微信", text(pay, "cs_pay_mode"));
        click(pay, "btn_return");
        PayEntryActivity result = next(pay, PayEntryActivity.class);
        assertTrue(ShadowToast.showedToast("获取prepayid成功"));
        assertEquals("支付失败", text(result, "tv_pay_success"));

        Map<String, String> order = server.orders().get(0);
        assertEquals("wx", order.get("channel"));
        // total_fee is 100 times the amount, so 6 becomes 600.
        assertEquals("600", order.get("total_fee"));
        RequestMsg msg = PayPlugin.lastRequest();
        assertEquals(order.get("token_id"), msg.getTokenId());
        assertEquals(order.get("order_id"), msg.getOutTradeNo());
        assertEquals(MainApplication.PAY_WX_WAP, msg.getTradeType());
    }

    @Test
    public void paidAnswersSetByTheTestShowTheSuccessScreen() {
        // A result set before paying makes the next PayTask call, and later the PayPlugin call,
        // answer as paid.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        NewPayActivity pay = payButton("6");
        click(pay, "btn_return");
        PayEntryActivity result = next(pay, PayEntryActivity.class);
        assertEquals("支付成功", text(result, "tv_pay_success"));
        assertEquals(View.VISIBLE, view(result, "img_login_success").getVisibility());

        PayPlugin.setNextResult("success");
        NewPayActivity wx = payButton("6");
        click(wx, "cs_pay_wxpay", "btn_return");
        assertEquals("支付成功", text(next(wx, PayEntryActivity.class), "tv_pay_success"));
    }

    @Test
    public void refusedQueriesAndOrdersShowTheirErrors() {
        // 金额不对：打开时就收到服务器的拒绝，弹出错误框
        NewPayActivity bad = payButtonRefused("0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screen.visibleTexts(dialog.getWindow().getDecorView()).contains("充值金额错误"));
        // Cancelling the error dialog also finishes the pay centre.
        dialog.findViewById(ResourceUtil.getId(bad, "cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(bad.isFinishing());

        // 下单被拒（服务器已不认识这个用户）
        NewPayActivity pay = payButton("6");
        // Resetting after the pay centre has opened makes only the order request fail. The
        // activity finishes with a toast and no order is stored.
        server.reset();
        click(pay, "btn_return");
        Screen.until(pay::isFinishing);
        assertEquals("获取订单信息失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders().isEmpty());
    }

    /**
     * Works like payButton, but waits for the error dialog that holds the cancel text instead of a
     * filled pay screen.
     */
    private NewPayActivity payButtonRefused(String amount) {
        CommonUtil.saveLoginAccount(app, "payer01", "secret01", Constant.LOGIN_FILE);
        ((EditText) view(demo, "pay_count")).setText(amount);
        view(demo, "button5").performClick();
        NewPayActivity pay = next(demo, NewPayActivity.class);
        Screen.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消支付"));
        return pay;
    }

    @Test
    public void gatewayReplyWithNonZeroStatusIsShownAndNothingIsPaid() {
        List<Runnable> background = new ArrayList<>();
        // Collects AsyncTask work instead of running it, so the test can change the server between
        // creating the order and calling the gateway.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        RequestMsg before = PayPlugin.lastRequest();
        NewPayActivity pay = payButton("6");
        click(pay, "cs_pay_wxpay", "btn_return");
        Screen.until(() -> !background.isEmpty());
        // 网关收到预支付请求前订单已不存在
        server.reset();
        background.get(0).run();
        Screen.until(() -> ShadowToast.showedToast("获取prepayid失败，原因订单不存在"));
        // The plugin never received a request, and the pay centre stays open for another try.
        assertSame(before, PayPlugin.lastRequest());
        assertFalse(pay.isFinishing());

        // 再付一次：下单金额仍是 6 元，不是上一单的 600 分
        server.addUser("payer01", "secret01");
        click(pay, "btn_return");
        Screen.until(() -> background.size() == 2);
        assertEquals("6", server.orders().get(0).get("amount"));
        // 这次下单被拒：不拿上一单的数据去网关
        server.reset();
        click(pay, "btn_return");
        // Waits for either outcome, then requires that no third background task was queued.
        Screen.until(() -> pay.isFinishing() || background.size() > 2);
        assertEquals(2, background.size());
        assertEquals("获取订单信息失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unionPayProblemLinkAndCloseOpenTheirScreens() {
        CommonUtil.saveLoginAccount(app, "payer01", "secret01", Constant.LOGIN_FILE);
        // 萌狐小店未开通支付宝，银联可选
        SPGameSDK.defaultSDK().pay(demo, new PayInfo("mhxd", "payer01", "6", "r1", "demo"));
        NewPayActivity pay = next(demo, NewPayActivity.class);
        Screen.until(() -> "萌狐小店".equals(text(pay, "tv_gamename")) && text(pay, "tv_amount").length() > 0);
        assertEquals(View.GONE, view(pay, "ly_zfb").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "ly_yinlian").getVisibility());

        // Choosing the union way and paying opens PayActivity, whose text lists the amount,
        // account and extra info.
        click(pay, "cs_pay_yinglian", "btn_return");
        assertEquals("银联", text(pay, "cs_pay_mode"));
        PayActivity union = next(pay, PayActivity.class);
        String info = text(union, "tv_pay_success");
        assertTrue(info, info.contains("金额: 6元") && info.contains("账号: payer01") && info.contains("附加信息: r1"));
        click(union, "tv_return");
        assertTrue(union.isFinishing());

        click(pay, "txt_problem");
        CSProblemWebView problem = next(pay, CSProblemWebView.class);
        // The problem link must start only CSProblemWebView and nothing else.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("充值问题", text(problem, "title_text"));
        // The SDK's WebView wraps an android.webkit.WebView, returned by getView, whose shadow
        // records the loaded URL.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) view(problem,
                "game_server_webview")).getView();
        assertEquals("http://127.0.0.1:18480/tg/sdk_question/", shadowOf(web).getLastLoadedUrl());
        click(problem, "back");
        assertTrue(problem.isFinishing());

        // Closing the pay centre finishes it directly, without a result screen.
        click(pay, "cs_pay_close");
        assertTrue(pay.isFinishing());
    }
}
