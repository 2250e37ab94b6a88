package com.bribemex.kisslive.util;

import android.util.Log;

import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * Short logging calls over DebugLog and Log, with a fixed tag where the caller gives none.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";
    private static final String IM_TAG = "IM_Log";

    public static void e(String msg) {
        DebugLog.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        DebugLog.e(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DebugLog.logIsOpen && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (DebugLog.logIsOpen && msg != null) {
            Log.i(TAG, msg);
        }
    }

    /** Messages about the IM connection and sending. */
    public static void logFromIM(String msg) {
        DebugLog.e(IM_TAG, msg);
    }
}
