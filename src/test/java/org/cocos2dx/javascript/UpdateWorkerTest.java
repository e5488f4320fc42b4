/*
 * Tests UpdateWorker's APK download and install paths under Robolectric. setUp gives the installed
 * app the signature "0a0b", and archiveSignedWith registers archive info for the expected download
 * file, so the install check compares against a chosen signature. The first test checks that a
 * retry releases the earlier download, that progress reaches the script, and that both a
 * notification click and a completion broadcast start the installer. The second test checks that a
 * foreign signature starts nothing and that a missing install permission opens its settings
 * screen.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerTest {

    private AppActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // As on a device, public Downloads lies in external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
        // The app's own signature; archives signed "0a0b" match it and "0c0d" does not.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
    }

    @Test
    public void downloadReportsProgressAndInstallsWhenComplete() {
        // 12 is the event id for progress, as the later check for jsb.__CALLGAME(12,'0') shows;
        // that message has no space after the comma, so it is matched directly rather than through
        // Script.await.
        UpdateWorker.initDownload("http://localhost/old.apk", 12, 1000);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Waits until the download manager holds a request for the current id, then keeps that id
        // to detect when the retry replaces it.
        long first = Script.until(() -> downloads.getRequest(UpdateWorker.downloadId) == null ? null : UpdateWorker.downloadId);
        // Kept so the test can check after the retry that this executor was shut down.
        ScheduledExecutorService firstPolling = UpdateWorker.scheduledExecutorService;
        // A retry releases the first download's polling and receiver.
        UpdateWorker.initDownload("http://localhost/game.apk", 12, 1000);
        assertTrue(firstPolling.isShutdown());
        // Two initDownload calls must leave exactly one completion receiver, so the first one was
        // unregistered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        // Waits until downloadId moves off the first id, then returns the retry's request.
        DownloadManager.Request request = Script.until(() -> UpdateWorker.downloadId == first ? null : downloads.getRequest(UpdateWorker.downloadId));
        assertEquals("http://localhost/game.apk", shadowOf(request).getUri().toString());

        // Robolectric's download rows give no byte counts through getInt, so progress reads 0 here.
        Script.until(() -> ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                .anyMatch(item -> item.msg.equals("jsb.__CALLGAME(12,'0')")) ? true : null);

        // Granted here so installApk goes to the installer; the second test leaves it ungranted to
        // reach the settings branch.
        packages.setCanRequestPackageInstalls(true);
        archiveSignedWith("0a0b");
        // A click on the notification installs once the file is there.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        // Broadcasts are delivered on the main looper, so it is idled before checking which
        // activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Carries the current download id, which the completion handler compares before
        // installing.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpdateWorker.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        // Completion stops the progress polling.
        assertTrue(UpdateWorker.scheduledExecutorService.isShutdown());
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file must lie under the external Downloads folder that setUp places in external
        // storage for FileProvider to build this URI.
        assertEquals("content://com.black8.game.tafang.FileProvider/downloads/com.black8.game.tafang.apk",
                installer.getData().toString());
    }

    @Test
    public void installNeedsSameSignatureAndPermission() {
        // Differs from the app's "0a0b", so installApk must start nothing.
        archiveSignedWith("0c0d");
        UpdateWorker.getInstance().installApk(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Signed like the app, without the install permission: its settings screen opens.
        archiveSignedWith("0a0b");
        // Permission is never granted in this test, so a matching archive leads to the settings
        // screen instead of the installer.
        UpdateWorker.getInstance().installApk(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.black8.game.tafang", settings.getDataString());
    }

    private void archiveSignedWith(String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{new Signature(signature)};
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.black8.game.tafang.apk");
        // Keyed by the absolute path of the expected download, so the lookup finds this info only
        // if the file name and folder match exactly.
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }
}
