/*
 * Covers the background update paths. MainUI asks UpdateService to check the version, the
 * new-version prompt downloads an APK and hands it to the installer, and BootSynRunnable stores
 * the splash, fetches its image and uploads a stored crash log. The helper next advances the main
 * looper in 100 ms steps while draining started activities until one matches by class name, or by
 * action when the intent has no component. Results arrive asynchronously, so they are awaited with
 * waitFor.
 */
package com.torrito.zyybd;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.torrito.zyybd.service.BootSynRunnable;
import com.torrito.zyybd.service.SplashTools;
import com.torrito.zyybd.service.UpdateService;
import com.torrito.zyybd.service.Version;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.NewVersionUI;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VersionSyncTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(String name) throws Exception {
        // A one-element array lets the lambda keep the match, since locals it captures must be
        // effectively final.
        Intent[] found = {null};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent i = shadowOf(app).getNextStartedActivity();
            // Implicit intents such as the installer's ACTION_VIEW have no component, so they are
            // matched by action. Intents that don't match are dropped, because
            // getNextStartedActivity removes each intent it returns.
            if (i != null && name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void mainChecksVersionAndNewVersionDownloadsApkForInstall() throws Exception {
        Robolectric.buildActivity(MainUI.class).setup();
        // Robolectric only records startService, so the test builds UpdateService itself from the
        // recorded intent and runs its start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("1", service.getStringExtra("checkversion"));
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent prompt = next(NewVersionUI.class.getName());
        // The version check also stores the reply's list of URL paths under the same key that
        // Net.isNoJumpUrl reads.
        assertEquals("[\"/mobile/order/pay.jsp\",\"/app/toSearch.htm\"]", SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", ""));

        NewVersionUI ui = Robolectric.buildActivity(NewVersionUI.class, prompt).setup().get();
        assertEquals("版本号1.1.0", ((TextView) ui.findViewById(R.id.versionname_tv)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 优化启动速度", ((TextView) ui.findViewById(R.id.version_tv)).getText().toString());
        // Cancel only closes the prompt, so a fresh prompt is built from the same intent for the
        // update path.
        ui.findViewById(R.id.cancel_btn).performClick();
        assertTrue(ui.isFinishing());

        ui = Robolectric.buildActivity(NewVersionUI.class, prompt).setup().get();
        ui.findViewById(R.id.update_btn).performClick();
        // The progress dialog shows as soon as update is tapped, and it reaches 100 once the
        // install intent is started.
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        Intent install = next(Intent.ACTION_VIEW);
        assertEquals(100, bar.getProgress());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider as a content URI under the external
        // download folder.
        assertEquals("content://com.torrito.zyybd.fileprovider/external_files/download/app.apk", install.getDataString());
        File apk = new File(FileUtils.getPath(app, FileUtils.FolderType.DOWNLOAD), "app.apk");
        // The downloaded file must match the served file byte for byte.
        assertArrayEquals(read(new File("stubs/portal/app.apk")), read(apk));

        Version lost = (Version) prompt.getSerializableExtra("version");
        // Pointing the same Version at a file the portal does not serve makes the download fail.
        // The failure is seen only as the progress dialog being dismissed.
        lost.downloadurl = portalUrl() + "/files/none.apk";
        Robolectric.buildActivity(NewVersionUI.class, new Intent().putExtra("version", lost)).setup().get()
                .findViewById(R.id.update_btn).performClick();
        ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !failed.isShowing());
    }

    @Test
    public void bootSyncStoresSplashAndUploadsAndWritesCrashLog() throws Exception {
        // The portal's upload log sits in a temp folder named after its port. Each uploaded crash
        // log must appear there on a line of its own.
        File errors = Paths.get(System.getProperty("java.io.tmpdir"), "portal-" + URI.create(portalUrl()).getPort(), "errors.log").toFile();
        File logDir = new File(FileUtils.getPath(app, FileUtils.FolderType.ERROR_LOG));
        // nanoTime keeps both texts distinct from lines already in errors.log. The first run
        // happens before the test sets MEDIA_MOUNTED, and the second runs after it.
        String[] logs = {"unmounted-" + System.nanoTime(), "mounted-" + System.nanoTime()};
        for (String log : logs) {
            SharedPreferencesUtil.putString("CRASH_LOG_CONTENT", log);
            new BootSynRunnable().run();
            // Each run must upload the log, clear CRASH_LOG_CONTENT and store the splash JSON
            // before the checks go on.
            waitFor(() -> errors.exists() && new String(read(errors), "UTF-8").contains("\n" + log + "\n")
                    && SharedPreferencesUtil.getString("CRASH_LOG_CONTENT", "").isEmpty()
                    && !SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "").isEmpty());
            // A local log file is written only while storage is mounted: none after the unmounted
            // run and one after the mounted run.
            assertEquals(log.startsWith("mounted") ? 1 : 0, logDir.list().length);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        // The single local log file holds the second run's text.
        assertEquals(logs[1], new String(read(logDir.listFiles()[0]), "UTF-8"));
        assertEquals(portalUrl() + "/files/splash.png", SplashTools.getImageUrl());
        File splash = new File(FileUtils.getPath(app, FileUtils.FolderType.DOWNLOAD), "splash.png");
        assertArrayEquals(read(new File("stubs/portal/splash.png")), read(splash));
        SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH", "b2xk"); // older content, image already here
        // loadSplash is run on its own after the stored splash content is replaced. SplashTools
        // must still report the served splash image.
        new BootSynRunnable().loadSplash();
        assertEquals(portalUrl() + "/files/splash.png", SplashTools.getImageUrl());
    }
}
