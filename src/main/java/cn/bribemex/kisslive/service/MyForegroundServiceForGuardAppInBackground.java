/*
 * Runs a foreground service that shows a persistent notification. Callers use the static
 * startGuardService and stopGuardService, which act only on API 28 and later and wrap
 * startForegroundService and stopService. Each start reaches onStartCommand, which creates the
 * notification channel if needed and calls startForeground. Binding is not supported. When the
 * app's task is removed, the service stops itself and, if the shared chat-room flag is set, leaves
 * the room through RoomDataCenter.
 */
package cn.bribemex.kisslive.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.room.data.RoomDataCenter;

public class MyForegroundServiceForGuardAppInBackground extends Service {

    /**
     * The fully qualified class name is the channel id, so later runs find the channel created
     * earlier instead of adding another.
     */
    private static final String channelId = MyForegroundServiceForGuardAppInBackground.class.getName();
    private static String channelName = "UME Foreground Service Channel";
    private static String channelDescription = "";
    /**
     * Checked by onStartCommand before posting the notification and cleared in onDestroy.
     */
    private boolean foregroundStarted = false;

    public MyForegroundServiceForGuardAppInBackground() {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundServiceForGuardAppInBackground(构造函数) --> ");
    }


    /**
     * startForegroundService obliges the service to call startForeground soon after;
     * onStartCommand does that. A null context or an API below 28 returns without starting, and
     * any exception from the start call is logged and swallowed.
     */
    public static void startGuardService(Context context) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : start --> ");
        if (context == null) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : start --> context is null.");
            return;
        }

        if (!isAndroid9()) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : start --> is not Android9.");
            return;
        }

        try {
            Intent intent = new Intent(
                    context,
                    MyForegroundServiceForGuardAppInBackground.class
            );
            context.startForegroundService(intent);
        } catch (Exception e) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : start --> catch_Exception = " + e.getMessage());
        }
    }

    /**
     * NotificationChannel needs API 26, hence the annotation. Any exception is logged, and then
     * startForeground is never called.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void showForegroundNotification() {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : startForeground --> isMainThread = " + OtherTools.isMainThread());
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel is created only on first use; later starts reuse it.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    // 创建 NotificationChannel
                    NotificationChannel androidChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    androidChannel.setDescription(channelDescription);

                    notificationManager.createNotificationChannel(androidChannel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext(), channelId);

                String title = "UME";

                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText("UME is running");
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

                // 通过Intent打开应用
                try {
                    // The launch intent is null when the package has no launcher activity, leaving
                    // the notification without a tap action. The inner try keeps a failure here
                    // from blocking the notification.
                    Intent intentToUmeApp = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (intentToUmeApp != null) {
                        intentToUmeApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentToUmeApp.setAction("UME_CLICK_FOREGROUND_SERVICE");
                        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToUmeApp, PendingIntent.FLAG_IMMUTABLE);
                        notificationBuilder.setContentIntent(pendingIntent);
                    }
                } catch (Exception e) {
                    DebugLog.e("SGZGYAYMKOAV", "setContentIntent --> catch_Exception = " + e.getMessage());
                }

                // startForeground rejects id 0, so a fixed nonzero id is used; repeated calls
                // reuse the same notification.
                int notificationId = 51978248;
                Notification notification = notificationBuilder.build();
                startForeground(notificationId, notification);
            }
        } catch (Exception e) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : startForeground --> catch_Exception = " + e.getMessage());
        }
    }

    /**
     * Uses the same null-context and API 28 checks as startGuardService; stopService ends the
     * service however many start requests came before, and exceptions are logged.
     */
    public static void stopGuardService(Context context) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : stop --> ");
        if (context == null) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : stop --> context is null.");
            return;
        }

        if (!isAndroid9()) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : stop --> is not Android9.");
            return;
        }

        try {
            Intent intent = new Intent(
                    context,
                    MyForegroundServiceForGuardAppInBackground.class
            );
            context.stopService(intent);
        } catch (Exception e) {
            DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : stop --> catch_Exception = " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onCreate --> isMainThread = " + OtherTools.isMainThread());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        foregroundStarted = false;
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onDestroy --> isMainThread = " + OtherTools.isMainThread());
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onBind --> isMainThread = " + OtherTools.isMainThread());
        // Returning null means clients cannot bind; the service runs only in started mode.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onRebind --> isMainThread = " + OtherTools.isMainThread());
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onStartCommand --> isStartedForeground = " + foregroundStarted + ", isMainThread = " + OtherTools.isMainThread());
        // Every start request passes through here, so while the flag is false each start posts the
        // notification again.
        if (!foregroundStarted) {
            showForegroundNotification();
        }
        // The base implementation's return value decides whether the system recreates the service
        // after killing its process.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task, for example from recents. The service stops
        // itself first, then exits the chat room only if CommonInfoProvider reports the user is in
        // one.
        super.onTaskRemoved(rootIntent);
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onTaskRemoved --> isMainThread = " + OtherTools.isMainThread());
        try {
            stopSelf();
        } catch (Exception e) {
            DebugLog.e("SGZGYAYMKOAV", "catch_Exception = " + e.getMessage());
        }
        if (CommonInfoProvider.isInChatRoom){
            RoomDataCenter.getInstance().getController().exitRoom();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.e("SGZGYAYMKOAV", "MyForegroundService : onUnbind --> isMainThread = " + OtherTools.isMainThread());
        return super.onUnbind(intent);
    }

    /**
     * True on API 28 and every later level, so API 33 also returns true.
     */
    public static boolean isAndroid9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
