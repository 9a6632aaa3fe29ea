/*
 * Keeps one ongoing progress notification under a fixed id. showNotification builds it,
 * updateNotification changes the percentage on the same builder, and cancelNotification removes it
 * and drops the builder so the next update starts afresh.
 */
package com.galvavex.assistant.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 安装包下载进度的状态栏通知
 */
public class DownloadNotifier {

    private static final String CHANNEL_ID = "apk_download";
    private static final int NOTIFICATION_ID = 0x1001;

    private NotificationManager manager;
    private NotificationCompat.Builder builder;

    public void showNotification(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later show nothing without a channel; creating an existing channel
            // again leaves it in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateNotification(Context context, int progress) {
        // The notification is shown lazily on the first update, so callers may skip
        // showNotification.
        if (builder == null) {
            showNotification(context);
        }
        // progress is a percentage measured against the fixed maximum of 100.
        builder.setProgress(100, progress, false).setContentText(progress + "%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        builder = null;
    }
}
