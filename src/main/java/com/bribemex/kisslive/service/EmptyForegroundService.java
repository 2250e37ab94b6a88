/*
 * Runs a Service whose only job is to hold a foreground notification. Each start builds an ongoing
 * notification that opens the app's launch activity and passes it to startForeground. onBind
 * returns a plain Binder with no methods of its own. Two static helpers serve other code: one
 * scans the running services for this class name, and one stops the service. onDestroy then
 * removes the notification.
 */
package com.bribemex.kisslive.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bribemex.kisslive.R;

import java.util.List;

/**
 * 空的前台服务
 */
public class EmptyForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start rebuilds the notification under the same id 10801, so repeated starts replace
        // it rather than adding more.
        createNotification();
        return super.onStartCommand(intent, flags, startId);
    }


    private void createNotification() {
        String packageName = getPackageName();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        // With CLEAR_TOP, if the launch activity is already in the task, activities above it are
        // closed and it comes to the front. The custom action makes this intent differ from a
        // normal launch.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setAction("UME_CLICK_FOREGROUND_SERVICE");

        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from altering the intent; Android
        // 12 and later require a mutability flag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = "CHANNEL_EMPTY_CONFIG";

        int notifyID = 10801;
        String CHANNEL_NAME = "Foreground Service Channel";
        // Channels exist only from Android 8. Creating one with an existing id leaves it as it is,
        // so later starts keep the channel's first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            chan.enableLights(false); /*关闭闪光*/
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
        // Priority 2 equals PRIORITY_MAX, which only counts below Android 8, where the channel's
        // importance does not apply. Ongoing plus no auto-cancel keep the notification from being
        // swiped or cleared on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("UME")
            .setContentText("UME is running")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setPriority(2)
            .setOngoing(true)
            .setSound(null).setOnlyAlertOnce(true).setAutoCancel(false);
        Notification notification = builder.build();
        startForeground(notifyID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The true argument removes the notification as well; any exception is printed so
            // destruction still completes.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this returns only the caller's own services, which is enough here
        // because the class being looked for belongs to this app.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            ComponentName service = info.service;
            if (EmptyForegroundService.class.getName().equals(service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void stopForegroundService(Context context) {
        Intent serviceIntent = new Intent(context, EmptyForegroundService.class);
        // Stops the service however many times it was started, which leads to onDestroy.
        context.stopService(serviceIntent);
    }


}
