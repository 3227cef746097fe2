/*
 * Test helpers that work on a Robolectric screen. until drives the paused main looper until a
 * condition holds, so that results posted from other threads are delivered. visibleTexts walks the
 * view tree depth-first and keeps the text, or the bracketed hint, of every shown TextView. show
 * combines that list with a drawing of the activity's decor view saved as a PNG.
 */
package cc.sp.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start commands do with a screen: wait on the main looper, read it, draw it. */
public final class Screen {

    private Screen() {
    }

    /** Runs the paused main looper until the condition holds (HTTP callbacks arrive through it). */
    public static void until(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time: 15 seconds from the first call, however
        // many looper passes that takes.
        long end = System.currentTimeMillis() + 15_000;
        // The condition is tested before the looper runs, so a condition that already holds
        // returns without running any queued task.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
                fail("timed out waiting on the main looper");
            }
            // idle runs only what is already queued on the main looper. The short sleep after it
            // gives background threads time to post the next callback.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of letting the wait continue.
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the text views that are shown, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group drops
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins over the hint. An empty field with the hint "Password" is listed as
            // "(Password)", and a view with neither is skipped.
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        // Children are visited in index order after their parent, which gives the layout order the
        // list promises.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the visible texts of the activity's window and draws it into target/NAME.png. */
    public static List<String> show(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = visibleTexts(decor);
        System.out.println("[" + name + "] visible texts: " + texts);
        // createBitmap rejects a width or height of 0, which a decor view that was never laid out
        // reports. Such a view gets a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the target folder is missing,
        // FileOutputStream throws and show propagates the IOException.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screen: " + png.getAbsolutePath());
        return texts;
    }
}
