/*
 * Collects analytics events and memory readings and hands them to a registered callback. init must
 * run first: until it sets the init flag, login, profileSet, registerSuperProperties and track log
 * a message and return. track logs the call, and in debug mode checks the event name and property
 * keys against the reserved-word sets and the property value types, showing a Toast and aborting
 * on the first problem. It then converts the map to a JSONObject and passes it to the callback.
 * The memory helpers read Runtime and ActivityManager.MemoryInfo into string maps in whole
 * megabytes, which the specialised track helpers extend and pass to debugTrack.
 */
package cn.dranovel.other.track;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicoTrack {

    private static final String                      TAG                            = "PicoTrack";

    /**
     * 保留字
     */
    private static final Set<String>                 reservedWordSet                = new HashSet<>();
    /**
     * 以这些文字打头的也是保留字,不能用来当做自定义属性的key
     */
    private static final Set<String>                 startsWithReservedWordSet      = new HashSet<>();

    private static       boolean                     isNeedReportSamplingTrack      = false;

    /**
     * Bytes per megabyte (1048576); every size below is divided by it with truncating integer
     * division, so 268435456 bytes becomes 256 and anything under one megabyte becomes 0.
     */
    private static final long                        MB                             = 1024 * 1024;

    /**
     * 神策SDK已经初始化成功, 可以使用神策打点功能
     */
    private static volatile boolean                     isTrackSdkInitOK               = false;

    /**
     * 事件回调
     */
    private static volatile ITrackEventCallback         trackEventCallback;

    /**
     * 打点事件名映射
     */
    private static volatile IDebugTrackEventNameHandle  debugTrackEventNameHandle;

    /**
     * 是否是debug模式
     */
    private static volatile boolean                     isDebugMode;

    /**
     * 获取APP及手机的内存信息
     */
    public static Map<String, String> getAllMemoryTrackParams(Context context) {
        // The app map is copied first and the phone map merged in. The two sets of keys are
        // disjoint, so nothing is overwritten and a full result has eight entries. If either
        // helper hits an exception, only the entries it wrote before failing appear.
        Map<String, String> paramsMap = new HashMap<>(getCurrentAppMemoryTrackParams());
        paramsMap.putAll(getCurrentPhoneMemoryTrackParams(context));
        return paramsMap;
    }


    /**
     * 获取程序当前APP占用内存信息
     */
    public static Map<String, String> getCurrentAppMemoryTrackParams() {
        // A failure inside the try leaves the map partly filled rather than empty or null, so
        // callers must tolerate missing keys.
        Map<String, String> paramsMap = new HashMap<>();
        try {
            // 程序最大堆空间, 即 maxMemory
            long maxMemoryByte = Runtime.getRuntime().maxMemory();
            // Runtime reports Long.MAX_VALUE when the heap has no limit; that is stored as -1
            // instead of being divided down to a huge megabyte figure.
            if (maxMemoryByte == Long.MAX_VALUE) {
                // 没有限制的话, 最大值为:Long.MAX_VALUE
                maxMemoryByte = -1;
            } else {
                maxMemoryByte /= MB;
            }
            // 已分配内存中未使用的部分, 即 freeMemory
            long freeSizeMB = Runtime.getRuntime().freeMemory() / MB;
            // 程序已分配的全部内存, 即 totalMemory
            long totalSizeMB = Runtime.getRuntime().totalMemory() / MB;
            paramsMap.put("maxMemory_MB", maxMemoryByte + "");
            paramsMap.put("freeMemory_MB", freeSizeMB + "");
            paramsMap.put("totalMemory_MB", totalSizeMB + "");
            // Used memory is derived from the already truncated values, e.g. totalMemory 64 MB and
            // freeMemory 20 MB give 44. It can therefore differ by one from a byte-exact
            // calculation.
            paramsMap.put("currentMemoryUsage_MB", (totalSizeMB - freeSizeMB) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned HashMap is mutable; trackForActivityLifecycle and trackForLostAppUserId add
        // their own keys to it.
        return paramsMap;
    }


    /**
     * 打印APP及手机的内存信息
     */
    public static void printMemoryInfo(Application context, String logTag, String message) {
        // Every line goes through DebugLog.e at error level, so the block shows up under the
        // caller's tag wherever error logs are shown.
        DebugLog.e(logTag, "_");
        DebugLog.e(logTag, "_");
        DebugLog.e(logTag, message + " ------------            内存信息             ------------");

        try {
            // 程序最大堆空间, 即 maxMemory
            long maxMemoryByte = Runtime.getRuntime().maxMemory();
            if (maxMemoryByte == Long.MAX_VALUE) {
                // 没有限制的话, 最大值为:Long.MAX_VALUE
                maxMemoryByte = -1;
            } else {
                maxMemoryByte /= MB;
            }
            // 已分配内存中未使用的部分, 即 freeMemory
            long freeSizeMB = Runtime.getRuntime().freeMemory() / MB;
            // 程序已分配的全部内存, 即 totalMemory
            long totalSizeMB = Runtime.getRuntime().totalMemory() / MB;
            DebugLog.e(logTag, "maxMemory_MB (APP可用的最大内存) = " + maxMemoryByte);
            DebugLog.e(logTag, "totalMemory_MB (APP已分配的全部内存) = " + totalSizeMB);
            DebugLog.e(logTag, "currentMemoryUsage_MB (APP已分配内存中, 已经使用的部分) = " + (totalSizeMB - freeSizeMB));
            DebugLog.e(logTag, "freeMemory_MB (APP已分配内存中, 还未使用的部分) = " + freeSizeMB);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The device section has its own try block, so a failure getting ActivityManager does not
        // suppress the heap figures already printed above.
        try {
            // A Context such as the Application is needed only for this system service lookup; the
            // heap figures above come from Runtime alone.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo outInfo = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            //设备当前可用内存
            long phone_availMem_MB = outInfo.availMem / MB;
            //设备总内存
            long phone_totalMem_MB = outInfo.totalMem / MB;
            //手机内存临界值，达到这个值，进程就要被杀死
            long phone_threshold_MB = outInfo.threshold / MB;
            //手机是否达到最低内存
            boolean phone_isLowMem = outInfo.lowMemory;

            DebugLog.e(logTag, "phone_availMem_MB (设备当前可用内存) = " + phone_availMem_MB);
            DebugLog.e(logTag, "phone_totalMem_MB (设备总内存) = " + phone_totalMem_MB);
            DebugLog.e(logTag, "phone_threshold_MB (手机内存临界值，达到这个值，进程就要被杀死) = " + phone_threshold_MB);
            DebugLog.e(logTag, "phone_isLowMem (手机是否达到最低内存) = " + phone_isLowMem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.e(logTag, message + " --------------------------------------------------------");
        DebugLog.e(logTag, "_");
        DebugLog.e(logTag, "_");
    }

    /**
     * 获取手机可用、总内存
     */
    public static Map<String, String> getCurrentPhoneMemoryTrackParams(Context mContext) {
        Map<String, String> paramsMap = new HashMap<>();
        try {
            // If mContext is null or the service lookup fails, the exception is caught and an
            // empty map is returned.
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo outInfo = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            //设备当前可用内存
            long phone_availMem_MB = outInfo.availMem / MB;
            //设备总内存
            long phone_totalMem_MB = outInfo.totalMem / MB;
            //手机内存临界值，达到这个值，进程就要被杀死
            long phone_threshold_MB = outInfo.threshold / MB;
            //手机是否达到最低内存
            boolean phone_isLowMem = outInfo.lowMemory;

            paramsMap.put("phone_availMem_MB", phone_availMem_MB + "");
            paramsMap.put("phone_totalMem_MB", phone_totalMem_MB + "");
            paramsMap.put("phone_threshold_MB", phone_threshold_MB + "");
            // Booleans are stored as the strings "true" or "false", matching the all-String value
            // type of the map.
            paramsMap.put("phone_isLowMem", phone_isLowMem + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsMap;
    }

    static {
        // Exact-match names rejected by isReservedWord when debug mode validation runs.
        reservedWordSet.add("date");
        reservedWordSet.add("datetime");
        reservedWordSet.add("distinct_id");
        reservedWordSet.add("event");
        reservedWordSet.add("events");
        reservedWordSet.add("first_id");
        reservedWordSet.add("id");
        reservedWordSet.add("original_id");
        reservedWordSet.add("device_id");
        reservedWordSet.add("properties");
        reservedWordSet.add("second_id");
        reservedWordSet.add("time");
        reservedWordSet.add("user_id");
        reservedWordSet.add("users");

        // Prefix rules: a key such as "user_tag_level" is rejected because it starts with
        // "user_tag", even though it is not in the exact set.
        startsWithReservedWordSet.add("user_group");
        startsWithReservedWordSet.add("user_tag");
    }

    /**
     * 初始化
     */
    public static void init(boolean is_Debug_Mode,
                            boolean is_Track_SdkInitOK,
                            ITrackEventCallback trackEvent,
                            IDebugTrackEventNameHandle debugEventNameHandle) {
        // The fields are volatile, so values written here on one thread are seen by track on
        // another. Calling init again replaces all four values, including setting a callback to
        // null.
        isDebugMode = is_Debug_Mode;
        isTrackSdkInitOK = is_Track_SdkInitOK;
        trackEventCallback = trackEvent;
        debugTrackEventNameHandle = debugEventNameHandle;
    }

    /**
     * 两个id字段拼接
     */
    public static String jointTrackId(long id_R, long id_L) {
        // The larger id always comes first, so the result does not depend on argument order: (3,
        // 7) and (7, 3) both give "7_3", and equal ids give "5_5".
        if (id_R >= id_L) {
            return id_R + "_" + id_L;
        } else {
            return id_L + "_" + id_R;
        }
    }

    /**
     * 用户登录/注册成功调用
     */
    public static void login(long userId) {
        // Only the init flag is checked here; userId is not used in the shown body.
        if(!isTrackSdkInitOK){
            DebugLog.e(TAG, "login --> 神策SDK还未初始化完成, 暂时不能使用打点功能 !!!");
            return;
        }

        DebugLog.e(TAG, "调用神策login方法, 触发 $SignUp .");
    }

    /**
     * 用户资料修改时调用
     */
    public static void profileSet(Map<String, String> params) {
        if(!isTrackSdkInitOK){
            DebugLog.e(TAG, "profileSet --> 神策SDK还未初始化完成, 暂时不能使用打点功能 !!!");
            return;
        }

        // Null or empty params return quietly after the init check, with no log line.
        if (params == null || params.isEmpty()) {
            return;
        }
        JSONObject propertiesJsonObject;
        try {
            propertiesJsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * 神策注册公共属性
     */
    public static void registerSuperProperties(JSONObject superProperties) {
        if(!isTrackSdkInitOK){
            DebugLog.e(TAG, "registerSuperProperties --> 神策SDK还未初始化完成, 暂时不能使用打点功能 !!!");
            return;
        }
    }

    /**
     * 是否是保留字
     */
    private static boolean isReservedWord(String trackEventName) {
        // A name counts as reserved if it matches the exact set or begins with any prefix in the
        // prefix set.
        return reservedWordSet.contains(trackEventName) || startsWithReservedWord(trackEventName);
    }

    /**
     * 判断前缀是否属于保留字
     */
    private static boolean startsWithReservedWord(String trackEventName) {
        // The argument must be non-null, since startsWith is called on it; track's empty check
        // ensures this for the event name.
        for (String reservedWord : startsWithReservedWordSet) {
            if (trackEventName.startsWith(reservedWord)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 调用神策打点接口(不带属性参数)
     */
    public static void track(String trackEventName) {
        // A zero-capacity empty map means the validation loops skip and an empty JSONObject is
        // sent.
        track(trackEventName, new HashMap<String, String>(0));
    }

    /**
     * 调用神策打点接口(带属性参数)
     */
    public static void track(String trackEventName, Map<String, String> paramsMap) {
        // Logging happens before the init check, so calls that are later dropped still appear in
        // the log.
        if(DebugLog.logIsOpen){
            DebugLog.e(TAG, "track --> eventName = " + trackEventName +", " +
                            "params = " + (paramsMap == null ? "null" : paramsMap.toString()));
        }

        if(!isTrackSdkInitOK){
            DebugLog.e(TAG, "track --> 神策SDK还未初始化完成, 暂时不能使用打点功能 !!!");
            return;
        }

        // Null or empty event names are dropped without any message.
        if (TextUtils.isEmpty(trackEventName)) {
            return;
        }
        // Reserved-word and type checks run only in debug mode; with debug off, the same event
        // goes straight to the callback.
        if (isDebugMode && isReservedWord(trackEventName)) {
            String msg = "打点事件 " + trackEventName + " 属于保留字!!!";
            DebugLog.e(TAG, msg, true);
            Toast.makeText(ApplicationSingleton.getInstance.getApplication(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        // The first reserved key found stops the loop and cancels the whole event, so later keys
        // are not checked.
        if (isDebugMode && (paramsMap != null && paramsMap.size() > 0)) {
            //检查属性名是否属于保留字
            for (String key : paramsMap.keySet()) {
                if (isReservedWord(key)) {
                    String msg = "打点事件 " + trackEventName + " 的 " + key + " 属性 属于保留字!!!";
                    DebugLog.e(TAG, msg, true);
                    Toast.makeText(ApplicationSingleton.getInstance.getApplication(), msg, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // The map is declared with String values, so a value normally passes as CharSequence. The
        // wider type list matters only if other objects reach the map through unchecked casts.
        if (isDebugMode && (paramsMap != null && paramsMap.size() > 0)) {
            //检查属性值的类型是否合法
            for (String key : paramsMap.keySet()) {
                Object object = paramsMap.get(key);
                if (object == null ||
                        object instanceof CharSequence ||
                        object instanceof Number ||
                        object instanceof Boolean ||
                        object instanceof Date ||
                        object instanceof Object[] ||
                        object instanceof String[] ||
                        object instanceof List ||
                        object instanceof Set) {

                } else {
                    Toast.makeText(ApplicationSingleton.getInstance.getApplication(), "神策打点 [" + trackEventName + "]," +
                            "属性类型错误 key = " + key, Toast.LENGTH_LONG).show();
                    DebugLog.e(TAG, "神策打点 事件 [ " + trackEventName + " ]," + "[ key=" + key + " ] 错误, " +
                            "原因:The property value must be an instance of CharSequence/Number/Boolean/JSONArray");
                    return;
                }
            }

            //检查集合类型的属性, 其成员是否为字符串
            JSONObject jsonObject = new JSONObject(paramsMap);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    Object object = jsonObject.get(key);
                    //属性是集合类型
                    if (object instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) object;
                        // Only index 0 is examined: ["a", 1] passes, [1, "a"] is rejected, and an
                        // empty array passes.
                        if (jsonArray.length() > 0) {
                            Object itemObj = jsonArray.get(0);
                            if (!(itemObj instanceof String)) {
                                Toast.makeText(ApplicationSingleton.getInstance.getApplication(), "神策打点 [" + trackEventName + "]," +
                                        "属性类型错误 key = " + key + ", 有集合类型的属性,但是其成员不是String", Toast.LENGTH_LONG).show();
                                DebugLog.e(TAG, "神策打点 事件 [ " + trackEventName + " ]," + "[ key=" + key + " ] 错误, " +
                                        "原因:神策数据属性的类型可以是集合,但集合成员必须是字符串类型(String)");
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // A null or empty map yields a new empty JSONObject, so the callback never receives
            // null properties.
            JSONObject propertiesJsonObject = paramsMap != null && !paramsMap.isEmpty() ? new JSONObject(paramsMap) : new JSONObject();
            //神策打点
            if (trackEventCallback != null) {
                // This inner catch keeps callback exceptions from reaching the outer catch, which
                // therefore only reports failures in building the JSONObject.
                try {
                    trackEventCallback.onTrackEvent(trackEventName, propertiesJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "track --> catch_Exception : eventName = " + trackEventName + ", 打点API抛出 Exception = " + e.getMessage(), true);
        }
    }

    /**
     * 内存采样上报
     */
    public static void trackForMemorySample() {
        // Any exception from collecting or reporting the sample is swallowed, so callers never see
        // a failure.
        try {
            debugTrack(DebugTrackEventEnum.btMemorySample, getCurrentAppMemoryTrackParams());
        } catch (Exception e) {
            //忽略
        }
    }

    /**
     * 用于debug模式下上报数据
     */
    public static void debugTrack(DebugTrackEventEnum debugTrackEventEnum) {
        // Passes null rather than an empty map, so implementations of the two-argument overload
        // must accept null params.
        debugTrack(debugTrackEventEnum, null);
    }

    /**
     * 用于debug模式下上报数据, 目前不做任何处理
     */
    public static void debugTrack(DebugTrackEventEnum trackEvent, Map<String, String> params) {
    }

    public static void trackForThirdPartySdkInitTimecost(long timecost, String sdkName, String sdkVersion, String from){
        // Numbers are stored as decimal strings; null sdkName, sdkVersion or from values are
        // stored as null entries, which HashMap permits.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timecost", timecost + "");
        paramsMap.put("sdk_name", sdkName);
        paramsMap.put("sdk_version", sdkVersion);
        paramsMap.put("from", from);
        PicoTrack.debugTrack(DebugTrackEventEnum.acdtThirdPartySdkInitTimecost, paramsMap);
    }

    public static void trackForActivityLifecycle(Lifecycle.Event lifecycleEvent, Activity activity, Bundle savedInstanceState){
        // A null event or activity returns before any memory is read.
        if(lifecycleEvent == null || activity == null){
            return;
        }
        try{
            // The fresh mutable map from the app memory helper is reused, so the activity fields
            // sit beside the heap figures.
            Map<String, String> paramsMap = getCurrentAppMemoryTrackParams();
            paramsMap.put("activity_simple_name", activity.getClass().getSimpleName());
            paramsMap.put("activity_name", activity.getClass().getName());
            paramsMap.put("lifecycleEvent", lifecycleEvent.name());
            paramsMap.put("hasSavedInstanceState", (savedInstanceState != null) + "");
            // Device memory is added only when the simple class name is exactly "SplashActivity"
            // and the event is ON_CREATE or ON_DESTROY. Matching on the simple name means a class
            // with that name in any package qualifies.
            if(TextUtils.equals("SplashActivity", activity.getClass().getSimpleName()) &&
                    (lifecycleEvent == Lifecycle.Event.ON_CREATE ||
                            lifecycleEvent == Lifecycle.Event.ON_DESTROY)){
                paramsMap.putAll(getCurrentPhoneMemoryTrackParams(activity));
            }
            PicoTrack.debugTrack(DebugTrackEventEnum.acdtActivityLifecycle, paramsMap);
        }catch (Exception e){

        }
    }

    /**
     * Glide
     */
    public static void trackForGlideTest(String scene, String image_url, int cell_position,
                                         String method, boolean is_first_resource, String exception_message){
        Map<String, String> trackMap = new HashMap<>();
        trackMap.put("scene", scene);
        trackMap.put("image_url", image_url);
        // cell_position and is_first_resource are converted to strings; the other arguments go in
        // as given, including null.
        trackMap.put("cell_position", cell_position + "");
        trackMap.put("method", method);
        trackMap.put("is_first_resource", is_first_resource + "");
        trackMap.put("exception_message", exception_message);
        // The timestamp is taken at the moment of this call, not when the image event happened,
        // and is formatted by OtherTools.formatUTC with the given pattern.
        trackMap.put("client_local_time", OtherTools.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        PicoTrack.debugTrack(DebugTrackEventEnum.btGlideTest, trackMap);
    }


    public static void trackForLostAppUserId(String localFrom, String remoteSource, String log_Id){
        // Starts from the app heap figures, so each report also records the memory state at the
        // time the id was found missing.
        Map<String, String> paramsMap = getCurrentAppMemoryTrackParams();
        paramsMap.put("localFrom", localFrom);
        paramsMap.put("remoteSource", remoteSource);
        paramsMap.put("log_id", log_Id);
        PicoTrack.debugTrack(DebugTrackEventEnum.ceLostAppUserId, paramsMap);
    }
}
