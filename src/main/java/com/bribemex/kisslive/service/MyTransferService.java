/*
 * Extends the AWS S3 TransferService with foreground startup on Android 8 and later. initNation
 * runs in onCreate and again on every onStartCommand, each time before the parent handles the
 * command. On older versions it does nothing, so the parent's behaviour is unchanged.
 */
package com.bribemex.kisslive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.bribemex.kisslive.R;

/**
 * AWS S3文件上传下载服务，Android8.0以上以前台服务方式运行并显示通知
 */
public class MyTransferService extends TransferService {

    /**
     * On Android 8.0+ this makes the service foreground. It uses an IMPORTANCE_LOW channel, whose
     * notifications are shown without sound.
     */
    private void initNation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "CHANNEL_SYSTEM_TRANSFER";
            String CHANNEL_NAME = getString(R.string.ume_app_name);

            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            // Every call reuses id 11, so the notification posted on each start replaces the
            // previous one instead of adding a second.
            int notifyID = 11;
            // No title, text or icon is set, so only what the system shows by default for this
            // channel appears.
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .build();
            startForeground(notifyID, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initNation();
        // The parent's return value still decides how the system restarts the service.
        return super.onStartCommand(intent, flags, startId);
    }
}
