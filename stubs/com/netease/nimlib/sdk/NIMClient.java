// Stand-in for the NetEase NIM SDK: the app's client of the in-memory IM server (services, online state, notification switches).
package com.netease.nimlib.sdk;

import com.netease.nimlib.server.NimServer;

public final class NIMClient {
    private NIMClient() {
    }

    public static <T> T getService(Class<T> type) {
        return NimServer.appSession().getService(type);
    }

    public static StatusCode getStatus() {
        return NimServer.appSession().getStatus();
    }

    public static void toggleNotification(boolean on) {
        NimServer.appSession().setNotificationConfig(on, null);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimServer.appSession().setNotificationConfig(true, config);
    }
}
