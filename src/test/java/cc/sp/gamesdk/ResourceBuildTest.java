/*
 * Checks that the SDK module's own resources resolve by name through ResourceUtil. The main layout
 * and the IDs of its buttons and amount field are found, and an unknown layout name gives 0. The
 * bundled truststore and the main menu must also load.
 */
package cc.sp.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import cc.sp.gamesdk.http.work.SSLCustomSocketFactory;
import cc.sp.gamesdk.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class ResourceBuildTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkActivityMainInflatesWithItsViews() {
        assertEquals("cc.sp.gamesdk", app.getPackageName());
        // The layout ID is looked up by name, as the SDK code does, and not through R.
        View root = LayoutInflater.from(app).inflate(ResourceUtil.getLayoutId(app, "activity_main"), null);
        assertTrue(root.findViewById(ResourceUtil.getId(app, "button2")) instanceof Button);
        assertTrue(root.findViewById(ResourceUtil.getId(app, "button5")) instanceof Button);
        assertTrue(root.findViewById(ResourceUtil.getId(app, "pay_count")) instanceof EditText);
        // A missing name gives 0 instead of throwing, so callers have to check for 0.
        assertEquals(0, ResourceUtil.getLayoutId(app, "no_such_layout"));
    }

    @Test
    public void handWrittenIdsFindTheTruststoreAndTheMenu() {
        // A non-null factory shows that the truststore resource was found and loaded.
        assertNotNull(SSLCustomSocketFactory.getSocketFactory(app));
        RoboMenu menu = new RoboMenu(app);
        // The menu is inflated into a RoboMenu so its items can be counted without an activity.
        new MenuInflater(app).inflate(R.menu.main, menu);
        assertEquals(1, menu.size());
    }
}
