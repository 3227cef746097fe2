/*
 * Checks, under Robolectric, that the host app's main layout inflates with the expected view
 * types. It also checks that the SDK's by-name resource look-ups resolve to the host package's own
 * resources rather than to the SDK's.
 */
package cc.sp.ddcj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.view.CircleProgressBar;

@RunWith(RobolectricTestRunner.class)
public class HostResourceTest {

    @Test
    public void hostActivityMainInflatesWithItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("cc.sp.ddcj", app.getPackageName());
        // The layout is inflated straight from the application context, without starting an
        // activity, so only resource building is exercised here.
        View root = LayoutInflater.from(app).inflate(R.layout.activity_main, null);
        // The web view is checked against the wrapper WebView type, not the platform one. The
        // other tests unwrap it through getView().
        assertTrue(root.findViewById(R.id.wb_dream_web) instanceof com.tencent.smtt.sdk.WebView);
        assertTrue(root.findViewById(R.id.img_logo) instanceof ImageView);
        assertTrue(root.findViewById(R.id.progress_bar) instanceof ProgressBar);
        assertTrue(root.findViewById(R.id.circleProgresBar) instanceof CircleProgressBar);
        assertTrue(root.findViewById(R.id.start_game) instanceof ImageView);
        assertTrue(root.findViewById(R.id.refresh_game) instanceof TextView);
        // the SDK's by-name look-ups resolve in the host's own package
        assertEquals(R.layout.activity_main, ResourceUtil.getLayoutId(app, "activity_main"));
        // A mipmap that the SDK code also refers to must come from the host package, or by-name
        // look-ups would miss it.
        assertEquals("cc.sp.ddcj", app.getResources().getResourcePackageName(R.mipmap.start_game_bg));
    }
}
