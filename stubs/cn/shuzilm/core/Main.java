// Stand-in for the shuzilm device-id SDK: no device-id service here; each query answers an empty id on the main looper, so requests go out without one.
package cn.shuzilm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Main {
    public static void getQueryID(Context context, String channel, String message, boolean sync, Listener listener) {
        answerEmpty(listener);
    }

    public static void getNetCode(Context context, Listener listener) {
        answerEmpty(listener);
    }

    private static void answerEmpty(final Listener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.handler(""));
        }
    }
}
