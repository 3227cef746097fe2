/*
 * Walks the dialog gallery activity, which has one button per dialog. It opens each dialog by the
 * button's position and checks the dialog's type, its buttons and any timed close. It also checks
 * that the marquee activity shows its text and builds its options menu. All view IDs are looked up
 * by name through ResourceUtil.
 */
package cc.sp.gamesdk.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.text.dialog.*;
import cc.sp.gamesdk.util.MarqueeTextView;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.MarqueeActivity;

/** The dialog gallery (TestActivity, one button per dialog) and the marquee screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogGalleryTest {

    private Application app;
    private TestActivity gallery;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    private int id(String name) {
        // The SDK's IDs are looked up by name, because these views are found the same way by the
        // SDK itself.
        return ResourceUtil.getId(app, name);
    }

    /** Clicks the gallery's button at this place (one per public x(View) method). */
    private Dialog open(int index) {
        // The buttons sit in a list two levels below the content view. The count of eight is
        // checked first, so that a changed layout fails here rather than clicking the wrong
        // button.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertEquals(8, list.getChildCount());
        assertTrue(list.getChildAt(index) instanceof Button);
        list.getChildAt(index).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachButtonOpensItsDialog() {
        Dialog payCenter = open(1);
        assertTrue(payCenter instanceof Pay_CenterDialog);
        // Choosing the Alipay option writes its label into the pay-mode field.
        payCenter.findViewById(id("cs_pay_alipay")).performClick();
        assertEquals("支付宝", ((TextView) payCenter.findViewById(id("cs_pay_mode"))).getText().toString());
        payCenter.findViewById(id("cs_pay_close")).performClick();
        assertFalse(payCenter.isShowing());

        Dialog loginSuccess = open(2);
        assertTrue(loginSuccess instanceof LoginSuccessDialog);
        assertEquals("账号", ((TextView) loginSuccess.findViewById(id("login_success_name"))).getText().toString());
        // The login-success dialog closes itself after 3 seconds: it is still showing at 2900 ms
        // and gone at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(loginSuccess.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(loginSuccess.isShowing());

        Dialog toast = open(3);
        assertTrue(toast instanceof ToastSuccessDialog);
        // The toast-style dialog closes itself within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(toast.isShowing());

        assertTrue(open(4) instanceof Phone_LoginDialog);
        assertTrue(open(5) instanceof LoginDialog);
        Dialog register = open(6);
        assertTrue(register instanceof Register_Dialog);
        // The "more" image on the register dialog only shows a toast.
        register.findViewById(id("img_login_more")).performClick();
        assertEquals("弹出框", ShadowToast.getTextOfLatestToast());

        // The eighth button opens no dialog; it starts PersonalActivity.
        open(7);
        assertEquals(PersonalActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // Button 0 is opened last because its return button finishes the gallery as well as
        // closing the dialog.
        Dialog paySuccess = open(0);
        assertTrue(paySuccess instanceof Success_PayDialog);
        paySuccess.findViewById(id("tv_return")).performClick();
        assertFalse(paySuccess.isShowing());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void marqueeScreenShowsItsTextAndMenu() {
        MarqueeActivity marquee = Robolectric.buildActivity(MarqueeActivity.class).setup().get();
        MarqueeTextView text = marquee.findViewById(id("test"));
        assertTrue(text.isShown());
        assertEquals("欢迎来到游戏，祝您游戏愉快！", text.getText().toString());
        Menu menu = new RoboMenu(marquee);
        // onCreateOptionsMenu returns true and adds a single item whose title is the
        // action_settings string.
        assertTrue(marquee.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertEquals(app.getString(ResourceUtil.getStringId(app, "action_settings")), menu.getItem(0).getTitle());
    }
}
