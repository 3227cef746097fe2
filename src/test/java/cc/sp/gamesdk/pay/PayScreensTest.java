/*
 * Drives the SDK's older pay screens under Robolectric. WeixinPayActivity is started with an
 * intent carrying user, server, game and amount. Its labels and pay-way buttons are checked, then
 * two pay ways are clicked: each makes the PlatformServer record an order, and the screen then
 * starts a PayEntryActivity carrying the result text. PayEntryActivity is also built directly from
 * such intents, to check which icon each result shows and that its buttons finish it. The last
 * test presses TestActivity's buttons by position to open the success and pay-centre dialogs, and
 * builds a PaymentMethodDialog with a listener, reading every view through ResourceUtil ids.
 */
package cc.sp.gamesdk.pay;

import static cc.sp.gamesdk.pay.PayCentreTest.text;
import static cc.sp.gamesdk.pay.PayCentreTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.account.TestActivity;
import cc.sp.gamesdk.text.dialog.PaymentMethodDialog;
import cc.sp.gamesdk.text.dialog.Pay_CenterDialog;
import cc.sp.gamesdk.text.dialog.Success_PayDialog;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.PayEntryActivity;
import cc.sp.gamesdk.widget.WeixinPayActivity;
import cc.sp.testsupport.Screen;
import com.switfpass.pay.activity.PayPlugin;
import standin.PlatformServer;

/** Jobs 3-4: the older pay screen, the result screen and the pay dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    @Test
    public void weixinPayActivityShowsUserGameServerAndAmountWithItsPayWays() {
        PlatformServer server = PlatformServer.start();
        // Resetting first leaves only this test's orders on the server, so orders().get(0) and
        // get(1) below are the two orders placed here.
        server.reset();
        server.addUser("payer01", "secret01");
        // Granted before MainActivity is built, so its setup runs with the phone-state permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 调用方是已初始化SDK的游戏界面
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // total_fee "6" is shown as "6.00元" and reaches the pay plugin as 600, in fen.
        Intent intent = new Intent(game, WeixinPayActivity.class)
                .putExtra("total_fee", "6").putExtra("userName", "payer01").putExtra("server", "2")
                .putExtra("game", "ddcj").putExtra("gameID", "15").putExtra("extra_info", "r1");
        WeixinPayActivity pay = Robolectric.buildActivity(WeixinPayActivity.class, intent).setup().get();
        // The server label is filled asynchronously, so every assertion below waits until it has
        // text.
        Screen.until(() -> text(pay, "server1").length() > 0);

        assertEquals("payer01", text(pay, "username1"));
        // The view ids do not match what they hold: "wxpay" carries the display name for game
        // "ddcj", and "gamename1" carries the gameID.
        assertEquals("点点成金", text(pay, "wxpay"));
        assertEquals("15", text(pay, "gamename1"));
        assertEquals("2服", text(pay, "server1"));
        assertEquals("6.00元", text(pay, "safepay"));
        for (String way : new String[] {"weixinpay", "alipay", "yibaopay"}) {
            assertTrue(way, view(pay, way).isShown());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pay.getRequestedOrientation());

        // 支付宝和微信各下一单，支付客户端答未支付
        view(pay, "alipay").performClick();
        // peekNextStartedActivity only looks; getNextStartedActivity then consumes the intent, so
        // the later wait sees only the WeChat launch.
        Screen.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals("支付失败", failed.getStringExtra("code"));
        // Building the result screen from the exact intent the pay screen started checks that a
        // failure shows the not-success icon.
        PayEntryActivity shown = Robolectric.buildActivity(PayEntryActivity.class, failed).setup().get();
        assertEquals(View.VISIBLE, view(shown, "img_login_dnsuccess").getVisibility());
        view(pay, "weixinpay").performClick();
        Screen.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("支付失败", shadowOf(pay).getNextStartedActivity().getStringExtra("code"));
        // Orders are listed in the order they were placed: the Alipay click first, then WeChat.
        assertEquals("alipay wx", server.orders().get(0).get("channel") + " " + server.orders().get(1).get("channel"));
        // The plugin's last request carries the token of the second order, so it belongs to the
        // WeChat payment.
        assertEquals(server.orders().get(1).get("token_id"), PayPlugin.lastRequest().getTokenId());
        // 交给支付插件的是这一单的金额（与预支付单的 total_fee 同为分）
        assertEquals(600, PayPlugin.lastRequest().getMoney(), 0);
        view(pay, "back").performClick();
        assertTrue(pay.isFinishing());
    }

    /**
     * Builds the result screen with the text to show and a success flag; "0" is used for success
     * and "2" for a pending result.
     */
    private static PayEntryActivity result(String code, String success) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayEntryActivity.class)
                .putExtra("code", code).putExtra("success", success);
        return Robolectric.buildActivity(PayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void payEntryActivityShowsTheResultWithItsIconAndCloses() {
        PayEntryActivity ok = result("支付成功", "0");
        assertEquals("支付成功", text(ok, "tv_pay_success"));
        assertEquals(View.VISIBLE, view(ok, "img_login_success").getVisibility());
        assertEquals(View.GONE, view(ok, "img_login_dnsuccess").getVisibility());
        view(ok, "tv_return").performClick();
        assertTrue(ok.isFinishing());

        // Any flag other than the success case tested above shows the not-success icon, and
        // btn_return finishes the screen just as tv_return does.
        PayEntryActivity pending = result("支付结果确认中", "2");
        assertEquals(View.GONE, view(pending, "img_login_success").getVisibility());
        assertEquals(View.VISIBLE, view(pending, "img_login_dnsuccess").getVisibility());
        view(pending, "btn_return").performClick();
        assertTrue(pending.isFinishing());
    }

    private static View in(Dialog d, String id) {
        // The lookup uses the dialog's own context to resolve the resource name.
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    /** TestActivity's buttons in order: paySuccess, payCenter, ... */
    private static void button(TestActivity test, int index) {
        // Depends on TestActivity's layout: the content's first child is a scroll container whose
        // first child holds the buttons, so index 0 is paySuccess and 1 is payCenter.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void payDialogsShowAndCloseAsTheirCodeSays() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();

        button(test, 0);
        // getLatestDialog returns the dialog the click just showed.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof Success_PayDialog && success.isShowing());
        in(success, "btn_return").performClick();
        assertFalse(success.isShowing());
        // btn_return only dismisses the dialog; the host stays open, unlike with tv_return at the
        // end.
        assertFalse(test.isFinishing());

        button(test, 1);
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof Pay_CenterDialog && centre.isShowing());
        assertTrue(Screen.visibleTexts(centre.getWindow().getDecorView()).contains("银联"));
        // Checking the union-pay box updates the mode label and unchecks Alipay, so only one
        // method stays selected.
        in(centre, "cs_pay_yinglian").performClick();
        assertEquals("银联", ((TextView) in(centre, "cs_pay_mode")).getText().toString());
        assertTrue(((CheckBox) in(centre, "cs_pay_yinglian")).isChecked());
        assertFalse(((CheckBox) in(centre, "cs_pay_alipay")).isChecked());
        in(centre, "cs_pay_close").performClick();
        assertFalse(centre.isShowing());

        List<View> picked = new ArrayList<>();
        // picked::add records the view the dialog hands to its listener; picking a method also
        // dismisses the dialog.
        PaymentMethodDialog method = new PaymentMethodDialog(test, picked::add);
        method.show();
        in(method, "ck_bank").performClick();
        assertFalse(method.isShowing());
        assertTrue(((CheckBox) in(method, "ck_bank")).isChecked());
        assertFalse(((CheckBox) in(method, "ck_zfb")).isChecked());
        assertSame(in(method, "ck_bank"), picked.get(0));

        // 关闭图标还让测试页结束
        button(test, 0);
        in(ShadowDialog.getLatestDialog(), "tv_return").performClick();
        assertTrue(test.isFinishing());
    }
}
