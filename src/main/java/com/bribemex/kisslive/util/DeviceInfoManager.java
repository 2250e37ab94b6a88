/*
 * Static helpers that each read one device fact when called and return it as a boolean or a short
 * text. Nothing is cached, so every call queries the system again. The settings checks go through
 * the application's global context. Memory and operator go through the context passed in. Both
 * size texts share one MB conversion.
 */
package com.bribemex.kisslive.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bribemex.kisslive.app.AppApplication;

import java.io.File;

/**
 * Device facts for the network report and for device-specific layout fixes.
 */
public class DeviceInfoManager {

    /**
     * Candidate locations of an su binary. isSystemRoot checks them in this order and reports root
     * as soon as any one exists.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    /**
     * Samsung phones (model names "SM-..."), whose keyboards do not resize the window; the input
     * dialogs reserve room for the keyboard there.
     */
    public static boolean hasLightSM(Context context) {
        // Without a model the method returns false. Upper-casing lets a lower-case "sm-" prefix
        // match too.
        String model = Build.MODEL;
        return model != null && model.toUpperCase().startsWith("SM-");
    }

    public static boolean developmentModeState() {
        // A missing setting reads as the default 0, which is reported as off.
        return Settings.Global.getInt(AppApplication.mContext.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean adbModelState() {
        return Settings.Global.getInt(AppApplication.mContext.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) != 0;
    }

    public static boolean isSystemRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getSupportABI() {
        // The ABIs are joined in the device's preference order, e.g. "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** Available / total memory in MB. */
    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // If the activity service is absent, MemoryInfo keeps its zero fields and the text reads
        // "0MB/0MB".
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return toMb(info.availMem) + "MB/" + toMb(info.totalMem) + "MB";
    }

    /** Available / total internal storage in MB. */
    public static String getStorageInfo() {
        // Measures the partition holding the app data directory, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return toMb(statFs.getAvailableBytes()) + "MB/" + toMb(statFs.getTotalBytes()) + "MB";
    }

    /**
     * Integer division truncates: 3,221,225,472 bytes gives 3072 MB, and anything under 1 MB gives
     * 0.
     */
    private static long toMb(long bytes) {
        return bytes / (1024 * 1024);
    }
}
