package cn.dranovel.other.shared_preference_anr_handle;

import android.os.Handler;
import android.os.Message;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Callback of ActivityThread's main Handler: before the messages on which the system waits for
 * pending SharedPreferences writes (service start/stop, activity stop, sleep), it drops the
 * waiting list, so those messages don't block on disk writes. The message itself is still
 * handled by the Handler.
 */
class SpCompatCallback implements Handler.Callback {
    private static final int STOP_ACTIVITY_SHOW = 103;
    private static final int STOP_ACTIVITY_HIDE = 104;
    private static final int SERVICE_ARGS = 115;
    private static final int STOP_SERVICE = 116;
    private static final int SLEEPING = 137;
    private static final int EXECUTE_TRANSACTION = 159;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case STOP_ACTIVITY_SHOW:
            case STOP_ACTIVITY_HIDE:
            case SERVICE_ARGS:
            case STOP_SERVICE:
            case SLEEPING:
            case EXECUTE_TRANSACTION:
                clearPendingWrites();
                break;
        }
        return false;
    }

    private static void clearPendingWrites() {
        try {
            Class<?> queuedWork = Class.forName("android.app.QueuedWork");
            Field finishers = queuedWork.getDeclaredField("sFinishers");
            finishers.setAccessible(true);
            Object list = finishers.get(null);
            if (list instanceof Collection) {
                ((Collection<?>) list).clear();
            }
        } catch (Exception e) {
            DebugLog.e(SharedPreferenceANRHandler.TAG, "SpCompatCallback --> clearPendingWrites : " + e.getMessage());
        }
    }
}
