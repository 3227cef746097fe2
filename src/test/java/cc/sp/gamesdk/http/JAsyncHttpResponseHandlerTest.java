/*
 * Checks that JHttpClient turns a server reply into the caller's class. A login POST yields a
 * LoginResponse in onSuccess, while an HTML page requested as LoginResponse ends in onFailure with
 * the reply text. Both callbacks write into one AtomicReference, which the tests poll because
 * replies arrive asynchronously.
 */
package cc.sp.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.work.DataCallback;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Replies of the stand-in server turned into the caller's class, or into onFailure when they don't parse. */
@RunWith(RobolectricTestRunner.class)
public class JAsyncHttpResponseHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One slot for both outcomes; a LoginResponse means onSuccess ran and a String means onFailure
     * ran.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp() {
        PlatformServer.start().reset();
        PlatformServer.start().addUser("player01", "secret1");
    }

    private DataCallback<LoginResponse> callback() {
        return new DataCallback<LoginResponse>() {
            public void onStart() {
            }

            public void onFailure(int statusCode, Header[] headers, String error, Exception e) {
                // A null error is stored as "failure", so the slot is never left null and the wait
                // still ends.
                result.set(error == null ? "failure" : error);
            }

            public void onSuccess(int statusCode, Header[] header, LoginResponse response) {
                result.set(response);
            }

            public void onFinish() {
            }
        };
    }

    @Test
    public void aGoodReplyIsParsedIntoTheClass() {
        RequestParams params = new RequestParams();
        params.put("do", "login");
        params.put("username", "player01");
        params.put("password", "secret1");
        params.put("return_json", "1");
        JHttpClient.post(app, PlatformServer.BASE_URL + "/login.php", params, LoginResponse.class, callback());
        // Waits until either callback has filled the slot.
        Screen.until(() -> result.get() != null);

        LoginResponse response = (LoginResponse) result.get();
        assertEquals("0", response.getStatus());
        assertTrue(response.getSession_id().length() > 0);
        assertTrue(response.getTimestamp() > 0);
    }

    @Test
    public void aBrokenReplyGoesToOnFailureWithItsText() {
        // A GET with no params for an HTML page, which cannot parse into LoginResponse.
        JHttpClient.get(app, PlatformServer.BASE_URL + "/h5/game.html", null, LoginResponse.class, callback());
        Screen.until(() -> result.get() != null);

        assertTrue(result.get() instanceof String);
        // The failure text carries the raw reply, so it contains "<html".
        assertTrue(((String) result.get()).contains("<html"));
    }
}
