/*
 * Reacts to download broadcasts for UpdateWorker, installing the package only when it is the
 * worker's own download and that download succeeded.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the system downloader for UpdateWorker: when its download completes, the progress polling
 * stops and the package is installed. A click on the finished download installs it too.
 */
public class DownloadListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateWorker worker = UpdateWorker.getInstance();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Other apps' and earlier downloads are not ours to install.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == UpdateWorker.downloadId) {
                worker.stopDownload();
                worker.installApk(context);
            }
        } else if (worker.getBytesAndStatus(UpdateWorker.downloadId)[2] == DownloadManager.STATUS_SUCCESSFUL) {
            worker.installApk(context);
        }
    }
}
