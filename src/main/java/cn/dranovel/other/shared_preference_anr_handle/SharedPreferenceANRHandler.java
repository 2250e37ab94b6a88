/*
 * Uses reflection to install an SpCompatCallback as mCallback on ActivityThread's main-thread
 * Handler mH. Messages dispatched to that Handler then reach the callback first, and any previous
 * mCallback is replaced. If any reflection step fails, the error is logged and the Handler is left
 * unchanged.
 */
package cn.dranovel.other.shared_preference_anr_handle;

import android.os.Handler;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.lang.reflect.Field;

public class SharedPreferenceANRHandler {
    public static final String TAG = "SharedPreferenceANRHandler";

    public static void handleANR() {
        try {
            Class activityThreadClz = Class.forName("android.app.ActivityThread");

            // A null receiver works here because currentActivityThread is static; it yields the
            // process's ActivityThread instance.
            Object activityThread = activityThreadClz.getDeclaredMethod("currentActivityThread").invoke(null);

            Field mHField = activityThreadClz.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler mH = (Handler) mHField.get(activityThread);
            // 替换 ActivityThread 主线程 Handler 的 mCallback
            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            mCallbackField.set(mH, new SpCompatCallback());
            DebugLog.e(TAG, "SharedPreferenceANRHandler --> handleANR : hook success !!!");
        } catch (Exception e) {
            DebugLog.e(TAG, "SharedPreferenceANRHandler --> handleANR : catch_Exception = " + e.getMessage());
        }
    }
}
