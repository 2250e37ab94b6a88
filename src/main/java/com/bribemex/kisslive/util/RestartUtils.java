package com.bribemex.kisslive.util;

/**
 * Tells a normal start from a process the system killed and restored: the status is -1 in every
 * new process until the splash screen has run, so a screen restored without it restarts the app.
 */
public class RestartUtils {

    private static final RestartUtils INSTANCE = new RestartUtils();

    private int appStatus = -1;

    public static RestartUtils getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
