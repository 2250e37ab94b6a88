package cn.dranovel.other.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers which activity was last created, paused and resumed. topActivity is the activity
 * resumed last, while it is alive.
 */
public enum SimpleActivityStackSingleton {
    getInstance;

    private String lastOnCreateActivityName = "";
    private String lastOnPauseActivityName = "";
    private String lastOnResumeActivityName = "";
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public void setLastOnCreateActivityName(Activity activity) {
        lastOnCreateActivityName = activity.getClass().getSimpleName();
    }

    public void setLastOnPauseActivityName(Activity activity) {
        lastOnPauseActivityName = activity.getClass().getSimpleName();
    }

    public void setLastOnResumeActivityName(Activity activity) {
        lastOnResumeActivityName = activity.getClass().getSimpleName();
        topActivity = new WeakReference<>(activity);
    }

    public String getLastOnCreateActivityName() {
        return lastOnCreateActivityName;
    }

    public String getLastOnPauseActivityName() {
        return lastOnPauseActivityName;
    }

    public String getLastOnResumeActivityName() {
        return lastOnResumeActivityName;
    }

    public Activity getTopActivity() {
        Activity activity = topActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
