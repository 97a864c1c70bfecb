/*
 * Runs on the IntentService worker thread, which keeps the blocking OkHttp call and the file
 * writes off the main thread. MyApplication.mSoftVersion must be set before the service starts;
 * with no version the service returns at once. The bytes are streamed into a file named after the
 * version, and a notification is posted only when the whole percentage changes. An HTTP or I/O
 * error posts a failure notice and returns before the installer step. Success posts a finished
 * notice that can be tapped and opens the installer.
 */
package com.cyrarix.qianxun.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cyrarix.qianxun.MyApplication;
import com.cyrarix.qianxun.http.response.SoftVersion;
import com.cyrarix.qianxun.utils.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载 MyApplication.mSoftVersion 的 APK，在通知栏显示进度，完成后打开安装界面并结束
 */
public class VersionUpdateService extends IntentService {

    public VersionUpdateService() {
        super("VersionUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read once per run, so a value set later is not seen by this run.
        SoftVersion version = MyApplication.mSoftVersion;
        if (version == null) {
            return;
        }
        NotificationUtil notificationUtil = new NotificationUtil(this);
        String title = "千寻v" + version.getVersionName();
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back to internal storage when external storage is unavailable. The same version
        // name always writes to the same file, replacing any earlier download.
        File apk = new File(dir != null ? dir : getFilesDir(), "qianxun-" + version.getVersionName() + ".apk");

        Request request = new Request.Builder().url(version.getDownloadUrl()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status takes the same failure path as a network error.
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and percent then stays 0 for
            // the whole download.
            long total = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shownPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Computed in long, so large files do not overflow; for example, 3,500,000 of
                    // 7,000,000 bytes gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // 100% is posted once below, with the install intent.
                    if (percent != shownPercent && percent < 100) {
                        notificationUtil.showProgressNotify(100, percent, "正在下载" + title, title,
                                "已下载" + percent + "%", null);
                        // Remembering the shown value gives at most one update per whole percent,
                        // 0 to 99, instead of one per 8 KB read.
                        shownPercent = percent;
                    }
                }
            }
        } catch (IOException e) {
            // Returning here skips the install intent, so no installer opens after a failed
            // download.
            e.printStackTrace();
            notificationUtil.showNotification("下载失败", title, "下载失败，请稍后重试");
            return;
        }

        Intent install = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type sends the file to the system installer.
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because a service has no task of its own in which to start an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationUtil.showProgressNotify(100, 100, "下载完成", title, "下载完成，点击安装",
                PendingIntent.getActivity(this, 0, install, 0));
        startActivity(install);
    }
}
