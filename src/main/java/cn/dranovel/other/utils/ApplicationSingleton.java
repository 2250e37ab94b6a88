/*
 * Single-constant enum holding the Application passed to init, with resource helpers that return
 * null or "" until init runs, and foreground/background flags that callers must update through the
 * two on* methods.
 */
package cn.dranovel.other.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public enum ApplicationSingleton {
    getInstance;

    private boolean isAppBackground = false;
    private long appGotoForegroundTimestamp;

    public Application application;

    public Resources getResources() {
        Context context = application;
        return context == null ? null : context.getResources();
    }

    public String getStringFromResources(int strRes) {
        Context context = application;
        return context == null ? "" : context.getString(strRes);
    }

    public void onAppGotoForeground() {
        isAppBackground = false;
        appGotoForegroundTimestamp = System.currentTimeMillis();
    }

    public <T extends Application>T getApplication() {
        // Unchecked cast; a wrong T fails with ClassCastException at the caller's assignment.
        return (T)application;
    }

    public void init(Application application) {
        this.application = application;
    }

    public boolean isAppBackground() {
        return isAppBackground;
    }

    public boolean isJustAppGotoForeground() {
        // True for 500 ms after onAppGotoForeground; before any call the timestamp is 0, so it
        // returns false.
        return System.currentTimeMillis() - appGotoForegroundTimestamp < 500;
    }

    public void onAppGotoBackground() {
        isAppBackground = true;
    }
}
