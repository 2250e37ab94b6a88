/*
 * Static holder for the logged-in IM account, an application Context and a default notification
 * config, shared by the login code and IMLoginInfo. The account starts as an empty string, and the
 * context and config stay null until they are set.
 */
package com.bribemex.kisslive.nim.cache;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class IMCache {

    /**
     * Stays null until setContext runs; IMLoginInfo reads its preferences through this context.
     */
    private static Context context;
    private static String account = "";
    private static StatusBarNotificationConfig notificationConfig;

    public static void setAccount(String account) {
        IMCache.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static Context getContext() {
        return IMCache.context;
    }

    /**
     * 获取默认通知栏提醒配置
     * @return
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setContext(Context context1) {
        // Keeps the application context rather than the one passed in, so an Activity is not held;
        // the argument must be non-null.
        IMCache.context = context1.getApplicationContext();
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        IMCache.notificationConfig = notificationConfig;
    }
}
