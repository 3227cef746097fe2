/*
 * Tests the more-games page against the PlatformServer. The first test loads the list, downloads
 * the first game in full and checks the saved bytes. It also checks the FileProvider install
 * intent and the signed download report. The second test slows the server so a download can be
 * paused and resumed from its FileService record. It checks the button text after the page is
 * reopened, and checks the change from install to open once the package is installed. openList
 * waits for three rows; during runs the looper clock alongside real time because progress arrives
 * on a timer.
 */
package cc.sp.gamesdk.floatmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cc.sp.gamesdk.download.dao.FileService;
import cc.sp.gamesdk.ui.FloatButtonOptionsActivity;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.MD5;
import cc.sp.gamesdk.widget.ButtonProgress;
import cc.sp.gamesdk.widget.FloatMenuItem;
import cc.sp.testsupport.Screen;
import standin.PlatformServer;

/** Issue 7, job 2: the more-games page lists the stand-in's games and downloads one. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameTest extends LoggedInHost {

    /**
     * The first row's file; FileService records and save paths are keyed by this URL.
     */
    private static final String APK = PlatformServer.BASE_URL + "/download/ddcj.apk";

    private ListView openList() {
        FloatButtonOptionsActivity options = open(FloatMenuItem.MORE_GAME);
        // The list must exist and hold exactly three row views before rows are read by index.
        Screen.until(() -> options.findViewById(id("lv_moregame")) != null
                && ((ListView) options.findViewById(id("lv_moregame"))).getChildCount() == 3);
        return (ListView) options.findViewById(id("lv_moregame"));
    }

    private ButtonProgress button(ListView list, int row) {
        return (ButtonProgress) list.getChildAt(row).findViewById(id("btn_moregame_download"));
    }

    /** What the button shows once drawn (it works its percentage out while drawing). */
    private String shown(ButtonProgress button) {
        // Draws onto a 100x40 bitmap only so that the button computes its text.
        button.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        return button.getText();
    }

    /** Waits with the main looper's clock running as a phone's does (progress comes every 500 ms). */
    private static void during(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper 50 ms and sleeps 50 ms, so virtual and real time keep
        // pace; a 500 ms progress tick comes due after about 10 rounds, and the limit is 15 real
        // seconds.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The saved file is the stand-in's file, byte for byte. */
    private static void assertSaved(FileService records) throws Exception {
        // Fetches the file again from the server and compares it byte for byte with the file at
        // the record's save path.
        try (InputStream in = new URL(APK).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(records.getSavePath(APK)).toPath()));
        }
    }

    @Test
    public void listsGamesAndDownloadsOneThenInstallsItAndReportsTheDownload() throws Exception {
        // 与系统对 targetSdk 24 以上的应用一样：file:// 地址交给其他应用时抛出异常
        Method deathOnFileUri = StrictMode.class.getDeclaredMethod("enableDeathOnFileUriExposure");
        // The method is static and hidden, so it is invoked by reflection on null; the policy
        // stays on for the rest of the test.
        deathOnFileUri.setAccessible(true);
        deathOnFileUri.invoke(null);
        ListView list = openList();
        // The second row's visible texts are the game's name and its category.
        assertEquals(Arrays.asList("仙域江湖", "角色扮演"), Screen.visibleTexts(list.getChildAt(1)));
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(id("img_moregame_icon"));
        // The first row's icon must replace its sp_ph_icon placeholder.
        Screen.until(() -> loaded(icon, "sp_ph_icon"));

        ButtonProgress button = button(list, 0);
        assertEquals("下载", button.getText());
        button.performClick();
        // The button reads "下载" (download) before the click and "安装" (install) once the whole file
        // is saved.
        Screen.until(() -> "安装".equals(button.getText()));
        assertSaved(new FileService(app));

        // 安装包在 getExternalFilesDir("SPSDK") 下，经 FileProvider 交给安装器
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://cc.sp.gamesdk.fileprovider/sp_download/ddcj.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The report is awaited separately because it may arrive after the install intent.
        Screen.until(() -> server.downloads().size() == 1);
        Map<String, String> report = server.downloads().get(0);
        String imei = CommonUtil.getMobileIMIE(app);
        assertEquals(Arrays.asList("15", "2", imei), Arrays.asList(report.get("game_id"), report.get("type"),
                report.get("imei")));
        // The sign is the MD5 of "sp", the game id, the IMEI and the key; for game 15 and IMEI X
        // it hashes "sp15X" followed by the key.
        assertEquals(MD5.getMD5("sp15" + imei + "YOUR_SIGN_KEY"), report.get("sign"));
    }

    @Test
    public void stoppedDownloadResumesFromItsRecordAndAnInstalledGameOpens() throws Exception {
        // Throttles the server so the download is still running when the pause click comes.
        server.setDownloadRate(20 * 1024);
        ListView list = openList();
        button(list, 2).performClick();
        // The third row has no download URL, so clicking it only shows this toast.
        assertEquals("下载地址不存在", ShadowToast.getTextOfLatestToast());

        // 第二次点击暂停，已下载的部分记在下载记录里
        ButtonProgress button = button(list, 0);
        button.performClick();
        during(() -> button.getProgress() > 0);
        // A one- or two-digit percentage from 1% to 99% shows the download is partial.
        assertTrue(shown(button).matches("[1-9][0-9]?%"));
        button.performClick();
        assertEquals("继续", button.getText());
        // 暂停后马上继续：从记录接着下载，再暂停
        long stoppedAt = button.getProgress();
        button.performClick();
        during(() -> button.getProgress() > stoppedAt);
        assertTrue(shown(button).endsWith("%"));
        button.performClick();
        assertEquals("继续", button.getText());
        FileService records = new FileService(app);
        during(() -> records.getDownLoadState(APK) == FileService.STATE_PAUSE);
        // The extra 200 ms lets a last write land before the lengths are compared with the file
        // size.
        Thread.sleep(200);
        int[] lengths = records.getDownloadLength(APK);
        // lengths[0] is the downloaded size and lengths[1] the total; the partial file on disk
        // must match the first.
        assertTrue(lengths[0] > 0 && lengths[0] < lengths[1]);
        assertEquals(lengths[0], new File(records.getSavePath(APK)).length());

        // 重新打开页面：按记录显示继续，从断点接着下载
        ButtonProgress again = button(openList(), 0);
        assertEquals("继续", again.getText());
        assertEquals(lengths[0], again.getProgress());
        again.performClick();
        during(() -> again.getProgress() != lengths[0]);
        // Progress grew from the breakpoint instead of dropping to zero.
        assertTrue(again.getProgress() > lengths[0]);
        during(() -> "安装".equals(again.getText()));
        assertSaved(records);

        // 安装包的包名未安装时显示安装，已安装时显示打开并启动它
        PackageInfo game = new PackageInfo();
        game.packageName = "cc.sp.game.ddcj";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Gives the saved archive a package name that is not yet installed, so the button still
        // offers install.
        pm.setPackageArchiveInfo(records.getSavePath(APK), game);
        ButtonProgress finished = button(openList(), 0);
        assertEquals("安装", finished.getText());
        finished.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        pm.installPackage(game);
        ComponentName launcher = new ComponentName(game.packageName, "cc.sp.game.ddcj.MainActivity");
        // An activity with a MAIN/LAUNCHER filter is added so the package has a launch intent to
        // start.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        ButtonProgress installed = button(openList(), 0);
        assertEquals("打开", installed.getText());
        installed.performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        // Pausing, resuming and reopening sent no further reports: one download, one report.
        assertEquals(1, server.downloads().size());
    }
}
