package cc.sp.gamesdk.personal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** A user logged in through the demo's login button and CSLogin, as a player does; the float menu then shows. */
final class LoggedIn {

    static final String NAME = "player01";
    static final String PASSWORD = "pass1234";

    private LoggedIn() {
    }

    /** Fresh stand-in with NAME/PASSWORD, the demo started and logged in (pages it opened consumed). */
    static MainActivity login() {
        PlatformServer.start().reset();
        PlatformServer.start().addUser(NAME, PASSWORD);
        SPGameSDK.vouchersStatus = 0;
        SPGameSDK.listener = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(demo.findViewById(ResourceUtil.getId(demo, "button2")));
        CSLogin login = dialog(CSLogin.class);
        ((EditText) login.findViewById("et_login_username")).setText(NAME);
        ((EditText) login.findViewById("et_login_password")).setText(PASSWORD);
        click(login.findViewById("btn_login_login"));
        ACache cache = ACache.get(demo);
        Screen.until(() -> cache.getAsString("sessionId") != null && !cache.getAsString("sessionId").isEmpty());
        while (shadowOf(demo).getNextStartedActivity() != null) {
            // 登录后打开的滚动公告
        }
        return demo;
    }

    /** What a test leaves behind in the SDK's statics. */
    static void cleanUp() {
        FloatMenuManager.getInstance().hideFloatMenu();
        WindowUtils.hidePopupWindow();
        SPGameSDK.vouchersStatus = 0;
        SPGameSDK.listener = null;
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest shown dialog of this class. */
    static <T extends Dialog> T dialog(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d)) {
                found = cls.cast(d);
            }
        }
        if (found == null) {
            throw new AssertionError("no " + cls.getSimpleName() + " shown");
        }
        return found;
    }
}
