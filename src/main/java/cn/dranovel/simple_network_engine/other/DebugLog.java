/*
 * Static logging helper whose output is switched by the global logIsOpen flag. init sets that
 * flag, the toast and every e overload check it, and the e overloads all funnel into two
 * implementations: one that attaches a Throwable, and one that can split long messages into
 * fixed-size chunks.
 */
package cn.dranovel.simple_network_engine.other;

import android.util.Log;
import android.widget.Toast;

import cn.dranovel.other.utils.ApplicationSingleton;

/**
 * 消息日志输出辅助类, 由 logIsOpen 开关决定是否输出日志.<br>
 * 该类不需要实例化,定义为一个输出工具类.
 */
public final class DebugLog {

    /**
     * Private constructor that throws, so even reflective instantiation fails.
     */
    private DebugLog() {
        super();
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    private static final String TAG = "DebugLog";
    /**
     * Public and mutable, and true by default, so logging stays on until init(false) is called.
     */
    public static boolean logIsOpen = true;


    /**
     * 本类的初始化方法
     *
     * @param isOpen
     */
    public static void init(boolean isOpen) {
        // Written with Log.e directly, so the new setting is printed even when logging is being
        // turned off.
        Log.e(TAG, "logIsOpen = " + isOpen);
        DebugLog.logIsOpen = isOpen;
    }

    /**
     * 用于显示 Toast 信息提示
     *
     * @param msg
     */
    public static void showDebugToast(final String msg) {
        if (logIsOpen) {
            try {
                // Any exception from building or showing the toast is swallowed, so a debug toast
                // never breaks the caller.
                Toast.makeText(ApplicationSingleton.getInstance.getApplication(), msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Nothing to do
                return;
            }
        }
    }

    /**
     * 自定义的错误输出
     */
    public static int e(String tag, String msg) {
        // Routes to the split-capable overload with split false, so the message is written as one
        // entry.
        return DebugLog.e(tag, msg, false, false);
    }

    /**
     * 自定义的错误输出
     */
    public static int e(String tag, String msg, Throwable tr) {
        return DebugLog.e(tag, msg, tr, false);
    }

    /**
     * 自定义的错误输出
     */
    public static int e(String tag, String msg, boolean showDetail) {
        return DebugLog.e(tag, msg, showDetail, false);
    }

    /**
     * 自定义的错误输出
     */
    public static int e(String tag, String msg, Throwable tr,
                        boolean showDetail) {
        if (logIsOpen) {
            // Returns Log.e's result while logging is open, otherwise -1; a null msg is logged as
            // the text "null".
            return Log.e(tag, (msg == null ? "null" : msg), tr);
        }
        return -1;
    }

    /**
     * 自定义的错误输出, split 为 true 且 msg 非空时按每段 3000 个字符分段输出, 否则整条输出(msg 为 null 时输出 "null").
     */
    public static int e(String tag, String msg, boolean showDetail,
                        boolean split) {
        int rtI = 0;
        try {
            if (logIsOpen) {
                if (msg != null && split) {
                    int indexLimit = 0;
                    int points = 0;

                    // Walks the message in 3000-character steps; for a 7000-character message the
                    // segments are 0 to 2999, 3000 to 5999 and 6000 to 6999, numbered 0, 1 and 2.
                    while (points < msg.length()) {
                        String substring;
                        if (msg.length() <= points + 3000)
                            substring = msg.substring(points);
                        else
                            substring = msg.substring(points, points + 3000);
                        // The "_" lines separate segments visually; in split mode rtI stays 0.
                        Log.e(tag, "_");
                        Log.e(tag, "----- 第 " + indexLimit + " 段 -----");
                        Log.e(tag, substring);
                        points += 3000;
                        indexLimit++;
                    }
                    Log.e(tag, "_");
                    Log.e(tag, "_");
                    Log.e(tag, "_");
                    Log.e(tag, "_");
                } else {
                    rtI = Log.e(tag, (msg == null ? "null" : msg));
                }
            } else {
                rtI = -1;
            }
        } catch (Exception e) {
        }

        // Any exception inside is swallowed, so this returns whatever rtI held at that point.
        return rtI;
    }

}
