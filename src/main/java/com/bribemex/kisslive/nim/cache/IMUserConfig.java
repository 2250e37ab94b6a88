package com.bribemex.kisslive.nim.cache;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's NIM notification settings, applied on every NIM login: the status-bar configuration
 * and whether new messages raise notifications at all (on until switched off).
 */
public class IMUserConfig {

    private static StatusBarNotificationConfig statusConfig;
    private static boolean notificationToggle = true;

    public static StatusBarNotificationConfig getStatusConfig() {
        return statusConfig;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        statusConfig = config;
    }

    public static boolean getNotificationToggle() {
        return notificationToggle;
    }
}
