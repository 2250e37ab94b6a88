/*
 * Keeps a static registry of activities keyed by class, in insertion order, plus a weakly held
 * current BaseActivity. Callers register with addActivity and drop entries with removeActivity.
 * removeAllActivity finishes every registered activity not already finishing, then empties the
 * registry. The loading helpers act on whichever current activity is still reachable and ignore
 * any exception.
 */
package com.bribemex.kisslive.util;

import android.annotation.TargetApi;
import android.app.Activity;

import com.bribemex.kisslive.ui.activity.base.BaseActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityCollector {

    /**
     * A second add for the same class replaces the earlier activity, and removeAllActivity
     * iterates entries in insertion order.
     */
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    /**
     * Held weakly so this field does not keep the page alive, which means get() can return null
     * later.
     */
    private static WeakReference<BaseActivity> currentActivity = null;

    public static void addActivity(Activity a, Class<?> c) {
        activities.put(c, a);
    }

    public static <T extends Activity> T getActivity(Class<T> c) {
        return (T) activities.get(c);
    }

    @TargetApi(17)
    public static <T extends Activity> boolean isActivityExist(Class<T> c) {
        Activity a = getActivity(c);
        // isDestroyed needs API 17, hence the annotation; an activity that is finishing also
        // counts as absent.
        if (a == null || a.isFinishing() || a.isDestroyed()) {
            return false;
        } else {
            return true;
        }
    }

    public static void removeActivity(Activity a) {
        if (activities.containsValue(a)) {
            // The entry is removed by the activity's runtime class, not by the key it was added
            // under.
            activities.remove(a.getClass());
        }
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void showCurrentLoading() {
        try {
            BaseActivity activity = getCurrentActivity();
            if (activity != null) {
                activity.showLoadingDialog();
            }
        } catch (Exception e) {
        }
    }

    public static void hideCurrentLoading() {
        try {
            BaseActivity activity = getCurrentActivity();
            if (activity != null) {
                activity.dismissLoadingDialog();
            }
        } catch (Exception e) {
        }
    }

    public static void removeAllActivity() {
        if (activities != null && activities.size() > 0) {
            // 只结束尚未处于 finishing 状态的 activity
            for (Map.Entry<Class<?>, Activity> activityEntry : activities.entrySet()) {
                if (!activityEntry.getValue().isFinishing()) {
                    activityEntry.getValue().finish();
                }
            }
        }
        // Clearing after the loop rather than inside it avoids changing the map while iterating
        // its entries.
        activities.clear();
    }

    public static void setCurrentActivity(BaseActivity currentActivity) {
        // A new reference is set on each call before StackPerformer.INSTANCE.perform() runs.
        ActivityCollector.currentActivity = new WeakReference<BaseActivity>(currentActivity);
        StackPerformer.INSTANCE.perform();
    }
}
