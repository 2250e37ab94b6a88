/*
 * Static helpers used across the app: one warms Glide's cache with a remote image, the other shuts
 * the app down. Shutdown runs in a fixed order: leave any chat room, finish the given activity,
 * stop the guard service, bring the home screen forward, then end the process. Both methods read
 * shared app state instead of keeping their own.
 */
package com.bribemex.kisslive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bribemex.kisslive.service.MyForegroundServiceForGuardAppInBackground;
import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bumptech.glide.Glide;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.util.StringUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * desc   : 提供给本项目的一些工具方法
 */
public final class ToolsForThisProject {
    public static final String TAG = "ToolsForThisProject";

    /**
     * Bound to the main looper, so any work posted through it runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Throws even when reached through reflection, so the class can only be used through its
     * static members.
     */
    private ToolsForThisProject() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    public static void preloadRemoteImage(String url) {
        // Null or empty URLs are dropped before any Glide work starts.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Without an application context there is nothing to attach the load to, so the call does
        // nothing.
        Application application = ApplicationSingleton.getInstance.getApplication();
        if (application == null) {
            return;
        }

        // Loading with the application context ties the request to the app's lifetime rather than
        // to one screen; preload only fills the cache and displays nothing.
        Glide.with(application)
                .load(StringUtil.getImageUrl(url, ""))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .preload();
    }

    /**
     * Synchronized on the class, as is stopServiceWithThisApp, so two callers cannot run the
     * shutdown steps at the same time.
     */
    public static synchronized void quitApp(String from, Activity activity) {
        DebugLog.e("SGZGYAYMKOAV", "quitApp --> from = " + from);
        try {
            // The room controller is asked to exit only when the shared flag says a chat room is
            // active.
            if (CommonInfoProvider.isInChatRoom) {
                RoomDataCenter.getInstance().getController().exitRoom();
            }

            // Errors from finish are swallowed here so that the service stop, the home intent and
            // the exit still run.
            try {
                activity.finish();
            } catch (Exception ignored) {
            }

            stopServiceWithThisApp(activity);

            // The home screen is brought forward before the process is ended, and a failure here
            // is only printed so the exit still happens.
            try {
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_HOME);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launcherIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the process; an exception thrown in any earlier unguarded step, such as
            // exitRoom, jumps to the outer catch, so this line is skipped and the app keeps
            // running.
            System.exit(0);
        } catch (Exception ignored) {

        }
    }

    private static synchronized void stopServiceWithThisApp(Activity activity) {
        MyForegroundServiceForGuardAppInBackground.stopGuardService(activity);
    }
}
