/*
 * Sets up a logged-in demo app for each float-menu test. Before each test it clears statics left
 * by an earlier test's application and starts and resets the PlatformServer with one user. It then
 * builds MainActivity, logs in through the SDK login dialog and registers a created
 * DownloadService's binder for binding. Subclasses reach FloatButtonOptionsActivity pages through
 * showMenu and open, and inspect what appears with windows, banner and loaded. The After method
 * destroys the service that the Before method created, so every test gets a fresh one.
 */
package cc.sp.gamesdk.floatmenu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.download.dao.FileService;
import cc.sp.gamesdk.download.service.DownloadService;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.JSCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.FloatMenuItem;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** The SDK demo started and a user logged in through the login dialog; the download service bindable. */
public abstract class LoggedInHost {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected PlatformServer server;
    protected ServiceController<DownloadService> service;
    protected MainActivity host;

    @Before
    public void logIn() throws Exception {
        // 下载记录的数据库和FileProvider的目录是按上一个测试的应用记住的
        Field records = FileService.class.getDeclaredField("openHelper");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        records.setAccessible(true);
        paths.setAccessible(true);
        // The helper sits in a static field, so it is closed and nulled only when an earlier test
        // left one behind.
        if (records.get(null) != null) {
            ((SQLiteOpenHelper) records.get(null)).close();
            records.set(null, null);
        }
        ((Map<?, ?>) paths.get(null)).clear();
        server = PlatformServer.start();
        // start is called on every test, so reset runs before the one account is added.
        server.reset();
        server.addUser("tester01", "pass123");
        // The flag is static and would otherwise carry over from an earlier test.
        WindowUtils.isShown = false;
        // Granted before the activity is built, because setup runs the whole lifecycle at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag that the later lambda reads;
        // it becomes true only when success reports tester01.
        final boolean[] in = new boolean[1];
        SPGameSDK.defaultSDK().login(host, false, new JSCallback<LoginResponse>() {
            public void onStartLogin(int status, String msg) {
            }

            public void onSuccess(int status, LoginResponse data) {
                in[0] = "tester01".equals(data.getUsername());
            }

            public void onFailure() {
            }
        });
        // The SDK's login dialog is the newest dialog, and its fields are found by resource name
        // through id.
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(id("et_login_username"))).setText("tester01");
        ((EditText) login.findViewById(id("et_login_password"))).setText("pass123");
        login.findViewById(id("btn_login_login")).performClick();
        // Blocks until the success callback has run for tester01, since the login reply arrives
        // asynchronously.
        Screen.until(() -> in[0]);
        // 下载服务由选项页绑定
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    protected int id(String name) {
        return ResourceUtil.getId(app, name);
    }

    protected List<View> windows() {
        // These are the views added through the host's window manager, such as the after-login
        // banner.
        return ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
    }

    protected Optional<View> banner() {
        // The banner is the window that contains login_success_name; the Optional is empty when no
        // such window exists.
        return windows().stream().filter(v -> v.findViewById(id("login_success_name")) != null).findFirst();
    }

    /** Whether the image view shows a loaded picture instead of its placeholder drawable. */
    protected boolean loaded(ImageView view, String placeholder) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Compares Bitmap identity: if the view still holds the same Bitmap object as the
        // placeholder resource, nothing has loaded yet. Both drawables must be BitmapDrawable, or
        // the cast throws.
        return shown != ((BitmapDrawable) app.getDrawable(ResourceUtil.getDrawableId(app, placeholder))).getBitmap();
    }

    protected FloatMenuItem showMenu() {
        FloatMenuItem menu = new FloatMenuItem(host, FloatMenuItem.LEFT, 400);
        menu.showAtLocation(host.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        menu.showAnimation();
        // Advancing the main looper one virtual second lets the show animation and posted work
        // finish before items are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    protected FloatButtonOptionsActivity open(int item) {
        ((ViewGroup) showMenu().getContentView()).getChildAt(item).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The recorded intent is used to build and set up the options activity by hand.
        return Robolectric.buildActivity(FloatButtonOptionsActivity.class, intent).setup().get();
    }
}
