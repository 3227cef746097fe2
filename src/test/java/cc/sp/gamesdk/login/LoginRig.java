/*
 * Static helpers shared by the login tests. demo resets the server, the SDK's statics, the
 * permissions and the device id, then builds MainActivity. showing, view, type, text and click
 * find dialogs and widgets by resource name. floatMenuShown and banner search every window in
 * WindowManagerGlobal, and requestLines records request lines through an interceptor on
 * JHttpClient's client. Got keeps what a login callback received for later asserts.
 */
package cc.sp.gamesdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.sp.gamesdk.MainActivity;
import cc.sp.gamesdk.http.httplibrary.AsyncHttpClient;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.sdk.JSCallback;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.FloatMenu;
import cc.sp.gamesdk.widget.FloatMenuManager;
import standin.PlatformServer;

/** The demo app with a fresh stand-in, and what the login tests read from its screens. */
final class LoginRig {

    /**
     * Set as the TelephonyManager device id; the tests compare it with GameParams.
     */
    static final String IMEI = "861234567890123";

    private LoginRig() {
    }

    /** Resets the stand-in and the SDK's static screen state, then starts the demo (which inits the SDK). */
    static MainActivity demo() throws Exception {
        // Settling first lets an earlier test's late reply run before the reset, not during this
        // test.
        settle();
        PlatformServer.start().reset();
        WindowUtils.isShown = false;
        // The FloatMenuManager singleton keeps its menu across tests, so the field is nulled by
        // reflection.
        Field menu = FloatMenuManager.class.getDeclaredField("mFloatMenu");
        menu.setAccessible(true);
        menu.set(FloatMenuManager.getInstance(), null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, because the activity inits the SDK while it is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets replies still on their way (an earlier test's notice request) arrive and run. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        // 300 ms real time for background reply threads, then idle runs the callbacks they posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dismissed dialogs, so the latest showing dialog of
        // the type is returned, or null if there is none.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    static <T extends View> T view(Dialog dialog, String id) {
        // Ids are looked up by name through ResourceUtil in the dialog's own context.
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    static boolean floatMenuShown() {
        // Searches all windows of the process, not only one activity's.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatMenu) {
                return true;
            }
        }
        return false;
    }

    /** The after-login banner of WindowUtils (its layout's root, not a dialog's window), or null. */
    static View banner() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The LinearLayout check keeps only the banner's root, not a dialog window that also
            // contains login_success_name.
            if (v instanceof LinearLayout
                    && v.findViewById(ResourceUtil.getId(v.getContext(), "login_success_name")) != null) {
                return v;
            }
        }
        return null;
    }

    /** From now on, the request line (method and URL) of each request the SDK sends. */
    static List<String> requestLines() throws Exception {
        // The client is a static field, read with get(null).
        Field field = JHttpClient.class.getDeclaredField("mAsyncHttpClient");
        field.setAccessible(true);
        // A copy-on-write list lets the test iterate while the interceptor keeps adding; only
        // requests sent after this call are recorded.
        List<String> lines = new CopyOnWriteArrayList<>();
        ((DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient())
                .addRequestInterceptor((request, context) -> lines.add(request.getRequestLine().toString()));
        return lines;
    }

    /** A callback that keeps what it got. */
    static final class Got implements JSCallback<LoginResponse> {
        /**
         * Plain fields that the tests poll through Screen.until.
         */
        LoginResponse login;
        int failures;
        String started;

        @Override
        public void onStartLogin(int statusCode, String methodName) {
            started = methodName;
        }

        @Override
        public void onSuccess(int statusCode, LoginResponse response) {
            login = response;
        }

        @Override
        public void onFailure() {
            // Counted so a test can wait for an exact number of failures.
            failures++;
        }
    }
}
