/*
 * Static helpers for an Android app. They cover dialing, checks on whether an activity is still
 * alive, permission and overlay checks done through reflection, and comparison of version strings
 * and timestamps. They also read the channel and meta-data, map the app locale chosen through
 * MultiLanguages to the code strings several consumers expect, produce device identifiers and MAC
 * text, build APK install intents, and check running tasks and services. The only mutable shared
 * state is the APP_CHANNEL cache: getAppChannel fills it when given a context and reads it when
 * given null, which is what isChuanYin relies on. Several helpers use the fixed getPackageName()
 * instead of the context's package. Many of them swallow exceptions and return a default value.
 */
package com.bribemex.kisslive.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.dranovel.other.utils.ApplicationSingleton;

import com.hjq.language.MultiLanguages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppUtil {

    /**
     * Written only by getAppChannel when a context yields a non-empty UMENG_CHANNEL value, and
     * never cleared. Until that happens, callers that pass a null context get the built-in
     * default.
     */
    private static String APP_CHANNEL = null;//所有app渠道名  - 作缓存用

    /**
     * 调用手机拨打电话
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    /**
     * 检查Activity是否已结束或已销毁
     *
     * @param activity activity
     * @return true已结束或已销毁(为null时也返回true) false存活
     */
    public static boolean checkActivityDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 检查是否允许显示在其他应用程序之上.
     *
     * @param context activity
     * @return true 允许   false禁止
     */
    public static boolean checkAlertWindowsPermission(Context context) {
        // Below KITKAT the permission is granted at install time, so this reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Calls AppOpsManager.checkOp(int, int, String) reflectively with op code 24. Any
            // reflection or cast failure falls through to the final return false.
            try {
                Object object = context.getSystemService(Context.APP_OPS_SERVICE);
                if (object == null) {
                    return false;
                }
                Class localClass = object.getClass();
                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                Method method = localClass.getMethod("checkOp", arrayOfClass);
                if (method == null) {
                    return false;
                }
                //checkOp返回值有三个:
                // MODE_ALLOWED 表示允许
                // MODE_IGNORE 表示禁止,但是相比MODE_ERRORED，不推荐抛出异常，如果业务不需要对业务无影 响的情况下，可以返回此值
                // MODE_ERRORED 表示禁止，如果代码出现访问权限的接口，可以抛出异常
                Object result = method.invoke(object, 24, Binder.getCallingUid(), context.getPackageName());
                return ((Integer) result) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ignore) {
            }
        } else {
            return true;
        }
        // Reached only on KITKAT or later when the reflective call threw.
        return false;
    }

    /**
     * 检查是否拥有指定权限
     *
     * @param context    表示上下文,比如activity
     * @param permission 表示需要检查的权限
     * @return 返回true表示有权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Below M, permissions are granted at install time, so the PackageManager answer is final.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            try {
                // On M and later, Context.checkSelfPermission is looked up by reflection; any
                // failure reports the permission as missing.
                Method checkSelfPermissionMethod = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
                int result = ((Integer) checkSelfPermissionMethod.invoke(context, permission)).intValue();
                return result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception ignore) {
                return false;
            }
        }
    }

    /**
     * 比较版本号
     * <p>
     * 2.5与2.5.0与2.5.00比较结果相等;<br>
     */
    public static int compareVersion(String version1, String version2) {
        // The fast path handles identical strings. A null version1 throws here, and any segment
        // that is not an integer makes parseInt below throw NumberFormatException.
        if (version1.equals(version2)) {
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int diff = 0; // 定义比较版本的比较结果
        int minLen = Math.min(version1Array.length, version2Array.length); // 取最小长度值

        // Walks the shared prefix until two segments differ. For "2.10" against "2.9", index 1
        // gives diff = 10 - 9 = 1, so the result is 1 rather than a text comparison.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // Trailing segments decide only when they are non-zero. For "5.4" against "5.4.0", the
        // prefix matches, version1 has nothing left and version2's "0" is not above zero, so the
        // result is 0.
        if (diff == 0) { // 如果上面while语句运行结束后的比较结果为0，则下面代码继续比较剩下的版本号（如5.4与5.4.0）
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0; // 1.5与1.5.0,比较结果为0
        } else {
            // Only the sign of the first differing segment matters; the result is always -1, 0 or
            // 1.
            return diff > 0 ? 1 : -1; // 返回比较结果
        }
    }

    /**
     * 通过WindowManagerService判断设备是否有虚拟导航栏
     */
    public static boolean deviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Class systemPropertiesClass = null;
        try {
            // Reaches the hidden WindowManagerGlobal service through reflection. If any step
            // throws, the trace is printed and false is returned.
            systemPropertiesClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = systemPropertiesClass.getDeclaredMethod("getWindowManagerService");
            method.setAccessible(true);
            Object windowmanager = method.invoke(null);
            Method hasNavBar = windowmanager.getClass().getDeclaredMethod("hasNavigationBar");
            hasNavBar.setAccessible(true);
            hasNavigationBar = (boolean) hasNavBar.invoke(windowmanager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * 获取APP所属渠道
     *
     * @param context 上下文Context
     * @return APP所属渠道
     */
    public static String getAppChannel(Context context) {
        // The default channel, returned when meta-data is empty or missing.
        String appChannel = "UME_GOOGLE";
        if (context == null) {
            // With no context the meta-data cannot be read, so the value cached by an earlier call
            // is used if present.
            return !TextUtils.isEmpty(APP_CHANNEL) ? APP_CHANNEL : appChannel;
        }
        // A non-empty result is both returned and cached for later null-context calls.
        String channelMeta = getAppMetaData(context, "UMENG_CHANNEL");
        if (!TextUtils.isEmpty(channelMeta)) {
            APP_CHANNEL = channelMeta;
            appChannel = channelMeta;
        } else {
            appChannel = "UME_GOOGLE";
        }
        return appChannel;
    }

    /**
     * 返回 0 中文
     * 2 英文
     * 3 印度尼西亚
     * 5 泰语
     * 6 越南语,
     * 7 阿拉伯
     * 9 葡萄牙语
     * 10 土耳其语
     */
    public static String getAppLanguageForBaiShun() {
        // Matches substrings of the whole Locale.toString() text, such as "vi_VN", and the first
        // match wins. For example, "zh_TW" returns "0" and "pt_BR" returns "9"; anything unmatched
        // returns "2".
        Locale appLocale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
        String languageString = appLocale.toString();
        if (languageString.contains("zh")) {
            return "0";
        }
        if (languageString.contains("vi")) {
            return "6";
        }
        if (languageString.contains("tr")) {
            return "10";
        }
        if (languageString.contains("ar")) {
            return "7";
        }
        if (languageString.contains("th")) {
            return "5";
        }
        if (languageString.contains("pt")) {
            return "9";
        }
        // Checked last, so every earlier code takes priority over a match on "in".
        if (languageString.contains("in")) {
            return "3";
        }
        return "2";
    }

    public static String getAppLanguageForDomino() {
        Locale appLocale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
        String languageString = appLocale.toString();

        // "en" is tested first, so any English locale gives "en-US". The "vi" and "tr" branches
        // also map to "en-US", the same value as the fallback.
        if (languageString.contains("en")) {
            return "en-US";
        }
        if (languageString.contains("vi")) {
            return "en-US";
        }
        if (languageString.contains("tr")) {
            return "en-US";
        }
        if (languageString.contains("ar")) {
            return "ar-SA";
        }
        if (languageString.contains("in")) {
            return "id-ID";
        }
        if (languageString.contains("th")) {
            return "th-TH";
        }
        if (languageString.contains("zh")) {
            return "zh-TW";
        }
        if (languageString.contains("pt")) {
            return "pt-PT";
        }
        if (languageString.contains("bn")) {
            return "bn-BD";
        }
        if (languageString.contains("hi")) {
            return "hi-IN";
        }
        if (languageString.contains("ru")) {
            return "ru-RU";
        }
        if (languageString.contains("es")) {
            return "es-ES";
        }
        return "en-US";
    }

    public static String getAppLanguageForServer() {
        Locale appLocale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
        String languageString = appLocale.toString();

        // Same substring matching as the other language mappers. Matching "en" yields "en", but a
        // locale matching no listed code falls through to "en_US".
        if (languageString.contains("en")) {
            return "en";
        }
        if (languageString.contains("zh")) {
            return "zh-TW";
        }
        if (languageString.contains("vi")) {
            return "vi";
        }
        if (languageString.contains("th")) {
            return "th";
        }
        if (languageString.contains("ar")) {
            return "ar";
        }
        if (languageString.contains("in")) {
            return "in";
        }
        if (languageString.contains("tr")) {
            return "tr";
        }
        if (languageString.contains("pt")) {
            return "PT";
        }
        if (languageString.contains("bn")) {
            return "BG";
        }
        if (languageString.contains("hi")) {
            return "HI";
        }
        if (languageString.contains("ru")) {
            return "RU";
        }
        if (languageString.contains("es")) {
            return "ES";
        }
        // Returned only when none of the listed substrings occur in the locale text.
        return "en_US";
    }

    @Deprecated
    public static String getAppLanguageString() {
        Locale appLocale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
        String languageString = appLocale.toString();
        // Differs from getAppLanguageForServer only in the region-qualified forms for en, zh, vi
        // and th; it is still the source for getAPILanguage.
        if (languageString.contains("en")) {
            return "en_US";
        }
        if (languageString.contains("zh")) {
            return "zh_TW";
        }
        if (languageString.contains("vi")) {
            return "vi_VN";
        }
        if (languageString.contains("th")) {
            return "th_TH";
        }
        if (languageString.contains("ar")) {
            return "ar";
        }
        if (languageString.contains("in")) {
            return "in";
        }
        if (languageString.contains("tr")) {
            return "tr";
        }
        if (languageString.contains("pt")) {
            return "PT";
        }
        if (languageString.contains("bn")) {
            return "BG";
        }
        if (languageString.contains("hi")) {
            return "HI";
        }
        if (languageString.contains("ru")) {
            return "RU";
        }
        if (languageString.contains("es")) {
            return "ES";
        }
        return "en_US";
    }

    /**
     * 读取应用的meta-data值
     *
     * @param context 上下文
     * @param name    需要获取的meta-data的名称
     * @return meta-data的值
     */
    public static String getAppMetaData(Context context, String name) {
        // A null context or an empty name returns null. A missing package returns an empty string,
        // and a key absent from the bundle yields whatever Bundle.getString gives for it.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Looks up meta-data under the fixed getPackageName() value, not
            // context.getPackageName().
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException.
        return "";
    }

    /**
     * 获取应用程序的名称
     */
    public static String getAppName(Context context) {
        // Used if the label lookup or its cast to String throws.
        String appName = "UME";
        try {
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception ignore) {
        }
        return appName;
    }

    /**
     * 版本名
     */
    public static String getAppVersion() {
        // A fixed string; it is not read from the package info.
        return "4.3.3";
    }

    private static String getMIMEType(File file) {
        String name = file.getName();
        // If there is no dot, lastIndexOf gives -1 and the whole name is treated as the extension.
        // "app.APK" becomes "apk"; an unknown extension makes MimeTypeMap return null.
        int dotIndex = name.lastIndexOf(".");
        int length = name.length();
        String extension = name.substring(dotIndex + 1, length).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMacFromFile() throws FileNotFoundException {
        String WifiAddress = null;
        FileReader fileReader = null;
        try {
            // Tries wlan0 first and falls back to eth0 only when wlan0's address file cannot be
            // opened.
            fileReader = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException f) {
            try {
                fileReader = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e) {
            }
        }
        // Returns null when neither file opened or when reading the first line failed. Both
        // readers are closed in finally either way.
        if (fileReader != null) {
            BufferedReader BufRead = null;
            try {
                BufRead = new BufferedReader(fileReader, 1024);
                WifiAddress = BufRead.readLine();
            } catch (IOException e) {
            } finally {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (BufRead != null) {
                    try {
                        BufRead.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return WifiAddress;
    }

    public static String getOurDeviceTag() {
        // Produces a new 32-character uppercase hex string on every call; nothing is stored.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String getPackageName() {
        // Fixed value that getAppMetaData and the FileProvider authority in installApk both depend
        // on.
        return "com.bribemex.kisslive";
    }

    public static String getProjectId() {
        return "kiss_live";
    }

    public static String getSimOperator(Context mContext) {
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Missing service, a null operator or any exception all give "" rather than null.
            if (tm == null || tm.getSimOperator() == null)
                return "";
            return tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Locale getSystemLocale(Context context) {
        return MultiLanguages.getSystemLanguage(context);
    }

    public static boolean haveFuture() {
        boolean result = false;
        try {
            // Instantiates a class found by name and calls isFeatureSupport with 32 on it.
            // Anything except a Boolean true result, including a missing class or method, leaves
            // the result false.
            Class<?> clz = Class.forName("android.util.FitFeature");
            Object o = clz.newInstance();
            try {
                Method clzMethod = clz.getDeclaredMethod("isFeatureSupport", Integer.class);
                clzMethod.setAccessible(true);
                Object value = clzMethod.invoke(o, 32);
                if (value instanceof Boolean) {
                    result = (boolean) value;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Intent installApk(Context context, String filePath) {
        // On O and later, without install permission, it shows a toast, opens the unknown-sources
        // settings screen and returns null, so callers must handle null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                Toast.makeText(context, "请打开安装未知应用的许可！", Toast.LENGTH_LONG).show();
                startInstallPermissionSettingActivity(context);
                return null;
            }
        }
        Intent intent = new Intent("android.intent.action.VIEW");

        try {
            File file = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri
                        uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", file);
                String
                        mimeType = context.getContentResolver().getType(uri);
                intent.setDataAndType(uri, mimeType);
            } else {
                // Below N the raw file Uri is used, with a MIME type guessed from the extension by
                // getMIMEType.
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
            }

            // Any exception, from the FileProvider lookup or from startActivity, is swallowed, so
            // the intent is returned even if nothing was launched.
            context.startActivity(intent);
        } catch (Exception e) {
        }

        return intent;
    }

    public static Boolean isAr() {
        Locale localLanguage = getAppLanguage();
        if(localLanguage != null){
            // Tests only the language part of the app locale, not the region.
            return localLanguage.getLanguage().contains("ar");
        }
        return false;
    }

    public static boolean isChuanYin() {
        // Passing null means only the cached channel is consulted. This returns true only after
        // getAppChannel has been called with a context that read "CHUANYIN".
        String channel = getAppChannel(null);
        return "CHUANYIN".equals(channel);
    }

    public static boolean isExistActivity(Context context, Class<?> cls) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);//用来获取系统内运行的任务
        // If cls does not resolve to an activity in this package, the answer is false without
        // querying tasks.
        ComponentName cName = new Intent(context, cls).resolveActivity(context.getPackageManager());
        if (cName != null) {
            // Checks only the base activity of at most 10 tasks, so an instance sitting above
            // another activity in a task is not found.
            List runningActivities = myManager.getRunningTasks(10);//最多取10个任务
            Iterator iter = runningActivities.iterator();
            while (iter.hasNext()) {
                ActivityManager.RunningTaskInfo runningActivity = (ActivityManager.RunningTaskInfo) iter.next();
                if (runningActivity.baseActivity.equals(cName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 接口服务端比对本地数据是否有更新数据则根据时间戳字段进行区分,本地数据（各种数据以模块划分,每个模块数 据都有各自的时间戳是联网的时候由服务端返回）和服务端比对本地数据是否有更新数据
     *
     * @param timeStampLocal  本地记录服务端返回的时间戳
     * @param timeStampServer 服务端返回的时间戳
     * @return 返回true表示服务端有更新数据   false停留在本地老数据
     */
    public static boolean isServerDataVersionNewer(String timeStampLocal, String timeStampServer) {
        long local = 0L;
        try {
            // A null or unparsable timestamp counts as 0 on either side.
            local = Long.parseLong(timeStampLocal);
        } catch (Exception ignore) {
        }
        long server = 0L;
        try {
            server = Long.parseLong(timeStampServer);
        } catch (Exception ignore) {
        }
        // For example, local "abc" and server "5" compare 0 < 5 and return true, while two
        // unparsable values return false.
        return server > local;
    }

    /**
     * 判断服务是否已经开启或运行
     *
     * @param context          Context
     * @param serviceClassName 类名
     * @return true if the service is running
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, final String serviceClassName) {
        try {
            if (TextUtils.isEmpty(serviceClassName)) {
                return false;
            }
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }

            // 管理服务的系统服务
            ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(30);
            for (int i = 0; i < runningService.size(); i++) {
                // A substring match against at most 30 running services, so a short name can match
                // any service whose class name contains it.
                if (runningService.get(i).service.getClassName().contains(serviceClassName)) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 记录唯一标识
     *
     * @param serverUniqueDeviceTag 由服务端返回的设备标识(可能为空)
     */
    public static String saveDeviceCode(String serverUniqueDeviceTag) {
        File deviceFile = new File(FileUtil.mSdRootPath, "/Android/device.yd");
        if (!TextUtils.isEmpty(serverUniqueDeviceTag)) {
            FileUtil.writeUniqueDeviceIdByOKIO(serverUniqueDeviceTag, deviceFile.getAbsolutePath());
        } else {
            // With no server tag, a fresh random tag is generated and written instead. The value
            // returned is always the one that was written.
            serverUniqueDeviceTag = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            FileUtil.writeUniqueDeviceIdByOKIO(serverUniqueDeviceTag, deviceFile.getAbsolutePath());
        }
        return serverUniqueDeviceTag;
    }

    public static boolean setAppLanguage(Context context, Locale locale) {
        return MultiLanguages.setAppLanguage(context, locale);
    }

    /**
     * 检测系统设置中"navigation_gesture_on"是否开启
     */
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    private static final int NAVIGATION_GESTURE_OFF = 0;

    public static boolean vivoNavigationGestureEnabled(Context context) {
        // A missing setting reads as the off value, so devices without this key report false.
        int val = Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF);
        return val != NAVIGATION_GESTURE_OFF;
    }

    private static void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // NEW_TASK is needed because the caller may pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkActivityDestroy(Context mContext) {
        // Any non-Activity context, and null, is reported as destroyed.
        if (mContext instanceof Activity) {
            return checkActivityDestroy((Activity) mContext);
        }
        return true;
    }

    /**
     * 接口请求使用的语言
     */
    public static String getAPILanguage() {
        // The request language therefore follows the deprecated mapping, for example "en_US" or
        // "zh_TW".
        return getAppLanguageString();
    }

    public static Locale getAppLanguage() {
        // The app-level locale chosen through MultiLanguages; getSystemLocale gives the device
        // locale instead.
        return MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
    }
}
