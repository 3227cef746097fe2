package cc.sp.gamesdk.floatmenu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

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
        records.setAccessible(true);
        if (records.get(null) != null) {
            ((SQLiteOpenHelper) records.get(null)).close();
            records.set(null, null);
        }
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = PlatformServer.start();
        server.reset();
        server.addUser("tester01", "pass123");
        WindowUtils.isShown = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LoginResponse[] result = new LoginResponse[1];
        SPGameSDK.defaultSDK().login(host, false, new JSCallback<LoginResponse>() {
            public void onStartLogin(int status, String msg) {
            }

            public void onSuccess(int status, LoginResponse data) {
                result[0] = data;
            }

            public void onFailure() {
            }
        });
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(id("et_login_username"))).setText("tester01");
        ((EditText) login.findViewById(id("et_login_password"))).setText("pass123");
        login.findViewById(id("btn_login_login")).performClick();
        Screen.until(() -> result[0] != null);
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

    /** Whether the image view shows a loaded picture instead of its placeholder drawable. */
    protected boolean loaded(ImageView view, String placeholder) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown != ((BitmapDrawable) app.getDrawable(ResourceUtil.getDrawableId(app, placeholder))).getBitmap();
    }

    protected FloatMenuItem showMenu() {
        FloatMenuItem menu = new FloatMenuItem(host, FloatMenuItem.LEFT, 400);
        menu.showAtLocation(host.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        menu.showAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    /** Opens the options screen from the float menu's item. */
    protected FloatButtonOptionsActivity open(int item) {
        ((ViewGroup) showMenu().getContentView()).getChildAt(item).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FloatButtonOptionsActivity.class, intent).setup().get();
    }
}
