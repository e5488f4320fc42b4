/*
 * Downloads a new APK with the system DownloadManager, reports progress to JS and hands the file
 * to the package installer. initDownload stores the URL, progress event and expected size in
 * statics, then startDownload on the singleton registers a completion and notification-click
 * receiver, enqueues the request on a new thread and polls progress every 3 seconds. Progress
 * compares DownloadManager's downloaded bytes with the caller's expected size. installApk checks
 * that the file's signatures match the installed app and, from Android O, that unknown-source
 * installs are allowed, before starting the installer.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/*
*
* 游戏更新下载器
*
* */
public class UpdateWorker {

    /**
     * Created lazily by getInstance; initDownload goes through it, so the download state below
     * belongs to this one object.
     */
    private static UpdateWorker updateWorkerInstance;

    /**
     * Non-null while a receiver is registered; startDownload uses it to decide whether the
     * previous download must be stopped first.
     */
    private DownloadListener listener = null;

    public static String downUrl = "";
    /**
     * Event identifier inserted unquoted into jsb.__CALLGAME for progress reports.
     */
    public static int updateProEvt = 0;

    /**
     * Expected package size in bytes from the caller; progress divides by this, not by the size
     * DownloadManager reports.
     */
    public static int pkgTotalSize = 0;

    /**
     * Reads downUrl when the thread runs, so initDownload must set it before startDownload.
     */
    Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            downLoadApk(downUrl);
        }
    };

    // 下载类
    private DownloadManager manager = null;
    private DownloadManager.Request request = null;
    // 下载ID
    public static long downloadId;

    /**
     * Replaced on every startDownload, which first stops the one before it.
     */
    public static ScheduledExecutorService scheduledExecutorService;

    // 初始化下载器
    public static void initDownload(String url, int evt, int totalSize) {

        downUrl = url;
        updateProEvt = evt;
        pkgTotalSize = totalSize;

        UpdateWorker.getInstance().startDownload();
    }

    public static UpdateWorker getInstance() {
        if (updateWorkerInstance == null) {
            updateWorkerInstance = new UpdateWorker();
        }
        return updateWorkerInstance;
    }

    //开始下载
    public void startDownload() {
        // A retry first releases the earlier download's receiver and polling.
        if (listener != null) {
            stopDownload();
        }
        listener = new DownloadListener();

        manager = (DownloadManager) AppActivity.sContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // 安装广播
        AppActivity.sContext.registerReceiver(listener, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // 点击广播
        AppActivity.sContext.registerReceiver(listener, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        // The request is enqueued on its own thread, so the first polls can run before downloadId
        // is set and find no matching row.
        new Thread(downloadRun).start();

        Runnable progressRun = new Runnable() {
            @Override
            public void run() {
                // 通知下载进度
                updateProgress();

            }
        };

        this.scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Polls at once, then every 3 seconds until stopDownload shuts the executor down.
        this.scheduledExecutorService.scheduleAtFixedRate(progressRun, 0, 3, TimeUnit.SECONDS);

    }

    //停止下载
    public void stopDownload() {
        // One receiver object was registered for both intent filters, so a single unregister
        // removes both.
        AppActivity.sContext.unregisterReceiver(listener);
        listener = null;

        this.scheduledExecutorService.shutdownNow();
    }

    /**
     * 更新并发送进度消息
     */
    public void updateProgress() {
        // 获取下载信息
        final int[] bytesAndStatus = this.getBytesAndStatus(downloadId);
        final int currentSize = bytesAndStatus[0];
        final int totalSize = pkgTotalSize;

        // 计算进度
        final int progress = (int) ((currentSize * 1.00f / totalSize) * 100);

        AppActivity.sContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("通知下载进度..." + UpdateWorker.updateProEvt + "...." + progress + "...." + currentSize + "....." + totalSize);
                // progress is wrapped in single quotes, so JS receives it as a string.
                Cocos2dxJavascriptJavaBridge.evalString("jsb.__CALLGAME(" + UpdateWorker.updateProEvt + ",'" + progress + "')");
            }
        });
    }

    public int[] getBytesAndStatus(long downloadId) {
        // Order is downloaded bytes, total bytes, status; -1, -1, 0 remain when no row matches the
        // id.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = manager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The finally block closes the cursor even when a column lookup throws.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    // 使用系统下载器下载
    private void downLoadApk(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 下载时，通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(AppActivity.sContext.getTitle());
        request.setDescription("新版本下载中...");
        request.setVisibleInDownloadsUi(true);
        //设置不充许漫游
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        // 设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppActivity.sContext.getPackageName() + ".apk");
        // Stored statically so the polling task can query this download by id.
        downloadId = manager.enqueue(request);
    }


    public void installApk(Context context) {
        // 本地apk的下载路径
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com.black8.game.tafang.apk");
        // 安装包签名须与当前应用一致
        if (!hasSameSignatureAsApp(context, apkFile)) {
            // Returns silently when the file cannot be read as a package or its signatures differ.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apkFile), type);
        } else {
            // 7.0及以上通过FileProvider提供安装包的Uri

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = isHasInstallPermissionWithO(context);
                // Without the permission the settings screen opens and no install starts;
                // installApk has to be called again afterwards.
                if (!hasInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                }
            }

            //这里的第二个参数要和AndroidManifest中provider里面的authorities一致
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apkFile);
            //增加读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri, type);
        }
        context.startActivity(intent);
    }

    /**
     * Returns false if the archive cannot be parsed, carries no signatures, or the installed
     * package is not found. Arrays.equals needs the same signatures in the same order.
     */
    private boolean hasSameSignatureAsApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null) {
                return false;
            }
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static final int REQUEST_CODE_APP_INSTALL = 1;//安装应用的返回码

    /**
     * 是否有安装未知来源应用的权限 Android 8.0
     *
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        // A null context counts as having no permission.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 开启安装未知来源权限界面 Android 8.0
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + AppActivity.sContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The result returns to the activity's onActivityResult with request code 1.
        AppActivity.sContext.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

}
